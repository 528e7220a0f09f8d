/*
 * Lists employees with a keyword search, opening the detail screen for a tapped row and the add
 * screen from the add icon. employeeList posts the current keyword, decrypts the reply and appends
 * its rows to mList, which is also the list shown by the adapter. A search bumps requestGen,
 * clears the list and reloads, and a reply tagged with an older generation is dropped in the
 * callback. While the activity is registered with EventBus, an EmployeeEvent posted by another
 * screen clears and reloads the list.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.EmployeeListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.EmployeeEvent
import com.example.gexiaotu.model.EmployeeListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EmployeeListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Kept as a field so reloads triggered by events reuse the last searched text.
     */
    private var keyword: String = ""
    /**
     * Generation counter that ties each reply to the search that started it.
     */
    private var requestGen = 0
    val mList = ArrayList<EmployeeListModel>()
    var adapter = EmployeeListAdapter()
    override fun initLayout(): Int {
        return R.layout.activity_employee_list
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "员工管理"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        employeeList()
        initListener()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_back -> finish()
            R.id.iv_add -> startActivity(Intent(getContext(), EmployeeAddActivity::class.java))
            R.id.iv_search -> {
                keyword = findViewById<EditText>(R.id.et_search).text.toString()
                // Example: searching "a" makes the generation 1, then searching "ab" makes it 2;
                // if the reply for 1 arrives late, the check in the callback sees 1 != 2 and skips
                // it, so old rows are not mixed into the new results.
                requestGen++
                mList.clear()
                // The list is emptied before the request so old results vanish while the new ones
                // load.
                adapter.setList(mList)
                employeeList()
            }

        }
    }

    private fun initListener() {
        // position indexes mList, the same list handed to the adapter, so the tapped row and its
        // id match.
        adapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(getContext(), EmployeeDetailActivity::class.java)
                    .putExtra("id", mList[position].id))
        }
    }

    private fun employeeList() {
        val gen = requestGen
        val params = OkClient.getParamsInstance().getParams()
        params?.put("keyword", keyword)
        val context = getContext()
        if (context == null || params == null) return
        OkClient.getInstance()?.post(params, "DtShop/EmployeeList", object : OkClient.EntityCallBack<NewServiceModel>("EmployeeList", context, NewServiceModel::class.java) {
            override fun onSuccess(response: Response<NewServiceModel>?) {
                super.onSuccess(response)
                if (gen != requestGen) return
                val body = response!!.body()
                if (body != null) {
                    if ("1" == body.status) {
                        // The payload is encrypted JSON
                        val decrypt = EncryptUtil.httpdecrypt(body.data)
                        val mModel = Gson().fromJson<Array<EmployeeListModel>>(decrypt, Array<EmployeeListModel>::class.java)
                        // Rows are appended, not replaced, which is why every caller clears mList
                        // first.
                        mList.addAll(mModel.toMutableList())
                        adapter.setList(mList)
                    }
                }
            }
        })
    }

    // Reloads the list after an employee was changed or removed
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EmployeeEvent) {
        // Cleared first because employeeList appends to whatever mList already holds.
        mList.clear()
        adapter.setList(mList)
        employeeList()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, and EventBus throws if the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
