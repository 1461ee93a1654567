package com.lorvinor.olamoneyrest.core.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.OMTransactionPagerAdapter;
import com.lorvinor.olamoneyrest.core.viewmodel.TransactionViewModel;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.List;

/**
 * Transaction history: all, received and paid pages of one shared TransactionViewModel, with the
 * server's additional links under them. The complaint screens open it for a result, on BBPS
 * transactions.
 */
public class OMTransactionsActivity extends BaseOMActivity {

    public static final String TAG = "OMTransactionsActivity";
    private static final String EXTRA_IS_BBPS = "is_bbps";
    private static final String EXTRA_ONLY_POSTPAID = "only_postpaid";

    private ViewGroup mBaseView;
    private LinearLayout mAdditionalLayout;

    public static void start(Context context, boolean isBBPS, boolean onlyOlaMoneyPostpaid) {
        if (context == null) {
            return;
        }
        context.startActivity(getIntent(context, isBBPS, onlyOlaMoneyPostpaid));
    }

    public static void startForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        activity.startActivityForResult(getIntent(activity, true, false), requestCode);
    }

    private static Intent getIntent(Context context, boolean isBBPS, boolean onlyOlaMoneyPostpaid) {
        return new Intent(context, OMTransactionsActivity.class)
                .putExtra(EXTRA_IS_BBPS, isBBPS)
                .putExtra(EXTRA_ONLY_POSTPAID, onlyOlaMoneyPostpaid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_om_transactions);
        mBaseView = findViewById(R.id.transaction_layout);
        mAdditionalLayout = findViewById(R.id.additional_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> getOnBackPressedDispatcher().onBackPressed());

        ViewPager2 viewPager = findViewById(R.id.viewPager);
        OMTransactionPagerAdapter pagerAdapter = new OMTransactionPagerAdapter(this, this);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.transaction_tabs);
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(pagerAdapter.getPageTitle(position))).attach();

        TransactionViewModel transactionViewModel = new ViewModelProvider(this).get(TransactionViewModel.class);
        transactionViewModel.getAdditionalSection().observe(this, this::showAdditionalSection);
        // The first page is asked for once; a recreated activity keeps the view model's lists.
        if (savedInstanceState == null) {
            transactionViewModel.setTransactionBalanceType(
                    getIntent().getBooleanExtra(EXTRA_ONLY_POSTPAID, false),
                    getIntent().getBooleanExtra(EXTRA_IS_BBPS, false));
        }
    }

    private void showAdditionalSection(List<TextLinkView> items) {
        mAdditionalLayout.removeAllViews();
        if (items == null || items.isEmpty()) {
            mAdditionalLayout.setVisibility(ViewGroup.GONE);
            return;
        }
        mAdditionalLayout.setVisibility(ViewGroup.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (TextLinkView item : items) {
            TextView itemView = (TextView) inflater.inflate(R.layout.txn_additional_item, mAdditionalLayout, false);
            itemView.setText(item.text);
            itemView.setOnClickListener(v -> {
                EventTagger.tagTXAdditionSectionClicked(item.link);
                Utils.startKYCWebViewActivity(this, null, item.link, item.attr, -1);
            });
            mAdditionalLayout.addView(itemView);
        }
    }

    @Override
    protected ViewGroup getBaseView() {
        return mBaseView;
    }
}
