/*
 * Builds home_page_item tiles from each HomePageBean's content text and icon resource, with the
 * style chosen by the type field.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.HomePageBean

class MainPageAdapter :
    BaseQuickAdapter<HomePageBean, BaseViewHolder>(R.layout.home_page_item), LoadMoreModule {
    /**
     * Only "2" selects newImage and #333333 text; null or any other value uses image and #666666.
     * Rows already on screen change only after the adapter is notified.
     */
    var type: String? = null
    override fun convert(holder: BaseViewHolder, item: HomePageBean) {
        holder.setText(R.id.text, item.content)
            .setImageResource(R.id.image, if (type == "2") item.newImage else item.image)
            .setTextColor(R.id.text, Color.parseColor(if (type == "2") "#333333" else "#666666"))
    }
}
