/*
 * Sets up log4j 1.x root logging from the constructor settings. configure() optionally clears the
 * logger repository, sets log4j's internal debug output, attaches a rolling file appender and/or a
 * logcat appender to the root logger, and finally applies the root level. Both private helpers act
 * only through the shared root logger, so configure() is the single entry point.
 */
package com.ixsalia.track.logging

import com.ixsalia.track.util.FileUtils
import com.ixsalia.track.util.LogcatAppender

import java.io.IOException

import org.apache.log4j.Level
import org.apache.log4j.LogManager
import org.apache.log4j.Logger
import org.apache.log4j.PatternLayout
import org.apache.log4j.RollingFileAppender
import org.apache.log4j.helpers.LogLog

class LogConfig(
    private val filePath: String,
    private val fileName: String,
    private val rootLevel: Level,
    private val filePattern: String,
    private val logCatPattern: String,
    private val maxBackupIndex: Int,
    private val maxFileSize: Long,
    private val immediateFlush: Boolean,
    private val logCatEnabled: Boolean,
    private val fileEnabled: Boolean,
    private val resetConfiguration: Boolean,
    private val internalDebugging: Boolean
) {
    /**
     * 写入到文件的配置
     */
    private fun addFileAppender() {
        val logger = Logger.getRootLogger()
        val layout = PatternLayout(filePattern)
        // FileUtils.prepare runs before the appender opens "$filePath/$fileName". An IOException
        // from either call is rethrown unchecked, so configure() fails instead of going on without
        // file output.
        val fileAppender = try {
            FileUtils.prepare(filePath, fileName)
            RollingFileAppender(layout, "$filePath/$fileName")
        } catch (e: IOException) {
            throw RuntimeException("配置日志系统异常", e)
        }
        // Rollover limits are set after construction: maxBackupIndex caps how many rotated files
        // are kept, and maxFileSize is the size in bytes that triggers rotation.
        fileAppender.maxBackupIndex = maxBackupIndex
        fileAppender.maximumFileSize = maxFileSize
        //是否立即刷新，不使用缓存
        fileAppender.immediateFlush = immediateFlush
        logger.addAppender(fileAppender)
    }

    /**
     * 日志写入到控制台
     */
    private fun addLogcatAppender() {
        val logger = Logger.getRootLogger()
        val layout = PatternLayout(logCatPattern)
        val console = LogcatAppender(layout)
        logger.addAppender(console)
    }

    fun configure() {
        val logger = Logger.getRootLogger()
        if (resetConfiguration) {
            LogManager.getLoggerRepository().resetConfiguration()
        }
        LogLog.setInternalDebugging(internalDebugging)
        if (fileEnabled) {
             addFileAppender()
        }
        if (logCatEnabled){
            addLogcatAppender()
        }
        // The level is applied last and takes effect even when neither appender was added.
        logger.level = rootLevel
    }
}
