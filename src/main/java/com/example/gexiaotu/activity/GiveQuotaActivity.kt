/*
 * Runs a screen that transfers a dedicated quota from the account whose id arrives as the intent
 * extra "id" to another user. initData sets the title, requests the account's remaining amount and
 * note, and wires the listeners. Entering an 11-character receiver triggers a user lookup that
 * shows their avatar and name. The give button checks the inputs and the stored password flag,
 * then opens a password popup whose code is passed to aloneLeftTransfer. Every request sends its
 * params through OkClient.post2, and on status "1" the data field is decrypted with
 * EncryptUtil.httpdecrypt before it is parsed or acted on.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.TransferEvent
import com.example.gexiaotu.model.AloneTransferModel
import com.example.gexiaotu.model.CheckUserModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.pay.PassValitationPopwindow
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import org.greenrobot.eventbus.EventBus
import java.security.NoSuchAlgorithmException

class GiveQuotaActivity : BaseActivity() , View.OnClickListener {
    override fun initData() {
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text  = "赠送专享额度"

        getAloneTransferInit()
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.btn_give).clickWithTrigger {
            KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.btn_give))
            val et_receiver_id = findViewById<EditText>(R.id.et_receiver_id)
            // Checks run in order: receiver, amount, then password flag. The first failing check
            // shows a toast and stops before any request is sent.
            if(et_receiver_id.text.length ==0) {
                ToastUtil.showShort(context, "请输入接收人")
                return@clickWithTrigger
            }

            val et_card_num = findViewById<EditText>(R.id.et_card_num)
            if(et_card_num.text.toString().length ==0 ) {
                ToastUtil.showShort(context, "请输入赠送额度")
                return@clickWithTrigger
            }
            // Only the exact stored value "0" sends the user to SetPayPasswordActivity. Any other
            // value continues to the password popup.
            if( StorageAppInfoUtil.getInfo("flag_pwd",context!!) =="0"){
                ToastUtil.showShort(context, "请先设置操作密码")
                var intent = Intent()
                intent.setClass(context!!,SetPayPasswordActivity::class.java)
                startActivity(intent)

                return@clickWithTrigger
            }

            // The popup is anchored to the give button. A non-null code goes straight to
            // aloneLeftTransfer, and a null code does nothing.
            PassValitationPopwindow(context,findViewById<TextView>(R.id.btn_give),object : PassValitationPopwindow.OnInputNumberCodeCallback {
                override fun onSuccess(code: String?) {
                    // 界面通知
                    code?.let { aloneLeftTransfer(it) }

                }

            })
        }

        findViewById<EditText>(R.id.et_receiver_id).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // A lookup fires only at exactly 11 characters. For example, 10 characters hides
                // the views, 11 sends CheckUserInfo, and a 12th character hides them again. Any
                // shorter or longer text clears the previous result from view.
                if((s.isNotEmpty())&&s.length ==11) {
                    checkUserInfo(s.toString())
                } else {

                    findViewById<QMUIRadiusImageView2>(R.id.qmui_receiver_head_image).visibility =View.GONE
                    findViewById<TextView>(R.id.tv_user_name).visibility =View.GONE
                }
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        }

    override fun initLayout(): Int {
        return  R.layout.activity_give_quota
    }


    /**
     * Filled from max_amount of the init response as a string. It stays empty until that request
     * returns status "1".
     */
    private var maxMoney =""
    private fun getAloneTransferInit() {
        val requestParams = OkClient.paramsInstance.params
        // The same "id" extra is later sent as acc_id by aloneLeftTransfer, so both requests refer
        // to one account.
        requestParams?.put("acc_id", intent.getStringExtra("id"))

        context?.let {
            requestParams?.let { it1 ->
                OkClient.instance?.post2(it1, "UserInfo/GetAloneTransferInit" ,object: OkClient.EntityCallBack<NewServiceModel>("GetAloneTransferInit",it,
                    NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // response!! throws if the callback gets a null response. A null body
                        // returns silently, and any status other than "1" leaves the screen
                        // unchanged.
                        var msg = response!!.body()
                        if (null == msg) {
                            return
                        }
                        if ("1" == msg.status) {
                            val str_rid = msg.data
                            // 请求 成功

                            val decryptStr = EncryptUtil.httpdecrypt(str_rid)
                            // The decrypted string is parsed with Gson. Its amount_left and note
                            // are shown directly, while max_amount is only kept in maxMoney.
                            var mAloneTransferModel= Gson().fromJson<AloneTransferModel>(decryptStr, AloneTransferModel::class.java)

                            findViewById<TextView>(R.id.tv_have).text =mAloneTransferModel.amount_left
                            findViewById<TextView>(R.id.tv_note).text =mAloneTransferModel.note
                            maxMoney =mAloneTransferModel.max_amount.toString()
                        }
                    }
                })
            }
        }

    }

    private fun checkUserInfo(keyword: String) {
        val requestParams = OkClient.paramsInstance.params
        requestParams?.put("keyword", keyword)

        context?.let {
            requestParams?.let { it1 ->
                OkClient.instance?.post2(it1, "UserInfo/CheckUserInfo" ,object: OkClient.EntityCallBack<NewServiceModel>("CheckUserInfo",it,
                    NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        var msg = response!!.body()
                        if (null == msg) {
                            return
                        }
                        if (msg.status == "1") {
                            val str_rid = msg.data
                            // 请求 成功

                            val decryptStr = EncryptUtil.httpdecrypt(str_rid)
                            // This lookup parses with fastjson's JSONObject rather than Gson. The
                            // field checks below use !!, so a null u_headimgurl or u_name throws.
                            var mCheckUserModel = JSONObject.parseObject(decryptStr, CheckUserModel::class.java)

                            // The avatar is shown only for a non-empty URL. The name branch below
                            // runs afterwards, so an empty u_name hides the avatar again even when
                            // a URL was loaded.
                            if(mCheckUserModel.u_headimgurl!!.isNotEmpty()) {
                                findViewById<QMUIRadiusImageView2>(R.id.qmui_receiver_head_image).visibility =View.VISIBLE
                                GlideUtils.loadImage(context,mCheckUserModel.u_headimgurl,findViewById<QMUIRadiusImageView2>(R.id.qmui_receiver_head_image))
                            }
                            if(mCheckUserModel.u_name!!.isNotEmpty()) {
                                findViewById<TextView>(R.id.tv_user_name).visibility =View.VISIBLE
                                findViewById<TextView>(R.id.tv_user_name).text =mCheckUserModel.u_name
                            } else {
                                // An empty name clears the label and hides both the name and the
                                // avatar, leaving the same state as a non-11-character entry.
                                findViewById<TextView>(R.id.tv_user_name).text = ""
                                findViewById<TextView>(R.id.tv_user_name).visibility =View.GONE
                                findViewById<QMUIRadiusImageView2>(R.id.qmui_receiver_head_image).visibility =View.GONE
                            }


                        }
                    }
                })
            }
        }

    }



    // 赠送
    fun aloneLeftTransfer(pwd :String) {
        val requestParams = OkClient.paramsInstance.params
        requestParams?.put("acc_id", intent.getStringExtra("id"))

        // Receiver and amount are sent exactly as typed. The non-empty checks in the click handler
        // are the only validation applied before this point.
        requestParams?.put("to_u_zh", findViewById<EditText>(R.id.et_receiver_id).text.toString())
        requestParams?.put("amount", findViewById<EditText>(R.id.et_card_num).text.toString())
        try {

            // The popup's code is sent as a 16-character MD5 hash from Md5.getMD516. If
            // NoSuchAlgorithmException is thrown, the pwd key is never added and the request still
            // goes out.
            requestParams?.put("pwd",  Md5.getMD516(pwd))

        } catch ( e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        context?.let {
            requestParams?.let { it1 ->
                OkClient.instance?.post2(it1, "UserInfo/AloneLeftTransfer" ,object: OkClient.EntityCallBack<NewServiceModel>("AloneLeftTransfer",it,
                    NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        var msg = response!!.body()
                        if (null == msg) {

                            return

                        }
                        if (msg.status == "1") {
                            // 请求 成功
                            ToastUtil.showShort(context, "赠送成功")
                            // TransferEvent is posted on the default EventBus before finish(), so
                            // subscribers receive it while this screen is closing.
                            EventBus.getDefault().post(TransferEvent())
                            finish()
                        }
                    }
                })
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }
    /**
     * Only back_rl is handled, and it closes the screen. Every other view id is ignored.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.back_rl -> {
                finish()
            }
        }
    }

}
