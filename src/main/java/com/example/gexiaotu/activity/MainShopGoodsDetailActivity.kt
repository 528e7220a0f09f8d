/*
 * Shows one shop product's detail screen and lets the user change how many of it sit in an online
 * cart. initData first requests the cart for the shop in the "s_id" extra. When that request
 * finishes, loadData fetches the product in the "id" extra and fills the views. Each response
 * carries an encrypted data string, which is decrypted and parsed with Gson into carModel or
 * shopModel. The add, edit and cart-dialog actions all call getOnLineCart again, which then
 * reloads the product, so the quantity in tv_num always comes from the server rather than being
 * changed locally.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopGoodsDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.MainShopGoodsDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopCarModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.DrawLineTextView
import com.example.gexiaotu.viewone.dialog.MainShopBuyCarDialog
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainShopGoodsDetailActivity : BaseActivity(),View.OnClickListener {

    /**
     * Holds the latest parsed product detail and is replaced on each successful loadData; until
     * then it is a default-constructed instance.
     */
    private var shopModel =MainShopGoodsDetailModel()
    /**
     * Holds the latest parsed cart and is handed to the cart dialog, so opening the dialog before
     * any cart response succeeds passes a default-constructed instance.
     */
    private var carModel =ShopCarModel()
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "商品详情"
        findViewById<RecyclerView>(R.id.rv_goods_detail).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rv_goods_detail).adapter = shopImageAdapter
        // The cart is fetched first, and the goods detail is loaded once the cart call finishes,
        // so it appears even if the cart request fails or returns a status other than "1".
        getOnLineCart()
    }
    override fun initLayout(): Int {
        return  R.layout.activity_shop_goods_detail
    }

    /**
     * Requests the product detail and updates the views only when the body is non-null and its
     * status is "1"; otherwise the views keep their previous contents.
     */
    fun loadData() {
        // The request is skipped entirely when either the params object or the context is null.
        val p = OkClient.paramsInstance.params
        p?.put("p_id", intent.getStringExtra("id"))
        val context: Activity? = context
        if (context != null && p != null) {
            OkClient.getInstance()
                ?.post2(p, "Shop/OnLineGoodsDetail",
            object :
            OkClient.EntityCallBack<NewServiceModel>(
            "OnLineGoodsDetail",
            context,
            NewServiceModel::class.java
            ) {
                public override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val bean = response!!.body()
                    if (null != bean) {
                        if ("1" == bean.status) {
                            val decrypt: String = EncryptUtil.httpdecrypt(bean.data)
                            val mData: MainShopGoodsDetailModel =
                                Gson().fromJson(decrypt, MainShopGoodsDetailModel::class.java)
                            shopModel = mData
                            findViewById<TextView>(R.id.tv_name).text = mData.l_name
                            // The unit price is shown with a yuan sign in front, so an l_danjia of
                            // "12.5" displays as "￥12.5".
                            findViewById<TextView>(R.id.tv_price).text = "￥" + mData.l_danjia
                            findViewById<DrawLineTextView>(R.id.tv_yj).text = "￥" + mData.l_yj
                            // The server's cart quantity for this product goes into tv_num, and
                            // onClick later parses this text as the current count when deciding
                            // whether to add or edit.
                            findViewById<TextView>(R.id.tv_num).text = mData.cartNum
                            findViewById<TextView>(R.id.tv_e_num).text = "库存：" + mData.e_num
                            findViewById<TextView>(R.id.tv_sales).text = "销量：" + mData.sales
                            GlideUtils.loadImage(context, mData.l_pic1,findViewById<ImageView>(R.id.banner))
                            // The product's detail entries are handed to the adapter that backs
                            // rv_goods_detail.
                            shopImageAdapter.setList(mData.details)
                        }
                    }
                }
            })
        }
    }


    private var shopImageAdapter = ShopGoodsDetailAdapter()
    //获取购物车数据
    fun getOnLineCart() {
        val p = OkClient.paramsInstance.params
        // The cart is requested per shop, using the "s_id" extra, not per product.
        p?.put("shop_id", intent.getStringExtra("s_id"))
        val context: Activity? = context
        if (context != null && p != null) {
            OkClient.getInstance()
                ?.post2(p, "Shop/GetOnLineCart",
            object :
            OkClient.EntityCallBack<NewServiceModel>(
            "GetOnLineCart",
            context,
            NewServiceModel::class.java
            ) {
                public override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val bean = response!!.body()
                    if (null != bean) {
                        if ("1" == bean.status) {
                            val decrypt: String = EncryptUtil.httpdecrypt(bean.data)
                            val mData: ShopCarModel =
                                Gson().fromJson(decrypt, ShopCarModel::class.java)
                            carModel = mData
                            // A total_num of "0" hides the badge, and any other string is shown as
                            // is, so "3" makes the bottom bar and a badge reading "3" visible;
                            // once shown, the bottom bar is not hidden again here.
                            if ("0" != mData.total_num) {
                                findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.order_oval_1).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.order_oval_1).text = mData.total_num
                            }else{
                                findViewById<TextView>(R.id.order_oval_1).visibility = View.GONE
                            }
                        }
                    }
                }

                // Because the add, edit and dialog actions all end in getOnLineCart, every cart
                // refresh also reloads the product, and that reload is what updates tv_num.
                override fun onFinish() {
                    super.onFinish()
                    loadData()
                }
            })
        }
    }

    //修改购物车数据
    private fun editOnLine(p_id: String,nums:String) {
        // Sets the product's cart quantity to the absolute value in nums rather than a delta; a
        // failed edit leaves tv_num unchanged, because only a status of "1" triggers the refresh.
        val p = OkClient.paramsInstance.params
        p?.put("p_id", p_id)
        p?.put("nums", nums)
        val context: Activity? = context
        if (context != null && p != null) {
            OkClient.getInstance()
                ?.post2(p, "Shop/EditOnLine",
            object :
            OkClient.EntityCallBack<NewServiceModel>(
            "EditOnLine",
            context,
            NewServiceModel::class.java
            ) {
                public override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val bean = response!!.body()
                    if (null != bean) {
                        if ("1" == bean.status) {
                            getOnLineCart()
                        }
                    }
                }
            })
        }
    }
    //加入购物车
    private fun addOnLineCart(p_id: String) {
        // Sends only the product id, with no quantity, and is used when tv_num reads 0.
        val p = OkClient.paramsInstance.params
        p?.put("p_id", p_id)
        val context: Activity? = context
        if (context != null && p != null) {
            OkClient.getInstance()
                ?.post2(p, "Shop/AddOnLineCart",
            object :
            OkClient.EntityCallBack<NewServiceModel>(
            "AddOnLineCart",
            context,
            NewServiceModel::class.java
            ) {
                public override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val bean = response!!.body()
                    if (null != bean) {
                        if ("1" == bean.status) {
                            getOnLineCart()
                        }
                    }
                }
            })
        }
    }

    override fun onClick(view: View?) {
        // Clicks on views other than the ids listed below are ignored.
        when(view?.id){
            R.id.iv_back->finish()
            // Opens the cart dialog with the last fetched cart and the shop id passed as its type.
            R.id.iv_buy_car ->
                MainShopBuyCarDialog.Builder()
                    .bean(carModel)
                    .type("${intent.getStringExtra("s_id")}")
                    .build().apply {
                    isCancelable = true
                    show(supportFragmentManager, "fragmentDialog")
                    // The listener is attached after show, and its callbacks run on later user
                    // actions in the dialog.
                    setOnButtonClickListener(object :
                        MainShopBuyCarDialog.OnButtonClickListener {
                        override fun onButtonClick() {
                            // Refreshes the cart after the dialog reports a change, which also
                            // reloads the product detail.
                            getOnLineCart()
                        }

                        override fun onButtonOrderClick() {
                            // Forwards the four shop extras of this screen's intent to the order
                            // confirmation screen; this screen is not finished here.
                            this@MainShopGoodsDetailActivity.startActivity(
                                Intent(this@MainShopGoodsDetailActivity.context, OrderConfirmActivity::class.java)
                                    .putExtra("s_id", intent.getStringExtra("s_id"))
                                    .putExtra("s_name", intent.getStringExtra("s_name"))
                                    .putExtra("s_address", intent.getStringExtra("s_address"))
                                    .putExtra("s_range", intent.getStringExtra("s_range"))
                            )
                        }
                    })
                }
            R.id.iv_sub_num->{
                // Assumes tv_num holds integer text; a count of 3 sends an edit to "2", and a
                // count of 0 sends nothing, so the quantity never goes below zero.
                val num = findViewById<TextView>(R.id.tv_num).text.toString().toInt()
                if (num>0){
                    editOnLine("${intent.getStringExtra("id")}","${num-1}")
                }
               }
               // Both the plus button and the buy button go here: a count of 0 adds the item to
               // the cart, and a count of 2 sends an edit to "3".
               R.id.iv_add_num,R.id.tv_buy->{
                   val num = findViewById<TextView>(R.id.tv_num).text.toString().toInt()
                   if (num==0){
                       addOnLineCart("${intent.getStringExtra("id")}")
                   }else{
                       editOnLine("${intent.getStringExtra("id")}","${num+1}")
                   }
            }
        }
    }
    /*
订阅方法，当接收到事件的时候，会调用该方法
 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent?) {
        // Any PayEvent closes this screen, and the event's contents are not read.
        finish()
    }

    /*
    EventBus注册
     */
    override fun onStart() {
        super.onStart()
        // The check avoids registering twice when onStart runs again after onStop, because
        // unregistering happens only in onDestroy and EventBus rejects a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Events therefore keep arriving while the screen is stopped but not yet destroyed.
        EventBus.getDefault().unregister(this)
    }
}
