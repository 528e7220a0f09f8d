/*
 * Shows a business-center screen made of a paged carousel of level cards, a four-column grid of
 * perks, up to three task lists and five summary figures. initData wires the layouts and adapters
 * and then sends two independent POST requests. Each request decrypts the response's data field
 * with EncryptUtil.httpdecrypt and parses it with Gson. The level list goes into mList and the
 * carousel, and the center figures fill five text views. Each page change reported by
 * PagingScrollHelper calls onPageChange, which reads mList at that page index to restyle the
 * backgrounds and refill the task lists and perk grid, while onClick opens other activities by
 * view id.
 */
package com.example.gexiaotu.activity

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.BrandItemAdapter
import com.example.gexiaotu.adapter.PicAdapter
import com.example.gexiaotu.adapter.VipTaskAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.model.BusinessCenterModel
import com.example.gexiaotu.model.CenterDataModel
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.HorizontalPageLayoutManager
import com.example.gexiaotu.myUtils.PagingScrollHelper
import com.example.gexiaotu.myUtils.ViewUtils
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_business_center.*

class BusinessCenterActivity : BaseActivity(), PagingScrollHelper.onPageChangeListener, View.OnClickListener {
    // Only getUserLevel fills this list, by appending to it, and onPageChange reads it by page
    // index, so carousel page n is described by mList[n].
    internal val mList = ArrayList<BusinessCenterModel>()
    // These three buffers are reused on every page: onPageChange clears them all first, then
    // refills only the ones the page's up_condit needs and hands them to the task adapters.
    private val childrenList1 = ArrayList<BusinessCenterModel.UpConditBean.ChildrenBean>()
    private val childrenList2 = ArrayList<BusinessCenterModel.UpConditBean.ChildrenBean>()
    private val childrenList3 = ArrayList<BusinessCenterModel.UpConditBean.ChildrenBean>()
    internal var picAdapter = PicAdapter()
    private var brandItemAdapter = BrandItemAdapter()
    private var taskAdapter1 = VipTaskAdapter()
    private var taskAdapter2 = VipTaskAdapter()
    private var taskAdapter3 = VipTaskAdapter()

    override fun initLayout(): Int {
        return R.layout.activity_business_center
    }

    override fun initData() {


        //ViewPager一页一页的滑动
        val mHelper = PagingScrollHelper()
        // The helper is attached to the carousel and reports each page it settles on back to this
        // activity through onPageChange.
        mHelper.setUpRecycleView(recycler)
        mHelper.setOnPageChangeListener(this)
        mHelper.updateLayoutManger()
        mHelper.scrollToPosition(0)


        val mManager: HorizontalPageLayoutManager
        mManager = HorizontalPageLayoutManager(1, 1)
        recycler.layoutManager = mManager
        recycler.isHorizontalScrollBarEnabled = true
        recycler.adapter = picAdapter
        // The level extra is passed to the carousel adapter; getStringExtra yields null when the
        // extra is absent.
        picAdapter.level = intent.getStringExtra("level")

        val gridLayoutManager = GridLayoutManager(context, 4)
        recycler_text.layoutManager = gridLayoutManager
        recycler_text.adapter = brandItemAdapter
        recycler_top.layoutManager = LinearLayoutManager(context)
        recycler_top.adapter = taskAdapter1
        recycler_top.isNestedScrollingEnabled = false
        recycler_mid.layoutManager = LinearLayoutManager(context)
        recycler_mid.adapter = taskAdapter2
        recycler_mid.isNestedScrollingEnabled = false
        recycler_bot.layoutManager = LinearLayoutManager(context)
        recycler_bot.adapter = taskAdapter3
        recycler_bot.isNestedScrollingEnabled = false
        // Tapping a perk opens a tips dialog with that perk's note and image; Kotlin's nullable
        // toString turns a null field into the text "null" rather than failing.
        brandItemAdapter.setOnItemClickListener { _, _, position ->
            ViewUtils.showImageTipsDialog(context,
                    true,
                    brandItemAdapter.data[position].eq_note.toString(),
                    brandItemAdapter.data[position].eq_img.toString(),
                    object : ViewUtils.OnTipsDialogClickCallback {
                        override fun clickOk() {
                        }
                    });
        }
        // The two requests are independent and may finish in either order; onPageChange uses
        // getOrNull, so a page change that arrives before the level list has loaded leaves the
        // content areas unchanged.
        getUserLevel()
        getBDCenterData()
    }


