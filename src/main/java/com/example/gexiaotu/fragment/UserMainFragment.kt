/*
 * Builds the user home screen: a paged strip of rebate tasks, an image banner, and a list of
 * group-buying products that supports pull-to-refresh and load-more. initData wires the lists and
 * then starts three independent requests through OkClient, and each response callback fills its
 * own view. Only the product list keeps paging state, in count and start, which the refresh and
 * load-more listeners and getShopList's callbacks read and update together. Header buttons open
 * other screens, run a camera-permission check before QR scanning, or check a Taobao publisher
 * binding through the Baichuan SDK. Scan results come back through barcodeLauncher, which routes
 * on the scanned text.
 */
package com.example.gexiaotu.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.alibaba.baichuan.trade.common.utils.AlibcLogger
import com.alibaba.fastjson.JSONArray
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.CustomScannerActivity
import com.example.gexiaotu.activity.GetCouponsActivity
import com.example.gexiaotu.activity.MainShopDetailActivity
import com.example.gexiaotu.activity.MainTaskActivity
import com.example.gexiaotu.activity.PayCashActivity
import com.example.gexiaotu.activity.PinListActivity
import com.example.gexiaotu.activity.PinShopDetailActivity
import com.example.gexiaotu.activity.SelectActivity
import com.example.gexiaotu.activity.ShopBuyOrderActivity
import com.example.gexiaotu.activity.TbShopActivity
import com.example.gexiaotu.activity.UserRuleDetailActivity
import com.example.gexiaotu.adapter.ImageAdapter
import com.example.gexiaotu.adapter.MainTaskAdapter
import com.example.gexiaotu.adapter.PinShopListAdapter
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.model.BannerModel
import com.example.gexiaotu.model.CheckTaobaoModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PinListModel
import com.example.gexiaotu.model.UserMainTaskModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.HorizontalPageLayoutManager
import com.example.gexiaotu.myUtils.PagingScrollHelper
import com.example.gexiaotu.myUtils.PermissionInterceptor
import com.example.gexiaotu.myUtils.PermissionSetPageManagement
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.myUtils.okgo.OkClient.EntityCallBack
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator

class UserMainFragment : BaseFragment() {
    /**
     * Whether another product page may exist. getShopList sets it to true only when a response
     * adds exactly a full page of 10 new items, and load-more does nothing while it is false.
     */
    private var start = true
    /**
     * The 1-based product page sent as pageIndex. Load-more increments it before requesting,
     * refresh resets it to 1, and a failed request steps it back.
     */
    private var count = 1
    /**
     * Rebate tasks are appended here and never cleared, so each successful getRebateTask adds to
     * what is already shown.
     */
    private var taskModel = ArrayList<UserMainTaskModel>()
    /**
     * Backing list for shopAdapter. The item click listener indexes it by adapter position, so it
     * must stay in the same order as the adapter's data.
     */
    private var shopLint = ArrayList<PinListModel>()
    /**
     * Banner image URLs, collected from the banner response before the banner adapter is built.
     */
    private val imageViews = mutableListOf<String>()
    private var taskAdapter = MainTaskAdapter()
    private var shopAdapter = PinShopListAdapter()

    // 淘宝联盟代码
    var taokeParams = AlibcTaokeParams("", "", "")
    /**
     * These three Baichuan parameter objects are passed unchanged to AlibcTrade.openByUrl in
     * checkScPublisher.
     */
    var showParams = AlibcShowParams()
    var trackParams = HashMap<String, String>()


    /**
     * Sets up both lists and the refresh layout before any request is sent, because the response
     * callbacks write straight into these views and adapters.
     */
    override fun initData(v: View) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshHeader(ClassicsHeader(context))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setRefreshFooter(ClassicsFooter(context))

        // The paging helper is attached to the task list before its layout manager and adapter are
        // assigned below.
        val helper = PagingScrollHelper()
        helper.setUpRecycleView(requireView().findViewById(R.id.recycler_task))
        helper.updateLayoutManger()
        helper.scrollToPosition(0)

