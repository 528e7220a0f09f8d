/*
 * Shows one shop's detail page for the shop named by the s_id extra of the launching intent.
 * initData sets up the four lists and calls getShopInfo. Its decrypted reply fills the header,
 * star row, balances and lists, and when the shop has goods it calls getOnLineCart to show the
 * cart bar. Claiming a voucher or receiving a PayEvent empties the three backing lists and reloads
 * through getShopInfo, while adding goods refetches only the cart. The network callbacks write
 * shopModel, carModel and the lat, lon, name and phone fields, and the click handlers read them at
 * tap time.
 */
package com.example.gexiaotu.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MainShopEvaluateAdapter
import com.example.gexiaotu.adapter.MainShopGoodsAdapter
import com.example.gexiaotu.adapter.MainShopImageAdapter
import com.example.gexiaotu.adapter.MainShopQuotaAdapter
import com.example.gexiaotu.adapter.SubsidyAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.MainShopDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopCarModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.PermissionUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.DrawLineTextView
import com.example.gexiaotu.viewone.dialog.MainShopBuyCarDialog
import com.example.gexiaotu.viewone.dialog.PicDialog
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainShopDetailActivity : BaseActivity() {

    /**
     * Each adapter is created once and kept. Reloads change its contents through setList and never
     * build a new adapter.
     */
    private var imageAdapter = MainShopImageAdapter()
    private var quotaAdapter = MainShopQuotaAdapter()
    private var evaluateAdapter = MainShopEvaluateAdapter()
    private var goodsAdapter = MainShopGoodsAdapter()
    /**
     * These lists mirror what the image, voucher and goods adapters show, so a click position can
     * be mapped back to its item. getShopInfo only appends to them, so every reload path must
     * clear them first.
     */
    private val imageList: ArrayList<String> = ArrayList()
    private val quotaList: ArrayList<MainShopDetailModel.LVoucherBean> = ArrayList()
    private val goodsList: ArrayList<MainShopDetailModel.LGoodsBean> = ArrayList()

    /**
     * Licence image address from the last successful load. It is null until then and is passed as
     * is to LicenseActivity.
     */
    private var image_url: String? = null
    /**
     * A successful getOnLineCart replaces this model, and the cart dialog is built from whatever
     * it holds when the cart icon is tapped.
     */
    private var carModel: ShopCarModel = ShopCarModel()
    /**
     * Supplies the name, address and distance extras for the menu, order and goods-detail screens.
     * Before the first load these come from a default-constructed model.
     */
    private var shopModel: MainShopDetailModel = MainShopDetailModel()

    /**
     * Destination and contact data for the navigation links and the call button. name and phone
     * stay empty strings until getShopInfo succeeds.
     */
    private var lat = ""
    private var lon = ""
    private var name = ""
    private var phone = ""


    /**
     * Layout resource the base class inflates for this page.
     */
    override fun initLayout(): Int {
        return R.layout.activity_main_shop_detail
    }

    /**
     * Runs when the page is built. It sets the header, gives the image and voucher lists
     * horizontal layout managers and the evaluation and goods lists vertical ones, then sends the
     * load and attaches the listeners.
     */
    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "店铺详情"
        // lat and lon start as the user's position. After a successful load they hold the shop's
        // coordinates, which the navigation links use.
        lat = getBaseLat().toString()
        lon = getBaseLng().toString()
        val imageLayoutManager = LinearLayoutManager(getContext())
        imageLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler_image).layoutManager = imageLayoutManager
        findViewById<RecyclerView>(R.id.recycler_image).adapter = imageAdapter
        val quotaLayoutManager = LinearLayoutManager(getContext())
        quotaLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler_quota).layoutManager = quotaLayoutManager
        findViewById<RecyclerView>(R.id.recycler_quota).adapter = quotaAdapter
        findViewById<RecyclerView>(R.id.recycler_evaluate).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler_evaluate).adapter = evaluateAdapter
        // Nested scrolling is turned off for the two vertical lists, so a drag inside them does
        // not run as a separate nested scroll.
        findViewById<RecyclerView>(R.id.recycler_evaluate).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.recycler_shop_goods).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler_shop_goods).adapter = goodsAdapter
        findViewById<RecyclerView>(R.id.recycler_shop_goods).isNestedScrollingEnabled = false
        // The listeners attached next read the backing lists, shopModel and the location fields at
        // click time, so each tap uses whatever the latest load stored.
        getShopInfo()
        initListener()
    }

    /**
     * Attaches every click handler on the page. Most forward the s_id extra unchanged, and the
     * menu, order and goods-detail screens also get shop_name, address and dis from shopModel.
     */
    fun initListener() {
        findViewById<TextView>(R.id.tv_all_evaluate).setOnClickListener {
            startActivity(Intent(getContext(), ShopEvaluateActivity::class.java).putExtra("s_id", intent.getStringExtra("s_id")))
        }

        findViewById<TextView>(R.id.tv_buy_bt).setOnClickListener {
            startActivity(Intent(getContext(), ShopBuyOrderActivity::class.java).putExtra("s_id", intent.getStringExtra("s_id")).putExtra("type", "1"))
        }

        findViewById<ImageView>(R.id.iv_recharge).setOnClickListener {
            startActivity(Intent(getContext(), PayRechargeActivity::class.java).putExtra("s_id", intent.getStringExtra("s_id")))
        }

        // The call starts only when PermissionUtil.CALL_PHONE returns true for the context, and
        // otherwise the tap does nothing here. ACTION_CALL places the call directly instead of
        // opening a dialer.
        findViewById<ImageView>(R.id.iv_call_phone).setOnClickListener {
            if (PermissionUtil.CALL_PHONE(getContext()!!)) {
                val dialIntent = Intent(Intent.ACTION_CALL)
                dialIntent.data = Uri.parse("tel:$phone")
                startActivity(dialIntent)
            }
        }

        // If neither map app is installed, a tips dialog is shown. If at least one is installed,
        // showClassPop offers only the installed ones.
        findViewById<ImageView>(R.id.iv_nav).setOnClickListener {
            if (!isAmapInstalled(getContext()!!) && !isBaiduMapInstalled(getContext()!!)) {
                ViewUtils.showMapTipsDialog(getContext(), false)
            } else {
                showClassPop()
            }
        }

        findViewById<TextView>(R.id.tv_more_goods).setOnClickListener {
            startActivity(
                Intent(getContext(), MenuActivity::class.java)
                    .putExtra("s_id", intent.getStringExtra("s_id"))
                    .putExtra("s_name", shopModel.shop_name)
                    .putExtra("s_address", shopModel.address)
                    .putExtra("s_range", shopModel.dis)
            )
        }

        findViewById<TextView>(R.id.tv_pay_order).setOnClickListener {
            startActivity(
                Intent(getContext(), OrderConfirmActivity::class.java)
                    .putExtra("s_id", intent.getStringExtra("s_id"))
                    .putExtra("s_name", shopModel.shop_name)
                    .putExtra("s_address", shopModel.address)
                    .putExtra("s_range", shopModel.dis)
            )
        }

        // PicDialog reports a result code. A code of 0 opens the licence image in LicenseActivity,
        // and any other value closes this whole page.
        findViewById<TextView>(R.id.tv_license_info).setOnClickListener {
            PicDialog.Builder(getContext())
                .create(object : PicDialog.PicListener {
                    override fun doResult(is_finish: Int) {
                        if (is_finish == 0) {
                            startActivity(Intent(getContext(), LicenseActivity::class.java).putExtra("image_url", image_url))
                        } else {
                            finish()
                        }
                    }

                })
                .show()
        }

        findViewById<ImageView>(R.id.iv_shop_car).setOnClickListener {
            // A new dialog is built from the current carModel on each tap. If the s_id extra is
            // missing, toString on the null value passes the text "null" as the type.
            val build = MainShopBuyCarDialog.Builder()
                .bean(carModel)
                .type(intent.getStringExtra("s_id").toString())
                .build()
            build.isCancelable = true //点击空白处是否关闭
            build.show(supportFragmentManager, "fragmentDialog")
            // The dialog's first button refetches the cart so the bottom bar matches it. The order
            // button opens the same confirmation screen as tv_pay_order, with the same extras.
            build.setOnButtonClickListener(object : MainShopBuyCarDialog.OnButtonClickListener {
                override fun onButtonClick() {
                    getOnLineCart()
                }

                override fun onButtonOrderClick() {
                    startActivity(
                        Intent(getContext(), OrderConfirmActivity::class.java)
                            .putExtra("s_id", intent.getStringExtra("s_id"))
                            .putExtra("s_name", shopModel.shop_name)
                            .putExtra("s_address", shopModel.address)
                            .putExtra("s_range", shopModel.dis)
                    )
                }
            })
        }

        // A voucher is claimed only when is_draw() returns "0", and any other value makes the tap
        // do nothing. The position indexes quotaList, which holds the same items as the adapter
        // after each reload.
        quotaAdapter.setOnItemClickListener { _, _, position ->
            if ("0" == quotaList[position].is_draw()) {
                drawVoucher(quotaList[position].v_id.toString())
            }
        }

        // The add button inside a goods row must be registered as a child click view, or the child
        // listener below is never called for it.
        goodsAdapter.addChildClickViewIds(R.id.iv_add_car)
        goodsAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_add_car) {
                addOnLineCart(goodsList[position].id.toString())
            }
        }

        // A tap on the row itself, outside the add button, opens the goods detail for that item's
        // id.
        goodsAdapter.setOnItemClickListener { _, view, position ->
            startActivity(
                Intent(getContext(), MainShopGoodsDetailActivity::class.java)
                    .putExtra("id", goodsList[position].id.toString())
                    .putExtra("s_id", intent.getStringExtra("s_id"))
                    .putExtra("s_name", shopModel.shop_name)
                    .putExtra("s_address", shopModel.address)
                    .putExtra("s_range", shopModel.dis)
            )
        }

        // The preview opens at the tapped position within imageList, which holds the same
        // addresses the image adapter shows.
        imageAdapter.setOnItemClickListener { _, view, position ->
            ImagePreview.getInstance()
                .setContext(getContext()!!)
                .setImageList(imageList)
                .setIndex(position)
                .start()
        }

    }

    /**
     * Sends the user's position with s_id and fills every section of the page from the decrypted
     * reply.
     */
    private fun getShopInfo() {
        // lng and lat are the user's position from the base class, and s_id is the shop chosen by
        // the launching screen.
        val params = OkClient.getParamsInstance().params
        params?.put("lng", getBaseLng().toString())
        params?.put("lat", getBaseLat().toString())
        params?.put("s_id", intent.getStringExtra("s_id"))

        // Nothing is sent when there is no context or no params map.
        getContext()?.let { context ->
            if (params != null) {
                OkClient.getInstance()?.post2(params, "Shop/GetShopInfo", object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetShopInfo",
                    context, NewServiceModel::class.java
                ) {
                    @SuppressLint("SetTextI18n")
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        response!!.body()?.let {
                            // Only status "1" counts as success. Any other status, or a null body,
                            // leaves the page unchanged. The data payload is encrypted and is
                            // decrypted before Gson parses it into the detail model.
                            if ("1" == it.status) {
                                val decrypt = EncryptUtil.httpdecrypt(it.data)
                                val bean = Gson().fromJson(decrypt, MainShopDetailModel::class.java)
                                // These fields feed later taps: the licence dialog, the navigation
                                // links, the call button and the extras for other screens.
                                shopModel = bean
                                image_url = bean.license_img
                                lat = bean.latitude.toString()
                                lon = bean.longitude.toString()
                                name = bean.shop_name.toString()
                                phone = bean.telephone.toString()
                                GlideUtils.loadImage(getContext(), bean.shop_logo, findViewById<QMUIRadiusImageView>(R.id.iv_shop_image))
                                findViewById<TextView>(R.id.tv_shop_name).text = bean.shop_name
                                findViewById<TextView>(R.id.tv_shop_desc).text = bean.shop_class
                                findViewById<TextView>(R.id.tv_bt).text = "补贴比例：" + bean.subsidy_rate + "%"
                                findViewById<TextView>(R.id.tv_star).text = bean.star_rate
                                findViewById<TextView>(R.id.tv_shop_info_content).text = bean.shopAbout
                                findViewById<TextView>(R.id.tv_evaluate).text = "评价 (" + bean.nums_pj + ")"
                                // Flags are compared with "0". Exactly "0" hides the badge or
                                // recharge button, and every other value, null included, shows it.
                                findViewById<ImageView>(R.id.iv_vip).visibility = if ("0" == bean.shop_vip) View.GONE else View.VISIBLE
                                findViewById<ImageView>(R.id.iv_recharge).visibility = if ("0" == bean.is_recharge()) View.GONE else View.VISIBLE
                                // Only the first character of star_rate is read as the star count,
                                // so "4.8" gives 4 and four stars are lit. A null or empty value
                                // lights no star. A non-digit first character throws.
                                val i = bean.star_rate.orEmpty().take(1).let { if (it.isEmpty()) 0 else it.toInt() }
                                // Each star lights when the count reaches its position. For
                                // example, a count of 3 lights stars 1 to 3 and grays stars 4 and
                                // 5.
                                findViewById<ImageView>(R.id.star_1).setImageResource(if (i >= 1) R.mipmap.iv_star else R.mipmap.iv_star_gray)
                                findViewById<ImageView>(R.id.star_2).setImageResource(if (i >= 2) R.mipmap.iv_star else R.mipmap.iv_star_gray)
                                findViewById<ImageView>(R.id.star_3).setImageResource(if (i >= 3) R.mipmap.iv_star else R.mipmap.iv_star_gray)
                                findViewById<ImageView>(R.id.star_4).setImageResource(if (i >= 4) R.mipmap.iv_star else R.mipmap.iv_star_gray)
                                findViewById<ImageView>(R.id.star_5).setImageResource(if (i != 5) R.mipmap.iv_star_gray else R.mipmap.iv_star)

                                // A closeFlag of "1" gives the open text, and any other value
                                // gives the closed text. The opening hours are appended in both
                                // cases.
                                findViewById<TextView>(R.id.tv_operating).text = (if ("1" == bean.closeFlag) {
                                    "营业中"
                                } else {
                                    "未营业"
                                } + "｜营业时间：" + bean.open_time)

                                findViewById<TextView>(R.id.tv_shop_address).text = bean.address
                                findViewById<TextView>(R.id.tv_shop_distance).text = "距离您" + bean.dis
                                // The row hides when every character left after removing dots is a
                                // zero. For example, "0.00" becomes "000" and is hidden, while
                                // "12.50" becomes "1250" and is shown. INVISIBLE keeps the row's
                                // space in the layout.
                                if (bean.aloneAmount!!.replace(".", "").all { it == '0' }) {
                                    findViewById<LinearLayout>(R.id.ll_zx).visibility = View.INVISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.ll_zx).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_zx).text = "￥" + bean.aloneAmount
                                }
                                // The stored balance row follows the same zero test as the amount
                                // above.
                                if (bean.store_left!!.replace(".", "").all { it == '0' }) {
                                    findViewById<LinearLayout>(R.id.ll_cz).visibility = View.INVISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.ll_cz).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_cz).text = "￥" + bean.store_left
                                }

                                // Each list section hides when its list is null or empty.
                                // Otherwise the items are appended to the backing list and the
                                // adapter is given the same items.
                                if (bean.shop_pic.isNullOrEmpty()) {
                                    findViewById<RecyclerView>(R.id.recycler_image).visibility = View.GONE
                                } else {
                                    // addAll appends, so a reload must clear imageList first, as
                                    // drawVoucher and onEvent do.
                                    imageList.addAll(bean.shop_pic!!)
                                    imageAdapter.setList(bean.shop_pic)
                                    findViewById<RecyclerView>(R.id.recycler_image).visibility = View.VISIBLE
                                }

                                if (bean.l_voucher.isNullOrEmpty()) {
                                    findViewById<RecyclerView>(R.id.recycler_quota).visibility = View.GONE
                                } else {
                                    quotaList.addAll(bean.l_voucher!!)
                                    quotaAdapter.setList(bean.l_voucher)
                                    findViewById<RecyclerView>(R.id.recycler_quota).visibility = View.VISIBLE
                                }

                                if (bean.l_pj.isNullOrEmpty()) {
                                    findViewById<RecyclerView>(R.id.recycler_evaluate).visibility = View.GONE
                                } else {
                                    evaluateAdapter.setList(bean.l_pj)
                                    findViewById<RecyclerView>(R.id.recycler_evaluate).visibility = View.VISIBLE
                                }

                                // With no goods, both the goods section and the cart bar are
                                // hidden and the cart is never fetched. With goods, getOnLineCart
                                // decides whether the cart bar is visible.
                                if (bean.l_goods.isNullOrEmpty()) {
                                    findViewById<ConstraintLayout>(R.id.layout_goods).visibility = View.GONE
                                    findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = View.GONE
                                } else {
                                    goodsList.addAll(bean.l_goods!!)
                                    goodsAdapter.setList(bean.l_goods)
                                    findViewById<ConstraintLayout>(R.id.layout_goods).visibility = View.VISIBLE
                                    getOnLineCart()
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Claims the voucher whose id is sent as c_id. On status "1" it shows a toast, empties the
     * three backing lists and their adapters, and reloads the whole page so the vouchers and
     * balances come from the server again.
     */
    private fun drawVoucher(v_id: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("c_id", v_id)

        getContext()?.let { context ->
            if (params != null) {
                OkClient.getInstance()?.post2(params, "Voucher/DrawVoucher", object : OkClient.EntityCallBack<NewServiceModel>(
                    "DrawVoucher",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        response!!.body()?.let {
                            if ("1" == it.status) {
                                ToastUtil.showShort(getContext(), "领取成功")
                                // The lists must be cleared before getShopInfo runs, because that
                                // method appends to them. Without this step every image, voucher
                                // and goods item would appear twice after a claim.
                                imageList.clear()
                                imageAdapter.setList(imageList)
                                quotaList.clear()
                                quotaAdapter.setList(quotaList)
                                goodsList.clear()
                                goodsAdapter.setList(goodsList)
                                getShopInfo()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Adds one goods item, sent by its id as p_id, to the cart. On success only the cart is
     * refetched, not the whole page.
     */
    private fun addOnLineCart(p_id: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("p_id", p_id)

        getContext()?.let { context ->
            if (params != null) {
                OkClient.getInstance()?.post2(params, "Shop/AddOnLineCart", object : OkClient.EntityCallBack<NewServiceModel>(
                    "AddOnLineCart",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        response!!.body()?.let {
                            if ("1" == it.status) {
                                getOnLineCart()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Fetches this shop's cart, keeps it in carModel for the cart dialog and drives the bottom
     * bar. The shop id is sent as shop_id here, not as s_id.
     */
    fun getOnLineCart() {
        val params = OkClient.getParamsInstance().params
        params?.put("shop_id", intent.getStringExtra("s_id"))

        getContext()?.let { context ->
            if (params != null) {
                OkClient.getInstance()?.post2(params, "Shop/GetOnLineCart", object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetOnLineCart",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        response!!.body()?.let {
                            if ("1" == it.status) {
                                val decrypt = EncryptUtil.httpdecrypt(it.data)
                                carModel = Gson().fromJson(decrypt, ShopCarModel::class.java)
                                // A total_num of exactly "0" hides the bar. Any other value, null
                                // included, shows the item count, the total amount and total_yj in
                                // the bar.
                                if ("0" == carModel.total_num) {
                                    findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = View.GONE
                                } else {
                                    findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.order_oval_1).text = carModel.total_num
                                    findViewById<TextView>(R.id.tv_order_price).text = "￥" + carModel.total_amount
                                    findViewById<DrawLineTextView>(R.id.tv_order_price_desc).text = "￥" + carModel.total_yj
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Builds a bottom popup that offers the installed map apps. Each option hides when its app is
     * missing, so when the nav button opens the popup at least one option is visible. The popup is
     * focusable, so it takes key input, including back.
     */
    fun showClassPop() {
        val popupWindow = PopupWindow()
        popupWindow.contentView = layoutInflater.inflate(R.layout.pop_map_choose, null)
        popupWindow.width = WindowManager.LayoutParams.MATCH_PARENT
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.isFocusable = true
        val classAdapter = SubsidyAdapter()
        val tv_gd = popupWindow.contentView.findViewById<TextView>(R.id.tv_gd)
        val tv_bd = popupWindow.contentView.findViewById<TextView>(R.id.tv_bd)
        val tv_tc = popupWindow.contentView.findViewById<TextView>(R.id.tv_cancel)
        tv_gd.visibility = if (isAmapInstalled(getContext()!!)) View.VISIBLE else View.GONE
        tv_bd.visibility = if (isBaiduMapInstalled(getContext()!!)) View.VISIBLE else View.GONE
        tv_gd.setOnClickListener {
            // The destination comes from lat, lon and name as they stand at tap time. The popup
            // closes after the route intent is started.
            val uri = Uri.parse("amapuri://route/plan/" + "?dlat=" + lat + "&dlon=" + lon + "&dname=" + name + "&dev=0&t=0")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            popupWindow.dismiss()
        }
        tv_bd.setOnClickListener {
            val uri = Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lon + "|name:" + name + "&mode=driving")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            popupWindow.dismiss()
        }
        tv_tc.setOnClickListener {
            popupWindow.dismiss()
        }
        // view_all is shown behind the popup while it is open. The dismiss listener hides it
        // again, whatever button or touch closed the popup.
        findViewById<View>(R.id.view_all).visibility = View.VISIBLE
        // The popup is placed at the bottom of the window. showAtLocation uses the anchor view
        // only for its window token, so the popup appears even when the cart bar is hidden.
        popupWindow.showAtLocation(findViewById<ConstraintLayout>(R.id.layout_bottom), Gravity.BOTTOM, 0, 0)
        popupWindow.setOnDismissListener { findViewById<View>(R.id.view_all).visibility = View.GONE }
    }

    /**
     * 高德地图APP安装状况确认
     */
    fun isAmapInstalled(context: Context): Boolean {
        // getPackageInfo throws NameNotFoundException when the package is not installed, and that
        // exception becomes false.
        return try {
            context.packageManager.getPackageInfo("com.autonavi.minimap", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 百度地图APP安装状况确认
     */
    fun isBaiduMapInstalled(context: Context): Boolean {
        // Same check as isAmapInstalled, applied to the other map app's package.
        return try {
            context.packageManager.getPackageInfo("com.baidu.BaiduMap", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Runs on the main thread whenever a PayEvent is posted while this page is registered. Like
     * drawVoucher, it clears the three lists before reloading, because getShopInfo appends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: PayEvent) {
        imageList.clear()
        imageAdapter.setList(imageList)
        quotaList.clear()
        quotaAdapter.setList(quotaList)
        goodsList.clear()
        goodsAdapter.setList(goodsList)
        getShopInfo()
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check stops a later onStart, after the page was stopped, from
        // registering a second time, which EventBus would reject.
        EventBus.getDefault().run { if (!isRegistered(this@MainShopDetailActivity)) register(this@MainShopDetailActivity) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The page unregisters only on destroy, so a PayEvent posted while it is stopped still
        // reloads it.
        EventBus.getDefault().unregister(this@MainShopDetailActivity)
    }
}
