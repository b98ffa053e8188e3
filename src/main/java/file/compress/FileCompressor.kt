/*
 * Compresses a file by running it through an ordered list of steps, on the given coroutine context
 * (IO by default). The configure lambda is applied to a fresh CompressConfig. The file is first
 * passed through CompressFiles.prepare. Each step is then applied repeatedly until it reports
 * itself satisfied, and its output feeds the next step.
 */
package file.compress

import android.content.Context
import file.compress.config.CompressConfig
import file.compress.config.configureDefaults
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 压缩工厂
 */
object FileCompressor {

    suspend fun compress(
        context: Context,
        file : File,
        coroutineContext : CoroutineContext = Dispatchers.IO,
        configure : CompressConfig.() -> Unit = CompressConfig::configureDefaults
    ) : File{
        return withContext(coroutineContext){
            val config = CompressConfig().apply(configure)
            var inputFile = file
            // Preparation runs before any step checks the file, so every step sees the prepared
            // copy.
            inputFile = CompressFiles.prepare(context,inputFile)
            // Steps run in configuration order, each starting from the file the previous step
            // left.
            for (step in config.steps){
                // The loop only ends when satisfy makes isSatisfied true, so every step must
                // eventually reach that.
                while (!step.isSatisfied(inputFile)){
                    inputFile = step.satisfy(inputFile)
                }
            }
            // The last file produced becomes the result of withContext and of compress.
            inputFile
        }
    }

}
