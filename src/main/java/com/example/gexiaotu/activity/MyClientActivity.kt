/*
 * Shows the user's team: a header with the user's own profile and team counts, plus a paged list
 * of team members that switches between two groups. initData binds the RecyclerView to
 * shopAdapter, then fires two separate requests: loadData fills the header from
 * UserInfo/GetTeamCount, and DirectTeam appends one page of members to mList. The fields keyword,
 * type and count hold the shared query state. The search box, the two group tabs and the adapter's
 * load-more hook each change that state and call DirectTeam again. Both replies carry encrypted
 * data, which EncryptUtil.httpdecrypt turns back into JSON before Gson parses it.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MyClientListAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.ClientAllModel
import com.example.gexiaotu.model.ClientListModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.failPage
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response

import kotlinx.android.synthetic.main.activity_client.*

class MyClientActivity : BaseActivity(), View.OnClickListener {
    // Holds every page fetched for the current keyword and group; it is cleared before a fresh
    // first page is requested.
    val mList = arrayListOf<ClientListModel>()
    // Its load-more module drives paging through the listener set in initListener.
    var shopAdapter = MyClientListAdapter()
    // Stays true while the last page came back full (10 rows), so another page may exist;
    // load-more checks it before fetching.
    var start = true
    // One-based page index, sent as pageIndex.
    private var count = 1
    // Search text sent to both endpoints; it is empty until the user searches.
    private var keyword = ""
    // "1" makes DirectTeam call UserInfo/DirectUser, and any other value calls
    // UserInfo/IndirectTeam; onClick switches it.
    private var type = "1"
    override fun initData() {
        tv_title.text = "我的团队"
        recycler.layoutManager = LinearLayoutManager(this@MyClientActivity.getContext())
        recycler.adapter = shopAdapter
        recycler.isNestedScrollingEnabled = false
        // The level extra chooses the badge; any other value, or a missing extra, leaves the image
        // as the layout sets it.
        when (intent.getStringExtra("level")) {
            "1" -> iv_level.setImageResource(R.mipmap.level_1)
            "2" -> iv_level.setImageResource(R.mipmap.level_2)
            "3" -> iv_level.setImageResource(R.mipmap.level_3)
            "4" -> iv_level.setImageResource(R.mipmap.level_4)
            "5" -> iv_level.setImageResource(R.mipmap.level_5)
        }
        // The header and the first page are separate requests, so their replies may arrive in
        // either order.
        loadData()
        DirectTeam()
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard is hidden for any editor action. Actions other than search return
                // false, so the default handling still runs.
                KeyboardUtils.hideSoftInput(et_search)
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val imm =
                        getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        getCurrentFocus()!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                    // A new search restarts paging at page 1 and also refreshes the header, since
                    // loadData sends the keyword too.
                    keyword = et_search.text.toString()
                    count = 1
                    loadData()
                    // The list must be emptied before DirectTeam, or the reply would be appended
                    // after rows from the previous keyword.
                    mList.clear()
                    DirectTeam()
                    return true
                }
                return false
            }

        })
        shopAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Example: page 1 returns 10 rows, so start stays true and the next scroll fetches
                // page 2; if page 2 returns 4 rows, start becomes false and the following scroll
                // only ends load-more, without a request.
                if (start) {
                    count++
                    DirectTeam()
                } else {
                    shopAdapter.loadMoreModule.loadMoreEnd()
                }
            }
        })
    }

    private fun loadData() {
        val params = OkClient.getParamsInstance().getParams()
        params?.put("keyword", keyword)
        val context = getContext()
        // If either the context or the params are null, no request is sent.
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post2(
                    params,
                    "UserInfo/GetTeamCount",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        "GetTeamCount",
                        context,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            // Only status "1" updates the header; other statuses and an empty body
                            // leave it unchanged.
                            response!!.body()?.run {
                                if ("1" == status) {
                                    val httpdecrypt = EncryptUtil.httpdecrypt(data)
                                    val fromJson = Gson().fromJson(
                                        httpdecrypt,
                                        ClientAllModel::class.java
                                    )
                                    GlideUtils.loadAvatar(
                                        this@MyClientActivity.getContext(),
                                        fromJson.u_headimgurl,
                                        iv_avatar
                                    )
                                    tv_name.text = fromJson.u_name
                                    tv_phone.text = fromJson.u_sj
                                    tv_team_number.text = "团队人数：" + fromJson.team_total
                                    tv_up.text = "推荐人：" + fromJson.up_u_name
                                    tv_people_left.text = "直推好友：(" + fromJson.direct_count + ")"
                                    tv_people_right.text =
                                        "间推好友：(" + fromJson.indirect_count + ")"
                                }
                            }

                        }
                    }
                )
        }
    }

    private fun DirectTeam() {
        // The dialog is dismissed in the success callback.
        loadingDialog?.show()
        val params = OkClient.getParamsInstance().getParams()
        params?.put("keyword", keyword)
        // The page size of 10 must match the size check that sets start after the reply.
        params?.put("pageCount", "10")
        params?.put("pageIndex", count)
        val context = getContext()
        if (context != null && params != null) {
            OkClient.getInstance()
                ?.post2(
                    params,
                    if (type == "1") "UserInfo/DirectUser" else "UserInfo/IndirectTeam",
                    object : OkClient.EntityCallBack<NewServiceModel>(
                        if (type == "1") "DirectUser" else "IndirectTeam",
                        context,
                        NewServiceModel::class.java
                    ) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            loadingDialog?.dismiss()
                            response!!.body()?.run {
                                if ("1" == status) {
                                    val httpdecrypt = EncryptUtil.httpdecrypt(data)
                                    val fromJson = Gson().fromJson(
                                        httpdecrypt,
                                        Array<ClientListModel>::class.java
                                    )
                                    val toMutableList = fromJson.toMutableList()
                                    // Each page is appended to mList, and the whole accumulated
                                    // list goes to the adapter, so after page 2 the screen shows
                                    // rows from pages 1 and 2.
                                    mList.addAll(toMutableList)
                                    start = toMutableList.size == 10
                                    shopAdapter.setList(mList)
                                } else {
                                    // A non-"1" status, an empty body and onError all replace
                                    // count with failPage's result, computed from the current
                                    // count.
                                    count = shopAdapter.loadMoreModule.failPage(count)
                                }
                            } ?: run { count = shopAdapter.loadMoreModule.failPage(count) }

                        }

                        override fun onError(response: Response<NewServiceModel>?) {
                            super.onError(response)
                            count = shopAdapter.loadMoreModule.failPage(count)
                        }
                    }
                )
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_client
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            // iv_icon opens ClientShareImageActivity.
            R.id.iv_icon -> {
                startActivity(
                    Intent(getContext(), ClientShareImageActivity::class.java)
                )
            }
            R.id.tv_people_left -> {//直推好友
                // Tapping the tab that is already selected does nothing, so the same list is not
                // reloaded.
                if (type == "1") {//"1" 直推 "2" 间推
                    return
                }
                // The selected tab gets the rounded white background and dark text; the other tab
                // loses its background and turns grey.
                tv_people_left.setBackgroundResource(R.drawable.shape_solid_white_corner_35)
                tv_people_right.setBackgroundResource(R.drawable.shape_solid_null)
                tv_people_left.setTextColor(Color.parseColor("#333333"))
                tv_people_right.setTextColor(Color.parseColor("#999999"))
                type = "1"  //"1" 直推 "2" 间推
                // Switching group restarts at page 1 with an emptied list; the keyword is kept.
                count = 1
                mList.clear()
                DirectTeam()
            }
            R.id.tv_people_right -> {//间推好友
                if (type == "2") {//"1" 直推 "2" 间推
                    return
                }
                tv_people_right.setBackgroundResource(R.drawable.shape_solid_white_corner_35)
                tv_people_left.setBackgroundResource(R.drawable.shape_solid_null)
                tv_people_right.setTextColor(Color.parseColor("#333333"))
                tv_people_left.setTextColor(Color.parseColor("#999999"))
                type = "2"
                count = 1
                mList.clear()
                DirectTeam()
            }
        }
    }
}
