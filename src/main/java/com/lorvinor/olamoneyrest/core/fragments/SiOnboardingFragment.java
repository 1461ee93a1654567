/*
 * Shows a standing-instruction onboarding screen whose Continue button is handled by an
 * AbstractActionBlocker. If soft KYC was already shown, it posts SiOnboardContinueEvent directly;
 * otherwise it first runs the "add_money" block check. A block opens the KYC web view with request
 * code 303. Its result comes back through onActivityResult to the blocker, whose unBlocked
 * callback posts a sticky continue event on success or finishes the activity otherwise. The
 * benefit text shows a minimum amount derived from the balance_threshold argument.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.events.SiOnboardContinueEvent;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class SiOnboardingFragment extends Fragment {

    private Toolbar mToolbar;
    /**
     * Read from the "kyc_shown" argument; when true, Continue skips the block check.
     */
    private boolean mSoftKycShown;

    private AbstractActionBlocker blocker = new AbstractActionBlocker() {
        @Override
        protected void unBlocked(boolean successful, String sessionName) {
            if (isAdded()) {
                 if (successful) {
                    // Posted sticky, unlike the direct path below, so a subscriber that registers
                    // after the KYC web view returns still receives it.
                    EventBus.getDefault().postSticky(new SiOnboardContinueEvent());
                    OMSessionInfo.getInstance().tagEvent("si onboarding continue clicked");
                } else {
                    // isAdded() was checked above, so getActivity() is not null here.
                    getActivity().finish();
                }
            }
        }

        @Override
        protected void block(BlockDetail blockDetail) {
            Utils.startKYCWebViewActivity(getActivity(), SiOnboardingFragment.this, blockDetail.action, Utils.addSessionId(blockDetail.attr, UUID
                    .randomUUID().toString()), 303);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.continue_button) {
                if (!mSoftKycShown) {
                    // Runs the add_money check; on a block, block() above opens the KYC web view.
                    isBlocked("add_money", "add_money");
                } else {
                    EventBus.getDefault().post(new SiOnboardContinueEvent());
                    OMSessionInfo.getInstance().tagEvent("si onboarding continue clicked");
                }
            }
        }
    };

    public static SiOnboardingFragment newInstance(long balanceThreshold, boolean softKycShown) {
        Bundle args = new Bundle();
        args.putLong("balance_threshold", balanceThreshold);
        args.putBoolean("kyc_shown", softKycShown);
        SiOnboardingFragment fragment = new SiOnboardingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_si_onboarding, container, false);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        view.findViewById(R.id.continue_button).setOnClickListener(blocker);
        // The minimum amount is the threshold divided by 100. 20000 gives 200, 50000 gives 500,
        // and a missing key falls back to 20000, also giving 200.
        int min = 200;
        if (getArguments() != null) {
            min = (int) getArguments().getLong("balance_threshold", 20000) / 100;
        }
        // A zero or negative threshold would show a meaningless amount, so it is replaced by 200.
        if (min <= 0) {
            min = 200;
        }
        ((TextView) view.findViewById(R.id.si_benefit_text2))
                .setText(getString(R.string.si_benefit_2, min));

        if (getArguments() != null) {
            mSoftKycShown = getArguments().getBoolean("kyc_shown", false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                // Sets a cross icon as the up indicator.
                supportActionBar.setHomeAsUpIndicator(R.drawable.cross_black);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 303 is the request code used for the KYC web view started in block().
        if (requestCode == 303) {
            blocker.onResult(getContext());
        }
    }
}
