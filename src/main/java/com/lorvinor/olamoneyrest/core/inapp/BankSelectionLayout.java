/*
 * A frame layout that inflates the bank selection layout into itself and shows a caller-supplied
 * BankAdapter in a vertical list; the one-argument constructor inflates nothing.
 */
package com.lorvinor.olamoneyrest.core.inapp;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.BankAdapter;

public class BankSelectionLayout extends FrameLayout {

    /**
     * Takes a bank code; nothing in this class calls it.
     */
    public interface BankClickCallback {
        void onBankSelected(String code);
    }

    public BankSelectionLayout(Context context) {
        super(context);
    }

    public BankSelectionLayout(Context context, BankAdapter adapter) {
        super(context);
        inflate(context, R.layout.dialog_bank_selection, this);

        RecyclerView banklist = findViewById(R.id.circle_list);
        banklist.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        banklist.setAdapter(adapter);
    }
}
