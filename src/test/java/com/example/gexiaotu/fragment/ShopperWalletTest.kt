/*
 * Robolectric tests walk the shopper's mine tab and the wallet screens it leads to through an
 * AppDriver, and check the texts shown, the fields of the calls the driver recorded, toasts, and
 * which activity each tap asked for. A tap only records an intent on the activity's shadow. open
 * and next then start that intent through the driver, while started reads only its class name, so
 * the current screen stays in front. row lays a list out at a fixed size before searching its
 * children, and enterPayPassword and pick work the pay-password popup and the options dialog by
 * the labels of their views. Each test first reshapes the replies it needs with answer or change,
 * then makes the call they affect.
 */
package com.example.gexiaotu.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.CouponsQuotaActivity
import com.example.gexiaotu.activity.ExclusiveActivity
import com.example.gexiaotu.activity.GeneralQuotaActivity
import com.example.gexiaotu.activity.GetCouponsActivity
import com.example.gexiaotu.activity.GiveExclusiveActivity
import com.example.gexiaotu.activity.GiveQuotaActivity
import com.example.gexiaotu.activity.GiveQuotaListActivity
import com.example.gexiaotu.activity.MonthActivity
import com.example.gexiaotu.activity.MyCouponsActivity
import com.example.gexiaotu.activity.MyCouponsLogsActivity
import com.example.gexiaotu.activity.NewUserCouponsQuotaActivity
import com.example.gexiaotu.activity.PutRedPacketActivity
import com.example.gexiaotu.activity.RechargeDetailActivity
import com.example.gexiaotu.activity.RechargeMoneyActivity
import com.example.gexiaotu.activity.RedPacketDetailActivity
import com.example.gexiaotu.activity.RedPacketManagerActivity
import com.example.gexiaotu.activity.SetPayPasswordActivity
import com.example.gexiaotu.activity.ShareRedPacketActivity
import com.example.gexiaotu.activity.ShopCouponsQuotaActivity
import com.example.gexiaotu.activity.ShopExclusiveActivity
import com.example.gexiaotu.activity.UserBalanceDetailActivity
import com.example.gexiaotu.activity.UserDividendsActivity
import com.example.gexiaotu.activity.UserDividendsDetailActivity
import com.example.gexiaotu.event.CouponsEvent
import com.example.gexiaotu.event.EditUserEvent
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The shopper's "mine" tab and the wallet screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp") // tall enough that the flat layouts leave their lists room
class ShopperWalletTest {
    /**
     * JUnit creates a new instance of the class for each test, so every test gets a fresh driver,
     * which tearDown stops.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.stop()

    /**
     * Starts home with "1", taps the mine tab, and returns whatever the driver then holds as
     * current. That screen is still home, because the tab is a fragment.
     */
    private fun openMine(): Activity {
        driver.home("1")
        driver.click(R.id.rb_mine)
        return driver.current!!
    }

