/*
 * Lets the user create a new delivery address or edit an existing one, then posts it to the
 * server. Form fields, province/city/district ids and coordinates are kept in the activity's
 * fields, which are filled from the intent when editing, the region picker, a map event or a
 * location fix. The save button copies the inputs into those fields, commitData validates them and
 * AddAddress sends them. On a success status the activity posts an AddressEvent through EventBus
 * and closes.
 */
package com.example.gexiaotu.activity

import android.Manifest
import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.inputmethod.InputMethodManager
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddressEvent
import com.example.gexiaotu.event.MapEvent
import com.example.gexiaotu.model.AddressModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.Province
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.SelectPopWindow
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.model.Response
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import kotlinx.android.synthetic.main.activity_address_add.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * Acts as its own click listener, with onClick handling the back and area rows, and as the Tencent
 * location listener that receives fixes.
 */
class AddressAddActivity : BaseActivity(), OnClickListener,TencentLocationListener {
    /**
     * proId, cityId and areaId are sent as u_addrPro, u_addrCity and u_addrCounty; the region
     * picker or a location fix overwrites all three together.
     */
    private var proId //省id
            : String? = null
    private var cityId //市id
            : String? = null
    private var areaId //区id
            : String? = null
    private var nowCity: String? = null
    private var menuWindow // 自定义弹出框类
            : SelectPopWindow? = null

    private var addressName: String? = null
    private var addressPhone: String? = null
    private var addresssDetail: String? = null
    private var house_no:String? = null

    private var isModify: Boolean = false
    private var addressBeanFromClass: AddressModel? = null

    /**
     * Kept as strings because they are sent directly as request parameters; onEvent fills them
     * from a map marker, and edit mode fills them from the loaded bean.
     */
    private var latitude: String = ""
    private var longitude: String = ""

    override fun initLayout() = R.layout.activity_address_add

    override fun initData() {
        tv_title.text="新建地址"
        // The also block runs only when the extra exists, so isModify stays false for a new
        // address and becomes the extra's value otherwise.
        if (intent.hasExtra("isModify") && intent.getBooleanExtra("isModify", false).also { isModify = it }) {
            tv_title.text="修改地址"
            addressBeanFromClass = intent.getSerializableExtra("addressBean") as AddressModel?
            proId = addressBeanFromClass?.u_addrPro
            cityId = addressBeanFromClass?.u_addrCity
            areaId = addressBeanFromClass?.u_addrCounty
            latitude = addressBeanFromClass?.latitude.toString()
            longitude = addressBeanFromClass?.longitude.toString()
            house_no = addressBeanFromClass?.house_no

            et_address_name.setText(addressBeanFromClass?.u_name)
            et_address_phone.setText(addressBeanFromClass?.u_sj)
            tv_area.text = addressBeanFromClass?.cityname
            et_address_detail.setText(addressBeanFromClass?.u_dz_cut)
            et_address_detail_no.setText(addressBeanFromClass?.house_no)
        }

        // Text is read from the views at click time, so commitData always checks what is currently
        // on screen.
        btn_address_save.clickWithTrigger {
            addressName = et_address_name.text.toString()
            addressPhone = et_address_phone.text.toString()
            addresssDetail = et_address_detail.text.toString()
            house_no = et_address_detail_no.text.toString()
            //隐藏软键盘
            KeyBoardUtils.hideKeyboard(ll_container)
            commitData()
        }



    }

