/*
 * Collects a recharge amount and a bonus percentage, shows the total the customer gets as the user
 * types, and passes both values on to ShowSaveCodeActivity. There is one TextWatcher per input,
 * and each recomputes the total through formatNewFen after every edit. Whenever either field is
 * empty, the total reads "0.00". The add button requires both fields to be non-empty, then starts
 * the next screen with the raw text as the "money" and "rate" extras.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.myUtils.ToastUtil
import kotlinx.android.synthetic.main.activity_save_code.*
import org.greenrobot.eventbus.EventBus
import java.math.BigDecimal
import java.math.RoundingMode

class SaveCodeActivity:BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_save_code;
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }

        btn_add.setOnClickListener {
            val moneyStr=et_money.text.toString();
            if(moneyStr.length==0){
                ToastUtil.showShort(context,"请输入充值金额");
            }else{
                val giveMoneyStr=et_give_money.text.toString();
                if(giveMoneyStr.length==0){
                    ToastUtil.showShort(context,"请输入赠送比列");
                }else{
                    // The extras carry the typed strings, not the computed total shown in
                    // tv_get_money.
                    startActivity(Intent(context,ShowSaveCodeActivity::class.java)
                        .putExtra("money",et_money.text.toString())
                        .putExtra("rate",et_give_money.text.toString()))
                }
            }
        }

        et_money.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Each watcher pairs its own new text with the other field's current text, so the
                // total follows whichever input changed. Non-numeric text still gives "0.00"
                // through formatNewFen.
                if(s.toString().length>0&&et_give_money.text.toString().length>0){
                    tv_get_money.text=formatNewFen(s.toString(),et_give_money.text.toString())
                }else{
                    tv_get_money.text="0.00"
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        et_give_money.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(s.toString().length>0&&et_money.text.toString().length>0){
                    // The arguments keep the same order as in the amount watcher: amount first,
                    // percentage second.
                    tv_get_money.text=formatNewFen(et_money.text.toString(),s.toString())
                }else{
                    tv_get_money.text="0.00"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    // money plus fee percent of it, with two decimals
    fun formatNewFen(money:String,fee:String):String{
        // If either string does not parse as a decimal, the result is "0.00".
        val tmpVal=money.toBigDecimalOrNull()?:return "0.00"
        val n=fee.toBigDecimalOrNull()?:return "0.00"

        // Dividing by 100 always gives an exact decimal, so divide without a rounding mode cannot
        // throw here. Example: money "12.34" and fee "10" give 12.34 × 10 = 123.40, which divided
        // by 100 is 1.234. Added to 12.34 that makes 13.574, which HALF_UP rounds to 13.57.
        val bigDecimal= tmpVal.add(tmpVal.multiply(n).divide(BigDecimal("100"))).setScale(2,RoundingMode.HALF_UP)

        // The scale of 2 makes whole totals print with two decimals. For example, "100" with "5"
        // gives "105.00".
        return bigDecimal.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
