/*
 * A horizontal RecyclerView listing recent records of one RecentsEnum type, loaded from the
 * OMSessionInfo singleton and sorted. setType calls refresh, which loads records only when
 * isViewShowing allows that type and otherwise drops them. When the list is null or empty, the
 * view is hidden, together with a RecentsViewLayout two levels up if there is one. Later loads
 * hand the new list to the existing adapter through setData. The click-listener setters pass
 * through to the adapter. The public string constants are keys and values used by other classes;
 * none is read here.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.utils.BeneficiaryUtils;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.Collections;
import java.util.List;

public class RecentsView extends RecyclerView {

    private OMSessionInfo mOMSessionInfo;
    private List<RecentsRecord> mRecentRecords;
    private RecentsAdapter mRecentsAdapter;
    private RecentsEnum mType;
    private boolean mIncludePayu;
    private boolean isWithdraw = false;
    /**
     * True when the first record after sorting is a TYPE_ADD_MONEY_PAYU entry; read through
     * isDisplayingPGTxn.
     */
    private boolean mIsPGTxnShown;
    private SharedPreferences mSharedPrefences;

    public static final String FROM_RECENT_EXTRA = "from_recent";
    public static final String CARD_TOKEN_EXTRA = "cardToken";
    public static final String PROVIDER_NAME = "providerName";
    public static final String NAME_DESC_EXTRA = "name";
    public static final String NUMBER_EXTRA = "number";
    public static final String IMAGE_PATH_EXTRA = "uri_path";
    public static final String IMAGE_NAME_EXTRA = "image_name";
    public static final String TYPE_EXTRA = "type";
    public static final String INFLATE_DRAWABLE = "1";
    public static final String INFLATE_IMAGE = "2";

    public RecentsView(Context context) {
        super(context);
        init(context);
    }

    public RecentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RecentsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        mOMSessionInfo = OMSessionInfo.getInstance();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecentsView, 0, 0);
            // -1 means the attribute is unset; a value outside the enum's range also leaves mType
            // unset.
            final int recentType = a.getInteger(R.styleable.RecentsView_recent_type, -1);
            int x = recentType;
            if (recentType == -1) {
                x = isWithdraw ? 15 : x;
            }
            final RecentsEnum[] values = RecentsEnum.values();
            // The bounds check keeps the index inside RecentsEnum.values().
            if ((x >= 0) && (x < values.length)) {
                setType(values[x]);
            }
            a.recycle();
        }
        init(context);
    }

    /**
     * null is ignored; any other type triggers refresh, which either loads records or hides the
     * view.
     */
    public void setType(RecentsEnum recentsType) {
        if (recentsType != null) {
            mType = recentsType;
            refresh();
        }
    }
    private void init(final Context context) {
        // Builds a new adapter over the records just loaded; its dashboard flag is true only for
        // TYPE_DASHBOARD. The view is hidden if nothing was loaded.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        mOMSessionInfo = OMSessionInfo.getInstance();
        this.setRecents(mType);
        mRecentsAdapter = new RecentsAdapter(getContext(), mRecentRecords, mType == RecentsEnum.TYPE_DASHBOARD);
        setAdapter(mRecentsAdapter);
        if ((mRecentRecords == null) || (mRecentRecords.size() <= 0)) {
            removeView();
        }
        // Lets items scroll into the padding area instead of being clipped at it.
        setClipToPadding(false);
    }

    private void showView() {
        setViewVisibility(View.VISIBLE);
    }

    private void removeView() {
        setViewVisibility(View.GONE);
    }

    /**
     * Shows or hides the grandparent as well when it is a RecentsViewLayout, so the surrounding
     * container collapses with the list.
     */
    private void setViewVisibility(int visibility) {
        final ViewParent vp = getGrandParent();
        if ((vp != null) && (vp instanceof RecentsViewLayout)) {
            ((RecentsViewLayout) vp).setVisibility(visibility);
        }
        setVisibility(visibility);
    }

    private ViewParent getGrandParent() {
        return (getParent() != null) ? getParent().getParent() : null;
    }

    public int getCount() {
        return mRecentRecords != null ? mRecentRecords.size() : 0;
    }

    /**
     * Fetches records for the type, passing mIncludePayu through, and sorts the returned list by
     * RecentsRecord's natural order. A non-empty list marks whether its first entry is PayU
     * add-money, shows the view, creates the adapter if needed and hands it the data. A null or
     * empty list hides the view.
     */
    private void setRecents(RecentsEnum type) {
        mRecentRecords = mOMSessionInfo.getRecentsList(type, mIncludePayu);
        if ((mRecentRecords != null) && (mRecentRecords.size() > 0)) {
            Collections.sort(mRecentRecords);
            mIsPGTxnShown = mRecentRecords.get(0).type == RecentsEnum.TYPE_ADD_MONEY_PAYU;
            showView();
            if (mRecentsAdapter == null) {
                mRecentsAdapter = new RecentsAdapter(getContext(), mRecentRecords, mType == RecentsEnum.TYPE_DASHBOARD);
                setAdapter(mRecentsAdapter);
            }
            mRecentsAdapter.setData(mRecentRecords, (mType == RecentsEnum.TYPE_DASHBOARD));
        } else {
            removeView();
        }
    }

    /**
     * Only stores the flag; it takes effect on the next refresh or setType.
     */
    public void setIncludeAddMoney(boolean payuType) {
        mIncludePayu = payuType;
    }

    /**
     * True only when a type is set and either that type's shown preference is on or, for
     * TYPE_BANK, at least one bank beneficiary exists.
     */
    public boolean isViewShowing() {
        return (mType != null)
                && ((mOMSessionInfo.getRecentShownPreference(mType)) || ((mType == RecentsEnum.TYPE_BANK) && (BeneficiaryUtils
                .getP2BankBeneficiaryList(getContext()).size() > 0)));
    }

    public void refresh() {
        if (isViewShowing()) {
            setRecents(mType);
        } else {
            // Dropping the records makes getCount return 0; the adapter keeps its last data, but
            // the view is hidden.
            if (mRecentRecords != null) {
                mRecentRecords = null;
            }
            removeView();
        }
    }

    /**
     * This setter and the ones below pass the listener to the adapter and do nothing until the
     * adapter exists.
     */
    public void setQuickAddMoneyClickListener(RecentsAdapter.RecentsClickListener recentsClickListener) {
        if (null != mRecentsAdapter) {
            mRecentsAdapter.setQuickAddMoneyClickListener(recentsClickListener);
        }
    }

    public void setP2PClickListener(RecentsAdapter.RecentsClickListener recentsClickListener) {
        if (null != mRecentsAdapter) {
            mRecentsAdapter.setP2PClickListener(recentsClickListener);
        }
    }

    public void setServicePaymentClickListener(RecentsAdapter.RecentsClickListener recentsClickListener) {
        if (null != mRecentsAdapter) {
            mRecentsAdapter.setServicePaymentClickListener(recentsClickListener);
        }
    }

    /**
     * method to set some listener, to perform click actions on Bank Beneficiary item of Recent view*
     *
     * @param recentsBankBeneficiaryClickListener - click listener
     */
    public void setBankBeneficiaryClickListener(RecentsAdapter.RecentsClickListener recentsBankBeneficiaryClickListener) {
        if (null != mRecentsAdapter) {
            mRecentsAdapter.setBankBeneficiaryClickListener(recentsBankBeneficiaryClickListener);
        }
    }

    public boolean isDisplayingPGTxn() {
        // Set only when setRecents loads a non-empty list; hiding the view does not reset it.
        return mIsPGTxnShown;
    }
}
