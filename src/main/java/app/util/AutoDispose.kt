/*
 * Builds AutoDispose converters tied to an Android lifecycle, so a stream bound with one is
 * disposed when the owner reaches the given event, which is ON_DESTROY unless another is named.
 */
package app.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.AutoDisposeConverter
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * JvmOverloads gives Java callers a one-argument form that uses ON_DESTROY.
 */
@JvmOverloads
fun <T> autoDispose(lifecycleOwner: LifecycleOwner,
                    withEvents: Lifecycle.Event = Lifecycle.Event.ON_DESTROY): AutoDisposeConverter<T> =
    AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, withEvents))

/**
 * The same converter for the owner that calls it, disposing on ON_DESTROY.
 */
@JvmName("autoDisposeOwner")
fun <T> LifecycleOwner.autoDispose(): AutoDisposeConverter<T> = autoDispose(this)
