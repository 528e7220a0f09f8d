/*
 * Finance hub screen. Its buttons open the detail screens, and it shows balance, reward balance
 * and voucher totals fetched for the stored shop_id. The totals are loaded once in initData and
 * loaded again whenever a WithdrawalEvent is posted. To receive that event the activity registers
 * with EventBus in onStart and unregisters in onDestroy.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import com.example.gexiaotu.R
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.WithdrawalEvent
import com.example.gexiaotu.model.FinanceModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_finance.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FinanceActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_finance
    }

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }

        iv_settlement.setOnClickListener {
            startActivity(Intent(getContext(),SettlementListActivity::class.java))
        }

        iv_withdrawal.setOnClickListener {
            startActivity(Intent(getContext(),DayListActivity::class.java))
        }

        iv_balance.setOnClickListener {
            startActivity(Intent(getContext(),MonthDayListActivity::class.java))
        }

        iv_fans.setOnClickListener {
            startActivity(Intent(getContext(),FansLogsListActivity::class.java))
        }

        iv_surplus.setOnClickListener {
            startActivity(Intent(getContext(),NewCouponsQuotaActivity::class.java))
        }

        iv_jf.setOnClickListener {
            // The same detail screen is opened with type "3" to pick which kind of detail it
            // shows.
            startActivity(Intent(getContext(),BalanceDetailActivity::class.java).putExtra("type","3"))
        }

        iv_partake.setOnClickListener {
            startActivity(Intent(getContext(),MyShopPartakeStatsActivity::class.java))
        }

        // Shown only when the launching intent carries "show" equal to "1". INVISIBLE keeps its
        // space in the layout.
        iv_partake.visibility = if (intent.getStringExtra("show")=="1"){
            View.VISIBLE
        }else{
            View.INVISIBLE
        }

        getFinancialBalance()
    }

    private fun getFinancialBalance() {
        val params = OkClient.paramsInstance.params
        // getContext()!! throws if the context is null, before the request is ever built.
        params?.put("shop_id", StorageAppInfoUtil.getInfo("shop_id", getContext()!!))
        getContext()?.let {
            params?.let { it1 ->
                OkClient.instance?.post(it1, "Financial/GetFinancialBalance", object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "GetFinancialBalance", it, NewServiceModel::class.java
                    ) {
                    // Views change only on status "1". Any other outcome leaves the earlier
                    // amounts on screen.
                    override fun onSuccess(t: Response<NewServiceModel>?) {
                        super.onSuccess(t)
                        var data = t!!.body()
                        if (data != null) {
                            if ("1" == data.status) {
                                val json = EncryptUtil.httpdecrypt(data.data)
                                var financeModel = Gson().fromJson(json, FinanceModel::class.java)

                                tv_balance.text = "￥" + financeModel.balance
                                tv_reward_balance.text = "￥" + financeModel.integration

                                tv_vouchers.text = "￥" + financeModel.consumervoucher
                            }
                        }
                    }

                })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen becomes visible again. Registering twice makes
        // EventBus throw, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, so the refresh can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WithdrawalEvent) {
        getFinancialBalance()
    }
}
