/*
 * Binds AddressModel entries into address rows.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.AddressModel

class AddressListAdapter : BaseQuickAdapter<AddressModel, BaseViewHolder>(R.layout.item_address),
    LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: AddressModel) {

        holder.
        setText(R.id.tv_name,item.u_name).
        setText(R.id.tv_phone,item.u_sj).
        setText(R.id.tv_address,item.cityname+item.u_dz_cut+"-"+item.house_no)
        // The default tag shows only when u_fig is "1"; every other value hides it, so a recycled
        // row never keeps a stale tag.
        if(item.u_fig=="1"){
        holder.setVisible(R.id.tv_default,true)
        }else{
            holder.setGone(R.id.tv_default,true)
        }
    }
}
