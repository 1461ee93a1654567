/*
 * Collects a one-time password for a money transfer, validates it, and then runs the transfer.
 * onCreate reads the arguments and, unless the checkbox flag is set, asks TransactionOTPViewModel
 * for an OTP right away; onCreateView wires the input, the resend countdown and the LiveData
 * observers. A successful validation calls p2pTransfer, which checks the amount, the phone number
 * and the balance, then either builds an InAppPaymentDialog through sendMoney or first offers a
 * low-balance load dialog. The static flow and data strings are read by newInstance, the
 * beneficiary observer, every OTP request and the transfer call, so the last writer decides what
 * all of them send. Transfer results come back through onSuccess and onFailure, which move the
 * dialog to its result state.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BBPSActivity;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.AddBeneficiaryVM;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest;
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.TransferResponse;
import com.lorvinor.olamoneyrest.models.responses.ValidateBeneficiaryOtp;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.PaymentHandler;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Serves as the network callback for the merchant-name, feedback-trigger and transfer requests, as
 * the host for the low-balance payment flow, and as the listener that enables the proceed button
 * once the OTP box is full.
 */
public class TransactionOtpFragment extends Fragment implements OlaMoneyCallback, PaymentHandler.PaymentActivityInterface,CustomOtpTextView.OTPChangeNotifier {

    /**
     * Static, so it is shared by every instance. onCreate sets it from the "checkbox" argument,
     * and when it is true onCreate skips the automatic OTP request, leaving send2FAOTP to the
     * beneficiary observer or the resend link.
     */
    public static Boolean check;
    TransactionOTPViewModel mViewModel;
    /**
     * Set true when the amount exceeds the balance snapshot and false otherwise; onActivityResult
     * uses it to choose between the add-money status call and a plain balance fetch.
     */
    boolean isLoadAndPAY = false;
    /**
     * Passed to every Utils.showError call in this fragment, together with errorText and the
     * message.
     */
    private static final long TIME_INTERVAL = 4000;
    private static final String TAG = "TransactionOtpFragment";
    /**
     * Resend stays disabled for this long after each OTP request, and the countdown ticks every
     * 1000 ms.
     */
    private static final int MAX_WAIT_TIME = 15000;
    private String mPhotoUri;
    private String mName;
    /**
     * Whole amount as an int; if it stays 0 or is negative, p2pTransfer only stops the button
     * progress and sends nothing.
     */
    private int mAmount = 0;
    private TextView otp_resend;
    private static final String URI = "uri";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    private static final String AMOUNT = "amount";
    private String mNumber;
    private boolean mShowToolbar;
    public static final String P2P_TYPE = "p2p_type";
    public static final String SHOW_TOOLBAR = "show_toolbar";
    /**
     * Not final; newInstance overwrites it with its type argument, so it holds whatever the latest
     * newInstance call passed.
     */
    public static String ENTITY_TYPE = "entity_type";
    /**
     * Argument key for the beneficiary id; a positive id makes startTransferNetworkCalls send to
     * that id instead of the phone number.
     */
    public static final String ENTITY_BENEFICIARY = "beneficiary";
    private String mCommentText;
    private int mP2PType;
    private long mBeneficiaryId;
    /**
     * Set in onCreate to 25 dp and 12 dp converted to pixels; at density 2.0 these are 50 px and
     * 24 px. They size the letter avatar and the contact thumbnail.
     */
    private float mBitmapSize;
    private float mThumbTextSize;
    /**
     * Phone number without spaces
     */
    private String mPhoneNumber;
    private OMSessionInfo mOMSessionInfo;
    private OlaClient mOlaClient;
    /**
     * Holds the countdown most recently started by blockResendOTP.
     */
    private CountDownTimer mTimer;
    private TextView errorText;
    private CustomOtpTextView mOtpTextView;
    private ProgressButton mProceedbutton;
    private TransferResponse transferResponse;
    /**
     * Shown while the merchant name is fetched for type 2; both the success and failure handlers
     * dismiss it when it is still showing.
     */
    private AlertDialog mProgressDialog;
    private InAppPaymentDialog mDialog;
    /**
     * Wallet balance snapshot taken in onCreate and read again only in onLoadCancelled;
     * p2pTransfer compares mAmount against it.
     */
    private double mUserBalance;
    /**
     * Set true after any transfer success response, including a pending one. doneButtonPressed
     * passes it to setOMTransactionDone and to the rating launch.
     */
    private boolean mIsTxnSuccessful;
    /**
     * Filled only by the 752 success branch, so it can still be null when Done is pressed.
     */
    private RatingDetailResponse mRatingDetailResponse;
    private AddBeneficiaryVM mAddBeneficiaryVM;
    /**
     * Puts the uri, name, number, amount and checkbox flag into the arguments, but writes model
     * and type into static fields, which affects any instance that reads flow afterwards.
     * P2P_TYPE, SHOW_TOOLBAR and ENTITY_BENEFICIARY are not set here, so onCreate uses their
     * defaults of 1, true and 0 unless the caller adds them.
     */
    public static TransactionOtpFragment newInstance(String uri, String name, String phoneNumber, int amount, String model, String type, Boolean checkornot) {
        TransactionOtpFragment fragment = new TransactionOtpFragment();
        Bundle args = new Bundle();

        args.putString(URI, uri);
        args.putString(NAME, name);
        args.putString(NUMBER, phoneNumber);
        args.putInt(AMOUNT, amount);
        args.putBoolean("checkbox", checkornot);


        fragment.setArguments(args);
        // Must be set before onCreate, because send2FAOTP in onCreate reads flow.
        flow = model;
        ENTITY_TYPE=type;

        return fragment;
    }

