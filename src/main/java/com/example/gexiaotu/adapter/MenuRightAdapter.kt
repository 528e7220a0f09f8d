/*
 * Builds the right-hand menu list, where each product group becomes a row hosting a nested
 * RecyclerView of its options. The options are shown by MenuRightDetailAdapter. Clicks in the
 * nested lists are forwarded through the one listener held here, so the outer screen receives only
 * option ids. The group list is fixed at construction and no method replaces it.
 */
package com.example.gexiaotu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.gexiaotu.R
import com.example.gexiaotu.model.ShopMenuModel

class MenuRightAdapter(private val data: List<ShopMenuModel.LProdBean>) : RecyclerView.Adapter<MenuRightAdapter.ViewHolder>() {
    /**
     * This is null until `setOnButtonClickListener` is called, and clicks before then are dropped
     * by `?.`. Forwarding reads this field at click time, so a listener set after binding still
     * gets later clicks.
     */
    private var onButtonClickListener: OnButtonClickListener? = null
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}
    /**
     * Both callbacks receive the option id unchanged from the nested adapter.
     */
    interface OnButtonClickListener {
        fun onButtonClick(id: String)
        fun onIntentClick(id: String)
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener?) {
        this.onButtonClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shop_menu_right, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Copying into a fresh list turns a null `options` into an empty nested list, and the
        // nested adapter never holds the model's own list object.
        val newData: MutableList<ShopMenuModel.LProdBean.OptionsBean> = ArrayList()
        data[position].options?.let { newData.addAll(it) }
        // A new nested adapter and layout manager are created on every bind, including rebinds of
        // recycled rows, so nested scroll position is not kept.
        val adapter = MenuRightDetailAdapter(newData)
        holder.itemView.findViewById<RecyclerView>(R.id.rv_menu_right).layoutManager = LinearLayoutManager(holder.itemView.context)
        holder.itemView.findViewById<RecyclerView>(R.id.rv_menu_right).adapter = adapter
        // The anonymous relay reads `onButtonClickListener` on each click rather than capturing it
        // at bind time.
        adapter.setOnButtonClickListener(object : MenuRightDetailAdapter.OnButtonClickListener {
            override fun onButtonClick(optionsId: String) {
                onButtonClickListener?.onButtonClick(optionsId)
            }

            override fun onIntentClick(optionsId: String) {
                onButtonClickListener?.onIntentClick(optionsId)
            }
        })

        // The bottom spacer shows only on the last group, for example position 2 of 3. It is set
        // both ways on each bind so recycled rows drop it.
        holder.itemView.findViewById<View>(R.id.view_bottom).visibility = if (position == data.size - 1) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
