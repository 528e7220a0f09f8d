/*
 * Plain RecyclerView adapter for WuliuModel entries that shows a status, a delivery name and a
 * product image per row. When bool is true it reports Integer.MAX_VALUE rows and wraps positions
 * with a modulo, so the entries repeat without end.
 */
package com.example.gexiaotu.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.gexiaotu.R
import com.example.gexiaotu.model.WuliuModel

class PdjhzslistAdapter(
    private val context: Context,
    private val listBeans: MutableList<WuliuModel.LWuliuBean>,
    private val bool: Boolean,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var map: HashMap<*, *> = HashMap<Any, Any>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pdjh, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions wrap around the list: with 3 beans, position 7 shows bean 7 % 3 = 1. The list
        // must be non-empty whenever rows are bound, or the modulo divides by zero.
        val bean = listBeans[position % listBeans.size]
        var viewHolder = holder as ViewHolder
        viewHolder.tvContent.text = bean.status
        viewHolder.tvName.text = bean.deliverynames
        Glide.with(context).load(bean.prod_pic).into(viewHolder.ivShop)
    }

    override fun getItemCount(): Int {
        // With bool false the count equals the list size, so positions never reach it and the
        // modulo leaves them unchanged.
        return if (bool) Integer.MAX_VALUE else listBeans.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var ivShop: ImageView = itemView.findViewById(R.id.iv_shop)
        var tvContent: TextView = itemView.findViewById(R.id.tv_content)
    }

    private var onItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }
}
