/*
 * Shows coupon codes in a tabbed pager whose pages are built by DiscoverableCouponsAdapter.
 * onCreateView reads the amount, codes, the selected code and biller details from the arguments,
 * hands them to the adapter, links the tabs to the pager and opens the page given by the "page"
 * argument. onActivityCreated then makes the toolbar the action bar, after onCreateView has
 * assigned it.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.DiscoverableCouponsAdapter;
import com.lorvinor.olamoneyrest.models.responses.PromoCode;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;

public class DiscoverableCouponsFragment extends Fragment {

    public static final String TAG = "DiscoverableCouponsFragment";
    /**
     * Pager positions. The "page" argument picks between them, and a missing "page" reads as 0,
     * which is the promo code page.
     */
    public static final int PAGE_PROMO_CODE = 0;
    public static final int PAGE_RECHARGE_CODE = 1;

    private View mView;

    private ViewPager mDiscoverableCouponsViewPager;

    private TabLayout mDiscoverableCouponsTabs;

    private DiscoverableCouponsAdapter mAdapter;

    private int mPage = PAGE_PROMO_CODE;

    private String mAmount;

    private ArrayList<PromoCode> mPromoCodes;

    private String mSelectedPromoCode;

    private Toolbar toolbar;

    private String mType;

    private String mBillerId;

    private String mServicePaymentType;

    /**
     * The bundle is used as given. onCreateView reads the keys page, amount, promo_codes,
     * selected_code, promo_code_type, biller_id and service_payment_type.
     */
    public static DiscoverableCouponsFragment newInstance(Bundle arguments) {
        DiscoverableCouponsFragment fragment = new DiscoverableCouponsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public DiscoverableCouponsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Arguments are read again at each view creation, so a recreated view gets the same state.
        // Missing string keys leave the fields null.
        if (getArguments() != null) {
            final Bundle arguments = getArguments();
            mPage = arguments.getInt("page");
            mAmount = arguments.getString("amount");
            mPromoCodes = arguments.getParcelableArrayList("promo_codes");
            mSelectedPromoCode = arguments.getString("selected_code");
            mType = arguments.getString("promo_code_type");
            mBillerId = arguments.getString("biller_id");
            mServicePaymentType = arguments.getString("service_payment_type");
        }
        mView = inflater.inflate(R.layout.fragment_discoverable_coupons, container, false);
        toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        mDiscoverableCouponsTabs = (TabLayout) mView.findViewById(R.id.discoverable_coupons_tabs);
        mDiscoverableCouponsViewPager = (ViewPager) mView.findViewById(R.id.discoverable_coupons_view_pager);

        // Uses the child fragment manager, so the pages belong to this fragment and its view.
        mAdapter = new DiscoverableCouponsAdapter(getChildFragmentManager(), getContext(), mPromoCodes, mSelectedPromoCode, mAmount, mType, mBillerId, mServicePaymentType);
        mDiscoverableCouponsViewPager.setAdapter(mAdapter);
        // Keeps up to two pages on each side of the current one alive, instead of recreating them
        // on each swipe.
        mDiscoverableCouponsViewPager.setOffscreenPageLimit(2);
        // The tab labels come from the adapter's page titles.
        mDiscoverableCouponsTabs.setupWithViewPager(mDiscoverableCouponsViewPager);
        // Any other page value leaves the pager on its default first item.
        if (mPage == PAGE_RECHARGE_CODE) {
            mDiscoverableCouponsViewPager.setCurrentItem(PAGE_RECHARGE_CODE);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the keyboard whenever the fragment comes back into view.
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
                actionBar.setTitle(getString(R.string.apply_code));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
