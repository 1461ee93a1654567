/*
 * Shows a list of improvement options after a rating. The rating and options come from the
 * fragment arguments, and a default option list parsed from a JSON string resource is used when
 * none are given. Tapping an option reports the rating with that option's id through OlaClient and
 * closes the activity; onHomePressed reports the rating without an option.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.utils.Constants;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.ImprovementOption;

import java.util.ArrayList;

public class OKRatingFragment extends Fragment {
    private static final String RATING = "rating";
    private static final String IMPROVEMENT_OPTIONS = "improvement_options";

    private ArrayList<ImprovementOption> mImprovementOptions;

    private int mRating;

    private OlaClient mOlaClient;

    private Toolbar mToolbar;

    public OKRatingFragment() {

    }

    /**
     * Stores the rating and options in the arguments bundle, so they are restored if the system
     * re-creates the fragment.
     */
    public static OKRatingFragment newInstance(int rating, ArrayList<ImprovementOption> improvementOptions) {
        Bundle args = new Bundle();
        args.putInt(RATING, rating);
        args.putParcelableArrayList(IMPROVEMENT_OPTIONS, improvementOptions);
        OKRatingFragment fragment = new OKRatingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ok_rating, container, false);
        mToolbar = view.findViewById(R.id.toolbar);
        LinearLayout optionsList = view.findViewById(R.id.improvement_list);

        if (getArguments() != null) {
            // When the rating key is missing, Constants.DEFAULT_OK_RATING is used.
            mRating = getArguments().getInt(RATING, Constants.DEFAULT_OK_RATING);
            mImprovementOptions = getArguments().getParcelableArrayList(IMPROVEMENT_OPTIONS);
        }

        // A null or empty list is replaced by the JSON default. The TypeToken supplies the full
        // generic type, which Gson cannot read from the class alone.
        if (mImprovementOptions == null || mImprovementOptions.size() == 0) {
            Gson gson = new Gson();
            mImprovementOptions = gson.fromJson(getString(R.string.default_improvement_options),
                    new TypeToken<ArrayList<ImprovementOption>>() {
                    }.getType());
        }

        for (int i = 0; i < mImprovementOptions.size(); i++) {
            View optionLayout = inflater.inflate(R.layout.layout_improvement_option, optionsList, false);
            TextView displayText = optionLayout.findViewById(R.id.improvement_text);
            displayText.setText(mImprovementOptions.get(i).getDisplayText());
            // The loop index is copied to a final local so the click lambda can capture it.
            int position = i;
            optionLayout.setOnClickListener(optionView -> {
                int feedbackId = mImprovementOptions.get(position).getId();
                // An id of -1 only closes the activity. Any other id is tagged and posted first;
                // for example, id 7 tags "Selected option 7 feedback", since the template contains
                // a single x.
                if(feedbackId != -1) {
                    EventsManager.tagEvent("Selected option x feedback".replace("x", String.valueOf(feedbackId)));
                    mOlaClient.postImprovementFeedback(mRating, feedbackId);
                }
                requireActivity().finish();
            });
            optionsList.addView(optionLayout);
        }

        // The client is assigned after the listeners are built, but they read the field only when
        // tapped, by which time it is set.
        mOlaClient = OlaClient.getInstance(requireContext());

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mToolbar is already set when it becomes the support action
        // bar with its title hidden.
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Tags the close event, posts the rating with no option id through the client, and finishes
     * the activity.
     */
    public void onHomePressed() {
        EventsManager.tagEvent("Close after meh rating");
        mOlaClient.postImprovementCrossFeedback(mRating);
        requireActivity().finish();
    }
}
