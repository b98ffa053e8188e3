/*
 * Holds a view's highlighted and enabled flags together with its HighlightView.
 */
package app.util;

import com.alveza.lxy.views.HighlightView;

public class HighlightState {

    public boolean highlighted;
    public boolean enabled;
    public HighlightView highlightView;
}
