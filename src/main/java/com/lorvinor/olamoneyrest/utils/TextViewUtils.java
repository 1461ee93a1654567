package com.lorvinor.olamoneyrest.utils;

import android.widget.TextView;

import com.lorvinor.olamoney.utils.ExtensionsKt;

/**
 * Java access to the text view helpers of com.lorvinor.olamoney.utils.
 */
public class TextViewUtils {

    /**
     * Disables long click, text selection and copy and paste on the view.
     */
    public static void disableCopyPaste(TextView textView) {
        ExtensionsKt.disableCopyPaste(textView);
    }
}
