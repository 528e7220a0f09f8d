/*
 * Binds group-buy listings. Each row first clears its four avatar slots, then fills them from
 * userIngImgs, then sets the name, prices, reward texts and main picture. Counts from 1 to 4 fill
 * that many slots, and any other non-zero count tries all four. Empty URLs leave a slot blank. A
 * null or too-short image list is caught and printed, so the row still gets its texts and picture.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.PinListModel
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.squareup.picasso.Picasso

class PinShopListAdapter : BaseQuickAdapter<PinListModel, BaseViewHolder>(R.layout.pin_list_item), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: PinListModel) {
        // A recycled row may hold another item's avatars: every slot starts empty.
        for (id in listOf(R.id.iv_head, R.id.iv_head_2, R.id.iv_head_3, R.id.iv_head_4)) {
            Picasso.get().cancelRequest(holder.getView<QMUIRadiusImageView>(id))
            holder.setImageDrawable(id, null)
        }
        // A count of zero skips avatars entirely and leaves the four slots cleared above.
        if (item.userIngCount != 0) {
            try {
                // In the range 1..4 the loop runs count times; e.g. count 2 fills iv_head and
                // iv_head_2 and leaves the last two slots blank.
                if (1 <= item.userIngCount && 4 >= item.userIngCount) {
                    for (i in 0 until item.userIngCount) {
                        // The !! throws NullPointerException on a null list, and [i] throws
                        // IndexOutOfBoundsException when the list is shorter than the count. Both
                        // land in the catches below, and slots filled before the throw keep their
                        // images.
                        val s = item.userIngImgs!![i]
                        // An empty URL leaves that slot empty.
                        if (s.isNotEmpty()){
                            // Maps indices 0 to 3 onto the four avatar views in order. The loops
                            // keep i below 4, so the else throw is not reached from them.
                            val view: QMUIRadiusImageView = when (i) {
                                0 -> {
                                    holder.getView(R.id.iv_head)
                                }
                                1 -> {
                                    holder.getView(R.id.iv_head_2)
                                }
                                2 -> {
                                    holder.getView(R.id.iv_head_3)
                                }
                                3 -> {
                                    holder.getView(R.id.iv_head_4)
                                }
                                else -> throw IndexOutOfBoundsException("userIngCount 超出了预期范围")
                            }
                            Picasso.get().load(s).into(view)
                        }
                    }
                } else {
                    // Counts above 4 and negative counts both land here and read exactly the first
                    // four URLs; e.g. count 7 shows four avatars.
                    for (i in 0 until 4) {
                        val s = item.userIngImgs!![i]
                        if (s.isNotEmpty()){
                            val view: QMUIRadiusImageView = when (i) {
                                0 -> {
                                    holder.getView(R.id.iv_head)
                                }
                                1 -> {
                                    holder.getView(R.id.iv_head_2)
                                }
                                2 -> {
                                    holder.getView(R.id.iv_head_3)
                                }
                                3 -> {
                                    holder.getView(R.id.iv_head_4)
                                }
                                else -> throw IndexOutOfBoundsException("userIngCount 超出了预期范围")
                            }
                            Picasso.get().load(s).into(view)
                        }
                    }
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Both prices get a ¥ prefix. The two reward lines place reward_owner before the points
        // suffix and reward before the voucher suffix.
        holder.setText(R.id.tv_name, item.l_name)
            .setText(R.id.tv_z_price, "¥" + item.l_danjia)
            .setText(R.id.tv_price, "¥" + item.l_yj)
            .setText(R.id.tv_rebate, "拼中得" + item.reward_owner + "积分")
            .setText(R.id.tv_unit_price, "未拼中得" + item.reward + "消费券")
            .setText(R.id.tv_state, item.reward_desc)
        // l_pic1 takes precedence as the main picture, and l_pic is used when it is null or empty.
        if (item.l_pic1.isNullOrEmpty())
            GlideUtils.loadImage(context, item.l_pic, holder.getView<QMUIRadiusImageView>(R.id.iv))
        else
            GlideUtils.loadImage(context, item.l_pic1, holder.getView<QMUIRadiusImageView>(R.id.iv))
    }
}
