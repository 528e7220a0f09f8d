/*
 * Shows a rich-text case page in a WebView. initData turns on JavaScript and zoom and sets up
 * width fitting, then calls confirmationDisplay, which posts to DtShop/ConfirmationDisplay with no
 * extra parameters. On status "1" the response data is decrypted by EncryptUtil.httpdecrypt and
 * parsed by fastjson into a NoticeModel kept in bean. Its contents are wrapped by getHtmlData and
 * loaded with Constant.imageUrl as the base URL, so relative image paths resolve against it.
 */
package com.example.gexiaotu.activity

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
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_rule_detail.*

/**
 * 案列详情
 */
class AddRuleDetailActivity : BaseActivity() {
    var bean = NoticeModel()
    override fun initData() {
        tv_title.text = "案列"
        iv_back.setOnClickListener { finish() }

        val set = web_view.settings
        set.javaScriptEnabled = true
        // mixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= 21) {
            set.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        set.builtInZoomControls = true //设置缩放轴可用
        set.setSupportZoom(true) //设置双击缩放可用
        set.loadWithOverviewMode = true//设置为适配大小
        set.useWideViewPort = true
        set.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        confirmationDisplay()


    }
    // Wraps a body fragment in a full page whose viewport matches the device width and whose
    // images are scaled to the full column width.
    private fun getHtmlData(bodyHTML: String): String {
        // 样式效果
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;} body{background:#FFFFFF}</style></head><body>" + bodyHTML + "</body></html>"
    }

    private  fun confirmationDisplay(){
        val params = OkClient.paramsInstance.params
        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params,"DtShop/ConfirmationDisplay",object :
                    OkClient.EntityCallBack<NewServiceModel>("ConfirmationDisplay",it, NewServiceModel::class.java){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if(response!!.body()!=null){
                            if("1"==response.body().status){
                                val readContents=EncryptUtil.httpdecrypt(response.body().data)
                                bean=JSONObject.parseObject(readContents,NoticeModel::class.java)

                                // The !! throws if the parsed model has no contents.
                                val mContent = getHtmlData(bean.contents!!)
                                //显示文本
                                web_view.loadDataWithBaseURL(Constant.imageUrl, mContent, "text/html", "utf-8", null)

                            }
                        }
                    }
                })
            }
        }

    }

    override fun initLayout(): Int {
      return R.layout.activity_rule_detail
    }
}
