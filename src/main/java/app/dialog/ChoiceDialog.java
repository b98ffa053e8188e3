/*
 * Shows a themed dialog with a vertical column of tappable text choices, plus an optional title,
 * message and two buttons. The setters and configure only store values until onCreate inflates the
 * layout. buildViews then looks up the views and replays every stored value through the same
 * setters, so calls made before or after show both take effect. Each choice row and each visible
 * button dismisses the dialog before calling its listener, and rows report their index to the
 * OptionListener. Construction rejects a null or empty item array, so buildViews always produces
 * at least one row.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveza.lxy.R;

public class ChoiceDialog extends AlertDialog {
    public String positiveText;
    public DialogUtils.OptionListener itemListener;
    public String messageText;
    public TextView messageView;
    public Button positiveButton;
    public String[] items;
    public LinearLayout itemContainer;
    public String titleText;
    /**
     * Per-item text colors indexed like items; an entry of 0 or a missing index leaves the
     * layout's color. They are only set through configure, and setup passes null here.
     */
    public int[] itemColors;
    public View.OnClickListener positiveListener;
    public Button negativeButton;
    public String negativeText;
    public View.OnClickListener negativeListener;
    public Context context;
    /**
     * Drawable resource ids drawn left of each item's text; when non-null it needs at least as
     * many entries as items, because buildViews indexes it by row position.
     */
    public int[] itemIcons;
    public TextView titleView;

    /**
     * Throws NullPointerException from configure when titles is null or empty.
     */
    public ChoiceDialog(Context context, int[] img_id, String[] titles, Boolean[] showStatus) throws NullPointerException
    {
        super(context, R.style.AppDialogTheme);
        setup(context, img_id, titles, showStatus);
    }

    public final void setup(Context context, int[] img_id, String[] titles, Boolean[] showStatus) {
        configure(context, img_id, titles, showStatus, null);
    }

    /**
     * Before onCreate only the field changes and buildViews applies it later; once views exist,
     * null or empty text hides both the title and its divider, otherwise both are shown.
     */
    public void setTitleText(String title) {
        this.titleText = title;
        if (titleView == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            findViewById(R.id.v_title_divider).setVisibility(View.GONE);
            return;
        }
        titleView.setText(titleText);
        titleView.setVisibility(View.VISIBLE);
        findViewById(R.id.v_title_divider).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildViews must run after setContentView because every lookup it performs searches this
        // layout.
        setContentView(R.layout.dialog_choice);

        buildViews();
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    public final void configure(Context context, int[] img_id, String[] titles,
                           Boolean[] showStatus, int[] itemColors) {

        this.context = context;
        this.itemIcons = img_id;
        this.items = titles;
        this.itemColors = itemColors;
        // An empty array is rejected like null, with the same NullPointerException, so a dialog
        // with zero choices cannot be built.
        if (items == null || items.length <= 0)
        {
            throw new NullPointerException("items is null.");
        }
        // Back press and outside touch both dismiss without calling any item or button listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }


    public void setPositiveButton(String positiveText, View.OnClickListener listener) {
        this.positiveText = positiveText;
        this.positiveListener = listener;
        if (positiveButton == null) {
            return;
        }
        // Empty text hides the button and drops the stored listener, so a later replay from
        // buildViews keeps it hidden.
        if (TextUtils.isEmpty(positiveText)) {
            this.positiveListener = null;
            positiveButton.setOnClickListener(null);
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal happens before the callback, so the listener runs while the dialog
                    // is already closing.
                    dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    }
                }
            });
            positiveButton.setVisibility(View.VISIBLE);
        }
    }

    public final void buildViews() {
        titleView = findViewById(R.id.title);
        messageView = this.findViewById(com.alveza.datasdk.R.id.message);
        positiveButton = this.findViewById(R.id.btn_positive);
        negativeButton = this.findViewById(R.id.btn_negative);
        itemContainer = this.findViewById(R.id.ll_items);

        // Replays values stored before the views existed; each setter now finds its view non-null
        // and applies visibility and text.
        setTitleText(titleText);
        setMessage(messageText);
        setPositiveButton(positiveText, positiveListener);
        setNegativeButton(negativeText, negativeListener);

        for (int i = 0; i < items.length; i++) {
            // Thin divider placed above every item except the first
            TextView itemDivider = new TextView(context);
            itemDivider.setBackgroundColor(context.getResources().getColor(R.color.line_divider));
            // 0.5dp is converted to pixels and truncated by the cast; at a density of 3.0 it gives
            // 1.5, stored as 1 pixel.
            int divHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f,
                    context.getResources().getDisplayMetrics());

            ViewGroup.LayoutParams dividerLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    divHeight);

            itemDivider.setLayoutParams(dividerLp);
            // With three items the container ends up as item, divider, item, divider, item.
            if (i > 0)
            {
                itemContainer.addView(itemDivider);
            }


            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.item_choice, null);
            TextView contentView = itemView.findViewById(R.id.text);
            contentView.setText(items[i]);

            // Any non-null icon array takes this branch even for id 0, which sets no drawable, and
            // the text then keeps the layout's gravity instead of being centered.
            if (itemIcons != null)
            {
                contentView.setCompoundDrawablesWithIntrinsicBounds(itemIcons[i], 0, 0, 0);
            }
            else
            {
                contentView.setGravity(Gravity.CENTER);
            }

            // The length check lets a color array shorter than items color only the leading rows.
            if (itemColors != null && itemColors.length > i && itemColors[i] != 0) {
                contentView.setTextColor(itemColors[i]);
            }

            itemContainer.addView(itemView);

            // Copies the loop index into a final local so each click listener reports its own row
            // position.
            final int position = i;
            View clickEvent = itemView.findViewById(R.id.ll_item_click);
            clickEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemListener != null)
                    {
                        itemListener.onOptionClick(ChoiceDialog.this, position);
                    }
                }
            });
        }
    }

    public void setMessage(String message) {
        this.messageText = message;
        if (messageView == null)
        {
            return;
        }
        // Same store-then-apply rule as the title: empty text hides the message view and keeps the
        // previous text.
        if (TextUtils.isEmpty(messageText))
        {
            messageView.setVisibility(View.GONE);
            return;
        } else
        {
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setNegativeButton(String negativeText, View.OnClickListener listener) {
        this.negativeText = negativeText;
        this.negativeListener = listener;

        if (negativeButton == null)
        {
            return;
        }

        if (TextUtils.isEmpty(negativeText))
        {
            this.negativeListener = null;
            negativeButton.setOnClickListener(null);
            negativeButton.setVisibility(View.GONE);
        } else
        {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                }
            });

            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    public void setItemListener(DialogUtils.OptionListener itemListener) {
        this.itemListener = itemListener;
    }
}
