/*
 * Presents a full-screen, non-cancelable release dialog with a version label and release notes,
 * and switches to a progress display once downloading starts. configure must supply the
 * ReleaseInfo before the dialog is shown, because onCreate reads it while binding views. The
 * update button first calls the caller's click listener. Then, if downloading is set, the button
 * swaps itself for the progress bar and percentage, which updateProgress later fills.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alveza.datasdk.model.ReleaseInfo;
import com.alveza.lxy.R;

import app.util.Logger;
import app.util.TextFormatUtils;

public class UpdateDialog extends Dialog {
    public View.OnClickListener clickListener;
    public boolean downloading;
    public TextView updateButton;
    public TextView progressText;
    public ProgressBar progressBar;
    public TextView laterButton;
    public ReleaseInfo releaseInfo;
    public TextView contentText;
    public ImageView closeButton;
    public TextView versionText;

    public UpdateDialog(Context context) {
        super(context, R.style.AppDialogTheme);
        // Back presses and outside touches never close it; only the close button dismisses, and
        // that button is hidden for forced releases.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
        // laterButton is assigned in initViews, so this must be called after the dialog has been
        // created; passing false does not show the button again.
        if (downloading) {
            this.laterButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // -1 is MATCH_PARENT, so the window fills the screen, and a dim amount of 0 leaves the
        // content behind it undimmed.
        params.height = -1;
        params.width = -1;
        params.dimAmount = 0.0f;

        dialogWindow.setAttributes(params);

        initViews();
        bindCloseListener();
    }

    public final void initViews() {
        closeButton = findViewById(R.id.iv_update_close);
        versionText = findViewById(R.id.tv_update_version);
        contentText = findViewById(R.id.tv_update_content);
        updateButton = findViewById(R.id.tv_update_button);
        progressBar = findViewById(R.id.pb_update);
        progressText = findViewById(R.id.tv_update_progress);
        laterButton = findViewById(R.id.tv_update_later);

        contentText.setText(TextFormatUtils.unescapeNewlines(releaseInfo.info));
        versionText.setText("V " + releaseInfo.version);
        versionText.getPaint().setFakeBoldText(true);

        // A force value of 1 hides the close button; any other value shows it.
        if (releaseInfo.force == 1) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before downloading is checked, so it can call
                // setDownloading(true) and have this same click switch to the progress views.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                if (downloading) {
                    updateButton.setVisibility(View.GONE);
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static UpdateDialog create(Context context) {
        return new UpdateDialog(context);
    }

    public UpdateDialog configure(View.OnClickListener clickListener, ReleaseInfo releaseInfo) {
        this.clickListener = clickListener;
        this.releaseInfo = releaseInfo;

        return this;
    }


    public final void bindCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void updateProgress(int progress) {
        Logger.debug("", "setProgressText : " + progress);
        // progress is shown as a percentage string, so 42 becomes "42%", and the same value is set
        // on the bar.
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }
}
