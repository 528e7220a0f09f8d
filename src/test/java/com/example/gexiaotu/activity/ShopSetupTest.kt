/*
 * Robolectric tests of the merchant side through AppDriver: code plates, employees, store products
 * and categories, the three-step shop certification, shop editing and the licence page. Tests
 * reach screens from the merchant home grid by label (tool), or by starting an activity with an
 * Intent. They stand in for outside screens by answering them directly. Picked pictures reach the
 * app through PictureSelector's result listener, scanner results through receiveResult, and later
 * steps of a flow start through next(). Each test then checks the fields of the requests recorded
 * by driver.calls, the toasts, and which screens finished. Stored replies are edited before a
 * screen loads them, with home() or driver.change.
 */
package com.example.gexiaotu.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.AddShopImageAdapter
import com.google.zxing.client.android.Intents
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Certifying and editing the shop, employees, the online store, products, code plates. */
@RunWith(RobolectricTestRunner::class)
class ShopSetupTest {
    /**
     * A fresh driver per test; tearDown stops it so the app and its stored replies do not carry
     * over.
     */
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.stop()

    /** Merchant home, with [changes] made to the stored user info the home screen loads. */
    private fun home(vararg changes: Pair<String, String>): Activity {
        // The user info reply is stored as a file under driver.data; editing it before home()
        // changes what the home screen loads.
        val file = File(driver.data, "Agent/GetUserInfo.json")
        var json = file.readText()
        // Only entries written as "field": "value", with one space after the colon, are replaced.
        // A field written another way, or not present, is left unchanged without error. For
        // example, home("approve_state" to "0") turns "approve_state": "1" into "approve_state":
        // "0".
        for ((field, value) in changes) json = json.replace(Regex("\"$field\": \"[^\"]*\""), "\"$field\": \"$value\"")
        file.writeText(json)
        // Home type "0" is the merchant home.
        return driver.home("0")
    }

    /** Taps the home grid entry labelled [label] and goes to the screen it opens. */
    private fun tool(label: String): Activity {
        val grid = driver.view<RecyclerView>(R.id.recycler_home)
        // Only grid items already attached as children are searched; first() throws if no item
        // holds the label.
        val item = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { driver.texts(it).contains(label) }
        item.performClick()
        driver.idle()
        return driver.follow()
    }

    private fun row(recycler: Int, position: Int, activity: Activity = driver.current!!): View =
        holder(activity.findViewById(recycler), position)

    private fun type(id: Int, text: String) = driver.view<EditText>(id).setText(text)

    /** A finger's tap on [v], down then up: a field that takes focus eats the first one. */
    private fun touch(v: View) {
        // Both events share one down time, with the up 50 ms later, as one gesture.
        val now = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        driver.idle()
    }

    /**
     * The toast text as a String, or null when no toast was shown.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Lets the click throttles pass again; PictureSelector's keeps the last click time of an earlier test. */
    private fun later() {
        // The picker's throttle is a static field, so it is reset through reflection.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // Moving the clock one second lets time-based click guards in the app accept the next tap.
        driver.wait(Duration.ofSeconds(1))
    }

    /** Taps [id] (of [on]), which opens the picker, and hands its result callback a picture file. */
    private fun pick(id: Int, on: Activity = driver.current!!) = pick { on.findViewById<View>(id).performClick() }

