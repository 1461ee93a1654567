/*
 * Link movement method that turns a link tap with no app to handle it into a toast instead of an
 * uncaught ActivityNotFoundException.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.R;

public class CustomMovementMethod extends LinkMovementMethod {

    private static CustomMovementMethod sLinkMovementMethod;

    /**
     * Creates the shared instance lazily without synchronization; each later call returns that
     * same object.
     */
    public static MovementMethod getInstance() {
        if (sLinkMovementMethod == null) {
            sLinkMovementMethod = new CustomMovementMethod();
        }
        return sLinkMovementMethod;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException exception) {
            if (widget.getContext() != null) {
                Context context = widget.getContext();
                Utils.showCustomTextToast(context, context.getString(R.string.no_app_found));
            }
        }
        // Reached only after the caught exception; true reports the touch as handled.
        return true;
    }
}
