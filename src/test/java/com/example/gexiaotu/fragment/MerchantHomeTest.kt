/*
 * Exercises the merchant side of the app: the home tab's figures and grid; the order-list tab with
 * search, paging and refund; the shop-order screens for shipping, tracking and refunds; the
 * scanner-driven write-off; the statistics tab; and the mine tab's shop switching and lists. Each
 * test begins with driver.home("0"). It then reaches a screen in one of two ways: through tab,
 * which clicks a bottom button and takes the single fragment of the wanted class, or by reading
 * the Intent the current screen started and launching it. Assertions check visible texts, the
 * recorded requests (picked by path fragment) and their fields, toasts and finishing state.
 * answer() replaces a reply before the step that needs it.
 */
package com.example.gexiaotu.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.*
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The merchant side's home tabs and the screens they open, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MerchantHomeTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh driver, and tearDown
     * stops it.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.stop()

    /** Lets frame callbacks run so lists lay out their rows. */
    private fun settle() {
        // 200 ms of main-looper time lets posted frame callbacks run before the driver's own idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        driver.idle()
    }

    /**
     * Scrolling first puts the row on screen. findViewHolderForAdapterPosition returns null for a
     * row with no bound holder, and the !! would then throw.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        settle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun <T : Fragment> tab(button: Int, cls: Class<T>): T {
        driver.click(button)
        settle()
        // single() fails if the click left zero or several fragments of that class attached.
        return (driver.current as FragmentActivity).supportFragmentManager.fragments.filterIsInstance(cls).single()
    }

    /**
     * nextStartedActivity takes intents off the shadow's queue one at a time. Each call consumes
     * one, and it returns null once the queue is empty.
     */
    private fun started(): Intent = shadowOf(driver.current).nextStartedActivity

    /** Starts the screen that [from] started last. */
    private fun open(from: Activity): Activity = driver.start(shadowOf(from).nextStartedActivity)

    private fun okInDialog() {
        // btn_ok is the confirm button of the app's yes/no dialog.
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
    }

    private fun texts(v: View) = driver.texts(v)

    // ---- home tab

    @Test
    fun homeTabShowsTheShopsFiguresAndClosingAsksFirst() {
        driver.home("0")
        settle()
        val shown = driver.texts()
        // Each value is passed as the assertion message, so a failure names the missing text.
        listOf("示例门店", "开店营业", "2条未读消息", "568.00", "604.50", "12860.00", "13520.50", "3", "60%")
            .forEach { assertTrue(it, shown.contains(it)) }
        assertFalse(shown.contains("去认证") || shown.contains("重新认证")) // a certified shop
        // 2001 is the shop id the logged-in merchant carries, and both figure requests send it,
        // under different field names.
        assertEquals("2001", driver.calls("RealTimeDataDaily").last().field("shop_id"))
        assertEquals("2001", driver.calls("GetShopBonusTask").last().field("s_id"))

        driver.click(R.id.switcher)
        okInDialog()

        // Confirming the dialog sends closeFlag "0". The two ShowBusinessState calls show the
        // state is fetched again after the change.
        assertEquals("0", driver.calls("UpdaetShopCloseFlag").single().field("closeFlag"))
        assertEquals(2, driver.calls("ShowBusinessState").size)
    }

    @Test
    fun homeGridAndEntriesOpenTheirScreens() {
        driver.home("0")
        val grid = driver.view<RecyclerView>(R.id.recycler_home)
        // Every grid row holds exactly one text; single() fails otherwise. The list fixes both the
        // count and the order of the five entries.
        assertEquals(listOf("收款码", "店铺商店", "优惠券", "财务中心", "用户储值"), (0 until grid.adapter!!.itemCount).map { texts(row(grid, it)).single() })

        row(grid, 0).performClick()
        driver.idle()
        val code = started()
        assertEquals(ShareCodeActivity::class.java.name, code.component!!.className)
        // The first grid entry opens the share-code screen with default set to true.
        assertTrue(code.getBooleanExtra("default", false))
        row(grid, 3).performClick()
        // Index 3 is the fourth entry in the list above, and it passes show "0".
        assertEquals("0", started().getStringExtra("show"))
        // started() consumes one intent per click, so each entry must start exactly one screen for
        // the pairs to line up.
        for ((id, screen) in listOf(R.id.cl_left to MyOrderActivity::class, R.id.tv_handoff to HandoffActivity::class,
                R.id.ll_notice to NewsListActivity::class, R.id.view_click to DividendsActivity::class)) {
            driver.click(id)
            assertEquals(screen.java.name, started().component!!.className)
        }

        // The share-code Intent saved earlier is launched here, so its extras are the ones the
        // grid set.
        driver.start(code)
        settle() // a frame: the card is laid out
        driver.view<View>(R.id.ll_bg).performLongClick() // saves the card as a picture
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast())
    }

    // ---- order list tab

    @Test
    fun orderTabListsSearchesAndReloadsOnRefund() {
        driver.home("0")
        val data = tab(R.id.rb_shop, DataFragment::class.java)
        val list = data.requireView().findViewById<RecyclerView>(R.id.recycler)
        // The default order reply holds three rows.
        assertEquals(3, data.mList.size)
        assertTrue(texts(row(list, 0)).contains("张三 138****0001"))

        data.requireView().findViewById<EditText>(R.id.et_search).setText("张三")
        data.requireView().findViewById<View>(R.id.tv_search).performClick()
        driver.idle()
        val search = driver.calls("GetOrderList").last()
        // A search sends the typed keyword with page 1, status filter 1 and the current shop id.
        assertEquals(listOf("张三", "1", "1", "2001"), listOf("keyword", "pageIndex", "o_zt", "shop_id").map { search.field(it) })

        row(list, 1).findViewById<View>(R.id.tv_detail_data_list_item).performClick()
        // Row 1's detail button opens that order's detail with id 5002, and its refund button
        // leads to the refund form.
        assertEquals("5002", (driver.follow() as DataDetailActivity).intent.getStringExtra("id"))
        driver.click(R.id.tv_refund)
        driver.follow() as RefundActivity
        listOf(R.id.et_refund_money to "10", R.id.et_refund_content to "退货", R.id.et_code to "1234").forEach { (id, text) -> driver.view<EditText>(id).setText(text) }
        driver.click(R.id.btn_add)

        assertEquals("5002", driver.calls("OrderRefundApply").single().field("order_id"))
        // Three list requests: the first load, the search, and a reload after the refund succeeds.
        // mList still holds 3 rows, so the reload replaced the rows rather than appending them.
        assertEquals(3, driver.calls("GetOrderList").size)
        assertEquals(3, data.mList.size)
    }

    @Test
    fun orderTabPagesOnlyAfterAFullPageAndRefreshDropsTheKeyword() {
        // Ten rows make a full page, which allows a second page to load.
        val rows = (1..10).joinToString(",") { """{"order_id":"6$it","o_dh":"DD$it","o_zt":"1","title":"待核销","u_name":"顾客$it"}""" }
        driver.answer("Order/GetOrderList", """{"status":"1","msg":"","data":[$rows]}""")
        driver.home("0")
        val data = tab(R.id.rb_shop, DataFragment::class.java)

        data.dataListAdapter.loadMoreModule.loadMoreToLoading()
        driver.idle()
        assertEquals("2", driver.calls("GetOrderList").last().field("pageIndex"))
        // The second page returns the same ten rows, which are appended: 10 + 10 = 20.
        assertEquals(20, data.mList.size)

        // Cuts the rows before the first "}," and closes the object again, so the reply holds only
        // the first order ({"order_id":"61",...}).
        driver.answer("Order/GetOrderList", """{"status":"1","msg":"","data":[${rows.substringBefore("},")}}]}""")
        data.requireView().findViewById<EditText>(R.id.et_search).setText("顾客")
        // The keyword is typed before the refresh. The refresh request then sends keyword "" and
        // page 1, so refreshing clears the search. The two-second wait lets the refresh animation
        // finish.
        data.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        driver.wait(Duration.ofSeconds(2))
        assertEquals(listOf("", "1"), listOf("keyword", "pageIndex").map { driver.calls("GetOrderList").last().field(it) })
        // One row is less than a full page, so the load-more below sends no request and the count
        // stays the same.
        assertEquals(1, data.mList.size)
        val before = driver.calls("GetOrderList").size
        data.dataListAdapter.loadMoreModule.loadMoreToLoading()
        driver.idle()
        assertEquals(before, driver.calls("GetOrderList").size)
    }

    @Test
    fun aRowStillShownAfterAFailedSearchOpensItsDetail() {
        driver.home("0")
        val data = tab(R.id.rb_shop, DataFragment::class.java)
        // Status "0" makes this search fail. The rows from the first load stay on screen, and the
        // test checks that row 1 still opens order 5002.
        driver.answer("Order/GetOrderList", """{"status":"0","msg":"","data":""}""")
        data.requireView().findViewById<View>(R.id.tv_search).performClick()
        driver.idle()

        val list = data.requireView().findViewById<RecyclerView>(R.id.recycler)
        row(list, 1).findViewById<View>(R.id.tv_detail_data_list_item).performClick() // IndexOutOfBounds: the list behind the rows was empty
        assertEquals("5002", (driver.follow() as DataDetailActivity).intent.getStringExtra("id"))
    }

    // ---- online-shop orders, shipping, tracking and refunds

    private fun myOrders(): MyOrderActivity {
        driver.home("0")
        // cl_left on the home tab opens the shop's order screen.
        driver.click(R.id.cl_left)
        return driver.follow() as MyOrderActivity
    }

    @Test
    fun shopOrdersShipWithCourierAndNumberThenReload() {
        val orders = myOrders()
        // The first load sends an empty o_zt; selecting tab 1 sends "2".
        assertEquals("", driver.calls("GetShopOrder").single().field("o_zt"))
        val list = driver.view<RecyclerView>(R.id.recycler)
        assertTrue(texts(row(list, 0)).containsAll(listOf("待发货", "订单编号SO202403150001", "示例茶叶")))
        driver.view<TabLayout>(R.id.tl_tab).let { it.selectTab(it.getTabAt(1)) }
        driver.idle()
        assertEquals("2", driver.calls("GetShopOrder").last().field("o_zt"))

        // Row 0 is an order waiting to ship, so its btn_buy opens the shipping form with the
        // buyer's name and phone.
        row(list, 0).findViewById<View>(R.id.btn_buy).performClick()
        val confirm = driver.follow() as ConfirmOrderActivity
        assertTrue(driver.texts().contains("赵六 | 13800000004"))
        driver.click(R.id.tv_company)
        val picker = driver.dialog()!!.window!!.decorView
        // The courier picker's confirm button is found by its text: a depth-first walk returns the
        // first TextView reading 确定, or null.
        fun find(v: View): View? = if (v is TextView && v.text == "确定") v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(picker)!!.performClick()
        driver.view<EditText>(R.id.et_number).setText("SF0001")
        driver.click(R.id.btn_add)

        val ship = driver.calls("FillInOddNums").single()
        // Confirming without scrolling keeps the picker's default courier, which is sent as
        // shunfeng next to the order number and tracking number.
        assertEquals(listOf("SO202403150001", "shunfeng", "SF0001"), listOf("o_dh", "param1", "kddh").map { ship.field(it) })
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast())
        assertTrue(confirm.isFinishing)
        // Three order requests: the first load, the tab switch, and a reload from page 1 after
        // shipping. mList holding 3 shows the rows were replaced.
        assertEquals(3, driver.calls("GetShopOrder").size)
        assertEquals("1", driver.calls("GetShopOrder").last().field("pageIndex"))
        assertEquals(3, orders.mList.size)
    }

    @Test
    fun shippedOrderShowsItsTracking() {
        myOrders()
        val list = driver.view<RecyclerView>(R.id.recycler)
        // The unshipped row 0 hides its tracking button. The shipped row 1 hides its ship button
        // and shows tracking.
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.btn_look).visibility)
        assertFalse(row(list, 1).findViewById<View>(R.id.btn_buy).isShown)
        row(list, 1).findViewById<View>(R.id.btn_look).performClick()
        driver.follow() as WuliuDetailActivity

        assertEquals("SO202403140002", driver.calls("GetWuLiuInfo").single().field("o_dh"))
        // The tracking request goes to a path under /agent/DtShop/.
        assertTrue(driver.calls("GetWuLiuInfo").single().path.startsWith("/agent/DtShop/"))
        assertTrue(driver.texts().containsAll(listOf("运输中", "顺丰速运", "SF1234567890", "商家已发货")))
    }

    @Test
    fun refundOrderOpensItsRefundAndAgreeingReloadsTheOrders() {
        myOrders()
        val list = driver.view<RecyclerView>(R.id.recycler)
        // Row 2 is the refund order; tapping the row itself opens its refund details.
        row(list, 2).performClick()
        val detail = driver.follow() as OrderDetailActivity
        assertEquals("SO202403130003", driver.calls("GetRefundInfo").single().field("o_dh"))
        assertTrue(driver.texts().containsAll(listOf("孙八", "58.00元", "RF202403140001", "商品破损")))

        driver.click(R.id.agree_refund)

        assertEquals("SO202403130003", driver.calls("AgreeRefund").single().field("o_dh"))
        assertEquals("退款成功", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
        // Two order requests: the first load and the reload after the refund is agreed.
        assertEquals(2, driver.calls("GetShopOrder").size)
    }

    @Test
    fun shippingNeedsACourierAndANumber() {
        myOrders()
        row(driver.view(R.id.recycler), 0).findViewById<View>(R.id.btn_buy).performClick()
        driver.follow()
        // Submitting without a courier shows a toast and sends no shipping request.
        driver.click(R.id.btn_add)
        assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.calls("FillInOddNums").isEmpty())
    }

    @Test
    fun aRefusedRefundKeepsTheScreenOpen() {
        // Status "0" on AgreeRefund leaves the detail screen open and triggers no reload, so the
        // order count stays at 1.
        driver.answer("DtShop/AgreeRefund", """{"status":"0","msg":"退款失败","data":""}""")
        myOrders()
        row(driver.view(R.id.recycler), 2).performClick()
        val detail = driver.follow()
        driver.click(R.id.agree_refund)
        assertFalse(detail.isFinishing)
        assertEquals(1, driver.calls("GetShopOrder").size)
    }

    // ---- write-off

    /** Opens the scanner from the home tab and hands it [content] as if the camera had read it. */
    private fun scan(content: String): Activity {
        val home = driver.home("0")
        driver.click(R.id.cl_right)
        // The request keeps both the Intent and its request code, so the result can be delivered
        // back to the home screen later.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(CustomScannerActivity::class.java.name, request.intent.component!!.className)
        val scanner = driver.start(request.intent)
        // The scanner beeps on a result; Robolectric's player plays any sound it is told of.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val view = scanner.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner).barcodeView
        // Reflection reads BarcodeView's private callback field. The test then feeds it a result
        // directly, as the camera would.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(view) as BarcodeCallback
        // The Result carries only the text and the QR_CODE format, with no raw bytes or result
        // points.
        callback.barcodeResult(BarcodeResult(Result(content, null, null, BarcodeFormat.QR_CODE), null))
        driver.idle()
        // The scanner finishes itself once it has read a code.
        assertTrue(scanner.isFinishing)
        // Drops the scanner's own start and its camera-permission request from the started list.
        while (shadowOf(home).nextStartedActivity != null) Unit
        // Delivers the scanner's result code and Intent to the home activity, as the system would
        // on return.
        shadowOf(home).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        driver.idle()
        return home
    }

    @Test
    fun scannedOrderCodeIsWrittenOff() {
        // The scanned text holds o_dh=DD202403150001. The home screen takes the order number from
        // it and starts the write-off screen. A bare o_dh=... text works too, as
        // aRefusedWriteOffStaysOnTheOrder shows.
        val home = scan("https://pay.example/verify?o_dh=DD202403150001")
        driver.start(shadowOf(home).nextStartedActivity) as VerificationActivity
        assertEquals("DD202403150001", driver.calls("GetOrderConfirm").single().field("o_dh"))
        assertTrue(driver.texts().containsAll(listOf("58.00元", "53.00元", "双人套餐")))

        driver.click(R.id.bt_next)

        // bt_next sends the write-off for the same order and then opens the result screen.
        assertEquals("DD202403150001", driver.calls("ExecOrderConfirm").single().field("o_dh"))
        assertTrue(driver.follow() is VerificationFinalActivity)
        assertTrue(driver.texts().contains("核销成功"))
    }

    @Test
    fun scanWithoutAnOrderCodeOnlyWarns() {
        val home = scan("http://127.0.0.1/other")
        assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast())
        // Text without o_dh starts no screen; only the toast appears.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun aRefusedWriteOffStaysOnTheOrder() {
        // Status "0" on the write-off keeps the order screen open, and nothing is started from it.
        driver.answer("DtShop/ExecOrderConfirm", """{"status":"0","msg":"订单已核销","data":""}""")
        val home = scan("o_dh=DD202403150001")
        val screen = driver.start(shadowOf(home).nextStartedActivity)
        driver.click(R.id.bt_next)
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    // ---- statistics

    private fun chart(f: Fragment, id: Int): AAChartModel =
        AAChartView::class.java.getDeclaredField("chartModel").apply { isAccessible = true }
            .get(f.requireView().findViewById(id)) as AAChartModel

    @Test
    fun statisticsTabShowsTotalsChartsAndDetailLists() {
        val home = driver.home("0")
        val stats = tab(R.id.rb_message, MessageFragment::class.java)
        assertTrue(texts(stats.requireView()).containsAll(listOf("86520.00", "568.00", "1536", "45", "6")))
        // The default range shows seven categories, and the second chart has three series.
        assertEquals(7, chart(stats, R.id.chartView).categories.size)
        assertEquals(3, chart(stats, R.id.chartView_2).series.size)

        stats.requireView().findViewById<View>(R.id.tv_month).performClick()
        driver.idle()
        // tv_month switches the collection figures to 30 days, while the client figures still
        // request 7.
        assertEquals("30", driver.calls("CollectionStatistics").last().field("days"))
        assertEquals("7", driver.calls("ClientStatistics").last().field("days"))

        stats.requireView().findViewById<View>(R.id.tv_more).performClick()
        driver.follow() as MoneyStatsActivity
        assertTrue(driver.texts().containsAll(listOf("收款统计", "2024-03-15", "655.00", "18")))
        driver.view<TabLayout>(R.id.tl_tab).let { it.selectTab(it.getTabAt(1)) }
        driver.idle()
        // The second tab loads monthly data starting from page 1.
        assertEquals("1", driver.calls("ShopDataMonthly").single().field("pageIndex"))

        stats.requireView().findViewById<View>(R.id.tv_more_2).performClick()
        // The people-stats screen is started through the host activity, so its Intent is read from
        // home.
        open(home) as PeopleStatsActivity
        assertTrue(driver.texts().containsAll(listOf("客户统计", "49", "14")))
    }

    // ---- mine tab

    @Test
    fun mineTabShowsTheShopAndSwitchesToTheShopperSide() {
        driver.home("0")
        val mine = tab(R.id.rb_mine, MineFragment::class.java)
        assertTrue(texts(mine.requireView()).containsAll(listOf("示例门店", "13800000000", "36", "128", "示例用户")))

        mine.requireView().findViewById<View>(R.id.ll_handoff).performClick()
        driver.idle()
        okInDialog()

        // After confirming the switch, the stored token is the user token, user is "1", and
        // shop_id is empty.
        assertEquals("sample-token-user", StorageAppInfoUtil.getInfo("token", driver.app))
        assertEquals("1", StorageAppInfoUtil.getInfo("user", driver.app))
        assertEquals("", StorageAppInfoUtil.getInfo("shop_id", driver.app))
        assertEquals(UserHomeActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun switchingTheShopStoresItAndRestartsHome() {
        driver.home("0")
        driver.click(R.id.tv_handoff)
        driver.follow() as HandoffActivity
        val list = driver.view<RecyclerView>(R.id.recycler)
        assertTrue(texts(row(list, 1)).containsAll(listOf("示例二店", "示例市示例路9号")))

        row(list, 0).performClick()
        // Tapping row 0 sends no EditCurrentShop request; only row 1 sends one.
        assertTrue(driver.calls("EditCurrentShop").isEmpty())
        row(list, 1).performClick()
        driver.idle()

        assertEquals("2002", driver.calls("EditCurrentShop").single().field("shopID"))
        assertEquals("2002", StorageAppInfoUtil.getInfo("shop_id", driver.app))
        val home = started()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // The flags are exactly NEW_TASK and CLEAR_TASK, so the home screen starts in a new task
        // with the earlier screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
    }

    @Test
    fun shareImageAndMemberListsOpenFromMine() {
        val home = driver.home("0")
        val mine = tab(R.id.rb_mine, MineFragment::class.java)
        mine.requireView().findViewById<View>(R.id.ll_share).performClick()
        driver.follow() as ShareImageActivity
        assertTrue(driver.texts().contains("示例门店"))
        // The share screen draws a QR bitmap into iv_code.
        assertNotNull((driver.view<ImageView>(R.id.iv_code).drawable as BitmapDrawable).bitmap)
        driver.click(R.id.iv_back)
        // The back button finishes the share screen.
        assertTrue(driver.current!!.isFinishing)

        mine.requireView().findViewById<View>(R.id.ll_vip).performClick()
        open(home) as VipListActivity
        assertTrue(driver.texts().containsAll(listOf("店铺会员", "会员甲")))
        mine.requireView().findViewById<View>(R.id.ll_fans).performClick()
        open(home)
        assertTrue(driver.texts().containsAll(listOf("店铺粉丝", "粉丝乙")))
        // The fans list is requested once.
        assertEquals(1, driver.calls("GetShopFans").size)
    }

    @Test
    fun anUnapprovedShopIgnoresGridTapsAndLoadsNoFigures() {
        // The reply file is read from the working directory. The replace matches the exact text
        // "approve_state": "2", spacing included, and does nothing if the file is formatted
        // differently.
        val info = java.io.File("stubs/server/data/Agent/GetUserInfo.json").readText()
        driver.answer("Agent/GetUserInfo", info.replace("\"approve_state\": \"2\"", "\"approve_state\": \"1\""))
        driver.home("0")
        // With approve_state "1", a grid tap starts nothing. The task card and progress bar stay
        // hidden, and no daily figures are requested.
        row(driver.view(R.id.recycler_home), 1).performClick()
        assertNull(shadowOf(driver.current).nextStartedActivity)
        assertEquals(View.GONE, driver.view<View>(R.id.cl_task).visibility)
        assertFalse(driver.view<View>(R.id.progressBar).isShown)
        assertTrue(driver.calls("RealTimeDataDaily").isEmpty())
    }
}
