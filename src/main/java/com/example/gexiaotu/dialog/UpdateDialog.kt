/*
 * getInstance packs the arguments, and onViewCreated reads them back to fill the texts and wire
 * the buttons. forceUp is reduced to a boolean at packing time. isCancelable, set from that
 * boolean, blocks back and outside-tap dismissal, and openUrl reads it again to decide whether to
 * close after the browser is launched. onStart sizes the window each time the dialog starts.
 */
package com.example.gexiaotu.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.example.gexiaotu.R

/**
 * New-version notice from Index/CheckVersion: shows the version and its notes. "立即更新" opens
 * the download url in the browser (otherUrl when url is empty); "其他下载方式" opens otherUrl.
 * A forced update (forceUp "1") hides "以后再说" and cannot be dismissed.
 */
class UpdateDialog : DialogFragment() {

    companion object {
        private const val ARG_NOTE = "note"
        private const val ARG_VERSION = "version"
        private const val ARG_URL = "url"
        private const val ARG_FORCE = "forceUp"
        private const val ARG_OTHER_URL = "otherUrl"

        fun getInstance(note: String?, version: String?, url: String?, forceUp: String?, otherUrl: String?): UpdateDialog {
            return UpdateDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_NOTE, note)
                    putString(ARG_VERSION, version)
                    putString(ARG_URL, url)
                    // Only the exact string "1" forces the update; null or any other value stores
                    // false.
                    putBoolean(ARG_FORCE, forceUp == "1")
                    putString(ARG_OTHER_URL, otherUrl)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val force = args.getBoolean(ARG_FORCE)
        val url = args.getString(ARG_URL)
        val otherUrl = args.getString(ARG_OTHER_URL)
        // With isCancelable false, the back key and outside taps do not close the dialog, and
        // tv_later is hidden as well, so a forced dialog has no way to close.
        isCancelable = !force

        view.findViewById<TextView>(R.id.tv_version).text = "发现新版本 " + (args.getString(ARG_VERSION) ?: "")
        view.findViewById<TextView>(R.id.tv_note).text = args.getString(ARG_NOTE)

        val later = view.findViewById<TextView>(R.id.tv_later)
        later.visibility = if (force) View.GONE else View.VISIBLE
        later.setOnClickListener { dismiss() }

        view.findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // An empty or null url falls back to otherUrl; if both are empty, openUrl returns
            // without doing anything.
            openUrl(if (url.isNullOrEmpty()) otherUrl else url)
        }
        val other = view.findViewById<TextView>(R.id.tv_other)
        // The other-download button is hidden when there is no otherUrl to open.
        other.visibility = if (otherUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        other.setOnClickListener { openUrl(otherUrl) }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window is 80% of the screen width, for example 864 px on a 1080 px screen. The
            // transparent background lets the layout's own shape show.
            setLayout((resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun openUrl(link: String?) {
        // An empty link returns before the dismiss step, so the dialog stays open.
        if (link.isNullOrEmpty()) return
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A non-forced update closes once the download is handed to the browser.
        if (isCancelable) dismiss()
    }
}
