/*
 * Builds a settings screen whose seven rows share one click listener. Most rows log an analytics
 * tag, post a screen-request event on the default EventBus and tag a Firebase event. The BBPS row
 * starts BBPSComplaintActivity directly, and the logout row shows a bottom sheet whose
 * cta_btn_green callback logs out through OlaClient. A switch follows the device-lock status
 * observed from DeviceLockHandler, and only user presses on it call toggleAuthSetting.
 * onCreateView sets the switch and the OlaClient that the listeners and onResume depend on.
 */
package com.lorvinor.olamoney.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.activities.BBPSComplaintActivity;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.events.ShowAboutScreenEvent;
import com.lorvinor.olamoney.events.ShowBeneficiaryScreenEvent;
import com.lorvinor.olamoney.events.ShowPaymentLimitScreenEvent;
import com.lorvinor.olamoney.events.ShowProfileEvent;
import com.lorvinor.olamoney.events.ShowSavedCardsEvent;
import com.lorvinor.olamoney.utils.DeviceLockHandler;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

public class AccountsFragment extends BaseFragment {

    private SwitchCompat mLockSwitch;
    private BottomSheetDialog mLogoutBottomSheetDialog;
    private OlaClient mOlaClient;

    /**
     * Routes the toolbar arrow through the activity's back dispatcher so registered back callbacks
     * run as for the system back key; does nothing when detached.
     */
    private final View.OnClickListener mToolbarNavigationListener = v -> {
        if (getActivity() != null) {
            getActivity().getOnBackPressedDispatcher().onBackPressed();
        }
    };

