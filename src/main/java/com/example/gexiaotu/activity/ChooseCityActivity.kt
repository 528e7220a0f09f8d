/*
 * Lets the user pick a city from the server's list of open cities, filtered by an optional
 * keyword, and reports the choice through EventBus before closing. The list loads on start and
 * again on each search action. The response is decrypted, parsed and appended to mList, which the
 * adapter shows and item clicks index into. Tapping the location text asks for coarse location
 * permission; once it is granted, one Tencent location fix is requested. The callback broadcasts
 * that fix and highlights the matching city, just as the fetch highlights the city passed in the
 * "cityId" extra.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ChooseCityAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.UpdateCityEvent
import com.example.gexiaotu.event.UpdateLocationEvent
import com.example.gexiaotu.model.DialogAddressListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.model.Response
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import org.greenrobot.eventbus.EventBus

class ChooseCityActivity : BaseActivity(), TencentLocationListener {
    /**
     * Created only after the location permission is granted, so it stays null until the user taps
     * the location text.
     */
    private var mLocationManager: TencentLocationManager? = null
    /**
     * Single list shared by the adapter, the click handler and both highlight loops; fetches
     * append to it rather than replace it.
     */
    private var mList: ArrayList<DialogAddressListModel> = ArrayList()
    private var mAdapter = ChooseCityAdapter()
    /**
     * Search text sent with every fetch; it is empty for the first load.
     */
    private var keyword = ""

    override fun initLayout(): Int {
        return R.layout.activity_choose_city
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "搜索"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_location).setOnClickListener { requestPermission() }
        findViewById<RecyclerView>(R.id.rv_city_list).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.rv_city_list).adapter = mAdapter
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_search))
            // Action id 3 is the IME search action, and only it triggers a fetch; any other action
            // returns false so the default handling still runs.
            when (actionId) {
                3 -> {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(this.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    keyword = findViewById<EditText>(R.id.et_search).text.toString()
                    // Cleared before fetching because getShopList appends, so results of
                    // successive searches would otherwise pile up.
                    mList.clear()
                    mAdapter.setList(mList)
                    getShopList()
                    return@setOnEditorActionListener true
                }
                else -> {
                    return@setOnEditorActionListener false
                }
            }
        }
        // The position indexes mList directly, which works because mList is the list handed to the
        // adapter; the event carries the area name and id as strings.
        mAdapter.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().post(UpdateCityEvent(mList[position].areaName.toString(), mList[position].areaID.toString()))
            finish()
        }
        // First load, sent with the empty keyword.
        getShopList()
    }

    /**
     * Posts the keyword to Index/GetOpenCity. Only a body whose status is "1" is used: its data is
     * decrypted, parsed as a JSON array and appended to mList. Nothing happens if the context or
     * params are null.
     */
    private fun getShopList() {
        val params = OkClient.paramsInstance.params
        params?.put("keyword", keyword)
        getContext()?.let { activity ->
            params?.let { httpParams ->
                OkClient.instance?.post2(
                    httpParams, "Index/GetOpenCity",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetOpenCity", activity, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val jsonFormat = EncryptUtil.httpdecrypt(body.data)
                                val list = (Gson()).fromJson<Array<DialogAddressListModel>>(jsonFormat, Array<DialogAddressListModel>::class.java).toMutableList()
                                mList.addAll(list)
                                for (i in 0 until mList.size) {
                                    // Every entry whose areaID equals the extra is flagged open,
                                    // and the title shows the last such match. Entries that do not
                                    // match are left untouched here, unlike in onLocationChanged.
                                    if (mList[i].areaID == intent.getStringExtra("cityId")){
                                        mList[i].open = true
                                        findViewById<TextView>(R.id.tv_hot_city).text = mList[i].areaName.toString()
                                    }
                                }
                                mAdapter.setList(mList)
                            }
                        }
                    })
            }
        }
    }

    private fun requestPermission() {
        XXPermissions.with(this)
            .permission("android.permission.ACCESS_COARSE_LOCATION")
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // With only one permission requested, a partial grant sends the user to the
                    // settings page and no location is requested.
                    if (!all) {
                        ToastUtil.showShort(getContext(), "请在应用权限中打开定位权限,否则会影响功能的正常使用")
                        PermissionSetPageManagement.goToSetting(getContext()!!)
                        return
                    }
                    mLocationManager = TencentLocationManager.getInstance(getContext())
                    // Asks for one fix delivered to onLocationChanged on the main looper, so the
                    // view updates there run on the UI thread.
                    mLocationManager!!.requestSingleFreshLocation(null, this@ChooseCityActivity, Looper.getMainLooper())
                }
            })
    }

    /**
     * A null location or a failed request is ignored. Otherwise the location is broadcast even if no list item matches
     * it.
     */
    override fun onLocationChanged(location: TencentLocation?, errorCode: Int, reason: String?) {
        if (location != null && errorCode == TencentLocation.ERROR_OK) {
            EventBus.getDefault().post(UpdateLocationEvent(location))
            // This loop also resets open on non-matching entries, so only the located city stays
            // highlighted; for example, a cityCode of "123456" is compared as "123400".
            for (i in 0 until mList.size) {
                // City-level area id: the located code with its last two digits replaced by "00"
                if (mList[i].areaID == location.cityCode.substring(0, location.cityCode.length - 2) + "00") {
                    mList[i].open = true
                    findViewById<TextView>(R.id.tv_hot_city).text = mList[i].areaName.toString()
                } else {
                    mList[i].open = false
                }
            }
            mAdapter.setList(mList)
        }
    }

    /**
     * Status updates are ignored.
     */
    override fun onStatusUpdate(p0: String?, p1: Int, p2: String?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
