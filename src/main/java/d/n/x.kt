@file:JvmName("x")

package d.n

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * SupervisorJob keeps one child's failure from cancelling its siblings; Main.immediate skips
 * redispatch when already on the main thread.
 */
val ViewModel.a: CoroutineScope
    @JvmName("a")
    get() = viewModelScope
