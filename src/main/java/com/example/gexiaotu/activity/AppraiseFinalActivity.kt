/*
 * Confirmation screen shown after a review is submitted successfully. It sets its title, and both
 * the back icon and the home button simply finish it.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity

class AppraiseFinalActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_appraise_final
    }

    override fun initData() {
        val titleTextView = findViewById<TextView>(R.id.tv_title)
        titleTextView.setText("评价成功")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.back_home).setOnClickListener {
            finish()

        }

    }
}
