/*
 * Shows a waiting animation while an IVR call is pending and polls the activity-scoped
 * OnBoardingVM for its status. onResume starts mStatusRunnable, which asks the view model to poll
 * and reposts itself on the root view every two seconds. It stops five minutes after the view was
 * created, and onPause and onDestroyView remove it. The observer acts once on each status event:
 * accepted, rejected, cancelled and failure stop polling and the animation, and the last three may
 * show an error sheet whose button or dismissal goes back. mResponseHandled stops resumes from
 * restarting polling, and mShouldBlockBack decides whether handleBackPress shows a confirm sheet.
 */
package com.lorvinor.olamoney.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.viewModels.OnBoardingVM;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.OneTimeEvent;
import com.lorvinor.olamoneyrest.models.responses.IvrStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus;

import java.util.HashMap;
import java.util.Map;

public class IvrFragment extends Fragment {

    private BottomSheetDialog mExitDialog;
    private OnBoardingVM mViewModel;

    private AnimatedVectorDrawableCompat mWaitingDrawable;
    /**
     * True while a back press should be caught by a confirm sheet. Cleared once the user chooses
     * to leave, so the next back press passes.
     */
    private boolean mShouldBlockBack = true;
    /**
     * Set once a terminal status arrives or the poll window ends, so onResume does not restart polling.
     */
    private boolean mResponseHandled = false;
    private View mView;

    /**
     * Start of the poll window, in epoch milliseconds, set in onCreateView.
     */
    private long mStartTime;
    /**
     * 300000 ms is five minutes and 2000 ms is two seconds, so one window holds roughly 150 polls.
     */
    private static final int POLL_DURATION = 300000;
    private static final int POLL_DELAY = 2000;

