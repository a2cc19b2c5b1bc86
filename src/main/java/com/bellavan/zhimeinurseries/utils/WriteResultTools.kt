/*
 * Appends timestamped lines to per-day text files in the external storage Download directory, with
 * one file per name prefix and date. Each public writer passes a fixed prefix to doWrite, which
 * handles duplicate suppression, file creation and rewriting. start, process and finish build one
 * task trace in a shared builder and write it on finish.
 */
package com.bellavan.zhimeinurseries.utils

import android.os.Environment
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object WriteResultTools {
    private val log = Logger.get("cz.free.claw.WriteResultTools")

    /**
     * 记录上一次写入的数据，避免重复写入
     */
    private var currentMsg = ""

    /**
     * 写入汇报结果
     */
    fun writeReport(info: String) {
        doWrite(info, "zm_report_")
    }

    /**
     * 写入结果
     */
    fun writeResult(info: String) {
        doWrite(info, "jd_goods_result_")
    }

    /**
     * 写入请求响应内容
     */
    fun writeHttpResponse(info: String) {
        doWrite(info, "jd_http_response_")
    }

    /**
     * 写入错误日志
     */
    fun writeCrash(crash: String) {
        doWrite(crash, "zm_crash_")
    }

    /**
     * 写入窗口信息
     */
    fun writeHomeWindow(windowInfo: String) {
        doWrite(windowInfo, "dzdp_home_window")
    }

    @Synchronized
    private fun doWrite(msg: String, fileType: String) {
        synchronized(currentMsg, {
            // Only the single most recent message is remembered, across all prefixes, so identical
            // text sent twice in a row is dropped even when it targets a different file.
            if (currentMsg == msg) {
                log.w(" currentMsg == msg ; return ")
                return
            }
            currentMsg = msg
        })
        val time = System.currentTimeMillis()
        // Record layout is the message, a space, a tab, " - ", the full date-time and a newline.
        val record = msg + " " + "\t" + " - " + parseDateTime(time) + " " + "\n"
        val dateStr = parseDate(time)
        val path = Environment.getExternalStorageDirectory().path
        val saveFile = fileType + dateStr + ".txt"
        val dir = "/Download/"
        // For example, "zm_crash_" gives Download/zm_crash_<yyyy-MM-dd>.txt, while
        // "dzdp_home_window" has no trailing underscore, so the date follows it directly.
        val file = File(path + dir + saveFile)
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
        } catch (e: IOException) {
            log.w("创建文件失败，请检查文件读写权限")
            log.w(e.toString())
            // currentMsg was already updated, so a retry with the same text is skipped as a
            // duplicate.
            return
        }
        val fRead = FileReader(file)
        val content = fRead.readText()
        fRead.close()
        // FileWriter truncates the file, so the old content read above is written back first and
        // the new record lands at the end.
        val fWrite = FileWriter(file)
        fWrite.write(content)
        log.i("content = $record")
        fWrite.write(record)
        fWrite.flush()
        fWrite.close()
    }

    private fun parseDate(date: Long): String {
        return parseDateTime("yyyy-MM-dd", date)
    }

    private fun parseDateTime(pattern: String, date: Long): String {
        val dateFormat = SimpleDateFormat(pattern)
        return dateFormat.format(Date(date))
    }

    private fun parseDateTime(date: Long): String {
        return parseDateTime("yyyy-MM-dd HH:mm:ss", date)
    }

    /**
     * Counts start calls for the life of the process and numbers each task trace.
     */
    private var visitNum = 0
    private val contentBuilder = StringBuilder()

    /**
     * 记录任务开始
     * @param itemId 任务编号
     */
    fun start(itemId: String?) {
        log.i("start")
        visitNum++
        contentBuilder.clear()
        // For example, the third start with id "A" begins the trace " 3. start <A> :".
        contentBuilder.append(" $visitNum. start <$itemId> :")
    }

    /**
     * 记录任务过程
     */
    fun process(content: String) {
        log.i("process : $content")
        contentBuilder.append(" $content > ")
    }

    /**
     * 记录任务结束
     * @param itemId 任务编号
     */
    fun finish(itemId: String?) {
        contentBuilder.append(" finish <$itemId>")
        log.i("finish : $contentBuilder")
        // After process("x") and finish("A") the written text is " 3. start <A> : x >  finish
        // <A>".
        doWrite(contentBuilder.toString(), "dzdp_task_process_")
        contentBuilder.clear()
    }

}
