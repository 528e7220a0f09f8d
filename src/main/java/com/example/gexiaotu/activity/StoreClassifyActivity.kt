/*
 * Manages a shop's category list: it loads the categories from the server, and the user can add,
 * rename, delete or drag them into a new order. Each action posts to a DtShop endpoint through
 * OkClient and only acts when the reply status is "1". After a successful change, the code clears
 * mList, empties the adapter and calls getClassify again to reload. The same mList is passed to
 * the drag callback, and the click handlers index into it, so it must stay in the same order as
 * the adapter's rows. A finished drag reaches clickOk, which sends the new order.
 */
package com.example.gexiaotu.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ClassifyListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.ClassifyListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ItemTouchHelperCallBack
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.clickWithTrigger
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

/**
 * 门店分类页面
 */
class StoreClassifyActivity : BaseActivity(),
    ItemTouchHelperCallBack.OnMoveCallback {

    /**
     * This is the backing list for the adapter. The drag callback gets this same list, and
     * editClassifySort reads the ids from it in their current order.
     */
    var mList: ArrayList<ClassifyListModel.LClassifyBean> = ArrayList()
    var mAdapter: ClassifyListAdapter = ClassifyListAdapter()

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "分类管理"
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        //绑定
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler));

        // Loading starts only after the adapter is set, and using itemTouchHelper here builds the
        // lazy drag helper first.
        getClassify()
        initListener()
    }
    private fun initListener(){
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_add).clickWithTrigger {
            // Confirming the dialog passes the typed name to addClassify. Cancelling does nothing.
            ViewUtils.showAddShopDialog(getContext(),false,object : ViewUtils.OnEditDialogClickCallback{
                override fun clickEditOk(name: String) {
                    addClassify(name)
                }

                override fun clickCancel() {

                }
            })
        }
        mAdapter.addChildClickViewIds(R.id.iv_delete,R.id.iv_edit)
        // The position is used directly as an index into mList, which is only correct while mList
        // and the adapter rows share the same order.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    // The delete icon sends the row's id, as a string, straight to deleteClassify.
                    deleteClassify(mList[position].id.toString())
                }
                R.id.iv_edit -> {
                    ViewUtils.showEditShopDialog(getContext(),false,object : ViewUtils.OnEditDialogClickCallback{
                        override fun clickEditOk(name: String) {
                            editClassify(name,mList[position].id.toString())
                        }

                        override fun clickCancel() {

                        }
                    })
                }
            }
        }

    }

    override fun initLayout(): Int {
        return R.layout.activity_store_classify
    }

    //分类列表
    fun getClassify(){
        // No extra fields are added for this request. If params or the context is null, nothing is
        // sent.
        val params = OkClient.paramsInstance.params
        getContext()?.let {
            if (params != null) {
                OkClient.instance?.post(params, "DtShop/GetClassify", object : OkClient.EntityCallBack<NewServiceModel>("GetClassify",it,
                    NewServiceModel::class.java
                ){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {

                            // The data field is decrypted with EncryptUtil, then parsed as
                            // ClassifyListModel JSON.
                            val httpdecrypt = EncryptUtil.httpdecrypt(body.data)

                            val entity = Gson().fromJson<ClassifyListModel>(httpdecrypt, ClassifyListModel::class.java)
                            // The new rows are appended to mList rather than replacing it. With 3
                            // categories already loaded, a second call without clearing first
                            // would show 6 rows. That is why every caller clears mList before
                            // reloading.
                            entity.l_Classify?.let { it1 -> mList.addAll(it1) }
                            mAdapter.setList(mList)

                        }
                    }

                })
            }
        }
    }

    //添加门店分类
    fun addClassify(cateName:String){
        val params = OkClient.paramsInstance.params
        // The name from the add dialog is sent under the key "cateName".
        params?.put("cateName",cateName)
        getContext()?.let {
            if (params != null) {
                OkClient.instance?.post(params, "DtShop/AddClassify", object : OkClient.EntityCallBack<NewServiceModel>("AddClassify",it,
                    NewServiceModel::class.java
                ){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            ToastUtil.showShort(getContext(),"添加成功")
                            // The list stays empty on screen until the reload from getClassify
                            // comes back.
                            mList.clear()
                            mAdapter.setList(mList)
                            getClassify()

                        }
                    }
                })
            }
        }
    }
    //编辑门店分类
    fun editClassify(cateName:String,id:String){
        val params = OkClient.paramsInstance.params
        // This request sends the new name with "cateName" and the row's id with "id".
        params?.put("cateName",cateName)
        params?.put("id",id)
        getContext()?.let {
            if (params != null) {
                OkClient.instance?.post(params, "DtShop/EditClassify", object : OkClient.EntityCallBack<NewServiceModel>("EditClassify",it,
                    NewServiceModel::class.java
                ){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            ToastUtil.showShort(getContext(),"添加成功")
                            // The clear and reload work the same way as after adding a category.
                            mList.clear()
                            mAdapter.setList(mList)
                            getClassify()

                        }
                    }
                })
            }
        }
    }
    //删除门店分类
    fun deleteClassify(id:String){
        val params = OkClient.paramsInstance.params
        // Only the category id is sent, under the key "id".
        params?.put("id",id)
        getContext()?.let {
            if (params != null) {
                OkClient.instance?.post(params, "DtShop/DeleteClassify", object : OkClient.EntityCallBack<NewServiceModel>("DeleteClassify",it,
                    NewServiceModel::class.java
                ){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1" == body.status) {
                            ToastUtil.showShort(getContext(),"删除成功")
                            // After a delete, the whole list is reloaded from the server instead
                            // of removing one row locally.
                            mList.clear()
                            mAdapter.setList(mList)
                            getClassify()

                        }
                    }
                })
            }
        }
    }

    //编辑分类拖动排序
    private fun editClassifySort() {
        // The ids are collected in mList's current order. For example, rows with ids 7, 3 and 9
        // after a drag produce ["7","3","9"].
        val idsList = mutableListOf<String>()
        for (itemInfo in mList) {
            idsList.add(itemInfo.id.toString())
        }
        val params = OkClient.paramsInstance.params
        getContext()?.let {
            if (params != null) {
                // Unlike the other requests, this one uses EntityCallBack3 and passes it idsList
                // together with the key "l_IDs".
                OkClient.instance?.post(params, "DtShop/EditClassifySort", object : OkClient.EntityCallBack3<NewServiceModel>("EditClassifySort",idsList,"l_IDs",it,
                    NewServiceModel::class.java
                ){
                    override fun onSuccess(response: Response<NewServiceModel>?) {
                        super.onSuccess(response)
                        val body = response!!.body()
                        if (body != null && "1"==(body.status)) {
                            // A successful sort clears the list and reloads it, so the server's
                            // order replaces the local one.
                            mList.clear()
                            mAdapter.setList(mList)
                            getClassify()
                        }
                    }
                })
            }
        }
    }

    /**
     * 分类列表拖动
     */
    private val itemTouchHelper: ItemTouchHelper by lazy {
        // 实例化ItemTouchHelper对象,需要传入ItemTouchHelper.Callback对象
        val callback = ItemTouchHelperCallBack(
            this@StoreClassifyActivity,
            mList,
            mAdapter, true, onMoveCallback = this@StoreClassifyActivity
        )
        // The helper is built on first use, inside initData. Its callback gets this activity,
        // mList, mAdapter, true, and this activity again as the onMoveCallback.
        ItemTouchHelper(callback)
    }



    /**
     * This is the OnMoveCallback hook. It saves the current order by sending every id in mList.
     */
    override fun clickOk() {
        editClassifySort()
    }

}
