/*
 * Renders a merchant home screen from a set of server calls and routes taps to other screens.
 * initData builds three lists (two horizontal, one four-column tool grid), seeds the tool entries,
 * fetches pending orders, notices and system messages, and wires every click handler. onStart and
 * pull-to-refresh both call loadData and showBusinessState. The user-info response from loadData
 * decides which tools remain, which status panel shows and whether the order, scan and refresh
 * controls react. Only an approve_state of "2" stores shopId and triggers the monthly, daily and
 * bonus-task requests. The open/closed switch posts a new flag and then reruns loadData, which
 * rebuilds the header.
 */
package com.example.gexiaotu.fragment

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.activity.AddShopActivity
import com.example.gexiaotu.activity.CodeCardActivity
import com.example.gexiaotu.activity.CouponsActivity
import com.example.gexiaotu.activity.CustomScannerActivity
import com.example.gexiaotu.activity.DividendsActivity
import com.example.gexiaotu.activity.EmployeeListActivity
import com.example.gexiaotu.activity.FinanceActivity
import com.example.gexiaotu.activity.HandoffActivity
import com.example.gexiaotu.activity.MyOrderActivity
import com.example.gexiaotu.activity.NewsListActivity
import com.example.gexiaotu.activity.RuleDetailActivity
import com.example.gexiaotu.activity.SaveActivity
import com.example.gexiaotu.activity.ShareCodeActivity
import com.example.gexiaotu.activity.ShopDataCenterActivity
import com.example.gexiaotu.activity.ShopPartakeActivity
import com.example.gexiaotu.activity.ShopStoreActivity
import com.example.gexiaotu.activity.VerificationActivity
import com.example.gexiaotu.adapter.BrokerImageAdapter
import com.example.gexiaotu.adapter.MainPageAdapter
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.event.AddShopEvent
import com.example.gexiaotu.model.DayDataModel
import com.example.gexiaotu.model.DefaultShopCodeModel
import com.example.gexiaotu.model.GetPendingModel
import com.example.gexiaotu.model.HomePageBean
import com.example.gexiaotu.model.MainTaskModel
import com.example.gexiaotu.model.MonthDataModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NoticeModel
import com.example.gexiaotu.model.ShopTypeModel
import com.example.gexiaotu.model.SystemModel
import com.example.gexiaotu.model.UserInfo
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.StringUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.marqueeView.MarqueeView
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.alibaba.fastjson.JSONArray
import com.google.gson.Gson
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import cn.jpush.android.ups.JPushUPSManager
import cn.jpush.android.ups.TokenResult
import cn.jpush.android.ups.UPSTurnCallBack

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Each request callback below writes straight into views through requireView(), so every response
 * is applied to the current fragment layout.
 */
class MainFragment : BaseFragment() {

    /**
     * Empty until loadData sees approve_state "2" and copies model.shop_id here; the monthly
     * refresh button reuses it afterwards.
     */
    var shopId: String = ""

    /**
     * Grows with each successful notice response and is never cleared, so a second getNoticeList
     * call would append the same page again.
     */
    var noticeList: ArrayList<NoticeModel> = arrayListOf()
    /**
     * Same accumulate-only rule as noticeList, but for system messages; it feeds the upper
     * marquee.
     */
    var systemList: ArrayList<SystemModel> = arrayListOf()
    /**
     * Tool grid entries in display order; click positions are looked up in this list, so it must
     * match what homeAdapter was last given.
     */
    var homeList: ArrayList<HomePageBean> = arrayListOf()
    /**
     * Horizontal list fed with the my_jf values from the bonus-task response.
     */
    var topAdapter = BrokerImageAdapter()
    /**
     * Four-column tool grid; its type field gates clicks and is set from approve_state.
     */
    var homeAdapter = MainPageAdapter()

    /**
     * Holds is_splits_settle as text and is forwarded to FinanceActivity as the "show" extra.
     */
    var isDelete = ""

