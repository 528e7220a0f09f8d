package com.example.gexiaotu

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as a user meets it (README: "Run the app"): the stand-in server on the sample
 * data, the launcher activity, the consent dialog agreed to, and then, with -Dapp.login=shop or
 * user, the login screen filled in with -Dapp.phone and -Dapp.code. Prints the screen it ends on
 * and writes it to target/app-run.png. Not a test: `mvn test` leaves it out (its name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppRun {
    @Test
    fun run() {
        val driver = AppDriver()
        try {
            driver.launch()
            driver.wait(Duration.ofSeconds(2))
            driver.dialog()?.findViewById<View>(R.id.bt_cancelPlan)?.performClick()
            driver.idle()
            driver.follow()
            val login = System.getProperty("app.login", "")
            if (login.isNotEmpty()) {
                driver.click(if (login == "shop") R.id.ll_phone_login else R.id.ll_password_login)
                driver.follow()
                driver.view<EditText>(R.id.et_phone).setText(System.getProperty("app.phone", "13800000000"))
                driver.view<EditText>(R.id.et_code).setText(System.getProperty("app.code", "1234"))
                driver.click(R.id.tv_login)
                driver.follow()
            }
            val screen = driver.dialog()?.window?.decorView ?: driver.current!!.window.decorView
            println("Screen: " + driver.current!!.javaClass.name)
            driver.texts(screen).forEach { println("  " + it) }
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/app-run.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: target/app-run.png")
        } finally {
            driver.stop()
        }
    }
}
