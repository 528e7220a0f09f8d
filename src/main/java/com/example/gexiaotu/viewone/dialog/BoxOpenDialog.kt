/*
 * Shows a dialog announcing an obtained item, with its name in a title line and a "x1" count line,
 * and an image loaded from a URL. Callers create it through newInstance or Builder, which put both
 * strings into the arguments bundle. onCreate copies the strings into the name and url fields,
 * from the arguments on first creation or from the saved state after recreation. onViewCreated
 * then binds the fields to the views, and onSaveInstanceState writes them under the same keys that
 * the restore path reads.
 */
package com.example.gexiaotu.viewone.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.example.gexiaotu.R
import com.example.gexiaotu.myUtils.GlideUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class BoxOpenDialog : DialogFragment() {

    companion object {
        /**
         * These private keys shadow the file-level ARGS_name inside this class, so this dialog
         * stores the name under its own key.
         */
        private const val ARGS_name = "dialog_name"
        private const val ARGS_url = "dialog_url"

        fun newInstance(
            name: String,
            url: String
        ): BoxOpenDialog {
            val dialog = BoxOpenDialog()
            dialog.arguments = bundleOf(
                ARGS_name to name,
                ARGS_url to url )
            return dialog
        }
    }


    var name: String? = ""
    var url: String? = ""

    class Builder {
        private var name: String? = null
        private var url: String? = null

        fun name(name: String) = apply { this.name = name }
        fun url(url: String) = apply { this.url = url }
        /**
         * Throws NullPointerException if either value was never set, then delegates to newInstance
         * so the values travel in the arguments bundle.
         */
        fun build(): BoxOpenDialog {
            val name = name ?: throw NullPointerException("name must not be null.")
            val url = url ?: throw NullPointerException("url must not be null.")

            return newInstance(
                name,
                url
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means first creation, so the values come from the arguments; otherwise
        // they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            arguments?.let { onInitInstance(it) }
        } else {
            onRestoreInstanceState(savedInstanceState)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.dialog_open_box,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initInstance()
    }
    override fun onStart() {
        super.onStart()
        // Clears the window's default background so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    private fun initInstance() {
        requireView().findViewById<TextView>(R.id.tv_title).text = "恭喜获得$name！"
        // For the name "Cup" this shows "Cupx1".
        requireView().findViewById<TextView>(R.id.tv_name).text = "${name}x1"
        GlideUtils.loadImage(context,url,requireView().findViewById<QMUIRadiusImageView>(R.id.iv_product))
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARGS_name, name)
        outState.putString(ARGS_url, url)
    }

    private fun onInitInstance(arguments: Bundle) {
        name = arguments.getString(ARGS_name)
        url = arguments.getString(ARGS_url)
    }

    private fun onRestoreInstanceState(bundle: Bundle?) {
        name = bundle?.getString(ARGS_name)
        url = bundle?.getString(ARGS_url)
    }

}
