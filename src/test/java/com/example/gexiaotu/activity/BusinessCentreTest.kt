/*
 * Robolectric tests drive the shopper's business-centre screens through AppDriver against the
 * sample server data. Each test opens a screen from the home "mine" tab and taps, types or picks.
 * It then checks the texts shown, the latest toast, which screens start or finish, and the fields
 * of the requests recorded per endpoint. Private helpers cover the steps that plain driver calls
 * do not: following a screen started from an earlier activity, reading list rows once laid out,
 * typing on the pay popup's own keypad and confirming a picker dialog. Where a test needs other
 * data, it edits or replaces an endpoint's answer before the screen that loads it is opened.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.NumberPicker
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import android.widget.TextView
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.R
import com.example.gexiaotu.myUtils.Md5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Shopper business centre: wages, shops, code plates, agent's shops, clients. */
@RunWith(RobolectricTestRunner::class)
class BusinessCentreTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own driver and the requests
     * recorded by one test never reach another.
     */
    private val driver = AppDriver()

    /**
     * Stops the driver after each test, pass or fail, so no screen started by one test outlives
     * it.
     */
    @After
    fun tearDown() = driver.stop()

    /** The shopper home, its "mine" tab, then the entry [id] of that tab. */
    private fun fromMine(id: Int): Activity {
        // Opens the home screen first; the tab and the entry can only be tapped once it is
        // showing.
        driver.home("1")
        driver.click(R.id.rb_mine)
        driver.click(id)
        // Returns the screen that the entry's tap started, which the callers go on to use as the
        // base for open().
        return driver.follow()
    }

    /** Taps [id] on [screen] (an earlier screen) and starts what it opens. */
    private fun open(screen: Activity, id: Int): Activity {
        // The tap is made on the given screen rather than on the current one, so a test can return
        // to a screen it opened earlier, such as the centre, after going deeper.
        screen.findViewById<View>(id).performClick()
        driver.idle()
        // Robolectric keeps the intents each activity starts; taking the next one from this
        // screen's own queue also removes it, so a second open() from the same screen sees only
        // the newer start.
        return driver.start(shadowOf(screen).nextStartedActivity)
    }

    /** The texts shown once lists have been laid out. */
    private fun shown(): List<String> {
        // Gives the lists time to lay out their rows; reading the texts straight away could miss
        // rows not yet bound.
        driver.wait(Duration.ofMillis(100))
        return driver.texts()
    }

    private fun text(id: Int) = driver.view<TextView>(id).text.toString()

    /**
     * Only the newest toast is returned, so each check must follow the step that shows the toast
     * it expects.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Types [digits] on the pay-password popup's own keypad. */
    private fun typePassword(digits: String) {
        // Several windows can be open at once (the activity, the pay popup), so every root view is
        // searched for the keypad.
        val windows = WindowManagerGlobal.getInstance()
        // mapNotNull drops roots without a keypad and last() takes the most recently added one; if
        // no window has the keypad, last() throws and the test fails here.
        val keys = windows.viewRootNames.mapNotNull { windows.getRootView(it).findViewById<ViewGroup>(R.id.gl_keyboard) }.last()
        // Each digit is matched to a key by its label, not by its position; a digit with no key
        // makes first() throw.
        for (d in digits) {
            (0 until keys.childCount).map { keys.getChildAt(it) as TextView }
                .first { it.text == d.toString() }.performClick()
        }
        // Lets the popup act on the full password before the test reads the request it sent.
        driver.idle()
    }

    /** Row [position] of the list [id] on [screen], once laid out. */
    private fun row(screen: Activity, id: Int, position: Int = 0): View {
        // Same layout wait as shown(), so that the view holder for the row exists.
        driver.wait(Duration.ofMillis(100))
        // The holder is null for a row that is not laid out, for example one scrolled off screen,
        // and the !! then fails the test.
        return screen.findViewById<RecyclerView>(id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps [child] of list row [position] on [screen] and starts what it opens. */
    private fun openRow(screen: Activity, list: Int, child: Int, position: Int = 0): Activity {
        // The tap goes to a child view inside the row, since several row buttons open different
        // screens.
        row(screen, list, position).findViewById<View>(child).performClick()
        driver.idle()
        // As in open(), the started intent is read from the list's own screen.
        return driver.start(shadowOf(screen).nextStartedActivity)
    }

    /** The chart model drawn on the AAChart view [id]. */
    private fun chart(id: Int): AAChartModel = AAChartView::class.java.getDeclaredField("chartModel")
        .apply { isAccessible = true }.get(driver.view<AAChartView>(id)) as AAChartModel

    /** Picks [value] on the options picker dialog showing now and confirms it. */
    private fun pick(value: String) {
        // The picker is shown as a dialog, so its views live under the dialog window's decor view,
        // not the activity's.
        val root = driver.dialog()!!.window!!.decorView
        // Flattens the view tree depth-first, each parent before its children, so the wheel and
        // the buttons can be found at any depth.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val wheel = all(root).filterIsInstance<NumberPicker>().first()
        // The wheel is set by the index of the wanted label in its displayed values, e.g. "20" at
        // index 1 of ["10","20"] gives value 1.
        wheel.value = wheel.displayedValues.indexOf(value)
        // The confirm button is found by its label "确定".
        all(root).filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        // Lets the screen apply the picked value before the next tap.
        driver.idle()
    }

    /** Binds an Alipay account to the stored user of the sample data. */
    private fun bindAlipay() =
        driver.change("LoginRegist/GetUserInfo", "\"logoff\"", "\"alipay_id\": \"a@example.com\", \"alipay_name\": \"张三\", \"logoff\"")

    /**
     * The centre shows five totals in a fixed order: 120.50, 30.00, 888.00, 12 and 3. It also
     * shows the first level's privileges and tasks, and its entries open the earnings list, the
     * allowance page and the agency screen.
     */
    @Test
    fun businessCentreShowsTotalsAndOpensEarningsAndAllowance() {
        val centre = fromMine(R.id.cl_tool_1)

        assertTrue(centre is BusinessCenterActivity)
        assertEquals(listOf("120.50", "30.00", "888.00", "12", "3"),
            listOf(R.id.tv_money1, R.id.tv_money2, R.id.tv_money3, R.id.tv_money4, R.id.tv_money5).map { text(it) })
        // the first level's page: its heading, privileges and tasks
        assertTrue(shown().containsAll(listOf("V1 职位特权", "直推好友")))
        // Searches only inside recycler_text, so a "工资" elsewhere on screen would not satisfy this
        // check.
        assertTrue(driver.texts(driver.view(R.id.recycler_text)).contains("工资"))
        assertTrue(open(centre, R.id.bt_next) is EarningListActivity)
        assertTrue(shown().containsAll(listOf("2026-11", "50.00", "20.00")))
        assertTrue(open(centre, R.id.ll_subsidy) is SubsidyWagesActivity)
        assertEquals("30.00", text(R.id.tv_money))
        assertTrue(shown().containsAll(listOf("获得40.00", "使用10.00", "店铺津贴")))
        assertTrue(open(centre, R.id.iv_tool_4) is AgencyActivity)
    }

    /**
     * Cashing out wages: the sample user is given an Alipay account first, because without one the
     * submit is refused (see the next test).
     */
    @Test
    fun cashingOutWagesSendsAmountTypeAndHashedPasswordThenReloadsWages() {
        bindAlipay()
        val wages = open(fromMine(R.id.cl_tool_1), R.id.ll_wages)
        assertEquals("120.50", text(R.id.tv_money))
        assertTrue(shown().contains("月度工资"))
        driver.click(R.id.tv_get)
        // Tapping tv_get reloads the wage details with direct set to "1".
        assertEquals("1", driver.calls("UserInfo/GetWagesDetailList").last().field("direct"))

        driver.click(R.id.tv_withdraw)
        assertTrue(driver.follow() is WithdrawalMethodActivity)
        driver.click(R.id.ll_ali)
        val cashOut = driver.follow()
        assertEquals("张三", text(R.id.bank_tv))
        // The fee rule is 1% plus a fixed 2 per withdrawal; the next checks trace it through the
        // live "actual amount" label.
        assertEquals("每笔收取1%平台费和2元服务费", text(R.id.tv_rule))
        driver.view<EditText>(R.id.et_money).setText("100")
        // 100 minus 1% (1.00) minus 2.00 gives 97.00.
        assertEquals("实际到账：97.00元", text(R.id.tv_real_money))
        driver.view<EditText>(R.id.et_money).setText("12.5")
        // 12.5 minus 0.125 minus 2.00 is 10.375, shown as 10.37, so the third decimal is dropped
        // rather than rounded up.
        assertEquals("实际到账：10.37元", text(R.id.tv_real_money))
        driver.view<EditText>(R.id.et_money).setText(".")
        // A lone "." does not parse as a number and the label falls back to 0.00.
        assertEquals("实际到账：0.00元", text(R.id.tv_real_money))
        driver.view<EditText>(R.id.et_money).setText("100")
        driver.click(R.id.btn_submit)
        // Submitting opens the pay-password popup; the request goes out only once six digits are
        // typed on its keypad.
        typePassword("123456")

        val apply = driver.calls("UserInfo/SubmitCashApply").last()
        // The amount is sent as typed, the type as "Wages", and the password only as its
        // 16-character MD5 from Md5.getMD516.
        assertEquals(listOf("100", "Wages", Md5.getMD516("123456")),
            listOf(apply.field("amount"), apply.field("typeID"), apply.field("pwd")))
        assertEquals("申请成功", toast())
        assertTrue(cashOut.isFinishing)
        // Two wage-sum requests, one when the wages screen opened and one after the successful
        // apply, show that the wages screen reloaded while staying open.
        assertEquals(2, driver.calls("UserInfo/GetWagesSum").size)
        assertTrue(!wages.isFinishing)
    }

    /**
     * Cash-out from the allowance page without a bound account shows "去绑定" and refuses to submit.
     * Binding is done on BindAliActivity, which checks the name first and sends the SMS code
     * request with p_type "6".
     */
    @Test
    fun cashOutNeedsAnAlipayAccountWhichIsBoundBySmsCode() {
        open(fromMine(R.id.cl_tool_1), R.id.ll_subsidy)
        driver.click(R.id.tv_withdraw)
        driver.follow()
        driver.click(R.id.ll_ali)
        val cashOut = driver.follow()
        assertEquals("去绑定", text(R.id.tv_bank_account))
        driver.click(R.id.btn_submit)
        assertEquals("请先绑定支付宝", toast())

        driver.click(R.id.bank_llt)
        assertTrue(driver.follow() is BindAliActivity)
        driver.click(R.id.confirm_bt)
        assertEquals("真实姓名不能为空", toast())
        driver.click(R.id.tv_send)
        assertEquals("6", driver.calls("LoginRegist/SendCodeByUid").last().field("p_type"))
        driver.view<EditText>(R.id.tv_id_card).setText("张三")
        driver.view<EditText>(R.id.email_edit_text).setText("a@example.com")
        driver.view<EditText>(R.id.code_edit_text).setText("1234")
        // The sample user info is changed before confirming, so any user-info reload after the
        // bind already carries the account.
        bindAlipay()
        driver.click(R.id.confirm_bt)

        val bind = driver.calls("UserInfo/EditAlipay").last()
        assertEquals(listOf("张三", "a@example.com", "1234"),
            listOf(bind.field("alipay_name"), bind.field("alipay_id"), bind.field("code")))
        assertEquals("绑定成功", toast())
        // Read on the earlier cash-out screen, which must have refreshed itself after the bind for
        // the name to show.
        assertEquals("张三", cashOut.findViewById<TextView>(R.id.bank_tv).text.toString())
    }

    /**
     * My shops: counts and the first shop's row, binding a scanned code plate to that shop, and
     * its charts with their drill-down lists.
     */
    @Test
    fun myShopsShowCountsBindAScannedCodeAndOpenTheShopsCharts() {
        val shops = open(fromMine(R.id.cl_tool_1), R.id.bt_my_shop)
        assertTrue(shown().containsAll(listOf("我的商家(1)", "团队商家(4)", "示例小店", "￥500.00")))

        row(shops, R.id.recycler).findViewById<View>(R.id.iv_shop_bind).performClick()
        // Hands the scanner's result straight back to the shops screen, with a URL whose code
        // parameter is Q123.
        shadowOf(shops).receiveResult(shadowOf(shops).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "https://example.com/q?code=Q123"))
        // Empties the shops screen's queue of started intents, so no stale start is left for a
        // later open() or openRow() on it.
        while (shadowOf(shops).nextStartedActivity != null) continue
        driver.idle()
        // Binding waits for the confirm dialog; the request is sent only after btn_ok.
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
        val bind = driver.calls("Shop/BindQrcodeByCode").last()
        // The plate code is taken from the URL's code parameter and the shop id 3001 from the
        // tapped row.
        assertEquals(listOf("Q123", "3001"), listOf(bind.field("qrcode"), bind.field("shop_id")))
        assertEquals("绑定成功", toast())

        assertTrue(openRow(shops, R.id.recycler, R.id.ll_commission) is ChartActivity)
        assertEquals(listOf("5000.00", "120.00", "80", "15"),
            listOf(R.id.tv_all, R.id.tv_day, R.id.tv_all_people, R.id.tv_come_people).map { text(it) })
        // The chart's x-axis categories are read from the model held in AAChartView's private
        // chartModel field, through reflection in chart().
        assertEquals(listOf("12-15", "12-16"), chart(R.id.chartView).categories.toList())
        assertEquals("3001", driver.calls("Shop/CollectionStatistics").last().field("shop_id"))
        driver.click(R.id.tv_month)
        // The month switch reloads the statistics with days "30".
        assertEquals("30", driver.calls("Shop/CollectionStatistics").last().field("days"))

        // Kept because open() must tap on the chart screen even after another screen has been
        // opened from it.
        val chart = driver.current!!
        assertTrue(open(chart, R.id.tv_more) is UserMoneyStatsActivity)
        assertTrue(shown().containsAll(listOf("2026-12-16", "120.00")))
        driver.view<TabLayout>(R.id.tl_tab).getTabAt(1)!!.select()
        driver.idle()
        assertEquals("3001", driver.calls("Shop/ShopDataMonthly").last().field("shop_id"))
        // After the second tab is selected, the monthly figure 3000.00 replaces the daily 120.00
        // in the list.
        assertTrue(shown().contains("3000.00") && !shown().contains("120.00"))
        assertTrue(open(chart, R.id.tv_more_2) is UserPeopleStatsActivity)
        assertTrue(shown().containsAll(listOf("2026-12-16", "15")))
    }

    @Test
    fun sharingAShopsCommissionAddsAUserCheckedByPhone() {
        val shops = open(fromMine(R.id.cl_tool_1), R.id.bt_my_shop)
        val share = openRow(shops, R.id.recycler, R.id.btn_shop_share)
        assertTrue(shown().containsAll(listOf("10%", "王五", "13700000000")))

        driver.click(R.id.btn_add)
        assertTrue(driver.follow() is AddCommissionActivity)
        driver.view<EditText>(R.id.et_user).setText("13600000000")
        driver.idle()
        assertEquals("13600000000", driver.calls("UserInfo/CheckUserInfo").last().field("keyword"))
        assertEquals("收款用户", text(R.id.tv_user))
        // A ten-digit number hides the user label, and the full number is typed again so the
        // lookup runs before the add.
        driver.view<EditText>(R.id.et_user).setText("1360000000")
        assertTrue(!driver.view<View>(R.id.tv_user).isShown)
        driver.view<EditText>(R.id.et_user).setText("13600000000")
        driver.idle()
        driver.click(R.id.tv_ratio)
        pick("20")
        driver.click(R.id.btn_add)

        val add = driver.calls("UserInfo/AddSharedUser").last()
        // s_id 3001 is the shop's id, to_u_id 1002 comes from the lookup answer, and rate is the
        // picked "20".
        assertEquals(listOf("3001", "1002", "20"), listOf(add.field("s_id"), add.field("to_u_id"), add.field("rate")))
        assertEquals("添加成功", toast())
        // Two share-list requests, on opening and after the add, show that the list was reloaded
        // on the still-open share screen.
        assertEquals(2, driver.calls("UserInfo/SharedUserList").size)
        assertTrue(!share.isFinishing)
    }

    /**
     * Answer for the plate list: one bound and two unbound plates, Q200 with id 52 and Q201 with
     * id 53, both with bind_state 0.
     */
    private val unboundPlates = """{"status":"1","msg":"","data":{"count":"1","count_nobind":"2","info":[
        {"id":"52","qrcode":"Q200","bind_state":0},{"id":"53","qrcode":"Q201","bind_state":0}]}}"""

    /**
     * Handing code plates to a sub-agent: the push button is hidden on the bound tab and needs at
     * least one checked plate. The issue screen then needs a chosen agent before the hand-out
     * request is sent.
     */
    @Test
    fun codePlatesAreHandedToAChosenSubUser() {
        val plates = open(fromMine(R.id.cl_tool_1), R.id.iv_tool_5)
        assertTrue(plates is CodeBrandActivity)
        assertEquals(listOf("已绑定(1)", "未绑定(2)"), listOf(text(R.id.tv_1), text(R.id.tv_2)))
        assertTrue(!driver.view<View>(R.id.btn_push).isShown)
        driver.answer("Shop/GetShopQrcodeList", unboundPlates)
        driver.click(R.id.ll_2)
        // The unbound tab asks for the list with is_binding "0".
        assertEquals("0", driver.calls("Shop/GetShopQrcodeList").last().field("is_binding"))
        // No row on the unbound tab shows a price.
        assertTrue(shown().none { it.startsWith("￥") })
        driver.click(R.id.btn_push)
        assertEquals("请选择要下发的码牌", toast())

        // Checks the second row, Q201, which is what l_qrcode must then carry.
        row(plates, R.id.recycler, 1).findViewById<View>(R.id.iv_check).performClick()
        driver.click(R.id.btn_push)
        val issue = driver.follow()
        // The issue screen counts the checked plates, here one.
        assertEquals("数量x1", text(R.id.tv_num))
        driver.click(R.id.btn_add)
        assertEquals("请先选择代理", toast())
        val chooser = open(issue, R.id.search_layout)
        openRowForResult(chooser, issue)
        assertEquals("下级代理", issue.findViewById<TextView>(R.id.tv_name).text.toString())
        issue.findViewById<View>(R.id.btn_add).performClick()
        driver.idle()

        val allot = driver.calls("Shop/AllotMyQrcode").last()
        assertEquals("1003", allot.field("g_id"))
        assertEquals(listOf("Q201"), allot.fields["l_qrcode"])
        assertEquals("下发成功", toast())
        assertTrue(issue.isFinishing)
        // Three list requests in all means the plate list was asked for again after the hand-out.
        assertEquals(3, driver.calls("Shop/GetShopQrcodeList").size)
    }

    /** Taps the first row of [chooser]'s list and hands its result back to [caller]. */
    private fun openRowForResult(chooser: Activity, caller: Activity) {
        // Tapping the row sets the chooser's result; the chooser does not pass it back to the
        // caller by itself under Robolectric.
        row(chooser, R.id.recycler).performClick()
        // The chooser's own intent serves as the request intent, and its result code and data are
        // handed to the issue screen.
        shadowOf(caller).receiveResult(chooser.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        driver.idle()
    }

    @Test
    fun aPlateIsBoundToAShopFoundByNameAndUnboundWithThePassword() {
        val plates = open(fromMine(R.id.cl_tool_1), R.id.iv_tool_5)
        row(plates, R.id.recycler).findViewById<View>(R.id.iv_go_bind).performClick()
        val dialog = driver.dialog()!!
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("操作密码不能为空", toast())
        dialog.findViewById<EditText>(R.id.et_pw).setText("123456")
        dialog.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
        val unbind = driver.calls("Shop/UnpinlessShopQrcode").last()
        // sq_id 51 is the first row's plate id in the sample bound list.
        assertEquals(listOf("51", Md5.getMD516("123456")), listOf(unbind.field("sq_id"), unbind.field("pwd")))
        assertEquals("解绑成功", toast())

        driver.answer("Shop/GetShopQrcodeList", unboundPlates)
        driver.click(R.id.ll_2)
        val bind = openRow(plates, R.id.recycler, R.id.iv_go_bind)
        assertTrue(bind is MerchantsBindActivity)
        assertTrue(shown().containsAll(listOf("示例小店", "示例路1号")))
        row(bind, R.id.recycler).findViewById<View>(R.id.tv_bind).performClick()
        // The confirm dialog names the plate being bound, Q200 from the first unbound row.
        assertEquals("Q200", driver.dialog()!!.findViewById<TextView>(R.id.tv_cancel_code).text.toString())
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
        val sent = driver.calls("Shop/BindShopQrcode").last()
        // The plate id 52 and the shop id 3001 come from the two chosen rows.
        assertEquals(listOf("52", "3001"), listOf(sent.field("sq_id"), sent.field("shop_id")))
        assertEquals("绑定成功", toast())
        assertTrue(bind.isFinishing)
        // The fourth list request is the reload that follows the bind.
        assertEquals(4, driver.calls("Shop/GetShopQrcodeList").size)
    }

    @Test
    fun anAgentRegistersAShopOwnerByFaceAndGoesOnToCertifyTheShop() {
        val agency = open(fromMine(R.id.cl_tool_1), R.id.iv_tool_4)
        driver.click(R.id.btn_add)
        assertTrue(driver.follow() is FaceRegisterAddActivity)
        driver.click(R.id.upload_tv)
        // The name is checked before any other field.
        assertEquals("姓名不能为空", toast())
        driver.view<EditText>(R.id.et_user_name).setText("孙七")
        driver.view<EditText>(R.id.phone_edit_text).setText("13300000000")
        driver.view<EditText>(R.id.et_bank_no).setText("新开小店")
        driver.click(R.id.tv_send)
        // The code for this registration is sent with p_type "1" to the typed phone.
        assertEquals(listOf("1", "13300000000"),
            listOf(driver.calls("LoginRegist/SendCode").last().field("p_type"), driver.calls("LoginRegist/SendCode").last().field("phone")))
        driver.view<EditText>(R.id.code_edit_tv).setText("1234")
        driver.wait(Duration.ofSeconds(1))
        Thread.sleep(650) // the button ignores taps 600 ms apart
        driver.click(R.id.upload_tv)

        val register = driver.calls("Shop/RegisterFace").last()
        assertEquals(listOf("孙七", "1234", "13300000000", "新开小店"),
            listOf("name", "keyword", "phone", "shop_name").map { register.field(it) })
        assertEquals("添加成功", toast())
        val first = driver.follow()
        assertTrue(first is UserAddShopActivity)
        assertEquals("3002", driver.calls("Shop/GetShopEditInfo").last().field("shop_id"))
        // Base data is prefilled from the answer for shop 3002.
        assertEquals(listOf("孙七", "新开小店", "5%", "餐饮"),
            listOf(R.id.et_name, R.id.et_shop_name, R.id.tv_subsidy, R.id.tv_class).map { text(it) })
        driver.click(R.id.tv_next)
        val base = driver.calls("Shop/AuthShopBase").last()
        // The displayed "5%" is sent as "5" and the class "餐饮" as its id "1"; the logo is the
        // stored upload path.
        assertEquals(listOf("3002", "upload/logo.png", "孙七", "5", "1"),
            listOf("shop_id", "shop_logo", "linkname", "subsidy_rate", "shop_class").map { base.field(it) })

        assertTrue(driver.follow() is UserAddShopSecondActivity)
        // The photo-open control stays hidden on the store screen.
        assertTrue(!driver.view<View>(R.id.iv_photo_open).isShown)
        driver.click(R.id.btn_submit)
        val store = driver.calls("Shop/AuthShopStore").last()
        assertEquals(listOf("3002", "2", "upload/l.png"), listOf("shop_id", "companyType", "license_img").map { store.field(it) })
        // l_shop_pic is a list field holding three shop photos.
        assertEquals(listOf("upload/s1.png", "upload/s2.png", "upload/s3.png"), store.fields["l_shop_pic"])

        val last = driver.follow()
        assertTrue(last is UserAddShopFinalActivity)
        assertEquals("工商银行", text(R.id.tv_bank_name))
        driver.view<EditText>(R.id.code_edit_tv).setText("5678")
        driver.click(R.id.upload_tv)
        val card = driver.calls("Shop/AddShopBankCard").last()
        assertEquals(listOf("3002", "孙七", "5678", "6222000000000000", "upload/b1.png"),
            listOf("shop_id", "realName", "keyword", "bankNo", "cardFrontImg").map { card.field(it) })
        assertEquals("提交成功", toast())
        assertTrue(last.isFinishing && first.isFinishing && !agency.isFinishing)
    }

    @Test
    fun anAgentsShopFormsOpenASavedShopWithOnePhotoAndARegionWithoutACity() {
        driver.change("Shop/GetShopEditInfo", "浙江省杭州市西湖区", "新疆维吾尔自治区阿勒泰地区布尔津县")
        driver.change("Shop/GetShopEditInfo", "[\"upload/s1.png\",\"upload/s2.png\",\"upload/s3.png\"]", "[\"upload/s1.png\"]")
        driver.home("1")
        driver.start(Intent(driver.app, UserAddShopActivity::class.java).putExtra("shop_id", "3002"))
        assertEquals(listOf("新开小店", "餐饮"), listOf(R.id.et_shop_name, R.id.tv_class).map { text(it) })
        driver.click(R.id.tv_next)
        assertEquals("请选择地区", toast())
        driver.start(Intent(driver.app, UserAddShopSecondActivity::class.java).putExtra("shop_id", "3002"))
        driver.click(R.id.btn_submit)
        assertEquals("请上传所有图片", toast())
        // Counts both endpoints at once to show that neither refusal sent anything.
        assertEquals(0, driver.calls("Shop/AuthShopBase").size + driver.calls("Shop/AuthShopStore").size)
    }

    @Test
    fun anAgentEditsAShopAndAppliesTheChanges() {
        driver.change("Shop/GetShopEditInfo", "浙江省杭州市西湖区", "新疆维吾尔自治区乌鲁木齐市天山区")
        driver.home("1")
        val edit = driver.start(Intent(driver.app, UserEditShopActivity::class.java).putExtra("shop_id", "3002"))
        assertEquals(listOf("孙七", "新开小店", "5%", "餐饮"),
            listOf(R.id.et_name, R.id.et_shop_name, R.id.tv_subsidy, R.id.tv_class).map { text(it) })
        // Location permissions are granted first so that the map tap gets as far as starting the
        // picker.
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        driver.click(R.id.tv_map)
        // "新疆维吾尔自治区乌鲁木齐市天山区" yields the city "乌鲁木齐", without its trailing 市.
        assertEquals("乌鲁木齐", shadowOf(edit).nextStartedActivity.getStringExtra("city"))
        driver.view<EditText>(R.id.et_shop_name).setText("新开小店二号")
        driver.click(R.id.tv_submit)
        val apply = driver.calls("Shop/ApplyShop").last()
        // The city field sent is 330100 although the region text was changed.
        assertEquals(listOf("3002", "新开小店二号", "330100", "upload/p1.png", ""),
            listOf("shop_id", "shop_name", "city", "shop_pic1", "shop_pic2").map { apply.field(it) })
        assertEquals("提交成功", toast())
        assertTrue(edit.isFinishing)
    }

    @Test
    fun dataCentreClientsAndTheAgentsShareCodeShowTheServersData() {
        val home = driver.home("1")
        driver.click(R.id.rb_mine)
        assertTrue(open(home, R.id.view_click2) is DataCenterActivity)
        // The month requested is the one shown as the start time.
        assertEquals(text(R.id.tv_start_time), driver.calls("UserInfo/RewardByMonth").last().field("month"))
        assertEquals("66.00", text(R.id.tv_profit_total))
        assertTrue(shown().containsAll(listOf("2026-12-01", "直推奖励")))

        assertTrue(open(home, R.id.cl_tool_2) is MyClientActivity)
        assertEquals(listOf("团队人数：12", "推荐人：推荐人甲", "直推好友：(2)", "间推好友：(10)"),
            listOf(R.id.tv_team_number, R.id.tv_up, R.id.tv_people_left, R.id.tv_people_right).map { text(it) })
        assertTrue(shown().contains("直推好友甲"))
        driver.click(R.id.tv_people_right)
        assertTrue(shown().contains("间推好友乙"))
        // Selecting the indirect tab replaces the direct friends' rows rather than adding to them.
        assertTrue(!shown().contains("直推好友甲"))

        // Opens the centre, then the agency screen from it.
        open(open(home, R.id.cl_tool_1), R.id.iv_tool_4)
        driver.click(R.id.iv_share)
        driver.click(R.id.btn_add)
        assertTrue(driver.follow() is UserShareImageActivity)
        // A drawable on iv_code shows that the share code image was drawn.
        assertTrue(driver.view<android.widget.ImageView>(R.id.iv_code).drawable != null)
    }

    @Test
    fun aShopsSplitsShopAndBonusRateAreSetFromMyShops() {
        val shops = open(fromMine(R.id.cl_tool_1), R.id.bt_my_shop)
        assertTrue(openRow(shops, R.id.recycler, R.id.btn_share_splits) is PartakeActivity)
        assertEquals("2%", text(R.id.partake_ratio))
        driver.click(R.id.tv_bind)
        assertEquals("请选择商家", toast())
        // Chooses the first shop in the splits list, which the request shows as 3005.
        row(driver.current!!, R.id.recycler).performClick()
        // The answer is switched to "bound" before the bind, so the reload after it hides the bind
        // button.
        driver.change("UserInfo/GetSplitsShop", "\"is_splits\":\"0\"", "\"is_splits\":\"1\"")
        driver.click(R.id.tv_bind)
        val splits = driver.calls("UserInfo/SetSplitsShop").last()
        assertEquals(listOf("3001", "3005"), listOf(splits.field("shop_id"), splits.field("splits_shop_id")))
        assertEquals("绑定成功", toast())
        assertTrue(!driver.view<View>(R.id.tv_bind).isShown)

        assertTrue(openRow(shops, R.id.recycler, R.id.iv_shop_edit) is SetRightsActivity)
        assertEquals("提交审核", text(R.id.btn_add))
        // Selects the option that makes the bonus rate "2".
        driver.click(R.id.ll_right)
        driver.click(R.id.btn_add)
        assertEquals("请输入修改原因", toast())
        driver.view<EditText>(R.id.et_reason).setText("调整分红")
        driver.click(R.id.btn_add)
        val rate = driver.calls("UserInfo/EditBonusRate").last()
        assertEquals(listOf("3001", "2", "调整分红"), listOf("s_id", "bonus_rate", "apply_reason").map { rate.field(it) })
        assertEquals("提交成功", toast())

        // An answer with apply_zt "1" and a remark is set up before the rate screen is opened
        // again.
        driver.change("UserInfo/GetBonusRateInit", "\"apply_zt\":\"0\"", "\"apply_zt\":\"1\",\"remark\":\"比例过高\"")
        openRow(shops, R.id.recycler, R.id.iv_shop_edit)
        assertTrue(!driver.view<View>(R.id.tv_reject_reason).isShown)
    }

    @Test
    fun aRefusedCashOutStaysOpenWithoutReloadingWages() {
        bindAlipay()
        driver.answer("UserInfo/SubmitCashApply", """{"status":"0","msg":"余额不足","data":""}""")
        val wages = open(fromMine(R.id.cl_tool_1), R.id.ll_wages)
        driver.click(R.id.tv_withdraw)
        driver.follow()
        driver.click(R.id.ll_ali)
        val cashOut = driver.follow()
        driver.click(R.id.btn_submit)
        // An empty amount is refused before the password popup.
        assertEquals("请先输入金额", toast())
        driver.view<EditText>(R.id.et_money).setText("500")
        Thread.sleep(650) // the button ignores taps 600 ms apart
        driver.click(R.id.btn_submit)
        typePassword("123456")

        assertEquals("Wages", driver.calls("UserInfo/SubmitCashApply").last().field("typeID"))
        assertTrue(!cashOut.isFinishing)
        // Only the request made when the wages screen opened; a refusal adds none.
        assertEquals(1, driver.calls("UserInfo/GetWagesSum").size)
        assertTrue(!wages.isFinishing)
    }

    @Test
    fun aShopSharesItsCommissionWithThreeUsersAtMost() {
        driver.answer("UserInfo/SharedUserList", """{"status":"1","msg":"","data":{"sum_rate":"30","l_user":[
            {"u_name":"甲","rate":"10"},{"u_name":"乙","rate":"10"},{"u_name":"丙","rate":"10"}]}}""")
        val shops = open(fromMine(R.id.cl_tool_1), R.id.bt_my_shop)
        val share = openRow(shops, R.id.recycler, R.id.btn_shop_share)
        driver.click(R.id.btn_add)
        assertEquals("最多只能添加3个用户", toast())
        // The share screen's queue of started intents is empty, so AddCommissionActivity was not
        // opened.
        assertEquals(null, shadowOf(share).nextStartedActivity)
    }
}
