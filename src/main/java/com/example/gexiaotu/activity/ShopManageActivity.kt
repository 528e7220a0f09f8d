/*
 * Shows the seller's products split into tabs by a product type, with the tab labels and type IDs
 * fetched from the server, and lets each product be opened, edited, deleted or toggled between
 * shelf states. getProdCount builds one tab per returned type, and selecting a tab sets type and
 * reloads mList through getMyProdList. mList backs the adapter, so an adapter position is also an
 * index into mList. After a delete or shelf change, the tabs are torn down and getProdCount runs
 * again so the counts in the labels are refreshed. An AddShopEvent reloads the current tab's list.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.ShopListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.event.AddShopEvent
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ProdCountModel
import com.example.gexiaotu.model.ShopManageModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.alibaba.fastjson.JSONArray
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlinx.android.synthetic.main.activity_shop_manage.*

class ShopManageActivity : BaseActivity() {
    // Holds the typeID of the selected tab, starts as "1", and is sent as typeID when fetching the
    // list.
    var type: String = "1"
    // Is handed to the adapter by setList and indexed by the click listeners with the adapter
    // position, so the two must stay in step.
    private val mList: ArrayList<ShopManageModel.LDtProdBean> = ArrayList()
    // Holds the types in the same order as the tabs, so a tab position indexes its type here.
    private val prodList = ArrayList<ProdCountModel>()
    private var mAdapter: ShopListAdapter = ShopListAdapter()
    override fun initData() {
        tv_title.text = "商品管理"
        recycler.layoutManager = LinearLayoutManager(getContext())
        recycler.adapter = mAdapter
        // Passes the current type to the adapter before any data arrives.
        mAdapter.o_zt = type

        getProdCount()
        initListener()
    }

    private fun initListener() {
        btn_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(
                    Intent(
                        getContext(),
                        AddStoreActivity::class.java
                    ).putExtra("isModify", false)
                )
            }
        })
        // The adapter reports child clicks only for views registered here, so a new clickable view
        // in the item layout must be added to this list.
        mAdapter.addChildClickViewIds(
            R.id.tv_edit,
            R.id.tv_delete,
            R.id.tv_storeState,
            R.id.tv_detail
        )
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                startActivity(
                    Intent(
                        getContext(),
                        ShopLookDetailActivity::class.java
                    ).putExtra("id", mList[position].id)
                )
            }
        })
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    // Passes the whole item as Serializable with isModify true, whereas the add
                    // button sends isModify false and no model.
                    R.id.tv_edit ->
                        startActivity(
                            Intent(
                                getContext(),
                                AddStoreActivity::class.java
                            ).putExtra("model", mList[position] as Serializable)
                                .putExtra("isModify", true)
                        )

                    R.id.tv_detail ->
                        startActivity(
                            Intent(
                                getContext(),
                                ShopLookDetailActivity::class.java
                            ).putExtra("id", mList[position].id)
                        )

                    R.id.tv_delete -> deleteMyProd(mList[position].id.toString())

                    // Passes the tab's type captured at click time, which decides both the flag
                    // sent and the toast shown.
                    R.id.tv_storeState -> downshelfMyProd(mList[position].id.toString(), type)
                }
            }
        })
        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Clears the list and shows it empty before fetching, so the previous tab's items are
            // not left on screen and the new items are added to an empty list.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                type = prodList[tab!!.position].typeID.toString()
                mAdapter.o_zt = type
                mList.clear()
                mAdapter.setList(mList)
                getMyProdList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    // 获取商品的 上下架的数量
    fun getProdCount() {
        val params = OkClient.getParamsInstance().params
        val context = getContext()
        if (context == null || params == null) return
        OkClient.getInstance()?.post(
            params,
            "DtShop/GetProdCount",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetProdCount",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val model = response!!.body()
                    if (model == null || "1" != model.status) {
                        return
                    }

                    // The data field is passed through EncryptUtil.httpdecrypt and then parsed as
                    // a JSON array of ProdCountModel.
                    val data =
                        JSONArray.parseArray(
                            EncryptUtil.httpdecrypt(model.data),
                            ProdCountModel::class.java
                        )

                    // Types are stored before the tabs are added, so the tab listener can already
                    // look up prodList by position.
                    prodList.addAll(data)
                    for (i in 0 until data.size) {
                        // A label reads typeName followed by nums in brackets, for example a type
                        // with 5 products shows as "typeName(5)".
                        tl_tab.addTab(
                            tl_tab.newTab().setText("${data[i].typeName}(${data[i].nums})")
                        )
                    }

                    //初始化时 给个默认选中第一个
                    type = prodList[0].typeID.toString()
                    // The first tab's selection leads the tab listener to fetch that type's
                    // products, because this method itself never loads the list.
                    tl_tab.getTabAt(0)?.select()
                }
            })
    }

    private fun getMyProdList() {
        // The dialog is dismissed only in onSuccess.
        val loadingDialog = getLoadingDialog()
        if (loadingDialog != null) {
            loadingDialog.show()
        }
        val params = OkClient.getParamsInstance().params
        // Sends the current type so the server returns only the products for the selected tab.
        params?.put("typeID", type)
        val context = getContext()
        if (context == null || params == null) return
        OkClient.getInstance()?.post(
            params,
            "DtShop/GetMyProdList",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "GetMyProdList",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    getLoadingDialog()?.dismiss()
                    val t = response!!.body()
                    if (t == null || t.status != "1") return

                    val decrypted = EncryptUtil.httpdecrypt(t.data)
                    // The decrypted text is parsed with Gson into ShopManageModel, whose l_DtProd
                    // list holds the items.
                    val listModel = Gson().fromJson(decrypted, ShopManageModel::class.java)
                    val prodItems = listModel.l_DtProd
                    // A null l_DtProd adds nothing, so the list stays as cleared by the caller.
                    if (prodItems != null) {
                        mList.addAll(prodItems)
                    }
                    // Items are appended, so callers clear mList first to avoid duplicates.
                    mAdapter.setList(mList)
                }
            })
    }

    // 上下架
    private fun downshelfMyProd(id: String, type: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("id", id)
        // Sends the opposite state of the current tab: on type "1" check_flag is "2", and on any
        // other type it is "1".
        params?.put("check_flag", if (type == "1") "2" else "1")
        val context = getContext()
        if (context == null || params == null) return
        OkClient.getInstance()?.post(
            params,
            "DtShop/DownshelfMyProd",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "DownshelfMyProd",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val model = response!!.body()
                    if (model == null || "1" != model.status) {
                        return
                    }
                    // The message uses the type parameter, so it matches the tab the click came
                    // from even if type has since changed.
                    ToastUtil.showShort(getContext(), if (type == "1") "下架成功" else "上架成功")
                    // Clears types and tabs before refetching, since getProdCount appends to both
                    // and would otherwise double them.
                    prodList.clear()
                    tl_tab.removeAllTabs()
                    getProdCount()
                }
            })
    }

    // 删除
    private fun deleteMyProd(id: String) {
        val params = OkClient.getParamsInstance().params
        params?.put("id", id)
        val context = getContext()
        if (context == null || params == null) return
        OkClient.getInstance()?.post(
            params,
            "DtShop/DeleteMyProd",
            object : OkClient.EntityCallBack<NewServiceModel>(
                "DeleteMyProd",
                context,
                NewServiceModel::class.java
            ) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val model = response!!.body()
                    if (model == null || "1" != model.status) {
                        return
                    }
                    ToastUtil.showShort(getContext(), "删除成功")
                    // Rebuilds the tabs as after a shelf change, so the labels show the new counts
                    // and the first tab is selected again.
                    prodList.clear()
                    tl_tab.removeAllTabs()
                    getProdCount()
                }
            })
    }

    // Runs on the main thread because it touches the adapter, and it reloads the current type
    // without refreshing the tab counts.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AddShopEvent) {
        mList.clear()
        mAdapter.setList(mList)
        getMyProdList()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen returns to the foreground, so the check stops a second
        // registration, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters when the activity is destroyed so the bus no longer delivers events to it.
        EventBus.getDefault().unregister(this)
    }

    override fun initLayout(): Int = R.layout.activity_shop_manage
}