    private fun AddAddress() {
        //需要提交的数据
        val userParams = OkClient.paramsInstance.params
        // An id of "0" marks a new record; in edit mode the bean's id is sent, and the same
        // isModify flag also picks the endpoint and the callback tag below.
        userParams?.put(
            "id",
            if (isModify )
                addressBeanFromClass?.id.toString()
            else
                "0")
        userParams?.put("u_sj", addressPhone)
        userParams?.put("u_name", addressName)
        userParams?.put("u_dz", addresssDetail)
        userParams?.put("u_addrPro", proId)
        userParams?.put("u_addrCity", cityId)
        userParams?.put("u_addrCounty", areaId)
        userParams?.put("longitude",longitude)
        userParams?.put("latitude",latitude)
        userParams?.put("house_no",house_no)
        val mContext = context
        // The request is sent only when a context and a parameter map are both available;
        // otherwise the save does nothing.
        if (mContext != null && userParams != null){
            OkClient.instance?.post2(userParams,  if (isModify) "CoinMall/EditAddress" else "CoinMall/AddAddress",
                object : OkClient.EntityCallBack<NewServiceModel?>(if (isModify) "EditAddress" else "AddAddress",mContext,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel?>?) {
                        super.onSuccess(response)
                        if (response!!.body()!= null){
                            // Only a status of "1" counts as success; any other status leaves the
                            // activity open without a toast from this method.
                            if ("1".equals(response.body()?.status)){
                                ToastUtil.showShort(context,"设置成功")
                                //发送消息
                                EventBus.getDefault().post(AddressEvent())
                                finish()
                            }

                        }
                    }
                })
        }
    }
    /**
     * 提交信息
     */
    private fun commitData() {
        //判断是否输入姓名
        if ("" == addressName) {
            ToastUtil.showShort(context, "请填写收货人姓名")
            return
        }

        //判断是否填写手机号
        if ("" == addressPhone) {
            ToastUtil.showShort(context, "请填写联系电话")
            return
        }
        //判断手机号位数为11位
        //且第一位为"1"
        if (addressPhone!!.length == 11 && "1" == addressPhone!!.substring(0, 1)) {
            if ("" == addresssDetail) {
                ToastUtil.showShort(context, "请选择收货地址")
                return
            }
            if ("" == house_no) {
                ToastUtil.showShort(context, "请填写门牌号")
                return
            }

            AddAddress()
        } else {
            ToastUtil.showShort(context, "请输入正确的手机号")
            return
        }
    }

    /**
     * 动态申请定位权限
     */
    private fun requestPermission() {
        XXPermissions.with(this)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                // If only some of the requested permissions are granted, the user is sent to the
                // app's settings page and no location is requested.
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (!all) {
                        ToastUtil.showShort(context,"请在应用权限中打开定位权限,否则会影响功能的正常使用")
                        PermissionSetPageManagement.goToSetting(context!!)
                        return
                    }
                    //true表示申请成功
                    //创建腾讯定位的实例
                    mLocationManager = TencentLocationManager.getInstance(context)
                    // Asks for one fresh fix, delivered to onLocationChanged on the main thread.
                    mLocationManager!!.requestSingleFreshLocation(null,this@AddressAddActivity, Looper.getMainLooper())
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> finish()
            R.id.rl_address_area -> {
                KeyBoardUtils.hideKeyboard(tv_area)
                // The region list is read from the bundled china.json asset and parsed into
                // Province objects on every click.
                val json = getJson(context!!,"china.json")
                if (json != null){
                    print("")
                }
                val gson = Gson()
                val model = JsonParser.parseString(json)
                val asJsonArray = model.asJsonArray
                val areas = ArrayList<Province>()
                for (area in asJsonArray) {
                    val siginModel = gson.fromJson(area, Province::class.java)
                    areas.add(siginModel)
                }
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                // The popup is built once, with the areas from the first click, and then reused,
                // so later parses do not change its contents.
                if (menuWindow == null) {
                    // 实例化SelectPopWindow
                    menuWindow = SelectPopWindow(context!!, object : SelectPopWindow.SelectPopListener{
                        // The picker returns names for display and ids that replace the stored
                        // province, city and district ids.
                        override fun doResult(provice: String?, city: String?, area: String?,
                                              mCurrentProviceNameID: String?, mCurrentCityNameID: String?, mCurrentAreaNameID: String?) {
                                proId = mCurrentProviceNameID
                                cityId = mCurrentCityNameID
                                areaId = mCurrentAreaNameID
                            nowCity = city
                            tv_area.text = "$provice $city $area"
                        }
                    }, areas)
                }
                //显示窗口
                menuWindow!!.showAtLocation(tv_area, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0) //设置layout在PopupWindow中显示的位置
            }
        }
    }

    /**
     * 解析json文件
     * @param mContext
     * @param fileName json文件名
     * @return
     */
    fun getJson(mContext: Context, fileName:String?): String {
        val stringBuilder = StringBuilder()
        try { //获得assets资源管理器
            val assetManager = mContext.assets //使用IO流读取json文件内容
            // use closes the reader even if reading throws. readLine drops line breaks, so the
            // lines are joined without separators.
            BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName!!)
                )
            ).use { bufferedReader ->
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // On a read error any partial content is discarded, so the caller gets an empty
            // result.
            stringBuilder.delete(0, stringBuilder.length) //将原来的内容删除
        }
        // Trims leading and trailing characters up to and including the space character, which
        // includes control characters.
        return stringBuilder.toString().trim { it <= ' ' }
    }


    /**
     * Receives the place chosen on a map. The marker's position becomes the saved coordinates and
     * its snippet is shown as the area text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MapEvent?) {
        mPoiMarker = event?.mPoiMarker
        latitude = mPoiMarker!!.position.latitude.toString()
        longitude = mPoiMarker!!.position.longitude.toString()
        tv_area.text = mPoiMarker!!.snippet
    }

    override fun onStart() {
        super.onStart()
        // onStart can run several times in one lifetime, so the check prevents registering twice;
        // the matching unregister happens once in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

    }

    private var mPoiMarker: Marker? = null
    private var mLocationManager: TencentLocationManager? = null

    override fun onLocationChanged(location: TencentLocation?, code: Int, reason: String?) {
        // Fixes are ignored unless a location is present and the code is ERROR_OK.
        if (location != null && code == TencentLocation.ERROR_OK) {
            nowCity = location.city
            areaId = location.cityCode
            // The city and province ids are derived from the district code by replacing its last
            // two or four digits with zeros. For example, "110105" gives a city of "110100" and a
            // province of "110000".
            cityId = location.cityCode.substring(0, location.cityCode.length - 2) + "00"
            proId = location.cityCode.substring(0, location.cityCode.length - 4) + "0000"
        }
    }

    /**
     * Status changes from the location service are not used.
     */
    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }
}
