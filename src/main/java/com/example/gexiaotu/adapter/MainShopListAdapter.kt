/*
 * Binds each shop entry into a list row with its name, rating text, distance, address, category
 * and subsidy line, a five-star strip and a logo. `star_rate` feeds both the text and the star
 * icons. `type` is read on every bind to choose the row background. Three optional marks are
 * hidden by flag fields.
 */
package com.example.gexiaotu.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MainShopListBean
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MainShopListAdapter :
    BaseQuickAdapter<MainShopListBean, BaseViewHolder>(R.layout.main_shop_list_item),
    LoadMoreModule {
    /**
     * Only "1" selects shape_solid_main_shop_corner_5; null or any other value gives the white
     * background. It is read inside `convert`, so a change shows only on rows bound afterwards.
     */
    var type: String? = null
    override fun convert(holder: BaseViewHolder, item: MainShopListBean) {

        // `setGone(id, true)` hides a view: the dot hides when `is_drop()` is "0", the voucher tag
        // hides unless `flag_voucher` is exactly "show", and `tv_close` hides when `closeFlag` is
        // "1". Each flag is set on every bind, so recycled rows never keep an old state.
        holder.setText(R.id.tv_shop_name, item.shop_name)
            .setGone(R.id.iv_dian,item.is_drop() == "0")
            .setGone(R.id.tv_quan, item.flag_voucher != "show" )
            .setGone(R.id.tv_close, item.closeFlag == "1")
            .setText(R.id.tv_star, item.star_rate)
            .setText(R.id.tv_dis, item.dis)
            .setText(R.id.tv_addr, item.address)
            .setText(R.id.tv_all, item.shop_class + "  " + item.trade_name)
            .setText(R.id.tv_task, "补贴比列" +item.subsidy_rate + "%")
            .setBackgroundResource(R.id.ll, if (type == "1") R.drawable.shape_solid_main_shop_corner_5 else R.drawable.shape_solid_white_corner_5)
        //选中的数量
        val selectNum = item.star_rate.orEmpty().take(1)
        // Only the first character of star_rate is parsed, so "4.5" fills 4 stars. A null or
        // empty star_rate fills no stars. A non-digit first character throws.
        val view = if (selectNum.isEmpty()) 0 else selectNum.toInt()

        // Star k is lit when the parsed digit is at least k; for example "3.5" gives 3, lighting
        // `iv_1` to `iv_3` and leaving `iv_4` and `iv_5` gray.
        holder.setImageResource(
            R.id.iv_1,
            if (view >= 1) R.mipmap.iv_star else R.mipmap.iv_star_gray
        )
        holder.setImageResource(
            R.id.iv_2,
            if (view >= 2) R.mipmap.iv_star else R.mipmap.iv_star_gray
        )
        holder.setImageResource(
            R.id.iv_3,
            if (view >= 3) R.mipmap.iv_star else R.mipmap.iv_star_gray
        )
        holder.setImageResource(
            R.id.iv_4,
            if (view >= 4) R.mipmap.iv_star else R.mipmap.iv_star_gray
        )
        // Unlike the others this test is exact equality, so only a leading "5" lights the fifth
        // star.
        holder.setImageResource(
            R.id.iv_5,
            if (view == 5) R.mipmap.iv_star else R.mipmap.iv_star_gray
        )
        // `context` is the adapter's own non-null context, so `let` just passes it to GlideUtils
        // with the row's `QMUIRadiusImageView`.
        context.let { GlideUtils.loadImage(it, item.shop_logo, holder.getView<QMUIRadiusImageView>(R.id.iv_shop_logo)) }
    }
}
