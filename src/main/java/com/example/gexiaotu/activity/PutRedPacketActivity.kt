/*
 * Lets the user fill in and send one of three kinds of red packet, then hands the resulting order
 * number to a share screen. Picking a type from a bottom popup sets the type field, clears the
 * form and shows or hides the count and receiver rows. Text watchers on the count and amount
 * fields keep the total label current, and a watcher on the receiver field looks up an
 * 11-character entry to fill uId. A send reads the total label as amount and the ratio fetched at
 * start as subsidy_rate, so both must be set before a send. A ShareEvent delivered on the main
 * thread finishes the activity.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.KeyboardUtils
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.ShareEvent
import com.example.gexiaotu.model.BuyOrderShopModel
import com.example.gexiaotu.model.CheckUserModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RedPacketModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.pay.PassValitationPopwindow
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_put_red.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.math.RoundingMode
import java.security.NoSuchAlgorithmException

class PutRedPacketActivity : BaseActivity() {

    /**
     * 红包类型 1：普通红包 2：拼手气红包 3：专享红包
     */
    var type = "2"
    /**
     * Receiver id for the exclusive type. checkUserInfo fills it, and it is cleared whenever the
     * receiver text is not 11 characters or the lookup returns no u_id. The send button refuses
     * type "3" while it is empty.
     */
    var uId = ""
    /**
     * String form of subsidy_rate from getSubsidyRate. It stays empty until that request succeeds,
     * and each send posts it unchanged.
     */
    var ratio = ""

    /**
     * BaseActivity inflates this layout id for the screen.
     */
    override fun initLayout(): Int {
        return R.layout.activity_put_red
    }

    /**
     * Wires every listener, then requests the subsidy rate once, so ratio is loaded in the
     * background while the user fills the form.
     */
    override fun initData() {

        tv_title.text = "发红包"
        // Tapping the blank content area hides the soft keyboard so the user can leave an input
        // field.
        ll_content.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardUtils.hideSoftInput(this@PutRedPacketActivity)
            }
        })
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        tv_right.visibility = View.VISIBLE
        tv_right.text = "红包记录"
        tv_right.setOnClickListener {
            startActivity(Intent(this@PutRedPacketActivity, RedPacketManagerActivity::class.java))
        }

        tv_red_packet_type.setOnClickListener {
            showClassPop()
        }

        // Checks run in order: receiver for type "3" or count for the other types, then amount,
        // then whether an operation password exists. Each failure shows a toast and returns before
        // the password popup opens.
        btn_address_save.clickWithTrigger {

            if (type == "3") {
                if (uId.isEmpty()) {
                    ToastUtil.showShort(context, "请输入收款人手机号")
                    return@clickWithTrigger
                }
            } else {
                if (et_red_packet_count.text.toString().isEmpty()) {
                    ToastUtil.showShort(context, "请输入红包个数")
                    return@clickWithTrigger
                }
            }

            if (et_red_packet_amount.text.toString().isEmpty()) {
                ToastUtil.showShort(context, "请输入红包金额")
                return@clickWithTrigger
            }
            // A stored flag_pwd of "0" sends the user to SetPayPasswordActivity instead of asking
            // for a password.
            if (StorageAppInfoUtil.getInfo("flag_pwd", context!!) == "0") {
                ToastUtil.showShort(context, "请先设置操作密码")
                var intent = Intent()
                intent.setClass(context!!, SetPayPasswordActivity::class.java)
                startActivity(intent)
                return@clickWithTrigger
            }

            // The popup collects the operation password. On success the code is routed by type, so
            // a null code or a type outside "1" to "3" sends nothing.
            PassValitationPopwindow(context, btn_address_save, object :
                PassValitationPopwindow.OnInputNumberCodeCallback {

                override fun onSuccess(code: String?) {
                    if (code != null) {
                        when (type) {
                            //普通红包
                            "1" -> sendRed_Ordinary(code);
                            //拼手气红包
                            "2" -> sendRed_Luck(code);
                            //专享红包
                            "3" -> sendRed_Exclusive(code);
                        }
                    }
                }
            })
        }

        et_red_packet_count.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The total is computed only when count and amount are non-empty, neither is "0", and
            // amount is not a lone ".". For type "1" it is amount times count, rounded half-up to
            // two places: amount 1.5 with count 3 gives 4.50. Other types copy the amount text.
            // Any other case shows 0.00.
            override fun afterTextChanged(s: Editable?) {

                if (s.toString().length > 0 && s.toString() != "0" && et_red_packet_amount.text.toString().length > 0 && et_red_packet_amount.text.toString() != "0" && et_red_packet_amount.text.toString() != ".") {
                    if (type == "1") {
                        tv_red_packet_total_amount.text =
                            BigDecimal(et_red_packet_amount.text.toString()).multiply(BigDecimal(s.toString()))
                                .setScale(
                                    2,
                                    RoundingMode.HALF_UP
                                ).toString()
                    } else {
                        tv_red_packet_total_amount.text = et_red_packet_amount.text.toString()
                    }
                } else {
                    tv_red_packet_total_amount.text = "0.00"
                }
            }
        })

        et_red_packet_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Mirrors the count watcher from the amount side, and for type "1" also limits the
            // input to two decimal places.
            override fun afterTextChanged(s: Editable) {

                if (s.toString().length > 0 && s.toString() != "0") {

                    //普通红包的金额只能输入两位小数
                    if (type == "1") {
                        // "1.234" has posDot 1 and three digits after the dot, so the characters
                        // from index 4 on are deleted, leaving "1.23". Editing the Editable here
                        // runs this watcher again with the trimmed text, and that pass takes the
                        // else branch and recomputes the total.
                        val posDot = s.indexOf('.')
                        if (posDot >= 0) {
                            if (s.length - posDot - 1 > 2) {
                                s.delete(posDot + 3, s.length)
                            } else {
                                // A lone "." is skipped because BigDecimal cannot parse it. The
                                // count must be non-empty and not "0" before multiplying.
                                if (s.toString() != "." && et_red_packet_count.text.toString().length > 0 && et_red_packet_count.text.toString() != "0") {

                                    tv_red_packet_total_amount.text =
                                        BigDecimal(s.toString()).multiply(
                                            BigDecimal(
                                                et_red_packet_count.text.toString()
                                            )
                                        ).setScale(2, RoundingMode.HALF_UP).toString()
                                } else {
                                    tv_red_packet_total_amount.text = "0.00"
                                }
                            }
                        } else {
                            // With no dot, amount "2" and count "5" give a total of 10.00.
                            if (et_red_packet_count.text.toString().length > 0 && et_red_packet_count.text.toString() != "0") {

                                tv_red_packet_total_amount.text = BigDecimal(s.toString()).multiply(
                                    BigDecimal(
                                        et_red_packet_count.text.toString()
                                    )
                                ).setScale(2, RoundingMode.HALF_UP).toString()
                            } else {
                                tv_red_packet_total_amount.text = "0.00"
                            }
                        }
                    } else {
                        // For the lucky and exclusive types the typed amount is already the total,
                        // so it is copied without rounding.
                        tv_red_packet_total_amount.text = et_red_packet_amount.text.toString()
                    }
                } else {
                    // An empty or "0" amount resets the total to 0.00.
                    tv_red_packet_total_amount.text = "0.00"
                }
            }
        })

        et_red_packet_receiver.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only an entry of exactly 11 characters starts a lookup. Any other length hides the
            // avatar row and clears uId, so an earlier receiver cannot be sent with edited text.
            override fun afterTextChanged(s: Editable) {

                if (s.isNotEmpty() && s.length == 11) {
                    checkUserInfo(s.toString())
                } else {
                    layout_avatar.visibility = View.GONE
                    uId = ""
                }
            }
        })

        getSubsidyRate()
    }

    /**
     * Builds a new focusable popup on each call and anchors it to the bottom of view_all. view_all
     * is shown while the popup is open and hidden again by the dismiss listener.
     */
    fun showClassPop() {
        KeyboardUtils.hideSoftInput(this)
        val window = PopupWindow()
        var view: View = layoutInflater.inflate(R.layout.pop_red_packet_choose, null)
        window.contentView = view
        window.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.isFocusable = true

        val tv_red_packet = window.contentView.findViewById<View>(R.id.tv_red_packet) as TextView
        val tv_red_packet_lucky =
            window.contentView.findViewById<View>(R.id.tv_red_packet_lucky) as TextView
        val tv_red_packet_exclusive =
            window.contentView.findViewById<View>(R.id.tv_red_packet_exclusive) as TextView

        val tv_cancel = window.contentView.findViewById<View>(R.id.tv_cancel) as TextView

        // Only a change of type resets the form. Clearing the fields runs their watchers, which
        // set the total to 0.00 and clear uId. Choosing the current type again keeps what was
        // typed.
        tv_red_packet.setOnClickListener {

            if (type != "1") {
                type = "1"
                tv_red_packet_type.text = "普通红包"
                // The amount label changes per type because type "1" multiplies a per-packet
                // amount by the count, while the other types take the amount as the total.
                tv_red_packet_amount.text = "单个消费券金额"
                et_red_packet_count.setText("")
                et_red_packet_amount.setText("")
                et_red_packet_receiver.setText("")
                iv_red_packet_type.visibility = View.GONE
                layout_receiver.visibility = View.GONE
                layout_avatar.visibility = View.GONE
                layout_count.visibility = View.VISIBLE
            }
            window.dismiss()
        }
        // The lucky type shows iv_red_packet_type and keeps the count row, since its request posts
        // r_number.
        tv_red_packet_lucky.setOnClickListener {

            if (type != "2") {
                type = "2"
                tv_red_packet_type.text = "拼手气红包"
                tv_red_packet_amount.text = "总消费券金额"
                et_red_packet_count.setText("")
                et_red_packet_amount.setText("")
                et_red_packet_receiver.setText("")
                iv_red_packet_type.visibility = View.VISIBLE
                layout_receiver.visibility = View.GONE
                layout_avatar.visibility = View.GONE
                layout_count.visibility = View.VISIBLE
            }
            window.dismiss()
        }
        // The exclusive type hides the count row and shows the receiver row, since its request
        // posts to_u_id and no r_number.
        tv_red_packet_exclusive.setOnClickListener {

            if (type != "3") {
                type = "3"
                tv_red_packet_type.text = "专享红包"
                tv_red_packet_amount.text = "消费券金额"
                et_red_packet_count.setText("")
                et_red_packet_amount.setText("")
                et_red_packet_receiver.setText("")
                iv_red_packet_type.visibility = View.GONE
                layout_receiver.visibility = View.VISIBLE
                layout_avatar.visibility = View.GONE
                layout_count.visibility = View.GONE
            }
            window.dismiss()
        }
        tv_cancel.setOnClickListener {
            window.dismiss()
        }

        view_all.visibility = View.VISIBLE
        window.showAtLocation(
            findViewById<View>(R.id.view_all), Gravity.BOTTOM, 0,
            0
        )
        // On dismissal, whether by a choice, cancel or focus loss, view_all is hidden again.
        window.setOnDismissListener {

            view_all.visibility = View.GONE
        }
    }

    /**
     * Posts the entered text as keyword. A response with status "1" is decrypted and parsed with
     * fastjson into CheckUserModel. Responses with any other status leave the avatar row and uId
     * as they are.
     */
    private fun checkUserInfo(key: String) {

        val params: HttpParams? = OkClient.paramsInstance.params
        params?.put(
            "keyword",
            key
        )
        // When params is null or the activity has no context, no request is made and uId stays
        // empty.
        if (context != null && params != null) {
            OkClient.instance
                ?.post2(
                    params,
                    "UserInfo/CheckUserInfo",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "CheckUserInfo",
                        context as Context,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)

                            val body = response!!.body()
                            if (body != null) {
                                if (body.status == "1") {
                                    val data = EncryptUtil.httpdecrypt(body.getData())
                                    val json = JSONObject.parseObject(data, CheckUserModel::class.java)


                                    // An empty u_id means no matching user, so the row is hidden
                                    // and uId is cleared. Otherwise uId is set and the avatar and
                                    // name are shown.
                                    if (json.u_id.isNullOrEmpty()) {
                                        layout_avatar.visibility = View.GONE
                                        uId = ""
                                    } else {
                                        uId = "${json.u_id}"
                                        layout_avatar.visibility = View.VISIBLE
                                        GlideUtils.loadAvatar(
                                            context,
                                            json.u_headimgurl,
                                            iv_avatar
                                        )
                                        tv_avatar_name.text = json.u_name
                                    }
                                }
                            }
                        }
                    }
                )
        }
    }

    /**
     * 获取红包抽成比率
     */
    private fun getSubsidyRate() {

        // Sends the base params with no extra keys. A response with status "1" is decrypted and
        // parsed with Gson into BuyOrderShopModel.
        val params: HttpParams? = OkClient.paramsInstance.params
        if (context != null && params != null) {
            OkClient.instance
                ?.post2(
                    params,
                    "RedPacket/GetSubsidyRate",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetSubsidyRate",
                        context as Context,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)

                            val body = response!!.body()
                            if (body != null) {
                                if ("1" == body.status) {
                                    val data = EncryptUtil.httpdecrypt(body.getData())
                                    val gson = Gson()
                                    val model = gson.fromJson(data, BuyOrderShopModel::class.java)

                                    //红包抽成比例
                                    ratio = "${model.subsidy_rate}"
                                    // ratio keeps the raw value, while the label adds a percent
                                    // sign: a rate of 5 shows as "5%".
                                    tv_red_packet_ratio.text = "${model.subsidy_rate}%"
                                }
                            }
                        }
                    }
                )
        }
    }

    /**
     * 发普通红包
     */
    internal fun sendRed_Ordinary(pwd: String?) {

        // The note falls back to the fixed greeting when left empty. r_number is the count field.
        val params: HttpParams? = OkClient.paramsInstance.params
        params?.put(
            "r_name",
            if (et_red_packet_note.text.toString().isNullOrEmpty()) "恭喜发财，大吉大利" else et_red_packet_note.text.toString()
        )
        params?.put(
            "r_number",
            et_red_packet_count.text.toString()
        )
        // amount is the total label, not the per-packet field, so it already holds per-packet
        // amount times count.
        params?.put(
            "amount",
            tv_red_packet_total_amount.text.toString()
        )
        params?.put(
            "subsidy_rate",
            ratio
        )
        // The password is hashed by Md5.getMD516 before it is posted. If that throws
        // NoSuchAlgorithmException, the trace is printed and the request still goes out without
        // pay_pwd.
        try {
            params?.put(
                "pay_pwd",
                Md5.getMD516(pwd)
            )
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        if (context != null && params != null) {
            OkClient.instance
                ?.post2(
                    params,
                    "RedPacket/SendRed_Ordinary",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "SendRed_Ordinary",
                        context as Context,
                        NewServiceModel::class.java
                    ) {
                        // On status "1" the decrypted RedPacketModel supplies r_o_dh, which opens
                        // ShareRedPacketActivity. Any other status does nothing beyond
                        // super.onSuccess.
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)

                            val body = response!!.body()
                            if (body != null) {
                                if (body.status == "1") {
                                    val data = EncryptUtil.httpdecrypt(body.getData())
                                    val gson = Gson()
                                    val model = gson.fromJson(data, RedPacketModel::class.java)
                                    startActivity(
                                        Intent(
                                            context,
                                            ShareRedPacketActivity::class.java
                                        ).putExtra("r_o_dh", model.r_o_dh)
                                    )
                                }
                            }
                        }
                    }
                )
        }
    }

    /**
     * 发拼手气红包
     */
    internal fun sendRed_Luck(pwd: String?) {

        // Posts the same keys as the ordinary send. Here the total label equals the typed amount,
        // because the watchers copy it for this type.
        val params: HttpParams? = OkClient.paramsInstance.params
        params?.put(
            "r_name",
            if (et_red_packet_note.text.toString().isNullOrEmpty()) "恭喜发财，大吉大利" else et_red_packet_note.text.toString()
        )
        params?.put(
            "r_number",
            et_red_packet_count.text.toString()
        )
        params?.put(
            "amount",
            tv_red_packet_total_amount.text.toString()
        )
        params?.put(
            "subsidy_rate",
            ratio
        )
        // The password is hashed and its failure is handled in the same way as in
        // sendRed_Ordinary.
        try {
            params?.put(
                "pay_pwd",
                Md5.getMD516(pwd)
            )
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        if (context != null && params != null) {
            OkClient.instance
                ?.post2(
                    params,
                    "RedPacket/SendRed_Luck",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "SendRed_Luck",
                        context as Context,
                        NewServiceModel::class.java
                    ) {
                        // Success handling matches the other sends: r_o_dh from the decrypted body
                        // opens the share screen.
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)

                            val body = response!!.body()
                            if (body != null) {
                                if (body.status == "1") {
                                    val data = EncryptUtil.httpdecrypt(body.getData())
                                    val gson = Gson()
                                    val model = gson.fromJson(data, RedPacketModel::class.java)
                                    startActivity(
                                        Intent(
                                            context,
                                            ShareRedPacketActivity::class.java
                                        ).putExtra("r_o_dh", model.r_o_dh)
                                    )
                                }
                            }
                        }
                    }
                )
        }
    }

    /**
     * 发专享红包
     */
    internal fun sendRed_Exclusive(pwd: String?) {

        // Posts to_u_id from the looked-up uId in place of r_number. The amount is the typed value
        // copied into the total label.
        val params: HttpParams? = OkClient.paramsInstance.params
        params?.put(
            "r_name",
            if (et_red_packet_note.text.toString().isNullOrEmpty()) "恭喜发财，大吉大利" else et_red_packet_note.text.toString()
        )
        params?.put(
            "to_u_id",
            uId
        )
        params?.put(
            "amount",
            tv_red_packet_total_amount.text.toString()
        )
        params?.put(
            "subsidy_rate",
            ratio
        )
        // Hashes the password in the same way as the other two send methods.
        try {
            params?.put(
                "pay_pwd",
                Md5.getMD516(pwd)
            )
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        if (context != null && params != null) {
            OkClient.instance
                ?.post2(
                    params,
                    "RedPacket/SendRed_Exclusive",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "SendRed_Exclusive",
                        context as Context,
                        NewServiceModel::class.java
                    ) {
                        // On status "1" the returned r_o_dh opens the share screen, as in the
                        // other sends.
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)

                            val body = response!!.body()
                            if (body != null) {
                                if (body.status == "1") {
                                    val data = EncryptUtil.httpdecrypt(body.getData())
                                    val gson = Gson()
                                    val model = gson.fromJson(data, RedPacketModel::class.java)
                                    startActivity(
                                        Intent(
                                            context,
                                            ShareRedPacketActivity::class.java
                                        ).putExtra("r_o_dh", model.r_o_dh)
                                    )
                                }
                            }
                        }
                    }
                )
        }
    }

    /**
     * Runs on the main thread when a ShareEvent is posted and closes this form.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShareEvent?) {

        finish()
    }

    /**
     * onStart runs each time the activity becomes visible again. The isRegistered check stops
     * EventBus from rejecting a second registration of the same subscriber.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering only in onDestroy keeps ShareEvent delivery active while the activity is
     * stopped in the background, so the share screen can still close it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
