/*
 * Lets the user choose a withdrawal method; tapping the ll_ali row opens WithdrawalActivity and
 * passes on the "type" and "balance" extras this screen received. From onStart onward the screen
 * listens on the default EventBus and finishes itself when a WithdrawalEvent is posted, so it can
 * close while another screen is on top. It unregisters in onDestroy.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.WithdrawalEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WithdrawalMethodActivity: BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_withdrawal_method
    }

    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "选择提现方式"
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finish() }
        val btAli = findViewById<LinearLayout>(R.id.ll_ali)
        btAli.setOnClickListener {
            startActivity(
                Intent(context, WithdrawalActivity::class.java)
                .putExtra("type", intent.getStringExtra("type"))
                .putExtra("balance", intent.getStringExtra("balance"))
            )
        }
    }

    /**
     * The event's contents are never read; any WithdrawalEvent, even a null one, closes the
     * screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在UI线程执行
    fun onEvent(event: WithdrawalEvent?) {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen returns to the foreground, and EventBus throws if the
        // same subscriber registers twice, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts through onStop, so events are still received while WithdrawalActivity
        // covers this screen.
        EventBus.getDefault().unregister(this)
    }
}
