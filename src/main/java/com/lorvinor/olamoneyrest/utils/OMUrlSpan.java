/*
 * Link span that, when clicked, does not open its URL but posts the URL and an int type as a
 * StyledStringUrlModel into a shared MutableLiveData for an observer to act on.
 */
package com.lorvinor.olamoneyrest.utils;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.lorvinor.olamoneyrest.models.StyledStringUrlModel;

public class OMUrlSpan extends NoUnderlineURLSpan {
    private MutableLiveData<StyledStringUrlModel> mUrlLiveData;
    private int mUrlType;

    public OMUrlSpan(String url, MutableLiveData<StyledStringUrlModel> urlLiveData, int urlType) {
        super(url);
        mUrlLiveData = urlLiveData;
        mUrlType = urlType;
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        // A span built with a null URL posts nothing; setValue is used directly because span
        // clicks arrive on the main thread.
        if (url != null) {
            mUrlLiveData.setValue(new StyledStringUrlModel(url, mUrlType));
        }
    }
}
