/*
 * Holds saved cards for counting and lookup by position, with no views. The context is only
 * checked for null and is not kept. getCount treats a null list as 0, and getItem returns null for
 * a null list or an out-of-range position, logging the index error.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;

import com.lorvinor.olamoneyrest.models.Card;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.util.List;

public class OlaSavedCardsAdapter {
    private static final String TAG = OlaSavedCardsAdapter.class.getSimpleName();

    /**
     * Stores the caller's list itself, so changes the caller makes appear here.
     */
    public List<Card> mSavedCards;

    public OlaSavedCardsAdapter(Context context, List<Card> savedCards) {
        if (context == null) {
            throw new IllegalArgumentException("Context passed was null");
        }

        mSavedCards = savedCards;
    }

    public int getCount() {
        return mSavedCards != null ? mSavedCards.size() : 0;
    }

    public Object getItem(int position) {
        try {
            return mSavedCards != null ? mSavedCards.get(position) : null;
        } catch (IndexOutOfBoundsException e) {
            OlaLog.e(TAG, "", e);
        }
        return null;
    }
}