    /**
     * Granting both the older storage permissions and the newer media ones covers whichever set
     * the picker asks for.
     */
    private fun pick(tap: () -> Unit) {
        shadowOf(driver.app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO
        )
        later()
        tap()
        driver.idle()
        // Peeks rather than pops, so an activity the app itself started is left for follow().
        val picker = shadowOf(driver.app).peekNextStartedActivity()?.component?.className
        // Only the picker library's own screen is popped, so follow() never lands on it.
        if (picker?.startsWith("com.luck.picture") == true) shadowOf(driver.app).nextStartedActivity // not run: no gallery
        // A real 4×4 JPEG on disk that the app can read and upload; unlike ShareCardGamesTest, no
        // mime type is set.
        val file = File.createTempFile("pick", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val media = LocalMedia().apply { realPath = file.path; path = file.path }
        // Calls the listener the app set when its tap opened the picker, so tap() must run before
        // this.
        SelectorProviders.getInstance().selectorConfig.onResultCallListener.onResult(arrayListOf(media))
        driver.idle()
    }

    /** Starts the activity [from] started last, and follows on from it. */
    private fun next(from: Activity): Activity {
        // Starts the intent that [from] recorded last; this is how a step that starts the next
        // screen is followed when driver.follow() alone does not reach it.
        driver.start(shadowOf(from).nextStartedActivity)
        return driver.follow()
    }

    /** A row of the list in the popup window shown last. */
    private fun popup(): View = shadowOf(driver.app).latestPopupWindow.contentView

    private fun holder(list: RecyclerView, position: Int): View {
        // Layout runs only when the holder is missing; a list that is already laid out is left as
        // it is.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // 480 wide exactly and up to 2000 high; unlike row() in ShareCardGamesTest there is no
            // header offset, so [position] is the adapter position itself.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 480, list.measuredHeight)
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The shown view [id] under [root] (hidden fragments reuse ids). */
    private fun shown(root: View, id: Int): View? {
        // Depth first, returning the first view with the id that is shown; a copy inside a hidden
        // fragment is skipped.
        if (root.id == id && root.isShown) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) shown(root.getChildAt(i), id)?.let { return it }
        return null
    }

    /** Answers the scanner the screen launched with [contents]. */
    private fun scanned(contents: String) {
        val activity = driver.current!!
        // The request for a result is popped so its intent can be handed back with the answer
        // below.
        val started = shadowOf(activity).nextStartedActivityForResult
        // The same start is also recorded as a plain start; popping it keeps follow() from going
        // to the scanner.
        shadowOf(activity).nextStartedActivity // the scanner itself is not run
        // Answers as the scanner would, with RESULT_OK and the contents in Intents.Scan.RESULT.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, contents))
        driver.idle()
    }

    // ---- code plates ----

    @Test
    fun bindsAScannedPlateFromTheCodeCard() {
        driver.answer("DtShop/GetDefaultShopQrCode", """{"status":"1","msg":"","data":{"sq_id":"0"}}""")
        home()
        val card = tool("收款码")
        assertTrue(card is CodeCardActivity)
        assertTrue(driver.texts().containsAll(listOf("赵六", "13700000000")))

        driver.click(R.id.btn_confirm)
        // The plate id comes from the id query parameter of the scanned link, A2002 here.
        scanned("https://qrpay.example/?id=A2002")
        val set = driver.follow()
        assertEquals("A2002", driver.view<EditText>(R.id.et_receiver_id).text.toString())
        // The default-plate checkbox is hidden when binding from a scan.
        assertTrue(!driver.view<View>(R.id.checkbox).isShown)
        driver.click(R.id.btn_add)
        // Binding asks for confirmation in a dialog; the request goes only after btn_ok.
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()

        val bind = driver.calls("DtShop/BindQrcodeByCode").last()
        assertEquals("A2002", bind.field("qrcode"))
        // subsidy_rate 20 is sent although nothing was typed, so it comes from data already
        // loaded.
        assertEquals("20", bind.field("subsidy_rate"))
        assertEquals("绑定成功", toast())
        // A successful bind closes both the bind form and the code card, and opens the plate list.
        assertTrue(set.isFinishing && card.isFinishing)
        assertTrue(driver.follow() is CodeListActivity)
        assertTrue(driver.texts().containsAll(listOf("A1001", "10%")))
    }

    @Test
    fun plateListSharesEditsAndUnbinds() {
        home()
        tool("收款码")
        driver.click(R.id.tv_right)
        val list = driver.follow() as CodeListActivity

        assertTrue(driver.texts(row(R.id.recycler, 0)).containsAll(listOf("分享", "解绑")))
        row(R.id.recycler, 0).findViewById<View>(R.id.tv_share).performClick()
        driver.idle()
        driver.follow()
        // Sharing asks for the code link by the plate's sq_id, 3001.
        assertEquals("3001", driver.calls("DtShop/GetQRCodeUrlById").last().field("sq_id"))
        assertTrue(driver.texts().contains("A1001"))

        // The list activity is passed in because the share screen is now current.
        row(R.id.recycler, 0, list).performClick()
        driver.idle()
        val edit = driver.follow()
        assertEquals("编辑码牌", driver.view<TextView>(R.id.tv_title).text.toString())
        driver.view<CheckBox>(R.id.checkbox).isChecked = true
        driver.click(R.id.btn_add)
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
        val saved = driver.calls("DtShop/EditShopQrcode").last()
        // Checking the box sends is_default 1; sq_id and the rate of 10 come from the listed
        // plate.
        assertEquals(listOf("3001", "10", "1"), listOf(saved.field("sq_id"), saved.field("subsidy_rate"), saved.field("is_default")))
        assertTrue(edit.isFinishing)

        // Counting loads before unbinding shows that the unbind triggers exactly one reload of the
        // list.
        val loads = driver.calls("GetShopQrcodeList").size
        row(R.id.recycler, 0, list).findViewById<View>(R.id.ll_delete).performClick()
        driver.idle()
        assertEquals("3001", driver.calls("DtShop/unpinlessShopQrcode").last().field("sq_id"))
        assertEquals("解绑成功", toast())
        assertEquals(loads + 1, driver.calls("GetShopQrcodeList").size)
    }

    @Test
    fun bindingWithoutACodeAsksForOne() {
        driver.start(Intent(driver.app, SetCodeActivity::class.java))
        driver.click(R.id.btn_add)

        // An empty plate id is refused before any request.
        assertEquals("请输入码牌", toast())
        assertTrue(driver.calls("BindQrcodeByCode").isEmpty())

        // A refused bind (status 0) must leave the form open and start nothing.
        driver.answer("DtShop/BindQrcodeByCode", """{"status":"0","msg":"码牌已被绑定","data":""}""")
        type(R.id.et_receiver_id, "A2002")
        driver.click(R.id.btn_add)
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
        assertEquals("A2002", driver.calls("DtShop/BindQrcodeByCode").last().field("qrcode"))
        // nextStartedActivity is null when no screen was started after the refusal.
        assertTrue(!driver.current!!.isFinishing && shadowOf(driver.app).nextStartedActivity == null)
    }

    @Test
    fun scansWithoutACodeAreRefused() {
        val card = driver.start(Intent(driver.app, CodeCardActivity::class.java))
        driver.click(R.id.btn_confirm)
        scanned("https://qrpay.example/")
        assertEquals("无法识别，请确认是否为收款码", toast())
        // A scan with no id query parameter is refused and starts no bind form.
        assertTrue(shadowOf(card).nextStartedActivity == null)

        driver.start(Intent(driver.app, SetCodeActivity::class.java))
        type(R.id.et_receiver_id, "A2002")
        driver.click(R.id.iv_sao)
        scanned("https://qrpay.example/")
        // A refused scan leaves the id already typed as it was.
        assertEquals("A2002", driver.view<EditText>(R.id.et_receiver_id).text.toString())
    }

    // ---- employees ----

    @Test
    fun managesEmployees() {
        // The user info is changed so flag_leader is "1" before the home loads.
        home("flag_leader" to "1")
        val list = tool("店员管理")
        assertTrue(driver.texts().containsAll(listOf("李四", "王五")))
        type(R.id.et_search, "李")
        driver.click(R.id.iv_search)
        // The search sends the typed text as keyword.
        assertEquals("李", driver.calls("DtShop/EmployeeList").last().field("keyword"))

        driver.click(R.id.iv_add)
        val add = driver.follow()
        type(R.id.et_name, "小陈")
        type(R.id.et_phone, "13900000002")
        type(R.id.et_password, "123456")
        driver.click(R.id.tv_send)
        // The employee code request uses p_type 12.
        assertEquals("12", driver.calls("LoginRegist/SendCode").last().field("p_type"))
        type(R.id.code_edit_tv, "8888")
        driver.click(R.id.ll_leader)
        driver.click(R.id.btn_confirm)
        val added = driver.calls("DtShop/AddEmployee").last()
        // The code goes out in the keyword field; tapping ll_leader before confirming sends role
        // 1.
        assertEquals(listOf("2001", "小陈", "13900000002", "8888", "1"),
            listOf("shop_id", "name", "phone", "keyword", "role").map { added.field(it) })
        assertTrue(add.isFinishing)
        // After adding, the list reloads with the earlier search text still applied.
        assertEquals("李", driver.calls("DtShop/EmployeeList").last().field("keyword"))

        row(R.id.recycler, 0, list).performClick()
        driver.idle()
        val detail = driver.follow()
        assertTrue(driver.texts().containsAll(listOf("李四", "员工账号：13900000001")))
        driver.click(R.id.ll_leader)
        driver.click(R.id.btn_keep)
        // Toggling the leader row and keeping sends the employee id with role 1.
        assertEquals(listOf("501", "1"), driver.calls("DtShop/EditEmployee").last().let { listOf(it.field("emp_id"), it.field("role")) })
        driver.click(R.id.btn_move)
        assertEquals("501", driver.calls("DtShop/DelEmployee").last().field("emp_id"))
        // Removing the employee closes the detail screen.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun employeeChecks() {
        driver.start(Intent(driver.app, EmployeeDetailActivity::class.java).putExtra("id", "501"))
        driver.click(R.id.btn_keep)
        // Keeping without changing the role is refused with a toast.
        assertEquals("该员工已是该权限", toast())

        driver.start(Intent(driver.app, EmployeeAddActivity::class.java))
        type(R.id.et_name, "小陈")
        driver.click(R.id.btn_confirm)
        assertEquals("请输入员工手机号", toast())
        // Neither refused form sends a request.
        assertTrue(driver.calls("AddEmployee").isEmpty() && driver.calls("EditEmployee").isEmpty())
    }

    // ---- the online store ----

    @Test
    fun managesStoreProducts() {
        home()
        tool("店铺商店")
        driver.click(R.id.shop_tool_2)
        val manage = driver.follow()
        // Tab titles carry counts, and the on-sale product shows a take-down action.
        assertTrue(driver.texts().containsAll(listOf("出售中(1)", "已下架(0)", "招牌奶茶", "下架")))
        // The list first loads typeID 1.
        assertEquals("1", driver.calls("DtShop/GetMyProdList").last().field("typeID"))

        row(R.id.recycler, 0).findViewById<View>(R.id.tv_storeState).performClick()
        driver.idle()
        // Taking the product down sends its id with check_flag 2.
        assertEquals(listOf("801", "2"), driver.calls("DtShop/DownshelfMyProd").last().let { listOf(it.field("id"), it.field("check_flag")) })
        assertEquals("下架成功", toast())
        row(R.id.recycler, 0, manage).findViewById<View>(R.id.tv_delete).performClick()
        driver.idle()
        assertEquals("801", driver.calls("DtShop/DeleteMyProd").last().field("id"))
        // Three count loads: one on opening and one after each of the two actions.
        assertEquals(3, driver.calls("GetProdCount").size)

        row(R.id.recycler, 0, manage).performClick()
        driver.idle()
        assertTrue(driver.follow() is ShopLookDetailActivity)
        assertEquals("801", driver.calls("DtShop/GetMyProdInfo").last().field("id"))
        assertTrue(driver.texts().containsAll(listOf("招牌奶茶", "￥12.00", "库存：50", "香浓可口")))
    }

    @Test
    fun editsStoreCategories() {
        home()
        val store = tool("店铺商店")
        store.findViewById<View>(R.id.shop_tool_1).performClick()
        driver.idle()
        val classify = driver.follow()
        assertTrue(driver.texts().containsAll(listOf("饮品", "小吃")))

        driver.click(R.id.btn_add)
        // Adding a category goes through a dialog with a text field; the typed name goes out as
        // cateName.
        driver.dialog()!!.findViewById<EditText>(R.id.et).setText("甜品")
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
        assertEquals("甜品", driver.calls("DtShop/AddClassify").last().field("cateName"))

        // Row 1 is the category with id 62; its edit button is reached with touch(), not
        // performClick.
        touch(row(R.id.recycler, 1).findViewById(R.id.iv_edit))
        driver.dialog()!!.findViewById<EditText>(R.id.et).setText("小食")
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
        assertEquals(listOf("小食", "62"), driver.calls("DtShop/EditClassify").last().let { listOf(it.field("cateName"), it.field("id")) })

        // A drag of the first row onto the second, as ItemTouchHelper reports it.
        val rows = classify.findViewById<RecyclerView>(R.id.recycler)
        // An attached ItemTouchHelper is one of the list's item decorations, so exactly one is
        // expected there.
        val helper = (0 until rows.itemDecorationCount).map { rows.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // The callback is a private field of ItemTouchHelper, so reflection reads it.
        val drag = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // Lays out the list so that holders exist for both row 0 and row 1.
        holder(rows, 1)
        // onMove of row 0 onto row 1 swaps them, then clearView ends the drag, and ending the drag
        // sends the new order.
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(0)!!, rows.findViewHolderForAdapterPosition(1)!!)
        drag.clearView(rows, rows.findViewHolderForAdapterPosition(0)!!)
        driver.idle()
        // The ids go out as a list in the new order, 62 before 61.
        assertEquals(listOf("62", "61"), driver.calls("DtShop/EditClassifySort").last().fields["l_IDs"])

        row(R.id.recycler, 0, classify).findViewById<View>(R.id.iv_delete).performClick()
        driver.idle()
        // Deleting the first row sends id 61.
        assertEquals("61", driver.calls("DtShop/DeleteClassify").last().field("id"))
        assertEquals("删除成功", toast())
    }

    // ---- certify the shop in three steps ----

    @Test
    fun certifiesTheShopInThreeSteps() {
        // approve_state "0" makes the home's main button open the certification form.
        home("approve_state" to "0")
        driver.click(R.id.btn_main)
        val base = driver.follow()
        assertTrue(base is AddShopActivity)
        assertEquals("示例门店", driver.view<EditText>(R.id.et_shop_name).text.toString())
        assertEquals("超市便利", driver.view<TextView>(R.id.tv_class).text.toString())
        pick(R.id.iv_1)
        driver.click(R.id.tv_address)
        popup().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the address popup without changes gives its first entries.
        assertEquals("北京市 北京市 东城区", driver.view<TextView>(R.id.tv_address).text.toString())
        // Location permissions are granted before the map search, so the search screen opens
        // without asking.
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        driver.click(R.id.tv_map)
        assertTrue(driver.follow() is SearchPOIActivity)
        type(R.id.et_search, "深圳湾一号")
        driver.click(R.id.tv_search)
        row(R.id.rv_poi, 0).performClick()
        driver.idle()
        // Picking a place writes its name back into the first form's detail address.
        assertEquals("深圳湾一号", base.findViewById<EditText>(R.id.tv_address_detail).text.toString())

        base.findViewById<View>(R.id.tv_submit).performClick()
        driver.idle()
        val auth = driver.calls("DtShop/AuthShopBase").last()
        // The logo's upload reply path, the picked place, the loaded class and rate, and the city
        // code from the address picker.
        assertEquals(listOf("upload/a.jpg", "深圳湾一号", "2", "10", "110100"),
            listOf("shop_logo", "address", "shop_class", "subsidy_rate", "city").map { auth.field(it) })
        val photos = next(base)
        assertTrue(photos is AddShopSecondActivity)
        // The extra photo button stays hidden on the second form.
        assertTrue(!driver.view<View>(R.id.iv_photo_open).isShown)
        for (id in listOf(R.id.iv_photo, R.id.iv_card_left, R.id.iv_card_right, R.id.iv_door_photo,
                R.id.iv_photo_cashier, R.id.iv_add1, R.id.iv_add2, R.id.iv_add3)) pick(id)
        driver.click(R.id.btn_save)
        val store = driver.calls("DtShop/AuthShopStore").last()
        assertEquals(listOf("2", "upload/a.jpg"), listOf(store.field("companyType"), store.field("cashierImg")))
        // The three extra photos are sent together as the list l_shop_pic.
        assertEquals(listOf("upload/a.jpg", "upload/a.jpg", "upload/a.jpg"), store.fields["l_shop_pic"])

        val bank = driver.follow()
        assertTrue(bank is AddShopFinalActivity)
        pick(R.id.iv_card_left)
        // The card's front picture is sent for reading, and the number in the reply fills the card
        // number field.
        assertEquals("upload/a.jpg", driver.calls("DtShop/OcrBankCard").last().field("cardFrontImg"))
        assertEquals("6225 8800 1234 5678", driver.view<EditText>(R.id.et_bank_no).text.toString())
        pick(R.id.iv_card_right)
        driver.click(R.id.select)
        // The bank picker is started for a result; the test starts it itself, picks row 0 and
        // hands its result back to the form.
        val asked = shadowOf(bank).nextStartedActivityForResult.intent
        val banks = driver.start(asked)
        row(R.id.recycler, 0).performClick()
        shadowOf(bank).receiveResult(asked, shadowOf(banks).resultCode, shadowOf(banks).resultIntent)
        assertEquals("工商银行", bank.findViewById<TextView>(R.id.tv_bank_name).text.toString())
        bank.findViewById<View>(R.id.tv_send).performClick()
        driver.idle()
        // The bank-card code request uses p_type 6.
        assertEquals("6", driver.calls("LoginRegist/SendCode").last().field("p_type"))
        bank.findViewById<EditText>(R.id.code_edit_tv).setText("6666")
        // The submit button is throttled after earlier taps, so the clock is moved on first.
        later()
        bank.findViewById<View>(R.id.upload_tv).performClick()
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
        val card = driver.calls("DtShop/AddShopBankCard").last()
        // The code goes out as keyword; the branch name was not typed, so it comes from data
        // already loaded.
        assertEquals(listOf("6666", "工商银行", "6225 8800 1234 5678", "upload/a.jpg", "深圳南山支行"),
            listOf("keyword", "bankName", "bankNo", "cardBackImg", "openBankName").map { card.field(it) })
        assertEquals("提交成功", toast())
        // Finishing the last step closes all three certification screens.
        assertTrue(bank.isFinishing && photos.isFinishing && base.isFinishing)
    }

    @Test
    fun certificationChecksAndTheExamplePage() {
        driver.start(Intent(driver.app, AddShopActivity::class.java))
        driver.click(R.id.tv_submit)
        // The first check is the logo, so an empty form is refused before any request.
        assertEquals("请上传店铺Logo", toast())
        assertTrue(driver.calls("AuthShopBase").isEmpty())

        val photos = driver.start(Intent(driver.app, AddShopSecondActivity::class.java))
        driver.click(R.id.btn_save)
        assertEquals("请上传所有图片", toast())
        // The example link starts its screen; next() starts the intent that the second form
        // recorded.
        driver.click(R.id.tv_case)
        val example = next(photos)
        assertTrue(example is AddRuleDetailActivity)
        val web = shadowOf(example.findViewById<WebView>(R.id.web_view))
        // The example is loaded into the web view as data with a base URL, not from a link.
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("门头照示例"))
    }

