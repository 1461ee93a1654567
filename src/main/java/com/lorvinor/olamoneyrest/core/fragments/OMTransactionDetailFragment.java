/*
 * Renders the detail screen for one transaction and routes the user to help for it. The
 * transaction arrives as a JSON string in the arguments and is parsed in onCreate. onCreateView
 * and bindTransactionDetails then fill the layout from it: breakups, logo, date, status, id,
 * description and splits. One click listener handles back, support, report-issue, fraud and
 * dispute taps. The support tap starts a network request whose reply comes back through onSuccess
 * or onFailure, and most help paths end by posting a TxnSupportShowEvent on the default EventBus.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.TransactionComplaintActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.TxnSupportShowEvent;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.KeyValuePair;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.SupportDirectionResponse;
import com.lorvinor.olamoneyrest.utils.BBPSUtils;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

/**
 * Fragment that shows details of a transaction.
 */
public class OMTransactionDetailFragment extends Fragment implements OlaMoneyCallback {

    /**
     * Arguments key holding the transaction as JSON; newInstance(OMTransaction) writes it and
     * onCreate reads it back.
     */
    public static final String ARG_TRANSACTION = "txn";
    private OMTransaction mTransaction;

    /**
     * Labels for the status row; bindTransactionDetails maps each raw status onto one of these
     * three.
     */
    private final String STATUS_SUCCESS = "Success";

    private final String STATUS_PENDING = "Pending";

    private final String STATUS_FAILURE = "Failed";

    private TextView supportTextView, notMyTxnTextView, reportIssueText;

    private AppCompatImageView bbpsImageView;

    /**
     * Created in onCreateView and not cancellable; shown while the support-direction request is
     * running and dismissed in onSuccess or onFailure.
     */
    private ProgressDialog mProgressDialog;
    /**
     * The fraud confirmation sheet and its view are built on the first fraud tap and reused on
     * later taps.
     */
    private BottomSheetDialog mConfirmationBottomSheet;
    private View mConfirmationSheetView;
    private ProgressButton mProgressButton;

    public OMTransactionDetailFragment() {
    }

    public static OMTransactionDetailFragment newInstance(OMTransaction txn) {
        OMTransactionDetailFragment fragment = new OMTransactionDetailFragment();
        Bundle args = new Bundle();
        // Gson serialises the whole transaction into the arguments Bundle so it survives fragment
        // recreation; onCreate turns it back into an OMTransaction.
        args.putString(ARG_TRANSACTION, new Gson().toJson(txn));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle must carry the transaction JSON under ARG_TRANSACTION, because onCreate parses
     * only that key.
     */
    public static OMTransactionDetailFragment newInstance(Bundle bundle) {
        OMTransactionDetailFragment fragment = new OMTransactionDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set on the host activity's window, so the screen is kept out of screenshots
        // and non-secure displays; nothing in this class clears it again.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        if (getArguments() != null) {
            mTransaction = new Gson().fromJson(getArguments().getString(ARG_TRANSACTION), OMTransaction.class);
        }
        Bundle bundle = new Bundle();
        bundle.putString("transactionId", mTransaction.transactionId);
        bundle.putString("txndetail",String.valueOf(mTransaction.transactionDetails));

        P2PTransferFragment p2PTransferFragment1=new P2PTransferFragment();
        p2PTransferFragment1.setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_omtransaction_detail, container, false);

        // Uses a transparent style with a custom indeterminate drawable; setCancelable(false)
        // stops the back key from closing it while a request is running.
        mProgressDialog = new ProgressDialog(getContext(), R.style.TransparentProgressDialog);
        mProgressDialog.setIndeterminateDrawable
                (ContextCompat.getDrawable(requireContext(), R.drawable.om_loader_progress_background));
        mProgressDialog.setCancelable(false);

        mProgressButton = rootView.findViewById(R.id.bbps_dispute_button);
        mProgressButton.setOnClickListener(mOnClickListener);

