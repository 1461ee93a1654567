/*
 * Shows a full-screen recharge offer with two buttons, both handled by onClick, which switches on
 * the clicked view's id. Close tags a dismissal event and finishes the host activity. The
 * call-to-action tags a click, loads a main activity class by name at runtime and, if it is found,
 * starts it with a boolean extra and then finishes the host.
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

public class RechargeOfferScreenFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = RechargeOfferScreenFragment.class.getSimpleName();

    public RechargeOfferScreenFragment() {

    }

    public static RechargeOfferScreenFragment newInstance() {
        return new RechargeOfferScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_recharge_offer, container, false);
        v.findViewById(R.id.img_btn_close).setOnClickListener(this);
        v.findViewById(R.id.unlock_now).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_btn_close) {
            OMSessionInfo.getInstance().tagEvent("recharge offer fullscreen dismissed");
            // getActivity() is null once the fragment is detached, so both paths only log the
            // event in that case.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.unlock_now) {
            OMSessionInfo.getInstance().tagEvent("recharge offer cta clicked");
            if (getActivity() != null) {
                try {
                    // Loading the class by name avoids a compile-time dependency on that activity.
                    // If it can't be loaded, the ClassNotFoundException is caught below, nothing
                    // is started and the host activity stays open.
                    Intent intent = new Intent(getContext(), Class.forName("com.lorvinor.customer.ui.MainActivity"));
                    intent.putExtra("from_om_recharge_offer", true);
                    startActivity(intent);
                    getActivity().finish();
                } catch (ClassNotFoundException cnfe) {
                    // host activity not available in this app
                }
            }
        }
    }
}
