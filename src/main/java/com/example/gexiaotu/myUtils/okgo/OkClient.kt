package com.example.gexiaotu.myUtils.okgo

import android.content.Context
import android.util.Log
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.Request
import java.lang.reflect.Type

/**
 * The app's client for the shop's API.
 *
 * post() calls the agent (shop side) API and post2() the user API; both take a path
 * "Controller/Action" relative to their base URL. The base URLs are the server root
 * (R.string.server_url, or the system property [SERVER_URL_PROPERTY] when set) followed by
 * R.string.server_api_path or R.string.server_api2_path.
 */
class OkClient {

    companion object {
        /** System property that, when set, replaces R.string.server_url (e.g. in tests). */
        const val SERVER_URL_PROPERTY = "gexiaotu.server_url"

        private val client = OkClient()
        private val paramsClass = ParamsClass()

        @JvmStatic
        fun getInstance(): OkClient = client

        /** The same client; the type argument is not used. */
        @JvmStatic
        fun <T> getInstance(vararg unused: T): OkClient = client

        val instance: OkClient
            @JvmName("instanceValue") get() = client

        @JvmStatic
        fun getParamsInstance(): ParamsClass = paramsClass

        val paramsInstance: ParamsClass
            @JvmName("paramsInstanceValue") get() = paramsClass

        /** Root URL of the shop's server, ending in "/". */
        @JvmStatic
        fun serverUrl(): String {
            System.getProperty(SERVER_URL_PROPERTY)?.let { return it }
            return appContext().getString(R.string.server_url)
        }

        private fun appContext(): Context = OkGo.getInstance().context
            ?: throw IllegalStateException("OkGo.getInstance().init(application) was not called")
    }

    /** Same members as the companion, for callers that write OkClient.Instance. */
    object Instance {
        val instance: OkClient
            get() = client
        val paramsInstance: ParamsClass
            get() = paramsClass
    }

    /** Makes the params of one call, holding the stored uid and token. */
    class ParamsClass {
        /** A new HttpParams on every read. */
        val params: HttpParams
            @JvmName("paramsValue") get() = getParams()

        fun getParams(): HttpParams {
            val params = HttpParams()
            val context = OkGo.getInstance().context
            params.put("uid", context?.let { StorageAppInfoUtil.getInfo("uid", it) } ?: "")
            params.put("token", context?.let { StorageAppInfoUtil.getInfo("token", it) } ?: "")
            return params
        }
    }

    /** POSTs params to the agent API's "Controller/Action". */
    fun <T> post(params: HttpParams?, url: String, callback: EntityCallBack<T>) {
        send(apiUrl(R.string.server_api_path) + url, params, callback)
    }

    /** POSTs params to the user API's "Controller/Action". */
    fun <T> post2(params: HttpParams?, url: String, callback: EntityCallBack<T>) {
        send(apiUrl(R.string.server_api2_path) + url, params, callback)
    }

    /** GETs a full URL. */
    fun <T> get(url: String, callback: EntityCallBack<T>) {
        OkGo.get<T>(url).execute(callback)
    }

    private fun <T> send(url: String, params: HttpParams?, callback: EntityCallBack<T>) {
        OkGo.post<T>(url).params(params).execute(callback)
    }

    private fun apiUrl(pathRes: Int): String = serverUrl() + appContext().getString(pathRes)

    /**
     * Parses the answer's JSON into [clazz] (Gson). The context is the request's tag, so
     * OkGo.getInstance().cancelTag(activity) drops the activity's calls.
     */
    open class EntityCallBack<T>(
        private val name: String?,
        private val context: Context?,
        private val clazz: Class<*>?
    ) : AbsCallback<T>() {

        override fun onStart(request: Request<T>?) {
            request?.tag(context)
        }

        override fun convertResponse(response: okhttp3.Response): T? {
            val json = response.body?.string() ?: return null
            return Gson().fromJson<T>(json, clazz as Type)
        }

        /**
         * The screens dismiss their loading dialog in onSuccess; a failed call dismisses it here,
         * or the dialog, which can't be cancelled, would stay over the screen.
         */
        override fun onError(response: Response<T>?) {
            Log.e("OkClient", "$name failed (HTTP ${response?.code()})", response?.exception)
            (context as? BaseActivity)?.loadingDialog?.dismiss()
        }
    }

    /** Sends [list] under [key], one form field per element, besides the params. */
    open class EntityCallBack3<T>(
        name: String?,
        private val list: List<*>?,
        private val key: String?,
        context: Context?,
        clazz: Class<*>?
    ) : EntityCallBack<T>(name, context, clazz) {
        override fun onStart(request: Request<T>?) {
            super.onStart(request)
            if (request != null && key != null && list != null) {
                request.params.putUrlParams(key, list.map { it.toString() })
            }
        }
    }

    /** Sends [list] under [key] as one JSON array, besides the params. */
    open class EntityCallBack4<T>(
        name: String?,
        private val key: String?,
        private val list: List<*>?,
        context: Context?,
        clazz: Class<*>?
    ) : EntityCallBack<T>(name, context, clazz) {
        override fun onStart(request: Request<T>?) {
            super.onStart(request)
            if (request != null && key != null && list != null) {
                request.params.put(key, Gson().toJson(list))
            }
        }
    }

    /** For calls outside the shop's API, whose answer is the model itself. */
    open class EntityCallBack7<T>(context: Context?, clazz: Class<*>?) :
        EntityCallBack<T>(null, context, clazz)
}
