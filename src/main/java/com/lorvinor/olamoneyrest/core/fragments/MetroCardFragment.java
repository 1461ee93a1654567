/*
 * Shows a help image for a metro card, picked by a provider name passed in the arguments, under a
 * toolbar whose navigation button triggers the activity's back press.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.enums.MetroEnum;

public class MetroCardFragment extends Fragment {

    public static final String TAG = "MetroCardFragment";
    private static final String PROVIDER_NAME = "provider_name";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_metro_card, container, false);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ImageView helpImage = rootView.findViewById(R.id.help_image);
        // A missing bundle or name falls back to the Mumbai biller ID.
        String providerName = getArguments() != null ? getArguments().getString(PROVIDER_NAME) : null;
        providerName = providerName == null ? MetroEnum.MUMBAI.getBillerId() : providerName;
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        int resId = MetroEnum.getHelpIconResId(providerName);
        // Any result of 0 or below falls back to the Mumbai card drawable.
        if (resId > 0) {
            helpImage.setImageResource(resId);
        } else {
            helpImage.setImageResource(R.drawable.mumbai_metro_card);
        }
        return rootView;
    }

    /**
     * Stores the provider name in the arguments, where onCreateView reads it; null is allowed and
     * is replaced there by the Mumbai biller ID.
     */
    public static MetroCardFragment newInstance(String providerName) {
        Bundle bundle = new Bundle();
        bundle.putString(PROVIDER_NAME, providerName);
        MetroCardFragment fragment = new MetroCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