    private static final String RUPEE_SYMBOL = "\u20B9 ";

    /**
     * Default inline error text; it is replaced by the view model's message when one is present.
     */
    private String mErrorText = "Incorrect OTP";
    /**
     * Sentinel values of mPhotoUri: "1" draws a letter avatar, or the default icon when there is
     * no name; "2" always uses the default icon; anything else is treated as a contact photo uri.
     */
    private static final String INFLATE_DRAWABLE = "1";
    private static final String INFLATE_IMAGE = "2";
    /**
     * Extra payload sent with OTP generation, OTP validation and the transfer. It is empty, or the
     * beneficiary reference as a string once the add-beneficiary call succeeds.
     */
    private static String data = "";
    /**
     * Holds "p2p", "p2p_and_beneficiary_addition" or the model passed to newInstance.
     * startTransferNetworkCalls maps the two p2p values to "user" and every other value to
     * "merchant".
     */
    private static String flow;
    private static final String OTP_REGEX = "\\d{6}";
    /**
     * Reset to 0 in onCreate when check is false, and replaced by the reference from a successful
     * add-beneficiary response.
     */
    private Long mBeneficiaryRef;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to the activity, so their LiveData values are shared with
        // any other fragment of the same activity that asks for the same class.
        mViewModel = new ViewModelProvider(requireActivity()).get(TransactionOTPViewModel.class);

        mAddBeneficiaryVM = new ViewModelProvider(requireActivity()).get(AddBeneficiaryVM.class);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings while the OTP is
        // shown. It is set on the activity's window, and nothing in this fragment clears it.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        Bundle args = getArguments();
        if (args != null) {
            mPhotoUri = args.getString(URI);
            mName = args.getString(NAME);
            mNumber = args.getString(NUMBER);
            mAmount = args.getInt(AMOUNT);
            // When the caller gives no type, 1 is used, which selects the transfer texts and the
            // type 1 events.
            mP2PType = args.getInt(P2P_TYPE, 1);
            mShowToolbar = args.getBoolean(SHOW_TOOLBAR, true);
            // Writes the static field, so every instance sees the new value.
            check = args.getBoolean("checkbox", false);
            // Spaces are removed for validation and the transfer, and mNumber is reformatted for
            // display; for example "98765 43210" becomes mPhoneNumber "9876543210". A null or
            // empty number gives "".
            mPhoneNumber = TextUtils.isEmpty(mNumber) ? "" : mNumber.replace(" ", "");
            mNumber = Utils.formatNumber(mPhoneNumber);
            // 0 means no beneficiary, so the phone number is used as the destination.
            mBeneficiaryId = args.getLong(ENTITY_BENEFICIARY, 0);
        }
        mBitmapSize = 25.0F * getResources().getDisplayMetrics().density;
        mThumbTextSize = 12.0F * getResources().getDisplayMetrics().density;
        mOMSessionInfo = OMSessionInfo.getInstance();
        mOlaClient = OlaClient.getInstance(getContext());
        // Read once here; a later change to the wallet balance is seen only through
        // onLoadCancelled.
        mUserBalance = mOMSessionInfo.getWalletBalance();

