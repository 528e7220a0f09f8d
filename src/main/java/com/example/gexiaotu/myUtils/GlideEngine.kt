/*
 * Gives PictureSelector a Glide-backed ImageEngine. Every load, pause and resume call first checks
 * canLoad, so nothing starts for an Activity that is finishing or destroyed. It then builds a
 * Glide request on that context. One shared instance, made lazily by createGlideEngine, serves all
 * callers.
 */
package com.example.gexiaotu.myUtils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.example.gexiaotu.R
import com.luck.picture.lib.engine.ImageEngine

/**
 * PictureSelector's image loader, done with Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    /** Full-size picture in the preview. */
    override fun loadImage(context: Context, url: String?, imageView: ImageView) {
        if (!canLoad(context)) return
        Glide.with(context).load(url).into(imageView)
    }

    /** Picture at a given size (0 or less keeps that side of the original). */
    override fun loadImage(context: Context, imageView: ImageView, url: String?, maxWidth: Int, maxHeight: Int) {
        if (!canLoad(context)) return
        var request = Glide.with(context).load(url)
        // Both limits must be positive for the override. If either is 0 or less, no size is forced
        // at all and Glide sizes the picture by the ImageView.
        if (maxWidth > 0 && maxHeight > 0) request = request.override(maxWidth, maxHeight)
        request.into(imageView)
    }

    /** Cover of an album in the album list: small, cropped, with rounded corners. */
    override fun loadAlbumCover(context: Context, url: String?, imageView: ImageView) {
        if (!canLoad(context)) return
        // asBitmap shows animated sources as one frame. sizeMultiplier 0.5 on the 180 x 180
        // override decodes about 90 x 90 pixels, which are centre-cropped before the 8-pixel
        // corners are rounded.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .override(180, 180)
            .sizeMultiplier(0.5f)
            .transform(CenterCrop(), RoundedCorners(8))
            .placeholder(R.drawable.ps_image_placeholder)
            .into(imageView)
    }

    /** Thumbnail in the picker grid. */
    override fun loadGridImage(context: Context, url: String?, imageView: ImageView) {
        if (!canLoad(context)) return
        Glide.with(context)
            .load(url)
            .override(200, 200)
            .centerCrop()
            .placeholder(R.drawable.ps_image_placeholder)
            .into(imageView)
    }

    /**
     * Pausing and resuming act on every request of the Glide request manager for this context.
     */
    override fun pauseRequests(context: Context) {
        if (!canLoad(context)) return
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        if (!canLoad(context)) return
        Glide.with(context).resumeRequests()
    }

    /** Glide refuses destroyed activities. */
    private fun canLoad(context: Context): Boolean {
        return !(context is Activity && (context.isFinishing || context.isDestroyed))
    }

    companion object {
        /**
         * by lazy is synchronized by default, so first calls made at the same time still build one
         * engine.
         */
        private val shared: GlideEngine by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = shared
    }
}
