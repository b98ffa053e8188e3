package file.compress

import android.content.Context
import java.io.File

/**
 * FileCompressor works on a copy in the app's cache (cache/compressor/<name>), so the given file
 * stays as it is.
 */
object CompressFiles {

    fun prepare(context: Context, file: File): File {
        val copy = File(context.cacheDir, "compressor" + File.separator + file.name)
        return file.copyTo(copy, true)
    }
}
