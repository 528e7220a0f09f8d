/*
 * Binds VIP task conditions into rows of a list that can load more: each row gets the condition
 * name, a progress text built from current and target values, and a completed or not-completed
 * label. Two inputs shape each row's look. The row's place in the list and the item's condit_logic
 * decide whether the "or" marker (huo) or the choose image appears. The adapter-wide position, set
 * from outside through setPosition, picks the background drawable and choose image set for every
 * row.
 */
package com.example.gexiaotu.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.BusinessCenterModel

class VipTaskAdapter :
    BaseQuickAdapter<BusinessCenterModel.UpConditBean.ChildrenBean, BaseViewHolder>(R.layout.vip_task_item),
    LoadMoreModule {

    /**
     * The setter is renamed for the JVM so it does not clash with the explicit setPosition below.
     * Values 0 to 4 select a style in convert; any other value matches no branch there.
     */
    @set:JvmName("setPositionValue")
    var position = 0
    fun setPosition(position: Int) { this.position = position }
    override fun convert(holder: BaseViewHolder, item: BusinessCenterModel.UpConditBean.ChildrenBean) {
            holder.setText(R.id.tv_awaken_title,item.condit_name)
                .setText(R.id.tv_awaken_num,"进度("+item.condit_progress+"/"+item.condit_target+")")
                .setText(R.id.tv_awaken_type,if (item.is_conplete()=="1") "已完成" else "未完成")

        try {
            // This checks for the last data row. For example, with 3 items, layoutPosition 2 gives
            // 3 == 3. The last row never shows huo; it shows the choose image only when its logic
            // is "或".
            if (holder.layoutPosition + 1 == getDefItemCount()) {
                if (item.condit_logic == "或") {
                    holder.setVisible(R.id.choose,true).setGone(R.id.huo,true)
                }else{
                    holder.setGone(R.id.choose,true).setGone(R.id.huo,true)
                }
            } else {
                if (item.condit_logic == "或") {
                    holder.setGone(R.id.choose,true).setVisible(R.id.huo,true)
                }else{
                    // Non-last rows joined by a non-"或" logic make huo invisible rather than gone,
                    // so its space stays in the layout.
                    holder.setGone(R.id.choose,true).setVisible(R.id.huo,false)
                }
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

        when (position) {
            // Style 0 uses the same background whether or not the item is complete, and sets no
            // choose image.
            0 ->{ holder.setBackgroundResource(R.id.tv_awaken_type, R.drawable.shape_solid_a3_corner_35)}
            1 ->{holder.setBackgroundResource(R.id.tv_awaken_type,
                if (item.is_conplete()!="0") R.drawable.shape_solid_7a_corner_35 else R.drawable.shape_solid_a3_corner_35
                ).setImageResource(R.id.choose, R.mipmap.choose_one)}
            2 ->{holder.setBackgroundResource(R.id.tv_awaken_type,if (item.is_conplete()=="0") R.drawable.shape_solid_cb_corner_35 else R.drawable.shape_solid_97_corner_35).setImageResource(R.id.choose, R.mipmap.choose_one_2)}
            3 ->{ holder.setBackgroundResource(R.id.tv_awaken_type,if (item.is_conplete()=="0") R.drawable.shape_solid_e0_corner_35 else R.drawable.shape_solid_c1_corner_35).setImageResource(R.id.choose, R.mipmap.choose_one_3)}
            4 ->{ holder.setBackgroundResource(R.id.tv_awaken_type,if (item.is_conplete()=="0") R.drawable.shape_solid_88_corner_35 else R.drawable.shape_solid_12_corner_35).setImageResource(R.id.choose, R.mipmap.choose_one_4)}
        }
        // Glide loads condit_img into iv_bot_1, tied to the adapter's context.
        Glide.with(context).load(item.condit_img).into(holder.getView<ImageView>(R.id.iv_bot_1))
    }
}
