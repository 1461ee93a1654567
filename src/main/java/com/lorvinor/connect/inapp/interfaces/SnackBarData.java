package com.lorvinor.connect.inapp.interfaces;

import android.graphics.Bitmap;

/**
 * What a snack bar campaign shows: message, action label, action CTA URL and image.
 */
public interface SnackBarData {
    String getMessage();

    String getActionText();

    String getActionCta();

    Bitmap getImage();
}
