/*
 * Shows a paged list of balance-detail records with summary totals and three filter tabs. initData
 * binds the adapter, then sends one totals request and the first page request. Scrolling to the
 * end raises count and fetches the next page while start is true. A tab click sets type, resets
 * count to 1, bumps listGeneration, clears mList and fetches again. Each reply is decrypted with
 * EncryptUtil and parsed with Gson; page rows are appended to mList, which is then handed whole to
 * the adapter. Because count, type and listGeneration are read when a request is built, they must
 * be set before getBalanceDetailList runs.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.BalanceDetailAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BalanceDataModel
import com.example.gexiaotu.model.BalanceDetailModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_general_quota.*

class GeneralQuotaActivity : BaseActivity(), View.OnClickListener {

    // Holds every page loaded for the current tab; setList receives this whole list after each
    // successful page, so new pages append rather than replace.
    private val mList = arrayListOf<BalanceDetailModel>()
    var walletDetailAdapter = BalanceDetailAdapter()
    // True when the last page came back full; when false, the load-more callback ends paging
    // instead of sending another request.
    var start = true
    // One-based page index sent as pageIndex; for example, after two scroll loads it is 3.
    private var count = 1
    // Sent as direct. The tab clicks set it to empty for all, "1" for tv_get and "-1" for tv_use.
    private var type = ""
    // Appended to "UserInfo/" to form the endpoint paths, and also passed to the callbacks.
    private var method = ""
    private var method2 = ""
    // Bumped on every filter tab change so replies to requests made for an earlier tab are ignored.
    private var listGeneration = 0

    override fun initData() {

        // Both must be set before the two requests below, since both build their path from them.
        method = "GetPublicList"
        method2 = "GetPublicSum"

        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = walletDetailAdapter

        initListener()

        // The totals request and the page request run independently, so their replies can arrive
        // in either order.
        getBalanceSum()

        getBalanceDetailList()
    }

    private fun initListener() {

        walletDetailAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start) {
                // count is raised before the request so that it carries the next page index; on
                // failure, the value returned by failPage replaces count.
                count++
                getBalanceDetailList()
            } else {
                walletDetailAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.tv_all -> {
                type = ""

                tv_all.setTextColor(ContextCompat.getColor(getContext()!!,R.color.red_43))
                tv_get.setTextColor(ContextCompat.getColor(getContext()!!,R.color.gray_999))
                tv_use.setTextColor(ContextCompat.getColor(getContext()!!,R.color.gray_999))

                // Resetting count and clearing mList makes page 1 of the new filter replace the
                // old rows instead of appending to them.
                count = 1
                listGeneration++
                mList.clear()
                getBalanceDetailList()
            }

            R.id.tv_get -> {
                type = "1"

                tv_get.setTextColor(ContextCompat.getColor(getContext()!!,R.color.red_43))
                tv_all.setTextColor(ContextCompat.getColor(getContext()!!,R.color.gray_999))
                tv_use.setTextColor(ContextCompat.getColor(getContext()!!,R.color.gray_999))

                count = 1
                listGeneration++
                mList.clear()
                getBalanceDetailList()
            }

            R.id.tv_use -> {
                type = "-1"

                tv_use.setTextColor(ContextCompat.getColor(getContext()!!,R.color.red_43))
                tv_get.setTextColor(ContextCompat.getColor(getContext()!!,R.color.gray_999))
                tv_all.setTextColor(ContextCompat.getColor(getContext()!!,R.color.gray_999))

                count = 1
                listGeneration++
                mList.clear()
                getBalanceDetailList()
            }

            R.id.tv_open_vip -> {
                val intent = Intent(getContext(),HomeActivity::class.java)
                intent.putExtra("statuCar","2")
                // Clears the current task so HomeActivity starts fresh, with statuCar "2" passed
                // as an extra.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }
    }

    private fun getBalanceDetailList(){
        // Parameters come from OkClient's shared params instance; if it is null, no request is
        // sent.
        val params: HttpParams? = OkClient.getParamsInstance().params
        if (params != null) {
            params.put("pageCount", "10")
            params.put("pageIndex", count)
            params.put("direct", type)
        }

        val context = getContext()
        // Captured when the request is sent and compared in both callbacks.
        val requestGeneration = listGeneration

        if (context != null && params != null) {
            OkClient.getInstance()?.post2(params, "UserInfo/$method", object : OkClient.EntityCallBack<NewServiceModel>(method, context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    // Drops stale replies: page 2 of "all" sent at generation 1 but arriving after
                    // a switch to tv_use, at generation 2, is ignored.
                    if (requestGeneration != listGeneration) return
                    val body = response!!.body()
                    if (body != null && "1" == body.status) {
                        // body.data arrives encrypted and decrypts to a JSON array of
                        // BalanceDetailModel.
                        val data = EncryptUtil.httpdecrypt(body.data)
                        val balanceDetailModel = Gson().fromJson(data, Array<BalanceDetailModel>::class.java)
                        val mutableList = balanceDetailModel.toMutableList()
                        mList.addAll(mutableList)

                        // a full page of 10 means more may follow
                        start = mutableList.size == 10

                        walletDetailAdapter.setList(mList)
                    } else count = walletDetailAdapter.loadMoreModule.failPage(count)
                }

                override fun onError(response: Response<NewServiceModel>?) {
                    super.onError(response)
                    // Only an error for the current tab adjusts count.
                    if (requestGeneration == listGeneration) count = walletDetailAdapter.loadMoreModule.failPage(count)
                }
            })
        }
    }

    // Called only from initData, so the totals are not refetched on a tab change; the reply fills
    // tv_money and prefixes the received and used sums onto the tv_get and tv_use labels.
    private fun getBalanceSum(){
        val params: HttpParams? = OkClient.getParamsInstance().params
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()?.post2(params, "UserInfo/$method2", object : OkClient.EntityCallBack<NewServiceModel>(method2, context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null && "1" == body.status) {
                        val data = EncryptUtil.httpdecrypt(body.data)
                        val balanceDataModel = Gson().fromJson(data, BalanceDataModel::class.java)
                        tv_money.text = balanceDataModel.public_left
                        tv_get.text = "获得${balanceDataModel.sun_get}"
                        tv_use.text = "使用${balanceDataModel.sum_use}"
                    }
                }
            })
        }
    }

    // Layout resource that BaseActivity inflates for this screen.
    override fun initLayout(): Int {
        return R.layout.activity_general_quota
    }
}
