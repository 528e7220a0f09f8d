/*
 * Shows either a QR code for binding a mini-program user to this shop or, if a user is already
 * bound, that user's details and an unbind action. getUserInfo runs first and picks the branch.
 * When no user is bound, shareBindUser fetches an order number and a URL, draws the URL as a QR
 * code, and loadData polls the bind status every two seconds through UIHandler until the server
 * reports status 3. Unbinding needs an SMS code: sendCode starts a Timer whose ticks are passed to
 * TimeHandler on the main thread for a 60-second countdown. The shared state is oDh, shopId and
 * time, and onDestroy stops the timer and all pending messages.
 */
package com.example.gexiaotu.activity

import android.content.ContentValues
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.EditUserEvent
import com.example.gexiaotu.model.BindUserModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShareCodeModel
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.myUtils.EncodingUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class BindProgramsActivity : BaseActivity(), View.OnClickListener {

    /**
     * A message with what=1 here starts another status poll. The handler holds the activity only
     * through a weak reference, so a delayed message cannot keep a finished activity alive.
     */
    val handler = UIHandler(WeakReference(this))

    private val timeHandler = TimeHandler(WeakReference(this))

    /**
     * Stays empty until shareBindUser succeeds. It is then sent by both loadData and
     * confirmBindUser.
     */
    private var oDh: String = ""
    /**
     * Set only on the already-bound branch of getUserInfo, and sent by unpinlessBindUser.
     */
    private var shopId: String = ""
    /**
     * Seconds left before a code can be resent. time() resets it to 60, and only TimeHandler
     * decrements it, always on the main thread.
     */
    private var time = 60

    /**
     * Recreated on every successful code send and cancelled at zero or in onDestroy.
     */
    private var timer: Timer? = null


    // 轮询绑定状态
    class UIHandler internal constructor(val mWeakRef: WeakReference<BindProgramsActivity>) : Handler(Looper.myLooper()!!) {
        /**
         * Runs on the looper of the thread that built the activity. If the activity has already
         * been collected, the message is dropped silently.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val mSyn = mWeakRef.get()
            if (mSyn != null) {
                when (msg.what) {
                    1 -> mSyn.loadData()

                }
            }
        }
    }

    /**
     * Timer ticks arrive on a background thread, so each tick is forwarded here to update the view
     * safely.
     */
    private class TimeHandler internal constructor(val mWeakRef: WeakReference<BindProgramsActivity>) : Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val mSyn = mWeakRef.get()
            if (mSyn != null) {
                when (msg.what) {
                    1 ->
                        if (mSyn.time == 0) {
                            //切换按钮的状态并且取消定时器
                            mSyn.timer!!.cancel()
                            // Restoring exactly this label matters because onClick only sends a
                            // new code when the text equals it.
                            mSyn.findViewById<TextView>(R.id.tv_code).text = "获取验证码"
                        } else {
//                        修改文字
                            mSyn.findViewById<TextView>(R.id.tv_code).text = mSyn.time.toString() + "秒后可重发"
                            // The value is shown before it is decremented. The first tick reads
                            // 60, the last countdown tick reads 1, and the tick at 0 restores the
                            // label: 61 ticks in total.
                            mSyn.time--
                        }

                }
            }
        }
    }

    /**
     * A long press on the QR image saves the code area to the gallery. getUserInfo then decides
     * which screen to show.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "绑定小程序"

        findViewById<ImageView>(R.id.iv_code).setOnLongClickListener {
            saveImage()
            true
        }
        getUserInfo()

    }

    //    每2秒请求BindUserInfo接口判断绑定状态
    internal fun loadData() {

        // If the parameter map is null, no request is sent and polling stops.
        val map = OkClient.paramsInstance.params
        map?.put("o_dh", oDh)
        context?.let {
            if (map != null) {
                OkClient.instance?.post(map, "DtShop/BindUserInfo", object : OkClient.EntityCallBack<NewServiceModel>("BindUserInfo", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (response!!.body() != null)
                            if ("1" == response.body()!!.status) {
                                val temp = EncryptUtil.httpdecrypt(response.body()!!.data)
                                val statusModel = Gson().fromJson(temp, BindUserModel::class.java)

                                // Status values "0" and "1" schedule another poll after 2000 ms.
                                // Value "3" refreshes the user info, which switches to the bound
                                // view if a user now appears. Any other value ends polling.
                                if ("0" == statusModel.o_zt || "1" == statusModel.o_zt) {
//                                    2秒后再次查询
                                    val msg = Message.obtain()
                                    msg.what = 1
                                    handler.sendMessageDelayed(msg, 2000)
                                } else if ("3" == statusModel.o_zt) {
                                    getUserInfo()
                                }

                            }

                    }
                })
            }
        }
    }

    //    确认绑定
    private fun confirmBindUser() {
        // Sends the order number from shareBindUser. On success it posts EditUserEvent so
        // subscribers can refresh, then closes the screen.
        val map = OkClient.paramsInstance.params
        map?.put("o_dh", oDh)
        context?.let {
            if (map != null) {
                OkClient.instance?.post(map, "DtShop/ConfirmBindUser", object : OkClient.EntityCallBack<NewServiceModel>("ConfirmBindUser", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (response!!.body() != null)
                            if ("1" == response.body()!!.status) {
                                ToastUtil.showShort(context, "绑定成功")
                                EventBus.getDefault().post(EditUserEvent())
                                finish()
                            }

                    }
                })
            }
        }

    }

    //    解绑
    private fun unpinlessBindUser() {
        // Sends the shop id with the code the user typed. onClick has already rejected an empty
        // code.
        val map = OkClient.paramsInstance.params
        map?.put("shop_id", shopId)
        map?.put("keyword", findViewById<EditText>(R.id.et_code).text.toString())
        context?.let {
            if (map != null) {
                OkClient.instance?.post(map, "DtShop/UnpinlessBindUser", object : OkClient.EntityCallBack<NewServiceModel>("UnpinlessBindUser", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (response!!.body() != null)
                            if ("1" == response.body()!!.status) {
                                ToastUtil.showShort(context, "解绑成功")
                                EventBus.getDefault().post(EditUserEvent())
                                finish()
                            }

                    }
                })
            }
        }

    }

    /**
     * Requests an SMS code with type "11". Only a success response starts the countdown, so a
     * failed send leaves the button usable.
     */
    private fun sendCode() {
        val map = OkClient.paramsInstance.params
        map?.put("p_type", "11")
        context?.let {
            if (map != null) {
                OkClient.instance?.post(map, "LoginRegist/SendCodeByUid", object : OkClient.EntityCallBack<NewServiceModel>("SendCodeByUid", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (response!!.body() != null)
                            if ("1" == response.body()!!.status) {
                                ToastUtil.showShort(context, "验证码已发送")
                                time()
                            }

                    }
                })
            }
        }
    }

    internal fun time() {

        // Cancelling the previous timer first prevents two timers from decrementing time at double
        // speed.
        timer?.cancel()
        timer = Timer()
        time = 60
        val task = object : TimerTask() {
            override fun run() {
                timing()
            }
        }


        // A zero delay makes the first tick run immediately, then once per second.
        timer!!.schedule(task, 0, 1000)
    }

    /**
     * Called on the Timer thread, so it only posts a message and touches no views.
     */
    fun timing() {
        val msg = Message.obtain()
        msg.what = 1
        timeHandler.sendMessage(msg)
    }

    /**
     * The tv_code branch acts only while its label is the get-code text, which blocks resends
     * during a countdown. For ok_tv, the label set by getUserInfo decides between confirming a
     * bind and unbinding.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.tv_code -> {
                val codeTv: TextView = findViewById(R.id.tv_code)
                if (codeTv.text == "获取验证码") {
                    sendCode()
                }
            }
            R.id.ok_tv -> {
                val okTv: TextView = findViewById(R.id.ok_tv)
                if (okTv.text == "确认绑定") {
                    confirmBindUser()
                } else {
                    if (findViewById<EditText>(R.id.et_code).text.isEmpty()) {
                        ToastUtil.showShort(context, "验证码不能为空")
                        return
                    }
                    unpinlessBindUser()
                }
            }
            R.id.r_bar_icon -> finish()
        }
    }

    //    请求分享绑定
    internal fun shareBindUser() {

        // Sends only the base parameters. The response supplies the order number and the URL
        // encoded into the QR code.
        val map = OkClient.paramsInstance.params
        context?.let {
            if (map != null) {
                OkClient.instance?.post(map, "DtShop/ShareBindUser", object : OkClient.EntityCallBack<NewServiceModel>("ShareBindUser", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        if (response!!.body() != null)
                            if ("1" == response.body()!!.status) {
                                val temp = EncryptUtil.httpdecrypt(response.body()!!.data)

                                val statusModel = Gson().fromJson(temp, ShareCodeModel::class.java)

                                oDh = statusModel.o_dh.toString()
                                val iv_code: ImageView = findViewById(R.id.iv_code)
                                // The QR bitmap is generated at 200 by 200 from the returned URL.
                                iv_code.setImageBitmap(EncodingUtils.createQRCode(statusModel.url, 200, 200, context))

                                // Polling starts only after oDh is set, so the status requests
                                // carry the order number.
                                loadData()

                            }

                    }
                })
            }
        }

    }

    //    获取用户信息
//    未绑定时请求分享绑定生成二维码
    internal fun getUserInfo() {

        val map = OkClient.paramsInstance.params
        context?.let {
            if (map != null) {
                OkClient.instance?.post(map, "Agent/GetUserInfo", object : OkClient.EntityCallBack<NewServiceModel>("GetUserInfo", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (response!!.body() != null)
                            if ("1" == response.body()!!.status) {
                                val temp = EncryptUtil.httpdecrypt(response.body()!!.data)

                                val bindUserInfo = Gson().fromJson(temp, UserInfo::class.java)
                                // Treated as unbound only when both the related user's name and
                                // head image URL are null. If either is present, the bound branch
                                // runs.
                                if (bindUserInfo.m_UserInfo?.relationUser?.u_name == null && bindUserInfo.m_UserInfo?.relationUser?.u_headimgurl == null) {//未绑定
                                    shareBindUser()
                                } else {
//                                     已绑定
                                    shopId = bindUserInfo.m_UserInfo?.shop_id.toString()
                                    val myImage: ImageView = findViewById(R.id.photo_img)
                                    GlideUtils.loadImage(context, bindUserInfo.m_UserInfo?.relationUser?.u_headimgurl, myImage)
                                    val myTv: TextView = findViewById(R.id.nick_name_tv)
                                    myTv.text = bindUserInfo.m_UserInfo?.relationUser?.u_name

                                    // Hides the QR area and shows the code input rows. Changing
                                    // the OK label switches onClick to the unbind path.
                                    val cl: ConstraintLayout = findViewById(R.id.cl)
                                    cl.visibility = View.GONE
                                    val ll: LinearLayout = findViewById(R.id.ll_code)
                                    ll.visibility = View.VISIBLE

                                    val ll2: LinearLayout = findViewById(R.id.layout2)
                                    ll2.visibility = View.VISIBLE

                                    val tv: TextView = findViewById(R.id.ok_tv)
                                    tv.text = "解除绑定"
                                }

                            }

                    }
                })
            }
        }
    }

    private fun saveImage() {
        // Renders the QR area through its drawing cache into a bitmap, then writes it as a JPEG at
        // quality 90 into a new external images entry with empty metadata.
        val lay: ConstraintLayout = findViewById(R.id.cl)
        lay.isDrawingCacheEnabled = true
        lay.buildDrawingCache()
        val bitmap: Bitmap = lay.drawingCache
        // A null URI means no gallery entry was created, so the failure message is shown.
        val uri = context?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        if (uri != null) {
            // use closes the output stream whether or not compression succeeds.
            context!!.contentResolver?.openOutputStream(uri).use {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)) {
                    ToastUtil.showShort(context, "保存成功！")
                } else {
                    ToastUtil.showShort(context, "保存失败！")
                }
            }
        } else {
            ToastUtil.showShort(context, "保存失败！")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removing pending messages stops scheduled polls and countdown updates from running after
        // destroy.
        handler.removeCallbacksAndMessages(null)
        // The timer is cancelled before its handler is cleared, so no new ticks are posted once
        // the queue is emptied.
        timer?.cancel()
        timeHandler.removeCallbacksAndMessages(null)

        EventBus.getDefault().unregister(this)
    }

    /**
     * Supplies the layout that BaseActivity inflates for this screen.
     */
    override fun initLayout(): Int {
        return R.layout.activity_bind_programs
    }
}
