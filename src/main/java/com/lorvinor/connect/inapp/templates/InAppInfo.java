/*
 * Base for in-app message templates. A subclass constructor sets mType, and show() starts the
 * work; the shown subclasses download an image via downloadInAppImage. The network layer reports
 * back through mImageRequester, which forwards to onImageSuccess or onImageFailure. Subclasses
 * override onImageSuccess to keep the bitmap and tell the listener the message is ready. After
 * that, getContentView(Dialog) builds the view through the overridable inflater variant. The
 * shown, dismissed and clicked callbacks each send an acknowledgement for mCampaignDetail through
 * ConnectInApp.sendAck.
 */
package com.lorvinor.connect.inapp.templates;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.lorvinor.connect.inapp.ConnectInApp;
import com.lorvinor.connect.inapp.InAppImageResponse;
import com.lorvinor.connect.inapp.interfaces.IAcknowledgments;
import com.lorvinor.connect.inapp.interfaces.InAppActions;
import com.lorvinor.connect.inapp.interfaces.InAppNotificationListener;
import com.lorvinor.connect.inapp.models.CampaignDetail;
import com.lorvinor.connect.inbox.ConnectInbox;
import com.lorvinor.connect.inbox.InboxEntity;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.DataRequester;
import com.lorvinor.networkinterface.INetwork;

import java.lang.ref.WeakReference;

public abstract class InAppInfo implements IAcknowledgments {
    /**
     * Type tag written on every inbox entry created by addToInbox.
     */
    private static final String TYPE_CAMPAIGN = "campaign";
    protected final InAppNotificationListener mInAppNotificationListener;
    protected InAppType mType;
    public final CampaignDetail mCampaignDetail;
    private INetwork mNetworkInterface;

    /**
     * Kept as a field so that the requester, which the network call receives only through a
     * WeakReference, stays strongly reachable as long as this object is.
     */
    private DataRequester mImageRequester = new DataRequester() {


        @Override
        public void onFailure(Throwable error) {
            onImageFailure(error);
        }

        @Override
        public void onSuccess(Object data) {
           // The result is cast to InAppImageResponse, so any other data type throws
           // ClassCastException here.
           InAppInfo.this.onImageSuccess((InAppImageResponse) data);
        }

    };

    InAppInfo(CampaignDetail campaignDetail, final INetwork networkInterface, final InAppNotificationListener inAppNotificationListener) {
        mCampaignDetail = campaignDetail;
        mNetworkInterface = networkInterface;
        mInAppNotificationListener = inAppNotificationListener;
    }

    protected void downloadInAppImage(final String url, final String tag) {
        mNetworkInterface.getInAppImage(new WeakReference<>(mImageRequester), 0, 0, url, tag);
    }

    /**
     * The default only logs. The listener is never told, so a template that does not override this
     * is never reported ready after a failed download.
     */
    protected void onImageFailure(final Throwable error) {
        OLog.d("Connect Inapp IMAGE onFailure", error.toString());
    }

    /**
     * Takes the inflater from the dialog's context and delegates to the inflater variant. The
     * result is null unless a subclass overrides that variant.
     */
    public View getContentView(Dialog alertDialog) {
        LayoutInflater inflater = (LayoutInflater) alertDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return getContentView(inflater, alertDialog);
    }

    protected void onImageSuccess(final InAppImageResponse data) {
    }

    /**
     * Stores the campaign in the inbox only when cacheInbox is "true" (any case) and channel is
     * null or empty. Example: cacheInbox "TRUE", channel null, validFrom "100", validTo "200"
     * gives an entry of type campaign with bounds 100 and 200, and the whole detail as JSON. A
     * bound that is not a number throws NumberFormatException before insert.
     */
    protected final void addToInbox() {
        if (!TextUtils.isEmpty(mCampaignDetail.cacheInbox) && "true".equalsIgnoreCase(mCampaignDetail.cacheInbox)) {
            if (TextUtils.isEmpty(mCampaignDetail.channel)) {
                InboxEntity entity = new InboxEntity();
                entity.type = TYPE_CAMPAIGN;
                entity.entityId = mCampaignDetail.getCampaignId();
                entity.validFrom = Long.parseLong(mCampaignDetail.validFrom);
                entity.validTo = Long.parseLong(mCampaignDetail.validTo);
                entity.details = new Gson().toJson(mCampaignDetail);
                ConnectInbox.getInstance().insert(entity);
            }
        }
    }

    protected View getContentView(final LayoutInflater layoutInflater, final Dialog alertDialog) {
        return null;
    }

    /**
     * Passes the link to the InAppActions registered on ConnectInApp. If none is registered, the
     * link is ignored.
     */
    protected void handleUri(Context context, String uri) {
        final InAppActions connectInAppListener = ConnectInApp.getInstance().getInAppActions();
        if (connectInAppListener != null) {
            connectInAppListener.handleInAppClick(context, uri);
        }
    }

    /**
     * Returns whatever the subclass constructor set; it is null if the constructor never sets it.
     */
    public InAppType getType() {
        return mType;
    }

    public abstract void show();

    /**
     * Each acknowledgement callback sends the same detail with a fixed status: "shown",
     * "dismissed" or "clicked".
     */
    @Override
    public void shown() {
        ConnectInApp.sendAck(mCampaignDetail,"shown");
    }

    @Override
    public void dismissed() {
        ConnectInApp.sendAck(mCampaignDetail,"dismissed");
    }

    @Override
    public void clicked() {
        ConnectInApp.sendAck(mCampaignDetail,"clicked");
    }

    public enum InAppType {
        DIALOG,
        SILENT,
        SNACK_BAR
    }
}
