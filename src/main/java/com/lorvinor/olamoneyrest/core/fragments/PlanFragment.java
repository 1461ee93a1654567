/*
 * Shows recharge plans as tabbed pages in a pager, built from a sticky ShowPlanEvent that EventBus
 * delivers while the fragment is started. The recharge type comes from the arguments set by
 * newInstance and defaults to mobile recharge. onCreateView finds the views that onActivityCreated
 * and the event handler later use. Registering in onStart means the event arrives only after those
 * views exist. When the user picks a plan, the listener handed to the pager adapter posts a
 * PlanSelectedEvent back onto the bus.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.PlanAdapter;
import com.lorvinor.olamoneyrest.core.adapters.PlanFragmentAdapter;
import com.lorvinor.olamoneyrest.core.events.PlanSelectedEvent;
import com.lorvinor.olamoneyrest.core.events.ShowPlanEvent;
import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class PlanFragment extends Fragment {
    public static final String TAG = PlanFragment.class.getSimpleName();
    public static final String OPERATOR_TYPE = "operator_type";

    private Toolbar toolbar;
    private ViewPager mPlanPager;
    private RechargeTypeEnum mType;
    private TabLayout mPlanTabs;
    private TextView mDisclaimerTxt;

    /**
     * The type is stored as a Serializable argument so it survives fragment recreation; a null
     * type is stored as null and replaced by the mobile default in onCreateView.
     */
    public static PlanFragment newInstance(RechargeTypeEnum type) {
        PlanFragment fragment = new PlanFragment();

        Bundle args = new Bundle();
        args.putSerializable(OPERATOR_TYPE, type);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_plan, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        mDisclaimerTxt = rootView.findViewById(R.id.disclaimer_txt);
        mPlanTabs = rootView.findViewById(R.id.plan_type_tabs);
        mPlanPager = rootView.findViewById(R.id.plan_type_viewpager);

        if (getArguments() != null) {
            mType = (RechargeTypeEnum) getArguments().getSerializable(OPERATOR_TYPE);
        }
        // Covers both missing arguments and a null stored type, so mType is never null when the
        // pager adapter is built.
        if (mType == null) {
            mType = RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
        }
        // The mobile disclaimer is set whatever mType is, because mType is not consulted here.
        mDisclaimerTxt.setText(getString(R.string.mobile_disclaimer));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only an AppCompatActivity can take the toolbar as its action bar; in any other host the
        // toolbar stays a plain view and no up indicator is set.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.cross_black);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers the most recent ShowPlanEvent posted before registration,
        // so plans posted while the fragment was not started still reach onEventMainThread.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        // Unregistering before super.onStop stops events from arriving while the fragment is
        // stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Subscribe to the Event of showing the plans.
     */
    public void onEventMainThread(ShowPlanEvent showEvent) {
        // Removing the sticky event first means a later onStart, which registers again, does not
        // rebuild the pager from the same event.
        EventBus.getDefault().removeStickyEvent(showEvent);
        if (showEvent.planMap == null) {
            Toast.makeText(getContext(), R.string.no_plans_to_show, Toast.LENGTH_SHORT).show();
            return;
        }
        // The map is cleaned in place: keys with a null list are dropped, null wrappers or
        // wrappers without mPlan are removed, and keys left with an empty list are dropped, so
        // {"A":[w1,null], "B":[null]} becomes {"A":[w1]}. Removing through the iterator avoids a
        // ConcurrentModificationException on the key set.
        Iterator<String> keyIterator = showEvent.planMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            List<PlanWrapper> wrapperList = showEvent.planMap.get(key);
            if (wrapperList == null) {
                keyIterator.remove();
                continue;
            }
            for (int i = 0; i < wrapperList.size(); i++) {
                PlanWrapper wrapper = wrapperList.get(i);
                if (wrapper == null || wrapper.mPlan == null) {
                    wrapperList.remove(i);
                    // Stepping i back re-checks the element that shifted into slot i; without it,
                    // the second of two adjacent bad entries would be skipped and kept.
                    i--;
                }
            }
            if (wrapperList.isEmpty()) {
                keyIterator.remove();
            }
        }
        // Every category was null or held only invalid plans, so the same toast as for a null map
        // is shown instead of an empty pager.
        if (showEvent.planMap.isEmpty()) {
            Toast.makeText(getContext(), R.string.no_plans_to_show, Toast.LENGTH_SHORT).show();
            return;
        }
        PlanFragmentAdapter adapter = new PlanFragmentAdapter(
                getActivity(),
                mType,
                showEvent.planMap,
                showEvent.selectedPlan,
                showEvent.selectedPosition,
                mPlanChangeListener);
        mPlanPager.setAdapter(adapter);
        // Keeps one page on each side of the current page alive.
        mPlanPager.setOffscreenPageLimit(1);
        // Called after the adapter is set so that setupWithViewPager creates one tab per adapter
        // page.
        mPlanTabs.setupWithViewPager(mPlanPager);
        Utils.hideKeyboard(getActivity());
    }

    /**
     * Listen to the state change in selecting a plan. When a plan with a positive recharge amount
     * is selected, a {@link PlanSelectedEvent} is posted.
     */
    private PlanAdapter.PlanStateChangeListener mPlanChangeListener = new PlanAdapter.PlanStateChangeListener() {
        @Override
        public void selectPlan(PlanWrapper plan, int selectedPosition) {
            if (plan != null && plan.getRechargeAmount() > 0) {
                EventBus.getDefault().post(new PlanSelectedEvent(plan, selectedPosition));
            }
        }
    };
}
