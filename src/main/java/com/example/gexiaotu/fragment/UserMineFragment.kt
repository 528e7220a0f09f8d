/*
 * Builds a user account screen from two server replies and turns its cards, tiles and list items
 * into shortcuts to other activities. initData binds four RecyclerViews to their adapters, sends
 * getUserBonusTask and loadData, then wires the listeners. Pulling to refresh sends both requests
 * again, while an EditUserEvent on the default EventBus resends only loadData. Each reply carries
 * a status and a data string, which is decrypted with EncryptUtil and parsed with Gson before any
 * view changes. The fields level and accountList are written by loadData's reply and read later by
 * click handlers, so those handlers act on the most recent successful reply.
 */
package com.example.gexiaotu.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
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
import com.example.gexiaotu.activity.ApplyClerkActivity
import com.example.gexiaotu.activity.BusinessCenterActivity
import com.example.gexiaotu.activity.CouponsQuotaActivity
import com.example.gexiaotu.activity.DataCenterActivity
import com.example.gexiaotu.activity.ExclusiveActivity
import com.example.gexiaotu.activity.GiveQuotaListActivity
import com.example.gexiaotu.activity.MainTaskActivity
import com.example.gexiaotu.activity.MyClientActivity
import com.example.gexiaotu.activity.MyCouponsActivity
import com.example.gexiaotu.activity.NewSettingActivity
import com.example.gexiaotu.activity.NoticeActivity
import com.example.gexiaotu.activity.PinOrderActivity
import com.example.gexiaotu.activity.PutRedPacketActivity
import com.example.gexiaotu.activity.RechargeMoneyActivity
import com.example.gexiaotu.activity.ShareGiftActivity
import com.example.gexiaotu.activity.UserCardActivity
import com.example.gexiaotu.activity.UserDividendsActivity
import com.example.gexiaotu.activity.UserOrderActivity
import com.example.gexiaotu.activity.UserRuleDetailActivity
import com.example.gexiaotu.activity.UserSettingActivity
import com.example.gexiaotu.activity.UserTbOrderActivity
import com.example.gexiaotu.activity.X5WebViewActivity
import com.example.gexiaotu.adapter.BrokerImageAdapter
import com.example.gexiaotu.adapter.MineAccountAdapter
import com.example.gexiaotu.adapter.MineLevelAdapter
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.event.EditUserEvent
import com.example.gexiaotu.model.MainTaskModel
import com.example.gexiaotu.model.MineAccountBean
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.NewUserInfo
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlin.collections.listOf
import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Keeps the adapters as fields so that each reply can hand new lists to the same adapter instances
 * that initData attached.
 */
class UserMineFragment : BaseFragment() {

    /**
     * Both digit strips use BrokerImageAdapter: topAdapter receives the characters of my_jf and
     * botAdapter those of account_total.
     */
    var topAdapter = BrokerImageAdapter()
    var botAdapter = BrokerImageAdapter()
    var levelAdapter = MineLevelAdapter()
    /**
     * Holds the four account entries in display order; the item click listener looks up a tapped
     * position here, so it must match what accountAdapter shows.
     */
    var accountList = ArrayList<MineAccountBean>()
    var accountAdapter = MineAccountAdapter()
    /**
     * Stays empty until the first successful GetUserInfo reply stores u_level here; the
     * business-center and client tiles pass it on when tapped.
     */
    var level = ""

    override fun initLayout(): Int {
        return R.layout.fragment_user_mine
    }
    /**
     * The parameter v is not used: every view is looked up through requireView(), which throws
     * when the fragment has no view, so this must run once the layout is attached.
     */
    override fun initData(v: View) {

        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setRefreshHeader(ClassicsHeader(requireContext()))
        // Each RecyclerView gets its own LayoutManager instance, because a LayoutManager attached
        // to one RecyclerView cannot be attached to a second.
        val linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL

        val linearLayoutManager1 = LinearLayoutManager(requireContext())
        linearLayoutManager1.orientation = LinearLayoutManager.HORIZONTAL

        requireView().findViewById<RecyclerView>(R.id.recycler_top).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_top).adapter = topAdapter

        requireView().findViewById<RecyclerView>(R.id.recycler_bot).layoutManager = linearLayoutManager1
        requireView().findViewById<RecyclerView>(R.id.recycler_bot).adapter = botAdapter

