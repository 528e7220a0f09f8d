/*
 * Shows one product item in a centered dialog 80% of the screen wide, with its title, prices,
 * points, promotion tags, shop-type badge and picture. The item travels as a Serializable under
 * the key "url", set in the arguments by newInstance and written back in onSaveInstanceState.
 * onCreate therefore reads it from the arguments on first creation and from the saved bundle after
 * recreation. initInstance fills the views from that field once the view exists. Confirming opens
 * TbSelectFinalActivity with the item's title as the "keyword" extra.
 */
package com.example.gexiaotu.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.TbSelectFinalActivity
import com.example.gexiaotu.adapter.TbShopTextAdapter
import com.example.gexiaotu.model.TbShopListModel.ResultListBean
import com.example.gexiaotu.myUtils.DeviceUtils
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class TbShopDialog : DialogFragment() {

    companion object {

        fun newInstance(url: ResultListBean): TbShopDialog {
            return TbShopDialog().apply {
                // Keeping the item in the arguments lets the framework hand it back when it
                // recreates the fragment.
                arguments = Bundle().apply {
                    putSerializable("url", url)
                }
            }
        }
    }

    /**
     * Nullable, and every read in initInstance uses a safe call.
     */
    private var url: ResultListBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        when (savedInstanceState) {
            null -> {
                arguments?.let { onInitInstance(it) }
            }
            else -> {
                onRestoreInstanceState(savedInstanceState)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tb_shop_dialoga, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initInstance()
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)

        dialog!!.window!!.apply {
            // 拿到Dialog Window并设置一些属性
            setLayout((DeviceUtils.getScreenWidth(requireContext()) * 0.8).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
            setWindowAnimations(R.style.ActionSheetDialogAnimation)
        }
    }

    /**
     * 构建器
     */
    class Builder {
        private var url: ResultListBean? = null

        /**
         * Returns the Builder itself so calls can be chained.
         */
        fun url(url: ResultListBean?) = apply {
            this.url = url
        }

        fun build(): TbShopDialog {
            // A missing url fails here, before any fragment is created.
            val instance = newInstance(url ?: throw NullPointerException("url must not be null."))
            return instance
        }
    }

    private fun onInitInstance(arguments: Bundle) {
        // A non-null cast, so the arguments must contain a "url" entry.
        url = arguments.getSerializable("url") as ResultListBean
    }

    private fun onRestoreInstanceState(bundle: Bundle?) {
        // A nullable cast, so a bundle without the key leaves url null.
        url = bundle?.getSerializable("url") as ResultListBean?
    }

    private fun initInstance() {
        val dialog = dialog!!
        val id = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
        val divider = dialog.findViewById<View>(id)
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT)
        }

        val adapterText = TbShopTextAdapter()
        val linearLayoutManager = LinearLayoutManager(dialog.context)
        // Promotion tags scroll in a single horizontal row.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view!!.findViewById<RecyclerView>(R.id.rv_item).layoutManager = linearLayoutManager
        view!!.findViewById<RecyclerView>(R.id.rv_item).adapter = adapterText

        // The row is hidden when the tag list is null or empty, so no blank strip is shown.
        if(url?.promotionTagList.isNullOrEmpty()){
            view!!.findViewById<RecyclerView>(R.id.rv_item).visibility = View.GONE
        }else{
            view!!.findViewById<RecyclerView>(R.id.rv_item).visibility = View.VISIBLE
            adapterText.setList(url?.promotionTagList)
        }

        view!!.findViewById<TextView>(R.id.name).text = url?.title
        view!!.findViewById<TextView>(R.id.tv_price).text = url?.finalPromotionPrice
        // These are string concatenations, so a null value appears as the text "null", for example
        // "天猫价¥null".
        view!!.findViewById<TextView>(R.id.tv_yj).text = ("天猫价¥" + url?.zkFinalPrice)
        view!!.findViewById<TextView>(R.id.tv_point).text = ("返" + url?.incomeAmount + "积分")

        //商成商家类型：0：淘宝；1：天猫；3：特价版淘宝
        when (url?.userType) {
            // Any other userType, including 2 or null, leaves iv_mall as the layout defines it.
            0 -> {
                view!!.findViewById<ImageView>(R.id.iv_mall).setImageResource(R.mipmap.tb_mini)
            }
            1 -> {
                view!!.findViewById<ImageView>(R.id.iv_mall).setImageResource(R.mipmap.tm_mini)
            }
            3 -> {
                view!!.findViewById<ImageView>(R.id.iv_mall).setImageResource(R.mipmap.tt_mini)
            }
        }

        GlideUtils.loadImage(requireContext(), url?.pictUrl,
                view!!.findViewById<QMUIRadiusImageView>(R.id.iv_shop_icon))

        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // The activity starts from the dialog's context before the dialog closes.
            startActivity(Intent(dialog.context, TbSelectFinalActivity::class.java).putExtra("keyword", url?.title))
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key that onRestoreInstanceState reads.
        outState.putSerializable("url", url)
    }
}
