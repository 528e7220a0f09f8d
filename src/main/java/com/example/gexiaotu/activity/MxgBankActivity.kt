/*
 * Shows a searchable list of bank dictionary entries and returns the tapped entry to the calling
 * screen. initData chooses one of two endpoints from the "type" extra. The response data is
 * decrypted, parsed into beans and appended to both the master list and the displayed list. A
 * search filters the master list into the displayed list. A click reads the bean at its position
 * from the displayed list, so that list must match what the adapter last received.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.BankNameListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.GetBankDictBean
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.lzy.okgo.model.Response

class MxgBankActivity : BaseActivity() {
    /**
     * Full parsed dictionary. The loaders only append to it and nothing clears it, so every search
     * filters from this list.
     */
    private val mGetBankNameListBeanList: MutableList<GetBankDictBean> = ArrayList()

    /**
     * Rows last handed to the adapter. Click positions index into this list, so it must always be
     * the same list passed to setList.
     */
    private val alllist: MutableList<GetBankDictBean?> = ArrayList()
    var mBankAdapter: BankNameListAdapter = BankNameListAdapter()


    override fun initLayout(): Int {
        return R.layout.activity_mxgbank_name
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "银行卡列表"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = mBankAdapter

        // Any value other than "user", including a missing extra, takes the loadData path.
        if (intent.getStringExtra("type") == "user") {
            userLoadData()
        } else {
            loadData()

        }
        initListener()


    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                finish()
            }

        })
        findViewById<EditText>(R.id.name_edit_text).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Other editor actions return false, so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(currentFocus!!.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS)
                    // Filtering runs only when the box is non-empty and data has arrived.
                    // Otherwise the else branch restores every entry, so clearing the box and
                    // pressing search shows the whole list again.
                    if (findViewById<EditText>(R.id.name_edit_text).text.toString() != "" && mGetBankNameListBeanList.size > 0) {

                        alllist.clear()
                        for (bean in mGetBankNameListBeanList) {
                            val name: String? = bean.codeName
                            if (name != null) {
                                // Case-sensitive substring match on codeName, so the query "Bank"
                                // keeps "Bank A" but not "bank a". Entries with a null codeName
                                // never match.
                                if (name.contains(findViewById<EditText>(R.id.name_edit_text).text.toString())) {
                                    alllist.add(bean)
                                }
                            }
                        }
                        // An empty match still replaces the list, leaving no rows shown.
                        mBankAdapter.setList(alllist)
                    }else{
                        alllist.clear()
                        alllist.addAll(mGetBankNameListBeanList)  //全部数据
                        mBankAdapter.setList(alllist)
                    }
                    return true
                }
                return false
            }

        })
        mBankAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                val bundle = Bundle()
                // The bean goes into a Bundle under "bank", and the Bundle goes into the result
                // intent under "data". The caller must therefore unwrap both keys and check for
                // result code 1234.
                bundle.putSerializable("bank", alllist.get(position))
                intent.putExtra("data", bundle)
                setResult(1234, intent)
                finish()

            }

        })



    }


    private fun loadData() {
        //设置请求参数
        val builder = OkClient.paramsInstance.params
        val context = getContext()
        // Without request params or a context, no request is sent and the list stays empty.
        if (builder == null || context == null) {
            return
        }
        OkClient.instance?.post(builder, "DtShop/GetBankDict",
            object : OkClient.EntityCallBack<NewServiceModel>("GetBankDict", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val responseBodyModel = response!!.body()
                    // Only status "1" is handled. The data field is decrypted first and then
                    // parsed as a JSON array of beans.
                    if (responseBodyModel != null && "1" == responseBodyModel.status) {
                        var mGetBankNameListBean: List<GetBankDictBean>? =
                            JSONArray.parseArray(EncryptUtil.httpdecrypt(responseBodyModel.data),
                                GetBankDictBean::class.java)
                        if (mGetBankNameListBean != null) {
                            // Results are appended rather than replacing earlier ones, so the
                            // master list and displayed list grow together.
                            mGetBankNameListBeanList.addAll(mGetBankNameListBean)
                            alllist.addAll(mGetBankNameListBean)
                        }
                        mBankAdapter.setList(alllist)

                    }
                }
            })
    }

    private fun userLoadData() {
        val builder = OkClient.paramsInstance.params
        val context = getContext()
        if (builder == null || context == null) {
            return
        }
        // Same flow as loadData, but the request goes through post2 to a different path.
        OkClient.instance?.post2(builder, "BankCard/GetBankDict",
            object : OkClient.EntityCallBack<NewServiceModel>("GetBankDict", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val responseBodyModel = response!!.body()
                    if (responseBodyModel != null && "1" == responseBodyModel.status) {
                        var mGetBankNameListBean: List<GetBankDictBean>? =
                            JSONArray.parseArray(EncryptUtil.httpdecrypt(responseBodyModel.data),
                                GetBankDictBean::class.java)
                        if (mGetBankNameListBean != null) {
                            mGetBankNameListBeanList.addAll(mGetBankNameListBean)
                            alllist.addAll(mGetBankNameListBean)
                        }
                        mBankAdapter.setList(alllist)

                    }
                }
            })
    }



}
