package com.example.gexiaotu.myUtils

import android.content.Context
import java.io.File

/**
 * Clears the app's cache folders.
 */
object DataCleanManager {

    /**
     * Deletes everything inside the internal cache folder and, when present, the external cache
     * folder. The folders themselves stay. A null context does nothing.
     */
    fun clearAllCache(context: Context?) {
        if (context == null) return
        deleteChildren(context.cacheDir)
        deleteChildren(context.externalCacheDir)
    }

    private fun deleteChildren(dir: File?) {
        if (dir == null || !dir.isDirectory) return
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
