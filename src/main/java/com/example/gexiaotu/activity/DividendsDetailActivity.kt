/*
 * Shows the paged detail rows for the order whose o_dh the list screen passed in the launching
 * intent. The adapter's load-more module drives paging: each trigger raises count and calls
 * getShopBonusDetailList. That function appends the decrypted page to mList and resets the adapter
 * to the whole list.
 */
package com.example.gexiaotu.activity

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.DividendsDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.DividendsDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_dividends_detail.*

class DividendsDetailActivity : BaseActivity(), View.OnClickListener {
    val mList=ArrayList<DividendsDetailModel>()
    var walletDetailAdapter=DividendsDetailAdapter()
    // True while the last page had 10 rows. Once false, load-more ends instead of requesting.
    var start = true
    // 1-based page index sent as pageIndex. It starts at 1, and there is no refresh that resets
    // it.
    private var count = 1
    override fun initData() {
        tv_title.text="奖励明细"
        recycler.layoutManager= LinearLayoutManager(getContext())
        recycler.adapter=walletDetailAdapter
        initListener()
        getShopBonusDetailList()
    }
    private fun initListener(){
        // Paging here uses the adapter's own load-more module rather than a refresh layout.
        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                count += 1
                getShopBonusDetailList()
            }else{
                walletDetailAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_dividends_detail
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.iv_back -> finish()

        }
    }
    private fun getShopBonusDetailList(){
        val params = OkClient.getParamsInstance().params
        params?.run {
            // The same o_dh is sent for every page of this screen.
            put("o_dh", intent.getStringExtra("o_dh"))
            put("pageCount", "10")
            put("pageIndex", count)
        }

        getContext()?.let { context ->
            params?.run {
                OkClient.getInstance()?.post(this,"DtShop/GetShopBonusDetailList",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetShopBonusDetailList",context, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // The elvis branch runs when the body is null or its status is not
                            // "1". The run block ends in setList, which returns Unit, so a
                            // successful page never falls through to it. In that case count takes
                            // whatever failPage returns for the failed page.
                            response!!.body()?.takeIf { "1"==it.status }?.run {
                                val data= EncryptUtil.httpdecrypt(this.data)
                                val resultData = Gson().fromJson(data, Array<DividendsDetailModel>::class.java).toMutableList()
                                mList.addAll(resultData)
                                // A page shorter than pageCount (10) means there are no further
                                // rows to load.
                                start = resultData.size == 10
                                walletDetailAdapter.setList(mList)
                            } ?: run { count = walletDetailAdapter.loadMoreModule.failPage(count) }
                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            // A network or parse error gets the same count handling as a non-"1"
                            // status.
                            count = walletDetailAdapter.loadMoreModule.failPage(count)
                        }
                    })
            }
        }
    }

}
