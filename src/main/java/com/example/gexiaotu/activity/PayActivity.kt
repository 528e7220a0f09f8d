/*
 * Shows the payment screen for one order, named by the o_dh intent extra, and lets the user cover
 * its total with wallet balances, a coupon, and then WeChat or Alipay. initData registers the
 * coupon picker, starts getOrderPayInfo and getPayModel, and wires the listeners. getOrderPayInfo
 * stores the total in allMoney and only then calls getWalletInfo, which builds
 * switchTextViewAmountList, so deductions can be computed only after both replies. Each switch's
 * tag (true for on) is the shared state: moneyCompute reads it to fill tv_price, and the three pay
 * methods send it as 1/0 flags. A zero tv_price pays from the wallet after a password prompt;
 * otherwise payType picks WeChat or Alipay, and success opens PaySuccessActivity, posts PayEvent
 * and closes the screen.
 */
package com.example.gexiaotu.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.alipay.sdk.app.PayTask
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PayAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.NewPayModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.OrderCouponsCountModel
import com.example.gexiaotu.model.PayMannerModel
import com.example.gexiaotu.model.PayOrderModel
import com.example.gexiaotu.model.PayResult
import com.example.gexiaotu.model.SwitchTextViewAmount
import com.example.gexiaotu.model.WalletInfoModel
import com.example.gexiaotu.myUtils.DateUtil
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.CustomCountDownTimerView
import com.example.gexiaotu.viewone.DrawLineTextView
import com.example.gexiaotu.viewone.pay.PassValitationPopwindow
import com.example.gexiaotu.wechat.PayListener
import com.example.gexiaotu.wechat.WechatPay
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException

import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener only for onClick below, which handles tv_left; every other
 * handler is set as its own listener in initListener.
 */
class PayActivity : BaseActivity(), View.OnClickListener {

    /**
     * Opens OrderCouponsActivity and receives the chosen coupon; it is registered in initData, so
     * the coupon row must not be clicked before initData has run.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Message.what code for Alipay results posted from the payment thread to handler; UIHandler
     * ignores messages with any other code.
     */
    private val SDK_PAY_FLAG = 3
    /**
     * Payment methods from getPayModel; the adapter shows this list, and the click handler keeps
     * at most one item with isOpen set.
     */
    val mList = ArrayList<PayMannerModel>()
    var payAdapter = PayAdapter()
    var moneyLeft = ""
    var aloneAmount = ""
    var shop_voucher = ""
    var giveAmount = ""
    var store_left = ""
    /**
     * Order total as text, set from getOrderPayInfo's reply; until then it does not parse as a
     * number, so moneyCompute returns early when no coupon is in use.
     */
    var allMoney = ""
    /**
     * codeValue of the selected payment method; the purchase button treats 1 as WeChat and 2 as
     * Alipay, and any other value sends no request.
     */
    var payType = ""


    /**
     * Coupon state set from the picker result: useMoney is the total minus the coupon, and yh_id
     * of 0 means no coupon; yh_id is sent as is with every pay request.
     */
    private var useYh = false
    private var useMoney =0.0
    private var yh_id ="0"
    /**
     * One entry per deduction row, in the order the wallet funds are spent; getWalletInfo fills
     * it.
     */
    val switchTextViewAmountList = mutableListOf<SwitchTextViewAmount>()


