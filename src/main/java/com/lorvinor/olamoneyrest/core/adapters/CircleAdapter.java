/*
 * Shows mobile circles by name in a RecyclerView and passes the clicked MobileCircle to a listener
 * held by a weak reference that the caller provides. Each row's text view handles its own click:
 * it looks up the circle by adapter position and calls onCircleSelected if the listener is still
 * reachable.
 */
package com.lorvinor.olamoneyrest.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.widgets.CircleSelectionLayout;
import com.lorvinor.olamoneyrest.core.widgets.CircleSelectionLayout.CircleSelectionInterface;
import com.lorvinor.olamoneyrest.models.responses.MobileCircle;

import java.lang.ref.WeakReference;
import java.util.List;

public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.ViewHolder>  {

    private List<MobileCircle> circleArray;
    private LayoutInflater mLayoutInflater;
    private WeakReference<CircleSelectionLayout.CircleSelectionInterface> wListener;



    public CircleAdapter(Context context, List<MobileCircle> circleProperties, WeakReference<CircleSelectionInterface> listener) {
        circleArray = circleProperties;
        // The inflater is fetched as a system service; if that returns null, onCreateViewHolder
        // returns null instead of a holder.
        mLayoutInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        wListener = listener;
    }

    @Override
    public CircleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (mLayoutInflater != null) {
            view = mLayoutInflater.inflate(R.layout.recycler_circle_view, parent, false);
            return new CircleAdapter.ViewHolder (view);
        } else {
            return null;
        }
    }


    @Override
    public void onBindViewHolder(CircleAdapter.ViewHolder holder, final int position) {
        holder.mCircle.setText(circleArray.get(position).circleName);
    }

    @Override
    public int getItemCount() {
        return circleArray == null ? 0 : circleArray.size();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, 0.
        return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mCircle;


        public ViewHolder(View itemView) {
            super(itemView);
            mCircle = (TextView) itemView.findViewById(R.id.circle_name);
            mCircle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Ignores clicks while the row has no adapter position, as happens while it is being
            // removed or just after the data changed, so circleArray.get is never called with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            MobileCircle circle = circleArray.get(position);
            // If the reference is null or its listener has been collected, the click does nothing.
            CircleSelectionInterface csi = wListener != null ? wListener.get() : null;
            if (csi != null) {
                csi.onCircleSelected(circle);
            }
        }
    }
}
