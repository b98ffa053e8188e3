package app.util

import java.util.Date

/**
 * One log entry waiting in LogWriter's queue; date is when it was made.
 */
class LogBean(val level: Int, val tag: String, val message: String) {
    val date: Date = Date()
}
