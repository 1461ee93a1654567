/*
 * Shows a payment as a modal dialog that moves through a confirm screen, a processing screen and a
 * result screen, with an optional status-polling phase between the last two. Builder gathers
 * amounts, texts and logo sources, and its create method builds the dialog. The dialog's init
 * inflates the layout, binds the views and applies the starting state. Each state change queues
 * show or hide steps through addToAnimate and runs them with AnimationUtil.startAnimations, or
 * applies them at once when not animating. Caller callbacks are held by weak reference, and
 * polling status comes in through setPollingStatus and is read by pollRunnable.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.utils.AnimationUtil;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Back press and outside taps cannot close it (see init). It closes through its own cancel and
 * done buttons, or through pollRunnable when the caller reports it is no longer shown.
 */
public class InAppPaymentDialog extends Dialog {
    /**
     * Builder's default type, so callers get it by not calling inAppType. The three type values
     * pick labels, rows and byline texts in the state methods.
     */
    private static final int PAY_TYPE = 100;
    public static final int TRANSFER_TYPE =101;
    public static final int BANK_TRANSFER_TYPE =102;
    /**
     * Created only when polling starts in moveToResultState and null before that, which
     * stopPolling checks for.
     */
    private Handler mPollHandler;

    private AnimationUtil mAnimationUtil;
    private TextView mContactNameTextView;
    private TextView mContactNumberTextView;

    private TextView mAmountPayableValueTextView;
    private TextView mAmountPayableLabelTextView;

    private TextView mStatusTextView;
    private TextView mStatusByLineTextView;

    private TextView mTransactionIdValueTextView;


    private TextView mBalanceTextView;
    private TextView mPromoStatusTextView;
    private HorizontalProgressBar mProgressBar;

    private Button mConfirmButton;
    private Button mDoneButton;

    private RelativeLayout mBalanceContainer;
    private RelativeLayout mTransactionIdContainer;
    private RelativeLayout mAmountPayableContainer;
    private TextView mWriteToUsButton;
    private LinearLayout mWriteToUsButtonContainer;
    private Button mRetryButton;
    private RelativeLayout mCancelButton;

    private View mPollingProgressView;
    private TextView mpollingTimeTxt;

    private RelativeLayout mTransferAmountContainer;
    private TextView mTransferValueTextView;
    private TextView mTransferLabelTextView;

    private RelativeLayout mFeeContainer;
    private TextView mFeeValueTextView;

    /**
     * Callbacks are weak references, so the dialog does not keep its caller alive. A caller that
     * holds no other reference to its listener stops receiving events once that listener is
     * collected.
     */
    private WeakReference<ViewButtonEvents> wViewButtonEvents;
    private WeakReference<PollingEvents> wPollingEvents;
    private Button mViewReceiptButton;

    private int mInAppType;
    private InitialState mInitialState;
    @DrawableRes
    private int mMerchantLogoResId;
    private BitmapDrawable mMerchantLogoDrawable;
    private String mMerchantLogoImageUrl;
    private Bitmap mMerchantLogoBitmap;
    private String mBBPSImageUrl;
    /**
     * String resource ids shown in the status label for each state. Defaults come from Builder and
     * can be replaced through statusTexts.
     */
    private int mInitialStatusTextResId,
            mProcessingStatusTextResId,
            mSuccessStatusTextResId,
            mPendingStatusTextResId,
            mFailureStatusTextResId;

    private TextView mBeneficiaryStatus;

    private String mContactName;
    private String mContactNumber;
    private String mPromoStatusText;
    private String mAmount;
    private String mFee;
    private String mTransferAmount;

    /**
     * Polling length and step in seconds: pollRunnable ticks every 1000 ms, checks status on every
     * second tick, and stops waiting after 60 seconds.
     */
    public static final int POLL_DURATION=60;
    public static final int POLL_INTERVAL=2;
    public static final String POLLING_FAILURE ="Failed";
    public static final String POLLING_COMPLETED ="Completed";
    public static final String POLLING_PENDING ="Pending";
    /**
     * Starts as Pending. The caller moves it to Completed or Failed through setPollingStatus, and
     * pollRunnable sets Completed whenever it ends polling. It is compared case-insensitively
     * everywhere.
     */
    private String mPollingStatus=POLLING_PENDING;

    /**
     * Transaction id being polled. It is copied from the pending result that started polling, then
     * passed to each poll request and to the success or timeout result.
     */
    private String mPollTransactionId;

    private WeakReference<StateCallback> wStateCallback;

