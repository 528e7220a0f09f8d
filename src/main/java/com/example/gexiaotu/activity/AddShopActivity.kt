/*
 * Runs the shop certification form: on start it loads the current shop from the server, decrypts
 * and parses it, fills the views and the id, rate, class-code and logo fields, and only then loads
 * the shop class list to turn the stored class code into a label. The user edits through
 * keyboards, option and time pickers, a region popup built from a bundled asset JSON, a POI search
 * screen that answers with a MapEvent, and a gallery pick that uploads an image and keeps the
 * returned logo address. Submitting checks the fields one by one, then posts them all. On success
 * it stores the shop id, posts an AddShopEvent and opens the next step. EventBus registration
 * lasts from the first onStart to onDestroy, and a BankCardEvent closes the screen.
 */
package com.example.gexiaotu.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddShopEvent
import com.example.gexiaotu.event.BankCardEvent
import com.example.gexiaotu.event.MapEvent
import com.example.gexiaotu.model.GetBankDictBean
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.Province
import com.example.gexiaotu.model.ShopDetailModel
import com.example.gexiaotu.myUtils.BitmapManage
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideEngine
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.PermissionUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.SelectPopWindow
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lzy.okgo.model.Response
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Handles clicks for every tappable view in the layout. The fields hold form state that is not
 * read back from the views at submit time.
 */
class AddShopActivity : BaseActivity(), View.OnClickListener {
    /**
     * Region ids (with cityId and proId) are sent as district, city and province on submit. They
     * are set either from the server record or from the region popup.
     */
    internal var areaId: String? = null
    internal var cityId: String? = null
    private var isFocus = false
    /**
     * Last marker delivered by a MapEvent from the POI search screen.
     */
    private var mPoiMarker: Marker? = null
    private var menuWindow: SelectPopWindow? = null
    internal var proId: String? = null
    /**
     * Logo address, taken from the upload reply or from the server record. Submit refuses to
     * proceed while it is empty.
     */
    internal var url = ""
    /**
     * Scopes the POI search and serves as the "region chosen" check on submit. It stays empty
     * until a non-empty server cityname or a popup choice arrives.
     */
    internal var cityName = ""
    private var detailArea = ""
    /**
     * Held without the percent sign, which is added only for display. It must equal one of the
     * picker entries for the picker to preselect it.
     */
    internal var subsidyRate = "20"
    /**
     * Shop class code, matched against each entry's codeValue in classList and sent as shop_class.
     */
    internal var codeValue = ""
    private var latitude = ""
    private var longitude = ""
    /**
     * Rebuilt on each opening of the subsidy picker, and indexed by the selected row.
     */
    private val subList = ArrayList<String>()
    /**
     * Filled by getShopClassType. Its order matches the rows of the class picker, so a row index
     * is also a list index.
     */
    internal val classList =  ArrayList<GetBankDictBean>()

