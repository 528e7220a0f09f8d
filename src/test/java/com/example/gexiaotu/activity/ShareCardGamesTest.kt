/*
 * Robolectric tests that drive the shopper side of the app through AppDriver. They cover share
 * gifts and the share poster, friends' orders, the business card and its editors, the daily
 * clock-in and sign-in games, rebate tasks, and the rebate shop with order claiming. Each test
 * reaches a screen by tapping from a home tab or by starting an activity directly. It then checks
 * on-screen text and the fields of the recorded requests (driver.calls). Where a test needs a
 * different server reply, it sets one with driver.answer before the tap that triggers the request,
 * so the screen loads that reply rather than the sample data.
 */
package com.example.gexiaotu.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.R
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** Sharing and friends' orders, the business card, daily games, tasks, Taobao rebates. */
@RunWith(RobolectricTestRunner::class)
class ShareCardGamesTest {
    /**
     * A new driver per test instance; each test gets a fresh app, and tearDown stops it so state
     * does not leak into the next test.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.stop()

    // ---- helpers ----

    /** A tab of the shopper's home ([tab]: rb_main, rb_message, rb_mine). */
    private fun shopperTab(tab: Int) {
        // Home type "1" is the shopper's home; the tab click must come after it, because the tab
        // ids belong to that screen.
        driver.home("1")
        driver.click(tab)
    }

    private fun open(id: Int): Activity {
        // Clicks [id], then follow() returns the activity the click started, so callers can check
        // its type or keep it to inspect after later screens finish.
        driver.click(id)
        return driver.follow()
    }

    /**
     * Reads the current text of a TextView as a String, so it compares directly with expected
     * literals in assertEquals.
     */
    private fun text(id: Int) = driver.view<TextView>(id).text.toString()

    /**
     * True only for VISIBLE itself; unlike isShown, it ignores whether a parent is hidden.
     */
    private fun shown(id: Int) = driver.view<View>(id).visibility == View.VISIBLE

    private fun type(id: Int, s: String) = driver.view<EditText>(id).setText(s)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The adapter's rows of the list [id]. */
    private fun rows(id: Int): List<*> = (driver.view<RecyclerView>(id).adapter as BaseQuickAdapter<*, *>).data

