/*
 * Inflates a titled container around a RecentsView and forwards type, refresh, click-listener and
 * query calls to that inner view. The recents type and the title come from XML attributes in init.
 * The content description is held back and is applied only to the title TextView when setTitle
 * runs. Each forwarding method checks mRecentsView for null first, so calls made without it are
 * ignored and the queries return false or 0.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.RecentsEnum;

public class RecentsViewLayout extends LinearLayout {

    /**
     * Looked up only inside the attrs branch of init, so a layout built with the one-argument
     * constructor keeps this null and every forwarding method below does nothing.
     */
    private RecentsView mRecentsView;
    private CharSequence mContentDescription;

    public RecentsViewLayout(Context context) {
        super(context);

        init(context, null);
    }

    public RecentsViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public RecentsViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Stores the description instead of applying it to this layout; setTitle later copies a
     * non-empty value onto the title TextView, so it reaches the title only if it is set before
     * setTitle runs.
     */
    @Override
    public void setContentDescription(CharSequence charSequence) {
        mContentDescription = charSequence;
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.recents_view_layout, this);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecentsViewLayout, 0, 0);

            //Recents View
            mRecentsView = findViewById(R.id.recents_view);
            // The attribute is read as an index into RecentsEnum.values(), with -1 when it is
            // absent; for example 0 selects the first constant, while any index outside 0 to
            // length-1 skips setType.
            int type_index = typedArray.getInteger(R.styleable.RecentsViewLayout_recents_type, -1);
            RecentsEnum[] types = RecentsEnum.values();
            if (type_index >= 0 && type_index < types.length) {
                RecentsEnum type = types[type_index];
                setType(type);
            }
            //Title
            setTitle(typedArray.getString(R.styleable.RecentsViewLayout_recents_title) != null ?
                    typedArray.getString(R.styleable.RecentsViewLayout_recents_title) : "");
            typedArray.recycle();
        }
    }

    public void setTitle(String title) {
        TextView titleView = findViewById(R.id.recents_layout_title);
        titleView.setText(title);
        if (!TextUtils.isEmpty(mContentDescription)) {
            titleView.setContentDescription(mContentDescription);
        }
    }

    public void setType(RecentsEnum type) {
        if (mRecentsView != null) {
            mRecentsView.setType(type);
        }
    }

    /**
     * The flag is passed on before refresh is called, so that refresh sees the updated setting.
     */
    public void refresh(boolean isAddMoneyIncluded) {
        if (mRecentsView != null) {
            mRecentsView.setIncludeAddMoney(isAddMoneyIncluded);
            mRecentsView.refresh();
        }
    }

    public void refresh() {
        if (mRecentsView != null) {
            mRecentsView.refresh();
        }
    }

    public void setIncludeAddMoney(boolean isIncluded) {
        if (mRecentsView != null) {
            mRecentsView.setIncludeAddMoney(isIncluded);
        }
    }

    public void setQuickAddMoneyClickListener(RecentsAdapter.RecentsClickListener listener) {
        if (mRecentsView != null) {
            mRecentsView.setQuickAddMoneyClickListener(listener);
        }
    }

    public void setP2PClickListener(RecentsAdapter.RecentsClickListener listener) {
        if (mRecentsView != null) {
            mRecentsView.setP2PClickListener(listener);
        }
    }

    public void setServicePaymentClickListener(RecentsAdapter.RecentsClickListener listener) {
        if (mRecentsView != null) {
            mRecentsView.setServicePaymentClickListener(listener);
        }
    }

    public void setBankBeneficiaryClickListener(RecentsAdapter.RecentsClickListener listener) {
        if (mRecentsView != null) {
            mRecentsView.setBankBeneficiaryClickListener(listener);
        }
    }

    /**
     * Reports the inner view's showing state rather than checking getCount above zero; false when
     * there is no inner view.
     */
    public boolean hasRecents() {
        if (mRecentsView != null) {
            return mRecentsView.isViewShowing();
        }
        return false;
    }

    public int getCount() {
        if (mRecentsView != null) {
            return mRecentsView.getCount();
        }
        return 0;
    }

    public boolean isDisplayingPGTxn() {
        if (mRecentsView != null) {
            return mRecentsView.isDisplayingPGTxn();
        }
        return false;
    }


}
