/*
 * Runs the mobile prepaid recharge and postpaid bill-pay screen on top of CircleUtilityFragment,
 * supplying operator lists, plan requests, titles and analytics keys to the shared flow. Payment
 * starts in startPaymentWithNetworkCalls, which checks operator and circle and then asks the
 * activity-shared BBPSViewModel to fetch a bill. The bill-detail result reaches
 * mUtilityBillObserver, which either navigates onward or starts fetching charges. The charge
 * result reaches mBillChargeObserver, which hands it to the fragment tagged
 * CircleUtilityFragment.TAG. savedPayment2FAType carries the 2FA type from the first step to the
 * last.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.CircleUtilityActivity;
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel;
import com.lorvinor.olamoneyrest.models.KeyValue;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.BillChargeResponse;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.UtilityBillDetailResponse;
import com.lorvinor.olamoneyrest.utils.BBPSUtils;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;
import com.lorvinor.olamoneyrest.utils.Payment2FAType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobileFragment  extends CircleUtilityFragment {

    /**
     * Argument keys shared by newInstanceForRecharge, which writes them, and onCreate, which reads
     * them back.
     */
    private static final String NUMBER = "number";
    private static final String OPERATOR = "operator";
    private static final String PROCEED_RECHARGE = "proceed_recharge";
    public static final String TAG = "MobileFragment";
    /**
     * Each onCreate assigns it from the activity's ViewModelProvider, so all fragments in one
     * activity use the same BBPSViewModel.
     */
    private BBPSViewModel mViewModel;
    private FragmentActivity mActivity;
    /**
     * Set in onCreate from the NUMBER argument, or an empty string when the argument is absent.
     */
    String phoneNumber;
    private FragmentManager fragmentManager;
    /**
     * Filled only by the prepaid branch of getOperatorList; it keeps whatever list was returned
     * last.
     */
    List<Operator> values;
    /**
     * Written on every startPaymentWithNetworkCalls call and read later by mBillChargeObserver, so
     * the charges step uses the 2FA type of the most recent payment attempt.
     */
    Payment2FAType savedPayment2FAType;

    /**
     * A missing number or a non-mobile type is only logged, and the fragment is still created with
     * those arguments.
     */
    public static MobileFragment newInstance(String languages,String number, String operator, String amount, RechargeTypeEnum type) {
        if (TextUtils.isEmpty(number)) {
            OlaLog.e(TAG, "Mobile number is null but mobile fragment was launched", new IllegalArgumentException("Mobile number is null but mobile fragment was launched"));
        }
        if (type != RechargeTypeEnum.TYPE_MOBILE_RECHARGE && type != RechargeTypeEnum.TYPE_MOBILE_BILL) {
            OlaLog.e(TAG, "Mobile fragment launched with wrong type", new IllegalArgumentException("Mobile fragment launched with wrong type : " + type.name()));
        }

        MobileFragment fragment = new MobileFragment();
        fragment.setArguments(getInitialArgument(languages,number, operator, amount, type));
        return fragment;
    }

    private Observer<OneTimeEvent<NetworkStatus<BillChargeResponse>>> mBillChargeObserver = new Observer<OneTimeEvent<NetworkStatus<BillChargeResponse>>>() {
        @Override
        public void onChanged(OneTimeEvent<NetworkStatus<BillChargeResponse>> networkStatusOneTimeEvent) {
            // A status that is neither Success nor Error, including null, is ignored.
            NetworkStatus<BillChargeResponse> status = networkStatusOneTimeEvent.getContentIfNotHandled();
            if (status instanceof NetworkStatus.Success) {
                BillChargeResponse billChargeResponse = status.getBody();

                // If no fragment with that tag is in the activity's manager, a successful charge
                // response is dropped without any message.
                CircleUtilityFragment fragment = (CircleUtilityFragment) requireActivity().getSupportFragmentManager().findFragmentByTag(CircleUtilityFragment.TAG);
                if (fragment != null) {
                    fragment.BottomSheetFetchCharges(getContext(), billChargeResponse, mSelectedPlan.getRechargeAmount(), mSelectedOperator, savedPayment2FAType);
                }

            }else if(status instanceof NetworkStatus.Error){
                // Uses the server's error message when present, otherwise a fixed fallback text.
                BBPSUtils.Companion.showGenericError(getContext(), "Error Occurred", status.getError().message != null ? status.getError().message : "We are unable to fetch bill at this moment");
            }
        }
    };


    private Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>> mUtilityBillObserver = new Observer<OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>>>() {
        @Override
        public void onChanged(OneTimeEvent<NetworkStatus<UtilityBillDetailResponse>> mUtilityBillEvent) {

            // Returning here happens before getContentIfNotHandled is called, so while the payment
            // dialog is shown the event is left unread rather than consumed.
            if (mViewModel.getMPaymentDialogShown()) {
                return;
            }

            NetworkStatus<UtilityBillDetailResponse> currentNetworkStatus = mUtilityBillEvent.getContentIfNotHandled();
            if (currentNetworkStatus instanceof NetworkStatus.Success) {
                    // Operators that support bill fetch move to the next screen. Others go
                    // straight to charges only when the plan amount is positive. With an amount of
                    // 0, nothing happens.
                    if (mSelectedOperator != null) {
                        if (mSelectedOperator.supportsFetchBill()) {
                            mViewModel.launchScreen(R.id.action_operator_details_entered);
                        } else if (mSelectedPlan.getRechargeAmount() > 0) {
                            mViewModel.startFetchingCharges(mSelectedPlan.getRechargeAmount(), mSelectedPromoCode, true);
                        }
                    }
            } else if (currentNetworkStatus instanceof NetworkStatus.Error) {
                // The fallback text applies only when getError() is null.
                BBPSUtils.Companion.showGenericError(getContext(), "Operation Failed", currentNetworkStatus.getError() != null ? currentNetworkStatus.getError().message : "Unable to get Bill Id");
            }
        }
    };


    /**
     * Observers are tied to the view lifecycle, so they detach when the view is destroyed.
     * mViewModel is already set because onCreate runs before onViewCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel.getMUtilityBillDetailResponse().observe(getViewLifecycleOwner(), mUtilityBillObserver);
        mViewModel.getMBillChargeResponse().observe(getViewLifecycleOwner(), mBillChargeObserver);
    }

    /**
     * With proceedRecharge true, the new fragment starts payment from onCreate using the stored
     * plan and operator.
     */
    public static MobileFragment newInstanceForRecharge(boolean proceedRecharge, String mobileNumber,
                                                        PlanWrapper mSelectedPlan, Operator operator) {
        MobileFragment fragment = new MobileFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(PROCEED_RECHARGE, proceedRecharge);
        bundle.putString(NUMBER, mobileNumber);
        bundle.putParcelable("selected_plan", mSelectedPlan);
        bundle.putParcelable(OPERATOR, operator);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays while
        // this fragment's activity is shown.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        phoneNumber = getArguments().getString(NUMBER, "");
        mViewModel = new ViewModelProvider(requireActivity()).get(BBPSViewModel.class);

        if (getParentActivity() != null) {
            this.mActivity = getParentActivity();
        }

        // The payment here starts during onCreate, before any view exists, with 2FA disabled and
        // the type fixed to PREPAID_RECHARGE.
        if (getArguments() != null && getArguments().getBoolean(PROCEED_RECHARGE, false)) {
            startPaymentWithNetworkCalls(getArguments().getParcelable("selected_plan"),
                    getArguments().getParcelable(OPERATOR), false, Payment2FAType.PREPAID_RECHARGE);
        }
    }

    @Override
    protected String getActionBarTitle() {
        return this.getString(isPrepaid() ? R.string.title_recharge : R.string.title_bill_pay);
    }

    @Override
    protected boolean isPrepaid() {
        // mType comes from the superclass and decides the prepaid and postpaid branches across
        // this class.
        return mType == RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
    }

    @Override
    protected List<Operator> getOperatorList() {
        if (isPrepaid())
            {
                return values=OperatorUtils.getMobilePrepaidOperators(getContext());
            }
        else
            {
                return OperatorUtils.getMobilePostpaidOperators(getContext());
            }

    }

    /**
     * Cancels any earlier plan request carrying the same tag and empties the category map before
     * asking again, so old and new plan results do not mix. No request is sent when no operator is
     * selected or mOlaClient is null.
     */
    @Override
    protected void makePlanRequest() {
        if (mSelectedOperator == null) {
            return;
        }
        if (mOlaClient != null) {
            mOlaClient.cancelRequestWithTag(new VolleyTag(null, null, "plan_request_tag"));
            if (mPlanCategoryMap == null) {
                mPlanCategoryMap = new LinkedHashMap<>();
            } else {
                mPlanCategoryMap.clear();
            }
            try {
                // A missing circle sends -1. A circleId of "5" sends 5, while "ab" throws
                // NumberFormatException and sends nothing, leaving the map empty.
                mOlaClient.getPlanList(mPhoneNumber, mSelectedOperator.operator,
                        mSelectedCircle == null ? -1 : Integer.parseInt(mSelectedCircle.circleId), this,
                        new VolleyTag(CircleUtilityActivity.TAG, TAG, "plan_request_tag"));
            } catch (NumberFormatException e) {
                // non-numeric circle id: no plan request is made
            }
        }
    }

    @Override
    protected void initializeViews() {
        this.mNameLayout.setHint(getString(R.string.search_hint));
        // Prepaid shows the operator and circle picker. Postpaid leaves it as is and marks the
        // plan assistant for postpaid.
        if (isPrepaid()) {
            mOperatorCircleLayout.setVisibility(View.VISIBLE);
        } else {
            mPlanAssistantView.markPostpaidTransaction();
        }
    }


    /**
     * The parameter mSelectedOperator hides the inherited field of that name, so the operator
     * checks use the argument. The amount, however, comes from the field mSelectedPlan, not from
     * selectedPlan. shouldEnable2FA is not read here.
     */
    @Override
    protected void startPaymentWithNetworkCalls(PlanWrapper selectedPlan, Operator mSelectedOperator,
                                                Boolean shouldEnable2FA,Payment2FAType payment2FAType) {
        savedPayment2FAType = payment2FAType;
        boolean isBBPSTransaction = false;
        if (mSelectedOperator != null)
                {
                    isBBPSTransaction = mSelectedOperator.isBBPSTransaction;
                }
        // Stays 0 when no plan is selected, and is sent as the string "0".
        int amount = 0;
        if (mSelectedPlan != null)
            {
                amount = mSelectedPlan.getRechargeAmount();
            }
        // The result is null when no operator or circle is selected, or when the operator name
        // is not a key in the circle's activeOperators map.
        String operatoid = (mSelectedOperator == null || mSelectedCircle == null) ? null
                : getoperatorID(mSelectedOperator.operator,mSelectedCircle.activeOperators);
        // The entry is added only after validation and cleared once the bill fetch has been
        // started.
        if(operatoid==null)
            {
                Toast.makeText(getContext(), "PLEASE SELECT APPROPRIATE OPERATOR", Toast.LENGTH_LONG).show();
            }
        else if(!(mActualSelectedCircle.circleName.equals(mSelectedCircle.circleName)))
            {
                Toast.makeText(getContext(), "PLEASE SELECT APPROPRIATE CIRCLE", Toast.LENGTH_LONG).show();
            }
        else
            {
                // The key is the name of the operator's first input field and the value is the
                // phone number, for example a field named "mobile" mapped to the entered number.
                mViewModel.getMSubscriptionDetails().add(new KeyValue(mSelectedOperator.inputFields.get(0).name, mPhoneNumber));
                // The amount is sent as text, so a 199 plan becomes "199", together with the
                // operator ID resolved from the circle's map.
                mViewModel.startFetchingBill(mViewModel.getFetchBillRequestForPrepaid(String.valueOf(amount), mPhoneNumber,
                        operatoid, true, payment2FAType));
                mViewModel.getMSubscriptionDetails().clear();
            }
    }


    /**
     * Looks up the operator name as a key in the circle's active-operator map and returns null
     * when the name is not a key.
     */
    private String getoperatorID(String operatorname,Map<String, String> activeoperator)
    {
       return activeoperator.get(operatorname);
    }


    /***
     *
     * Navigates to view responsible for collecting OTP from the user. This OTP allows
     * us to process further.
     * */
    public void startOtpFragment(double amount) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // moperator and mSelectedPlan are inherited state, so the OTP screen sees the plan and
        // operator as they stand when this is called.
        RechargeOtpFragment fragment = RechargeOtpFragment.newInstance(amount, mPhoneNumber, mSelectedPlan,moperator);
        // This fragment is registered to receive the OTP result.
        fragment.setRechargeOTPResponse(this);
        fragment.setRecharge2FAType(Payment2FAType.PREPAID_RECHARGE);
        // Replaces whatever is in fragment_container, and the back-stack entry lets Back return to
        // this screen.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public FragmentActivity getParentActivity() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so
        // callers get either the activity or an exception.
        return requireActivity();
    }

    @Override
    public boolean isFragmentAdded() {
        return isAdded();
    }

    @Override
    protected String getAnalyticsKey() {
        // The analytics key and the service type both report "mobile", for prepaid and postpaid
        // alike.
        return "mobile";
    }

    @Override
    protected String getServiceType() {
        return "mobile";
    }

}
