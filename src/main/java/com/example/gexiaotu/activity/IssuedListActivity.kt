/*
 * Lets the user pick one sub-user, such as an agent, from Shop/GetMySubUser and returns it to the
 * screen that started it. initData loads the list with an empty keyword, and a search action
 * stores the new keyword, clears the list and loads it again. The response's data field is
 * decrypted with EncryptUtil.httpdecrypt and then parsed by Gson as an array of IssuedListModel.
 * Tapping a row sets RESULT_OK with that model under "data" and finishes, which is how
 * IssuedActivity gets its agent.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.IssuedListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.IssuedListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class IssuedListActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_issued_list
    }

    /**
     * Each successful fetch appends to this list and only a new search clears it, so row positions
     * index straight into it.
     */
    val mList = ArrayList<IssuedListModel>()
    var mAdapter = IssuedListAdapter()
    /**
     * Empty on the first load; it is sent as the "keyword" parameter.
     */
    private var keyword = ""
    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "选择代理"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { context?.finish() }

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter

        getMySubUser()

        initListener()
    }

    private fun initListener() {
        // 搜索
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard is hidden for every editor action, not only search.
                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.et_search))
                // Only the search action reloads; other actions return false so their default
                // handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow(
                            currentFocus!!.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    keyword = findViewById<EditText>(R.id.et_search).text.toString()
                    // Clearing before the request makes the new keyword's results replace the old
                    // rows rather than add to them.
                    mList.clear()
                    mAdapter.setList(mList)
                    getMySubUser()
                    return true // 事件处理完毕
                }
                return false // 继续传递事件
            }
        })
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            // The model goes in as a serializable extra, and IssuedActivity reads it back under
            // the same key.
            intent.putExtra("data", mList[position]) //通过intent对象返回结果，必须要调用一个setResult方法，
            setResult(RESULT_OK, intent)
            finish()
        }
    }


    private fun getMySubUser() {
        // The dialog is dismissed in onSuccess below.
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().params
        params?.put("keyword", keyword)
        context?.let {
            if (params != null) {
                OkClient.getInstance()?.post2(params, "Shop/GetMySubUser", object :
                    OkClient.EntityCallBack<NewServiceModel>(
                        "GetMySubUser",
                        it, NewServiceModel::class.java
                    ) {
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        this@IssuedListActivity.loadingDialog?.dismiss()
                        val body = response!!.body()
                        if (body != null) {
                            if ("1" == body.status) {
                                // body.data is decrypted first; the plain text is a JSON array of
                                // users.
                                val data = EncryptUtil.httpdecrypt(body.data)
                                val gson = Gson()
                                //这里本质依然是转化为json字符串传输，只是在底层对json字符串进行了处理罢了
                                val list: List<IssuedListModel> = gson.fromJson(data, Array<IssuedListModel>::class.java).toMutableList()
                                // Results are appended, so they add to whatever mList already
                                // holds.
                                mList.addAll(list)
                                mAdapter.setList(mList)
                            }
                        }
                    }
                })
            }
        }
    }


}
