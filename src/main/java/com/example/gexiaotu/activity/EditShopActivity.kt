/*
 * Lets a shop owner edit an existing shop's profile: on start it loads the shop's current details
 * from the server, fills the form and the picture grid, and then loads the category list so the
 * saved category's name can be shown. Values that are not read straight from text views live in
 * private fields. These are the region ids, coordinates, logo address, subsidy rate, category code
 * and picture addresses. The pickers, the gallery upload flow and the map search result arriving
 * over EventBus all update those fields. On confirm, onClick checks the required fields in a fixed
 * order, and authenticateShop posts every field. On success the screen posts an AddShopEvent and
 * closes.
 */
package com.example.gexiaotu.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopImageAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddShopEvent
import com.example.gexiaotu.event.MapEvent
import com.example.gexiaotu.model.GetBankDictBean
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopDetailModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideEngine
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.PermissionUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.BitmapManage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.SelectPopWindow
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.google.gson.Gson
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lzy.okgo.model.Response
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import com.tencent.tencentmap.mapsdk.maps.model.Marker

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered as click handler for its own views; the when in onClick routes each view id to a
 * picker, the gallery, the map search or the submit.
 */
class EditShopActivity : BaseActivity(), View.OnClickListener {


    /**
     * Short city name taken from the loaded shop's cityname; it must be non-empty before
     * submitting and before opening the map search, which receives it as the "city" extra.
     */
    private var cityName: String = ""
    /**
     * Snippet of the marker last picked on the map, shown as the detailed address.
     */
    private var detailArea: String = ""
    /**
     * Kept as strings, filled first from the loaded shop and replaced by onEvent when a map point
     * is picked; authenticateShop sends them unchanged.
     */
    private var latitude: String = ""
    private var longitude: String = ""
    /**
     * Region ids are copied from the loaded shop and sent back as they are; nothing on this screen
     * changes them.
     */
    private var proId: String? = null
    private var cityId: String? = null
    private var areaId: String? = null
    /**
     * Address of the shop logo, either the loaded one or the one returned by an upload; empty when
     * the shop had none.
     */
    private var shopLogo: String = ""
    /**
     * Plain number without the percent sign, e.g. "8" while the view shows "8%"; an empty value
     * blocks submitting.
     */
    private var subsidyRate: String = ""
    /**
     * Category code, set from the loaded shop and from the category picker, and matched against
     * classList to show the category's name.
     */
    private var codeValue: String = ""
    /**
     * Backing list of the subsidy picker, refilled each time the picker opens so a picked index
     * maps back to a rate.
     */
    private val subList = ArrayList<String>()
    /**
     * Formats picked times as 24-hour "HH:mm"; Locale.US keeps the digits ASCII whatever the
     * device language.
     */
    var format: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
    /**
     * Last marker received from the map search through onEvent.
     */
    private var mPoiMarker: Marker? = null
    /**
     * Wires the three-column picture grid and its add-picture footer before initListener, which
     * also starts loading the shop's data into that grid.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "修改店铺资料"
        val manager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = manager
        findViewById<RecyclerView>(R.id.recycler).adapter = shopImageAdapter
        shopImageAdapter.type = "2"
        shopImageAdapter.setFooterView(getFooterView())
        initListener()
    }

    private fun initListener() {
        // Only clicks on views with id cha are reported to the child click listener below.
        shopImageAdapter.addChildClickViewIds(R.id.cha)
        shopImageAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.cha -> {
                    // mList is the source of truth for pictures: the position indexes it directly,
                    // and the whole list is pushed back to the adapter so the grid and the later
                    // submit agree.
                    mList.removeAt(position)
                    shopImageAdapter.setList(mList)
                }

            }
        }
        // Loading starts only after the adapter is set, because the response fills mList and hands
        // it to this adapter.
        getShopInfo()
    }

    private var menuWindow: SelectPopWindow? = null
    /**
     * Offers subsidy rates 3 to 20; picking row index 5 gives "8", which is stored in subsidyRate
     * and shown as "8%".
     */
    private fun showPicker() {
        //隐藏键盘
        KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_subsidy))
        val list: MutableList<String> = mutableListOf<String>(
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20"
        )
        // subList is refilled before the picker is built because the select listener reads the
        // picked rate from it by index.
        subList.clear()
        subList.addAll(list)

        val pvOptions: OptionsPickerView<Any> =
            OptionsPickerBuilder(context, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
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
                .build<Any>()
        pvOptions.setNPicker(subList as MutableList<Any>?, null, null)
        pvOptions.show()
    }

    /**
     * Category names are taken from classList in the same order, so a picked index points at the
     * matching entry in classList. If the category request has not answered yet, the picker has no
     * rows.
     */
    private fun showClassPicker() {
        //隐藏键盘
        KeyBoardUtils.hideKeyboard(findViewById<TextView>(R.id.tv_subsidy))
        var timeList = ArrayList<String>()
        for (bean in classList) {
            timeList.add(bean.codeName.toString())
        }
        val pvOptions: OptionsPickerView<Any> =
            OptionsPickerBuilder(context, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // An index outside classList, as when the list is empty, is ignored and leaves
                    // the label and codeValue unchanged.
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
                .build<Any>()
        pvOptions.setNPicker(timeList as MutableList<Any>?, null, null)
        pvOptions.show()
    }

    /**
     * Addresses of the shop's pictures in grid order; these are what the submit sends as shop_pic1
     * to shop_pic5.
     */
    private val mList = ArrayList<String>()
    private var shopImageAdapter = ShopImageAdapter()
    private fun getFooterView(): View {
        val imageView = ImageView(context)
        // Square tile one third of the screen width, e.g. a 1080 px wide screen gives a 360 by 360
        // px tile.
        val width: Int = context!!.resources.displayMetrics.widthPixels / 3
        val height: Int = context!!.resources.displayMetrics.widthPixels / 3
        val stagger = LinearLayout.LayoutParams(width, height)
        stagger.setMargins(10, 10, 10, 10) //方形
        imageView.setImageResource(R.mipmap.edit_put_photo)
        imageView.layoutParams = stagger
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // mList never goes past five: the gallery limit is set to the number of free
                // slots, and UploadImg drops a picture that arrives when five are already listed.
                if (mList.size == 5) {
                    ToastUtil.showShort(context, "最多上传5张图片")
                    return
                }
                // Allows only as many picks as there are free slots, e.g. three listed pictures
                // allow two more; type "1" sends the uploads into mList.
                requestPermission("1", 5 - mList.size)
            }
        })
        return imageView
    }

    /**
     * Category entries from DtShop/GetShopClassType, used both by the category picker and to turn
     * codeValue into a name.
     */
    private val classList = ArrayList<GetBankDictBean>()


    /**
     * Called from getShopInfo once codeValue has been set, so the loop below can find the saved
     * category and show its name. The response data is decrypted with EncryptUtil, parsed as a
     * JSON array of GetBankDictBean and appended to classList.
     */
    fun getShopClassType() {
        val params = OkClient.paramsInstance.params
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params, "DtShop/GetShopClassType",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetShopClassType",
                        it, NewServiceModel::class.java
                    ) {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            response.body()?.let {
                                // Status "1" marks success; any other status leaves classList and
                                // the category label as they were.
                                if ("1" == it.status) {
                                    val data = EncryptUtil.httpdecrypt(it.data)
                                    val gson = Gson()
                                    classList.addAll(
                                        gson.fromJson(data, Array<GetBankDictBean>::class.java).toList()
                                    )
                                    for (bean in classList) {
                                        if (codeValue == bean.codeValue) {
                                            findViewById<TextView>(R.id.tv_class).text =
                                                bean.codeName

                                        }
                                    }
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Fetches the shop from DtShop/GetShopInfo, decrypts and parses it into ShopDetailModel, then
     * fills the visible fields and the private state that authenticateShop later sends. On any
     * status other than "1", nothing is filled and the category list is not requested.
     */
    private fun getShopInfo() {
        val params = OkClient.paramsInstance.params
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params, "DtShop/GetShopInfo",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetShopInfo",
                        it, NewServiceModel::class.java
                    ) {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            response.body()?.let {
                                if ("1" == it.status) {
                                    val data = EncryptUtil.httpdecrypt(it.data)
                                    val shopDetailModel =
                                        Gson().fromJson(data, ShopDetailModel::class.java)

                                    findViewById<EditText>(R.id.et_name).setText(shopDetailModel.linkname)
                                    findViewById<EditText>(R.id.et_phone).setText(shopDetailModel.telephone)
                                    findViewById<EditText>(R.id.et_shop_name).setText(shopDetailModel.shop_name)
                                    findViewById<TextView>(R.id.tv_address).text =
                                        shopDetailModel.cityname
                                    findViewById<TextView>(R.id.tv_time_start).text =
                                        shopDetailModel.open_time
                                    findViewById<TextView>(R.id.tv_end_time).text =
                                        shopDetailModel.close_time
                                    findViewById<TextView>(R.id.tv_subsidy).text =
                                        shopDetailModel.subsidy_rate + "%"
                                    findViewById<TextView>(R.id.tv_address_detail).text =
                                        shopDetailModel.address
                                    findViewById<EditText>(R.id.et_content).setText(shopDetailModel.shopAbout)
                                    // codeValue must be set before getShopClassType is called at
                                    // the end of this block, since that call matches the category
                                    // name against it.
                                    codeValue = shopDetailModel.shop_class.toString()

                                    proId = shopDetailModel.province
                                    cityId = shopDetailModel.city
                                    areaId = shopDetailModel.district
                                    subsidyRate = shopDetailModel.subsidy_rate.toString()
                                    latitude = shopDetailModel.latitude.toString()
                                    longitude = shopDetailModel.longitude.toString()


                                    // Each non-empty picture field adds one entry, so empty slots
                                    // are skipped and later ones move up, e.g. pictures in slots 1
                                    // and 3 become mList indices 0 and 1.
                                    if (shopDetailModel.shop_pic1!!.isNotEmpty()) {
                                        mList.add(shopDetailModel.shop_pic1.toString())
                                    }
                                    if (shopDetailModel.shop_pic2!!.isNotEmpty()) {
                                        mList.add(shopDetailModel.shop_pic2.toString())
                                    }
                                    if (shopDetailModel.shop_pic3!!.isNotEmpty()) {
                                        mList.add(shopDetailModel.shop_pic3.toString())
                                    }
                                    if (shopDetailModel.shop_pic4!!.isNotEmpty()) {
                                        mList.add(shopDetailModel.shop_pic4.toString())
                                    }
                                    if (shopDetailModel.shop_pic5!!.isNotEmpty()) {
                                        mList.add(shopDetailModel.shop_pic5.toString())
                                    }

                                    // A missing logo becomes an empty string, so it is sent back
                                    // as empty on submit.
                                    shopLogo = shopDetailModel.shop_logo ?: ""


                                    if (shopDetailModel.cityname!!.isNotEmpty()) {
                                        // Keeps what stands before the first "市" and after the
                                        // province (省 or 自治区) in the loaded city name, e.g.
                                        // "广州市天河区" gives "广州", "黑龙江省哈尔滨市" "哈尔滨". cityName
                                        // is what the submit check and the map search depend on.
                                        val end = shopDetailModel.cityname!!.indexOf("市")
                                        cityName = if (end < 0) shopDetailModel.cityname!! else shopDetailModel.cityname!!.substring(0, end).substringAfterLast("省").substringAfterLast("区")
                                    }

                                    GlideUtils.loadImage(
                                        context,
                                        shopDetailModel.shop_logo,
                                        findViewById(R.id.iv_1)
                                    )
                                    // The grid is refreshed once, after all five picture fields
                                    // have been checked.
                                    shopImageAdapter.setList(mList)
                                    getShopClassType()
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Sends the edited shop to DtShop/EditShopInfo. Text fields are read from the views at submit
     * time. Region ids, logo, rate, category and coordinates come from the fields set by loading,
     * the pickers, uploads and the map.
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
            params.put("shop_class", codeValue)
        }
        if (params != null) {
            params.put("latitude", latitude)
            params.put("longitude", longitude)
        }

        // Each of the five picture keys is sent; slots beyond mList are empty strings, e.g. two
        // pictures leave shop_pic3 to shop_pic5 empty.
        if (params != null) {
            for (i in 0..4) {
                params.put("shop_pic${i + 1}", if (i < mList.size) mList[i] else "")
            }
        }
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params, "DtShop/EditShopInfo",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "EditShopInfo",
                        it, NewServiceModel::class.java
                    ) {
                        @SuppressLint("SetTextI18n")
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            response.body()?.let {
                                if ("1" == it.status) {
                                    ToastUtil.showShort(context, "提交成功")
                                    // Posted before finish, so subscribers to AddShopEvent receive
                                    // it as this screen closes.
                                    EventBus.getDefault().post(AddShopEvent())
                                    finish()
                                }
                            }
                        }
                    })
            }
        }

    }

    /**
     * Uploads one base64 image to DtShop/UploadImg and stores the address the server returns. Type
     * "1" adds it to the picture grid; any other type, as the logo tap's "2", replaces shopLogo
     * and reloads the logo view. Each picked image calls this separately, so pictures join mList
     * as their responses arrive.
     */
    fun UploadImg(base64: String, type: String) {
        val params = OkClient.paramsInstance.params
        if (params != null) {
            params.put("base64Data", base64)
        }
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post(params, "DtShop/UploadImg",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "UploadImg",
                        it, NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>) {
                            super.onSuccess(response)
                            response.body()?.let {
                                if ("1" == it.status) {
                                    // the decrypted payload is wrapped in quotes; strip them
                                    val decrypted = EncryptUtil.httpdecrypt(it.data)
                                    val data =
                                        decrypted?.substring(1, decrypted.length - 1)
                                            .toString()
                                    if (type == "1") {

                                        if (mList.size < 5) mList.add(data)

                                        shopImageAdapter.setList(mList)
                                    } else {
                                        shopLogo = data
                                        GlideUtils.loadImage(
                                            context,
                                            shopLogo,
                                            findViewById(R.id.iv_1)
                                        )
                                    }

                                }
                            }
                        }
                    })
            }
        }
    }


    /**
     * Shows an hour and minute picker and writes the picked time into the given view, e.g. 9:05 PM
     * as "21:05". That text is what authenticateShop sends as open_time or close_time.
     */
    private fun showTimePickerDialog(textView: TextView) {
        val builder: TimePickerBuilder = TimePickerBuilder(context, object : OnTimeSelectListener {

            override fun onTimeSelect(date: Date, v: View?) {
                val calendar: Calendar = Calendar.getInstance()
                calendar.time = date
                textView.text = format.format(calendar.time)
            }
        })
            .setType(booleanArrayOf(false, false, false, true, true, false))
            .isDialog(false)
            .setCancelColor(ContextCompat.getColor(context!!, R.color.text_color))
            .setSubmitColor(ContextCompat.getColor(context!!, R.color.red))
        builder.build().show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_setting -> finish()

            // The logo allows a single pick, and type "2" makes UploadImg treat the result as the
            // logo.
            R.id.iv_1 -> requestPermission("2", 1)
            R.id.tv_time_start -> showTimePickerDialog(findViewById(R.id.tv_time_start))

            R.id.tv_end_time -> showTimePickerDialog(findViewById(R.id.tv_end_time))

            R.id.tv_subsidy -> showPicker()
            R.id.tv_class -> showClassPicker()

            // Checks run in this order and stop at the first missing value with a toast; the open
            // and close times and the coordinates are not checked.
            R.id.btn_confirm -> {
                if (findViewById<EditText>(R.id.et_name).text.isEmpty()) {
                    ToastUtil.showShort(context, "请输入联系人姓名")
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
                // cityName is filled only from the loaded shop's city name, so a shop loaded with
                // an empty city name cannot be submitted from this screen.
                if (cityName.isEmpty()) {
                    ToastUtil.showShort(context, "请选择地区")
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

            R.id.tv_map -> {
                // The map and location libraries are told the user agreed to their privacy terms
                // before the location check and the search screen use them.
                TencentMapInitializer.setAgreePrivacy(true)
                TencentLocationManager.setUserAgreePrivacy(true)
                // When PermissionUtil.LOCATION returns false, this tap does nothing more.
                if (PermissionUtil.LOCATION(context)) {
                    if (cityName.isEmpty()) {
                        ToastUtil.showShort(context, "请先选择地区")
                        return
                    }
                    // The picked point comes back as a MapEvent handled by onEvent, not as an
                    // activity result.
                    startActivity(
                        Intent(context, SearchPOIActivity::class.java).putExtra(
                            "city",
                            cityName
                        ).putExtra("first", true)
                    )
                }
            }

        }
    }


    /**
     * Reads an asset text file line by line and joins the lines without line breaks, then trims
     * the result. An IOException yields an empty string, while a null fileName throws, since that
     * is not an IOException.
     */
    private fun getJson(mContext: Context, fileName: String?): String {
        val stringBuilder = java.lang.StringBuilder()
        val assetManager = mContext.assets
        try {
            val bf = BufferedReader(
                InputStreamReader(
                    assetManager.open(fileName!!)
                )
            )
            bf.use {
                var line: String? = ""
                while (bf.readLine().also { line = it } != null) {
                    stringBuilder.append(line)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            // Drops any partly read text, so a read failure gives an empty result rather than half
            // a file.
            stringBuilder.delete(0, stringBuilder.length)
        }
        return stringBuilder.toString().trim()
    }

    /**
     * Delivered on the main thread, so it can update the view directly. It replaces the loaded
     * coordinates with the picked marker's position and shows the marker's snippet as the detailed
     * address; region ids and cityName stay as loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MapEvent?) {
        mPoiMarker = event?.mPoiMarker
        detailArea = mPoiMarker!!.snippet
        latitude = mPoiMarker!!.position.latitude.toString()
        longitude = mPoiMarker!!.position.longitude.toString()
        findViewById<TextView>(R.id.tv_address_detail).text = detailArea
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen returns to the front, and EventBus refuses to register
        // the same subscriber twice, hence the check. Registration lasts until onDestroy, so a
        // MapEvent posted while the search screen is on top still arrives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for permission to read images, then opens a multi-select gallery capped at num. Each
     * picked image with a real path is converted by BitmapManage.bitmapToString and passed to
     * UploadImg with the same type; entries without a path are skipped. A denial shows a toast and
     * opens the app's settings page.
     */
    private fun requestPermission(type: String, num: Int) {
        // From API 33 images are read under READ_MEDIA_IMAGES instead of the storage permissions,
        // so the two branches differ only in the permission asked.
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionsUtil.requestPermission(context, object : PermissionListener {
                override fun permissionGranted(permission: Array<String>) {
                    PictureSelector.create(context)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                        .setMaxSelectNum(num)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia?>?) {
                                for (i in result!!.indices) {
                                    if (result[i]?.realPath.isNullOrEmpty()) {
                                        continue;
                                    }
                                    UploadImg(
                                        BitmapManage.bitmapToString(
                                            result[i]!!.realPath,
                                            600,
                                            600
                                        ), type
                                    )
                                }
                            }

                            override fun onCancel() {
                            }
                        })
                }

                override fun permissionDenied(permission: Array<String>) {
                    ToastUtil.showShort(context, "用户拒绝了存储权限")
                    PermissionsUtil.gotoSetting(context!!)
                }
            },
                Manifest.permission.READ_MEDIA_IMAGES
            )
        } else {
            PermissionsUtil.requestPermission(context, object : PermissionListener {
                override fun permissionGranted(permission: Array<String>) {
                    PictureSelector.create(context)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(GlideEngine.createGlideEngine())
                        .setSelectionMode(SelectModeConfig.MULTIPLE)
                        .setMaxSelectNum(num)
                        .forResult(object : OnResultCallbackListener<LocalMedia> {
                            override fun onResult(result: ArrayList<LocalMedia?>?) {
                                for (i in result!!.indices) {
                                    if (result[i]?.realPath.isNullOrEmpty()) {
                                        continue;
                                    }
                                    UploadImg(
                                        BitmapManage.bitmapToString(
                                            result[i]!!.realPath,
                                            600,
                                            600
                                        ), type
                                    )
                                }
                            }

                            override fun onCancel() {
                            }
                        })
                }

                override fun permissionDenied(permission: Array<String>) {
                    ToastUtil.showShort(context, "用户拒绝了存储权限")
                    PermissionsUtil.gotoSetting(context!!)
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }


    }

    override fun initLayout(): Int {
        return R.layout.activity_edit_shop
    }

}