    /** Row [position] of the list [id], laid out. */
    private fun row(id: Int, position: Int): View {
        // The list is measured and laid out by hand because nothing draws it in a test, so no view
        // holders exist until layout runs.
        val list = driver.view<RecyclerView>(id)
        // Scrolling first puts [position] inside the window that layout fills; rows beyond the
        // measured height would otherwise have no holder.
        list.scrollToPosition(position)
        // 1080 wide exactly and up to 6000 high, so a short list lays out all its rows at once.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST)
        )
        list.layout(0, 0, 1080, list.measuredHeight)
        // BaseQuickAdapter counts header views as adapter positions, so data row 0 sits at adapter
        // position 1 when there is one header.
        val header = (list.adapter as BaseQuickAdapter<*, *>).headerLayoutCount
        // The double bang makes the test fail right here if the row was not laid out, rather than
        // later on a null view.
        return list.findViewHolderForAdapterPosition(position + header)!!.itemView
    }

    private fun tapRow(id: Int, position: Int) = tap(row(id, position))

    /**
     * A plain performClick plus idle, so any request or screen change the click posts has run
     * before the next assertion.
     */
    private fun tap(view: View) {
        view.performClick()
        driver.idle()
    }

    /** Types six digits on the pay-password popup. */
    private fun enterPayPassword(code: String) {
        // The pay-password keyboard lives in the most recent popup window, not in the activity, so
        // it is found through the app's shadow.
        val keys = shadowOf(driver.app).latestPopupWindow!!.contentView.findViewById<ViewGroup>(R.id.gl_keyboard)
        // For each character, the first key whose label equals it is clicked; a character with no
        // key throws NoSuchElementException.
        for (c in code) {
            (0 until keys.childCount).map { keys.getChildAt(it) as TextView }.first { it.text == c.toString() }.performClick()
        }
        // One idle after all six digits lets the popup's completion and the request it sends run
        // together.
        driver.idle()
    }

    /** An image the picker hands back, as PictureSelector reports a pick, after tapping [button]. */
    private fun pickImage(button: View) {
        // Granting these up front lets the picker open without a permission prompt that the test
        // could not answer.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // PictureSelector ignores an open within 600 ms of its last one, kept from an earlier test.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        tap(button)
        // Pops the picker's intent so a later follow() does not land on the library's screen.
        shadowOf(driver.current).nextStartedActivity // the library's own picker screen
        // A real 40×30 PNG on disk, so the app can read and encode it for upload like a picked
        // photo.
        val file = File.createTempFile("card", ".png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = LocalMedia().apply { realPath = file.path; path = file.path; mimeType = "image/png" }
        // Calls the result listener the app registered when it opened the picker, so the tap above
        // must come first; this runs the app's own pick handling.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media))
        // Idle lets the upload request and the view update that follow a pick finish.
        driver.idle()
    }

    private fun userCard(): UserCardActivity {
        shopperTab(R.id.rb_mine)
        // The cast fails with ClassCastException if cl_tool_11 opens anything but the card screen.
        return open(R.id.cl_tool_11) as UserCardActivity
    }

    private fun tbShop(): Activity {
        // With a relation id in this reply, the rebate entry goes on to the shop screen;
        // taobaoWithoutAnAuthorization omits it and stays on the home screen instead.
        driver.answer("Rebate/CheckScPublisher", """{"status":"1","msg":"","data":{"relationId":"r-1"}}""")
        driver.home("1")
        return open(R.id.iv_taobao)
    }

    // ---- share gifts ----

    @Test
    fun shareGiftShowsTheTotals() {
        // Share gifts is reached from the mine tab's cl_tool_7 entry.
        shopperTab(R.id.rb_mine)
        assertTrue(open(R.id.cl_tool_7) is ShareGiftActivity)

        // Checks four totals in the order of their ids; tv_money2 is not checked.
        assertEquals(listOf("128.50", "356.20", "3", "2"),
            listOf(R.id.tv_money1, R.id.tv_money3, R.id.tv_money4, R.id.tv_money5).map { text(it) })
    }

    @Test
    fun sharePosterShowsTheQrCodeAndSavesToTheGallery() {
        shopperTab(R.id.rb_mine)
        open(R.id.cl_tool_7)
        assertTrue(open(R.id.btn_share) is ClientShareImageActivity)
        // The poster screen asks for its share link as it opens, before anything is tapped.
        assertTrue(driver.calls("/user/Index/GetShareUrl").isNotEmpty())
        // The QR code is drawn as a bitmap 200 px wide.
        assertEquals(200, (driver.view<ImageView>(R.id.iv_code).drawable as BitmapDrawable).bitmap.width)
        driver.wait(Duration.ofMillis(100)) // a frame: the poster is laid out

        driver.click(R.id.iv_wechat) // the WeChat SDK answers as on a device without WeChat
        val saved = ByteArrayOutputStream() // the gallery's new entry
        // The stream is registered before the save click, so the bytes written to the gallery
        // entry with row id 1 land in [saved]; a non-empty size shows the picture was written, not
        // just the toast.
        shadowOf(driver.app.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)
        driver.click(R.id.iv_save)
        assertEquals("保存成功！", toast())
        assertTrue(saved.size() > 0)
    }

    @Test
    fun friendOrdersListTheTeamsOrders() {
        shopperTab(R.id.rb_mine)
        open(R.id.cl_tool_7)
        assertTrue(open(R.id.iv_share_right) is FriendOrderActivity)

        // The first load asks for page 1.
        assertEquals("1", driver.calls("/user/Order/GetDirectOrderSettle").last().field("pageIndex"))
        assertEquals(2, rows(R.id.recycler).size)
        // Checks the screen title, a shop name, a buyer name and an amount as one set of texts,
        // with no order among them.
        assertTrue(driver.texts().containsAll(listOf("团队订单", "街角咖啡", "王五", "36.00元")))
    }

    // ---- the business card ----

    @Test
    fun businessCardShowsItsTemplateAndFields() {
        val card = userCard()

        // The sample card uses template 2, so its fields are shown while template 1's copies stay
        // hidden.
        assertTrue(driver.view<View>(R.id.tv_name_2).isShown)
        assertFalse(driver.view<View>(R.id.tv_name_1).isShown) // inside the hidden template 1
        assertEquals("姓名：李四", text(R.id.tv_name_2))
        assertEquals("职位：店长", text(R.id.tv_post_2))
        // tv_name_22 is a second copy of the name, on the card that is shared as a picture.
        assertEquals("姓名：李四", text(R.id.tv_name_22))
        assertFalse(shown(R.id.tv_company_2)) // company_view 0
        assertEquals("12个人看过", text(R.id.tv_look_all))
        assertEquals(2, rows(R.id.rv_user_card).size)
        // The card exposes a path built from the card id, for example id 1001 gives
        // pages/card?id=1001.
        assertEquals("pages/card?id=1001", card.path)
    }

    @Test
    fun businessCardIsSharedThroughTheShareDialog() {
        val card = userCard()
        driver.wait(Duration.ofMillis(100)) // a frame: the card is laid out
        // the shared picture is this card as a JPEG, centre-cropped to 5:4: an opaque ground, and
        // a 5:4 card that holds the texts, so the crop keeps them
        val shared = driver.view<View>(R.id.cl_user_card2)
        assertEquals(Color.WHITE, (shared.background as ColorDrawable).color)
        // The height is 0.8 of the width within one pixel, e.g. 1000 wide gives 800 high; that is
        // the 5:4 ratio the crop keeps.
        assertEquals(shared.width * 0.8, shared.height.toDouble(), 1.0)
        for (id in listOf(R.id.tv_name_22, R.id.tv_post_22, R.id.tv_phone_22)) {
            val field = driver.view<View>(id)
            // field.bottom is relative to its parent, so the parent's top is added to get the
            // field's bottom inside the shared card; it must not pass the card's height.
            assertTrue(field.isShown && field.bottom + (field.parent as View).top <= shared.height)
        }

        driver.click(R.id.btn_add)
        val dialog = driver.dialog()!!
        // The share tap closes the dialog but leaves the card screen open.
        tap(dialog.findViewById(R.id.iv_share_wechat))

        assertFalse(dialog.isShowing)
        assertFalse(card.isFinishing)
    }

    @Test
    fun editingTheCardMirrorsTheFieldsUploadsTheAvatarAndSaves() {
        val card = userCard()
        assertTrue(open(R.id.ll_edit_card) is EditCardActivity)
        assertEquals("李四", text(R.id.et_name))
        // The edit screen keeps its own preview, filled from the same card data as the edit
        // fields.
        assertEquals("姓名：李四", text(R.id.tv_name_2))

        type(R.id.et_name, "王五")
        // Typing into the name field updates the preview at once, before anything is saved.
        assertEquals("姓名：王五", text(R.id.tv_name_2))
        // Set before saving, so the reload that the save triggers on the card screen reads the new
        // name.
        driver.answer("BusCard/GetBusCardInfo", """{"status":"1","msg":"","data":{"name":"王五","template":2,"name_view":1}}""")
        pickImage(driver.view(R.id.iv_avatar_bg))
        // The picked avatar is sent as base64 text, and the upload's reply path becomes headimgurl
        // below.
        assertTrue(driver.calls("/user/UserInfo/UploadImg").last().field("base64Data")!!.isNotEmpty())
        driver.click(R.id.btn_add)

        val edit = driver.calls("/user/BusCard/EditBusCard").last()
        // Fields not typed here keep the sample card's values; template 2 and company_view 0 come
        // from the card as loaded.
        assertEquals(listOf("王五", "13800000000", "店长", "深圳南山", "upload/appraise-1.jpg", "2", "0"),
            listOf("name", "phone", "job_title", "address", "headimgurl", "template", "company_view").map { edit.field(it) })
        assertEquals("修改成功", toast())
        assertTrue(driver.current!!.isFinishing)
        assertEquals("姓名：王五", card.findViewById<TextView>(R.id.tv_name_2).text) // reloaded on EditCardEvent

        // A refused card reply (status 0) is used to check that the editor shows no template
        // without data.
        driver.answer("BusCard/GetBusCardInfo", """{"status":"0","msg":"","data":""}""")
        driver.start(Intent(driver.app, EditCardActivity::class.java))
        assertFalse(driver.view<View>(R.id.tv_name_1).isShown) // no template until the card arrives
    }

    @Test
    fun cardStyleChangesTemplateAndShownFields() {
        userCard()
        assertTrue(open(R.id.ll_style_card) is EditCardTwoActivity)
        // Three templates are offered; row index 2 is template 3.
        assertEquals(3, rows(R.id.recycler_top).size)
        assertTrue(shown(R.id.cl_user_card_2))

        tapRow(R.id.recycler_top, 2) // template 3: the photo instead of the shown fields
        assertTrue(shown(R.id.cl_user_card_3))
        assertTrue(driver.view<View>(R.id.iv_show_photo).isShown)
        // Template 3 replaces the field toggles with the photo, so tv_name_show is hidden.
        assertFalse(driver.view<View>(R.id.tv_name_show).isShown)
        tapRow(R.id.recycler_top, 0)
        driver.click(R.id.tv_name_show)
        // Back on template 1, tapping tv_name_show hides the name on the preview.
        assertFalse(shown(R.id.tv_name_1))
        tapRow(R.id.recycler_bot, 0)
        driver.click(R.id.btn_add)

        val edit = driver.calls("/user/BusCard/EditBusCard").last()
        // template 1 from the top row, background 1 from the first bottom row, name hidden, head
        // image shown.
        assertEquals(listOf("1", "1", "0", "1"),
            listOf("template", "background", "name_view", "headimg_view").map { edit.field(it) })
        assertEquals("修改成功", toast())

        driver.answer("BusCard/GetBusCardInfo", """{"status":"0","msg":"","data":""}""")
        driver.start(Intent(driver.app, EditCardTwoActivity::class.java))
        assertFalse(driver.view<View>(R.id.tv_name_1).isShown) // no template until the card arrives
    }

    @Test
    fun cardBackgroundAndPhotoAreUploaded() {
        userCard()
        open(R.id.ll_style_card)
        // Row 2 of the background list holds the custom-background button; the picked file is
        // uploaded and its reply path sent as picture.
        pickImage(row(R.id.recycler_bot, 2).findViewById(R.id.iv_diy))
        assertEquals("upload/appraise-1.jpg", driver.calls("/user/BusCard/UploadBackground").last().field("picture"))

        tapRow(R.id.recycler_top, 2)
        pickImage(driver.view(R.id.iv_show_photo))
        driver.click(R.id.btn_add)
        val edit = driver.calls("/user/BusCard/EditBusCard").last()
        // With template 3 the picked photo goes out as profile_picture, and background goes back
        // to 0.
        assertEquals(listOf("3", "0", "upload/appraise-1.jpg"),
            listOf("template", "background", "profile_picture").map { edit.field(it) })
    }

    @Test
    fun cardVisitorsAreListed() {
        userCard()
        assertTrue(open(R.id.tv_look_all) is CardLookListActivity)

        assertEquals(2, rows(R.id.rv_list).size)
        assertTrue(driver.texts().containsAll(listOf("访客记录", "王五", "2024-06-02 09:30")))
    }

    // ---- daily games ----

    @Test
    fun clockInGameTakesAnAmountAndThePayPassword() {
        shopperTab(R.id.rb_message)
        assertTrue(open(R.id.iv_game) is GameActiveActivity)
        // Issue number, sign-ups and clock-in counts read from the sample game info.
        assertEquals(listOf("第12期", "25人已报名", "20人已打卡/3人未打卡"),
            listOf(R.id.tv_c_id, R.id.tv_bottom, R.id.tv_people).map { text(it) })
        assertTrue(shown(R.id.btn_game))
        assertFalse(driver.view<View>(R.id.tv_tip_money).isShown) // nothing put in yet

        driver.click(R.id.ll_spinner)
        // The amount popup's ll_2 entry sets the amount to 10.
        tap(shadowOf(driver.app).latestPopupWindow!!.contentView.findViewById(R.id.ll_2))
        assertEquals("10", text(R.id.tv_num))
        driver.click(R.id.btn_game)
        enterPayPassword("123456")

        val input = driver.calls("/user/Game/InputClock").last()
        // The password is sent hashed with Md5.getMD516, never as the typed digits; c_id is the
        // current issue, 12.
        assertEquals(listOf("10", "12", Md5.getMD516("123456")), listOf("amount", "c_id", "pwd").map { input.field(it) })
        assertEquals("投入成功", toast())
        // Two loads: one on opening and one after the successful put-in.
        assertEquals(2, driver.calls("Game/GetClockInInfo").size)
    }

    @Test
    fun clockRecordsShowTotalsAndRows() {
        shopperTab(R.id.rb_message)
        open(R.id.iv_game)
        assertTrue(open(R.id.tv_right_text) is GameRecordingListActivity)

        assertEquals(listOf("60", "12.5", "报名次数3  /  打卡天数2"),
            listOf(R.id.tv_all_put, R.id.tv_all_get, R.id.tv_num).map { text(it) })
        assertEquals(2, rows(R.id.recycler).size)
        // The first row's first four texts in layout order: status, label, amount, issue.
        assertEquals(listOf("打卡成功", "获得", "6.25", "第11期"), driver.texts(row(R.id.recycler, 0)).take(4))
        assertTrue(driver.texts(row(R.id.recycler, 1)).containsAll(listOf("打卡失败", "损失", "第10期")))
    }

    @Test
    fun dailySignInSignsAndReloads() {
        shopperTab(R.id.rb_message)
        assertTrue(open(R.id.iv_sign) is SignActivity)
        assertEquals(listOf("520", "3", "签到"), listOf(R.id.tv_integral, R.id.tv_continue_sign, R.id.tv_sign).map { text(it) })

        // Replaced before the tap, so the reload after signing in shows 525 points and the
        // signed-in label.
        driver.answer("Game/GetDailySignIn", """{"status":"1","msg":"","data":{"jf_left":"525","serialSignIn":"4","today_signin":"1","info":[]}}""")
        driver.click(R.id.tv_sign)
        assertEquals(1, driver.calls("/user/Game/ExecSignIn").size)
        assertEquals("签到成功", toast())
        assertEquals(listOf("525", "今日已签到，明日再来"), listOf(R.id.tv_integral, R.id.tv_sign).map { text(it) })
    }

    // ---- tasks ----

    @Test
    fun rebateTasksAndTheirRecords() {
        shopperTab(R.id.rb_mine)
        assertTrue(open(R.id.cl_tool_6) is MainTaskActivity)
        // The task list asks for 10 rows per page.
        assertEquals("10", driver.calls("/user/UserInfo/GetRebateTask").last().field("pageCount"))
        assertTrue(driver.texts().containsAll(listOf("消费补贴", "示例门店", "订单号：DD202403150001")))

        assertTrue(open(R.id.iv_more) is MainTaskLogsActivity)
        // The records screen starts from page 1.
        assertEquals("1", driver.calls("/user/UserInfo/GetRebateTaskRecord").last().field("pageIndex"))
        assertTrue(driver.texts().containsAll(listOf("补贴记录", "街角咖啡", "￥3.00")))
    }

    // ---- Taobao rebates ----

    @Test
    fun taobaoWithoutAnAuthorizationAsksToSignInAndStaysNotSignedIn() {
        driver.home("1")
        driver.click(R.id.iv_taobao)

        assertTrue(driver.calls("/user/Rebate/CheckScPublisher").isNotEmpty())
        assertEquals("登录失败", toast()) // the Baichuan stand-in answers not signed in
        assertTrue(driver.follow() is UserHomeActivity)
    }

    @Test
    fun taobaoHomeListsGoodsAndTheShopDialogSearchesTheTitle() {
        assertTrue(tbShop() is TbShopActivity)
        // The shop's first load sorts by total sales, descending.
        assertEquals("tk_total_sales_des", driver.calls("/user/Rebate/TaobaoMaterialGet").last().field("sort"))
        assertEquals(2, rows(R.id.recycler).size)

        tapRow(R.id.recycler, 0)
        val dialog = driver.dialog()!!
        assertEquals("轻便运动鞋", dialog.findViewById<TextView>(R.id.name).text)
        assertEquals("返30积分", dialog.findViewById<TextView>(R.id.tv_point).text)
        // Confirming the dialog opens the result list with the item's title as the search query.
        tap(dialog.findViewById(R.id.btn_confirm))

        assertTrue(driver.follow() is TbSelectFinalActivity)
        assertEquals("轻便运动鞋", driver.calls("/user/Rebate/TaobaoMaterialGet").last().field("q"))
    }

    @Test
    fun taobaoSearchShowsHistoryClearsItAndSearches() {
        tbShop()
        assertTrue(open(R.id.tv_search) is TbSelectActivity)
        // The search history rows are plain strings in the adapter, so they compare directly with
        // a list of strings.
        assertEquals(listOf("运动鞋", "保温杯"), rows(R.id.recycler))

        driver.click(R.id.tv_clean)
        assertEquals(1, driver.calls("/user/Rebate/DelSearchLog").size)
        assertEquals("清除成功", toast())
        // After clearing, the history is fetched again and replaces the rows; appending would have
        // doubled them to four.
        assertEquals(listOf("运动鞋", "保温杯"), rows(R.id.recycler)) // reloaded, not appended

        type(R.id.et_search, "帆布包")
        assertTrue(open(R.id.tv_search) is TbSelectFinalActivity)
        assertEquals("帆布包", driver.calls("/user/Rebate/TaobaoMaterialGet").last().field("q"))
    }

    @Test
    fun taobaoResultsSortAndOpenThroughBaichuan() {
        tbShop()
        open(R.id.tv_search)
        tapRow(R.id.recycler, 1)
        assertTrue(driver.follow() is TbSelectFinalActivity)
        // Picking a history row searches its text with the default sort and page 1.
        assertEquals(listOf("保温杯", "match_des", "1"),
            listOf("q", "sort", "pageIndex").map { driver.calls("/user/Rebate/TaobaoMaterialGet").last().field(it) })

        driver.click(R.id.tv_sort_sale)
        assertEquals("total_sales_des", driver.calls("/user/Rebate/TaobaoMaterialGet").last().field("sort"))
        driver.click(R.id.ll_sort_price)
        // The first price tap is not checked here; the second one gives ascending price.
        driver.click(R.id.ll_sort_price)
        assertEquals("final_promotion_price_asc", driver.calls("/user/Rebate/TaobaoMaterialGet").last().field("sort"))
        assertEquals(2, rows(R.id.recycler).size)

        tapRow(R.id.recycler, 0)
        assertEquals("淘宝服务不可用", toast()) // the Baichuan stand-in cannot open Taobao
    }

    @Test
    fun myRebateOrdersShowTotalsTabsAndSearch() {
        shopperTab(R.id.rb_mine)
        assertTrue(open(R.id.cl_tool_10) is UserTbOrderActivity)
        assertEquals(listOf("198.00", "6.00"), listOf(R.id.tv_day_money1, R.id.tv_day_money2).map { text(it) })
        assertEquals(1, rows(R.id.recycler).size)
        // A single order row shows its number and a paid status.
        assertTrue(driver.texts(row(R.id.recycler, 0)).containsAll(listOf("订单编号：2024060188886666", "已付款")))

        val tabs = driver.view<TabLayout>(R.id.tl_tab)
        tabs.getTabAt(1)!!.select()
        driver.idle()
        // Selecting tab 1 reloads with TkStatus 12.
        assertEquals("12", driver.calls("/user/Rebate/MyOrderTaobao").last().field("TkStatus"))
        type(R.id.et_search, "2024060188886666")
        driver.click(R.id.tv_search)
        val search = driver.calls("/user/Rebate/MyOrderTaobao").last()
        // Searching keeps the selected tab's TkStatus and starts again from page 1.
        assertEquals(listOf("2024060188886666", "12", "1"), listOf("o_dh", "TkStatus", "pageIndex").map { search.field(it) })
        assertEquals(1, rows(R.id.recycler).size)
    }

    @Test
    fun anOrderIsFoundByItsNumberAndClaimed() {
        shopperTab(R.id.rb_mine)
        val orders = open(R.id.cl_tool_10)
        assertTrue(open(R.id.tv_claim) is TbSearchOrderActivity)
        assertFalse(driver.view<View>(R.id.tv_order_status).isShown) // no order to claim before a search

        // The search sends the typed digits as they are; the reply fills in the full order number
        // shown below.
        type(R.id.et_search, "88886666")
        driver.click(R.id.tv_search)
        assertEquals("88886666", driver.calls("/user/Rebate/GetOrderTaobao").last().field("o_dh"))
        assertEquals(listOf("订单编号：2024060188886666", "轻便运动鞋", "已付款"),
            listOf(R.id.tv_no, R.id.tv_product_name, R.id.type).map { text(it) })
        assertTrue(shown(R.id.ll_order_list))

        // Set before claiming, so the orders screen, which is still open behind, reloads with the
        // new total.
        driver.answer("Rebate/MyOrderTaobao", """{"status":"1","msg":"","data":{"total_amount":"297.00","resultList":[]}}""")
        driver.click(R.id.tv_order_status)
        // The claim sends the full order number from the found order, not the typed fragment.
        assertEquals("2024060188886666", driver.calls("/user/Rebate/ClaimOrderTaobao").last().field("o_dh"))
        assertEquals("认领成功", toast())
        assertTrue(driver.current!!.isFinishing)
        assertEquals("297.00", orders.findViewById<TextView>(R.id.tv_day_money1).text) // reloaded on OrderEvent
    }

    // ---- rules and error paths ----

    @Test
    fun cardEditNeedsNamePhonePostAndAddressAndStaysOnARefusal() {
        // The save is refused up front, so the editor must stay open after a failed save.
        driver.answer("BusCard/EditBusCard", """{"status":"0","msg":"保存失败","data":""}""")
        userCard()
        val screen = open(R.id.ll_edit_card)
        type(R.id.et_address, "")
        driver.click(R.id.btn_add)
        assertEquals("请填写完整信息", toast())
        // The empty-field check stops the save before any request is sent.
        assertTrue(driver.calls("BusCard/EditBusCard").isEmpty())

        type(R.id.et_address, "深圳福田")
        driver.click(R.id.btn_add)
        assertEquals("深圳福田", driver.calls("BusCard/EditBusCard").last().field("address"))
        // A card with no head image sends an empty string for headimgurl.
        assertEquals("", driver.calls("BusCard/EditBusCard").last().field("headimgurl")) // the sample card has none: was "null"
        assertFalse(screen.isFinishing)
    }

    @Test
    fun cardStyleKeepsAtLeastThreeFieldsShown() {
        userCard()
        open(R.id.ll_style_card)
        // Turning off the name and then the phone is allowed; the post toggle after them is
        // refused with a toast.
        for (id in listOf(R.id.tv_name_show, R.id.tv_phone_show)) driver.click(id)
        driver.click(R.id.tv_post_show)
        assertEquals("至少选择三个要显示的项", toast())

        driver.click(R.id.btn_add)
        val edit = driver.calls("BusCard/EditBusCard").last()
        // The refused toggle leaves job_view at 1 in the saved fields.
        assertEquals(listOf("0", "0", "0", "1", "1"),
            listOf("name_view", "phone_view", "company_view", "job_view", "address_view").map { edit.field(it) })
    }

    @Test
    fun clockInGameAsksForAPayPasswordFirst() {
        shopperTab(R.id.rb_message)
        open(R.id.iv_game)
        // A stored flag_pwd of "0" makes the game send the user to set a pay password before
        // anything is put in.
        StorageAppInfoUtil.putInfo(driver.app, "flag_pwd", "0")
        driver.click(R.id.btn_game)

        assertEquals("请先设置操作密码", toast())
        assertTrue(driver.follow() is SetPayPasswordActivity)
        assertTrue(driver.calls("Game/InputClock").isEmpty())
    }

    @Test
    fun clockInShowsTheLastResultOnceAndTheClockInCount() {
        // result_show 1 with a last-issue result makes the game show that result in a dialog on
        // opening; c_zt 1 with is_clock 0 shows the clock-in button.
        driver.answer("Game/GetClockInInfo", """{"status":"1","msg":"","data":{"c_id":12,"c_zt":1,"is_clock":0,
            "prev_clock":{"prev_c_id":11},"m_result":{"result_c_id":11,"result_zt":1,"result_show":1,"result_input":10,"result_carveup":16}}}""")
        shopperTab(R.id.rb_message)
        open(R.id.iv_game)
        val result = driver.dialog()!!
        assertEquals("第11期", result.findViewById<TextView>(R.id.tv_day).text)
        tap(result.findViewById(R.id.btn_ok))
        assertTrue(shown(R.id.btn_clock))

        driver.click(R.id.btn_clock)
        assertEquals("12", driver.calls("/user/Game/ClockIn").last().field("c_id"))
        val success = driver.dialog()!!
        // The success dialog shows 21 in its day field.
        assertEquals("21", success.findViewById<TextView>(R.id.tv_day).text)
        tap(success.findViewById(R.id.btn_ok))
        // Closing the success dialog reloads the game info once.
        assertEquals(2, driver.calls("Game/GetClockInInfo").size)
        assertNull(driver.dialog()) // the result is not shown again
    }

    @Test
    fun signingInTwiceADayIsNotSent() {
        // With today_signin already 1, the screen opens in the signed-in state.
        driver.answer("Game/GetDailySignIn", """{"status":"1","msg":"","data":{"jf_left":"525","serialSignIn":"4","today_signin":"1","info":[]}}""")
        shopperTab(R.id.rb_message)
        open(R.id.iv_sign)
        driver.click(R.id.tv_sign)

        assertEquals("今日已签到，明日再来", text(R.id.tv_sign))
        // A tap on the signed-in button sends nothing.
        assertTrue(driver.calls("Game/ExecSignIn").isEmpty())
    }

    @Test
    fun orderSearchNeedsANumberAndShowsEmptyWhenNotFound() {
        driver.answer("Rebate/GetOrderTaobao", """{"status":"0","msg":"未找到订单","data":""}""")
        shopperTab(R.id.rb_mine)
        open(R.id.cl_tool_10)
        open(R.id.tv_claim)
        driver.click(R.id.tv_search)
        // An empty search is refused before any request.
        assertEquals("请输入搜索内容", toast())
        assertTrue(driver.calls("Rebate/GetOrderTaobao").isEmpty())

        type(R.id.et_search, "1")
        driver.click(R.id.tv_search)
        // A refused lookup (status 0) shows the empty view instead of an order.
        assertTrue(shown(R.id.iv_empty))
        assertFalse(driver.view<View>(R.id.tv_order_status).isShown) // nothing to claim
    }

    @Test
    fun anEmptyTaobaoSearchOpensNothing() {
        tbShop()
        open(R.id.tv_search)
        // Searching with an empty field leaves the search screen in place.
        driver.click(R.id.tv_search)

        assertTrue(driver.follow() is TbSelectActivity)
    }
}
