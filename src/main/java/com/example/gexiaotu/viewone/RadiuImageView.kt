/*
 * Draws an ImageView through a rounded-rectangle clip over the whole view, rebuilt in every onDraw
 * from the current size and radius.
 */
package com.example.gexiaotu.viewone

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

/**
 * Image clipped to rounded corners (radius in pixels, 8dp by default).
 */
class RadiuImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    var radius: Float = 8 * resources.displayMetrics.density
        set(value) {
            field = value
            // Redraws so a new radius shows at once.
            invalidate()
        }

    private val clipPath = Path()
    private val rect = RectF()

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    override fun onDraw(canvas: Canvas) {
        // The path and rect are reused between draws, so the old outline must be cleared first.
        clipPath.reset()
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // Saving and restoring keeps the clip limited to the image drawn by super.onDraw.
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
