/*
 * Builds one page of an image carousel, chosen by a page number stored in the fragment arguments.
 * Page 0 inflates a separate intro layout with nothing bound. Every other number inflates the
 * shared graphics layout and fills its image, title and description from three matching switch
 * lookups.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvinor.olamoneyrest.R;

public class GraphicsFragment extends Fragment {
    private static final String PAGE_NUMBER = "page_number";

    /**
     * The page number travels in the arguments bundle so the framework can rebuild the fragment
     * with the same page.
     */
    public static GraphicsFragment newInstance(int pageNumber) {
        Bundle bundle = new Bundle();
        GraphicsFragment indexFragment = new GraphicsFragment();
        bundle.putInt(PAGE_NUMBER, pageNumber);
        indexFragment.setArguments(bundle);
        return indexFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments the page defaults to 0, which is the intro layout.
        int pageNumber = 0;
        if (getArguments() != null) {
            pageNumber = getArguments().getInt(PAGE_NUMBER);
        }

        if (pageNumber == 0) {
            return inflater.inflate(R.layout.fragment_intro_graphics, container, false);
        } else {
            View view = inflater.inflate(R.layout.fragment_graphics, container, false);
            ImageView imageView = view.findViewById(R.id.graphics_image);
            TextView titleText = view.findViewById(R.id.title_text);
            TextView descriptionText = view.findViewById(R.id.description_text);

            //set stuff
            imageView.setImageResource(getImageResourceForPosition(pageNumber));
            titleText.setText(getTitleForPosition(pageNumber));
            descriptionText.setText(getDescriptionForPosition(pageNumber));

            return view;
        }
    }

    /**
     * Pages 2 to 4 get their own drawable; 1 and any other number, such as 5 or -1, fall through
     * to the first carousel image.
     */
    private int getImageResourceForPosition(int pageNumber) {
        switch (pageNumber) {
            case 4:
                return R.drawable.om_carousel_4;
            case 3:
                return R.drawable.om_carousel_3;
            case 2:
                return R.drawable.om_carousel_2;
            case 1:
            default:
                return R.drawable.om_carousel_1;
        }
    }

    /**
     * Uses the same page mapping as the image lookup, so a page's title, description and image
     * always match; out-of-range pages show the first title.
     */
    private String getTitleForPosition(int pageNumber) {
        switch (pageNumber) {
            case 4:
                return getString(R.string.om_carousel_title4);
            case 3:
                return getString(R.string.om_carousel_title3);
            case 2:
                return getString(R.string.om_carousel_title2);
            case 1:
            default:
                return getString(R.string.om_carousel_title1);
        }
    }

    /**
     * Mirrors the title mapping; page 7, for example, shows om_carousel_desc1.
     */
    private String getDescriptionForPosition(int pageNumber) {
        switch (pageNumber) {
            case 4:
                return getString(R.string.om_carousel_desc4);
            case 3:
                return getString(R.string.om_carousel_desc3);
            case 2:
                return getString(R.string.om_carousel_desc2);
            case 1:
            default:
                return getString(R.string.om_carousel_desc1);
        }
    }
}
