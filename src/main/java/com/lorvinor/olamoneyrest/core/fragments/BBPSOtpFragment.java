/*
 * Runs an OTP check before a bill payment and then the payment hand-off. When the view is created
 * it asks TransactionOTPViewModel to generate an OTP for the session bill amount, blocks resend
 * for about 15 seconds, and enables Proceed only while the OTP field is complete. A successful
 * validation passes the bill amount to BBPSViewModel.startPaymentHelper, with this fragment acting
 * as the PaymentActivityInterface. As an OlaMoneyCallback it handles responses numbered 752
 * (rating details), 156 (transfer result shown in an InAppPaymentDialog) and 760 (merchant name,
 * which then opens that dialog). mP2PType, mName, mAmount and mPhotoUri are read in onCreate and
 * choose the dialog texts, logo, transfer acceptor type and analytics events.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionOTPViewModel;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.enums.FeedbackTriggerEnum;
import com.lorvinor.olamoneyrest.models.request.GenerateOTPRequest;
import com.lorvinor.olamoneyrest.models.request.TwoFAValidateOTPRequest;
import com.lorvinor.olamoneyrest.models.responses.ErrorResponse;
import com.lorvinor.olamoneyrest.models.responses.MerchantNameResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.TransferResponse;
import com.lorvinor.olamoneyrest.utils.CustomMovementMethod;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaClientHelper;
import com.lorvinor.olamoneyrest.utils.PaymentHandler;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives three kinds of events: OlaMoneyCallback network results, PaymentHandler requests for
 * its host activity, and CustomOtpTextView notifications whenever the typed OTP changes.
 */
