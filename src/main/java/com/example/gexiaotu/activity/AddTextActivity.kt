/*
 * Shows a text-editing screen prefilled from the launching intent, and when the user confirms,
 * posts the edited text with its position on the default EventBus and closes.
 */
package com.example.gexiaotu.activity

import android.view.View
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddTextEvent
import kotlinx.android.synthetic.main.activity_add_text.*
import org.greenrobot.eventbus.EventBus

class AddTextActivity : BaseActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_add_text
    }

    override fun initData() {
        tv_title.text = "请输入内容"
        iv_back.setOnClickListener {
            finish()
        }
        tv_right.visibility = View.VISIBLE
        tv_right.text = "完成"
        // The "word" extra fills the editable field, so the user edits the existing text.
        tv_content.setText(intent.getStringExtra("word"))
        tv_right.setOnClickListener {
            // The position extra defaults to 0 when the intent lacks it.
            EventBus.getDefault().post(AddTextEvent(tv_content.text.toString(),intent.getIntExtra("position",0)))
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
