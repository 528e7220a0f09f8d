/*
 * Lets the user pick a place and hands it to the calling screen. The list is filled from one of
 * two sources. When the "first" extra is true, a single location fix supplies its nearby POIs, or
 * the fix's own address. A typed keyword is listed as one entry. Tapping an entry goes to pick,
 * which builds the marker, posts it on EventBus and finishes. The MapView is created in code and
 * gets each lifecycle call through the activity's overrides.
 */
package com.example.gexiaotu.activity

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.MapEvent
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import org.greenrobot.eventbus.EventBus

/**
 * Pick a shop/delivery address on the Tencent map. Extra "first" (true: start from the places
 * around the current location). Picking a place puts a marker on it (title = name, snippet = address, position),
 * posts it as MapEvent (AddShopActivity, UserAddShopActivity, EditShopActivity,
 * UserEditShopActivity and AddressAddActivity read it) and closes.
 */
class SearchPOIActivity : BaseActivity(), TencentLocationListener {

    /** One place of the list. */
    class PoiItem(val name: String?, val address: String?, val latitude: Double, val longitude: Double)

    /**
     * Binds each PoiItem's name and address into item_search_poi; taps are handled by the listener
     * set in initData.
     */
    private class PoiAdapter : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_search_poi) {
        override fun convert(holder: BaseViewHolder, item: PoiItem) {
            holder.setText(R.id.tv_poi_name, item.name)
                .setText(R.id.tv_poi_address, item.address)
        }
    }

    private var mapView: MapView? = null
    private var tencentMap: TencentMap? = null
    private val poiAdapter = PoiAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_search_poi
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "选择地址"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        mapView = MapView(this)
        findViewById<FrameLayout>(R.id.fl_map).addView(
            mapView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        tencentMap = mapView?.map

        val rvPoi = findViewById<RecyclerView>(R.id.rv_poi)
        rvPoi.layoutManager = LinearLayoutManager(this)
        rvPoi.adapter = poiAdapter
        // The position indexes the adapter's current data, which each fix or search replaces
        // wholesale.
        poiAdapter.setOnItemClickListener { _, _, position -> pick(poiAdapter.data[position]) }

        val etSearch = findViewById<EditText>(R.id.et_search)
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else false
        }
        findViewById<TextView>(R.id.tv_search).setOnClickListener { search() }

        // Without the extra the list stays empty until a search.
        if (intent.getBooleanExtra("first", false)) {
            TencentLocationManager.setUserAgreePrivacy(true)
            val request = TencentLocationRequest.create()
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_POI)
            // One fix is requested, and it is delivered on the main thread to onLocationChanged.
            TencentLocationManager.getInstance(this)
                .requestSingleFreshLocation(request, this, Looper.getMainLooper())
        }
    }

    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        // A failed fix leaves the list unchanged and only prompts a keyword search.
        if (error != TencentLocation.ERROR_OK || location == null) {
            ToastUtil.showShort(context, "定位失败，请输入地址搜索")
            return
        }
        // The camera moves to the fix at zoom 16, the level pick also uses.
        tencentMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 16f))
        val pois = location.poiList?.map { PoiItem(it.name, it.address, it.latitude, it.longitude) }
        if (!pois.isNullOrEmpty()) {
            poiAdapter.setList(pois)
        } else {
            // With no nearby POIs, the fix's own address becomes the single entry, used as both
            // name and address.
            poiAdapter.setList(listOf(PoiItem(location.address, location.address, location.latitude, location.longitude)))
        }
    }

    /**
     * Status changes are ignored; only onLocationChanged is used.
     */
    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    /**
     * Keyword search. Tencent's place search is a map service that this build has no stand-in
     * for, so the typed address is listed as the one place, without coordinates.
     */
    private fun search() {
        val etSearch = findViewById<EditText>(R.id.et_search)
        KeyBoardUtils.hideKeyboard(etSearch)
        val keyword = etSearch.text.toString().trim()
        if (keyword.isEmpty()) {
            ToastUtil.showShort(context, "请输入地址关键字")
            return
        }
        // Picking this entry puts the marker at latitude 0, longitude 0.
        poiAdapter.setList(listOf(PoiItem(keyword, keyword, 0.0, 0.0)))
    }

    private fun pick(item: PoiItem) {
        val name = item.name.orEmpty()
        val address = item.address.orEmpty()
        // The snippet is the detailed address the callers fill in: the street address followed by
        // the place's name when the address does not already contain it.
        val detail = if (name.isEmpty() || address.contains(name)) address else address + name
        val position = LatLng(item.latitude, item.longitude)
        // Earlier markers are removed, so the posted marker is the only one on the map.
        tencentMap?.clear()
        // Without a map no marker exists, so nothing is posted and the screen stays open.
        val marker = tencentMap?.addMarker(MarkerOptions(position).title(name).snippet(detail)) ?: return
        tencentMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16f))
        // The event is posted before finish, so it is sent while this screen still exists.
        EventBus.getDefault().post(MapEvent(marker))
        finish()
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }
}
