/*
 * Shows one product's details for the "id" extra. initData sets the title and attaches the
 * detail-image adapter, then loadData posts the id. loadData decrypts the reply and fills the
 * name, prices, stock, sales, main image and detail image rows. Nothing on screen changes unless
 * the reply status is "1".
 */
package com.example.gexiaotu.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopGoodsDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.MainShopGoodsDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.act_look_item_detail.*

class ShopLookDetailActivity : BaseActivity(), View.OnClickListener {

    //详情
    var shopImageAdapter = ShopGoodsDetailAdapter()


    // The adapter is attached before loadData, so it is already in place when the reply arrives.
    override fun initData() {
        tv_title.text = "商品详情"
        rv_goods_detail.layoutManager = LinearLayoutManager(getContext())
        rv_goods_detail.adapter = shopImageAdapter
        loadData()
    }

    // Wraps an HTML fragment in a full page with a non-zooming device-width viewport. Its CSS
    // stretches images to 100% width with scaled height on a white background.
    private fun getHtmlData(bodyHTML: String): String {
        val head =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>" + "img{max-width: 100%; width:100%; height:auto;} body{background:#FFFFFF}" + "</style></head><body>"
        val end = "</body></html>"
        return head + bodyHTML + end
    }

    private fun loadData() {
        val params = OkClient.getParamsInstance().params
        // The product id comes straight from the "id" extra. The request is skipped if the params
        // object or context is missing.
        params?.put("id", intent.getStringExtra("id"))
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, "DtShop/GetMyProdInfo",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetMyProdInfo",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val newdata = response!!.body()
                        // On any status other than "1" the views keep their layout defaults.
                        if ("1" == (newdata?.status)) {
                            val stringbody = EncryptUtil.httpdecrypt(newdata.data)
                            val mData =
                                Gson().fromJson(stringbody, MainShopGoodsDetailModel::class.java)
                            //商品名称和简介
                            tv_name.text = mData.l_name
                            // Both prices are the raw values with a ￥ prefix and no number
                            // formatting.
                            tv_price.text = "￥" + mData.l_danjia
                            tv_yj.text = "￥" + mData.l_yj
                            tv_e_num.text = "库存：" + mData.e_num
                            tv_sales.text = "销量：" + mData.sales
                            // The main picture goes into banner. The details list then becomes the
                            // adapter's rows.
                            GlideUtils.loadImage(context, mData.l_pic1, banner)
                            //填充商品详情图片
                            shopImageAdapter.setList(mData.details)
                        }
                    }
                })
        }
    }

    override fun initLayout(): Int {
        return R.layout.act_look_item_detail
    }

    // Only iv_back is handled, and it closes the screen.
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }
}
