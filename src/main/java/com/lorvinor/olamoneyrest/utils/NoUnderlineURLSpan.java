/*
 * Keeps the click and colour of a URLSpan and only switches the underline off.
 */
package com.lorvinor.olamoneyrest.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link drawn without an underline.
 */
public class NoUnderlineURLSpan extends URLSpan {

    public NoUnderlineURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call sets the link colour and turns the underline on, so the underline must be
        // switched off after it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
