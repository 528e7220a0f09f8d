package com.example.gexiaotu.myUtils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * QR code bitmaps (zxing core).
 */
object EncodingUtils {

    /**
     * A black-on-white QR code of [content], [width] x [height] pixels, with a small quiet zone.
     * Null or empty content, or content too long to encode, gives null.
     */
    fun createQRCode(content: String?, width: Int, height: Int, context: Context?): Bitmap? {
        return encode(content, width, height, 1, ErrorCorrectionLevel.M)
    }

    /**
     * A QR code of [content] with no white border around it and [logo] drawn in its middle (a fifth
     * of the code's width). High error correction keeps the code readable under the logo. A null
     * logo gives the plain borderless code.
     */
    fun createNoQRCode(content: String?, width: Int, height: Int, context: Context?, logo: Bitmap?): Bitmap? {
        if (width <= 0 || height <= 0) return null
        // Encoded at one pixel per module and then enlarged, so no white padding is left over
        // when the size is not a multiple of the module count.
        val modules = encode(content, 1, 1, 0, ErrorCorrectionLevel.H) ?: return null
        val qr = Bitmap.createScaledBitmap(modules, width, height, false).copy(Bitmap.Config.ARGB_8888, true)
        if (logo == null || logo.width <= 0 || logo.height <= 0) return qr
        val canvas = Canvas(qr)
        val side = minOf(qr.width, qr.height) / 5
        val logoH = side * logo.height / logo.width
        val left = (qr.width - side) / 2
        val top = (qr.height - logoH) / 2
        canvas.drawBitmap(logo, null, Rect(left, top, left + side, top + logoH), null)
        return qr
    }

    private fun encode(content: String?, width: Int, height: Int, margin: Int, level: ErrorCorrectionLevel): Bitmap? {
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) return null
        // QRCodeWriter grows a too-small size to the code's own module count.
        val hints = HashMap<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        hints[EncodeHintType.ERROR_CORRECTION] = level
        hints[EncodeHintType.MARGIN] = margin
        val matrix = try {
            QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
        } catch (e: WriterException) {
            return null
        } catch (e: IllegalArgumentException) {
            return null
        }
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            val offset = y * w
            for (x in 0 until w) {
                pixels[offset + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }
}