        val linearLayoutManager2 = LinearLayoutManager(requireContext())
        linearLayoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.recycler_agency).layoutManager = linearLayoutManager2
        requireView().findViewById<RecyclerView>(R.id.recycler_agency).adapter = levelAdapter

        // Four columns, so the four entries built in loadData fill exactly one row.
        val gridLayoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.recycler_home).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_home).adapter = accountAdapter

        // The two requests are independent of each other; only loadData sets level, so tapping a
        // tile before its reply passes the empty string.
        getUserBonusTask()
        loadData()
        initListener()
    }

    /**
     * The refresh listener resends both requests, but only loadData's reply calls finishRefresh,
     * so the refresh header closes when the user-info reply arrives, whatever state the bonus-task
     * request is in.
     */
    private fun initListener() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getUserBonusTask()
                loadData()
            }

        })
        requireView().findViewById<ImageView>(R.id.iv_edit).setOnClickListener {
            startActivity(Intent(requireContext(), NoticeActivity::class.java))
        }
        // view_click and cl_tool_4 open the same UserDividendsActivity, cl_tool_5 and one account
        // item both open MyCouponsActivity, and ll_avatar and ll_name both open
        // UserSettingActivity.
        requireView().findViewById<View>(R.id.view_click).setOnClickListener {
            startActivity(Intent(requireContext(), UserDividendsActivity::class.java))
        }
        requireView().findViewById<View>(R.id.view_click2).setOnClickListener {
            startActivity(Intent(requireContext(), DataCenterActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.icon_rule).setOnClickListener {
            startActivity(Intent(requireContext(),UserRuleDetailActivity::class.java).putExtra("code","1344"))
        }
        requireView().findViewById<TextView>(R.id.btn_use_coupon).setOnClickListener {
            startActivity(Intent(requireContext(),CouponsQuotaActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.btn_put_red_packet).setOnClickListener {
            startActivity(Intent(requireContext(),PutRedPacketActivity::class.java))
        }
        // The four order entries open the same UserOrderActivity and differ only in the type
        // extra; cl_order_1 sends an empty string.
        requireView().findViewById<ConstraintLayout>(R.id.cl_order_1).setOnClickListener {
            startActivity(Intent(requireContext(),UserOrderActivity::class.java).putExtra("type",""))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_order_2).setOnClickListener {
            startActivity(Intent(requireContext(),UserOrderActivity::class.java).putExtra("type","0"))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_order_3).setOnClickListener {
            startActivity(Intent(requireContext(),UserOrderActivity::class.java).putExtra("type","1"))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_order_4).setOnClickListener {
            startActivity(Intent(requireContext(),UserOrderActivity::class.java).putExtra("type","3"))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_1).setOnClickListener {
            // level is read when the tap happens, not when the listener is set, so the extra
            // carries the value from the latest loadData reply.
            startActivity(Intent(requireContext(),BusinessCenterActivity::class.java).putExtra("level",level))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_2).setOnClickListener {
            startActivity(Intent(requireContext(),MyClientActivity::class.java).putExtra("level",level))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_3).setOnClickListener {
            // Opens X5WebViewActivity with a fixed url and title extra.
            startActivity(Intent(requireContext(), X5WebViewActivity::class.java).putExtra("url","https://support-chat.example/index.htm?tntInstId=TENANT_ID_PLACEHOLDER&scene=SCENE_ID_PLACEHOLDER").putExtra("title","在线聊天窗"))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_4).setOnClickListener {
            startActivity(Intent(requireContext(), UserDividendsActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_5).setOnClickListener {
            startActivity(Intent(requireContext(), MyCouponsActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_6).setOnClickListener {
            startActivity(Intent(requireContext(), MainTaskActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_7).setOnClickListener {
            startActivity(Intent(requireContext(), ShareGiftActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_8).setOnClickListener {
            startActivity(Intent(requireContext(), NewSettingActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_9).setOnClickListener {
            startActivity(Intent(requireContext(), ApplyClerkActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_10).setOnClickListener {
            startActivity(Intent(requireContext(), UserTbOrderActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_11).setOnClickListener {
            startActivity(Intent(requireContext(), UserCardActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_12).setOnClickListener {
            startActivity(Intent(requireContext(), PinOrderActivity::class.java))
        }
        requireView().findViewById<ConstraintLayout>(R.id.ll_avatar).setOnClickListener {
            startActivity(Intent(requireContext(), UserSettingActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_name).setOnClickListener {
            startActivity(Intent(requireContext(), UserSettingActivity::class.java))
        }

        // The switch compares the tapped entry's title with the four titles loadData gives the
        // MineAccountBean entries; any other title does nothing. Before the first reply both the
        // list and the adapter are empty, so no item can be tapped.
        accountAdapter.setOnItemClickListener { adapter, view, position ->
            when (accountList[position].title) {
                "充值金" -> {
                    startActivity(Intent(requireContext(), RechargeMoneyActivity::class.java))
                }
                "专享额度" -> {
                    startActivity(Intent(requireContext(), ExclusiveActivity::class.java))
                }
                "优惠券" -> {
                    startActivity(Intent(requireContext(), MyCouponsActivity::class.java))
                }
                "赠送额度" -> {
                    startActivity(Intent(requireContext(), GiveQuotaListActivity::class.java))
                }
            }
        }
    }
    /**
     * Fills the progress bar and both digit strips from the Index/GetUserBonusTask reply.
     */
    private fun getUserBonusTask() {
        val parameters = OkClient.getParamsInstance().params
        val cx: Context? = context
        // Returns without a request when the fragment is detached (context is null) or the shared
        // parameter object is missing.
        if (cx == null || parameters == null)
            return
        OkClient.getInstance()?.post2(parameters, "Index/GetUserBonusTask", object : OkClient.EntityCallBack<NewServiceModel?>("GetUserBonusTask", cx, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>?) {
                super.onSuccess(response)
                // The reply can arrive after the view is destroyed; without this check the
                // requireView() calls below would throw.
                if (view == null) return
                val model = response!!.body() ?: return
                // Only status "1" is handled; any other status leaves the progress bar and both
                // strips as they were.
                if ("1" == model.status) {
                    val data = EncryptUtil.httpdecrypt(model.data)
                    val mModel = Gson().fromJson(data, MainTaskModel::class.java)

                    val myList = ArrayList<String>()
                    val allList = ArrayList<String>()

                    // The label shows the percent text unchanged, while the bar gets a rounded
                    // whole number: "37.6" appears as "37.6%" and the bar animates to 38.
                    requireView().findViewById<TextView>(R.id.tv_percent).text = "${mModel.percent}%"
                    val percent= mModel.percent?.toDouble()
                    // ofInt drives the ProgressBar's progress property through setProgress,
                    // starting from 0 on every reply, so each refresh replays the fill over 500
                    // ms.
                    val animator = ObjectAnimator.ofInt(requireView().findViewById<ProgressBar>(R.id.progressBar), "progress", 0, percent!!.roundToInt())
                    animator.duration = 500
                    animator.start()

                    // Each character of the figures is shown by its own item
                    for (i in 0 until mModel.my_jf!!.length) {
                        myList.add(mModel.my_jf!![i].toString())
                    }
                    // For my_jf "1024.5" the adapter receives six items: "1", "0", "2", "4", "."
                    // and "5". setList replaces the earlier strip rather than appending to it.
                    topAdapter.setList(myList)
                    for (i in 0 until mModel.account_total!!.length) {
                        allList.add(mModel.account_total!![i].toString())
                    }
                    botAdapter.setList(allList)
                }
            }
        })
    }
    /**
     * Fills the user details, the level badge, the account grid, the order badges, the avatar and
     * the agency list from the LoginRegist/GetUserInfo reply; it also ends the pull-to-refresh.
     */
    private fun loadData() {
        val parameters = OkClient.getParamsInstance().params
        val cx: Context? = context
        if (cx == null || parameters == null)
            return
        OkClient.getInstance()?.post2(parameters, "LoginRegist/GetUserInfo", object : OkClient.EntityCallBack<NewServiceModel?>("GetUserInfo", cx, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel?>?) {
                super.onSuccess(response)
                if (view == null) return
                // Called before the body and status checks, so the refresh header closes even when
                // the reply is empty or its status is not "1".
                requireView().findViewById<SmartRefreshLayout>(R.id.srl_refresh).finishRefresh()
                val model = response!!.body() ?: return
                if ("1" == model.status) {
                    val data = EncryptUtil.httpdecrypt(model.data)
                    val mModel = Gson().fromJson(data, NewUserInfo::class.java)
                    // Stored in the field so the tile listeners can pass it; the when below
                    // compares this string.
                    level = mModel.m_UserInfo?.u_level.toString()

                    // Level "0" hides the badge. Levels "1" to "5" pick a matching image, and any
                    // other value leaves the badge visible with its previous image.
                    requireView().findViewById<ImageView>(R.id.iv_level).visibility = if (level=="0") View.GONE else View.VISIBLE
                    when (level) {
                        "1" -> {
                            requireView().findViewById<ImageView>(R.id.iv_level).setImageResource(R.mipmap.level_1)
                        }
                        "2" -> {
                            requireView().findViewById<ImageView>(R.id.iv_level).setImageResource(R.mipmap.level_2)
                        }
                        "3" -> {
                            requireView().findViewById<ImageView>(R.id.iv_level).setImageResource(R.mipmap.level_3)
                        }
                        "4" -> {
                            requireView().findViewById<ImageView>(R.id.iv_level).setImageResource(R.mipmap.level_4)
                        }
                        "5" -> {
                            requireView().findViewById<ImageView>(R.id.iv_level).setImageResource(R.mipmap.level_5)
                        }
                    }
                    // Exactly one of the two tiles shows: at level "0" cl_tool_1 is hidden and
                    // cl_tool_9, which opens ApplyClerkActivity, is shown; at any other level the
                    // two swap.
                    if(mModel.m_UserInfo?.u_level == "0"){
                        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_1).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_9).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_1).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_tool_9).visibility = View.GONE
                    }

                    requireView().findViewById<TextView>(R.id.tv_name).text = mModel.m_UserInfo?.u_name
                    requireView().findViewById<TextView>(R.id.tv_phone).text = mModel.m_UserInfo?.u_sj
                    requireView().findViewById<TextView>(R.id.tv_money).text = mModel.m_UserInfo?.account_total
                    requireView().findViewById<TextView>(R.id.tv_money_2).text = mModel.m_UserInfo?.moneyLeft
                    // The titles set here are the same strings the item click listener compares,
                    // so a change to one must be matched in the other.
                    val data2 = listOf<MineAccountBean>(
                        MineAccountBean(mModel.m_UserInfo?.aloneAmount,"专享额度"),
                        MineAccountBean(mModel.m_UserInfo?.giveAmount,"赠送额度"),
                        MineAccountBean(mModel.m_UserInfo?.store_left,"充值金"),
                        MineAccountBean(mModel.m_UserInfo?.voucher,"优惠券")
                    )
                    // Each reply replaces the entries of accountList, so overlapping reloads never
                    // add them twice. The four entries are always added in this order.
                    accountList.clear()
                    accountList.addAll(data2)
                    // accountList is also the list the click listener indexes, so adapter
                    // positions and list entries line up.
                    accountAdapter.setList(accountList)

                    // The badge appears only when the count differs from "0" and then shows the
                    // count text; "0" hides it. order_oval_3 below follows the same rule with
                    // nums_use.
                    if (mModel.m_UserInfo?.nums_nopay != "0") {
                        requireView().findViewById<TextView>(R.id.order_oval_2).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.order_oval_2).text = mModel.m_UserInfo?.nums_nopay
                    } else {
                        requireView().findViewById<TextView>(R.id.order_oval_2).visibility = View.GONE
                    }

                    if (mModel.m_UserInfo?.nums_use != "0") {
                        requireView().findViewById<TextView>(R.id.order_oval_3).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.order_oval_3).text = mModel.m_UserInfo?.nums_use
                    } else {
                        requireView().findViewById<TextView>(R.id.order_oval_3).visibility = View.GONE
                    }

                    GlideUtils.loadAvatar(requireContext(), mModel.m_UserInfo?.u_headimgurl, requireView().findViewById<ImageView>(R.id.iv_avatar))

                    // The agency list is replaced as a whole on each successful reply.
                    levelAdapter.setList(mModel.m_UserInfo?.l_agency)
                }
            }
        })
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the views may be touched. Only
     * loadData runs, so the bonus figures and progress bar are not reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EditUserEvent) {
        loadData()
    }
    override fun onStart() {
        super.onStart()
        // onStart runs each time the fragment becomes visible again, while unregister happens only
        // in onDestroy; without this check a second register call would make EventBus throw for an
        // already registered subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    /**
     * Because the fragment stays registered between onStop and onDestroy, events can still start
     * loadData while it is not visible; the view check in the reply handles a view that is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