    /**
     * Mirrors the last closeFlag from loadData; "1" means the switch currently shows the open
     * state. It starts at "0", so a tap before the first response posts "1" without a dialog.
     */
    var closeFlag = "0"
    /**
     * Horizontal list fed with the account_total values; created on first use, which is the
     * setAdapter call in initData.
     */
    val botAdapter by lazy {
        BrokerImageAdapter()
    }

    /**
     * Runs once the view exists, because every step uses requireView().
     */
    override fun initData(v: View) {
        // The classic header gives the SmartRefreshLayout its pull indicator; the refresh listener
        // itself is attached in initListener.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(context))

        // Two separate managers are needed because a RecyclerView LayoutManager can only be
        // attached to one RecyclerView at a time; reusing one instance would throw.
        val StaggeredGridLayoutManager = LinearLayoutManager(context)
        StaggeredGridLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

        val StaggeredGridLayoutManager2 = LinearLayoutManager(context)
        StaggeredGridLayoutManager2.orientation = LinearLayoutManager.HORIZONTAL

        // Top and bottom lists both scroll sideways, one value per item.
        requireView().findViewById<RecyclerView>(R.id.recycler_top)
            .setLayoutManager(StaggeredGridLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.recycler_top).setAdapter(topAdapter)

        requireView().findViewById<RecyclerView>(R.id.recycler_bot)
            .setLayoutManager(StaggeredGridLayoutManager2)
        requireView().findViewById<RecyclerView>(R.id.recycler_bot).setAdapter(botAdapter)

        // Four columns, so the seven seeded tools fill a row of four and a row of three; if both
        // optional tools are removed, five remain as four plus one.
        var StaggeredGridLayoutManager3 = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.recycler_home)
            .setLayoutManager(StaggeredGridLayoutManager3)
        requireView().findViewById<RecyclerView>(R.id.recycler_home).setAdapter(homeAdapter)


        // The third argument is the id that the click handler switches on; ids "6" and "8" are not
        // used, so the ids are not positions. Which of the two drawables is drawn is left to
        // MainPageAdapter.
        var list2 = listOf<HomePageBean>(
            HomePageBean(R.mipmap.main_tool_1, "收款码", "1", R.mipmap.main_tool_5),
            HomePageBean(R.mipmap.main_tool_3, "店铺商店", "2", R.mipmap.main_tool_7),
            HomePageBean(R.mipmap.main_tool_2, "店员管理", "3", R.mipmap.main_tool_6),
            HomePageBean(R.mipmap.main_tool_9, "优惠券", "4", R.mipmap.main_tool_10),
            HomePageBean(R.mipmap.main_tool_4, "财务中心", "5", R.mipmap.main_tool_8),
            HomePageBean(R.mipmap.main_tool_13, "用户储值", "7", R.mipmap.main_tool_14),
            HomePageBean(R.mipmap.main_tool_17, "分担管理", "9", R.mipmap.main_tool_18)

        )

        // homeList is filled only here, while homeAdapter receives it only in loadData, so the
        // grid stays empty until the first user-info response. Items removed there stay removed
        // for this fragment's lifetime, because nothing adds them back.
        homeList.addAll(list2)

