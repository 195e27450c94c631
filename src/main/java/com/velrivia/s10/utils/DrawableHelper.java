/*
 * Sets icon drawables on buttons and text views from resource ids, through one shared instance.
 */
package com.velrivia.s10.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.widget.TextView;

public class DrawableHelper {

    private static DrawableHelper drawableHelper = new DrawableHelper();

    private DrawableHelper() {
    }

    public static DrawableHelper getInstance() {
        if (drawableHelper == null) {
            drawableHelper = new DrawableHelper();
        }
        return drawableHelper;
    }

    /*
   Functions to handle drawable integration
     */
    public Drawable getDrawable(Context context, int drawable) {
        // With a null theme the drawable is resolved without theme attributes; ResourcesCompat
        // keeps the call working across API levels.
        return ResourcesCompat.getDrawable(context.getResources(), drawable, null);
    }

    public void setButtonRightIcon(Context context, AppCompatButton button, int drawable) {
        // AppCompatResources loads vector drawables through the support library, even on API
        // levels where the framework cannot.
        Drawable iconDrawable = AppCompatResources.getDrawable(context, drawable);
        // Sizes the icon to its own dimensions and replaces all four sides, so passing null for
        // the others removes any icon already there. The setters below behave the same way.
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
    }

    public void setTextViewLeftIcon(Context context, AppCompatTextView textView, int drawable) {
        Drawable iconDrawable = AppCompatResources.getDrawable(context, drawable);
        textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
    }

    /**
     * Same as setTextViewRightIcon but accepts any TextView.
     */
    public void setTextRightIcon(Context context, TextView textView, int drawable) {
        Drawable iconDrawable = AppCompatResources.getDrawable(context, drawable);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
    }

    public void setTextViewRightIcon(Context context, AppCompatTextView textView, int drawable) {
        Drawable iconDrawable = AppCompatResources.getDrawable(context, drawable);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null);
    }

}