    @Test
    fun picturesPickedFromThePhotoFormsFooterAreListed() {
        for ((form, address) in listOf(AddShopSecondActivity::class.java to "upload/a.jpg",
                UserAddShopSecondActivity::class.java to "upload/appraise-1.jpg")) {
            driver.start(Intent(driver.app, form).putExtra("shop_id", "3002"))
            val list = driver.view<RecyclerView>(R.id.recycler).adapter as AddShopImageAdapter
            // The footer's first child opens the picker; the picked file is uploaded and its path
            // is added as one row.
            pick { list.footerLayout!!.getChildAt(0).performClick() }
            assertEquals(listOf(address), list.data)
        }
    }

    @Test
    fun certificationLoadsAShopWithoutLogoCardPhotosOrCityMark() {
        // driver.change edits the stored shop reply before the form loads it: the region text is
        // replaced, and the logo and card-picture keys are removed.
        driver.change("DtShop/GetShopCurrent", "广东省深圳市南山区", "新疆维吾尔自治区阿勒泰地区布尔津县")
        driver.change("DtShop/GetShopCurrent", "\"shop_logo\":\"\",", "")
        driver.change("DtShop/GetShopCurrent", "\"cardFrontImg\":\"\",\"cardBackImg\":\"\",", "")
        driver.start(Intent(driver.app, AddShopActivity::class.java))
        assertEquals("超市便利", driver.view<TextView>(R.id.tv_class).text.toString())
        driver.click(R.id.tv_submit)
        // With the logo key gone, the form still loads and refuses to submit without a logo.
        assertEquals("请上传店铺Logo", toast())
        assertTrue(driver.calls("AuthShopBase").isEmpty())

        driver.start(Intent(driver.app, AddShopFinalActivity::class.java))
        // The last form still fills in the branch name from a reply without card pictures.
        assertEquals("深圳南山支行", driver.view<EditText>(R.id.et_bank_address).text.toString())
    }

