/*
 * Drives a withdrawal screen: it loads the user's bound payout account and the withdrawal rule
 * from the server, previews the amount actually received as the user types, and submits the
 * request after password entry. Both loads start from initData and fill the shared fields bankId,
 * fee and t0DF, which the submit button and the preview read later. Responses count only when
 * their status is "1", and their data is decrypted before parsing. After a successful submit a
 * WithdrawalEvent is posted and the screen closes, while a BankCardEvent received through EventBus
 * reloads the account.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.BankCardEvent
import com.example.gexiaotu.event.WithdrawalEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.model.RuleModel
import com.example.gexiaotu.myUtils.Constant
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.pay.PassValitationPopwindow
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import java.math.BigDecimal
import java.math.RoundingMode
import java.security.NoSuchAlgorithmException

import kotlinx.android.synthetic.main.activity_withdrawal.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//提现
class WithdrawalActivity : BaseActivity(), View.OnClickListener {
    /**
     * Filled only when the user info carries a non-empty account id; while empty, submit stops
     * with a bind prompt.
     */
    internal var bankId = ""
    private var balance = ""
    /**
     * t0DF and fee stay empty until the rule request succeeds, so until then the preview falls
     * back to 0.00.
     */
    internal var t0DF = ""
    internal var fee = ""

    override fun initData() {
        tv_title.text = "提现"
        balance = intent.getStringExtra("balance").toString()
        tv_money.text = "可提现余额：" + balance + "元"
        et_money.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                // Only text that parses as a number and is not exactly "0" gets a computed
                // preview, which also keeps the BigDecimal constructor in formatNewFen from
                // throwing.
                if (s.toString().toBigDecimalOrNull() != null && s.toString() != "0") {
                    tv_real_money.text = "实际到账：${formatNewFen(s.toString(),fee,t0DF)}元"
                }else{
                    tv_real_money.text = "实际到账：0.00元"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        tv_allMoney.setOnClickListener {
            // Setting the text fires the watcher above, so the preview refreshes for the full
            // balance.
            et_money.setText(balance)
        }

        btn_submit.clickWithTrigger {
            KeyBoardUtils.hideKeyboard(btn_submit)
            if (bankId.length == 0) {
                ToastUtil.showShort(getContext(),"请先绑定支付宝")
                return@clickWithTrigger
            }
            if (et_money.text.toString().length == 0) {
                ToastUtil.showShort(getContext(),"请先输入金额")
                return@clickWithTrigger
            }
            // A stored flag of "0" sends the user to set a password instead of showing the
            // password popup.
            if (StorageAppInfoUtil.getInfo("flag_pwd",getContext()!!) == "0") {
                ToastUtil.showShort(getContext(),"请先设置操作密码")
                var intent = Intent()
                intent.setClass(getContext()!!,SetPayPasswordActivity::class.java)
                startActivity(intent)
            }else {
                PassValitationPopwindow(
                    getContext(), btn_submit,
                    object : PassValitationPopwindow.OnInputNumberCodeCallback {
                        override fun onSuccess(code: String?) {
                            if (code != null) {
                                // The popup passes back the raw password; hashing happens in
                                // submitCashApply.
                                submitCashApply(code)
                            }
                        }
                    })
            }
        }

        // The two requests run independently and write separate fields, so the order in which they
        // answer does not matter.
        bankCardAll()
        getWithdrawalRule()
    }

    private fun bankCardAll() {
        var params = OkClient.getParamsInstance().params
        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(params,"LoginRegist/GetUserInfo",object: OkClient.EntityCallBack<NewServiceModel>("GetUserInfo",it,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        response!!.body()?.let { model ->
                            if ("1" == model.status) {
                                var encryptContent = EncryptUtil.httpdecrypt(model.data)
                                var userInfo = Gson().fromJson(encryptContent, NewUserInfo::class.java)

                                // On an empty id the labels offer binding and bankId keeps its
                                // previous value.
                                if (userInfo.m_UserInfo?.alipay_id.isNullOrEmpty()){
                                    bank_tv.text = "支付宝提现"
                                    tv_bank_account.text = "去绑定"
                                }else{
                                    bankId = userInfo.m_UserInfo?.alipay_id.toString()
                                    bank_tv.text = userInfo.m_UserInfo?.alipay_name
                                    tv_bank_account.text = "修改"
                                }

                            }
                        }
                    }
                })
            }
        }
    }

    private fun getWithdrawalRule() {
        var params = OkClient.getParamsInstance().params
        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(params,"UserInfo/GetTiXianRule",object: OkClient.EntityCallBack<NewServiceModel>("GetTiXianRule",it,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        response!!.body()?.let { model ->
                            if ("1" == model.status) {
                                // The decrypted rule is read with fastjson, while the user info
                                // above is read with Gson.
                                var ruleModel: RuleModel = JSONObject.parseObject(EncryptUtil.httpdecrypt(model.data),RuleModel::class.java)
                                fee = ruleModel.t0Cost.toString()
                                t0DF = ruleModel.t0DF.toString()
                                tv_rule.text = ruleModel.note
                            }
                        }
                    }
                })
            }
        }
    }


    //公式
    //实际转账=申请提现金额*（1 - 平台费）- 支付宝服务费
    //实际转账=申请提现金额*（1 - Rate / 100）-  t0DF
    fun formatNewFen(money:String,fee:String,t0DF: String):String {
        // The caller has already checked that money parses; fee or t0DF that do not parse give
        // "0.00" instead of an exception.
        var inputMoney = BigDecimal(money)
        var Rate = fee.toBigDecimalOrNull() ?: return "0.00"
        var ALIPAY_TAX = t0DF.toBigDecimalOrNull() ?: return "0.00"
        // Dividing by 100 always terminates, so no rounding mode is needed there. For example,
        // money "100", fee "0.6" and t0DF "2" give 100 - 0.6 - 2 = 97.40, and RoundingMode.DOWN
        // then truncates any third decimal toward zero.
        var result =
            inputMoney.subtract(inputMoney.multiply(Rate).divide(BigDecimal("100"))).subtract(ALIPAY_TAX).setScale(2, RoundingMode.DOWN).toString()
        return result
    }

    /**
     * Sends amount, typeID and the hashed password on the shared params object; the amount goes as
     * typed, without the preview deduction.
     */
    internal fun submitCashApply(pwd: String) {
        var params = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("amount", et_money.text.toString())
        }
        if (params != null) {
            // A "type" extra of "1" maps to "Wages"; any other value, including a missing one,
            // maps to "Perk".
            params.put("typeID",if (intent.getStringExtra("type") == "1") "Wages" else "Perk")
        }
        if (params != null) {
            try {
                // If hashing throws, pwd is left out and the request is still sent.
                params.put("pwd",Md5.getMD516(pwd))
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }
        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(params,"UserInfo/SubmitCashApply",object: OkClient.EntityCallBack<NewServiceModel>("SubmitCashApply",it,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        response!!.body()?.let { model ->
                            if ("1" == model.status) {
                                ToastUtil.showShort(getContext(),"申请成功")
                                // The event is posted before finish so that subscribers can
                                // refresh balances for the closed screen.
                                EventBus.getDefault().post(WithdrawalEvent())
                                finish()
                            }

                        }
                    }
                })
            }
        }
    }


    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible, so the check stops a second
        // registration from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here keeps events arriving while the screen is stopped, for example
        // while the binding screen is open.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so bankCardAll can update views; any BankCardEvent triggers a
     * reload of the bound account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(AnyEventType: BankCardEvent?) {
        bankCardAll()
    }

    override fun onClick(p0: View?) {

        // Dispatches by view id; unknown ids and a null view do nothing.
        when (p0?.id) {
            R.id.img_finish -> finish()
            R.id.tv_agreement -> startActivity(Intent(getContext(), X5WebViewActivity::class.java)
                .putExtra("url", Constant.withdrawal_url)
                .putExtra("title","提现规则"))
            R.id.bank_llt -> startActivity(Intent(getContext(), BindAliActivity::class.java))
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_withdrawal
    }
}
