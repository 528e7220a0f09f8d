/*
 * Adds another user to a service at a chosen percentage. When et_user reaches 11 characters, a
 * CheckUserInfo request runs; its decrypted reply sets uId and shows the user's avatar and name.
 * Tapping tv_ratio opens a single-column picker of 1 to 100 that sets subsidyRate. btn_add sends
 * s_id from the launching intent, together with uId and subsidyRate, to AddSharedUser. On status
 * "1" an AddShareEvent is posted on EventBus and the screen closes. uId and subsidyRate carry
 * state between these steps and stay empty strings until filled.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddShareEvent
import com.example.gexiaotu.model.CheckUserModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_add_commission.*
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

class AddCommissionActivity : BaseActivity() {

    /**
     * Picker options "1" to "100"; the list is cleared and refilled on every showPicker call.
     */
    private val subList = ArrayList<String>()

    /**
     * The chosen number as a string without the percent sign. While it is still empty, showPicker
     * passes indexOf("") = -1 as the preselected index.
     */
    private var subsidyRate = ""

    /**
     * Id of the looked-up account. It is reset to "" whenever the input is not 11 characters or
     * the lookup returns no id, and in those cases addSharedUser sends "".
     */
    private var uId = ""

    override fun initLayout(): Int {
        return R.layout.activity_add_commission
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        btn_add.setOnClickListener {
            addSharedUser()
        }
        tv_ratio.setOnClickListener {
            // The safe call hides the keyboard only when tv_ratio is non-null; the picker is shown
            // either way.
            tv_ratio?.let { it1 -> KeyBoardUtils.hideKeyboard(it1) }
            showPicker()
        }
        initListener()
    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        et_user.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Only an exact length of 11 triggers a lookup, and each edit that brings the text
                // back to 11 sends a new request. For example, deleting one digit leaves 10
                // characters, which hides ll_user and clears uId.
                if (s.isNotEmpty() && s.length == 11) {
                    checkUserInfo(s.toString())
                } else {
                    ll_user.visibility = View.INVISIBLE
                    uId = ""
                }
            }
        })
    }

    /**
     * 添加分享同账号
     */
    private fun addSharedUser() {
        // Nothing is sent if the shared params are null or the context is null; both checks return
        // or skip silently.
        val params = OkClient.getParamsInstance().getParams()
        // The service id comes from the starting intent and is null if the extra was not supplied.
        params?.put("s_id", intent.getStringExtra("s_id"))
        params?.put("to_u_id", uId)
        params?.put("rate", subsidyRate)
        val context = getContext() ?: return
        if (params != null) {
            OkClient.getInstance()?.post2(params, "UserInfo/AddSharedUser",
                object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "AddSharedUser",
                        context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null) {
                            // Only status "1" gives feedback, fires the event and closes the
                            // screen; any other status does nothing here beyond the base
                            // onSuccess.
                            if ("1" == body.status) {
                                ToastUtil.showShort(this@AddCommissionActivity.getContext(), "添加成功")
                                EventBus.getDefault().post(AddShareEvent())
                                finish()
                            }
                        }
                    }
                })
        }
    }


    /**
     * 检查存在用户信息
     */
    private fun checkUserInfo(phone: String) {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("keyword", phone)
        val context = getContext() ?: return
        if (params != null) {
            OkClient.getInstance()?.post2(params, "UserInfo/CheckUserInfo",
                object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "CheckUserInfo",
                        context,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null) {
                            if (body.status == "1") {
                                // The data field arrives encrypted; it is decrypted first and then
                                // parsed by fastjson into CheckUserModel.
                                val resultStr = EncryptUtil.httpdecrypt(body.data)
                                val model = JSONObject.parseObject(
                                    resultStr,
                                    CheckUserModel::class.java
                                )
                                // A null or empty u_id is treated as no matching user, so the row
                                // is hidden and uId is cleared.
                                if (model.u_id.isNullOrEmpty()) {
                                    ll_user.visibility = View.INVISIBLE
                                    uId = ""
                                } else {
                                    uId = model.u_id.toString()
                                    ll_user.visibility = View.VISIBLE
                                    GlideUtils.loadAvatar(
                                        this@AddCommissionActivity.getContext(),
                                        model.u_headimgurl,
                                        iv_user
                                    )
                                    tv_user.text = model.u_name
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * 显示选择器
     */
    private fun showPicker() {
        // 选项选择器
        subList.clear()
        (1..100).forEach {
            // Index i holds i+1. For example, picking index 49 sets subsidyRate to "50" and
            // tv_ratio to "50%".
            subList.add(it.toString())
        }
        val pvOptions: OptionsPickerView<String> =
            OptionsPickerBuilder(
                getContext(),
                OnOptionsSelectListener { options1, _, _, _ ->
                    //返回的分别是三个级别的选中位置
                    subsidyRate = subList[options1]
                    tv_ratio.text = "${subList[options1]}%"
                }
            )
                .setDividerColor(Color.BLACK) //设置分割线的颜色
                .setTextColorCenter(Color.BLACK) //设置选中项的颜色
                .setContentTextSize(20)
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .setSubmitColor(Color.parseColor("#FFD400"))
                .setCancelColor(Color.parseColor("#cccccc"))
                .build<String>()
        // Only the first level gets a list, which makes a single-column picker; options1 in the
        // listener is the index into subList.
        pvOptions.setNPicker(subList, null, null)
        // Preselects the previously chosen rate by looking its string up in the rebuilt list.
        pvOptions.setSelectOptions(subList.indexOf(subsidyRate))
        pvOptions.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
