/*
 * Builds a vertical LinearLayout in code, holding an icon, a title, a message and a button, and
 * installs it as the dialog's content. The icon, title and button start hidden, and each setter
 * reveals its own view, so a caller shows only what it sets. setType chooses the icon image and
 * setShowIcon controls its visibility. setShowIcon(true) reapplies the stored type, so an image is
 * loaded even if setType was never called; in that case type is 0 and the emblem is used.
 */
package com.velrivia.s10.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivia.s10.R;

/**
 * A dialog with an optional icon, a title, a message and one button. The views are built in code,
 * so it needs no layout of its own.
 */
public class MessageDialog extends Dialog {

    /**
     * The update prompt's type. It shows the app logo; every other type shows the police emblem
     * that the app's other alerts show.
     */
    public static final int TYPE_UPDATE = 6;

    /**
     * Called when the button is pressed, with this dialog, which it may dismiss.
     */
    public interface OnButtonClickListener {
        void onClick(MessageDialog dialog);
    }

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private int type;
    private OnButtonClickListener positiveListener;

    public MessageDialog(Context context) {
        super(context);
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // For example, at density 2.0, 16 becomes 32 pixels and the icon's 64 becomes 128.
        int padding = dp(16);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(64), dp(64));
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Half the padding, 8dp, separates the icon from the title.
        iconParams.bottomMargin = padding / 2;
        content.addView(iconView, iconParams);

        titleView = new TextView(context);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // setTextSize(float) takes scaled pixels, so the sizes follow the user's font scale.
        titleView.setTextSize(20);
        titleView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setVisibility(View.GONE);
        content.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Half padding above and full padding below set the message apart from the title and the
        // button.
        messageView.setPadding(0, padding / 2, 0, padding);
        content.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        // Without a listener the button only dismisses; with one, dismissing is left to the
        // listener.
        positiveButton.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(this);
            } else {
                dismiss();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // END aligns the button to the trailing edge, which is the right side in left-to-right
        // layouts.
        buttonParams.gravity = Gravity.END;
        content.addView(positiveButton, buttonParams);

        setContentView(content);
    }

    private int dp(int value) {
        // Math.round rounds half up, so 16 at density 1.5 gives 24 and 1 at density 1.5 gives 2.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Picks the icon; see TYPE_UPDATE. The icon is shown only after setShowIcon(true).
     */
    public void setType(int type) {
        this.type = type;
        iconView.setImageResource(type == TYPE_UPDATE ? R.drawable.s10_app_logo : R.drawable.ic_up_police);
    }

    public void setShowIcon(boolean showIcon) {
        if (showIcon) {
            setType(type);
        }
        iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null and empty titles both hide the view, so passing null later hides a title shown
        // earlier.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Shows the button with this text. A null listener makes the button just close the dialog.
     */
    public void setPositiveButton(CharSequence text, OnButtonClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveListener = listener;
    }
}