        bbpsImageView = rootView.findViewById(R.id.bbps_image);
        // The dispute button stays visible only for a BBPS transaction whose status is
        // "completed", compared without case; every other transaction hides it.
        if (mTransaction != null) {
            if (!mTransaction.isBbpsTransaction || !mTransaction.transactionDetails.status.equalsIgnoreCase("completed"))
                mProgressButton.setVisibility(View.GONE);
        }
        bindTransactionDetails(rootView, mTransaction);
        rootView.findViewById(R.id.nav_back).setOnClickListener(mOnClickListener);
        return rootView;
    }

    private void bindTransactionDetails(View fragRoot, OMTransaction txn) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Each breakup entry becomes a key and formatted-amount row. Inserting at index 0, 1, 2
        // and so on places the rows, in order, ahead of any children the container already has.
        if (txn.paymentBreakUp != null && txn.paymentBreakUp.length != 0) {
            int i = 0;
            LinearLayout breakUpContainer = fragRoot.findViewById(R.id.
                    breakup_container);
            breakUpContainer.setVisibility(View.VISIBLE);
            for (KeyValuePair keyValuePair : txn.paymentBreakUp) {
                final View view = inflater.inflate(R.layout.layout_key_value, breakUpContainer, false);
                TextView key = view.findViewById(R.id.key);
                key.setText(keyValuePair.key);
                TextView value = view.findViewById(R.id.value);
                value.setText(getString(R.string.rs_format, Utils.getAmountInFormat(keyValuePair.value)));
                breakUpContainer.addView(view, i++);
            }
        }

        ImageView logoImage = (ImageView) fragRoot.findViewById(R.id.logo_img);
        if (getContext() != null) {
            // The logo URL is the transaction's image path, then a screen-density folder, then
            // index.png; the drawable from Utils.getImageResource(txn) shows until the image
            // loads. The whole block, including the BBPS badge, is skipped when the fragment has
            // no context.
            Glide.with(getContext())
                    .load(txn.mImagePath + "/" + Utils.getScreenDensityString(getContext()) + "/" + "index.png")
                    .apply(RequestOptions.placeholderOf(ContextCompat.getDrawable(getContext(), Utils
                            .getImageResource(txn))))
                    .into(logoImage);
            if (mTransaction.isBbpsTransaction)
                bbpsImageView.setVisibility(View.VISIBLE);
        }

        TextView dateTimeTextView = (TextView) fragRoot.findViewById(R.id.date_time_value);
        dateTimeTextView.setText(Utils.getFormattedDate(getContext(), txn.createdAt));

        supportTextView = (TextView) fragRoot.findViewById(R.id.support);
        supportTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron_right_24, 0);

        notMyTxnTextView = (TextView) fragRoot.findViewById(R.id.fraud_support);
        reportIssueText = (TextView) fragRoot.findViewById(R.id.support_report_issue_txt);
        // A non-empty transaction web URL in the session swaps the support and not-my-transaction
        // rows for a single report-issue row; a null or empty URL does the reverse.
        if (OMSessionInfo.getInstance().getTransactionWebUrl() != null && !OMSessionInfo.getInstance().getTransactionWebUrl().isEmpty()) {
            notMyTxnTextView.setVisibility(View.GONE);
            supportTextView.setVisibility(View.GONE);
            reportIssueText.setVisibility(View.VISIBLE);
        } else {
            notMyTxnTextView.setVisibility(View.VISIBLE);
            supportTextView.setVisibility(View.VISIBLE);
            reportIssueText.setVisibility(View.GONE);
        }
        notMyTxnTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chevron_right_24, 0);

        // The status rows are left as laid out when the details or the status are null. An empty
        // status hides both rows. Otherwise "completed" maps to Success, "failed" to Failed, and
        // anything else, such as "processing", to Pending, all compared without case.
        if (txn != null
                && txn.transactionDetails != null
                && txn.transactionDetails.status != null) {
            if (txn != null
                    && txn.transactionDetails != null
                    && txn.transactionDetails.status != null
                    && TextUtils.isEmpty(txn.transactionDetails.status)) {
                fragRoot.findViewById(R.id.status_text).setVisibility(View.GONE);
                fragRoot.findViewById(R.id.status_val).setVisibility(View.GONE);
            } else {
                fragRoot.findViewById(R.id.status_text).setVisibility(View.VISIBLE);
                TextView statusValueText = (TextView) fragRoot.findViewById(R.id.status_val);
                statusValueText.setVisibility(View.VISIBLE);
                if (txn != null
                        && txn.transactionDetails != null
                        && txn.transactionDetails.status != null
                ) {
                    if (txn.transactionDetails.status.equalsIgnoreCase("completed")) {
                        statusValueText.setText(STATUS_SUCCESS);
                    } else if (txn.transactionDetails.status.equalsIgnoreCase("failed")) {
                        statusValueText.setText(STATUS_FAILURE);
                    } else {
                        statusValueText.setText(STATUS_PENDING);
                    }
                } else
                    statusValueText.setText(STATUS_PENDING);
            }
        }

        // With no transaction id, the id rows and the support row are hidden, even if the web-URL
        // branch above made support visible. For p2p children the id rows are hidden, but the id
        // text is still set.
        if (TextUtils.isEmpty(txn.transactionId)) {
            fragRoot.findViewById(R.id.transaction_id_text).setVisibility(View.GONE);
            fragRoot.findViewById(R.id.transaction_id_val).setVisibility(View.GONE);
            fragRoot.findViewById(R.id.divider1).setVisibility(View.GONE);
            fragRoot.findViewById(R.id.divider2).setVisibility(View.GONE);
            supportTextView.setVisibility(View.GONE);
        } else {
            TextView transactionId = fragRoot.findViewById(R.id.transaction_id_val);
            if ("p2p".equalsIgnoreCase(txn.childTransaction)) {
                fragRoot.findViewById(R.id.transaction_id_text).setVisibility(View.GONE);
                transactionId.setVisibility(View.GONE);
            }
            transactionId.setText(txn.transactionId);
        }

        // These dividers end up hidden whatever the branches above did.
        fragRoot.findViewById(R.id.divider1).setVisibility(View.GONE);
        fragRoot.findViewById(R.id.divider2).setVisibility(View.GONE);
        fragRoot.findViewById(R.id.divider3).setVisibility(View.GONE);
        TextView desc = fragRoot.findViewById(R.id.transaction_desc);
        desc.setText(txn.transactionDescription);
        // Credit transactions get their description in a fixed colour; every other type keeps the
        // layout's colour.
        if ("credit".equalsIgnoreCase(txn.transactionType))
            desc.setTextColor(Color.parseColor("#00762b"));

        // With more than one split, every key and formatted value is listed under a header pushed
        // down by margin_20. With exactly one split, only the header and that split's key are
        // shown. A null or empty array shows nothing.
        if (txn.split != null && txn.split.length > 1) {
            ViewGroup container = fragRoot.findViewById(R.id.multi_breakup_container);
            container.setVisibility(View.VISIBLE);
            final TextView breakUpText = fragRoot.findViewById(R.id.breakup_text);
            ((ViewGroup.MarginLayoutParams) breakUpText.getLayoutParams())
                    .topMargin = (int) this.getResources().getDimension(R.dimen.margin_20);
            breakUpText.setText(Utils.getBreakUpHeaderText(getContext(), txn));
            breakUpText.setVisibility(View.VISIBLE);
            for (KeyValuePair keyValuePair : txn.split) {
                View view = inflater.inflate(R.layout.om_txn_split_item, container, false);
                TextView splitText = view.findViewById(R.id.split_text);
                TextView splitValue = view.findViewById(R.id.split_value);
                splitValue.setText(getString(R.string.rs_format, Utils.getAmountInFormat(keyValuePair.value)));
                splitText.setText(keyValuePair.key);
                container.addView(view);
            }
        } else if (txn.split != null && txn.split.length == 1) {
            TextView breakUpText = fragRoot.findViewById(R.id.breakup_text);
            breakUpText.setText(Utils.getBreakUpHeaderText(getContext(), txn));
            breakUpText.setVisibility(View.VISIBLE);
            TextView breakUpVal = fragRoot.findViewById(R.id.breakup_val);
            breakUpVal.setVisibility(View.VISIBLE);
            breakUpVal.setText(txn.split[0].key);
        }
        // One shared listener serves all three rows and branches on the view id.
        supportTextView.setOnClickListener(mOnClickListener);
        notMyTxnTextView.setOnClickListener(mOnClickListener);
        reportIssueText.setOnClickListener(mOnClickListener);
    }

    /**
     * Dispatches on the clicked view's id. Inside this lambda, this is the fragment, which is why
     * it can be passed as the network callback and as the activity-result target.
     */
    private final View.OnClickListener mOnClickListener = v -> {
        int id = v.getId();
        if (id == R.id.nav_back) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.support) {
            // The blocking loader is shown only once. The client replies through onSuccess or
            // onFailure, and both of them dismiss it.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            OlaClient.getInstance(getContext()).getSupportDirection(this, mTransaction.transactionId);
        } else if (id == R.id.support_report_issue_txt){
            // Extra data for the web page: the transaction's toString, its id, its type and its
            // merchant id, with a null merchant id sent as an empty string.
            HashMap<String,String> additionalInfo=new HashMap<>();
            additionalInfo.put("TransactionData",mTransaction.toString());
            additionalInfo.put("transactionId",mTransaction.transactionId);
            additionalInfo.put("transactionType",mTransaction.transactionType.toString());
            additionalInfo.put("merchantId", Objects.requireNonNullElse(mTransaction.transactionDetails.merchantId, ""));

            Log.e("Transaction_detail",additionalInfo.toString()+OMSessionInfo.getInstance().getTransactionWebUrl());
            // Opens the base URL plus the transaction web URL with request code 306, but only when
            // that URL is set, which matches when this row is visible.
            if(OMSessionInfo.getInstance().getTransactionWebUrl()!= null && !OMSessionInfo.getInstance().getTransactionWebUrl().isEmpty()){
                Utils.startKYCWebViewActivity(requireActivity(),this,OMSessionInfo.getInstance().getBaseUrl()+OMSessionInfo.getInstance().getTransactionWebUrl()
                        ,additionalInfo,306);
            }
        }
        else if (id == R.id.fraud_support) {
            // The sheet view is built once, with a header, a message, a negative button and a
            // positive button, and then cached.
            if (mConfirmationSheetView == null)
                mConfirmationSheetView = CommonUtils
                        .getInterventionSheetView(getContext(), new BottomSheetViewBuilder()
                                .setHeader(getString(R.string.fraud_bottomsheet_header))
                                .setMessage(getString(R.string.fraud_bottomsheet_message))
                                .setButton(getString(R.string.fraud_bottomsheet_neg_btn_text), false)
                                .addButton(getString(R.string.fraud_bottomsheet_pos_btn_text), true));
            if (mConfirmationSheetView != null) {
                // The first tap creates the bottom sheet through CommonUtils and hands it this
                // listener; later taps only re-show the cached sheet.
                if (mConfirmationBottomSheet == null)
                    mConfirmationBottomSheet = CommonUtils
                            .showAsBottomSheet(getContext(), mConfirmationSheetView, mConfirmationSheetView.findViewById(R.id.cta_btn_green)
                                    , null
                                    , mConfirmationSheetView.findViewById(R.id.cta_btn_grey)
                                    , this.mOnClickListener
                                    , null);
                else mConfirmationBottomSheet.show();
            }
        } else if (id == R.id.cta_btn_grey) {
            // Reached from the fraud sheet's grey button; posts the support event tagged
            // "unauthorized".
            goToSupportPage("unauthorized");
        } else if (id == R.id.bbps_dispute_button) {
            mProgressButton.startProgress();
            // A complaint is allowed only once the waiting window has passed since createdAt. With
            // a 172,800,000 ms window, a transaction created at time T opens
            // TransactionComplaintActivity from T + 172,800,000 onward. Earlier taps show the wait
            // message with 172,800,000 / 3,600,000 = 48 as the hour count.
            if (mTransaction.createdAt + OMSessionInfo.getInstance().getMillisForComplaintRegistration() <= System.currentTimeMillis()) {
                Intent intent = new Intent(requireActivity(), TransactionComplaintActivity.class);
                intent.putExtra("paymentRefNo", mTransaction.paymentRefNo);
                intent.putExtra("uniqueBillId", mTransaction.transactionDetails.uniqueBillId);
                intent.putExtra("transaction_id", mTransaction.transactionId);
                intent.putExtra("operator_id", mTransaction.transactionDetails.operatorId);
                startActivity(intent);
            } else
                BBPSUtils.Companion.showGenericError(getContext(),
                        getResources().getString(
                                R.string.complaint_wait_header),
                        String.format(getResources().getString(R.string.complaint_wait_message),
                                (OMSessionInfo.getInstance().getMillisForComplaintRegistration()) / (60 * 60 * 1000)));
            // Both branches only start an activity or show a dialog and then return, so the
            // button's progress is stopped straight away.
            mProgressButton.stopProgress();

        }
    };

    @Override
    public void onSuccess(OlaResponse olaResponse) {
        // Handles only responses whose which is 716, and only while the fragment is attached; data
        // of any other type is ignored.
        if (isAdded() && olaResponse.which == 716) {
            if (olaResponse.data instanceof SupportDirectionResponse) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                SupportDirectionResponse directionResponse = (SupportDirectionResponse) olaResponse.data;

                // An internal_web direction with a non-empty action opens that action in a web
                // view with the response's attributes and result code -1. Any other direction
                // falls back to the support page event.
                if ("internal_web".equalsIgnoreCase(directionResponse.actionType) && !TextUtils.isEmpty(directionResponse.action)) {
                    Utils.startKYCWebViewActivity(getContext(), null, null, directionResponse.action, directionResponse.attr, -1);
                } else {
                    goToSupportPage(null);
                }
            }
        }
    }

    @Override
    public void onFailure(OlaResponse olaResponse) {
        // A failed support-direction request hides the loader and still sends the user on to the
        // support page.
        if (isAdded() && olaResponse.which == 716) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            goToSupportPage(null);
        }
    }

    /**
     * Posts a TxnSupportShowEvent for the current transaction. For p2p children, createdAt is
     * appended, so id "abc" created at 12345 becomes "abc-12345". supportType is null for plain
     * support and "unauthorized" when it comes from the fraud sheet.
     */
    private void goToSupportPage(String supportType) {
        String id = mTransaction.transactionId;
        if ("p2p".equalsIgnoreCase(mTransaction.childTransaction)) {
            id = id + "-" + mTransaction.createdAt;
        }
        EventBus.getDefault().post(new TxnSupportShowEvent(id, supportType));
    }

}