    /** Taps [id] on [from] and starts the screen that tap asked for. */
    private fun open(from: Activity, id: Int): Activity {
        // The click only queues an intent on the shadow. The returned activity is the new screen,
        // not from.
        from.findViewById<View>(id).performClick()
        driver.idle()
        return next(from)
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each tap can be followed
     * only once. If nothing was started, !! throws.
     */
    private fun next(from: Activity): Activity = driver.start(shadowOf(from).nextStartedActivity!!)

    /**
     * This also pops the queued intent, but starts nothing, so the caller stays current. It gives
     * null when no activity was asked for, which the failure test relies on.
     */
    private fun started(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /** The row of [list] that shows [text] (laid out like a screen). */
    private fun row(list: RecyclerView, text: String): View {
        // A RecyclerView has no child views until it is measured and laid out. Without this,
        // childCount is 0 and first throws NoSuchElementException. Only rows that fit in the exact
        // 1080x1920 area get bound, so the text must be in one of those.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Matches each laid-out child against driver.texts of that child and takes the first that
        // contains the text.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { driver.texts(it).contains(text) }
    }

    private fun tapRow(list: RecyclerView, text: String) {
        row(list, text).performClick()
        driver.idle()
    }

    /** Fails with the screen's texts unless it shows all of [texts]. */
    private fun shows(vararg texts: String) {
        driver.wait(Duration.ofMillis(100)) // a frame: the lists are laid out
        val shown = driver.texts()
        // containsAll compares whole strings, so an expected text must equal a shown one exactly,
        // including the newline in labels such as "获得\n80.00". On failure, the message lists
        // everything that was shown.
        assertTrue(shown.toString(), shown.containsAll(texts.toList()))
    }

    private fun type(edit: Int, text: String) {
        // setText fires the field's text watchers at once. Idling then lets any request they
        // start, such as the receiver check, come back before the next step.
        driver.view<EditText>(edit).setText(text)
        driver.idle()
    }

    /** Types [digits] on the pay-password popup's own keypad. */
    private fun enterPayPassword(digits: String) {
        // Takes the last popup the app showed. It fails here if none was shown, or if the last one
        // has already closed.
        val popup = shadowOf(driver.app).latestPopupWindow!!
        assertTrue(popup.isShowing)
        for (d in digits) {
            // Keys are found by their label, not by id. first throws if the keypad has no key
            // whose text is that digit.
            keys(popup.contentView).first { it.text.toString() == d.toString() }.performClick()
        }
        driver.idle()
    }

    /**
     * Collects every TextView depth-first in child order, including Buttons and EditTexts, which
     * are TextViews. A ViewGroup's own text is never collected.
     */
    private fun keys(root: View): List<TextView> =
        if (root is ViewGroup) (0 until root.childCount).flatMap { keys(root.getChildAt(it)) }
        else listOfNotNull(root as? TextView)

    /** Picks row [index] on the options picker and confirms. */
    private fun pick(index: Int) {
        // Uses the decor view of the dialog the driver reports, so the picker and its buttons are
        // searched together.
        val root = driver.dialog()!!.window!!.decorView
        // Returns the first NumberPicker found depth-first, or null if there is none.
        fun find(v: View): NumberPicker? = v as? NumberPicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // NumberPicker.setValue does not call the value-change listener, so nothing reacts to the
        // pick until 确定 is tapped.
        find(root)!!.value = index
        keys(root).first { it.text.toString() == "确定" }.performClick()
        driver.idle()
    }

    @Test
    fun mineTabShowsTheUserAndOpensItsEntries() {
        // Replaces the empty l_agency list in the GetUserInfo reply with two entries. That is why
        // both area names are expected on screen below.
        driver.change("LoginRegist/GetUserInfo", "\"l_agency\": []",
            "\"l_agency\": [{\"agency_areaName\": \"西湖区\", \"agency_type\": \"4\"}, {\"agency_areaName\": \"滨江区\", \"agency_type\": \"5\"}]")
        val home = driver.home("1")
        driver.view<View>(R.id.rb_mine).performClick()
        (home as FragmentActivity).supportFragmentManager.executePendingTransactions() // the tab is up, GetUserInfo not answered yet
        assertFalse(driver.view<View>(R.id.cl_tool_9).isShown) // 申请业务员 waits for the user's level
        // Idling lets GetUserInfo answer. Only after that are the name, the share and the area
        // rows expected.
        driver.idle()

        shows("示例用户", "13800000000", "40%", "专享额度", "赠送额度", "充值金", "优惠券", "西湖区", "滨江区")
        // each digit of the points (520) and the balance (12.80) is a row of its own
        for (id in listOf(R.id.recycler_top, R.id.recycler_bot)) {
            val digits = driver.view<RecyclerView>(id)
            // Comparing the adapter's count with the attached children shows that every digit row
            // was laid out, not just some of them.
            assertEquals(digits.adapter!!.itemCount, digits.childCount)
        }
        // Opening the tab made one GetUserBonusTask call. The pull-to-refresh with a 2 s wait must
        // make exactly one more.
        assertEquals(1, driver.calls("Index/GetUserBonusTask").size)
        driver.view<SmartRefreshLayout>(R.id.srl_refresh).autoRefresh()
        driver.wait(Duration.ofSeconds(2))
        assertEquals(2, driver.calls("Index/GetUserBonusTask").size)
        // The four account rows whose titles are tapped at the end of this test.
        assertEquals(4, driver.view<RecyclerView>(R.id.recycler_home).adapter!!.itemCount)
        // The new reply carries only a name and a level. After EditUserEvent, tv_name must show
        // that name, so the event has to reload the user info.
        driver.answer("LoginRegist/GetUserInfo", """{"status":"1","msg":"","data":{"m_UserInfo":{"u_name":"新昵称","u_level":"1"}}}""")
        EventBus.getDefault().post(EditUserEvent())
        driver.idle()
        // Looks up the mine fragment by type, because tv_name is read from its own view.
        // requireView throws if that view was never created.
        val mine = home.supportFragmentManager.fragments.first { it is UserMineFragment }.requireView()
        assertEquals("新昵称", mine.findViewById<TextView>(R.id.tv_name).text.toString())

        val entries = mapOf(R.id.btn_put_red_packet to PutRedPacketActivity::class, R.id.btn_use_coupon to CouponsQuotaActivity::class,
            R.id.view_click to UserDividendsActivity::class, R.id.cl_tool_5 to MyCouponsActivity::class)
        // started only reads and pops the intent, so home stays in front and every entry is
        // clicked from the same screen.
        for ((id, screen) in entries) {
            driver.click(id)
            assertEquals(screen.java.name, started(home))
        }
        // The 优惠券 row and cl_tool_5 lead to the same coupons screen.
        val accounts = driver.view<RecyclerView>(R.id.recycler_home)
        val rows = mapOf("充值金" to RechargeMoneyActivity::class, "专享额度" to ExclusiveActivity::class,
            "赠送额度" to GiveQuotaListActivity::class, "优惠券" to MyCouponsActivity::class)
        for ((title, screen) in rows) {
            tapRow(accounts, title)
            assertEquals(screen.java.name, started(home))
        }
    }

    @Test
    fun rechargeShowsStoredValueShopsTotalsAndHistoryByType() {
        val home = openMine()
        tapRow(driver.view(R.id.recycler_home), "充值金")
        val recharge = next(home)

        shows("100.00", "20.00", "示例充值店", "￥88.00", "￥12.00")
        // Checks only the latest GetShopStoreList call, which must ask for sort "desc".
        assertEquals("desc", driver.calls("UserInfo/GetShopStoreList").last().field("sort"))
        tapRow(driver.view(R.id.recycler), "示例充值店")
        next(recharge)
        assertTrue(driver.current is RechargeDetailActivity)
        // s_id 3001 belongs to the shop row tapped above, and it must be the only details request.
        assertEquals("3001", driver.calls("UserInfo/GetShopStoreDetails").single().field("s_id"))
        shows("50.00充值金")

        // tv_detail is found on the recharge screen itself, so this works even though the detail
        // screen is now current.
        open(recharge, R.id.tv_detail)
        assertEquals(1, driver.calls("UserInfo/GetStoreRecord").size)
        shows("30.00充值金")
    }

    @Test
    fun balanceDetailShowsSumsAndFiltersByDirection() {
        val home = openMine()
        tapRow(driver.view(R.id.recycler_home), "专享额度")
        // home opens the exclusive screen, and its tv_detail opens the balance detail.
        open(next(home), R.id.tv_detail)

        assertTrue(driver.current is UserBalanceDetailActivity)
        shows("收支明细", "获得10.00", "使用0.00", "+10.00")
        driver.click(R.id.tv_use)
        // The first load sends an empty direct. Tapping 使用 reloads with "-1".
        assertEquals(listOf("", "-1"), driver.calls("UserInfo/GetAloneDetails").map { it.field("direct") })
    }

    @Test
    fun exclusiveRedPacketGoesToTheCheckedUserAfterThePayPassword() {
        val home = openMine()
        driver.click(R.id.btn_put_red_packet)
        next(home)
        shows("5%")
        assertFalse(driver.view<View>(R.id.et_red_packet_receiver).isShown) // 拼手气红包 at the start: a count, no receiver

        driver.click(R.id.tv_red_packet_type)
        // The option is looked up in the popup's content view, because it is not part of the
        // activity's own layout.
        shadowOf(driver.app).latestPopupWindow!!.contentView.findViewById<View>(R.id.tv_red_packet_exclusive).performClick()
        type(R.id.et_red_packet_receiver, "13900000000")
        // Typing the phone must trigger exactly one CheckUserInfo call, with the number as
        // keyword. The checked user's name then appears beside the avatar.
        assertEquals("13900000000", driver.calls("UserInfo/CheckUserInfo").single().field("keyword"))
        assertEquals("收款用户", driver.view<TextView>(R.id.tv_avatar_name).text.toString())
        type(R.id.et_red_packet_amount, "6")
        driver.click(R.id.btn_address_save)
        // Nothing is sent until the six digits are entered on the popup keypad.
        enterPayPassword("123456")

        val send = driver.calls("RedPacket/SendRed_Exclusive").single()
        // subsidy_rate 5 matches the 5% shown when the screen opened. The password goes out as
        // Md5.getMD516 of the digits, never as the digits themselves. r_name is the default
        // greeting, since none was typed.
        assertEquals(listOf("1002", "6", "5", Md5.getMD516("123456"), "恭喜发财，大吉大利"),
            listOf("to_u_id", "amount", "subsidy_rate", "pay_pwd", "r_name").map { send.field(it) })
        assertTrue(driver.follow() is ShareRedPacketActivity)
        // The order number from the send is the one the share screen asks about.
        assertEquals("R202612170001", driver.calls("RedPacket/GetShareRedInfo").single().field("r_o_dh"))
        shows("专属红包", "6.00", "仅限收款用户可领取", "2026-12-18 10:00:00前到期")
        driver.click(R.id.iv_share_wechat) // the sample's share_img is "": Picasso threw "Path must not be empty."
        // The share tap must leave the screen open rather than finish it.
        assertFalse(driver.current!!.isFinishing)
    }

    @Test
    fun redPacketRecordsShowSentAndReceivedAndOpenADetailWithItsCountDown() {
        val home = openMine()
        driver.click(R.id.btn_put_red_packet)
        // home opens the red-packet screen, and its tv_right opens the records manager.
        val manager = open(next(home), R.id.tv_right)

        assertTrue(manager is RedPacketManagerActivity)
        shows("示例用户共发出", "发出红包：1个", "示例用户共领到", "周末快乐")
        // The sent records are in RedPacketLeftFragment's list. Its row is found by the amount
        // 6.00.
        val left = (manager as FragmentActivity).supportFragmentManager.fragments.first { it is RedPacketLeftFragment }
        tapRow(left.requireView().findViewById(R.id.recycler), "6.00")
        assertTrue(next(manager) is RedPacketDetailActivity)
        assertEquals("R202612170001", driver.calls("RedPacket/GetRed_DetailByOrder").single().field("r_o_dh"))
        // While the packet can still be claimed, the detail screen shows its countdown.
        assertEquals(View.VISIBLE, driver.view<View>(R.id.timer_view).visibility)
        shows("示例用户的红包", "0/1", "6.00")
        // Flips robFlag from "0" to "1" in the detail reply. Tapping the same row again then opens
        // a second detail screen built from that reply.
        driver.change("RedPacket/GetRed_DetailByOrder", "\"robFlag\": \"0\"", "\"robFlag\": \"1\"")
        tapRow(left.requireView().findViewById(R.id.recycler), "6.00")
        next(manager)
        assertFalse(driver.view<View>(R.id.tv_money).isShown) // expired: 红包已失效 without sender, greeting or amount
    }

    @Test
    fun couponOfAnActivityIsTakenOnce() {
        val home = driver.home("1")
        // CAMERA is granted first. The scan tap is then expected to start an activity for a
        // result.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA)
        driver.click(R.id.iv_sao)
        // Feeds the scanner's result back as SCAN_RESULT. c_id=701 in the scanned url becomes the
        // c_id sent by DrawVoucher.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "https://example.com/Voucher?c_id=701"))
        driver.idle()
        assertTrue(next(home) is GetCouponsActivity)
        shows("满50减10券", "10", "满50元可用")

        // Sets is_draw "1" before drawing. The second tap below must then make no second
        // DrawVoucher call.
        driver.answer("Voucher/GetVoucherActive", """{"status":"1","msg":"","data":{"c_name":"满50减10券","c_flag":"1","is_draw":"1"}}""")
        driver.click(R.id.btn_get_coupons)
        assertEquals("701", driver.calls("Voucher/DrawVoucher").single().field("c_id"))
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        driver.click(R.id.btn_get_coupons)
        assertEquals(1, driver.calls("Voucher/DrawVoucher").size)
        // One GetVoucherActive call on opening and one after the draw: the screen reloads the
        // coupon once it has been taken.
        assertEquals(2, driver.calls("Voucher/GetVoucherActive").size)
    }

    @Test
    fun myCouponsTheirLogsAndMonthlyTotals() {
        val home = openMine()
        driver.click(R.id.cl_tool_5)
        val coupons = next(home)
        shows("满50减10券", "示例门店", "使用范围：全店通用")
        // The list first loads with state "1".
        assertEquals("1", driver.calls("Voucher/GetMyVoucher").single().field("state"))
        driver.answer("Voucher/GetMyVoucher", """{"status":"1","msg":"","data":[{"v_name":"新领的券","shop_name":"示例门店"}]}""")
        EventBus.getDefault().post(CouponsEvent())
        driver.idle()
        shows("新领的券")
        // After CouponsEvent the old coupon is gone, so the reload replaces the list instead of
        // appending to it.
        assertFalse(driver.texts().contains("满50减10券"))

        val logs = open(coupons, R.id.iv_icon)
        assertTrue(logs is MyCouponsLogsActivity)
        driver.click(R.id.tv_people_right)
        // The tab tap leaves two GetMyVoucher calls as the last ones, with states "2" then "3".
        assertEquals(listOf("2", "3"), driver.calls("Voucher/GetMyVoucher").takeLast(2).map { it.field("state") })
        assertTrue(open(logs, R.id.tv_go) is MonthActivity)
        // The monthly totals screen starts at page 1.
        assertEquals("1", driver.calls("UserInfo/MonthlyTeamTotal").single().field("pageIndex"))
        shows("2026-11", "￥320.00")
    }

    @Test
    fun consumptionQuotaByTypeFromThePicker() {
        val home = openMine()
        driver.click(R.id.btn_use_coupon)
        next(home)
        // The labels carry a newline between word and sum, as the app lays them out.
        shows("66.00", "获得\n80.00", "使用\n14.00", "+8.00")

        driver.click(R.id.tv_all)
        pick(1)
        assertEquals("零售", driver.view<TextView>(R.id.tv_all).text.toString())
        // Worked example: picker row 1 is shown as 零售, and it is sent as sourceTypeID "2".
        assertEquals("2", driver.calls("UserInfo/GetConsumeSum").last().field("sourceTypeID"))
        driver.click(R.id.tv_use)
        val list = driver.calls("UserInfo/GetConsumeList").last()
        // Switching to 使用 keeps the chosen type. The list is asked for with direct "-1" and
        // sourceTypeID "2".
        assertEquals(listOf("-1", "2"), listOf(list.field("direct"), list.field("sourceTypeID")))
    }

    @Test
    fun generalShopAndNewUserQuotasShowTheirSums() {
        // Nothing in the app starts these three screens; they are started as the others are.
        driver.home("1")
        // Each screen is started by an explicit intent with no extras, which makes it the current
        // screen.
        driver.start(Intent(driver.app, GeneralQuotaActivity::class.java))
        shows("12.00", "获得20.00", "使用8.00", "+20.00")

        driver.start(Intent(driver.app, ShopCouponsQuotaActivity::class.java))
        shows("获得\n9.00", "+9.00")
        driver.click(R.id.tv_sort)
        pick(1)
        // On this screen, picker row 1 is sent as sourceTypeID "12".
        assertEquals("12", driver.calls("UserInfo/ShopRewardDetailByType").last().field("sourceTypeID"))

        driver.start(Intent(driver.app, NewUserCouponsQuotaActivity::class.java))
        shows("获得\n7.00", "+7.00")
        // Across all three screens, the consumption types were requested just once.
        assertEquals(1, driver.calls("Financial/GetConsumeType").size)
    }

    @Test
    fun exclusiveQuotaIsGivenToACheckedUserWithThePayPassword() {
        val home = openMine()
        tapRow(driver.view(R.id.recycler_home), "专享额度")
        val exclusive = next(home)
        shows("30.00", "10.00专属额度", "示例门店")
        tapRow(driver.view(R.id.recycler), "示例门店")
        val shop = next(exclusive)
        assertTrue(shop is ShopExclusiveActivity)
        shows("￥30.00", "将过期(￥10.00)", "消费赠送")

        // The gift button sits inside the row, so the row is laid out and found first, then the
        // button itself is clicked.
        row(driver.view(R.id.recycler), "消费赠送").findViewById<View>(R.id.iv_give).performClick()
        driver.idle()
        assertTrue(next(shop) is GiveQuotaActivity)
        shows("10.00", "单次最多赠送10元")
        type(R.id.et_receiver_id, "13900000000")
        assertEquals("收款用户", driver.view<TextView>(R.id.tv_user_name).text.toString())
        type(R.id.et_card_num, "5")
        // This reply is prepared before giving. It is what the shop screen must show once the gift
        // succeeds: 25.00 after giving 5 from 30.00.
        driver.answer("UserInfo/GetShopAloneSum", """{"status":"1","msg":"","data":{"shop_name":"示例门店","total_left":"25.00","will_expire":"5.00"}}""")
        driver.click(R.id.btn_give)
        enterPayPassword("654321")

        val give = driver.calls("UserInfo/AloneLeftTransfer").single()
        assertEquals(listOf("501", "13900000000", "5", Md5.getMD516("654321")),
            listOf("acc_id", "to_u_zh", "amount", "pwd").map { give.field(it) })
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast())
        // A successful gift closes the give screen.
        assertTrue(driver.current!!.isFinishing)
        // The shop screen, read directly, shows the new total, so it must reload its sum once the
        // gift is done.
        assertEquals("￥25.00", shop.findViewById<TextView>(R.id.tv_shop_money).text.toString())
    }

    @Test
    fun givenQuotaListOpensTheShopsGifts() {
        val home = openMine()
        tapRow(driver.view(R.id.recycler_home), "赠送额度")
        val list = next(home)
        shows("15.00", "赠送门店", "最近到期：2027-01-15")

        tapRow(driver.view(R.id.recycler), "赠送门店")
        assertTrue(next(list) is GiveExclusiveActivity)
        // s_id 2002 belongs to the shop row tapped above.
        assertEquals("2002", driver.calls("UserInfo/GetShopGiveItem").single().field("s_id"))
        shows("好友赠送", "获得时间：2026-12-10")
    }

    @Test
    fun dividendsByStateAndTheirDetail() {
        val home = openMine()
        driver.click(R.id.view_click)
        val dividends = next(home)
        shows("520", "36.00", "订单号：B202612010001")

        val tabs = driver.view<TabLayout>(R.id.tl_tab)
        tabs.getTabAt(1)!!.select()
        driver.idle()
        // Opening loads with task_zt "0". Selecting tab 1 makes one more call, with "1".
        assertEquals(listOf("0", "1"), driver.calls("Index/GetUserBonusTaskList").map { it.field("task_zt") })
        tapRow(driver.view(R.id.recycler), "订单号：B202612010001")
        assertTrue(next(dividends) is UserDividendsDetailActivity)
        // The detail is asked for by the order number of the tapped row.
        assertEquals("B202612010001", driver.calls("Index/GetUserBonusDetailList").single().field("o_dh"))
        shows("奖励明细", "分红", "12.00")
    }

    // Rules and error paths

    @Test
    fun redPacketChecksCountAndAmountBeforeAskingThePassword() {
        driver.home("1")
        driver.start(Intent(driver.app, PutRedPacketActivity::class.java))
        driver.click(R.id.btn_address_save)
        // With nothing typed, the count is checked before the amount.
        assertEquals("请输入红包个数", ShadowToast.getTextOfLatestToast())
        type(R.id.et_red_packet_count, "3")
        Thread.sleep(650) // the button ignores a second tap within 600 ms
        driver.click(R.id.btn_address_save)
        assertEquals("请输入红包金额", ShadowToast.getTextOfLatestToast())
        // No pay-password popup may be showing. takeIf ignores a popup left over from earlier that
        // has since closed.
        assertNull(shadowOf(driver.app).latestPopupWindow?.takeIf { it.isShowing })
    }

    @Test
    fun ordinaryRedPacketSendsCountTimesAmountAndAFailedSendStays() {
        driver.home("1")
        // The failing reply is set before the screen starts, so the send below gets status "0".
        driver.answer("RedPacket/SendRed_Ordinary", """{"status":"0","msg":"支付密码错误","data":""}""")
        val screen = driver.start(Intent(driver.app, PutRedPacketActivity::class.java))
        driver.click(R.id.tv_red_packet_type)
        // Switches to the ordinary type, where the total is count times amount.
        shadowOf(driver.app).latestPopupWindow!!.contentView.findViewById<View>(R.id.tv_red_packet).performClick()
        type(R.id.et_red_packet_count, "3")
        type(R.id.et_red_packet_amount, "2.505")
        // Worked example: "2.505" is cut to "2.50", truncated rather than rounded. The total is 3
        // × 2.50 = 7.50.
        assertEquals("2.50", driver.view<EditText>(R.id.et_red_packet_amount).text.toString())
        assertEquals("7.50", driver.view<TextView>(R.id.tv_red_packet_total_amount).text.toString())
        driver.click(R.id.btn_address_save)
        enterPayPassword("111111")

        val send = driver.calls("RedPacket/SendRed_Ordinary").single()
        // amount carries the total, 7.50, not the 2.50 for each packet.
        assertEquals(listOf("3", "7.50"), listOf(send.field("r_number"), send.field("amount")))
        // After the failed send, no screen is started, so the user stays here.
        assertNull(started(screen))
    }

    @Test
    fun aRedPacketAmountOfZeroOrALoneDotMakesNoTotal() {
        driver.home("1")
        driver.start(Intent(driver.app, PutRedPacketActivity::class.java))
        val total = driver.view<TextView>(R.id.tv_red_packet_total_amount)
        type(R.id.et_red_packet_count, "3")
        type(R.id.et_red_packet_amount, "5")
        type(R.id.et_red_packet_amount, "0")
        assertEquals("0.00", total.text.toString()) // kept "5", which the send took as the amount

        driver.click(R.id.tv_red_packet_type)
        // Switches to the ordinary type before typing the values again.
        shadowOf(driver.app).latestPopupWindow!!.contentView.findViewById<View>(R.id.tv_red_packet).performClick()
        type(R.id.et_red_packet_count, "3")
        type(R.id.et_red_packet_amount, ".") // NumberFormatException in the amount watcher
        type(R.id.et_red_packet_count, "4") // and in the count watcher
        // After the exceptions, the total must still read "0.00".
        assertEquals("0.00", total.text.toString())
    }

    @Test
    fun withoutAPayPasswordGivingOpensItsSetting() {
        driver.home("1")
        // Stores flag_pwd "0" before the screen starts.
        StorageAppInfoUtil.putInfo(driver.app, "flag_pwd", "0")
        val screen = driver.start(Intent(driver.app, GiveQuotaActivity::class.java).putExtra("id", "501"))
        driver.click(R.id.btn_give)
        // With no receiver typed, the receiver is checked first.
        assertEquals("请输入接收人", ShadowToast.getTextOfLatestToast())
        type(R.id.et_receiver_id, "13900000000")
        type(R.id.et_card_num, "5")
        Thread.sleep(650) // the button ignores a second tap within 600 ms
        driver.click(R.id.btn_give)

        assertEquals("请先设置操作密码", ShadowToast.getTextOfLatestToast())
        assertEquals(SetPayPasswordActivity::class.java.name, started(screen))
        // Without a pay password, the transfer is never sent. The screen only opens the password
        // setting.
        assertFalse(driver.calls("UserInfo/AloneLeftTransfer").isNotEmpty())
    }
}
