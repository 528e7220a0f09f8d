/*
 * Shows a paged list of shops in two tabs, where tab 0 loads the user's own shops and any other
 * tab loads team shops, with a search filter, load-more paging and per-row actions. Every reload
 * path follows the same order: reset count to 1, clear mList, push the empty list to the adapter,
 * then call loadData. loadData sends shopType, count and shopName, and appends the decrypted page
 * to mList. loadSeq drops responses from requests that a newer load has replaced. A separate
 * request fills the tab titles with counts, a QR scan binds a code to the tapped shop, and a
 * BankCardEvent also triggers a reload.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MyShopListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.BankCardEvent
import com.example.gexiaotu.model.MyShopListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopListNumModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyShopListActivity : BaseActivity() {
    /**
     * The selected tab position. 0 picks GetMyShopList and any other value picks GetTeamShopList;
     * it is also given to the adapter as a string.
     */
    private var shopType = 0
    val mList = ArrayList<MyShopListModel>()
    var mAdapter: MyShopListAdapter = MyShopListAdapter()
    /**
     * True when the last page came back with exactly 10 items, which lets load-more ask for the
     * next page.
     */
    var start = true
    /**
     * The page number sent as pageIndex. It starts at 1, load-more increases it, and every refresh
     * sets it back to 1.
     */
    private var count = 1
    /**
     * Set when the bind icon is tapped and read later in the scan callback, because the scan
     * result carries only the scanned text.
     */
    var shopId = ""
    /**
     * The trimmed search text sent as shop_name. It stays applied across tab switches until the
     * next search replaces it.
     */
    private var shopName = ""
    /**
     * Raised by each loadData call. For example, a search starts request 3 while page request 2 is
     * still pending; when 2 returns, 2 != 3, so its items are not added to the new list.
     */
    private var loadSeq = 0
    //扫码后确认绑定二维码
    private val barcodeLauncher: ActivityResultLauncher<ScanOptions> =
        registerForActivityResult(
            ScanContract()
        ) { result ->
            if (result.contents == null) {
                // Null contents means nothing was read. A null original intent is treated as the
                // user cancelling the scan.
                val originalIntent = result.originalIntent
                if (originalIntent == null) {
                    ToastUtil.showShort(context, "取消扫码")
                } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                    ToastUtil.showShort(context, "Cancelled due to missing camera permission")
                }
            } else if (result.contents.contains("=")) {
                // Text that has no "=" is ignored. Otherwise the text is split on "=" and the
                // second piece is used as the code, so "a=XYZ" gives "XYZ".
                val contents = result.contents
                val list = contents.split("=")
                // The dialog shows the code, and binding runs only from clickOk, using the shopId
                // saved when the bind icon was tapped.
                ViewUtils.showBindCodeDialog(
                    context, false,
                    list[1], object :
                        ViewUtils.OnTipsDialogClickCallback {
                        override fun clickOk() {
                            bindShopQrcode(shopId, list[1])
                        }
                    })
            }
        }
    /**
     * Wires the back button and title, attaches the adapter with the current type before the first
     * load, then starts the tab-count request and the page-1 request.
     */
    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_title).text = "我的店铺"
        findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter=mAdapter
        mAdapter.setType(shopType.toString())
        // Runs apart from the list load, so the tab titles may fill in before or after the list
        // does.
        myShopListNums()
        loadData()
        initListener()
    }

    /**
     * Registers the search, tab, row-action and load-more handlers. All of them share the paging
     * state above.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // Clears the list and resets to page 1 before loading, so search results replace the
            // old rows instead of being added after them.
            shopName = findViewById<EditText>(R.id.et_search).text.toString().trim()
            count = 1
            mList.clear()
            mAdapter.setList(mList)
            loadData()
        }
        findViewById<com.google.android.material.tabs.TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Switching tabs reloads page 1 for the list chosen by the new position and gives the
            // tab's custom view the selected style.
            override fun onTabSelected(tab: TabLayout.Tab) {
                count = 1
                mList.clear()
                mAdapter.setList(mList)
                shopType = tab.position
                mAdapter.setType(shopType.toString())
                loadData()
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_white_corner_35)
                tab.customView?.findViewById<TextView>(R.id.tab_text)
                    ?.setTextColor(Color.parseColor("#333333"))
            }

            // The custom views are set up only by the myShopListNums response, so before it
            // arrives customView is null and these styling calls do nothing.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tab_text)?.setBackgroundResource(R.drawable.shape_solid_null)
                tab.customView?.findViewById<TextView>(R.id.tab_text)
                    ?.setTextColor(Color.parseColor("#999999"))
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Only these view ids inside a row are sent to the child-click listener below.
        mAdapter.addChildClickViewIds(
            R.id.iv_shop_add,
            R.id.iv_shop_edit,
            R.id.iv_shop_bind,
            R.id.btn_shop_share,
            R.id.ll_commission,
            R.id.btn_share_splits
        )
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Each action opens a screen with the row's id. UserAddShopActivity and
                // PartakeActivity receive it as "shop_id", and the other screens receive it as
                // "s_id".
                when (view.id) {
                    R.id.iv_shop_add -> startActivity(
                        Intent(
                            context,
                            UserAddShopActivity::class.java
                        ).putExtra("shop_id", mList[position].id)
                    )

                    R.id.iv_shop_edit -> startActivity(
                        Intent(
                            context,
                            SetRightsActivity::class.java
                        ).putExtra("s_id", mList[position].id)
                    )

                    R.id.btn_shop_share -> startActivity(
                        Intent(
                            context,
                            ShareCommissionActivity::class.java
                        ).putExtra("s_id", mList[position].id)
                    )

                    R.id.ll_commission -> startActivity(
                        Intent(
                            context,
                            ChartActivity::class.java
                        ).putExtra("s_id", mList[position].id)
                    )
                    R.id.btn_share_splits -> startActivity(
                        Intent(
                            context,
                            PartakeActivity::class.java
                        ).putExtra("shop_id", mList[position].id)
                    )
                    // Saves the row id before the scanner opens, because barcodeLauncher's
                    // callback cannot see the position.
                    R.id.iv_shop_bind -> {
                        shopId = mList[position].id.toString()
                        val options = ScanOptions()
                            .setOrientationLocked(false)
                            .setCaptureActivity(CustomScannerActivity::class.java)
                        barcodeLauncher.launch(options)
                    }
                }
            }

        })
        // After a full page the next page is requested. After a short page, loadMoreEnd is called
        // and count does not change.
        mAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                if (start) {
                    count++
                    loadData()
                } else {
                    mAdapter.loadMoreModule.loadMoreEnd()
                }
            }

        })
    }

    /**
     * Fetches the shop counts. When status is "1" it decrypts and parses them, then gives every
     * tab the tab_text layout. Tab 0 shows the own count with selected styling, and every other
     * tab shows the team count.
     */
    private fun myShopListNums() {
        val params = OkClient.paramsInstance.params
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(params, "UserInfo/MyShopListNums", object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "MyShopListNums",
                        it,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        val body = response.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                val httpdecrypt = EncryptUtil.httpdecrypt(body.data)
                                val shopNumModel = Gson().fromJson(httpdecrypt, ShopListNumModel::class.java)
                                // Runs once per tab currently in the TabLayout. Each pass looks
                                // the layout up again by id.
                                for (i in 0 until findViewById<TabLayout>(R.id.tl_tab).tabCount) {
                                    findViewById<TabLayout>(R.id.tl_tab).getTabAt(i)
                                        ?.setCustomView(R.layout.tab_text)
                                    if (i == 0) {
                                        findViewById<TabLayout>(R.id.tl_tab).getTabAt(0)?.customView?.findViewById<TextView>(
                                            R.id.tab_text
                                        )?.text = "我的商家(${shopNumModel.nums_my})"
                                        findViewById<TabLayout>(R.id.tl_tab).getTabAt(0)?.customView?.findViewById<TextView>(
                                            R.id.tab_text
                                        )?.setBackgroundResource(R.drawable.shape_solid_white_corner_35)
                                        findViewById<TabLayout>(R.id.tl_tab).getTabAt(0)?.customView?.findViewById<TextView>(
                                            R.id.tab_text
                                        )?.setTextColor(Color.parseColor("#333333"))
                                    } else {
                                        findViewById<TabLayout>(R.id.tl_tab).getTabAt(i)?.customView?.findViewById<TextView>(
                                            R.id.tab_text
                                        )?.text = "团队商家(${shopNumModel.nums_team})"
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    //绑定二维码
    fun bindShopQrcode(shopId: String, sq_id: String) {
        // Shows the loading dialog, then posts the scanned code as qrcode together with shop_id.
        // The dialog is dismissed inside onSuccess.
        getLoadingDialog()?.show()
        val params = OkClient.paramsInstance.params
        params?.put("qrcode", sq_id)
        params?.put("shop_id", shopId)
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(params,  "Shop/BindQrcodeByCode", object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "BindQrcodeByCode",
                        it,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        getLoadingDialog()?.dismiss()
                        val body = response.body()
                        if (body != null) {
                            // Only status "1" counts as a successful bind. In that case a toast is
                            // shown and the list reloads from page 1 so the bound state appears.
                            if ("1" == body.status) {
                                ToastUtil.showShort(context, "绑定成功")
                                count = 1
                                mList.clear()
                                mAdapter.setList(mList)
                                loadData()
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Loads one page of 10 for the current tab, page number and search text, then adds it to
     * mList.
     */
    fun loadData() {
        var method = ""
        method = if (shopType == 0) {
            "GetMyShopList"
        } else {
            "GetTeamShopList"
        }
        val params = OkClient.paramsInstance.params
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        params?.put("shop_name", shopName)
        // Saves this request's number so the callbacks can tell whether a newer load has started
        // since.
        val seq = ++loadSeq
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(params, "UserInfo/$method", object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        method,
                        it,
                        NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>) {
                        super.onSuccess(response)
                        // A newer request has started since this one, so this response is ignored
                        // to avoid appending old data.
                        if (seq != loadSeq) return
                        val body = response.body()
                        if (null != body && "1" == body.status) {
                            val httpdecrypt = EncryptUtil.httpdecrypt(body.data)
                            // The decrypted text is parsed as a JSON array of shops and converted
                            // to a list.
                            val myShopListModel: List<MyShopListModel> = Gson().fromJson(httpdecrypt, Array<MyShopListModel>::class.java).toMutableList()
                            mList.addAll(myShopListModel)
                            // For example, 7 items sets start to false, so the next load-more
                            // ends. Exactly 10 items on the last page leads to one more request.
                            start = myShopListModel.size == 10
                            mAdapter.setList(mList)
                        } else {
                            // A missing body or a status other than "1" replaces count with what
                            // failPage returns for the current page.
                            count = mAdapter.loadMoreModule.failPage(count)
                        }
                    }

                    // Network or parse errors are handled the same way as a bad status, after the
                    // same stale-request check.
                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        if (seq != loadSeq) return
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_shop_list
    }

    /**
     * Runs on the main thread because it resets the adapter and starts a reload from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BankCardEvent) {
        count = 1
        mList.clear()
        mAdapter.setList(mList)
        loadData()
    }
    override fun onStart() {
        super.onStart()
        // onStart runs every time the activity becomes visible, so the isRegistered check stops
        // EventBus from being given this same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here means events still arrive while the activity is stopped in the
        // background.
        EventBus.getDefault().unregister(this)
    }
}
