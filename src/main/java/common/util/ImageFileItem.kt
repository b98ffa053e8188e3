package common.util

import java.io.File

/**
 * One picture in a compression batch (app.util.ImageCompressor).
 */
class ImageFileItem {
    lateinit var file: File
}