    // ---- edit the shop, view the licence ----

    @Test
    fun editsTheShopsDetailsAndPictures() {
        home()
        driver.click(R.id.rb_mine)
        driver.click(R.id.iv_edit)
        val edit = driver.follow()
        assertTrue(edit is EditShopActivity)
        // The edit form is reached from the mine tab and filled from the loaded shop.
        assertEquals("科技园一路1号", driver.view<TextView>(R.id.tv_address_detail).text.toString())
        assertEquals("超市便利", driver.view<TextView>(R.id.tv_class).text.toString())
        pick(R.id.iv_1)
        // The second picture slot's first child opens the picker, so its upload fills that slot.
        pick { (row(R.id.recycler, 1) as ViewGroup).getChildAt(0).performClick() }
        // Row 0's remove button clears the first slot's picture.
        row(R.id.recycler, 0).findViewById<View>(R.id.cha).performClick()
        type(R.id.et_shop_name, "示例门店二店")
        driver.click(R.id.btn_confirm)

        val saved = driver.calls("DtShop/EditShopInfo").last()
        // The picked logo and slot picture are sent as upload reply paths, and the cleared slot as
        // an empty string; the rate and class are kept from the loaded shop.
        assertEquals(listOf("示例门店二店", "upload/a.jpg", "upload/a.jpg", "", "10", "2"),
            listOf("shop_name", "shop_logo", "shop_pic1", "shop_pic2", "subsidy_rate", "shop_class").map { saved.field(it) })
        assertEquals("提交成功", toast())
        assertTrue(edit.isFinishing)
    }

