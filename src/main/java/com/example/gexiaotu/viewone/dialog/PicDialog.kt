/*
 * Builds a title-less dialog holding R.layout.dialog_pic at 80% of the screen width. It wires the
 * two text views so that each one first dismisses the dialog and then passes its code to the
 * listener.
 */
package com.example.gexiaotu.viewone.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.example.gexiaotu.R

/**
 * Asks whether to open the shop's licence picture. "查看" reports 0, "返回" reports 1 (the caller
 * then leaves the shop page); closing the dialog any other way reports nothing.
 */
class PicDialog private constructor(context: Context) : Dialog(context) {

    interface PicListener {
        fun doResult(is_finish: Int)
    }

    class Builder(private val context: Context?) {
        fun create(listener: PicListener): PicDialog {
            // context!! throws NullPointerException when the Builder was given null.
            val dialog = PicDialog(context!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_pic, null)
            // For example, a 1080px-wide screen gives an 864px-wide dialog whose height follows
            // its content.
            dialog.setContentView(
                view, ViewGroup.LayoutParams(
                    (context.resources.displayMetrics.widthPixels * 0.8).toInt(),
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            // A touch outside closes the dialog without calling the listener.
            dialog.setCanceledOnTouchOutside(true)
            view.findViewById<TextView>(R.id.tv_look).setOnClickListener {
                dialog.dismiss()
                listener.doResult(0)
            }
            view.findViewById<TextView>(R.id.tv_back).setOnClickListener {
                dialog.dismiss()
                listener.doResult(1)
            }
            return dialog
        }
    }
}
