/*
 * Draws one membership-level card per BusinessCenterModel, with the row index standing for the
 * level: row 0 is level 1. Progress texts come straight from the model. The lock status and middle
 * panel come from comparing the level property with layoutPosition + 1, and the colour theme
 * depends on the row index alone.
 */
package com.example.gexiaotu.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.BusinessCenterModel
import com.example.gexiaotu.myUtils.GlideUtils

class PicAdapter : BaseQuickAdapter<BusinessCenterModel, BaseViewHolder>(
    R.layout.item_image2), LoadMoreModule {
    /**
     * Current level as a string, set before binding. Null or non-numeric values count as level 0,
     * which marks every card as locked.
     */
    var level: String? = null

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: BusinessCenterModel) {
        holder.setText(R.id.tv_level_name, item.dj_name)
              .setText(R.id.tv_desc_left, "${item.ck_progress}/${item.ck_target}")
              .setGone(R.id.ll_mid_next, item.ck_target_team == "0")
              .setText(R.id.tv_desc_mid, "${item.ck_progress_team}/${item.ck_target_team}")
              .setText(R.id.tv_desc_mid_2, "${item.qua_tagert}月")
              .setText(R.id.tv_desc_mid_3, "${item.qua_progress}次")

        GlideUtils.loadImage(context, item.dj_logo, holder.getView(R.id.iv_level_icon))

        val level = level?.toIntOrNull() ?: 0
        // Example with level "3": row 1 (level 2) is unlocked, row 2 is the current level, and row
        // 3 onward is locked.
        when {
            level < holder.layoutPosition + 1 -> {
                holder.setText(R.id.tv_mid, "未到达该级别，继续加油！")
                      .setText(R.id.tv_status, "未解锁")

            }

            level == holder.layoutPosition + 1 -> {
                // Only level 1 on row 0 gets the no-monthly-plan note, and that row keeps tv_mid
                // visible below.
                if (level == 1) {
                    holder.setText(R.id.tv_mid, "暂无月度计划")
                }
                holder.setText(R.id.tv_status, "当前等级")
            }

            level > holder.layoutPosition + 1 -> {
                holder.setText(R.id.tv_mid, "已高于该级别，继续努力！")
                      .setText(R.id.tv_status, "已解锁")
            }
        }
        // The ll_mid panel replaces tv_mid only on the current-level card after row 0; every other
        // card shows tv_mid.
        if (level == holder.layoutPosition + 1 && holder.layoutPosition != 0) {
            holder.setGone(R.id.tv_mid, true).setVisible(R.id.ll_mid, true)
        } else {
            holder.setGone(R.id.ll_mid, true).setVisible(R.id.tv_mid, true)
        }

        // Rows 0 to 4 each have their own background pair and colour list. Later rows get 0 as the
        // background, which Android treats as removing it, and only the status text turns black.
        var (model1Bg, model2Bg, textColors) = when (holder.layoutPosition) {
            0 -> Triple(R.drawable.shape_solid_vip_item_corner, R.drawable.shape_solid_vip_item_top_corner, listOf("#292929", "#696969", "#242424"))
            1 -> Triple(R.drawable.shape_solid_vip_item_corner_2, R.drawable.shape_solid_vip_item_top_corner_2, listOf("#543500", "#997360", "#7D4F3D", "#7D4F3D", "#7D4F3D", "#7D4F3D", "#7D4F3D"))
            2 -> Triple(R.drawable.shape_solid_vip_item_corner_3, R.drawable.shape_solid_vip_item_top_corner_3, listOf("#6C79A3", "#4272EE", "#4272EE", "#4272EE", "#4272EE", "#4272EE", "#4272EE"))
            3 -> Triple(R.drawable.shape_solid_vip_item_corner_4, R.drawable.shape_solid_vip_item_top_corner_4, listOf("#7D5033", "#CEA343", "#CEA343", "#CEA343", "#CEA343", "#CEA343", "#CEA343"))
            4 -> Triple(R.drawable.shape_solid_vip_item_corner_5, R.drawable.shape_solid_vip_item_top_corner_5, listOf("#5721BF", "#5721BF", "#5721BF", "#5721BF", "#5721BF", "#5721BF", "#5721BF"))
            else -> Triple(0, 0, listOf("#000000"))
        }

        holder.setBackgroundResource(R.id.ll_bg, model1Bg)
              .setBackgroundResource(R.id.tv_status, model2Bg)
        // Each color applies to the text view at the same position; shorter color lists color fewer views
        textColors.forEachIndexed { index, its ->
            holder.setTextColor(
                listOf(
                    R.id.tv_status,
                    R.id.tv_level_name,
                    R.id.tv_mid,
                    R.id.tv_desc_left,
                    R.id.tv_desc_mid,
                    R.id.tv_desc_mid_2,
                    R.id.tv_desc_mid_3
                )[index], Color.parseColor(its)
            )
        }
    }
}
