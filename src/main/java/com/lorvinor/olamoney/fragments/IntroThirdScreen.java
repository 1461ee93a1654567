/*
 * Inflates the shared intro page layout and fills its header, description and image with the
 * mobile-recharge text and graphic.
 */
package com.lorvinor.olamoney.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvinor.olamoney.R;

/**
 * Intro third screen.
 *
 */
public class IntroThirdScreen extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_intro_pager, container, false);
        TextView header = view.findViewById(R.id.header);
        TextView description = view.findViewById(R.id.description_text);
        ImageView graphics = view.findViewById(R.id.graphics_layout);

        header.setText(R.string.mobile_recharge_intro);
        description.setText(R.string.mobile_recharge_desc);
        graphics.setImageResource(R.drawable.graphics_2);
        return view;
    }

}
