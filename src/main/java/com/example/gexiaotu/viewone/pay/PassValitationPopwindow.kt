/*
 * Builds the whole popup in init: six display boxes added to ll_pass, a twelve-key pad added to
 * gl_keyboard, and the close icon. It then shows itself, so constructing one is enough to open it.
 * Each key press goes through onKey, which edits the shared digits buffer and redraws every box
 * from it. On the sixth digit, onKey reads the code before dismissing the popup and calling back.
 */
package com.example.gexiaotu.viewone.pay

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.example.gexiaotu.R

/**
 * Pay-password popup: six boxes filled from its own number pad. It opens at the bottom of the
 * window as soon as it is built; when the sixth digit is typed it closes and hands the plain
 * six digits to the callback (callers hash them before sending).
 */
class PassValitationPopwindow(
    context: Context?,
    parent: View,
    private val callback: OnInputNumberCodeCallback?
) : PopupWindow(context ?: parent.context) {

    interface OnInputNumberCodeCallback {
        fun onSuccess(code: String?)
    }

    private val digits = StringBuilder()
    private val boxes = ArrayList<TextView>()

    init {
        val ctx = context ?: parent.context
        val view = LayoutInflater.from(ctx).inflate(R.layout.popup_pass_validation, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = false
        setBackgroundDrawable(ColorDrawable(Color.WHITE))

        val density = ctx.resources.displayMetrics.density
        val box = view.findViewById<LinearLayout>(R.id.ll_pass)
        repeat(LENGTH) {
            val tv = TextView(ctx)
            tv.gravity = Gravity.CENTER
            tv.setTextColor(Color.parseColor("#333333"))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            tv.background = GradientDrawable().apply {
                // The stroke is at least 1px, so the border still shows at densities below 1.
                setStroke(density.toInt().coerceAtLeast(1), Color.parseColor("#DDDDDD"))
                setColor(Color.WHITE)
            }
            // Width 0 with weight 1 shares the width of ll_pass evenly among the six boxes.
            val lp = LinearLayout.LayoutParams(0, (44 * density).toInt(), 1f)
            box.addView(tv, lp)
            boxes.add(tv)
        }

        val keyboard = view.findViewById<GridLayout>(R.id.gl_keyboard)
        // The twelve keys fill four rows of three columns: index / 3 gives the row and index % 3
        // the column. For example, index 10 ("0") sits in row 3, column 1. The empty entry at
        // index 9 is a blank grey cell.
        val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE)
        val keyHeight = (52 * density).toInt()
        for ((index, key) in keys.withIndex()) {
            val tv = TextView(ctx)
            tv.text = key
            tv.gravity = Gravity.CENTER
            tv.setTextColor(Color.parseColor("#333333"))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            tv.setBackgroundColor(if (key.isEmpty() || key == DELETE) Color.parseColor("#EEEEEE") else Color.WHITE)
            val lp = GridLayout.LayoutParams(
                GridLayout.spec(index / 3, 1f),
                GridLayout.spec(index % 3, 1f)
            )
            lp.width = 0
            lp.height = keyHeight
            lp.setMargins(1, 1, 1, 1)
            keyboard.addView(tv, lp)
            // The blank cell gets no click listener, so tapping it does nothing.
            if (key.isNotEmpty()) {
                tv.setOnClickListener { onKey(key) }
            }
        }

        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }

        // Shown against the root view of parent, at the bottom centre of its window.
        showAtLocation(parent.rootView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    private fun onKey(key: String) {
        if (key == DELETE) {
            // A delete on an empty buffer changes nothing.
            if (digits.isNotEmpty()) digits.deleteCharAt(digits.length - 1)
        } else if (digits.length < LENGTH) {
            // A digit typed when six are already held would be dropped, but onKey dismisses the
            // popup as soon as six are reached.
            digits.append(key)
        }
        for (i in 0 until LENGTH) {
            // Each box shows a dot for a typed digit, never the digit itself.
            boxes[i].text = if (i < digits.length) "●" else ""
        }
        if (digits.length == LENGTH) {
            // The code is read before dismiss and handed over once. With a null callback the code
            // is simply dropped.
            val code = digits.toString()
            dismiss()
            callback?.onSuccess(code)
        }
    }

    companion object {
        private const val LENGTH = 6
        private const val DELETE = "删除"
    }
}
