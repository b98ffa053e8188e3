package core.picker.custom.widget.wheel.view.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts a WheelView shows.
 */
public class StringWheelAdapter {

    private final List<String> items = new ArrayList<>();

    /**
     * @param context the wheel's context (the wheel draws the texts itself)
     */
    public StringWheelAdapter(Context context) {
    }

    public void setItems(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItemText(int index) {
        return items.get(index);
    }
}
