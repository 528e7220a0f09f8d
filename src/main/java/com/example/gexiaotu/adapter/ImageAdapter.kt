/*
 * Supplies banner pages from a list of image URLs. Each page is a full-size ImageView created in
 * code, and each bind loads that page's URL with Glide.
 */
package com.example.gexiaotu.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.youth.banner.adapter.BannerAdapter

class ImageAdapter(imageUrls: List<String>) : BannerAdapter<String, ImageAdapter.ImageHolder>(imageUrls) {

    /**
     * parent must be non-null because of `!!`. No XML is inflated; the holder's whole view is this
     * ImageView.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder =
        ImageHolder(ImageView(parent!!.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // CENTER_CROP fills the page and trims overflow instead of leaving empty bands.
            scaleType = ImageView.ScaleType.CENTER_CROP
        })

    override fun onBindView(holder: ImageHolder, data: String, position: Int, size: Int) {
        // Glide.with(itemView) ties the request to the view, and a new load into the same
        // ImageView replaces any earlier one when the page is reused.
        Glide.with(holder.itemView).load(data).into(holder.imageView)
    }


    /**
     * The cast in init expects the ImageView built in onCreateHolder; any other view would throw
     * ClassCastException.
     */
    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView

        init {
            imageView = view as ImageView
        }
    }
}
