/*
 * Shows one product's detail screen. initData sets up the WebView, then loadData posts the
 * intent's "id" extra to "BusMall/ProductDetail". On status "1" the decrypted payload is parsed
 * with Gson into shopModel, and its fields fill the text views, the image banner and the WebView,
 * which shows the description wrapped by getHtmlData. onClick reads that shopModel. It opens
 * NewOrderConfirmActivity directly when l_gg is empty; otherwise it first shows a BuyCarDialog and
 * forwards the chosen num and size.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ImageAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.Constant
import com.example.gexiaotu.myUtils.DeviceUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.dialog.BuyCarDialog
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator
import kotlinx.android.synthetic.main.act_item_detail.*

class ShopDetailActivity : BaseActivity(), View.OnClickListener {
    // Replaced as a whole on each successful response and sent as the "model" extra to
    // NewOrderConfirmActivity.
    var shopModel = UserShopDetailModel()
    // When m_shop is null, the string templates in onSuccess store the text "null" here and in lon
    // and name.
    private var lat = ""
    private var lon = ""
    private var name = ""

    override fun initData() {
        tv_title.text = "商品详情"

        val webSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        // mixedContentMode only exists from API 21, so older devices skip this setting.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webSettings.builtInZoomControls = true //支持缩放
        webSettings.setSupportZoom(true)
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true// 将图片调整的适合 WebView 的大小
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //自适应屏幕

        loadData()
    }

    override fun initLayout(): Int {
        return R.layout.act_item_detail
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            // The buy button and the spec row share one path, so both go through the same l_gg
            // check.
            R.id.tv_gm, R.id.ll_spec -> {
                if (shopModel.l_gg!!.isEmpty()) {
                    startActivity(Intent(context, NewOrderConfirmActivity::class.java).putExtra("model", shopModel))
                } else {
                    val fragment = BuyCarDialog.Builder().name(shopModel).type("1").build()
                    fragment.isCancelable = true
                    fragment.show(supportFragmentManager, "fragmentDialog")
                    fragment.setOnButtonClickListener(object : BuyCarDialog.OnButtonClickListener {
                        // Only num and size are forwarded as extras; the dialog's type and ggName
                        // are not passed on.
                        override fun onButtonClick(type: String, num: Int, size: Int, ggName: String) {
                            startActivity(
                                Intent(context, NewOrderConfirmActivity::class.java).putExtra("model", shopModel)
                                    .putExtra("num", num).putExtra("size", size)
                            )
                        }
                    })
                }
            }
        }
    }

    // Wraps the product description in a page whose viewport meta and CSS force each image to the
    // screen width with auto height, so wide images don't overflow. For example, "<p>a</p>"
    // becomes head + "<p>a</p>" + "</body></html>".
    fun getHtmlData(bodyHTML: String): String {

        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:100%; height:auto;} " +
                "body{background:#FFFFFF}</style></head><body>"

        val end = "</body></html>"

        return head + bodyHTML + end
    }

    private fun loadData() {

        // params can be null, so the put uses a safe call; the null check below then returns
        // without sending a request.
        val paramPost = OkClient.paramsInstance.params
        paramPost?.put("p_id", intent.getStringExtra("id"))

        // The local copy lets the null check smart-cast context to non-null for the callback
        // constructor.
        val context = context

        if (context == null || paramPost == null) {
            return
        }

        OkClient.instance?.post2(
            paramPost,
            "BusMall/ProductDetail",
            object : OkClient.EntityCallBack<NewServiceModel>("ProductDetail", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val model = response!!.body()
                    // A null body or any status other than "1" leaves the screen and shopModel
                    // unchanged.
                    if ("1" == model?.status) {
                        val data = EncryptUtil.httpdecrypt(model.data)
                        val bean = Gson().fromJson(data, UserShopDetailModel::class.java)
                        shopModel = bean
                        tv_name.text = bean.l_name
                        tv_price.text = DeviceUtils.getString("${bean.l_jf}", "${bean.l_danjia}")
                        tv_yj.text = "￥${bean.l_yj}"
                        tv_look.text = "浏览次数：${bean.page_view}"
                        tv_e_num.text = "库存：${bean.e_num}"
                        tv_sales.text = "销量：${bean.sales}"
                        lat = "${bean.m_shop?.latitude}"
                        lon = "${bean.m_shop?.longitude}"
                        name = "${bean.m_shop?.shop_name}"

                        // The synthetic view is cast to a typed Banner so that setAdapter accepts
                        // an ImageAdapter.
                        val banner = banner as Banner<String, ImageAdapter>
                        banner.addBannerLifecycleObserver(this@ShopDetailActivity) //添加生命周期观察者
                        banner.setBannerRound(10f)
                        banner.setIndicator(RoundLinesIndicator(banner.context)) // 设置指示器样式
                        // A null l_pic passes a null adapter to the banner.
                        banner.setAdapter(bean.l_pic?.let { ImageAdapter(it) })

                        val html = getHtmlData(bean.l_text!!)
                        // Using Constant.imageUrl as the base URL lets relative image paths in the
                        // description resolve against it.
                        web_view.loadDataWithBaseURL(Constant.imageUrl, html, "text/html", "utf-8", null)
                    }
                }
            })
    }
}
