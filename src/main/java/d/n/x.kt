@file:JvmName("x")

package d.n

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * SupervisorJob keeps one child's failure from cancelling its siblings; Main.immediate skips
 * redispatch when already on the main thread.
 */
val w.a: CoroutineScope
    @JvmName("a")
    get() {
        val JOB_KEY = "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY"
        val scope: CoroutineScope? = this.a(JOB_KEY)
        return scope ?: this.a(JOB_KEY, c(SupervisorJob() + Dispatchers.Main.immediate))
    }
