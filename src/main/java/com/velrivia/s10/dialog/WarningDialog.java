/*
 * Adds no state or behaviour of its own: each method passes its argument unchanged to the matching
 * MessageDialog setter. The rules of setType, setShowIcon, setTitle, setMessage and
 * setPositiveButton therefore apply exactly as they stand there.
 */
package com.velrivia.s10.dialog;

import android.content.Context;

/**
 * MessageDialog under the names its warning callers use: a dialog type, an alert flag that shows
 * the icon, a title, a content text and a confirm button.
 */
public class WarningDialog extends MessageDialog {

    public WarningDialog(Context context) {
        super(context);
    }

    public void setDialogType(int type) {
        setType(type);
    }

    public void setAlertFlag(boolean alert) {
        setShowIcon(alert);
    }

    public void setTitleText(CharSequence title) {
        setTitle(title);
    }

    public void setContentText(CharSequence text) {
        setMessage(text);
    }

    public void setConfirmButton(CharSequence text, OnButtonClickListener listener) {
        setPositiveButton(text, listener);
    }
}
