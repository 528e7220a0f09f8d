/*
 * Runs the clock-in game screen: it fetches the current round from the server, decrypts and parses
 * it, and then shows either the clock-in button or the input button. The user can clock in, or
 * pick an amount and put it in after entering the operation password. Both requests send the round
 * id c_id that the last load stored, and each success triggers a new load of the round info. The
 * fields amount, isClock and showDialog carry user choices and server flags between these
 * callbacks.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.ClockModel
import com.example.gexiaotu.model.GameActiveModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.pay.PassValitationPopwindow
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_game_active.*

import java.security.NoSuchAlgorithmException

class GameActiveActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only from the server's is_clock flag on each load; while it is true, taps on the clock
     * button send nothing.
     */
    private var isClock = false
    /**
     * Holds one of "1", "10", "50", "100" or "1000" as picked in the spinner popup; it is sent
     * unchanged as the amount parameter and also picks which popup row is highlighted.
     */
    private var amount = "1"
    /**
     * Stays empty until the first successful load, so a clock-in or input made before then sends
     * an empty c_id.
     */
    private var c_id = ""
    /**
     * Cleared only when the user presses OK on a result dialog, so later reloads during this
     * activity's life skip the dialog; if OK is never pressed, each reload can show it again.
     */
    private var showDialog = true

    /**
     * The first load fills c_id and isClock, which the button handlers rely on.
     */
    override fun initData() {
        getClockInInfo()
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_clock -> {
                // Guards against a second clock-in; the flag only changes after getClockInInfo
                // reloads.
                if (!isClock) {
                    clockIn()
                }
            }
            R.id.btn_game -> {
                // A stored flag_pwd of "0" sends the user to set an operation password instead of
                // opening the password popup.
                if (StorageAppInfoUtil.getInfo("flag_pwd", context!!) == "0") {
                    ToastUtil.showShort(context, "请先设置操作密码")
                    val intent = Intent()
                    intent.setClass(context!!, SetPayPasswordActivity::class.java)
                    startActivity(intent)
                } else {
                    // Only a non-null code is passed on; inputClock hashes it and sends it with
                    // the current amount and c_id.
                    PassValitationPopwindow(context, view_confirm, object : PassValitationPopwindow.OnInputNumberCodeCallback {
                        override fun onSuccess(code: String?) {
                            code?.let { inputClock(it) }
                        }
                    })
                }
            }
            R.id.ll_spinner -> {
                // A new popup and new row listeners are built on every tap, so listeners never
                // pile up on old views.
                val popupWindow = PopupWindow()
                popupWindow.contentView = layoutInflater.inflate(R.layout.game_pop_layout, null)
                // Integer division runs first: a 1080 px wide screen gives 1080 / 5 = 216, times 3
                // = 648 px.
                val popupWidth = context!!.resources.displayMetrics.widthPixels / 5 * 3
                popupWindow.width = popupWidth
                popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
                popupWindow.isFocusable = true
                val location = IntArray(2)
                // Fills location with the spinner's x and y on screen, which the placement below
                // offsets from.
                ll_spinner.getLocationOnScreen(location)
                val ll1 = popupWindow.contentView.findViewById<LinearLayout>(R.id.ll_1)
                val ll2 = popupWindow.contentView.findViewById<LinearLayout>(R.id.ll_2)
                val ll3 = popupWindow.contentView.findViewById<LinearLayout>(R.id.ll_3)
                val ll4 = popupWindow.contentView.findViewById<LinearLayout>(R.id.ll_4)
                val ll5 = popupWindow.contentView.findViewById<LinearLayout>(R.id.ll_5)
                // Only the row matching the current amount is tinted; any other value leaves every
                // row plain.
                when (amount) {
                    "1" -> {
                        ll1.setBackgroundColor((Color.parseColor("#F4BDBD")))
                    }
                    "10" -> {
                        ll2.setBackgroundColor((Color.parseColor("#F4BDBD")))
                    }
                    "50" -> {
                        ll3.setBackgroundColor((Color.parseColor("#F4BDBD")))
                    }
                    "100" -> {
                        ll4.setBackgroundColor((Color.parseColor("#F4BDBD")))
                    }
                    "1000" -> {
                        ll5.setBackgroundColor((Color.parseColor("#F4BDBD")))
                    }

                }
                // Each row updates both the shown label and amount, so the text and the value sent
                // to the server stay in step.
                ll1.setOnClickListener {
                    tv_num.text = "1"
                    amount = "1"
                    popupWindow.dismiss()
                }
                ll2.setOnClickListener {
                    tv_num.text = "10"
                    amount = "10"
                    popupWindow.dismiss()
                }
                ll3.setOnClickListener {
                    tv_num.text = "50"
                    amount = "50"
                    popupWindow.dismiss()
                }
                ll4.setOnClickListener {
                    tv_num.text = "100"
                    amount = "100"
                    popupWindow.dismiss()
                }
                ll5.setOnClickListener {
                    tv_num.text = "1000"
                    amount = "1000"
                    popupWindow.dismiss()
                }
                // The offsets are fixed pixel values and are not scaled by screen density.
                popupWindow.showAtLocation(context!!.findViewById<View>(R.id.ll_spinner), Gravity.TOP, location[0] - 300, location[1] - 440)
            }
            R.id.tv_right_text -> {
                startActivity(Intent(context, GameRecordingListActivity::class.java))
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_game_active
    }

    /**
     * 获取打卡活动信息
     */
    fun getClockInInfo() {
        // No request is made when either the context or the shared params are missing.
        val httpParams = OkClient.getParamsInstance().params
        val cxt = context
        if (cxt == null || httpParams == null) {
            return
        }
        val okClient = OkClient.getInstance() ?: return
        // A status of "1" marks success; the data field is an encrypted string that is decrypted
        // and then parsed into GameActiveModel.
        okClient.post2(httpParams, "Game/GetClockInInfo", object : OkClient.EntityCallBack<NewServiceModel>("GetClockInInfo", cxt, NewServiceModel::class.java) {

            override fun onSuccess(response: Response<NewServiceModel>) {
                super.onSuccess(response)
                val body = response.body()
                if (body != null) {
                    if ("1" == body.status) {
                        val dataStr = EncryptUtil.httpdecrypt(body.data)
                        val gameModel = Gson().fromJson(dataStr, GameActiveModel::class.java)
                        // Stored for the next clockIn or inputClock call, which send it back as
                        // c_id.
                        c_id = "${gameModel.c_id}"
                        tv_c_id.text = "第${gameModel.c_id}期"
                        tv_today_ic.text = "第${gameModel.prev_clock!!.prev_c_id}期"
                        tv_bottom.text = "${gameModel.count_input}人已报名"
                        tv_name.text = "${gameModel.prev_clock!!.luck_u_name}"
                        tv_pao.text = "${gameModel.prev_clock!!.luck_money}"
                        tv_people.text = "${gameModel.prev_clock!!.prev_lock_count}人已打卡/${gameModel.prev_clock!!.prev_nolock_count}人未打卡"
                        tv_tip_money.text = "瓜分份额 " + "${gameModel.myself_input}"
                        isClock = gameModel.is_clock == 1
                        // A c_zt of 0 shows the input button and hides the clock button; any other
                        // value does the reverse.
                        if (gameModel.c_zt == 0) {
                            btn_clock.visibility = View.GONE
                            btn_game.visibility = View.VISIBLE
                            // With no input of the user's own, the share tip is hidden and the
                            // btn_game2 image is used.
                            if (gameModel.myself_input == 0) {
                                ll_tip.visibility = View.GONE
                                btn_game.setImageResource(R.mipmap.btn_game2)
                            } else {
                                ll_tip.visibility = View.VISIBLE
                                btn_game.setImageResource(R.mipmap.btn_game)
                            }

                        } else {
                            // INVISIBLE keeps the button's space in the layout, unlike GONE used
                            // for the clock button above.
                            btn_game.visibility = View.INVISIBLE
                            btn_clock.visibility = View.VISIBLE
                            // The tip is shown and the active image used only while the user has
                            // not yet clocked in.
                            if (gameModel.is_clock == 0) {
                                ll_tip.visibility = View.VISIBLE
                                btn_clock.setImageResource(R.mipmap.btn_clock)

                            } else {
                                ll_tip.visibility = View.GONE
                                btn_clock.setImageResource(R.mipmap.btn_clock2)
                            }
                        }
                        // The dialog appears only when result_show is 1. A result_zt of 1 picks
                        // the result dialog with round id, input and share; any other value picks
                        // the lose dialog with the input only.
                        if (showDialog) {
                            if (gameModel.m_result!!.result_show == 1) {
                                if (gameModel.m_result!!.result_zt == 1) {
                                    ViewUtils.showResultTipsDialog(context, false, "${gameModel.m_result!!.result_c_id}", "${gameModel.m_result!!.result_input}", "${gameModel.m_result!!.result_carveup}", object : ViewUtils.OnTipsDialogClickCallback {
                                        override fun clickOk() {
                                            showDialog = false
                                        }
                                    })
                                } else {
                                    ViewUtils.showLoseTipsDialog(context, false, "${gameModel.m_result!!.result_input}", object : ViewUtils.OnTipsDialogClickCallback {
                                        override fun clickOk() {
                                            showDialog = false
                                        }
                                    })
                                }
                            }
                        }
                        GlideUtils.loadAvatar(context, gameModel.prev_clock!!.luck_u_headimgurl, iv_avatar)
                        GlideUtils.loadImage(context, gameModel.rule_img, iv_bottom)
                        // The counter is restarted on every successful load, so each input or
                        // clock-in that reloads replays the run with the new total.
                        dc_text.setShowNum("${gameModel.total_input}")
                        dc_text.setRunCount(50)
                        dc_text.startRun()
                    }
                }
            }
        })
    }

    /**
     * 投入打卡
     */
    private fun inputClock(pwd: String) {
        // amount, c_id and the hashed password are added to the same params object that is then
        // posted.
        val httpParams = OkClient.getParamsInstance().params
        if (httpParams != null) {
            httpParams.put("amount", amount)
        }
        if (httpParams != null) {
            httpParams.put("c_id", c_id)
        }
        if (httpParams != null) {
            try {
                // If MD5 is unavailable, the exception is printed and the request still goes out
                // without a pwd entry.
                httpParams.put("pwd", Md5.getMD516(pwd))
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
        }
        val cxt = context
        if (cxt == null || httpParams == null) {
            return
        }
        val okClient = OkClient.getInstance() ?: return
        // After success a toast is shown and the round info is reloaded, so the share, button
        // image and total reflect the new input.
        okClient.post2(httpParams, "Game/InputClock", object : OkClient.EntityCallBack<NewServiceModel>("InputClock", cxt, NewServiceModel::class.java) {

            override fun onSuccess(response: Response<NewServiceModel>) {
                super.onSuccess(response)
                val body = response.body()
                if (body != null) {
                    if ("1" == body.status) {
                        ToastUtil.showShort(context, "投入成功")
                        getClockInInfo()
                    }
                }
            }
        })
    }

    /**
     * 开始打卡
     */
    private fun clockIn() {
        // Clock-in sends only the round id; no amount or password is added.
        val httpParams = OkClient.getParamsInstance().params
        if (httpParams != null) {
            httpParams.put("c_id", c_id)
        }
        val cxt = context
        if (cxt == null || httpParams == null) {
            return
        }
        val okClient = OkClient.getInstance() ?: return
        okClient.post2(httpParams, "Game/ClockIn", object : OkClient.EntityCallBack<NewServiceModel>("ClockIn", cxt, NewServiceModel::class.java) {

            override fun onSuccess(response: Response<NewServiceModel>) {
                super.onSuccess(response)
                val body = response.body()
                if (body != null) {
                    if ("1" == body.status) {
                        // The decrypted data parses into ClockModel, whose clockInCount is shown
                        // in the success dialog.
                        val dataStr = EncryptUtil.httpdecrypt(body.data)
                        val model = Gson().fromJson(dataStr, ClockModel::class.java)
                        ViewUtils.showGameSuccessDialog(context, false, "${model.clockInCount}", object : ViewUtils.OnTipsDialogClickCallback {
                            override fun clickOk() {
                                // The reload happens only when OK is pressed, so until then
                                // isClock and the buttons keep their earlier state.
                                getClockInInfo()
                            }
                        })
                    }
                }
            }
        })
    }


}
