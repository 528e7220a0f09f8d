/*
 * Renders a sign-in calendar strip from SignInfoModel days. Items with no show_date collapse to
 * blank cells. Signed days show a flag, while unsigned days show either the reward amount or a
 * past label, found by comparing show_date with today's date from Calendar.
 */
package com.example.gexiaotu.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.gexiaotu.R
import com.example.gexiaotu.model.SignInfoModel
import java.util.Calendar

class DateAdapter : BaseQuickAdapter<SignInfoModel.InfoBean, BaseViewHolder>(R.layout.item_date) {
    override fun convert(holder: BaseViewHolder, item: SignInfoModel.InfoBean) {
        val show_date = item.show_date
        // A null or empty show_date hides the date block and leaves an empty cell.
        if (show_date == null||show_date.isEmpty()) {
            holder.setGone(R.id.ll_date, true)
        } else {
            holder.setGone(R.id.ll_date, false)
            holder.setText(R.id.tv_date, item.show_date)
            // The double marker is hidden when multiple equals "1" and shown for any other value.
            holder.setGone(R.id.tv_double, item.multiple == "1")
            // An is_sign of "1" means the day is signed, so the flag replaces the money text.
            if (item.is_sign.equals("1")) {
                holder.setVisible(R.id.iv_sign_flag, true)
                    .setGone(R.id.tv_money, true)
                    .setTextColor(R.id.tv_double, Color.parseColor("#EC782F"))
                    .setBackgroundResource(R.id.ll_content,R.drawable.shape_solid_sign_corner_5)

            } else {
                holder.setGone(R.id.iv_sign_flag, true)
                    .setVisible(R.id.tv_money, true)
                    .setTextColor(R.id.tv_double, Color.parseColor("#999999"))
                    .setBackgroundResource(R.id.ll_content,R.drawable.shape_solid_white_corner_5)
                // Unsigned days earlier than today are shown as past
                val day: Int = Calendar.getInstance().get(Calendar.DATE)
                // Calendar.MONTH is zero-based, hence the +1 to match the one-based month in
                // show_date.
                val month: Int = Calendar.getInstance().get(Calendar.MONTH) + 1
                // show_date is expected in the form "month.day", for example "6.15". A missing dot
                // or a non-numeric part throws.
                val nowDay = item.show_date!!.split(".")[1]
                val nowMonth = item.show_date!!.split(".")[0].toInt()
                // Within the current month the day is compared; a day in the next month is upcoming,
                // any other month is past. With today 6.20, "6.15" shows "已过" and "7.2" shows "+amount".
                val isPast = if (nowMonth == month) day > nowDay.toInt() else nowMonth != month % 12 + 1
                if (isPast) {
                    holder.setText(R.id.tv_money, "已过")
                    // Past days also hide the double marker, which overrides the earlier setGone
                    // for this row.
                    holder.setGone(R.id.tv_double, true)
                    holder.setTextColor(R.id.tv_money, Color.parseColor("#999999"))
                } else {
                    holder.setText(R.id.tv_money, "+" + item.amount)
                    holder.setTextColor(R.id.tv_money, Color.parseColor("#333333"))
                }
            }
        }
    }
}
