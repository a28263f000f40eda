/*
 * Holds shared logging settings: a private compact timestamp formatter, a public full date-time
 * formatter, and a log file name only this class can change.
 */
package app.log.format

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Locale

class ClientLogConfig {
    companion object {
        @SuppressLint("SimpleDateFormat")
        private val dateFormat = SimpleDateFormat("MM-dd-HH-mm-ss", Locale.CHINA)

        //这个日期格式制定了要展示的格式
        @SuppressLint("SimpleDateFormat")
        val dateFormatDetail: SimpleDateFormat =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        var fileName: String = "client.txt"
            private set
    }
}
