/*
 * Lists coupons page by page and returns the one the user picks to the calling screen.
 * getVoucherList sends the page number, a page size of 10, the tab's state and the shop, money and
 * use_type extras, then appends the decrypted list to mList. Switching tabs changes the state,
 * clears the selection and list, and restarts at page 1. Load-more raises the page number only
 * while the last page was full. Tapping a row keeps at most one coupon selected and updates the
 * discount label; confirm returns the selection with result code 100.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.OrderCouponsListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.MyCouponsListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class OrderCouponsActivity : BaseActivity(), View.OnClickListener {
    /**
     * Page index sent as pageIndex, starting at 1. It is reset to 1 on a tab switch, and failures
     * replace it with failPage's result.
     */
    private var count = 1
    /**
     * True when the last page held exactly 10 items, meaning another page may exist.
     */
    var start = true
    var mList = ArrayList<MyCouponsListModel>()
    var mAdapter = OrderCouponsListAdapter()
    /**
     * The selected coupon's v_id; this and yh_money are empty strings while nothing is selected.
     */
    private var yh_id = ""
    private var yh_money = ""
    /**
     * Sent as state: "1" for the first tab and "0" for the second.
     */
    private var type = "1"

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "优惠券"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        getVoucherList()
        initListener()
    }

    override fun initLayout(): Int {
        return R.layout.activity_order_coupons
    }

    private fun initListener() {
        // Returns yh_id and yh_money even when both are empty; the caller must check for result
        // code 100.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val intent = Intent()
            intent.putExtra("yh_id",yh_id)
            intent.putExtra("yh_money",yh_money)
            setResult(100,intent)
            finish()
        }

        findViewById<TabLayout>(R.id.tl_tab).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when(tab?.position) {
                    0 -> {
                        type = "1"
                    }
                    1 -> {
                        type = "0"
                    }
                }
                // The bottom bar with the total and the confirm button is shown only on the first
                // tab.
                findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = if (tab?.position == 0) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tv_total_price).text = "红包优惠：¥0"
                // The selection and list are cleared before page 1 of the new state is fetched, so
                // items from the two tabs never mix.
                yh_id = ""
                yh_money = ""
                mList.clear()
                mAdapter.setList(mList)
                count = 1
                getVoucherList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count += 1
                getVoucherList()
            } else {
                // Once a short page has arrived, further load-more requests end without a fetch.
                mAdapter.loadMoreModule.loadMoreEnd(false)
            }
        }
       // Tapping the selected row clears the selection. Tapping any other row first clears every
       // flag, then selects that row. For example, with row 2 open, tapping row 5 leaves only row
       // 5 open, and yh_id becomes row 5's v_id.
       mAdapter.setOnItemClickListener { adapter, view, position ->
           val bean = mList[position]
           if (bean.isOpen) {
               bean.isOpen = false
               yh_id = ""
               yh_money = ""
               findViewById<TextView>(R.id.tv_total_price).text = "红包优惠：¥0"
           } else {
               mList.forEachIndexed { index, _ ->
                   mList[index].isOpen = false
               }
               // The loop has just cleared this flag, so toggling always sets it to true here.
               bean.isOpen = !bean.isOpen
               yh_id = mList[position].v_id.toString()
               yh_money = mList[position].deduct_amount.toString()
               findViewById<TextView>(R.id.tv_total_price).text = "红包优惠：¥${mList[position].deduct_amount}"
           }
           // A full refresh is needed because rows other than the tapped one may have changed
           // their flag.
           mAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> {
                finish()
            }
        }
    }

    private fun getVoucherList() {
        getLoadingDialog()?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("pageIndex", count)
        // Must stay in step with the size == 10 check: a reply of 10 items keeps start true, while
        // 7 sets it false.
        params?.put("pageCount", "10")
        params?.put("state", type)
        params?.put("shop_id", intent.getStringExtra("shop_id"))
        params?.put("money", intent.getStringExtra("money"))
        params?.put("use_type", intent.getStringExtra("use_type"))

        getContext()?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(
                    params,"Voucher/GetVoucherList",object :
                    OkClient.EntityCallBack<NewServiceModel>("GetVoucherList", it,NewServiceModel::class.java) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        getLoadingDialog()?.dismiss()
                        response!!.body()?.let { bean ->
                            if (bean.status == "1") {
                                val str = EncryptUtil.httpdecrypt(bean.data)
                                // The decrypted string is parsed as a JSON array with Gson and
                                // then appended to the existing pages in mList.
                                val list = Gson().fromJson(str,Array<MyCouponsListModel>::class.java).toMutableList()
                                list.let { list ->
                                    start = list.size == 10
                                    mList.addAll(list)
                                    mAdapter.setList(mList)
                                }
                            } else {
                                // A non-"1" status, a null body and onError all hand the page
                                // counter to failPage and keep what it returns.
                                count = mAdapter.loadMoreModule.failPage(count)
                            }
                        } ?: run { count = mAdapter.loadMoreModule.failPage(count) }
                    }

                    override fun onError(response: Response<NewServiceModel>?) {
                        super.onError(response)
                        count = mAdapter.loadMoreModule.failPage(count)
                    }
                })
            }
        }
    }
}
