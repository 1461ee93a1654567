/*
 * Lets the user choose a phone number for a P2P transfer, a mobile bill payment or a prepaid
 * recharge by typing it, tapping a recent record or picking a device contact. The "type" argument
 * picks the mode, and the mode sets the labels, the illustration, which session recents are read
 * and which server call refills them. Recents come from OMSessionInfo, and when fewer than 10 are
 * cached one server request is started; the list is rebuilt when a RecentsFetchEvent arrives on
 * the EventBus. Each way of choosing validates the number, records an event through tagEvent and
 * posts a ContactSelectionEvent. The fragment is registered on the bus from onCreateView until
 * onDestroyView.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.P2PActivity;
import com.lorvinor.olamoneyrest.core.adapters.ContactsAdapter;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.ContactSelectionEvent;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.models.MobileRecentsRecord;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.TimedContactDetails;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.TextViewUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSelectionFragment extends Fragment implements ContactsAdapter.OnContactClickListener, OlaMoneyCallback {
    public static final String TAG = "ContactSelectionFragment";

    /**
     * Request code that onActivityResult checks to recognise the contact picker's result.
     */
    private static final int PICK_CONTACT_REQUEST_CODE = 1;

    /**
     * Passed to Utils.showError with every invalid-number message from this fragment.
     */
    private static final long ERROR_TIME = 4000;

    private RecyclerView mRecentListView;

    private ProgressBar mProgressView;

    /**
     * Holds the recents currently shown. fetchAndDisplayRecents replaces it, onEventMainThread
     * clears and refills it, and onFailure shows it when a request fails.
     */
    private ArrayList<TimedContactDetails> mRecentList;

    private ContactsAdapter mRecentAdapter;

    private EditText mPhoneNumberEdit;

    private ImageView mDeleteButton;

    private BorderButtonLayout mFloatingButton;

    private RechargeTypeEnum mType;

    private Toolbar toolbar;

    private TextView mErrorText;

    private RelativeLayout mIllustrationLayout;

    private OMSessionInfo mOMSessionInfo;

    /**
     * While true, fetchAndDisplayRecents starts no further server request. onCreateView sets it
     * back to false right after its own fetch, so the next view creation may request again.
     */
    private boolean mRecentsFetched = false;

    /**
     * Stores the mode under "type". onCreateView reads it back and falls back to mobile recharge
     * when it is missing.
     */
    public static ContactSelectionFragment newInstance(RechargeTypeEnum rechargeType) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("type", rechargeType);
        ContactSelectionFragment fragment = new ContactSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE is set on the whole host window, which blocks screenshots and display on
        // non-secure screens. Nothing here clears it.
        requireActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mOMSessionInfo = OMSessionInfo.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_selection, container, false);

        String title = null;
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mErrorText = view.findViewById(R.id.error_message);
        mProgressView = (ProgressBar) view.findViewById(R.id.progress_view);
        mIllustrationLayout = (RelativeLayout) view.findViewById(R.id.illustration_layout);
        ImageView illustrationView = (ImageView) view.findViewById(R.id.illustration);

        mRecentListView = (RecyclerView) view.findViewById(R.id.recent_list);
        mPhoneNumberEdit = (EditText) view.findViewById(R.id.phone_number);
        mDeleteButton = (ImageView) view.findViewById(R.id.delete);

        mFloatingButton = (BorderButtonLayout) view.findViewById(R.id.floating_button);

        // Keeps an existing list when the view is recreated, so the adapter built below is never
        // given null.
        if (mRecentList == null) {
            mRecentList = new ArrayList<>();
        }

        view.findViewById(R.id.pick_contacts).setOnClickListener(mOnClickListener);
        mDeleteButton.setOnClickListener(mOnClickListener);

        mFloatingButton.setButtonClickListener(mOnClickListener);
        mPhoneNumberEdit.addTextChangedListener(mEditTextWatcher);
        mPhoneNumberEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPhoneNumberEdit.setOnEditorActionListener(mProceedEditorActionListener);
        mPhoneNumberEdit.requestFocus();
        TextViewUtils.disableCopyPaste(mPhoneNumberEdit);

        // Both the toolbar's up arrow and the system back button finish the host activity instead
        // of popping this fragment.
        toolbar.setNavigationOnClickListener(v -> handleBackPress());

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        };
        // Tied to the view lifecycle owner, so the callback is removed when the view is destroyed
        // and is not added twice when the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);


        if (getArguments() != null) {
            mType = (RechargeTypeEnum) getArguments().getSerializable("type");
        }

        if (mType == null) {
            mType = RechargeTypeEnum.TYPE_MOBILE_RECHARGE;
        }

        int descriptionResource = 0;
        int buttonResource = 0;

        // Any type other than P2P or mobile bill gets the recharge texts and illustration.
        if (mType == RechargeTypeEnum.TYPE_P2P) {
            descriptionResource = R.string.desc_transfer;
            buttonResource = R.string.transfer;
            title = getString(R.string.recent_transfers);
            illustrationView.setImageResource(R.drawable.img_send_money);
        } else if (mType == RechargeTypeEnum.TYPE_MOBILE_BILL) {
            descriptionResource = R.string.desc_bill_pay;
            buttonResource = R.string.bill_pay;
            title = getString(R.string.recent_mobile_bills);
            illustrationView.setImageResource(R.drawable.img_mobile_bills);
        } else {
            descriptionResource = R.string.desc_recharge;
            buttonResource = R.string.text_recharge;
            title = getString(R.string.recent_mobile_recharges);
            illustrationView.setImageResource(R.drawable.img_mob_recharge);
        }


        mFloatingButton.setButtonText(buttonResource);

        final TextView descTextView = (TextView) view.findViewById(R.id.description_text);
        descTextView.setText(descriptionResource);

        final LinearLayoutManager llmRecents = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        mRecentListView.setLayoutManager(llmRecents);

        // The adapter is created before the first fetch so that fetchAndDisplayRecents and
        // onEventMainThread can push rows into it.
        mRecentAdapter = new ContactsAdapter(getContext(), mRecentList, title, this);
        mRecentListView.setAdapter(mRecentAdapter);

        fetchAndDisplayRecents();
        mRecentsFetched = false;
        // Registered only while the view exists, so onEventMainThread never touches views that
        // have been destroyed.
        EventBus.getDefault().register(this);
        return view;
    }

    private void handleBackPress() {
        requireActivity().finish();
    }


    /**
     * Converts the session's cached recents for the current type. If the session has none, it
     * returns mRecentList itself rather than a copy. On first creation, for example, that is the
     * empty list made in onCreateView.
     */
    private ArrayList<TimedContactDetails> getRecents() {
        ArrayList<TimedContactDetails> contactsRecents = mRecentList;
        List<RecentsRecord> recentsList = mOMSessionInfo.getRecentsList(RecentsEnum.getRecentsEnum(mType), false);
        if (recentsList != null && !recentsList.isEmpty()) {
            contactsRecents = fillContactsFromRecents(recentsList);
        }
        return contactsRecents;
    }

    /**
     * Named by EventBus convention, so it runs on the main thread. The sticky event is removed so
     * it is not delivered to this subscriber again.
     */
    public void onEventMainThread(RecentsFetchEvent recentsFetchEvent) {
        EventBus.getDefault().removeStickyEvent(recentsFetchEvent);
        // When the session has no recents, contactsRecents is the same object as mRecentList. The
        // clear() below then empties it, and the illustration branch runs.
        ArrayList<TimedContactDetails> contactsRecents = getRecents();
        if (mRecentList == null) {
            mRecentList = new ArrayList<>();
        }
        mRecentList.clear();
        if (contactsRecents != null && !contactsRecents.isEmpty()) {
            mRecentList.addAll(contactsRecents);
            mRecentAdapter.addAll(contactsRecents);
            mProgressView.setVisibility(View.GONE);
            mRecentListView.setVisibility(View.VISIBLE);
            mIllustrationLayout.setVisibility(View.GONE);
            mRecentAdapter.notifyDataSetChanged();
        } else {
            mProgressView.setVisibility(View.GONE);
            mRecentListView.setVisibility(View.GONE);
            mIllustrationLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one row per record. P2P rows get a fixed thumbnail marker and an empty operator id.
     * Any other type casts each record to MobileRecentsRecord to read its operator id, so those
     * lists must hold only that subclass. Bills get the postpaid icon and recharges the prepaid
     * one.
     */
    private ArrayList<TimedContactDetails> fillContactsFromRecents(List<RecentsRecord> recentsList) {
        ArrayList<TimedContactDetails> contactsRecents = new ArrayList<>();
        TimedContactDetails contact;
        for (RecentsRecord record : recentsList) {
            contact = new TimedContactDetails();
            if (mType == RechargeTypeEnum.TYPE_P2P) {
                contact.mContactName = record.desc;
                contact.mThumbnailUri = "1";
                contact.mContactNumber = Utils.formatNumber(record.number);
                contact.mTimeString = Utils.getHeaderForTransaction(record.time);
                contact.mOperatorId = "";
            } else {
                contact.mContactName = record.desc;
                contact.mThumbnailUri = record.imagePath;
                if (mType == RechargeTypeEnum.TYPE_MOBILE_BILL) {
                    contact.mThumbnailImageResId = R.drawable.ic_postpaid_wrapped;
                } else {
                    contact.mThumbnailImageResId = R.drawable.ic_prepaid_wrapped;
                }

                contact.mContactNumber = Utils.formatNumber(record.number);
                contact.mTimeString = Utils.getHeaderForTransaction(record.time);
                MobileRecentsRecord mblRecent = (MobileRecentsRecord) record;
                contact.mOperatorId = mblRecent.mOperatorId;
            }
            contactsRecents.add(contact);
        }
        return contactsRecents;
    }

    /**
     * Uses the cache when it holds at least 10 entries. With fewer, it asks the server for 10 once
     * per flag cycle. For example, 4 cached entries start a request, while 10 are shown at once
     * and no request is made.
     */
    private void fetchAndDisplayRecents() {
        ArrayList<TimedContactDetails> contactsFromRecents = getRecents();
        mRecentList = contactsFromRecents;
        if (contactsFromRecents == null || contactsFromRecents.size() < 10) {
            OlaClient client = OlaClient.getInstance(getContext());
            if (!mRecentsFetched) {
                // P2P asks for peer recents with the P2P activity tag. Bills and recharges share
                // getMobileRecents, with false for bills and true for recharges.
                if (mType == RechargeTypeEnum.TYPE_P2P) {
                    client.getPeerRecents(10, ContactSelectionFragment.this,
                            new VolleyTag(P2PActivity.TAG, TAG, null));
                    mRecentsFetched = true;
                } else if (mType == RechargeTypeEnum.TYPE_MOBILE_BILL) {
                    client.getMobileRecents(10, false, ContactSelectionFragment.this,
                            new VolleyTag(null, TAG, null));
                    mRecentsFetched = true;
                } else {
                    client.getMobileRecents(10, true, ContactSelectionFragment.this,
                            new VolleyTag(null, TAG, null));
                    mRecentsFetched = true;
                }
            }
        } else {
            // Reached only when the cache is full enough. The list is shown here without waiting
            // for any event.
            mProgressView.setVisibility(View.GONE);
            mRecentListView.setVisibility(View.VISIBLE);
            mIllustrationLayout.setVisibility(View.GONE);
            mRecentAdapter.addAll(mRecentList);
            mRecentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Installs the toolbar as the action bar after onCreateView has assigned it, and sets the
     * title by mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getString(mType == RechargeTypeEnum.TYPE_P2P ? R.string.title_transfer : mType == RechargeTypeEnum.TYPE_MOBILE_BILL ? R.string.title_bill_pay : R.string.title_recharge));
            }
        }
        // setSupportActionBar can install its own navigation listener on the toolbar, so the back
        // handler is set again afterwards.
        toolbar.setNavigationOnClickListener(v -> handleBackPress());
    }

    /**
     * Called when the user taps a recent row. The event name depends on the mode, and no
     * attributes are attached.
     */
    @Override
    public void handleContactSelection(String photoUri, String name, String number, String operatorId) {
        proceedWithNumber(photoUri, name, number, operatorId, mType == RechargeTypeEnum.TYPE_P2P ? "pick from recent p2p" : mType == RechargeTypeEnum.TYPE_MOBILE_BILL ? "pick from recent mobile bills" : "pick from recent prepaid mobile recharge", null);
    }

    /**
     * Rejects empty input. It removes spaces and one leading zero, then requires exactly 10
     * characters. The length is checked, not whether they are digits. For example, "0 98765 43210"
     * becomes "9876543210" and passes, while "+91 98765 43210" becomes "+919876543210", 13
     * characters, and fails.
     */
    private void proceedWithNumber(String photoUri, String name, String number, String operatorId,
            String eventString, Map<String, String> eventAttributeMap) {
        if (TextUtils.isEmpty(number)) {
            Utils.showError(mErrorText, getString(R.string.invalid_phone), ERROR_TIME);
        } else {
            // The stripped number is only used for validation; the event carries the number as given
            String strippedNumber = number.replace(" ", "");

            if (strippedNumber.startsWith("0")) {
                strippedNumber = strippedNumber.replaceFirst("0", "");
            }
            if (strippedNumber.length() != 10) {
                Utils.showError(mErrorText, getString(R.string.invalid_phone), ERROR_TIME);
            } else {
                // In P2P mode a number that appears inside the user's own session number is
                // refused, so the user cannot transfer to themselves.
                if (mType == RechargeTypeEnum.TYPE_P2P) {
                    final String phoneNumber = mOMSessionInfo.getPhoneNumber();
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.contains(strippedNumber)) {
                        Utils.showError(mErrorText, getString(R.string.choose_different_phone), ERROR_TIME);
                        return;
                    }
                }
                if (eventAttributeMap == null) {
                    mOMSessionInfo.tagEvent(eventString);
                } else {
                    mOMSessionInfo.tagEvent(eventString, eventAttributeMap);
                }

                // A plain post, not a sticky one, so only subscribers registered at this moment
                // receive it.
                EventBus.getDefault().post(new ContactSelectionEvent(photoUri, name, number, operatorId , 0L));
            }
        }
    }

    /**
     * Handles clicks from three views: the contact picker, the clear button and the floating
     * proceed button.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.pick_contacts) {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                try {
                    // setType clears the data Uri passed to the constructor, so the picker is
                    // found by the phone-number MIME type alone. If no app can handle it, the
                    // click does nothing.
                    pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                    startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    // ignore
                }
            } else if (id == R.id.delete) {
                mPhoneNumberEdit.setText("");
            } else if (id == mFloatingButton.getButtonId()) {
                final HashMap<String, String> eventAttrributes = new HashMap<String, String>() {{
                    put("source", "entered manually");
                }};
                // Manual entry has a fixed thumbnail marker, no name and an empty operator id, and
                // is tagged with the source "entered manually".
                proceedWithNumber("2", null, mPhoneNumberEdit.getText().toString(), "", "number entered", eventAttrributes);
            }
        }
    };


    /**
     * Updates the proceed button and the clear button after every edit.
     */
    private TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null) {
                // Enables the button only at exactly 10 characters, spaces included. For example,
                // "98765 4321" enables it but fails in proceedWithNumber as 9 digits, while
                // "09876543210" disables it even though proceedWithNumber would accept it.
                if (s.length() == 10) {
                    mFloatingButton.setEnabled(true);
                } else {
                    mFloatingButton.setEnabled(false);
                }
                if (s.length() > 0) {
                    mDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    mDeleteButton.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Reads as (event present and Enter) or Done. This path calls proceedWithNumber whether or not
     * the floating button is enabled, so proceedWithNumber's own checks are what guard it.
     */
    private TextView.OnEditorActionListener mProceedEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                final HashMap<String, String> eventAttrributes = new HashMap<String, String>() {{
                    put("source", "entered manually");
                }};
                proceedWithNumber("2", null, mPhoneNumberEdit.getText().toString(), "", "number entered", eventAttrributes);
                // Returning true consumes the action, so the keyboard does not handle Done itself.
                return true;
            }
            return false;
        }
    };

    /**
     * Hides the keyboard that onCreateView's requestFocus may have opened.
     */
    @Override
    public void onPause() {
        super.onPause();
        Utils.hideKeyboard(getActivity());

    }

    @Override
    public void onSuccess(OlaResponse response) {

    }

    /**
     * Returns early when the fragment is detached, because the views may no longer exist. Only a
     * failure whose which is 212 changes the screen: it shows whatever recents are held, or the
     * illustration when there are none.
     */
    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        switch (response.which) {
            case 212:
                mProgressView.setVisibility(View.GONE);
                if (mRecentList != null && mRecentList.size() > 0) {
                    mRecentAdapter.addAll(mRecentList);
                    mRecentListView.setVisibility(View.VISIBLE);
                    mIllustrationLayout.setVisibility(View.GONE);
                    mRecentAdapter.notifyDataSetChanged();
                } else {
                    mRecentListView.setVisibility(View.GONE);
                    mIllustrationLayout.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * Reads the number and name from the picked contact's row and removes every non-digit. A
     * 12-digit value starting with 91 loses that prefix, and an 11-digit value starting with 0
     * loses the zero. For example, "+91 98765-43210" becomes "919876543210" and then "9876543210".
     * Only a 10-digit result is tagged, formatted and posted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == PICK_CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            Cursor cursor = null;
            try {
                Uri result = intent.getData();
                if (getContext() == null || result == null) {
                    return;
                }
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI};
                cursor = getContext().getContentResolver().query(result, projection, null, null, null);
                if (cursor != null) {
                    // The result of moveToFirst is not checked. On an empty cursor getString
                    // throws CursorIndexOutOfBoundsException, which the catch below turns into a
                    // dialog.
                    cursor.moveToFirst();
                    int numberColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    String number = cursor.getString(numberColumnIndex);
                    String contactName = cursor.getString(nameColumnIndex);
                    OlaLog.i(TAG, "Contact Number: " + number);
                    number = number.replaceAll("\\D", ""); // Remove all non digit characters
                    if (number.length() == 12 && number.startsWith("91")) {
                        number = number.replaceFirst("91", "");
                    } else if (number.length() == 11 && number.startsWith("0")) {
                        number = number.replaceFirst("0", "");
                    }
                    if (number.length() == 10) {
                        final Map<String, String> phoneConditionMap = new HashMap<>();
                        phoneConditionMap.put("source", "picked from contact list");
                        mOMSessionInfo.tagEvent("number entered", phoneConditionMap);
                        number = Utils.formatMobileNumber(number);
                        // Posted as sticky, so a subscriber that registers after the picker
                        // returns still receives the selection.
                        EventBus.getDefault().postSticky(new ContactSelectionEvent(null, contactName, number, "" , 0L));
                    } else {
                        showInfoDialog(getString(R.string.invalid_phone));
                    }
                }
            } catch (SecurityException securityException) {
                showInfoDialog(getString(R.string.failed_pick_contacts));
            } catch (CursorIndexOutOfBoundsException cursorIndexException) {
                showInfoDialog(getString(R.string.failed_pick_contacts));
            } finally {
                // Runs on every exit path, including the early return, so the cursor is always
                // closed once it is opened.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Called for every result, matching or not, so other request codes still reach the base
        // class.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Shows an alert with a single okay button and no click listener.
     */
    protected void showInfoDialog(String title) {
        LollipopAlertDialog.showInfoDialog(getContext(), getString(R.string.alert), title, getString(R.string.okay), null);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView. Without it, the next view creation would
        // register this instance a second time.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