    /**
     * The single listener for all seven setting rows; each branch is chosen by the clicked view's
     * ID.
     */
    private final View.OnClickListener mButtonListener = v -> {
        int id = v.getId();

        if (id == R.id.your_profile_setting) {
            EventsManager.tagEvent("settings your profile click event");
            EventBus.getDefault().post(new ShowProfileEvent());
            // mOMSessionInfo is declared below but assigned in the constructor, and this lambda
            // only runs on a click after construction, so it is set by then.
            this.mOMSessionInfo.tagFirebaseEvent("platform_settings_page_your_profile_CTA_clicked", null);
        } else if (id == R.id.saved_card_setting) {
            EventsManager.tagEvent("settings saved cards click event");
            EventBus.getDefault().post(new ShowSavedCardsEvent());
            this.mOMSessionInfo.tagFirebaseEvent("platform_saved_cards_CTA_clicked", null);
        } else if (id == R.id.manage_beneficiary_setting) {
            EventsManager.tagEvent("Click of Manage Beneficiaries");
            EventBus.getDefault().post(new ShowBeneficiaryScreenEvent());
            this.mOMSessionInfo.tagFirebaseEvent("platform_manage_beneficiaries_CTA_clicked", null);
        } else if (id == R.id.payment_limit_setting) {
            EventsManager.tagEvent("settings payment limit click event");
            EventBus.getDefault().post(new ShowPaymentLimitScreenEvent());
            this.mOMSessionInfo.tagFirebaseEvent("platform_payment_limits_CTA_clicked", null);
        } else if (id == R.id.bbps_support) {
            navigateBbpsComplaintManagement();
        } else if (id == R.id.about_setting) {
            EventsManager.tagEvent("settings about click event");
            EventBus.getDefault().post(new ShowAboutScreenEvent());
            this.mOMSessionInfo.tagFirebaseEvent("platform_about_olamoney_CTA_clicked", null);
        } else if (id == R.id.logout_setting) {
            EventsManager.tagEvent("settings logout click event");
            BottomSheetViewBuilder logoutDialogBuilder =
                    new BottomSheetViewBuilder().setHeader(getString(R.string.are_you_sure))
                            .setMessage(getString(R.string.logout_confirmation))
                            .setButton(getString(R.string.yes), true)
                            .addButton(getString(R.string.no), false);

            // If no sheet view can be built, nothing is shown and the platform_logout_CTA_clicked
            // tag is skipped.
            View view = CommonUtils.getInterventionSheetView(getContext(), logoutDialogBuilder);
            if (view != null) {
                // The dialog is built on the first logout click and kept; later clicks pass a
                // freshly built view to presentBottomSheet so the same dialog instance is reused.
                if (mLogoutBottomSheetDialog == null) {
                    mLogoutBottomSheetDialog = CommonUtils.showAsBottomSheet(getContext(), view,
                            view.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green), allowLogout -> {
                                // The guard skips the logout call while the client has not yet
                                // been assigned.
                                if (mOlaClient != null) {
                                    mOlaClient.logout(false);
                                }

                                this.mOMSessionInfo.tagFirebaseEvent("platform_logout_confirmation_CTA_clicked", null);
                            }, view.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_grey), null, null);

                    // When showAsBottomSheet returns null the field stays null, so the next logout
                    // click tries to create the dialog again.
                    if (mLogoutBottomSheetDialog != null) {
                        mLogoutBottomSheetDialog.setCancelable(true);
                        mLogoutBottomSheetDialog.setCanceledOnTouchOutside(true);
                    }
                } else {
                    // Same confirm callback as the first-show path, so repeated presentations log
                    // out and tag the event identically.
                    CommonUtils.presentBottomSheet(mLogoutBottomSheetDialog,
                            view, view.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green), allowLogout -> {
                                if (mOlaClient != null) {
                                    mOlaClient.logout(false);
                                }

                                this.mOMSessionInfo.tagFirebaseEvent("platform_logout_confirmation_CTA_clicked", null);
                            }, view.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_grey), null, null, true);
                }

                this.mOMSessionInfo.tagFirebaseEvent("platform_logout_CTA_clicked", null);
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener mLockStatusChangeListener =
            (buttonView, isChecked) -> {
                // isPressed is true only while the user touches the switch, so setChecked calls
                // from the observer or checkIfLockIsDisabled trigger this listener without
                // toggling the auth setting.
                if (buttonView.isPressed()) {
                    DeviceLockHandler.INSTANCE
                            .toggleAuthSetting(requireActivity(), "Use your Phone lock",
                                    "To authenticate change", isChecked);
                }
            };

    /**
     * Maps LOCKED to checked and every other status, null included, to unchecked.
     */
    private final Observer<DeviceLockStatus> mDeviceLockStatusListener =
            lockStatus -> {
                if (lockStatus == DeviceLockStatus.LOCKED) {
                    mLockSwitch.setChecked(true);
                } else {
                    mLockSwitch.setChecked(false);
                }
            };

    /**
     * Used to hold reference to the Singleton {@link OMSessionInfo}
     */
    private OMSessionInfo mOMSessionInfo;

    /**
     * OMSessionInfo is fetched here so that every listener field can use it.
     */
    public AccountsFragment() {
        mOMSessionInfo = OMSessionInfo.getInstance();
    }

    /**
     * Returns a new fragment on every call; no instance is shared.
     */
    public static AccountsFragment getInstance() {
        return new AccountsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.setting_toolbar);
        toolbar.setNavigationOnClickListener(mToolbarNavigationListener);

        View profile = rootView.findViewById(R.id.your_profile_setting);
        profile.setOnClickListener(mButtonListener);

        View savedCard = rootView.findViewById(R.id.saved_card_setting);
        savedCard.setOnClickListener(mButtonListener);

        View manageBeneficiaries = rootView.findViewById(R.id.manage_beneficiary_setting);
        manageBeneficiaries.setOnClickListener(mButtonListener);

        View paymentLimit = rootView.findViewById(R.id.payment_limit_setting);
        paymentLimit.setOnClickListener(mButtonListener);

        View about = rootView.findViewById(R.id.about_setting);
        about.setOnClickListener(mButtonListener);

        View logout = rootView.findViewById(R.id.logout_setting);
        logout.setOnClickListener(mButtonListener);

        View bbpsSupport = rootView.findViewById(R.id.bbps_support);
        bbpsSupport.setOnClickListener(mButtonListener);

        mLockSwitch = rootView.findViewById(R.id.lock_toggle_switch);
        mLockSwitch.setOnCheckedChangeListener(mLockStatusChangeListener);
        // Observing with the view lifecycle owner stops updates once the view is destroyed and
        // registers again for each new view, so the switch is never set after its view is gone.
        DeviceLockHandler.INSTANCE.getDeviceLockEnabledStatus().observe(getViewLifecycleOwner(), mDeviceLockStatusListener);

        // requireContext throws unless the fragment is attached, which holds here but not in the
        // constructor.
        mOlaClient = OlaClient.getInstance(requireContext());

        return rootView;
    }

    private void checkIfLockIsDisabled() {
        // If the phone no longer has a secure lock screen, the app lock cannot stay on: the switch
        // is cleared and UNLOCKED is saved. The switch is not pressed, so toggleAuthSetting does
        // not run.
        if (!Utils.isDeviceSecure(requireContext()) && mLockSwitch != null) {
            mLockSwitch.setChecked(false);
            DeviceLockHandler.INSTANCE.saveDeviceLockStatus(requireActivity(), DeviceLockStatus.UNLOCKED);
        }
    }

    /**
     * Method to navigate to {@link BBPSComplaintActivity}
     */
    private void navigateBbpsComplaintManagement() {
        Activity activity = getActivity();
        // Fragment.startActivity throws when the fragment is detached, so navigation is skipped
        // then.
        if (activity != null) {
            startActivity(new Intent(requireActivity(), BBPSComplaintActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a screen lock removed in system settings while the fragment was
        // paused turns the switch off on return.
        checkIfLockIsDisabled();
    }
}
