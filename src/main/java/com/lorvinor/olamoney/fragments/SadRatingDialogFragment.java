/*
 * Dialog shown after a low rating that offers a close button and a write-to-us button; the rating
 * comes in through the newInstance arguments. Each button reports the rating through OlaClient,
 * tags an analytics event and finishes the host activity. The Back key instead only closes the
 * dialog and posts ShowRatingDialogEvent.
 */
package com.lorvinor.olamoney.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.events.ShowRatingDialogEvent;
import com.lorvinor.olamoney.utils.Constants;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;

import de.greenrobot.event.EventBus;

public class SadRatingDialogFragment extends DialogFragment implements View.OnClickListener{

    private static final String RATING = "rating";

    private OlaClient mOlaClient;

    private int mRating;

    /**
     * The rating is stored in the arguments so it survives the fragment being recreated.
     */
    public static SadRatingDialogFragment newInstance(int rating){
        Bundle bundle = new Bundle();
        bundle.putInt(RATING, rating);

        SadRatingDialogFragment fragment = new SadRatingDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SmoothCornerDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_sad_rating_dialog, container, false);
        ImageButton crossBtn = v.findViewById(R.id.sad_cross_button);
        Button mailBtn = v.findViewById(R.id.write_to_us_button);
        crossBtn.setOnClickListener(this);
        mailBtn.setOnClickListener(this);
        if(getArguments() != null){
            // If the key is missing, Constants.DEFAULT_SAD_RATING is used; if there are no
            // arguments at all, mRating stays 0.
            mRating = getArguments().getInt(RATING, Constants.DEFAULT_SAD_RATING);
        }
        mOlaClient = OlaClient.getInstance(requireContext());
        // The dialog already exists at this point, because DialogFragment builds it before it
        // inflates the view.
        requireDialog().setCanceledOnTouchOutside(false);
        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getTheme() returns the style set in onCreate, so the dialog gets that style and has no
        // title.
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back does not finish the activity as the buttons do; it closes only this dialog
                // and posts an event.
                SadRatingDialogFragment.this.requireDialog().dismiss();
                EventBus.getDefault().post(new ShowRatingDialogEvent());
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.sad_cross_button){
            mOlaClient.postSadCrossFeedback(mRating);
            EventsManager.tagEvent("Close after sad rating");
            requireActivity().finish();
        }else if(id == R.id.write_to_us_button){
            mOlaClient.postSadMailFeedback(mRating);

            // If no app can handle the ACTION_SENDTO intent, ActivityNotFoundException is
            // swallowed, and the event is still tagged and the activity still finished.
            try {
                String uriText = getString(com.lorvinor.olamoneyrest.R.string.ofs_mail_id);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(uriText));
                // NEW_TASK is added because the intent is started from requireContext() rather
                // than through the fragment.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                requireContext().startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // no app can handle the mail intent; ignore
            }
            EventsManager.tagEvent("Selected write to us for rating");
            requireActivity().finish();
        }
    }
}
