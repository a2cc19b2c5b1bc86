package com.bellavan.zhimeinurseries.utils

import android.content.Context

object CacheUtil {

    /**
     * Deletes everything inside the app's internal and external cache folders, keeping the folders
     * themselves. Returns false if any file could not be deleted.
     */
    fun clearAllCache(context: Context): Boolean {
        var ok = true
        listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
            dir.listFiles()?.forEach { if (!it.deleteRecursively()) ok = false }
        }
        return ok
    }
}
