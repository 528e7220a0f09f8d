package com.example.gexiaotu.myUtils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

/**
 * Reads frames out of a video (local path or http(s) URL).
 */
class MediaUtils private constructor() {

    private var retriever: MediaMetadataRetriever? = null

    /** Opens the video at [path]; a later call replaces the earlier source. */
    fun setSource(path: String?) {
        release()
        if (path.isNullOrEmpty()) return
        val r = MediaMetadataRetriever()
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                r.setDataSource(path, HashMap())
            } else {
                r.setDataSource(path)
            }
            retriever = r
        } catch (e: Exception) {
            r.release()
        }
    }

    /**
     * The frame nearest to [timeMs] milliseconds into the video, or null when no source is open
     * or the frame cannot be read.
     */
    fun decodeFrame(timeMs: Long): Bitmap? {
        val r = retriever ?: return null
        return try {
            r.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
        } catch (e: Exception) {
            null
        }
    }

    /** Closes the open source. */
    fun release() {
        try {
            retriever?.release()
        } catch (e: Exception) {
        }
        retriever = null
    }

    companion object {
        private val shared: MediaUtils by lazy { MediaUtils() }

        fun getInstance(): MediaUtils = shared
    }
}
