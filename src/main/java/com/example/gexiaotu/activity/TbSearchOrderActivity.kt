/*
 * Lets the user look up one rebate order by its number and then claim it. A tap on the search text
 * sends the typed value as o_dh to Rebate/GetOrderTaobao. On status "1" the encrypted data is
 * decrypted, parsed with Gson into a single order bean and shown in the order card, and keyword is
 * replaced with that order's tradeParentId. A tap on the status view sends keyword to
 * Rebate/ClaimOrderTaobao, so the claim carries whatever the last search left in keyword. A
 * successful claim posts an OrderEvent and closes the screen.
 */
package com.example.gexiaotu.activity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.TbOrderListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import org.greenrobot.eventbus.EventBus

class TbSearchOrderActivity : BaseActivity() {
    /**
     * Shared between the two requests: set from the input on search, then overwritten by the found
     * order's tradeParentId; it is empty until the first non-empty search.
     */
    var keyword = ""
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).setText("返利订单")
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            val input = findViewById<EditText>(R.id.et_search).text.toString()
            // Only an empty string is rejected; input made only of spaces passes the check and is
            // sent as it is.
            if (input.length == 0) {
                ToastUtil.showShort(context, "请输入搜索内容")
                return@setOnClickListener
            }
            keyword = input
            getOrderTaobao()
        }
        // The claim request goes out with keyword as it stands at the moment of the tap, whether
        // or not a lookup has succeeded before.
        findViewById<TextView>(R.id.tv_order_status).clickWithTrigger {
            claimOrderTaobao()
        }
    }

    private fun claimOrderTaobao() {
        loadingDialog?.show()
        val httpParams = OkClient.getParamsInstance().params
        // o_dh carries keyword; when the params object is null, the put is skipped and the request
        // below is not sent at all.
        httpParams?.put("o_dh", keyword)
        if (null != context && null != httpParams) {
            OkClient.getInstance()?.post2(httpParams, "Rebate/ClaimOrderTaobao", object :
                OkClient.EntityCallBack<NewServiceModel>("ClaimOrderTaobao", context,NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    loadingDialog?.dismiss()
                    val body = response!!.body()
                    if (null != body) {
                        // Only status "1" gives feedback here; any other status closes the dialog
                        // and leaves the screen open with no message.
                        if ("1" == body.status) {
                            ToastUtil.showShort(context, "认领成功")
                            // The event is posted before finish, so any subscriber on the default
                            // bus hears of the claim before this screen closes.
                            EventBus.getDefault().post(OrderEvent())
                            finish()
                        }
                    }
                }
            })
        }
    }

    /**
     * 获取订单详情
     */
    private fun getOrderTaobao() {
        loadingDialog?.show()
        val httpParams = OkClient.getParamsInstance().params
        httpParams?.put("o_dh", keyword)
        if (null != context && null != httpParams) {
            OkClient.getInstance()?.post2(httpParams, "Rebate/GetOrderTaobao", object :
                OkClient.EntityCallBack<NewServiceModel>("GetOrderTaobao", context,NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    loadingDialog?.dismiss()
                    val body = response!!.body()
                    if (null != body) {
                        if ("1" == body.status) {
                            // data arrives encrypted; it is decrypted to JSON and parsed as one
                            // ResultListBean, not as a list.
                            val json = EncryptUtil.httpdecrypt(body.data)
                            var listBean = Gson().fromJson<TbOrderListModel.ResultListBean>(json, TbOrderListModel.ResultListBean::class.java)
                            // A null bean changes nothing on screen, so the card keeps whatever
                            // the previous search showed.
                            if (listBean != null) {
                                findViewById<ImageView>(R.id.iv_empty).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_order_list).visibility = View.VISIBLE

                                // From here on the claim uses the server's order id instead of the
                                // typed text; for example, if typed "abc" returns an order whose
                                // tradeParentId is 123, a later claim sends 123.
                                keyword = listBean.tradeParentId.toString()
                                findViewById<TextView>(R.id.tv_no).setText("订单编号：" + listBean.tradeParentId)
                                findViewById<TextView>(R.id.tv_product_name).setText(listBean.itemTitle)
                                findViewById<TextView>(R.id.tv_product_shop).setText("店铺名称：" + listBean.sellerShopTitle)
                                findViewById<TextView>(R.id.tv_order_time).setText(listBean.tbPaidTime)
                                findViewById<TextView>(R.id.tv_day_money1).setText(listBean.alipayTotalPrice)
                                findViewById<TextView>(R.id.tv_day_money2).setText(listBean.pubShareFee)
                                // Only tkStatus 3, 12, 13 and 14 set a label; any other value
                                // leaves the label text from the layout or from an earlier search.
                                when (listBean.tkStatus) {
                                    3 -> {
                                        findViewById<TextView>(R.id.type).setText("已结算")
                                    }
                                    12 -> {
                                        findViewById<TextView>(R.id.type).setText("已付款")
                                    }
                                    13 -> {
                                        findViewById<TextView>(R.id.type).setText("已失效")
                                    }
                                    14 -> {
                                        findViewById<TextView>(R.id.type).setText("已成功")
                                    }
                                }
                                GlideUtils.loadImage(context, listBean.itemImg, findViewById<QMUIRadiusImageView>(R.id.iv_product))
                            }
                        } else {
                            // A status other than "1" hides the card and shows the empty image; in
                            // that case keyword still holds the typed input.
                            findViewById<ImageView>(R.id.iv_empty).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_order_list).visibility = View.GONE
                        }
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initLayout(): Int {
        return R.layout.activity_search_tb_order
    }
}
