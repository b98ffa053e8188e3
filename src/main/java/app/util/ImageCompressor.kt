/*
 * Compresses a batch of image files one after another and reports the result through a Callback.
 * compressFiles resets the shared pending and result lists and starts on the first file. Each
 * compressFile either keeps a file already within maxFileSize or compresses it on a coroutine,
 * then calls compressNext. compressNext takes the next pending file, or hands the result list to
 * onComplete once none remain. Because the lists live on the instance, starting another batch
 * clears the pending files of one still in progress.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import common.util.ImageFileItem
import lib.core.base.utils.PhotoFileUtils
import id.zelory.compressor.Compressor
import id.zelory.compressor.constraint.destination
import id.zelory.compressor.constraint.format
import id.zelory.compressor.constraint.quality
import id.zelory.compressor.constraint.resolution
import id.zelory.compressor.constraint.size
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class ImageCompressor {
    private val context: Context
    /**
     * Files whose measured size is at or below this pass through uncompressed; the constructor
     * replaces this default.
     */
    private var maxFileSize: Long = 1800000L
    private var pendingFiles: MutableList<ImageFileItem>
    private var compressedFiles: MutableList<ImageFileItem>
    private var listener: Callback? = null
    /**
     * Output folder for compressed images; init creates it before any batch writes there.
     */
    private val picDir =  PhotoFileUtils.getRootPath() + File.separator + "pic" + File.separator

    companion object {}

    init {
        pendingFiles = mutableListOf()
        compressedFiles = mutableListOf()
        PhotoFileUtils.createDir(picDir)
    }

    constructor(context: Context, maxFileSize: Long) {
        this.context = context
        this.maxFileSize = maxFileSize
    }

    fun compressFiles(files: List<ImageFileItem>, listener: Callback?) {
        // An empty list returns at once.
        if (files.size == 0) {
            listener?.onComplete(mutableListOf())
            return
        }
        // Each batch starts afresh: results and leftovers of an earlier batch are not carried over.
        pendingFiles.clear()
        compressedFiles = mutableListOf()
        pendingFiles.addAll(files)
        this.listener = listener
        listener?.onStart()
        // Only the first file is started here; each later file is reached through compressNext.
        compressFile(pendingFiles.removeAt(0))
    }

    private fun compressNext() {
        if (pendingFiles.size > 0) {
            compressFile(pendingFiles.removeAt(0))
        } else {
            listener?.onComplete(compressedFiles)
        }
    }

    private fun compressFile(file: ImageFileItem) {
        try {
            val imageFile = file.file
            val imageSize = PhotoFileUtils.getFileSize(imageFile.absolutePath, 1)
            // A measured size of zero ends the batch at once: onComplete gets only the files done
            // so far, and the rest stay pending.
            if (imageSize == 0.0) {
                listener?.onComplete(compressedFiles)
                return
            }

            if( imageSize <= maxFileSize) {
                compressedFiles.add(file)
                compressNext()
            } else {
                // 图片大于最大值才进行压缩
                val options = decodeBounds(file.file)
                val width = options.outWidth
                val height = options.outHeight

                // Quality steps down with size: above 9,000,000 it is 60, above 5,000,000 it is
                // 70, otherwise 90, so 6,000,000 gives 70.
                var quality = 90
                if (imageSize > 9000000) { // 大于9M
                    quality = 60
                } else if( imageSize > 5000000) { // 大于5M
                    quality = 70
                }
                // Compression runs on a coroutine on Dispatchers.Default, so compressNext and
                // onComplete for this and later files are called from that thread, not from the
                // caller.
                GlobalScope.launch {
                    val imageResult = Compressor.compress(context, file.file){
                        // Keeps the original pixel dimensions that decodeBounds read from the
                        // header.
                        resolution(width, height)
                        quality(quality)
                        format(Bitmap.CompressFormat.JPEG)
                        size(1_800_000)
                        // Each result of a batch is written to its own path in picDir, by its place in the batch.
                        destination(File(picDir + "image" + compressedFiles.size + ".jpeg"))
                    }
                    val compressedFileItem = ImageFileItem()
                    compressedFileItem.file = imageResult

                    compressedFiles.add(compressedFileItem)
                    compressNext()
                }
            }
        } catch (e: Exception) {
            // An exception thrown before the coroutine starts is only printed, and no callback
            // follows for this file.
            e.printStackTrace()
        }
    }

    /**
     * Reads only the image header: with inJustDecodeBounds set, no bitmap is built, but outWidth
     * and outHeight are filled in.
     */
    private fun decodeBounds(file: File): BitmapFactory.Options {
        val option = BitmapFactory.Options()
        option.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, option)
        return option
    }

    interface Callback {
        fun onStart()
        fun onComplete(compressed: List<ImageFileItem>)
    }
}
