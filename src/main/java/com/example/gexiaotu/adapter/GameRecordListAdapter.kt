/*
 * Binds GameRecordListModel entries: is_clock sets the status text, its color and whether the
 * ll_get row shows, then c_id, create_time and joint_amount are filled in for every item.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.GameRecordListModel

class GameRecordListAdapter : BaseQuickAdapter<GameRecordListModel, BaseViewHolder>(R.layout.game_record_list_item),LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GameRecordListModel) {
        // Only 0, 1 and 2 are handled. For 1 the row shows reward_amount and for 2 it shows
        // loss_amount, each with its own label in tv_get_type. For 0, ll_get is GONE, so its two
        // text views are not set.
        when (item.is_clock) {
            0 -> {               //待打卡
                holder.setText(R.id.tv_clock,"等待打卡")
                    .setTextColor(R.id.tv_clock,Color.parseColor("#DEA509"))
                    .setGone(R.id.ll_get,true)
            }

            1 -> {               //打卡成功
                holder.setText(R.id.tv_clock,"打卡成功")
                    .setTextColor(R.id.tv_clock,Color.parseColor("#B71C1C"))
                    .setVisible(R.id.ll_get,true)
                    .setText(R.id.tv_get_type,"获得")
                    .setText(R.id.tv_get_amount,item.reward_amount)
            }

            2 -> {               //打卡失败
                holder.setText(R.id.tv_clock,"打卡失败")
                    .setTextColor(R.id.tv_clock,Color.parseColor("#AAAAAA"))
                    .setVisible(R.id.ll_get,true)
                    .setText(R.id.tv_get_type,"损失")
                    .setText(R.id.tv_get_amount,item.loss_amount)
            }
        }
        // These lines run after the when, whatever the value of is_clock; c_id sits between two
        // fixed strings, so a c_id of 12 shows "12" wrapped by that text.
        holder.setText(R.id.tv_c_qs,"第" + item.c_id +"期")
            .setText(R.id.tv_time, item.create_time)
            .setText(R.id.tv_put,item.joint_amount)
    }
}
