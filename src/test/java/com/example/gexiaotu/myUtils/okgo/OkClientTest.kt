/*
 * Robolectric tests send OkClient requests to a StubServer that setUp starts on a free local port.
 * Its data folder holds one reply file, LoginRegist/SendCode.json. setUp points OkClient at the
 * server through a system property, initialises OkGo, and stores uid and token. The tests check
 * the path prefix for each module, the form fields including uid and token, and the decrypted
 * data. A path with no reply file must come back as status "0". Callbacks arrive through the main
 * looper, so idleUntil keeps running that looper until a callback has filled in the body.
 */
package com.example.gexiaotu.myUtils.okgo

import android.app.Application
import android.os.Looper
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.io.File
import java.nio.file.Files

/** OkClient + EncryptUtil against the stand-in server (stubs/server/stubserver/StubServer.java). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OkClientTest {
    private lateinit var app: Application
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        val dataDir = Files.createTempDirectory("stub-data").toFile()
        // Reply files sit at the same relative path as the endpoint they answer.
        File(dataDir, "LoginRegist").mkdirs()
        File(dataDir, "LoginRegist/SendCode.json")
            .writeText("""{"status":"1","msg":"sent","data":{"code_id":"42"}}""")
        server = StubServer(dataDir.toPath(), null)
        // Port 0 lets the system pick a free port. start returns the port actually bound.
        val port = server.start(0)
        // Cleared in tearDown, so no other test in the same JVM sees this url.
        System.setProperty(OkClient.SERVER_URL_PROPERTY, "http://127.0.0.1:$port/")
        app = RuntimeEnvironment.getApplication()
        OkGo.getInstance().init(app)
        // Both values must reach the server as form fields, as the first test checks.
        StorageAppInfoUtil.putInfo(app, "uid", "7")
        StorageAppInfoUtil.putInfo(app, "token", "tok")
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(OkClient.SERVER_URL_PROPERTY)
    }

    @Test
    fun formFieldsArriveAndDecryptedDataReachesOnSuccess() {
        var body: NewServiceModel? = null
        val params = OkClient.getParamsInstance().params
        params.put("phone", "13800000000")
        OkClient.getInstance().post2(params, "LoginRegist/SendCode",
            object : OkClient.EntityCallBack<NewServiceModel>("SendCode", app, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    body = response!!.body()
                }
            })
        idleUntil { body != null }

        val request = server.requests().single()
        // LoginRegist calls go under "/user/", while Agent calls go under "/agent/".
        assertEquals("/user/LoginRegist/SendCode", request.path)
        assertEquals("13800000000", request.field("phone"))
        assertEquals("7", request.field("uid"))
        assertEquals("tok", request.field("token"))
        assertEquals("1", body!!.status)
        // The data field arrives encrypted. httpdecrypt must give back exactly the JSON written in
        // setUp.
        assertEquals("""{"code_id":"42"}""", EncryptUtil.httpdecrypt(body!!.data))
    }

    @Test
    fun callWithNoAnswerFileGetsStatus0() {
        var body: NewServiceModel? = null
        OkClient.instance.post(OkClient.paramsInstance.params, "Agent/GetUserInfo",
            object : OkClient.EntityCallBack3<NewServiceModel>(
                "GetUserInfo", listOf("3", "9"), "l_IDs", app, NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>) {
                    body = response.body()
                }
            })
        idleUntil { body != null }

        val request = server.requests().single()
        assertEquals("/agent/Agent/GetUserInfo", request.path)
        // The id list passed to EntityCallBack3 under "l_IDs" arrives as that field's values, in
        // order.
        assertEquals(listOf("3", "9"), request.fields["l_IDs"])
        assertEquals("0", body!!.status)
        // The message names the missing reply file.
        assertTrue(body!!.msg!!.contains("Agent/GetUserInfo.json"))
    }

    /** Runs the main looper until [done], waiting up to 10 s for the network thread. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Runs whatever the network thread has posted to the main looper, then sleeps 20 ms
            // before checking again.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("no callback within 10 s", done())
    }
}
