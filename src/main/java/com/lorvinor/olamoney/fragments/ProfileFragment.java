/*
 * Shows the signed-in user's name, mobile number and email from SessionInfo in three fields that
 * cannot be edited. A value that is empty or is the text "null" is shown as could_not_fetch.
 * Touching any field logs an analytics event and shows a toast saying the profile can't be edited,
 * and the toolbar's back arrow pops this fragment from the parent back stack.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.ViewStubCompat;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private EditText mProfileNameEditText;
    private EditText mProfileMobileNumberEditText;
    private EditText mProfileEmailIdEditText;
    private ViewStubCompat mFailureView;
    private SessionInfo mSessionInfo;

    /**
     * Factory that takes no arguments; it does the same as the constructor.
     */
    public static ProfileFragment getInstance(){
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        mProfileNameEditText = view.findViewById(R.id.profile_name_edit);
        mProfileMobileNumberEditText = view.findViewById(R.id.profile_mobile_edit);
        mProfileEmailIdEditText = view.findViewById(R.id.profile_email_edit);
        mFailureView = view.findViewById(R.id.failure_view);
        toolbar.setNavigationOnClickListener(mToolbarNavigationListener);

        // TYPE_NULL together with setFocusable(false) keeps the soft keyboard from opening, so
        // each field only displays its value.
        mProfileNameEditText.setInputType(InputType.TYPE_NULL);
        mProfileNameEditText.setFocusable(false);
        mProfileNameEditText.setOnTouchListener(mEditTextTouch);

        mProfileMobileNumberEditText.setInputType(InputType.TYPE_NULL);
        mProfileMobileNumberEditText.setFocusable(false);
        mProfileMobileNumberEditText.setOnTouchListener(mEditTextTouch);

        mProfileEmailIdEditText.setInputType(InputType.TYPE_NULL);
        mProfileEmailIdEditText.setFocusable(false);
        mProfileEmailIdEditText.setOnTouchListener(mEditTextTouch);

        // Must be assigned before setInfo, which reads every value from it.
        mSessionInfo = SessionInfo.getInstance(requireContext());

        setInfo();
        // Logged each time the view is created, including after rotation.
        OMSessionInfo.getInstance().tagFirebaseEvent("platform_settings_page_your_profile_CTA_visited",null);
        return view;
    }

    private void setInfo() {
        // The literal text "null" is treated like an empty value and replaced by the
        // could_not_fetch string.
        if (!TextUtils.isEmpty(mSessionInfo.getName()) && !mSessionInfo.getName().equals("null")) {
            mProfileNameEditText.setText(mSessionInfo.getName());
        } else {
            mProfileNameEditText.setText(getString(R.string.could_not_fetch));
        }

        if (!TextUtils.isEmpty(mSessionInfo.getPhoneNumber()) && !mSessionInfo.getPhoneNumber().equals("null")) {
            mProfileMobileNumberEditText.setText(mSessionInfo.getPhoneNumber());
        } else {
            mProfileMobileNumberEditText.setText(getString(R.string.could_not_fetch));
        }

        if (!TextUtils.isEmpty(mSessionInfo.getEmailId()) && !mSessionInfo.getEmailId().equals("null")) {
            mProfileEmailIdEditText.setText(mSessionInfo.getEmailId());
        } else {
            mProfileEmailIdEditText.setText(getString(R.string.could_not_fetch));
        }

    }

    /**
     * Reveals the failure stub only while the fragment still has a context.
     */
    private void showFailure() {
        if (getContext() == null) {
            return;
        }
        mFailureView.setVisibility(View.VISIBLE);
    }

    private final View.OnClickListener mToolbarNavigationListener = (view) -> {
        // Pops the back stack only while the fragment is attached to an activity.
        if (getActivity() != null) {
            getParentFragmentManager().popBackStack();
        }
    };

    // Profile fields are read-only: a touch only shows a hint toast
    private final View.OnTouchListener mEditTextTouch = (view, event) -> {
        // Only ACTION_DOWN reacts, so one touch gives one event and one toast; returning false
        // passes the touch on to the view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            EventsManager.tagEvent("profile item click event");
            Utils.showCustomTextToast(getContext(),getString(R.string.cannot_edit_profile));
        }
        return false;
    };

    @Override
    public void onClick(View v) {

    }
}
