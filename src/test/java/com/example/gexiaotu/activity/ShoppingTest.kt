/*
 * Robolectric tests drive the shopper screens end to end through AppDriver: home, scanning a
 * shop's code, nearby shops, search, a shop's page with its menu and cart, order confirmation,
 * addresses and the payment screens. Each test starts from driver.home or driver.start, taps
 * views, follows the screen the last one started, and then checks both what is on screen and the
 * requests recorded by driver.calls, read field by field. Replies are shaped per test with
 * driver.answer and driver.change before the screens that use them load. The private helpers find
 * visible views outside lists, lay out list rows, click and then idle the looper, and wait for
 * work done off the main thread.
 */
package com.example.gexiaotu.activity

import android.Manifest
import android.app.Activity
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.R
import com.example.gexiaotu.viewone.dialog.MainShopBuyCarDialog
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The shopper side: home, nearby shops, search, a shop's page, ordering online and paying. */
@RunWith(RobolectricTestRunner::class)
class ShoppingTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own driver and its own
     * record of calls.
     */
    private val driver = AppDriver()

    /**
     * Runs after each test, pass or fail, so the driver is stopped before the next test builds its
     * own.
     */
    @After
    fun tearDown() = driver.stop()

    /** Row [position] of the list [id] (in [root], default the current screen), laid out. */
    private fun row(id: Int, position: Int, root: View = driver.current!!.window.decorView): View {
        // Measuring at 1080 px wide and at most 6000 px high, then laying out, makes the
        // RecyclerView bind its rows without a real screen; rows that fall below 6000 px get no
        // holder.
        val list = shown(root, id) as RecyclerView
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST)
        )
        list.layout(0, 0, 1080, list.measuredHeight)
        // BaseQuickAdapter puts header views ahead of the data rows, so with one header, data row
        // 0 is adapter position 1; other adapters count no headers.
        val header = (list.adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, and the
        // !! then throws, which fails the test.
        return list.findViewHolderForAdapterPosition(position + header)!!.itemView
    }

    /** The view [id] under [root] that is on screen, outside lists (the home's tabs are hidden, not removed). */
    private fun shown(root: View, id: Int): View? {
        // isShown also requires every ancestor to be visible, so a view that is hidden but still
        // attached is skipped rather than matched.
        if (root.id == id && root.isShown) return root
        // The search is depth first and returns the first match; it does not go into
        // RecyclerViews, so a row's child with the same id is never picked over the screen's own
        // view.
        if (root is ViewGroup && root !is RecyclerView) for (i in 0 until root.childCount) shown(root.getChildAt(i), id)?.let { return it }
        return null
    }

    private fun tapRow(id: Int, position: Int, root: View = driver.current!!.window.decorView) {
        // Clicking the row's itemView fires the adapter's item click listener, if it has one.
        row(id, position, root).performClick()
        driver.idle()
    }

    private fun tap(view: View) {
        view.performClick()
        driver.idle()
    }

    /** The shop's page, opened from the nearby-shops list as the app opens it. */
    private fun shopPage(): MainShopDetailActivity {
        // Opens the app's home, then switches to the nearby-shops tab, whose first row is the shop
        // used by every shop-page test.
        driver.home("1")
        driver.click(R.id.rb_shop)
        tapRow(R.id.recycler_shop, 0)
        return next() as MainShopDetailActivity
    }

    /** Runs the looper until [done] holds (work handed to other threads, e.g. a pay SDK). */
    private fun until(done: () -> Boolean) {
        // The deadline is 5 s of wall time; the loop ends when done() holds or time runs out, and
        // it never fails by itself, so the assertions after it report a timeout.
        val end = System.currentTimeMillis() + 5_000
        while (!done() && System.currentTimeMillis() < end) driver.idle()
    }

    /** Opens the screen the current one started, and makes it current. */
    private fun next(): Activity = driver.follow()

    // Shopper home and scanning -----------------------------------------------------------------

    @Test
    fun shopperHomeShowsGroupBuysAndRebateTasks() {
        driver.home("1")

        val texts = driver.texts()
        assertTrue(texts.contains("精选五常大米 5kg"))
        assertTrue(texts.any { it.contains("示例门店") })
        // The banner and the hot group buys are each requested exactly once, for the first page.
        assertEquals("1", driver.calls("Index/GetIndexBanner").single().field("typeid"))
        assertEquals("1", driver.calls("GroupBuying/HotGroupBuying").single().field("pageIndex"))

        tapRow(R.id.recycler_shop, 1)
        // nextStartedActivity takes the intent off the queue without opening the screen, so the
        // test stays on home.
        val detail = shadowOf(driver.current).nextStartedActivity
        assertEquals(PinShopDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("7002", detail.getStringExtra("id"))

        // rows bound again, to groups without members, drop the avatars shown before
        val heads = { listOf(0, 1).map { row(R.id.recycler_shop, it).findViewById<ImageView>(R.id.iv_head) } }
        // Setting a known image first lets the null drawable checked below prove that the rebind
        // cleared it.
        heads().forEach { it.setImageResource(R.mipmap.pin_type_1) }
        (shown(driver.current!!.window.decorView, R.id.refreshLayout) as SmartRefreshLayout).autoRefresh()
        driver.wait(Duration.ofSeconds(2))
        assertEquals(2, driver.calls("GroupBuying/HotGroupBuying").size)
        assertTrue(heads().all { it.drawable == null })
    }

    @Test
    fun scanningAShopsBillCodeOpensItsBill() {
        // An empty rebate-task list should make home show its empty-state image, checked next.
        driver.answer("UserInfo/GetRebateTask", """{"status":"1","msg":"","data":[]}""")
        val home = driver.home("1")
        assertTrue((shown(home.window.decorView, R.id.tv_empty) as ImageView).drawable != null)
        // Granted first so the scan button starts the scanner rather than asking for permission.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)

        driver.click(R.id.iv_sao)
        // The scan intent is taken from home unopened, and the beep is turned off before the
        // scanner is built from it.
        val scan = shadowOf(home).nextStartedActivity
            .putExtra(com.google.zxing.client.android.Intents.Scan.BEEP_ENABLED, false)
        // The scanner is built directly with Robolectric rather than through the driver, so home
        // stays the screen that will receive the result.
        val scanner = Robolectric.buildActivity(CustomScannerActivity::class.java, scan).setup().get()
        hand(scanner, "https://pay.example/Order?code=SC2001")
        // Hands the scanner's result code and intent back to home as its activity result for the
        // scan request.
        shadowOf(home).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        driver.idle()

        val bill = next()
        assertTrue(bill is ShopBuyOrderActivity)
        // The code parameter of the scanned link is what goes to GetShopByCode, and the shop id in
        // that reply, 2001, is used for the store-type request.
        assertEquals("SC2001", driver.calls("Shop/GetShopByCode").single().field("code"))
        assertTrue(driver.texts().contains("示例门店"))
        assertEquals("2001", driver.calls("Shop/GetShopStoreType").single().field("s_id"))
    }

    /** Hands the scanner a decoded code, as the camera's decoder would. */
    private fun hand(scanner: Activity, code: String) {
        // Reads the private fields capture and then callback by reflection; renaming either field
        // makes this throw NoSuchFieldException.
        val capture = CustomScannerActivity::class.java.getDeclaredField("capture")
            .apply { isAccessible = true }.get(scanner) as CaptureManager
        val callback = CaptureManager::class.java.getDeclaredField("callback")
            .apply { isAccessible = true }.get(capture) as BarcodeCallback
        // A QR result with no source image is passed to the same callback the decoder would call.
        callback.barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))
        driver.idle()
    }

    // Nearby shops ------------------------------------------------------------------------------

    @Test
    fun nearbyShopsFollowThePickedCity() {
        driver.home("1")
        driver.click(R.id.rb_shop)
        assertTrue(driver.texts().containsAll(listOf("示例门店", "美食", "超市")))
        assertTrue(driver.texts(row(R.id.recycler_shop, 1)).contains("街角面包房"))
        val home = driver.current!!
        // The tip is kept in hand so it can still be checked after closing, when shown() would no
        // longer find it.
        val tip = shown(home.window.decorView, R.id.iv_tips)!!
        tap(shown(home.window.decorView, R.id.iv_close)!!)
        assertFalse(tip.isShown)

        // Granted before the city screen opens.
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val city = shown(home.window.decorView, R.id.tv_name) as TextView
        tap(city)
        // The cast fails the test if the city tap opened any other screen.
        next() as ChooseCityActivity
        tapRow(R.id.rv_city_list, 0)
        // Picking a city finishes the picker at once; the home screen gets the result when the
        // main looper runs next.
        assertTrue(driver.current!!.isFinishing)
        // Draining the main looper delivers the picker's result to home before the driver idles,
        // so the reload below has been sent.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        driver.idle()
        // last() is the request made after the pick; the earlier ones were sent before a city was
        // chosen.
        assertEquals("440300", driver.calls("index/GetShopList").last().field("city"))
        assertEquals("深圳市", city.text.toString())
    }

    @Test
    fun aCategoryListsItsShopsInThePickedArea() {
        driver.home("1")
        driver.click(R.id.rb_shop)
        // The first row of the category grid is the category with shop_class 1.
        tapRow(R.id.recycler_home, 0)

        val shopping = next()
        assertTrue(shopping is UserShoppingActivity)
        assertEquals("1", driver.calls("index/GetShopListByClass").single().field("shop_class"))
        assertTrue(driver.texts().containsAll(listOf("美食", "川味小馆")))

        driver.click(R.id.ll_city)
        // The city picker is a dialog fragment tagged fragmentDialog; its view is in its own
        // window, so it is passed as the root to tapRow.
        val dialog = (shopping as UserShoppingActivity).supportFragmentManager
            .findFragmentByTag("fragmentDialog")!!.requireView()
        tapRow(R.id.recycler_city, 0, dialog)
        // Picking a city asks for its open districts with that city's code.
        assertEquals("440300", driver.calls("Index/GetOpenDistrict").last().field("city"))
        tapRow(R.id.recycler_area, 0, dialog)
        assertEquals("南山区", driver.view<TextView>(R.id.tv_city).text.toString())
        // The second call is the reload after the district pick; the first loaded the category
        // before any area was chosen.
        assertEquals(2, driver.calls("index/GetShopListByClass").size)
        val area = driver.calls("index/GetShopListByClass").last()
        assertEquals(listOf("440300", "440305"), listOf(area.field("city"), area.field("district")))
    }

    // Search ------------------------------------------------------------------------------------

    @Test
    fun searchShowsHotWordsAndHistoryAndFindsShops() {
        driver.home("1")
        driver.click(R.id.ll_search)
        next() as SelectActivity
        assertTrue(driver.texts().containsAll(listOf("火锅", "奶茶", "面包")))

        // The typed keyword is sent as the keyword of a GetShopList request from the results
        // screen.
        driver.view<EditText>(R.id.et_search).setText("示例")
        driver.click(R.id.tv_search)
        next() as SelectFinalActivity
        assertEquals("示例", driver.calls("index/GetShopList").last().field("keyword"))
        assertTrue(driver.texts().contains("示例门店"))
    }

    @Test
    fun deletingSearchHistoryEmptiesIt() {
        driver.home("1")
        driver.click(R.id.ll_search)
        next()

        driver.click(R.id.tv_clean)

        // One request deletes the whole search history, and the history chip layout is then
        // emptied; the hot words stay.
        assertEquals(1, driver.calls("Shop/DelSearchLog").size)
        assertEquals(0, driver.view<ViewGroup>(R.id.fl_keyword).childCount)
        assertTrue(driver.texts().contains("火锅"))
    }

    // A shop's page, menu and cart --------------------------------------------------------------

    @Test
    fun shopsPageShowsItsShopAndTakesVouchersAndGoods() {
        shopPage()

        assertEquals("2001", driver.calls("Shop/GetShopInfo").single().field("s_id"))
        val texts = driver.texts()
        assertTrue(texts.containsAll(listOf("示例门店", "补贴比例：10%", "营业中｜营业时间：09:00-21:00", "味道很好", "招牌盖饭")))
        // The cart badge shows the cart's count, and the bottom price its total.
        assertEquals("1", driver.view<TextView>(R.id.order_oval_1).text.toString())
        assertEquals("￥18.00", driver.view<TextView>(R.id.tv_order_price).text.toString())

        // The next GetShopInfo reply reports no stored-value balance, so the reload after drawing
        // the voucher is expected to hide tv_cz.
        driver.change("Shop/GetShopInfo", "\"store_left\":\"50.00\"", "\"store_left\":\"0.00\"")
        tapRow(R.id.recycler_quota, 0)
        assertEquals("301", driver.calls("Voucher/DrawVoucher").single().field("c_id"))
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        assertFalse(driver.view<View>(R.id.tv_cz).isShown)

        // The plus on a goods row adds that product to the online cart without opening it.
        tap(row(R.id.recycler_shop_goods, 0).findViewById(R.id.iv_add_car))
        assertEquals("501", driver.calls("Shop/AddOnLineCart").single().field("p_id"))
    }

    @Test
    fun callAndNavigationUseTheShopsPhoneAndPlace() {
        val page = shopPage()
        // Granted so the call button starts the dial intent directly.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CALL_PHONE)
        driver.click(R.id.iv_call_phone)
        assertEquals("tel:075500000000", shadowOf(page).nextStartedActivity.dataString)

        // Installing a package with this name makes the navigation popup offer that map app, whose
        // option is tv_gd.
        shadowOf(driver.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        driver.click(R.id.iv_nav)
        tap(shadowOf(driver.app).latestPopupWindow.contentView.findViewById(R.id.tv_gd))
        // The route link carries the shop's latitude, longitude and name from the shop info reply.
        assertTrue(shadowOf(page).nextStartedActivity.dataString!!.startsWith("amapuri://route/plan/?dlat=22.54&dlon=113.93&dname=示例门店"))
    }

    @Test
    fun shopsReviewsListTheServersReviews() {
        shopPage()
        driver.click(R.id.tv_all_evaluate)

        assertTrue(next() is ShopEvaluateActivity)
        assertEquals("2001", driver.calls("Shop/GetShopEvaluate").single().field("s_id"))
        assertTrue(driver.texts().containsAll(listOf("味道很好", "上菜很快")))
    }

    @Test
    fun menuByCategoryLeadsToAProductThatGoesInTheCart() {
        shopPage()
        // With the cart count at 0, the menu screen is expected to hide its confirm button.
        driver.change("Shop/GetOnLineCart", "\"total_num\":\"1\"", "\"total_num\":\"0\"")
        driver.click(R.id.tv_more_goods)
        assertTrue(next() is MenuActivity)
        assertFalse(driver.view<View>(R.id.btn_confirm).isShown)
        assertTrue(driver.texts().containsAll(listOf("示例门店", "招牌盖饭", "酸梅汤")))
        // The left list holds one category per row, each row showing just its name.
        assertEquals(listOf("盖饭", "饮品"), (0..1).map { driver.texts(row(R.id.rv_left, it)).single() })

        // Row 1 of the right list is the drink with product id 502.
        val drinks = row(R.id.rv_right, 1)
        tap(drinks.findViewById(R.id.iv_add_shopping_cart))
        assertEquals("502", driver.calls("Shop/AddOnLineCart").single().field("p_id"))
        // Tapping the row body, rather than the plus, opens the product's detail.
        tap(drinks.findViewById(R.id.cl_item))

        assertTrue(next() is MainShopGoodsDetailActivity)
        assertEquals("502", driver.calls("Shop/OnLineGoodsDetail").single().field("p_id"))
        assertTrue(driver.texts().contains("招牌盖饭"))
        assertEquals(listOf("现炒现做"), driver.texts(row(R.id.rv_goods_detail, 0)))
        // The plus on the detail screen sends the new quantity with EditOnLine, 1 in the cart
        // becoming 2.
        driver.click(R.id.iv_add_num)
        val edit = driver.calls("Shop/EditOnLine").single()
        assertEquals("502", edit.field("p_id"))
        assertEquals("2", edit.field("nums"))
    }

    @Test
    fun cartDialogEditsClearsAndOrders() {
        val page = shopPage()
        driver.click(R.id.iv_shop_car)
        // The cart is a dialog fragment found by the same tag as the city picker, and its view is
        // the root for its rows.
        val cart = page.supportFragmentManager.findFragmentByTag("fragmentDialog")!!.requireView()
        assertTrue(driver.texts(cart).contains("招牌盖饭"))

        // From one in the cart, the row's plus sends nums 2.
        tap(row(R.id.recycler, 0, cart).findViewById(R.id.iv_add_num))
        assertEquals("2", driver.calls("Shop/EditOnLine").single().field("nums"))
        tap(cart.findViewById(R.id.ll_delete_cart))
        // Clearing sends the shop id, and success is reported with a toast.
        assertEquals("2001", driver.calls("Shop/ClearOnLineCart").single().field("shop_id"))
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast())

        // The confirm button still opens order confirmation, passing the shop name in the s_name
        // extra.
        tap(cart.findViewById(R.id.btn_confirm))
        val order = next()
        assertTrue(order is OrderConfirmActivity)
        assertEquals("示例门店", order.intent.getStringExtra("s_name"))
    }

    // Order confirm and addresses ---------------------------------------------------------------

    @Test
    fun orderConfirmTakesAddressAndCouponThenOpensPay() {
        shopPage()
        driver.click(R.id.tv_pay_order)
        val confirm = next() as OrderConfirmActivity
        // tv_wl_phone stays hidden until ll_right is clicked; after that the address, item count,
        // coupon count and amount due are on screen.
        assertFalse(driver.view<View>(R.id.tv_wl_phone).isShown)
        driver.click(R.id.ll_right)
        assertTrue(driver.texts().containsAll(listOf("张三 | 13800000000", "共1件商品", "1张优惠券", "实付￥18.00")))

        driver.click(R.id.cl_address)
        // Both pickers are opened for a result, so the test starts them itself and hands their
        // results back to confirm.
        val pickAddress = shadowOf(confirm).nextStartedActivityForResult.intent
        val list = driver.start(pickAddress)
        tapRow(R.id.rv_list, 1)
        shadowOf(confirm).receiveResult(pickAddress, shadowOf(list).resultCode, shadowOf(list).resultIntent)

        // Confirm's views are reached directly from here on, as the picker screens are the ones
        // started since.
        confirm.findViewById<View>(R.id.tv_use_quan).performClick()
        val pickCoupon = shadowOf(confirm).nextStartedActivityForResult.intent
        // use_type 2 is what confirm passes when picking coupons for an online order.
        assertEquals("2", pickCoupon.getStringExtra("use_type"))
        val coupons = driver.start(pickCoupon)
        // The coupon list is asked for with the order amount, so only coupons that apply to 18.00
        // are offered.
        assertEquals("18.00", driver.calls("Voucher/GetVoucherList").single().field("money"))
        val tabs = driver.view<TabLayout>(R.id.tl_tab)
        // The second tab is expected to hide the confirm button; returning to the first tab lets a
        // coupon be chosen.
        tap(tabs.getTabAt(1)!!.view)
        assertFalse(driver.view<View>(R.id.tv_confirm).isShown)
        tap(tabs.getTabAt(0)!!.view)
        tapRow(R.id.recycler, 0)
        driver.click(R.id.tv_confirm)
        shadowOf(confirm).receiveResult(pickCoupon, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)
        driver.idle()
        assertEquals("李四 | 13900000000", confirm.findViewById<TextView>(R.id.tv_wl_phone).text.toString())
        // The chosen coupon takes 5.00 off 18.00, and the total is shown as 13.0.
        assertEquals("实付￥13.0", confirm.findViewById<TextView>(R.id.tv_total_money).text.toString())

        confirm.findViewById<View>(R.id.btn_purchase).performClick()
        driver.idle()
        val submit = driver.calls("Shop/SubmitOnLineOrder").single()
        // ad_id 402 is the second address picked above, yh_id 301 the coupon, and sendType 0 is
        // sent for this order.
        assertEquals(listOf("2001", "402", "0", "301"), listOf("shop_id", "ad_id", "sendType", "yh_id").map { submit.field(it) })
        val pay = shadowOf(confirm).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        // The order number from the submit reply is passed to PayActivity in the o_dh extra.
        assertEquals("OL202403150001", pay.getStringExtra("o_dh"))
    }

    @Test
    fun addressesAreListedDeletedAndAdded() {
        shopPage()
        driver.click(R.id.tv_pay_order)
        next()
        driver.click(R.id.ll_right)
        driver.click(R.id.cl_address)
        assertTrue(next() is AddressListActivity)
        assertTrue(driver.texts().containsAll(listOf("张三", "李四")))

        tap(row(R.id.rv_list, 0).findViewById(R.id.tv_delete))
        // Deleting the first address sends its id, 401.
        assertEquals("401", driver.calls("CoinMall/DeleteAddress").single().field("ad_id"))
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())

        // Row 2's first child is what opens the screen for a new address.
        tap((row(R.id.rv_list, 2) as ViewGroup).getChildAt(0))
        val add = next() as AddressAddActivity
        driver.click(R.id.rl_address_area)
        // Sets the area through the region popup before the text fields are filled.
        pickRegion()
        driver.view<EditText>(R.id.et_address_name).setText("王五")
        driver.view<EditText>(R.id.et_address_phone).setText("13700000000")
        driver.view<EditText>(R.id.et_address_detail).setText("科技园")
        driver.view<EditText>(R.id.et_address_detail_no).setText("1号")
        driver.click(R.id.btn_address_save)

        val sent = driver.calls("CoinMall/AddAddress").single()
        // id 0 is sent for a new address; the region picked above sends the city code 110100.
        assertEquals(listOf("0", "王五", "13700000000", "1号"), listOf("id", "u_name", "u_sj", "house_no").map { sent.field(it) })
        assertEquals("110100", sent.field("u_addrCity"))
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)
        // The count covers every load of the address list during the test, including the reloads
        // after deleting and adding.
        assertEquals(3, driver.calls("CoinMall/GetAddressList").size)
    }

    @Test
    fun addressSelectOpensOnTheMap() {
        // Nothing in the app starts it (README): opened directly, it waits for a location fix.
        val screen = driver.start(android.content.Intent(driver.app, AddressSelectActivity::class.java))
        // The screen must stay open while it has no location fix, and its address text stays
        // empty.
        assertTrue(!screen.isFinishing)
        assertEquals("", driver.view<TextView>(R.id.address_tv).text.toString())
    }

    /** Confirms the region picker's first province, city and district. */
    private fun pickRegion() {
        val popup = shadowOf(driver.app).latestPopupWindow
        // Confirming without scrolling takes the wheels' first province, city and district.
        tap(popup.contentView.findViewById(R.id.tv_confirm))
    }

    // Paying ------------------------------------------------------------------------------------

    /** The shop page's bill: an amount goes to SubmitBillOrder, and its order opens in PayActivity. */
    private fun billPay(amount: String): PayActivity {
        shopPage()
        // tv_buy_bt opens the bill screen; the amount typed there goes to SubmitBillOrder on
        // confirm.
        driver.click(R.id.tv_buy_bt)
        assertTrue(next() is ShopBuyOrderActivity)
        driver.view<EditText>(R.id.et_money).setText(amount)
        driver.click(R.id.btn_confirm)
        return next() as PayActivity
    }

    @Test
    fun aBillPaidFromTheWalletGoesThroughTheServer() {
        // A stored-value balance of 60.00 and nothing else in the wallet covers a bill of 58.
        driver.answer("UserInfo/GetWalletInfo", """{"status":"1","msg":"","data":{"moneyLeft":"0","aloneAmount":"0","giveAmount":"0","store_left":"60.00","shop_voucher":""}}""")
        // flag_pwd is set to "1" before paying, and the purchase below then shows the password
        // keyboard.
        com.example.gexiaotu.myUtils.StorageAppInfoUtil.putInfo(driver.app, "flag_pwd", "1")
        var paid = 0
        // An anonymous subscriber on the default EventBus counts every PayEvent posted while the
        // test runs.
        val counter = object {
            @org.greenrobot.eventbus.Subscribe
            fun onEvent(event: com.example.gexiaotu.event.PayEvent) { paid++ }
        }
        org.greenrobot.eventbus.EventBus.getDefault().register(counter)

        val pay = billPay("58")
        val bill = driver.calls("Shop/SubmitBillOrder").single()
        assertEquals(listOf("2001", "58"), listOf(bill.field("s_id"), bill.field("amount")))
        assertEquals("BD202403150001", driver.calls("Shop/GetOrderPayInfo").single().field("o_dh"))
        // 58.00 comes fully from the 60.00 stored value, so 0.00 is left to pay and the deduction
        // line shows 58.00.
        assertEquals("0.00", driver.view<TextView>(R.id.tv_price).text.toString())
        assertEquals("充值金抵扣58.00元", driver.view<TextView>(R.id.tv_recharge_money).text.toString())

        driver.click(R.id.btn_purchase)
        val keys = shadowOf(driver.app).latestPopupWindow
            .contentView.findViewById<ViewGroup>(R.id.gl_keyboard)
        // Six taps on the keyboard's first key enter the password 111111, which is sent as its
        // 16-character MD5.
        repeat(6) { tap(keys.getChildAt(0)) }

        val sent = driver.calls("Shop/QuotaBillPay").single()
        // store_use 1 and alone_use 0 follow from paying from the stored value only.
        assertEquals(listOf("BD202403150001", "1", "0"), listOf("o_dh", "store_use", "alone_use").map { sent.field(it) })
        assertEquals(com.example.gexiaotu.myUtils.Md5.getMD516("111111"), sent.field("pwd"))
        assertEquals(1, paid)
        assertTrue(pay.isFinishing)
        // The subscriber is removed from the default bus, which outlives this test, so it does not
        // count events in later tests.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(counter)
        // Closing the pay screen leads to the success screen, which shows the shop, the status and
        // 58.00.
        driver.follow()
        assertTrue(driver.current is PaySuccessActivity)
        assertTrue(driver.texts().containsAll(listOf("示例门店", "支付完成", "58.00元")))
        driver.click(R.id.tv_check_order)
        assertEquals("BD202403150001", driver.calls("Shop/GetOnLineOrderView").single().field("o_dh"))
        assertEquals(UserCodeOrderDetailActivity::class.java.name, shadowOf(driver.current).nextStartedActivity.component!!.className)
    }

    @Test
    fun theRestPaidByWeChatWithoutWeChatShowsItsError() {
        billPay("58")
        // Voucher count is asked once, with the bill amount formatted as 58.00.
        assertEquals(listOf("58.00"), driver.calls("Voucher/GetVoucherCount").map { it.field("money") })
        // With the default wallet reply, 38.00 of the 58 remains to pay by the chosen method.
        assertEquals("38.00", driver.view<TextView>(R.id.tv_price).text.toString())
        assertFalse(driver.view<View>(R.id.switcher6).isShown)

        driver.click(R.id.btn_purchase)

        assertEquals("1", driver.calls("Order/BillOrderPayWeiXin").single().field("store_use"))
        // No WeChat app is installed under Robolectric, so the pay attempt ends with this toast
        // and the screen stays open.
        assertEquals("未安装微信或者微信版本过低", ShadowToast.getTextOfLatestToast())
        assertTrue(!driver.current!!.isFinishing)
    }

    @Test
    fun theRestPaidByAlipayCancelledStaysOnPay() {
        billPay("58")
        // Row 1 of the pay-method list is the Alipay option.
        tapRow(R.id.pay_recyclerView, 1)

        driver.click(R.id.btn_purchase)
        // The payment call runs off the main thread, so the test idles until a toast appears or 5
        // s pass.
        until { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("BD202403150001", driver.calls("Order/BillOrderPayAlipayReduce").single().field("o_dh"))
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast())
        assertTrue(!driver.current!!.isFinishing)
    }

    @Test
    fun aStoredValueCardIsBoughtAtTheShop() {
        shopPage()
        driver.click(R.id.iv_recharge)
        assertTrue(next() is PayRechargeActivity)
        driver.click(R.id.btn_purchase)
        // Purchasing before an amount is chosen only shows a toast and sends nothing.
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.calls("Shop/UserStoreWeXin").isEmpty())
        // Clearing the toast lets the wait below stop only on a toast raised by the second
        // purchase.
        ShadowToast.reset()
        Thread.sleep(600) // the purchase button takes one click in 600 ms
        tapRow(R.id.class_recyclerView, 0)
        // The chosen card shows its total of 110.0 at the bottom, not inside the card list.
        assertEquals("110.0元", driver.view<TextView>(R.id.tv_all_money).text.toString())
        assertFalse(driver.texts(driver.view(R.id.class_recyclerView)).contains("110.0元"))
        tapRow(R.id.pay_recyclerView, 1)

        driver.click(R.id.btn_purchase)
        until { ShadowToast.getTextOfLatestToast() != null }

        val sent = driver.calls("Shop/UserStoreAlipay").single()
        // type_id 81 is the id of the first card in the list.
        assertEquals(listOf("2001", "81"), listOf(sent.field("s_id"), sent.field("type_id")))
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPresaleCardFromTheBillPaysByWeChat() {
        shopPage()
        driver.click(R.id.tv_buy_bt)
        next()
        // Tapping a card on the bill screen asks for confirmation in a dialog before opening the
        // card's payment.
        tapRow(R.id.recycler, 0)
        tap(driver.dialog()!!.findViewById(R.id.tv_ok))

        assertTrue(next() is PayCashActivity)
        // The card screen shows 100 and 10, their total 110.0, and the shop name.
        assertTrue(driver.texts().containsAll(listOf("100元", "10元", "110.0元", "示例门店")))
        driver.click(R.id.btn_purchase)

        // Purchasing with the default method sends the card id to UserStoreWeXin and then fails on
        // the missing WeChat app.
        assertEquals("81", driver.calls("Shop/UserStoreWeXin").single().field("type_id"))
        assertEquals("未安装微信或者微信版本过低", ShadowToast.getTextOfLatestToast())
    }

    // Rules and error paths ---------------------------------------------------------------------

    @Test
    fun aBillWithoutAnAmountIsNotSent() {
        shopPage()
        driver.click(R.id.tv_buy_bt)
        next()

        driver.click(R.id.btn_confirm)

        // An empty amount stops at a toast, and no bill is submitted.
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.calls("Shop/SubmitBillOrder").isEmpty())
    }

    @Test
    fun anAddressNeedsANameAndAValidPhone() {
        driver.start(android.content.Intent(driver.app, AddressAddActivity::class.java))
        driver.click(R.id.btn_address_save)
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast())

        driver.view<EditText>(R.id.et_address_name).setText("王五")
        // A five-digit phone fails the check, so the save is refused with a toast and nothing is
        // sent.
        driver.view<EditText>(R.id.et_address_phone).setText("12345")
        Thread.sleep(600) // the save button takes one click in 600 ms
        driver.click(R.id.btn_address_save)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.calls("CoinMall/AddAddress").isEmpty())
    }

    @Test
    fun anExpiredShopCodeShowsTheServersMessageAndCloses() {
        // A reply with status "0" carries the error message in msg.
        driver.answer("Shop/GetStoreQrCodeInfo", """{"status":"0","msg":"二维码已失效","data":""}""")
        // type "2" with trade_dh makes PayCashActivity load the shop's code info as soon as it
        // opens.
        val screen = driver.start(
            android.content.Intent(driver.app, PayCashActivity::class.java)
                .putExtra("type", "2").putExtra("trade_dh", "T1").putExtra("s_id", "2001")
        )

        assertEquals("T1", driver.calls("Shop/GetStoreQrCodeInfo").single().field("trade_dh"))
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast())
        // The server's message is shown as a toast, and the screen then finishes.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aShopWithoutARatingIsListedAndOpens() {
        // The two replies format the field differently, so each change matches its own text; both
        // set star_rate to JSON null.
        driver.change("index/GetShopList", "\"star_rate\": \"4.8\"", "\"star_rate\": null")
        driver.change("Shop/GetShopInfo", "\"star_rate\":\"4.8\"", "\"star_rate\":null")
        driver.home("1")
        driver.click(R.id.rb_shop)
        // The null rating must not stop the row from binding or the shop page from opening.
        assertTrue(driver.texts(row(R.id.recycler_shop, 0)).contains("示例门店"))

        tapRow(R.id.recycler_shop, 0)
        assertTrue(next() is MainShopDetailActivity)
        assertTrue(driver.texts().contains("营业中｜营业时间：09:00-21:00"))
    }

    @Test
    fun closingTheCartWhileItReloadsKeepsTheShop() {
        val page = shopPage()
        driver.click(R.id.iv_shop_car)
        // The cart dialog is cast to its class so its reload can be called directly.
        val cart = page.supportFragmentManager.findFragmentByTag("fragmentDialog") as MainShopBuyCarDialog
        cart.getOnLineCart() // the reload a quantity change or 清空 sends
        cart.dismiss() // closed before the reply comes
        // Runs the dismiss transaction now, so the dialog is gone before the reply is handled.
        page.supportFragmentManager.executePendingTransactions()
        // Idling delivers the reload's reply after the dialog is closed; the page must stay open
        // with its badge unchanged.
        driver.idle()
        assertFalse(page.isFinishing)
        assertEquals("1", driver.view<TextView>(R.id.order_oval_1).text.toString())
    }

    @Test
    fun aCouponWithCentsLeavesAnExactTotal() {
        // The cart total becomes 18.10 and the coupon 5.01, so the amount due must be computed to
        // the cent.
        driver.change("Shop/GetOnLineCart", "\"total_amount\":\"18.00\"", "\"total_amount\":\"18.10\"")
        driver.change("Voucher/GetVoucherList", "\"deduct_amount\":\"5.00\"", "\"deduct_amount\":\"5.01\"")
        shopPage()
        driver.click(R.id.tv_pay_order)
        val confirm = next() as OrderConfirmActivity

        driver.click(R.id.tv_use_quan)
        val pickCoupon = shadowOf(confirm).nextStartedActivityForResult.intent
        val coupons = driver.start(pickCoupon)
        tapRow(R.id.recycler, 0)
        driver.click(R.id.tv_confirm)
        shadowOf(confirm).receiveResult(pickCoupon, shadowOf(coupons).resultCode, shadowOf(coupons).resultIntent)
        driver.idle()
        // 18.10 − 5.01 is shown as exactly 13.09.
        assertEquals("实付￥13.09", confirm.findViewById<TextView>(R.id.tv_total_money).text.toString())
    }

    @Test
    fun aRefusedOrderStaysOnConfirm() {
        // A refused submit has status "0" with the server's message.
        driver.answer("Shop/SubmitOnLineOrder", """{"status":"0","msg":"商品已下架","data":""}""")
        shopPage()
        driver.click(R.id.tv_pay_order)
        val confirm = next()

        driver.click(R.id.btn_purchase)

        assertEquals(1, driver.calls("Shop/SubmitOnLineOrder").size)
        // After the refusal nothing is started, so confirm stays the screen and PayActivity is
        // never opened.
        assertEquals(null, shadowOf(confirm).nextStartedActivity)
    }
}
