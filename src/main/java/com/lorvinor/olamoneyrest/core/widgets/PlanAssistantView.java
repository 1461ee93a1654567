/*
 * A compound widget for entering a money amount, with a choose-plan button, a progress bar and a
 * warning line. Whenever the amount field has content, that content starts with a grey
 * currency-symbol prefix. The focus listener adds the prefix when the field gains focus and clears
 * a bare prefix when it loses focus. The text watcher rebuilds any text that lacks the prefix and
 * parses the digits after it. Each parsed value is sent to the registered PlanAssistantInterface
 * together with the warning TextView. The host switches between loading and loaded with
 * setPlanFetchedState and reads the entry through getAmount or getCustomPlan.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.Plan;
import com.lorvinor.olamoneyrest.models.PlanWrapper;

public class PlanAssistantView extends FrameLayout implements View.OnClickListener {

    /**
     * Callback the host registers to react to amount edits and plan-button clicks; only one is
     * held at a time.
     */
    public interface PlanAssistantInterface {
        /**
         * amount is 0 in three cases: the field is empty or holds only the prefix, or the digits
         * fail to parse. warningText is passed so the listener can change its content or
         * visibility.
         */
        void onAmountTextChanged(int amount, TextView warningText);

        void onChoosePlanButtonClicked();
    }

    private Button mChoosePlanButton;
    private EditText mAmountEdit;
    private ProgressBar mProgressBar;
    /**
     * The currency symbol with a grey foreground span, used as the fixed prefix in the amount
     * field.
     */
    private SpannableString mGreySpannable;
    private TextView mWarningText;
    private String mRsSymbol;
    private PlanAssistantInterface mPlanAssistantInterface;
    /**
     * Set only by markPostpaidTransaction and never cleared here; it keeps setPlanFetchedState
     * from showing the button or the progress bar.
     */
    private boolean mIsPostpaidTransaction;

    public PlanAssistantView(Context context) {
        super(context);
        init(context, null);
    }

    public PlanAssistantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PlanAssistantView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, AttributeSet attrs) {
        // The layout must be inflated into this FrameLayout before the findViewById calls below
        // can find the children.
        inflate(getContext(), R.layout.plan_assistant_view, this);
        mAmountEdit = findViewById(R.id.amount_edit);
        mChoosePlanButton = findViewById(R.id.choose_plan);
        mProgressBar = findViewById(R.id.plan_progress_bar);
        mWarningText = findViewById(R.id.warning_text);

        mRsSymbol = context.getString(R.string.rs);
        mGreySpannable = new SpannableString(mRsSymbol);
        ForegroundColorSpan greySpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.grey_text));
        // The span covers the whole symbol; EXCLUSIVE_EXCLUSIVE means characters typed at either
        // edge of it do not take on the grey colour.
        mGreySpannable.setSpan(greySpan, 0, mGreySpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mAmountEdit.setOnFocusChangeListener(mAmountEditFocusListener);
        mAmountEdit.addTextChangedListener(mAmountTextWatcher);

        mChoosePlanButton.setOnClickListener(this);
    }

    /**
     * On focus, an empty field gets the grey prefix with the cursor placed after it; on blur, a
     * field holding only the prefix is emptied.
     */
    private View.OnFocusChangeListener mAmountEditFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                if (mAmountEdit.getText().length() == 0) {
                    // This setText re-enters afterTextChanged, which sees only the prefix and
                    // reports amount 0.
                    mAmountEdit.setText(mGreySpannable);
                    mAmountEdit.setSelection(mAmountEdit.getText().length());
                }
            } else {
                if (mAmountEdit.getText().length() <= mRsSymbol.length())
                    mAmountEdit.setText("");
            }
        }
    };

    private TextWatcher mAmountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String amountStr = s.toString();
            // Empty text counts as cleared only when the field is unfocused. With focus, empty
            // text falls through to the prefix step below, so the symbol reappears at once after
            // the user deletes everything.
            if (TextUtils.isEmpty(amountStr) && !mAmountEdit.hasFocus()) {
                mWarningText.setVisibility(GONE);
                if (mPlanAssistantInterface != null)
                    mPlanAssistantInterface.onAmountTextChanged(0, mWarningText);
                return;
            }

            // Text without the prefix, such as a paste or text whose symbol was deleted, becomes
            // prefix plus its digits; for example "1a2" becomes symbol+"12". The setText re-enters
            // this watcher, which then takes the parsing path. The return stops the old text from
            // being reported.
            if (!amountStr.startsWith(mRsSymbol)) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(mGreySpannable);
                ssb.append(amountStr.replaceAll("\\D", ""));
                mAmountEdit.setText(ssb);
                mAmountEdit.setSelection(mAmountEdit.getText().length());
                return;
            }

            if (amountStr.length() > mRsSymbol.length()) {
                // Only the characters after the prefix are parsed. A value beyond int range, such
                // as "99999999999", fails to parse and is reported as 0.
                amountStr = amountStr.substring(mRsSymbol.length());
                int amount = 0;
                try {
                    amount = Integer.parseInt(amountStr);
                } catch (NumberFormatException exception) {
                }

                if (null != mPlanAssistantInterface)
                    mPlanAssistantInterface.onAmountTextChanged(amount, mWarningText);
            } else {
                // Text that is exactly the prefix reports 0.
                if (null != mPlanAssistantInterface)
                    mPlanAssistantInterface.onAmountTextChanged(0, mWarningText);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose_plan) {
            if (mPlanAssistantInterface != null)
                mPlanAssistantInterface.onChoosePlanButtonClicked();
        }
    }

    /**
     * Hides the button now and, through mIsPostpaidTransaction, stops later setPlanFetchedState
     * calls from showing it or the progress bar.
     */
    public void markPostpaidTransaction() {
        mIsPostpaidTransaction = true;
        mChoosePlanButton.setVisibility(GONE);
    }

    public void registerPlanAssistantInterface(PlanAssistantInterface planAssistantInterface) {
        mPlanAssistantInterface = planAssistantInterface;
    }

    public void unregisterPlanAssistantInterface(PlanAssistantInterface planAssistantInterface) {
        // The callback is cleared only if the given one is the one registered, so an older host
        // cannot remove a newer host's registration.
        if (mPlanAssistantInterface == planAssistantInterface) {
            mPlanAssistantInterface = null;
        }
    }

    public void setFocus(boolean focus) {
        // Does nothing while the field is not visible. When focusing, the cursor moves to the end,
        // after any prefix the focus listener just added.
        if (mAmountEdit.getVisibility() != VISIBLE) return;

        if (focus) {
            mAmountEdit.requestFocus();
            mAmountEdit.setSelection(mAmountEdit.getText().length());
        } else {
            mAmountEdit.clearFocus();
        }
    }

    /**
     * true means plans are loaded: the progress bar is hidden and the button shown unless
     * postpaid. false means loading: the progress bar is shown unless postpaid, and the button is
     * always hidden.
     */
    public void setPlanFetchedState(boolean flag) {
        if (flag) {
            mProgressBar.setVisibility(GONE);
            if (!mIsPostpaidTransaction)
                mChoosePlanButton.setVisibility(VISIBLE);
        } else {
            if (!mIsPostpaidTransaction)
                mProgressBar.setVisibility(VISIBLE);
            mChoosePlanButton.setVisibility(GONE);
        }
    }

    public void enablePlanButton(boolean flag) {
        mChoosePlanButton.setEnabled(flag);
    }

    /**
     * Returns a wrapper only for a positive amount; empty, prefix-only, unparseable or zero text
     * gives null. For example, symbol+"150" gives a Plan whose rechargeAmount is "150" and whose
     * plan type is empty.
     */
    public PlanWrapper getCustomPlan() {
        String amountStr = mAmountEdit.getText().toString();
        amountStr = (amountStr.length() > mRsSymbol.length()) ? amountStr.substring(mRsSymbol.length()) : "";
        int amount = 0;
        try {
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException exception) {
        }
        if (amount > 0) {
            Plan plan = new Plan();
            plan.rechargeAmount = String.valueOf(amount);

            PlanWrapper planWrapper = new PlanWrapper(plan, amount);
            planWrapper.setPlanType("");
            return planWrapper;
        }
        return null;
    }

    /**
     * Same parsing as getCustomPlan, but returns 0 instead of null.
     */
    public int getAmount() {
        String amountStr = mAmountEdit.getText().toString();
        amountStr = (amountStr.length() > mRsSymbol.length()) ? amountStr.substring(mRsSymbol.length()) : "";
        int amount = 0;
        try {
            amount = Integer.parseInt(amountStr);
        } catch (NumberFormatException exception) {
        }
        return amount;
    }

    public void setAmount(int amount) {
        // A non-positive amount empties the field and hides the warning; either setText call
        // triggers the text watcher, which reports the new value.
        if (amount > 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(mGreySpannable);
            ssb.append(String.valueOf(amount));
            mAmountEdit.setText(ssb);
        } else {
            mAmountEdit.setText("");
            mWarningText.setVisibility(GONE);
        }
        mAmountEdit.setSelection(mAmountEdit.getText().length());
    }

    public void clearAmount() {
        mAmountEdit.setText("");
        mAmountEdit.setSelection(mAmountEdit.getText().length());
    }

    public void enableText(boolean flag, String minAmountCurrency, int amount) {
        // The warning text comes from the amount_allowed format string filled with the symbol and
        // minAmountCurrency; flag decides whether it is visible.
        mWarningText.setText(String.format(getContext().getString(R.string.amount_allowed), mRsSymbol, minAmountCurrency));
        if (flag)
            mWarningText.setVisibility(View.VISIBLE);
        else
            mWarningText.setVisibility(View.GONE);
    }
}