    /**
     * Starts the order request and the payment-method request one after the other; nothing in
     * getPayModel depends on the order reply.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "支付"

        // Nested scrolling is off, so the list moves with the outer page instead of scrolling on
        // its own.
        findViewById<RecyclerView>(R.id.pay_recyclerView).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.pay_recyclerView).adapter = payAdapter
        findViewById<RecyclerView>(R.id.pay_recyclerView).isNestedScrollingEnabled = false
        // The picker reports with result code 100. An empty yh_money means the coupon was cleared:
        // yh_id goes back to 0, the coupon count is fetched again, and deductions restart from
        // allMoney.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result != null && result.resultCode == 100) {
                    if(result.data?.getStringExtra("yh_money").isNullOrEmpty()){
                        yh_id = "0"
                        getVoucherCount(allMoney)
                        useYh = false
                        moneyCompute(false)
                    }else{
                        // Once a coupon is chosen, the row shows the coupon value and turns from
                        // red to dark grey.
                        findViewById<TextView>(R.id.tv_use_quan).text = "可抵扣￥" + (result.data?.getStringExtra("yh_money"))
                        yh_id = result.data?.getStringExtra("yh_id").toString()
                        // Example: a total of 100 and a coupon of 15 give useMoney 85, which the
                        // wallet rows then deduct from; a value that does not parse counts as 0.
                        useMoney = (allMoney.toDoubleOrNull() ?: 0.0) - (result.data?.getStringExtra("yh_money")?.toDoubleOrNull() ?: 0.0)
                        useYh = true
                        moneyCompute(false)
                        findViewById<TextView>(R.id.tv_use_quan).setTextColor(Color.parseColor("#333333"))
                    }
                }
            }

        // When the countdown reaches its end, the timer view is torn down; nothing else on the
        // screen changes.
        findViewById<CustomCountDownTimerView>(R.id.timer_view).setTimerFinishListener(object : CustomCountDownTimerView.TimerFinishListener{
            override fun onTimerFinish() {
               findViewById<CustomCountDownTimerView>(R.id.timer_view).destroy()
            }
        })

        getOrderPayInfo()
        getPayModel()
        initListener()
    }

    private fun initListener() {
        // Tapping ll_show_more shows or hides the pay_mid panel with a slide animation.
        findViewById<LinearLayout>(R.id.ll_show_more).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val linearLayout = findViewById<LinearLayout>(R.id.pay_mid)
                toggleLinearLayout(linearLayout)
            }
        })

        findViewById<TextView>(R.id.tv_use_quan).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // getVoucherCount sets this exact label when there are no coupons, and then the
                // picker is not opened; the check compares text, so both strings must stay equal.
                if(findViewById<TextView>(R.id.tv_use_quan).text.toString() == "暂无可用优惠券"){
                    return
                }
                resultLauncher.launch(
                    Intent(context, OrderCouponsActivity::class.java)
                        .putExtra("shop_id", intent.getStringExtra("s_id"))
                        .putExtra("money", allMoney)
                        .putExtra("use_type", "1")
                )
            }
        })

        // A switch's tag is its on state: true means that row's balance is used. Tapping flips the
        // tag, swaps the icon and recomputes with moneyCompute(false), so every row left on stays
        // on, even when nothing remains to deduct. This one is the aloneAmount row.
        findViewById<ImageView>(R.id.switcher).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<ImageView>(R.id.switcher).tag == true){
                    findViewById<ImageView>(R.id.switcher).tag = false
                    findViewById<ImageView>(R.id.switcher).setImageResource(R.mipmap.switch_1)
                }else{
                    findViewById<ImageView>(R.id.switcher).tag = true
                    findViewById<ImageView>(R.id.switcher).setImageResource(R.mipmap.switch_3)
                }
                moneyCompute(false)
            }
        })

        // Same toggle for the giveAmount row.
        findViewById<ImageView>(R.id.switcher2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<ImageView>(R.id.switcher2).tag == true){
                    findViewById<ImageView>(R.id.switcher2).tag = false
                    findViewById<ImageView>(R.id.switcher2).setImageResource(R.mipmap.switch_1)
                }else{
                    findViewById<ImageView>(R.id.switcher2).tag = true
                    findViewById<ImageView>(R.id.switcher2).setImageResource(R.mipmap.switch_3)
                }
                moneyCompute(false)
            }
        })
        // Same toggle for the moneyLeft row.
        findViewById<ImageView>(R.id.switcher3).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<ImageView>(R.id.switcher3).tag == true){
                    findViewById<ImageView>(R.id.switcher3).tag = false
                    findViewById<ImageView>(R.id.switcher3).setImageResource(R.mipmap.switch_1)
                }else{
                    findViewById<ImageView>(R.id.switcher3).tag = true
                    findViewById<ImageView>(R.id.switcher3).setImageResource(R.mipmap.switch_3)
                }
                moneyCompute(false)

            }

        })
        // Same toggle for the store_left row.
        findViewById<ImageView>(R.id.switcher5).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<ImageView>(R.id.switcher5).tag == true){
                    findViewById<ImageView>(R.id.switcher5).tag = false
                    findViewById<ImageView>(R.id.switcher5).setImageResource(R.mipmap.switch_1)
                }else{
                    findViewById<ImageView>(R.id.switcher5).tag = true
                    findViewById<ImageView>(R.id.switcher5).setImageResource(R.mipmap.switch_3)
                }
                moneyCompute(false)

            }

        })
        // Same toggle for the shop_voucher row, which getWalletInfo hides when the wallet has no
        // shop voucher.
        findViewById<ImageView>(R.id.switcher6).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<ImageView>(R.id.switcher6).tag == true){
                    findViewById<ImageView>(R.id.switcher6).tag = false
                    findViewById<ImageView>(R.id.switcher6).setImageResource(R.mipmap.switch_1)
                }else{
                    findViewById<ImageView>(R.id.switcher6).tag = true
                    findViewById<ImageView>(R.id.switcher6).setImageResource(R.mipmap.switch_3)
                }
                moneyCompute(false)


            }

        })

        // A zero tv_price means the switched-on balances and the coupon cover the whole total. The
        // order is then paid by quotaBillPay after a password prompt instead of by a third party.
        findViewById<Button>(R.id.btn_purchase).clickWithTrigger{
            val tv_price = findViewById<TextView>(R.id.tv_price).text.toString();
            // Example: 0.00 becomes 000, all zeros, so the wallet path is taken; 12.50 becomes
            // 1250 and goes to the selected pay method.
            val noDecimalZeroString = tv_price.replace(".", "")
            // 判断仅有的数字转型是否为零
            val checkedData = noDecimalZeroString.all { it == '0' }
            if(checkedData){
                // A stored flag_pwd of 0 means no operation password is set yet, so the user is
                // sent to SetPayPasswordActivity and nothing is paid.
                if(StorageAppInfoUtil.getInfo("flag_pwd",getContext()!!) == "0"){
                    ToastUtil.showShort(context,"请先设置操作密码")
                    var intent =  Intent()
                    intent.setClass(getContext()!!, SetPayPasswordActivity::class.java)
                    startActivity(intent)
                }else{
                    // The popup hands back the typed password, which quotaBillPay hashes before
                    // sending; a null result is ignored.
                    PassValitationPopwindow(getContext(), findViewById<Button>(R.id.btn_purchase),object : PassValitationPopwindow.OnInputNumberCodeCallback {
                        override fun onSuccess(result: String?) {
                            if (result != null) {
                                quotaBillPay(result)
                            }
                        }
                    })
                }
            }else{
             // payType comes from getPayModel's first item or from the last tapped list item.
             if(payType == "1"){
                 billOrderPayWeiXin()
             }else if(payType == "2"){
                 billOrderPayAlipay()
             }
            }
        }

        // Single choice: all items are cleared, then the tapped one is flipped. payType takes the
        // tapped item's codeValue whether the flip turned it on or off.
        payAdapter.setOnItemClickListener { adapter, view, position ->
            val data = mList[position]
            for (h in 0 until mList.size) {
                mList[h].isOpen = false
            }
            data.isOpen = !data.isOpen
            payType = data.codeValue.toString()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Spends the total across the switched-on rows in list order, writing each row's used amount
     * and leaving the remainder in tv_price. With boolean true, which getWalletInfo passes, the
     * loop stops at the first row that brings the total to zero, and the rows after it get their
     * tag cleared. With false, every switched-on row keeps its tag and shows 0.00 once the total
     * is used up.
     */
    fun moneyCompute(boolean: Boolean){
        // With a coupon chosen, the starting amount is useMoney, which is the total minus the
        // coupon. Otherwise allMoney holds the total once getOrderPayInfo has set it, before the
        // wallet rows exist; until then nothing is computed.
        var currentMoney = if(useYh){
            useMoney
        }else{
            allMoney.toDoubleOrNull() ?: return
        }
        // Rows that take part in this pass; any row not in this list has its tag cleared
        // afterwards, so rows that are off and rows skipped by the break both end up off.
        val payedImageView = mutableListOf<ImageView>()
        for (item in switchTextViewAmountList) {
            if (item.switch.tag != true) {
                item.switch.setImageResource(R.mipmap.switch_1)
                item.textView.visibility = View.GONE
                continue
            } else {
                item.switch.setImageResource(R.mipmap.switch_3)
                item.textView.visibility = View.VISIBLE
            }
            val amount = item.amount
            // Example: a total of 100 with rows of 30, 50 and 40 switched on. The first two are
            // used in full, leaving 20; the third shows 20.00, and the price becomes 0.00.
            if (currentMoney >= amount) {
                item.textView.text = item.str + String.format("%.2f", amount)+"元"
                println("${item.textView.text} 使用的金额: $amount")
                payedImageView.add(item.switch)
                currentMoney -= amount
            } else {
                item.textView.text = item.str + String.format("%.2f", currentMoney)+"元"
                println("${item.textView.text} 使用的金额: $currentMoney (未达到预期全额)")
                currentMoney = 0.0
                payedImageView.add(item.switch)
            }
            // With boolean true, the pass stops here; later rows are not visited, and they lose
            // their tag in the loop below.
            if (currentMoney <= 0) {
                findViewById<TextView>(R.id.tv_price).text = "0.00"
                if (boolean) {
                    break
                }
            }
        }
        switchTextViewAmountList.forEach { item ->
            if (!payedImageView.contains(item.switch)) {
                item.switch.tag = false
            }
        }

        // The remaining amount, with two decimals, is what the purchase button checks for zero.
        findViewById<TextView>(R.id.tv_price).text = String.format("%.2f",currentMoney)
    }

