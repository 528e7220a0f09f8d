/*
 * Shows a bottom-anchored dialog for choosing a product spec and a quantity before an exchange. It
 * receives a serializable UserShopDetailModel and a type string through its arguments, copies them
 * into fields in onCreate and saves them in onSaveInstanceState. initInstance fills in the price,
 * stock, purchase limit and image. It builds one tappable label per spec through addLabels and
 * wires the quantity and confirm buttons. Tapping a label records its index in size and its text
 * in ggName. Confirming passes the type, the quantity, that index and the spec name to the
 * registered OnButtonClickListener, then closes the dialog.
 */
package com.example.gexiaotu.viewone.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.example.gexiaotu.R
import com.example.gexiaotu.activity.UserShopDetailModel
import com.example.gexiaotu.myUtils.DeviceUtils
import com.example.gexiaotu.myUtils.GlideUtils
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.viewone.WarpLinearLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class BuyCarDialog : DialogFragment() {

    /**
     * The currently highlighted spec label, which stays null until the first tap.
     */
    private var lastView: TextView? = null
    private var onButtonClickListener: OnButtonClickListener? = null
    interface OnButtonClickListener {
        /**
         * id receives the tapped label's list index as an Int, not a value read from the spec.
         */
        fun onButtonClick(type:String,stock:Int,id:Int,ggName:String )
    }

    var name = UserShopDetailModel()
    var type: String? = ""
    var ggName: String? = ""
    var ggMoeny: String? = ""
    /**
     * Index of the selected spec as a string; while it is empty the confirm button only shows a
     * toast.
     */
    private var size = ""
    /**
     * Chosen quantity, which starts at 1 and is mirrored in tv_edit_num.
     */
    private var stock = 1
    companion object {
        fun newInstance(
            name: UserShopDetailModel,
            type: String
        ): BuyCarDialog {
            val dialog = BuyCarDialog()
            dialog.arguments = bundleOf(
                ARGS_name to name,
                ARGS_type to type )
            return dialog
        }
    }

    class Builder {
        private var name: UserShopDetailModel? = null
        private var type: String? = null

        fun name(name: UserShopDetailModel) = apply { this.name = name }
        fun type(type: String) = apply { this.type = type }
        fun build(): BuyCarDialog {
            val name = name ?: throw NullPointerException("name must not be null.")
            val type = type ?: throw NullPointerException("type must not be null.")

            return newInstance(
                name,
                type
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means first creation, so the values come from the arguments; otherwise the
        // restore path runs.
        if (savedInstanceState == null) {
            arguments?.let { onInitInstance(it) }
        } else {
            onRestoreInstanceState(savedInstanceState)
        }
    }

    /**
     * Must be called before the confirm button is tapped, because the click handler dereferences
     * the listener with !!.
     */
    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener?) {
        this.onButtonClickListener = onButtonClickListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.dialog_buy_goods,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initInstance()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Reads the display metrics so the window can span the full screen width; together with
        // bottom gravity this shows the dialog as a full-width panel at the bottom.
        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)
        dialog!!.window!!.setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.window!!.setWindowAnimations(R.style.ActionSheetDialogAnimation)
    }


    private fun initInstance() {
        // Starts with the product-level points and unit price; tapping a spec label later replaces
        // this with that spec's values.
        requireView().findViewById<TextView>(R.id.tv_price).text = DeviceUtils.getString(name.l_jf.toString(),name.l_danjia.toString())
        name.l_gg?.let { addLabels(it) }
        requireView().findViewById<TextView>(R.id.tv_e_num).text = "库存" + name.e_num+"件"
        requireView().findViewById<TextView>(R.id.tv_max).text = "每人限购" + name.limit_nums+"件"
        // Loads the first picture, so l_pic must be non-null and non-empty.
        GlideUtils.loadImage(context,name.l_pic!![0],requireView().findViewById<QMUIRadiusImageView>(R.id.iv_goods_img))

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.tv_item_sub).setOnClickListener {
            // Keeps the quantity at 1 or more; at 1 a toast is shown and nothing changes.
            if(stock==1){
                ToastUtil.showShort(context,"数量最少为1")
                return@setOnClickListener
            }
            stock--
            requireView().findViewById<TextView>(R.id.tv_edit_num).text = stock.toString()
        }
        requireView().findViewById<Button>(R.id.tv_item_plus).setOnClickListener {
            // The upper bound is limit_nums parsed as an Int; with a limit of "3", taps go 1 to 2
            // to 3 and the next tap shows the limit toast.
            if(stock==name.limit_nums!!.toInt()){
                ToastUtil.showShort(context,"每人限购" + name.limit_nums+"件")
                return@setOnClickListener
            }
            stock++
            requireView().findViewById<TextView>(R.id.tv_edit_num).text = stock.toString()
        }
        requireView().findViewById<Button>(R.id.bt_exchange).setOnClickListener {
            // Confirming requires that a spec has been selected.
            if(size.isEmpty()){
                ToastUtil.showShort(context,"请选择规格")
                return@setOnClickListener
            }
            // size holds a label index, so this passes 1 when the second spec was tapped.
            onButtonClickListener!!.onButtonClick(type.toString(),stock,size.toInt(), ggName.toString() )
            dismiss()
        }
    }

    private fun addLabels(list: List<UserShopDetailModel.LGgBean>) {
        // Clears the layout first so that a repeated call does not duplicate labels.
        requireView().findViewById<WarpLinearLayout>(R.id.warp_layout).removeAllViews()
        repeat(list.size) {
            val textView = TextView(context)
            val height = resources.getDimensionPixelSize(R.dimen.dp_28)
            textView.height = height
            textView.gravity = Gravity.CENTER
            val padding1 = resources.getDimensionPixelSize(R.dimen.dp_20)
            val padding2 = resources.getDimensionPixelSize(R.dimen.dp_20)
            textView.setPadding(padding1, 0, padding2, 0)
            val textSize = resources.getDimensionPixelSize(R.dimen.sp_14).toFloat()
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            textView.maxLines = 1
            textView.text = list[it].gg_name
            // Stores the index as a string tag; the click handler copies it back into size.
            textView.tag = it.toString()
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            textView.setBackgroundResource(R.drawable.shape_solid_white_corner_5)
            textView.setOnClickListener { v->
                v as TextView
                size = v.tag as String
                ggName = v.text.toString()
                ggMoeny = v.text.toString()
                // Resets the previous label to the unselected look; tapping the same label again
                // skips this, so it stays highlighted.
                if (lastView != null && lastView != v) {
                    lastView!!.setTextColor(Color.BLACK)
                    lastView!!.background =
                        ContextCompat.getDrawable(requireContext(), R.drawable.shape_solid_white_corner_5)
                }
                requireView().findViewById<TextView>(R.id.tv_size).text = "已选: $ggName"
                // The price switches to the tapped spec's jfs and salesprice, where it is the
                // repeat index captured by this click closure.
                requireView().findViewById<TextView>(R.id.tv_price).text = DeviceUtils.getString(list[it].jfs.toString(),list[it].salesprice.toString())

                v.setTextColor(Color.WHITE)
                v.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.shape_stroke_blue_corner_5)
                lastView = v
            }
            requireView().findViewById<WarpLinearLayout>(R.id.warp_layout).addView(textView)
        }

    }

    /**
     * Saves under the same keys the arguments use, so both creation paths find the values in one
     * place.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(ARGS_name, name)
        outState.putString(ARGS_type, type)
    }

    private fun onInitInstance(arguments: Bundle) {
        name = arguments.getSerializable(ARGS_name) as UserShopDetailModel
        type = arguments.getString(ARGS_type)
    }

    // Restores from the fragment arguments, not from the saved bundle
    private fun onRestoreInstanceState(bundle: Bundle?) {
        name = arguments?.getSerializable(ARGS_name) as UserShopDetailModel
        type = arguments?.getString(ARGS_type)
    }

}
