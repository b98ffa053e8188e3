package app.common.ui

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's fragments: the content view comes from createContentView and is kept as
 * rootView; with isEventBusEnabled the fragment is registered on EventBus from onCreate to onDestroy,
 * so it also hears events posted while another screen is on top.
 */
abstract class CoreFragment : Fragment() {

    lateinit var rootView: View

    /**
     * The host activity (the same under each of these names).
     */
    val myActivity: Activity
        get() = requireActivity()
    val mActivity: Activity
        get() = requireActivity()
    val baseActivity: Activity
        get() = requireActivity()

    open val isEventBusEnabled: Boolean
        get() = false

    /**
     * Whether the fragment loads its data only once it is shown.
     */
    open fun isLazyLoadEnabled(): Boolean = false

    abstract val layoutId: Int

    abstract fun createContentView(inflater: LayoutInflater): View

    fun isEmptyText(text: String?): Boolean = TextUtils.isEmpty(text)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isEventBusEnabled) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = createContentView(inflater)
        return rootView
    }

    override fun onDestroy() {
        if (isEventBusEnabled) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