    /**
     * One listener shared by every button, dispatching on view id. The registered
     * ViewButtonEvents, if still alive, hears of the press before the dialog reacts.
     */
    private View.OnClickListener mButonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewButtonEvents viewButtonEvents = null;
            if (wViewButtonEvents != null && wViewButtonEvents.get() != null) {
                viewButtonEvents = wViewButtonEvents.get();
            }
            int i = view.getId();
            if (i == R.id.in_app_ola_confirm_button) {
                if (viewButtonEvents != null) {
                    viewButtonEvents.confirmButtonPressed();
                }
                // Disabled after the callback so further taps cannot fire confirmButtonPressed
                // again.
                mConfirmButton.setEnabled(false);
            } else if (i == R.id.in_app_cancel_button) {
                if (viewButtonEvents != null) {
                    viewButtonEvents.cancelButtonPressed();
                }
                // closeDialog drops the button and state callbacks before dismissing, so those are
                // not notified after this.
                closeDialog();
            } else if (i == R.id.in_app_ola_done_button) {
                if (viewButtonEvents != null) {
                    viewButtonEvents.doneButtonPressed();
                }
                closeDialog();
            } else if (i == R.id.in_app_write_to_us_button) {
                try {
                    // The mail target comes from a string resource parsed as a URI. NEW_TASK lets
                    // startActivity run even when the dialog's context is not an Activity.
                    Intent writeToUsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getContext().getString(R.string.ofs_mail_id)));
                    writeToUsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(writeToUsIntent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the send intent, a toast is shown instead of the
                    // exception escaping.
                    Utils.showCustomTextToast(getContext(), getContext().getString(R.string.no_mail_app));
                }
            } else if (i == R.id.in_app_ola_retry_button) {
                if (viewButtonEvents != null) {
                    viewButtonEvents.retryButtonPressed();
                }
            }
            else if (i == R.id.view_receipt_button) {
                // Uses the callback set by registerBBPSDetailCallback, which closeDialog does not
                // clear.
                if (wTxnDetailButtonEvent != null && wTxnDetailButtonEvent.get() != null) {
                    wTxnDetailButtonEvent.get().viewDetailPressed();
                }
            }
        }
    };


    // Ticks once a second; asks for a status update every POLL_INTERVAL seconds until POLL_DURATION has passed.
    private Runnable pollRunnable = new Runnable() {
        // Tick counter kept on this single runnable instance across runs. It is incremented at the
        // end of every run that does not return early.
        int secondsPassed=0;

        @Override
        public void run() {
            PollingEvents pollingEvents=null;
            if(wPollingEvents!=null)
                pollingEvents=wPollingEvents.get();
            // If the caller reports the dialog is no longer shown, polling and the dialog are both
            // cancelled and no further tick is posted, which ends the loop.
            if(pollingEvents!=null&& !pollingEvents.isDialogShown()){
                pollingEvents.cancelPolling();
                InAppPaymentDialog.this.cancel();
                return;
            }
            // Countdown label: shows 60 on the first tick, 59 on the next, and so on.
            if(mpollingTimeTxt!=null)
                mpollingTimeTxt.setText(String.valueOf(POLL_DURATION-secondsPassed));

            // Odd ticks inside the window only reschedule. Even ticks, and any tick past 60, fall
            // through to the status checks: with POLL_INTERVAL 2, ticks 0, 2, ..., 60 check, and
            // tick 61 is the first past the window. A status reported by the caller is acted on at
            // the next checking tick.
            if(secondsPassed<= POLL_DURATION&&secondsPassed%POLL_INTERVAL!=0) {
                mPollHandler.postDelayed(this, 1000);

            } else if(isTransactionSuccessful()){
                // Setting Completed first makes moveToResultState treat this as the end of
                // polling, so it hides the polling view and drops the byline.
                mPollingStatus = POLLING_COMPLETED;
                InAppResultWrapper resultWrapper = new InAppResultWrapper();
                resultWrapper.resultState = InAppResultWrapper.RESULT_STATE_SUCCESS;
                resultWrapper.transactionId = mPollTransactionId;
                resultWrapper.isAmountDebited = true;
                moveToResultState(resultWrapper);
            }
            else if(isTransactionFailed()){
                mPollingStatus = POLLING_COMPLETED;
                InAppResultWrapper resultWrapper = new InAppResultWrapper();
                resultWrapper.resultState = InAppResultWrapper.RESULT_STATE_FAILURE;
                resultWrapper.isWriteToUsButtonShown = true;
                moveToResultState(resultWrapper);

            }
            else if(secondsPassed> POLL_DURATION){
                mPollingStatus = POLLING_COMPLETED;
                InAppResultWrapper resultWrapper = new InAppResultWrapper();
                resultWrapper.resultState = InAppResultWrapper.RESULT_STATE_PENDING;
                resultWrapper.transactionId = mPollTransactionId;
                moveToResultState(resultWrapper);

            }
            else{
                // Still pending inside the window: request a fresh status, then come back in one
                // second.
                if (pollingEvents != null) {
                    pollingEvents.pollForStatusUpdate(mPollTransactionId);
                }

                mPollHandler.postDelayed(this, 1000);
            }
            secondsPassed++;
        }
    };

    private WeakReference<TxnDetailButtonEvent> wTxnDetailButtonEvent;


    /**
     * Reachable only through Builder.create. It copies the builder values and builds the view at
     * once, so the dialog is ready before show is called.
     */
    private InAppPaymentDialog(Context context, Builder builder) {
        super(context);
        this.mInAppType = builder.inAppType;
        this.mInitialState = builder.initialState;

        this.mMerchantLogoResId = builder.merchantLogoResId;
        this.mMerchantLogoDrawable=builder.merchantLogoDrawable;
        this.mMerchantLogoImageUrl=builder.merchantLogoImageUrl;
        this.mMerchantLogoBitmap=builder.merchantLogoBitmap;
        this.mBBPSImageUrl=builder.bbpsImageUrl;

        this.mInitialStatusTextResId = builder.initialStatusTextResId;
        this.mProcessingStatusTextResId = builder.processingStatusTextResId;
        this.mSuccessStatusTextResId = builder.successStatusTextResId;
        this.mFailureStatusTextResId = builder.failureStatusTextResId;
        this.mPendingStatusTextResId = builder.pendingStatusTextResId;

        this.mContactName = builder.contactName;
        this.mContactNumber = builder.contactNumber;
        this.mPromoStatusText = builder.promoStatusText;
        this.mAmount = builder.amount;
        this.mFee = builder.fee;
        this.mTransferAmount = builder.transferAmount;



        init();
    }

    public void init() {
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.in_app_master_layout);
        Window window = getWindow();
        if(window!=null) {
            window.setWindowAnimations(android.R.style.Animation_Dialog);
            // Transparent window background, so the default dialog frame does not show around the
            // layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Neither outside taps nor back press close the dialog; the buttons and pollRunnable are
        // the only ways out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        ImageView BBPSImageView = findViewById(R.id.bbps_image);
        // Only whether the BBPS URL is empty is used here; nothing is loaded from it. INVISIBLE
        // keeps the image's space in the layout.
        if((!TextUtils.isEmpty(mBBPSImageUrl))){
            BBPSImageView.setVisibility(View.VISIBLE);
        }
        else{
            BBPSImageView.setVisibility(View.INVISIBLE);
        }


        ImageView merchantLogoImageView = findViewById(R.id.in_app_merchant_logo);
        // An empty logo URL is replaced by a string that cannot load, so Glide's request fails and
        // the placeholder stays on screen.
        String imageUrl = (TextUtils.isEmpty(mMerchantLogoImageUrl) ? "NON_URL_FOR_FAILURE" : mMerchantLogoImageUrl);
        Drawable placeHolderImage = null;
        // Placeholder priority is a bitmap, then a BitmapDrawable, then the resource id, which
        // Builder defaults to its stock logo.
        if (mMerchantLogoBitmap != null) {
            placeHolderImage = new BitmapDrawable(getContext().getResources(), mMerchantLogoBitmap);
        } else if (mMerchantLogoDrawable != null) {
            placeHolderImage = mMerchantLogoDrawable;
        } else {
            placeHolderImage = ContextCompat.getDrawable(getContext(), mMerchantLogoResId);
        }
        Glide.with(merchantLogoImageView)
                .load(imageUrl)
                .apply(RequestOptions.placeholderOf(placeHolderImage))
                .into(merchantLogoImageView);

        mAnimationUtil = new AnimationUtil(getContext());

        mContactNameTextView = (TextView) findViewById(R.id.in_app_contact_name);
        mContactNumberTextView = (TextView) findViewById(R.id.in_app_contact_number);

        mAmountPayableValueTextView = (TextView) findViewById(R.id.in_app_payable_amount_value);
        mAmountPayableLabelTextView = (TextView) findViewById(R.id.in_app_payable_amount_label);

        mStatusTextView = (TextView) findViewById(R.id.in_app_status_label);
        mStatusByLineTextView = (TextView) findViewById(R.id.in_app_byline_text);
        mTransactionIdValueTextView = (TextView) findViewById(R.id.in_app_invoice_no_value);
        mBalanceTextView = (TextView) findViewById(R.id.in_app_balance_amount_value);

        mProgressBar = (HorizontalProgressBar) findViewById(R.id.in_app_indeterminate_progress_bar);
        mPromoStatusTextView = (TextView) findViewById(R.id.promo_code_status_text);

        mConfirmButton = (Button) findViewById(R.id.in_app_ola_confirm_button);
        mDoneButton = (Button) findViewById(R.id.in_app_ola_done_button);
        mCancelButton = (RelativeLayout) findViewById(R.id.in_app_cancel_button);
        mRetryButton = (Button) findViewById(R.id.in_app_ola_retry_button);
        mTransactionIdContainer =(RelativeLayout) findViewById(R.id.in_app_invoice_no_container);
        mWriteToUsButton = (TextView) findViewById(R.id.in_app_write_to_us_button);
        mWriteToUsButtonContainer = (LinearLayout) findViewById(R.id.in_app_write_to_us_button_container);

        mBalanceContainer=(RelativeLayout)findViewById(R.id.in_app_balance_amount_container);

        mAmountPayableContainer= (RelativeLayout) findViewById(R.id.in_app_payable_amount_container);

        mPollingProgressView=findViewById(R.id.polling_progress_layout);
        mpollingTimeTxt=findViewById(R.id.polling_time_txt);

        mTransferAmountContainer =(RelativeLayout)findViewById(R.id.in_app_transfer_amount_container);
        mTransferValueTextView = (TextView) findViewById(R.id.in_app_transfer_amount_value);
        mTransferLabelTextView = (TextView) findViewById(R.id.in_app_transfer_amount_label);

        mFeeContainer =(RelativeLayout)findViewById(R.id.in_app_fee_amount_container);
        mFeeValueTextView = (TextView) findViewById(R.id.in_app_fee_amount_value);

        mViewReceiptButton = findViewById(R.id.view_receipt_button);
        mBeneficiaryStatus = findViewById(R.id.beneficiary_status_tv);

        // All tappable views share mButonClickListener, which tells them apart by id.
        mConfirmButton.setOnClickListener(mButonClickListener);
        mCancelButton.setOnClickListener(mButonClickListener);
        mDoneButton.setOnClickListener(mButonClickListener);
        mWriteToUsButton.setOnClickListener(mButonClickListener);
        mRetryButton.setOnClickListener(mButonClickListener);
        mViewReceiptButton.setOnClickListener(mButonClickListener);

        // PROGRESS_STATE skips the confirm screen and applies the processing look without
        // animation. RESULT_STATE takes neither branch, leaving the layout's defaults until
        // moveToResultState is called.
        if (mInitialState == InitialState.NORMAL_STATE) {
            moveToInitialState();
        } else if (mInitialState == InitialState.PROGRESS_STATE) {
            moveToProgressState(false);
        }

    }

    /**
     * Replaces any earlier listener, which is kept only weakly.
     */
    public void registerViewButtonEventsCallback(ViewButtonEvents events) {
        wViewButtonEvents = new WeakReference<>(events);

    }

    /**
     * Clears whichever listener is registered; the argument is not compared.
     */
    public void unregisterViewButtonEventsCallbak(ViewButtonEvents events) {
        if (wViewButtonEvents != null) {
            wViewButtonEvents.clear();
        }
        wViewButtonEvents = null;

    }

    /**
     * A registered PollingEvents is what lets a pending result with a transaction id start polling
     * in moveToResultState.
     */
    public void registerPollingEventsCallback(PollingEvents events){
        wPollingEvents = new WeakReference<PollingEvents>(events);
    }

    /**
     * The caller's report on the polled transaction. pollRunnable treats Completed as success and
     * Failed as failure on its next checking tick, ignoring case.
     */
    public void setPollingStatus(String status){
        this.mPollingStatus=status;
    }


    public void registerBBPSDetailCallback(TxnDetailButtonEvent events) {
        wTxnDetailButtonEvent = new WeakReference<>(events);

    }

    /**
     * Returns the dialog to a processing look without the animation queue or StateCallback. It
     * shows the processing text without an icon and hides every action button, keeping cancel as
     * invisible space. It also hides the result rows and shows the amount row and progress bar.
     * The amount is set as the raw string here.
     */
    public void moveToToRestartState() {

        mStatusTextView.setText(mProcessingStatusTextResId);
        mStatusTextView.setCompoundDrawables(null,null,null,null);
        mStatusByLineTextView.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(mPromoStatusText))
            mPromoStatusTextView.setVisibility(View.VISIBLE);

        mConfirmButton.setVisibility(View.GONE);
        mDoneButton.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.INVISIBLE);
        mRetryButton.setVisibility(View.GONE);
        mAmountPayableValueTextView.setText(mAmount);
        // BANK_TRANSFER_TYPE and every other type both get the payable label; only TRANSFER_TYPE
        // differs.
        if (mInAppType == TRANSFER_TYPE){
            mAmountPayableLabelTextView.setText(R.string.text_amount);
        }
        else if(mInAppType == BANK_TRANSFER_TYPE){
            mAmountPayableLabelTextView.setText(R.string.amount_payable);
        }
        else {
            mAmountPayableLabelTextView.setText(R.string.amount_payable);

        }

        mTransactionIdContainer.setVisibility(View.GONE);
        mWriteToUsButtonContainer.setVisibility(View.GONE);
        mBalanceContainer.setVisibility(View.GONE);

        mAmountPayableContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Confirm screen: the status text is set but hidden, and the confirm button is the action.
     */
    private void moveToInitialState() {
        mStatusTextView.setText(mInitialStatusTextResId);
        mProgressBar.setVisibility(View.GONE);
        mStatusTextView.setVisibility(View.GONE);
        mConfirmButton.setVisibility(View.VISIBLE);
        mContactNameTextView.setText(mContactName);
        mContactNumberTextView.setText(mContactNumber);
        // amount_edit_text formats the builder's amount, which is "0" unless payableAmount was
        // called.
        mAmountPayableValueTextView.setText(getContext().getResources().getString(R.string.amount_edit_text, mAmount));
        if (mInAppType == TRANSFER_TYPE){
            mAmountPayableLabelTextView.setText(R.string.text_amount);
        }
        else if (mInAppType == BANK_TRANSFER_TYPE) {
            // Transfer and fee rows appear only for non-empty values. Builder defaults both to
            // "0", so they show unless an empty string was passed.
            if (!TextUtils.isEmpty(mTransferAmount)) {
                mTransferAmountContainer.setVisibility(View.VISIBLE);
                mTransferValueTextView.setText(getContext().getString(R.string.amount_edit_text, mTransferAmount));
            }
            if (!TextUtils.isEmpty(mFee)) {
                mFeeContainer.setVisibility(View.VISIBLE);
                mFeeValueTextView.setText(getContext().getString(R.string.amount_edit_text, mFee));
            }
        }

        if (!TextUtils.isEmpty(mPromoStatusText)) {
            mPromoStatusTextView.setVisibility(View.VISIBLE);
            mPromoStatusTextView.setText(mPromoStatusText);
        }


    }

    public void moveToProgressState(){
        moveToProgressState(true);

    }

    /**
     * With animate false, visibility is applied at once, which init uses; the public overload
     * animates. Every path hides the contact number and confirm button, shows the processing text
     * and progress bar, and makes cancel invisible.
     */
    private void moveToProgressState(boolean animate) {
        // When the confirm screen was skipped, moveToInitialState never filled these texts, so
        // they are filled here.
        if (mInitialState == InitialState.PROGRESS_STATE) {
            mContactNameTextView.setText(mContactName);
            mContactNumberTextView.setText(mContactNumber);
            mAmountPayableValueTextView.setText(getContext().getResources().getString(R.string.amount_edit_text, mAmount));
            mFeeValueTextView.setText(getContext().getString(R.string.amount_edit_text, mFee));
            if (!TextUtils.isEmpty(mPromoStatusText) && mPromoStatusTextView.getVisibility() != View.VISIBLE) {
                mPromoStatusTextView.setVisibility(View.VISIBLE);
                mPromoStatusTextView.setText(mPromoStatusText);
            }
        }
        addToAnimate(animate, 101, mContactNumberTextView);

        if (mInAppType == TRANSFER_TYPE) {
            // Transfers fold the number into the name line: name A and number 98 give "A (98)".
            // With one of them empty the other is shown alone, and with both empty the name line
            // is hidden.
            if (!TextUtils.isEmpty(mContactName) && !TextUtils.isEmpty(mContactNumber)) {
                mContactNameTextView.setText(mContactName + " (" + mContactNumber + ")");
            } else if (TextUtils.isEmpty(mContactName) && TextUtils.isEmpty(mContactNumber)) {
                addToAnimate(animate, 101, mContactNameTextView);
            } else if (TextUtils.isEmpty(mContactName)) {
                mContactNameTextView.setText(mContactNumber);
            } else if (TextUtils.isEmpty(mContactNumber)) {
                mContactNameTextView.setText(mContactName);
            }
        }
        else if (mInAppType == BANK_TRANSFER_TYPE) {
            // Bank transfers show the transfer amount in the payable row and hide the separate
            // transfer and fee rows.
            mAmountPayableValueTextView.setText(getContext().getResources().getString(R.string.amount_edit_text, mTransferAmount));
            addToAnimate(animate, 101, mTransferAmountContainer);
            addToAnimate(animate, 101, mFeeContainer);
        }
        else{
            addToAnimate(animate, 101, mContactNameTextView);
        }
        mStatusTextView.setText(mProcessingStatusTextResId);
        addToAnimate(animate, 100, mStatusTextView);
        mProgressBar.setVisibility(View.VISIBLE);
        addToAnimate(animate, 105, mConfirmButton);
        mCancelButton.setVisibility(View.INVISIBLE);
        // Runs what this method queued through addToAnimate; with animate false this method queued
        // nothing.
        mAnimationUtil.startAnimations(null);
        StateCallback callback = null;
        if (wStateCallback != null) {
            callback = wStateCallback.get();
        }
        if (callback != null) {
            callback.progressStateShown();
        }
    }

    /**
     * Animated form of the result switch.
     */
    public void moveToResultState(InAppResultWrapper result) {
        moveToResultState(result, true);
    }

    /**
     * May run more than once: first with a pending result that starts polling, then again from
     * pollRunnable with the final outcome. The result's fields decide which rows and buttons
     * change, and result.statusByLineText may be overwritten before it is shown.
     */
    public void moveToResultState(InAppResultWrapper result, boolean animate) {

        mProgressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(result.transactionId)) {
            mTransactionIdValueTextView.setText(result.transactionId);
            addToAnimate(animate, 100, mTransactionIdContainer);
        }
        // A wallet balance replaces the payable row with the balance row.
        if (!TextUtils.isEmpty(result.walletBalance)) {
            addToAnimate(animate, 101, mAmountPayableContainer);
            mBalanceTextView.setText(getContext().getResources()
                    .getString(R.string.amount_edit_text, result.walletBalance));
            addToAnimate(animate, 100, mBalanceContainer);
        }

        // Only debited results relabel amounts. PAY_TYPE turns the payable row into amount paid.
        // BANK_TRANSFER_TYPE shows the builder's amount as the amount transferred, shows the fee
        // row and hides the payable row. TRANSFER_TYPE changes nothing here.
        if (result.isAmountDebited){
            if (mInAppType == PAY_TYPE) {
                mAmountPayableLabelTextView.setText(R.string.amount_paid);
                if (!TextUtils.isEmpty(mAmount)) {
                    mAmountPayableValueTextView.setText(getContext().getString(R.string.amount_edit_text, mAmount));
                }
            } else if (mInAppType == BANK_TRANSFER_TYPE) {
                mTransferLabelTextView.setText(R.string.amount_transferred);
                if (!TextUtils.isEmpty(mAmount)) {
                    mTransferValueTextView.setText(getContext().getString(R.string.amount_edit_text, mAmount));
                }
                addToAnimate(animate, 100, mTransferAmountContainer);
                addToAnimate(animate, 100, mFeeContainer);
                addToAnimate(animate, 101, mAmountPayableContainer);
            }
             }

        if (result.isWriteToUsButtonShown) {
            addToAnimate(animate, 100, mWriteToUsButtonContainer);
        }

        // Retry comes with a visible cancel; otherwise the done button is the exit. The visibility
        // check stops a second result call after polling from queuing the done button again.
        if (result.isRetryButtonShown) {
            addToAnimate(animate, 100, mRetryButton);
            mCancelButton.setVisibility(View.VISIBLE);
        } else {
            mRetryButton.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.INVISIBLE);
            if (mDoneButton.getVisibility() != View.VISIBLE) {
                addToAnimate(animate, 104, mDoneButton);
            }
        }

        // The polling view is hidden only once polling has ended, so the pending call that starts
        // polling keeps it.
        if(mPollingProgressView.getVisibility() == View.VISIBLE && mPollingStatus.equalsIgnoreCase(POLLING_COMPLETED)) {
            addToAnimate(animate, 101, mPollingProgressView);
        }

        switch (result.resultState) {
            case InAppResultWrapper.RESULT_STATE_SUCCESS:
                mStatusTextView.setText(mSuccessStatusTextResId);
                mStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tick_24, 0, 0, 0);
                mWriteToUsButtonContainer.setVisibility(View.GONE);
                // After polling, success shows no byline.
                if(mPollingStatus.equalsIgnoreCase(POLLING_COMPLETED))
                    result.statusByLineText=null;
                break;
            case InAppResultWrapper.RESULT_STATE_PENDING:
                // Polling needs a registered PollingEvents reference and a transaction id. Without
                // either, the pending text is final at once.
                if(wPollingEvents!=null&&!TextUtils.isEmpty(result.transactionId)) {
                    // Polling already ended, by timeout or by the caller, so this is the final
                    // pending screen. PAY_TYPE shows pending_description as the byline; other
                    // types show none.
                    if(mPollingStatus.equalsIgnoreCase(POLLING_COMPLETED)){
                        if(mInAppType==PAY_TYPE){
                            result.statusByLineText = getContext().getString(R.string.pending_description);
                        }
                        else{
                            result.statusByLineText = null;
                        }
                        mStatusTextView.setText(mPendingStatusTextResId);
                    }
                    else {
                        // Starting polling: show the countdown view, remember the id, and show
                        // processing texts chosen by type.
                        addToAnimate(animate, 100, mPollingProgressView);
                        mPollTransactionId = result.transactionId;
                        mStatusTextView.setText(mProcessingStatusTextResId);
                        if (mInAppType == BANK_TRANSFER_TYPE) {
                            result.statusByLineText = getContext().getString(R.string.processing_transfer);
                        } else {
                            result.statusByLineText = getContext().getString(R.string.processing_recharge_description);
                        }


                        // A new Handler binds to the calling thread's Looper, so this must run on
                        // a Looper thread such as the UI thread. The post runs the first tick
                        // right away.
                        mPollHandler = new Handler();
                        mPollHandler.post(pollRunnable);
                    }
                }
                else{
                    mStatusTextView.setText(mPendingStatusTextResId);
                }

                mStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_pending_tick, 0, 0, 0);
                break;
            case InAppResultWrapper.RESULT_STATE_FAILURE:
                mStatusTextView.setText(mFailureStatusTextResId);
                mStatusTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_failed_tick, 0, 0, 0);
                // After polling ends, non-PAY failures drop the byline; PAY_TYPE keeps whatever
                // the result carried.
                if(mPollingStatus.equalsIgnoreCase(POLLING_COMPLETED)&&mInAppType!=PAY_TYPE){
                    result.statusByLineText=null;
                }
                break;
        }
        // A resultState matching none of the three constants leaves the status label unchanged,
        // but the byline and buttons are still updated.
        handleStatusByLineText(animate, result.statusByLineText);
        mAnimationUtil.startAnimations(null);
        StateCallback callback = null;
        if (wStateCallback != null) {
            callback = wStateCallback.get();
        }
        if (callback != null) {
            callback.resultStateShown();
        }
    }

    /**
     * An empty or null byline hides the view; otherwise the text and line count are set and the
     * view is shown.
     */
    private void handleStatusByLineText(boolean animate, String statusByLineText) {
        if (!TextUtils.isEmpty(statusByLineText)) {
            setStatusByLineText(statusByLineText);
            addToAnimate(animate, 100, mStatusByLineTextView);
        } else {
            addToAnimate(animate, 101, mStatusByLineTextView);
        }
    }
    /**
     * Sizes the byline to its text. It measures the text width with a Paint at the view's text
     * size, divides by the dialog's width minus padding, and rounds up. Example: text 500 px wide
     * with 200 px available gives 500/200 = 2 with remainder 100, so 3 lines. If the decor view is
     * not yet measured, the available width is not positive and the line count is left as it was.
     */
    private void setStatusByLineText(String statusByLineText) {

        mStatusByLineTextView.setText(statusByLineText);
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(mStatusByLineTextView.getTextSize());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(statusByLineText, 0, statusByLineText.length(), bounds);
        int width = bounds.width();
        if (getWindow() != null) {
            int availableWidth = getWindow().getDecorView().getMeasuredWidth() - mStatusByLineTextView.getPaddingLeft() - mStatusByLineTextView.getPaddingRight();
            if (availableWidth > 0) {
                int requiredLines = (width / availableWidth) + ((width % availableWidth == 0) ? 0 : 1);
                mStatusByLineTextView.setLines(Math.max(1, requiredLines));
            }
        }
    }

    /**
     * Either queues the change in AnimationUtil or, when not animating, applies its end state
     * directly. Types 100, 102 and 104 make the views VISIBLE; any other type, such as the 101 and
     * 105 used here, makes them GONE.
     */
    private void addToAnimate(boolean animate, int transitionAnimationType, View... views) {
        if (animate) {
            mAnimationUtil.addAnimationToQueue(transitionAnimationType, views);
        } else {
            if (transitionAnimationType == 100 || transitionAnimationType == 104 || transitionAnimationType == 102) {
                for (View view : views) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                for (View view : views) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Same as the private form but passes a duration to the queue; the duration is ignored when
     * not animating.
     */
    public void addToAnimate(boolean animate, int transitionAnimationType, int duration, View... views) {
        if (animate) {
            mAnimationUtil.addAnimationToQueue(transitionAnimationType, duration, views);
        } else {
            if (transitionAnimationType == 100 || transitionAnimationType == 104 || transitionAnimationType == 102) {
                for (View view : views) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                for (View view : views) {
                    view.setVisibility(View.GONE);
                }
            }

            }
    }



    /**
     * Drops the button and state callbacks before dismissing, so no later event reaches them.
     * Polling is not stopped here; stopPolling does that.
     */
    private void closeDialog() {
        if (wViewButtonEvents != null) {
            wViewButtonEvents.clear();
        }
        wViewButtonEvents = null;
        if (wStateCallback != null) {
            wStateCallback.clear();
        }
        wStateCallback = null;
        dismiss();
    }

    /**
     * Tells the caller to stop its polling and removes every pending tick; a null token makes
     * removeCallbacksAndMessages clear the handler's whole queue. Before polling starts the
     * handler is null and only the caller is told.
     */
    public void stopPolling(){
        PollingEvents pollingEvents=null;
        if(wPollingEvents!=null)
            pollingEvents=wPollingEvents.get();
        if(pollingEvents!=null)
            pollingEvents.cancelPolling();

        if(mPollHandler!=null)
            mPollHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Case-insensitive match on the same literal as POLLING_COMPLETED, so "completed" from the
     * caller also counts as success.
     */
    private boolean isTransactionSuccessful(){
        return "Completed".equalsIgnoreCase(mPollingStatus);
    }

    private boolean isTransactionFailed(){
        return "Failed".equalsIgnoreCase(mPollingStatus);
    }

    /**
     * Result passed to moveToResultState, whose switch compares resultState against the three
     * constants below.
     */
    public static class InAppResultWrapper {
        public static final int RESULT_STATE_SUCCESS = 100;
        public static final int RESULT_STATE_PENDING = 101;
        public static final int RESULT_STATE_FAILURE = 103;

        public int resultState;
        public boolean isRetryButtonShown;
        public boolean isWriteToUsButtonShown;
        public String statusByLineText;
        public String transactionId;
        public String walletBalance;
        public String mmessage;
        public String amountPaid;
        /**
         * Drives the paid or transferred relabelling in moveToResultState; pollRunnable sets it
         * for polled successes.
         */
        public boolean isAmountDebited;
    }

    /**
     * Implemented by the caller and called from the shared click listener. Cancel and done are
     * followed by closing the dialog.
     */
    public interface ViewButtonEvents {
        void confirmButtonPressed();
        void cancelButtonPressed();
        void doneButtonPressed();
        void retryButtonPressed();
    }

    public interface TxnDetailButtonEvent {
        void viewDetailPressed();
    }

    /**
     * Notified after the progress or result state has started its animations.
     */
    public interface StateCallback {
        void progressStateShown();
        void resultStateShown();
    }

    /**
     * Chosen in Builder; init applies only NORMAL_STATE and PROGRESS_STATE.
     */
    public enum InitialState {
        NORMAL_STATE,
        PROGRESS_STATE,
        RESULT_STATE
    }

    /**
     * Collects configuration with defaults: pay type, confirm screen first, stock logo and texts,
     * and amounts of "0".
     */
    public static final class Builder {
        private int inAppType = PAY_TYPE;
        private InitialState initialState = InitialState.NORMAL_STATE;
        @DrawableRes
        private int merchantLogoResId = R.drawable.logo_ola_money_black;
        private BitmapDrawable merchantLogoDrawable;
        private String merchantLogoImageUrl;
        private Bitmap merchantLogoBitmap;
        private String bbpsImageUrl;

        private int initialStatusTextResId = R.string.connecting_ola;
        private int processingStatusTextResId = R.string.processing_payment;
        private int successStatusTextResId = R.string.recharge_done;
        private int failureStatusTextResId = R.string.recharge_fail;
        private int pendingStatusTextResId = R.string.payment_done;
        private int pendingStatusDescriptionTextResId = R.string.pending_description_utility_payment;
        private int processingStatusDescTextResId = R.string.processing_recharge_description;


        private String contactName;
        private String contactNumber;
        private String promoStatusText;
        private String amount = "0";
        private String fee="0";
        private String transferAmount="0";

        public Builder() {
        }

        public Builder inAppType(int inAppType) {
            this.inAppType = inAppType;
            return this;
        }

        public Builder merchantLogo(String merchantLogo) {
            this.merchantLogoImageUrl = merchantLogo;
            return this;
        }

        public Builder merchantLogo(@DrawableRes int merchantLogo) {
            this.merchantLogoResId = merchantLogo;
            return this;
        }

        public Builder merchantLogo(BitmapDrawable merchantLogo) {
            this.merchantLogoDrawable = merchantLogo;
            return this;
        }

        public Builder merchantLogo(Bitmap merchantLogo) {
            this.merchantLogoBitmap = merchantLogo;
            return this;
        }

        public Builder bbpsLogo(String bbpsLogo){
            this.bbpsImageUrl = bbpsLogo;
            return this;
        }

        public Builder pendingStatusDescription(@StringRes int pendingStatusUtilityTextResId){
            this.pendingStatusDescriptionTextResId = pendingStatusUtilityTextResId;
            return this;
        }

        /**
         * Each id replaces its default only when Utils.isValid accepts it, so a caller can
         * override some texts and keep the others.
         */
        public Builder statusTexts(@StringRes int initialStatusTextResId, @StringRes int processingStatusTextResId, @StringRes int successStatusTextResId, @StringRes int failureStatusTextResId, @StringRes int pendingStatusTextResId) {
            if (Utils.isValid(initialStatusTextResId)) {
                this.initialStatusTextResId = initialStatusTextResId;
            }
            if (Utils.isValid(processingStatusTextResId)) {
                this.processingStatusTextResId = processingStatusTextResId;
            }
            if (Utils.isValid(successStatusTextResId)) {
                this.successStatusTextResId = successStatusTextResId;
            }
            if (Utils.isValid(failureStatusTextResId)) {
                this.failureStatusTextResId = failureStatusTextResId;
            }
            if (Utils.isValid(pendingStatusTextResId)) {
                this.pendingStatusTextResId = pendingStatusTextResId;
            }
            return this;
        }

        public Builder promoStatusText(@Nullable String promoStatusText) {
            this.promoStatusText = promoStatusText;
            return this;
        }

        /**
         * Both values feed the contact lines; for TRANSFER_TYPE the progress state merges them.
         */
        public Builder contactInfo(@NonNull String contactName, @NonNull String contactNumber) {
            this.contactName = contactName;
            this.contactNumber = contactNumber;
            return this;
        }

        public Builder payableAmount(@NonNull String amount) {
            this.amount = amount;
            return this;
        }

        public Builder feeAmount(@NonNull String fee) {
            this.fee = fee;
            return this;
        }

        /**
         * For bank transfers this fills the transfer row on the confirm screen and the payable row
         * during processing.
         */
        public Builder transferAmount(@NonNull String amount) {
            this.transferAmount = amount;
            return this;
        }

        public Builder initialState(InitialState initialState) {
            this.initialState = initialState;
            return this;
        }

        /**
         * Returns null when context is null, so callers must check the result.
         */
        public InAppPaymentDialog create(Context context) {
            return context != null ? new InAppPaymentDialog(context, this) : null;
        }
    }
}
