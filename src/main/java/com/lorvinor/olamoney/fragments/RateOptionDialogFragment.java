/*
 * Shows a rating dialog with happy, ok and sad buttons, a later button and an optional never
 * button. onCreateView takes the feedback-option map from the session, or parses a JSON string
 * resource with Gson when the session has none, and hides each mood button whose key is missing. A
 * mood tap turns the mapped value into a star count and posts the matching event on the default
 * EventBus. Later, never and the back key report the choice through the client and finish the host
 * activity. mOlaClient is set in onCreateView, so onClick and the back handler depend on the view
 * having been created first.
 */
package com.lorvinor.olamoney.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.events.HappyButtonPressedEvent;
import com.lorvinor.olamoney.events.OKButtonPressedEvent;
import com.lorvinor.olamoney.events.SadButtonPressedEvent;
import com.lorvinor.olamoney.utils.Constants;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class RateOptionDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument key for the flag that controls whether the never button is shown.
     */
    private static final String SHOW_NEVER = "show_never";
    private OlaClient mOlaClient;
    /**
     * Maps the text of the happy, meh and sad string resources to a star count held as a string.
     * It is filled in onCreateView and read in onClick.
     */
    private Map<String,String> feedbackOptionHash;

    /**
     * The flag goes into the arguments bundle rather than a field, so it is still there when the
     * framework recreates the fragment.
     */
    public static RateOptionDialogFragment newInstance(boolean showNever) {
        Bundle b = new Bundle();
        b.putBoolean(SHOW_NEVER, showNever);
        RateOptionDialogFragment fragment = new RateOptionDialogFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar. It is set in onCreate because the style has
        // to be in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SmoothCornerDialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_rate_option_dialog, container, false);
        View happyButton = parent.findViewById(R.id.happy_button);
        View okButton = parent.findViewById(R.id.ok_button);
        View sadButton = parent.findViewById(R.id.sad_button);
        View laterButton = parent.findViewById(R.id.later_button);
        View neverButton = parent.findViewById(R.id.never_button);
        happyButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        sadButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
        
        // Stays false when there are no arguments. The never button is then left as the layout
        // declares it and is only forced visible when the flag is true.
        boolean showNever = false;
        if (getArguments() != null) {
            showNever = getArguments().getBoolean(SHOW_NEVER, false);
        }

        // Session data comes first. A null result falls through to the bundled default string.
        feedbackOptionHash = SessionInfo.getInstance(requireContext()).getRatingFeedbackTypes();
        if(feedbackOptionHash==null) {
            final String defaultFeedbackMap = getString(R.string.default_feedback_option_string);
            final Gson gson = new Gson();
            feedbackOptionHash = gson.fromJson(defaultFeedbackMap, Map.class);
        }

        // The keys are the text of string resources, so map keys must match those strings exactly
        // or the button is hidden.
        if (!feedbackOptionHash.containsKey(getString(R.string.happy))) {
            happyButton.setVisibility(View.GONE);
        }
        if (!feedbackOptionHash.containsKey(getString(R.string.meh))) {
            okButton.setVisibility(View.GONE);
        }
        if (!feedbackOptionHash.containsKey(getString(R.string.sad))) {
            sadButton.setVisibility(View.GONE);
        }

        if (showNever) {
            neverButton.setVisibility(View.VISIBLE);
        }
        mOlaClient = OlaClient.getInstance(requireContext());
        // setCancelable(false) and setCanceledOnTouchOutside(false) stop the user closing the
        // dialog without a choice. requireDialog works here because DialogFragment builds the
        // dialog before onCreateView runs.
        setCancelable(false);
        requireDialog().setCanceledOnTouchOutside(false);
        return parent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding onBackPressed makes the back key count as a later choice and close the
        // activity, instead of only dismissing the dialog.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                mOlaClient.postLaterFeedback();
                requireActivity().finish();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int stars;
        if (id == R.id.happy_button) {
            final String value = feedbackOptionHash.get(getString(R.string.happy));
            try {
                // A missing key gives a null value, and parseInt(null) throws
                // NumberFormatException just as non-numeric text does. For example, "4" gives 4
                // stars, while "four" or null gives DEFAULT_HAPPY_RATING.
                stars = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                stars = Constants.DEFAULT_HAPPY_RATING;
            }
            EventsManager.tagEvent("Happy rating");
            // The dialog does not dismiss itself here; subscribers to the event handle what
            // happens next.
            EventBus.getDefault().post(new HappyButtonPressedEvent(stars));

        } else if (id == R.id.ok_button) {
            final String value = feedbackOptionHash.get(getString(R.string.meh));
            try {
                stars = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                stars = Constants.DEFAULT_OK_RATING;
            }
            EventsManager.tagEvent("Meh rating");
            EventBus.getDefault().post(new OKButtonPressedEvent(stars));

        } else if (id == R.id.sad_button) {
            final String value = feedbackOptionHash.get(getString(R.string.sad));
            try {
                stars = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                stars = Constants.DEFAULT_SAD_RATING;
            }
            EventsManager.tagEvent("Sad rating");
            EventBus.getDefault().post(new SadButtonPressedEvent(stars));

        } else if (id == R.id.later_button) {
            // Later and never both end the host activity after recording the choice. They differ
            // only in the client call and the analytics tag.
            mOlaClient.postLaterFeedback();
            EventsManager.tagEvent("Selected later rating");
            requireActivity().finish();

        } else if (id == R.id.never_button) {
            mOlaClient.postNeverFeedback();
            EventsManager.tagEvent("Selected never rating");
            requireActivity().finish();

        }
    }

}
