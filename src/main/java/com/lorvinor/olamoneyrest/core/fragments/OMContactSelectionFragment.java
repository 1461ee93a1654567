/*
 * Lets the user choose a phone number for a recharge, a bill or a peer transfer. While the search
 * box is empty it shows cached recent records (plus saved beneficiaries for TYPE_P2P) or an
 * illustration, and while it has text it shows contact suggestions. Each text change is sent as a
 * message to a HandlerThread, whose callback queries contacts through a cursor and posts the list
 * back to the UI thread, dropping results whenever mSearchString has moved on. Recents come from
 * the session cache, and when fewer than 10 are cached a network fetch is made once; a
 * RecentsFetchEvent or a failure reply redraws them. A chosen number is checked and posted as a
 * ContactSelectionEvent on the EventBus.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.adapters.OMContactsAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.ContactSelectionEvent;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.core.widgets.CircularProgressView;
import com.lorvinor.olamoneyrest.models.Beneficiary;
import com.lorvinor.olamoneyrest.models.BeneficiaryContactDetail;
import com.lorvinor.olamoneyrest.models.ContactDetails;
import com.lorvinor.olamoneyrest.models.DataCardRecentsRecord;
import com.lorvinor.olamoneyrest.models.MobileRecentsRecord;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.TimedContactDetails;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.BeneficiaryUtils;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;
import com.lorvinor.olamoneyrest.utils.TextViewUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the click listener for both adapters and as the callback for the recents requests it
 * makes.
 */
