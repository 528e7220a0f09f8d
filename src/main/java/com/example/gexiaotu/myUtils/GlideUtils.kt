package com.example.gexiaotu.myUtils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.example.gexiaotu.R

/**
 * Loads network pictures into ImageViews with Glide.
 */
object GlideUtils {

    /**
     * Loads [url] into [imageView], showing a grey placeholder while loading and when the URL is
     * empty or fails. A null context falls back to the view's own context.
     */
    fun loadImage(context: Context?, url: String?, imageView: ImageView?) {
        if (imageView == null) return
        val ctx = context ?: imageView.context
        if (!canLoad(ctx)) return
        Glide.with(ctx)
            .load(url)
            .placeholder(R.drawable.default_image)
            .error(R.drawable.default_image)
            .into(imageView)
    }

    /**
     * Loads an avatar [url] into [imageView], cropped to a circle, with the default avatar while
     * loading and when the URL is empty or fails.
     */
    fun loadAvatar(context: Context?, url: String?, imageView: ImageView?) {
        if (imageView == null) return
        val ctx = context ?: imageView.context
        if (!canLoad(ctx)) return
        Glide.with(ctx)
            .load(url)
            .circleCrop()
            .placeholder(R.drawable.default_avatar)
            .error(R.drawable.default_avatar)
            .into(imageView)
    }

    /**
     * Like [loadAvatar] but without the circle crop, for views that shape themselves (rounded
     * image views): the picture is centre-cropped to fill the view.
     */
    fun loadAvatar2(context: Context?, url: String?, imageView: ImageView?) {
        if (imageView == null) return
        val ctx = context ?: imageView.context
        if (!canLoad(ctx)) return
        Glide.with(ctx)
            .load(url)
            .centerCrop()
            .placeholder(R.drawable.default_avatar)
            .error(R.drawable.default_avatar)
            .into(imageView)
    }

    /** Glide throws for a destroyed activity, e.g. when a network answer comes after finish(). */
    private fun canLoad(context: Context): Boolean {
        return !(context is Activity && (context.isFinishing || context.isDestroyed))
    }
}
