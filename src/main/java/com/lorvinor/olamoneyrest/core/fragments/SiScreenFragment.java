/*
 * Shows a full-screen layout with a close button and an activate button, both routed to one click
 * handler. Each button first logs an analytics event through OMSessionInfo. Close just finishes
 * the hosting activity. Activate looks up an activity class by name at runtime, starts it with a
 * flag extra and then finishes.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

public class SiScreenFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = SiScreenFragment.class.getSimpleName();

    public SiScreenFragment() {
    }

    public static SiScreenFragment newInstance() {
        return new SiScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_si_screen, container, false);
        // Both buttons share this fragment as listener, so onClick tells them apart by view id.
        rootView.findViewById(R.id.img_btn_close).setOnClickListener(this);
        rootView.findViewById(R.id.activate_now).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_btn_close) {
            OMSessionInfo.getInstance().tagEvent("si fullscreen dismissed");
            // getActivity() is null once the fragment is detached, so a late click only tags the
            // event.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.activate_now) {
            OMSessionInfo.getInstance().tagEvent("si cta clicked");
            if (getActivity() != null) {
                try {
                    // Class.forName lets this module launch an activity it does not link against.
                    // If the class is absent, the exception is swallowed: nothing starts and the
                    // screen stays open, though the event was already tagged.
                    Intent i = new Intent(getContext(), Class.forName("com.lorvinor.customer.ui.MainActivity"));
                    // The key is a fixed string, so whatever reads this intent must use the same
                    // literal.
                    i.putExtra("from_om_si_screen", true);
                    startActivity(i);
                    // finish runs only after startActivity succeeded, so this screen is not left
                    // under the new activity.
                    getActivity().finish();
                } catch (ClassNotFoundException e) {
                    //ignore, do nothing if the activity is not available
                }
            }
        }
    }
}
