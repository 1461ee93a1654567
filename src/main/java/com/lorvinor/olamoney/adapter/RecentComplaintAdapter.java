/*
 * Shows a RecyclerView of recent complaints from a list handed in by the caller, and reports taps
 * back through a callback. Each row shows the transaction header in upper case, the complaint id
 * through a prefixed string resource, the formatted creation date and the status. When both image
 * path parts are present, it also shows a logo loaded with Glide. One click listener serves all
 * rows: it reads the holder from the view's tag and passes the tapped record's complaintId to the
 * callback.
 */
package com.lorvinor.olamoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.models.ComplaintBasicDetails;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RecentComplaintAdapter extends RecyclerView.Adapter<RecentComplaintAdapter.RecentViewHolder> {

    private List<ComplaintBasicDetails> mRecentsRecordList;
    /**
     * Held weakly so the adapter does not keep the context alive; Glide receives whatever get()
     * returns at bind time.
     */
    private WeakReference<Context> wContext;
    private final RecentComplaintClickedCallback mCallback;
    private final SimpleDateFormat mDateFormatter;

    public RecentComplaintAdapter(Context context, RecentComplaintClickedCallback callback,
                                  List<ComplaintBasicDetails> recordList) {
        this.wContext = new WeakReference<>(context);
        // The list is stored as given, not copied, so the caller's changes appear after a notify
        // call; it must be non-null, since getItemCount calls size().
        this.mRecentsRecordList = recordList;
        this.mCallback = callback;
        // HH is the 24-hour hour, so 14:30 shows as 14:30.
        // Locale.ENGLISH keeps the digits the same on every device locale.
        mDateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View layout = layoutInflater.inflate(R.layout.recent_complaint_item, parent, false);
        layout.setOnClickListener(mOnClickListener);
        RecentViewHolder holder = new RecentViewHolder(layout);
        // The tag lets mOnClickListener find the holder, and so the position, of the clicked row.
        layout.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, int position) {
        ComplaintBasicDetails record = mRecentsRecordList.get(position);
        // transactionHeader must be non-null here, and toUpperCase uses the default locale.
        holder.mBillerNameTv.setText(record.transactionHeader.toUpperCase());
        // The prefix string comes from the olamoneyrest module's R class, not this module's.
        holder.mComplaintIdTv.setText(holder.mComplaintIdTv.getContext().getString(com.lorvinor.olamoneyrest.R.string.complaint_id_prefix, record.complaintId));
        holder.mDateTv.setText(mDateFormatter.format(record.getCreatedDate()));
        holder.mComplaintStateTv.setText(record.complaintStatus);
        // The logo URL joins the two parts with "/", so base "a" and path "b.png" become
        // "a/b.png".
        if (!TextUtils.isEmpty(record.baseImagePath) && !TextUtils.isEmpty(record.imagePath))
            Glide.with(wContext.get())
                    .load(record.baseImagePath + "/" + record.imagePath)
                    .into(holder.mLogoView);
    }

    @Override
    public int getItemCount() {
        return mRecentsRecordList.size();
    }

    public static class RecentViewHolder extends RecyclerView.ViewHolder {

        public TextView mBillerNameTv;
        public TextView mComplaintStateTv;
        public TextView mComplaintIdTv;
        public ImageView mLogoView;
        public TextView mDateTv;

        public RecentViewHolder(View view) {
            super(view);
            this.mBillerNameTv = view.findViewById(R.id.biller_name);
            this.mComplaintStateTv = view.findViewById(R.id.complaint_state);
            this.mComplaintIdTv = view.findViewById(R.id.complaint_id);
            this.mLogoView = view.findViewById(R.id.biller_icon);
            this.mDateTv = view.findViewById(R.id.complaint_date);
        }
    }

    /**
     * Implemented by the hosting screen, which receives the complaint id of a tapped row.
     */
    public interface RecentComplaintClickedCallback {

        void onComplaintClicked(String referenceID);
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before
     * onCreateViewHolder attaches it to any row.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentViewHolder holder = (RecentViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            // A negative position means the row is no longer bound to an item, so the tap is
            // ignored.
            if (position < 0) {
                return;
            }
            // Without a callback, taps do nothing.
            if (mCallback != null) {
                mCallback.onComplaintClicked(mRecentsRecordList.get(position).complaintId);
            }
        }
    };
}
