/*
 * Shows onboarding pages in a ViewPager and records how far the user got before leaving. The page
 * listener moves the single highlighted indicator view within the pagination layout and raises
 * mScreenCounter to the furthest page reached. Both click paths send that count as an analytics
 * attribute. The recharge button opens a main activity chosen by class name at runtime and
 * finishes the host, and the close button only finishes it. Requests tagged with TAG are cancelled
 * when the view is torn down.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.CarouselFragmentAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.HashMap;

public class OlaMoneyCarouselFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "OlaMoneyCarouselFragment";

    private LinearLayout mPaginationLayout;

    /**
     * One-based count of the furthest page reached. It starts at 1 for the first page shown and
     * only grows.
     */
    private byte mScreenCounter = 1;

    public static OlaMoneyCarouselFragment  newInstance() {
        return new OlaMoneyCarouselFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ola_money_onboarding_fragment, container, false);

        ViewPager graphicsPager = view.findViewById(R.id.intro_graphics);
        mPaginationLayout = view.findViewById(R.id.page_indicator);

        graphicsPager.setAdapter(new CarouselFragmentAdapter(getChildFragmentManager()));
        graphicsPager.addOnPageChangeListener(mGraphicsPageListener);

        view.findViewById(R.id.recharge_button).setOnClickListener(this);
        view.findViewById(R.id.img_btn_close).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this fragment's TAG before the view goes away.
        OlaClient.getInstance(getContext()).cancelRequestWithTag(new VolleyTag(null, TAG, null));
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recharge_button) {
            OMSessionInfo.getInstance().tagEvent("carousel cta clicked", new HashMap<String, String>() {
                {
                    put("carousel pages viewed attribute", String.valueOf(mScreenCounter));
                }
            });
            if (getActivity() == null) return;
            try {
                // The target activity is looked up by name through reflection, and the session
                // flag picks which of the two names is used. The extra tells the target that it
                // was opened from this carousel.
                Intent intent = new Intent(requireContext(), Class.forName(OMSessionInfo.getInstance().isNewAppEnabled() ? "yoda.rearch.core.NewMainActivity" : "com.lorvinor.customer.ui.MainActivity"));
                intent.putExtra("from_om_carousel", true);
                startActivity(intent);
                getActivity().finish();
            } catch (ClassNotFoundException e) {
                getActivity().finish();
            }
        } else if (id == R.id.img_btn_close) {
            OMSessionInfo.getInstance().tagEvent("carousel dismissed", new HashMap<String, String>() {
                {
                    put("carousel pages viewed attribute", String.valueOf(mScreenCounter));
                }
            });
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private ViewPager.OnPageChangeListener mGraphicsPageListener = new ViewPager.OnPageChangeListener() {

        // Index of the highlighted indicator child; it starts at 0 to match the first page.
        private int mSelectedIndicator;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The highlighted view is moved rather than restyled: it is removed from its old index
            // and reinserted at the new one. For example, going from 0 to 2 turns [A,i1,i2,i3]
            // into [i1,i2,A,i3].
            final View currentActiveChild = mPaginationLayout.getChildAt(mSelectedIndicator);
            mPaginationLayout.removeViewAt(mSelectedIndicator);
            mPaginationLayout.addView(currentActiveChild, position);
            mSelectedIndicator = position;
            // Selecting position 2 makes the counter 3, and swiping back to 0 leaves it at 3.
            if (position + 1 > mScreenCounter) {
                mScreenCounter = (byte) (position + 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