    @Test
    fun showsTheLicenceFromTheShopPage() {
        // Home type "1" is the shopper's home, whose shop tab lists shops.
        driver.home("1")
        driver.click(R.id.rb_shop)
        // Fragments that are not shown reuse the recycler_shop id, so the visible list is looked
        // up with shown().
        holder(shown(driver.current!!.window.decorView, R.id.recycler_shop) as RecyclerView, 0).performClick()
        driver.idle()
        assertTrue(driver.follow() is MainShopDetailActivity)
        driver.click(R.id.tv_license_info)
        // The licence dialog's look button opens the licence screen.
        driver.dialog()!!.findViewById<View>(R.id.tv_look).performClick()
        val licence = driver.follow()
        assertTrue(licence is LicenseActivity)
        assertEquals("商家资质许可证", driver.view<TextView>(R.id.tv_title).text.toString())
        driver.click(R.id.iv_back)
        assertTrue(licence.isFinishing)
    }

    @Test
    fun editingTheShopNeedsItsDetails() {
        driver.start(Intent(driver.app, EditShopActivity::class.java))
        type(R.id.et_content, "")
        driver.click(R.id.btn_confirm)

        // An empty introduction is refused before any request.
        assertEquals("请输入店铺介绍", toast())
        assertTrue(driver.calls("EditShopInfo").isEmpty())
    }

