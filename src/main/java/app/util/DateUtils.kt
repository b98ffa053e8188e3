/*
 * Formats epoch times as text and lists the calendar days between two instants. getDateRange sets
 * both ends to local midnight and counts the whole days between them. It then moves a Calendar
 * forward one day at a time and formats each day through formatTime.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    /**
     * The length of a day without a clock change; 86,400,000 fits in Int.
     */
    val millisPerDay = 24 * 60 * 60 * 1000

    /**
     * Pattern used by formatEpochSeconds.
     */
    val dateFormat = "yyyy-MM-dd HH:mm:ss"

    // 获得日期之间的日期列表
    fun getDateRange(startTimeMillis: Long, endTimeMillis: Long): ArrayList<String> {
        val dates = ArrayList<String>()

        val startDate = Date(startTimeMillis)
        var endDate = Date(endTimeMillis)
        // Calendar.getInstance uses the default time zone, so the midnight set here is local
        // midnight.
        val begin = Calendar.getInstance()
        begin.time = startDate
        begin.set(Calendar.HOUR_OF_DAY, 0)
        begin.set(Calendar.MINUTE, 0)
        begin.set(Calendar.SECOND, 0)
        begin.set(Calendar.MILLISECOND, 0)

        // 结束时间
        val end = Calendar.getInstance()
        end.time = endDate
        end.set(Calendar.HOUR_OF_DAY, 0)
        end.set(Calendar.MINUTE, 0)
        end.set(Calendar.SECOND, 0)
        end.set(Calendar.MILLISECOND, 0)

        // 相差的日令数
        // Rounded, because a day that changes the clock (daylight saving) is an hour short or long.
        val betweenDays = Math.round((end.timeInMillis - begin.timeInMillis).toDouble() / millisPerDay)

        // Both ends are counted: from the 1st to the 3rd gives betweenDays 2 and three dates. An
        // end on the same day or earlier yields only the start date.
        if (betweenDays > 0) {
            for (i in 0..betweenDays) {
                var d = begin.timeInMillis
                formatTime(d, "yyyy-MM-dd")
                val tmpTimeStamp = formatTime(d, "yyyy-MM-dd")
                dates.add(tmpTimeStamp)
                begin.add(Calendar.DATE, 1)
            }
        } else {
            formatTime(startTimeMillis, "yyyy-MM-dd")
            val tmpTimeStamp = formatTime(startTimeMillis, "yyyy-MM-dd")
            dates.add(tmpTimeStamp)
        }

        return dates
    }

    fun formatTime(timeMillis: Long, pattern: String): String {
        Logger.info("time long:::" + timeMillis)
        // A new SimpleDateFormat is built on each call, in the default locale and time zone.
        val sdf = SimpleDateFormat(pattern)
        return sdf.format(Date(timeMillis))
    }

    fun formatEpochSeconds(epochStr: String): String {
        val sdf = SimpleDateFormat(dateFormat)
        // The text is parsed as whole seconds with toInt, so input outside Int range throws
        // NumberFormatException. Multiplying by 1000L gives milliseconds as a Long: "60" becomes
        // 60000.
        val t: Long = epochStr.toInt() * 1000L
        return sdf.format(Date(t))
    }

}
