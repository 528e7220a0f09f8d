/*
 * Lists the agent's shops and lets the user switch the current one. Each onStart clears the list
 * and posts Agent/AgentShopList, and AgentShopListCallback refills mList and the adapter. Tapping
 * a shop that is not current saves its id locally, posts Agent/EditCurrentShop and starts
 * HomeActivity in a fresh task without waiting for the reply. The footer clears the stored shop id
 * and opens AddShopActivity.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.HandoffListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.HandoffListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.okgo.OkClient

class HandoffActivity : BaseActivity() {

    /**
     * mList is filled by AgentShopListCallback and passed to the adapter, which shows the same
     * list.
     */
    val mList = ArrayList<HandoffListModel>()
    var mAdapter = HandoffListAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_handoff
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "切换店铺"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        mAdapter.setOnItemClickListener(object: OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Taps on the shop already flagged "1" do nothing. For any other shop, shop_id is
                // written before the server call is sent.
                if(mList[position].flagCurrent != "1") {
                    StorageAppInfoUtil.putInfo(getContext(), "shop_id", mList[position].shopID)
                    editCurrentShop(mList[position].shopID.toString())
                    val intent = Intent(getContext(), HomeActivity::class.java)
                    // CLEAR_TASK with NEW_TASK drops this screen and the back stack, so
                    // HomeActivity becomes the task's root.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }

        })

        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler).adapter = mAdapter
        // The footer is added once, in initData, so later list reloads in onStart do not add it
        // again.
        mAdapter.addFooterView(bottomView())
    }

    //获取店铺列表信息
    private fun agentShopList() {
        val params = OkClient.paramsInstance.params
        val context = getContext()
        // If there is no context or no params, the request is skipped and the list stays empty.
        if (context != null && params != null) {
            val instance = OkClient.instance
            instance?.post(
                params,
                "Agent/AgentShopList",  //网址
                AgentShopListCallback(
                    "AgentShopList",
                    context,
                    NewServiceModel::class.java,
                    context,
                    this,
                    params
                )
            )
        }
    }

    //切换当前门店信息
    private fun editCurrentShop(shopId: String) {
        val params = OkClient.paramsInstance.params
        // shopID is put into the params object from OkClient.paramsInstance before posting.
        params?.put("shopID", shopId)
        val context = getContext()
        if (context != null && params != null) {
            val instance = OkClient.instance
            instance?.post(
                params,
                "Agent/EditCurrentShop",  //网址
                EditCurrentShopCallback(
                    "EditCurrentShop",
                    context,
                    NewServiceModel::class.java,
                    context
                )
            )
        }
    }


    fun bottomView(): View {
        val bottomView = layoutInflater.inflate(R.layout.handoff_bottom, null)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        bottomView.layoutParams = lp
        val handleBottomLayout =
            bottomView.findViewById<LinearLayout>(R.id.handoff_bottom_layout)
        handleBottomLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // shop_id is overwritten with an empty string before the add-shop screen opens.
                StorageAppInfoUtil.putInfo(getContext(), "shop_id" , "")
                startActivity(Intent(this@HandoffActivity, AddShopActivity::class.java))
            }
        })
        return bottomView
    }


    override fun onStart() {
        super.onStart()

        // Clearing before the request stops entries from piling up on each return to this screen,
        // for example after AddShopActivity, because the callback appends.
        mList.clear()
        mAdapter.setList(mList)
        agentShopList()
    }

}
