/*
 * Shows a paged list of shops that can be filtered by keyword, sort order and region. initData
 * reads the title, region ids and city name from the intent, sets up the list and refresh layout,
 * then makes the first request. Every later request goes through getShopList, which posts the
 * current field values and appends the returned page to shopLint. Refresh, search, the sort popup
 * and the region dialog each set count back to 1 and clear shopLint before calling it. Load-more
 * only raises count, and getShopList resets the start flag from how full each page is.
 */
package com.example.gexiaotu.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MainShopListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.MainShopListBean
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.DeviceUtils
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.KeyBoardUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.dialog.ChooseAddressDialog
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * getShopList reads the fields below on every request, so a handler must update them before it
 * calls getShopList.
 */
class UserShoppingActivity : BaseActivity() {
    //是否加载更多
    var start = true
    //页数
    var count = 1
    //关键字
    private var keyword = ""
    //排序方式 1为推荐排序 2为距离排序
    var sort = "1"
    //经度 纬度
    private var lng = ""
    private var lat = ""
    //省市区id
    private var provinceId = ""
    var cityId = ""
    var areaId = ""
    //门店列表数据
    var shopLint = arrayListOf<MainShopListBean>()
    //门店列表适配器
    var shopAdapter = MainShopListAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_user_shopping
    }

    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = intent.getStringExtra("title")

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        //设置经纬度
        lng = "${getBaseLng()}"
        // The coordinates are read once, as text, and every later request reuses them.
        lat = "${getBaseLat()}"
        // A missing extra becomes an empty string.
        provinceId = intent.getStringExtra("provinceId") ?: ""
        cityId = intent.getStringExtra("cityId") ?: ""
        areaId = intent.getStringExtra("areaId") ?: ""
        val tvCity = findViewById<TextView>(R.id.tv_city)
        tvCity.text = intent.getStringExtra("cityName")
        //门店列表
        findViewById<RecyclerView>(R.id.recycler_shop).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler_shop).adapter = shopAdapter
        shopAdapter.type = "2"
        // The empty layout appears whenever shopLint holds no shops, for example after a search
        // that matches nothing.
        shopAdapter.setEmptyView(R.layout.layout_empty)
        //下拉刷新样式
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshHeader(ClassicsHeader(getContext()))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshFooter(ClassicsFooter(getContext()))
        getShopList()
        initListener()
    }

    private fun initListener() {
        //刷新和加载更多
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Clearing the box first makes keyword empty, so a pull-to-refresh also drops any
            // active search filter.
            findViewById<EditText>(R.id.et_search).text.clear()
            keyword = findViewById<EditText>(R.id.et_search).text.toString()
            count = 1
            shopLint.clear()
            count = 1
            getShopList()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // start is false once a page came back with fewer than 10 shops. The footer is then
            // closed without a request.
            if (!start) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
            } else {
                // The page is raised before the request. onError lowers it again if the request
                // fails.
                count += 1
                getShopList()
            }
        }
        //搜索
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard is hidden for any editor action, not only for search.
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_search))
                // Only the search action starts a query. Returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // 隐藏键盘
                    imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    keyword = findViewById<EditText>(R.id.et_search).text.toString()
                    count = 1
                    shopLint.clear()
                    getShopList()
                    return true
                }
                return false
            }
        })
        //排序方式
        findViewById<LinearLayout>(R.id.ll_sort).setOnClickListener {
            showSortPop()
        }
        //城市
        findViewById<LinearLayout>(R.id.ll_city).setOnClickListener {
            // The dialog opens with the current city and area preselected.
            val fragmentDialog = ChooseAddressDialog.Builder()
                .city(cityId)
                .area(areaId)
                .build()
            //设置是否能够被取消
            fragmentDialog.isCancelable = true
            fragmentDialog.show(supportFragmentManager, "fragmentDialog")
            fragmentDialog.setOnButtonClickListener(object : ChooseAddressDialog.OnButtonClickListener {
                override fun onButtonClick(city: String, cityName: String, area: String, areaName: String) {
                    // An empty area means a whole city was chosen, so the label shows the city
                    // name. areaId then becomes empty and is sent as an empty district.
                    if (area == ""){
                        findViewById<TextView>(R.id.tv_city).text = cityName
                    }else{
                        findViewById<TextView>(R.id.tv_city).text = areaName
                    }
                    // Only city and area change here. provinceId keeps the value taken from the
                    // intent.
                    cityId = city
                    areaId = area
                    count = 1
                    shopLint.clear()
                    getShopList()
                }
            })
        }
        //点击
        shopAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                startActivity(
                    Intent(getContext(),MainShopDetailActivity::class.java)
                        .putExtra("s_id",shopAdapter.getItem(position).id)
                )
            }
        })
    }

    //选择排序的pop
    fun showSortPop() {
        KeyBoardUtils.hideKeyboard(findViewById<LinearLayout>(R.id.ll_sort))
        val addPop = PopupWindow()
        addPop.contentView = layoutInflater.inflate(R.layout.layout_sort_pop, null)
        // The popup is the screen width minus 100 pixels. For example, a 1080-pixel-wide screen
        // gives a 980-pixel popup.
        addPop.width = DeviceUtils.getScreenWidth(getContext()!!) - 100
        addPop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        addPop.isFocusable = true
        // A new PopupWindow is inflated on every call, so these colour changes last only for the
        // popup shown now.
        val tv1 = addPop.contentView.findViewById<TextView>(R.id.tv1)
        val tv2 = addPop.contentView.findViewById<TextView>(R.id.tv2)
        tv1.setOnClickListener {
            // Sort "1" is the recommended order and "2" is by distance. The label, highlight and
            // request all follow the tapped option.
            sort = "1"
            findViewById<TextView>(R.id.tv_sort).text = "推荐排序"
            tv1.setTextColor(Color.parseColor("#F16706"))
            tv2.setTextColor(Color.parseColor("#333333"))
            count = 1
            shopLint.clear()
            getShopList()
            addPop.dismiss()
        }
        tv2.setOnClickListener {
            sort = "2"
            findViewById<TextView>(R.id.tv_sort).text = "距离排序"
            tv1.setTextColor(Color.parseColor("#333333"))
            tv2.setTextColor(Color.parseColor("#F16706"))
            count = 1
            shopLint.clear()
            getShopList()
            addPop.dismiss()
        }
        // view_all is shown behind the popup while it is open and hidden again by the dismiss
        // listener.
        findViewById<View>(R.id.view_all).visibility = View.VISIBLE
        addPop.showAtLocation(
            findViewById<LinearLayout>(R.id.ll_sort), Gravity.CENTER, 0, 0
        )
        addPop.setOnDismissListener {
            findViewById<View>(R.id.view_all).visibility = View.GONE
        }
    }

    //获取门店列表
    fun getShopList() {
        // Every filter is written on each call, so the request always carries the current keyword,
        // sort, region and page.
        val httpParams = OkClient.paramsInstance.params
        httpParams?.put("pageIndex", count)
        // The page size is fixed at 10, and onSuccess compares each result against this size to
        // decide whether more pages exist.
        httpParams?.put("pageCount", "10")
        httpParams?.put("keyword", keyword)
        httpParams?.put("sort", sort)
        // shop_class is read from the intent each time, so it stays the same for the life of this
        // screen.
        httpParams?.put("shop_class", intent.getStringExtra("shop_class"))
        httpParams?.put("province", provinceId)//省市区id
        httpParams?.put("district", areaId)//省市区id
        httpParams?.put("lng", lng)
        httpParams?.put("lat", lat)
        httpParams?.put("city", cityId)//市id
        val context = getContext()
        if (context != null && httpParams != null) {
            OkClient.instance?.post2(httpParams, "index/GetShopListByClass", object : OkClient.EntityCallBack<NewServiceModel>("GetShopListByClass", context, NewServiceModel::class.java) {
                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // Rolling back lets the next load-more retry the same page. For example, if
                    // page 3 fails, count drops to 2 and the next load-more asks for page 3 again.
                    // Page 1 is never lowered.
                    if (count > 1) count -= 1
                }
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    // One callback serves both pull-to-refresh and load-more, so both indicators
                    // are closed here and in the error callback.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    val body = response!!.body()
                    // Only status "1" updates the list. Any other status, or a null body, leaves
                    // the shown shops as they were.
                    if (body != null && "1" == body.status) {
                        // The data field is passed through EncryptUtil.httpdecrypt, and the result
                        // is parsed as a JSON array of shops.
                        val data = EncryptUtil.httpdecrypt(body.data)
                        val data1 = Gson().fromJson(data, Array<MainShopListBean>::class.java).toMutableList()
                        // Handlers clear shopLint whenever they reset count to 1, so page 1
                        // replaces the list and later pages are appended.
                        shopLint.addAll(data1)
                        // A full page means another page may exist. With 10 shops start stays
                        // true, and with 7 it becomes false, which stops further load-more
                        // requests.
                        start = data1.size == 10
                        // The adapter receives the whole accumulated list, not only the new page.
                        shopAdapter.setList(shopLint)
                    }
                }
            })
        }
    }
}
