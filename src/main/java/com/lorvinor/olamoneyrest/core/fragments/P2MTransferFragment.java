/*
 * Collects an amount to pay a merchant and hands it to P2MTransactionOtpFragment. Arguments built
 * by newInstance supply the merchant name, id and source. onCreateView reads them, falls back to
 * the id when the name is empty, and prefills the amount field with a currency prefix. A
 * TextWatcher keeps that prefix in place and parses the text after it into mAmount, enabling the
 * pay button for positive amounts. onClick then replaces this fragment with the OTP step, passing
 * the merchant details and the whole-number amount, and keeps this screen on the back stack.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

public class P2MTransferFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "P2MTransferFragment";

    /**
     * Source values passed on to the OTP step; newInstance stores any other value as FROM_CODE.
     */
    public static final int FROM_QR = 100;

    public static final int FROM_CODE = 101;

    private static final String NAME = "name";

    private static final String MERCHANT_ID = "merchant_id";

    private static final String SOURCE = "source";

    private Toolbar mToolbar;

    private EditText mAmountEdit;

    private TextView mErrorText;

    private BorderButtonLayout mPayButton;

    private OlaClient mOlaClient;

    private OMSessionInfo mOMSessionInfo;

    private double mUserBalance = 0;

    private SpannableString mRupeeSpannable;

    /**
     * Amount in whole units, truncated from the parsed text; 0 means no usable amount, and onClick
     * then refuses to continue.
     */
    private int mAmount;

    private String mMerchantName;

    private String mMerchantId;

    private InAppPaymentDialog mDialog;

    private int mSource;

    private float mBitmapSize;

    /**
     * Duration value passed to Utils.showError with each error message on this screen.
     */
    private static final long TIME_INTERVAL = 4000;

    private float mThumbTextSize;

    /**
     * @param name Name of the merchant
     * @param merchantId identifier of the merchant
     * @param source the source from which this fragment was called, one of P2MTransferFragment.FROM_QR or P2MTransferFragment.FROM_CODE
     * @return a new instance of {@link P2MTransferFragment}
     * @throws IllegalArgumentException if name or merchantId is empty
     */
    public static P2MTransferFragment newInstance(String name, String merchantId, int source) {
        // TextUtils.isEmpty treats null and "" alike, so both are rejected; for example,
        // newInstance("Shop", "", FROM_QR) throws.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(merchantId)) {
            throw new IllegalArgumentException("name and merchant Id are mandatory fields");
        }
        Bundle bundle = new Bundle();
        bundle.putString(NAME, name);
        bundle.putString(MERCHANT_ID, merchantId);
        // Normalises the source: 100 or 101 is kept, and anything else, such as 0 or 7, is stored
        // as 101 (FROM_CODE).
        bundle.putInt(SOURCE, source == FROM_CODE || source == FROM_QR ? source : FROM_CODE);
        P2MTransferFragment fragment = new P2MTransferFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    public P2MTransferFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_p2m_transfer, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        mErrorText = view.findViewById(R.id.error_text);
        TextInputLayout merchantNameLayout = view.findViewById(R.id.merchant_name_edit_layout);
        EditText merchantNameEdit = view.findViewById(R.id.merchant_name_edit);
        mAmountEdit = view.findViewById(R.id.amount_edit);
        mPayButton = view.findViewById(R.id.pay_merchant_button);
        // Without arguments, which happens only if the fragment was not built by newInstance, the
        // name and id stay null and mSource keeps its default of 0.
        if (getArguments() != null) {
            mMerchantName = getArguments().getString(NAME);
            mMerchantId = getArguments().getString(MERCHANT_ID);
            mSource = getArguments().getInt(SOURCE, 0);
        }
        merchantNameLayout.setHintAnimationEnabled(false);
        // An empty name is replaced by the merchant id so the field still shows the payee. With
        // both empty, only the error text appears and the name field stays blank.
        if (TextUtils.isEmpty(mMerchantName)) {
            if (!TextUtils.isEmpty(mMerchantId)) {
                mMerchantName = mMerchantId;
                merchantNameEdit.setText(mMerchantName);
            } else {
                Utils.showError(mErrorText, getString(R.string.something_went_wrong), TIME_INTERVAL);
            }
        } else {
            merchantNameEdit.setText(mMerchantName);
        }
        // The prefix is written before the watcher is attached, so this first setText does not
        // reach afterTextChanged. The cursor is placed after the prefix so that typed digits are
        // appended to it.
        mRupeeSpannable = new SpannableString(getString(R.string.rs));
        mAmountEdit.setText(mRupeeSpannable);
        mAmountEdit.setSelection(mAmountEdit.getText().length());
        mAmountEdit.addTextChangedListener(mAmountTextWatcher);
        mAmountEdit.requestFocus();
        Utils.showKeyboard(getContext());
        mPayButton.setButtonClickListener(this);
        mOlaClient = OlaClient.getInstance(getContext());
        mOMSessionInfo = OMSessionInfo.getInstance();
        mUserBalance = mOMSessionInfo.getWalletBalance();
        float density = getResources().getDisplayMetrics().density;
        mBitmapSize = 25 * density;
        mThumbTextSize = 12 * density;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }
    }

    /**
     * Keeps the field starting with the currency prefix and derives mAmount and the pay button
     * state from whatever follows the prefix.
     */
    private TextWatcher mAmountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String fullText = s.toString();
            // If the user deletes the prefix or types into it, the whole text is reset to the
            // prefix alone. That setText re-enters this method, which then takes the last branch,
            // sets mAmount to 0 and disables the button.
            if (!fullText.startsWith(mRupeeSpannable.toString())) {
                mAmountEdit.setText(mRupeeSpannable);
                mAmountEdit.setSelection(mAmountEdit.getText().length());
                return;
            }
            if (fullText.length() > mRupeeSpannable.length()) {
                // Example: the prefix followed by "12.75" gives amountText "12.75", which parses
                // to 12.75 and is stored as 12. Unparsable text such as "1.2.3" is logged and
                // leaves amount at 0.
                String amountText = fullText.substring(mRupeeSpannable.length());
                double amount = 0;
                try {
                    amount = Double.parseDouble(amountText);
                } catch (NumberFormatException e) {
                    //nothing as such to handle
                    OlaLog.e(TAG, e.getMessage(), e);
                }
                // A value such as 0.5 enables the button but truncates to 0, and onClick then
                // shows the invalid amount error. A zero or negative value sets mAmount to 0 and
                // leaves the button state as it was.
                if (amount > 0) {
                    mPayButton.setEnabled(true);
                    mAmount = (int) amount;
                } else {
                    mAmount = 0;
                }
            } else {
                mAmount = 0;
                mPayButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == mPayButton.getButtonId()) {
            // The amount goes to the next step as a whole number. Adding the transaction to the
            // back stack lets Back return to this screen.
            if (mAmount > 0) {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, P2MTransactionOtpFragment.newInstance(mMerchantId, mMerchantName, mSource, mAmount));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                Utils.showError(mErrorText, getString(R.string.invalid_amount), TIME_INTERVAL);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 304 is handled. The boolean result extra decides success and is echoed
        // in a short toast; a missing extra counts as failure.
        if (requestCode == 304) {
            boolean isSuccess = false;
            if (data != null && data.hasExtra("RazorPay_Result")) {
                isSuccess = data.getBooleanExtra("RazorPay_Result", false);
                Toast.makeText(requireActivity(), isSuccess + ": Result", Toast.LENGTH_SHORT).show();
            }

            if (isSuccess) {
                goToDashBoard();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaves the screen by dispatching a back press, so the dispatcher's handlers decide whether
     * the back stack pops or the activity finishes.
     */
    public void goToDashBoard() {
        requireActivity().getOnBackPressedDispatcher().onBackPressed();
    }
}
