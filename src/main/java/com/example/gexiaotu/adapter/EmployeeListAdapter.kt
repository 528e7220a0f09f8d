/*
 * Binds EmployeeListModel rows: the agent name as text, a level badge chosen from flag_leader, and
 * the head image loaded through GlideUtils with the adapter's context.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.EmployeeListModel
import com.example.gexiaotu.myUtils.GlideUtils

class EmployeeListAdapter : BaseQuickAdapter<EmployeeListModel, BaseViewHolder>(R.layout.item_employee_list),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: EmployeeListModel) {
        holder.setText(R.id.tv_name, item.agentName)
        // Only a flag_leader of 0 shows employee_lv_1; any other value shows employee_lv_2.
        holder.setImageResource(R.id.iv_level,if(item.flag_leader == 0) R.mipmap.employee_lv_1 else R.mipmap.employee_lv_2)
        GlideUtils.loadAvatar2(context, item.a_headimgurl, holder.getView(R.id.iv_head))
    }
}
