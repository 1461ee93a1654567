package com.lorvinor.olamoneyrest.core.widgets;

import android.view.View;

import com.lorvinor.olamoneyrest.utils.NoUnderlineURLSpan;

/**
 * A link without underline whose click goes to the given listener instead of opening the URL;
 * with no listener the click does nothing.
 */
public class ClickableNoUnderlineURLSpan extends NoUnderlineURLSpan {

    private final View.OnClickListener mClickListener;

    public ClickableNoUnderlineURLSpan(String url, View.OnClickListener clickListener) {
        super(url);
        mClickListener = clickListener;
    }

    @Override
    public void onClick(View widget) {
        if (mClickListener != null) {
            mClickListener.onClick(widget);
        }
    }
}
