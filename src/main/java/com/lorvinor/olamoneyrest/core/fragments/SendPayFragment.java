/*
 * Hosts a tabbed pager for sending money (merchant code, offline and mobile number pages) and
 * turns EventBus events from its child pages into MerchantPayActivity launches or page switches.
 * Moving to the mobile-number page is gated by an AbstractActionBlocker. When blocked, the pager
 * stays on or returns to the last allowed page and a KYC web view opens with request code 303,
 * whose result feeds back into the blocker. mLastPagePosition holds the last allowed page and is
 * reapplied on resume. Events are received only between onStart and onStop.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.MerchantPayActivity;
import com.lorvinor.olamoneyrest.core.adapters.SendPayAdapter;
import com.lorvinor.olamoneyrest.core.events.MerchantVerifiedEvent;
import com.lorvinor.olamoneyrest.core.events.MerchantVerifiedForP2PEvent;
import com.lorvinor.olamoneyrest.core.events.ShowP2MFragmentEvent;
import com.lorvinor.olamoneyrest.core.events.ShowP2PviaP2MFragmentEvent;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.utils.AbstractActionBlocker;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public class SendPayFragment extends Fragment {

    public static final String TAG = SendPayFragment.class.getSimpleName();
    /**
     * Pager positions for the three tabs, used with setCurrentItem and getTabAt.
     */
    public static final int PAGE_SEND_MERCHANT_CODE = 0;
    public static final int PAGE_OFFLINE_CODE = 1;
    public static final int PAGE_SEND_MOBILE_NUMBER = 2;
    /**
     * Request code for MerchantPayActivity. A result code of 100 from it closes the host activity.
     */
    private static final int MERCHANT_REQUEST_CODE = 3;
    private Toolbar mToolbar;
    private TabLayout mSendPayTabs;
    private ViewPager mSendPayViewPager;
    private SendPayAdapter mAdapter;
    /**
     * Last page the user is allowed to stay on. It is updated in onPageSelected unless the
     * mobile-number page is blocked.
     */
    private int mLastPagePosition;

    public static SendPayFragment newInstance(Bundle bundle) {
        SendPayFragment fragment = new SendPayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLastPagePosition = 0;
        if (getArguments() != null) {
            // getInt returns 0 for a missing "page" key, so the merchant-code page is the default.
            mLastPagePosition = getArguments().getInt("page");
        }

        View v = inflater.inflate(R.layout.fragment_send_pay, container, false);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        mSendPayTabs = (TabLayout) v.findViewById(R.id.send_pay_tabs);
        mSendPayViewPager = (ViewPager) v.findViewById(R.id.send_pay_view_pager);

        mAdapter = new SendPayAdapter(getChildFragmentManager(), getContext());
        mSendPayViewPager.setAdapter(mAdapter);
        // A limit of 3 keeps every page's fragment alive while the user switches tabs.
        mSendPayViewPager.setOffscreenPageLimit(3);
        mSendPayViewPager.addOnPageChangeListener(mPageChangeListener);
        mSendPayTabs.setupWithViewPager(mSendPayViewPager);

        forcePageSelection(mLastPagePosition);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the last allowed page, e.g. after returning from the KYC web view or the
        // merchant pay screen.
        forcePageSelection(mLastPagePosition);
    }

    public void onEventMainThread(MerchantVerifiedEvent event) {
        Intent intent = new Intent(getContext(), MerchantPayActivity.class);
        intent.putExtra("payment_mode", "p2m");
        intent.putExtra("name", event.name);
        intent.putExtra("merchant_id", event.merchantId);
        intent.putExtra("source", event.source);
        startActivityForResult(intent, MERCHANT_REQUEST_CODE);
    }

    public void onEventMainThread(MerchantVerifiedForP2PEvent event) {
        // The phone number must be exactly 10 characters. For example, "98765" shows the error
        // toast and nothing is launched.
        if (TextUtils.isEmpty(event.phoneNumber) || event.phoneNumber.length() != 10) {
            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getContext(), MerchantPayActivity.class);
            intent.putExtra("payment_mode", "p2p");
            intent.putExtra("name", event.name);
            intent.putExtra("phone_number", event.phoneNumber);
            startActivityForResult(intent, MERCHANT_REQUEST_CODE);
        }
    }

    public void onEventMainThread(ShowP2PviaP2MFragmentEvent event) {
        // Unlike forcePageSelection, this goes through onPageSelected, so the blocker check still
        // applies.
        mSendPayViewPager.setCurrentItem(PAGE_SEND_MOBILE_NUMBER);
    }

    public void onEventMainThread(ShowP2MFragmentEvent event) {
        mAdapter.showMerchantCodeFragment();
    }

    /**
     * The listener is detached while the page and its matching tab are selected, so a programmatic
     * switch skips onPageSelected and its blocker check. getTabAt returns null for an out-of-range
     * position, and then only the pager is moved.
     */
    private void forcePageSelection(int position) {
        mSendPayViewPager.removeOnPageChangeListener(mPageChangeListener);
        mSendPayViewPager.setCurrentItem(position);
        TabLayout.Tab tab = mSendPayTabs.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
        mSendPayViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any page change first switches the adapter from the merchant-id view back to the QR
            // view.
            if (mAdapter.isMerchantIdFragmentShown()) {
                //close merchant fragment
                mAdapter.showQRFragment();
            }

                if (position == PAGE_SEND_MOBILE_NUMBER) {
                    // When blocked, mLastPagePosition is not updated; the blocker's block callback
                    // decides which page the pager ends on.
                    if (blocker.isBlocked("p2p", "p2p")) {
                        return;
                    }
                }
                mLastPagePosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private AbstractActionBlocker blocker = new AbstractActionBlocker() {
        @Override
        protected void unBlocked(boolean successful, String sessionName) {
            // A successful unblock made while still attached moves to the mobile-number page and
            // records it as allowed.
            if (successful && isAdded()) {
                forcePageSelection(PAGE_SEND_MOBILE_NUMBER);
                mLastPagePosition = PAGE_SEND_MOBILE_NUMBER;
            }
        }

        @Override
        protected void block(BlockDetail blockDetail) {
            // A status other than "softblocked" sends the pager back to the last allowed page. A
            // soft block keeps the mobile-number page and records it. Either way the KYC web view
            // opens with a fresh random session id and request code 303.
            if (!"softblocked".equals(blockDetail.status)) {
                forcePageSelection(mLastPagePosition);
            } else {
                mLastPagePosition = PAGE_SEND_MOBILE_NUMBER;
            }
            Utils.startKYCWebViewActivity(getActivity(), SendPayFragment.this, blockDetail.action, Utils.addSessionId(
                    blockDetail.attr, UUID.randomUUID().toString()), 303);
        }

        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 303 matches the KYC web view launched by the blocker, and its result is handed back
        // to the blocker.
        if (requestCode == MERCHANT_REQUEST_CODE && resultCode == 100) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (requestCode == 303) {
            blocker.onResult(getContext());
        }
    }
}
