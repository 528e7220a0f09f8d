/*
 * Shows a points-mall screen with the user's points balance, a horizontal strip of categories and
 * a two-column grid of products. Setup requests the balance and the category list in parallel. The
 * category response selects the first category and starts the first product page. Paging state
 * lives in count, start, cateID and keyword. Refresh, a category tap and load-more each adjust
 * that state before calling getDtProdList, which appends each page to shopList.
 */
package com.example.gexiaotu.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.GameActiveActivity
import com.example.gexiaotu.activity.PointsOrderActivity
import com.example.gexiaotu.activity.ShopDetailActivity
import com.example.gexiaotu.activity.SignActivity
import com.example.gexiaotu.activity.UserBalanceDetailActivity
import com.example.gexiaotu.activity.UserRuleDetailActivity
import com.example.gexiaotu.adapter.HotItemAdapter
import com.example.gexiaotu.adapter.MessageNewTopAdapter
import com.example.gexiaotu.base.BaseFragment
import com.example.gexiaotu.model.BalanceDataModel
import com.example.gexiaotu.model.GetBankDictBean
import com.example.gexiaotu.model.MessageShopModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class UserMessageFragment:BaseFragment() {

     var newAdapter=MessageNewTopAdapter()
    val mList= ArrayList<GetBankDictBean>()
    var shopAdapter=HotItemAdapter()
    val shopList= ArrayList<MessageShopModel>()
    /**
     * 1-based page index sent as pageIndex; reset to 1 by refresh and category taps, incremented
     * by load-more, and replaced by failPage's result whenever a page request fails.
     */
    private var count=1
     /**
      * Holds whether the last page came back full; load-more requests another page only while this
      * is true, otherwise it ends loading.
      */
     var start=true

     /**
      * Sent as cateID; filled from the first category's param1 when categories arrive, then from
      * whichever category is tapped.
      */
     var cateID: String? =""
    private var keyword=""

    override fun initLayout() =R.layout.fragment_user_message
    /**
     * Both lists get their managers and adapters before any request starts, so every response
     * already has an adapter to fill; products are not requested here because their first load
     * waits for busProdCateList to set cateID.
     */
    override fun initData(v: View) {
        val lm=LinearLayoutManager(requireActivity())
        lm.orientation= LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.recycler_top).layoutManager=lm
        requireView().findViewById<RecyclerView>(R.id.recycler_top).adapter=newAdapter

        val manager=StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.recycler_shop).layoutManager=manager
        requireView().findViewById<RecyclerView>(R.id.recycler_shop).adapter=shopAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(
            ClassicsHeader(requireActivity())
        )


        getJfSum()
        busProdCateList()
        initListener()
    }

    private fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_rule).setOnClickListener {
            startActivity(
                Intent(requireActivity(), UserRuleDetailActivity::class.java)
                .putExtra("code","1337"))
        }

        requireView().findViewById<TextView>(R.id.tv_num).setOnClickListener {
            startActivity(Intent(requireActivity(), UserBalanceDetailActivity::class.java).putExtra("type","3"))
        }
        requireView().findViewById<TextView>(R.id.tv_order).setOnClickListener {
            startActivity(Intent(requireActivity(),PointsOrderActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_sign).setOnClickListener {
            startActivity(Intent(requireActivity(),SignActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_game).setOnClickListener {
            startActivity(Intent(requireActivity(),GameActiveActivity::class.java))
        }

        // Clears the accumulated list and restarts at page 1 but keeps cateID, so a refresh
        // reloads the current category.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            count=1
            start=true
            shopList.clear()
            getDtProdList()
        }

        // Keeps at most one category open: every isOpen is cleared and then the tapped one is
        // toggled, so tapping the already open category leaves none highlighted while still
        // reloading its products.
        newAdapter.setOnItemClickListener { adapter, view, position ->
            val bean=mList[position]
            val size=mList.size
            for (i in 0 until size){
                mList[i].isOpen=false
            }
            bean.isOpen=!bean.isOpen

            cateID=mList[position].param1
            count=1
            shopList.clear()
            getDtProdList()
            adapter.notifyDataSetChanged()
        }

        shopAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(requireActivity(),ShopDetailActivity::class.java).putExtra("id",shopAdapter.data[position].id))
        }
        // Example: page 1 returns 20 items, so start is true and load-more asks for page 2; page 2
        // returns 7, so start turns false and the next load-more calls loadMoreEnd.
        shopAdapter.loadMoreModule.setOnLoadMoreListener {
            if (start){
                count++
                getDtProdList()
            }else{
                shopAdapter.loadMoreModule.loadMoreEnd()
            }
        }
    }

    /**
     * Posts to UserInfo/GetJfSum and, on status "1", decrypts the payload into BalanceDataModel
     * and shows jf_left in tv_num; it does nothing if the fragment has no activity or no base
     * params exist.
     */
    private fun getJfSum() {
        val params= OkClient.getParamsInstance().params
        val act=activity
        if (act==null || params==null)return
        OkClient.getInstance()?.post2(params,"UserInfo/GetJfSum",
            object : OkClient.EntityCallBack<NewServiceModel>("GetJfSum",act, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val data=response!!.body()?:return
                    if ("1"==data.status){
                        val x=EncryptUtil.httpdecrypt(data.data)
                        val model=Gson().fromJson(x,BalanceDataModel::class.java)
                        // Uses view?. because the response can arrive after the fragment's view is
                        // gone.
                        view?.findViewById<TextView>(R.id.tv_num)?.text=model.jf_left
                    }
                }

            })
    }

    /**
     * Fetches the category strip; its success handler is what triggers the first product page.
     */
    private fun busProdCateList() {
        val params= OkClient.getParamsInstance().params
        val ctx=context
        if (ctx==null || params==null)return
        OkClient.getInstance()?.post2(params,"BusMall/BusProdCateList",
            object : OkClient.EntityCallBack<NewServiceModel>("BusProdCateList",ctx, NewServiceModel::class.java){
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val data=response!!.body()?:return
                    if ("1"==data.status){
                        val x=EncryptUtil.httpdecrypt(data.data)
                        val list=Gson().fromJson(x,Array<GetBankDictBean>::class.java)
                            .toMutableList()
                        // Marks the first category as the default selection; with an empty list
                        // cateID stays as it was, and the product request still goes out with that
                        // value.
                        list.firstOrNull()?.let { cateID=it.param1; it.isOpen=true }
                        // addAll appends, so the strip holds every category received since the
                        // fragment was created.
                        mList.addAll(list)
                        newAdapter.setList(mList)
                        getDtProdList()
                    }
                }

            })
    }

     /**
      * Requests page count of 20 products for cateID and keyword, showing the loading dialog until
      * the response arrives.
      */
     fun getDtProdList() {
         loadingDialog?.show()
          val params=OkClient.getParamsInstance().params
          params?.put("pageCount","20")
          params?.put("pageIndex",count)
          params?.put("cateID",cateID)
          params?.put("keyword",keyword)
          val ctx=context
          // The dialog is dismissed here as well, because without a context or params no callback
          // will ever close it.
          if (ctx==null || params==null){ loadingDialog?.dismiss(); return }
          OkClient.getInstance()?.post2(params,"BusMall/GetDtProdList",
              object : OkClient.EntityCallBack<NewServiceModel>("GetDtProdList",ctx, NewServiceModel::class.java){
                  override fun onSuccess(response: Response<NewServiceModel>?) {
                      super.onSuccess(response)
                      // Finishes the pull-to-refresh animation on every success response,
                      // including ones whose body is null or whose status is not "1".
                      view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                      loadingDialog?.dismiss()
                      // A null body counts as a failed page, so count is passed through failPage
                      // just as it is for a non-"1" status.
                      val data=response!!.body()?: run { count = shopAdapter.loadMoreModule.failPage(count); return }
                      if ("1"==data.status){
                          val x=EncryptUtil.httpdecrypt(data.data)
                          val list=Gson().fromJson(x,Array<MessageShopModel>::class.java)
                              .toMutableList()
                          shopList.addAll(list)
                          // a full page of 20 means more items may follow
                          start = list.size == 20
                          // setList gets the whole accumulated list, so after pages of 20 and 7
                          // the grid shows 27 items.
                          shopAdapter.setList(shopList)
                      } else count = shopAdapter.loadMoreModule.failPage(count)
                  }

                  // Network failure stops the refresh animation and passes the page index through
                  // failPage.
                  override fun onError(response: Response<NewServiceModel>?) {
                      super.onError(response)
                      view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                      count = shopAdapter.loadMoreModule.failPage(count)
                  }

              })
      }

}
