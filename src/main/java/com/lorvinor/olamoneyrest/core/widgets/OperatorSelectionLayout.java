/*
 * A panel that lists operators in a vertical RecyclerView and titles the list by recharge type.
 * The three-argument constructor inflates the layout, wires in the caller's adapter and sets the
 * instruction text. Both constructors install a window-insets listener that pads the panel clear
 * of the system bars.
 */
package com.lorvinor.olamoneyrest.core.widgets;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.OperatorAdapter;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.responses.Operator;

public class OperatorSelectionLayout extends FrameLayout {
    private RecyclerView mOperatorListView;

    public OperatorSelectionLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Mobile recharge and mobile bill share one instruction and DTH has its own; any other type
     * keeps the text from the layout.
     */
    public OperatorSelectionLayout(Context context, RechargeTypeEnum type, OperatorAdapter adapter) {
        super(context);
        inflate(context, R.layout.dialog_operator_selection, this);
        init();
        TextView instructionView = (TextView) findViewById(R.id.operator_instruction);

        mOperatorListView = (RecyclerView) findViewById(R.id.operator_list);

        if (type == RechargeTypeEnum.TYPE_MOBILE_RECHARGE
                || type == RechargeTypeEnum.TYPE_MOBILE_BILL) {
            instructionView.setText(R.string.mobile_operator);
        } else if (type == RechargeTypeEnum.TYPE_DTH) {
            instructionView.setText(R.string.dth_operator);
        }

        mOperatorListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mOperatorListView.setAdapter(adapter);

    }

    /**
     * Jumps the list, without animation, so the given adapter position is visible. It relies on
     * the list set up by the three-argument constructor.
     */
    public void showElement(int position) {
        mOperatorListView.scrollToPosition(position);
    }

    private void init() {
        // Applies the system bar insets as the panel's own padding and returns CONSUMED, so child
        // views get no further insets.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            if (insets == null) {
                // No insets nothing to do
                return insets;
            }

            Insets insetTypes = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(
                    insetTypes.left,
                    insetTypes.top,
                    insetTypes.right,
                    insetTypes.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public interface OperatorSelectionInterface {
        void onOperatorSelected(Operator operator);
    }
}
