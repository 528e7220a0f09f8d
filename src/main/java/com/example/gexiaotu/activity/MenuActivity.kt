/*
 * Shows a shop's menu as two linked lists, categories on the left and products on the right, and
 * keeps a cart bar in sync with the server. initData wires both adapters, then asks the server for
 * the menu and the cart. Taps on a category scroll the product list, and scrolling the products
 * moves the category highlight back, so the two lists stay in step. Cart changes made here or in
 * the cart dialog re-fetch the cart, which refreshes carModel and the bottom bar. A PayEvent on
 * the EventBus closes the screen.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.FloatDecoration
import com.example.gexiaotu.adapter.MenuLeftAdapter
import com.example.gexiaotu.adapter.MenuRightAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopCarModel
import com.example.gexiaotu.model.ShopMenuModel
import com.example.gexiaotu.myUtils.CenterLayoutManager
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.dialog.MainShopBuyCarDialog
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_shop_details_menu.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MenuActivity : BaseActivity() {
    private lateinit var mLeftLayoutManager: CenterLayoutManager
    private lateinit var mLeftAdapter: MenuLeftAdapter
    /**
     * Filled by getOnLineClass and read by index from the click, scroll and decoration callbacks;
     * a category and its products are linked only by having equal id values.
     */
    val mLeftData = arrayListOf<ShopMenuModel.LCateBean>()
    /**
     * Product rows in display order, so a product's index here is also its adapter position in
     * rv_right.
     */
    val mRightData = arrayListOf<ShopMenuModel.LProdBean>()
    /**
     * Replaced by each successful getOnLineCart response; the cart dialog is built from whatever
     * value it holds when the icon is tapped.
     */
    var carModel = ShopCarModel()
    /**
     * A fresh State object passed to smoothScrollToPosition on every highlight change of the left
     * list.
     */
    private var mRvState = RecyclerView.State()

    override fun initLayout(): Int {
        return R.layout.activity_shop_details_menu
    }

    /**
     * Adapters are attached before the requests start, so the notifyDataSetChanged calls in the
     * response handlers have adapters to refresh.
     */
    override fun initData() {
        tv_title.text = "店铺商城"
        tv_banner_title.text = intent.getStringExtra("s_name")
        tv_banner_desc.text = intent.getStringExtra("s_address")
        mLeftAdapter = MenuLeftAdapter(mLeftData)
        mLeftLayoutManager = CenterLayoutManager(context)
        rv_left.layoutManager = mLeftLayoutManager
        rv_left.adapter = mLeftAdapter

        val mRightAdapter = MenuRightAdapter(mRightData)
        rv_right.layoutManager = LinearLayoutManager(context)
        rv_right.adapter = mRightAdapter
        // Row buttons either add that product to the cart or open its detail page with the shop
        // extras passed along.
        mRightAdapter.setOnButtonClickListener(object : MenuRightAdapter.OnButtonClickListener {
            override fun onButtonClick(id: String) {
                addOnLineCart(id)
            }

            override fun onIntentClick(id: String) {
                startActivity(
                    Intent(context, MainShopGoodsDetailActivity::class.java).putExtra("id", id)
                        .putExtra("s_id", intent.getStringExtra("s_id"))
                        .putExtra("s_name", intent.getStringExtra("s_name"))
                        .putExtra("s_address", intent.getStringExtra("s_address"))
                        .putExtra("s_range", intent.getStringExtra("s_range"))
                )
            }
        })

        // The menu and cart requests run independently, and their responses can arrive in either
        // order.
        getOnLineClass()
        getOnLineCart()

        initListener()
    }

    fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }

        // Forwards the same shop extras this screen was started with.
        btn_confirm.setOnClickListener {
            startActivity(
                Intent(context, OrderConfirmActivity::class.java)
                    .putExtra("s_id", intent.getStringExtra("s_id"))
                    .putExtra("s_name", intent.getStringExtra("s_name"))
                    .putExtra("s_address", intent.getStringExtra("s_address"))
                    .putExtra("s_range", intent.getStringExtra("s_range"))
            )
        }

        iv_shop_car.setOnClickListener {
            val dialog = MainShopBuyCarDialog.Builder().bean(carModel)
                .type(intent.getStringExtra("s_id").toString()).build()
            dialog.isCancelable = true
            dialog.show(supportFragmentManager, "fragmentDialog")
            // Deleting from or changing the cart in the dialog re-fetches the cart, so the badge
            // and totals here match the server.
            dialog.setOnButtonClickListener(object : MainShopBuyCarDialog.OnButtonClickListener {
                override fun onButtonClick() {
                    getOnLineCart()
                }

                override fun onButtonOrderClick() {
                    startActivity(
                        Intent(context, OrderConfirmActivity::class.java)
                            .putExtra("s_id", intent.getStringExtra("s_id"))
                            .putExtra("s_name", intent.getStringExtra("s_name"))
                            .putExtra("s_address", intent.getStringExtra("s_address"))
                            .putExtra("s_range", intent.getStringExtra("s_range"))
                    )
                }
            })
        }


        // Jump the product list to the first product of the clicked category
        mLeftAdapter.setCallback(object : MenuLeftAdapter.Callback {
            // Finds the first product whose id equals the tapped category's id. For example, with
            // product ids [3, 3, 5, 5] and a tapped category of id 5, i becomes 2, so row 2 goes
            // to the top and the tapped category is highlighted. If no product matches, neither
            // list changes.
            override fun onClickItem(position: Int) {
                for (i in mRightData.indices) {
                    if (mLeftData[position].id == mRightData[i].id) {
                        val layoutManager = rv_right.layoutManager as LinearLayoutManager
                        layoutManager.scrollToPositionWithOffset(i, 0)
                        mLeftAdapter.currentPosition = position
                        mLeftAdapter.notifyDataSetChanged()
                        break
                    }
                }
            }
        })

        // Sticky group headers are keyed by product title: getDecorationFlag returns the title for
        // a position, and onBindView writes that same title into the header layout.
        rv_right.addItemDecoration(
            FloatDecoration(
                context!!,
                rv_right,
                R.layout.item_shop_details_menu_right_group,
                object : FloatDecoration.DecorationCallback {
                    override fun getDecorationFlag(position: Int): String {
                        return mRightData[position].title.toString()
                    }

                    override fun onBindView(decorationView: View, position: Int) {
                        val tvGroupName = decorationView.findViewById<TextView>(R.id.tv_group_name)
                        tvGroupName.text = mRightData[position].title
                    }
                })
        )
        // Keep the selected category in sync with the first visible product
        rv_right.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Searches only when the first visible product's id differs from the highlighted
            // category's id. Scrolling from the last id-3 product onto the first id-5 product
            // moves the highlight to the category with id 5.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = rv_right.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                if (mLeftData[mLeftAdapter.currentPosition].id != mRightData[firstVisibleItemPosition].id) {
                    for (i in mLeftData.indices) {
                        if (mLeftData[i].id == mRightData[firstVisibleItemPosition].id) {
                            mLeftAdapter.currentPosition = i
                            mLeftAdapter.notifyDataSetChanged()
                            // Also scrolls the left list so the new highlight is shown during long
                            // scrolls of the product list.
                            mLeftLayoutManager.smoothScrollToPosition(
                                rv_left, mRvState,
                                mLeftAdapter.currentPosition
                            )
                            break
                        }
                    }
                }
            }
        })
    }

    /**
     * Posts the product id as p_id; only a status of "1" triggers a cart refresh. Nothing is sent
     * when either the context or the params are null.
     */
    private fun addOnLineCart(id: String) {
        val paramsInstance = OkClient.paramsInstance
        val params = paramsInstance.params
        params?.put("p_id", id)
        val context = context
        if (context != null && params != null) {
            val instance = OkClient.instance
            instance?.post2(params,
                "Shop/AddOnLineCart",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "AddOnLineCart",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val it = response!!.body()
                        if (null != it && "1" == it.status) {
                            getOnLineCart()
                        }
                    }
                })
        }
    }

    /**
     * Public because the cart dialog's callback calls it too. The shop id comes from the s_id
     * extra.
     */
    fun getOnLineCart() {
        val paramsInstance = OkClient.paramsInstance
        val params = paramsInstance.params
        params?.put("shop_id", intent.getStringExtra("s_id"))
        val context = context
        if (context != null && params != null) {
            val instance = OkClient.instance
            instance?.post2(params,
                "Shop/GetOnLineCart",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetOnLineCart",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val it = response!!.body()
                        if (null != it && "1" == it.status) {
                            // The data field is run through EncryptUtil.httpdecrypt before Gson
                            // parses it, so the parsed JSON comes from the decrypted text and not
                            // from data itself.
                            val ciphertext = EncryptUtil.httpdecrypt(it.data)
                            val model =
                                Gson().fromJson(ciphertext, ShopCarModel::class.java)
                            carModel = model
                            // total_num is compared as a string: "3" shows the bar with a badge of
                            // 3 and the prices prefixed with ￥, while exactly "0" hides it.
                            if (model.total_num != "0") {
                                layout_bottom.visibility = View.VISIBLE
                                order_oval_1.text = model.total_num
                                tv_order_price.text = "￥" + model.total_amount
                                tv_order_price_desc.text = "￥" + model.total_yj
                            } else {
                                layout_bottom.visibility = View.GONE
                            }
                        }
                    }
                })
        }
    }

    /**
     * Adds the categories and products to the existing lists without clearing them first, then
     * refreshes both adapters; initData calls it once.
     */
    private fun getOnLineClass() {
        val paramsInstance = OkClient.paramsInstance
        val params = paramsInstance.params
        params?.put("s_id", intent.getStringExtra("s_id"))
        val context = context
        if (context != null && params != null) {
            val instance = OkClient.instance
            instance?.post2(params,
                "Shop/GetOnLineClass",
                object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetOnLineClass",
                    context,
                    NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val it = response!!.body()
                        if (null != it && "1" == it.status) {
                            val ciphertext = EncryptUtil.httpdecrypt(it.data)
                            val model =
                                Gson().fromJson(ciphertext, ShopMenuModel::class.java)
                            // Either list may be missing from the response, in which case that
                            // side keeps its current contents.
                            model.l_cate?.let { it1 -> mLeftData.addAll(it1) }
                            model.l_prod?.let { it1 -> mRightData.addAll(it1) }
                            rv_left.adapter?.notifyDataSetChanged()
                            rv_right.adapter?.notifyDataSetChanged()
                        }
                    }
                })
        }
    }

    /**
     * Any PayEvent closes this screen, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent) {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again each time the screen comes back to the foreground, so registration is
        // guarded to happen only once; the unregister call is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
