/*
 * Runs a ViewPager of intro pages from IntroductionFragmentAdapter, with a row of page indicators
 * and a Get Started button laid over it. One page-change listener ties the two together. While the
 * user swipes off the first page, the indicators fade out as the button fades in. Each page
 * selection moves one indicator child to the new index. The button only becomes clickable away
 * from the first page. A click logs an analytics tag and posts a GetStartedButtonClickEvent on the
 * default EventBus for a subscriber to act on.
 */
package com.lorvinor.olamoney.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.adapter.IntroductionFragmentAdapter;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.events.GetStartedButtonClickEvent;

import de.greenrobot.event.EventBus;

/**
 * Graphics Introduction
 */
public class IntroductionGraphicsFragment extends Fragment {
    private LinearLayout mPaginationLayout;
    private Button mGetStartedButton;
    /**
     * Index of the indicator child that marks the current page; it starts at 0 to match the
     * pager's first page.
     */
    private int mLastSelectedPage;

    private ViewPager.OnPageChangeListener mGraphicsPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only the swipe between page 0 and page 1 cross-fades, since positionOffset runs from
            // 0 to 1: at 0.25 the indicators sit at alpha 0.75 and the button at 0.25.
            if (position == 0) {
                mPaginationLayout.setAlpha(1.0F - positionOffset);
                mGetStartedButton.setAlpha(positionOffset);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (position != mLastSelectedPage) {
                // With children [A, B, C], selecting page 2 from page 0 removes A and reinserts it
                // at index 2, giving [B, C, A]. The marking child travels while the others shift
                // left.
                View removedView = mPaginationLayout.getChildAt(mLastSelectedPage);
                mPaginationLayout.removeViewAt(mLastSelectedPage);
                mPaginationLayout.addView(removedView, position);
                mLastSelectedPage = position;
            }
            if (position == 0) {
                // Back on page 0 the button keeps whatever alpha the scroll left but cannot be
                // clicked.
                mGetStartedButton.setClickable(false);
            } else {
                // Snapping the alphas here covers selections that skip the page-0 scroll, such as
                // a jump straight to a later page.
                mPaginationLayout.setAlpha(0);
                mGetStartedButton.setAlpha(1);
                mGetStartedButton.setClickable(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction_graphics, container, false);
        ViewPager graphicsPager = view.findViewById(R.id.graphics_pager);
        mPaginationLayout = view.findViewById(R.id.page_indicator);
        mGetStartedButton = view.findViewById(R.id.get_started);
        graphicsPager.setAdapter(new IntroductionFragmentAdapter(getChildFragmentManager()));
        graphicsPager.addOnPageChangeListener(mGraphicsPageListener);
        mGetStartedButton.setOnClickListener(mGetStartedListener);
        // The button starts invisible and unclickable to match the first page.
        mGetStartedButton.setAlpha(0);
        mGetStartedButton.setClickable(false);
        return view;
    }

    private View.OnClickListener mGetStartedListener = view -> {
        EventsManager.tagEvent("get started");
        EventBus.getDefault().post(new GetStartedButtonClickEvent());
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