public class BBPSOtpFragment extends Fragment implements OlaMoneyCallback, PaymentHandler.PaymentActivityInterface,
        CustomOtpTextView.OTPChangeNotifier {

    /**
     * Length of the resend block in milliseconds; blockResendOTP counts it down in one-second
     * ticks.
     */
    private static final int MAX_WAIT_TIME = 15_000;
    /**
     * How long, in milliseconds, Utils.showError keeps the "Failed to send OTP" message in
     * errorText.
     */
    private static final long TIME_INTERVAL = 4000;
    public static final String SHOW_TOOLBAR = "show_toolbar";
    public static final String P2P_TYPE = "p2p_type";
    private static final String RUPEE_SYMBOL = "\u20b9 ";
    /**
     * Sentinel values of mPhotoUri checked in sendMoneyInternal: "1" draws a letter thumbnail from
     * mName (or the default icon), "2" always uses the default icon, and any other value is
     * treated as a contact photo URI.
     */
    private static final String INFLATE_DRAWABLE = "1";
    private static final String INFLATE_IMAGE = "2";
    private static final String NAME = "name";
    private static final String URI = "uri";
    private static final String NUMBER = "number";
    private static final String OTP_REGEX = "\\d{6}";
    private static final String AMOUNT = "amount";
    public static final String ENTITY_BENEFICIARY = "beneficiary";
    public static final String TAG = BBPSOtpFragment.class.getSimpleName();

    private float mThumbTextSize;
    private float mBitmapSize;
    private OlaClient mOlaClient;
    private OMSessionInfo mOMSessionInfo;
    private String mNumber;
    private String mName;
    private String mPhotoUri;
    private boolean mShowToolbar;
    /**
     * Amount in whole units, shown as the dialog's payable amount and sent to transferAmount.
     */
    private int mAmount;
    private InAppPaymentDialog mDialog;
    private AlertDialog mProgressDialog;
    /**
     * Selects the flow: 1 and 4 use person-to-person texts and a "user" acceptor, other values use
     * merchant texts and a "merchant" acceptor, and 3 also skips the confirm step. It defaults to
     * 1 when the argument is absent.
     */
    private int mP2PType;
    private TransferResponse transferResponse;
    private double mUserBalance;
    private RatingDetailResponse mRatingDetailResponse;
    /**
     * Set to true once a 156 transfer response is shown as success or pending; the done button
     * stores it in the session and passes it to the rating launch.
     */
    private boolean mIsTxnSuccessful;
    /**
     * Beneficiary id from the arguments; the default 0 means none, and only a positive value with
     * type 4 switches the acceptor to "beneficiary".
     */
    private long mBeneficiaryId;
    private String mPhoneNumber;
    private CountDownTimer mTimer;
    private CustomOtpTextView mOtpTextView;
    private ProgressButton mProceedbutton;
    private TextView otp_resend;
    /**
     * Inline error used both when Proceed is tapped with an incomplete OTP and when validation
     * fails.
     */
    private String mErrorText = "Incorrect OTP";
    private TextView errorText;

    /**
     * Only the amount goes into the arguments, so onCreate falls back to its defaults for the
     * type, toolbar flag and beneficiary id.
     */
    public static BBPSOtpFragment newInstance(int amount) {
        BBPSOtpFragment fragment = new BBPSOtpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AMOUNT, amount);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Stores the amount, phone number, selected plan and operator in the arguments bundle under
     * their keys.
     */
    public static BBPSOtpFragment newInstance(int amount, String phoneNumber, PlanWrapper selectedPlan, Operator operator) {
        BBPSOtpFragment fragment = new BBPSOtpFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AMOUNT, amount);
        bundle.putString(NUMBER, phoneNumber);
        bundle.putParcelable("selected_plan", selectedPlan);
        bundle.putParcelable("operator_name", operator);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both view models are scoped to the activity, so other fragments in the same activity share
     * their state and LiveData.
     */
    BBPSViewModel mViewModel;
    TransactionOTPViewModel twoFAViewModel;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("amount_","BBPSOtpFragment2");
        // Seeds mAmount by truncating the session bill to an int (499.75 becomes 499); when
        // arguments exist, the AMOUNT argument replaces it, and getInt yields 0 if that key is
        // missing.
        mAmount = (int)com.lorvinor.olamoneyrest.utils.OMSessionInfo.getInstance().getBill();
        mViewModel = new ViewModelProvider(requireActivity()).get(BBPSViewModel.class);
        twoFAViewModel = new ViewModelProvider(requireActivity()).get(TransactionOTPViewModel.class);
        // FLAG_SECURE blocks screenshots and non-secure displays for the whole activity window
        // while the OTP is on screen; nothing here clears it again.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        mOMSessionInfo = OMSessionInfo.getInstance();
        mOlaClient = OlaClient.getInstance(getContext());
        mPhoneNumber = mOMSessionInfo.getPhoneNumber();
        Bundle bundle = getArguments();
        if(bundle != null) {
            mPhotoUri = bundle.getString(URI);
            mName = bundle.getString(NAME);
            mNumber = bundle.getString(NUMBER);
            mAmount = bundle.getInt(AMOUNT);
            mP2PType = bundle.getInt(P2P_TYPE, 1);
            mShowToolbar = bundle.getBoolean(SHOW_TOOLBAR, true);
            // mNumber is set from the formatted session phone number, replacing the NUMBER
            // argument read two lines earlier.
            mNumber = Utils.formatNumber(mPhoneNumber);
            mBeneficiaryId = bundle.getLong(ENTITY_BENEFICIARY, 0);
        }

        //25dp conversion
        mBitmapSize = getResources().getDisplayMetrics().density * 25;
        //12dp conversion
        mThumbTextSize = getResources().getDisplayMetrics().density * 12;
    }

    // This is the blocking timer for OTP Resend
    private void blockResendOTP() {
        // Resend stays disabled until the timer's onFinish calls showResendOTP.
        otp_resend.setEnabled(false);

        // A new timer is stored in mTimer on every call so that onDestroyView can cancel the
        // latest one.
        mTimer = new CountDownTimer(MAX_WAIT_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                    // Updates the label only while the fragment is visible, so ticks that arrive
                    // after it is hidden do not touch its views.
                    if (isVisible()) otp_resend.setText(getString(R.string.resend_otp_timer_text, millisUntilFinished / 1000));

            }

            @Override
            public void onFinish() {
                    if (isVisible()) showResendOTP();
            }
        }.start();
    }

    private void showResendOTP() {
        // Restores the plain resend label and makes it clickable again.
        otp_resend.setText(getResources().getString(R.string.otp_resend_text));
        otp_resend.setEnabled(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflaterView = inflater.inflate(R.layout.fragment_transaction_otp, container, false);

        Toolbar toolbar = inflaterView.findViewById(R.id.otp_toolbar);
        TextView headingTextView = inflaterView.findViewById(R.id.otp_heading_tv);
        TextView tnc_tv = inflaterView.findViewById(R.id.tnc_text);
         errorText = inflaterView.findViewById(R.id.errorText);
        mOtpTextView = inflaterView.findViewById(R.id.otp_tv);
        // Registers this fragment so that onOTPChanged runs on every edit and keeps Proceed in
        // step with completeness.
        mOtpTextView.setOTPChangeNotifier(this);
        otp_resend = inflaterView.findViewById(R.id.otp_resend);
        mProceedbutton = inflaterView.findViewById(R.id.otp_progress_button);

        // The toolbar arrow and the system back key both go through handleBackPress; the callback
        // is tied to the view lifecycle, so it is removed together with the view.
        toolbar.setNavigationOnClickListener(v -> handleBackPress());
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });

        // With a complete OTP, shows progress and submits validation; the answer arrives through
        // the getValidateOTPHttpStatusCode observer. With an incomplete OTP, it only shows the
        // inline error.
        mProceedbutton.setOnClickListener(v -> {
            if(mOtpTextView.isComplete()){
                mProceedbutton.startProgress();
                // Sends the typed OTP with the same fixed "ola_money", "app" and "bbps" values and
                // empty last field that send2FAOTP uses to generate it.
                TwoFAValidateOTPRequest request = new TwoFAValidateOTPRequest(
                        mOtpTextView.getText(),
                        "ola_money",
                        "app",
                        "bbps",
                        ""
                        );

                twoFAViewModel.validateOTP(request);
            }else{
                mOtpTextView.setInlineError(mErrorText);
            }
        });
        otp_resend.setOnClickListener(v ->
                startResendOTP()
        );
        // The heading shows the session phone number, which is the number the OTP request is sent
        // to.
        headingTextView.setText(requireContext().getString(R.string.otp_sent_to_text, mPhoneNumber));
        tnc_tv.setMovementMethod(CustomMovementMethod.getInstance());
        // An OTP is requested and resend is blocked each time the view is created, so recreating
        // the view also sends a fresh OTP.
        send2FAOTP();
        blockResendOTP();

        // When the view model asks to disable the UI, Proceed is turned off and any typed digits
        // are cleared; a false value changes nothing.
        twoFAViewModel.getDisableUI().observe(getViewLifecycleOwner(), disable -> {
            if(disable) {
                mProceedbutton.setEnabled(false);
                mOtpTextView.clear();
            }
        });

        // Every generate result clears the field and disables Proceed. Success shows a toast;
        // failure shows a message in errorText for TIME_INTERVAL.
        twoFAViewModel.getGenerateOTPHttpStatusCode().observe(getViewLifecycleOwner(), success -> {
            mProceedbutton.setEnabled(false);
            mOtpTextView.clear();
              if(success){
                  Utils.showCustomTextToast(getActivity(), getActivity().getString(R.string.otp_sent_successfully));
              }
              else{
                  Utils.showError(errorText,"Failed to send OTP. Please try again.", TIME_INTERVAL);
              }
        });

        // A successful validation starts the payment only if the field is still complete, so a
        // field cleared in the meantime, for example by a resend, stops it. Failure shows the
        // inline error and ends the button progress.
        twoFAViewModel.getValidateOTPHttpStatusCode().observe(getViewLifecycleOwner(), success -> {
              if(success){
                  if(mOtpTextView.isComplete()){
                      startTransaction(OMSessionInfo.getInstance().getBill());
                  }
              }else{
                  mOtpTextView.setInlineError(mErrorText);
                  mProceedbutton.stopProgress();
              }
        });

        // Fetches the wallet balance on view creation; mGetBalanceCallback only tags analytics
        // events, and on failure it also pops the back stack.
        OlaClientHelper.getBalance(mOlaClient, requireContext(), mGetBalanceCallback, new VolleyTag(null, TAG, null));
        return inflaterView;
    }

    /**
     * Pops this fragment when the parent manager has back stack entries, otherwise finishes the
     * host activity.
     */
    private void handleBackPress() {
        if(getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        } else {
            requireActivity().finish();
        }
    }
    private void send2FAOTP() {
        final boolean allowSessionExpiry = Boolean.valueOf(OMSessionInfo.getInstance().isThisCabsApp());

        // Uses the session phone number and the bill as a string; a Double bill of 250.0 is sent
        // as "250.0".
        GenerateOTPRequest request = new GenerateOTPRequest(
                mOMSessionInfo.getPhoneNumber(),
                String.valueOf(OMSessionInfo.getInstance().getBill()),
                "ola_money",
                "app",
                "bbps",
                "");

        twoFAViewModel.generateOTP(request);
    }
    @Override
    public void onOTPChanged() {
        if(mOtpTextView.isComplete()){
            mProceedbutton.setEnabled(true);
        }else{
            mProceedbutton.setEnabled(false);
        }
    }

    /**
     * Sends a new OTP and restarts the resend block, the same pair of calls made in onCreateView.
     */
    void startResendOTP() {
        send2FAOTP();
        blockResendOTP();
    }


    /**
     * Hands the bill amount to the view model with this fragment as the PaymentActivityInterface.
     * It then ends the progress and clears the used OTP, so the same code cannot be submitted
     * again from this screen.
     */
    private void startTransaction(Double billamount) {
        mViewModel.startPaymentHelper( BBPSOtpFragment.this, billamount);
        mProceedbutton.stopProgress();
        mOtpTextView.clear();
    }

    /**
     * Flattens a transfer response into a string map for analytics. A null response yields an
     * empty map, never null. String.valueOf renders null object fields as "null", while string
     * fields are stored as they are, nulls included.
     */
    public Map<String, String> getTransferData(TransferResponse transferResponse) {
        Map<String, String> attributes = new HashMap<>();
        if (transferResponse!=null) {
            attributes.put("ID", Integer.toString(transferResponse.id));
            attributes.put("amount", Integer.toString(transferResponse.amount));
            attributes.put("initiatorType", transferResponse.initiatorType);
            attributes.put("initiatorId", String.valueOf(transferResponse.initiatorOriginalId));
            attributes.put("acceptorType", transferResponse.acceptorType);
            attributes.put("acceptorId", String.valueOf(transferResponse.acceptorOriginalId));
            attributes.put("type", transferResponse.type);
            attributes.put("status", transferResponse.status);
            attributes.put("message", transferResponse.message);
            attributes.put("validUpto", String.valueOf(transferResponse.validUpto));
            attributes.put("createdAt", String.valueOf(transferResponse.createdAt));
            attributes.put("updatedAt", String.valueOf(transferResponse.updatedAt));
            attributes.put("transactionLinkId", Integer.toString(transferResponse.transactionLinkId));
        }
        Log.e("attributes", attributes.toString());
        return attributes;
    }

    /**
     * Builds and shows the payment dialog. For type 3 or when skipVerifyingUser is set, the dialog
     * opens in its progress state and the transfer starts at once; otherwise the transfer waits
     * for confirmButtonPressed.
     */
    private void sendMoneyInternal(boolean skipVerifyingUser) {
        InAppPaymentDialog.Builder dialogBuilder = new InAppPaymentDialog.Builder();
        dialogBuilder.inAppType(101);
        mNumber = Utils.formatNumber(mPhoneNumber);
        // Without a name, the number becomes the title and the subtitle is empty; with a name, the
        // name is the title and the number the subtitle.
        dialogBuilder.contactInfo(mName == null ? mNumber : mName, mName == null ? "" : mNumber);
        //Setting the default image
        int imageResource = R.drawable.icon_new_contact;
        if(this.mP2PType == 1 || this.mP2PType == 4) {
            imageResource = R.drawable.icon_new_contact;
            dialogBuilder.statusTexts(0, R.string.payment_transfer, R.string.money_transfer_success, R.string.money_not_sent, R.string.money_pending);
        } else {
            imageResource = R.drawable.icon_pay_merchant;
            dialogBuilder.statusTexts(0, R.string.payment_processing, R.string.payment_done, R.string.payment_fail, R.string.payment_pending);
        }
        // Logo precedence for a URI other than "1" or "2": contact photo, then a letter thumbnail
        // from mName, then the type's default icon.
        if (INFLATE_DRAWABLE.equals(mPhotoUri)) {
            if (!TextUtils.isEmpty(mName)) {
                dialogBuilder.merchantLogo(Utils.getPhotoSubstituteWithText(getContext(), mName.charAt(0), mBitmapSize, mThumbTextSize));
            } else {
                dialogBuilder.merchantLogo(imageResource);
            }
        } else if (INFLATE_IMAGE.equals(mPhotoUri)) {
            dialogBuilder.merchantLogo(imageResource);
        } else {
            Bitmap contactPic = null;
            // Contact photos are loaded only outside the cabs app; in the cabs app the logo falls
            // through to the letter or icon.
            if (!mOMSessionInfo.isThisCabsApp()) {
                contactPic = Utils.loadContactPhotoThumbnail(getContext(), mPhotoUri, mBitmapSize);
            }
            if (contactPic != null) {
                dialogBuilder.merchantLogo(contactPic);
            } else {
                if (!TextUtils.isEmpty(mName)) {
                    dialogBuilder.merchantLogo(Utils.getPhotoSubstituteWithText(getContext(), mName.charAt(0), mBitmapSize, mThumbTextSize));
                } else {
                    dialogBuilder.merchantLogo(imageResource);
                }
            }
        }
        if (this.mP2PType == 3 || skipVerifyingUser) {
            dialogBuilder.initialState(InAppPaymentDialog.InitialState.PROGRESS_STATE);
            startTransferNetworkCalls();
        }
        // The int amount is passed as text, so 250 is shown as "250".
        dialogBuilder.payableAmount(String.valueOf(this.mAmount));
        mDialog = dialogBuilder.create(getContext());
        mDialog.registerViewButtonEventsCallback(mViewButtonEvents);
        mDialog.show();
    }


    /**
     * Outside the cabs app it first requests feedback trigger details, which come back as a 752
     * response. It then starts the transfer, whose result comes back as a 156 response to
     * onSuccess or onFailure.
     */
    private void startTransferNetworkCalls() {
        if (mOlaClient!= null) {
            if (!mOMSessionInfo.isThisCabsApp()) {
                mOlaClient.getFeedbackTriggerDetails(FeedbackTriggerEnum.P2P, BBPSOtpFragment.this);
            }
            String tempEntity = null;
            // Chooses the acceptor and entity id. For example, type 4 with beneficiary id 42 sends
            // id "42" with acceptor "beneficiary", while type 4 with id 0 sends the phone number
            // as a "user". Only type 1 passes mName as the entity.
            String tempEntityAccept = mP2PType == 1 || mP2PType == 4 ? "user" : "merchant";
            String tempEntityId = mPhoneNumber;
            if (this.mP2PType == 1) {
                tempEntity = mName;
            }
            if (this.mP2PType == 4) {
                if (mBeneficiaryId > 0) {
                    tempEntityId = String.valueOf(mBeneficiaryId);
                    tempEntityAccept = ENTITY_BENEFICIARY;
                }
            }
            mOlaClient.transferAmount(tempEntityId, mAmount, "comment", tempEntity, tempEntityAccept, BBPSOtpFragment.this,
                    new VolleyTag(getActivity().getLocalClassName(), TAG, TAG), "");
        }
    }

    /**
     * Balance callback used both on view creation and after a successful external payment result;
     * each outcome tags the per-type load event.
     */
    private final OlaMoneyCallback mGetBalanceCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            proceedToSendMoney();
        }

        @Override
        public void onFailure(OlaResponse response) {
            proceedToSendMoney();
            getParentActivity().getSupportFragmentManager().popBackStack();
        }
    };

    /**
     * Button handlers for the payment dialog; confirm and retry both go on to
     * startTransferNetworkCalls, so each press sends another transfer request.
     */
    private InAppPaymentDialog.ViewButtonEvents mViewButtonEvents = new InAppPaymentDialog.ViewButtonEvents() {
        @Override
        public void doneButtonPressed() {
            // Records the outcome in the session and, outside the cabs app, may launch rating with
            // the stored details. It then returns result code 100 and finishes the activity when
            // one is attached.
            mOMSessionInfo.setOMTransactionDone(mIsTxnSuccessful);
            if (!mOMSessionInfo.isThisCabsApp()) {
                Utils.handleRatingLaunch(getContext(), mIsTxnSuccessful, mRatingDetailResponse);
            }
            if (getActivity() != null) {
                getActivity().setResult(100);
                getActivity().finish();
            }
        }

        @Override
        public void confirmButtonPressed() {
            String eventName = "";
            switch (mP2PType) {
                case 1:
                    eventName = "send money confirm button click event";
                    break;
                case 4:
                    eventName = "beneficiary send money confirm button click event";
                    break;
                default:
                    eventName = "send money confirm button click event for merchant";
                    break;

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
            // Puts the dialog into its restart state before sending the transfer again.
            mDialog.moveToToRestartState();
            startTransferNetworkCalls();
        }
    };

    @Override
    public void onSuccess(OlaResponse response) {
        // Responses that arrive after the fragment is detached are dropped, so the dialog and
        // views are not touched.
        if (!isAdded()) return;
        switch (response.which) {
            // Keeps the rating details only when the payload has the expected type; the done
            // button reads them later.
            case 752:{
                if (response.data instanceof RatingDetailResponse) {
                    mRatingDetailResponse = (RatingDetailResponse) response.data;
                }
                break;
            }case 156: {
                // The cast expects a TransferResponse payload for response 156.
                transferResponse = (TransferResponse) response.data;
                Log.e("transferresponse", transferResponse.toString());
                Map<String, String> transfer_attributes = getTransferData(transferResponse);
                Log.e("getAttribute", transfer_attributes.toString());

                InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                resultWrapper.isAmountDebited = true;
                if ("pending".equalsIgnoreCase(transferResponse.status) && transfer_attributes!=null) {
                    OMSessionInfo.getInstance().tagEvent("send money pending event", transfer_attributes);
                    resultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_PENDING;
                    Log.e("attributes", transfer_attributes.toString()+"pending");
                    resultWrapper.statusByLineText = transferResponse.message;
                    switch (mP2PType) {
                        case 2:
                            mOMSessionInfo.tagEvent("Pay phone number payment pending");
                            break;
                        case 3:
                            mOMSessionInfo.tagEvent("Pay payment pending");
                            break;
                        case 4:
                            mOMSessionInfo.tagEvent("send money beneficiary pending event");
                            break;
                        default:
                            // For types other than 2, 3 and 4, the generic pending event is tagged
                            // again here with the transfer attributes.
                            Log.e("attributes", transfer_attributes.toString()+"pending_d");
                            mOMSessionInfo.tagEvent("send money pending event", transfer_attributes);
                            break;
                    }
                } else {
                    if (transfer_attributes!=null){
                        OMSessionInfo.getInstance().tagEvent("send money success event", transfer_attributes);
                    }
                    resultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_SUCCESS;
                    switch (mP2PType) {
                        case 2:
                            mOMSessionInfo.tagEvent("Pay phone number payment successful");
                            break;
                        case 3:
                            mOMSessionInfo.tagEvent("Pay payment successful");
                            break;
                        case 4:
                            mOMSessionInfo.tagEvent("send money beneficiary success event");
                            break;
                        default:
                            if (transfer_attributes!=null) {
                                Log.e("attributes", transfer_attributes.toString()+"suc");
                                mOMSessionInfo.tagEvent("send money success event", transfer_attributes);
                            }

                            break;
                    }
                }
                mDialog.moveToResultState(resultWrapper);
                mIsTxnSuccessful = true;
                break;
            }
            case 760 : {
                // Closes any progress dialog, takes the fetched merchant name when one is present,
                // and opens the payment dialog in its confirm state.
                if(mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (response.data instanceof MerchantNameResponse) {
                    mOMSessionInfo.tagEvent("Pay phone number name fetched");
                    mName = ((MerchantNameResponse) response.data).name;
                }
                sendMoneyInternal(false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) return;
        switch (response.which) {
            // Uses the ErrorResponse message as the reason when present, otherwise the response
            // message. A failure_reason attribute is attached only when that reason is non-empty.
            case 156:
                InAppPaymentDialog.InAppResultWrapper resultWrapper = new InAppPaymentDialog.InAppResultWrapper();
                resultWrapper.resultState = InAppPaymentDialog.InAppResultWrapper.RESULT_STATE_FAILURE;
                resultWrapper.isAmountDebited = false;
                resultWrapper.isWriteToUsButtonShown = true;
                String reason = response.message;
                if (response.data instanceof ErrorResponse) {
                    reason = ((ErrorResponse) response.data).message;
                }
                final String failReason = reason;
                Map<String, String> attributes = null;
                if (!TextUtils.isEmpty(failReason)) {
                    attributes = new HashMap<String, String>() {{
                        put("failure_reason", failReason);
                    }};
                }
                switch (mP2PType) {
                    case 2:
                        if(attributes == null) {
                            mOMSessionInfo.tagEvent("Pay phone number payment failure");
                        } else {
                            mOMSessionInfo.tagEvent("Pay phone number payment failure", attributes);
                        }
                        break;
                    case 3:
                        if(attributes == null) {
                            mOMSessionInfo.tagEvent("Pay payment failed");
                        } else {
                            mOMSessionInfo.tagEvent("Pay payment failed", attributes);
                        }
                        break;
                    // The beneficiary event carries the amount and current wallet balance instead
                    // of a failure reason.
                    case 4:
                        mOMSessionInfo.tagEvent("send money beneficiary failure event", new HashMap<String, String>() {
                            {
                                put("send money amount attribute", "" + mAmount);
                                put("send money balance attribute", String.valueOf(mOMSessionInfo.getWalletBalance()));
                            }
                        });
                        break;
                    default:
                        break;
                }
                // After the per-type event, the generic failure event with amount and balance is
                // tagged for every type.
                mOMSessionInfo.tagEvent("send money failure event", new HashMap<String, String>() {
                    {
                        put("send money amount attribute", "" + mAmount);
                        put("send money balance attribute", String.valueOf(mOMSessionInfo.getWalletBalance()));
                    }
                });
                if (response.data instanceof ErrorResponse) {
                    resultWrapper.statusByLineText = ((ErrorResponse) response.data).message;
                } else {
                    resultWrapper.statusByLineText = response.message;
                }
                mDialog.moveToResultState(resultWrapper);
                break;
            case 760:
                // A failed name lookup still opens the payment dialog; the title then uses
                // whatever mName already holds, or the number.
                if(mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                sendMoneyInternal(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment pauses.
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Cancels the resend timer so its callbacks stop once the view is gone, then cancels
        // requests that carry this fragment's tag.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mOlaClient != null) {
            mOlaClient.cancelRequestWithTag(new VolleyTag(null, TAG, null));
        }
        super.onDestroyView();
    }

    @Override
    public FragmentActivity getParentActivity() {
        try {
            return requireActivity();
        } catch (Exception e) {
            try {
                return getActivity();
            } catch (Exception ignored) {}
        }
        return null;
    }

    @Override
    public boolean isFragmentAdded() {
        return isAdded();
    }

    /**
     * Tags a per-type "load pay success" event; types outside 1 to 4 tag nothing.
     */
    private void proceedToSendMoney() {
        switch(mP2PType) {
            case 1:
                mOMSessionInfo.tagEvent("p2p load pay success");
                break;
            case 2:
                mOMSessionInfo.tagEvent("p2p merchant load pay success");
                break;
            case 3:
                mOMSessionInfo.tagEvent("p2p merchant QR load pay success");
                break;
            case 4:
                mOMSessionInfo.tagEvent("p2p beneficiary load pay success");
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 304 with a "RazorPay_Result" extra. True fetches the balance
        // again; false resets the button and OTP field and triggers the activity's back handling.
        if(requestCode == 304&&
                data != null && data.hasExtra("RazorPay_Result")){

            boolean result = data.getBooleanExtra("RazorPay_Result", false);
            Toast.makeText(requireActivity(), result + ": Result", Toast.LENGTH_SHORT);
            if(result) {
                OlaClientHelper.getBalance(mOlaClient, getContext(), mGetBalanceCallback, new VolleyTag(null, TAG, null));
            } else {
                mProceedbutton.stopProgress();
                mOtpTextView.clear();
                getActivity().onBackPressed();
            }
        }
    }
}
