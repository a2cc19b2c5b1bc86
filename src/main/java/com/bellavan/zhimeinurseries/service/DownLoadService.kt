package com.bellavan.zhimeinurseries.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.core.content.FileProvider

import com.bellavan.zhimeinurseries.bean.response.UpdateBean
import com.bellavan.zhimeinurseries.utils.C
import com.bellavan.zhimeinurseries.utils.Logger

import okhttp3.OkHttpClient
import okhttp3.Request

import java.io.File

/**
 * Downloads the new apk of the UpdateBean under "key_update_data" to the external files folder
 * download/ (shared as "download" in res/xml/file_paths.xml), then opens the package installer and
 * stops. A start while a download runs is ignored.
 */
class DownLoadService : Service() {
    companion object {
        private const val AUTHORITY = "com.bellavan.zhimeinurseries.fileprovider"
        private const val APK_TYPE = "application/vnd.android.package-archive"
    }

    private val log = Logger.get(javaClass.name)

    @Volatile
    private var isDownloading = false

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getParcelableExtra<UpdateBean>(C.Key.KEY_UPDATE_DATA)?.app_address
        if (url.isNullOrBlank()) {
            if (!isDownloading) stopSelf(startId)
            return START_NOT_STICKY
        }
        if (isDownloading) return START_NOT_STICKY
        isDownloading = true
        Thread {
            val apk = download(url)
            if (apk != null) install(apk)
            isDownloading = false
            stopSelf()
        }.start()
        return START_NOT_STICKY
    }

    /**
     * Returns the downloaded file, or null on any failure. The file is written under a temporary
     * name first, so a broken download never stands as the apk.
     */
    private fun download(url: String): File? {
        return try {
            val dir = getExternalFilesDir("download") ?: return null
            dir.mkdirs()
            val apk = File(dir, "update.apk")
            val temp = File(dir, "update.apk.tmp")
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    log.e("download -> http ${response.code}")
                    return null
                }
                temp.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
            }
            apk.delete()
            if (temp.renameTo(apk)) apk else null
        } catch (e: Exception) {
            log.e("download -> $e")
            null
        }
    }

    private fun install(apk: File) {
        try {
            val uri = FileProvider.getUriForFile(this, AUTHORITY, apk)
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, APK_TYPE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } catch (e: Exception) {
            log.e("install -> $e")
        }
    }
}
