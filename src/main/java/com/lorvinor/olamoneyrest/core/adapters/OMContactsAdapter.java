/*
 * Shows contacts in a RecyclerView, with header rows and contact rows kept together in one untyped
 * list. clearAndAddItems fills that list and puts a header object before each non-empty group; the
 * header is of the same model class as the entries and has its type set to CONTACT_TYPE_HEADER.
 * getItemViewType reads that flag to choose a view type, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder passes the row's fields to setDetail, which picks the avatar
 * source from the thumbnail string. A tap on a contact row becomes one handleContactSelection
 * callback built from the tapped entry, read from the same mContactList that binding uses.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.models.BeneficiaryContactDetail;
import com.lorvinor.olamoneyrest.models.ContactDetails;
import com.lorvinor.olamoneyrest.models.TimedContactDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to Handle Contacts Loading
 */

public class OMContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; CONTACT_TYPE_HEADER below is the separate flag value
     * stored on model objects to mark a header entry.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private Context mContext;
    /**
     * Special thumbnail values read by setDetail: "1" draws a letter avatar from the name and "2"
     * shows the default image.
     */
    public static final String INFLATE_DRAWABLE = "1";
    public static final String INFLATE_IMAGE = "2";
    private static final int CONTACT_TYPE_HEADER = 1;
    private final String mHeaderText;

    /**
     * Raw list that mixes TimedContactDetails, ContactDetails and any other entry objects,
     * including the header entries. It is only changed by the clear methods, which all call
     * notifyDataSetChanged.
     */
    private final List mContactList;
    private LayoutInflater mLayoutInflater;
    private OnContactClickListener mListener;
    /**
     * Pixel sizes set from screen density in the constructor; at density 2.0 the avatar bitmap is
     * 80 px and its letter is 40 px.
     */
    private float mThumbTextSize;
    private float mBitmapSize;

    /**
     * Callback for a tapped contact row
     */
    public interface OnContactClickListener {

        /**
         * operatorSelect is true only for TimedContactDetails taps, and beneficiaryId is 0 except
         * for BeneficiaryContactDetail rows.
         */
        void handleContactSelection(String thumbnailUri, String contactName, String number, boolean operatorSelect, String operatorId, long beneficiaryId);
    }

    /**
     * A null contactList becomes an empty list, so no rows are shown. genericObject picks which
     * model class is used for the header row.
     */
    public OMContactsAdapter(Context context, List contactList, Class genericObject, String headerText, OnContactClickListener listener) {
        if (contactList == null) {
            contactList = new ArrayList();
        }
        this.mContactList = new ArrayList();
        this.mContext = context;
        this.mHeaderText = headerText;
        // mHeaderText must already be set here, because the header row copies it. The null check
        // on context and headerText runs only after the list has been filled.
        clearAndAddItems(contactList, genericObject);
        if (context == null || headerText == null) {
            throw new IllegalArgumentException("Other than listener, none other parameters can be null");
        }
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
        // Multiplies dp sizes by density to get pixels for the avatar drawing.
        float sRatio = mContext.getResources().getDisplayMetrics().density;
        mBitmapSize = 40 * sRatio;
        mThumbTextSize = 20 * sRatio;
    }

    /**
     * Empties the rows and refreshes, so getItemCount drops to 0.
     */
    public void clearList() {
        this.mContactList.clear();
        notifyDataSetChanged();
    }

    /**
     * contactList must be non-null because isEmpty is called on it. An empty list gives no header
     * and no rows. A header is added only when genericObject is TimedContactDetails or
     * ContactDetails; with any other class the entries are added without one. For example, 3
     * ContactDetails give 4 rows, with the header at position 0.
     */
    public void clearAndAddItems(List contactList, Class genericObject) {
        this.mContactList.clear();
        if (!contactList.isEmpty()) {
            if (genericObject == TimedContactDetails.class) {
                TimedContactDetails header = new TimedContactDetails();
                header.mContactName = this.mHeaderText;
                header.type = CONTACT_TYPE_HEADER;
                this.mContactList.add(header);
            } else if (genericObject == ContactDetails.class) {
                ContactDetails timedHeader = ContactDetails.newInstance(0, null, this.mHeaderText, null, null);
                timedHeader.type = CONTACT_TYPE_HEADER;
                this.mContactList.add(timedHeader);
            }
            this.mContactList.addAll(contactList);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds two sections, each skipped completely when its list is empty. The beneficiary section
     * uses the header text passed in, and the common section uses mHeaderText. For example, 2
     * beneficiaries and 3 contacts give 7 rows, with headers at 0 and 3. Both lists must be
     * non-null.
     */
    public void clearAndAddItems(String oBeneficiaryListHeader, List oBeneficiaryList, Class beneficiaryListClass, List oCommonContactsList, Class commonContactsClass) {
        this.mContactList.clear();
        if (!oBeneficiaryList.isEmpty()) {
            if (beneficiaryListClass == TimedContactDetails.class) {
                TimedContactDetails header = new TimedContactDetails();
                header.mContactName = oBeneficiaryListHeader;
                header.type = CONTACT_TYPE_HEADER;
                this.mContactList.add(header);
            } else if (beneficiaryListClass == ContactDetails.class) {
                ContactDetails timedHeader = ContactDetails.newInstance(0, null, oBeneficiaryListHeader, null, null);
                timedHeader.type = CONTACT_TYPE_HEADER;
                this.mContactList.add(timedHeader);
            }
            this.mContactList.addAll(oBeneficiaryList);
        }
        if (!oCommonContactsList.isEmpty()) {
            if (commonContactsClass == TimedContactDetails.class) {
                TimedContactDetails header = new TimedContactDetails();
                header.mContactName = this.mHeaderText;
                header.type = CONTACT_TYPE_HEADER;
                this.mContactList.add(header);
            } else if (commonContactsClass == ContactDetails.class) {
                ContactDetails timedHeader = ContactDetails.newInstance(0, null, this.mHeaderText, null, null);
                timedHeader.type = CONTACT_TYPE_HEADER;
                this.mContactList.add(timedHeader);
            }
            this.mContactList.addAll(oCommonContactsList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Objects of neither model class always count as contact rows.
        Object item = this.mContactList.get(position);
        if (item instanceof TimedContactDetails) {
            return (((TimedContactDetails) item).type == CONTACT_TYPE_HEADER) ? TYPE_HEADER : TYPE_ITEM;
        } else if (item instanceof ContactDetails) {
            return (((ContactDetails) item).type == CONTACT_TYPE_HEADER) ? TYPE_HEADER : TYPE_ITEM;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = mLayoutInflater.inflate(R.layout.individual_textview, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.recycler_contact_view, parent, false);
            return new ItemViewHolder(view);
        }
        // Only reached for a view type that getItemViewType never returns.
        throw new RuntimeException("there is no matching view type: " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object contact = this.mContactList.get(position);
        // A null entry is not bound, so the holder keeps whatever it last showed.
        if (contact == null) {
            return;
        }
        // The holder's class decides the branch; a header holder shows the entry's name in bold.
        if (holder instanceof HeaderViewHolder) {
            TextView view = ((HeaderViewHolder) holder).mTextView;
            view.setTypeface(Typeface.DEFAULT_BOLD);
            if (contact instanceof ContactDetails) {
                view.setText(((ContactDetails) contact).mContactName.toString());
            } else if (contact instanceof TimedContactDetails) {
                view.setText(((TimedContactDetails) contact).mContactName);
            }
        } else if (holder instanceof ItemViewHolder) {
            if (contact instanceof ContactDetails) {
                // ContactDetails rows get no time text and a fixed default icon.
                // TimedContactDetails rows pass their own time string and default resource.
                setDetail(((ContactDetails) contact).mThumbnailUri, ((ContactDetails) contact).mContactName, ((ContactDetails) contact).mContactNumber, null, R.drawable.icon_new_contact, (ItemViewHolder) holder);
            } else if (contact instanceof TimedContactDetails) {
                setDetail(((TimedContactDetails) contact).mThumbnailUri, ((TimedContactDetails) contact).mContactName, ((TimedContactDetails) contact).mContactNumber, ((TimedContactDetails) contact).mTimeString, ((TimedContactDetails) contact).mThumbnailImageResId, (ItemViewHolder) holder);
            }
        }
    }

    /**
     * photoName picks the avatar: null hides it while keeping its space; an "http" prefix loads it
     * with Glide, using the default image as placeholder; "1" draws the first letter of the name;
     * "2" shows the default. Any other value is loaded as a contact photo thumbnail, falling back
     * to the letter and then to the default.
     */
    private void setDetail(String photoName, CharSequence contactName, CharSequence contactNumber, String oContactActionName, int iDefaultResImage, ItemViewHolder viewHolder) {
        if (photoName == null) {
            viewHolder.mPhoto.setVisibility(View.INVISIBLE);
        } else if (photoName.startsWith("http")) {
            viewHolder.mPhoto.setVisibility(View.VISIBLE);
            Glide.with(this.mContext).load(photoName).apply(RequestOptions.placeholderOf(iDefaultResImage)).into(viewHolder.mPhoto);
        } else if (OMContactsAdapter.INFLATE_DRAWABLE.equals(photoName)) {
            viewHolder.mPhoto.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(contactName)) {
                viewHolder.mPhoto.setImageDrawable(Utils.getPhotoSubstituteWithText(mContext, contactName.charAt(0), mBitmapSize, mThumbTextSize));
            } else {
                setDefaultContactImage(viewHolder, iDefaultResImage);
            }
        } else if (OMContactsAdapter.INFLATE_IMAGE.equals(photoName)) {
            setDefaultContactImage(viewHolder, iDefaultResImage);
        } else {
            viewHolder.mPhoto.setVisibility(View.VISIBLE);
            Bitmap photo = Utils.loadContactPhotoThumbnail(mContext, photoName, mBitmapSize);
            if (photo != null) {
                viewHolder.mPhoto.setImageBitmap(photo);
            } else if (!TextUtils.isEmpty(contactName)) {
                viewHolder.mPhoto.setImageDrawable(Utils.getPhotoSubstituteWithText(mContext, contactName.charAt(0), mBitmapSize, mThumbTextSize));
            } else {
                setDefaultContactImage(viewHolder, iDefaultResImage);
            }
        }
        // With no name, the number moves into the name field and the number line is hidden; with
        // neither, the unknown_number string is shown.
        if (TextUtils.isEmpty(contactName)) {
            viewHolder.mNumberText.setVisibility(View.GONE);
            if (TextUtils.isEmpty(contactNumber)) {
                viewHolder.mNameText.setText(R.string.unknown_number);
            } else {
                viewHolder.mNameText.setText(contactNumber);
            }
        } else {
            viewHolder.mNameText.setText(contactName);
            if (TextUtils.isEmpty(contactNumber)) {
                viewHolder.mNumberText.setVisibility(View.GONE);
            } else {
                viewHolder.mNumberText.setVisibility(View.VISIBLE);
                viewHolder.mNumberText.setText(contactNumber);
            }
        }
        // Only TimedContactDetails rows pass a time string, so only they can show this line.
        if (oContactActionName != null) {
            viewHolder.mTimeText.setText(oContactActionName);
            viewHolder.mTimeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.mContactList != null ? this.mContactList.size() : 0;
    }

    /**
     * Uses the given resource only when Utils.isValid accepts it, and otherwise the built-in
     * new-contact icon.
     */
    private void setDefaultContactImage(ItemViewHolder viewHolder, int iDefaultResImage) {
        viewHolder.mPhoto.setVisibility(View.VISIBLE);
        if (Utils.isValid(iDefaultResImage))
            viewHolder.mPhoto.setImageDrawable(ContextCompat.getDrawable(mContext, iDefaultResImage));
        else
            viewHolder.mPhoto.setImageResource(R.drawable.icon_new_contact);
    }

    /**
     * Header rows have no click listener, so tapping a header never calls the callback.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTextView;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.single_text);
        }
    }

    /**
     * Each contact row registers itself as the click listener for its whole item view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView mNameText;
        private final TextView mNumberText;
        private final TextView mTimeText;
        private final ImageView mPhoto;

        private ItemViewHolder(View itemView) {
            super(itemView);
            mPhoto = itemView.findViewById(R.id.photo);
            mNameText = itemView.findViewById(R.id.name);
            mNumberText = itemView.findViewById(R.id.number);
            // The time text uses the single_text id inside the contact row layout.
            mTimeText = itemView.findViewById(R.id.single_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The event is tagged on every tap, before any of the checks below.
            OMSessionInfo.getInstance().tagEvent("contact click event");
            int position = getAdapterPosition();
            // getAdapterPosition can be -1 while the layout is changing, and the list may have
            // been cleared since binding; the bounds check covers both cases.
            if (mListener != null && position >= 0 && position < mContactList.size() && mContactList.get(position) != null) {
                // BeneficiaryContactDetail is checked first so that its beneficiary id is passed
                // on. An empty name or number is sent as null.
                if (mContactList.get(position) instanceof BeneficiaryContactDetail) {
                    BeneficiaryContactDetail oBeneficiaryContactDetail = (BeneficiaryContactDetail) mContactList.get(position);
                    String name = TextUtils.isEmpty(oBeneficiaryContactDetail.mContactName) ?
                            null : oBeneficiaryContactDetail.mContactName.toString();

                    String num = !TextUtils.isEmpty(oBeneficiaryContactDetail.mContactNumber) ?
                            oBeneficiaryContactDetail.mContactNumber.toString() : null;

                    mListener.handleContactSelection(oBeneficiaryContactDetail.mThumbnailUri,
                            name, num, false, "", oBeneficiaryContactDetail.mBeneficiaryId);

                } else if (mContactList.get(position) instanceof ContactDetails) {
                    ContactDetails contactDetails = (ContactDetails) mContactList.get(position);
                    String name = TextUtils.isEmpty(contactDetails.mContactName) ?
                            null : contactDetails.mContactName.toString();
                    String num = !TextUtils.isEmpty(contactDetails.mContactNumber) ?
                            contactDetails.mContactNumber.toString() : null;

                    // Plain contacts are sent with operatorSelect false, an empty operator id and
                    // beneficiary id 0.
                    mListener.handleContactSelection(contactDetails.mThumbnailUri, name, num, false, "", 0);
                } else if (mContactList.get(position) instanceof TimedContactDetails) {
                    TimedContactDetails oTimedContactDetail = (TimedContactDetails) mContactList.get(position);
                    if (oTimedContactDetail != null) {
                        // Timed contacts pass their fields unchanged, with operatorSelect true and
                        // their own operator id.
                        mListener.handleContactSelection(oTimedContactDetail.mThumbnailUri, oTimedContactDetail.mContactName, oTimedContactDetail.mContactNumber, true, oTimedContactDetail.mOperatorId, 0);
                    }
                }
            }
        }
    }
}
