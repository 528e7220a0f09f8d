/*
 * Shows a Tencent map centred on the device's current position and fills the address and
 * coordinate text views from it. initData gets the map, caps zoom at 16, sets the coordinate type
 * and asks for one fresh fix. onResume also registers periodic updates every 5000 ms, and onPause
 * removes them. Both kinds of fix arrive in onLocationChanged, which removes updates after its
 * first successful fix, so no further fixes come until the next resume. The map view's lifecycle
 * calls are passed on from the matching activity callbacks.
 */
package com.example.gexiaotu.activity

import android.os.Looper
import android.util.Log

import androidx.fragment.app.FragmentManager

import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.myUtils.DemoUtils
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.UiSettings
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker

import kotlinx.android.synthetic.main.activity_address_select.*

class AddressSelectActivity : BaseActivity(), TencentLocationListener {
    private var fm: FragmentManager? = null
    private var tencentMap: TencentMap? = null
    private var mLocationMarker: Marker? = null
    private var mapUiSettings: UiSettings? = null

    private var mLocationManager: TencentLocationManager? = null
    private var mRequestParams: String? = null
    private var mLocation: TencentLocation? = null

    override fun initLayout(): Int {

        return R.layout.activity_address_select
    }

    override fun initData() {

        fm = supportFragmentManager


        tencentMap = mapview.map

        // The cap matches the zoom of 16 that onLocationChanged uses for the camera.
        tencentMap?.setMaxZoomLevel(16)

        mapUiSettings = tencentMap?.getUiSettings()

        mLocationManager = TencentLocationManager.getInstance(this)
        mLocationManager?.coordinateType = 1
        // The single fix goes to this listener on the main looper, the same callback as the
        // periodic updates.
        mLocationManager?.requestSingleFreshLocation(
            null,
            this@AddressSelectActivity,
            Looper.getMainLooper()
        )

    }

    override fun onDestroy() {
        mapview.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        mapview.onPause()
        // Removing updates on pause limits location requests to while the screen is visible.
        stopLocation()
        super.onPause()
    }

    override fun onResume() {
        mapview.onResume()
        startLocation()
        super.onResume()
    }

    override fun onStop() {
        mapview.onStop()
        super.onStop()
    }

    private fun startLocation() {
        val request = TencentLocationRequest.create().setInterval(5000)
        val error = mLocationManager?.requestLocationUpdates(request, this)
        // A result of 0 means the listener was registered; a null manager also yields null and is
        // logged as a failure.
        if (error != null && error == 0) {
            Log.i("ddddddddddd", "注册位置监听器成功！")
        } else {
            Log.i("ddddddddddd", "注册位置监听器失败！")
        }
        // mRequestParams is only read when building the text in onLocationChanged.
        mRequestParams =
            request.toString() + ", 坐标系=" + DemoUtils.toString(mLocationManager!!.coordinateType)
    }

    private fun stopLocation() {
        mLocationManager!!.removeUpdates(this)
    }

    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        // Failed fixes are ignored, leaving the views unchanged until a later fix succeeds.
        if (error == TencentLocation.ERROR_OK) {
            mLocation = location
            val sb = StringBuilder()

            sb.append("定位参数=").append(mRequestParams).append("\n")
            sb.append("(纬度=").append(location!!.latitude)
            sb.append(",经度=").append(location.longitude).append(",精度=")
            sb.append(location.accuracy).append("), 来源=").append(location.provider)
            sb.append(", 地址=").append(location.address)
            val latLng = LatLng(
                location.latitude,
                location.longitude
            )
            // The camera targets the fix at zoom 16 with tilt 0 and bearing 0.
            val update: CameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition(
                    LatLng(
                        location.latitude,
                        location.longitude
                    ), 16f, 0f, 0f
                )
            )
            tencentMap?.moveCamera(update)

            address_tv.text = location.address
            // The text reads "latitude,longitude", with the longitude taken from latLng.
            lat_tv.text = "${location.latitude},${latLng.longitude}"

            // Stopping after the first good fix keeps the map from moving again while the user
            // looks at it.
            stopLocation()
        }
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }
}
