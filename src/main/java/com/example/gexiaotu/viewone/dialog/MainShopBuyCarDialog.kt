/*
 * Shows a full-width cart panel pinned to the bottom of the screen, built from a ShopCarModel and
 * a shop id passed in as fragment arguments, and keeps that panel in step with the server. The
 * model's totals fill the header views, and its l_cart list feeds MainShopCarAdapter. The plus and
 * minus buttons on a row post Shop/EditOnLine, and the delete row posts Shop/ClearOnLineCart.
 * After either succeeds, the listener's onButtonClick runs and getOnLineCart reloads the cart,
 * then either redraws the views or dismisses the dialog. Both newInstance and Builder set the
 * arguments bundle that onCreate reads.
 */
package com.example.gexiaotu.viewone.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.gexiaotu.R
import com.example.gexiaotu.adapter.MainShopCarAdapter
import com.example.gexiaotu.model.NewServiceModel
import com.example.gexiaotu.model.ShopCarModel
import com.example.gexiaotu.myUtils.EncryptUtil
import com.example.gexiaotu.myUtils.ToastUtil
import com.example.gexiaotu.myUtils.okgo.OkClient
import com.example.gexiaotu.viewone.DrawLineTextView
import com.google.gson.Gson
import com.lzy.okgo.model.Response

class MainShopBuyCarDialog : DialogFragment() {

