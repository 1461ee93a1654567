/*
 * Shows offers in one of two modes, chosen from the extras. A deeplink launch that carries a
 * coupon shows only that coupon's OfferDetailFragment. Any other launch shows a tabbed ViewPager
 * backed by OfferPagerAdapter, opened at the PAGE extra. The home button pops the fragment back
 * stack if it has entries and otherwise finishes.
 */
package com.lorvinor.olamoney.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.adapter.OfferPagerAdapter;
import com.lorvinor.olamoney.fragments.OfferDetailFragment;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.models.Coupon;

public class OfferActivity extends BaseOMActivity {
    /**
     * Extra key for the starting tab index, which NEAR and ALL name.
     */
    public static final String PAGE = "page";
    public static final int NEAR = 0;
    public static final int ALL = 1;
    /**
     * Root view, returned from getBaseView and used as the container for the detail fragment.
     */
    private ViewGroup mBaseView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);

        mBaseView = findViewById(R.id.offer_activity_root);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Bundle extras = getIntent() != null ? getIntent().getExtras() : null;

        if (extras != null && extras.getBoolean("from_deeplink")
                && extras.getParcelable("coupon") != null) {
            final Coupon coupon = (Coupon) extras.getParcelable("coupon");
            final FragmentManager manager = getSupportFragmentManager();
            // Runs only with no fragments present, so after recreation the restored detail
            // fragment is not replaced by a new one.
            if (manager.getFragments().isEmpty()) {
                // Not added to the back stack, so home finishes the activity straight away.
                showDetailsFragment(coupon, false);
            }
        } else {
            final TabLayout tabLayout = findViewById(R.id.offer_tabs);
            final ViewPager viewPager = findViewById(R.id.offer_pager);
            viewPager.setAdapter(new OfferPagerAdapter(getSupportFragmentManager(), this));
            // Keeps up to three pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(3);
            // getInt defaults to 0, so extras without PAGE also open the NEAR tab.
            final int page = extras != null ? extras.getInt(PAGE) : NEAR;
            tabLayout.setClickable(true);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    public ViewGroup getBaseView() {
        return mBaseView;
    }

    @Override
    protected void applyTheme() {

    }

    public void showDetailsFragment(final Coupon coupon, boolean addToBackStack) {
        final OfferDetailFragment fragment = OfferDetailFragment.newInstance(coupon);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag "OfferDetailFragment" lets the fragment be found again through the fragment
        // manager.
        transaction.replace(R.id.offer_activity_root, fragment, "OfferDetailFragment");
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Allows the commit after state has been saved, in which case the change can be lost if
        // the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
