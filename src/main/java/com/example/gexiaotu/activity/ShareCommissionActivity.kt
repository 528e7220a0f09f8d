/*
 * Shows the users sharing commission for the shop given by the "s_id" extra, with their combined
 * rate above a RecyclerView. The add button opens AddCommissionActivity for the same s_id unless
 * the list already holds three entries. An AddShareEvent, received while registered between
 * onStart and onDestroy, reloads the list, so returning from an add refreshes it.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.CommissionListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddShareEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShareCommissionModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_share_commission.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareCommissionActivity : BaseActivity() {
    /**
     * A single adapter is created once, and each successful load replaces its contents through
     * setList.
     */
    private var mAdapter=CommissionListAdapter()
    override fun initData() {
        tv_title.setText("共享佣金")
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        recycler.setLayoutManager(LinearLayoutManager( getContext()))
        recycler.setAdapter(mAdapter)
        btn_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The limit counts the last loaded list. Before the first response arrives, the
                // count is 0, so the add screen opens.
                if(mAdapter.itemCount>=3){
                    ToastUtil.showShort(getContext(),"最多只能添加3个用户")
                }else{
                    startActivity(
                        Intent(getContext(),AddCommissionActivity::class.java)
                            .putExtra("s_id",intent.getStringExtra("s_id"))
                    )
                }
            }
        })
        sharedUserList()

    }
    override fun initLayout(): Int {
        return R.layout.activity_share_commission
    }

    /**
     * Returns silently if the context, params or client is missing. The views are updated only
     * when status is "1", after decryption and parsing into ShareCommissionModel.
     */
    private fun sharedUserList(){
        val params = OkClient.getParamsInstance().getParams()
        params?.put("s_id", intent.getStringExtra("s_id"))
        val context = getContext()
        if (context == null || params == null) return
        val instance = OkClient.getInstance() ?: return
        instance.post2(
            params, "UserInfo/SharedUserList",
            object : OkClient.EntityCallBack<NewServiceModel>("SharedUserList", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val entity = response!!.body()
                    if (entity != null && "1" == entity.status) {
                        val s = EncryptUtil.httpdecrypt(entity.data)
                        val model= Gson().fromJson(s, ShareCommissionModel::class.java) as ShareCommissionModel
                        // Appends a percent sign to the raw rate, so sum_rate 15 shows "15%".
                        tv_total_commission.setText("${model.sum_rate}%")
                        mAdapter.setList(model.l_user)
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddShareEvent) {
// Fetches the list again so a newly added user and the new total appear.
sharedUserList()
    }
    override fun onStart() {
        super.onStart()
        // Guards against registering twice, since onStart runs on every return to the foreground.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
