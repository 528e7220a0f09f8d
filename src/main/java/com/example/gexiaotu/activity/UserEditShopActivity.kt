/*
 * Loads an existing shop's profile by the "shop_id" intent extra, fills an editable form with it,
 * and posts the edited profile back to the server. getShopInfo fills the views and the state
 * fields, then calls getShopClassType, which resolves the stored category code to its display
 * name. The pickers, the region popup, image uploads and map results arriving as a MapEvent all
 * write into those same fields. On submit, onClick validates them in a fixed order and
 * authenticateShop sends them all. mList holds the shop images and is shared by the grid adapter,
 * the add button, the upload callback and the submit request.
 */
package com.example.gexiaotu.activity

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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopImageAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddShopEvent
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
import com.google.gson.JsonParser
import com.hjq.permissions.OnPermissionCallback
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

class UserEditShopActivity : BaseActivity(), View.OnClickListener {
    /**
     * Short city name sent to the POI search; also required by submit validation. It is filled
     * either from the server's city name or from the region popup.
     */
    private var cityName = ""
    /**
     * Detail address. The server value fills it at load, and later the snippet of a marker chosen
     * on the map replaces it.
     */
    private var detailArea = ""
    /**
     * Region IDs sent as province, city and district. They come from the server at load and are
     * replaced by the region popup's selection.
     */
    private var proId: String? = null
    private var cityId: String? = null
    private var areaId: String? = null
    private var latitude = ""
    private var longitude = ""
    /**
     * Logo path sent as shop_logo. It is replaced by an upload of type other than "1".
     */
    private var shopLogo = ""
    /**
     * Subsidy value without the "%" sign, for example "5". The label shows "5%".
     */
    private var subsidyRate = ""
    /**
     * Category code sent as shop_class. The label tv_class shows the matching codeName from
     * classList.
     */
    private var codeValue = ""
    private var mPoiMarker: Marker? = null
    /**
     * Options shown by showPicker. They are rebuilt on every open, so the picker index maps
     * straight into this list.
     */
    private val subList = ArrayList<String>()
    private var menuWindow: SelectPopWindow? = null
    /**
     * The 24-hour "HH:mm" pattern gives values like "09:30". Locale.US keeps the digits ASCII.
     */
    var format: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
    /**
     * Image paths in display order, at most five. The submit request sends them as shop_pic1 to
     * shop_pic5.
     */
    private val mList = arrayListOf<String>()
    private var shopImageAdapter = ShopImageAdapter()
    /**
     * Category dictionary from Shop/GetShopClassType. Index order matches the names shown by
     * showClassPicker.
     */
    private val classList = arrayListOf<GetBankDictBean>()
    /**
     * Builds a three-column image grid with an add button as its footer, installs the keyboard
     * listener, then starts the data load through initListener.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "修改店铺资料"
        val layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler).adapter = shopImageAdapter
        shopImageAdapter.type = "2"
        shopImageAdapter.setFooterView(footerView)
        val decorView = window.decorView
        // Shift the content up while the soft keyboard takes more than 15% of the screen
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Starting at -1, which no real height equals, makes the first layout pass always set
            // the translation.
            private var mPreviousKeyboardHeight = -1
            override fun onGlobalLayout() {
                val rect = Rect()
                decorView.getWindowVisibleDisplayFrame(rect)
                val displayHeight = decorView.rootView.height
                val keyboardHeight = displayHeight - rect.bottom
                if (keyboardHeight != mPreviousKeyboardHeight) {
                    // For example, with a 2000 px root view the threshold is 300 px. An 800 px
                    // keyboard shifts the content up by 300, and a 0 px gap restores it.
                    if (keyboardHeight > displayHeight * 0.15) decorView.translationY =
                        -300F else decorView.translationY = 0F
                    mPreviousKeyboardHeight = keyboardHeight
                }
            }
        })
        initListener()
    }

    private fun initListener() {
        shopImageAdapter.addChildClickViewIds(R.id.cha)
        // The delete icon removes the entry at its adapter position. The list is then reset, which
        // also re-shows the footer add button when fewer than five remain.
        shopImageAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view!!.id) {
                R.id.cha -> {
                    mList.removeAt(position)
                    shopImageAdapter.setList(mList)
                }
            }
        }
        getShopInfo()
    }

    /**
     * Opens a single-column picker of subsidy values. The chosen value is stored both raw and as
     * the label text.
     */
    private fun showPicker() {

        KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_subsidy))
        // Eighteen values from "3" to "20". For example, index 0 gives "3" and the label "3%".
        val timeList = arrayListOf("3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20")

        subList.clear()
        subList.addAll(timeList)

        val pvOptions = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(
                options1: Int,
                option2: Int,
                options3: Int,
                v: View?
            ) {
                subsidyRate = subList[options1]
                findViewById<TextView>(R.id.tv_subsidy).text = subList[options1] + "%"

            }
        })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build<String>()

        pvOptions.setNPicker(subList,null,null)
        pvOptions.show()

    }

    /**
     * Lists category names in classList order, so the picker index selects both the label and the
     * code. If classList has not loaded yet, the list is empty.
     */
    private fun showClassPicker() {

        KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_subsidy))
        val timeList = arrayListOf<String>()

        for (info in classList) {
            timeList.add(info.codeName.toString())
        }

        val pvOptions = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(
                options1: Int,
                option2: Int,
                options3: Int,
                v: View?
            ) {
                // Guards against an empty or stale list, so a selection with no matching category
                // changes nothing.
                if (options1 !in classList.indices) return
                findViewById<TextView>(R.id.tv_class).text = timeList[options1]
                codeValue = classList[options1].codeValue.toString()

            }
        })
            .setDividerColor(Color.BLACK)
            .setTextColorCenter(Color.BLACK)
            .setContentTextSize(20)
            .setOutSideCancelable(false)
            .setSubmitColor(Color.parseColor("#FFD400"))
            .setCancelColor(Color.parseColor("#cccccc"))
            .build<String>()

        pvOptions.setNPicker(timeList,null,null)
        pvOptions.show()

    }

    /**
     * Each read creates a new square ImageView one third of the screen width wide. It is read
     * once, in initData. Tapping it opens the gallery for shop images (type "1").
     */
    private val footerView: View
        get() {
            val iv = ImageView(context)
            val width = context!!.resources.displayMetrics.widthPixels / 3
            val height = context!!.resources.displayMetrics.widthPixels / 3
            val params =
                LinearLayout.LayoutParams(width, height)
            params.setMargins(10, 10, 10, 10)
            iv.setImageResource(R.mipmap.edit_put_photo)
            iv.layoutParams = params
            iv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Five is the same cap that UploadImg and the submit loop use.
                    if (mList.size == 5) {
                        ToastUtil.showShort(context, "最多上传5张图片")
                        return
                    }
                    // Caps the gallery selection at the remaining slots. For example, with 2
                    // images already listed the picker allows 3. Uploads append asynchronously, so
                    // UploadImg drops any that arrive when five are already listed.
                    requestPermission("1", 5 - mList.size)
                }
            })
            return iv
        }

    /**
     * Fetches the category dictionary and appends it to classList. It then sets the tv_class label
     * for whichever entry matches codeValue. This runs after getShopInfo has set codeValue, so the
     * label shows the shop's current category.
     */
    fun getShopClassType(){

        val params = OkClient.paramsInstance.params

        val instance = OkClient.instance
        if (context == null || params == null || instance == null) {
            return
        }

        instance.post2(params, "Shop/GetShopClassType", object : OkClient.EntityCallBack<NewServiceModel?>("GetShopClassType",context!!, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>?) {
                super.onSuccess(response)
                val getLon = response!!.body()
                if (getLon == null) {
                    return
                }

                if ("1" == getLon.status) {
                    // The payload in data is decrypted before it is parsed as a JSON array of
                    // GetBankDictBean.
                    val httpdecrypt = EncryptUtil.httpdecrypt(getLon.data)
                    val list = Gson().fromJson(httpdecrypt, Array<GetBankDictBean>::class.java).toMutableList()

                    classList.addAll(list)

                    for (info in classList) {
                        if (codeValue == info.codeValue){
                            findViewById<TextView>(R.id.tv_class).text = info.codeName
                        }
                    }
                }
            }
        })

    }

    /**
     * Requests the shop's editable data, decrypts it, and copies it into the form views and the
     * state fields that authenticateShop sends. It then chains getShopClassType.
     */
    private fun getShopInfo(){

        val params = OkClient.paramsInstance.params

        if (params != null) {
            // If the intent has no shop_id, null is put here and the request is still sent.
            params.put("shop_id", intent.getStringExtra("shop_id"))
        }

        val instance = OkClient.instance
        if (context == null || params == null || instance == null) {
            return
        }

        instance.post2(params, "Shop/GetShopEditInfo", object : OkClient.EntityCallBack<NewServiceModel?>("GetShopEditInfo",context!!, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>?) {
                super.onSuccess(response)
                val getLon = response!!.body()
                if (getLon == null) {
                    return
                }

                if ("1" == getLon.status) {
                    val httpdecrypt = EncryptUtil.httpdecrypt(getLon.data)
                    val getWorkBean = Gson().fromJson(httpdecrypt, ShopDetailModel::class.java)
                    findViewById<EditText>(R.id.et_name).setText(getWorkBean.linkname)
                    findViewById<EditText>(R.id.et_phone).setText(getWorkBean.telephone)
                    findViewById<EditText>(R.id.et_shop_name).setText(getWorkBean.shop_name)
                    findViewById<TextView>(R.id.tv_address).text = getWorkBean.cityname
                    findViewById<TextView>(R.id.tv_time_start).text = getWorkBean.open_time
                    findViewById<TextView>(R.id.tv_end_time).text = getWorkBean.close_time
                    findViewById<TextView>(R.id.tv_subsidy).text = getWorkBean.subsidy_rate.toString() + "%"
                    findViewById<TextView>(R.id.tv_address_detail).text = getWorkBean.address
                    findViewById<EditText>(R.id.et_content).setText(getWorkBean.shopAbout)
                    
                    // This must be set before getShopClassType runs, because that callback matches
                    // the label against it.
                    codeValue = getWorkBean.shop_class.toString()

                    detailArea = getWorkBean.address.toString()
                    proId = getWorkBean.province
                    cityId = getWorkBean.city
                    areaId = getWorkBean.district


                    subsidyRate = getWorkBean.subsidy_rate.toString()
                    latitude = getWorkBean.latitude.toString()
                    longitude = getWorkBean.longitude.toString()

                    // Only non-empty picture fields are kept, in order 1 to 5. For example,
                    // pictures 1 and 3 present give a two-item list with picture 3 at position 1.
                    if (getWorkBean.shop_pic1!!.isNotEmpty()) mList.add(getWorkBean.shop_pic1!!)
                    if (getWorkBean.shop_pic2!!.isNotEmpty()) mList.add(getWorkBean.shop_pic2!!)
                    if (getWorkBean.shop_pic3!!.isNotEmpty()) mList.add(getWorkBean.shop_pic3!!)
                    if (getWorkBean.shop_pic4!!.isNotEmpty()) mList.add(getWorkBean.shop_pic4!!)
                    if (getWorkBean.shop_pic5!!.isNotEmpty()) mList.add(getWorkBean.shop_pic5!!)
                    shopLogo = getWorkBean.shop_logo ?: ""

                    // The city name is taken as what stands before "市" and after the province
                    if (getWorkBean.cityname!!.isNotEmpty()){
                        // Worked example: "广东省深圳市南山区" gives "深圳", "新疆维吾尔自治区乌鲁木齐市"
                        // gives "乌鲁木齐". Without "市" the whole name is kept.
                        val end = getWorkBean.cityname!!.indexOf("市")
                        cityName = if (end < 0) getWorkBean.cityname!! else getWorkBean.cityname!!.substring(0, end).substringAfterLast("省").substringAfterLast("区")
                    }

                    GlideUtils.loadImage(context, getWorkBean.shop_logo, findViewById(R.id.iv_1))
                    // The adapter receives mList itself. Later adds and removals in this class
                    // therefore change the same list the adapter was given.
                    shopImageAdapter.setList(mList)
                    // Chained here rather than started in parallel, so that codeValue is already
                    // known when the dictionary arrives.
                    getShopClassType()

                }
            }
        })

    }

    /**
     * Builds the full edit request from the current view text and state fields and posts it to
     * Shop/ApplyShop. On status "1" it shows a toast, broadcasts AddShopEvent and closes the
     * screen.
     */
    private fun authenticateShop() {
        val params = OkClient.paramsInstance.params
        if (params != null) {
            params.put("linkname", findViewById<EditText>(R.id.et_name).text.toString())
        }
        if (params != null) {
            params.put("telephone", findViewById<EditText>(R.id.et_phone).text.toString())
        }
        if (params != null) {
            params.put("shop_name", findViewById<EditText>(R.id.et_shop_name).text.toString())
        }

        if (params != null) {
            params.put("open_time", findViewById<TextView>(R.id.tv_time_start).text.toString())
        }
        if (params != null) {
            params.put("close_time", findViewById<TextView>(R.id.tv_end_time).text.toString())
        }
        if (params != null) {
            // The region IDs may be null if the server returned none and no region was picked.
            params.put("province", proId)
        }
        if (params != null) {
            params.put("city", cityId)
        }
        if (params != null) {
            params.put("district", areaId)
        }
        if (params != null) {
            params.put("shop_logo", shopLogo)
        }
        if (params != null) {
            params.put("address", findViewById<TextView>(R.id.tv_address_detail).text.toString())
        }
        if (params != null) {
            params.put("shopAbout", findViewById<EditText>(R.id.et_content).text.toString())
        }
        if (params != null) {
            params.put("subsidy_rate", subsidyRate)
        }
        if (params != null) {
            params.put("latitude", latitude)
        }
        if (params != null) {
            params.put("longitude", longitude)
        }

        if (params != null) {
            params.put("shop_class", codeValue)
        }

        if (params != null) {
            params.put("shop_id", intent.getStringExtra("shop_id"))
        }

        // All five picture keys are always sent. For example, with two images, shop_pic1 and
        // shop_pic2 carry paths and shop_pic3 to shop_pic5 are empty strings.
        if (params != null) {
            for (i in 0 until 5) {
                params.put("shop_pic${i + 1}", if (i < mList.size) mList[i] else "")
            }
        }
        val instance = OkClient.instance
        // If any of these is missing, nothing is sent and the user gets no feedback.
        if (context == null || params == null || instance == null) {
            return
        }
        instance.post2(
            params,
            "Shop/ApplyShop",
            object : OkClient.EntityCallBack<NewServiceModel?>(
                "ApplyShop",
                context!!,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel?>?) {
                    super.onSuccess(response)
                    val getLon = response!!.body()
                    if (getLon == null) {
                        return
                    }
                    // Any other status leaves the screen open with no message from this callback.
                    if ("1" == getLon.status) {
                        ToastUtil.showShort(context, "提交成功")
                        EventBus.getDefault().post(AddShopEvent())
                        finish()
                    }
                }
            })
    }

    /**
     * Uploads one base64 image. If type is "1", the returned path is appended to the gallery. Any
     * other type makes it the new logo and reloads iv_1.
     */
    fun UploadImg(base64:String?,type:String?){

        val params = OkClient.paramsInstance.params
        if (params != null) {
            params.put("base64Data",base64)
        }

        val instance = OkClient.instance
        if (context == null || params == null || instance == null) {
            return
        }

        instance.post2(params, "UserInfo/UploadImg", object : OkClient.EntityCallBack<NewServiceModel?>("UploadImg",context!!, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>?) {
                super.onSuccess(response)
                val getLon = response!!.body()
                if (getLon == null) {
                    return
                }

                if ("1" == getLon.status) {
                    val httpdecrypt = EncryptUtil.httpdecrypt(getLon.data)
                    // Drops the first and last character of the decrypted text. For example, a
                    // quoted value "a.jpg" becomes a.jpg. A null result becomes the string "null".
                    val substring = httpdecrypt?.substring(1, httpdecrypt.length -1).toString()
                    if (type == "1") {
                        // Uploads finish asynchronously and in any order. This check keeps the
                        // list at five even when several responses arrive after it is full.
                        if (mList.size < 5) mList.add(substring)
                        shopImageAdapter.setList(mList)
                    }else{
                        shopLogo = substring
                        GlideUtils.loadImage(context,shopLogo,findViewById(R.id.iv_1))
                    }

                }
            }
        })

    }

    /**
     * Shows an hour-and-minute wheel and writes the chosen time, formatted with format, into the
     * given TextView.
     */
    private fun showTimePickerDialog(textView: TextView) {
        val pvTime = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                val selectedTime = format.format(calendar.time)
                textView.text = selectedTime
            }
        })
            .setType(booleanArrayOf(false, false, false, true, true, false)) //年月日时分秒 的显示与否，不设置则默认全部显示
            .isDialog(false) //是否显示为对话框样式
            .setCancelColor(resources.getColor(R.color.text_color))
            .setSubmitColor(resources.getColor(R.color.red))
            .build()

        pvTime.show()
    }

    /**
     * Layout inflated for this screen.
     */
    override fun initLayout(): Int {
        return R.layout.activity_edit_shop
    }

    /**
     * Dispatches taps by view ID: pickers, the logo upload, submit with validation, back, region
     * selection and the map search.
     */
    override fun onClick(v: View?) {

        when(v?.id){

            R.id.tv_class -> {
                showClassPicker()
            }

            R.id.iv_2 -> {
                // Logo upload: one image at most, and type "2" routes the result to shopLogo.
                requestPermission("2",1)
            }

            R.id.tv_end_time -> {
                showTimePickerDialog(findViewById(R.id.tv_end_time))
            }

            R.id.tv_time_start -> {
                showTimePickerDialog(findViewById(R.id.tv_time_start))
            }

            R.id.tv_subsidy -> {
                showPicker()
            }

            // Checks the fields in order. The first one that is empty shows its toast and stops
            // the submit, so only one message appears per tap.
            R.id.tv_submit -> {

                if (findViewById<EditText>(R.id.et_name).text.isEmpty()){
                    ToastUtil.showShort(context,"请输入联系人姓名")
                    return
                }

                if (findViewById<EditText>(R.id.et_phone).text.isEmpty()) {
                    ToastUtil.showShort(context, "请输入联系电话")
                    return
                }

                if (findViewById<EditText>(R.id.et_shop_name).text.isEmpty()) {
                    ToastUtil.showShort(context, "请输入店铺名称")
                    return
                }

                if (cityName.isEmpty()){
                    ToastUtil.showShort(context,"请选择地区")
                    return
                }

                // detailArea and the tv_address_detail text are checked separately. The map event
                // sets both, but the text view can be emptied on its own only if it is editable.
                if (detailArea.isEmpty()) {
                    ToastUtil.showShort(context, "请选择详细地址")
                    return
                }

                if (findViewById<TextView>(R.id.tv_address_detail).text.isEmpty()) {
                    ToastUtil.showShort(context, "请输入详细地址")
                    return
                }

                if (subsidyRate.isEmpty()) {
                    ToastUtil.showShort(context, "请选择补贴比列")
                    return
                }

                if (findViewById<EditText>(R.id.et_content).text.isEmpty()) {
                    ToastUtil.showShort(context, "请输入店铺介绍")
                    return
                }

                if (codeValue.isEmpty()) {
                    ToastUtil.showShort(context, "请选择经营类目")
                    return
                }


                authenticateShop()

            }

            R.id.rel_fan -> finish()

            R.id.tv_address -> {
                KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_address))

                // Reads the bundled region list as one string. If reading fails, getJson returns
                // an empty string.
                val area = getJson(context!!, "china.json")
                print("")

                val gson = Gson()

                val element = JsonParser.parseString(area)
                val asJsonArray = element.asJsonArray
                val proviceList = arrayListOf<Province>()

                // Each array element is mapped to a Province for the popup.
                for (jsonElement in asJsonArray) {
                    val province = gson.fromJson(jsonElement, Province::class.java)
                    proviceList.add(province)
                }

                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(v, 2)
                // Hiding against the tapped view's window token dismisses any open keyboard before
                // the popup appears.
                imm.hideSoftInputFromWindow(v.windowToken, 0)

                // The popup is built once. Later taps reuse it, so the province list parsed on
                // later taps is not passed to it.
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
                            // A new region replaces the IDs loaded from the server. The city name
                            // becomes the one the map search uses next.
                            proId = mCurrentProviceNameID
                            cityId = mCurrentCityNameID
                            areaId = mCurrentAreaNameID
                            cityName = city.toString()
                            findViewById<TextView>(R.id.tv_address).text = "$provice $city $area"
                        }
                    }, proviceList)

                }

                menuWindow!!.showAtLocation(
                    findViewById<TextView>(R.id.tv_address),
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                    0,
                    0
                )
            }

            R.id.tv_map -> {

                // Both map and location SDK privacy flags are set before any location check or map
                // screen.
                TencentMapInitializer.setAgreePrivacy(true)
                TencentLocationManager.setUserAgreePrivacy(true)
                // The search opens only when this check returns true. A region must be chosen
                // first, because the city name limits the search.
                if (PermissionUtil.LOCATION(context)) {
                    if (cityName.isEmpty()){
                        ToastUtil.showShort(context, "请先选择地区")
                        return
                    }

                    // The MapEvent handler below is what fills the detail address and coordinates.
                    startActivity(Intent(context, SearchPOIActivity::class.java).putExtra("city",cityName).putExtra("first",true))
                }
            }
        }
    }

    /**
     * Reads an asset text file and joins its lines with no separator. On an IOException, the
     * partial text is cleared and an empty string is returned. Characters at or below a space are
     * trimmed from both ends.
     */
    private fun getJson(mContext: Context, fileName: String?): String {
        val stringBuilder = StringBuilder()
        //获取assets资源管理器
        val assetManager = mContext.assets
        try {
            //通过管理器打开文件并读取
            val bf = BufferedReader(InputStreamReader(assetManager.open(fileName!!)))
            bf.use {
                var line: String? = null
                while (true) {
                    if (bf.readLine().also { line = it } == null) break
                    stringBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            stringBuilder.delete(0, stringBuilder.length)
        }
        return stringBuilder.toString().trim { it <= ' ' }
    }

    /**
     * Runs on the main thread. It takes the chosen marker's snippet as the detail address and its
     * position as the latitude and longitude strings sent on submit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(mapEvent: MapEvent?) {
        mPoiMarker = mapEvent?.mPoiMarker
        detailArea = mPoiMarker!!.snippet
        latitude = mPoiMarker!!.position.latitude.toString()
        longitude = mPoiMarker!!.position.longitude.toString()
        findViewById<TextView>(R.id.tv_address_detail).text = detailArea
    }

    override fun onStart() {
        super.onStart() // 或onResume中注册
        // onStart runs on every return to the foreground. The check stops a second register call,
        // which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistering here stops events from reaching a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Asks for media, storage and camera permissions, then opens the image gallery. num caps how
     * many images can be picked, and type is passed through to UploadImg to choose gallery or
     * logo.
     */
    private fun requestPermission(type:String,num:Int){
        XXPermissions.with(this)
            .permission("android.permission.READ_MEDIA_IMAGES")
            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
            .permission("android.permission.CAMERA")
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // If any permission is refused, the user is sent to the app's settings page
                    // and the gallery does not open.
                    if (!all) {
                        ToastUtil.showShort(context, "请在应用权限中打开相机与存储的权限,否则会影响功能的正常使用")
                        PermissionSetPageManagement.goToSetting(this@UserEditShopActivity)
                        return
                    }

                    PictureSelector.create(this@UserEditShopActivity)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(2)
                        .setMaxSelectNum(num)
                        .forResult(object : OnResultCallbackListener<LocalMedia?> {
                            override fun onResult(result: ArrayList<LocalMedia?>?) {
                                // Each picked image with a real file path is scaled through
                                // BitmapManage and uploaded in its own request. Images are added
                                // to mList in the order the responses arrive.
                                for (i in result!!.indices) {
                                    if (!result[i]?.realPath.isNullOrEmpty()){
                                        UploadImg(BitmapManage.bitmapToString(result[i]!!.realPath,600,600),type)
                                    }
                                }
                            }

                            override fun onCancel() {}
                        })
                }
            })
    }

}
