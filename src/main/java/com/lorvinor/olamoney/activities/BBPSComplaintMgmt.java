/*
 * Shows a two-tab pager for tracking and registering complaints, whose contents depend on a
 * ComplaintConfig fetched over the network. onCreate builds the adapter but leaves the pager
 * empty. Once authentication finishes, on success or failure, onPostAuth requests the config.
 * onSuccess stores the config and only then attaches the adapter, so the register tab is created
 * with the config present. A failed fetch shows a toast and lets the next auth callback retry.
 */
package com.lorvinor.olamoney.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.fragments.RegisterComplaintFragment;
import com.lorvinor.olamoney.fragments.TrackComplaintFragment;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.ComplaintConfig;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.util.List;

/*
 * This class is used to show the screen of complaint management of bbps transactions
 * */
public class BBPSComplaintMgmt extends BaseOMActivity implements OlaMoneyCallback {

    private ViewPager mViewPager;
    /**
     * Blocks a second config request: it is set before the call and reset only on failure.
     */
    private boolean mNetworkCallMade;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ComplaintConfig mComplaintConfig;

    public static void start(final Context context) {
        final Intent intent = new Intent(context, BBPSComplaintMgmt.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbps_complaint_mgmt);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the activity.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // Not attached here; setAdapter waits for the config in onSuccess, because getItem reads
        // mComplaintConfig.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        setupActionBar(toolbar);
    }

    @Override
    protected void onPostAuthFailure() {
        onPostAuth();
    }

    @Override
    protected void onPostAuthSuccess() {
        onPostAuth();
    }

    /**
     * To get the bbpas complaint config on post authentication.
     */
    private void onPostAuth() {
        if (!mNetworkCallMade) {
            mNetworkCallMade = true;
            OlaClient.getInstance(this).getBBpsConfig(this);
        }
    }

    /*
     * Setup the action bar with tab layout
     */
    private void setupActionBar(final Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //  Set up the tab layout with the ViewPager.
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            FragmentManager fragMan = getSupportFragmentManager();
            // Up pops one back-stack entry when there is one; otherwise it closes the activity.
            if (fragMan.getBackStackEntryCount() > 0) {
                fragMan.popBackStack();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Receives the complaint config and attaches the pager adapter.
    @Override
    public void onSuccess(OlaResponse response) {
        // Ignores responses that arrive after the activity has started finishing, so no adapter is
        // set on a closing screen.
        if (isFinishing()) {
            return;
        }
        // Only a response whose which equals 766 and whose data is a ComplaintConfig is accepted.
        // Any other success is ignored, which leaves the pager empty and mNetworkCallMade still
        // set.
        if (response.which == 766 && response.data instanceof ComplaintConfig) {
            mComplaintConfig = (ComplaintConfig) response.data;
            mViewPager.setAdapter(mSectionsPagerAdapter);
            System.out.println("success");
            return;
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        // Reset so that the next auth callback sends the request again.
        mNetworkCallMade = false;
        if (!isFinishing()) {
            Toast.makeText(this, "Unable to load complaint details", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onOverrideBackPress() {
        // A visible fragment's child back stack is popped first; the default back handling runs
        // only when no visible fragment has child entries.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.isVisible()) {
                FragmentManager childFm = fragment.getChildFragmentManager();
                if (childFm.getBackStackEntryCount() > 0) {
                    childFm.popBackStack();
                    return;
                }
            }
        }
        super.onOverrideBackPress();
    }

    // tab layout with two possible cases.
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Position 1 is the register tab, built with the fetched config; every other position,
            // in practice 0, is the track tab.
            if (pos == 1) {
                return RegisterComplaintFragment.getInstance(mComplaintConfig);
            }
            return TrackComplaintFragment.getInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int resId;
            // Titles follow the same mapping as getItem: 1 is register and anything else is track.
            if (position == 1) {
                resId = RegisterComplaintFragment.TITLE;
            } else {
                resId = TrackComplaintFragment.TITLE;
            }
            return getString(resId);
        }

        @Override
        public int getCount() {
            // Fixed count, which must stay in step with the positions handled in getItem and
            // getPageTitle.
            return 2;
        }
    }
}
