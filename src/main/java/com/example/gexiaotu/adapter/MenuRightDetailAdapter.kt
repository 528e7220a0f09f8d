/*
 * Shows a store's menu options in a RecyclerView, one row per option with name, price, unit, image
 * and two badges. A host registers one OnButtonClickListener, and each row reports the option's id
 * through it. The cart icon calls onButtonClick and a tap on the row calls onIntentClick.
 */
package com.example.gexiaotu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopMenuModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * The ViewHolder keeps no view references, so every bind looks its views up again with
 * findViewById. Changes to the list show only after the caller notifies the adapter.
 */
class MenuRightDetailAdapter(private val data: MutableList<ShopMenuModel.LProdBean.OptionsBean>) : RecyclerView.Adapter<MenuRightDetailAdapter.ViewHolder>() {
    //设置接口

    private var onButtonClickListener: OnButtonClickListener? = null


    fun setOnButtonClickListener(listener: OnButtonClickListener?) {
        onButtonClickListener = listener

    }

    /**
     * Both callbacks receive the option's id as a string. onButtonClick comes from the cart icon
     * and onIntentClick from the whole row.
     */
    interface OnButtonClickListener {
        fun onButtonClick(id: String)
        fun onIntentClick(id: String)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shop_details_menu_right, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return data.size

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tv_goods_name).text = data[position].l_name
        holder.itemView.findViewById<TextView>(R.id.tv_price).text = data[position].l_danjia
        // The unit follows the price with a leading slash, so l_key "kg" shows as "/kg".
        holder.itemView.findViewById<TextView>(R.id.tv_unit).text = "/" + data[position].l_key
        GlideUtils.loadImage(holder.itemView.context,data[position].l_pic1,holder.itemView.findViewById<QMUIRadiusImageView>(R.id.iv_goods))
        holder.itemView.findViewById<ImageView>(R.id.iv_add_shopping_cart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if (onButtonClickListener != null) {
                    // The listener is read when the tap happens, not at bind time, so a listener
                    // set after binding still receives clicks. The id is turned into text before
                    // it is passed on.
                    onButtonClickListener!!.onButtonClick(data[position].id.toString() + "")
                }
            }
        })
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_item).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if (onButtonClickListener != null) {
                    onButtonClickListener!!.onIntentClick(data[position].id.toString() + "")
                }
            }
        })

        // The badge shows only when is_exchange is exactly "1". "0", null or any other value hides
        // it.
        holder.itemView.findViewById<TextView>(R.id.tv_desc).visibility = if (data[position].is_exchange == "1") View.VISIBLE else View.GONE
        // This is the same rule for is_delivery: only "1" shows tv_delivery.
        holder.itemView.findViewById<TextView>(R.id.tv_delivery).visibility = if (data[position].is_delivery != "1") View.GONE else View.VISIBLE
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
