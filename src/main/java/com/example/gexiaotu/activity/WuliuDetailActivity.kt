/*
 * Shows tracking details for the order number passed in the "o_dh" extra. The "type" extra picks
 * one of three endpoints: "1" calls DtShop/GetWuLiuInfo through post, "2" calls
 * BusMall/GetWuLiuInfo through post2 and "3" calls Shop/GetOnLineWuLiuInfo through post2. All
 * three callbacks handle the response the same way. They decrypt data, parse it into a WuliuBean,
 * write status, company, number and phone into four TextViews, append the track entries to mList
 * and pass mList to wuliuAdapter. Each loader shows the loading dialog before its request and
 * dismisses it in onSuccess.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.WuliuAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.WuliuBean
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.util.ArrayList

class WuliuDetailActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_wu_liu
    }

    /**
     * Only one loader runs in initData, so this list gets a single response's track entries;
     * entries are appended, not replaced.
     */
    private val mList: MutableList<WuliuBean.ListBean> = ArrayList()
    var wuliuAdapter = WuliuAdapter()

    override fun initData() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "物流详情"
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener { finish() }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        val recycler1 = findViewById<RecyclerView>(R.id.recycler)
        recycler1.adapter = wuliuAdapter
        // A missing or unknown type matches no branch, so no request is made and only the title
        // and back button are set up.
        when (intent.getStringExtra("type")) {
            "1" -> loadData()
            "2" -> getWuLiuInfo()
            "3" -> getOnLineWuLiuInfo()
        }
    }

    /**
     * Handles type "1"; it is the only loader that uses post rather than post2.
     */
    private fun loadData() {
        // The dialog is shown before the null check below and is dismissed in onSuccess, or by
        // OkClient when the call fails.
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params
        // The order number is read from the launching intent on every call.
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        val activity = context
        if (activity == null || params == null) return
        OkClient.instance?.post(
            params,
            "DtShop/GetWuLiuInfo",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetWuLiuInfo",
                activity,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    loadingDialog?.dismiss()
                    // The `!!` throws if the callback gets a null response.
                    val body = response!!.body()
                    // A null body or a status other than "1" leaves the views at their layout
                    // defaults, and no message is shown here.
                    if (body != null) {
                        if ("1" == body.status) {
                            val data = EncryptUtil.httpdecrypt(body.data)
                            // The decrypted text must be a JSON object shaped like WuliuBean;
                            // deliverynames fills the status line and list holds the track rows.
                            val wuliuBean = Gson().fromJson(data, WuliuBean::class.java)
                            val wuliuStatusTv = findViewById<TextView>(R.id.wuliu_status_tv)
                            wuliuStatusTv.text = wuliuBean.deliverynames
                            val companyNameTv = findViewById<TextView>(R.id.company_name_tv)
                            companyNameTv.text = wuliuBean.expName
                            val oidTv = findViewById<TextView>(R.id.oid_tv)
                            oidTv.text = wuliuBean.number
                            val phoneTv = findViewById<TextView>(R.id.phone_tv)
                            phoneTv.text = wuliuBean.expPhone
                            // The adapter receives the whole accumulated list, not only the newly
                            // parsed entries.
                            mList.addAll(wuliuBean.list)
                            wuliuAdapter.setList(mList)
                        }
                    }
                }
            })
    }

    /**
     * Handles type "2"; its callback repeats loadData's handling line for line, so any change to
     * parsing or view filling must be made in all three loaders.
     */
    private fun getWuLiuInfo() {
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        val activity = context
        if (activity == null || params == null) return
        // Uses post2 with the BusMall path; how post2 differs from post depends on OkClient.
        OkClient.instance?.post2(params, "BusMall/GetWuLiuInfo", object : OkClient.EntityCallBack<NewServiceModel>("GetWuLiuInfo", activity, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                // The dialog is closed before the body is checked, so it also closes when the
                // status is not "1".
                loadingDialog?.dismiss()
                val body = response!!.body()
                if (body != null) {
                    if ("1" == body.status) {
                        val data = EncryptUtil.httpdecrypt(body.data)
                        val wuliuBean = Gson().fromJson(data, WuliuBean::class.java)
                        val wuliuStatusTv = findViewById<TextView>(R.id.wuliu_status_tv)
                        wuliuStatusTv.text = wuliuBean.deliverynames
                        val companyNameTv = findViewById<TextView>(R.id.company_name_tv)
                        companyNameTv.text = wuliuBean.expName
                        val oidTv = findViewById<TextView>(R.id.oid_tv)
                        oidTv.text = wuliuBean.number
                        val phoneTv = findViewById<TextView>(R.id.phone_tv)
                        phoneTv.text = wuliuBean.expPhone
                        mList.addAll(wuliuBean.list)
                        wuliuAdapter.setList(mList)
                    }
                }
            }
        })
    }

    /**
     * Handles type "3" and sends the same o_dh parameter to the Shop online-order endpoint.
     */
    private fun getOnLineWuLiuInfo() {
        loadingDialog?.show()
        val params = OkClient.paramsInstance.params
        params?.put("o_dh", intent.getStringExtra("o_dh"))
        val activity = context
        if (activity == null || params == null) return
        OkClient.instance?.post2(params, "Shop/GetOnLineWuLiuInfo", object : OkClient.EntityCallBack<NewServiceModel>("GetOnLineWuLiuInfo", activity, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                loadingDialog?.dismiss()
                // The `!!` throws if the callback gets a null response.
                val body = response!!.body()
                if (body != null) {
                    if ("1" == body.status) {
                        val data = EncryptUtil.httpdecrypt(body.data)
                        // The result is parsed into the same WuliuBean type as the other two
                        // endpoints, so all three must return the same JSON shape.
                        val wuliuBean = Gson().fromJson(data, WuliuBean::class.java)
                        val wuliuStatusTv = findViewById<TextView>(R.id.wuliu_status_tv)
                        wuliuStatusTv.text = wuliuBean.deliverynames
                        val companyNameTv = findViewById<TextView>(R.id.company_name_tv)
                        companyNameTv.text = wuliuBean.expName
                        val oidTv = findViewById<TextView>(R.id.oid_tv)
                        oidTv.text = wuliuBean.number
                        val phoneTv = findViewById<TextView>(R.id.phone_tv)
                        phoneTv.text = wuliuBean.expPhone
                        mList.addAll(wuliuBean.list)
                        // As in the other loaders, the adapter is given all of mList.
                        wuliuAdapter.setList(mList)
                    }
                }
            }
        })
    }
}
