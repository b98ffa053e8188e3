/*
 * Writes log entries to numbered text files from one background thread. Callers enqueue entries,
 * which are accepted only while that thread is alive. The thread takes each entry from a blocking
 * queue and appends it to the current app_N.txt. When that file grows past 5 MiB, as measured by
 * FileUtils.getFileSize, the thread moves to a new file, and once three files exist it shifts them
 * down instead. stop interrupts the thread, which then closes its writer and ends.
 */
package app.util

import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue

/**
 * Writes queued log entries to rotating files in the given directory.
 */
class LogWriter(val dir: String) {
    /**
     * Unbounded queue that hands entries from callers to the log thread.
     */
    private val queue = LinkedBlockingQueue<LogBean>()
    /**
     * Built once in init; a Java Thread can be started only once, so after stop a new LogWriter is
     * needed.
     */
    private val thread: Thread

    val isRunning: Boolean
        get() = thread.isAlive

    init {
        thread = Thread(Runnable {
            FileUtils.ensureDir(File(dir))
            val mFolder = File(dir)
            var bufferedWriter: BufferedWriter? = null
            try {
                while (true) {
                    // Blocks until an entry arrives; an interrupt here leaves the loop through the
                    // InterruptedException branch.
                    val entry = queue.take()
                    val filteredFiles = mFolder.listFiles()?.let { filter(it) } ?: emptyList()
                    // The file number is the count of existing app_ files, at least 1: with app_1
                    // and app_2 present, it is app_2.txt.
                    var logSuffix = if (filteredFiles.isNotEmpty()) filteredFiles.size else 1 //文件数量作为下一个文件命名
                    var filePath = "$dir/app_$logSuffix.txt"
                    //open
                        if (null == bufferedWriter) {
                            // Opened in append mode on the first entry; later entries reuse this
                            // writer until rotation reopens it.
                            bufferedWriter = BufferedWriter(FileWriter(filePath, true))
                        }

                        writeEntry(bufferedWriter, entry.date, entry)
                        // Flushed after every entry, so the size check below sees the bytes just
                        // written.
                        bufferedWriter.flush()
                        val log = File(filePath)
                        if (FileUtils.getFileSize(log) > 1024 * 1024 * 5) {
                            IoUtils.close(bufferedWriter)
                            // With three files, app_1 is deleted and app_2 and app_3 move down to
                            // 1 and 2, so writing continues in a fresh app_3.
                            if(filteredFiles.size== 3) {
                                FileUtils.deleteFile(dir + "/app_1.txt")
                                FileUtils.renameFile(dir + "/app_2.txt", dir + "/app_1.txt")
                                FileUtils.renameFile(dir + "/app_3.txt", dir + "/app_2.txt")
                                logSuffix = 3
                                filePath = "$dir/app_$logSuffix.txt"
                            } else {
                                // With fewer than three files, the next number is used: two files
                                // lead to app_3.txt.
                                logSuffix = filteredFiles.size + 1
                                filePath = "$dir/app_$logSuffix.txt"
                            }
                            if(!FileUtils.fileExists(filePath)) {
                                File(filePath).createNewFile()
                            }
                            FileUtils.createFileIfAbsent(File(filePath))
                            bufferedWriter = BufferedWriter(FileWriter(filePath, true))
                        }
                        // If no file exists at filePath, it is created and the writer is reopened
                        // on it.
                        if(!FileUtils.fileExists(filePath)) {
                            File(filePath).createNewFile()
                            IoUtils.close(bufferedWriter)
                            bufferedWriter = BufferedWriter(FileWriter(filePath, true))
                        }
                }
            } catch (e: InterruptedException) {
                // stop lands here: the writer is closed and the thread ends.
                IoUtils.close(bufferedWriter)
            } catch (e: IOException) {
                // An I/O failure also ends the thread. isRunning then turns false, and enqueue
                // drops any further entries.
                Log.e("LogUtils", "Write file error, quit log thread, e: $e")
                IoUtils.close(bufferedWriter)
            }
        }, "logThread")
    }

    fun start() {
        // Only a thread that is not alive is started, and it runs at maximum priority.
        if (!isRunning) {
            thread.priority = Thread.MAX_PRIORITY
            thread.start()
        }
    }

    fun stop() {
        thread.interrupt()
    }

    fun enqueue(entry: LogBean) {
        if (isRunning) {
            // offer does not block on this unbounded queue; entries enqueued while the thread is
            // not alive are dropped.
            queue.offer(entry)
        }
    }

    fun levelChar(level: Int): Char {
        //比如level=3 chars[3-2]=D
        val chars = charArrayOf('V', 'D', 'I', 'W', 'E', 'A')
        // Maps Android levels from Log.VERBOSE (2) upward: 2 gives V, 3 gives D, up to 7 giving A.
        // Any level outside that range gives 'E'.
        val index = level - Log.VERBOSE
        return if (index in chars.indices) {
            chars[index]
        } else {
            'E'
        }
    }

    fun writeEntry(writer: BufferedWriter, timestamp: Date, entry: LogBean) {
        // Writes one entry as time:level:tag:message with no separator of its own; messages from
        // Logger already end in a newline.
        writer.write(SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(timestamp) + ":"
                + levelChar(entry.level) + ":"
                + entry.tag + ":"
                + entry.message)
    }



    /**
     * Keeps every file whose name starts with app_, and their count sets the next file number.
     */
    private fun filter(files : Array<out File>): List<File> {
        var logFiles : MutableList<File> = mutableListOf()
        for (file in files) {

            if (file.name.startsWith("app_")) {
                logFiles.add(file)
            }
        }
        return logFiles
    }

}
