/*
 * Base for the app's fragments. onCreate captures the host activity and builds a loading dialog.
 * onCreateView inflates initLayout(). onViewCreated passes the new view to initData. onDestroy
 * dismisses the dialog and cancels OkGo requests tagged with this fragment.
 */
package com.example.gexiaotu.base

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.example.gexiaotu.R
import com.example.gexiaotu.myUtils.StorageAppInfoUtil
import com.example.gexiaotu.myUtils.ViewUtils
import com.lzy.okgo.OkGo

/**
 * 基础类
 * 说明：基础类，提供常用方法
 */
abstract class BaseFragment : Fragment() {
    /**
     * loading 加载框
     */
    var loadingDialog: Dialog? = null

    /**
     * 初始化布局
     *
     * @return
     */
    abstract fun initLayout(): Int

    /**
     * 初始化数据
     */
    abstract fun initData(v: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is read in onCreate, when the fragment is already attached to its host.
        context_2 = activity
        loadingDialog = ViewUtils.createLoadingDialog(context_2, getString(R.string.loading_wait), true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With a null root, the layout's own root layout params are not resolved against a parent
        // container.
        val view = inflater.inflate(initLayout(), null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        OkGo.getInstance().cancelTag(this)
    }

    /**
     * The setter is exposed to Java as setContext.
     */
    @set:JvmName("setContext")
    var context_2: Activity? = null

    open fun getBaseLat():String{
        // requireContext throws IllegalStateException when the fragment is not attached, rather
        // than returning null.
        val context = requireContext()
        return StorageAppInfoUtil.getInfo("lat", context)
    }

    open fun getBaseLng():String{
        val context = requireContext()
        return StorageAppInfoUtil.getInfo("lng", context)
    }
}
