/*
 * A link-following movement method for TextViews. When a tapped link finds no app to handle it, it
 * shows a toast instead of letting ActivityNotFoundException propagate.
 */
package com.lorvinor.olamoney.models;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.utils.Utils;

public class CustomMovementMethod extends LinkMovementMethod {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static CustomMovementMethod sLinkMovementMethod = null;

    public static MovementMethod getInstance() {
        if (sLinkMovementMethod == null)
            sLinkMovementMethod = new CustomMovementMethod();

        return sLinkMovementMethod;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Stays true when the exception is caught, so the touch is still reported as handled.
        boolean result = true;
        try {
            result = super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            if (widget.getContext() != null) {
                Context context = widget.getContext();
                // Only shown when the widget has a context to build the toast from.
                Utils.showCustomTextToast(context, context.getString(R.string.no_app_found));
            }
        }
        return result;
    }
}
