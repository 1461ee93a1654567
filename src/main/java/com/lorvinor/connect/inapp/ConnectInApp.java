/*
 * Runs the in-app messaging flow. refresh() posts to the rules URL, and the success callback
 * stores each campaign's rules and details through InAppDatabaseHelper, then caches the event
 * names that still have live rules. tagEvent() queues each event on a background handler, and
 * checkQualification() filters it against that cache and asks the database for the
 * highest-priority matching campaign. It then builds a template whose ready callback shows a
 * dialog, hands a snack bar to the current activity, or sends a silent deep link. Shows are
 * counted down in the database and reported to the ack URL, and provideResources() must run before
 * events, refreshes or database work.
 */
package com.lorvinor.connect.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.google.gson.Gson;
import com.lorvinor.batcher.Batcher;
import com.lorvinor.connect.inapp.interfaces.InAppActions;
import com.lorvinor.connect.inapp.interfaces.InAppNotificationListener;
import com.lorvinor.connect.inapp.interfaces.InAppSnackBarHandlerInterface;
import com.lorvinor.connect.inapp.interfaces.SilentInAppListener;
import com.lorvinor.connect.inapp.interfaces.SnackBarData;
import com.lorvinor.connect.inapp.models.Button;
import com.lorvinor.connect.inapp.models.Campaign;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.inapp.models.CampaignResponse;
import com.lorvinor.connect.inapp.models.EventObject;
import com.lorvinor.connect.inapp.models.Trigger;
import com.lorvinor.connect.inapp.models.Validity;
import com.lorvinor.connect.inapp.templates.InAppInfo;
import com.lorvinor.connect.inapp.templates.InAppInfoFactory;
import com.lorvinor.connect.utils.Utils;
import com.lorvinor.connect.wrapper.BaseSDK;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.INetwork;
import com.lorvinor.networkinterface.NetworkCallbackObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConnectInApp extends BaseSDK implements InAppNotificationListener {

    /**
     * Single shared instance, created lazily by getInstance().
     */
    private static ConnectInApp      sInstance;
    private static final String      LOGTAG = ConnectInApp.class.getSimpleName();
    /**
     * Set either by setRulesUrl() or by initUrls(); a value already held here wins over the map
     * value in initUrls().
     */
    private static String            RULES_URL;
    /**
     * sendAck() drops every record while this is null or empty.
     */
    private static String            ACK_URL;
    /**
     * Calling this before initUrls() makes the value stick, because initUrls() keeps any non-null
     * rules URL.
     */
    public static void setRulesUrl(String url) {
        RULES_URL = url;
    }
    private Context                     mContext;
    private Dialog                      alertDialog;
    /**
     * Held weakly so a finished activity can be collected; each use checks get() for null and
     * quietly skips the UI work.
     */
    private WeakReference<Activity>     mActivityRefrence;
    private SilentInAppListener         mSilentInAppListener;
    /**
     * Event names that have a rule row whose end time has not passed, reloaded after each
     * successful rules refresh; null until then, in which case every event goes to the database.
     */
    private List<String>                eventList;
    /**
     * Handler on the background HandlerThread created in provideResources(); tagEvent() queues
     * work on it.
     */
    private InAppBaseHandler            mBaseHandler;
    private INetwork                    mNetworkInterface;
    private InAppDatabaseHelper         dbHelper;
    private InAppActions                inAppActions;

    private ConnectInApp() {
    }

    /**
     * The private constructor leaves every field null, so provideResources() has to run before the
     * instance handles events, refreshes or database calls.
     */
    public static synchronized ConnectInApp getInstance() {
        if (sInstance == null) {
            synchronized (ConnectInApp.class) {
                if (sInstance == null) {
                    sInstance = new ConnectInApp();
                }
            }
        }

        return sInstance;
    }

    public void registerSilentInAppListener(SilentInAppListener mSilentInAppListener) {
        this.mSilentInAppListener = mSilentInAppListener;
    }

    /**
     * Counts one show against the campaign first, then passes the first button's CTA URL, parsed
     * as a Uri, to the silent listener on the UI thread. The count drops even when no activity is
     * alive, or no listener or URL is present, in which case nothing is delivered.
     */
    private void handleSilentInApp(CampaignDetail campaignDetail) {
        if (campaignDetail != null) {
            updateCampaign(campaignDetail.getCampaignId());
            List<Button> buttons = campaignDetail.getButtons();
            final Button buttonDetails = buttons != null && !buttons.isEmpty() ? buttons.get(0) : null;

            if (mActivityRefrence != null) {
                Activity activity = mActivityRefrence.get();
                if (activity != null) {
                    activity.runOnUiThread(new java.lang.Runnable() {
                        public void run() {
                            // The listener field is read when run() executes, so one registered
                            // after the post but before it runs is still used.
                            if (buttonDetails != null && mSilentInAppListener != null && Utils.notEmpty(buttonDetails.getCtaUrl()))
                                // pass the deep link to the silent in-app listener
                                mSilentInAppListener.onSilentInApp(Uri.parse(buttonDetails.getCtaUrl()));
                        }
                    });
                }
            }
        }
    }

    // manual trigger call from FE
    public void triggerInApp(CampaignDetail campaignDetail, Activity activity) {
        // set the activity in which in app has to be shown
        mActivityRefrence = new WeakReference<>(activity);
        // The activity is stored before the template is built, so the ready callback can show UI
        // in it.
        triggerInApp(campaignDetail);
    }

    // event based trigger
    private void triggerInApp(CampaignDetail campaignDetail) {
        // parse the data according to notification type
        OLog.d("Connect Inapp triggerInApp", campaignDetail.getCampaignId() + "");
        campaignDetail.getImageUrl();
        // This instance is passed as the listener, so the built template comes back through
        // onInAppNotificationReady(); on a null result nothing is shown or counted.
        InAppInfo inAppInfo = InAppInfoFactory.createTemplateInfo(campaignDetail, mNetworkInterface, this);
        if (inAppInfo != null) {
            inAppInfo.show();
        }
    }

    public void showDialog(final InAppInfo inAppInfo) {
        // Does nothing when no activity was set, the activity has been collected, or a dialog is
        // already showing, so at most one in-app dialog is visible at a time.
        if (mActivityRefrence != null && !(alertDialog != null && alertDialog.isShowing())) {

            Activity activity = mActivityRefrence.get();

            if (activity == null) {
                return;
            }
            OLog.d("Connect Inapp Showing dialog", "");
            // The 'shown' ack goes out before the content view is built.
            sendAck(inAppInfo.mCampaignDetail, "shown");
            alertDialog = new Dialog(activity);
            // Untitled dialog that the back key or a touch outside can cancel; both routes fire
            // the cancel listener below.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            View contentView = inAppInfo.getContentView(alertDialog);

            if (contentView != null) {
                alertDialog.setContentView(contentView);
                alertDialog.show();
                // register for dismiss callback of dialog
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendAck(inAppInfo.mCampaignDetail, "dismissed");
                    }
                });
            }
        }
    }

    /**
     * Builds one ack record and queues it as a POST through Batcher. Example: a campaign with a
     * null or empty channel and event 'shown' is sent with channel 'inapp', provider 'gcm' and the
     * current time in milliseconds as timestamp.
     */
    public static void sendAck(CampaignDetail campaignDetail, String event) {
        Map<String, String> map = new HashMap<>();
        map.put("requestId", campaignDetail.getRequestId());
        map.put("campaign_id", campaignDetail.getCampaignId());
        map.put("request_type", campaignDetail.getRequestType());
        map.put("event", event);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("provider", "gcm");
        if (TextUtils.isEmpty(campaignDetail.channel)) {
            map.put("channel", "inapp");
        } else {
            map.put("channel", campaignDetail.channel);
        }
        // Without an ack URL the record is built but never queued.
        if (Utils.notEmpty(ACK_URL)) {
            Batcher.newBuilder().method(Batcher.Method.POST).url(ACK_URL).mapData(map).batch();
        }
    }

    @Override
    public void tagEvent(String event, Map<String, String> attributes, boolean doForceSync, String isUserProfileEvent) {
        // Nothing is checked on the caller's thread; the event and its attributes are queued as a
        // CHECK_QUALIFICATION message on the background looper. The force-sync and profile
        // arguments are not used.
        Message msg = mBaseHandler
                .obtainMessage(InAppBaseHandler.CHECK_QUALIFICATION);
        msg.obj = new EventObject(event, attributes);
        mBaseHandler.sendMessage(msg);
    }

    @Override
    public void refresh() {
        // The body is the JSON object with os set to android; the reply arrives in mCallbackObject
        // tagged with the originator 'inAPPRequest'.
        Map<String, String> mPostParams = new HashMap<>();
        mPostParams.put("os", "android");
        String postString = new JSONObject(mPostParams).toString();
        mNetworkInterface.createServerRequest(
                new WeakReference<>(mCallbackObject),
                "POST",
                RULES_URL,
                postString.getBytes(),
                "inAPPRequest");
    }


    @Override
    public void clear() {
        // Empties both campaign tables; the cached eventList keeps its old contents until the next
        // refresh.
        dbHelper.flushAll();
    }

    @Override
    public void provideResources(Context context, INetwork client) {
        mContext = context;
        mNetworkInterface = client;
        dbHelper = new InAppDatabaseHelper(context);
        // Background-priority thread whose looper runs the queued qualification checks, keeping
        // database reads off the caller's thread.
        HandlerThread thread = new HandlerThread(InAppBaseHandler.class
                .getName(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mBaseHandler = new InAppBaseHandler(thread.getLooper(), this, context);
        // InAppDatabaseHelper queries use the connection opened here, so none of them can run
        // before this call.
        dbHelper.openDB();
    }

    @Override
    public void initUrls(Context context, Map<String, String> keyUrlMap) {
        // Both keys must be present and non-empty even when a URL is already set, or
        // IllegalArgumentException is thrown; the ack key is checked first, so its absence fails
        // before the rules URL is touched.
        if (TextUtils.isEmpty(keyUrlMap.get("connect_in_app_ack"))) {
            throw new IllegalArgumentException(
                    "Connect Inapp urls cannot be empty. Add " +
                            "connect_in_app_ack" + " to keyUrlMap");
        }
        String ack_url = ACK_URL;
        // An ack URL already held is kept, so a later call cannot change it.
        ACK_URL = ack_url != null ? ack_url : keyUrlMap.get("connect_in_app_ack");
        OLog.d(LOGTAG, "ACK_URL " + ACK_URL);

        if (TextUtils.isEmpty(keyUrlMap.get("connect_in_app_rules"))) {
            throw new IllegalArgumentException(
                    "Connect Inapp urls cannot be empty. Add " +
                            "connect_in_app_rules" + " to keyUrlMap");
        }
        String rules_url = RULES_URL;
        RULES_URL = rules_url != null ? rules_url :
                keyUrlMap.get("connect_in_app_rules");
        OLog.d(LOGTAG, "RULES_URL " + RULES_URL);
    }

    public void checkQualification(EventObject eventObject) {
        // Events with no live rule return without a database query; while eventList is null this
        // filter is skipped and the database decides.
        if (eventList != null && !eventList.contains(eventObject.getEvent())) {
            return;
        }
        String campaignId = dbHelper.checkBasicQualifyingCriteria(eventObject);
        if (campaignId != null) {
            CampaignDetail campaignDetail = dbHelper.getCampaign(campaignId);
            // trigger in app
            if (campaignDetail != null && !(alertDialog != null && alertDialog.isShowing())) {
                triggerInApp(campaignDetail);
            }
        }
    }

    public void setInAppActivity(Activity activity) {
        mActivityRefrence = new WeakReference<>(activity);
    }

    public void appGoingBackground() {
        // Removes every pending message and callback, so events tagged but not yet checked are
        // discarded.
        mBaseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Callback for the rules request; as a field of the singleton it stays reachable, so the
     * WeakReference passed in refresh() does not lose it.
     */
    private NetworkCallbackObject mCallbackObject = new NetworkCallbackObject() {
        @Override
        public void onFailure(Throwable throwable, String originator) {
            OLog.d("Connect Inapp onFailure Of RULES API", String.valueOf(originator));
            // Retry timing after a failed rules request is left to the handler's backoff().
            mBaseHandler.backoff();
        }

        @Override
        public void onSuccess(Object responseObj, String originator) {
            OLog.d("Connect Inapp OnSuccess Of RULES API", String.valueOf(originator));
            String stringResponse = responseObj.toString();
            // parse responseObj
            Gson gson = new Gson();
            CampaignResponse campaignResponse = gson.fromJson(stringResponse, CampaignResponse.class);
            // Each campaign in the response replaces all its stored rows. A campaign is saved only
            // if at least one validity window ends in the future; windows that have not started
            // yet still count. Re-saving resets the show count to the server's max_no_shows, or to
            // one show when it is missing or empty.
            for (Campaign campaign : campaignResponse.getCampaigns()) {
                // Clear existing data of all campaigns in this response.
                dbHelper.deleteAllData(campaign.getCampaignId());

                // Insert updated data of all campaigns in this response
                boolean shouldSave = false;
                for (Validity validity : campaign.getValidity()) {
                    // Both bounds are compared with System.currentTimeMillis() as milliseconds; a
                    // non-numeric value throws NumberFormatException.
                    long start = Long.parseLong(validity.getFrom());
                    long end = Long.parseLong(validity.getTo());
                    if (System.currentTimeMillis() < end) {
                        // One rule row per trigger per live window. Example: two live windows and
                        // three triggers give six rows, each carrying its window's bounds and the
                        // trigger as JSON; priority is 1 when missing or empty.
                        for (Trigger trigger : campaign.getTriggers()) {
                            String jsonString = gson.toJson(trigger, Trigger.class);
                            dbHelper.insertIntoRulesTable(
                                    campaign.getCampaignId(),
                                    start, end, trigger.getEvent(), jsonString,
                                    campaign.getPriority() != null && !campaign.getPriority().isEmpty() ? Integer.parseInt(campaign.getPriority()) : 1);
                        }
                        shouldSave = true;
                    }
                }

                if (shouldSave) {
                    String jsonString = gson.toJson(campaign, Campaign.class);
                    dbHelper.insertIntoDetailTable(campaign.getCampaignId(), campaign.getCampaignName(), campaignResponse.getRequestId(), jsonString, campaign.getMaxNoShows() != null && !campaign.getMaxNoShows().isEmpty() ? Integer.parseInt(campaign.getMaxNoShows()) : 1);
                }
            }

            // After all inserts, expired rule rows and detail rows left without rules are removed,
            // then the event cache is rebuilt from what remains.
            dbHelper.deleteInActiveCampaigns();
            eventList = dbHelper.readUniqueEvents();
        }

    };

    @Override
    public void onInAppNotificationReady(InAppInfo inAppInfo) {
        // Only the dialog and silent branches count a show in this method.
        switch (inAppInfo.getType()) {
            case DIALOG:
                updateCampaign(inAppInfo.mCampaignDetail.getCampaignId());
                showDialog(inAppInfo);
                break;

            case SNACK_BAR:
                // The snack bar is shown only when the template implements SnackBarData and the
                // current activity implements InAppSnackBarHandlerInterface; otherwise it is
                // dropped.
                if (mActivityRefrence != null && inAppInfo instanceof SnackBarData) {
                    Activity activity = mActivityRefrence.get();
                    if (activity != null && activity instanceof InAppSnackBarHandlerInterface)
                        ((InAppSnackBarHandlerInterface) activity).showSnackBar((SnackBarData) inAppInfo, inAppInfo);
                }
                break;

            case SILENT:
                handleSilentInApp(inAppInfo.mCampaignDetail);
                break;

            default:
                break;


        }
    }

    @Override
    public void updateCampaign(String campaignId) {
        // Counts one show; the database removes the campaign once its last show is used.
        dbHelper.updateCampaign(campaignId);
    }

    public void setInAppActions(InAppActions inAppActions) {
        this.inAppActions = inAppActions;
    }
    public InAppActions getInAppActions() {
        return this.inAppActions;
    }

}