    private fun getUserLevel() {


        val params = OkClient.getParamsInstance().params
        val activity = context

        // When either the context or the shared params are null, no request is sent and the
        // carousel stays empty.
        if (activity != null && params != null) {
            OkClient.getInstance()?.post2(params, "UserInfo/GetUserLevel", object : OkClient.EntityCallBack<NewServiceModel>("GetUserLevel", activity, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    // The !! throws if the callback is handed a null response.
                    val model = response!!.body()
                    // Only status "1" is handled; any other status leaves mList and the carousel
                    // as they were.
                    if (model != null && model.status == "1") {
                        val arr = EncryptUtil.httpdecrypt(model.data)
                        // The decrypted text is read as a JSON array, and each element becomes one
                        // carousel page.
                        val temps = Gson().fromJson(arr, Array<BusinessCenterModel>::class.java)
                        mList.addAll(temps.toMutableList())
                        picAdapter.setList(mList)
                        // After the data arrives the carousel is moved back to the first page.
                        recycler.scrollToPosition(0)
                    }
                }

            })
        }

    }

    private fun getBDCenterData() {


        val params = OkClient.getParamsInstance().params
        val activity = context

        if (activity != null && params != null) {
            OkClient.getInstance()?.post2(params, "UserInfo/GetBDCenterData", object : OkClient.EntityCallBack<NewServiceModel>("GetBDCenterData", activity, NewServiceModel::class.java) {
                override fun onSuccess(response: Response<NewServiceModel>?) {
                    super.onSuccess(response)
                    val model = response!!.body()
                    if (model != null && model.status == "1") {
                        val arr = EncryptUtil.httpdecrypt(model.data)
                        val temps = Gson().fromJson(arr, CenterDataModel::class.java)


                        // The five figures are shown exactly as the server sent them, with no
                        // formatting.
                        tv_money1.text = temps.wages_left
                        tv_money2.text = temps.perk_left
                        tv_money3.text = temps.profit_total
                        tv_money4.text = temps.team_count
                        tv_money5.text = temps.shop_count
                    }
                }

            })
        }

    }

    override fun onPageChange(index: Int) {
        // 获取当前是第几页
        childrenList1.clear()
        childrenList2.clear()
        childrenList3.clear()
        // All three task adapters get the same page index, whatever the number of task lists the
        // page shows.
        taskAdapter1.setPosition(index)
        taskAdapter2.setPosition(index)
        taskAdapter3.setPosition(index)

        // background pairs per level page: card background to list background
        val backgrounds = arrayOf(
                R.drawable.shape_solid_vip_corner to R.drawable.shape_solid_vip_ll_corner,
                R.drawable.shape_solid_vip_corner_2 to R.drawable.shape_solid_vip_ll_corner_2,
                R.drawable.shape_solid_vip_corner_3 to R.drawable.shape_solid_vip_ll_corner_3,
                R.drawable.shape_solid_vip_corner_4 to R.drawable.shape_solid_vip_ll_corner_4,
                R.drawable.shape_solid_vip_corner_5 to R.drawable.shape_solid_vip_ll_corner_5)
        // Background pairs exist only for pages 0 to 4; on page 5 or later the backgrounds set by
        // the previous page stay in place.
        if (index in 0 until 5) {
            cl_bg.setBackgroundResource(backgrounds[index].first)
            ll_bg.setBackgroundResource(backgrounds[index].second)
        }

        // Using getOrNull means an index past the end of mList, for example before the level list
        // has loaded, gives null and skips the task lists.
        val temp = mList.getOrNull(index)?.up_condit
        if (temp != null) {
            // The number of condition groups decides how many task lists are shown; for example,
            // size 2 shows the middle list, hides the bottom one and fills lists 1 and 2.
            // recycler_top is never hidden, and a size of 0 or more than 3 matches no branch, so
            // no visibility change or setList call happens.
            when (temp.size) {
                1 -> {
                    recycler_mid.visibility = View.GONE
                    recycler_bot.visibility = View.GONE
                    // A group with null children adds nothing, so its list is set to empty.
                    childrenList1.addAll(temp[0].children ?: emptyList())
                    taskAdapter1.setList(childrenList1)
                }
                2 -> {
                    recycler_mid.visibility = View.VISIBLE
                    recycler_bot.visibility = View.GONE
                    childrenList1.addAll(temp[0].children ?: emptyList())
                    childrenList2.addAll(temp[1].children ?: emptyList())
                    taskAdapter1.setList(childrenList1)
                    taskAdapter2.setList(childrenList2)
                }
                3 -> {
                    recycler_mid.visibility = View.VISIBLE
                    recycler_bot.visibility = View.VISIBLE
                    childrenList1.addAll(temp[0].children ?: emptyList())
                    childrenList2.addAll(temp[1].children ?: emptyList())
                    childrenList3.addAll(temp[2].children ?: emptyList())
                    taskAdapter1.setList(childrenList1)
                    taskAdapter2.setList(childrenList2)
                    taskAdapter3.setList(childrenList3)
                }

            }


        }

        // A level named X gives the title "X 职位特权"; with no name, or no entry for this page, the
        // title is just "职位特权".
        tv_content.text = mList.getOrNull(index)?.dj_name?.let { "$it 职位特权" } ?: "职位特权"
        // The perk grid shows the current level's dj_equity, or an empty list when there is none.
        brandItemAdapter.setList(mList.getOrNull(index)?.dj_equity ?: emptyList())

    }


    // Each view id opens one destination; a null view or any other id does nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_wages -> {
                startActivity(Intent(context, WagesActivity::class.java))
            }
            R.id.ll_subsidy -> {
                startActivity(Intent(context, SubsidyWagesActivity::class.java))
            }
            R.id.iv_tool_4 -> {//我的代理

                startActivity(Intent(context, AgencyActivity::class.java))
            }
            R.id.bt_next -> {//赚取明细
                startActivity(Intent(context, EarningListActivity::class.java))
            }
            R.id.bt_my_shop -> {//我的店铺
                startActivity(Intent(context, MyShopListActivity::class.java))
            }
            R.id.iv_tool_5 -> {//我的品牌

                startActivity(Intent(context, CodeBrandActivity::class.java))
            }
            R.id.bt_client -> {//我的客户
                // The client screen receives the same level extra that this activity was started
                // with.
                startActivity(Intent(context, MyClientActivity::class.java).putExtra("level", intent.getStringExtra("level")))
            }
            // The back button closes only this activity.
            R.id.bt_back -> {
                finish()
            }
        }
    }


}
