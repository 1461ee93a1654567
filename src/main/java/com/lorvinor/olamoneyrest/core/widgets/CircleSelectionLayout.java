/*
 * Builds dialog content holding a vertical list of circles: the three-argument constructor
 * inflates the layout and attaches the given adapter, and showElement then scrolls that list to a
 * row. The one-argument constructor inflates nothing, so mCircleListView stays null after it.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.CircleAdapter;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.MobileCircle;

/**
 * Dialog content that lists the telecom circles vertically, the way OperatorSelectionLayout lists
 * operators.
 */
public class CircleSelectionLayout extends FrameLayout {
    private RecyclerView mCircleListView;

    public CircleSelectionLayout(Context context) {
        super(context);
    }

    public CircleSelectionLayout(Context context, RechargeTypeEnum type, CircleAdapter adapter) {
        super(context);
        inflate(context, R.layout.dialog_circle_selection, this);
        mCircleListView = findViewById(R.id.circle_list);
        // reverseLayout is false, so position 0 stays at the top.
        mCircleListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mCircleListView.setAdapter(adapter);
    }

    public void showElement(int position) {
        // Jumps, without animation, so the row at this adapter position is on screen.
        mCircleListView.scrollToPosition(position);
    }

    /**
     * Callback with the MobileCircle picked from the list.
     */
    public interface CircleSelectionInterface {
        void onCircleSelected(MobileCircle circle);
    }
}
