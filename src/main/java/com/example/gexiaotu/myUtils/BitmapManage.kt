package com.example.gexiaotu.myUtils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream

/**
 * Turns pictures into the Base64 text that the upload calls send.
 */
object BitmapManage {

    /** JPEG quality used for every upload. */
    private const val QUALITY = 80

    /**
     * Decodes the image file at [path], scaled down so that it fits inside [reqWidth] x [reqHeight]
     * (sides may be swapped to match the picture's orientation; a smaller image is kept as is),
     * and returns it as Base64 JPEG text without line breaks. An unreadable file gives "".
     */
    fun bitmapToString(path: String?, reqWidth: Int, reqHeight: Int): String {
        if (path.isNullOrEmpty()) return ""
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return ""

        // Compare long side with long side, so a portrait photo is not shrunk twice as much.
        val longReq = maxOf(reqWidth, reqHeight)
        val shortReq = minOf(reqWidth, reqHeight)
        val longSide = maxOf(bounds.outWidth, bounds.outHeight)
        val shortSide = minOf(bounds.outWidth, bounds.outHeight)

        var sample = 1
        while (longSide / (sample * 2) >= longReq && shortSide / (sample * 2) >= shortReq) {
            sample *= 2
        }
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        var bitmap = BitmapFactory.decodeFile(path, options) ?: return ""

        // Finish with an exact scale so the result never exceeds the requested box.
        val scale = minOf(
            longReq.toFloat() / maxOf(bitmap.width, bitmap.height),
            shortReq.toFloat() / minOf(bitmap.width, bitmap.height)
        )
        if (scale < 1f) {
            val scaled = Bitmap.createScaledBitmap(
                bitmap,
                maxOf(1, (bitmap.width * scale).toInt()),
                maxOf(1, (bitmap.height * scale).toInt()),
                true
            )
            if (scaled !== bitmap) bitmap.recycle()
            bitmap = scaled
        }
        val text = bitmapToString(bitmap)
        bitmap.recycle()
        return text
    }

    /**
     * Returns [bitmap] as Base64 JPEG text without line breaks; a null bitmap gives "".
     */
    fun bitmapToString(bitmap: Bitmap?): String {
        if (bitmap == null) return ""
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)
        return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP)
    }
}
