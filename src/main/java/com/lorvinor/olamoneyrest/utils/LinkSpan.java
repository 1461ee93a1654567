package com.lorvinor.olamoneyrest.utils;

import android.view.View;

/**
 * An "inLink" of a styled string: the page opens in the app's web view, not in a browser.
 */
public class LinkSpan extends NoUnderlineURLSpan {

    public LinkSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Utils.startKYCWebViewActivity(widget.getContext(), null, null, getURL(), null, -1);
    }
}
