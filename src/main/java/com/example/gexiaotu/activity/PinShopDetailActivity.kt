/*
 * Shows a group-buy product detail screen and keeps its group progress panel refreshed while the
 * screen is visible. initData sets up the horizontal avatar list and the WebView, sends a one-time
 * detail request, then starts a main-thread runnable that polls progress. Both requests post
 * through OkClient, decrypt the response data with EncryptUtil and parse it with Gson before
 * filling views. The detail result is kept in shopModel and the progress gid in gId, and onClick
 * passes these on to the order-confirm and group-list screens. onStop cancels the polling and
 * onRestart resumes it.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ImageAdapter
import com.example.gexiaotu.adapter.PinUserImageAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PinProgressModel
import com.example.gexiaotu.model.PinShopDetailModel
import com.example.gexiaotu.myUtils.Constant
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.DrawLineTextView
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.squareup.picasso.Picasso
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator

class PinShopDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Starts as an empty PinShopDetailModel and is replaced only when a detail request succeeds,
     * so tapping join before that passes the empty model.
     */
    var shopModel = PinShopDetailModel()
    /**
     * Stays empty until a progress response arrives, so the group list can be opened with an empty
     * id.
     */
    private var gId = ""
    /**
     * Created with the activity so every poll in getGroupProgress can hand a fresh list to the
     * same adapter.
     */
    private var imageAdapter = PinUserImageAdapter()
    override fun initLayout(): Int {
        return R.layout.activity_pin_shop_detail
    }

    /**
     * The list adapter and WebView settings are applied before any request, so the callbacks find
     * configured views. handler.post runs the first progress request on a later main-loop pass,
     * not inside this call.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "商品详情"
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recycler).adapter = imageAdapter
        val webSettings: WebSettings = findViewById<WebView>(R.id.web_view).getSettings()
        webSettings.setJavaScriptEnabled(true)
        // mixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true) //设置网页声明可支持缩放
        webSettings.setLoadWithOverviewMode(true) //内容缩放至屏幕宽度
        webSettings.setUseWideViewPort(true) //设置将图片调整到适合webview的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)

        loadData()
        handler.post(runnable)
    }

    /**
     * Wraps an HTML fragment in a full page whose viewport and style rules stretch images to full
     * width with proportional height on a white background. For example, "<p>a</p>" becomes the
     * head string, then "<p>a</p>", then "</body></html>".
     */
    fun getHtmlData(s: String): String {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                    "<style>img{max-width: 100%; width:100%; height:auto;} body{background:#FFFFFF}</style></head><body>"
        val foot = "</body></html>"
        return head + s + foot
    }

    private fun loadData() {
        // When the shared params or the context is null, the request is skipped without any
        // feedback.
        val params = OkClient.paramsInstance.params
        // The product id comes from the launching intent's "id" extra; getGroupProgress sends the
        // same extra as p_id.
        params?.put("prodID", intent.getStringExtra("id"))
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(
                    params,
                    "GroupBuying/GroupBuyDetail",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GroupBuyDetail",
                        it,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val result = response!!.body()
                            // Only status "1" counts as success. Any other status leaves the views
                            // and shopModel unchanged.
                            if (result != null && "1" == result.status) {
                                // The payload arrives encrypted and must be decrypted to JSON
                                // before Gson can parse it.
                                val json = EncryptUtil.httpdecrypt(result.data)
                                val model = Gson().fromJson<PinShopDetailModel>(
                                    json,
                                    PinShopDetailModel::class.java
                                )
                                shopModel = model
                                findViewById<TextView>(R.id.tv_name).text = model.l_name
                                findViewById<TextView>(R.id.tv_num).text = model.reward_owner
                                findViewById<TextView>(R.id.tv_point_num).text =
                                    "未拼中得" + model.reward + "消费券"
                                findViewById<TextView>(R.id.tv_point).text =
                                    "期次：" + model.history_num + "次"
                                findViewById<TextView>(R.id.tv_price).text = "¥" + model.l_danjia
                                findViewById<DrawLineTextView>(R.id.tv_discount).text = "¥" + model.l_yj
                                findViewById<TextView>(R.id.tv_purchase_notice).text =
                                    model.purchases_notes
                                Picasso.get().load(model.groupgame_pic)
                                    .into(findViewById<ImageView>(R.id.iv_shop_img))
                                val banner = findViewById<Banner<String, ImageAdapter>>(R.id.banner)
                                // Registers the banner with this activity's lifecycle so the
                                // banner follows the activity's start and stop.
                                banner.addBannerLifecycleObserver(this@PinShopDetailActivity)
                                banner.setBannerRound(10f)
                                banner.setIndicator(RoundLinesIndicator(banner.context))
                                // When l_pic is null, null is passed as the adapter.
                                banner.setAdapter(model.l_pic?.let { pics -> ImageAdapter(pics) })

                                val s = getHtmlData(model.l_text!!)
                                // Using Constant.imageUrl as the base URL lets relative image
                                // paths in the product HTML resolve against it.
                                findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                                    Constant.imageUrl,
                                    s,
                                    "text/html",
                                    "utf-8",
                                    null
                                )
                            }
                        }
                    })
            }
        }
    }

    private fun getGroupProgress() {
        val params = OkClient.paramsInstance.params
        params?.put("p_id", intent.getStringExtra("id"))
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(
                    params,
                    "GroupBuying/GetGroupProgress",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetGroupProgress",
                        it,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val result = response!!.body()
                            if (result != null && "1" == result.status) {
                                val json = EncryptUtil.httpdecrypt(result.data)
                                val model = Gson().fromJson<PinProgressModel>(
                                    json,
                                    PinProgressModel::class.java
                                )
                                // Saved so the more button can open the group list for this group.
                                gId = model.gid.toString()
                                findViewById<TextView>(R.id.tv_group_num2).text =
                                    model.userIngCount.toString() + "人正在拼团，可直接参与"
                                // The remaining count is totalCount minus userIngCount. For
                                // example, with a total of 5 and 3 users joined, the text shows 2.
                                findViewById<TextView>(R.id.tv_group_num3).text =
                                    "还差" + (model.totalCount - model.userIngCount) + "人成团"
                                imageAdapter.setList(model.userIngImgs)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Bound to the main looper, so the runnable starts its requests and updates its views on the
     * UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Refreshes the group progress every 10 seconds
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            getGroupProgress()
            // The runnable reposts itself right after starting a request, so request starts are 10
            // seconds apart whenever responses arrive.
            handler.postDelayed(this, 1000 * 10)
        }
    }

    override fun onStop() {
        super.onStop()
        // Removing the runnable breaks the self-rescheduling chain. The chain is started from
        // initData and again from onRestart.
        handler.removeCallbacks(runnable)
    }

    /**
     * onRestart only follows an onStop that removed the runnable, so this post restarts a single
     * polling chain and fetches fresh progress at once.
     */
    override fun onRestart() {
        super.onRestart()
        handler.post(runnable)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.tv_sy -> {
                startActivity(Intent(context, UserHomeActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK clears the existing task, leaving the home
                    // screen as the only activity in its task.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                })
            }
            R.id.tv_join -> {
                startActivity(Intent(this, PinOrderConfirmActivity::class.java).apply {
                    // Passes the whole detail model, which the confirm screen reads from the
                    // "model" extra.
                    putExtra("model", shopModel)
                })
            }
            R.id.iv_more -> {
                startActivity(Intent(context, GroupListActivity::class.java).apply {
                    putExtra("id", gId)
                })
            }
        }
    }
}
