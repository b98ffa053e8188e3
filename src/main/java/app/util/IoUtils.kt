package app.util

import java.io.Closeable
import java.io.IOException

object IoUtils {

    /**
     * Closes quietly: a null stream is skipped and an error on closing is dropped.
     */
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
