package com.lorvinor.olamoney.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;

/**
 * A wait dialog with a progress view and optional text. It can run a timed fill from 0 to 100.
 */
public class WaitDialog extends DialogFragment {

    private static final String RES_ID = "res_id";
    private CircularProgressView mProgressView;
    private TextView mWaitText;
    private OnDialogShowListener mOnDialogShowListener;
    private Handler mProgressHandler;
    private AnimationCompleteListener mAnimationCompleteListener;

    public static WaitDialog newInstance(@StringRes int resId) {
        WaitDialog waitDialog = new WaitDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(RES_ID, resId);
        waitDialog.setArguments(bundle);
        return waitDialog;
    }

    /**
     * Shows the dialog and lets the caller know once it has been shown.
     *
     * @param transaction            fragment transaction to where this dialog needs to be added
     * @param tag                    Tag used under which this fragment is added
     * @param onDialogShowListener   listener notified once the dialog is shown
     * @return  Id generated for the currently opened dialog
     */
    public int show(FragmentTransaction transaction, String tag, OnDialogShowListener onDialogShowListener) {
        // Stored before showing so that onResume can notify it.
        mOnDialogShowListener = onDialogShowListener;
        return super.show(transaction, tag);
    }

    /**
     * Shows the dialog and lets the caller know once it has been shown.
     *
     * @param manager                fragment manager to where this dialog needs to be added
     * @param tag                    Tag used under which this fragment is added
     * @param onDialogShowListener   listener notified once the dialog is shown
     */
    public void show(FragmentManager manager, String tag, OnDialogShowListener onDialogShowListener) {
        mOnDialogShowListener = onDialogShowListener;
        super.show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A resId of 0, or no arguments, hides the text view.
        int resId = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            resId = bundle.getInt(RES_ID);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wait_layout, null, false);
        mProgressView = view.findViewById(R.id.progress_view);
        mWaitText = view.findViewById(R.id.reason_text);
        if (resId != 0) {
            mWaitText.setText(resId);
        } else {
            mWaitText.setVisibility(View.GONE);
        }
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on the first show.
        if (mOnDialogShowListener != null) {
            mOnDialogShowListener.onDialogShown();
        }
    }

    /**
     * Usable only after onCreateDialog has created mWaitText.
     */
    public void setText(@StringRes int resId) {
        mWaitText.setVisibility(View.VISIBLE);
        mWaitText.setText(resId);
    }

    public void setIndeterminate() {
        if (mProgressHandler != null){
            // Removes every pending callback and message on the caller's handler, including ones
            // this dialog did not post.
            mProgressHandler.removeCallbacksAndMessages(null);
        }
        //Reset and release the cached properties
        mProgressHandler = null;
        mAnimationCompleteListener = null;
        if (!mProgressView.isIndeterminate()) {
            mProgressView.setIndeterminate(true);
        }
    }

    /**
     * Progress bar moves from 0 to 100 in given milliseconds
     * @param millis     Duration to which progress bar has to fill
     */
    public void startAnimationForTime(@NonNull Handler handler, long millis, AnimationCompleteListener animationCompleteListener) {
        if (mProgressView.isIndeterminate()) {
            mProgressView.setIndeterminate(false);
        }
        //Set the handler as per the views need
        mProgressHandler = handler;
        mAnimationCompleteListener = animationCompleteListener;

        final float progressDuration = 25000.0f;
        // The fill is 100 units over millis/250 ticks, so each tick adds 25000/millis. For
        // example, 10000 ms gives 2.5 per tick and 40 ticks of 250 ms. A millis of 0 gives
        // Infinity, which fills on the first tick.
        final float progressInOneRun = progressDuration / millis;

        mProgressView.setProgress(0);
        mProgressView.setMaxProgress(100);
        Runnable mWaitRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops once detached or after setIndeterminate has cleared the handler.
                if (!isAdded() || mProgressHandler == null){
                    return;
                }
                float currentProgress = mProgressView.getProgress();
                if (currentProgress < mProgressView.getMaxProgress()) {
                    // check after every quater of 1 second, until the fill is complete
                    mProgressHandler.postDelayed(this, 250);
                    // Can overshoot 100 on the last tick. For example, 3000 ms gives about 8.33
                    // per tick.
                    currentProgress += progressInOneRun;
                    mProgressView.setProgress(currentProgress);
                } else if (mAnimationCompleteListener != null) {
                    mAnimationCompleteListener.onAnimationCompleted();
                }
            }
        };
        mProgressView.startAnimation();
        mProgressHandler.post(mWaitRunnable);
    }

    /**
     * Interface which needs to be used by the caller component
     */
    public interface OnDialogShowListener {
        /**
         * Function will be called soon after the dialog is successfully shown
         */
        void onDialogShown();
    }

    /**
     * Callback to be notified when Progress bar moves from 0 to 100
     */
    public interface AnimationCompleteListener{
        void onAnimationCompleted();
    }
}