    private static final String IVR_FAILURE = "failure";
    private static final String IVR_REJECTED = "rejected";
    private static final String IVR_CANCELLED = "cancelled";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ongoing_ivr, container, false);
        Toolbar toolbar = mView.findViewById(R.id.ivr_toolbar);
        AppCompatImageView waitImageView = mView.findViewById(R.id.ivr_waiting_image);

        // The toolbar's navigation icon goes through the activity's back handling, the same path
        // as the system back key.
        toolbar.setNavigationOnClickListener(view -> requireActivity().onBackPressed());
        mWaitingDrawable = AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.ivr_animation);

        if (mWaitingDrawable != null) {
            // Restart the waiting animation each time it ends
            mWaitingDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    waitImageView.post(() -> {

                        if (mWaitingDrawable != null) {
                            mWaitingDrawable.start();
                        }
                    });
                }
            });
            waitImageView.setImageDrawable(mWaitingDrawable);
            mWaitingDrawable.start();
        }

        // Scoped to the activity, so fragments in the same activity share this OnBoardingVM and
        // its LiveData.
        mViewModel = new ViewModelProvider(
                requireActivity(), new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(OnBoardingVM.class);

        mViewModel.getIvrStatusResponse().observe(this, mNetworkResponseObserver);
        // Because this is set at view creation, pausing and resuming does not reset the window,
        // but a recreated view does.
        mStartTime = System.currentTimeMillis();


        mViewModel.tagEvent("platform_login_ivr_page_loaded", null);
        return mView;
    }

    private final Runnable mStatusRunnable = new Runnable() {
        @Override
        public void run() {
            // If the fragment resumes after the window has passed, the very first run lands here.
            // This branch does not repost, so polling ends with a time_out tag and an error sheet.
            if (System.currentTimeMillis() > mStartTime + POLL_DURATION) {
                mResponseHandled = true;
                mView.removeCallbacks(mStatusRunnable);
                if (mWaitingDrawable != null) {
                    mWaitingDrawable.stop();
                }
                mViewModel.tagEvent("platform_login_ivr_page_error", new HashMap<String, String>() {{
                    put("error_reason", "time_out");
                }});
                showErrorDialog(getString(R.string.poll_finish_header), getString(R.string.poll_finish_message));
            } else {
                // Each run polls once and schedules the next run two seconds later; results come
                // back through mNetworkResponseObserver.
                mViewModel.pollForIvrStatus(getContext());
                mView.postDelayed(this, POLL_DELAY);
            }
        }
    };

    private final Observer<OneTimeEvent<NetworkStatus<IvrStatusResponse>>> mNetworkResponseObserver = event -> {
        // A null return exits without touching polling or the animation.
        NetworkStatus<IvrStatusResponse> response = event.getContentIfNotHandled();

        if (response == null) {
            return;
        }

        // Any status other than Success is ignored, and polling carries on.
        if (response instanceof NetworkStatus.Success) {
            // A success that arrives after a result or a timeout only makes sure polling and the
            // animation stay stopped.
            if (mResponseHandled) {
                mView.removeCallbacks(mStatusRunnable);
                if (mWaitingDrawable != null) {
                    mWaitingDrawable.stop();
                }
                return;
            }
            IvrStatusResponse status = (IvrStatusResponse) ((NetworkStatus.Success) response).getBody();
            // A status string outside the four handled cases leaves everything as is, so polling
            // continues.
            switch (status.status) {
                case IVR_CANCELLED:
                case IVR_REJECTED:
                case IVR_FAILURE:
                    mResponseHandled = true;
                    mView.removeCallbacks(mStatusRunnable);
                    if (mWaitingDrawable != null) {
                        mWaitingDrawable.stop();
                    }
                    // Without an error object no sheet is shown, though polling has already
                    // stopped.
                    if (status.error != null) {
                        showErrorDialog(status.error.header, status.error.message);
                    }
                    Map<String, String> options = new HashMap<>();
                    // Rejected maps to denied_on_call; failure and cancelled both map to
                    // no_response.
                    if (status.status.equals(IVR_REJECTED)) {
                        options.put("error_reason", "denied_on_call");
                    } else if (status.status.equals(IVR_FAILURE) || status.status.equals(IVR_CANCELLED)) {
                        options.put("error_reason", "no_response");
                    }
                    mViewModel.tagEvent("platform_login_ivr_page_error", options);
                    break;
                case "accepted":
                    // On acceptance this fragment only stops polling and the animation.
                    mResponseHandled = true;
                    mView.removeCallbacks(mStatusRunnable);
                    if (mWaitingDrawable != null) {
                        mWaitingDrawable.stop();
                    }
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (!mResponseHandled) {
            // Runs the first poll at once rather than after POLL_DELAY; skipped once a result or
            // timeout has been handled.
            mStatusRunnable.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing pending reposts stops polling while paused, but the clock keeps running toward
        // POLL_DURATION.
        mView.removeCallbacks(mStatusRunnable);
    }

    /**
     * Both the retry button and dismissal clear mShouldBlockBack before dispatching back, so
     * handleBackPress, if reached, returns false instead of opening the confirm sheet.
     */
    private void showErrorDialog(String header, String message) {

        BottomSheetViewBuilder builder = new BottomSheetViewBuilder()
                .setHeader(header)
                .setMessage(message)
                .setImageResource(com.lorvinor.olamoneyrest.R.drawable.om_error)
                .setButton(getString(R.string.retry_login), true);
        View view = CommonUtils.getInterventionSheetView(requireContext(), builder);

        // If the sheet view cannot be built, no dialog appears.
        if (view == null) {
            return;
        }

        BottomSheetDialog dialog = CommonUtils.showAsBottomSheet(requireContext(), view, view.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green), v -> {
            mShouldBlockBack = false;
            if (getActivity() != null) {
                getActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }, dialogInterface -> {
            mShouldBlockBack = false;
            if (getActivity() != null) {
                getActivity().getOnBackPressedDispatcher().onBackPressed();
            }

        });

        if (dialog != null) {
            // Not cancelable and not dismissed by outside touches, so leaving goes through the
            // retry button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Returns true when the back press is consumed. The first blocked press builds the confirm
     * sheet with a red Cancel and a grey Wait button and caches it. Later presses re-show the
     * cached sheet. Cancel clears the flag, stops polling and calls the activity's back; Wait
     * keeps blocking.
     */
    public boolean handleBackPress() {
        if (mShouldBlockBack) {
            if (mExitDialog != null) {
                if (!mExitDialog.isShowing()) {
                    mExitDialog.show();
                }
                mViewModel.tagEvent("platform_login_ivr_page_UI_back_pressed", null);
                return true;
            }
            BottomSheetViewBuilder builder = new BottomSheetViewBuilder()
                    .setHeader(getString(R.string.cancel_login))
                    .setMessage(getString(R.string.cancel_login_message))
                    .setButton(getString(com.lorvinor.olamoneyrest.R.string.label_cancel), true)
                    .addButton(getString(R.string.wait_for_call), false);

            View view = CommonUtils.getInterventionSheetView(requireContext(), builder);

            if (view == null) {
                // If the sheet cannot be built, back proceeds without the cancel tag.
                return false;
            }

            ProgressButton buttonOk = view.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_green);
            buttonOk.setBackground(ContextCompat.getDrawable(requireContext(), com.lorvinor.olamoneyrest.R.drawable.red_button_background));
            mExitDialog = CommonUtils.showAsBottomSheet(requireContext(), view, buttonOk, clicked -> {
                mShouldBlockBack = false;
                mView.removeCallbacks(mStatusRunnable);
                requireActivity().onBackPressed();
            }, view.findViewById(com.lorvinor.olamoneyrest.R.id.cta_btn_grey), clicked -> mShouldBlockBack = true, null);

            if (mExitDialog != null) {
                mExitDialog.setCancelable(false);
                mExitDialog.setCanceledOnTouchOutside(false);
                mViewModel.tagEvent("platform_login_ivr_page_UI_back_pressed", null);
                return true;
            }
        }
        // Reached when blocking is off or showAsBottomSheet returned null; the cancel is tagged
        // and back is let through.
        mViewModel.tagEvent("platform_login_IVR_page_cancel_pressed", null);
        return false;
    }

    @Override
    public void onDestroyView() {
        // The runnable posts on mView, so pending runs are removed before the view is torn down.
        mView.removeCallbacks(mStatusRunnable);
        super.onDestroyView();
    }
}
