/*
 * Shows a heading and a vertical list of strings inside a frame, and reports the text of a tapped
 * row through SheetItemClickCallback.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;

import java.util.List;

public class BottomSheetView extends FrameLayout {

    /**
     * Inflates the sheet layout into this frame, sets the heading from a string resource, and
     * binds contentList through SingleLineTextAdapter, which holds the same list rather than a
     * copy.
     */
    public BottomSheetView(@NonNull Context context, @StringRes int heading, SheetItemClickCallback callback, List<String> contentList) {
        super(context);
        inflate(context, R.layout.dialog_operator_selection, this);
        TextView textView = findViewById(R.id.operator_instruction);
        RecyclerView recyclerView = findViewById(R.id.operator_list);
        textView.setText(heading);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new SingleLineTextAdapter(contentList, callback));
    }

    public interface SheetItemClickCallback {
        void onItemSelected(String value);
    }

    /**
     * Binds one TextView row per string; getItemCount follows the list size, so changes to the
     * list show only after a notify call on the adapter.
     */
    public static class SingleLineTextAdapter extends RecyclerView.Adapter<SingleLineTextAdapter.SingleTextViewHolder> {
        private List<String> mContentList;
        private SheetItemClickCallback mCallback;

        public SingleLineTextAdapter(List<String> contentList, SheetItemClickCallback clickCallback) {
            mContentList = contentList;
            mCallback = clickCallback;
        }

        /**
         * The click listener is set once for each created view; it reaches its holder through the
         * view tag, because the holder is created after the listener.
         */
        @NonNull
        @Override
        public SingleTextViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_text_item, viewGroup, false);
            itemView.setOnClickListener(view -> {
                final SingleTextViewHolder holder = (SingleTextViewHolder) view.getTag();
                // A position below 0 means the row is not bound to an item, for example while it
                // is being removed, so the click is ignored. The callback gets the row's displayed
                // text rather than a list lookup.
                if (holder.getAdapterPosition() >= 0 && mCallback != null) {
                    mCallback.onItemSelected(holder.mContent.getText().toString());
                }
            });

            final SingleTextViewHolder holder = new SingleTextViewHolder(itemView);
            itemView.setTag(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull SingleTextViewHolder singleTextViewHolder, int position) {
            String text = mContentList.get(position);
            singleTextViewHolder.mContent.setText(text);
        }

        @Override
        public int getItemCount() {
            return mContentList.size();
        }

        /**
         * Holds the row's text view, looked up once when the view is created.
         */
        public static class SingleTextViewHolder extends RecyclerView.ViewHolder {
            public TextView mContent;

            public SingleTextViewHolder(@NonNull View itemView) {
                super(itemView);
                mContent = itemView.findViewById(R.id.text);
            }
        }
    }
}