        val manager = HorizontalPageLayoutManager(1, 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_task).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recycler_task).adapter = taskAdapter


        // With nested scrolling off, the product list does not pass its scroll to a parent as
        // nested scrolling. It lays out inside the page and scrolls along with it.
        requireView().findViewById<RecyclerView>(R.id.recycler_shop).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recycler_shop).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_shop).adapter = shopAdapter

        // The three requests are independent and their callbacks may arrive in any order, since
        // each one touches only its own views.
        getRebateTask()
        getShopList()
        getIndexBanner()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            startActivity(Intent(context, SelectActivity::class.java))
        }
        // Opens the rule detail screen with a fixed "code" extra.
        requireView().findViewById<ImageView>(R.id.iv_2).setOnClickListener {
            startActivity(
                Intent(context, UserRuleDetailActivity::class.java).putExtra(
                    "code",
                    "1332"
                )
            )
        }
        requireView().findViewById<ImageView>(R.id.iv_taobao).setOnClickListener {
            checkScPublisher()
        }
        requireView().findViewById<ImageView>(R.id.iv_sao).setOnClickListener {
            requestPermission()
        }
        requireView().findViewById<TextView>(R.id.iv_more_task).setOnClickListener {
            startActivity(Intent(context, MainTaskActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_pin).setOnClickListener {
            startActivity(Intent(context, PinListActivity::class.java))
        }
        // On load-more, a page is requested only while start says the last page was full.
        // Otherwise the footer is finished right away so it does not keep spinning.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                if (start) {
                    count++
                    getShopList()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                        .finishLoadMore()
                }
            }
        // Refresh clears the list and shows it empty, resets to page 1, and refetches. start is
        // not reset here; the page-1 response recomputes it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                shopLint.clear()
                shopAdapter.setList(shopLint)
                count = 1
                getShopList()
            }
        // Opens the detail screen for the tapped product by looking up its id in shopLint at the
        // same position.
        shopAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(
                    context,
                    PinShopDetailActivity::class.java
                ).putExtra("id", shopLint[position].id)
            )
        }
    }

    /**
     * Asks for the camera permission before scanning. If only part of the request is granted, it
     * shows a toast and opens the app's settings page instead of the scanner.
     */
    private fun requestPermission() {
        XXPermissions.with(this).permission(Manifest.permission.CAMERA)
            .interceptor(PermissionInterceptor())
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (!allGranted) {
                        ToastUtil.showLong(context, "请在应用权限中打开相机权限,否则会影响功能的正常使用")
                        PermissionSetPageManagement.goToSetting(requireActivity())
                        return
                    }
                    //启动扫码界面
                    val options = ScanOptions()
                        .setOrientationLocked(false)
                        .setCaptureActivity(CustomScannerActivity::class.java)
                    // The scanner uses CustomScannerActivity with rotation allowed, and its result
                    // arrives in barcodeLauncher.
                    barcodeLauncher.launch(options)
                }
            })
    }


    /**
     * Fetches the first five rebate tasks. Any status other than "1" is ignored without changing
     * the views.
     */
    private fun getRebateTask() {
        val params = OkClient.getParamsInstance().params
        params?.put("pageIndex", "1")
        params?.put("pageCount", "5")
        // Nothing is sent when the fragment has no context or OkClient returns no params, so no
        // callback runs either.
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(params, "UserInfo/GetRebateTask",
                    object :
                        EntityCallBack<NewServiceModel>("GetRebateTask", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                // The data field is passed through EncryptUtil.httpdecrypt and
                                // then parsed as a JSON array of tasks.
                                val data =
                                    JSONArray.parseArray(EncryptUtil.httpdecrypt(body.data), UserMainTaskModel::class.java)
                                // An empty array hides the task list and shows the empty image. A
                                // non-empty one does the reverse and appends the tasks.
                                if (data.isEmpty()) {
                                    requireView().findViewById<RecyclerView>(R.id.recycler_task).visibility =
                                        View.GONE
                                    requireView().findViewById<ImageView>(R.id.tv_empty).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<RecyclerView>(R.id.recycler_task).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<ImageView>(R.id.tv_empty).visibility =
                                        View.GONE
                                    taskModel.addAll(data)
                                    taskAdapter.setList(taskModel)
                                }
                            }
                        }
                    })
            }

        }
    }

    /**
     * Asks the server for the user's Taobao publisher binding. A blank relationId starts a
     * Baichuan login followed by the authorize page. A present one opens TbShopActivity directly.
     */
    private fun checkScPublisher() {
        val params = OkClient.getParamsInstance().params
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(params, "Rebate/CheckScPublisher",
                    object :
                        EntityCallBack<NewServiceModel>("CheckScPublisher", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val decrypt = EncryptUtil.httpdecrypt(body.data)
                                val model = Gson().fromJson(decrypt, CheckTaobaoModel::class.java)
                                // Both null and empty relationId count as unbound.
                                if (model.relationId.isNullOrEmpty()) {
                                    AlibcLogin.getInstance().showLogin(object : AlibcLoginCallback {
                                        override fun onSuccess(
                                            result: Int,
                                            userId: String,
                                            nick: String
                                        ) {
                                            // The stored uid is sent as the OAuth state value, so
                                            // whatever receives the redirect can tie the
                                            // authorization back to this user.
                                            AlibcTrade.openByUrl(
                                                context,
                                                "",
                                                "https://oauth.taobao.com/authorize?response_type=code&client_id=YOUR_TAOBAO_APP_KEY&redirect_uri=https://redirect.example/Alipay/Notifys/TaobaoOAuth.aspx&state=${
                                                    StorageAppInfoUtil.getInfo("uid", context!!)
                                                }&view=wap&from_site=fuwu",
                                                null,
                                                WebViewClient(),
                                                WebChromeClient(),
                                                showParams,
                                                taokeParams, trackParams,
                                                object : AlibcTradeCallback {
                                                    override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
                                                        // 交易成功回调
                                                    }

                                                    override fun onFailure(code: Int, msg: String) {
                                                        // 交易或授权失败回调
                                                        AlibcLogger.e(
                                                            "MainActivity",
                                                            "code=$code, msg=$msg"
                                                        )
                                                        // Only failure code -1 shows the SDK message to the
                                                        // user. Every failure is logged.
                                                        if (code == -1) {
                                                            Toast.makeText(
                                                                context,
                                                                msg,
                                                                Toast.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                    }
                                                })
                                            // This toast reports the login result. It is shown as
                                            // soon as openByUrl is called, without waiting for the
                                            // trade callback.
                                            ToastUtil.showShort(context, "登录成功")
                                        }

                                        override fun onFailure(code: Int, msg: String) {
                                            AlibcLogger.e("MainActivity", "code=$code, msg=$msg")
                                            ToastUtil.showShort(context, "登录失败")
                                        }
                                    })
                                } else {
                                    startActivity(
                                        Intent(
                                            context,
                                            TbShopActivity::class.java
                                        )
                                    )
                                }

                            }
                        }

                    })
            }

        }
    }

    class JsInterface(val context: Context) {
        @JavascriptInterface
        fun closeWebView() {
            ToastUtil.showShort(context, "123")
        }
    }

    /**
     * Loads banner images for typeid 1 and configures the banner only after the list of image URLs
     * is filled.
     */
    private fun getIndexBanner() {
        val params = OkClient.getParamsInstance().params
        params?.put("typeid", "1")
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(params, "Index/GetIndexBanner",
                    object :
                        EntityCallBack<NewServiceModel>("GetIndexBanner", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val data = JSONArray.parseArray(EncryptUtil.httpdecrypt(body.data), BannerModel::class.java)
                                for (datum in data) {
                                    // Entries without ad_pic are skipped. For example, three
                                    // banners with one null picture give a banner of two images.
                                    datum.ad_pic?.let { imageViews.add(it) }
                                }
                                requireView().findViewById<Banner<String, ImageAdapter>>(R.id.banner)
                                    .apply {
                                        // Attaching the fragment as lifecycle observer lets the
                                        // banner follow this fragment's lifecycle, and the adapter
                                        // is set last, once the image list is complete.
                                        addBannerLifecycleObserver(this@UserMainFragment)
                                        setBannerRound(10f)
                                        setIndicator(RoundLinesIndicator(context))
                                        setAdapter(ImageAdapter(imageViews))
                                    }
                            }
                        }
                    })
            }

        }
    }

    /**
     * Requests product page count with 10 items per page. The response removes items whose id is
     * already shown and appends the rest.
     */
    private fun getShopList() {
        val params = OkClient.getParamsInstance().params
        params?.put("pageIndex", count)
        params?.put("pageCount", "10")
        context?.let {
            if (params != null) {
                OkClient.instance?.post2(params, "GroupBuying/HotGroupBuying",
                    object :
                        EntityCallBack<NewServiceModel>("HotGroupBuying", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // Both the refresh and load-more indicators are finished on every
                            // reply, since either gesture may have started this request.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishLoadMore()
                            val body = response!!.body()
                            if (body != null && "1" == body.status) {
                                val decrypt = EncryptUtil.httpdecrypt(body.data)
                                // The decrypted body is parsed by Gson as an array of products and
                                // made mutable so it can be filtered.
                                val data = Gson().fromJson<Array<PinListModel>>(
                                    decrypt,
                                    Array<PinListModel>::class.java
                                ).toMutableList()

                                // This de-duplication guards against overlap between pages. If
                                // page 2 repeats three items from page 1, only seven are appended.
                                val existingIds = shopLint.map { it.id }.toSet() // 获取已存在的ID集合
                                val newItems = data.filter { it.id !in existingIds } // 过滤出需要添加的项

                                shopLint.addAll(newItems) // 只添加未重复的项

                                // 更新状态变量
                                start = newItems.size == 10
                                shopAdapter.setList(shopLint)
                            }
                        }

                        // After a failure, count steps back so the next load-more asks for the
                        // same page again. For example, a failed page 3 sets count to 2, and the
                        // next load-more raises it back to 3. Page 1 is never reduced below 1.
                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishRefresh()
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishLoadMore()
                            if (count > 1) count -= 1
                        }
                    })
            }

        }
    }

    // 注册结果回调处理器
    private val barcodeLauncher = registerForActivityResult(ScanContract()) { result ->
        val originalIntent = result.originalIntent //原始的 Intent
        val contents = result.contents//获取返回内容
        // A null result means the scan was cancelled. Only a cancellation caused by a missing
        // camera permission is reported to the user.
        if (contents == null) {
            if (originalIntent != null && originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                // 缺少相机权限导致扫描被取消
                ToastUtil.showShort(context, "Cancelled due to missing camera permission")
            }
        } else {
            // 处理扫码结果
            val parsedUri = Uri.parse(contents)
            // Opaque URIs are dropped here because getQueryParameter works only on hierarchical
            // URIs and throws on opaque ones.
            if (!parsedUri.isHierarchical) return@registerForActivityResult
            // Branches are checked in order and the first case-sensitive substring match wins. For
            // example, text containing both "Order" and "product" opens ShopBuyOrderActivity. Text
            // matching none of the four opens nothing.
            when {
                // A store payment code opens the payment screen with type "2", plus the trade_dh
                // and s_id query values. Missing parameters are sent as null extras.
                contents.contains("userstore") -> startActivity(
                    Intent(
                        context,
                        PayCashActivity::class.java
                    ).putExtra("type", "2")
                        .putExtra("trade_dh", parsedUri.getQueryParameter("trade_dh"))
                        .putExtra("s_id", parsedUri.getQueryParameter("s_id"))
                )

                contents.contains("Order") -> {
                    startActivity(
                        Intent(
                            context,
                            ShopBuyOrderActivity::class.java
                        ).putExtra("type", "2")
                            .putExtra("code", parsedUri.getQueryParameter("code"))
                    )

                }

                contents.contains("Voucher") -> {
                    startActivity(
                        Intent(
                            context,
                            GetCouponsActivity::class.java
                        ).putExtra("c_id", parsedUri.getQueryParameter("c_id"))
                    )
                }

                // A product code's "id" query parameter is sent to the detail screen under the
                // extra name s_id.
                contents.contains("product") -> {
                    startActivity(
                        Intent(
                            context, MainShopDetailActivity::class.java
                        ).putExtra("s_id", parsedUri.getQueryParameter("id"))
                    )
                }
            }
        }
    }

    /**
     * Layout inflated by BaseFragment. initData looks up every view by id in it, so those ids must
     * exist in this layout.
     */
    override fun initLayout(): Int {
        return R.layout.fragment_user_main
    }

}
