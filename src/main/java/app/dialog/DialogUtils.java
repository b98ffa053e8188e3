/*
 * Builds and shows the app's common dialogs: generic text dialogs backed by GeneralDialog and two
 * ChoiceDialog menus. createDialogFromRes turns resource ids into strings and hands them to
 * createDialogFromText, which calls buildDialog with show set to true. The menu helpers create a
 * ChoiceDialog, attach an OptionListener that maps the tapped index to an action, and show it only
 * when the activity is not finishing. Exceptions thrown while showing are printed and swallowed,
 * so callers still get a result back.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alveza.basic.dialog.GeneralDialog;
import com.alveza.lxy.R;

import app.util.IntentHelper;
import ui.callback.TriggerCallback;

import java.io.File;
import java.util.ArrayList;

public class DialogUtils {

    public static GeneralDialog createDialogFromRes(Context context,
                                                    DialogInterface.OnClickListener leftListener,
                                                    DialogInterface.OnClickListener bottomListener,
                                                    int titleResId, int messageResId,
                                                    int leftResId, int bottomResId) {
        // A resource id of 0 means no text and becomes the empty string; for example, titleResId 0
        // with a real messageResId gives a dialog with an empty title.
        String title = titleResId == 0 ? "" : context.getString(titleResId);
        String msg = messageResId == 0 ? "" : context.getString(messageResId);
        String left = leftResId == 0 ? "" : context.getString(leftResId);
        String bottom = bottomResId == 0 ? "" : context.getString(bottomResId);
        return createDialogFromText(context, leftListener,
                bottomListener, title, msg, left, bottom);
    }

    public static GeneralDialog createDialogFromText(Context context,
                                                     DialogInterface.OnClickListener leftListener,
                                                     DialogInterface.OnClickListener bottomListener,
                                                     String title, String message, String leftStr, String bottomStr) {
        return buildDialog(context, leftListener, bottomListener, title, message, leftStr, bottomStr,
                true, null);
    }

    public static GeneralDialog buildDialog(
            Context context,
            DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener bottomListener, String title,
            String message, String left, String bottom, boolean show, ArrayList<String> list) {

        GeneralDialog dialog = new GeneralDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setLeftText(left);

        // The bottom text is only set when non-empty, while the left text is passed through as
        // given.
        if (!TextUtils.isEmpty(bottom)) {
            dialog.setBottomText(bottom);
        }
        dialog.setLeftListener(onClickListener);
        dialog.setBottomListener(bottomListener);


        try
        {
            // Showing needs a live Activity: with an application context or a finishing activity
            // the dialog is built but not shown, and the caller still receives it.
            if (show &&context != null && context instanceof Activity && !((Activity) context).isFinishing())
            {
                dialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Message items are applied after the show attempt, and only for a non-empty list.
        if (list != null && list.size() > 0)
            dialog.setMessageItems(list);
        return dialog;
    }

    public static boolean showInstallOptions(final Activity activity, File file, int requestCode) {
        // An all-zero icon array, rather than null, sends ChoiceDialog down its icon branch: id 0
        // sets no drawable, and the text is not re-centered.
        int[] img_ids = new int[]{0, 0};
        String[] titles = new String[2];
        titles[0] = activity.getString(R.string.take_photo);
        titles[1] = activity.getString(R.string.choose_from_album);

        Boolean[] showRedPoint = new Boolean[2];
        final ChoiceDialog choiceDialog = new ChoiceDialog(activity, img_ids, titles, showRedPoint);
        // Index 0 starts a camera capture into the given file, and index 1 opens an image picker;
        // other indices do nothing.
        choiceDialog.setItemListener(new OptionListener() {
            @Override
            public void onOptionClick(Dialog dialog, int which) {
                switch (which) {
                    case 0: {
                        IntentHelper.captureImage(activity, file);
                        break;
                    }
                    case 1: {
                        IntentHelper.pickImage(activity);
                        break;
                    }
                }
            }
        });

        try
        {
            if (activity != null && !activity.isFinishing())
            {
                choiceDialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Returns true whether or not the dialog was actually shown.
        return true;
    }

    /**
     * A single-item menu whose only row, labelled with title, runs trigger when tapped; with a
     * null trigger the tap just closes the dialog.
     */
    public static boolean showOptionWithCallback(Activity activity, String title,
                                                 final TriggerCallback trigger) {
        int[] img_ids = new int[]{0};
        String[] titles = new String[1];
        titles[0] = title;

        Boolean[] showRedPoint = new Boolean[1];
        final ChoiceDialog choiceDialog = new ChoiceDialog(activity, img_ids, titles, showRedPoint);
        choiceDialog.setItemListener(new OptionListener() {
            @Override
            public void onOptionClick(Dialog dialog, int which) {
                switch (which) {
                    case 0: {
                        if (trigger != null) {
                            trigger.onTrigger();
                        }
                        break;
                    }
                }
            }
        });
        try
        {
            if (activity != null && !activity.isFinishing())
            {
                choiceDialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return true;
    }


    /**
     * Receives the dialog and the zero-based index of the tapped choice.
     */
    public interface OptionListener {
        void onOptionClick(Dialog dialog, int which);
    }
}
