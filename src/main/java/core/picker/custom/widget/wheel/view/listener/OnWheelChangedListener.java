package core.picker.custom.widget.wheel.view.listener;

import com.valrarix.custom.widget.picker.wheel.WheelView;

/**
 * Told each time the item in the middle of a WheelView changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
