/*
 * Drives the shopper side of the app end to end under Robolectric, from the home screen through
 * each order, refund, review, group-buy and points-mall screen. Each test taps through screens via
 * AppDriver, then checks the requests recorded per endpoint, the latest toast and the texts on
 * screen. Canned server answers are replaced or edited before the screen that loads them opens or
 * reloads, so the order of answer/change calls and clicks matters. The nested Events subscriber
 * collects order, refund and review events only in tests that register it. Helpers lay lists out,
 * pump the main looper and press pay-password keys so taps land on real rows and keys.
 */
package com.example.gexiaotu.activity

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.HotItemAdapter
import com.example.gexiaotu.event.AddressEvent
import com.example.gexiaotu.event.AppraiseEvent
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.event.RefundEvent
import com.example.gexiaotu.fragment.DataFragment
import com.example.gexiaotu.fragment.UserMessageFragment
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.viewone.dialog.BuyCarDialog
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

/** The shopper's orders, refunds, reviews, group buying and points mall, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class ShopperOrdersTest {
    /**
     * JUnit builds a fresh instance for each test, so every test gets its own driver and its own
     * recorded calls and answers.
     */
    private val driver = AppDriver()
    private val events = Events()

    /**
     * Keeps posted events in arrival order. Tests only check that some event of a type arrived, so
     * duplicates do no harm. It receives nothing until a test calls EventBus.register on it.
     */
    class Events {
        val got = ArrayList<Any>()
        @Subscribe fun on(e: OrderEvent) { got.add(e) }
        @Subscribe fun on(e: RefundEvent) { got.add(e) }
        @Subscribe fun on(e: AppraiseEvent) { got.add(e) }
    }

    @After
    fun tearDown() {
        // Runs after every test, including tests that never registered events. It unregisters the
        // subscriber before the driver stops.
        EventBus.getDefault().unregister(events)
        driver.stop()
    }

    /**
     * Returns null when no toast has been shown at all. A check made right after an action sees
     * that action's toast only if the action showed one; otherwise it sees an earlier toast.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Lays the list out and returns its row at [pos]. */
    private fun row(list: Int, pos: Int): View = row(driver.view<RecyclerView>(list), pos)

    /**
     * The list is measured at exactly 1080x4000 and then laid out, so it binds its rows and
     * findViewHolderForAdapterPosition can find them. A position not bound within those 4000
     * pixels gives null, and the !! then throws.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Lets frame callbacks run so lists lay out their rows, then the texts on screen. */
    private fun shown(): List<String> {
        // Advances the main looper clock by 200 ms so posted frame callbacks run before the driver
        // idles and collects the texts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        driver.idle()
        return driver.texts()
    }

    /**
     * The failure message is the whole list of texts shown. containsAll ignores order and any
     * extra texts.
     */
    private fun assertShows(vararg texts: String) = shown().let { assertTrue("$it", it.containsAll(texts.toList())) }

    /**
     * Idling after the click lets the work the click posted run before the next assertion.
     */
    private fun tap(v: View) {
        v.performClick()
        driver.idle()
    }

    /**
     * setText fires the field's text watchers, which the word-count and 200-character checks in
     * the review tests rely on.
     */
    private fun type(id: Int, text: String) = driver.view<EditText>(id).setText(text)

    /** Runs the main looper until [done] (for answers that come back on another thread). */
    private fun until(done: () -> Boolean) {
        // The bound is five seconds of wall-clock time. On timeout the loop ends quietly, and the
        // assertion after it reports the failure.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) driver.idle()
    }

    /** Types six digits on the pay-password popup the screen has opened. */
    private fun enterPayPassword(code: String) {
        // Takes the popup the last click opened; !! fails if none is open. For each digit, the key
        // whose text equals the digit is clicked. A missing key makes first() throw, and a child
        // that is not a TextView fails the cast.
        val popup = shadowOf(driver.app).latestPopupWindow!!
        val keys = popup.contentView.findViewById<GridLayout>(R.id.gl_keyboard)
        for (c in code) {
            (0 until keys.childCount).map { keys.getChildAt(it) as TextView }
                .first { it.text == c.toString() }.performClick()
        }
        driver.idle()
    }

    private fun mineTab() {
        driver.home("1")
        driver.click(R.id.rb_mine)
    }

    /** An online-shop order (sendType 0) with one product and a tracking entry. */
    private val shopOrder = """{"status":"1","msg":"","data":{"sendType":0,"o_dh":"SO2001","o_zt":"1","zt_name":"待收货",
        |"m_shop":{"shopName":"示例门店","address":"解放路1号","s_id":2001},"sh_name":"张三","sh_sj":"13800000000",
        |"sh_addr":"解放路1号","o_yf":"0.00","prod_numb":"2","total_pay":"59.00","yh_amount":"0.00","bank_pay":"59.00",
        |"start_date":"2026-12-01 10:00","user_order":[{"id":"1","prod_name":"有机大米","prod_mony":"29.50","prod_numb":"2"}],
        |"wuliu":{"number":"SF100","list":[{"time":"2026-12-02 09:00","status":"已揽收"}]}}}""".trimMargin()

    /**
     * Opens the first order tab and taps the row at position 1, which is the consumption order
     * XF3001 in the canned list. The cast fails if a different screen opens.
     */
    private fun openConsumeOrder(): UserConsumeOrderDetailActivity {
        mineTab()
        driver.click(R.id.cl_order_1)
        driver.follow()
        tap(row(R.id.recycler, 1))
        return driver.follow() as UserConsumeOrderDetailActivity
    }

    @Test
    fun myOrdersOpenTheShopOrderDetailWhichCancelsTheOrder() {
        // Registered before any action so the OrderEvent posted on cancel is caught.
        EventBus.getDefault().register(events)
        // With sendType 0 the list row opens the shop-order detail. The next test sets sendType 1
        // and gets the code-order detail instead.
        driver.answer("Shop/GetOnLineOrderView", shopOrder)
        mineTab()
        driver.click(R.id.cl_order_1)
        assertTrue(driver.follow() is UserOrderActivity)
        // The first order tab asks for the list with an empty o_zt; the fourth tab (next test)
        // asks with "3".
        assertEquals("", driver.calls("Order/GetOrderSettleList").last().field("o_zt"))
        assertShows("示例门店", "待收货", "59.00元")

        tap(row(R.id.recycler, 0))
        assertEquals("SO2001", driver.calls("Shop/GetOnLineOrderView").last().field("o_dh"))
        val detail = driver.follow()
        assertTrue(detail is UserShopOrderDetailActivity)
        // The item count comes from prod_numb "2", and the total comes from total_pay, which
        // matches 2 x 29.50 = 59.00. The tracking line is the status of the first wuliu entry.
        assertShows("共2件商品", "共计￥59.00", "张三 | 13800000000", "已揽收")
        driver.click(R.id.tv_wl_all)
        // The tracking screen is only started, not followed, so it is read from the detail's
        // shadow.
        assertEquals(WuliuDetailActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        // Blanking the tracking number and then reloading through PayEvent shows that the
        // all-tracking link hides when the number is empty.
        driver.change("Shop/GetOnLineOrderView", "\"number\":\"SF100\"", "\"number\":\"\"")
        EventBus.getDefault().post(PayEvent()) // the order reloads, now without tracking
        driver.idle()
        assertFalse(driver.view<View>(R.id.tv_wl_all).isShown)

        // Counted before the cancel, so the +1 below proves exactly one list reload, driven by the
        // OrderEvent.
        val listLoads = driver.calls("Order/GetOrderSettleList").size
        driver.click(R.id.tv_cancel)
        assertEquals("cancel", driver.calls("Shop/OperOnLineOrder").last().field("op"))
        assertEquals("取消订单成功", toast())
        // After a successful cancel the detail closes itself.
        assertTrue(detail.isFinishing)
        assertTrue(events.got.any { it is OrderEvent })
        assertEquals(listLoads + 1, driver.calls("Order/GetOrderSettleList").size)
    }

    @Test
    fun aCodeOrderShowsItsCodeAndTheListCancelsAConsumptionOrder() {
        driver.answer("Shop/GetOnLineOrderView", shopOrder.replace("\"sendType\":0", "\"sendType\":1"))
        mineTab()
        driver.click(R.id.cl_order_4)
        val orders = driver.follow()
        // The fourth tab filters the list with o_zt "3".
        assertEquals("3", driver.calls("Order/GetOrderSettleList").last().field("o_zt"))
        tap(row(R.id.recycler, 0))
        assertTrue(driver.follow() is UserCodeOrderDetailActivity)
        assertFalse(driver.view<View>(R.id.iv_code).isShown) // unpaid (o_zt 1): no code to scan
        // Editing o_zt from 1 to 3 in the canned answer and reloading makes the code view show the
        // order number SO2001.
        driver.change("Shop/GetOnLineOrderView", "\"o_zt\":\"1\"", "\"o_zt\":\"3\"")
        EventBus.getDefault().post(PayEvent()) // paid: the order reloads
        driver.idle()
        assertEquals("SO2001", driver.view<TextView>(R.id.tv_code).text.toString())
        // Here the button sends op "dan" with the confirm-receipt toast. The group and points
        // orders below also confirm receipt with "dan".
        driver.click(R.id.tv_resell)
        assertEquals("dan", driver.calls("Shop/OperOnLineOrder").last().field("op"))
        assertEquals("确认收货成功", toast())

        val loads = driver.calls("Order/GetOrderSettleList").size
        // The list activity kept from earlier is used because the detail is on top. The cancel
        // button inside row 1 sends Order/OperOrder, and the list then reloads once.
        tap(row(orders.findViewById<RecyclerView>(R.id.recycler), 1).findViewById(R.id.tv_cancel_order))
        assertEquals(listOf("XF3001", "cancel"), listOf("o_dh", "op").map { driver.calls("Order/OperOrder").last().field(it) })
        assertEquals("取消成功", toast())
        assertEquals(loads + 1, driver.calls("Order/GetOrderSettleList").size)
    }

    /** The merchant's order detail (from the order tab) offers the refund: its "id" is the order's. */
    private fun openRefund() {
        driver.home("0")
        driver.click(R.id.rb_shop)
        // single() fails if the tab holds no DataFragment or more than one.
        val tab = (driver.current as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DataFragment>().single()
        // Taps the detail link inside the first row, not the row itself.
        tap(row(tab.requireView().findViewById<RecyclerView>(R.id.recycler), 0).findViewById(R.id.tv_detail_data_list_item))
        assertTrue(driver.follow() is DataDetailActivity)
        driver.click(R.id.tv_refund)
        assertTrue(driver.follow() is RefundActivity)
    }

    @Test
    fun aRefundIsAskedWithAmountReasonAndSmsCode() {
        EventBus.getDefault().register(events)
        openRefund()
        assertEquals("5001", driver.calls("Order/OrderRefundInfo").last().field("order_id"))
        assertShows("13800000000", "￥30.00")

        // The code request carries the phone number shown on the screen, with p_type "10".
        driver.click(R.id.tv_code)
        assertEquals("13800000000", driver.calls("LoginRegist/SendCode").last().field("phone"))
        assertEquals("10", driver.calls("LoginRegist/SendCode").last().field("p_type"))
        assertEquals("验证码已发送", toast())

        type(R.id.et_refund_money, "25.00")
        type(R.id.et_refund_content, "商品与描述不符")
        type(R.id.et_code, "1234")
        driver.click(R.id.btn_add)
        // The typed amount goes out as bank_pay, the reason as retire_reason and the SMS code as
        // keyword.
        val apply = driver.calls("Order/OrderRefundApply").last()
        assertEquals(listOf("5001", "25.00", "商品与描述不符", "1234"),
            listOf("order_id", "bank_pay", "retire_reason", "keyword").map { apply.field(it) })
        assertTrue(events.got.any { it is RefundEvent })
        assertTrue(driver.follow() is RefundFinalActivity)
        // The final screen shows the amount asked for (25.00), not the refundable 30.00.
        assertShows("￥25.00")
    }

    @Test
    fun aRefundNeedsEveryFieldAndAFailedCodeKeepsTheButton() {
        // A non-"1" status answer for the SMS code request.
        driver.answer("LoginRegist/SendCode", """{"status":"0","msg":"发送太频繁","data":""}""")
        openRefund()
        driver.click(R.id.tv_code)
        assertEquals(null, toast()) // the code acts only on status "1": no countdown, no message
        assertEquals("获取验证码", driver.view<TextView>(R.id.tv_code).text.toString())

        // The amount is checked before the code, and no apply request is sent while either is
        // missing.
        driver.click(R.id.btn_add)
        assertEquals("退款金额不能为空", toast())
        type(R.id.et_refund_money, "25.00")
        type(R.id.et_refund_content, "不想要了")
        driver.click(R.id.btn_add)
        assertEquals("验证码不能为空", toast())
        assertEquals(0, driver.calls("Order/OrderRefundApply").size)
    }

    @Test
    fun aReviewUploadsThePickedPictureThenSendsStarsTextAndPicture() {
        EventBus.getDefault().register(events)
        // Granted before the review screen opens, so the add-picture tap reaches the picker
        // screen.
        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES")
        val order = openConsumeOrder()
        assertEquals("XF3001", driver.calls("Order/GetOrderSetterView").last().field("o_dh"))
        assertShows("街角咖啡", "30.00元", "微信支付")
        driver.click(R.id.tv_appraise)
        val screen = driver.follow() as AppraiseActivity
        assertShows("街角咖啡")

        // The first child of the adapter's footer is the add-picture button; !! fails if the
        // adapter has no footer.
        tap(screen.shopImageAdapter.footerLayout!!.getChildAt(0))
        // Consumes the picker's start intent. The picker itself never runs.
        shadowOf(screen).nextStartedActivity // the library's own picker screen
        // A real 20x20 PNG gives the upload actual bytes to encode, so base64Data is not empty.
        val photo = File.createTempFile("review", ".png")
        photo.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = LocalMedia().apply { realPath = photo.path; path = photo.path; mimeType = "image/png" }
        // Calls the selector's result listener directly, as the picker would on confirm.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(picked))
        driver.idle()
        assertTrue(driver.calls("UserInfo/UploadImg").last().field("base64Data")!!.isNotEmpty())
        // The list keeps the server path from the upload answer, not the local file path.
        assertEquals(listOf("upload/appraise-1.jpg"), screen.mList)

        driver.click(R.id.star_4)
        type(R.id.et_content, "咖啡很香")
        // The count is the text's length: four characters give 4/200.
        assertEquals("4/200", driver.view<TextView>(R.id.tv_word_count).text.toString())
        // Changed before submitting, so the order screen's reload after the AppraiseEvent reads
        // o_zt 3.
        driver.change("Order/GetOrderSetterView", "\"o_zt\":\"2\"", "\"o_zt\":\"3\"")
        driver.click(R.id.btn_add)
        val sent = driver.calls("Order/AddEvaluate").last()
        assertEquals(listOf("XF3001", "4", "咖啡很香", "upload/appraise-1.jpg"),
            listOf("o_dh", "user_h", "vip_text", "l_img").map { sent.field(it) })
        assertTrue(events.got.any { it is AppraiseEvent })
        assertTrue(driver.follow() is AppraiseFinalActivity)
        assertFalse(order.findViewById<View>(R.id.tv_appraise).isShown) // reviewed (o_zt 3): the order reloads without 评价
    }

    @Test
    fun aReviewNeedsAPictureTextAndStars() {
        // No permissions are granted because this test never opens the picker.
        openConsumeOrder()
        driver.click(R.id.tv_appraise)
        val screen = driver.follow() as AppraiseActivity
        // Checks run in order: picture, then text, then stars. Each click stops at the first one
        // missing.
        driver.click(R.id.btn_add)
        assertEquals("请先上传图片", toast())
        // Adds a path directly, skipping the upload.
        screen.mList.add("upload/a.jpg")
        driver.click(R.id.btn_add)
        assertEquals("请填写评价内容", toast())
        type(R.id.et_content, "好")
        driver.click(R.id.btn_add)
        assertEquals("请选择评分", toast())
        // 201 characters trigger the limit toast while typing, through the text watcher, with no
        // submit.
        type(R.id.et_content, "好".repeat(201))
        assertEquals("评价内容不能超过200字", toast())
        assertEquals(0, driver.calls("Order/AddEvaluate").size)
    }

    /** The group-buy list from the shopper home ([onRow] sees its first row), then its first product. */
    private fun openPinProduct(onRow: (View) -> Unit = {}): PinShopDetailActivity {
        driver.home("1")
        driver.click(R.id.iv_pin)
        assertTrue(driver.follow() is PinListActivity)
        assertShows("精选五常大米 5kg")
        // The row is laid out and handed to onRow before the same row is tapped.
        onRow(row(R.id.rv_pin_list, 0))
        tap(row(R.id.rv_pin_list, 0))
        return driver.follow() as PinShopDetailActivity
    }

    @Test
    fun aGroupBuyIsJoinedWithTheDefaultAddressAndPaidFromTheWallet() {
        // coins that just cover the order (39.90): paid from the wallet too
        driver.change("LoginRegist/GetUserInfo", "\"shop_voucher\": \"0.00\"", "\"shop_voucher\": \"39.90\"")
        openPinProduct()
        driver.click(R.id.tv_join)
        assertTrue(driver.follow() is PinOrderConfirmActivity)
        // The amount due equals the product's group price, 39.90.
        assertShows("张三｜13800000000", "实付¥39.90")

        driver.click(R.id.btn_purchase)
        // p_id is the product and ad_id is the default address's id.
        assertEquals(listOf("7001", "401"), listOf("p_id", "ad_id").map { driver.calls("GroupBuying/SubmitOrder_Group").last().field(it) })
        assertTrue(driver.follow() is PayPinActivity)
        assertEquals("PT9001", driver.calls("GroupBuying/GetOrderPayInfo").last().field("o_dh"))
        // The 39.90 in coins cover the 39.90 order, so 39.90 - 39.90 = 0.00 remains to pay.
        assertEquals("0.00", driver.view<TextView>(R.id.tv_price).text.toString())

        // The purchase button opens the pay-password popup.
        driver.click(R.id.btn_purchase)
        enterPayPassword("123456")
        // The password is sent as its Md5.getMD516 digest, not as the raw digits.
        assertEquals(Md5.getMD516("123456"), driver.calls("GroupBuying/GroupOrderPayWallet").last().field("pay_pwd"))
        // After the wallet payment the app reports success for the order and then opens the group
        // by its gid.
        assertEquals("PT9001", driver.calls("GroupBuying/PaySuccessGroup").last().field("o_dh"))
        assertEquals("支付成功", toast())
        assertTrue(driver.follow() is PinDetailActivity)
        assertEquals("G88", driver.calls("GroupBuying/GetGroupInfo").last().field("gid"))
        assertShows("精选五常大米 5kg", "3团")
    }

    @Test
    fun aGroupProductPollsItsProgressEveryTenSecondsAndListsItsMembers() {
        val avatar = File.createTempFile("head", ".png")
        avatar.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        driver.change("GroupBuying/GroupBuyList", "\"userIngImgs\":[]", "\"userIngImgs\":[\"file://${avatar.path}\"]")
        openPinProduct { row ->
            val head = row.findViewById<android.widget.ImageView>(R.id.iv_head)
            until { driver.wait(Duration.ofMillis(200)); head.drawable != null } // Picasso hands results over in batches
            assertTrue(head.drawable != null)
        }
        assertEquals("7001", driver.calls("GroupBuying/GroupBuyDetail").last().field("prodID"))
        assertShows("1人正在拼团，可直接参与", "还差2人成团", "¥39.90")
        // Counted after the first load. Ten simulated seconds add exactly one poll.
        val polls = driver.calls("GroupBuying/GetGroupProgress").size
        driver.wait(Duration.ofSeconds(10))
        assertEquals(polls + 1, driver.calls("GroupBuying/GetGroupProgress").size)

        // The more button opens the member list for the same group id.
        driver.click(R.id.iv_more)
        assertTrue(driver.follow() is GroupListActivity)
        assertEquals("G88", driver.calls("GroupBuying/GetGroupUser").last().field("gid"))
        assertShows("拼友小王")
    }

    @Test
    fun aGroupOrderPaidByWeChatOrAlipayIsNotPaidWithoutThem() {
        openPinProduct()
        driver.click(R.id.tv_join)
        driver.follow()
        driver.click(R.id.btn_purchase)
        driver.follow()
        driver.click(R.id.btn_purchase)
        // The first pay option is WeChat. Its request is sent before the missing-app toast
        // appears.
        assertEquals("1", driver.calls("GroupBuying/GroupOrderPayWeiXin").last().field("money_use"))
        assertEquals("未安装微信或者微信版本过低", toast())

        // Row 1 of the pay options is Alipay.
        tap(row(R.id.pay_recyclerView, 1))
        // Real wall-clock time passes between the two taps on the purchase button; the looper
        // clock alone does not advance it.
        Thread.sleep(650)
        driver.click(R.id.btn_purchase)
        assertEquals("PT9001", driver.calls("GroupBuying/GroupOrderPayAlipay").last().field("o_dh"))
        // The Alipay result comes back on another thread, so the looper is pumped until the cancel
        // toast shows.
        until { toast() == "支付取消" }
        assertEquals("支付取消", toast())
        // A cancelled payment never reports success.
        assertEquals(0, driver.calls("GroupBuying/PaySuccessGroup").size)
    }

    @Test
    fun aGroupOrderIsNotSubmittedWithoutAnAddress() {
        // An empty data object stands for no default address.
        driver.answer("CoinMall/GetDefaultAddress", """{"status":"1","msg":"","data":{}}""")
        openPinProduct()
        driver.click(R.id.tv_join)
        driver.follow()
        // The add-address row is shown and the address text stays hidden.
        assertEquals(View.VISIBLE, driver.view<View>(R.id.rl_address_add).visibility)
        assertFalse(driver.view<View>(R.id.tv_address).isShown)
        driver.click(R.id.btn_purchase)
        assertEquals("收货地址不能为空", toast())
        assertEquals(0, driver.calls("GroupBuying/SubmitOrder_Group").size)
    }

    @Test
    fun myGroupOrdersOpenTheOrderDetailAndTheGroup() {
        mineTab()
        // This tool entry on the mine tab opens the group-buy orders.
        driver.click(R.id.cl_tool_12)
        assertTrue(driver.follow() is PinOrderActivity)
        assertShows("精选五常大米 5kg")
        tap(row(R.id.recycler, 0))
        assertTrue(driver.follow() is PinOrderDetailActivity)
        assertEquals("PT9001", driver.calls("GroupBuying/GetOrderView_Group").last().field("o_dh"))
        assertShows("等待成团", "拼团中", "张三 | 13800000000")
        // The look button opens the group that the order belongs to.
        driver.click(R.id.tv_look)
        val group = driver.follow() as PinDetailActivity
        assertEquals("G88", driver.calls("GroupBuying/GetGroupInfo").last().field("gid"))

        var sent: SendMessageToWX.Req? = null // what the share hands WeChat, not installed here
        // Swaps the activity's WeChat API for a proxy. Every call on the proxy records its first
        // argument as the request and answers true.
        PinDetailActivity::class.java.getDeclaredField("mIWXApi").apply { isAccessible = true }.set(group,
            Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, _, args -> sent = args[0] as SendMessageToWX.Req; true })
        // Shares with a 10x8 bitmap; the false argument is passed as given.
        group.wechatShared(false, Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888))
        // The mini-program path carries the group id G88 and upid 1001.
        assertEquals("/pages/home/Pproduct/Pproduct?id=G88&upid=1001", (sent!!.message.mediaObject as WXMiniProgramObject).path)
    }

    @Test
    fun aShippedGroupOrderIsConfirmedOrCancelledFromItsDetail() {
        // With title_id 3 instead of 5, the detail offers confirm and cancel.
        driver.change("GroupBuying/GetOrderView_Group", "\"title_id\":\"5\"", "\"title_id\":\"3\"")
        mineTab()
        driver.click(R.id.cl_tool_12)
        driver.follow()
        tap(row(R.id.recycler, 0))
        val detail = driver.follow()
        driver.click(R.id.tv_confirm)
        assertEquals(listOf("PT9001", "dan"), listOf("o_dh", "op").map { driver.calls("Shop/OperOnLineOrder").last().field(it) })
        assertEquals("确认收货成功", toast())
        assertTrue(detail.isFinishing)
        // The finishing activity's views still take clicks, so cancel sends its own op.
        tap(detail.findViewById(R.id.tv_cancel))
        assertEquals("cancel", driver.calls("Shop/OperOnLineOrder").last().field("op"))
    }

    private fun openPointsProduct(): ShopDetailActivity {
        driver.home("1")
        driver.click(R.id.rb_message)
        // Opening the mall loads products for the first category, cateID "1".
        assertShows("1280", "热门推荐", "保温水杯 500ml")
        assertEquals("1", driver.calls("BusMall/GetDtProdList").last().field("cateID"))
        // single() fails unless exactly one such fragment is attached.
        val mall = (driver.current as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<UserMessageFragment>().single()
        tap(row(mall.requireView().findViewById<RecyclerView>(R.id.recycler_shop), 0))
        val screen = driver.follow() as ShopDetailActivity
        assertEquals("8001", driver.calls("BusMall/ProductDetail").last().field("p_id"))
        return screen
    }

    private fun specDialog(screen: FragmentActivity): View {
        driver.click(R.id.tv_gm)
        // The spec dialog is found by its tag "fragmentDialog"; the cast fails if it is absent.
        val dialog = screen.supportFragmentManager.findFragmentByTag("fragmentDialog") as BuyCarDialog
        return dialog.requireView()
    }

    @Test
    fun aPointsProductIsExchangedWithASpecAndPaidFromTheWallet() {
        val screen = openPointsProduct()
        val dialog = specDialog(screen)
        val labels = dialog.findViewById<ViewGroup>(R.id.warp_layout)
        // Chooses the first spec label, then raises the count to 2.
        tap(labels.getChildAt(0))
        tap(dialog.findViewById(R.id.tv_item_plus))
        tap(dialog.findViewById(R.id.bt_exchange))
        assertTrue(driver.follow() is NewOrderConfirmActivity)
        // Two items at 800 points each give 2 x 800 = 1600 points.
        assertShows("白色", "x2", "1600积分", "免配送费")

        driver.click(R.id.btn_purchase)
        val order = driver.calls("BusMall/SubmitOrder").last()
        // gg_id is the chosen spec's id, and count is the stepped quantity.
        assertEquals(listOf("8001", "G1", "2", "401"), listOf("p_id", "gg_id", "count", "ad_id").map { order.field(it) })
        // After the order is submitted, the default address is emptied and AddressEvent makes the
        // confirm screen reload.
        driver.answer("CoinMall/GetDefaultAddress", """{"status":"1","msg":"","data":{}}""")
        EventBus.getDefault().post(AddressEvent()) // no default address any more: 添加收货地址 alone
        driver.idle()
        assertFalse(driver.view<View>(R.id.tv_name).isShown)
        assertTrue(driver.follow() is PayPointsActivity)
        // The pay screen shows the order's 1600 points as its price.
        assertEquals("1600", driver.view<TextView>(R.id.tv_price).text.toString())

        driver.click(R.id.btn_purchase)
        enterPayPassword("654321")
        assertEquals("JF7001", driver.calls("BusMall/WalletPayBusMall").last().field("o_dh"))
        assertEquals("支付成功", toast())
        // Edited before following, so the points detail loads with o_zt "2".
        driver.change("BusMall/GetOrderView", "\"o_zt\":\"3\"", "\"o_zt\":\"2\"")
        assertTrue(driver.follow() is PointsOrderDetailActivity)
        assertEquals("JF7001", driver.calls("BusMall/GetOrderView").last().field("o_dh"))
        assertFalse(driver.view<View>(R.id.tv_sure).isShown)
    }

    @Test
    fun aPointsSpecMustBeChosenAndTheLimitHolds() {
        val dialog = specDialog(openPointsProduct())
        tap(dialog.findViewById(R.id.bt_exchange))
        // Exchanging without a spec is refused.
        assertEquals("请选择规格", toast())
        tap(dialog.findViewById(R.id.tv_item_sub))
        // The count starts at 1 and cannot go below it.
        assertEquals("数量最少为1", toast())
        tap(dialog.findViewById(R.id.tv_item_plus))
        tap(dialog.findViewById(R.id.tv_item_plus))
        // The first plus goes from 1 to 2. The second is refused at the per-person limit of 2.
        assertEquals("每人限购2件", toast())
    }

    @Test
    fun aPointsProductWithoutSpecsIsOrderedWithoutOne() {
        driver.change("BusMall/ProductDetail", "\"l_gg\":[", "\"l_gg\":[],\"specs\":[") // no specs (the old ones under a key the app ignores)
        openPointsProduct()
        driver.click(R.id.tv_gm) // no spec to choose: straight to the order
        assertTrue(driver.follow() is NewOrderConfirmActivity)
        assertShows("x1", "800积分")
        driver.click(R.id.btn_purchase)
        val order = driver.calls("BusMall/SubmitOrder").last()
        // With no spec, gg_id is absent from the request (null) and the count stays 1.
        assertEquals(listOf("8001", null, "1", "401"), listOf("p_id", "gg_id", "count", "ad_id").map { order.field(it) })
        assertTrue(driver.follow() is PayPointsActivity)
    }

    @Test
    fun aMallWithoutCategoriesStillListsItsProducts() {
        driver.answer("BusMall/BusProdCateList", """{"status":"1","msg":"","data":[]}""")
        driver.home("1")
        driver.click(R.id.rb_message)
        // An empty category list makes the product request go out with an empty cateID.
        assertEquals("", driver.calls("BusMall/GetDtProdList").last().field("cateID"))
        assertShows("1280", "保温水杯 500ml")
    }

    @Test
    fun aPointsOrderWithMoneyIsPaidByWeChatOrAlipay() {
        driver.home("1")
        // Started directly with an order number, money 5.00 and 600 points, so the money part is
        // paid by WeChat or Alipay.
        driver.start(android.content.Intent(driver.app, PayPointsActivity::class.java)
            .putExtra("o_dh", "JF7002").putExtra("money", "5.00").putExtra("jf", "600"))
        driver.click(R.id.btn_purchase)
        assertEquals("JF7002", driver.calls("BusMall/BusOrderPayWeiXin").last().field("o_dh"))
        assertEquals("未安装微信或者微信版本过低", toast())
        // Row 1 of this screen's pay list is Alipay.
        tap(row(R.id.recycler, 1))
        Thread.sleep(650)
        driver.click(R.id.btn_purchase)
        assertEquals("JF7002", driver.calls("BusMall/BusOrderPayAlipay").last().field("o_dh"))
        until { toast() == "支付取消" }
        assertEquals("支付取消", toast())
    }

    @Test
    fun myPointsOrdersOpenTheDetailWhichConfirmsReceipt() {
        EventBus.getDefault().register(events)
        driver.home("1")
        driver.click(R.id.rb_message)
        driver.click(R.id.tv_order)
        assertTrue(driver.follow() is PointsOrderActivity)
        assertShows("保温水杯 500ml")
        tap(row(R.id.recycler, 0))
        val detail = driver.follow()
        assertTrue(detail is PointsOrderDetailActivity)
        assertShows("已发货", "JF7001")
        assertFalse(driver.view<View>(R.id.tv_wl).isShown) // no tracking number
        driver.click(R.id.tv_sure)
        // Points orders confirm receipt through BusMall/OperOrder with op "dan".
        assertEquals("dan", driver.calls("BusMall/OperOrder").last().field("op"))
        assertEquals("确认收货成功", toast())
        assertTrue(detail.isFinishing)
        assertTrue(events.got.any { it is OrderEvent })
    }

    @Test
    fun theCategoryPageOpensOnTheCategoryItIsGiven() {
        // Nothing in the first commit starts this page (README); it is started with the extras it reads.
        driver.home("1")
        // The id extra selects the category and the title extra becomes the page title.
        driver.start(android.content.Intent(driver.app, MainNextActivity::class.java)
            .putExtra("id", "2").putExtra("title", "生活日用"))
        val tabs = driver.view<com.google.android.material.tabs.TabLayout>(R.id.tl_tab)
        assertEquals(3, tabs.tabCount)
        // Id "2" selects tab index 1, the second of three categories.
        assertEquals(1, tabs.selectedTabPosition)
        assertEquals("2", driver.calls("BusMall/GetDtProdList").last().field("cateID"))
        assertEquals("生活日用", driver.view<TextView>(R.id.tv_title).text.toString())
        assertShows("抽纸 10包装")
        // Row 1 of the category list is product 8002.
        tap(row(R.id.recycler, 1))
        assertTrue(driver.follow() is ShopDetailActivity)
        assertEquals("8002", driver.calls("BusMall/ProductDetail").last().field("p_id"))
    }

    @Test
    fun aCategoryPageAsksForTheNextPageAfterAFullOne() {
        // Ten rows make a full page, so loading more is allowed.
        val rows = (1..10).joinToString(",") { """{"id":"90$it","l_name":"商品$it","l_jf":"1","l_danjia":"0","width":"800","height":"800"}""" }
        driver.answer("BusMall/GetDtProdList", """{"status":"1","msg":"","data":[$rows]}""")
        driver.home("1")
        // Started with an id and no title.
        val page = driver.start(android.content.Intent(driver.app, MainNextActivity::class.java).putExtra("id", "2")) as MainNextActivity
        (driver.view<RecyclerView>(R.id.recycler).adapter as HotItemAdapter).loadMoreModule.loadMoreToLoading()
        driver.idle()
        assertEquals(listOf("2", "2"), listOf("cateID", "pageIndex").map { driver.calls("BusMall/GetDtProdList").last().field(it) })
        // The next page asks for pageIndex 2 and appends its ten rows to the first ten: 10 + 10 =
        // 20.
        assertEquals(20, page.mList.size)
    }
}
