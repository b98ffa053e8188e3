/*
 * Shows a single-column wheel picker inside the AppCompat alert dialog layout and reports the
 * chosen index over EventBus. Callers launch it with start(), passing a WheelParam with the title,
 * items and initial index plus a type code. onChanged records each new index. Pressing OK posts an
 * event whose class depends on the type code, and either button closes the activity. The listener
 * added in onCreate is removed in onDestroy.
 */
package com.valrarix.custom.widget.picker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valrarix.custom.widget.picker.R;
import com.valrarix.custom.widget.picker.wheel.WheelView;

import utils.ScreenUtils;
import lunar.LunarDay;
import lunar.LunarMonth;
import lunar.LunarYear;
import lunar.WheelEvent;
import core.picker.custom.widget.wheel.view.adapter.StringWheelAdapter;
import core.picker.custom.widget.wheel.view.listener.OnWheelChangedListener;

import org.greenrobot.eventbus.EventBus;

/**
 * <b>功能描述：</b>滚轮<br>
 */

public class WheelActivity extends AppCompatActivity implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Type codes passed to start() and compared against mType in onClick; all but TYPE_RICHENG are
     * also passed into the posted event so receivers can tell pickers apart.
     */
    public static final Integer TYPE_RICHENG = 0;
    public static final Integer TYPE_YUDING = 1;
    public static final Integer TYPE_PACKAGES = 2;
    public static final Integer TYPE_START_TIME = 3;
    public static final Integer TYPE_END_TIME = 4;
    public static final Integer TYPE_STAFF = 5;
    public static final Integer TYPE_SCHEDULE_STAFF = 6;
    public static final Integer TYPE_ACHIEVE_STAFF = 7;
    /**
     * 参数
     */
    public static final String PARAM = "param";
    public static final String TYPE = "type";
    public WheelView wheelView;
    public Integer mType;
    public Button cancelButton;
    public Button okButton;
    /**
     * Index last reported by onChanged; stays 0 until the wheel reports a change.
     */
    public int selectedValue;

    /**
     * 跳转
     *
     * @param context  {@link Context}
     * @param param    {@link WheelParam}
     * @param type     类型
     */
    public static void start(Context context, WheelParam param, Integer type) {
        // The type is stored as an Integer extra and read back with getIntExtra in onCreate.
        Intent intent = new Intent(context, WheelActivity.class);
        intent.putExtra(PARAM, param);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        selectedValue = newValue;
        wheel.requestLayout();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only OK posts an event; cancel, or any other clicked view, just closes the picker.
        if (id == android.R.id.button1) {
            // mType is non-null only when the TYPE extra was supplied, as start() always does.
            // TYPE_RICHENG posts a LunarMonth, TYPE_SCHEDULE_STAFF a LunarDay, TYPE_ACHIEVE_STAFF
            // a LunarYear and the rest a WheelEvent; an unmatched code posts nothing.
            if (mType.equals(TYPE_RICHENG)) {
                EventBus.getDefault().post(new LunarMonth(selectedValue));
            } else if (mType.equals(TYPE_YUDING)) {
                EventBus.getDefault().post(new WheelEvent(selectedValue, TYPE_YUDING));
            } else if (mType.equals(TYPE_PACKAGES)) {
                EventBus.getDefault().post(new WheelEvent(selectedValue, TYPE_PACKAGES));
            } else if (mType.equals(TYPE_START_TIME)) {
                EventBus.getDefault().post(new WheelEvent(selectedValue, TYPE_START_TIME));
            } else if (mType.equals(TYPE_END_TIME)) {
                EventBus.getDefault().post(new WheelEvent(selectedValue, TYPE_END_TIME));
            } else if (mType.equals(TYPE_STAFF)) {
                EventBus.getDefault().post(new WheelEvent(selectedValue, TYPE_STAFF));
            } else if (mType.equals(TYPE_SCHEDULE_STAFF)) {
                EventBus.getDefault().post(new LunarDay(selectedValue, TYPE_SCHEDULE_STAFF));
            } else if (mType.equals(TYPE_ACHIEVE_STAFF)) {
                EventBus.getDefault().post(new LunarYear(selectedValue, TYPE_ACHIEVE_STAFF));
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the AppCompat alert dialog layout: the message panel is hidden and the wheel is
        // added to its custom frame below.
        setContentView(R.layout.abc_alert_dialog_material);

        View mContent = findViewById(R.id.contentPanel);
        mContent.setVisibility(View.GONE);

        cancelButton = findViewById(android.R.id.button2);
        okButton = findViewById(android.R.id.button1);

        cancelButton.setText(android.R.string.cancel);
        okButton.setText(android.R.string.ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // 创建
        wheelView = new WheelView(this);
        wheelView.addChangingListener(this);
        // item的高度
        wheelView.setWheelItemHeight(ScreenUtils.dpToPx(46.0F));
        // item的颜色
        wheelView.setWheelItemColor(ContextCompat.getColor(this, R.color.custom_picker_color4));
        // item的选中的颜色
        wheelView.setWheelSelectedColor(ContextCompat.getColor(this, R.color.custom_picker_color1));
        // item的字体大小
        wheelView.setWheelItemSize(getResources().getDimensionPixelSize(R.dimen.custom_picker_fontsize14));
        // item的选中的字体大小
        wheelView.setWheelSelectedItemSize(getResources().getDimensionPixelSize(R.dimen.custom_picker_fontsize3));

        StringWheelAdapter adapter = new StringWheelAdapter(this);

        // 获取预设值
        Intent pre = getIntent();
        // Without a PARAM extra the wheel gets no adapter and no items.
        if (pre.hasExtra(PARAM)) {
            WheelParam preset = pre.getParcelableExtra(PARAM);
            if (preset != null) {
                String title = preset.getTitle();
                // An empty or null title hides the whole title bar; otherwise only the icon is
                // hidden.
                if (TextUtils.isEmpty(title)) { // 处理标题
                    findViewById(R.id.topPanel).setVisibility(View.GONE);
                } else {
                    findViewById(android.R.id.icon).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.alertTitle)).setText(title);
                }

                // Items are loaded and the adapter attached before setCurrentItem, so the preset
                // index refers to this list.
                adapter.setItems(preset.getItems());
                wheelView.setViewAdapter(adapter);
                wheelView.setCurrentItem(preset.getCurrentItem());
            }
        }

        if (pre.hasExtra(TYPE)) {
            mType = pre.getIntExtra(TYPE, 0);
        }
        // 配置
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Centered at wrap-content size inside the dialog's custom frame.
        params.gravity = Gravity.CENTER;
        ((FrameLayout) findViewById(R.id.custom)).addView(wheelView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this activity as the wheel's listener, pairing the addChangingListener call in
        // onCreate.
        wheelView.removeChangingListener(this);
    }
}
