/*
 * Static helpers that style text views and show toasts using the app's shape drawables and white
 * text.
 */
package com.velrivia.s10.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrivia.s10.R;
import com.velrivia.s10.base.AppConstants;

public class UiHelper {


    /**
     * colorCheck is compared with AppConstants.saffronColor: that value picks the primary shape,
     * and any other value picks the green one. The text is trimmed and set first, so a missing
     * drawable resource still leaves the text in place and is only logged.
     */
    public static void styleTextView(Context context, TextView tv, String displayText, int colorCheck) {
        try {
            tv.setText(displayText.trim());
            if (AppConstants.saffronColor == colorCheck)
                tv.setBackground(context.getResources().getDrawable(R.drawable.user_primary_shape));
            else
                tv.setBackground(context.getResources().getDrawable(R.drawable.user_green_shape));
            tv.setTextColor(Color.WHITE);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String message) {

        // Turns a JSON-like list into lines, for example ["a","b"] becomes a and b on separate
        // lines. Every comma becomes a newline, even one inside a single item.
        String newString = message.replace(",", "\n");
        newString = newString.replace("[", "");
        newString = newString.replace("]", "");
        newString = newString.replace("\"", "");

        Toast toast = null;
        try {
            toast = Toast.makeText(context, newString.trim(), Toast.LENGTH_LONG);
            // If getView returns null, or the view has no android.R.id.message child, a later call
            // throws and the catch shows the same text as a plain toast.
            View toastView = toast.getView(); // This'll return the default View of the Toast.
            toastView.setBackgroundResource(R.drawable.user_green_shape);
            TextView toastMessage = (TextView) toastView.findViewById(android.R.id.message);
            toastMessage.setGravity(Gravity.CENTER);
            toastMessage.setPadding(5, 5, 5, 5);
            toastMessage.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            toastMessage.setTextColor(Color.WHITE);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e) {
            Toast fallbackToast = Toast.makeText(context, newString.trim(), Toast.LENGTH_LONG);
            fallbackToast.show();
            e.printStackTrace();
        }
    }
}
