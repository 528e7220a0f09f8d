/*
 * Shows the refund-success screen: the amount passed as the "money" extra appears after a yuan
 * sign, and both the back icon and the button just close it.
 */
package com.example.gexiaotu.activity

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import kotlinx.android.synthetic.main.activity_refund_final.*

class RefundFinalActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_refund_final;
    }

    override fun initData() {
        tv_title.text = "退款成功"
        tv_money.text = "￥"+intent.getStringExtra("money")
        iv_back.setOnClickListener{
            finish()
        }
        btn_add.setOnClickListener {
            finish()
        }
    }
}
