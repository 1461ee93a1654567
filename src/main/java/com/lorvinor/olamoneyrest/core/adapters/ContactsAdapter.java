/*
 * Shows a list of recent contacts below a single bold header row, and passes a tapped contact to a
 * listener supplied by the caller. Adapter position 0 is always the header, and each later
 * position p shows mContactList element p - 1. getItemCount, getItemViewType, onBindViewHolder and
 * the click handler all use this same offset. Each contact row picks its avatar from the thumbnail
 * URI: a remote image loaded through Glide, a letter tile drawn from the name, or a drawable
 * resource. addAll replaces the list contents in place.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.TimedContactDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for the single header row at position 0; TYPE_ITEM covers every other position.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Raw list whose non-null elements are cast to TimedContactDetails both when binding and on
     * click; null elements are skipped in both places.
     */
    private List mContactList;
    private Context mContext;
    private String mHeaderText;
    private float mBitmapSize;
    private float mThumbTextSize;
    private LayoutInflater mLayoutInflater;
    private OnContactClickListener mListener;

    /**
     * Throws IllegalArgumentException when context, contactList or headerText is null. The
     * listener may be null, in which case a tap only logs an analytics event.
     */
    public ContactsAdapter(Context context, List contactList, String headerText, ContactsAdapter.OnContactClickListener listener) {
        mContactList = contactList;
        mContext = context;
        mHeaderText = headerText;
        if (contactList != null && context != null && headerText != null) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListener = listener;
        } else {
            throw new IllegalArgumentException("Other than listener, none other parameters can be null");
        }
        // The letter-tile sizes are converted from dp to pixels once here; at density 2.0 the tile
        // is 80 px and its letter 40 px.
        final float density = mContext.getResources().getDisplayMetrics().density;
        mBitmapSize = 40.0F * density;
        mThumbTextSize = 20.0F * density;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater != null) {
            View view;
            // The view type comes from getItemViewType, which keeps the holder casts in
            // onBindViewHolder matched to the right holder class.
            switch (viewType) {
                case TYPE_HEADER:
                    view = mLayoutInflater.inflate(R.layout.individual_textview, parent, false);
                    return new HeaderViewHolder(view);
                case TYPE_ITEM:
                    view = mLayoutInflater.inflate(R.layout.recycler_contact_view, parent, false);
                    return new ItemViewHolder(view);
                default:
                    throw new RuntimeException("there is no matching view type: " + viewType);
            }
        } else {
            return new HeaderViewHolder(null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            TextView tv = (HeaderViewHolder.class.cast(holder)).mTextView;
            // Keeps the inflated typeface family and only forces the bold style.
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            tv.setText(mHeaderText);
            return;
        }

        if (getItemViewType(position) == TYPE_ITEM) {
            // Position 0 is the header, so contacts are shifted by one
            Object object = mContactList.get(position - 1);
            // A null entry returns early, so the recycled row keeps the content of its previous
            // binding.
            if (object == null) {
                return;
            }
            // The cast throws ClassCastException if the list holds any other type.
            TimedContactDetails details = (TimedContactDetails) object;
            String thumbUri = details.mThumbnailUri;
            ItemViewHolder itemHolder = ItemViewHolder.class.cast(holder);
            final CharSequence name = details.mContactName;
            final String number = details.mContactNumber;
            final int thumbImageResId = details.mThumbnailImageResId;
            final String timeString = details.mTimeString;

            // The thumbnail URI selects the avatar: null hides the photo but keeps its space, a
            // string starting with "http" loads remotely, "1" draws a letter tile, and "2" shows a
            // drawable resource.
            if (null == thumbUri) {
                itemHolder.mPhoto.setVisibility(View.INVISIBLE);
            } else if (thumbUri.startsWith("http")) {
                itemHolder.mPhoto.setVisibility(View.VISIBLE);
                // The contact's resource id is shown as a placeholder while the remote image
                // loads.
                Glide.with(itemHolder.mPhoto)
                        .load(thumbUri)
                        .apply(RequestOptions.placeholderOf(thumbImageResId))
                        .into(itemHolder.mPhoto);
            } else if ("1".equals(thumbUri)) {
                itemHolder.mPhoto.setVisibility(View.VISIBLE);
                // Clearing cancels any Glide load still pending from an earlier binding of this
                // recycled view, so that load cannot replace the image set below.
                Glide.with(itemHolder.mPhoto).clear(itemHolder.mPhoto);
                if (!TextUtils.isEmpty(name)) {
                    // Only the first character of the name is used, e.g. "Asha" gives a tile with
                    // "A", sized from mBitmapSize and mThumbTextSize.
                    BitmapDrawable drawable = Utils.getPhotoSubstituteWithText(mContext,
                            name.charAt(0), mBitmapSize, mThumbTextSize);
                    itemHolder.mPhoto.setImageBitmap(drawable.getBitmap());
                } else {
                    itemHolder.mPhoto.setVisibility(View.VISIBLE);
                    // A resource id of zero or below means none was set, so the generic
                    // new-contact icon is used instead.
                    itemHolder.mPhoto.setImageResource(thumbImageResId <= 0 ? R.drawable.icon_new_contact : thumbImageResId);
                }
            } else if ("2".equals(thumbUri)) {
                itemHolder.mPhoto.setVisibility(View.VISIBLE);
                Glide.with(itemHolder.mPhoto).clear(itemHolder.mPhoto);
                itemHolder.mPhoto.setImageResource(thumbImageResId <= 0 ? R.drawable.icon_new_contact : thumbImageResId);
            } else {
                // Any other URI makes the photo visible but sets no image in this method.
                itemHolder.mPhoto.setVisibility(View.VISIBLE);
            }

            // Without a name, the number moves into the name line and the number line is hidden;
            // with neither, the unknown_number string is shown.
            if (TextUtils.isEmpty(name)) {
                itemHolder.mNumberText.setVisibility(View.GONE);
                if (TextUtils.isEmpty(number)) {
                    itemHolder.mNameText.setText(R.string.unknown_number);
                } else {
                    itemHolder.mNameText.setText(number);
                }
            } else {
                itemHolder.mNameText.setText(name);
                if (TextUtils.isEmpty(number)) {
                    itemHolder.mNumberText.setVisibility(View.GONE);
                } else {
                    itemHolder.mNumberText.setVisibility(View.VISIBLE);
                    itemHolder.mNumberText.setText(number);
                }
            }

            // Only a null time string hides the time line; an empty string keeps it visible with
            // no text.
            if (timeString != null) {
                itemHolder.mTimeText.setText(timeString);
                itemHolder.mTimeText.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mTimeText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so an empty list still shows the header on its own.
        return mContactList != null ? mContactList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Holds the header's text view, found by the single_text id in the header layout.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView mTextView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.single_text);
        }
    }

    /**
     * Receives the tapped contact's thumbnail URI, name, number and operator id, read directly
     * from the TimedContactDetails fields.
     */
    public interface OnContactClickListener {
        void handleContactSelection(String thumbnailUri, String contactName, String contactNumber, String operatorId);
    }

    /**
     * Non-static inner class, so click handling can read the adapter's list and listener.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mPhoto;
        TextView mNameText;
        TextView mNumberText;
        TextView mTimeText;

        ItemViewHolder(View itemView) {
            super(itemView);
            mPhoto = itemView.findViewById(R.id.photo);
            mNameText = itemView.findViewById(R.id.name);
            mNumberText = itemView.findViewById(R.id.number);
            // The time label uses the single_text id inside the contact row layout.
            mTimeText = itemView.findViewById(R.id.single_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the row is being removed or
            // rebound; subtracting the header gives -2, which the range check below rejects.
            int adapterPos =  getAdapterPosition();
            int actualPosition = adapterPos - 1;
            if (actualPosition  >= 0 && actualPosition < mContactList.size() && mContactList.get(actualPosition) != null) {
                TimedContactDetails contact =(TimedContactDetails) mContactList.get(actualPosition);
                if (null != contact) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("source", "selected from recents");
                    // The analytics event with source "selected from recents" is sent before the
                    // listener runs, and is sent even when no listener was supplied.
                    OMSessionInfo.getInstance().tagEvent("number entered", properties);
                    if (mListener != null) {
                        mListener.handleContactSelection(contact.mThumbnailUri, contact.mContactName, contact.mContactNumber, contact.mOperatorId);
                    }
                }
            }
        }
    }

    /**
     * Replaces all entries in place without notifying RecyclerView, so rows refresh only after a
     * separate notify call.
     */
    public void addAll(List contacts) {
        if (mContactList == null) {
            mContactList = new ArrayList();
        } else {
            mContactList.clear();
        }
        mContactList.addAll(contacts);
    }
}