    /**
     * Shows the default rate at once; getShopInfo overwrites it if the server returns a shop.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "店铺认证"
        findViewById<TextView>(R.id.tv_subsidy).text = "$subsidyRate%"
        getShopInfo()

    }

    override fun initLayout(): Int {
        return R.layout.activity_add_shop
    }

    /*店铺认证*/
    private fun authenticateShop() {
        // Starts from the shared parameter map and adds every form value under the key the server
        // expects.
        val jsonTostring = OkClient.getParamsInstance().params
        jsonTostring?.put("shop_logo", url)
        jsonTostring?.put("linkname", findViewById<EditText>(R.id.et_name).text.toString())
        jsonTostring?.put("telephone", findViewById<EditText>(R.id.et_phone).text.toString())
        jsonTostring?.put("shop_name", findViewById<EditText>(R.id.et_shop_name).text.toString())
         jsonTostring?.put("province", proId)
        jsonTostring?.put("city", cityId)
        jsonTostring?.put("district", areaId)
        jsonTostring?.put("address", findViewById<EditText>(R.id.tv_address_detail).text.toString())
        jsonTostring?.put("subsidy_rate", subsidyRate)
        jsonTostring?.put("shopAbout", findViewById<EditText>(R.id.et_content).text.toString())
        // Both times are sent as the displayed text, which is "HH:mm" when it comes from the time
        // picker.
        jsonTostring?.put("open_time", findViewById<TextView>(R.id.tv_time_start).text.toString())
        jsonTostring?.put("close_time", findViewById<TextView>(R.id.tv_end_time).text.toString())
        jsonTostring?.put("shop_class", codeValue)
        // The request goes out only when both the parameter map and the context are non-null;
        // otherwise nothing happens.
        if (jsonTostring != null) context?.let {
            OkClient.getInstance()?.post(jsonTostring, "DtShop/AuthShopBase",
                object : OkClient.EntityCallBack<NewServiceModel>("AuthShopBase", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val getDataBean = response!!.body()

                        // Only status "1" counts as success. Any other status, or a null body,
                        // does nothing in this method.
                        if (getDataBean != null && "1" == getDataBean.status) {
                            // The payload arrives encrypted. It is decrypted to JSON and then
                            // parsed into the shop model.
                            val json = EncryptUtil.httpdecrypt(getDataBean.data)
                            val bean = Gson().fromJson(json, ShopDetailModel::class.java)
                            // The new shop's id is stored under "shop_id" before the next step
                            // opens.
                            StorageAppInfoUtil.putInfo(this@AddShopActivity.context, "shop_id", bean.id.toString())
                            EventBus.getDefault().post(AddShopEvent()
                            )
                            // This screen stays open underneath. It closes on the back button or
                            // on a BankCardEvent.
                            startActivity(Intent(this@AddShopActivity.context, AddShopSecondActivity::class.java))
                        }

                    }
                })
        }


    }

    /*获取店铺信息*/
    private fun getShopInfo() {
        // Sends only the shared parameters, with no shop-specific fields.
        val jsonTostring = OkClient.getParamsInstance().params
        if (jsonTostring != null) context?.let {
            OkClient.getInstance()?.post(jsonTostring, "DtShop/GetShopCurrent",
                object : OkClient.EntityCallBack<NewServiceModel>("GetShopCurrent", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val getDataBean = response!!.body()

                        if (getDataBean != null && "1" == getDataBean.status) {
                            val json = EncryptUtil.httpdecrypt(getDataBean.data)
                            val bean = Gson().fromJson(json, ShopDetailModel::class.java)
                            // Copies every server field into its view so the form opens pre-filled
                            // for editing.
                            findViewById<EditText>(R.id.et_name).setText(bean.linkname)
                            findViewById<EditText>(R.id.et_phone).setText(bean.telephone)
                            findViewById<EditText>(R.id.et_shop_name).setText(bean.shop_name)
                            findViewById<TextView>(R.id.tv_address).text = bean.cityname
                            findViewById<TextView>(R.id.tv_time_start).text = bean.open_time
                            findViewById<TextView>(R.id.tv_end_time).text = bean.close_time
                            findViewById<TextView>(R.id.tv_subsidy).text = "${bean.subsidy_rate}%"
                            findViewById<EditText>(R.id.tv_address_detail).setText(bean.address)
                            findViewById<EditText>(R.id.et_content).setText(bean.shopAbout)
                            codeValue = bean.shop_class.toString()
                            proId = bean.province
                            cityId = bean.city
                            areaId = bean.district
                            // Taken from the server so the subsidy picker preselects the saved
                            // rate.
                            subsidyRate = bean.subsidy_rate.toString()
                            // Empty when the server has no logo, so submit still asks for an
                            // upload.
                            url = bean.shop_logo?.toString() ?: ""
                            // 取“市”字前、省或自治区后的部分作为城市名
                            if (bean.cityname!!.isNotEmpty()) {
                                // Takes what stands between the province (省 or 自治区) and "市" as
                                // the city name used to scope the POI search. For example,
                                // "广东省深圳市" gives "深圳" and "新疆维吾尔自治区乌鲁木齐市" gives "乌鲁木齐".
                                val end = bean.cityname!!.indexOf("市")
                                // When the name contains no "市", the whole cityname is used
                                // unchanged as the city name.
                                cityName = if (end < 0) bean.cityname!! else bean.cityname!!.substring(0, end).substringAfterLast("省").substringAfterLast("区")
                            }
                            // The preview loads only when a logo address exists.
                            if (url.isNotEmpty())
                                GlideUtils.loadImage(this@AddShopActivity.context,url,findViewById<ImageView>(R.id.iv_1))

                          // Class types are fetched only after the shop record arrives, so
                          // codeValue is already set when labels are matched. If this call fails,
                          // classList stays empty and the class picker has no rows.
                          getShopClassType()
                        }

                    }
                })
        }
    }

    /*上传图片*/
    internal fun UploadImg(base64Data: String?) {
        // base64Data is the scaled, encoded gallery image produced in requestPermission.
        val jsonTostring = OkClient.getParamsInstance().params
        jsonTostring?.put("base64Data", base64Data)
        if (jsonTostring != null) context?.let {
            OkClient.getInstance()?.post(jsonTostring, "DtShop/UploadImg",
                object : OkClient.EntityCallBack<NewServiceModel>("UploadImg", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val getDataBean = response!!.body()

                        if (getDataBean != null && "1" == getDataBean.status) {
                            val json = EncryptUtil.httpdecrypt(getDataBean.data)
                            // 去掉首尾的引号
                            val json1: String? = json?.substring(1, json.length - 1)
                            // For example, a decrypted reply of "img/a.png" including its quotes
                            // becomes img/a.png.
                            url = json1.toString()
                            // Refreshes the logo preview with the newly uploaded image.
                            GlideUtils.loadImage(this@AddShopActivity.context,url,findViewById<ImageView>(R.id.iv_1))

                        }

                    }
                })
        }

    }

    /*获取商铺class类型*/
    internal fun getShopClassType() {
        val jsonTostring = OkClient.getParamsInstance().params
        if (jsonTostring != null) context?.let {
            OkClient.getInstance()?.post(jsonTostring, "DtShop/GetShopClassType",
                object : OkClient.EntityCallBack<NewServiceModel>("GetShopClassType", it, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val getDataBean = response!!.body()

                        if (getDataBean != null && "1" == getDataBean.status) {
                            val json = EncryptUtil.httpdecrypt(getDataBean.data)
                            // The decrypted data is a JSON array of dictionary entries, each with
                            // a codeName and a codeValue.
                            val bean = Gson().fromJson(json, Array<GetBankDictBean>::class.java).toMutableList()
                            // Appended in server order, which fixes the row order of the class
                            // picker.
                            classList.addAll(bean)
                            // Shows the name of the entry whose code equals the current codeValue.
                            // If several match, the last one wins; if none match, the label is
                            // left unchanged.
                            for (i in classList){
                                if (codeValue == i.codeValue) {
                                    findViewById<TextView>(R.id.tv_class).text = i.codeName
                                }
                            }
                        }

                    }
                })
        }
    }

    /* 选择补贴比例 */
    private fun showPicker() {
        // Hides the keyboard so it does not cover the picker.
        KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_subsidy))
        subList.clear()
        // Eighteen options from "3" to "20", kept as strings so they compare directly with
        // subsidyRate.
        subList.addAll(listOf("3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20"))
        val pickerView = OptionsPickerBuilder(context,object : OnOptionsSelectListener {
                override fun onOptionsSelect(
                    p1: Int,
                    p2: Int,
                    p3: Int,
                    view: View?
                ) {
                    // p1 is the row index into subList. For example, row 0 gives rate "3", shown
                    // as "3%".
                    subsidyRate = subList[p1]
                   findViewById<TextView>(R.id.tv_subsidy).text = subList[p1]+"%"

                }

            })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build<String>()
        pickerView.setNPicker(subList,null,null)
        // Preselects the current rate; the default "20" is index 17.
        pickerView.setSelectOptions(subList.indexOf(subsidyRate))
        pickerView.show()
    }
    /**
     * Lists the class names in classList order and stores the chosen entry's code.
     */
    private fun showClassPicker() {
        KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_subsidy))
        // Holds each entry's codeName in classList order, so row p1 names classList[p1].
        val timeList =  ArrayList<String>()
        for (i in classList){
            timeList.add(i.codeName.toString())
        }
        val pickerView = OptionsPickerBuilder(context,object : OnOptionsSelectListener {
            override fun onOptionsSelect(
                p1: Int,
                p2: Int,
                p3: Int,
                view: View?
            ) {
                // Ignores a selection whose index does not exist in classList, for example when
                // the list is empty.
                if (p1 !in classList.indices) return
                findViewById<TextView>(R.id.tv_class).text = timeList[p1]
                codeValue = classList[p1].codeValue.toString()
            }

        })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build<String>()
        // No preselection is set, so the picker opens at its first row.
        pickerView.setNPicker(timeList,null,null)
        pickerView.show()

    }

    /**
     * Locale.US keeps the digits ASCII. For example, 9:05 in the morning becomes "09:05".
     */
    var format: DateFormat = SimpleDateFormat("HH:mm", Locale.US)

    private fun showTimePickerDialog(textView: TextView) {
        // The chosen time is written straight into the TextView passed in, which is either the
        // start or the end time view.
        val pvTime = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val cal = Calendar.getInstance()
                cal.time = date
                textView.text = format.format(cal.time)
            }
        })
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .isDialog(false)
            .setCancelColor(resources.getColor(R.color.text_color))
            .setSubmitColor(resources.getColor(R.color.red))
            .build()
        pvTime.show()
    }

    /**
     * Dispatches every click by view id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_map->{
                // The privacy-consent flags are set before any location or map use, which the map
                // and location SDKs require.
                TencentMapInitializer.setAgreePrivacy(true);
                TencentLocationManager.setUserAgreePrivacy(true)
                // The search screen opens only when PermissionUtil.LOCATION returns true and a
                // city name is known.
                if (PermissionUtil.LOCATION(context)) {
                    if (cityName.isEmpty()){
                        ToastUtil.showShort(context,"请先选择地区")
                        return
                    }
                    // The search screen gets the city and first=true. Its result comes back
                    // through the MapEvent subscriber.
                    startActivity(Intent(context,SearchPOIActivity::class.java).putExtra("city",cityName).putExtra("first",true))
                }
            }
            R.id.iv_1 -> {
                // Tapping the logo starts the permission request, then the gallery pick, then the
                // upload.
                requestPermission()

            }
            R.id.iv_back 	-> finish()
            R.id.tv_class ->  showClassPicker()
            R.id.tv_subsidy -> showPicker()
            R.id.tv_time_start -> showTimePickerDialog(findViewById<TextView>(R.id.tv_time_start))
            R.id.tv_end_time -> showTimePickerDialog(findViewById<TextView>(R.id.tv_end_time))
            R.id.tv_address -> {

                KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_address))
                // Reads and parses the bundled region list on every tap. The popup is built once
                // and cached, so the list is handed to it only on the first tap.
                val curJson = getJson(context!!, "china.json")
                if (curJson != null) {
                    System.out.print("")
                }
                val gson = Gson()
                // 将 JSON 字符串解析为 Array
                val curArray = JsonParser.parseString(curJson).asJsonArray
                val dataList = ArrayList<Province>()
                for (obj in curArray) {
                    dataList.add(gson.fromJson(obj, Province::class.java))
                }

                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(v, 2)
                imm.hideSoftInputFromWindow(v?.windowToken, 0)
                // The popup is created lazily and reused, so it keeps its state between openings.
                if (menuWindow == null) {
                    menuWindow = SelectPopWindow(context!!, object : SelectPopWindow.SelectPopListener {
                        override fun doResult(
                            provice: String?,
                            city: String?,
                            area: String?,
                            mCurrentProviceNameID: String?,
                            mCurrentCityNameID: String?,
                            mCurrentAreaNameID: String?
                        ) {
                            // Stores the chosen ids for submit. The city name then scopes later
                            // POI searches.
                            proId = mCurrentProviceNameID
                            cityId = mCurrentCityNameID
                            areaId = mCurrentAreaNameID
                            cityName = city.toString()
                            // Shows the province, city and area names joined by spaces.
                            findViewById<TextView>(R.id.tv_address).text = "$provice $city $area"


                        }
                    }, dataList)
                }
                // Shows the popup at the bottom centre, anchored to the address view.
                menuWindow!!.showAtLocation(findViewById<TextView>(R.id.tv_address), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            }
            R.id.tv_submit -> {
                // The checks run in this order, and the first empty field shows its toast and
                // stops the submit. Only emptiness is checked, not format.
                if (findViewById<EditText>(R.id.et_name).text.isEmpty()){
                    ToastUtil.showShort(context,"请输入联系人姓名")
                    return
                }
                if (findViewById<EditText>(R.id.et_phone).text.isEmpty()){
                    ToastUtil.showShort(context,"请输入联系电话")
                    return
                }
                if (findViewById<EditText>(R.id.et_shop_name).text.isEmpty()){
                    ToastUtil.showShort(context,"请输入店铺名称")
                    return
                }
                // A region counts as chosen when cityName is set, whether it came from the server
                // record or from the popup.
                if (cityName.isEmpty()){
                    ToastUtil.showShort(context,"请选择地区")
                    return
                }
                if (findViewById<EditText>(R.id.tv_address_detail).text.isEmpty()){
                    ToastUtil.showShort(context,"请输入详细地址")
                    return
                }
                if (url.isEmpty()){
                    ToastUtil.showShort(context,"请上传店铺Logo")
                    return
                }
                if (subsidyRate.isEmpty()){
                    ToastUtil.showShort(context,"请选择补贴比列")
                    return
                }
                if (codeValue.isEmpty()){
                    ToastUtil.showShort(context,"请选择经营类目")
                    return
                }
                if (findViewById<EditText>(R.id.et_content).text.isEmpty()){
                    ToastUtil.showShort(context,"请输入店铺介绍")
                    return
                }
                // The end time is checked before the start time, so a form missing both reports
                // the end time first.
                if (findViewById<TextView>(R.id.tv_end_time).text.isEmpty()){
                    ToastUtil.showShort(context,"请输入店铺营业结束时间")
                    return
                }
                if (findViewById<TextView>(R.id.tv_time_start).text.isEmpty()){
                    ToastUtil.showShort(context,"请输入店铺营业开始时间")
                    return
                }
                // Posts the form only after every check has passed.
                authenticateShop()

            }
        }

    }

    /**
     * Reads an asset text file line by line and joins the lines with no separator. On an
     * IOException any partial text is dropped, so the result is empty; otherwise surrounding
     * whitespace and control characters are trimmed.
     */
    fun getJson(mContext: Context, fileName: String?): String {
        val stringBuilder = StringBuilder()
        try {
            val assetManager = mContext.assets
            BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName!!)
                )
            ).use { bf ->
                var line: String?
                while ((bf.readLine().also { line = it }) != null) {
                    stringBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            stringBuilder.delete(0, stringBuilder.length)
        }
        return stringBuilder.toString().trim { it <= ' ' }
    }
    //订阅的内容
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MapEvent?) {
        // Takes the chosen POI marker from the search screen. Its snippet fills the detail
        // address, and its position is kept as latitude and longitude strings.
        mPoiMarker = event?.mPoiMarker
        detailArea = mPoiMarker!!.snippet
        latitude = mPoiMarker!!.position.latitude.toString()
        longitude = mPoiMarker!!.position.longitude.toString()
        findViewById<EditText>(R.id.tv_address_detail).setText(detailArea)
    }
    //订阅的内容
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BankCardEvent?) {
      finish()
    }

    /* 申请权限 */
    private fun requestPermission() {
        // From Android 13 the gallery needs READ_MEDIA_IMAGES; older versions ask for the external
        // storage permissions. Both branches then run the same picker flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionsUtil.requestPermission(
                context, object : PermissionListener {
                    override fun permissionGranted(permissions: Array<String>) {
                        PictureSelector.create(context)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .forResult(object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: ArrayList<LocalMedia>?) {
                                    // Each picked item with a non-empty realPath is scaled through
                                    // bitmapToString with 600 and 600, then uploaded. Single
                                    // selection mode means one item is expected.
                                    for (i2 in result!!.indices) {
                                        if (result[i2]?.realPath?.isNotEmpty() == true) {
                                            UploadImg(BitmapManage.bitmapToString(result[i2].realPath, 600, 600))

                                        }

                                    }
                                }

                                override fun onCancel() {
                                }
                            })

                    }

                    override fun permissionDenied(permissions: Array<String>) {
                        ToastUtil.showShort(context, "用户拒绝了存储权限")
                        // A refusal shows a toast and opens the app's settings so the permission
                        // can be granted there.
                        PermissionsUtil.gotoSetting(context!!)
                    }
                },
                Manifest.permission.READ_MEDIA_IMAGES
            )
        } else {
            PermissionsUtil.requestPermission(
                context, object : PermissionListener {
                    override fun permissionGranted(permissions: Array<String>) {
                        PictureSelector.create(context)
                            .openGallery(SelectMimeType.ofImage())
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .forResult(object : OnResultCallbackListener<LocalMedia> {
                                override fun onResult(result: ArrayList<LocalMedia>?) {
                                    for (i2 in result!!.indices) {
                                        if (result[i2]?.realPath?.isNotEmpty() == true) {
                                            UploadImg(BitmapManage.bitmapToString(result[i2].realPath, 600, 600))

                                        }

                                    }
                                }

                                override fun onCancel() {
                                }
                            })

                    }

                    override fun permissionDenied(permissions: Array<String>) {
                        ToastUtil.showShort(context, "用户拒绝了存储权限")
                        PermissionsUtil.gotoSetting(context!!)
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }
    /**
     * onStart runs again after returning from other screens. The isRegistered check avoids
     * registering twice, which EventBus rejects with an exception.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }
    /**
     * Unregistering only in onDestroy keeps events such as the MapEvent from the search screen
     * arriving while this screen is in the background.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
