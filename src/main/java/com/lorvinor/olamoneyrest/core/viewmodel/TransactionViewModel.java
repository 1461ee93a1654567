/*
 * Builds three paged, date-grouped transaction lists (all, credits only and debits only) for a
 * screen, and exposes them as LiveData together with an optional list of extra link rows. The view
 * model owns the LiveData objects and hands them to a private fetcher. The fetcher keeps its own
 * backing lists, calls OlaClient with itself as the callback, and posts the lists back after each
 * page. setTransactionBalanceType must run first: it clears everything, sets the paging cursor to
 * the current time and loads the first page. fetchNextTransactionList then loads later pages from
 * the same endpoint, and each page ends with a load-more, no-transactions or retry row.
 */
package com.lorvinor.olamoneyrest.core.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.TextLinkView;
import com.lorvinor.olamoneyrest.models.TransactionWrapper;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RecentTxnResponse;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TransactionViewModel extends AndroidViewModel {
    /**
     * Filled only from responses to request 131; BBPS pages leave it unchanged.
     */
    private final MutableLiveData<List<TextLinkView>> mAdditionalSection;
    private final MutableLiveData<List<TransactionWrapper>> mAllTransactionList;
    private final MutableLiveData<List<TransactionWrapper>> mCreditTransactionList;
    private final MutableLiveData<List<TransactionWrapper>> mDebitTransactionList;
    private final TransactionListFetcher mTransactionListFetcher;
    private boolean isBBPS;

    public TransactionViewModel(Application application) {
        super(application);
        mAdditionalSection = new MutableLiveData<>();
        // Lists start empty rather than null, so observers can read a value before the first page
        // arrives.
        mAllTransactionList = new MutableLiveData<>(new ArrayList<>());
        mCreditTransactionList = new MutableLiveData<>(new ArrayList<>());
        mDebitTransactionList = new MutableLiveData<>(new ArrayList<>());
        mTransactionListFetcher = new TransactionListFetcher(mAllTransactionList, mCreditTransactionList,
                mDebitTransactionList, mAdditionalSection, application);
    }

    public LiveData<List<TextLinkView>> getAdditionalSection() {
        return mAdditionalSection;
    }

    public LiveData<List<TransactionWrapper>> getAllTransactionList() {
        return mAllTransactionList;
    }

    public LiveData<List<TransactionWrapper>> getCreditTransactionList() {
        return mCreditTransactionList;
    }

    public LiveData<List<TransactionWrapper>> getDebitTransactionList() {
        return mDebitTransactionList;
    }

    /**
     * Resets paging and loads the first page; isBBPS is also kept here so that later pages go to
     * the same endpoint as the first one.
     */
    public void setTransactionBalanceType(boolean onlyOlaMoneyPostpaid, boolean isBBPS) {
        this.isBBPS = isBBPS;
        mTransactionListFetcher.setTransactionBalanceType(getApplication().getApplicationContext(), onlyOlaMoneyPostpaid, isBBPS);
    }

    /**
     * Does nothing while a page is in flight or after an empty page has marked the end; both
     * checks live in the fetcher.
     */
    public void fetchNextTransactionList() {
        if (isBBPS) {
            mTransactionListFetcher.fetchBBPSTransaction();
        } else {
            mTransactionListFetcher.fetchTransactions(false);
        }
    }

    /**
     * Pages through transactions by time: each request asks for up to DEFAULT_PAGE_COUNT entries
     * starting from mLastTransactionTime, and each response moves that cursor on. It is its own
     * OlaMoneyCallback, so responses arrive in onSuccess and onFailure.
     */
    private static class TransactionListFetcher implements OlaMoneyCallback {
        private static final int DEFAULT_PAGE_COUNT = 50;

        private final MutableLiveData<List<TransactionWrapper>> mAllTransactionListLiveData;
        private final MutableLiveData<List<TransactionWrapper>> mCreditTransactionListLiveData;
        private final MutableLiveData<List<TransactionWrapper>> mDebitTransactionListLiveData;
        private final MutableLiveData<List<TextLinkView>> mAdditionalSection;
        private final OlaClient mOlaClient;

        /**
         * Backing lists that survive across pages; each page appends to them, and the same list
         * objects are posted to the LiveData every time.
         */
        private final List<TransactionWrapper> mAllTransactionList = new ArrayList<>();
        private final List<TransactionWrapper> mCreditTransactionList = new ArrayList<>();
        private final List<TransactionWrapper> mDebitTransactionList = new ArrayList<>();

        /**
         * Paging cursor: the current time after a reset, then the createdAt of the last valid
         * transaction in the latest page.
         */
        private long mLastTransactionTime;
        /**
         * Set once a page comes back with no transactions; all later fetches are skipped until the
         * next reset.
         */
        private boolean mLastTransactionFetched;
        /**
         * Blocks a second request while one is in flight; it is cleared after a page is handled or
         * a failure is recorded.
         */
        private boolean isRequestRunning;
        /**
         * Header of the last group added to each list, kept across pages so that a date group
         * split over two pages gets just one header row.
         */
        private String mAllTxnCurrentHeader;
        private String mCreditTxnCurrentHeader;
        private String mDebitTxnCurrentHeader;
        private boolean mOnlyOlaMoneyPostpaid;

        private TransactionListFetcher(MutableLiveData<List<TransactionWrapper>> allTransactionList,
                                       MutableLiveData<List<TransactionWrapper>> creditTransactionList,
                                       MutableLiveData<List<TransactionWrapper>> debitTransactionList,
                                       MutableLiveData<List<TextLinkView>> additionalSection,
                                       Application application) {
            mAllTransactionListLiveData = allTransactionList;
            mCreditTransactionListLiveData = creditTransactionList;
            mDebitTransactionListLiveData = debitTransactionList;
            mAdditionalSection = additionalSection;
            mOlaClient = OlaClient.getInstance(application);
        }

        /**
         * Clears the lists and flags before fetching, so switching between postpaid-only and all,
         * or between BBPS and regular, starts a new list from the current time. Only the first
         * regular page passes true to request service packs.
         */
        void setTransactionBalanceType(Context context, boolean onlyOlaMoneyPostpaid, boolean isBBPS) {
            mAllTransactionList.clear();
            mCreditTransactionList.clear();
            mDebitTransactionList.clear();
            mLastTransactionTime = System.currentTimeMillis();
            mOnlyOlaMoneyPostpaid = onlyOlaMoneyPostpaid;
            mLastTransactionFetched = false;
            isRequestRunning = false;
            mAllTxnCurrentHeader = null;
            mCreditTxnCurrentHeader = null;
            mDebitTxnCurrentHeader = null;
            if (isBBPS) {
                fetchBBPSTransaction();
            } else {
                fetchTransactions(true);
            }
        }

        /**
         * Same guard and cursor as fetchTransactions but a different OlaClient call; service packs
         * are never requested here.
         */
        private void fetchBBPSTransaction() {
            if (!mLastTransactionFetched && !isRequestRunning) {
                isRequestRunning = true;
                // The first argument selects postpaid-only or all; the trailing 0L and "all" are
                // passed unchanged on every page.
                mOlaClient.getBBPSTransactions(mOnlyOlaMoneyPostpaid ? "postpaid" : "all",
                        DEFAULT_PAGE_COUNT, mLastTransactionTime, 0L, TransactionListFetcher.this,
                        "all", false);
            }
        }

        void fetchTransactions(boolean shouldGetServicePacks) {
            if (!mLastTransactionFetched && !isRequestRunning) {
                isRequestRunning = true;
                mOlaClient.getTransactions(mOnlyOlaMoneyPostpaid ? "postpaid" : "all",
                        DEFAULT_PAGE_COUNT, mLastTransactionTime, 0L, TransactionListFetcher.this,
                        "all", shouldGetServicePacks);
            }
        }

        // Request ids: 130 = BBPS transactions, 131 = recent transactions
        @Override
        public void onSuccess(OlaResponse response) {
            // Responses for other request ids can reach this callback and are ignored.
            if (response == null ||
                    (response.which != 130 &&
                            response.which != 131))
                return;
            if (response.data instanceof RecentTxnResponse) {
                RecentTxnResponse recentTxnResponse = (RecentTxnResponse) response.data;
                // A failed status counts as a failure only when it also has no transactions; a
                // failed status that carries rows is shown like a success.
                if (!"success".equalsIgnoreCase(recentTxnResponse.status) &&
                        (recentTxnResponse.transactions == null || recentTxnResponse.transactions.length == 0)) {
                    // If the end was already reached, handleFailure returns false and the response
                    // goes on through the steps below.
                    if (handleFailure())
                        return;
                }
                // Removes the old load-more and retry rows first, so new items and the new marker
                // follow the real items rather than them.
                handleLoadMoreRemoval();
                // Only the recent-transactions request updates the additional section.
                if (response.which == 131) {
                    mAdditionalSection.postValue(recentTxnResponse.additionalSections);
                }
                if (recentTxnResponse.transactions == null ||
                        recentTxnResponse.transactions.length == 0) {
                    handleNoTransactions();
                } else {
                    handleTransactions(recentTxnResponse.transactions);
                }
                updateLiveData();
                isRequestRunning = false;
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            // Only failures of the two transaction requests add a retry row.
            if (response != null &&
                    (response.which == 130 ||
                            response.which == 131))
                handleFailure();
        }

        // Wrapper types: 0 = transaction, 1 = header, 2 = load more, 3 = no transactions, 4 = retry
        private void handleLoadMoreRemoval() {
            removeTrailingMarkers(mAllTransactionList);
            removeTrailingMarkers(mCreditTransactionList);
            removeTrailingMarkers(mDebitTransactionList);
        }

        /**
         * Removes the rows at the end that a retried page replaces: retry rows (4) left by failed
         * pages and the load-more row (2) before them.
         */
        private static void removeTrailingMarkers(List<TransactionWrapper> list) {
            // Example: [header, txn, load-more, retry, retry] loses its last three entries and
            // ends at txn; a list that ends in a header or a transaction is left as is.
            while (!list.isEmpty() && (list.get(list.size() - 1).transactionType == 2
                    || list.get(list.size() - 1).transactionType == 4)) {
                list.remove(list.size() - 1);
            }
        }

        /**
         * An empty page marks the end of the history, so every list gets one no-transactions row
         * and no load-more row.
         */
        private void handleNoTransactions() {
            mLastTransactionFetched = true;
            mAllTransactionList.add(new TransactionWrapper(null, null, 3));
            mCreditTransactionList.add(new TransactionWrapper(null, null, 3));
            mDebitTransactionList.add(new TransactionWrapper(null, null, 3));
        }

        /**
         * Each valid entry goes into the all list and, by its type, into the credit or debit list,
         * with a header row wherever its date group changes.
         */
        private void handleTransactions(OMTransaction[] transactions) {
            for (OMTransaction transaction : transactions) {
                if (isInValidTransaction(transaction))
                    continue;

                // The cursor moves on every valid entry, so after the loop it holds the createdAt
                // of the last valid one in the page.
                mLastTransactionTime = transaction.createdAt;
                // Rows with the same label share one header. Example: three transactions labelled
                // A, A, B give header A, txn, txn, header B, txn.
                String header = Utils.getHeaderForTransaction(transaction.createdAt);
                // If transaction belongs to new header
                if (!header.equals(mAllTxnCurrentHeader)) {
                    mAllTxnCurrentHeader = header;
                    mAllTransactionList.add(new TransactionWrapper(header, null, 1));
                }
                mAllTransactionList.add(new TransactionWrapper(null, transaction, 0));
                // Type matching ignores case; a type other than credit or debit appears only in
                // the all list.
                if ("credit".equalsIgnoreCase(transaction.transactionType)) {
                    handleCreditTransaction(header, transaction);
                } else if ("debit".equalsIgnoreCase(transaction.transactionType)) {
                    handleDebitTransaction(header, transaction);
                }
            }
            // Added even when every entry in the page was skipped as invalid, so the list can
            // still ask for the next page.
            addLoadMoreIndicators();
        }

        private void handleCreditTransaction(String header, OMTransaction transaction) {
            if (!header.equals(mCreditTxnCurrentHeader)) {
                mCreditTxnCurrentHeader = header;
                mCreditTransactionList.add(new TransactionWrapper(header, null, 1));
            }
            mCreditTransactionList.add(new TransactionWrapper(null, transaction, 0));
        }

        private void handleDebitTransaction(String header, OMTransaction transaction) {
            if (!header.equals(mDebitTxnCurrentHeader)) {
                mDebitTxnCurrentHeader = header;
                mDebitTransactionList.add(new TransactionWrapper(header, null, 1));
            }
            mDebitTransactionList.add(new TransactionWrapper(null, transaction, 0));
        }

        private void addLoadMoreIndicators() {
            mAllTransactionList.add(new TransactionWrapper(null, null, 2));
            mCreditTransactionList.add(new TransactionWrapper(null, null, 2));
            mDebitTransactionList.add(new TransactionWrapper(null, null, 2));
        }

        /**
         * Entries with no timestamp or no type are dropped, since the cursor, the header and the
         * credit/debit split all read these fields.
         */
        private boolean isInValidTransaction(OMTransaction transaction) {
            return transaction == null ||
                    transaction.createdAt == 0L ||
                    transaction.transactionType == null ||
                    transaction.transactionType.isEmpty();
        }

        /**
         * Returns true when a retry row was added. The caller then stops, and isRequestRunning
         * is cleared so a retry can fetch again.
         */
        private boolean handleFailure() {
            // Before the end is reached, a retry row is shown; after it, the no-transactions row
            // already closes the list and only the flag is cleared.
            if (!mLastTransactionFetched) {
                isRequestRunning = false;
                addCantFetchTransactionIndicator();
                return true;
            }
            isRequestRunning = false;
            return false;
        }

        private void addCantFetchTransactionIndicator() {
            mAllTransactionList.add(new TransactionWrapper(null, null, 4));
            mCreditTransactionList.add(new TransactionWrapper(null, null, 4));
            mDebitTransactionList.add(new TransactionWrapper(null, null, 4));
            // Posted here because the onFailure path has no later updateLiveData call of its own.
            updateLiveData();
        }

        /**
         * postValue hands the value to the main thread, so this can be called from whichever
         * thread delivers the callback.
         */
        private void updateLiveData() {
            mAllTransactionListLiveData.postValue(mAllTransactionList);
            mCreditTransactionListLiveData.postValue(mCreditTransactionList);
            mDebitTransactionListLiveData.postValue(mDebitTransactionList);
        }
    }
}