public class OMContactSelectionFragment extends Fragment implements
        OMContactsAdapter.OnContactClickListener, OlaMoneyCallback {

    /**
     * Used both as the log tag and as the tag name on every recents request.
     */
    private static final String TAG = OMContactSelectionFragment.class.getCanonicalName();
    private static final int READ_CONTACTS_REQUEST_CODE = 7070;
    /**
     * The Message.what value that ContactFetchHandlerCallback.handleMessage routes to
     * searchContact.
     */
    private static final int SEARCH_CONTACTS = 1;

    private EditText mSearchView;
    private TextView mPermissionBtn;
    private Toolbar mToolbar;
    private CircularProgressView mProgressView;
    private RelativeLayout mIllustrationLayout;
    private RecyclerView mRecentListView;
    /**
     * Kept across view recreation and shared with mRecentAdapter, so it is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<TimedContactDetails> mRecentList;
    private OMContactsAdapter mRecentAdapter;
    private RecyclerView mSuggestionListView;
    private OMContactsAdapter mSuggestionAdapter;
    /**
     * Written only on the UI thread; the editor action reads its first entry as the default pick.
     */
    private ArrayList<ContactDetails> mSuggestionList;
    private HandlerThread mContactFetcherThread;
    private Handler mContactFetcherHandler;
    /**
     * Latest non-empty search text, set on the UI thread; the worker thread compares its query
     * against it to drop stale searches.
     */
    private String mSearchString;
    private RechargeTypeEnum mRechargeType;
    /**
     * Built only for TYPE_P2P and stays null for other types, so every read is guarded by a type
     * check first.
     */
    private ArrayList<BeneficiaryContactDetail> mBeneficiaryList;
    /**
     * True once a network fetch has been issued or the cache held at least 10 records; it stops
     * further fetches and hides the progress spinner in the empty-text path.
     */
    private boolean mRecentsFetched = false;
    private OMSessionInfo mOMSessionInfo;
    /**
     * Reset in each onStart so a denial that allows a rationale gets one automatic re-request
     * before falling back to the button.
     */
    private boolean mPermissionRequested;

    private TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            String stringText = s.toString();
            // Skips empty text and repeats of the current search, so the worker never gets two
            // identical queries in a row.
            if (TextUtils.isEmpty(s) || stringText.equals(mSearchString)) {
                return;
            }
            // Checking and starting the ContactFetcherThread if dead.
            startWorkerThreadIfDead();
            // Set before the message is sent so that any older search still running on the worker
            // sees a mismatch and stops.
            mSearchString = stringText;
            OlaLog.i(TAG, "text changed to " + mSearchString);
            OlaLog.i(TAG, "Thread is null : " + (mContactFetcherThread == null));
            Message message = Message.obtain();
            message.what = SEARCH_CONTACTS;
            message.obj = mSearchString;
            mContactFetcherHandler.sendMessage(message);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the text resets mSearchString to empty, which makes updateSuggestionsUi
            // discard any result still on its way.
            String str = s.toString();
            if (TextUtils.isEmpty(str)) {
                mSearchString = "";
                mSuggestionList.clear();
                mSuggestionAdapter.clearList();
                // The short-circuit means mBeneficiaryList is only read for TYPE_P2P, where it is
                // non-null; the spinner shows while recents are not yet fetched.
                if (mRecentList.isEmpty() && (mRechargeType != RechargeTypeEnum.TYPE_P2P || mBeneficiaryList.isEmpty())) {
                    displayIllustration();
                } else {
                    displayRecentListView(!mRecentsFetched);
                }
            } else {
                displaySuggestionListView();
            }
        }
    };

    private TextView.OnEditorActionListener mSearchEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Enter or the IME done action picks the first suggestion; for numeric searches that
            // is the best contact match, or the typed number itself when no contact matched.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                mOMSessionInfo.tagEvent("contact keyboard done click event");
                if (mSuggestionList != null && !mSuggestionList.isEmpty()) {
                    ContactDetails mContact = mSuggestionList.get(0);
                    if (mContact != null) {

                        String contactName = null;
                        if (!TextUtils.isEmpty(mContact.mContactName)) {
                            contactName = mContact.mContactName.toString();
                        }
                        // A keyboard pick is never treated as coming from recents, and carries an
                        // empty operator id and a beneficiary id of 0.
                        handleContactSelection(mContact.mThumbnailUri, contactName, mContact.mContactNumber.toString(), false, "", 0);
                        return true;
                    }
                }
            }

            return false;
        }
    };

    private ActivityResultLauncher<String> requestContactPermissionLauncher;

    /**
     * The type is stored under "type" and read back by getRecentsHeader; a null type is allowed
     * and gives the default header.
     */
    public static OMContactSelectionFragment newInstance(RechargeTypeEnum type) {
        Bundle args = new Bundle();
        args.putSerializable("type", type);

        OMContactSelectionFragment instance = new OMContactSelectionFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_om_contacts_selection,
                container, false);

        mToolbar = rootView.findViewById(R.id.toolbar);
        mProgressView = rootView.findViewById(R.id.progress_view);
        mIllustrationLayout = rootView.findViewById(R.id.illustration_layout);
        ImageView illustration = rootView.findViewById(R.id.illustration);
        mRecentListView = rootView.findViewById(R.id.recent_list);
        mSuggestionListView = rootView.findViewById(R.id.suggestion_list);
        mPermissionBtn = rootView.findViewById(R.id.permission_btn);

        // Registered here so the launcher exists before onStart launches it. On denial with a
        // rationale it re-requests once per start, then leaves a button to ask again; with no
        // rationale the button opens the app settings instead.
        requestContactPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        handlePermissionGranted();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                            if (!mPermissionRequested) {
                                mPermissionRequested = true;
                                requestContactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
                            } else {
                                mPermissionBtn.setText(R.string.allow_contact);
                                mPermissionBtn.setOnClickListener(v -> requestContactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS));
                            }
                        } else {
                            mPermissionBtn.setText(R.string.allow_contact_setting);
                            mPermissionBtn.setOnClickListener(v -> PermissionUtil.startSettingsActivity(getContext()));
                        }
                    }
                });

        // Also sets mRechargeType from the arguments, so it has to run before setupRecentsUi
        // checks for TYPE_P2P.
        String header = getRecentsHeader(illustration);

        // Only created on the first view, so recents survive a view being destroyed and rebuilt.
        if (mRecentList == null) {
            mRecentList = new ArrayList<>();
        }
        mOMSessionInfo = OMSessionInfo.getInstance();
        setupRecentsUi(header);
        setupSuggestionsUi();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onEventMainThread gets RecentsFetchEvent
        // only while the fragment is started.
        EventBus.getDefault().register(this);
        mPermissionRequested = false;
        // The worker handler used by handlePermissionGranted was created in onActivityCreated,
        // which runs before onStart.
        if (PermissionUtil.isPermissionGranted(getContext(), Manifest.permission.READ_CONTACTS)) {
            handlePermissionGranted();
        } else {
            requestContactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
        }
    }

    /**
     * Hides the permission button and, if the box already holds text, queues that text as a new
     * search so results appear without more typing.
     */
    private void handlePermissionGranted() {
        // handle visibility
        mPermissionBtn.setVisibility(View.GONE);

        // show search results if available
        if (mSearchView != null && !TextUtils.isEmpty(mSearchView.getText().toString())) {
            Message message = Message.obtain();
            message.what = SEARCH_CONTACTS;
            message.obj = mSearchView.getText().toString();
            mContactFetcherHandler.sendMessage(message);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only acts while the search box is empty. A null type or recents already fetched redraws
        // from the cache; otherwise P2P beneficiaries are shown at once and the cache plus network
        // path runs.
        if (TextUtils.isEmpty(mSearchView.getText())) {
            if (mRechargeType == null || mRecentsFetched) {
                showRecentList();
            } else {
                if (mRechargeType == RechargeTypeEnum.TYPE_P2P && mBeneficiaryList != null && !mBeneficiaryList.isEmpty()) {
                    showRecentList();
                }
                fetchAndDisplayRecents();
            }
        }
    }

    private void setupSuggestionsUi() {

        // A new list is made for each view, and the adapter is given the all-contacts header.
        mSuggestionList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mSuggestionListView.setLayoutManager(layoutManager);
        mSuggestionAdapter = new OMContactsAdapter(getContext(), mSuggestionList,
                ContactDetails.class, getString(R.string.text_all_contacts), this);
        mSuggestionListView.setAdapter(mSuggestionAdapter);
    }

    private void setupRecentsUi(@NonNull String header) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        mRecentListView.setLayoutManager(layoutManager);
        mRecentAdapter = new OMContactsAdapter(getContext(), mRecentList,
                TimedContactDetails.class, header, this);
        mRecentListView.setAdapter(mRecentAdapter);

        // For TYPE_P2P the saved beneficiaries are resolved against the contacts and shown under
        // their own header together with the recents.
        if (mRechargeType == RechargeTypeEnum.TYPE_P2P) {
            mBeneficiaryList = fillDataFromContact(
                    BeneficiaryUtils.getP2PBeneficiaryList(getContext()));
            mRecentAdapter.clearAndAddItems(getString(R.string.added_beneficiaries),
                    mBeneficiaryList, ContactDetails.class, mRecentList, TimedContactDetails.class);
        }
    }

    /**
     * Looks up each beneficiary number in the contacts through Utils; beneficiaries whose lookup
     * returns null are left out, so three beneficiaries with one failed lookup give a list of two.
     * An empty name becomes "1" when a thumbnail exists and "2" when not, the same placeholders
     * searchContact uses.
     */
    private ArrayList<BeneficiaryContactDetail> fillDataFromContact(List<Beneficiary> beneficiaryList) {
        ArrayList<BeneficiaryContactDetail> contactDetailList = new ArrayList<>(beneficiaryList.size());
        for (Beneficiary beneficiary : beneficiaryList) {
            String name = null;
            String thumbnailUri = null;
            String[] contact = Utils.getNameAndPhotoForNumber(getContext(), beneficiary.getBeneficiaryNumber());
            if (contact != null) {
                name = contact[0];
                thumbnailUri = contact[1];

                if (TextUtils.isEmpty(name)) {
                    if (TextUtils.isEmpty(thumbnailUri)) {
                        name = "2";
                    } else {
                        name = "1";
                    }
                }
                contactDetailList.add(new BeneficiaryContactDetail(name, thumbnailUri,
                        beneficiary.getBeneficiaryNumber(), beneficiary.beneficiaryId));
            }
        }
        return contactDetailList;
    }

    @NonNull
    private String getRecentsHeader(ImageView illustration) {
        String header = null;
        if (getArguments() != null) {
            mRechargeType = (RechargeTypeEnum) getArguments()
                    .getSerializable("type");

            if (mRechargeType != null) {
                header = getString(mRechargeType.mHeaderResId);
                illustration.setImageResource(mRechargeType.mIllustrationIconId);
            } else {
                illustration.setImageResource(R.drawable.img_send_money);
            }
        }
        if (header == null) {
            header = getString(R.string.recent_contacts);
        }
        return header;
    }

    /**
     * Reads the cached records for the type's RecentsEnum, passing false as the second flag; a
     * null type, a null list or an empty list all give an empty result.
     */
    private ArrayList<TimedContactDetails> getRecents() {
        ArrayList<TimedContactDetails> recents;
        if (mRechargeType != null) {
            List<RecentsRecord> recordsList = mOMSessionInfo.getRecentsList(
                    RecentsEnum.getRecentsEnum(mRechargeType), false);
            if (recordsList != null && recordsList.size() > 0) {
                recents = fillContactsFromRecents(recordsList);
            } else {
                recents = new ArrayList<>();
            }
        } else {
            recents = new ArrayList<>();
        }
        return recents;
    }

    /**
     * Copies each record into a TimedContactDetails of the same size and order. An image name is
     * resolved to a drawable id by name, which getIdentifier returns as 0 when no such drawable
     * exists.
     */
    private ArrayList<TimedContactDetails> fillContactsFromRecents(List<RecentsRecord> recentsRecordList) {
        ArrayList<TimedContactDetails> recentContacts = new ArrayList<>(recentsRecordList.size());
        for (RecentsRecord recentsRecord : recentsRecordList) {
            TimedContactDetails contactDetails = new TimedContactDetails();
            contactDetails.mContactName = recentsRecord.name;
            contactDetails.mContactNumber = recentsRecord.number;
            contactDetails.mThumbnailUri = recentsRecord.imagePath;
            if (!TextUtils.isEmpty(recentsRecord.imageName)) {
                contactDetails.mThumbnailImageResId = getResources().getIdentifier(recentsRecord.imageName, "drawable", requireContext().getPackageName());
            }
            contactDetails.mTimeString = Utils.getHeaderForTransaction(recentsRecord.time);

            // Only mobile and data-card records carry an operator id; every other record gets an
            // empty string.
            if (recentsRecord instanceof MobileRecentsRecord) {
                contactDetails.mOperatorId = ((MobileRecentsRecord) recentsRecord).mOperatorId;
            } else if (recentsRecord instanceof DataCardRecentsRecord) {
                contactDetails.mOperatorId = ((DataCardRecentsRecord) recentsRecord).mOperatorId;
            } else {
                contactDetails.mOperatorId = "";
            }

            recentContacts.add(contactDetails);
        }

        return recentContacts;
    }

    /**
     * Refills recents from the cache first. With 10 or more cached they count as complete and no
     * request is made. With fewer, any cached ones show under a spinner and one request for 10
     * goes out; for example 4 cached mobile-bill records lead to getMobileRecents(10, false, ...).
     * It is only reached with a non-null type, as the switch requires.
     */
    private void fetchAndDisplayRecents() {
        mRecentList.clear();
        mRecentList.addAll(getRecents());
        if (mRechargeType == RechargeTypeEnum.TYPE_P2P) {
            mRecentAdapter.clearAndAddItems(getString(R.string.added_beneficiaries),
                    mBeneficiaryList, ContactDetails.class, mRecentList, TimedContactDetails.class);
        } else {
            mRecentAdapter.clearAndAddItems(mRecentList, TimedContactDetails.class);
        }
        if (mRecentList != null && mRecentList.size() >= 10) {
            mRecentsFetched = true;
            displayRecentListView(false);
        } else {
            if (mRecentList != null && mRecentList.size() > 0) {
                displayRecentListView(true);
            }
            OlaClient client = OlaClient.getInstance(getContext());
            // Every branch sets the flag, so each fragment instance sends at most one recents
            // request.
            if (!mRecentsFetched) {
                switch (mRechargeType) {
                    case TYPE_DATA_CARD_BILL:
                        client.getDatacardRecents(10, false, this,
                                new VolleyTag(null, TAG, null));
                        mRecentsFetched = true;
                        break;
                    case TYPE_DATA_CARD_RECHARGE:
                        client.getDatacardRecents(10, true, this, new VolleyTag(null, TAG, null));
                        mRecentsFetched = true;
                        break;
                    case TYPE_MOBILE_BILL:
                        client.getMobileRecents(10, false, this, new VolleyTag(null, TAG, null));
                        mRecentsFetched = true;
                        break;
                    case TYPE_P2P:
                        client.getPeerRecents(10, this, new VolleyTag(null, TAG, null));
                        mRecentsFetched = true;
                        break;
                    // Covers every type not listed above, using getMobileRecents with true as the
                    // second flag.
                    default:
                        client.getMobileRecents(10, true, this, new VolleyTag(null, TAG, null));
                        mRecentsFetched = true;
                        break;
                }
            }
        }
    }

    /**
     * Removes the event as a sticky event so a later register in onStart does not deliver it
     * again, then rebuilds the list from the cache.
     */
    public void onEventMainThread(RecentsFetchEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        showRecentList();
    }

    /**
     * Rebuilds recents from the cache and picks the view: P2P with beneficiaries shows the
     * combined list even with no recents, any other non-empty recents show alone, and otherwise
     * the illustration shows. The spinner is hidden in both list cases.
     */
    private void showRecentList() {
        ArrayList<TimedContactDetails> recents = getRecents();

        mRecentList.clear();
        if (recents != null && recents.size() > 0) {
            mRecentList.addAll(recents);
        }
        if ((mRechargeType == RechargeTypeEnum.TYPE_P2P) && (mBeneficiaryList != null && !mBeneficiaryList.isEmpty())) {
            mRecentAdapter.clearAndAddItems(getString(R.string.added_beneficiaries), mBeneficiaryList,
                    ContactDetails.class, mRecentList, TimedContactDetails.class);
            displayRecentListView(false);
        } else if (mRecentList != null && !mRecentList.isEmpty()) {
            mRecentAdapter.clearAndAddItems(mRecentList, TimedContactDetails.class);
            displayRecentListView(false);
        } else {
            displayIllustration();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The toolbar must become the action bar before showSearchBar reads it, and the worker
        // must exist before onStart and onResume use the handler and search view.
        super.onActivityCreated(savedInstanceState);
        setupActionBar();
        showSearchBar();
        startWorkerThreadIfDead();
    }

    private void startWorkerThreadIfDead() {
        // Recreates the fetcher thread if missing or terminated, and starts it if not yet started.
        if (mContactFetcherThread == null || mContactFetcherThread.getState() == Thread.State.TERMINATED) {
            mContactFetcherThread = new HandlerThread("Contact_Fetcher");
            OlaLog.i(TAG, "New thread created");
        }
        // The handler is only rebuilt when the thread is new; a thread already running keeps its
        // handler. getLooper waits until the new thread's looper is ready.
        if (mContactFetcherThread.getState() == Thread.State.NEW) {
            mContactFetcherThread.start();
            mContactFetcherHandler = new Handler(mContactFetcherThread.getLooper(),
                    new ContactFetchHandlerCallback(getActivity()));
            OlaLog.i(TAG, "New thread started");
        }
    }

    private void setupActionBar() {
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }
    }

    private void showSearchBar() {
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // The custom search view replaces the title; only the data-card types change the
                // hint.
                actionBar.setCustomView(R.layout.action_search_view);
                mSearchView = actionBar.getCustomView().findViewById(R.id.search_bar);
                mSearchView.setTextColor(ContextCompat.getColor(requireContext(), R.color.lnp_text_color));
                TextViewUtils.disableCopyPaste(mSearchView);
                if (mRechargeType != null) {
                    switch (mRechargeType) {
                        case TYPE_DATA_CARD_BILL:
                        case TYPE_DATA_CARD_RECHARGE:
                            mSearchView.setHint(getString(R.string.data_card_search_hint));
                            break;
                        default:

                    }
                }
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
                // The watcher added here is removed by hideSearchBar once a contact is chosen.
                mSearchView.addTextChangedListener(mSearchTextWatcher);
                mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mSearchView.setOnEditorActionListener(mSearchEditorActionListener);
                Utils.showKeyboard(mSearchView);
            }
        }
    }

    /**
     * After a pick it hides the keyboard, detaches the watcher so later text changes start no
     * searches, and returns the action bar to showing the title.
     */
    private void hideSearchBar() {
        if (mSearchView != null && getContext() != null) {
            Utils.hideKeyboard(requireActivity());
            mSearchView.removeTextChangedListener(mSearchTextWatcher);
        }
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
            }
        }
    }

    /**
     * Spaces are removed before checking. For TYPE_P2P, a number contained in the session's own
     * phone number is rejected, so "9876543210" is refused when the session number is
     * "+919876543210". Only lengths 10, 12 with "91" and 13 with "+91" go forward; any other gives
     * the invalid-number dialog.
     */
    @Override
    public void handleContactSelection(String uri, String contactName, String number,
                                       boolean fromRecent, String operatorId, long beneficiaryId) {
        if (TextUtils.isEmpty(number)) {
            showDialogWithMessage(R.string.invalid_phone);
            return;
        }
        String contactNum = number.replace(" ", "");
        if (mRechargeType == RechargeTypeEnum.TYPE_P2P) {
            String mobileNumber = mOMSessionInfo.getPhoneNumber();
            if (!TextUtils.isEmpty(mobileNumber) && mobileNumber.contains(contactNum)) {
                showDialogWithMessage(R.string.choose_different_phone);
                return;
            }
        }
        OlaLog.i(TAG, "Contact Number: " + number + ", number: " + contactNum);
        // The posted number keeps its spaces, so "98765 43210" has a spaceless length of 10 and is
        // posted as typed.
        if (contactNum.length() == 10) {
            mOMSessionInfo.tagEvent("contact moving forward event");
            // Analytics come first, then the search bar is hidden, and only then is the event
            // posted.
            sendSelectionEvent(fromRecent);
            hideSearchBar();
            EventBus.getDefault().post(new ContactSelectionEvent(uri, contactName, number, operatorId, beneficiaryId));
        } else if ((contactNum.length() == 12 && contactNum.startsWith("91"))
                || (contactNum.length() == 13 && contactNum.startsWith("+91"))) {

            mOMSessionInfo.tagEvent("contact moving forward event");
            sendSelectionEvent(fromRecent);
            // This removes the first "91" and any "+" before it, which is the leading country code
            // because the spaceless form starts with it. For example, "91 98765 43210" is posted as
            // "98765 43210".
            String newNumber = number.replaceFirst("\\+?91", "");
            hideSearchBar();
            EventBus.getDefault().post(new ContactSelectionEvent(uri, contactName, newNumber, operatorId, beneficiaryId));
        } else {
            showDialogWithMessage(R.string.invalid_phone);
        }
    }

    /**
     * Shows an info dialog with the alert title and an okay button without a listener.
     */
    private void showDialogWithMessage(int msgResId) {
        LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.alert),
                getString(msgResId), getString(R.string.okay), null);
    }

    /**
     * Tags an analytics event only for picks from recents, choosing the text by recharge type; the
     * default covers prepaid mobile and any other type.
     */
    private void sendSelectionEvent(boolean fromRecent) {
        if (fromRecent) {
            switch (mRechargeType) {
                case TYPE_DATA_CARD_BILL:
                    mOMSessionInfo.tagEvent("pick from recent data card bills");
                    break;
                case TYPE_DATA_CARD_RECHARGE:
                    mOMSessionInfo.tagEvent("pick from recent prepaid data card recharge");
                    break;
                case TYPE_MOBILE_BILL:
                    mOMSessionInfo.tagEvent("pick from recent mobile bills");
                    break;
                case TYPE_P2P:
                    mOMSessionInfo.tagEvent("pick from recent p2p");
                    break;
                default:
                    mOMSessionInfo.tagEvent("pick from recent prepaid mobile recharge");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());
    }

    /**
     * The three display methods each leave exactly one of recents, suggestions or the illustration
     * visible; the spinner can only show together with recents.
     */
    private void displayIllustration() {
        mProgressView.setVisibility(View.GONE);
        mRecentListView.setVisibility(View.GONE);
        mSuggestionListView.setVisibility(View.GONE);
        mIllustrationLayout.setVisibility(View.VISIBLE);
    }

    private void displayRecentListView(boolean isProgressVisible) {

        if(isProgressVisible){
            mProgressView.setVisibility(View.VISIBLE);
        }else{
            mProgressView.setVisibility(View.GONE);
        }

        mRecentListView.setVisibility(View.VISIBLE);
        mSuggestionListView.setVisibility(View.GONE);
        mIllustrationLayout.setVisibility(View.GONE);
    }

    private void displaySuggestionListView() {
        mProgressView.setVisibility(View.GONE);
        mRecentListView.setVisibility(View.GONE);
        mSuggestionListView.setVisibility(View.VISIBLE);
        mIllustrationLayout.setVisibility(View.GONE);
    }

    /**
     * A success reply needs no work here; recents are redrawn by onResume or a RecentsFetchEvent.
     */
    @Override
    public void onSuccess(OlaResponse response) {
        // Do nothing.
    }

    @Override
    public void onFailure(OlaResponse response) {
        // Ignored when the fragment is detached, since showRecentList touches views and resources.
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            // Only a failure whose which code is 212 is handled, and only by falling back to
            // cached recents while the search box is empty; other codes are ignored.
            case 212:
                if (mSearchView != null && TextUtils.isEmpty(mSearchView.getText())) {
                    showRecentList();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Quitting ends the looper and drops queued searches; the next onTextChanged or
        // onActivityCreated makes a fresh thread.
        if ((mContactFetcherThread != null) && (mContactFetcherThread.isAlive())) {
            mContactFetcherThread.quit();
            OlaLog.i(TAG, "Thread stopped");
        }
        super.onDestroyView();
    }

    /**
     * Runs on the worker thread; it reads the fragment's mSearchString to spot stale work and
     * touches the suggestion list only through runOnUiThread.
     */
    private class ContactFetchHandlerCallback implements Handler.Callback {
        private String NUMBERS_ONLY = "0";
        private Activity mActivity;
        private Context mContext;
        private String[] mSelectionArgs;

        ContactFetchHandlerCallback(Activity activity) {
            mActivity = activity;
            mContext = activity;
            // Two selection arguments are passed to Utils.getCursorForSearch; index 1 is fixed to
            // NUMBERS_ONLY and index 0 is not set here.
            mSelectionArgs = new String[2];
            mSelectionArgs[1] = NUMBERS_ONLY;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returning true for every message means the Handler's own handleMessage never runs;
            // what values other than SEARCH_CONTACTS are simply ignored.
            switch (msg.what) {
                case SEARCH_CONTACTS:
                    searchContact((String) msg.obj);
                    break;

            }
            return true;
        }

        private void searchContact(String searchString) {

            // Drops a queued search if the text has changed since it was sent.
            if (TextUtils.isEmpty(searchString) || !searchString.equals(mSearchString)) {
                return;
            }

            boolean isNumeric = false;
            String numberParsed = searchString;

            // Check for valid search parameter
            if (searchString.charAt(0) == '+') {
                // A leading '+' needs at least three characters; with "+91" the prefix is cut for
                // parsing and querying, so "+9198" searches "98" as a number, while "+1" returns
                // with no update.
                if (searchString.length() < 3) {
                    return;
                }
                // +91 removal.
                if (searchString.startsWith("+91")) {
                    numberParsed = searchString.substring(3);
                }
            }

            try {
                // Parsing only decides the search mode; text with letters or spaces, or digits too
                // long for a long, is searched as plain text.
                Long.parseLong(numberParsed);
                isNumeric = true;
            } catch (NumberFormatException e) {
                // not a valid long, treat as normal string.
            }

            List<ContactDetails> contactList = new LinkedList<>();

            // The cursor rows are read with column 1 as name, 2 as thumbnail uri and 3 as number.
            Cursor cursor = Utils.getCursorForSearch(mContext, mSelectionArgs, isNumeric, numberParsed);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Checked on every row so a long scan stops as soon as newer text arrives,
                    // closing the cursor before returning.
                    if (!searchString.equals(mSearchString)) {
                        //Search text has changed on the UI thread while search was underway.
                        cursor.close();
                        return;
                    }
                    if (TextUtils.isEmpty(cursor.getString(3))) {
                        // Number not valid, skip this entry.
                        cursor.moveToNext();
                        continue;
                    }

                    String name = cursor.getString(1);
                    String uri = cursor.getString(2);
                    if (TextUtils.isEmpty(name)) {
                        if (TextUtils.isEmpty(uri)) {
                            name = "2";
                        } else {
                            name = "1";
                        }
                    }
                    // Mode 2 marks a numeric search and 1 a text search; the parsed term goes in
                    // as the last argument.
                    ContactDetails contact = ContactDetails.newInstance(isNumeric ? 2 : 1,
                            name, uri, cursor.getString(3), numberParsed);
                    // newInstance may return null, and contains relies on ContactDetails.equals to
                    // drop duplicate rows.
                    if ((contact != null) && (!contactList.contains(contact))) {
                        contactList.add(contact);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }

            // Numeric searches always end with an entry for the typed number, formatted by
            // Utils.formatNumber, after any contacts; text searches with no match get a single
            // placeholder entry instead.
            if (isNumeric) {
                contactList.add(ContactDetails.newInstance(2, "2", null,
                        Utils.formatNumber(numberParsed), null));
            } else if (contactList.isEmpty()) {
                contactList.add(
                        ContactDetails.newInstance(1, "2", "No Contact Found", null, null));
            }
            // A final staleness check, since the text may have changed after the cursor loop
            // finished.
            if (!searchString.equals(mSearchString)) {
                //Search text has changed on the UI thread while search was underway.
                return;
            }
            updateSuggestionsUi(contactList);
        }

        /**
         * Applies the list on the UI thread, skipping it if the box was cleared in the meantime,
         * which afterTextChanged marks by setting mSearchString to empty.
         */
        private void updateSuggestionsUi(final List<ContactDetails> contactDetails) {
            if (mActivity != null) {
                mActivity.runOnUiThread(() -> {
                    if (TextUtils.isEmpty(mSearchString)) {
                        return;
                    }
                    mSuggestionList.clear();
                    mSuggestionList.addAll(contactDetails);
                    if (mSuggestionAdapter != null) {
                        mSuggestionAdapter.clearAndAddItems(mSuggestionList, ContactDetails.class);
                    }
                });
            }
        }
    }
}
