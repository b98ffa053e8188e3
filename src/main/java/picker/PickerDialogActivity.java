/*
 * Shows an activity in the AppCompat alert-dialog layout with the title and message panels hidden.
 * Only a custom panel, filled by the subclass, remains above the cancel and OK buttons. The
 * neutral button is kept invisible, and either visible button closes the activity.
 */
package picker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valrarix.custom.widget.picker.R;

public abstract class PickerDialogActivity extends AppCompatActivity implements View.OnClickListener {

    public Button negativeButton;
    public Button positiveButton;
    public Button neutralButton;

    public abstract void setCustomView(FrameLayout container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.abc_alert_dialog_material);

        // hide the title & content panels
        findViewById(R.id.topPanel).setVisibility(View.GONE);
        findViewById(R.id.contentPanel).setVisibility(View.GONE);

        neutralButton = findViewById(android.R.id.button3);
        // INVISIBLE rather than GONE keeps the button's space in the button bar.
        neutralButton.setVisibility(View.INVISIBLE);

        negativeButton = findViewById(android.R.id.button2);
        positiveButton = findViewById(android.R.id.button1);

        negativeButton.setText(android.R.string.cancel);
        positiveButton.setText(android.R.string.ok);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        // retrieve the custom view container
        FrameLayout customPanel = findViewById(R.id.custom);
        // Called last, after the buttons are wired, so the subclass receives a fully set-up
        // layout.
        setCustomView(customPanel);
    }

    /**
     * Both buttons finish the activity without setting a result, so cancel and OK behave alike
     * unless a subclass overrides this.
     */
    @Override
    public void onClick(View v) {
        // on dismiss
        finish();
    }

}