    /**
     * Fetches the shop name, the total and the payment deadline for o_dh. The wallet request is
     * made only from this reply, because moneyCompute needs allMoney before the rows can be
     * filled.
     */
    private fun getOrderPayInfo() {
        val httpParams = OkClient.getParamsInstance()?.params
        httpParams?.put("o_dh", intent.getStringExtra("o_dh"))



        //提交请求
        val activity = getContext()
        if (activity != null && httpParams != null) {
            OkClient.getInstance()?.post2(
                httpParams, "Shop/GetOrderPayInfo",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetOrderPayInfo",
                    activity, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        // Replies with status 1 carry encrypted data, which is decrypted with
                        // EncryptUtil and parsed with Gson; any other status, or a null body,
                        // changes nothing here.
                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val decryptData = EncryptUtil.httpdecrypt(body.data)
                                val paySuccess = Gson().fromJson(decryptData, PayOrderModel::class.java)
                                findViewById<TextView>(R.id.tv_name).text = paySuccess.shop_name
                                // total_pay becomes the base for the coupon count, the coupon
                                // picker and the wallet deductions.
                                allMoney = paySuccess.total_pay.toString()
                                getVoucherCount(allMoney)
                                // The countdown starts only if end_time is still in the future.
                                // Its length is end_time minus now plus 500 ms; for example, a
                                // deadline 10 minutes away starts at 600500 ms.
                                if(DateUtil.parseDateToLong(paySuccess.end_time) > System.currentTimeMillis()){
                                    //获取后台的结束时间和当前时间的时间间隔
                                    findViewById<CustomCountDownTimerView>(R.id.timer_view).start( DateUtil.parseDateToLong(paySuccess.end_time)-System.currentTimeMillis()+500)
                                }
                                // Shows the full total as the price until getWalletInfo's
                                // deductions replace it, and shows the total again in
                                // tv_real_money.
                                findViewById<TextView>(R.id.tv_price).text =allMoney
                                findViewById<DrawLineTextView>(R.id.tv_real_money).text =  "￥"+ allMoney

                                getWalletInfo()

                            }
                        }
                    }

                }
            )
        }
    }


    /**
     * 获取可用优惠券数量
     */
    private fun getVoucherCount(money:String) {
        // Counts the coupons usable for shop s_id at the given amount; it runs again with allMoney
        // when a coupon choice is cleared. A count above zero shows the count in red. Otherwise
        // the row shows the label that the coupon click handler checks for.
        val httpParams = OkClient.getParamsInstance()?.params
        httpParams?.put("shop_id", intent.getStringExtra("s_id"))
        httpParams?.put("use_type", "1")
        httpParams?.put("money", money)
        //提交请求
        val activity = getContext()
        if (activity != null && httpParams != null) {
            OkClient.getInstance()?.post2(
                httpParams, "Voucher/GetVoucherCount",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetVoucherCount",
                    activity, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val decryptData = EncryptUtil.httpdecrypt(body.data)
                                val orderCouponsCountModel = Gson().fromJson(decryptData, OrderCouponsCountModel::class.java)
                                if(orderCouponsCountModel.count >0){
                                    findViewById<TextView>(R.id.tv_use_quan).text = orderCouponsCountModel.count.toString() + "张优惠券"
                                    findViewById<TextView>(R.id.tv_use_quan).setTextColor(Color.parseColor("#FF0A0A"))
                                }else{
                                    findViewById<TextView>(R.id.tv_use_quan).text = "暂无可用优惠券"
                                    findViewById<TextView>(R.id.tv_use_quan).setTextColor(Color.parseColor("#999999"))

                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * 获取支付类型
     */
    private fun getPayModel() {
        // Loads the payment methods using only the shared params instance. The first method is
        // preselected, so payType is set even if the user taps nothing.
        val httpParams = OkClient.getParamsInstance()?.params
        //提交请求
        val activity = getContext()
        if (activity != null && httpParams != null) {
            OkClient.getInstance()?.post2(
                httpParams, "Shop/GetBillPayModel",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetBillPayModel",
                    activity, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val decryptData = EncryptUtil.httpdecrypt(body.data)
                                // The reply is a JSON array of methods; it is appended to mList,
                                // the same list handed to the adapter.
                                val info = Gson().fromJson(decryptData,  Array<PayMannerModel>::class.java).toMutableList()
                                mList.addAll(info)
                                if (mList.isNotEmpty()) {
                                    mList[0].isOpen = true
                                    payType = mList[0].codeValue.toString()
                                }
                                payAdapter.setList(mList)
                            }
                        }
                    }

                }
            )
        }
    }


    /**
     * Loads the user's balances for shop s_id and builds the deduction rows. It must run after
     * allMoney is set, which getOrderPayInfo ensures by calling it from its reply.
     */
    fun getWalletInfo() {
        //提交表单
        val httpParams = OkClient.getParamsInstance()?.params
        httpParams?.put("s_id", intent.getStringExtra("s_id"))
        //提交请求
        val activity = getContext()
        if (activity != null && httpParams != null) {
            OkClient.getInstance()?.post2(
                httpParams, "UserInfo/GetWalletInfo",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetWalletInfo",
                    activity, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val decryptData = EncryptUtil.httpdecrypt(body.data)
                               val walletInfo = Gson().fromJson(decryptData, WalletInfoModel::class.java)
                                moneyLeft = walletInfo.moneyLeft.toString()
                                aloneAmount = walletInfo.aloneAmount.toString()
                                giveAmount = walletInfo.giveAmount.toString()
                                store_left = walletInfo.store_left.toString()

                                // With no shop voucher, its amount is taken as 0.0, and its row
                                // and divider are hidden; its zero amount keeps its switch from
                                // being turned on below.
                                if(walletInfo.shop_voucher.isNullOrEmpty()){
                                    shop_voucher = "0.0"
                                    findViewById<LinearLayout>(R.id.ll_merchant_money).visibility = View.GONE
                                    findViewById<View>(R.id.view_one).visibility = View.GONE

                                }else{
                                    shop_voucher = walletInfo.shop_voucher.toString()
                                    findViewById<LinearLayout>(R.id.ll_merchant_money).visibility = View.VISIBLE
                                    findViewById<View>(R.id.view_one).visibility = View.VISIBLE

                                }

                                // The five lists line up by index (switch, label view, amount and
                                // label prefix for each row), and their order is the deduction
                                // order in moneyCompute.
                                val switchList  = listOf(
                                        findViewById<ImageView>(R.id.switcher),
                                        findViewById<ImageView>(R.id.switcher2),
                                        findViewById<ImageView>(R.id.switcher3),
                                        findViewById<ImageView>(R.id.switcher5),
                                        findViewById<ImageView>(R.id.switcher6))

                                    val textViewList = listOf(
                                        findViewById<TextView>(R.id.tv_special_money),
                                        findViewById<TextView>(R.id.tv_give_money),
                                        findViewById<TextView>(R.id.tv_coupon_money),
                                        findViewById<TextView>(R.id.tv_recharge_money),
                                        findViewById<TextView>(R.id.tv_merchant_money)
                                        )

                                    val amountList = listOf(        //先数自己的钱，再数商家
                                        aloneAmount.toDouble(),
                                        giveAmount.toDouble(),
                                        moneyLeft.toDouble(),
                                        store_left.toDouble(),
                                        shop_voucher.toDouble()
                                    )

                                    val textList = listOf(
                                        "专享额度抵扣",
                                        "赠送额度抵扣",
                                        "消费券抵扣",
                                        "充值金抵扣",
                                        "商家消费券抵扣"
                                    )

                                // Rows with a nonzero balance start switched on.
                                // moneyCompute(true) runs after each row is added, so the last
                                // call sees all five rows and sets the final price.
                                for (index in switchList.indices) {
                                    if (amountList[index] != 0.0) {
                                        switchList[index].tag = true
                                    }
                                    switchTextViewAmountList.add(
                                        SwitchTextViewAmount(
                                            switchList[index],
                                            textViewList[index],
                                            amountList[index],textList[index]
                                        )
                                    )
                                    moneyCompute(true)
                                }

                            }
                        }
                    }

                }
            )
        }
    }

    /**
     * Pays the whole order from the switched-on balances and the coupon. Each switch is sent as 1
     * or 0, along with yh_id and the password hashed by Md5.getMD516. If hashing throws
     * NoSuchAlgorithmException, the request is still sent, without pwd.
     */
    fun quotaBillPay(pwd:String){
        //提交表单
        val httpParams = OkClient.getParamsInstance()?.params
        httpParams?.put("o_dh", intent.getStringExtra("o_dh"))
        // Tag true means the row is used; any other tag, including null for a row never switched
        // on, sends 0.
        httpParams?.put("alone_use", if(findViewById<ImageView>(R.id.switcher).tag == true) "1" else "0")
        httpParams?.put("give_use",if(findViewById<ImageView>(R.id.switcher2).tag == true) "1" else "0")
        httpParams?.put("money_use", if(findViewById<ImageView>(R.id.switcher3).tag == true) "1" else "0")
        httpParams?.put("store_use",if(findViewById<ImageView>(R.id.switcher5).tag == true) "1" else "0")
        httpParams?.put("shopvouc_user",if(findViewById<ImageView>(R.id.switcher6).tag == true) "1" else "0")
        httpParams?.put("yh_id",yh_id)
        if (httpParams != null) {
            try {
                httpParams.put("pwd", Md5.getMD516(pwd))
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }

        //提交请求
        val activity = getContext()
        if (activity != null && httpParams != null) {
            OkClient.getInstance()?.post2(
                httpParams, "Shop/QuotaBillPay",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "QuotaBillPay",
                    activity, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        // On status 1, it opens PaySuccessActivity for the same o_dh, posts
                        // PayEvent for subscribers and closes this screen; other replies do
                        // nothing here.
                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                startActivity(
                                    Intent(context, PaySuccessActivity::class.java)
                                        .putExtra(
                                            "o_dh",
                                            intent.getStringExtra("o_dh")
                                        )
                                )
                                EventBus.getDefault().post(PayEvent())
                                finish()
                            }
                        }
                    }

                }
            )
        }
    }

    /**
     * Sends the same deduction flags as quotaBillPay, without a password; the reply carries the
     * Alipay order string in sdkBody.
     */
    fun billOrderPayAlipay(){
        //提交表单
        val httpParams = OkClient.getParamsInstance()?.params
        httpParams?.put("o_dh", intent.getStringExtra("o_dh"))
        httpParams?.put("alone_use", if(findViewById<ImageView>(R.id.switcher).tag == true) "1" else "0")
        httpParams?.put("give_use",if(findViewById<ImageView>(R.id.switcher2).tag == true) "1" else "0")
        httpParams?.put("money_use", if(findViewById<ImageView>(R.id.switcher3).tag == true) "1" else "0")
        httpParams?.put("store_use",if(findViewById<ImageView>(R.id.switcher5).tag == true) "1" else "0")
        httpParams?.put("shopvouc_user",if(findViewById<ImageView>(R.id.switcher6).tag == true) "1" else "0")
        httpParams?.put("yh_id",yh_id)

        //提交请求
        val activity = getContext()
        if (activity != null && httpParams != null) {
            OkClient.getInstance()?.post2(
                httpParams, "Order/BillOrderPayAlipayReduce",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "BillOrderPayAlipayReduce",
                    activity, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val decryptData = EncryptUtil.httpdecrypt(body.data)
                                val newPayModel = Gson().fromJson(decryptData, NewPayModel::class.java)
                                val sdkBody =  newPayModel.sdkBody.toString()
                                // A pay_reduce of zero (0.00 becomes 000) means no reduction, so
                                // Alipay starts at once. Otherwise, a dialog shows the end time,
                                // reduction, total and cash amount, and payment starts only when
                                // the user confirms.
                                val checkedData = newPayModel.pay_reduce.toString().replace(".", "").all { it == '0' }
                                if(checkedData){
                                    aliPay(sdkBody)
                                }else{
                                    ViewUtils.showNewUserDialog(getContext(),false,newPayModel.end_time.toString(),newPayModel.pay_reduce.toString(),newPayModel.total_pay.toString(),newPayModel.cash_pay.toString(),object :ViewUtils.OnTipsDialogClickCallback{
                                        override fun clickOk() {
                                            aliPay(sdkBody)
                                        }
                                    })
                                }

                            }
                        }
                    }

                }
            )
        }
    }


    /**
     * An sdkBody that contains the fixed marker is treated as a web URL. The success screen is
     * opened first, then the URL in a browser, and this screen closes without waiting for any
     * result.
     */
    private fun aliPay(sdkBody:String){
        if(sdkBody.contains("99bill")){
            startActivity(Intent(context, PaySuccessActivity::class.java).putExtra("o_dh", intent.getStringExtra("o_dh")))
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sdkBody)))
            finish()
        }else{
            // PayTask.payV2 blocks until the Alipay flow returns, so it runs on its own thread.
            // The result map is handed to handler, which processes it on the thread that created
            // the handler.
            val payRunnable = Runnable {
                // 构造PayTask 对象
                val alipay = PayTask(context)
                // 调用调用支付接口
                val result = alipay.payV2(sdkBody, true)
                val msg = Message()
                msg.what = SDK_PAY_FLAG
                msg.obj = result
                handler.sendMessage(msg)
            }
            val payThread = Thread(payRunnable)
            payThread.start()
        }
    }

    /**
     * Sends the same request shape as billOrderPayAlipay; the reply holds either an h5_url or the
     * fields needed by the native WeChat SDK.
     */
    fun billOrderPayWeiXin(){
        //提交表单
        val httpParams = OkClient.getParamsInstance()?.params
        httpParams?.put("o_dh", intent.getStringExtra("o_dh"))
        httpParams?.put("alone_use", if(findViewById<ImageView>(R.id.switcher).tag == true) "1" else "0")
        httpParams?.put("give_use",if(findViewById<ImageView>(R.id.switcher2).tag == true) "1" else "0")
        httpParams?.put("money_use", if(findViewById<ImageView>(R.id.switcher3).tag == true) "1" else "0")
        httpParams?.put("store_use",if(findViewById<ImageView>(R.id.switcher5).tag == true) "1" else "0")
        httpParams?.put("shopvouc_user",if(findViewById<ImageView>(R.id.switcher6).tag == true) "1" else "0")
        httpParams?.put("yh_id",yh_id)

        //提交请求
        val activity = getContext()
        if (activity != null && httpParams != null) {
            OkClient.getInstance()?.post2(
                httpParams, "Order/BillOrderPayWeiXin",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "BillOrderPayWeiXin",
                    activity, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val decryptData = EncryptUtil.httpdecrypt(body.data)
                                val bean = Gson().fromJson(decryptData, NewPayModel::class.java)
                                val checkedData = bean.pay_reduce.toString().replace(".", "").all { it == '0' }
                                if(checkedData){
                                    // Without h5_url, the native SDK is used. An h5_url is opened
                                    // only if it contains the marker; any other URL leads to no
                                    // action.
                                    if(bean.h5_url.isNullOrEmpty()){
                                        performWechatPayByOrderNumber(bean)
                                    }else{
                                        //h5跳转支付
                                        if(bean.h5_url!!.contains("99bill")){
                                            startActivity(Intent(context, PaySuccessActivity::class.java).putExtra("o_dh", intent.getStringExtra("o_dh")))
                                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.h5_url)))
                                            finish()
                                        }
                                    }
                                }else{
                                    // After the user confirms the reduction dialog, the same
                                    // choice between the native SDK and a web page is made.
                                    ViewUtils.showNewUserDialog(getContext(),false,bean.end_time.toString(),bean.pay_reduce.toString(),bean.total_pay.toString(),bean.cash_pay.toString(),object :ViewUtils.OnTipsDialogClickCallback{
                                        override fun clickOk() {
                                            if(bean.h5_url.isNullOrEmpty()){
                                                performWechatPayByOrderNumber(bean)
                                            }else{
                                                //h5跳转支付
                                                if(bean.h5_url!!.contains("99bill")){
                                                    startActivity(Intent(context, PaySuccessActivity::class.java).putExtra("o_dh", intent.getStringExtra("o_dh")))
                                                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.h5_url)))
                                                    finish()
                                                }
                                            }
                                        }
                                    })
                                }

                            }
                        }
                    }

                }
            )
        }
    }

    /**
     * Passes the fields from the server reply to WechatPay. Success follows the same path as
     * quotaBillPay's success; error and cancel only show a toast and keep the screen open.
     */
    fun performWechatPayByOrderNumber(weChatPayModel: NewPayModel) {
        WechatPay.getInstance()?.startWeChatPay(
            weChatPayModel.appId,
            weChatPayModel.partnerId,
            weChatPayModel.prepayId,
            weChatPayModel.nonceStr,
            weChatPayModel.timeStamp,
            weChatPayModel.paySign,
            object : PayListener {
                override fun onPaySuccess() {
                    startActivity(
                        Intent(context, PaySuccessActivity::class.java).putExtra("o_dh", intent.getStringExtra("o_dh"))
                       )
                    EventBus.getDefault().post(PayEvent())
                    finish()
                }

                override fun onPayError(resultStatus: String) {
                    ToastUtil.showShort(context, resultStatus)
                }

                override fun onPayCancel() {
                    ToastUtil.showShort(context, "支付取消")
                }
            }
        )
    }

    /**
     * Holds the activity weakly so that a pending result does not keep a closed activity alive;
     * messages that arrive after the activity is collected are dropped. Looper.myLooper() is read
     * when the handler field is set during construction, so the handler binds to the thread that
     * creates the activity.
     */
    private class UIHandler(val mWeakRef: WeakReference<PayActivity>) :
        Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val weakRef = mWeakRef.get()
            if (weakRef != null && msg.what == weakRef.SDK_PAY_FLAG) {
                // payV2 returns a map of result fields; PayResult reads resultStatus and result
                // from it.
                @Suppress("UNCHECKED_CAST") val payResult = PayResult(msg.obj as Map<String?, String?>)

                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                val resultInfo: String = payResult.result // 同步返回需要验证的信息
                val resultStatus: String = payResult.resultStatus
                Log.e("clx", payResult.toString())
                // 9000 counts as success, 6001 as a user cancel, and any other status as a
                // failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 判断resultStatus 为9000则代表支付成功
                    weakRef.startActivity(
                        Intent(weakRef.context, PaySuccessActivity::class.java)
                            .putExtra(
                                "o_dh",
                                weakRef.intent.getStringExtra("o_dh")
                            )
                    )
                    EventBus.getDefault().post(PayEvent())
                    weakRef.finish()
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    ToastUtil.showShort(weakRef.context, "支付取消")
                } else {
                    // 判断resultStatus 为非9000则代表可能支付失败
                    ToastUtil.showShort(weakRef.context, "支付失败")
                }
            }
        }
    }

    /**
     * Created together with the activity, before initData runs, so aliPay always has a handler to
     * post to.
     */
    @SuppressLint("NewApi")
    private val handler = UIHandler(WeakReference(this))
    /**
     * Hiding slides the panel down by its own height over 300 ms while setting it to GONE; showing
     * makes it visible and slides it up from that offset. Alpha is set to 0 and back to 1 in the
     * same call, so the panel ends fully opaque.
     */
    fun toggleLinearLayout(linearLayout: LinearLayout) {
        if (linearLayout.visibility == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(linearLayout)

            val animator = ObjectAnimator.ofFloat(linearLayout, "translationY", 0f, linearLayout.height.toFloat())
            animator.duration = 300
            animator.start()

            linearLayout.visibility = View.GONE
        } else {
            linearLayout.visibility = View.VISIBLE

            linearLayout.alpha = 0f

            TransitionManager.beginDelayedTransition(linearLayout)

            val animator = ObjectAnimator.ofFloat(linearLayout, "translationY", linearLayout.height.toFloat(), 0f)
            animator.duration = 300
            animator.start()

            linearLayout.alpha = 1f
        }
    }


    /**
     * Returns the layout resource for this screen.
     */
    override fun initLayout(): Int {
        return R.layout.activity_pay
    }

    /**
     * Tears down the countdown view, then removes this activity from EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<CustomCountDownTimerView>(R.id.timer_view).destroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only tv_left is handled, and it closes the screen.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_left -> finish()
        }
    }

}
