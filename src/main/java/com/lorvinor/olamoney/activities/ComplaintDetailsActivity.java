/*
 * Shows one complaint's status. start puts the complaint id in the intent, and onCreate reads it
 * back and sets up the toolbar. Once the base activity reports the auth outcome, with success and
 * failure treated alike, onPostAuth asks OlaClient for the complaint status with this activity as
 * the callback. onSuccess accepts only a response whose which code is 769 and whose data is a
 * ComplaintStatusResponse. prepareUI then fills the header and appends one row per key/value pair.
 * Failures are ignored, so the layout keeps its default content.
 */
package com.lorvinor.olamoney.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.models.responses.ComplaintStatusResponse;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ComplaintDetailsActivity extends BaseOMActivity implements OlaMoneyCallback {

    public static final String TAG = "ComplaintDetailsActivity";

    /**
     * Guards onPostAuth so the status request goes out once per activity instance, even if auth
     * reports more than once. It is not saved in the bundle, so a recreated activity sends the
     * request again.
     */
    private boolean mNetworkCallMade;
    /**
     * Read from the "complaint_id" extra and stays null when the intent lacks it. The value is
     * handed to getComplaintStatus as it is.
     */
    private String mComplaintId;

    public static void start(final Context context, final String complaintId) {
        final Intent intent = new Intent(context, ComplaintDetailsActivity.class);
        // The "complaint_id" key must match the one onCreate reads.
        intent.putExtra("complaint_id", complaintId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_details);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setupActionBar(toolbar);
        if (getIntent() != null) {
            mComplaintId = getIntent().getStringExtra("complaint_id");
        }
    }

    @Override
    protected void onPostAuthFailure() {
        // Failure and success run the same fetch, so the screen tries to load whatever the auth
        // result.
        onPostAuth();
    }

    @Override
    protected void onPostAuthSuccess() {
        onPostAuth();
    }

    private void onPostAuth() {
        if (!mNetworkCallMade) {
            mNetworkCallMade = true;
            // The reply arrives through this activity's onSuccess or onFailure.
            OlaClient.getInstance(this).getComplaintStatus(this, mComplaintId, "", "");
        }
    }

    /**
     * Appends views to the container rather than replacing them. A second call would duplicate
     * every row, so it relies on onPostAuth sending only one request.
     */
    private void prepareUI(final ComplaintStatusResponse response) {
        final LinearLayout scrollContainer = findViewById(R.id.scroll_container);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // The header is found inside the scroll container. Rows appended afterwards therefore sit
        // below it, first every detailed key and then every short key, each in list order.
        final View headerView = scrollContainer.findViewById(R.id.header);

        bindHeader(headerView, response);

        final List<ComplaintStatusResponse.KeyValue> detailedKeys = response.detailedKeys;
        if (detailedKeys != null) {
            for (final ComplaintStatusResponse.KeyValue keyValue : detailedKeys) {
                // Inflated with no parent, so attributes on the item's root that need a parent are
                // not applied. addView then gives the row the container's default layout params.
                final View view = inflater.inflate(R.layout.two_line_item, null, false);
                final TextView headerTextView = view.findViewById(R.id.header);
                final TextView desciptionTextView =  view.findViewById(R.id.desc);
                headerTextView.setText(keyValue.name);
                desciptionTextView.setText(keyValue.value);
                scrollContainer.addView(view);
            }
        }

        final List<ComplaintStatusResponse.KeyValue> shortKeys = response.shortKeys;
        if (shortKeys != null) {
            for (final ComplaintStatusResponse.KeyValue keyValue : shortKeys) {
                final View view = inflater.inflate(R.layout.single_line_item, null, false);
                final TextView headerTextView = view.findViewById(R.id.key);
                final TextView desciptionTextView =  view.findViewById(R.id.value);
                headerTextView.setText(keyValue.name);
                desciptionTextView.setText(keyValue.value);
                scrollContainer.addView(view);
            }
        }
    }

    private void bindHeader(final View headerView, final ComplaintStatusResponse response) {
        // A null response leaves the header as laid out.
        if (response != null) {
            final ImageView imageView = headerView.findViewById(R.id.biller_icon);
            final TextView ComplaintId = headerView.findViewById(R.id.complaint_id);
            final TextView CompliantDate = headerView.findViewById(R.id.complaint_date);
            final TextView complaintStatus = headerView.findViewById(R.id.complaint_state);

            // The complaint id is substituted into the prefix string resource's format argument.
            ComplaintId.setText(getResources().getString(com.lorvinor.olamoneyrest.R.string.complaint_id_prefix, response.complaintId));
            // createdAt is read as epoch milliseconds. "HH" is the 24-hour clock, so 13:05 and
            // 01:05 show distinctly.
            CompliantDate.setText(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH).format(new Date(response.createdAt)));
            complaintStatus.setText(response.complaintStatus);

            // The icon loads only when both parts are non-empty. The URL is plain concatenation,
            // so "icons/" + "b1.png" gives "icons/b1.png" and the base must end with its own
            // separator.
            if (!TextUtils.isEmpty(response.imagePath) && !TextUtils.isEmpty(response.imagesBasePath)) {
                Glide.with(this).load(response.imagesBasePath + response.imagePath).into(imageView);
            }
        }
    }

    /**
     * Sets up the toolbar and enables the home button.
     *
     * @param toolbar the toolbar for this activity
     */
    private void setupActionBar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Handles the home button by popping the fragment back stack, or finishing when it is empty.
     *
     * @param item the item tapped
     * @return true for the home button, otherwise the super implementation's return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
     }

    @Override
    public void onSuccess(final OlaResponse response) {
        // A reply can arrive after the user has left, so nothing is drawn into a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        // Replies with any other code or data type are dropped without effect.
        if (response.which == 769 && response.data instanceof ComplaintStatusResponse) {
            final ComplaintStatusResponse data = (ComplaintStatusResponse) response.data;
            System.out.println("success");
            prepareUI(data);
        }
    }

    @Override
    public void onFailure(final OlaResponse response) {
    }
}
