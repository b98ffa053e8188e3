package file.compress

import android.content.Context
import file.compress.config.CompressConfig
import file.compress.config.configureDefaults
import java.io.File
import kotlin.coroutines.CoroutineContext
import k.b.q0
import kotlinx.coroutines.withContext

/**
 * 压缩工厂
 */
object FileCompressor {

    suspend fun compress(
        context: Context,
        file : File,
        coroutineContext : CoroutineContext = q0.b(),
        configure : CompressConfig.() -> Unit = CompressConfig::configureDefaults
    ) : File{
        return withContext(coroutineContext){
            val config = CompressConfig().apply(configure)
            var inputFile = file
            inputFile = CompressFiles.prepare(context,inputFile)
            // Steps run in list order, each on the output of the previous one.
            for (step in config.steps){
                // The loop only ends when process makes isSatisfied true, so every step must
                // eventually reach that.
                while (!step.isSatisfied(inputFile)){
                    inputFile = step.process(inputFile)
                }
            }
            inputFile
        }
    }

}