    // ---- add or edit a product ----

    @Test
    fun addsAProductWithDetailBlocks() {
        home()
        tool("店铺商店")
        driver.click(R.id.shop_tool_2)
        val manage = driver.follow()
        driver.click(R.id.btn_add)
        val add = driver.follow()
        assertEquals("添加商品", driver.view<TextView>(R.id.tv_title).text.toString())
        type(R.id.et_name, "芒果冰沙")
        type(R.id.et_price, "18")
        driver.click(R.id.tv_subsidy)
        // Row 1 of the category popup is the second category, sent below as cateID 62.
        holder(popup().findViewById(R.id.rv_pop), 1).performClick()
        assertEquals("小吃", driver.view<TextView>(R.id.tv_subsidy).text.toString())
        pick(R.id.shop_logo)
        pick(R.id.tv_add_img)
        pick(R.id.tv_add_video)
        // The video's cover frame is taken off the main thread, so the test idles until both
        // blocks are in the list.
        driver.idleUntil { (add as AddStoreActivity).mList.size == 2 } // the cover frame is taken off the main thread
        driver.click(R.id.tv_add_text)
        // The text block is written on its own screen, and tv_right saves it back into the list.
        driver.follow()
        type(R.id.tv_content, "新鲜现做")
        driver.click(R.id.tv_right)
        add.findViewById<View>(R.id.tv_add_separator).performClick()
        // Row 0 of the separator popup adds a separator block at the end.
        holder(popup().findViewById(R.id.rv_pop), 0).performClick()
        driver.idle()
        assertEquals(listOf("img", "video", "word", "separator"), (add as AddStoreActivity).mList.map { it.typeName })
        // The video block keeps the upload's reply path.
        assertEquals("upload/v.mp4", add.mList[1].fileUrl)

        row(R.id.recycler, 3, add).performClick()
        // Moving block 3 (the separator) up puts it before the text block.
        popup().findViewById<View>(R.id.tv_move_up).performClick()
        row(R.id.recycler, 0, add).performClick()
        // Deleting block 0 removes the image, leaving video, separator, word.
        popup().findViewById<View>(R.id.tv_delete).performClick()
        assertEquals(listOf("video", "separator", "word"), add.mList.map { it.typeName })
        add.findViewById<View>(R.id.btn_confirm).performClick()
        driver.idle()

        val sent = driver.calls("DtShop/AddMyProd").last()
        // The price is sent as typed, and l_pic1 is the logo's upload reply path.
        assertEquals(listOf("芒果冰沙", "18", "62", "upload/a.jpg"), listOf("l_name", "l_danjia", "cateID", "l_pic1").map { sent.field(it) })
        // In the details text, the video's path comes before 商品详情, which comes before the typed
        // words, following the block order.
        assertTrue(sent.field("details")!!.let { it.indexOf("upload/v.mp4") in 0 until it.indexOf("商品详情") && it.indexOf("商品详情") < it.indexOf("新鲜现做") })
        assertEquals("提交成功", toast())
        assertTrue(add.isFinishing)
        // Adding reloads the product list once, on the management screen that stays open.
        assertEquals(2, driver.calls("GetMyProdList").size)
        assertTrue(!manage.isFinishing)
    }

