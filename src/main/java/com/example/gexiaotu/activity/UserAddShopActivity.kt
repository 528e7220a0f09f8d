/*
 * Runs the shop certification form and submits it. On start it loads the shop's saved details and
 * fills the form. It then fetches the business categories so the saved category code can be shown
 * by name. The user can change the fields with option pickers, time pickers, a region popup, a map
 * search (its result comes back as a MapEvent) and a gallery pick that uploads a logo. The state
 * that validation and submission read lives in fields: the logo url, region ids, cityName,
 * subsidyRate and codeValue. The next button checks each required value in turn, then posts the
 * form and opens the second step with the id the server returns.
 */
package com.example.gexiaotu.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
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
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.PermissionUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.SelectPopWindow
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lzy.okgo.model.Response
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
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
 * Handles every clickable view of the layout through onClick. It receives MapEvent and
 * BankCardEvent through EventBus while it is registered, from onStart until onDestroy.
 */
class UserAddShopActivity : BaseActivity(), View.OnClickListener {
    /**
     * Logo address. It is set from the saved shop or from an upload response, and it must be
     * non-empty for submission to pass validation.
     */
    var url = ""
    /**
     * The region ids proId, cityId and areaId are sent as province, city and district. They come
     * from the saved shop or from the region popup, which replaces all three together.
     */
    var proId: String? = null
    var cityId: String? = null
    var areaId: String? = null
    /**
     * Short city name. It is used as the map search city and as the "region chosen" check. It
     * stays empty until the saved cityname parses or the region popup returns.
     */
    var cityName = ""
    private var detailArea = ""
    /**
     * Default rate shown before the saved shop loads. It matches the "20" entry of the subsidy
     * picker's options.
     */
    var subsidyRate = "20"
    /**
     * Category code sent as shop_class. It is matched against classList entries to show a category
     * name.
     */
    var codeValue = ""
    private var latitude: String = ""
    private var longitude: String = ""
    /**
     * Backing list for the subsidy picker. It is refilled on each showPicker call, so the
     * selection index read in the listener refers to the same list.
     */
    private val subList = ArrayList<String>()
    private var menuWindow: SelectPopWindow? = null

    private var mPoiMarker: Marker? = null
    /**
     * Categories returned by GetShopClassType, in picker order. Index i of the category picker is
     * classList[i].
     */
    val classList = ArrayList<GetBankDictBean>()

    @SuppressLint("SetTextI18n")
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "店铺认证"
        findViewById<TextView>(R.id.tv_subsidy).text = "$subsidyRate%"
        val window = window
        val decorView = window.decorView
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Starts at -1 so the first layout pass always evaluates the height and sets the
            // translation.
            private var mPreviousKeyboardHeight = -1

