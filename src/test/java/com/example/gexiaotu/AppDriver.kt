package com.example.gexiaotu

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.example.gexiaotu.myUtils.MySharedPreferences
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.OkGo
import com.squareup.picasso.PicassoProvider
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Runs the app the way the program joins it: the stand-in server on a copy of the sample data in
 * stubs/server/data, the launcher activity from the manifest, and each activity it starts in turn.
 */
class AppDriver {
    val app = RuntimeEnvironment.getApplication() as MyApplication
    val data: File = Files.createTempDirectory("stub-data").toFile()
    val server: StubServer
    var current: Activity? = null
        private set

    init {
        // Android starts the manifest's providers; Robolectric leaves them to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Screens of earlier tests are never destroyed: a fresh EventBus drops their subscriptions.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        File("stubs/server/data").copyRecursively(data)
        server = StubServer(data.toPath(), null)
        System.setProperty(OkClient.SERVER_URL_PROPERTY, "http://127.0.0.1:${server.start(0)}/")
    }

    /** Replaces one answer of the server (path "Controller/Action"). */
    fun answer(path: String, json: String) {
        File(data, "$path.json").apply { parentFile.mkdirs() }.writeText(json)
    }

    /** Changes one answer of the server in place: [old], which its text must hold, becomes [new]. */
    fun change(path: String, old: String, new: String) {
        val file = File(data, "$path.json")
        val text = file.readText()
        require(old in text) { "$path has no $old" }
        file.writeText(text.replace(old, new))
    }

    /** The recorded calls to [path]: the whole path ("/user/Order/OperOrder") or its last segments ("Order/OperOrder"). */
    fun calls(path: String) = server.requests().filter { it.path == path || it.path.endsWith("/$path") }

    fun stop() {
        server.stop()
        System.clearProperty(OkClient.SERVER_URL_PROPERTY)
    }

    /** Starts the manifest's launcher activity. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return start(intent)
    }

    /**
     * A stored session of the merchant side (user "0") or the shopper side (user "1"), started as
     * the app starts it: the launcher, its auto-login, and the home screen it opens.
     */
    fun home(user: String): Activity {
        MySharedPreferences.SharedPreferencesUtil.getInstance(app)?.saveData("is_first_start", false)
        StorageAppInfoUtil.putInfo(app, "uid", "1001")
        StorageAppInfoUtil.putInfo(app, "token", "sample-token")
        StorageAppInfoUtil.putInfo(app, "user", user)
        launch()
        wait(Duration.ofSeconds(2))
        return follow()
    }

    fun start(intent: Intent): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        current = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return current!!
    }

    /** Follows the activities the current one has started, to the last of them. */
    fun follow(): Activity {
        while (true) {
            val next = shadowOf(current).nextStartedActivity ?: return current!!
            if (next.component == null) continue
            start(next)
        }
    }

    /** Lets the main looper and the server calls run, until [done] or a time-out. */
    fun idle() {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end && inFlight())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Idles until [done] holds, for work that runs off the main looper (at most 10 s). */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) idle()
    }

    /** Advances the clock, e.g. past the launch animation. */
    fun wait(duration: Duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration)
        idle()
    }

    /** True while a call is on its way or its answer waits for the main looper. */
    private fun inFlight(): Boolean =
        OkGo.getInstance().okHttpClient.dispatcher.runningCallsCount() > 0 ||
            !shadowOf(Looper.getMainLooper()).isIdle

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun <T : View> view(id: Int): T = current!!.findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    /** The texts the screen shows, top to bottom. */
    fun texts(root: View = current!!.window.decorView): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
