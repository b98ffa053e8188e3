package app.common

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The calendar's day format, "yyyy-MM-dd" (for the main thread: SimpleDateFormat is not
 * thread-safe).
 */
object DateParser {
    @JvmField
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
}
