/*
 * Renders the category rows and reports taps. The highlight depends only on currentPosition, which
 * the adapter never changes, so the caller must set it and refresh the rows.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopMenuModel

/**
 * Category column of the shop menu. The row at currentPosition is highlighted; a tap reports the
 * row through the callback (the caller moves the highlight once the product list has scrolled).
 */
class MenuLeftAdapter(private val data: List<ShopMenuModel.LCateBean>) :
    RecyclerView.Adapter<MenuLeftAdapter.ViewHolder>() {

    interface Callback {
        fun onClickItem(position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val indicator: View = view.findViewById(R.id.view_indicator)
    }

    /**
     * A new value shows only after the caller notifies the adapter that its rows changed.
     */
    var currentPosition = 0
    private var callback: Callback? = null

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shop_menu_left, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The selected row gets dark text, a white background and a visible indicator. Other rows
        // get grey text on light grey and an INVISIBLE indicator, which still takes up space, so
        // the row layout does not shift.
        val selected = position == currentPosition
        holder.tvName.text = data[position].title
        holder.tvName.setTextColor(Color.parseColor(if (selected) "#333333" else "#999999"))
        holder.itemView.setBackgroundColor(Color.parseColor(if (selected) "#FFFFFF" else "#F5F5F5"))
        holder.indicator.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            // Reads bindingAdapterPosition at click time rather than the bound position, so it
            // stays correct if rows move without a rebind. It can be NO_POSITION (-1) while a row
            // is being removed.
            callback?.onClickItem(holder.bindingAdapterPosition)
        }
    }

    override fun getItemCount(): Int = data.size
}
