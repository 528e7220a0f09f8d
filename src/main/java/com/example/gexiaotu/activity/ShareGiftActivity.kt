/*
 * Shows the share-earnings screen. initData wires five image buttons: one closes the screen and
 * four open other activities. It then starts one totals request. getShareTotal posts the shared
 * params to UserInfo/GetShareTotal, decrypts the returned data with EncryptUtil.httpdecrypt,
 * parses it with Gson into ShareTotalModel and writes four fields into TextViews. No request is
 * sent when the context or the params are null, and the views keep their layout text unless the
 * reply has a non-null body with status "1".
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShareTotalModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class ShareGiftActivity : BaseActivity() {

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_share_left).setOnClickListener {
            startActivity(Intent(context, MyClientActivity::class.java))
        }
        findViewById<ImageView>(R.id.iv_share_right).setOnClickListener {
            startActivity(Intent(context, FriendOrderActivity::class.java))
        }
        findViewById<ImageView>(R.id.btn_share).setOnClickListener {
            startActivity(Intent(context, ClientShareImageActivity::class.java))
        }
        findViewById<ImageView>(R.id.iv_rule).setOnClickListener {
            // The rule screen receives the fixed value "1334" under the "code" extra key.
            startActivity(Intent(context, UserRuleDetailActivity::class.java).putExtra("code","1334"))
        }
        // Runs last, so every click handler is in place before the request starts.
        getShareTotal()

    }
    private fun getShareTotal(){
        val param = OkClient.getParamsInstance().params
        context?.let { mContext ->
            if (param != null) {
                OkClient.getInstance()?.post2(param, "UserInfo/GetShareTotal",object : OkClient.EntityCallBack<NewServiceModel>("GetShareTotal",mContext,NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // A null Response throws here because of !!, while a null body is only
                        // skipped by the check below.
                        val body = response!!.body()
                        if (body != null && body.status=="1"){
                            val json=EncryptUtil.httpdecrypt(body.data)
                            val model=Gson().fromJson(json,ShareTotalModel:: class.java)
                            // Fields map in order: moneyLeft, profit_total, day_order_count and
                            // day_user_count go onto tv_money1, tv_money3, tv_money4 and
                            // tv_money5.
                            findViewById<TextView>(R.id.tv_money1).text=model.moneyLeft
                            findViewById<TextView>(R.id.tv_money3).text=model.profit_total
                            findViewById<TextView>(R.id.tv_money4).text=model.day_order_count
                            findViewById<TextView>(R.id.tv_money5).text=model.day_user_count
                        }
                    }
                })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_share_gift
    }

}
