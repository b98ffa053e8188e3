/*
 * OverScroller-based scroller whose isFlinging calls computeScrollOffset directly and never runs
 * the extra computation that finishPending triggers in the parent.
 */
package scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ModernScroller extends OverScrollerAdapter {

    public ModernScroller(Context context) {
        super(context);
    }

    /*
     * Skips the pending-finish handling of the parent class.
     */
    @Override
    public boolean isFlinging() {
        return scroller.computeScrollOffset();
    }

}
