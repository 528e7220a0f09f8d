/*
 * Runs a home screen that combines a paged grid of shop categories, a sortable, searchable and
 * paged shop list, location lookup and QR scanning. initData sets up both RecyclerViews and checks
 * the coarse-location permission: if it is granted, the list waits for a location fix, and if not,
 * it loads right away. It then loads categories and attaches listeners. Every path that restarts
 * the list sets count to 1, bumps requestGen, clears shopLint and calls getShopList, whose
 * callbacks drop replies from an older generation. Location fixes, EventBus events and the city
 * picker set lng, lat, cityId and provinceId, which the next list request sends.
 */
package com.example.gexiaotu.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.activity.ChooseCityActivity
import com.example.gexiaotu.activity.CustomScannerActivity
import com.example.gexiaotu.activity.GetCouponsActivity
import com.example.gexiaotu.activity.MainShopDetailActivity
import com.example.gexiaotu.activity.PayCashActivity
import com.example.gexiaotu.activity.ShopBuyOrderActivity
import com.example.gexiaotu.activity.UserShoppingActivity
import com.example.gexiaotu.adapter.MainShopListAdapter
import com.example.gexiaotu.adapter.UserMainPageAdapter
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.event.UpdateCityEvent
import com.example.gexiaotu.event.UpdateLocationEvent
import com.example.gexiaotu.model.MainClassModel
import com.example.gexiaotu.model.MainShopListBean
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.HorizontalPageLayoutManager
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.PagingScrollHelper
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.google.zxing.client.android.Intents
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserDataFragment : BaseFragment(), PagingScrollHelper.onPageChangeListener, TencentLocationListener {

    /**
     * Obtained only once location permission is granted, in the two-argument requestPermission;
     * null until then.
     */
    private var mLocationManager: TencentLocationManager? = null

    override fun onStatusUpdate(p0: String?, p1: Int, p2: String?) {

    }

    override fun initData(v: View) {
        // Both privacy flags are set here, before requestPermission obtains the location manager.
        TencentMapInitializer.setAgreePrivacy(true)
        TencentLocationManager.setUserAgreePrivacy(true)
        val scrollHelper = PagingScrollHelper().apply {
            setUpRecycleView(requireView().findViewById(R.id.recycler_home))
            setOnPageChangeListener(this@UserDataFragment)
        }.also {
            it.updateLayoutManger()
            it.scrollToPosition(0)
        }
        val layoutManager = HorizontalPageLayoutManager(2, 5)
        requireView().findViewById<RecyclerView>(R.id.recycler_home).apply {
            setLayoutManager(layoutManager)
            setAdapter(homeAdapter)
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_shop).apply {
            setLayoutManager(LinearLayoutManager(this@UserDataFragment.context))
            setAdapter(shopAdapter)
        }
        shopAdapter.type = "1"
        // Shown by the adapter whenever setList receives an empty list, e.g. before the first
        // reply or after a search with no match.
        shopAdapter.setEmptyView(R.layout.layout_empty)

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(context))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(ClassicsFooter(context))
        // With permission already granted, the shop list is not loaded here; it is loaded by
        // updateLocation once a fix arrives. Without permission, the tips banner is shown and the
        // list loads with empty lng, lat and city.
        if(checkLocationPermission(requireContext())){
            requestPermission("","")
            requireView().findViewById<ConstraintLayout>(R.id.cl_address_tips).visibility = View.GONE

        }else{
            requireView().findViewById<ConstraintLayout>(R.id.cl_address_tips).visibility = View.VISIBLE
            getShopList()
        }
        getShopClassify()
        initListener()
    }

    /**
     * One-based page index sent as pageIndex. Load-more raises it, every reset returns it to 1,
     * and onError takes back a failed increment.
     */
    private var count = 1
    /**
     * Generation counter for shop-list requests. Each reset bumps it, so replies captured under an
     * older value are ignored.
     */
    private var requestGen = 0
    /**
     * Set only by the search button (field text) or pull-to-refresh (always empty after the field
     * is cleared).
     */
    private var keyword = ""
    private var sort = "hot"
    /**
     * Stay empty until the first successful location fix; choosing a city later does not change
     * them.
     */
    private var lng = ""
    private var lat = ""
    /**
     * Both stay empty until a fix. The city picker path replaces only cityId, so provinceId can
     * belong to the located city rather than the chosen one.
     */
    private var provinceId = ""
    private var cityId = ""
    private var nowCityId = ""
    private var nowCcityName = ""
    private var homeAdapter = UserMainPageAdapter()
    /**
     * Backs homeAdapter; the category click handler indexes it by adapter position, so the two
     * must stay in the same order.
     */
    private var homeList = arrayListOf<MainClassModel.JaInfoBean>()
    /**
     * True while the last page added exactly 10 new shops; load-more is ignored once it is false.
     */
    private var start = true
    /**
     * Accumulates every page of the current query and is handed whole to setList after each reply.
     */
    private var shopLint= arrayListOf<MainShopListBean>()
    private var shopAdapter = MainShopListAdapter()
    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.iv_sao).setOnClickListener {
            requestPermission()
        }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_address_tips).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.iv_tips).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.cl_address_tips).visibility = View.GONE
            requestPermission("","")
        }

        requireView().findViewById<TextView>(R.id.tv_name).setOnClickListener {
            // This text is set when location permission is refused, so tapping the label then asks
            // for permission again instead of opening the city chooser.
            if(requireView().findViewById<TextView>(R.id.tv_name).text =="定位中..."){
                requestPermission("","")
            }else{
                startActivity(Intent(context, ChooseCityActivity::class.java))

            }
        }
        requireView().findViewById<TextView>(R.id.tv_hot_rank).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_hot_rank).setTextColor(Color.parseColor("#F74235"))
            requireView().findViewById<TextView>(R.id.tv_hot_rank).setBackgroundResource(R.drawable.shape_solid_org_f5_corner_35)
            requireView().findViewById<TextView>(R.id.tv_new_rank).setTextColor(Color.parseColor("#333333"))
            requireView().findViewById<TextView>(R.id.tv_new_rank).setBackgroundResource(R.drawable.shape_solid_null)
            requireView().findViewById<TextView>(R.id.tv_good_rank).setTextColor(Color.parseColor("#333333"))
            requireView().findViewById<TextView>(R.id.tv_good_rank).setBackgroundResource(R.drawable.shape_solid_null)
            // Sent as the sort parameter. The three tabs differ only in which one is highlighted
            // and in the values "hot", "new" and "star".
            sort ="hot"
            count =1
            // Bumped before clearing so a reply still in flight for the old sort cannot append to
            // the new list.
            requestGen++
            shopLint.clear()
            getShopList()
        }

        requireView().findViewById<TextView>(R.id.tv_new_rank).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_new_rank).setTextColor(Color.parseColor("#F74235"))
            requireView().findViewById<TextView>(R.id.tv_new_rank).setBackgroundResource(R.drawable.shape_solid_org_f5_corner_35)
            requireView().findViewById<TextView>(R.id.tv_hot_rank).setTextColor(Color.parseColor("#333333"))
            requireView().findViewById<TextView>(R.id.tv_hot_rank).setBackgroundResource(R.drawable.shape_solid_null)
            requireView().findViewById<TextView>(R.id.tv_good_rank).setTextColor(Color.parseColor("#333333"))
            requireView().findViewById<TextView>(R.id.tv_good_rank).setBackgroundResource(R.drawable.shape_solid_null)
            sort ="new"
            count =1
            requestGen++
            shopLint.clear()
            getShopList()
        }

        requireView().findViewById<TextView>(R.id.tv_good_rank).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_good_rank).setTextColor(Color.parseColor("#F74235"))
            requireView().findViewById<TextView>(R.id.tv_good_rank).setBackgroundResource(R.drawable.shape_solid_org_f5_corner_35)
            requireView().findViewById<TextView>(R.id.tv_hot_rank).setTextColor(Color.parseColor("#333333"))
            requireView().findViewById<TextView>(R.id.tv_hot_rank).setBackgroundResource(R.drawable.shape_solid_null)
            requireView().findViewById<TextView>(R.id.tv_new_rank).setTextColor(Color.parseColor("#333333"))
            requireView().findViewById<TextView>(R.id.tv_new_rank).setBackgroundResource(R.drawable.shape_solid_null)
            sort ="star"
            count =1
            requestGen++
            shopLint.clear()
            getShopList()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Clearing the field first means a refresh always drops any active keyword.
            requireView().findViewById<EditText>(R.id.et_search).text.clear()
            keyword = requireView().findViewById<EditText>(R.id.et_search).text.toString()
            count = 1
            requestGen++
            shopLint.clear()
            count = 1
            getShopList() }

        // With no further page, the footer is closed at once so the spinner does not hang.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            if(start){
                count +=1
                getShopList()
            }else{
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener {
            KeyBoardUtils.hideKeyboard( requireView().findViewById<TextView>(R.id.tv_search))
            keyword = requireView().findViewById<EditText>(R.id.et_search).text.toString()
            // The field is emptied after its text is read; the keyword stays in effect until the
            // next search or refresh.
            requireView().findViewById<EditText>(R.id.et_search).setText("")
            count = 1
            requestGen++
            shopLint.clear()
            getShopList()
        }

        // position indexes the adapter's own rows, which are what is on screen until the next setList.
        shopAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(context,MainShopDetailActivity::class.java).putExtra("s_id",shopAdapter.data[position].id))
        }
        // cityName is sent empty while the label still shows the permission-refused placeholder;
        // provinceId and cityId are empty if no location or city has been set yet.
        homeAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(context,UserShoppingActivity::class.java)
                .putExtra("shop_class",homeList[position].cateID)
                .putExtra("title",homeList[position].cateName)
                .putExtra("provinceId", provinceId)
                .putExtra("cityId", cityId)
                .putExtra("areaId", "")
                .putExtra("cityName",if(requireView().findViewById<TextView>(R.id.tv_name).text.toString() != "定位中...") requireView().findViewById<TextView>(R.id.tv_name).text.toString() else ""))

        }
    }

    /**
     * Posts the current query and, on a reply that is still current, appends unseen shops to
     * shopLint and refreshes the adapter. The parameters are read from the fields at call time, so
     * callers must update count, sort, keyword and location before calling.
     */
    private  fun getShopList() {
        // Captured so both callbacks can tell whether a reset happened while this request was in
        // flight.
        val gen = requestGen
        val params = OkClient.getParamsInstance().params
        params?.put("pageIndex", count)
        // Page size 10 matches the start check below; changing one without the other breaks
        // load-more.
        params?.put("pageCount", "10")
        params?.put("keyword", keyword)
        params?.put("sort", sort)
        params?.put("lng", lng)
        params?.put("lat", lat)
        params?.put("city", cityId)

        // With no context attached, no request is sent and any running refresh or load-more
        // spinner is left as it is.
        context?.let { ctx ->
            params?.let {

                OkClient.getInstance()?.post2(it, "index/GetShopList", object : OkClient.EntityCallBack<NewServiceModel>("GetShopList", ctx, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        // Checked before finishing the spinners, so a stale reply cannot stop the
                        // spinner of the request that replaced it.
                        if (gen != requestGen) return
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        response!!.body()?.let {
                            // Any other status appends nothing and leaves start and count as they
                            // were, so the page number already advanced is kept.
                            if("1" == it.status){
                                val data = Gson().fromJson(EncryptUtil.httpdecrypt(it.data), Array<MainShopListBean>::class.java).toMutableList()
                                // Drops shops whose id is already listed, so overlapping pages do
                                // not show twice.
                                val existingIds = shopLint.map { it.id }.toSet()
                                val newData = data.filter { it.id !in existingIds }
                                shopLint.addAll(newData)
                                // Counts only new items. For example, a full page of 10 where 2
                                // ids were already shown adds 8 and sets start to false, so later
                                // load-more calls only close the footer.
                                start = newData.size == 10
                                shopAdapter.setList(shopLint)

                            }

                        }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        if (gen != requestGen) return
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        // Undoes the load-more increment so the next attempt asks for the same
                        // page; page 1 is never decremented.
                        if (count > 1) count -= 1
                    }
                })
            }
        }
    }
    /**
     * Loads the category grid once. There is no generation check, and replies are appended to
     * homeList without clearing it; in this class it is only called from initData.
     */
    private fun getShopClassify() {
        val params = OkClient.getParamsInstance().params
        context?.let { ctx ->
            params?.let {
                OkClient.getInstance()?.post2(it, "Index/GetShopClassify", object : OkClient.EntityCallBack<NewServiceModel>("GetShopClassify", ctx, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        response!!.body()?.let {
                            if("1" == it.status){
                                val data = Gson().fromJson(EncryptUtil.httpdecrypt(it.data), MainClassModel::class.java).ja_Info

                                data?.let {
                                    homeList.addAll(it) }
                                // More than 10 categories shows the iv_more indicator; with 10 or
                                // fewer it stays hidden.
                                requireView().findViewById<ImageView>(R.id.iv_more).visibility= if(homeList.size >10) View.VISIBLE else View.GONE
                                homeAdapter.setList(homeList)
                            }

                        }
                    }
                })
            }
        }
    }

    /**
     * Asks for the camera permission and, only if every requested permission is granted, opens the
     * scanner whose result barcodeLauncher handles.
     */
    private fun requestPermission() = XXPermissions.with(this)
        .permission(Permission.CAMERA)
        .interceptor(PermissionInterceptor())
        .request(object : OnPermissionCallback {

            override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                if (!allGranted) {
                    ToastUtil.showLong(context,
                        "请在应用权限中打开相机权限,否则会影响功能的正常使用")
                    // On partial grant the user is sent to the settings page and no scan starts.
                    PermissionSetPageManagement.goToSetting(requireActivity())
                    return
                }
                // Orientation is unlocked and the scan runs in CustomScannerActivity instead of
                // the library's default screen.
                val options = ScanOptions().apply {
                    setOrientationLocked(false)
                    setCaptureActivity(CustomScannerActivity::class.java)
                }
                barcodeLauncher.launch(options)
            }
        })



    /**
     * Checks only coarse location, the same permission the two-argument requestPermission asks
     * for.
     */
    fun checkLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * With an empty cityName it requests a one-shot location fix. Otherwise it applies the given
     * city and code directly and reloads the list; permission is required in both cases.
     */
    private fun requestPermission(cityName:String,city:String) = XXPermissions.with(this)
        .permission(Permission.ACCESS_COARSE_LOCATION)
        .interceptor(PermissionInterceptor())
        .request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                if (!allGranted) {
                    ToastUtil.showLong(context,
                        "请在应用权限中打开定位权限,否则会影响功能的正常使用")
                    // Setting the placeholder switches the tv_name click handler back to
                    // requesting permission.
                    requireView().findViewById<TextView>(R.id.tv_name).text= "定位中..."
                    PermissionSetPageManagement.goToSetting(requireActivity())
                    return
                }
                mLocationManager = TencentLocationManager.getInstance(context)
                if(cityName.isEmpty()){
                    // The fix is delivered on the main looper to onLocationChanged, which is what
                    // triggers the list reload.
                    mLocationManager!!.requestSingleFreshLocation(null, this@UserDataFragment, Looper.getMainLooper())
                }else{
                    // Only the label and cityId change; lng and lat keep any earlier fix, so the
                    // request still sends the old coordinates.
                    requireView().findViewById<TextView>(R.id.tv_name).text= cityName
                    cityId =city
                    count = 1
                    requestGen++
                    shopLint.clear()
                    getShopList()

                }

            }
        })

    /**
     * The first page shows the left-pointing image; every later page shows the right-pointing one.
     */
    override fun onPageChange(index: Int) {
        requireView().findViewById<ImageView>(R.id.iv_more).setImageResource( if(index == 0 ) R.mipmap.main_list_left else R.mipmap.main_list_right )

    }

    /**
     * Registered as a property initializer so registration happens while the fragment is being
     * created, as the Activity Result API requires.
     */
    private val barcodeLauncher: ActivityResultLauncher<ScanOptions> = registerForActivityResult(
        ScanContract()
    ) { result: ScanIntentResult ->
        if (result.contents == null) {
            // Null contents means the scan was cancelled; the user is told only when the cancel
            // was caused by a missing camera permission.
            val originalIntent = result.originalIntent
            if (originalIntent != null && originalIntent.hasExtra(Intents.Scan.MISSING_CAMERA_PERMISSION)) {
                ToastUtil.showShort(context, "Cancelled due to missing camera permission")
            }
        } else {
            val uri = Uri.parse(result.contents)
            // getQueryParameter throws on non-hierarchical URIs such as mailto:x, so those results
            // are ignored.
            if (!uri.isHierarchical) return@registerForActivityResult
            // Matching is a case-sensitive substring test on the whole scanned text, in this
            // order. The first match wins, so text containing both "userstore" and "product" opens
            // the payment screen. A missing query parameter is passed on as a null extra.
            if (result.contents.contains("userstore")) {
                startActivity(
                    Intent(context, PayCashActivity::class.java)
                        .putExtra("type", "2")
                        .putExtra("trade_dh", uri.getQueryParameter("trade_dh"))
                        .putExtra("s_id", uri.getQueryParameter("s_id"))
                )
            } else if (result.contents.contains("Order")) {
                startActivity(
                    Intent(context, ShopBuyOrderActivity::class.java)
                        .putExtra("type", "2")
                        .putExtra("code", uri.getQueryParameter("code"))
                )
            } else if (result.contents.contains("Voucher")) {
                startActivity(
                    Intent(context, GetCouponsActivity::class.java)
                        .putExtra("c_id", uri.getQueryParameter("c_id"))

                )
            }  else if (result.contents.contains("product")) {
                // The product link carries its shop id in the id parameter, which is forwarded
                // under the s_id key.
                startActivity(
                    Intent(context, MainShopDetailActivity::class.java)
                        .putExtra("s_id", uri.getQueryParameter("id"))

                )
            }


        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_user_data
    }


    override fun onLocationChanged(p0: TencentLocation?, p1: Int, p2: String?) {
        // Only a successful, non-null location updates state.
        if (p1 != TencentLocation.ERROR_OK) return
        p0?.let {
            updateLocation(it)
        }
    }

    /**
     * Stores the fix's coordinates and derived ids, shows its city on the label, then resets and
     * reloads the shop list. Both onLocationChanged and UpdateLocationEvent land here.
     */
    private fun updateLocation(p0:TencentLocation){
        requireView().findViewById<TextView>(R.id.tv_name).text=p0.city

        nowCcityName = p0.city
        lng = p0.longitude.toString()
        lat = p0.latitude.toString()
        // City and province ids are derived from the location's city code
        cityId = p0.cityCode.substring(0, p0.cityCode.length-2)+"00"
        nowCityId = p0.cityCode.substring(0, p0.cityCode.length-2)+"00"
        // Keeping all but the last two or four characters and padding with zeros, a cityCode of
        // "123456" gives cityId "123400" and provinceId "120000". cityCode must have at least four
        // characters, or substring throws.
        provinceId = p0.cityCode.substring(0, p0.cityCode.length-4)+"0000"
        count = 1
        requestGen++
        shopLint.clear()
        getShopList()
    }

    /**
     * Handled on the main thread; a null event or an event without a location is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateLocationEvent?) {
        event?.let { it.location?.let { it1 -> updateLocation(it1)} }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UpdateCityEvent?) {
        // A null event or city is turned into the text "null", which is non-empty, so it takes the
        // chosen-city branch rather than relocating.
        requestPermission(event?.city.toString(),event?.code.toString())

    }




    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, so the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistered only in onDestroy, so events are still delivered while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this)
    }


}