    /**
     * The cart snapshot drawn when the view is first built. Later server reloads update the views
     * and adapter but never reassign this field, so onSaveInstanceState writes this first
     * snapshot.
     */
    var bean: ShopCarModel = ShopCarModel()
    private var carAdapter: MainShopCarAdapter = MainShopCarAdapter()
    /**
     * Sent as the shop_id parameter by the clear and reload requests; editOnLine does not send it.
     */
    var type: String? = ""
    /**
     * The rename stops the generated property setter from clashing on the JVM with the explicit
     * setOnButtonClickListener below, which has the same signature.
     */
    @set:JvmName("setOnButtonClickListenerValue")
    var onButtonClickListener: OnButtonClickListener? = null
    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener?) { this.onButtonClickListener = onButtonClickListener }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation, state comes from the arguments; if there are no arguments, bean and
        // type keep their defaults of an empty model and "".
        if (savedInstanceState == null) {
            arguments?.apply {
                onInitInstance(this)
            }
        } else {
            onRestoreInstanceState(savedInstanceState)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_buy_shop_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because initInstance calls requireView, which needs the layout returned by
        // onCreateView, and it needs the bean that onCreate has already loaded.
        initInstance()
    }

    override fun onStart() {
        super.onStart()
        // Window styling is done in onStart because the dialog's window is set up by then.
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        // Width is the display width in pixels and height wraps the content, which together with
        // bottom gravity gives a sheet across the full width.
        dialog!!.window!!.setLayout(metrics.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.window!!.setWindowAnimations(R.style.ActionSheetDialogAnimation)

    }

    private fun initInstance() {
        val tvOrderNum = requireView().findViewById<TextView>(R.id.order_oval_1)
        tvOrderNum.text = bean.total_num
        val tvPrice = requireView().findViewById<TextView>(R.id.tv_order_price)
        tvPrice.text = "￥${bean.total_amount}"
        val tvPriceDesc = requireView().findViewById<View>(R.id.tv_order_price_desc) as DrawLineTextView
        tvPriceDesc.text = "￥${bean.total_yj}"
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = carAdapter
        // setList replaces the adapter data; the click handler below reads rows back through
        // carAdapter.data[position].
        carAdapter.setList(bean.l_cart)

        val delete = requireView().findViewById<LinearLayout>(R.id.ll_delete_cart)
        delete.setOnClickListener {
            clearOnLineCart()
        }


        val btnConfirm = requireView().findViewById<TextView>(R.id.btn_confirm)
        btnConfirm.setOnClickListener {

            dialog?.dismiss()
            onButtonClickListener?.onButtonOrderClick()
        }

        // The adapter only sends child clicks for ids registered here, so a new button in the row
        // layout must be added to this call.
        carAdapter.addChildClickViewIds(R.id.iv_sub_num,R.id.iv_add_num)
        carAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.iv_add_num -> {
                        // Sends the absolute new quantity: prod_numb "2" posts nums "3". The row
                        // itself is not changed; the new count appears only after getOnLineCart
                        // succeeds.
                        editOnLine(
                            carAdapter.data[position].p_id.toString(),
                            carAdapter.data[position].prod_numb!!.toInt().plus(1).toString()
                        )
                    }
                    R.id.iv_sub_num -> {
                        val num = carAdapter.data[position].prod_numb!!.toInt()
                        // With prod_numb 1 this posts "0"; with 0 nothing is sent, so this button
                        // never requests a negative count.
                        if (num > 0) {
                            editOnLine(carAdapter.data[position].p_id.toString(), (num-1).toString())
                        }
                    }
                }
            }

        })

    }

    private fun clearOnLineCart() {
        // Params come from the shared OkClient.paramsInstance. The request is sent only while the
        // fragment has a context and params is non-null.
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", type)
        context?.let {
            params?.let { it1 ->
                OkClient.instance?.post2(it1, "Shop/ClearOnLineCart",
                    object : OkClient.EntityCallBack<NewServiceModel>("ClearOnLineCart", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val data = response!!.body()
                            if (data != null) {
                                // Only a status of "1" counts as success; a null body or any other
                                // status leaves the dialog unchanged.
                                if ("1" == data.status) {
                                    ToastUtil.showShort(it,"清空成功")
                                    onButtonClickListener?.onButtonClick()
                                    getOnLineCart()
                                }
                            }
                        }
                    })
            }
        }
    }


    /**
     * Reloads the whole cart from the server and is the single place where the views are refreshed
     * after any edit or clear.
     */
    fun getOnLineCart() {
        val params = OkClient.paramsInstance.params
        params?.put("shop_id", type)
        context?.let {
            params?.let { it1 ->
                OkClient.instance?.post2(it1, "Shop/GetOnLineCart",
                    object : OkClient.EntityCallBack<NewServiceModel>("GetOnLineCart", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val data = response!!.body()
                            if (data != null) {
                                if ("1" == data.status) {
                                    // The payload in data.data is passed through
                                    // EncryptUtil.httpdecrypt before Gson parses it into a
                                    // ShopCarModel.
                                    val result = EncryptUtil.httpdecrypt(data.data)
                                    val info = Gson().fromJson(result, ShopCarModel::class.java)
                                    // The response can arrive after the view is destroyed, and
                                    // this return keeps the requireView calls below from throwing.
                                    if (this@MainShopBuyCarDialog.view == null) return
                                    // Example: total_num "3" redraws the totals and the list,
                                    // while "0" dismisses the dialog, so emptying the cart by
                                    // clearing or reducing items closes the panel.
                                    if (info.total_num != "0") {
                                        requireView().findViewById<TextView>(R.id.order_oval_1).text = info.total_num
                                        requireView().findViewById<TextView>(R.id.tv_order_price).text = "￥${info.total_amount}"
                                        requireView().findViewById<View>(R.id.tv_order_price_desc).let { it2 -> (it2 as DrawLineTextView).text = "￥${info.total_yj}" }
                                        carAdapter.setList(info.l_cart)
                                    } else {
                                        dialog?.dismiss()
                                    }

                                }
                            }
                        }
                    })
            }
        }
    }



    /**
     * nums is the target quantity rather than a change; the callers above work out the new value
     * from the row's prod_numb.
     */
    private fun editOnLine(p_id: String, nums: String) {
        val params = OkClient.paramsInstance.params
        params?.put("p_id", p_id)
        params?.put("nums", nums)
        context?.let {
            params?.let { it1 ->
                OkClient.instance?.post2(it1, "Shop/EditOnLine",
                    object : OkClient.EntityCallBack<NewServiceModel>("EditOnLine", it, NewServiceModel::class.java) {
                        override fun onSuccess(response: Response<NewServiceModel>?) {
                            super.onSuccess(response)
                            val data = response!!.body()
                            if (data != null) {
                                if ("1" == data.status) {
                                    onButtonClickListener?.onButtonClick()
                                    getOnLineCart()
                                }
                            }
                        }
                    })
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same keys that onInitInstance reads from the arguments.
        outState.putSerializable("dialog_model", bean)
        outState.putString("dialog_type", type)
    }

    private fun onInitInstance(arguments: Bundle) {
        // The non-null cast fails if the bundle has no dialog_model entry, so the arguments must
        // come from newInstance or Builder.
        bean = arguments.getSerializable("dialog_model") as ShopCarModel
        type = arguments.getString("dialog_type")
    }

    // State is taken from the fragment arguments, not from the saved bundle.
    private fun onRestoreInstanceState(bundle: Bundle) {
        bean = arguments?.getSerializable("dialog_model") as ShopCarModel
        type = arguments?.getString("dialog_type")
    }

    companion object {

        /**
         * Putting the values in the arguments bundle lets the system rebuild the fragment with
         * them after recreation, which is where onRestoreInstanceState reads them.
         */
        fun newInstance(
            bean: ShopCarModel,
            type: String
        ): MainShopBuyCarDialog {
            val dialog = MainShopBuyCarDialog()
            val bundle = Bundle()
            bundle.putSerializable("dialog_model", bean)
            bundle.putString("dialog_type", type)
            dialog.arguments = bundle
            return dialog
        }

    }

    /**
     * onButtonClick fires after each successful edit or clear, before the reload.
     * onButtonOrderClick fires after the confirm button has dismissed the dialog.
     */
    interface OnButtonClickListener {
        fun onButtonClick()
        fun onButtonOrderClick()
    }

    class Builder {
        fun bean(bean: ShopCarModel): Builder {
            this.bean = bean
            return this
        }

        fun type(type: String): Builder {
            this.type = type
            return this
        }

        private var bean: ShopCarModel? = null
        private var type: String? = null
        /**
         * Both bean and type must be set before this call, or it throws a NullPointerException
         * that names the missing field.
         */
        fun build(): MainShopBuyCarDialog {
            return newInstance(bean ?: throw NullPointerException("bean must not be null."),type?:throw NullPointerException("type must not be null."))
        }
    }
}
