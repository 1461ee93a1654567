package com.lorvinor.olamoneyrest.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.events.ContactSelectionEvent;
import com.lorvinor.olamoneyrest.core.events.PlanSelectedEvent;
import com.lorvinor.olamoneyrest.core.events.ShowContactFragmentEvent;
import com.lorvinor.olamoneyrest.core.events.ShowPlanEvent;
import com.lorvinor.olamoneyrest.core.fragments.CircleUtilityFragment;
import com.lorvinor.olamoneyrest.core.fragments.ContactSelectionFragment;
import com.lorvinor.olamoneyrest.core.fragments.MobileFragment;
import com.lorvinor.olamoneyrest.core.fragments.PlanFragment;
import com.lorvinor.olamoneyrest.core.fragments.ReceiptFragment;
import com.lorvinor.olamoneyrest.core.viewmodel.BBPSViewModel;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.presentation.pendingpayment.BottomSheetPaymentFailure;
import com.lorvinor.olamoneyrest.presentation.pendingpayment.PopupPendingDialog;
import com.lorvinor.olamoneyrest.presentation.pendingpayment.prepaidScreen;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import de.greenrobot.event.EventBus;

/**
 * Host of the mobile recharge and mobile bill flow ("type" is TYPE_MOBILE_RECHARGE or
 * TYPE_MOBILE_BILL). Without a number it starts on the contact picker; with one, on MobileFragment.
 * Plan and contact screens come and go through EventBus events, and the payment screens through
 * the BBPSViewModel, which ScreenLauncher follows.
 */
public class CircleUtilityActivity extends AppCompatActivity {
    public static final String TAG = CircleUtilityActivity.class.getSimpleName();

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_NUMBER = "number";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_OPERATOR = "providerName";
    private static final String EXTRA_AMOUNT = "amount";

    private RechargeTypeEnum mType;
    private String mOperatorId;
    private String mAmount;
    private BBPSViewModel mViewModel;
    private ScreenLauncher mScreenLauncher;

    /**
     * Shows the payment screens that the view model asks for: the progress sheet, the receipt, the
     * failure sheet and the pending screen.
     */
    public static class ScreenLauncher implements Observer<Integer> {
        private final CircleUtilityActivity mActivity;

        ScreenLauncher(CircleUtilityActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onChanged(Integer action) {
            if (action == null || mActivity.isFinishing()) {
                return;
            }
            FragmentManager manager = mActivity.getSupportFragmentManager();
            if (action == R.id.BottomSheet_progress) {
                new prepaidScreen(true).show(manager, "prepaid_progress");
            } else if (action == R.id.action_show_receipt) {
                launchFragment(new ReceiptFragment());
            } else if (action == R.id.failure_payment) {
                new BottomSheetPaymentFailure().show(manager, "payment_failure");
            } else if (action == R.id.pending_payment) {
                launchFragment(new PopupPendingDialog());
            } else {
                OlaLog.e(TAG, "No screen for action " + action);
            }
        }

        /**
         * "success" and "failure" come from the prepaid progress sheet, "Pending" when it timed out.
         */
        void launchForPrepaid(String state) {
            if ("success".equals(state)) {
                onChanged(R.id.action_show_receipt);
            } else if ("failure".equals(state)) {
                onChanged(R.id.failure_payment);
            } else if ("Pending".equals(state)) {
                onChanged(R.id.pending_payment);
            }
        }

        private void launchFragment(Fragment fragment) {
            Fragment sheet = mActivity.getSupportFragmentManager().findFragmentByTag("prepaid_progress");
            if (sheet instanceof prepaidScreen) {
                ((prepaidScreen) sheet).dismissAllowingStateLoss();
            }
            mActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_recharge);
        Intent intent = getIntent();
        mType = (RechargeTypeEnum) intent.getSerializableExtra(EXTRA_TYPE);
        if (mType == null) {
            mType = RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
        }
        mOperatorId = intent.getStringExtra(EXTRA_OPERATOR);
        mAmount = intent.getStringExtra(EXTRA_AMOUNT);

        mViewModel = new ViewModelProvider(this).get(BBPSViewModel.class);
        mViewModel.setMServiceType(mType);
        mViewModel.setMServiceConstant(mType == RechargeTypeEnum.TYPE_MOBILE_BILL ? "mobile_postpaid" : "mobile_prepaid");
        mScreenLauncher = new ScreenLauncher(this);
        mViewModel.getMScreenLaunchAction().observe(this, mScreenLauncher);
        mViewModel.getMScreenLaunchActionForPrepaid().observe(this, state -> mScreenLauncher.launchForPrepaid(state));
        mViewModel.getMScreenLaunchActionForPendingPrepaid().observe(this, state -> mScreenLauncher.launchForPrepaid(state));

        if (savedInstanceState == null) {
            String number = intent.getStringExtra(EXTRA_NUMBER);
            if (TextUtils.isEmpty(number)) {
                showContactFragment(false);
            } else {
                showMobileFragment(intent.getStringExtra(EXTRA_NAME), number);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void showContactFragment(boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ContactSelectionFragment.newInstance(mType), ContactSelectionFragment.TAG);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void showMobileFragment(String name, String number) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container,
                        MobileFragment.newInstance(name, number, mOperatorId, mAmount, mType),
                        CircleUtilityFragment.TAG)
                .commit();
    }

    /**
     * A picked contact opens the recharge screen for its number.
     */
    public void onEventMainThread(ContactSelectionEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        if (!TextUtils.isEmpty(event.operatorId)) {
            mOperatorId = event.operatorId;
        }
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showMobileFragment(event.contactName, event.contactNumber);
    }

    public void onEventMainThread(ShowContactFragmentEvent event) {
        showContactFragment(true);
    }

    /**
     * The plan list reads the sticky ShowPlanEvent itself once it is shown.
     */
    public void onEventMainThread(ShowPlanEvent event) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, PlanFragment.newInstance(mType), PlanFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The chosen plan goes into the recharge screen's arguments, which it reads back on resume.
     */
    public void onEventMainThread(PlanSelectedEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CircleUtilityFragment.TAG);
        if (fragment != null && fragment.getArguments() != null) {
            fragment.getArguments().putParcelable(CircleUtilityFragment.SELECTED_PLAN, event.selectedPlan);
            fragment.getArguments().putInt(CircleUtilityFragment.SELECTED_POSITION, event.selectedPlanPosition);
        }
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Money was loaded for a recharge: go on to the OTP step with the amount being paid.
     */
    public void onPaymentSuccess() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CircleUtilityFragment.TAG);
        if (fragment instanceof MobileFragment) {
            ((MobileFragment) fragment).startOtpFragment(OMSessionInfo.getInstance().getBill());
        }
    }

    public void goToDashBoard() {
        Intent intent = new Intent(this, OlaMoneyActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("launch_state", "dashboard");
        startActivity(intent);
        finish();
    }
}