        // When check is false, data and the beneficiary reference are reset and an OTP is
        // requested immediately with the current flow.
        if (!check) {
            data = "";
            mBeneficiaryRef=0L;
            send2FAOTP();
        }

    }

    /**
     * Builds the request from the session's phone number, the amount as text (250 becomes "250"),
     * fixed source strings, the current flow and data. The result reaches the
     * generateOTPHttpStatusCode observer in onCreateView.
     */
    private void send2FAOTP() {
        Boolean isCabsApp = OMSessionInfo.getInstance().isThisCabsApp();
        GenerateOTPRequest generateOTPRequest = new GenerateOTPRequest(mOMSessionInfo.getPhoneNumber(),String.valueOf(mAmount),"ola_money","app",flow,data);
        mViewModel.generateOTP(generateOTPRequest);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transaction_otp, container, false);

        Toolbar mToolbar = rootView.findViewById(R.id.otp_toolbar);
        TextView otp_heading_tv = rootView.findViewById(R.id.otp_heading_tv);
        TextView tnctext = rootView.findViewById(R.id.tnc_text);
        errorText = rootView.findViewById(R.id.errorText);
        mOtpTextView = rootView.findViewById(R.id.otp_tv);
        // Registers this fragment so that onOTPChanged enables proceed only while the box is
        // complete.
        mOtpTextView.setOTPChangeNotifier(this);
        otp_resend=rootView.findViewById(R.id.otp_resend);
        mProceedbutton=rootView.findViewById(R.id.otp_progress_button);
        // The toolbar arrow and the system back button both pop the parent fragment manager. The
        // back callback is bound to the view lifecycle, so it is removed together with the view.
        mToolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                getParentFragmentManager().popBackStack();
            }
        });
        // A complete OTP starts the progress state and sends a validation request with the entered
        // text, flow and data. An incomplete one shows the view model's latest message, or
        // mErrorText when there is no message.
        mProceedbutton.setOnClickListener(v -> {
            if(mOtpTextView.isComplete()) {
                mProceedbutton.startProgress();
                TwoFAValidateOTPRequest twoFAValidateOTPRequest=new TwoFAValidateOTPRequest(mOtpTextView.getText(),"ola_money","app",flow,data);
                mViewModel.validateOTP(twoFAValidateOTPRequest);
            }
            else
            {
                if (mViewModel.getMessage().getValue() != null) {
                    mErrorText = mViewModel.getMessage().getValue();
                }
                mOtpTextView.setInlineError(mErrorText);
            }
        });

        otp_resend.setOnClickListener(v -> startResendOTP());

        // The heading shows the session user's own number, which is where the OTP is sent.
        String number = mOMSessionInfo.getPhoneNumber();
        // Observed with the view lifecycle owner, so this observer is removed with the fragment's
        // view.
        mAddBeneficiaryVM.getMAddBeneficiaryResponse().observe(getViewLifecycleOwner(), mBeneficiaryRefNumber);


        otp_heading_tv.setText(getContext().getString(R.string.otp_sent_to_text, number));

        tnctext.setMovementMethod(CustomMovementMethod.getInstance());

        // Called at creation so the resend link is disabled for the first 15 seconds after the
        // initial request.
        blockResendOTP();

        // Only a true value disables proceed and clears the box; false leaves the UI as it is.
        mViewModel.getDisableUI().observe(getViewLifecycleOwner(), disable -> {
            if (disable) {
                mProceedbutton.setEnabled(false);
                mOtpTextView.clear();
            }
        });

        // Success and failure both disable proceed and clear the box, so any old code is gone;
        // typing a full code re-enables the button through onOTPChanged.
        mViewModel.getGenerateOTPHttpStatusCode().observe(getViewLifecycleOwner(), isSuccessful -> {
            mProceedbutton.setEnabled(false);
            mOtpTextView.clear();
            if (isSuccessful) {
                Utils.showCustomTextToast(getActivity(), getActivity().getString(R.string.otp_sent_successfully));
            } else {
                Utils.showError(errorText, "Failed to send OTP. Please try again.", TIME_INTERVAL);
            }
        });

        // Success goes on to p2pTransfer. Failure registers an observer on the message LiveData
        // that copies it into mErrorText, then shows mErrorText inline and stops the button
        // progress.
        mViewModel.getValidateOTPHttpStatusCode().observe(getViewLifecycleOwner(), isSuccessful -> {
            if (isSuccessful) {
                p2pTransfer();
            } else {
                mViewModel.getMessage().observe(getViewLifecycleOwner(), message -> mErrorText = message);
                mOtpTextView.setInlineError(mErrorText);
                mProceedbutton.stopProgress();
            }
        });
        return rootView;
    }


    // Observes the add-beneficiary response; OneTimeEvent makes sure each response is handled only once.
    // A successful response switches the OTP flow to p2p with beneficiary addition.
    private Observer<OneTimeEvent<NetworkStatus<ValidateBeneficiaryOtp>>> mBeneficiaryRefNumber = beneficiaryResponse -> {

        // getContentIfNotHandled returns null once the event has been consumed, so a redelivered
        // value, for example after the view is recreated, does not request another OTP.
        NetworkStatus<ValidateBeneficiaryOtp> responseNetworkStatus = beneficiaryResponse.getContentIfNotHandled();
        if(responseNetworkStatus==null){
            return;
        }
        if (responseNetworkStatus instanceof NetworkStatus.Success) {
            // peekContent returns the content that was just taken, and getBody is read only in the
            // Success branch. A reference of 4521 makes data "4521", and the OTP is requested for
            // the combined flow.
            mBeneficiaryRef = beneficiaryResponse.peekContent().getBody().beneficiaryRef;
            data = mBeneficiaryRef.toString();
            flow = "p2p_and_beneficiary_addition";
        } else {
            data = "";
            flow = "p2p";
        }
        // Both outcomes request a new OTP, so the next code matches the flow and data that
        // validation and the transfer will send.
        send2FAOTP();
    };



    @Override
    public void onOTPChanged() {
        mProceedbutton.setEnabled(mOtpTextView.isComplete());
    }

    /**
     * Requests a new OTP and then restarts the countdown, so the link is disabled again for 15
     * seconds.
     */
    void startResendOTP() {
        send2FAOTP();
        blockResendOTP();
    }
    /**
     * onTick and onFinish check isVisible, so the timer does not update the label or re-enable the
     * link while the fragment is not visible.
     */
    private void blockResendOTP() {
        otp_resend.setEnabled(false);

        mTimer = new CountDownTimer(MAX_WAIT_TIME, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isVisible()) {
                    // The label shows whole seconds by integer division; 9500 ms left reads as 9.
                    otp_resend.setText(getString(R.string.resend_otp_timer_text, millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if (isVisible()) {
                    showResendOTP();
                }
            }
        }.start();

    }

    private void showResendOTP() {
        otp_resend.setText(getResources().getString(R.string.otp_resend_text));
        otp_resend.setEnabled(true);
    }


    /**
     * Checks in order: a positive amount, a 10-digit number, not the user's own number, and enough
     * balance. Every failing check stops the button progress, and only the balance branch decides
     * between sending now and offering a load.
     */
    private void p2pTransfer() {
        if (mAmount > 0) {
            if (!TextUtils.isEmpty(mCommentText)) {
                mOMSessionInfo.tagEvent("send money comments entered event");
                mProceedbutton.stopProgress();
            }
            Utils.hideKeyboard(getActivity());
            if (!TextUtils.isEmpty(mPhoneNumber) && mPhoneNumber.length() == 10) {
                String myNumber = mOMSessionInfo.getPhoneNumber();
                // The own-number check uses contains on the session number with the formatted
                // mNumber, so it matches only when the session number contains that formatted
                // text. An empty session number skips the check.
                if (TextUtils.isEmpty(myNumber) || !myNumber.contains(mNumber)) {
                    // An int is compared with the double snapshot: with a balance of 500.0, an
                    // amount of 500 is sent and 501 opens the low-balance dialog.
                    if (mAmount <= mUserBalance) {
                        isLoadAndPAY = false;
                        // Each type tags its own click event; only type 1 attaches the amount as
                        // an attribute.
                        if (mP2PType == 1) {
                            Map<String, String> attribute = new HashMap<String, String>(){{
                                put("send money amount attribute", String.valueOf(mAmount));

                            }};
                            mOMSessionInfo.tagEvent("send money button click event", attribute);
                        }else if (mP2PType == 2) {
                            mOMSessionInfo.tagEvent("Pay phone number enter - pay click");
                        }else if (mP2PType == 3) {
                            mOMSessionInfo.tagEvent("Pay confirm clicked");
                        }else if (mP2PType == 4) {
                            mOMSessionInfo.tagEvent("send money beneficiary button click event");
                        }

                        // false keeps the preview, so the dialog waits for confirm unless the type
                        // is 3.
                        sendMoney(false);
                    } else {
                        isLoadAndPAY = true;
                        mProceedbutton.stopProgress();
                        // The low-balance dialog opens only while the OTP box is still complete;
                        // the box is then cleared, and the dialog's callbacks decide what happens
                        // next.
                        if(mOtpTextView.isComplete()) {
                            LowBalanceAlertDialogFragment lowBalanceAlertDialog = LowBalanceAlertDialogFragment.getInstance(lowBalanceDialogCallback, String.valueOf(mAmount));
                            mOtpTextView.clear();
                            lowBalanceAlertDialog.show(requireActivity().getSupportFragmentManager(), "Low Balance Fragment");
                        }
                    }
                }else {
                    Utils.showError(errorText, getString(R.string.choose_different_phone), TIME_INTERVAL);
                    mProceedbutton.stopProgress();
                }
            } else {
                Utils.showError(errorText, getString(R.string.enter_correct_phone_number), TIME_INTERVAL);
                mProceedbutton.stopProgress();
            }
        }else {
            mProceedbutton.stopProgress();
        }
    }



    /**
     * Hides the host activity's progress dialog, stops the button progress and clears the OTP, but
     * only when the host is a BaseOMActivity or a BBPSActivity; any other host is left unchanged.
     */
    private void hideProgressDialog() {
        if (requireActivity() instanceof BaseOMActivity) {
            Log.e("response", "hideProgressDialogtrue");
            ((BaseOMActivity) requireActivity()).hideProgressDialog();
            mProceedbutton.stopProgress();
            mOtpTextView.clear();
        }else if (requireActivity() instanceof BBPSActivity) {
            Log.e("response", "hideProgressDialogtrue");
            ((BBPSActivity) requireActivity()).hideProgressDialog();
            mProceedbutton.stopProgress();
            mOtpTextView.clear();
        }
    }



    /**
     * Load success or enough balance sends at once with no preview. Load failure pops the screen.
     * Cancel re-reads the wallet balance, sends if it now covers the amount, otherwise pops the screen.
     */
    private LowBalanceAlertDialogFragment.LowBalanceDialogCallback lowBalanceDialogCallback = new LowBalanceAlertDialogFragment.LowBalanceDialogCallback() {
        @Override
        public void onLoadSuccessful() {
            proceedToSendMoney();
        }

        @Override
        public void onLoadFailed() {
            getParentActivity().getSupportFragmentManager().popBackStack();
        }

        @Override
        public void onLoadCancelled() {
            mUserBalance = mOMSessionInfo.getWalletBalance();
            // sendMoney(false) keeps the preview here, unlike load success, which skips it.
            // mUserBalance is also updated, so later checks use the new balance.
            if (mUserBalance >= mAmount){
                sendMoney(false);
            } else {
                getParentActivity().getSupportFragmentManager().popBackStack();
            }
        }

        @Override
        public void onAlreadyHadEnoughAmount() {
            proceedToSendMoney();
        }

        @Override
        public boolean isActivityFullScreen() {
            return false;
        }
    };

    /**
     * Tags the load-success event for the current type, then sends with the preview skipped, so
     * the dialog opens in the progress state and the transfer starts at once.
     */
    private void proceedToSendMoney() {
        if (mP2PType == 1) {
            mOMSessionInfo.tagEvent("p2p load pay success");
        }else if(mP2PType == 3)
            mOMSessionInfo.tagEvent("p2p merchant QR load pay success");
        else if(mP2PType == 2)
            mOMSessionInfo.tagEvent("p2p merchant load pay success");
        else if(mP2PType == 4)
            mOMSessionInfo.tagEvent("p2p beneficiary load pay success");
        sendMoney(true);
    }

    /**
     * Returns a new map on every call, empty when the response is null. Object fields go through
     * String.valueOf, so a null field becomes "null", and int fields go through Integer.toString.
     */
    public Map<String, String> getTransferData(TransferResponse transferResponse) {
        Map<String, String> attributes = new HashMap<>();

        if (transferResponse != null) {

            attributes.put("ID",Integer.toString(transferResponse.id));
            attributes.put("amount",Integer.toString(transferResponse.amount));
            attributes.put("initiatorType",transferResponse.initiatorType);
            attributes.put("initiatorId",String.valueOf(transferResponse.initiatorOriginalId));
            attributes.put("acceptorType",transferResponse.acceptorType);
            attributes.put("acceptorId",String.valueOf(transferResponse.acceptorOriginalId));
            attributes.put("type",transferResponse.type);
            attributes.put("status",transferResponse.status);
            attributes.put("message",transferResponse.message);
            attributes.put("validUpto",String.valueOf(transferResponse.validUpto));
            attributes.put("createdAt",String.valueOf(transferResponse.createdAt));
            attributes.put("updatedAt",String.valueOf(transferResponse.updatedAt));
            attributes.put("transactionLinkId",Integer.toString(transferResponse.transactionLinkId));

        }

        Log.e("attributes" ,attributes.toString());
        return attributes;
    }

    /**
     * Type 2 first shows a progress dialog and fetches the merchant name; the 760 branches of
     * onSuccess and onFailure dismiss that dialog and call sendMoneyInternal(false), so the
     * skipPreview value given here is not carried into them. Without a client, or for any other
     * type, the dialog is built directly.
     */
    private void sendMoney(boolean skipPreview) {

        if (mP2PType == 2) {
            mProgressDialog = LollipopAlertDialog.showProgressDialogWithMessage(getContext(),getString(R.string.fetching_merchant_details));
            if (mOlaClient == null) {
                sendMoneyInternal(skipPreview);
            }else {
                mOlaClient.getMerchantNameFromPhoneNumber(mPhoneNumber, this);
            }
        }else {
            sendMoneyInternal(skipPreview);
        }

    }
    /**
     * Builds the payment dialog: contact line, status texts, logo and amount. It starts the
     * transfer immediately or waits for confirm, then registers the button callbacks and shows the
     * dialog.
     */
    private void sendMoneyInternal(boolean skipPreview) {

        InAppPaymentDialog.Builder builder = new InAppPaymentDialog.Builder();
        builder.inAppType(101);
        mNumber = Utils.formatNumber(mNumber);
        String name = mName;
        // With no name, the formatted number is the title and the second line is empty; otherwise
        // the name is the title and the number goes below it.
        builder.contactInfo(name == null ? mNumber : name, name == null ? "": mNumber);
        int icon = R.drawable.icon_new_contact;
        // Types 1 and 4 use the transfer texts and the new-contact icon; every other type uses the
        // payment texts and the merchant icon.
        if (mP2PType == 1 || mP2PType == 4) {
            builder.statusTexts(0,R.string.payment_transfer,R.string.money_transfer_success,R.string.money_not_sent, R.string.money_pending);
        } else {
            icon = R.drawable.icon_pay_merchant;
            builder.statusTexts(0,R.string.payment_processing,R.string.payment_done, R.string.payment_fail,R.string.payment_pending);
        }
        if (INFLATE_DRAWABLE.equals(mPhotoUri)) {
            if (!TextUtils.isEmpty(mName)) {
                builder.merchantLogo(Utils.getPhotoSubstituteWithText(getContext(), mName.charAt(0), mBitmapSize, mThumbTextSize));
            }else {
                builder.merchantLogo(icon);
            }
        } else if (INFLATE_IMAGE.equals(mPhotoUri)) {
            builder.merchantLogo(icon);
        } else {
            Bitmap photo = null;
            // The contact thumbnail is loaded only when isThisCabsApp() is false; otherwise photo
            // stays null and the letter avatar or the icon is used.
            if (!mOMSessionInfo.isThisCabsApp()) {
                photo = Utils.loadContactPhotoThumbnail(getContext(), mPhotoUri,mBitmapSize);
            }
            if (photo != null) {
                // contact photo found
                builder.merchantLogo(photo);
            }
            else if (!TextUtils.isEmpty(mName)) {
                // substitute with the first letter of the name
                builder.merchantLogo(Utils.getPhotoSubstituteWithText(getContext(), mName.charAt(0), mBitmapSize, mThumbTextSize));
            } else {
                // no image available. inflate with default profile pic.
                builder.merchantLogo(icon);
            }
        }
        // Scan and pay or a skipped preview start the transfer right away
        if (mP2PType == 3 || skipPreview) {
            builder.initialState(InAppPaymentDialog.InitialState.PROGRESS_STATE);
            // Otherwise the dialog opens in its default state and the transfer waits for
            // confirmButtonPressed.
            startTransferNetworkCalls();
        }
        builder.payableAmount(String.valueOf(mAmount));

        mDialog = builder.create(getContext());
        // Registered before show so that the confirm, retry, cancel and done buttons reach
        // mViewButtonEvents.
        mDialog.registerViewButtonEventsCallback(mViewButtonEvents);
        mDialog.show();
    }

    /**
     * Done records the outcome, launches the rating flow when isThisCabsApp() is false, sets
     * result 100 and finishes the activity. Confirm and retry both start a new transfer request
     * after changing the dialog state, and cancel only dismisses the dialog.
     */
    private InAppPaymentDialog.ViewButtonEvents mViewButtonEvents = new InAppPaymentDialog.ViewButtonEvents() {
        @Override
        public void doneButtonPressed() {
            mOMSessionInfo.setOMTransactionDone(mIsTxnSuccessful);
            if (!mOMSessionInfo.isThisCabsApp()) {
                Utils.handleRatingLaunch(getContext(), mIsTxnSuccessful, mRatingDetailResponse);
            }
            if(getActivity()!=null)
            {
                getActivity().setResult(100);
                getActivity().finish();
            }
        }

        @Override
        public void confirmButtonPressed() {
            String eventName;
            if(mP2PType==1) {
                eventName = "send money confirm button click event";
            } else if(mP2PType==4) {
                eventName = "beneficiary send money confirm button click event";
            } else {
                eventName = "send money confirm button click event for merchant";
            }
            mOMSessionInfo.tagEvent(eventName);
            mDialog.moveToProgressState();
            startTransferNetworkCalls();
        }

        @Override
        public void cancelButtonPressed() {
            mDialog.dismiss();
        }

        @Override
        public void retryButtonPressed() {
            mDialog.moveToToRestartState();
            startTransferNetworkCalls();
        }
    };

    /**
     * Sends the feedback-trigger request when isThisCabsApp() is false; its response fills
     * mRatingDetailResponse. It then sends the transfer, tagged with TAG so that onDestroyView can
     * cancel it. Nothing is sent when the client is null.
     */
    private void startTransferNetworkCalls() {
        if (mOlaClient != null) {
            if (!mOMSessionInfo.isThisCabsApp()) {
                mOlaClient.getFeedbackTriggerDetails(FeedbackTriggerEnum.P2P, this);
            }
            String destinationEntity;
            if (Objects.equals(flow, "p2p") || Objects.equals(flow, "p2p_and_beneficiary_addition")) {
                destinationEntity = "user";
            } else {
                destinationEntity = "merchant";
            }
            String destinationId = mPhoneNumber;
            // Only type 1 sends the contact name as the customer name; every other type sends
            // null.
            String customerName = mP2PType == 1 ? mName : null;

            // A beneficiary id overrides both fields: flow "p2p" with id 0 sends to the phone
            // number as "user", while id 77 sends to "77" as "beneficiary".
            if (mBeneficiaryId > 0) {
                destinationId = String.valueOf(mBeneficiaryId);
                destinationEntity = "beneficiary";
            }

            mOlaClient.transferAmount(destinationId, mAmount,"comment", customerName, destinationEntity,
                    this, new VolleyTag(getActivity().getLocalClassName(), TAG, TAG),data);
        }
    }


    @Override
    public void onSuccess(OlaResponse response) {
        // Responses that arrive after the fragment is detached are ignored, so nothing touches the
        // views or the dialog.
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            case 760: {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The name is taken only when the data has the expected type; in either case the
                // dialog is built with the preview.
                if (response.data instanceof MerchantNameResponse) {
                    mOMSessionInfo.tagEvent("Pay phone number name fetched");
                    mName = ((MerchantNameResponse) response.data).name;
                }
                sendMoneyInternal(false);
                break;
            }
            case 156: {
                // Any status other than "pending", compared case-insensitively, is shown as
                // success; "PENDING" is pending. isAmountDebited is true in both cases.
                transferResponse = (TransferResponse) response.data;
                Log.e("transferresponse",transferResponse.toString());
                Map<String, String> attribute = getTransferData(transferResponse);
                Log.e("getAttribute",attribute.toString());
                InAppPaymentDialog.InAppResultWrapper mResultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                mResultWrapper.isAmountDebited = true;
                if ("pending".equalsIgnoreCase(transferResponse.status) && attribute != null) {
                    // sending event with order status as pending
                    if (mP2PType == 2 || mP2PType == 3 || mP2PType == 4)
                        OMSessionInfo.getInstance().tagEvent("send money pending event", attribute);
                    mResultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING;
                    Log.e("attributes" ,attribute.toString() + "pending");
                    mResultWrapper.statusByLineText = transferResponse.message;
                    if (mP2PType == 4)
                        mOMSessionInfo.tagEvent("send money beneficiary pending event");
                    else if (mP2PType == 2)
                        mOMSessionInfo.tagEvent("Pay phone number payment pending");
                    else if (mP2PType == 3)
                        mOMSessionInfo.tagEvent("Pay payment pending");
                    else {
                        Log.e("attributes" ,attribute.toString() + "pending_d");
                        mOMSessionInfo.tagEvent("send money pending event", attribute);
                    }
                }else {
                    // send event with order status as success
                    if(attribute != null && (mP2PType == 2 || mP2PType == 3 || mP2PType == 4))
                        OMSessionInfo.getInstance().tagEvent("send money success event", attribute);
                    mResultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS;
                    mResultWrapper.statusByLineText = transferResponse.message;
                    mResultWrapper.mmessage = transferResponse.message; //for success
                    if (mP2PType == 4)
                        mOMSessionInfo.tagEvent("send money beneficiary success event");
                    else if (mP2PType == 2)
                        mOMSessionInfo.tagEvent("Pay phone number payment successful");
                    else if (mP2PType == 3)
                        mOMSessionInfo.tagEvent("Pay payment successful");
                    else {
                        if(attribute != null ) {
                            Log.e("attributes",attribute.toString() +"suc");
                            mOMSessionInfo.tagEvent("send money success event", attribute);
                        }
                    }
                }
                mDialog.moveToResultState(mResultWrapper);
                // Set even for a pending result, so Done reports the transaction as done.
                mIsTxnSuccessful = true;
                break;
            }
            case 752: {
                if (response.data instanceof RatingDetailResponse) {
                    mRatingDetailResponse = (RatingDetailResponse) response.data;
                }
                break;
            }
        }
    }



    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            case 760: {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // merchant name could not be fetched; continue without it

                sendMoneyInternal(false);
                break;
            }
            case 156: {

                // The message comes from an ErrorResponse body, or else from the response itself;
                // an empty message makes attributes null, so types 2 and 3 tag their events
                // without a reason.
                String message = null;
                if (response.data instanceof ErrorResponse) {
                    message = ((ErrorResponse) response.data).message;
                } else {
                    message = response.message;
                }
                String finalMessage = message;
                Map<String, String> attributes = TextUtils.isEmpty(message) ? null : new HashMap<String, String>(){{
                    put("failure_reason", finalMessage);
                }};
                // Type 4 tags its own failure event with the amount and the current wallet
                // balance; every type then tags the generic failure event with the same two
                // values.
                if (mP2PType == 4) {
                    mOMSessionInfo.tagEvent("send money beneficiary failure event", new HashMap<String, String>(){{
                        put("send money amount attribute", ""+mAmount);
                        put("send money balance attribute", String.valueOf(mOMSessionInfo.getWalletBalance()));
                    }});
                }else if (mP2PType == 2) {
                    if (attributes == null) {
                        mOMSessionInfo.tagEvent("Pay phone number payment failure");
                    }else {
                        mOMSessionInfo.tagEvent("Pay phone number payment failure", attributes);
                    }
                }else if (mP2PType == 3) {
                    if (attributes == null) {
                        mOMSessionInfo.tagEvent("Pay payment failed");
                    }else {
                        mOMSessionInfo.tagEvent("Pay payment failed", attributes);
                    }
                }
                OMSessionInfo.getInstance().tagEvent("send money failure event", new HashMap<String, String>(){{
                    put("send money amount attribute", ""+mAmount);
                    put("send money balance attribute", String.valueOf(mOMSessionInfo.getWalletBalance()));
                }});
                InAppPaymentDialog.InAppResultWrapper mResultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                mResultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE;
                mResultWrapper.isAmountDebited = false;
                mResultWrapper.isWriteToUsButtonShown = true;
                // A String body is preferred as the status line over the derived message. The
                // result shows the write-to-us button and reports that no amount was debited.
                mResultWrapper.statusByLineText = response.data instanceof String ? (String) response.data : message;
                mDialog.moveToResultState(mResultWrapper);
                break;
            }
        }
    }


    /**
     * Hides the keyboard whenever the fragment pauses, such as when the payment dialog or another
     * screen takes focus.
     */
    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
    }

    /**
     * Cancels requests tagged with TAG before the view is destroyed; the transfer and balance
     * calls in this fragment use that tag.
     */
    @Override
    public void onDestroyView() {
        if (mOlaClient != null) {
            mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        }
        super.onDestroyView();
    }
    /**
     * requireActivity throws when the fragment is detached, so callers of this method must run
     * while it is attached.
     */
    @Override
    public FragmentActivity getParentActivity() {
        return requireActivity();
    }

    @Override
    public boolean isFragmentAdded() {
        return isAdded();
    }

    /**
     * Handles only request code 304 and reads a boolean result extra that defaults to false. On
     * success, the load-and-pay path asks for the add-money status using the stored transaction
     * id, and other paths fetch the balance; both end in mGetBalanceCallback. A false result stops
     * progress, clears the box and goes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==304){
            if(data!=null && data.hasExtra("RazorPay_Result")){
                boolean status = data.getBooleanExtra("RazorPay_Result",false);
                Toast.makeText(requireActivity(), status+": Result",Toast.LENGTH_SHORT);
                if(status){
                    if(isLoadAndPAY) {
                        mOlaClient.getAddMoneyJuspayStatus(OMSessionInfo.getInstance().getTransactionIdForPostpaid(), mGetBalanceCallback, new VolleyTag(null, TAG, null));
                    }
                    else {
                        OlaClientHelper.getBalance(mOlaClient, getContext(), mGetBalanceCallback, new VolleyTag(null, TAG, null));
                    }
                } else {
                    mProceedbutton.stopProgress();
                    mOtpTextView.clear();
                    getActivity().onBackPressed();
                }
            }
        }
    }
    /**
     * Sending proceeds whether the status or balance call succeeds or fails.
     */
    private final OlaMoneyCallback mGetBalanceCallback = new OlaMoneyCallback() {
        // Neither branch updates mUserBalance; both send with the preview skipped.
        @Override
        public void onSuccess(OlaResponse response) {
            proceedToSendMoney();
        }
        @Override
        public void onFailure(OlaResponse response) {
            proceedToSendMoney();
        }
    };
}
