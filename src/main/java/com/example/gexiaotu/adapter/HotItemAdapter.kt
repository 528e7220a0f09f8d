/*
 * Binds MessageShopModel items into hot_item_mall cells for a two-column list. Each cell gets a
 * name, a price line built by DeviceUtils.getString from l_jf and l_danjia, and a picture. The
 * picture view is resized on every bind from the screen width and the item's own width and height,
 * and Picasso fills it only after the new size is set.
 */
package com.example.gexiaotu.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.MessageShopModel
import com.example.gexiaotu.myUtils.DeviceUtils
import com.squareup.picasso.Picasso
import java.math.BigDecimal
import java.math.RoundingMode

class HotItemAdapter : BaseQuickAdapter<MessageShopModel, BaseViewHolder>(
    R.layout.hot_item_mall
), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: MessageShopModel) {
        holder.setText(R.id.tv_name, item.l_name)

        holder.setText(
            R.id.price, DeviceUtils.getString(
                item.l_jf.toString(),
                item.l_danjia.toString()
            )
        )
        val view = holder.getView<ImageView>(R.id.circle_image)

        // Scale the image height to the item's aspect ratio, halved for the two-column layout
        val mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        // The display metrics supply the full screen width in pixels, which both the width and the
        // height formulas use.
        mWindowManager.defaultDisplay.getMetrics(outMetrics)
        val linearParams = view.layoutParams
        // The width is half of (screen width − 30), matching the halved ratio used for the height.
        linearParams.width = (outMetrics.widthPixels - 30) / 2
        // Height is item.height × (screenWidth − 30) ÷ item.width ÷ 2, kept to 10 decimals while
        // dividing and truncated at the end. For example, a 1080-pixel screen and an item 600 wide
        // and 800 high give 1050 × 800 ÷ 600 = 1400, halved to 700, with width 525.
        val multiply =
            BigDecimal(item.height).multiply(BigDecimal(outMetrics.widthPixels).subtract(BigDecimal(30)))
        // item.width must be nonzero, or the BigDecimal division throws ArithmeticException.
        var bigDecimal = BigDecimal(item.width)
        linearParams.height = multiply.divide(bigDecimal, 10, RoundingMode.HALF_UP).divide(
            BigDecimal(2), 10, RoundingMode.HALF_UP
        ).setScale(0, RoundingMode.DOWN).toInt()
        // Reassigning layoutParams requests a relayout with the new size before the image is
        // loaded.
        view.layoutParams = linearParams
        Picasso.get().load(item.l_pic).into(view)
    }
}
