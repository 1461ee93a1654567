/*
 * Builds the first intro pager page from the shared intro layout, setting only its header text.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoney.R;

public class IntroFirstScreen extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_pager, container, false);

        TextView header = (TextView) view.findViewById(R.id.header);
        TextView descriptionText = (TextView) view.findViewById(R.id.description_text);
        header.setText(R.string.easy_payments);
        // The shared layout's description is hidden here, leaving the header as the page's only
        // text.
        descriptionText.setVisibility(View.GONE);
        return view;
    }
}
