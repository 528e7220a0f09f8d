/*
 * Shows the salesman application screen. It fetches the task list and the application state from
 * "Shop/SalesmanInfo", decrypts and parses the reply, fills the list and sets the apply button's
 * text, background and clickability from that state. Tapping a row's action opens either user
 * settings or authentication, and tapping the button posts "Shop/SalesmanApply". An AuthEvent
 * clears the shared childrenList and fetches again, so the list is rebuilt rather than appended
 * to. EventBus registration happens in onStart and is removed in onDestroy.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ClerkTaskAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AuthEvent
import com.example.gexiaotu.event.EditUserEvent
import com.example.gexiaotu.model.ApplyClerkModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_apply_clerk.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApplyClerkActivity : BaseActivity() {
    /**
     * One adapter instance serves every refresh; setList replaces its rows rather than creating a
     * new adapter.
     */
    var taskAdapter = ClerkTaskAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_apply_clerk
    }

    override fun initData() {
        tv_title.setText("业务员")
        //返回
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = taskAdapter
        // Registering this child id is what lets onItemChildClick below fire for the row's
        // tv_awaken_type view.
        taskAdapter.addChildClickViewIds(R.id.tv_awaken_type)
        taskAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.tv_awaken_type) {
                    // Only the row at position 3 opens AuthActivity; every other row opens
                    // UserSettingActivity.
                    if (position != 3) {
                        startActivity(Intent(context, UserSettingActivity::class.java))
                    } else {
                        startActivity(Intent(context, AuthActivity::class.java))
                    }
                }

            }
        })
        //立即申请
        btn_add.clickWithTrigger {
            salesmanApply()
        }
        salesmanInfo()
    }
    private fun salesmanApply() {
        // The request carries only the shared OkClient params; if context is null, the apply block
        // returns from salesmanApply before any request is sent.
        val params = OkClient.paramsInstance.params.apply {
            context?.run {
            } ?: return
        } ?: return

        OkClient.instance?.post2(params, "Shop/SalesmanApply", object :
            OkClient.EntityCallBack<NewServiceModel?>("SalesmanApply", context, NewServiceModel::class.java) {

            override fun onSuccess(response: Response<NewServiceModel?>) {
                super.onSuccess(response)
                // Only status "1" counts as success here; any other status keeps the screen open,
                // after the base callback's onSuccess has run.
                response.body()?.let { result ->
                    if ("1" == result.status) {
                        ToastUtil.showShort(context, "申请成功")
                        // EditUserEvent is posted before finish, so subscribers are notified as
                        // this screen closes.
                        EventBus.getDefault().post(EditUserEvent())
                        finish()
                    }
                } ?: return
            }
        })
    }
    //获取业务员信息
    private fun salesmanInfo() {
        // Same context guard as salesmanApply: with a null context no info request is made.
        val params = OkClient.paramsInstance.params.apply {
            context?.run {

            } ?: return
        } ?: return

        OkClient.instance?.post2(
            params,
            "Shop/SalesmanInfo",
            object :
                OkClient.EntityCallBack<NewServiceModel?>(
                    "SalesmanInfo",
                    context,
                    NewServiceModel::class.java
                ) {

                override fun onSuccess(response: Response<NewServiceModel?>) {
                    super.onSuccess(response)
                    response.body()?.let { result ->
                        if ("1" == result.status) {
                            // The data field arrives encrypted and is decrypted with
                            // EncryptUtil.httpdecrypt before Gson parses it into ApplyClerkModel.
                            val json: String = EncryptUtil.httpdecrypt(result.data)
                            val resultBean = Gson().fromJson(
                                json,
                                ApplyClerkModel::class.java
                            )
                            //初始化列表
                            resultBean.salesInfo?.let { childrenList.addAll(it) }
                            // The line above appends to childrenList, so a second fetch without
                            // clearing would duplicate every row; onEvent clears the list before
                            // refetching.
                            taskAdapter.setList(childrenList)
                            // "1" disables the button, "0" enables it only when every task is
                            // complete, and "3" enables it; any other value leaves the button as
                            // it was.
                            when (resultBean.apply_state) {
                               //已申请
                                "1" -> {
                                    btn_add.setText("已申请")
                                    btn_add.setBackgroundResource(R.drawable.shape_solid_gray_cb_corner_5)
                                    btn_add.isClickable = false
                                }
                                //未申请
                                "0" -> {
                                    btn_add.setText("立即申请")
                                    btn_add.setBackgroundResource(R.drawable.shape_solid_classify_corner_5)
                                    // Example: complete values "1" and "0" give alpha 0.5 and an
                                    // unclickable button. all() on an empty list is true, so with
                                    // no tasks the button is enabled.
                                    if (childrenList.all { it.complete == "1" }) {
                                        btn_add.setAlpha(1f)
                                        btn_add.isClickable = true
                                    } else {
                                        btn_add.setAlpha(0.5f)
                                        btn_add.isClickable = false
                                    }
                                }
                                //重新申请
                                "3" -> {
                                    btn_add.setText("重新申请")
                                    btn_add.setBackgroundResource(R.drawable.shape_solid_classify_corner_5)
                                    btn_add.setAlpha(1f)
                                    btn_add.isClickable = true
                                }
                            }


                        }
                    } ?: return
                }
            })
    }
    /**
     * Shared by salesmanInfo, which appends to it, and onEvent, which clears it.
     */
    val childrenList = ArrayList<ApplyClerkModel.SalesInfoBean>()
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AuthEvent) {
        childrenList.clear()
        salesmanInfo()
    }
    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, and EventBus throws if the same
        // subscriber registers twice, so registration is checked first.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onStart so the destroyed activity stops receiving
        // AuthEvent.
        EventBus.getDefault().unregister(this)
    }
}
