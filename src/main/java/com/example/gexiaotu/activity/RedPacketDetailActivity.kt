/*
 * Shows the details of one red packet, looked up by the order key passed in the launching intent,
 * and reloads them when the on-screen countdown ends. initData wires the back button, the list and
 * the timer's finish listener, then makes the first request. getRed_DetailByOrder posts the key,
 * decrypts the data of a status "1" reply with EncryptUtil.httpdecrypt, and parses it with Gson
 * into a RedPacketDetailModel. It then sets the header views by typeID and robFlag and hands
 * dt_item to the list adapter. When the timer finishes, the request runs again, so the screen
 * shows whatever state the server reports after expiry.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.RedPacketDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.RedPacketDetailModel
import com.example.gexiaotu.myUtils.DateUtil
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.CustomCountDownTimerView3
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class RedPacketDetailActivity : BaseActivity() {

    /**
     * Created with the activity so it can be attached to the list before any data arrives; each
     * successful load replaces its contents through setList.
     */
    var mAdapter: RedPacketDetailAdapter = RedPacketDetailAdapter()


    override fun initLayout(): Int {
        return R.layout.activity_red_packet_detail
    }

    override fun initData() {

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<RecyclerView>(R.id.rv_red_packet_detail_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_red_packet_detail_list).adapter = mAdapter

        // On finish, the listener calls destroy() on the timer view and then requests the details
        // again; if the new reply still has a future expireTime, the timer is started afresh.
        findViewById<CustomCountDownTimerView3>(R.id.timer_view).setTimerFinishListener(object : CustomCountDownTimerView3.TimerFinishListener {
            override fun onTimerFinish() {
                findViewById<CustomCountDownTimerView3>(R.id.timer_view).destroy()
                getRed_DetailByOrder()
            }
        })

        // First load when the screen opens; later loads come only from the timer finishing.
        getRed_DetailByOrder()

    }


    /**
     * Posts the order key to RedPacket/GetRed_DetailByOrder and fills the header and list from the
     * reply; it can run more than once, and each run rewrites the views for the current robFlag.
     */
    private fun getRed_DetailByOrder() {
        val params = OkClient.getParamsInstance().params
        if (params != null) {
            // The key is read from the intent extra of the same name, so the caller must put
            // "r_o_dh" into the intent.
            params.put("r_o_dh", intent.getStringExtra("r_o_dh"))
        }
        // Without a context or a params object, no request is sent and the views stay as they are.
        val activity = context ?: return
        if (params == null) return
        OkClient.getInstance<NewServiceModel>()?.post2(
            params,
            "RedPacket/GetRed_DetailByOrder",
            object : OkClient.EntityCallBack<NewServiceModel>("GetRed_DetailByOrder", activity, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    // Only status "1" updates the screen; any other status, or a null body, leaves
                    // every view unchanged.
                    if (body != null && "1".equals(body.status)) {
                        val data = body.data
                        // The data field arrives encrypted; only the decrypted string is JSON for
                        // Gson.
                        val data1 = EncryptUtil.httpdecrypt(data)
                        val mData = Gson().fromJson(data1, RedPacketDetailModel::class.java)
                        // A typeID other than "1", "2" or "3" leaves the icon as it was.
                        when (mData.typeID) {
                            "1" -> findViewById<ImageView>(R.id.iv_red_packet_type_icon).setImageResource(R.mipmap.red_packet_type_icon_1)
                            "2" -> findViewById<ImageView>(R.id.iv_red_packet_type_icon).setImageResource(R.mipmap.red_packet_type_icon_2)
                            "3" -> findViewById<ImageView>(R.id.iv_red_packet_type_icon).setImageResource(R.mipmap.red_packet_type_icon_3)
                        }

                        // Shows received over total, e.g. rec_number 3 and r_number 10 give
                        // "3/10".
                        findViewById<TextView>(R.id.tv_red_packet_receive_count).text = "${mData.rec_number}/${mData.r_number}"

                        // robFlag picks one of four header layouts; any other value changes only
                        // the icon, the count and the list.
                        when (mData.robFlag) {
                            "0" -> {
                                // The countdown shows only while expireTime is ahead; e.g. an
                                // expiry 60 000 ms from now starts the timer with 60 500 ms,
                                // because 500 ms is added.
                                if (DateUtil.parseDateToLong(mData.expireTime) > System.currentTimeMillis()) {
                                    findViewById<CustomCountDownTimerView3>(R.id.timer_view).visibility = View.VISIBLE
                                    findViewById<CustomCountDownTimerView3>(R.id.timer_view).start(DateUtil.parseDateToLong(mData.expireTime) - System.currentTimeMillis()+500)
                                }else{
                                    findViewById<CustomCountDownTimerView3>(R.id.timer_view).visibility = View.GONE
                                }
                                findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_content).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).visibility = View.GONE
                                GlideUtils.loadAvatar(this@RedPacketDetailActivity.getContext(), mData.u_headimgurl, findViewById(R.id.iv_avatar))
                                findViewById<ImageView>(R.id.iv_mid).setImageResource(R.mipmap.red_packet_detail_mid)
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).setTextColor(Color.parseColor("#E03331"))
                                findViewById<TextView>(R.id.tv_name).text = mData.u_name + "的红包"
                                findViewById<TextView>(R.id.tv_red_packet_name).text = mData.r_name
                                // This branch shows amountTotal, while branch "3" shows amount.
                                findViewById<TextView>(R.id.tv_money).text = mData.amountTotal
                            }
                            "1" -> {//超过时间
                                // Expired state: the timer and the content block are hidden, and
                                // the status text shows "红包已失效" in grey.
                                findViewById<CustomCountDownTimerView3>(R.id.timer_view).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_mid).setImageResource(R.mipmap.red_packet_detail_mid_2)
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).setTextColor(Color.parseColor("#999999"))
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).text = "红包已失效"
                            }
                            "2" -> {//抢完
                                // All-taken state: same hiding as "1", but with the red text
                                // colour and the first middle image.
                                findViewById<CustomCountDownTimerView3>(R.id.timer_view).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.iv_mid).setImageResource(R.mipmap.red_packet_detail_mid)
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).setTextColor(Color.parseColor("#E03331"))
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).text = "红包已抢完"
                            }
                            "3" -> {
                                // Same timer rule as branch "0", but tv_content is also shown, and
                                // the amount comes from amount rather than amountTotal.
                                if (DateUtil.parseDateToLong(mData.expireTime) > System.currentTimeMillis()) {
                                    findViewById<CustomCountDownTimerView3>(R.id.timer_view).visibility = View.VISIBLE
                                    findViewById<CustomCountDownTimerView3>(R.id.timer_view).start(DateUtil.parseDateToLong(mData.expireTime) - System.currentTimeMillis()+500)
                                }else{
                                    findViewById<CustomCountDownTimerView3>(R.id.timer_view).visibility = View.GONE
                                }
                                findViewById<ImageView>(R.id.iv_mid).setImageResource(R.mipmap.red_packet_detail_mid)
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).setTextColor(Color.parseColor("#E03331"))
                                findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_red_packet_detail_type).visibility = View.GONE
                                GlideUtils.loadAvatar(this@RedPacketDetailActivity.getContext(), mData.u_headimgurl, findViewById(R.id.iv_avatar))
                                findViewById<TextView>(R.id.tv_name).text = mData.u_name + "的红包"
                                findViewById<TextView>(R.id.tv_red_packet_name).text = mData.r_name
                                findViewById<TextView>(R.id.tv_money).text = mData.amount
                            }
                        }
                        // The list is refreshed on every status "1" reply, whatever robFlag is.
                        mAdapter.setList(mData.dt_item)
                    }
                }
            })
    }

}
