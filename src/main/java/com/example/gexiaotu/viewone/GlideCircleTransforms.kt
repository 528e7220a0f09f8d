/*
 * A Glide bitmap transformation that cuts the centered square of the image into an anti-aliased
 * circle. It then strokes a ring of the configured color just inside the circle's edge, and its
 * disk cache key includes the border width and color.
 */
package com.example.gexiaotu.viewone

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class GlideCircleTransforms(borderWidth: Int,borderColor: Int ) : BitmapTransformation() {
    private val mBorderWidth: Float //边框宽度
    private val mBorderPaint: Paint
    init {
        // borderWidth is treated as dp and scaled by the system density; for example, 2 at density
        // 3 gives a 6px stroke.
        mBorderWidth = borderWidth * Resources.getSystem().displayMetrics.density

        mBorderPaint = Paint()
        mBorderPaint!!.isDither = true
        mBorderPaint!!.isAntiAlias = true
        mBorderPaint!!.setColor(borderColor)
        mBorderPaint!!.style = Paint.Style.STROKE
        mBorderPaint!!.strokeWidth = mBorderWidth
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return circleCrop(pool, toTransform)!!
    }

    private fun circleCrop(pool: BitmapPool, source: Bitmap?): Bitmap? {
        if (source == null) return null

        val size = source.width.coerceAtMost(source.height)
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2

        val squared = Bitmap.createBitmap(source, x, y, size, size)

        // A pooled bitmap of the same size and config is reused when available; otherwise a new
        // one is created.
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
            ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(result)
        val paint = Paint()
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)
        //内圆边框
        if (mBorderPaint != null) {
            // A stroke is centered on its path, so pulling the radius in by half the stroke width
            // keeps the whole ring inside the bitmap.
            val borderRadius = r - mBorderWidth / 2
            canvas.drawCircle(r, r, borderRadius, mBorderPaint!!)
        }
        return result
    }
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Width and color are part of the key, so transforms with different borders do not share
        // cached images.
        messageDigest.update(("com.example.gexiaotu.viewone.GlideCircleTransforms:" + mBorderWidth + ":" + mBorderPaint.color).toByteArray(Charsets.UTF_8))
    }
}
