/*
 * Shows two fragments, one for sent and one for received red packets, in a ViewPager tied to a
 * TabLayout whose tabs use custom text views styled by selection. initData fills the title array
 * and the fragment list in matching order (0 left, 1 right), builds the pager adapter and links
 * the tabs to the pager. It then calls initListener. That call has to come after
 * setupWithViewPager, since the tabs it styles are only created from the adapter at that point.
 */
package com.example.gexiaotu.activity

import android.graphics.Color
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.BankFragPagerAdapter
import com.example.gexiaotu.base.BaseActivity
import com.example.gexiaotu.fragment.RedPacketLeftFragment
import com.example.gexiaotu.fragment.RedPacketRightFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_tab_viewpager.*

class RedPacketManagerActivity : BaseActivity() {

    private var mPagerAdapter: BankFragPagerAdapter? = null
    private val mFragmentList: ArrayList<Fragment> = ArrayList()
    // Maps page index to tab title; keys must match the positions in mFragmentList.
    private val mSparseArray = SparseArray<String>()


    override fun initLayout(): Int {
        return R.layout.activity_tab_viewpager
    }

    override fun initData() {
        tv_title.setText("红包记录")
        mSparseArray.put(0, "发出的红包")
        mSparseArray.put(1, "领到的红包")
        val leftFragment = RedPacketLeftFragment()
        mFragmentList.add(leftFragment)
        val rightFragment = RedPacketRightFragment()
        mFragmentList.add(rightFragment)
        mPagerAdapter = BankFragPagerAdapter(supportFragmentManager, mFragmentList)
        mPagerAdapter!!.setTitleArray(mSparseArray)
        vp_child_card.setAdapter(mPagerAdapter)
        tl_tab.setupWithViewPager(vp_child_card)
        initListener()
    }

    private fun initListener() {
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The first tab is styled as selected by hand, because the selection listener is added
        // afterwards and does not run for the tab already selected.
        for (i in 0 until tl_tab.tabCount) {
            val tab = tl_tab.getTabAt(i)
            if (tab != null) {
                tab.setCustomView(R.layout.tab_text)
                val tabView = tab.customView?.findViewById<View>(R.id.tab_text) as TextView
                when (i) {
                    0 -> {
                        tabView.text = "发出的红包"
                        tabView.setBackgroundResource(R.drawable.shape_solid_white_corner_35)
                        tabView.setTextColor(Color.parseColor("#333333"))
                    }
                    1 -> {
                        // The second tab keeps the layout's default look until the listener styles
                        // it.
                        tabView.text = "领到的红包"
                    }

                }
            }
        }
        // Selected tabs get the white rounded background and dark text, unselected tabs get
        // shape_solid_null and grey text, and reselecting a tab changes nothing.
        tl_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabView = tab.customView?.findViewById<View>(R.id.tab_text) as TextView
                tabView.setBackgroundResource(R.drawable.shape_solid_white_corner_35)
                tabView.setTextColor(Color.parseColor("#333333"))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                val tabView = tab.customView?.findViewById<View>(R.id.tab_text) as TextView
                tabView.setBackgroundResource(R.drawable.shape_solid_null)
                tabView.setTextColor(Color.parseColor("#999999"))
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }
}
