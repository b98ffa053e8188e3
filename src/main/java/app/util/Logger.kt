/*
 * Logs messages at debug, info and error level to logcat and, through a LogWriter, to files. Every
 * call goes through log, which adds the TD_ tag prefix and drops messages below minLevel. It also
 * splits long text into 1024-character parts, sends only errors to logcat and queues each part for
 * the file writer when file output is on. configure sets all switches and then calls
 * enableFileLogging. That method owns the single writer and replaces it when the directory changes
 * or its thread has stopped.
 */
package app.util

import android.os.Environment
import android.util.Log
import com.alveza.lxy.app.GlobalApplication
import java.io.File

object Logger {

    /**
     * Main switch: when false, log drops every message, including errors meant for logcat.
     */
    @Volatile
    private var fileLoggingEnabled = true

    /**
     * Controls file output; both configure and enableFileLogging set it.
     */
    @Volatile
    private var enabled : Boolean = false

    /**
     * Messages whose Android level is below this are dropped; DEBUG is 3.
     */
    private var minLevel = Log.DEBUG

    private var tag : String = "TD_UNKOWN"

    @JvmStatic
    @JvmOverloads
    fun configure(
        fileLoggingEnabled: Boolean,
        enabled: Boolean = false,
        minLevel: Int = 2,
        tag: String = "demoTag"
    ) {
        this.fileLoggingEnabled = fileLoggingEnabled
        this.enabled = enabled
        this.minLevel = minLevel
        this.tag = tag
        // Starts or stops the writer to match enabled; with no directory given, the cache log
        // directory is used.
        this.enableFileLogging(this.enabled)
    }

    @JvmStatic
    fun debug(message: Any) {
        this.debug(this.tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun debug(tag: String, message: Any, throwable: Throwable? = null) {
        this.log(tag, message.toString(), throwable, Log.DEBUG)
    }

    @JvmStatic
    fun error(message: Any) {
        this.error(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, message: Any, throwable: Throwable? = null) {
        this.log(tag, message.toString(), throwable, Log.ERROR)
    }

    @JvmStatic
    fun info(message: Any) {
        this.info(tag, message)
    }

    @JvmStatic
    @JvmOverloads
    fun info(tag: String, message: Any, throwable: Throwable? = null) {
        this.log(tag, message.toString(), throwable, Log.INFO)
    }

    // Only errors go to logcat
    private fun logToLogcat(level: Int, tag: String, message: String) {
        if(level == Log.ERROR) {
            Log.e(tag, message)
        }
    }

    private fun getLogDir(): String {
        // External cache is used when storage is mounted, with the app cache as fallback; the path
        // ends in log/ either way.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val externalCacheDir: File? = GlobalApplication.getAppContext().externalCacheDir
            ((externalCacheDir?.path
                ?: GlobalApplication.getAppContext().cacheDir.getPath()) + File.separator
                    + "log" + File.separator)
        } else {
            GlobalApplication.getAppContext().cacheDir.getPath() + File.separator + "log" + File.separator
        }
    }

    // Null while file logging is disabled
    private var writer: LogWriter? = null

    /**
     * Enables or disables file logging.
     *
     * @param enable   Whether or not to enable file logging
     * @param logDir   The directory where the log files will be written; the cache log directory is used if it is null or cannot be created
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun enableFileLogging(enable: Boolean, logDir: String? = null) {
        enabled = enable;

        if (!enable) {
            writer?.stop()
            writer = null
        } else {

            // A given directory is used only when FileUtils.ensureDir returns true for it.
            val dir: String = if (logDir != null && FileUtils.ensureDir(File(logDir))) {
                logDir
            } else {
                getLogDir()
            }

            // A running writer for the same directory is kept; any other case replaces it,
            // including a thread that an I/O error has ended.
            if ((writer?.dir != dir) || (writer?.isRunning != true)) {
                writer?.stop()
                writer = LogWriter(dir)
                writer?.start()
            }
        }
    }

    private fun log(rawTag: String, content: String, throwable: Throwable?, level: Int) {

        // Tags that don't already contain TD_ get it as a prefix: "Net" becomes "TD_Net".
        val tag = if (rawTag.contains("TD_")) rawTag else "TD_$rawTag"

        val realEnabled = fileLoggingEnabled && level >= this.minLevel

        if (realEnabled) {
            // A 2500-character message splits into parts of 1024, 1024 and 452 characters.
            val messages = content.chunked(1024)

            for (i in messages.indices) { //分段打印
                val msg: String = messages[i]

                //logcat
                logToLogcat(level, tag, msg);

                //file
                if (enabled) {
                    // Each part carries, after a newline, the throwable's stack trace, which
                    // Log.getStackTraceString returns empty for null.
                    this.writeToFile(level, tag, msg + "\n" + Log.getStackTraceString(throwable))
                }
            }
        }

    }

    /**
     * Locks on Logger, the same lock enableFileLogging holds, so an entry is not queued while the
     * writer is being swapped.
     */
    @Synchronized
    private fun writeToFile(level: Int,  tag: String, message: String?) {
        if (message == null) {
            return
        }
        writer?.enqueue(LogBean(level, tag, message))
    }
}
