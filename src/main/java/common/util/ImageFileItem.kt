package common.util

import java.io.File

/**
 * One picture in a compression batch (app.util.ImageCompressor). mFile is the same file under the
 * name the booking screen uses.
 */
class ImageFileItem {
    lateinit var file: File

    var mFile: File
        get() = file
        set(value) {
            file = value
        }
}
