/*
 * Robolectric tests that walk the account screens through AppDriver. Each test reaches a screen by
 * clicks and follow() and types into its fields. It then checks the requests the local server
 * recorded (path and form fields), the values StorageAppInfoUtil stored, the latest toast, and
 * which activity was started. JUnit builds a new instance per test, so each test has its own
 * driver and a fresh copy of the sample answers. A test may replace those answers through answer
 * or change before a screen asks for them. answerWeChatServer swaps OkGo's client for one that
 * also answers WeChat's host, and tearDown puts the original back before stopping the server.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.MainActivity
import com.example.gexiaotu.R
import com.example.gexiaotu.dialog.UpdateDialog
import com.example.gexiaotu.myUtils.Constant
import com.example.gexiaotu.myUtils.Md5
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.wechat.WeChatLogin
import com.example.gexiaotu.wxapi.WXEntryActivity
import com.example.gexiaotu.wxapi.WXPayEntryActivity
import com.google.android.material.tabs.TabLayout
import com.lzy.okgo.OkGo
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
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

/** Register, passwords, phone, WeChat, settings, real name, closing an account. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Created per test instance, so each test starts its own server on a fresh copy of the sample
     * data.
     */
    private val driver = AppDriver()
    /**
     * OkGo's client from before answerWeChatServer; it stays null in tests that never call it.
     */
    private var okGoClient: OkHttpClient? = null

    @After
    fun tearDown() {
        // The client is restored before the server stops, so the interceptor for WeChat's host
        // does not carry over into later tests that share the OkGo instance.
        okGoClient?.let { clientField().set(OkGo.getInstance(), it) }
        driver.stop()
    }

    // ---- helpers ----

    /** The login form of the shopper ("user") side, reached from the launch as a new user. */
    private fun shopperLoginForm(): Activity {
        driver.launch()
        // Two seconds of looper time carry the launcher past its delay so that the consent dialog
        // is showing.
        driver.wait(Duration.ofSeconds(2))
        // The !! fails the test when no consent dialog shows. bt_cancelPlan is the button that
        // lets the launch go on to the login choice.
        driver.dialog()!!.findViewById<View>(R.id.bt_cancelPlan).performClick()
        driver.idle()
        driver.follow()
        // ll_password_login leads to the shopper form; ll_phone_login leads to the merchant one.
        driver.click(R.id.ll_password_login)
        return driver.follow()
    }

    /** The "mine" tab of a stored session's home screen ("0" merchant, "1" shopper). */
    private fun mine(user: String) {
        // home stores uid, token and side, launches, and follows to that side's home screen.
        driver.home(user)
        driver.click(R.id.rb_mine)
    }

    private fun open(id: Int): Activity {
        // Clicks and lets the calls finish. Returns the last activity the click chain started, or
        // the current one if nothing started.
        driver.click(id)
        return driver.follow()
    }

    private fun type(id: Int, text: String) = driver.view<EditText>(id).setText(text)

    private fun text(id: Int) = driver.view<TextView>(id).text.toString()

    /**
     * Taps btn_ok of the latest showing dialog; the !! fails the test when no dialog is up.
     */
    private fun confirmDialog() {
        driver.dialog()!!.findViewById<View>(R.id.btn_ok).performClick()
        driver.idle()
    }

    /** Row [pos] of the screen's list [id], laid out. */
    private fun row(pos: Int, id: Int = R.id.recycler): View {
        // Found through shown because a hidden tab can hold a view with the same id. Measuring
        // 1080px wide and up to 6000px tall, then laying out, makes the RecyclerView create view
        // holders for its rows.
        val list = shown(driver.current!!.window.decorView, id) as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // BaseQuickAdapter puts header rows before the data, so pos counts data rows only: with
        // one header, pos 0 is adapter position 1.
        val header = (list.adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0
        // The !! fails when the row lies beyond the 6000px that were laid out.
        return list.findViewHolderForAdapterPosition(pos + header)!!.itemView
    }

    /** The shown view [id] (hidden tabs hold views of the same id). */
    private fun shown(v: View, id: Int): View? =
        if (v.id == id && v.isShown) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shown(g.getChildAt(it), id) } }

    /**
     * Reads a text inside a given row rather than searching the whole screen.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** The html a WebView was given through loadDataWithBaseURL. */
    private fun loaded(id: Int) = shadowOf(driver.view<WebView>(id)).lastLoadDataWithBaseURL.data

    /**
     * Starts a screen directly with the url and title extras it reads.
     */
    private fun startWith(cls: Class<out Activity>, url: String) =
        driver.start(Intent(driver.app, cls).putExtra("url", url).putExtra("title", "页面"))

    private fun stored(key: String) = StorageAppInfoUtil.getInfo(key, driver.app)

    /**
     * Only the latest toast can be read, so each check has to come right after the action that
     * shows it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * OkGo keeps its client in a private field, reached by reflection here and in tearDown.
     */
    private fun clientField() = OkGo::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }

    /** Stands in for WeChat's own server (api.weixin.qq.com), which the code asks for the unionid. */
    private fun answerWeChatServer(json: String): MutableList<String> {
        // Filled as requests arrive, so the caller reads it only after driver.idle.
        val urls = mutableListOf<String>()
        val client = OkGo.getInstance().okHttpClient
        // Saved so that tearDown can put it back.
        okGoClient = client
        // The copy keeps the original client's settings and adds one interceptor. Requests to any
        // other host go on to the local server unchanged.
        clientField().set(OkGo.getInstance(), client.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            if (request.url.host != "api.weixin.qq.com") return@addInterceptor chain.proceed(request)
            urls += request.url.toString()
            // Answers with HTTP 200 and the given json without reaching the network.
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(json.toResponseBody("application/json".toMediaType())).build()
        }.build())
        return urls
    }

    // ---- the screens, one test each ----

    @Test
    fun registerFromTheLoginScreenSendsCodeAndFormThenAsksToBindWechat() {
        shopperLoginForm()
        // open follows the click to the screen it started, and the title check confirms which form
        // came up.
        assertTrue(open(R.id.tv_register) is RegisterActivity)
        assertEquals("注册登录", text(R.id.tv_title))

        type(R.id.et_phone, "13900000000")
        driver.click(R.id.tv_code)
        // Registration codes are sent with p_type "1". The other flows here use 3 for a reset, 7
        // for phone binding, 4 for the pay password and 8 for closing a merchant account.
        assertEquals("1", driver.calls("/user/LoginRegist/SendCode").last().field("p_type"))
        assertEquals("验证码已发送", toast())
        type(R.id.et_password, "abc123")
        type(R.id.et_code, "5678")
        // The agreement box has to be ticked; registeringWithoutAcceptingTheTermsSendsNothing
        // covers the refusal without it.
        driver.view<CheckBox>(R.id.checkbox).isChecked = true
        driver.click(R.id.tv_login)

        val register = driver.calls("/user/LoginRegist/Register").last()
        assertEquals("13900000000", register.field("phone"))
        assertEquals("5678", register.field("keyword"))
        // The password leaves the app only as Md5.getMD516 of the typed text.
        assertEquals(Md5.getMD516("abc123"), register.field("pwd"))
        assertEquals("", register.field("dev_number")) // the JPush stand-in has no registration id
        // The new account has no WeChat bound (account_bind "0"): binding comes next.
        assertTrue(driver.follow() is BindWechatActivity)
        assertEquals("sample-token-new", stored("token"))
        assertEquals("1", stored("user"))

        // The merchant's 账号注册 (from 手机号登录) never reads the agreement, so it shows none.
        driver.start(Intent(driver.app, LoginActivity::class.java))
        open(R.id.ll_phone_login)
        open(R.id.tv_register)
        // isShown is false when the view or any of its ancestors is hidden.
        assertFalse(driver.view<View>(R.id.checkbox).isShown)
    }

    @Test
    fun forgottenPasswordIsResetWithTheSmsCode() {
        shopperLoginForm()
        val screen = open(R.id.tv_forget)
        assertTrue(screen is ForgetPasswordActivity)

        type(R.id.et_phone, "13800000000")
        driver.click(R.id.tv_code)
        // p_type 3 marks the code for a password reset.
        assertEquals("3", driver.calls("/user/LoginRegist/SendCode").last().field("p_type"))
        type(R.id.et_code, "1234")
        type(R.id.et_password, "newpass")
        driver.click(R.id.save_tv)

        val reset = driver.calls("/user/LoginRegist/ForgetPwdLogin").last()
        assertEquals("13800000000", reset.field("phone"))
        assertEquals("1234", reset.field("keyword"))
        // The new password is sent as pwd_new, hashed as at registration.
        assertEquals(Md5.getMD516("newpass"), reset.field("pwd_new"))
        assertEquals("设置成功", toast())
        // On success the reset screen finishes itself rather than starting another one.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun loginWithoutAPhoneBindsOneThenOpensTheHome() {
        // With u_sj empty in the user info, the launch goes to BindPhoneActivity instead of the
        // home screen.
        driver.answer("LoginRegist/GetUserInfo",
            """{"status":"1","msg":"","data":{"m_UserInfo":{"id":"1001","token":"sample-token-user","u_sj":""}}}""")
        assertTrue(driver.home("1") is BindPhoneActivity)

        type(R.id.et_phone, "13900000000")
        driver.click(R.id.tv_code)
        // Binding a phone sends p_type 7 together with the typed number.
        assertEquals("7", driver.calls("/user/LoginRegist/SendCode").last().field("p_type"))
        type(R.id.et_code, "2468")
        driver.click(R.id.tv_login)

        val bind = driver.calls("/user/UserInfo/BindPhone").last()
        assertEquals("13900000000", bind.field("phone"))
        assertEquals("2468", bind.field("keyword"))
        assertEquals("绑定成功", toast())
        // The bound number is stored locally as u_sj once the answer arrives.
        assertEquals("13900000000", stored("u_sj"))
        assertTrue(driver.follow() is UserHomeActivity)
    }

    @Test
    fun changingThePhoneChecksTheOldNumberThenBindsTheNewAndLogsOut() {
        mine("1")
        assertTrue(open(R.id.ll_avatar) is UserSettingActivity)
        assertTrue(open(R.id.ll_phone) is ChangePhoneActivity)
        // The current number shown here comes from the sample user info.
        assertEquals("13800000000", text(R.id.tv_phone))
        assertTrue(open(R.id.tv_change) is ChangePhoneNextActivity)

        driver.click(R.id.tv_code)
        // SendCodeByUid sends the code to the current number by uid, so no phone is typed in this
        // step.
        assertEquals("7", driver.calls("/user/LoginRegist/SendCodeByUid").last().field("p_type"))
        type(R.id.et_code, "1111")
        driver.click(R.id.tv_change)
        // UpdatePhoneCheck checks the old number first, and only after it does BindPhoneActivity
        // take the new one.
        assertEquals("1111", driver.calls("/user/UserInfo/UpdatePhoneCheck").last().field("keyword"))
        assertTrue(driver.follow() is BindPhoneActivity)

        type(R.id.et_phone, "13900000000")
        type(R.id.et_code, "2222")
        driver.click(R.id.tv_login)
        val update = driver.calls("/user/UserInfo/UpdatePhone").last()
        assertEquals("13900000000", update.field("phone"))
        assertEquals("2222", update.field("keyword"))
        assertEquals("绑定成功,请重新登录", toast())
        // A phone change ends the session: the app is back at LoginActivity with the stored token
        // emptied.
        assertTrue(driver.follow() is LoginActivity)
        assertEquals("", stored("token"))
    }

    @Test
    fun wechatBindingAsksForWechatThenBindsWithTheAuthResponse() {
        // account_bind "0" makes the merchant's ll_handoff lead to BindWechatActivity once its
        // confirm dialog is accepted.
        driver.answer("Agent/GoUserInfo",
            """{"status":"1","msg":"","data":{"isExist":"1","m_UserInfo":{"id":"1001","token":"t","account_bind":"0"}}}""")
        mine("0")
        driver.click(R.id.ll_handoff)
        confirmDialog()
        assertTrue(driver.follow() is BindWechatActivity)

        // The SDK answers as on a device without WeChat.
        driver.click(R.id.bind_wechat_btn)
        // Under Robolectric the WeChat SDK reports WeChat as not installed, so the button ends in
        // this toast.
        assertEquals("未安装微信或者微信版本过低", toast())

        // WeChat's answer to a pending request (the state wechatLogin would have sent).
        val weChatUrls = answerWeChatServer("""{"access_token":"at","openid":"o1","unionid":"union-1"}""")
        // authState is set to the same state the response carries, as if wechatLogin had sent the
        // request.
        WeChatLogin.instance!!.authState = "state-1"
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // Calling onResp directly plays the part of WeChat returning to the app.
        entry.onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-code"; state = "state-1" })
        driver.idle()

        assertTrue(entry.isFinishing)
        // single fails unless exactly one request reached WeChat's host; the auth code travels in
        // its URL.
        assertTrue(weChatUrls.single().contains("code=wx-code"))
        // The unionid from the intercepted answer is the value sent for binding.
        assertEquals("union-1", driver.calls("/user/WeChat/WeChatBindingAPP").last().field("unionid"))
        assertTrue(driver.follow() is UserHomeActivity)
        assertEquals("sample-token-wechat", stored("token"))
    }

    @Test
    fun wechatPayAnswerReachesTheScreenThatPays() {
        driver.home("1")
        driver.click(R.id.rb_shop)
        // Opens the first shop of the list; idle and follow then pick up the shop page it starts.
        row(0, R.id.recycler_shop).performClick()
        driver.idle()
        driver.follow()
        assertTrue(open(R.id.iv_recharge) is PayRechargeActivity)
        // Picks the first recharge option before buying.
        row(0, R.id.class_recyclerView).performClick()
        driver.click(R.id.btn_purchase)
        // The order is requested from the server before the payment finds WeChat missing.
        assertTrue(driver.calls("/user/Shop/UserStoreWeXin").isNotEmpty())
        assertEquals("未安装微信或者微信版本过低", toast())

        // WeChat hands its pay answer (here: cancelled) to WXPayEntryActivity.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // The pay answer is delivered directly to the entry activity, as WeChat would deliver it.
        entry.onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals("支付取消", toast())
        assertTrue(entry.isFinishing)
        // A cancel leaves the paying screen open.
        assertFalse(driver.current!!.isFinishing)
    }

    @Test
    fun merchantSettingsSendBothPushFlagsAndLogOut() {
        mine("0")
        assertTrue(open(R.id.ll_setting) is SettingActivity)

        // The first switch asks for confirmation before calling EditPushflag; switcher2 sends
        // EditPushflagAccount without a dialog.
        driver.click(R.id.switcher)
        confirmDialog()
        assertEquals("0", driver.calls("/agent/Agent/EditPushflag").last().field("flag_push"))
        driver.click(R.id.switcher2)
        assertEquals("0", driver.calls("/agent/Agent/EditPushflagAccount").last().field("flag_push_account"))

        // exit_tv also asks for confirmation, then clears the token and returns to LoginActivity.
        driver.click(R.id.exit_tv)
        confirmDialog()
        assertTrue(driver.follow() is LoginActivity)
        assertEquals("", stored("token"))
    }

    @Test
    fun shopperSettingsSendThePushFlagAndSwitchToTheMerchantSide() {
        mine("1")
        assertTrue(open(R.id.cl_tool_8) is NewSettingActivity)

        driver.click(R.id.switcher)
        confirmDialog()
        assertEquals("0", driver.calls("/user/UserInfo/EditPushflag").last().field("flag_push"))

        // ll_userinfo calls GoAgentInfo first and switches sides only after the confirm dialog.
        driver.click(R.id.ll_userinfo)
        assertTrue(driver.calls("/user/LoginRegist/GoAgentInfo").isNotEmpty())
        confirmDialog()
        assertTrue(driver.follow() is HomeActivity)
        // After the switch the stored session is the merchant one: side "0", plus the agent token
        // and shop_id from the answer.
        assertEquals("0", stored("user"))
        assertEquals("sample-token-agent", stored("token"))
        assertEquals("2001", stored("shop_id"))
    }

    @Test
    fun userProfileShowsTheAccountAndRenames() {
        mine("1")
        open(R.id.ll_avatar)
        assertEquals("示例用户", text(R.id.tv_name))
        assertEquals("13800000000", text(R.id.tv_phone))
        assertEquals("未实名", text(R.id.tv_auth))

        driver.click(R.id.ll_name)
        // The rename dialog has its own EditText et and its own confirm button bt_agree.
        driver.dialog()!!.findViewById<EditText>(R.id.et).setText("新名字")
        driver.dialog()!!.findViewById<View>(R.id.bt_agree).performClick()
        driver.idle()
        assertEquals("新名字", driver.calls("/user/UserInfo/EditUserName").last().field("u_name"))
        assertEquals("修改成功", toast())
    }

    @Test
    fun loginPasswordIsChangedFromTheMerchantSettings() {
        mine("0")
        open(R.id.ll_setting)
        val screen = open(R.id.ll_password)
        assertTrue(screen is EditPasswordActivity)

        type(R.id.et_old_password, "old111")
        type(R.id.et_new_password, "new222")
        type(R.id.et_confirm_password, "new222")
        driver.click(R.id.tv_save)

        // The merchant side posts under /agent/ and the shopper side under /user/. Old and new
        // passwords are both hashed.
        val change = driver.calls("/agent/LoginRegist/UpdatePwdLogin").last()
        assertEquals(Md5.getMD516("old111"), change.field("pwd_old"))
        assertEquals(Md5.getMD516("new222"), change.field("pwd_new"))
        assertEquals("修改成功", toast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun payPasswordIsSetWithTheSmsCode() {
        mine("1")
        open(R.id.cl_tool_8)
        assertTrue(open(R.id.ll_pay_password) is SetPayPasswordActivity)
        // The number is filled in from the stored account.
        assertEquals("13800000000", text(R.id.phone_edit_text))

        driver.click(R.id.tv_send)
        // The pay-password code uses p_type 4 and goes by uid, like the phone change.
        assertEquals("4", driver.calls("/user/LoginRegist/SendCodeByUid").last().field("p_type"))
        type(R.id.code_edit_tv, "3333")
        type(R.id.pwd_edit_tv, "123456")
        type(R.id.pwd_edit_tv1, "123456")
        driver.click(R.id.save_tv)

        val set = driver.calls("/user/LoginRegist/UpdatePwdPay").last()
        assertEquals("3333", set.field("keyword"))
        // Both password fields must hold the same six digits; the server receives only their hash.
        assertEquals(Md5.getMD516("123456"), set.field("pwd_new"))
        assertEquals("1", stored("flag_pwd"))
        assertEquals("设置成功", toast())
    }

    @Test
    fun realNameIsVerifiedAndTheResultShown() {
        mine("1")
        open(R.id.ll_avatar)
        assertTrue(open(R.id.ll_auth) is AuthActivity)

        type(R.id.et_name, "张三")
        type(R.id.et_id, "110101199001011234")
        driver.click(R.id.btn_confirm)

        val auth = driver.calls("/user/UserInfo/RealIdAuth").last()
        assertEquals("张三", auth.field("realName"))
        assertEquals("110101199001011234", auth.field("IdCardNum"))
        assertEquals("认证成功", toast())
        assertTrue(driver.follow() is AuthFinalActivity)
        assertEquals("张三", text(R.id.tv_name))
        // The result screen masks the ID number: of its 18 characters it keeps the first 6 and the
        // last 4, so 8 become *.
        assertEquals("110101********1234", text(R.id.tv_id_card))
    }

    @Test
    fun clerkApplicationListsTheTasksAndApplies() {
        mine("1")
        val screen = open(R.id.cl_tool_9)
        assertTrue(screen is ApplyClerkActivity)
        // The task list is checked through the shown texts; containsAll ignores their order.
        assertTrue(driver.texts().containsAll(listOf("完成实名认证", "绑定手机号")))
        assertEquals("立即申请", text(R.id.btn_add))

        driver.click(R.id.btn_add)
        assertTrue(driver.calls("/user/Shop/SalesmanApply").isNotEmpty())
        assertEquals("申请成功", toast())
        // A successful application finishes the screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun merchantAccountClosingIsRequestedWithTheSmsCode() {
        mine("0")
        open(R.id.ll_setting)
        assertTrue(open(R.id.ll_account) is LogoutActivity)
        // The text embeds the stored phone number.
        assertEquals("将13800000000所绑定的账号注销", text(R.id.tv_content))

        driver.click(R.id.tv_code)
        // Closing uses p_type 8, sent under /agent/ on the merchant side.
        assertEquals("8", driver.calls("/agent/LoginRegist/SendCodeByUid").last().field("p_type"))
        type(R.id.et_code, "4444")
        // change needs the exact text "logoff": "0", spaces included, in the sample answer, and
        // require fails otherwise. logoff "2" is the value that shows a pending closing, as in
        // shopperWithdrawsAPendingClosing.
        driver.change("Agent/GetUserInfo", "\"logoff\": \"0\"", "\"logoff\": \"2\"") // now under review
        driver.click(R.id.btn_confirm)
        assertEquals("4444", driver.calls("/agent/Agent/AgentLogOff").last().field("keyword"))
        assertEquals("申请成功", toast())
        assertFalse(driver.view<View>(R.id.tv_code).isShown) // 中止注销 takes no code
    }

    @Test
    fun shopperWithdrawsAPendingClosing() {
        mine("1")
        // Replaced after mine, so the home screen loaded with the sample answer and only the
        // settings and closing screens read this one.
        driver.answer("LoginRegist/GetUserInfo",
            """{"status":"1","msg":"","data":{"m_UserInfo":{"id":"1001","token":"t","u_sj":"13800000000","logoff":"2"}}}""")
        open(R.id.cl_tool_8)
        assertTrue(open(R.id.ll_logout) is UserLogoutActivity)
        assertEquals("13800000000所绑定的账号注销审核中", text(R.id.tv_content))
        assertEquals("中止注销", text(R.id.btn_confirm))
        // With a closing pending, the screen offers to withdraw it and asks for no code.
        assertFalse(driver.view<View>(R.id.tv_code).isShown)

        driver.click(R.id.btn_confirm)
        assertTrue(driver.calls("/user/UserInfo/UserLogOffClose").isNotEmpty())
        assertEquals("取消成功", toast())
    }

    @Test
    fun shopperNoticesAndRulesOpenFromTheMineTab() {
        mine("1")
        // iv_edit on the mine tab opens the notice list.
        assertTrue(open(R.id.iv_edit) is NoticeActivity)
        // row(1) is the second notice; row(0), clicked next, carries doc_id 11.
        assertEquals("商家补贴活动上线通知", text(row(1), R.id.tv_notice_title))
        row(0).performClick()
        driver.idle()
        assertTrue(driver.follow() is NoticeDetailActivity)
        assertEquals("11", driver.calls("/user/Index/GetNoticeDetail").last().field("doc_id"))
        assertEquals("平台春节营业时间调整公告", text(R.id.tv_content))

        // Calling mine again starts the launcher anew on the same driver and server, which gives a
        // fresh home screen.
        mine("1")
        assertTrue(open(R.id.icon_rule) is UserRuleDetailActivity)
        assertEquals("权益任务规则", text(R.id.tv_title))
        assertEquals("1344", driver.calls("/user/Index/GetRuleDesc").last().field("doc_id"))
        // The rule text arrives as html through loadDataWithBaseURL.
        assertTrue(loaded(R.id.web_view).contains("奖励按月结算"))
    }

    @Test
    fun merchantNewsTabsAndRulesOpenFromTheHomeTab() {
        driver.home("0")
        assertTrue(open(R.id.ll_notice) is NewsListActivity)
        // Opening the list marks the system messages read right away.
        assertTrue(driver.calls("/agent/Index/ReadSystemMsg").isNotEmpty())
        assertEquals("您有一笔新订单待处理", text(row(0), R.id.tv_notice_title))
        // Tab 1 loads its list through GetNoticeList only when selected.
        driver.view<TabLayout>(R.id.tl_tab).getTabAt(1)!!.select()
        driver.idle()
        assertTrue(driver.calls("/agent/Index/GetNoticeList").isNotEmpty())
        row(1).performClick()
        driver.idle()
        assertTrue(driver.follow() is NoticeDetailActivity)
        // The second row of that tab carries doc_id 12.
        assertEquals("12", driver.calls("/agent/Index/GetNoticeDetail").last().field("doc_id"))

        driver.home("0")
        assertTrue(open(R.id.icon_rule) is RuleDetailActivity)
        assertEquals("1344", driver.calls("/agent/Index/GetRuleDesc").last().field("doc_id"))
        assertTrue(loaded(R.id.web_view).contains("奖励按月结算"))
    }

    @Test
    fun webScreensLoadThePageTheyAreGiven() {
        mine("0")
        open(R.id.ll_setting)
        assertTrue(open(R.id.ll_register) is X5WebViewActivity)
        assertEquals("用户协议", text(R.id.tv_title))
        // This screen holds a com.tencent.smtt WebView rather than the android.webkit one, so its
        // url is read from the view itself instead of from a shadow.
        assertEquals(Constant.register_url, driver.view<com.tencent.smtt.sdk.WebView>(R.id.forum_context).url)

        // Screens nothing in the app starts (README), opened with the extras they read.
        startWith(NewWebViewActivity::class.java, "https://example.com/page")
        // NewWebViewActivity loads the extra as a url, while H5WebActivity and VideoWebActivity
        // load it as html.
        assertEquals("https://example.com/page", shadowOf(driver.view<WebView>(R.id.web_view)).lastLoadedUrl)
        startWith(H5WebActivity::class.java, "<p>h5</p>")
        assertTrue(loaded(R.id.web_view).contains("<p>h5</p>"))
        startWith(VideoWebActivity::class.java, "<video src=\"v.mp4\"></video>")
        assertTrue(loaded(R.id.webView).contains("v.mp4"))
        // Handing a view to onShowCustomView is how a page enters full screen, and the title bar
        // hides in response.
        driver.view<WebView>(R.id.webView).webChromeClient!!.onShowCustomView(View(driver.app), null) // full screen
        assertFalse(driver.view<View>(R.id.tv_title).isShown)
        // With an empty url extra, WebActivity loads html that does not come from the extra.
        startWith(WebActivity::class.java, "")
        assertTrue(loaded(R.id.web_view).contains("奖金池每月分配"))
        // ServiceActivity fetches the service phone when it starts and keeps it in phone.
        val service = startWith(ServiceActivity::class.java, "") as ServiceActivity
        assertTrue(driver.calls("/agent/UserInfo/GetCustomerService").isNotEmpty())
        assertEquals("400-000-0000", service.phone)
    }

    @Test
    fun aNewVersionShowsTheUpdateDialogOnTheHomeScreen() {
        // status 1 with forceUp "0" describes an optional update.
        driver.answer("Index/CheckVersion", """{"status":"1","msg":"","data":{"status":1,"note":"修复问题",""" +
            """"version":"2.0","url":"https://example.com/app.apk","forceUp":"0","otherUrl":""}}""")
        val home = driver.home("1") as UserHomeActivity
        // CheckVersion is sent with type "0" on both sides: under /user/ here and under /agent/ in
        // the forced case.
        assertEquals("0", driver.calls("/user/Index/CheckVersion").last().field("type"))
        // The update dialog is a fragment tagged "update" on the home screen.
        val dialog = home.supportFragmentManager.findFragmentByTag("update") as UpdateDialog
        assertEquals("发现新版本 2.0", dialog.requireView().findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("修复问题", dialog.requireView().findViewById<TextView>(R.id.tv_note).text.toString())

        dialog.requireView().findViewById<View>(R.id.tv_update).performClick()
        driver.idle()
        // Update opens the url in a view intent and closes the dialog, which is then either being
        // removed or already gone.
        assertEquals("https://example.com/app.apk", shadowOf(home).nextStartedActivity.dataString)
        assertTrue(dialog.isRemoving || !dialog.isAdded)
    }

    @Test
    fun mainActivityOpensDirectlyAndItsRightButtonOpensTheHome() {
        // uid and token alone, without the launcher, are enough to start MainActivity here.
        StorageAppInfoUtil.putInfo(driver.app, "uid", "1001")
        StorageAppInfoUtil.putInfo(driver.app, "token", "sample-token")
        driver.start(Intent(driver.app, MainActivity::class.java))
        assertTrue(driver.texts().containsAll(listOf("1122", "标题")))
        driver.click(R.id.right_btn)
        assertTrue(driver.follow() is HomeActivity)
    }

    // ---- rules and error paths ----

    @Test
    fun registeringWithoutAcceptingTheTermsSendsNothing() {
        shopperLoginForm()
        open(R.id.tv_register)
        type(R.id.et_phone, "13900000000")
        type(R.id.et_password, "abc123")
        type(R.id.et_code, "5678")
        driver.click(R.id.tv_login)

        assertEquals("请勾选哥小兔注册协议", toast())
        // Matched by path suffix, so a call under either side counts.
        assertFalse(driver.calls("LoginRegist/Register").isNotEmpty())
    }

    @Test
    fun passwordChangeChecksTheRepeatAndShowsTheServersRefusal() {
        // status "0" makes the app show msg and stay on the form.
        driver.answer("LoginRegist/UpdatePwdLogin", """{"status":"0","msg":"原密码错误","data":""}""")
        mine("1")
        open(R.id.cl_tool_8)
        val screen = open(R.id.ll_password)

        type(R.id.et_old_password, "old111")
        type(R.id.et_new_password, "new222")
        type(R.id.et_confirm_password, "new333")
        driver.click(R.id.tv_save)
        // The mismatch is caught locally, before any call.
        assertEquals("两次输入的新密码不一致", toast())
        assertFalse(driver.calls("LoginRegist/UpdatePwdLogin").isNotEmpty())

        type(R.id.et_confirm_password, "new222")
        driver.wait(Duration.ofSeconds(1))
        Thread.sleep(700) // past the button's repeat-click guard
        driver.click(R.id.tv_save)
        assertTrue(driver.calls("/user/LoginRegist/UpdatePwdLogin").isNotEmpty())
        // The server's msg is shown as the toast.
        assertEquals("原密码错误", toast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun refusedRealNameStaysOnTheForm() {
        driver.answer("UserInfo/RealIdAuth", """{"status":"0","msg":"身份证号有误","data":""}""")
        mine("1")
        open(R.id.ll_avatar)
        open(R.id.ll_auth)
        driver.click(R.id.btn_confirm)
        // An empty name is refused before any call.
        assertEquals("姓名不能为空", toast())

        type(R.id.et_name, "张三")
        // A one-digit ID number passes the local checks, so the call goes out and the refusal
        // comes from the server.
        type(R.id.et_id, "1")
        driver.click(R.id.btn_confirm)
        assertTrue(driver.calls("UserInfo/RealIdAuth").isNotEmpty())
        // follow returns the current screen when nothing new started, which shows that the form
        // stayed.
        assertTrue(driver.follow() is AuthActivity)
    }

    @Test
    fun aForcedUpdateCannotBePutOffAndFallsBackToTheOtherUrl() {
        // forceUp "1" with an empty url: the dialog cannot be put off, and the update falls back
        // to otherUrl.
        driver.answer("Index/CheckVersion", """{"status":"1","msg":"","data":{"status":1,"note":"","version":"3.0",""" +
            """"url":"","forceUp":"1","otherUrl":"https://example.com/other"}}""")
        val home = driver.home("0") as HomeActivity
        assertEquals("0", driver.calls("/agent/Index/CheckVersion").last().field("type"))
        val dialog = home.supportFragmentManager.findFragmentByTag("update") as UpdateDialog
        assertFalse(dialog.isCancelable)
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.tv_later).visibility)

        dialog.requireView().findViewById<View>(R.id.tv_update).performClick()
        driver.idle()
        assertEquals("https://example.com/other", shadowOf(home).nextStartedActivity.dataString)
        // The dialog is still added after the tap, so a forced update keeps covering the home
        // screen.
        assertTrue(dialog.isAdded)
    }

    @Test
    fun closingWithoutACodeSendsNothing() {
        mine("0")
        open(R.id.ll_setting)
        open(R.id.ll_account)
        driver.click(R.id.btn_confirm)

        // The empty code is caught locally, so nothing reaches AgentLogOff.
        assertEquals("验证码不能为空", toast())
        assertFalse(driver.calls("Agent/AgentLogOff").isNotEmpty())
    }
}
