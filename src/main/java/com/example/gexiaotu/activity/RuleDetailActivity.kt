/*
 * Shows one rule document in a WebView. initData sets up the WebView for script, zoom and
 * fit-to-width layout, then getRuleDesc posts the fixed doc_id. The response data is decrypted,
 * parsed into NoticeModel, wrapped by getHtmlData and loaded as HTML.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.os.Build
import android.webkit.WebSettings
import com.alibaba.fastjson.JSONObject
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NoticeModel
import com.example.gexiaotu.myUtils.Constant
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.myUtils.okgo.OkClient.EntityCallBack
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_rule_detail.*

class RuleDetailActivity : BaseActivity() {
    // Replaced by the parsed response; it keeps a default instance until then.
    var bean: NoticeModel = NoticeModel()

    override fun initLayout(): Int {
        return R.layout.activity_rule_detail
    }

    override fun initData() {
        tv_title.text = "奖励规则"
        iv_back.setOnClickListener {
            finish()
        }
        val webSettings: WebSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets an https page load http resources, for example images referenced by the rule
            // HTML.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW //5.0以上允许加载http和https混合的页面
        }
        webSettings.builtInZoomControls = true // 显示放大缩小 controler
        webSettings.setSupportZoom(true) // 可以缩放
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // Together with the wide viewport and overview mode, this fits the content to the screen
        // width.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        getRuleDesc()
    }
    // The added viewport meta and img style scale images to the page width, so wide pictures do
    // not force horizontal scrolling.
    fun getHtmlData(bodyHTML: String): String? {
        val head: String = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;} body{background:#FFFFFF}</style></head><body>"
        val end: String = "</body></html>"
        return head + bodyHTML + end
    }
    /**
     * 公告内容
     */
    private fun getRuleDesc() {
        val paramsClass: OkClient.ParamsClass = OkClient.getParamsInstance()
        val params = paramsClass.params
        if (params != null) {
            params.put("doc_id", "1344")
        }
        val context: Activity? = getContext()
        if (context != null && params != null) {
            //post请求
            val okClient = OkClient.instance
            okClient?.post(params, "Index/GetRuleDesc", object : EntityCallBack<NewServiceModel?>("GetRuleDesc", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val model: NewServiceModel? = response!!.body()
                    if (model != null && "1" == model.status) {
                        // Data arrives encrypted and must be decrypted before fastjson can parse
                        // it.
                        val s: String = EncryptUtil.httpdecrypt(model.data)
                        bean = JSONObject.parseObject(s, NoticeModel::class.java)
                        //加载html
                        val data: String? = getHtmlData(bean.contents!!)
                        //加载html
                        web_view.loadDataWithBaseURL(Constant.imageUrl, data, "text/html", "utf-8", null) //获取后台图片
                    }
                }
            })
        }
    }
}
