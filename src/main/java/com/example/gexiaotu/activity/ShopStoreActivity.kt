/*
 * Shows a tool menu page titled 店铺商城 whose three image buttons each open one screen: store
 * classification, shop management or the user's orders. The back button closes the page; the page
 * fetches nothing and keeps no state of its own.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity

/**
 * 店铺工具页面
 */
class ShopStoreActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_shop_store
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "店铺商城"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        findViewById<ImageView>(R.id.shop_tool_1).setOnClickListener {
            startActivity(Intent(getContext(), StoreClassifyActivity::class.java))
        }
        //管理店铺
        findViewById<ImageView>(R.id.shop_tool_2).setOnClickListener {
            startActivity(Intent(getContext(), ShopManageActivity::class.java))
        }
        //我的订单
        findViewById<ImageView>(R.id.shop_tool_3).setOnClickListener {
            startActivity(Intent(getContext(), MyOrderActivity::class.java))
        }
    }
}
