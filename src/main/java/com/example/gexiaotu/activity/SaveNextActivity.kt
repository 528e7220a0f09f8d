/*
 * Shows a server-side list of store activity types, with delete, edit, add and long-press drag
 * reordering. getStoreTypeList posts to UserStore/GetStoreTypeList, decrypts body.data with
 * EncryptUtil.httpdecrypt and parses it as a JSON array into mList. The adapter displays mList,
 * and the same list is handed to ItemTouchHelperCallBack. After a successful delete, a successful
 * reorder or a SaveAddEvent, the list is cleared and fetched again. The EventBus subscription is
 * registered in onStart and removed in onDestroy.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.SaveActiveListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.SaveAddEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.SaveActiveListModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ItemTouchHelperCallBack
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SaveNextActivity : BaseActivity(), ItemTouchHelperCallBack.OnMoveCallback {

    override fun initLayout(): Int {
        return R.layout.activity_save_next
    }

    /**
     * Never reassigned, only cleared and refilled in place, so the instance given to the adapter
     * and the drag callback stays the same.
     */
    private var mList = ArrayList<SaveActiveListModel>()

    private var mAdapter = SaveActiveListAdapter()

    override fun initData() {
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // This first access builds the lazy itemTouchHelper, which needs mList and mAdapter to be
        // initialized already.
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler))
        getStoreTypeList()
        initListener()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            startActivity(Intent(context, SaveAddActivity::class.java))
        }

        mAdapter.addChildClickViewIds(R.id.iv_delete)
        mAdapter.addChildClickViewIds(R.id.tv_modify)
        // position indexes mList directly, so this relies on the adapter showing mList in the same
        // order.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    ViewUtils.showTipsDialog(context, true, "确定要删除此活动吗",
                        object : ViewUtils.OnTipsDialogClickCallback {
                            override fun clickOk() {
                                // The delete request is sent only after the user confirms the
                                // dialog.
                                deleteStoreType(mList[position].id.toString())
                            }
                        }
                    )
                }
                R.id.tv_modify -> {
                    startActivity(Intent(context, SaveAddActivity::class.java).putExtra("bean", mList[position]).putExtra("isModify", true))
                }
            }
        }
    }

    private fun getStoreTypeList() {
        var params = OkClient.getParamsInstance().params

        // If context or params is null, no request is made and the list stays as it is.
        context ?: return
        params ?: return
        OkClient.getInstance()?.post(params, "UserStore/GetStoreTypeList",
            object :
                OkClient.EntityCallBack<NewServiceModel>("GetStoreTypeList", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null) {
                        // Only status "1" changes the list; any other status leaves it untouched
                        // here.
                        if ("1" == body.status) {
                            val data = EncryptUtil.httpdecrypt(body.data)
                            val fromJson = Gson().fromJson(data, Array<SaveActiveListModel>::class.java).asList()
                            // addAll appends, so every reload path clears mList first. Reloading 3
                            // items without clearing would show 6.
                            mList.addAll(fromJson.toMutableList())
                            mAdapter.setList(mList)
                        }
                    }
                }
            })
    }

    fun deleteStoreType(id: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("id", id)

        context ?: return
        params ?: return
        OkClient.getInstance()?.post(params, "UserStore/DeleteStoreType",
            object :
                OkClient.EntityCallBack<NewServiceModel>("DeleteStoreType", context, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null) {
                        if ("1" == body.status) {
                            ToastUtil.showShort(this@SaveNextActivity.context, "删除成功")
                            // The list is emptied and shown empty before the refetch, so the
                            // deleted row disappears at once.
                            mList.clear()
                            mAdapter.setList(mList)
                            getStoreTypeList()
                        }
                    }
                }
            })
    }

    private fun editStoreTypeSort() {
        // The ids are collected in the current mList order, which reflects any drag. Rows with ids
        // 7, 3, 9 dragged into 3, 7, 9 give ["3","7","9"].
        var l_IDs = ArrayList<String>()
        for (saveActiveListModel in mList) {
            l_IDs.add(saveActiveListModel.id.toString())
        }
        val params = OkClient.getParamsInstance().params

        context ?: return
        params ?: return
        OkClient.getInstance()?.post(params, "UserStore/EditStoreTypeSort",
            object :
                OkClient.EntityCallBack3<NewServiceModel>(
                    "EditStoreTypeSort",
                    l_IDs,"l_IDs",context,NewServiceModel::class.java
                ) {
                // On success the list is rebuilt from the server, so the screen shows the stored
                // order.
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val body = response!!.body()
                    if (body != null) {
                        if ("1" == body.status) {
                            mList.clear()
                            mAdapter.setList(mList)
                            getStoreTypeList()
                        }
                    }
                }
            })

    }


    /**
     * Long-press dragging is enabled and swipe-to-delete is off. The activity is passed both as
     * context and as the move callback.
     */
    private val itemTouchHelper by lazy {
        // 实例化ItemTouchHelper对象
        val callback = ItemTouchHelperCallBack(
            this, mList, mAdapter,
            isOpenDrag = true, //长按拖动
            isOpenSwipe = false, //滑动删除
            this
        )
        ItemTouchHelper(callback)
    }

    /**
     * This is the OnMoveCallback hook invoked by the drag callback, and it sends the current order
     * to the server.
     */
    override fun clickOk() {
        editStoreTypeSort()
    }


    /**
     * Runs on the main thread, so it can touch the adapter. It reloads the list when a
     * SaveAddEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SaveAddEvent) {
        mList.clear()
        mAdapter.setList(mList)
        getStoreTypeList()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen returns to the foreground, so this check prevents
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }//订阅
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only here keeps events arriving while SaveAddActivity is on top.
        EventBus.getDefault().unregister(this)//取消订阅

    }
}
