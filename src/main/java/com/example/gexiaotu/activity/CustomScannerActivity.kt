/*
 * Runs a full-screen barcode scanner on the ZXing embedded CaptureManager. onCreate finds the
 * views, sets up the manager from the launching intent and saved state, and starts decoding. Each
 * lifecycle callback is forwarded to the manager so the camera follows the activity's state.
 */
package com.example.gexiaotu.activity

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import com.example.gexiaotu.R
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.ViewfinderView

class CustomScannerActivity : Activity() {

    private var capture: CaptureManager? = null
    private var barcodeScannerView: DecoratedBarcodeView? = null
    private var viewfinderView: ViewfinderView? = null
    private var ivBack: ImageView? = null
    private var tvTitle: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_scanner)

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner)
        viewfinderView = findViewById(R.id.zxing_viewfinder_view)
        ivBack = findViewById(R.id.iv_back)
        tvTitle = findViewById(R.id.tv_title)
        ivBack?.setOnClickListener {
            finish()
        }
        tvTitle?.text = "扫描二维码"
        // The manager needs the scanner view, so it is built after findViewById;
        // initializeFromIntent must run before decode.
        capture = CaptureManager(this, barcodeScannerView)
        capture?.initializeFromIntent(intent, savedInstanceState)
        // With this off, the manager shows no dialog when camera permission is missing.
        capture?.setShowMissingCameraPermissionDialog(false)
        capture?.decode()
    }

    override fun onResume() {
        super.onResume()
        capture?.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture?.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The scanner view gets each key first; only keys it does not consume reach the default
        // handling.
        return barcodeScannerView!!.onKeyDown(keyCode, event)
                || super.onKeyDown(keyCode, event)
    }
}
