/*
 * Drives the app from a cold start through the first-run consent dialog and the login screens,
 * then checks which home screen each login reaches and what it stores. Every test passes through
 * launchPastAnimation. login builds on it: it dismisses the consent dialog, chooses a login entry,
 * submits a phone number and code, and returns whichever screen the submit led to. JUnit makes a
 * new instance, and so a new driver, for each test, and tearDown stops it afterwards.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.example.gexiaotu.AppDriver
import com.example.gexiaotu.R
import com.example.gexiaotu.myUtils.MySharedPreferences
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The start: launch, consent, login and both home screens, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val driver = AppDriver()

    @After
    fun tearDown() = driver.stop()

    /**
     * The two seconds of driver time let the launch screen move on, so the consent dialog is up
     * when the callers look for it.
     */
    private fun launchPastAnimation() {
        driver.launch()
        driver.wait(Duration.ofSeconds(2))
    }

    /**
     * The entry argument picks the login screen, and the returned Activity is whatever follows the
     * submit. This lets callers check success and failure the same way.
     */
    private fun login(entry: Int, code: String): Activity {
        launchPastAnimation()
        // The first test clicks this button and then sees the login screen and is_first_start set
        // to false, so this is the button that accepts the dialog.
        driver.dialog()!!.findViewById<View>(R.id.bt_cancelPlan).performClick()
        // Runs the click's queued work before follow() looks for the next screen.
        driver.idle()
        driver.follow()
        driver.click(entry)
        driver.follow()
        driver.view<EditText>(R.id.et_phone).setText("13800000000")
        driver.view<EditText>(R.id.et_code).setText(code)
        driver.click(R.id.tv_login)
        return driver.follow()
    }

    @Test
    fun firstStartShowsConsentAndAgreeingOpensLogin() {
        launchPastAnimation()
        driver.dialog()!!.findViewById<View>(R.id.bt_cancelPlan).performClick()
        driver.idle()

        assertTrue(driver.follow() is LoginActivity)
        val prefs = MySharedPreferences.SharedPreferencesUtil.getInstance(driver.app)
        // The default passed is true, so reading false shows the flag was really written, not just
        // left unset.
        assertEquals(false, prefs?.getData("is_first_start", true))
    }

    @Test
    fun merchantLoginOpensHomeWithTheShopsData() {
        val home = login(R.id.ll_phone_login, "1234")

        assertTrue(home is HomeActivity)
        // After this merchant login, user is "0"; the shopper login in the next test stores "1".
        assertEquals("2001", StorageAppInfoUtil.getInfo("shop_id", home))
        assertEquals("0", StorageAppInfoUtil.getInfo("user", home))
        assertTrue(driver.texts().contains("示例门店"))
        // Reaching the merchant home also sends a version check.
        assertTrue(driver.calls("Index/CheckVersion").isNotEmpty())
    }

    @Test
    fun shopperLoginOpensUserHome() {
        val home = login(R.id.ll_password_login, "1234")

        assertTrue(home is UserHomeActivity)
        assertEquals("1", StorageAppInfoUtil.getInfo("user", home))
        assertEquals("13800000000", StorageAppInfoUtil.getInfo("u_sj", home))
    }

    @Test
    fun wrongCodeStaysOnLoginWithTheServersMessage() {
        // A reply with status "0" drives the login's failure branch, which shows the server's msg
        // as a toast.
        driver.answer("LoginRegist/LoginPhone", """{"status":"0","msg":"验证码错误","data":""}""")

        val screen = login(R.id.ll_phone_login, "0000")

        assertTrue(screen is LoginPhoneActivity)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // No token is stored when the login is refused.
        assertEquals("", StorageAppInfoUtil.getInfo("token", screen))
    }

    @Test
    fun storedTokenLogsInWithoutTheLoginScreen() {
        val home = driver.home("1")

        assertTrue(home is UserHomeActivity)
        // The first recorded request is a GetUserInfo call that carries the stored token, so no
        // login request was sent before it.
        val autoLogin = driver.server.requests().first()
        assertEquals("/user/LoginRegist/GetUserInfo", autoLogin.path)
        assertEquals("sample-token", autoLogin.field("token"))
    }
}
