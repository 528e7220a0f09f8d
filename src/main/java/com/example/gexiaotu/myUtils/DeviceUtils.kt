package com.example.gexiaotu.myUtils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan

/**
 * Screen size and price/number text helpers.
 */
object DeviceUtils {

    /** Width of the screen in pixels. */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Groups a card number by four, e.g. "6222020200112233445" -> "6222 0202 0011 2233 445".
     * Spaces already in the text are removed first; null gives "".
     */
    fun addSpacesEveryFourChars(text: String?): String {
        if (text == null) return ""
        return text.replace(" ", "").chunked(4).joinToString(" ")
    }

    /**
     * Price of a points product, e.g. points "100" and money "9.90" give "100积分+¥9.90".
     * A money part that is all zeros (or missing) leaves only the points ("100积分"); points that
     * are all zeros leave only the money ("¥9.90"). The numbers are drawn larger than the units.
     */
    fun getString(jf: String?, money: String?): CharSequence {
        val ssb = SpannableStringBuilder()
        val hasJf = !isZero(jf)
        val hasMoney = !isZero(money)
        if (hasJf || !hasMoney) {
            appendNumber(ssb, if (hasJf) jf!!.trim() else "0")
            ssb.append("积分")
        }
        if (hasMoney) {
            if (hasJf) ssb.append("+")
            ssb.append("¥")
            appendNumber(ssb, money!!.trim())
        }
        return ssb
    }

    /**
     * The same wording as [getString] in plain text, for small unit-price labels.
     */
    fun getString2(jf: String?, money: String?): String {
        return getString(jf, money).toString()
    }

    private fun appendNumber(ssb: SpannableStringBuilder, number: String) {
        val start = ssb.length
        ssb.append(number)
        ssb.setSpan(RelativeSizeSpan(1.3f), start, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /** Null, empty, "null" or digits that are all zeros ("0", "0.00") count as zero. */
    private fun isZero(value: String?): Boolean {
        if (value == null) return true
        val text = value.trim()
        if (text.isEmpty() || text == "null") return true
        return text.replace(".", "").all { it == '0' }
    }
}
