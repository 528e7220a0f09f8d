/*
 * Shows the detail screen for one group-buy order, fetched with the "o_dh" extra and redrawn from
 * the decrypted response. initData wires the list and countdown, then calls getOnLineOrderView,
 * which fills the labels and toggles views by the order's title_id. The cancel and confirm buttons
 * go through operOnLineOrder, which posts OrderEvent and closes the screen on success. EventBus is
 * registered in onStart and released in onDestroy, and each PayEvent reloads the detail.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.PinOrderDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.OrderEvent
import com.example.gexiaotu.event.PayEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.PinOrderDetailModel
import com.example.gexiaotu.myUtils.DateUtil
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.CustomCountDownTimerView4
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives its own clicks through onClick, so the layout's clickable views must route to this
 * listener for the buttons to work.
 */
class PinOrderDetailActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created once and refilled in place by each detail load, so reloads replace the item list
     * rather than appending to it.
     */
    var carAdapter = PinOrderDetailAdapter()
    /**
     * Set on each successful load to the p_id of the first entry in user_order.
     */
    var pId=""

    /**
     * Load order matters here: the recycler gets its manager and adapter before the first fetch,
     * so setList has somewhere to draw.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "订单详情"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = carAdapter
        // When the countdown ends, the timer is destroyed and the order is fetched again, so the
        // status shown catches up with the server.
        findViewById<CustomCountDownTimerView4>(R.id.timer_view).setTimerFinishListener(object : CustomCountDownTimerView4.TimerFinishListener{
            override fun onTimerFinish() {
                findViewById<CustomCountDownTimerView4>(R.id.timer_view).destroy()
                //刷新订单详情
                getOnLineOrderView()

            }
        })
        // First load of the order detail when the screen opens.
        getOnLineOrderView()
    }

    private fun getOnLineOrderView() {
        // Takes the shared parameter holder from OkClient and writes the order number into it; if
        // the holder is null, no request is sent.
        val params = OkClient.paramsInstance.params
        params?.put("o_dh", intent.getStringExtra("o_dh"))

        (context)?.let { context ->
            if (params != null) {
                OkClient.instance?.post2(params, "GroupBuying/GetOrderView_Group", object :
                    OkClient.EntityCallBack<NewServiceModel>("GetOrderView_Group", context, NewServiceModel::class.java) {
                    // Only a body with status "1" updates the screen; any other status or a null
                    // body leaves the views as they were.
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (model != null) {
                            if ("1" == model.status) {
                                // The data field is decrypted before Gson reads it, so
                                // PinOrderDetailModel is parsed from the plain JSON text.
                                val json = EncryptUtil.httpdecrypt(model.data)
                                val roomListEntity = Gson().fromJson(json, PinOrderDetailModel::class.java)

                                pId = roomListEntity.user_order!![0].p_id.toString()
                                //设置不同类型提示
                                when(roomListEntity.title_id){
                                    "1" -> {
                                        findViewById<TextView>(R.id.tv_type).text = "未拼中"
                                        findViewById<ImageView>(R.id.iv_pin_type).setImageResource(R.mipmap.pin_type_2)
                                        findViewById<TextView>(R.id.tv_pt_money).text = "+" + roomListEntity.reward + "消费券"
                                    }
                                    "2" -> {
                                        findViewById<TextView>(R.id.tv_type).text = "待发货"
                                        findViewById<ImageView>(R.id.iv_pin_type).setImageResource(R.mipmap.pin_type_3)
                                        findViewById<TextView>(R.id.tv_pt_money).text = "+" + roomListEntity.reward_owner + "积分"
                                    }
                                    "3" -> {
                                        findViewById<TextView>(R.id.tv_type).text = "已发货"
                                        findViewById<ImageView>(R.id.iv_pin_type).setImageResource(R.mipmap.pin_type_4)
                                        findViewById<TextView>(R.id.tv_pt_money).text = "+" + roomListEntity.reward_owner + "积分"

                                        // The countdown only starts while expire_time is still
                                        // ahead. For example, if 60000 ms remain, start gets
                                        // 60500, so the finish callback fires half a second after
                                        // expire_time has passed.
                                        if (DateUtil.parseDateToLong(roomListEntity.expire_time) > System.currentTimeMillis()) {
                                            findViewById<CustomCountDownTimerView4>(R.id.timer_view).start(DateUtil.parseDateToLong(roomListEntity.expire_time)-System.currentTimeMillis()+500)
                                        }
                                    }
                                    "4" -> {
                                        findViewById<TextView>(R.id.tv_type).text = "交易完成"
                                        findViewById<ImageView>(R.id.iv_pin_type).setImageResource(R.mipmap.pin_type_5)
                                        findViewById<TextView>(R.id.tv_pt_money).text = "+" + roomListEntity.reward_owner + "积分"
                                    }
                                    "5" -> {
                                        findViewById<TextView>(R.id.tv_type).text = "等待成团"
                                        findViewById<ImageView>(R.id.iv_pin_type).setImageResource(R.mipmap.pin_type_1)
                                    }
                                }

                                // Status "5" is the only case shown as still grouping; all other
                                // values, including unknown ones, count as formed and show the
                                // reward row.
                                findViewById<TextView>(R.id.tv_order_status).text = if(roomListEntity.title_id.equals("5")) "拼团中" else "已成团"
                                findViewById<LinearLayout>(R.id.ll_pt_money).visibility = if(roomListEntity.title_id.equals("5")) View.GONE else View.VISIBLE

                                // The timer and the detail text take turns: for "3" the countdown
                                // shows and the title text hides, and for every other value it is
                                // the other way round.
                                findViewById<CustomCountDownTimerView4>(R.id.timer_view).visibility =
                                    if(roomListEntity.title_id.equals("3")) View.VISIBLE else View.GONE
                                findViewById<TextView>(R.id.tv_type_detail).visibility =
                                    if(roomListEntity.title_id.equals("3")) View.GONE else View.VISIBLE
                                findViewById<TextView>(R.id.tv_type_detail).text = roomListEntity.title

                                //收货地址
                                findViewById<TextView>(R.id.tv_phone).text = roomListEntity.sh_name + " | " + roomListEntity.sh_sj
                                findViewById<TextView>(R.id.tv_address).text = roomListEntity.sh_addr
                                //快递费用
                                findViewById<TextView>(R.id.tv_kd_money).text = "¥" + roomListEntity.o_yf
                                //支付总金额
                                findViewById<TextView>(R.id.tv_all_money).text = "¥" + roomListEntity.total_pay

                                findViewById<TextView>(R.id.tv_pre_money).text = "¥" + roomListEntity.bank_pay
                                // This label holds gid, and the resell and tv_look clicks read it
                                // back as the "id" extra, so it must be filled before those
                                // buttons are used.
                                findViewById<TextView>(R.id.tv_order_money).text = roomListEntity.gid
                                //下单时间
                                findViewById<TextView>(R.id.tv_order_time).text = roomListEntity.start_date
                                //订单编号
                                findViewById<TextView>(R.id.tv_order_no).text = roomListEntity.o_dh
                                //商品列表
                                carAdapter.setList(roomListEntity.user_order)
                                //等待成团隐藏底部确认按钮等
                                findViewById<TextView>(R.id.tv_cancel).visibility =
                                    if(roomListEntity.title_id.equals("5")) View.GONE else View.VISIBLE
                                // Each bottom button has its own rule: cancel hides for "5",
                                // resell hides for "1", and confirm shows only for "3". So an
                                // order at "3" shows all three.
                                findViewById<TextView>(R.id.tv_resell).visibility =
                                    if(roomListEntity.title_id.equals("1")) View.GONE else View.VISIBLE
                                findViewById<TextView>(R.id.tv_confirm).visibility =
                                    if(roomListEntity.title_id.equals("3")) View.VISIBLE else View.GONE


                                // The logistics card appears only when both the tracking number
                                // and the event list are non-empty. When it does, only the first
                                // list entry's status and time are shown.
                                if(roomListEntity.wuliu?.number.isNullOrEmpty() || roomListEntity.wuliu?.list.isNullOrEmpty()){
                                    //没有物流信息
                                    findViewById<ConstraintLayout>(R.id.cl_wl).visibility = View.GONE
                                }else{
                                    //有物流信息
                                    findViewById<ConstraintLayout>(R.id.cl_wl).visibility = View.VISIBLE

                                    findViewById<TextView>(R.id.tv_wl_type).text = roomListEntity.wuliu?.list!![0].status
                                    findViewById<TextView>(R.id.tv_wl_time).text = roomListEntity.wuliu?.list!![0].time
                                }

                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Sends an action on this order, and op goes to the server as given. onClick passes "cancel"
     * for cancelling and "dan" for confirming receipt.
     */
    private fun operOnLineOrder(op: String) {
        val params = OkClient.paramsInstance.params
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        params?.put("op", op)
        (context)?.let { context ->
            if (params != null) {
                OkClient.instance?.post2(params, "Shop/OperOnLineOrder", object :
                    OkClient.EntityCallBack<NewServiceModel>("OperOnLineOrder", context, NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val model = response!!.body()
                        if (model != null) {
                            // On success it tells other subscribers through OrderEvent, shows a
                            // toast and closes. Any op other than "cancel" shows the
                            // confirm-receipt message.
                            if ("1" == model.status) {
                                EventBus.getDefault().post(OrderEvent())

                                ToastUtil.showShort(
                                    this@PinOrderDetailActivity.context, if(op == "cancel") "取消订单成功" else "确认收货成功"
                                )

                                // Finishing is the last step, so the screen closes only after the
                                // event and the toast have been sent.
                                this@PinOrderDetailActivity.finish()
                            }
                        }
                    }
                })
            }
        }
    }

    //收到支付通知后刷新订单详情
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: PayEvent) {
        // Runs on the main thread because of ThreadMode.MAIN, so the reload can touch views
        // straight away.
        getOnLineOrderView()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs again each time the screen comes back to the foreground, and this check
        // keeps it from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            //注册事件总线
            //注册订阅者
            EventBus.getDefault().register(this) // 注册
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onStart, so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    override fun onClick(p0: View?) {
        // A null view or an id not listed here does nothing.
        when(p0?.id){
            R.id.iv_back -> finish()
            R.id.tv_cancel -> operOnLineOrder("cancel")
            R.id.tv_confirm -> operOnLineOrder("dan")
            R.id.tv_resell -> {
                // Opens the product page using the gid read back from tv_order_money.
                startActivity(Intent(context,PinShopDetailActivity::class.java).putExtra("id",findViewById<TextView>(R.id.tv_order_money).text.toString()))
            }
            R.id.cl_wl -> {
                //查看物流详情
                startActivity(Intent(context,WuliuDetailActivity::class.java).putExtra("o_dh", intent.getStringExtra("o_dh")).putExtra("type","3"))
            }
            // Opens the group detail with the same gid value as the resell button.
            R.id.tv_look -> {
                val intent = Intent(context, PinDetailActivity::class.java)
                startActivity(intent.putExtra("id", findViewById<TextView>(R.id.tv_order_money).text.toString()))
            }
        }
    }

    /**
     * Read by BaseActivity to inflate pin_order_detail.
     */
    override fun initLayout(): Int {
        return R.layout.pin_order_detail
    }
}
