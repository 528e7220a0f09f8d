/*
 * Lists the user's agency regions, each showing the area name and an icon picked by agency_type.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.NewUserInfo

class MineLevelAdapter : BaseQuickAdapter<NewUserInfo.MUserInfoBean.LAgencyBean, BaseViewHolder>(R.layout.mine_level_item), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: NewUserInfo.MUserInfoBean.LAgencyBean) {
        holder.setText(R.id.tv_level_item,item.agency_areaName)

        // "4", "5" and "6" select mine_level_1, mine_level_2 and mine_level_3. Any other value
        // sets no image, so iv_level keeps whatever it showed before.
        when(item.agency_type){
            "4"->{
                holder.setImageResource(R.id.iv_level,R.mipmap.mine_level_1)
            }
            "5"->{
                holder.setImageResource(R.id.iv_level,R.mipmap.mine_level_2)
            }
            "6"->{
                holder.setImageResource(R.id.iv_level,R.mipmap.mine_level_3)
            }
        }

    }


}
