/*
 * Shows a countdown dialog for a given rating. Three seconds after it resumes it posts the rating
 * as happy-success feedback, opens the app's store listing and finishes the host activity. Pausing
 * cancels the countdown, the cross button posts cross feedback and finishes at once, and back
 * dismisses the dialog and posts ShowRatingDialogEvent.
 */
package com.lorvinor.olamoney.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.events.ShowRatingDialogEvent;
import com.lorvinor.olamoney.utils.Constants;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

import de.greenrobot.event.EventBus;

public class HappyRatingDialogFragment extends DialogFragment implements
        View.OnClickListener {

    private static final String RATING = "rating";
    private TextView mTimerText;
    private OlaClient mOlaClient;
    private int mRating;

    public static HappyRatingDialogFragment newInstance(int rating) {
        Bundle args = new Bundle();
        args.putInt(RATING, rating);
        HappyRatingDialogFragment fragment = new HappyRatingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each message's what holds the seconds left: onResume sends 2, which shows "2" and schedules
     * 1 a second later, then 0 after another second, so the store opens 3 seconds after resume.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int timeInSecs = msg.what;
            if (timeInSecs > 0) {
                mTimerText.setText(String.valueOf(timeInSecs));
                sendEmptyMessageDelayed(timeInSecs - 1, 1000L);
            } else {
                // Clears any pending tick first so the final step cannot run twice.
                removeCallbacksAndMessages(null);
                mOlaClient.postHappySuccessFeedback(mRating);
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    // Tries the market: scheme first and switches to the web URL when nothing
                    // installed resolves it; a failed start is ignored and the activity still
                    // finishes.
                    intent.setData(Uri.parse("market://details?id=com.lorvinor.olamoney"));
                    if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lorvinor.olamoney"));
                    }
                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                    getActivity().finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SmoothCornerDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_happy_rating_dialog,
                container, false);
        view.findViewById(R.id.happy_cross_button).setOnClickListener(this);
        mTimerText = (TextView) view.findViewById(R.id.timer_text);
        mTimerText.setText(String.valueOf(3));
        if (null != getArguments()) {
            // Uses Constants.DEFAULT_HAPPY_RATING when the key is absent; with no arguments at all
            // mRating stays 0.
            mRating = getArguments().getInt(RATING, Constants.DEFAULT_HAPPY_RATING);
        }
        mOlaClient = OlaClient.getInstance(requireContext());
        requireDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Back press is overridden: instead of a plain cancel it dismisses the dialog and posts
        // ShowRatingDialogEvent.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                requireDialog().dismiss();
                EventBus.getDefault().post(new ShowRatingDialogEvent());
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts at 2 because the view already shows 3; onPause removes all messages, so each
        // resume restarts the ticks from 2.
        mHandler.sendEmptyMessageDelayed(2, 1000L);
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * The cross skips the store, sends cross feedback and finishes the activity immediately.
     */
    @Override
    public void onClick(View view) {
        EventsManager.tagEvent("Close after happy rating");
        mOlaClient.postHappyCrossFeedback(mRating);
        requireActivity().finish();
    }
}