        // These three run once per initData, while loadData and showBusinessState run on every
        // onStart.
        getPendingOrderInfo()
        getNoticeList()
        getSystemMsg()
        initListener()
    }

    /**
     * Every handler only opens a screen or starts a request; any state they need is read when the
     * tap happens.
     */
    private fun initListener() {

        // Both the regular and the new add-shop buttons open the same screen; AddShopEvent later
        // triggers a reload through onEvent.
        requireView().findViewById<TextView>(R.id.btn_main).setOnClickListener {
            startActivity(Intent(context, AddShopActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.btn_new_main).setOnClickListener {
            startActivity(Intent(context, AddShopActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_handoff).setOnClickListener {
            startActivity(Intent(context, HandoffActivity::class.java))
        }

        // Opens the order list; loadData makes this area clickable only for approve_state "2".
        requireView().findViewById<ConstraintLayout>(R.id.cl_left).setOnClickListener {
            startActivity(Intent(context, MyOrderActivity::class.java))

        }

        // Starts the barcode scanner in CustomScannerActivity with rotation allowed; the scan
        // result comes back in barcodeLauncher.
        requireView().findViewById<ConstraintLayout>(R.id.cl_right).setOnClickListener {
            val options = ScanOptions().setOrientationLocked(false)
                .setCaptureActivity(CustomScannerActivity::class.java)
            barcodeLauncher.launch(options)
        }

        // Clicks go through only while homeAdapter.type is "2", which loadData copies from
        // approve_state. Any other state leaves the grid visible but inert.
        homeAdapter.setOnItemClickListener { adapter, view, position ->
            if (homeAdapter.type != "2") return@setOnItemClickListener
            // position is an index into homeList, which matches the adapter because loadData hands
            // the same list to setList after trimming it.
            when (homeList[position].id) {
                "1" -> {
                    // Does not open a screen directly; the QR-code state request chooses the
                    // target screen.
                    getShopQrcodeState()
                }
                "2" -> {
                    startActivity(Intent(context, ShopStoreActivity::class.java))
                }
                "3" -> {
                    startActivity(Intent(context, EmployeeListActivity::class.java))  // 店员管理
                }
                "4" -> {
                    startActivity(Intent(context, CouponsActivity::class.java))
                }
                "5" -> {
                    // Carries isDelete, which is empty text until loadData has run.
                    startActivity(Intent(context, FinanceActivity::class.java).putExtra("show",isDelete))
                }
                "7" -> {
                    startActivity(Intent(context, SaveActivity::class.java))
                }
                "9" -> {
                    startActivity(Intent(context, ShopPartakeActivity::class.java))
                }
            }
        }

        // The notice bar, the two data areas and the rule icon only open their screens and take no
        // data from this fragment.
        requireView().findViewById<LinearLayout>(R.id.ll_notice).setOnClickListener {
            //消息公告
            startActivity(Intent(context, NewsListActivity::class.java))
        }

        requireView().findViewById<View>(R.id.view_click).setOnClickListener {
            //分红
            startActivity(Intent(context, DividendsActivity::class.java))
        }

        requireView().findViewById<View>(R.id.view_click2).setOnClickListener {
            startActivity(Intent(context, ShopDataCenterActivity::class.java))
        }

        requireView().findViewById<ImageView>(R.id.icon_rule).setOnClickListener {
            //说明规则
            startActivity(Intent(context, RuleDetailActivity::class.java))

        }

        // loadData's success callback calls finishRefresh, so the pull spinner stops when the
        // user-info response arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            loadData()
            showBusinessState()
        }

        // Only refreshes the monthly block and reuses shopId; the icon is made clickable only in
        // the approve_state "2" branch, which also sets shopId.
        requireView().findViewById<ImageView>(R.id.iv_re).setOnClickListener {
            //刷新
            realTimeDataMonthly(shopId)
        }

        // Branches on the cached closeFlag, not on a fresh server value.
        requireView().findViewById<ImageView>(R.id.switcher).setOnClickListener {
            // Going from open ("1") to closed ("0") asks for confirmation first, and only clickOk
            // sends the change.
            if (closeFlag == "1") {
                ViewUtils.showTipsDialog(
                    context,
                    true,
                    "现在是正常营业时间，确定要打烊休假放飞一下吗？记得休息回来后，来这里重新开启哦…..",
                    object : ViewUtils.OnTipsDialogClickCallback {
                        override fun clickOk() {
                            updaetShopCloseFlag("0")
                        }

                    })
            } else {
                // Reopening sends "1" immediately without a dialog.
                updaetShopCloseFlag("1")
            }

        }
    }


    private fun test() {
        var params = OkClient.paramsInstance.params
        params?.put("shop_id", shopId)
        params?.put("amount", "123.3")
        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(params, "Index/Test", object :
                OkClient.EntityCallBack<NewServiceModel>(
                    "Test",
                    context, NewServiceModel::class.java
                ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val baseResponse = response!!.body()
                    if (baseResponse != null) {
                        if ("1" == baseResponse.status) {

                        }
                    }
                }
            })
        }

    }

    //获取收款码信息
    private fun getShopQrcodeState() {
        // No extra parameters are added; the server's default QR code decides the route.
        val params = OkClient.paramsInstance.params

        val context: Context? = context

        // Requests are sent only while the fragment has a context and params are available;
        // otherwise the tap does nothing.
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "DtShop/GetDefaultShopQrCode", object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetDefaultShopQrCode",
                    context, NewServiceModel::class.java
                ) {
                    // Only status "1" is handled; any other status opens no screen.
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                val data = EncryptUtil.httpdecrypt(baseResponse.data)
                                val itemModel = Gson().fromJson(
                                    data,
                                    DefaultShopCodeModel::class.java
                                )
                                // sq_id "0" opens CodeCardActivity; any other value opens
                                // ShareCodeActivity with "default" set to true.
                                if (itemModel.sq_id == "0"){
                                    startActivity(Intent(context,CodeCardActivity::class.java))
                                }else{
                                    startActivity(Intent(context,ShareCodeActivity::class.java).putExtra("default",true))


                                }

                            }
                        }
                    }
                })
        }
    }

    /**
     * Fetches the user info that drives most of the header. It is called from onStart,
     * pull-to-refresh, AddShopEvent and after a successful close-flag update.
     */
    fun loadData() {
        val params = OkClient.paramsInstance.params

        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "Agent/GetUserInfo", object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetUserInfo",
                    context, NewServiceModel::class.java
                ) {
                    // finishRefresh runs before the status check, so the spinner also stops when
                    // the server answers with a status other than "1".
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishRefresh()
                        }
                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                // The response data is passed through EncryptUtil.httpdecrypt and
                                // then parsed as JSON into UserInfo; the other requests follow the
                                // same two steps.
                                val data = EncryptUtil.httpdecrypt(baseResponse.data)
                                val itemModel = Gson().fromJson(
                                    data,
                                    UserInfo::class.java
                                )
                                // A missing m_UserInfo leaves every view unchanged.
                                var model = itemModel.m_UserInfo
                                if (model != null) {
                                    if (!StringUtil.isEmpty(model.shop_logo)) {
                                        GlideUtils.loadAvatar(
                                            context,
                                            model.shop_logo,
                                            requireView().findViewById<ImageView>(R.id.iv_avatar)
                                        )
                                    }

                                    // Stored so the switcher handler knows which way to toggle;
                                    // toString turns a null flag into the text "null", which the
                                    // handler treats as not "1".
                                    closeFlag = model.closeFlag.toString()

                                    // flag_push "0" turns JPush off and any other value turns it
                                    // on; the result callbacks ignore the outcome.
                                    if (model.flag_push == "0") {
                                        JPushUPSManager.turnOffPush(context, object : UPSTurnCallBack {
                                            override fun onResult(result: TokenResult?) {

                                            }
                                        })
                                    } else {
                                        JPushUPSManager.turnOnPush(context, object : UPSTurnCallBack {
                                            override fun onResult(result: TokenResult?) {

                                            }
                                        })
                                    }
                                    isDelete = model.is_splits_settle.toString()
                                    // The count text is built from unreads as-is, and the dot is
                                    // hidden only when unreads is exactly "0".
                                    requireView().findViewById<TextView>(R.id.tv_notice_num)
                                        .setText(model.unreads + "条未读消息")

                                    requireView().findViewById<View>(R.id.view_oval).visibility =
                                        if (model.unreads == "0") View.GONE else View.VISIBLE

                                    // closeFlag "1" gives switch_2, the open text and, through the
                                    // colour check, the green colour; "0" gives switch_1, the
                                    // closed text and grey.
                                    requireView().findViewById<ImageView>(R.id.switcher)
                                        .setImageResource(if (model.closeFlag == "1") R.mipmap.switch_2 else R.mipmap.switch_1)

                                    requireView().findViewById<TextView>(R.id.tv_status).setText(
                                        if (model.closeFlag == "1") "开店营业" else "打烊休息"
                                    )

                                    // The colour test keys on "0" while the image and text key on
                                    // "1", so any other value shows the closed image and text in
                                    // green.
                                    requireView().findViewById<TextView>(R.id.tv_status)
                                        .setTextColor(Color.parseColor(if (model.closeFlag == "0") "#999999" else "#25A367"))

                                    requireView().findViewById<TextView>(R.id.tv_name)
                                        .setText(model.shop_name)

                                    // This is the value the grid click handler checks against "2".
                                    homeAdapter.type = model.approve_state

                                    // Users without flag_leader "1" lose tool "3". Indices are
                                    // collected first and removed in reverse so that each removal
                                    // does not shift the ones still to come; matches at 2 and 5
                                    // are removed as 5, then 2.
                                    if (model.flag_leader != "1") {
                                        val removeIds = listOf("3")
                                        homeList
                                            .mapIndexedNotNull { index, bean -> index.takeIf { removeIds.contains(bean.id) } }
                                            .reversed()
                                            .forEach { homeList.removeAt(it) }
                                    }

                                    // Users without is_splits_manager "1" lose tool "9". For a
                                    // leader who is not a splits manager, seven tools become six,
                                    // shown as four plus two.
                                    if (model.is_splits_manager != "1") {
                                        if (homeList.any { it.id == "9" }) {
                                            // 找到了id为"9"的元素，执行删除逻辑
                                            homeList.removeAt(
                                                homeList.indexOfFirst { it.id == "9" }
                                            )
                                        }
                                    }
                                    // This is the only place the grid receives its items.
                                    homeAdapter.setList(homeList)

                                    // approve_state "0" to "3" shows exactly one of ll_1 to ll_4;
                                    // any other value hides all four.
                                    val approve_state = model.approve_state
                                    requireView().findViewById<LinearLayout>(R.id.ll_1).visibility =
                                        if (approve_state == "0") View.VISIBLE else View.GONE

                                    requireView().findViewById<LinearLayout>(R.id.ll_2).visibility =
                                        if (approve_state == "1") View.VISIBLE else View.GONE

                                    requireView().findViewById<LinearLayout>(R.id.ll_3).visibility =
                                        if (approve_state == "2") View.VISIBLE else View.GONE

                                    requireView().findViewById<LinearLayout>(R.id.ll_4).visibility =
                                        if (approve_state == "3") View.VISIBLE else View.GONE

                                    // The rejection note is shown only for state "3" and is
                                    // cleared otherwise, so a stale note does not remain after the
                                    // state changes.
                                    requireView().findViewById<TextView>(R.id.tv_main_fail).setText(
                                        if (approve_state == "3") model.approve_note else ""
                                    )

                                    // setOnClickListener marks a view clickable, so these
                                    // assignments must come after initListener to disable the
                                    // three controls outside state "2"; the response always
                                    // arrives after initData has wired them.
                                    requireView().findViewById<ImageView>(R.id.iv_re).isClickable =
                                        (approve_state == "2")

                                    requireView().findViewById<ConstraintLayout>(R.id.cl_left).isClickable =
                                        (approve_state == "2")

                                    requireView().findViewById<ConstraintLayout>(R.id.cl_right).isClickable =
                                        (approve_state == "2")

                                    requireView().findViewById<ConstraintLayout>(R.id.cl_task).visibility =
                                        if (approve_state == "2") View.VISIBLE else View.GONE

                                    requireView().findViewById<ImageView>(R.id.iv_re)
                                        .setImageResource(if (approve_state == "2") R.mipmap.main_re_2 else R.mipmap.main_re)

                                    requireView().findViewById<ImageView>(R.id.iv_left)
                                        .setImageResource(if (approve_state == "2") R.mipmap.main_left_2 else R.mipmap.main_left)

                                    requireView().findViewById<ImageView>(R.id.iv_right)
                                        .setImageResource(if (approve_state == "2") R.mipmap.main_right_2 else R.mipmap.main_right)

                                    // Only an approved shop loads its figures and tasks; in other
                                    // states the data blocks keep their earlier contents.
                                    if (approve_state == "2") {
                                        shopId = model.shop_id.toString()
                                        realTimeDataMonthly(shopId)
                                        realTimeDataDaily(shopId)
                                        getShopBonusTask(shopId)
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Called once from initData, so the pending count is not refreshed by onStart or
     * pull-to-refresh.
     */
    private fun getPendingOrderInfo() {
        val params = OkClient.paramsInstance.params

        val context: Context? = context

        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "DtShop/GetPendingOrderInfo", object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetPendingOrderInfo",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                val data = EncryptUtil.httpdecrypt(baseResponse.data)
                                val itemModel = Gson().fromJson(
                                    data,
                                    GetPendingModel::class.java
                                )
                                // If m_PendingOrder is null, the safe call yields null and
                                // toString renders it as the text "null".
                                var model = itemModel.m_PendingOrder
                                requireView().findViewById<TextView>(R.id.tv_left_num)
                                    .setText(model?.pending_orders.toString())

                            }
                        }
                    }
                })
        }
    }

    /**
     * Sends the shop id as "s_id" and fills the percent label, the progress bar and both
     * horizontal lists.
     */
    fun getShopBonusTask(sId: String) {
        val params = OkClient.paramsInstance.params

        params?.put("s_id", sId)
        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "DtShop/GetShopBonusTask", object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetShopBonusTask",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                val data = EncryptUtil.httpdecrypt(baseResponse.data)
                                val itemModel = Gson().fromJson(
                                    data,
                                    MainTaskModel::class.java
                                )
                                var model: MainTaskModel = itemModel
                                var list1 = mutableListOf<String>()
                                var list2 = mutableListOf<String>()

                                // The label shows the raw percent text, while the bar uses a
                                // rounded value.
                                requireView().findViewById<TextView>(R.id.tv_percent)
                                    .setText(model.percent + "%")


                                // A percent of "37.6" becomes 38, and a tie such as "37.5" also
                                // rounds up to 38.
                                val roundedValue = model.percent?.toDouble()?.roundToInt()
                                // Animates the bar from 0 over 500 ms; a rounded 0 is raised to 1
                                // so the bar still shows a sliver.
                                ObjectAnimator.ofInt(
                                    requireView().findViewById<ProgressBar>(R.id.progressBar),
                                    "progress",
                                    0,
                                    if (roundedValue == 0) 1 else roundedValue!!
                                ).apply {
                                        duration = 500
                                    }.start()
                                // Each my_jf element is turned into its string form and shown as
                                // one item in the top list, in the same order.
                                for (i in model.my_jf!!.indices) {
                                    list1.add(model.my_jf!![i].toString())
                                }
                                topAdapter.setList(list1)

                                // account_total is handled the same way for the bottom list.
                                for (i in model.account_total!!.indices) {
                                    list2.add(model.account_total!![i].toString())
                                }
                                botAdapter.setList(list2)


                            }
                        }
                    }
                })
        }
    }

    /**
     * Refreshes only the business-type icon, on every onStart, on pull-to-refresh and after a
     * close-flag update.
     */
    fun showBusinessState() {
        val params = OkClient.paramsInstance.params

        val context: Context? = context

        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "DtShop/ShowBusinessState", object : OkClient.EntityCallBack<NewServiceModel>(
                    "ShowBusinessState",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)

                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                val data = EncryptUtil.httpdecrypt(baseResponse.data)
                                val itemModel = Gson().fromJson(
                                    data,
                                    ShopTypeModel::class.java
                                )
                                var model: ShopTypeModel = itemModel
                                // businessState "1" picks main_type_1; any other value, including
                                // null, picks main_type_2.
                                requireView().findViewById<ImageView>(R.id.iv_type).setImageResource(
                                    if (model.businessState == "1") R.mipmap.main_type_1 else R.mipmap.main_type_2
                                )

                            }
                        }
                    }
                })
        }
    }


    /**
     * Asks for page 1 with a page size of 5; the marquee shows whatever titles the response holds.
     */
    private fun getNoticeList() {
        val params = OkClient.paramsInstance.params

        params?.put("pageIndex", "1")
        params?.put("pageCount", "5")
        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "Index/GetNoticeList", object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetNoticeList",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                val data = EncryptUtil.httpdecrypt(baseResponse.data)
                                var list = JSONArray.parseArray(data, NoticeModel::class.java)
                                // Parsed with fastjson rather than Gson because the data is a JSON
                                // array of NoticeModel.
                                noticeList.addAll(list)
                                fillMarquee2(noticeList)

                            }
                        }
                    }
                })
        }
    }

    /**
     * Same paging and flow as getNoticeList, but for system messages and the other marquee.
     */
    private fun getSystemMsg() {
        val params = OkClient.paramsInstance.params

        params?.put("pageIndex", "1")
        params?.put("pageCount", "5")
        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "Index/GetSystemMsg", object : OkClient.EntityCallBack<NewServiceModel>(
                    "GetSystemMsg",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                val data = EncryptUtil.httpdecrypt(baseResponse.data)
                                var list = JSONArray.parseArray(data, SystemModel::class.java)
                                systemList.addAll(list)
                                fillMarquee(systemList)

                            }
                        }
                    }
                })
        }
    }

    /**
     * Feeds marqueeView2 with notice titles; entries with a null title are skipped.
     */
    fun fillMarquee2(list: List<NoticeModel>) {
        var mList = mutableListOf<Any>()

        list.forEach {
            it.title?.let { it -> mList.add(it) }
        }
        // With no usable titles, a single placeholder line is shown, so the marquee is never
        // started with an empty list.
        if (mList.size == 0) mList.add("暂无公告")
        requireView().findViewById<MarqueeView>(R.id.marqueeView2).setSingleLine(true)
        requireView().findViewById<MarqueeView>(R.id.marqueeView2)
            .startWithList(mList, R.anim.anim_bottom_in, R.anim.anim_top_out)
    }

    /**
     * Same as fillMarquee2 but for system messages on marqueeView, with its own placeholder text.
     */
    fun fillMarquee(list: List<SystemModel>) {
        var mList = mutableListOf<Any>()

        list.forEach {
            it.title?.let { it -> mList.add(it) }
        }
        if (mList.size == 0) mList.add("暂无通知")
        requireView().findViewById<MarqueeView>(R.id.marqueeView).setSingleLine(true)
        requireView().findViewById<MarqueeView>(R.id.marqueeView)
            .startWithList(mList, R.anim.anim_bottom_in, R.anim.anim_top_out)
    }


    /**
     * The parameter shadows the closeFlag field, so the field is not updated here; it changes only
     * when the following loadData response arrives.
     */
    fun updaetShopCloseFlag(closeFlag: String) {
        // The loading dialog is dismissed only inside onSuccess.
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params
        params?.put("closeFlag", closeFlag)

        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "DtShop/UpdaetShopCloseFlag", object : OkClient.EntityCallBack<NewServiceModel>(
                    "UpdaetShopCloseFlag",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                // On success, both reloads redraw the switcher, the status text
                                // and the business icon from server values.
                                loadData()
                                showBusinessState()
                            }
                        }
                    }
                })
        }
    }

    /**
     * Called with shopId from loadData and from the iv_re button; it shows the loading dialog
     * while the request runs.
     */
    fun realTimeDataMonthly(shopId: String) {
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", shopId)

        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "DtShop/RealTimeDataMonthly", object : OkClient.EntityCallBack<NewServiceModel>(
                    "RealTimeDataMonthly",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        loadingDialog?.dismiss()
                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                val data = EncryptUtil.httpdecrypt(baseResponse.data)
                                val itemModel = Gson().fromJson(
                                    data,
                                    MonthDataModel::class.java
                                )
                                var model = itemModel

                                // The four monthly figures are shown as the server's text; a
                                // missing m_MontylyData passes null, which a TextView shows as
                                // empty.
                                requireView().findViewById<TextView>(R.id.tv_month_money).setText(
                                    model.m_MontylyData?.proceeds
                                )
                                requireView().findViewById<TextView>(R.id.tv_month_order).setText(
                                    model.m_MontylyData?.quantity
                                )
                                requireView().findViewById<TextView>(R.id.tv_month_people).setText(
                                    model.m_MontylyData?.collects
                                )
                                requireView().findViewById<TextView>(R.id.tv_month_all).setText(
                                    model.m_MontylyData?.total_amount
                                )
                            }
                        }
                    }
                })
        }
    }

    /**
     * Unlike the monthly call, this one shows no loading dialog; it runs only from loadData's
     * approved branch.
     */
    fun realTimeDataDaily(shopId: String) {
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", shopId)
        val context: Context? = context
        if (context != null && params != null) {
            OkClient.getInstance()?.post(
                params,
                "DtShop/RealTimeDataDaily", object : OkClient.EntityCallBack<NewServiceModel>(
                    "RealTimeDataDaily",
                    context, NewServiceModel::class.java
                ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val baseResponse = response!!.body()
                        if (baseResponse != null) {
                            if ("1" == baseResponse.status) {
                                val data = EncryptUtil.httpdecrypt(baseResponse.data)
                                val itemModel = Gson().fromJson(
                                    data,
                                    DayDataModel::class.java
                                )
                                var model = itemModel

                                // Six daily figures map one to one onto tv_day_money1 to
                                // tv_day_money6, with the same null handling as the monthly block.
                                requireView().findViewById<TextView>(R.id.tv_day_money1).setText(
                                    model.m_DailyData?.proceeds
                                )
                                requireView().findViewById<TextView>(R.id.tv_day_money2).setText(
                                    model.m_DailyData?.quantity
                                )
                                requireView().findViewById<TextView>(R.id.tv_day_money3).setText(
                                    model.m_DailyData?.collects
                                )
                                requireView().findViewById<TextView>(R.id.tv_day_money4).setText(
                                    model.m_DailyData?.store_use
                                )
                                requireView().findViewById<TextView>(R.id.tv_day_money5).setText(
                                    model.m_DailyData?.yh_amount
                                )
                                requireView().findViewById<TextView>(R.id.tv_day_money6).setText(
                                    model.m_DailyData?.total_pay
                                )
                            }
                        }
                    }
                })
        }
    }

    // onEvent是收到事件之后要执行的方法,threadMode表示在哪个线程执行
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddShopEvent) {
        // A shop added elsewhere reloads the user info, which may change approve_state and the
        // tool grid.
        loadData()
    }

    /**
     * Runs on every return to this screen, so header data is fetched again after visiting the
     * opened activities.
     */
    override fun onStart() {
        super.onStart()
        // Together with the initData calls, the first start sends both requests as well as the
        // three from initData.
        loadData()
        showBusinessState()
        // 注册事件总线
        if (!EventBus.getDefault().isRegistered(this)) {
            // onStart can run many times, so the isRegistered check keeps the subscription single;
            // it is released only in onDestroy, so events keep arriving while the fragment is
            // stopped.
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Pairs with the registration in onStart.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 注销事件总线
        EventBus.getDefault().unregister(this)
    }

    /**
     * The layout resource this fragment supplies to BaseFragment.
     */
    override fun initLayout(): Int = R.layout.fragment_main

    /**
     * Registered as a property initializer, which satisfies the AndroidX rule that
     * registerForActivityResult be called before the fragment is started.
     */
    private val barcodeLauncher = registerForActivityResult(
        ScanContract()
    ) { result: ScanIntentResult ->
        if (result.contents == null) {
            // Null contents mean no code was read; only a missing camera permission produces a
            // message, and a plain cancel is silent.
            val originalIntent = result.originalIntent
            if (originalIntent == null) {

            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {
                ToastUtil.showShort(context, "Cancelled due to missing camera permission")
            }
        } else {
            //获取订单id
            if (result.contents.contains("o_dh")) {
                // The order id is whatever follows the first "o_dh" up to the next "o_dh", minus
                // the one separator character right after it, and cut at the first "&". For
                // "x?o_dh=ABC123&y=1" the split gives ["x?", "=ABC123&y=1"], and the result is
                // "ABC123". Content that ends in "o_dh" yields an empty id.
                var o_dh = result.contents.split("o_dh")[1].drop(1).substringBefore("&")
                // Any scanned text containing "o_dh" is accepted and its id is passed on under the
                // same extra name.
                startActivity(Intent(context, VerificationActivity::class.java).putExtra("o_dh", o_dh))

            } else {
                // Shown for any scan without "o_dh", such as codes from other sources.
                ToastUtil.showShort(context, "请扫描正确的二维码")


            }
        }
    }
}
