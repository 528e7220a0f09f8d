/*
 * Shows a full-width sheet anchored to the bottom of the screen with two share entries, and
 * reports which one was tapped to a registered listener before closing. onCreate sends first-time
 * creation and recreation to two hooks, and both hooks are empty. onViewCreated wires the clicks.
 * onStart sizes and places the window each time the dialog becomes visible. The listener lives
 * only in a field and is not written to the saved Bundle, so a recreated dialog has none until
 * setOnButtonClickListener is called again.
 */
package com.example.gexiaotu.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.example.gexiaotu.R

class ChooseShareDialog : DialogFragment() {

    companion object {

        fun newInstance(): ChooseShareDialog {
            return ChooseShareDialog()
        }
    }

    /**
     * Invoked through a safe call, so when no listener is set a tap still dismisses the dialog and
     * reports nothing.
     */
    private var onButtonClickListener: OnButtonClickListener? = null

    var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null bundle means first creation, so arguments are read; otherwise the saved state is
        // restored.
        when (savedInstanceState) {
            null -> { arguments?.let { onInitInstance(it) } }
            else -> { onRestoreInstanceState(savedInstanceState) }
        }
    }

    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener?) {
        this.onButtonClickListener = onButtonClickListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_share_bot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initInstance()
    }

    override fun onStart() {
        super.onStart()

        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val metrics = DisplayMetrics()
        // The display width in pixels becomes the window width, so the sheet spans the screen, for
        // example 1080 px on a 1080-wide display.
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)

        dialog!!.window!!.apply {
            // 拿到Dialog Window并设置一些属性
            setLayout(metrics.widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.ActionSheetDialogAnimation)
        }
    }

    /**
     * 构建器
     */
    class Builder {

        /**
         * Takes no options and returns the same thing as newInstance.
         */
        fun build(): ChooseShareDialog {

            return newInstance()
        }
    }

    /**
     * 点击事件
     */
    interface OnButtonClickListener {

        /**
         * Receives "1" from the iv_share_wechat view and "2" from the iv_share_friend view.
         */
        fun onButtonClick(day: String)
    }



    private fun onInitInstance(arguments: Bundle) {

    }
    private fun onRestoreInstanceState(bundle: Bundle) {

    }

    private fun initInstance() {
        val dialog = dialog!!
        // Looks up the platform title divider by resource name, and the null check covers a dialog
        // that has no such view.
        val id = dialog.context.resources.getIdentifier("android:id/titleDivider", null, null)
        val divider = dialog.findViewById<View>(id)
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT)
        }

        view!!.findViewById<TextView>(R.id.iv_share_wechat).setOnClickListener {
            // The listener runs before dismiss, while the fragment is still attached.
            this.onButtonClickListener?.onButtonClick("1")
            dismiss()
        }

        view!!.findViewById<TextView>(R.id.iv_share_friend).setOnClickListener {
            this.onButtonClickListener?.onButtonClick("2")
            dismiss()
        }
    }

    /**
     * Nothing beyond the superclass state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }
}
