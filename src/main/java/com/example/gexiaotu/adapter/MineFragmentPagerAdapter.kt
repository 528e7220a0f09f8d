/*
 * Pages a fixed list of fragments in a ViewPager. The first time a page shows, its fragment is
 * added under a tag built from the container id and position, and later showings re-attach it.
 * instantiateItem and destroyItem queue add, attach and detach on one shared pending transaction,
 * and finishUpdate commits it, so each batch of those calls must end with finishUpdate.
 * setPrimaryItem tracks the single current fragment and moves menu visibility and the user-visible
 * hint from the old one to the new one. The adapter saves and restores no state of its own.
 */
package com.example.gexiaotu.adapter

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

import java.util.Objects

// Detaches off-screen fragments instead of removing them
open class MineFragmentPagerAdapter(fm: FragmentManager, fragmentList: List<Fragment>) : PagerAdapter() {
    private val fragmentList = fragmentList
    private val mFragmentManager: FragmentManager
    /**
     * This is created lazily by the first instantiateItem or destroyItem of a pass and cleared by
     * finishUpdate. Null means nothing is queued.
     */
    private var mCurTransaction: FragmentTransaction? = null
    /**
     * This is the only fragment with menu and user-visible hint turned on.
     */
    private var mCurrentPrimaryItem: Fragment? = null


    init {
        this.mFragmentManager = fm
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    open fun getItem(position: Int): Fragment? {
        return fragmentList.get(position)
    }


    /**
     * If a fragment tagged for this slot is still in the manager, it was detached earlier and is
     * attached again. Otherwise it comes from getItem and is added with the tag. For example,
     * container id 100 and position 2 give "android:switcher:100:2".
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction()
        }

        val itemId = getItemId(position)
        // Do we already have this fragment?
        val name = makeFragmentName(container.getId(), itemId)

        var fragment = mFragmentManager.findFragmentByTag(name)

        if (fragment != null) {
            mCurTransaction!!.attach(fragment)
        } else {
            fragment = getItem(position)
            if (fragment != null) {
                mCurTransaction!!.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId))
            }
        }
        // A page that is not primary starts hidden until setPrimaryItem chooses it.
        if (fragment !== mCurrentPrimaryItem) {
            if (fragment != null) {
                fragment.setMenuVisibility(false)
            }
            if (fragment != null) {
                fragment.setUserVisibleHint(false)
            }
        }

        return fragment as Any
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        // The page's view is removed from the container at once. The fragment is only detached, so
        // it stays in the manager under its tag for a later attach.
        container.removeView(fragmentList.get(position).getView())

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction()
        }
        mCurTransaction!!.detach(`object` as Fragment)
    }


    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        // Repeated calls for the same fragment change nothing. A new primary turns the old one off
        // first, then turns itself on.
        if (fragment !== mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem!!.setMenuVisibility(false)
                mCurrentPrimaryItem!!.setUserVisibleHint(false)
            }
            fragment.setMenuVisibility(true)
            fragment.setUserVisibleHint(true)
            mCurrentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss does not throw if state was already saved.
            // executePendingTransactions runs the queued work now, so the fragment views exist
            // before paging continues.
            mCurTransaction!!.commitAllowingStateLoss()
            mCurTransaction = null
            mFragmentManager.executePendingTransactions()
        }
    }


    override fun getCount(): Int {
        return fragmentList.size
    }

    /**
     * A page view belongs to a fragment when it is that fragment's root view instance.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {

        return (`object` as Fragment).getView() === view
    }

    fun isViewFromObject(view: View, obj: Objects): Boolean {
        return (obj as Any as Fragment).getView() === view
    }

    /**
     * Returns null, and restoreState ignores its input.
     */
    override fun saveState(): Parcelable? {
        return null
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    /**
     * Return a unique identifier for the item at the given position.
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position, which is the position itself
     */
    fun getItemId(position: Int): Long {
        // The id equals the position, so each tag follows the slot, not the fragment. Position 0
        // always maps to ":0".
        return position.toLong()
    }

    companion object {
        private fun makeFragmentName(viewId: Int, id: Long): String {
            // Builds the tag in the form "android:switcher:<viewId>:<id>".
            return "android:switcher:" + viewId + ":" + id
        }
    }


}
