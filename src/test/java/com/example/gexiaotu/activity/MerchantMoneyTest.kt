/*
 * Drives the merchant app's money screens under Robolectric through AppDriver, then checks shown
 * texts, toasts and the request fields the driver recorded for each endpoint. A test builds the
 * home screen with home (optionally editing the stubbed user info), reaches a screen with tool or
 * open, and follows each started intent with next. Every tap is followed by driver.idle, so work
 * the click posts has run before the next assertion. Stubbed replies set with driver.answer are
 * registered before the step that reads them, and each test's driver is stopped in tearDown.
 */
package com.example.gexiaotu.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.R
import com.example.gexiaotu.event.WithdrawalEvent
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The merchant's coupons, stored value, shared-cost shops, dividends, finance and bank cards. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp") // tall enough that every row of the sample lists is laid out
class MerchantMoneyTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own driver and its
     * own record of calls and answers.
     */
    private val driver = AppDriver()

    /**
     * Runs after every test, including failed ones, so one test's started screens and stubbed
     * answers do not reach the next.
     */
    @After
    fun tearDown() = driver.stop()

    /** The merchant's home, with the shop's user info changed by [fields] (e.g. "flag_leader" to "1"). */
    private fun home(vararg fields: Pair<String, String>): Activity {
        // With no fields, the driver's own GetUserInfo answer is left as it is; otherwise the stub
        // JSON is read from a path relative to the working directory.
        if (fields.isNotEmpty()) {
            var info = File("stubs/server/data/Agent/GetUserInfo.json").readText()
            // Each key's quoted string value is swapped, for example ("is_splits_manager", "1")
            // turns "is_splits_manager": "<any>" into "is_splits_manager": "1". Only a string
            // value written with one space after the colon matches. A missing key, or a value that
            // is not a string, leaves the text unchanged without any error, and every occurrence
            // of a key is replaced.
            for ((k, v) in fields) info = info.replace(Regex("\"$k\": \"[^\"]*\""), "\"$k\": \"$v\"")
            // Registered before driver.home, so the screens opened afterwards read the edited
            // info.
            driver.answer("Agent/GetUserInfo", info)
        }
        return driver.home("0")
    }

    /** Taps the home grid's tool named [name] and opens the screen it starts. */
    private fun tool(home: Activity, name: String): Activity {
        // Only children that are laid out are searched, which is why the test config asks for a
        // tall screen. first throws if no tile has a text exactly equal to name.
        val grid = home.findViewById<RecyclerView>(R.id.recycler_home)
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { texts(it).contains(name) }.performClick()
        // The tile's click records an intent on home, and next turns it into the started screen.
        return next(home)
    }

    /** Taps [id] on [screen] and opens the screen it starts. */
    private fun open(screen: Activity, id: Int): Activity {
        tap(screen.findViewById(id))
        return next(screen)
    }

    /**
     * nextStartedActivity removes the oldest intent that screen started, so calling it again on
     * the same screen gives the following intent; dividendsTasksDetailAndDataCentre relies on this
     * for two opens from one home.
     */
    private fun next(screen: Activity): Activity = driver.start(shadowOf(screen).nextStartedActivity)

    private fun tap(v: View) {
        v.performClick()
        // Lets the work posted by the click run before the caller reads views, toasts or calls.
        driver.idle()
    }

    /** Row [pos] of the list [listId] on [screen], or its child view [childId]. */
    private fun row(screen: Activity, listId: Int, pos: Int, childId: Int = 0): View {
        // The view holder is null for a position that is not laid out, and the !! then fails the
        // test. A childId of 0 stands for the whole row, since generated view ids are never 0.
        val item = screen.findViewById<RecyclerView>(listId).findViewHolderForAdapterPosition(pos)!!.itemView
        return if (childId == 0) item else item.findViewById(childId)
    }

    private fun texts(v: View): List<String> = driver.texts(v)

    private fun shows(screen: Activity, vararg expected: String) {
        // Texts come from the whole window, so both the screen and its toolbar count.
        val all = texts(screen.window.decorView)
        // Each expected string must equal one whole text, because List.contains does no substring
        // match. The failure message lists every text found.
        for (e in expected) assertTrue("$e in $all", all.contains(e))
    }

    /**
     * No idle follows, but text watchers run during setText, so a derived field such as
     * tv_get_money is up to date as soon as this returns.
     */
    private fun type(screen: Activity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    /** Confirms the tips dialog that is showing. */
    private fun confirm() = tap(driver.dialog()!!.findViewById(R.id.btn_ok))

    /** Sets the picker's wheels to [values] in order and taps 确定. */
    private fun pick(vararg values: Int) {
        val root = driver.dialog()!!.window!!.decorView
        // Walks the dialog's views depth-first, parent before children, so the wheels come back in
        // layout order.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        val wheels = all(root).filterIsInstance<NumberPicker>()
        // Wheel i takes values[i]; passing more values than there are wheels throws. In the coupon
        // form, pick(2027, 1, 5) is sent as begin_time "2027-01-05".
        values.forEachIndexed { i, value -> wheels[i].value = value }
        // The confirm button is found by its text, not by id, and the tap idles so the chosen
        // value is applied before the test goes on.
        tap(all(root).filterIsInstance<TextView>().first { it.text == "确定" })
    }

    private fun search(screen: Activity, id: Int, text: String) {
        val box = screen.findViewById<EditText>(id)
        box.setText(text)
        // Robolectric does not move focus on setText, so focus is set by hand before the search
        // action is sent.
        shadowOf(screen).setCurrentFocus(box) // the field being typed in
        // onEditorAction hands IME_ACTION_SEARCH to the field's editor-action listener, as the
        // keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        driver.idle()
    }

    @Test
    fun couponsListStopAddDetailCodeAndRecords() {
        val coupons = tool(home(), "优惠券")

        assertTrue(coupons is CouponsActivity)
        shows(coupons, "35", "12", "满50减10", "八折券")
        // The first load asks for page 1 with 10 rows per page.
        assertEquals("1", driver.calls("DtShop/GetVoucherList").last().field("pageIndex"))
        assertEquals("10", driver.calls("DtShop/GetVoucherList").last().field("pageCount"))

        // Stopping an active coupon needs the confirm dialog; after confirming, id 301 is sent and
        // the activity's own list holds two entries.
        tap(row(coupons, R.id.recycler, 0, R.id.btn_stop))
        confirm()
        assertEquals("301", driver.calls("DtShop/DeleteVoucher").last().field("id"))
        assertEquals("停用成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, (coupons as CouponsActivity).mList.size)

        val add = open(coupons, R.id.btn_add)
        type(add, R.id.et_shop_name, "新客券")
        type(add, R.id.et_money, "5")
        type(add, R.id.et_need_money, "30")
        type(add, R.id.et_number, "20")
        tap(add.findViewById(R.id.tv_time_start)); pick(2027, 1, 5)
        tap(add.findViewById(R.id.tv_end_time)); pick(2027, 1, 20)
        // The list count is taken before submitting, so the +1 check below shows that one
        // successful add causes exactly one list reload.
        val lists = driver.calls("DtShop/GetVoucherList").size
        tap(add.findViewById(R.id.btn_add))
        val sent = driver.calls("DtShop/AddVoucher").last()
        // dis_type "1" is sent while checkbox2 is left untouched;
        // couponFormChecksItsFieldsAndStaysOpenWhenRefused taps it and gets "2". The picked dates
        // are sent zero-padded.
        assertEquals(listOf("新客券", "1", "5", "30", "20", "2027-01-05", "2027-01-20"),
            listOf("v_name", "dis_type", "v_amount", "limit", "v_number", "begin_time", "end_time").map { sent.field(it) })
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)
        assertEquals(lists + 1, driver.calls("DtShop/GetVoucherList").size)

        // After the reload, row 0 still carries id 301, and its look button opens the detail
        // screen.
        tap(row(coupons, R.id.recycler, 0, R.id.tv_look))
        val detail = next(coupons)
        shows(detail, "示例门店", "100")
        assertEquals("301", driver.calls("DtShop/GetVoucherDetails").last().field("id"))

        tap(row(coupons, R.id.recycler, 1, R.id.btn_show))
        val code = next(coupons)
        shows(code, "八折券", "示例门店")
        assertEquals("302", driver.calls("DtShop/GetVoucherQrCodeUrl").last().field("id"))

        val records = open(coupons, R.id.tv_right)
        shows(records, "用户名称：李四")
        // A two-wheel pick gives a month, "2026-11", which is both sent as month and shown on the
        // button.
        tap(records.findViewById(R.id.tv_time)); pick(2026, 11)
        assertEquals("2026-11", driver.calls("DtShop/GetVoucherUseList").last().field("month"))
        assertEquals("2026-11", records.findViewById<TextView>(R.id.tv_time).text)
    }

    @Test
    fun storedValueTiersMembersAndCode() {
        val save = tool(home(), "用户储值")
        shows(save, "1200.00", "300.00", "5600.00")

        // The second tool opens the tier list; its first load is one of the two GetStoreTypeList
        // calls counted below, and the reload after the add is the other.
        val tiers = open(save, R.id.iv_tool_2)
        shows(tiers, "100", "500")
        val add = open(tiers, R.id.btn_add)
        type(add, R.id.et_money, "200")
        type(add, R.id.et_give_money, "20")
        tap(add.findViewById(R.id.btn_add))
        assertEquals(listOf("200", "20"), listOf("amount", "give_cash").map { driver.calls("UserStore/AddStoreType").last().field(it) })
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)
        assertEquals(2, driver.calls("UserStore/GetStoreTypeList").size)
        assertEquals(2, (tiers as SaveNextActivity).findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)

        // A drag of the first tier below the second, as ItemTouchHelper reports it.
        val list = tiers.findViewById<RecyclerView>(R.id.recycler)
        // ItemTouchHelper attaches itself to the list as an item decoration, so it is found among
        // the decorations.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().first()
        // The callback sits in a private androidx field, so it is read by reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val first = list.findViewHolderForAdapterPosition(0)!!
        // onMove followed by clearView is the order ItemTouchHelper uses at the end of a drag; the
        // sort request is sent only after both.
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(1)!!)
        callback.clearView(list, first)
        driver.idle()
        // fields holds every value sent for a key, so the whole reordered id list is compared,
        // second tier first.
        assertEquals(listOf("42", "41"), driver.calls("UserStore/EditStoreTypeSort").last().fields["l_IDs"])

        // The delete button on row 1 asks for confirmation before id 42 is sent.
        tap(row(tiers, R.id.recycler, 1, R.id.iv_delete))
        confirm()
        assertEquals("42", driver.calls("UserStore/DeleteStoreType").last().field("id"))
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())

        val members = open(save, R.id.iv_tool_1)
        shows(members, "王五", "￥170.00")
        search(members, R.id.et_search, "王")
        // A new keyword sends pageIndex 1 again, so the search starts from the first page.
        assertEquals(listOf("王", "1"), listOf("keyword", "pageIndex").map { driver.calls("UserStore/GetUserStoreList").last().field(it) })
        tap(row(members, R.id.recycler, 0))
        val detail = next(members)
        // Tapping a member row opens the detail screen, which loads by that member's user_id.
        assertEquals("501", driver.calls("UserStore/GetUserStoreDetails").last().field("user_id"))
        shows(detail, "储值充值")

        val code = open(save, R.id.iv_tool_3)
        type(code, R.id.et_money, "100")
        type(code, R.id.et_give_money, "10")
        // Amount 100 and gift 10 show 110.00 as soon as both fields are typed.
        assertEquals("110.00", code.findViewById<TextView>(R.id.tv_get_money).text)
        val shown = open(code, R.id.btn_add)
        // The gift field is sent as give_rate, and the code screen opens only after
        // GetUserStoreUrl answers.
        assertEquals(listOf("100", "10"), listOf("amount", "give_rate").map { driver.calls("UserStore/GetUserStoreUrl").last().field(it) })
        shows(shown, "充值金额：100", "获得金额：110.00", "示例门店")
        tap(shown.findViewById(R.id.btn_save))
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sharedCostShopsDetailStatsAndRatio() {
        // The shared-cost tool appears only when is_splits_manager is "1";
        // onlyAdminsOpenTheBindingAndSharedCostNeedsItsFlags checks that it is missing otherwise.
        val partake = tool(home("is_splits_manager" to "1"), "分担管理")
        shows(partake, "8800.00", "分担小店", "姓名：赵六")
        search(partake, R.id.et_search, "分担")
        // A search sends the keyword with page 1 and a page size of 10.
        assertEquals(listOf("分担", "1", "10"), listOf("keyword", "pageIndex", "pageCount").map { driver.calls("Index/GetSplitsShopList").last().field(it) })

        // Both row buttons pass the shop's id 601: the left one opens its log, the right one its
        // statistics.
        tap(row(partake, R.id.rv_partake_list, 0, R.id.btn_shop_partake_left))
        shows(next(partake), "单号：SP20261202001")
        assertEquals("601", driver.calls("Index/GetShopSplitsLog").last().field("id"))

        tap(row(partake, R.id.rv_partake_list, 0, R.id.btn_shop_partake_right))
        val stats = next(partake)
        shows(stats, "2026-12-02")
        // Selecting the second tab loads the monthly data, and idle lets that load finish before
        // the check.
        stats.findViewById<TabLayout>(R.id.tl_tab).getTabAt(1)!!.select()
        driver.idle()
        assertEquals("601", driver.calls("Index/SplitsShopDataMonthly").last().field("id"))
        shows(stats, "2026-11")

        // Nothing in the app starts SetRatioActivity (see README); it is started as its own screen.
        val ratio = driver.start(Intent(driver.app, SetRatioActivity::class.java))
        shows(ratio, "10%")
        // Wheel value 12 shows as 15% and is sent as subsidy_rate "15", so the wheel value is not
        // the rate itself.
        tap(ratio.findViewById(R.id.tv_ratio)); pick(12)
        assertEquals("15%", ratio.findViewById<TextView>(R.id.tv_ratio).text)
        tap(ratio.findViewById(R.id.btn_add))
        assertEquals("15", driver.calls("Index/EditSubsidy_rate").last().field("subsidy_rate"))
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // The ratio screen closes after a successful edit.
        assertTrue(ratio.isFinishing)
    }

    @Test
    fun dividendsTasksDetailAndDataCentre() {
        val home = home()
        // view_click and view_click2 both sit on the home screen, and each is followed from home's
        // own queue of started intents.
        val dividends = open(home, R.id.view_click)
        shows(dividends, "2400", "320.00", "订单号：BT202612001")
        // The first load asks for task_zt 0; the second tab switches to 1 and starts again at page
        // 1.
        assertEquals("0", driver.calls("DtShop/GetShopBonusTaskList").last().field("task_zt"))
        dividends.findViewById<TabLayout>(R.id.tl_tab).getTabAt(1)!!.select()
        driver.idle()
        assertEquals(listOf("1", "1"), listOf("task_zt", "pageIndex").map { driver.calls("DtShop/GetShopBonusTaskList").last().field(it) })

        tap(row(dividends, R.id.recycler, 0))
        shows(next(dividends), "每日分红", "50.00")
        // A task row's order number is sent as o_dh for its detail list.
        assertEquals("BT202612001", driver.calls("DtShop/GetShopBonusDetailList").last().field("o_dh"))

        val centre = open(home, R.id.view_click2)
        shows(centre, "560.00", "消费奖励")
        tap(centre.findViewById(R.id.tv_start_time)); pick(2026, 10)
        assertEquals("2026-10", driver.calls("Financial/RewardByMonth").last().field("month"))
    }

    @Test
    fun financeBalancesAndItsLists() {
        // is_splits_settle is set to "1" for the finance screen; shop_id 2001 comes from the
        // stubbed user info.
        val finance = tool(home("is_splits_settle" to "1"), "财务中心")
        shows(finance, "￥888.00", "￥66.00", "￥12.00")
        assertEquals("2001", driver.calls("Financial/GetFinancialBalance").last().field("shop_id"))
        // Posting a WithdrawalEvent on the default bus makes the finance screen load its balance
        // again, which gives the second call counted below.
        EventBus.getDefault().post(WithdrawalEvent())
        driver.idle()
        assertEquals(2, driver.calls("Financial/GetFinancialBalance").size)

        val points = open(finance, R.id.iv_jf)
        // "获得\n120" is one TextView whose text has a line break.
        shows(points, "积分明细", "获得\n120", "订单奖励")
        tap(points.findViewById(R.id.tv_use))
        // tv_use switches the points list to direct "-1".
        assertEquals("-1", driver.calls("Financial/GetJFShopDetailList").last().field("direct"))

        val today = open(finance, R.id.iv_withdrawal)
        shows(today, "￥520.00", "订单号OD20261217001")
        tap(row(today, R.id.recycler, 0))
        shows(next(today), "OD20261217001", "李四 139****0002", "微信支付")
        assertEquals("701", driver.calls("Order/GetOrderView_0911").last().field("order_id"))

        val months = open(finance, R.id.iv_balance)
        shows(months, "￥9000.00", "交易额￥2000.00")
        // Screens that filter by day take three wheels, giving yyyy-MM-dd; the settlement screen
        // takes two and sends a month.
        tap(months.findViewById(R.id.tv_start_time)); pick(2026, 11, 3)
        assertEquals("2026-11-03", driver.calls("Financial/GetCollectionAcmu_0911").last().field("beginTime"))

        val fans = open(finance, R.id.iv_fans)
        shows(fans, "￥300.00", "粉丝消费")
        tap(fans.findViewById(R.id.tv_end_time)); pick(2026, 12, 10)
        assertEquals("2026-12-10", driver.calls("Financial/ShopFanIncome").last().field("endTime"))

        val settle = open(finance, R.id.iv_settlement)
        shows(settle, "总计金额：￥1500.00", "￥500.00")
        tap(settle.findViewById(R.id.tv_start_time)); pick(2026, 9)
        assertEquals("2026-09", driver.calls("Financial/ShopDaySettleList").last().field("beginMonth"))

        val split = open(finance, R.id.iv_partake)
        shows(split, "4000.00", "5%", "2026-12-16")

        val quota = open(finance, R.id.iv_surplus)
        shows(quota, "额度发放")
        // Wheel value 1 shows that filter's label and sends sourceTypeID "2", so the id is not the
        // wheel value.
        tap(quota.findViewById(R.id.tv_all)); pick(1)
        assertEquals("2", driver.calls("Financial/GetVoucherShopDetailList").last().field("sourceTypeID"))
        assertEquals("推广奖励", quota.findViewById<TextView>(R.id.tv_all).text)

        // Nothing in the app starts WithdrawalDetailActivity (see README).
        val cash = driver.start(Intent(driver.app, WithdrawalDetailActivity::class.java))
        shows(cash, "提现明细", "提现到银行卡")
    }

    private fun openMine(vararg fields: Pair<String, String>): Activity {
        // The mine tab is a click inside the home activity, so driver.current is the same screen
        // whose view tree now holds the mine tab's rows.
        home(*fields)
        driver.click(R.id.rb_mine)
        return driver.current!!
    }

    /** An image the picker hands back, as PictureSelector reports a pick. */
    private fun pickImage(screen: Activity, button: Int) {
        // PictureSelector ignores an open within 600 ms (of the looper's clock) of the last one.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(null, 0L)
        // Setting lastClickTime to 0 beforehand lets a second pickImage in the same test open the
        // picker.
        tap(screen.findViewById(button))
        // The picker's intent is taken off the queue so that a later next(screen) gets the screen
        // the test expects.
        shadowOf(screen).nextStartedActivity // the library's own picker screen
        val file = File.createTempFile("card", ".png")
        // A real 40 by 30 PNG is written so that the upload has bytes to encode; the bank-card
        // test checks that base64Data is not empty.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = LocalMedia().apply { realPath = file.path }
        // The result goes through the listener kept in the library's shared selector config, which
        // is where the app's pick handler is waiting.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media))
        driver.idle()
    }

    @Test
    fun bankCardsListAndAddWithPhotoBankAndCode() {
        // An empty card list makes the cards screen show its add label; the reload after a
        // successful add is the second BankCardAll call counted at the end.
        driver.answer("Financial/BankCardAll", """{"status":"1","msg":"","data":[]}""")
        val mine = openMine("flag_leader" to "1")
        val cards = open(mine, R.id.ll_bind_bank)
        assertEquals("添加银行卡", cards.findViewById<TextView>(R.id.add_card_tv).text)

        val add = open(cards, R.id.add_card_tv)
        // Both permissions are granted first, so the picker can open without a permission request.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        pickImage(add, R.id.btn_bg_bank)
        assertTrue(driver.calls("DtShop/UploadImg").last().field("base64Data")!!.isNotEmpty())
        // The OCR request sends the path that the upload answered with, and its answer fills in
        // the bank name and the spaced card number.
        assertEquals("upload/a.jpg", driver.calls("DtShop/OcrBankCard").last().field("cardFrontImg"))
        assertEquals("招商银行", add.findViewById<TextView>(R.id.tv_bank_name).text)
        assertEquals("6225 8800 1234 5678", add.findViewById<EditText>(R.id.et_bank_no).text.toString())
        // The back photo goes through the same upload, so cardFrontImg and cardBackImg are both
        // sent as "upload/a.jpg".
        pickImage(add, R.id.btn_right_bg)

        val banks = open(add, R.id.tv_bank_name)
        tap(row(banks, R.id.recycler, 0))
        // The bank chooser's result does not reach add by itself here, so its result code and
        // intent are passed to add's onActivityResult, matched by the intent add started.
        shadowOf(add).receiveResult(Intent(add, MxgBankActivity::class.java), shadowOf(banks).resultCode, shadowOf(banks).resultIntent)
        assertEquals("工商银行", add.findViewById<TextView>(R.id.tv_bank_name).text)

        type(add, R.id.phone_edit_text, "13900000009")
        tap(add.findViewById(R.id.tv_send))
        assertEquals(listOf("6", "13900000009"), listOf("p_type", "phone").map { driver.calls("LoginRegist/SendCode").last().field(it) })
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        type(add, R.id.et_user_name, "张三")
        type(add, R.id.code_edit_tv, "1234")
        type(add, R.id.et_bank_address, "深圳南山支行")
        tap(add.findViewById(R.id.upload_tv))
        // The bind button asks for confirmation before AddBankCard is sent.
        confirm()
        val sent = driver.calls("Financial/AddBankCard").last()
        assertEquals(listOf("张三", "1234", "13900000009", "工商银行", "upload/a.jpg", "upload/a.jpg", "深圳南山支行"),
            listOf("realName", "keyword", "phone", "bankName", "cardFrontImg", "cardBackImg", "openBankName").map { sent.field(it) })
        // The card number is sent with the spaces it got from OCR.
        assertEquals("6225 8800 1234 5678", sent.field("bankNo"))
        assertTrue(add.isFinishing)
        assertEquals(2, driver.calls("Financial/BankCardAll").size)
    }

    @Test
    fun bindingTheMiniProgramAndUnbindingWithACode() {
        // The original info is read once, so the test can serve the unbound copy first and then
        // put the original back.
        val info = File("stubs/server/data/Agent/GetUserInfo.json").readText()
        val mine = openMine("flag_leader" to "1")
        // relationUser is set to null after the mine tab is open but before the bind screen, so
        // only the bind screen sees the unbound user.
        driver.answer("Agent/GetUserInfo", info.replace(Regex("\"relationUser\": \\{[^}]*\\}"), "\"relationUser\": null"))
        val bind = open(mine, R.id.ll_bind)
        assertTrue(bind is BindProgramsActivity)
        assertFalse(bind.findViewById<View>(R.id.tv_code).isShown) // the QR state takes no code
        // In the unbound state the screen asks for a share code once and loads the pending bind by
        // o_dh; ok_tv then confirms that same o_dh.
        assertEquals(1, driver.calls("DtShop/ShareBindUser").size)
        assertEquals("BD20261217001", driver.calls("DtShop/BindUserInfo").last().field("o_dh"))
        tap(bind.findViewById(R.id.ok_tv))
        assertEquals("BD20261217001", driver.calls("DtShop/ConfirmBindUser").last().field("o_dh"))
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertTrue(bind.isFinishing)

        driver.answer("Agent/GetUserInfo", info)
        // Started directly with extra "bind" set to "1" and the original info, the screen shows
        // the bound user and asks for a code to unbind.
        val bound = driver.start(Intent(driver.app, BindProgramsActivity::class.java).putExtra("bind", "1"))
        shows(bound, "示例用户", "解除绑定")
        tap(bound.findViewById(R.id.tv_code))
        assertEquals("11", driver.calls("LoginRegist/SendCodeByUid").last().field("p_type"))
        type(bound, R.id.et_code, "5678")
        tap(bound.findViewById(R.id.ok_tv))
        // Unbinding sends the shop id with the typed code as keyword.
        assertEquals(listOf("2001", "5678"), listOf("shop_id", "keyword").map { driver.calls("DtShop/UnpinlessBindUser").last().field(it) })
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun couponFormChecksItsFieldsAndStaysOpenWhenRefused() {
        val coupons = tool(home(), "优惠券")
        val add = open(coupons, R.id.btn_add)
        tap(add.findViewById(R.id.btn_add))
        // An empty form is stopped at its first check, the coupon name, before any request is
        // sent.
        assertEquals("请输入券名称", ShadowToast.getTextOfLatestToast())
        type(add, R.id.et_shop_name, "八五折券")
        // checkbox2 switches the form to the discount type, which makes the discount field
        // required.
        tap(add.findViewById(R.id.checkbox2))
        Thread.sleep(700) // the add button ignores a second tap within 600 ms
        tap(add.findViewById(R.id.btn_add))
        assertEquals("请输入折扣", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.calls("DtShop/AddVoucher").isEmpty())

        // A status of "0" is a refusal: the form stays open and the coupon list is not loaded
        // again, so only the first load is counted.
        driver.answer("DtShop/AddVoucher", """{"status":"0","msg":"券数量超出上限","data":""}""")
        type(add, R.id.et_discount, "8.5")
        type(add, R.id.et_max_discount, "20")
        type(add, R.id.et_number, "9999")
        tap(add.findViewById(R.id.tv_time_start)); pick(2027, 2, 1)
        tap(add.findViewById(R.id.tv_end_time)); pick(2027, 2, 28)
        Thread.sleep(700)
        tap(add.findViewById(R.id.btn_add))
        val sent = driver.calls("DtShop/AddVoucher").last()
        // The discount type sends dis_type "2" with v_discount and the cap as highest.
        assertEquals(listOf("2", "8.5", "20"), listOf("dis_type", "v_discount", "highest").map { sent.field(it) })
        assertFalse(add.isFinishing)
        assertEquals(1, driver.calls("DtShop/GetVoucherList").size)
    }

    @Test
    fun aStoppedCouponIsEnabledAndARefusalLeavesTheList() {
        val coupons = tool(home(), "优惠券")
        // Row 1 is a stopped coupon, so the same button asks to enable it and sends ReuseVoucher
        // with id 302; the list reloads once after that.
        tap(row(coupons, R.id.recycler, 1, R.id.btn_stop))
        assertTrue(texts(driver.dialog()!!.window!!.decorView).contains("确定要 启用此优惠券吗"))
        confirm()
        assertEquals("302", driver.calls("DtShop/ReuseVoucher").last().field("id"))
        assertEquals("启用成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, driver.calls("DtShop/GetVoucherList").size)

        // The refused stop is sent once, shows no new toast, and does not reload the list.
        driver.answer("DtShop/DeleteVoucher", """{"status":"0","msg":"优惠券不存在","data":""}""")
        tap(row(coupons, R.id.recycler, 0, R.id.btn_stop))
        confirm()
        assertEquals(1, driver.calls("DtShop/DeleteVoucher").size)
        assertEquals("启用成功", ShadowToast.getTextOfLatestToast())
        assertEquals(2, driver.calls("DtShop/GetVoucherList").size)
    }

    @Test
    fun storedValueFormsNeedBothAmounts() {
        val save = tool(home(), "用户储值")
        val code = open(save, R.id.iv_tool_3)
        tap(code.findViewById(R.id.btn_add))
        // The amount is checked before the gift, and neither failed check opens the code screen.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast())
        type(code, R.id.et_money, "100")
        tap(code.findViewById(R.id.btn_add))
        assertEquals("请输入赠送比列", ShadowToast.getTextOfLatestToast())
        // With only an amount typed, the total stays at 0.00.
        assertEquals("0.00", code.findViewById<TextView>(R.id.tv_get_money).text)
        assertEquals(null, shadowOf(code).nextStartedActivity)
        type(code, R.id.et_give_money, "10")
        // An amount that cannot be read as a number, such as ".", shows 0.00 instead of failing.
        type(code, R.id.et_money, ".")
        assertEquals("0.00", code.findViewById<TextView>(R.id.tv_get_money).text)

        val tiers = open(save, R.id.iv_tool_2)
        val add = open(tiers, R.id.btn_add)
        type(add, R.id.et_money, "300")
        // The tier form also requires the gift amount before AddStoreType is sent.
        tap(add.findViewById(R.id.btn_add))
        assertEquals("请输入赠送金额", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.calls("UserStore/AddStoreType").isEmpty())

        // The modify button opens the same form filled in from row 0 (id 41, amount 100).
        tap(row(tiers, R.id.recycler, 0, R.id.tv_modify))
        val edit = next(tiers)
        assertEquals("100", edit.findViewById<EditText>(R.id.et_money).text.toString())
        // Waits past the 600 ms guard on the add button, noted in
        // couponFormChecksItsFieldsAndStaysOpenWhenRefused.
        Thread.sleep(700)
        tap(edit.findViewById(R.id.btn_add))
        // The edit sends the row's id with its unchanged values.
        assertEquals(listOf("41", "100", "10"), listOf("id", "amount", "give_cash").map { driver.calls("UserStore/EditStoreType").last().field(it) })
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bankCardAndUnbindingCheckTheirFieldsFirst() {
        val mine = openMine("flag_leader" to "1")
        val cards = open(mine, R.id.ll_bind_bank)
        shows(cards, "工商银行", "6222 0200 0000 1234")
        tap(row(cards, R.id.recycler, 0, R.id.tv_bind_card))
        val edit = next(cards)
        // Sending a code needs the reserved phone number first.
        tap(edit.findViewById(R.id.tv_send))
        assertEquals("银行预留手机号不能为空", ShadowToast.getTextOfLatestToast())
        // Submitting checks the card photo before the other fields, so no SendCode or AddBankCard
        // is made.
        tap(edit.findViewById(R.id.upload_tv))
        assertEquals("请上传银行卡照片", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.calls("LoginRegist/SendCode").isEmpty())
        // With OCR refused, the bank name stays empty after both photos are picked, so the submit
        // stops at the open-bank check.
        driver.answer("DtShop/OcrBankCard", """{"status":"0","msg":"识别失败","data":""}""")
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        pickImage(edit, R.id.btn_bg_bank)
        pickImage(edit, R.id.btn_right_bg)
        listOf(R.id.et_user_name to "张三", R.id.phone_edit_text to "13900000009", R.id.et_bank_no to "6222", R.id.code_edit_tv to "1234")
            .forEach { (id, value) -> type(edit, id, value) }
        Thread.sleep(700)
        tap(edit.findViewById(R.id.upload_tv))
        assertEquals("开户银行不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.calls("Financial/AddBankCard").isEmpty())

        // In the stubbed info the user is already bound, so the screen wants a code, and ok_tv
        // refuses while it is empty.
        val bind = open(mine, R.id.ll_bind)
        tap(bind.findViewById(R.id.ok_tv))
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.calls("DtShop/UnpinlessBindUser").isEmpty())
    }

    @Test
    fun onlyAdminsOpenTheBindingAndSharedCostNeedsItsFlags() {
        // With the stub's default user info, which home() leaves unedited, the shared-cost tool is
        // not on the grid.
        val home = home()
        assertFalse(texts(home.findViewById(R.id.recycler_home)).contains("分担管理"))
        driver.click(R.id.rb_mine)
        // Without flag_leader set to "1", tapping the binding row only shows the admin toast and
        // starts no screen.
        tap(home.findViewById(R.id.ll_bind))
        assertEquals("该操作需要管理员权限", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(home).nextStartedActivity)
    }
}
