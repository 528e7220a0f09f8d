/*
 * Shows a daily sign-in screen that fetches the user's sign-in state, fills the points and streak
 * labels, and draws the current month as a seven-column grid. Each request posts shared params
 * through OkClient, and a status of "1" marks a success. The response data is decrypted and parsed
 * with Gson. Tapping the sign button posts a sign-in request, and a successful sign-in triggers a
 * fresh fetch so every view updates.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.DateAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SignInfoModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.util.Calendar

class SignActivity : BaseActivity() {
    private lateinit var dateAdapter:DateAdapter

    override fun initLayout(): Int {
        return R.layout.activity_sign
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "签到"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        dateAdapter = DateAdapter()
        // Seven columns give one column per weekday, starting with Sunday because of the offset
        // computed in loadCurrentMonthDates.
        val gridLayoutManager = GridLayoutManager(this, 7)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = dateAdapter
        findViewById<RecyclerView>(R.id.recycler_view).isNestedScrollingEnabled = false
        findViewById<TextView>(R.id.tv_sign).setOnClickListener {
            // The button's text doubles as its state, so a sign-in request goes out only while it
            // reads "签到" and not after today is already signed.
            if (findViewById<TextView>(R.id.tv_sign).text =="签到")
                execSignIn()
        }
        getDailySignIn()
    }

    /**
     * Pads the server's day list with blank items so the 1st lands under its weekday column, using
     * the device's current month rather than anything in the response.
     */
    fun loadCurrentMonthDates(bean: SignInfoModel) {
        val calendar = Calendar.getInstance()
        val info = bean.info
        val infoList = info?.toMutableList()
        // Moving to the 1st is required before reading DAY_OF_WEEK, since the weekday of that day
        // fixes the padding.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        // For example, if the 1st is a Wednesday, DAY_OF_WEEK is 4, which gives an offset of 3.
        val firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1 // 星期日=1，周一=2，...，所以需要-1

        val offset = firstDayOfWeek // 计算第一天之前的空白格数

        for (i in 0 until offset) {
            // All placeholders are identical, so inserting each at index 0 still leaves exactly
            // offset blanks at the front.
            infoList!!.add(0, SignInfoModel.InfoBean()) // 添加空白占位符
        }
        dateAdapter.setList(infoList)
    }

    /**
     * 获取签到信息
     */
    fun getDailySignIn() {
        val context = context
        val params = OkClient.getParamsInstance().params
        // Without a context or shared params the method returns silently, and no request is sent.
        if (null == context || null == params) return
        OkClient.getInstance()?.post2(params,
            "Game/GetDailySignIn",
            object :OkClient.EntityCallBack<NewServiceModel>("GetDailySignIn",context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (null != body) {
                        if ("1" == body.status) {
                            // The payload arrives encrypted in body.data and must be decrypted
                            // before Gson can parse it into SignInfoModel.
                            val decrypt = EncryptUtil.httpdecrypt(body.data)
                            val signInfoModel = Gson().fromJson(
                                decrypt,
                                SignInfoModel::class.java
                            )
                            findViewById<TextView>(R.id.tv_integral).text = signInfoModel.jf_left
                            findViewById<TextView>(R.id.tv_continue_sign).text =
                                signInfoModel.serialSignIn
                            // A today_signin of "1" changes the label and background, and the
                            // changed label is what disables the click handler.
                            findViewById<TextView>(R.id.tv_sign).text = if ("1" == signInfoModel.today_signin) "今日已签到，明日再来" else "签到"
                            findViewById<TextView>(R.id.tv_sign).setBackgroundResource( if ("1" == signInfoModel.today_signin) R.drawable.shape_solid_org_e4_corner_5 else R.drawable.shape_solid_org_corner_5)
                            loadCurrentMonthDates(signInfoModel)
                        }
                    }
                }
            })
    }

    /**
     * 用户签到
     */
    private fun execSignIn(){
        val context = context
        val params = OkClient.getParamsInstance().params
        if (null == context || null == params) return
        OkClient.getInstance()?.post2(params, "Game/ExecSignIn",
            object :OkClient.EntityCallBack<NewServiceModel>("ExecSignIn",context, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (null != body) {
                        if ("1" == body.status) {
                            ToastUtil.showShort(this@SignActivity.context, "签到成功" );
                            // Re-fetching refreshes the points, the streak, the button state and
                            // the grid after a successful sign-in.
                            getDailySignIn()
                        }
                    }
                }
            })
    }
}