            override fun onGlobalLayout() {
                val r = Rect()
                decorView.getWindowVisibleDisplayFrame(r)
                val rootViewHeight = decorView.rootView.height
                // The keyboard height is the screen height minus the visible frame's bottom. For
                // example, root 2000 and bottom 1200 give 800, which is above 15% (300), so the
                // window moves up. Bottom 2000 gives 0 and the window moves back to 0.
                val keyboardHeight = rootViewHeight - r.bottom
                // Only reacts to a change in height, so repeated layout passes with the same
                // keyboard state do nothing.
                if (keyboardHeight != mPreviousKeyboardHeight) {
                    // 键盘显示或隐藏
                    if (keyboardHeight > rootViewHeight * 0.15) {
                        // 键盘显示
                        decorView.translationY = -300f
                    } else {
                        // 键盘隐藏
                        decorView.translationY = 0f
                    }
                    mPreviousKeyboardHeight = keyboardHeight
                }
            }
        })
        // Loads the saved shop. That request in turn triggers the category fetch, so codeValue is
        // known before category names are matched.
        getShopInfo()
    }

    /**
     * Builds the certification request from the current field state and the form's text views.
     * Open and close times are sent as the HH:mm text the time pickers wrote. Only onClick calls
     * it, after every check has passed.
     */
    private fun authenticateShop() {
        val cunsumParams = OkClient.getParamsInstance().params
        cunsumParams?.put("shop_logo", url)
        // The shop id is read from the launching intent each time. The same extra is used by
        // getShopInfo.
        cunsumParams?.put("shop_id", intent.getStringExtra("shop_id"))
        cunsumParams?.put("linkname", findViewById<EditText>(R.id.et_name).text.toString())
        cunsumParams?.put("telephone", findViewById<EditText>(R.id.et_phone).text.toString())
        cunsumParams?.put("shop_name", findViewById<EditText>(R.id.et_shop_name).text.toString())
        cunsumParams?.put("province", proId)
        cunsumParams?.put("city", cityId)
        cunsumParams?.put("district", areaId)
        cunsumParams?.put("address", findViewById<EditText>(R.id.tv_address_detail).text.toString())
        cunsumParams?.put("subsidy_rate", subsidyRate)
        cunsumParams?.put("shopAbout", findViewById<EditText>(R.id.et_content).text.toString())
        cunsumParams?.put("open_time", findViewById<TextView>(R.id.tv_time_start).text.toString())
        cunsumParams?.put("close_time", findViewById<TextView>(R.id.tv_end_time).text.toString())
        cunsumParams?.put("shop_class", codeValue)
        val mContext: Context? = getContext()
        if (mContext != null && cunsumParams != null) {
            OkClient.getInstance()
                ?.post2(
                    cunsumParams,
                    "Shop/AuthShopBase",
                    object : OkClient.EntityCallBack<NewServiceModel?>(
                        "AuthShopBase",
                        mContext,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel?>) {
                            super.onSuccess(response)
                            val bean = response.body()
                            if (null != bean) {
                                // Only status "1" leads anywhere. For any other status this
                                // override does nothing beyond the base callback.
                                if ("1" == bean.status) {
                                    // The payload is decrypted and then parsed as a
                                    // ShopDetailModel. Its id is what the second step is launched
                                    // with.
                                    val decryptResult = EncryptUtil.httpdecrypt(bean.data)
                                    val model =
                                        Gson().fromJson(decryptResult, ShopDetailModel::class.java)
                                    startActivity(
                                        Intent(
                                            getContext(),
                                            UserAddShopSecondActivity::class.java
                                        ).putExtra("shop_id", model.id.toString())
                                    )
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Fetches the shop's saved data and copies it into both the views and the state fields. It
     * then chains getShopClassType. It runs once, from initData.
     */
    private fun getShopInfo() {
        val cunsumParams = OkClient.getParamsInstance().params
        cunsumParams?.put("shop_id", intent.getStringExtra("shop_id"))
        val mContext: Context? = getContext()
        if (mContext != null && cunsumParams != null) {
            OkClient.getInstance()
                ?.post2(
                    cunsumParams,
                    "Shop/GetShopEditInfo",
                    object : OkClient.EntityCallBack<NewServiceModel?>(
                        "GetShopEditInfo",
                        mContext,
                        NewServiceModel::class.java
                    ) {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(response: Response<NewServiceModel?>) {
                            super.onSuccess(response)
                            val bean = response.body()
                            if (null != bean) {
                                if ("1" == bean.status) {
                                    // Same decrypt-then-parse pattern as the other requests: data
                                    // is encrypted and decodes to JSON for the model.
                                    val decryptResult = EncryptUtil.httpdecrypt(bean.data)
                                    val model =
                                        Gson().fromJson(decryptResult, ShopDetailModel::class.java)
                                    findViewById<EditText>(R.id.et_name).setText(model.linkname)
                                    findViewById<EditText>(R.id.et_phone).setText(model.telephone)
                                    findViewById<EditText>(R.id.et_shop_name).setText(model.shop_name)
                                    // The address label shows the full saved cityname. Only the
                                    // parsed short name goes into cityName.
                                    findViewById<TextView>(R.id.tv_address).text = model.cityname
                                    findViewById<TextView>(R.id.tv_time_start).text =
                                        model.open_time
                                    findViewById<TextView>(R.id.tv_end_time).text =
                                        model.close_time
                                    findViewById<TextView>(R.id.tv_subsidy).text =
                                        model.subsidy_rate.toString() + "%"
                                    findViewById<EditText>(R.id.tv_address_detail).setText(model.address)
                                    findViewById<EditText>(R.id.et_content).setText(model.shopAbout)
                                    // The saved values are copied into the fields so that
                                    // submitting unchanged data sends the same province, city,
                                    // district, rate, category and logo back.
                                    codeValue = model.shop_class.toString()
                                    proId = model.province
                                    cityId = model.city
                                    areaId = model.district
                                    subsidyRate = model.subsidy_rate.toString()
                                    url = model.shop_logo ?: ""
                                    // The parse only runs when "市" appears at index 2 or later.
                                    // When it doesn't, cityName stays empty and the user has to
                                    // pick a region before submitting or opening the map.
                                    if (model.cityname!!.indexOf("市") >= 2) {
                                        // cityName becomes what stands before the first "市" and
                                        // after the province (省 or 自治区), e.g. "广东省深圳市南山区"
                                        // gives "深圳". Both the map search and the submit check
                                        // need it to be non-empty.
                                        cityName = model.cityname!!.substringBefore("市").substringAfterLast("省").substringAfterLast("区")
                                    }
                                    // With no saved logo the image view keeps its layout default.
                                    if (url.length > 0){
                                        GlideUtils.loadImage(getContext(), url, findViewById<ImageView>(R.id.iv_1))
                                    }
                                    // Called only after codeValue has been assigned above, so the
                                    // matching loop in getShopClassType can find the saved
                                    // category.
                                    getShopClassType()
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Uploads one image as a base64 string and replaces url with the address the server returns,
     * then shows it in the logo view.
     */
    fun UploadImg(base64Data: String) {
        val cunsumParams = OkClient.getParamsInstance().params
        cunsumParams?.put("base64Data", base64Data)
        val mContext: Context? = getContext()
        if (mContext != null && cunsumParams != null) {
            OkClient.getInstance()
                ?.post2(
                    cunsumParams,
                    "UserInfo/UploadImg",
                    object : OkClient.EntityCallBack<NewServiceModel?>(
                        "UploadImg",
                        mContext,
                        NewServiceModel::class.java
                    ) {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(response: Response<NewServiceModel?>) {
                            super.onSuccess(response)
                            val bean = response.body()
                            if (null != bean) {
                                if ("1" == bean.status) {
                                    val decryptResult = EncryptUtil.httpdecrypt(bean.data)
                                    // The decrypted text has its first and last characters
                                    // removed. For example, the quoted text "\"a.png\"" becomes
                                    // a.png.
                                    url = decryptResult?.substring(1, decryptResult.length - 1).toString()
                                    GlideUtils.loadImage(getContext(), url, findViewById<ImageView>(R.id.iv_1))
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Loads the category list and shows the name whose codeValue equals the current codeValue. If
     * nothing matches, the category label is left unchanged.
     */
    fun getShopClassType() {
        val cunsumParams = OkClient.getParamsInstance().params
        val mContext: Context? = getContext()
        if (mContext != null && cunsumParams != null) {
            OkClient.getInstance()
                ?.post2(
                    cunsumParams,
                    "Shop/GetShopClassType",
                    object : OkClient.EntityCallBack<NewServiceModel?>(
                        "GetShopClassType",
                        mContext,
                        NewServiceModel::class.java
                    ) {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(response: Response<NewServiceModel?>) {
                            super.onSuccess(response)
                            val bean = response.body()
                            if (null != bean) {
                                if ("1" == bean.status) {
                                    val decryptResult = EncryptUtil.httpdecrypt(bean.data)
                                    // The decrypted payload is parsed as a JSON array of
                                    // GetBankDictBean and appended to classList, which the
                                    // category picker reads.
                                    classList.addAll(Gson().fromJson(decryptResult,Array<GetBankDictBean>::class.java).toMutableList())
                                    for (item in classList) {
                                        if (codeValue == item.codeValue) {
                                            findViewById<TextView>(R.id.tv_class).text =
                                                item.codeName
                                        }
                                    }
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Shows a one-column picker of subsidy rates from 3 to 20. The chosen entry becomes
     * subsidyRate, and the label shows it with a percent sign.
     */
    private fun showPicker() {
        KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_subsidy))
        val timeList1 = listOf(
            "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
            "13", "14", "15", "16", "17", "18", "19", "20"
        )
        subList.clear()
        subList.addAll(timeList1)
        val pvOptions = OptionsPickerBuilder(
            getContext(),
            OnOptionsSelectListener { options1, option2, options3, v ->
                subsidyRate = subList[options1]
                findViewById<TextView>(R.id.tv_subsidy).text = (subList[options1] + "%")

            })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build<String>()
        pvOptions.setNPicker(subList, null, null)
        pvOptions.show()
    }

    /**
     * Builds the picker labels from classList in the same order, so a selected index maps straight
     * to classList for the code.
     */
    private fun showClassPicker() {
        KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_subsidy))
        val timeList1 = ArrayList<String>()
        for (item in classList) {
            timeList1.add("${item.codeName}")
        }
        val pvOptions = OptionsPickerBuilder(
            getContext(),
            OnOptionsSelectListener { options1, option2, options3, v ->
                if (options1 !in classList.indices) return@OnOptionsSelectListener
                findViewById<TextView>(R.id.tv_class).text = timeList1[options1]
                codeValue = "${classList[options1].codeValue}"

            })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build<String>()
        pvOptions.setNPicker(timeList1, null, null)
        pvOptions.show()
    }

    /**
     * Formats picked times as 24-hour hours and minutes, for example 9:05 pm becomes "21:05". This
     * is the text sent as open_time and close_time.
     */
    var format: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
    /**
     * Opens a time picker and writes the chosen time into the given label. Both the start and end
     * rows reuse it, with different target views.
     */
    private fun showTimePickerDialog(textView: TextView) {
        val timePickerView =
            TimePickerBuilder(getContext(), OnTimeSelectListener { date: Date, v: View? ->
                val selectedCal = Calendar.getInstance()
                selectedCal.time = date
                textView.text = format.format(selectedCal.time)
            })
                .setType(booleanArrayOf(false, false, false, true, true, false))
                .isDialog(false)
                .setCancelColor(resources.getColor(R.color.text_color))
                .setSubmitColor(resources.getColor(R.color.red))
                .build()
        timePickerView.show()
    }
    /**
     * Routes each click by view id. The pickers and the region popup update the state fields, and
     * tv_next validates before submitting.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_end_time -> showTimePickerDialog(findViewById<TextView>(R.id.tv_end_time))
            R.id.iv_1 -> requestPermission()
            R.id.ll_class -> showClassPicker()
            R.id.ll_start_time -> showTimePickerDialog(findViewById<TextView>(R.id.tv_time_start))
            R.id.ll_subsidy -> showPicker()
            // The checks run in a fixed order. The first one that fails shows its toast and stops,
            // so only one message appears per tap and authenticateShop runs only when all of them
            // pass.
            R.id.tv_next -> {
                if (findViewById<EditText>(R.id.et_name).text.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请输入联系人姓名")
                    return
                }

                if (findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请输入联系电话")
                    return
                }

                if (findViewById<EditText>(R.id.et_shop_name).text.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请输入店铺名称")
                    return
                }

                // This checks cityName instead of the region ids, so a region counts as chosen
                // once either the saved cityname parsed or the popup returned.
                if (cityName.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请选择地区")
                    return
                }

                if (findViewById<EditText>(R.id.tv_address_detail).text.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请输入详细地址")
                    return
                }

                if (url.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请上传店铺Logo")
                    return
                }

                if (subsidyRate.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请选择补贴比列")
                    return
                }

                if (codeValue.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请选择经营类目")
                    return
                }

                if (findViewById<EditText>(R.id.et_content).text.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请输入店铺介绍")
                    return
                }

                if (findViewById<TextView>(R.id.tv_end_time).text.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请输入店铺营业结束时间")
                    return
                }

                if (findViewById<TextView>(R.id.tv_time_start).text.isEmpty()) {
                    ToastUtil.showShort(getContext(), "请输入店铺营业开始时间")
                    return
                }
                authenticateShop()
            }

            R.id.iv_common_back -> finish()
            //地址选择器
            R.id.ll_address -> {
                KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_address))
                val tem = getJson(getContext()!!, "china.json")
                if (tem != null) System.out.print("")
                val jsonParser = Gson()
                val jsonObject: JsonArray =
                    JsonParser.parseString(tem).asJsonArray
                val userModelList = ArrayList<Province>()
                for (user in jsonObject) {
                    // Each array element is converted on its own with Gson into a Province.
                    val userModel = jsonParser.fromJson(user, Province::class.java)
                    userModelList.add(userModel)
                }
                //显示和关闭输入法
                val imm = getSystemService(
                    Activity.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED)
                imm.hideSoftInputFromWindow(
                    v!!.windowToken,
                    0
                )
                // The popup is built once, with the list parsed on the first click. Later clicks
                // show the same instance again.
                if (null == menuWindow) {
                    menuWindow = SelectPopWindow(
                        getContext()!!,
                        object : SelectPopWindow.SelectPopListener {
                            override fun doResult(
                                provice: String?, city: String?, area: String?, mCurrentProviceNameID: String?, mCurrentCityNameID: String?, mCurrentAreaNameID: String?
                            ) {
                                // The popup returns names and ids. The ids go to the request
                                // fields, the city name becomes cityName, and all three names are
                                // shown joined by spaces.
                                proId = mCurrentProviceNameID
                                cityId = mCurrentCityNameID
                                areaId = mCurrentAreaNameID
                                cityName = "$city"
                                findViewById<TextView>(R.id.tv_address).text = "$provice $city $area"
                            }
                        },
                        userModelList
                    )
                }
                menuWindow!!.showAtLocation(
                    findViewById<TextView>(R.id.tv_address),
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0
                )
            }

            // Opens the POI search for the chosen city. The privacy flags are set before the
            // location check so the map and location libraries can start. Without a chosen region
            // it stops with a toast.
            R.id.tv_map -> {
                TencentMapInitializer.setAgreePrivacy(true)
                TencentLocationManager.setUserAgreePrivacy(true)
                if (PermissionUtil.LOCATION(getContext())) {
                    if (cityName.isEmpty()){
                        ToastUtil.showShort(getContext(),"请先选择地区")
                        return
                    }
                    startActivity(
                        Intent(getContext(), SearchPOIActivity::class.java)
                            .putExtra("city",cityName)
                            .putExtra("first", true)
                    )
                }
            }
        }
    }

    /**
     * Reads a text asset line by line and joins the lines without separators. On an IOException
     * the buffer is cleared, so the result is an empty string. The result is trimmed of leading
     * and trailing characters at or below a space.
     */
    fun getJson(mContext: Context, fileName: String?): String {
        val strbuf = StringBuilder()
        try {
            val inputStream = mContext.assets.open(fileName!!)
            val reader =
                BufferedReader(InputStreamReader(inputStream))
            // use closes the reader, and with it the asset stream, whether or not reading
            // succeeds.
            reader.use {
                var line = reader.readLine()
                while (null != line) {
                    strbuf.append(line) //拼接String  buf
                    line = reader.readLine() //接着读  放到line中
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            //如果出现异常，释放strbuf内存空间
            strbuf.delete(0, strbuf.length)
        }
        val buf = strbuf.toString()
        return buf.trim { it <= ' ' }
    }

    /**
     * Takes the picked map marker. Its snippet becomes the detail address shown in the form, and
     * its position is stored as latitude and longitude strings.
     */
    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MapEvent?) {
        //根据地图事件来更新
        mPoiMarker = event?.mPoiMarker
        val address = mPoiMarker!!.snippet
        detailArea = address
        latitude = mPoiMarker!!.position.latitude.toString()
        longitude = mPoiMarker!!.position.longitude.toString()
        findViewById<EditText>(R.id.tv_address_detail).setText(detailArea)
    }

    /**
     * Any BankCardEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BankCardEvent?) {
        finish()
    }

    /**
     * Asks for image, storage and camera permissions. Only when all of them are granted does it
     * open the gallery for one image and upload it.
     */
    private fun requestPermission() {
        // 申请多个权限
        XXPermissions.with(this)
            .permission(Permission.READ_MEDIA_IMAGES)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // A partial grant counts as a refusal. The user is told why and sent to the
                    // app's permission settings instead of the gallery.
                    if (!all) {
                        ToastUtil.showShort(
                            getContext(),
                            "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用"
                        )
                        PermissionSetPageManagement.goToSetting(this@UserAddShopActivity)
                        return
                    }
                    PictureSelector.create(this@UserAddShopActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        // single selection
                        .setSelectionMode(1)
                        .forResult(object : OnResultCallbackListener<LocalMedia?> {
                            override fun onResult(result: ArrayList<LocalMedia?>) {
                                for (index in result.indices) {
                                    val media = result[index]
                                    // Items without a real file path are skipped, since the
                                    // encoder needs a path.
                                    if (media?.realPath.isNullOrEmpty()) {
                                        continue
                                    }
                                    // Each usable item is encoded to a base64 string by
                                    // BitmapManage and uploaded. The last successful upload
                                    // decides url.
                                    UploadImg(
                                        BitmapManage.bitmapToString(
                                            media!!.realPath,
                                            600,
                                            600
                                        )
                                    )
                                }
                            }

                            override fun onCancel() {
                            }
                        })
                }
            })
    }

    /**
     * onStart can run several times in one lifetime, so registration is guarded to avoid
     * registering twice.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering here means the event handlers can still receive events while the screen is
     * stopped but not yet destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Supplies the layout that BaseActivity inflates for this screen.
     */
    override fun initLayout(): Int {
        return R.layout.activity_add_shop
    }

}
