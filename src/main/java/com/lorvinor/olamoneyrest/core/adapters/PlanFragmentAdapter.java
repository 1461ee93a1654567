/*
 * Pages a ViewPager through groups of plans, one page per key of the plan map in its insertion
 * order, with the key as the page title. Each page is a new vertical RecyclerView running a
 * PlanAdapter over that key's list. The packed selected position and the selected amount are
 * handed unchanged to every page, and each PlanAdapter decides for itself whether a row is
 * highlighted.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.lorvinor.olamoneyrest.models.PlanWrapper;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class PlanFragmentAdapter extends PagerAdapter {

    private Context mContext;
    private int mSelectedPosition;
    private int mSelectedPlanAmount;
    private LinkedHashMap<String, List<PlanWrapper>> mPlanMap;
    private RechargeTypeEnum mType;
    private PlanAdapter.PlanStateChangeListener mListener;
    private String[] titles;

    public PlanFragmentAdapter(Context context, RechargeTypeEnum type, LinkedHashMap<String, List<PlanWrapper>> planMap, PlanWrapper selectedPlanWrapper, int planPosition, PlanAdapter.PlanStateChangeListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context passed was null");
        }
        mContext = context;
        mType = type;
        mPlanMap = planMap;
        mSelectedPosition = planPosition;
        // -1 marks no selection; it is used when no plan is given or its amount is zero or below.
        mSelectedPlanAmount = selectedPlanWrapper != null && selectedPlanWrapper.getRechargeAmount() > 0 ? selectedPlanWrapper.getRechargeAmount() : -1;
        mListener = listener;
        Set<String> titleSet = mPlanMap.keySet();
        // The titles are a snapshot of the keys at construction, so later changes to the map do
        // not change the page count or titles.
        titles = titleSet.toArray(new String[titleSet.size()]);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The page position is passed as the tab number, which matches the tab part of the packed
        // selected position.
        PlanAdapter planAdapter = new PlanAdapter(mContext, mType, mPlanMap.get(titles[position]), position, mSelectedPosition, mSelectedPlanAmount, mListener);
        recyclerView.setAdapter(planAdapter);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the RecyclerView that instantiateItem returned, which is why the cast to
        // View holds.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position < 0 || position >= titles.length) {
            return "Untitled";
        } else
            return titles[position];
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
