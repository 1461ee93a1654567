/*
 * Works as a pass-through screen: onCreate does all its work and then calls finish on every path,
 * valid link or not. A landing_page other than "omh" is first rewritten into a landing_page=omh
 * link that carries the original page as secondary_page, and that link is broadcast. Routing
 * happens only when the link passes both the java.net.URI parse in isValidUri and
 * DeepLinkHelper.isValidUri. tagDeeplinkInvokeEvent gathers push, device, network and optional
 * location details for the "deeplink_invoked" event.
 */
package com.lorvinor.olamoney.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoney.analytics.EventsManager;
import com.lorvinor.olamoney.utils.DeepLinkHelper;
import com.lorvinor.olamoney.utils.Utils;
import com.lorvinor.olamoneyrest.utils.OlaMoneyScreenHandler;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * Receives deeplinks, broadcasts the requested landing page, tags an analytics event and
 * routes the link.
 * <p>
 * • Branch links start the launcher activity with the link attached.
 * <p>
 * • When this activity is the task root, the link is stored with
 * {@link com.lorvinor.olamoneyrest.utils.OlaMoneyScreenHandler} and the launcher activity is started.
 * <p>
 * • Otherwise {@link com.lorvinor.olamoneyrest.utils.OlaMoneyScreenHandler} handles the link directly.
 */
public class DeeplinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri deepLinkData = getIntent().getData();
        String TAG = getClass().getSimpleName();


        // Null when there is no data or no landing_page parameter. In that case no broadcast is
        // sent.
        String path = deepLinkData != null ? deepLinkData.getQueryParameter("landing_page") : null;
        Intent finalIntent = new Intent("ACTIVITY_NAME_DATA");

        if (path != null) {

            // An "omh" link is broadcast without its data changed, and its secondary_page becomes
            // activity_name.
            if (path.equals("omh")) {
                String secondary_page = deepLinkData.getQueryParameter("secondary_page");
                finalIntent.putExtra("activity_name", secondary_page);

            } else {
                // secondary_page is read before clearQuery drops every other parameter. For
                // example, landing_page=offers&secondary_page=x&foo=1 becomes
                // landing_page=omh&secondary_page=offers, and activity_name gets "x".
                String secondary_page = deepLinkData.getQueryParameter("secondary_page");
                Uri rebuiltData = deepLinkData.buildUpon().clearQuery().appendQueryParameter("landing_page", "omh").appendQueryParameter("secondary_page", path).build();

                finalIntent.setData(rebuiltData);
                // Only the intent's data changes. The local deepLinkData, which drives the routing
                // below, still holds the original link.
                getIntent().setData(rebuiltData);

                finalIntent.putExtra("is_deeplink", true);
                finalIntent.putExtra("activity_name", secondary_page);
            }
            // Set on every broadcast, the "omh" case included.
            finalIntent.putExtra("is_deeplink", true);
            sendBroadcast(finalIntent);
        }

        if (deepLinkData != null && !TextUtils.isEmpty(deepLinkData.toString()) && isValidUri(deepLinkData) && DeepLinkHelper.isValidUri(deepLinkData)
                ) {
            tagDeeplinkInvokeEvent(deepLinkData.toString());
            OlaMoneyScreenHandler screenHandler = new OlaMoneyScreenHandler(DeeplinkActivity.this);
            // Links that isBranchUri accepts are stored with the handler and also attached to the
            // launcher intent.
            if (Utils.isBranchUri(deepLinkData)) {
                screenHandler.initDeeplinkData(deepLinkData);
                final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent != null) {
                    intent.setData(deepLinkData);
                    boolean isFromPushNorification = getIntent().getBooleanExtra("PUSH_MESSAGE", false);
                    if (isFromPushNorification) {
                        intent.putExtra("branch", deepLinkData.toString());
                    }

                    // A fresh session is requested when the link came from a push, or when other
                    // activities sit below this one in the task.
                    if (isFromPushNorification || !isTaskRoot()) {
                        intent.putExtra("branch_force_new_session", true);
                    }
                    startActivity(intent);
                }
            } else if (isTaskRoot()) {
                screenHandler.initDeeplinkData(deepLinkData);
                startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));

            } else {
                // Otherwise the link is handled in place, over the screens already open.
                screenHandler.handleDeeplink(deepLinkData, DeeplinkActivity.this, null, -1);
            }
        }
        finish();
    }

    /**
     * The null test always holds after a successful constructor call. The result therefore depends
     * only on whether the string throws URISyntaxException.
     */
    private boolean isValidUri(Uri uri) {
        try {
            URI u = new URI(uri.toString());
            return u != null;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void tagDeeplinkInvokeEvent(String deeplinkUrl) {
        // The "PUSH_MESSAGE" extra defaults to false when absent.
        boolean isFromPushNotification = getIntent().getBooleanExtra("PUSH_MESSAGE", false);

        HashMap<String, String> params = new HashMap<>();
        params.put("is_from_push_notification", String.valueOf(isFromPushNotification));
        params.put("deeplink", deeplinkUrl);

        params.put("app_version", "2.4.5");
        params.put("device_model", Build.MODEL);
        params.put("device_manufacturer", Build.MANUFACTURER);

        params.put("network_type", com.lorvinor.olamoneyrest.utils.Utils.getConnectivityType(DeeplinkActivity.this));

        // Any exception from the location lookup is swallowed.
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Location location = PermissionUtil.getLastKnownLocation(DeeplinkActivity.this, locationManager);
            if (location != null) {
                // Longitude comes first, so a device at latitude 12.9 and longitude 77.5 gives
                // "77.5,12.9".
                params.put("location", location.getLongitude() + "," + location.getLatitude());
            }
        } catch (Exception e) {
            // Location is optional; the event is tagged without it
        }

        EventsManager.tagEvent("deeplink_invoked", params);
    }
}
