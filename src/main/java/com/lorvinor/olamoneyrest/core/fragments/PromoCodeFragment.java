/*
 * Lets the user pick a coupon from a list or type one, checks it with the server through
 * OlaClient, and passes the outcome back to the host activity in a result Intent. onCreateView
 * reads the arguments, then shows the supplied coupon list or calls fetchCoupons when there is
 * none. A list tap or the Apply button calls verifyCoupon. Both requests report to
 * mCouponsCallback, which branches on response.which: 209 for the list and 145 for verification.
 * mSelectedCode and mListSelected are set by the click handlers and read in the callback. A
 * successful check finishes the activity; a failure shows an error text that mErrorTimer hides
 * again.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.DiscoverableCouponsActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.VerifyCouponBody;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.CouponFetchResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.models.responses.VerifyCouponResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromoCodeFragment extends Fragment {
    private static final String LOGTAG = PromoCodeFragment.class.getSimpleName();
    /**
     * Result extra holding the server's own message after a SUCCESS verification, next to the
     * generic text under MESSAGE.
     */
    public static final String COUPON_RESPONSE_MESSAGE = "coupon_response_message";

    /**
     * Keys for the argument Bundle built in newInstance and read in onCreateView; SELECTED_CODE is
     * also reused as a result extra.
     */
    public static final String PROMO_CODES = "promo_codes";
    public static final String SELECTED_CODE = "selected_code";
    public static final String AMOUNT = "amount";
    public final static String PROMO_CODE_TYPE = "type";
    public final static String PROMO_CODE_TYPE_CREDIT = "credit";
    public final static String PROMO_CODE_TYPE_DEBIT = "debit";
    public final static String IS_TAB_LAYOUT = "is_tab_layout";
    public final static String SERVICE_PAYMENT_TYPE = "service_payment_type";
    public final static String BILLER_ID = "biller_id";

    /**
     * Result extra that is true only after a SUCCESS verification; onCreate, the Clear action and
     * a failed list pick set it to false.
     */
    public static final String PROMO_CODE_SELECTED = "promo_code_selected";

    /**
     * Result extra with text for the caller: the success string, or the server message when a code
     * picked from the list fails.
     */
    public static final String MESSAGE = "message";

    private EditText mPromoEditText;
    private Toolbar mToolbar;
    private Button mApplyCodeButton;
    private TextView mErrorMessage;
    private ListView mPromoListView;

    private OlaClient mOlaClient;
    private PromoCodeAdapter mAdapter;
    /**
     * Code that is applied or being verified; every failed verification resets it to "", so the
     * Apply button's Clear branch won't match a rejected code.
     */
    private String mSelectedCode;
    /**
     * Stays 0.0 when the AMOUNT argument is missing or not a number.
     */
    private double mAmount;
    private ArrayList<PromoCode> mPromoCodes;
    private ProgressDialog mProgressDialog;
    /**
     * True when the pending verification came from a list tap; on FAILED it chooses between
     * finishing the activity and showing the inline error.
     */
    private boolean mListSelected;
    /**
     * Built in onCreate and collects extras across calls; an extra put earlier stays until it is
     * overwritten, and setResult sends the whole set.
     */
    private Intent mResultIntent;
    /**
     * Null or empty is treated the same as PROMO_CODE_TYPE_CREDIT in both fetchCoupons and
     * verifyCoupon.
     */
    private String mType;
    private boolean mIsTabLayout;
    private String mServicePaymentType;
    private String mBillerId;

    /**
     * Milliseconds the error text stays visible. It is used as both the total time and the tick
     * interval, so only onFinish matters.
     */
    private static final long TIME_INTERVAL = 4000;

    /**
     * The amount is passed as a String and parsed in onCreateView. isTabLayout true skips the
     * toolbar setup in onActivityCreated.
     */
    public static PromoCodeFragment newInstance(final ArrayList<PromoCode> promoCodes,
                                                final String selectedCode,
                                                final String amount,
                                                final String type,
                                                final String billerId,
                                                final String servicePaymentType,
                                                boolean isTabLayout) {
        Bundle bundle = new Bundle();
        PromoCodeFragment promoCodeFragment = new PromoCodeFragment();
        bundle.putParcelableArrayList(PROMO_CODES, promoCodes);
        bundle.putString(SELECTED_CODE, selectedCode);
        bundle.putString(PROMO_CODE_TYPE, type);
        bundle.putString(AMOUNT, amount);
        bundle.putString(BILLER_ID, billerId);
        bundle.putString(SERVICE_PAYMENT_TYPE, servicePaymentType);
        bundle.putBoolean(IS_TAB_LAYOUT, isTabLayout);
        promoCodeFragment.setArguments(bundle);
        return promoCodeFragment;
    }

    /**
     * The Apply button does two jobs. When a code is selected and the button reads Clear, a click
     * unlocks the box. Otherwise, if text was typed, the click verifies it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.apply && mApplyCodeButton.getText() != null) {
                // The button's label, compared case-insensitively with the clear string, is what
                // tells which mode the button is in.
                if (!TextUtils.isEmpty(mSelectedCode) && (mApplyCodeButton.getText().toString().equalsIgnoreCase(getString(R.string.clear)))) {
                    // change the active state of the Promo Code Box.
                    mPromoEditText.setText("");
                    mApplyCodeButton.setText(R.string.text_apply);
                    mPromoEditText.setEnabled(true);
                    mPromoEditText.setFocusable(true);
                    mPromoEditText.setFocusableInTouchMode(true);
                    // Clearing reports RESULT_OK with no code but doesn't finish, so the user can
                    // still enter or pick another code.
                    mSelectedCode = "";
                    mResultIntent.putExtra(PROMO_CODE_SELECTED, false);
                    mResultIntent.putExtra(SELECTED_CODE, "");
                    getActivity().setResult(Activity.RESULT_OK, mResultIntent);

                } else if (!TextUtils.isEmpty(mPromoEditText.getText())) {
                    OMSessionInfo.getInstance().tagEvent("promo code apply event");
                    //apply the code to the backend;
                    mListSelected = false;
                    mSelectedCode = mPromoEditText.getText().toString();
                    verifyCoupon(mSelectedCode, mAmount);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            //selecting a code from the list and verify it
            // doing nothing on the header view click
            if (position <= 0) {
                return;
            }
            // The adapter maps a position to mPromoCodes.get(position - 1); tapping position 3,
            // for example, gives the code at index 2.
            PromoCode promoCode = (PromoCode) parent.getItemAtPosition(position);
            mSelectedCode = promoCode.code;
            mListSelected = true;
            verifyCoupon(mSelectedCode, mAmount);
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // The list shows only while the box is empty, and Apply is enabled only when it has
            // text. Typing "ABC" hides the list and enables the button.
            mPromoListView.setVisibility(TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
            mApplyCodeButton.setEnabled(!TextUtils.isEmpty(s));
        }
    };

    /**
     * Shared by the list fetch and the verification; each branch tests response.which, so one
     * reply runs only its own branch.
     */
    private OlaMoneyCallback mCouponsCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(final OlaResponse response) {
            // Replies can arrive after the fragment was removed. Without this check, getString and
            // getActivity would be used with no host.
            if (!PromoCodeFragment.this.isAdded()) {
                return;
            }

            // The dialog is dismissed before the null check, so a null response doesn't leave the
            // spinner up.
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (null == response) {
                return;
            }

            // 209: coupon list fetched
            if (response.which == 209) {
                // Replaces mPromoCodes with the server list. An empty or null list leaves the
                // ListView with no adapter, so it shows no rows.
                CouponFetchResponse couponFetchResponse = (CouponFetchResponse) response.data;
                mPromoCodes = couponFetchResponse.coupons;
                if (mPromoCodes != null && mPromoCodes.size() > 0) {
                    mAdapter = new PromoCodeAdapter(getContext(), mPromoCodes, getString(R.string.select_promo_code));
                    mPromoListView.setAdapter(mAdapter);
                }
            }

            // 145: coupon verification
            if (response.which == 145) {
                OMSessionInfo.getInstance().tagEvent("applied promo code");

                // instanceof is already false for null, so the first test only repeats it.
                if (response.data != null && response.data instanceof VerifyCouponResponse) {
                    VerifyCouponResponse resSucc = (VerifyCouponResponse) response.data;
                    String status = resSucc.status;
                    switch (status) {
                        // Returns the verified code, the success text, the server message and
                        // PROMO_CODE_SELECTED true, then closes the host activity.
                        case "SUCCESS":
                            OMSessionInfo.getInstance().tagEvent("promo code apply success event");
                            mResultIntent.putExtra(SELECTED_CODE, mSelectedCode);
                            mResultIntent.putExtra(MESSAGE, getString(R.string.coupon_applied_success));
                            mResultIntent.putExtra(COUPON_RESPONSE_MESSAGE, resSucc.message);
                            mResultIntent.putExtra(PROMO_CODE_SELECTED, true);
                            getActivity().setResult(Activity.RESULT_OK, mResultIntent);
                            getActivity().finish();
                            break;

                        case "FAILED":
                            mSelectedCode = "";
                            OMSessionInfo.getInstance().tagEvent("promo code apply fail event");
                            // A code tapped in the list is closed out with the server's message
                            // for the caller to show. A typed code stays on screen with the
                            // message shown inline for TIME_INTERVAL.
                            if (mListSelected) {
                                mResultIntent.putExtra(SELECTED_CODE, "");
                                mResultIntent.putExtra(PROMO_CODE_SELECTED, false);
                                mResultIntent.putExtra(MESSAGE, resSucc.message);
                                getActivity().setResult(Activity.RESULT_OK, mResultIntent);
                                getActivity().finish();
                            } else {
                                if (mErrorMessage != null) {
                                    mErrorMessage.setText(resSucc.message);
                                    mErrorMessage.setVisibility(View.VISIBLE);
                                    mErrorTimer.start();
                                    mErrorMessage.setContentDescription(resSucc.message);
                                    Utils.requestFocus(mErrorMessage);
                                }
                            }
                            break;

                        // Any status other than SUCCESS or FAILED shows the generic not-verified
                        // text, whatever the code's origin.
                        default:
                            mSelectedCode = "";
                            OMSessionInfo.getInstance().tagEvent("promo code apply fail event");
                            mErrorMessage.setText(R.string.promo_not_verified);
                            mErrorMessage.setContentDescription(getString(R.string.promo_not_verified));
                            mErrorMessage.setVisibility(View.VISIBLE);
                            mErrorTimer.start();
                            Utils.requestFocus(mErrorMessage);
                            break;
                    }
                }
            }
        }

        @Override
        public void onFailure(final OlaResponse response) {
            if (!PromoCodeFragment.this.isAdded()) {
                return;
            }

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (null == response) {
                return;
            }

            if (response.which == 145) {
                mSelectedCode = "";
                OMSessionInfo.getInstance().tagEvent("promo code apply fail event");
                mErrorMessage.setText(R.string.promo_not_verified);
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorTimer.start();
            }
        }
    };

   /**
    * One-shot timer that hides the error text TIME_INTERVAL (4000 ms) after start().
    */
   private CountDownTimer mErrorTimer = new CountDownTimer(TIME_INTERVAL, TIME_INTERVAL) {
        @Override
        public void onTick(final long millisUntilFinished) {
            // do nothing here
        }

        @Override
        public void onFinish() {
           mErrorMessage.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultIntent = new Intent();
        mResultIntent.putExtra(PROMO_CODE_SELECTED, false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_code, container, false);

        // get Ola Client instance
        mOlaClient = OlaClient.getInstance(getContext());
        //get all views
        mPromoEditText = (EditText) view.findViewById(R.id.promo_code_edit);
        mPromoListView = (ListView) view.findViewById(R.id.promo_code_list);
        mErrorMessage = (TextView) view.findViewById(R.id.error_message);
        mApplyCodeButton = (Button) view.findViewById(R.id.apply);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        //set on click listeners and data
        mApplyCodeButton.setOnClickListener(mOnClickListener);

        if (getArguments() != null) {
            mPromoCodes = getArguments().getParcelableArrayList(PROMO_CODES);
            mSelectedCode = getArguments().getString(SELECTED_CODE);
            // For example, "150.50" gives 150.5, while "abc" is caught and leaves mAmount at 0.0.
            if (!TextUtils.isEmpty(getArguments().getString(AMOUNT))) {
                try {
                    mAmount = Double.parseDouble(getArguments().getString(AMOUNT));
                } catch (NumberFormatException ex) {
                    // invalid amount is ignored
                }

            }
            mType = getArguments().getString(PROMO_CODE_TYPE);
            mBillerId = getArguments().getString(BILLER_ID);
            mServicePaymentType = getArguments().getString(SERVICE_PAYMENT_TYPE);
            mIsTabLayout = getArguments().getBoolean(IS_TAB_LAYOUT);
        }

        // The watcher is added before the setText calls below, so they run afterTextChanged: a
        // preselected code hides the list and enables the button, and an empty box shows the list.
        mPromoEditText.addTextChangedListener(mTextWatcher);
        // A preselected code locks the box read-only and turns the button into Clear, which
        // mOnClickListener checks.
        if (!TextUtils.isEmpty(mSelectedCode)) {
            // change the active state of the Promo Code Box;
            mPromoEditText.setText(mSelectedCode);
            mApplyCodeButton.setText(R.string.clear);
            mPromoEditText.setEnabled(false);
            mPromoEditText.setFocusable(false);
            mPromoEditText.setFocusableInTouchMode(false);
        } else {
            mPromoEditText.setText("");
            mApplyCodeButton.setText(R.string.text_apply);
            mPromoEditText.setEnabled(true);
            mPromoEditText.setFocusable(true);
            mPromoEditText.setFocusableInTouchMode(true);
        }

        // The dialog has to exist before fetchCoupons, which shows it; the callback dismisses it.
        mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);

        // Uses the caller's list when it has entries, otherwise asks the server, and the callback
        // sets the adapter later.
        if (mPromoCodes != null && mPromoCodes.size() > 0) {
            mAdapter = new PromoCodeAdapter(getContext(), mPromoCodes, getString(R.string.select_promo_code));
            mPromoListView.setAdapter(mAdapter);
        } else {
            fetchCoupons();
        }
        mPromoListView.setOnItemClickListener(mOnItemClickListener);

        return view;
    }

    private void fetchCoupons() {
        // Empty or credit type loads credit coupons. Any other type loads debit coupons for the
        // service payment type and biller.
        if (TextUtils.isEmpty(mType) || mType.equals(PROMO_CODE_TYPE_CREDIT)) {
            mOlaClient.getCreditCoupons(mCouponsCallback,
                    new VolleyTag(DiscoverableCouponsActivity.TAG, DiscoverableCouponsFragment.TAG, null));
        } else {
            mOlaClient.getDebitCoupons(mServicePaymentType, mBillerId, mCouponsCallback,
                    new VolleyTag(DiscoverableCouponsActivity.TAG, DiscoverableCouponsFragment.TAG, null));
        }

        // Shown after the request is queued; both callback methods dismiss it once the fragment is
        // still added.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Outside a tab layout, the fragment shows its own toolbar as the support action bar, with a
     * back arrow and no title bar text; inside tabs, the toolbar is left as in the layout.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mIsTabLayout) {
            mToolbar.setVisibility(View.VISIBLE);
            if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
                    actionBar.setDisplayShowTitleEnabled(false);
                    mToolbar.setTitle(R.string.apply_code);
                }
            }
            mToolbar.setElevation(8);
        }
    }

    /**
     * Builds a credit or debit request body from the same type test as fetchCoupons. The two
     * VerifyCouponBody constructors take their arguments in different orders; the debit one also
     * carries the service payment type and biller id.
     */
    private void verifyCoupon(final String couponCode, final double amount) {
        VerifyCouponBody verifyCouponBody;
        if (TextUtils.isEmpty(mType) || mType.equals(PROMO_CODE_TYPE_CREDIT)) {
            verifyCouponBody = new VerifyCouponBody(amount, PROMO_CODE_TYPE_CREDIT,
                    "Ola Money", "OlaCabsapp", Build.MODEL);
        } else {
            verifyCouponBody = new VerifyCouponBody(amount, "Ola Money",
                    "omandroidapp", Build.MODEL, PROMO_CODE_TYPE_DEBIT,
                    mServicePaymentType, mBillerId);
        }

        // The spinner is shown before the request so a second tap can't go through while one
        // verification is pending; setCancelable(false) keeps it up.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        mOlaClient.verifyCouponCode(couponCode, verifyCouponBody, mCouponsCallback,
                new VolleyTag(DiscoverableCouponsActivity.TAG, LOGTAG, null));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The progress dialog goes to Utils.closeDialogs as a one-element list when the view is
        // torn down, because a request may still be pending.
        Utils.closeDialogs(new ArrayList<>(Collections.singletonList(mProgressDialog)));
    }

    /**
     * Row 0 is a header with mHeaderText, and rows 1 to n show the n codes.
     */
    public class PromoCodeAdapter extends BaseAdapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private List mPromoCodes;
        private final LayoutInflater mLayoutInflater;
        private String mHeaderText;

        public PromoCodeAdapter(final Context context, final List promoCodes, String headerText) {
            mPromoCodes = promoCodes;
            mLayoutInflater = LayoutInflater.from(context);
            mHeaderText = headerText;
        }

        @Override
        public int getCount() {
            // Three codes give four rows, header included. A null list gives zero rows, so not
            // even the header shows.
            return mPromoCodes != null ? mPromoCodes.size() + 1 : 0;
        }

        @Override
        public Object getItem(final int position) {
            if (position <= 0) {
                return null;
            }
            return mPromoCodes != null ? mPromoCodes.get(position - 1) : null;
        }

        @Override
        public long getItemId(final int position) {
            // Every id is 0; the click listener works only from position.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // With two view types, ListView recycles header and code rows separately, so a
            // convertView in the code branch always carries a ViewHolder tag.
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final PromoCode promoCode = (PromoCode) getItem(position);
            final int rowType = getItemViewType(position);
            ViewHolder holder;
            if (rowType == TYPE_HEADER) {
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.promo_header, null, false);
                }
                ((TextView) convertView.findViewById(R.id.single_text)).setText(mHeaderText);
            } else {
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.promo_code_row, null, false);
                    holder = new ViewHolder();
                    holder.promoCodeTextView = (TextView) convertView.findViewById(R.id.code);
                    holder.descriptionTextView = (TextView) convertView.findViewById(R.id.description);
                    holder.expiryTextView = (TextView) convertView.findViewById(R.id.expiry);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The divider shows only on the first code row, right under the header; recycled
                // rows must reset it, hence the else branch.
                if (position == 1) {
                    convertView.findViewById(R.id.promo_code_divider1).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.promo_code_divider1).setVisibility(View.GONE);
                }
                setView(holder, promoCode);
            }
            return convertView;
        }


        public class ViewHolder {
            public TextView promoCodeTextView;
            public TextView descriptionTextView;
            public TextView expiryTextView;
        }

        /**
         * Fills a row from one PromoCode, with the expiry formatted by Utils.getFormattedTime
         * inside the valid_till_date text. A null code leaves the recycled row's old text in
         * place.
         */
        private void setView(final ViewHolder viewHolder, final PromoCode promoCode) {
            if (promoCode != null) {
                viewHolder.promoCodeTextView.setText(promoCode.code);
                viewHolder.descriptionTextView.setText(promoCode.description);
                String promoDate = Utils.getFormattedTime(promoCode.expiry);
                viewHolder.expiryTextView.setText(getString(R.string.valid_till_date, promoDate));
            }
        }
    }
}
