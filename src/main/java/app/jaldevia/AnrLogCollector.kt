/*
 * Copies ANR trace files from /data/anr into an "anr" folder under the track log folder by running
 * commands in a su shell. collectAnrLogs lists the directory with runShellCommand and drops names
 * that already exist in the target folder. It then streams each remaining file into a local file
 * of the same name with runCommandToFile. Each command runs in its own su process: the command
 * goes to the process's stdin, stdin is closed so the shell runs it and exits, and stdout is read
 * to end of stream. Failures are logged through TrackLogger and swallowed, so callers never see an
 * exception.
 */
package app.jaldevia

import com.ixsalia.util.file.FileUtils
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object AnrLogCollector {
    /** 通过 root 把 /data/anr 下尚未导出的 ANR 文件复制到日志目录的 anr 子目录 */
    fun collectAnrLogs() {
        try {
            // Each stdout line of ls is taken as one file name; if su fails or the directory is
            // empty, the list is empty and no folder is created.
            val fileList = runShellCommand("ls /data/anr")
            if (fileList.isEmpty()) return
            val gapLog = LogFiles.getLogFilePath() + "/anr"
            val dir = File(gapLog)
            FileUtils.ensureDir(dir)
            // A name is exported only once: if a file with that name already exists locally, later
            // changes to the trace under /data/anr are not copied again.
            val dataList = fileList.filter { !File("$gapLog/$it").exists() }
            for (elem in dataList) {
                // 直接导出到目标文件
                runCommandToFile("cat /data/anr/$elem", "$gapLog/$elem")
            }
        } catch (e: Exception) {
            TrackLogger.logThrowable(e)
        }
    }

    /**
     * Runs cmd in a fresh su process and returns its stdout as lines without terminators; on any
     * exception it returns the lines gathered so far, which may be none.
     */
    private fun runShellCommand(cmd: String): ArrayList<String> {
        var process: Process? = null
        var reader: BufferedReader? = null
        var outputStream: DataOutputStream? = null
        val result = arrayListOf<String>()
        try {
            // 申请su权限
            process = Runtime.getRuntime().exec("su")
            // 获取返回结果
            reader = BufferedReader(
                InputStreamReader(
                    process.inputStream
                )
            )
            // 获取输出流
            outputStream = DataOutputStream(process.outputStream)
            outputStream.writeBytes(cmd)
            outputStream.flush()
            // 关闭输入流，结束命令输入
            outputStream.close()
            var line: String?
            do {
                line = reader.readLine()
                if (line != null) {
                    result.add(line)
                }
            } while (line != null)
            // Waiting only after stdout is drained keeps the child from blocking on a full output
            // pipe.
            process.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        } finally {
            try {
                outputStream?.close()
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
                e.printStackTrace()
            }
            try {
                reader?.close()
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
                e.printStackTrace()
            }
            process?.destroy()
        }
        return result
    }

    /**
     * Same su pattern as runShellCommand, but each stdout line is written to targetFilePath
     * followed by "\n", replacing any existing file; the text is decoded and re-encoded with the
     * default charset.
     */
    private fun runCommandToFile(cmd: String, targetFilePath: String) {
        var process: Process? = null
        var outputStream: FileOutputStream? = null
        var reader: BufferedReader? = null
        var writer: OutputStreamWriter? = null
        var dos: DataOutputStream? = null
        try {
            process = Runtime.getRuntime().exec("su")
            // The target file is opened before the command is sent, so an unwritable path throws
            // here and no command is run.
            outputStream = FileOutputStream(targetFilePath)
            writer = OutputStreamWriter(outputStream)
            reader = BufferedReader(InputStreamReader(process.inputStream))
            dos = DataOutputStream(process.outputStream)
            dos.writeBytes(cmd)
            dos.flush()
            dos.close()

            while (true) {
                val line = reader.readLine() ?: break
                writer.write(line + "\n")
            }

            // Streams closed here are closed again in finally; closing an already closed stream
            // has no effect.
            writer.flush()
            writer.close()
            outputStream.close()
            process.waitFor()
        } catch (e: Exception) {
            e.printStackTrace()
            TrackLogger.logThrowable(e)
        } finally {
            try {
                dos?.close()
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
                e.printStackTrace()
            }
            try {
                reader?.close()
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
                e.printStackTrace()
            }
            try {
                writer?.close()
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
                e.printStackTrace()
            }
            try {
                outputStream?.close()
            } catch (e: Exception) {
                TrackLogger.logThrowable(e)
                e.printStackTrace()
            }
            process?.destroy()
        }
    }
}