    @Test
    fun editsAProductAndChecksTheForm() {
        home()
        tool("店铺商店")
        driver.click(R.id.shop_tool_2)
        driver.follow()
        // The edit button is reached with touch(), not performClick.
        touch(row(R.id.recycler, 0).findViewById(R.id.tv_edit))
        val edit = driver.follow()
        assertEquals("编辑商品", driver.view<TextView>(R.id.tv_title).text.toString())
        // The form opens with the product's saved category.
        assertEquals("饮品", driver.view<TextView>(R.id.tv_subsidy).text.toString())
        row(R.id.recycler, 0).performClick()
        // Block 0 is the product's text block; its popup's edit opens the text screen filled with
        // the saved words.
        popup().findViewById<View>(R.id.tv_edit).performClick()
        driver.idle()
        val text = driver.follow()
        assertEquals("香浓可口", driver.view<EditText>(R.id.tv_content).text.toString())
        type(R.id.tv_content, "清爽解暑")
        driver.click(R.id.tv_right)
        assertTrue(text.isFinishing)

        edit.findViewById<EditText>(R.id.et_name).setText("")
        edit.findViewById<View>(R.id.btn_confirm).performClick()
        // An empty name is refused before any request.
        assertEquals("请输入商品名称", toast())
        edit.findViewById<EditText>(R.id.et_name).setText("招牌奶茶")
        edit.findViewById<View>(R.id.btn_confirm).performClick()
        driver.idle()
        val sent = driver.calls("DtShop/EditMyProd").last()
        // The product keeps its id 801 and category 61, and the edited words go out in the
        // details.
        assertEquals(listOf("801", "61"), listOf(sent.field("id"), sent.field("cateID")))
        assertTrue(sent.field("details")!!.contains("清爽解暑"))
    }
}
