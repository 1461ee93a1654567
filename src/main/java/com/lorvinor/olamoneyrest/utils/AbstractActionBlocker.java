package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.models.BlockDetail;
import com.lorvinor.olamoneyrest.models.responses.UserConfigResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decides whether a user action is blocked, reading the per-feature block status for service
 * payments, peer-to-peer transfers, adding money or remittance from the session. A blocked action
 * is stored and handed to the subclass through block(); otherwise unBlocked is called right away.
 * After the subclass's own flow finishes, onResult fetches fresh user config on a background
 * thread and posts the outcome back through unBlocked, then clears the stored action. The subclass
 * supplies block, unBlocked and the onClick of View.OnClickListener.
 */
public abstract class AbstractActionBlocker implements View.OnClickListener {
    private static final String ACTION_EMPTY = "";
    /**
     * Filled by the getters on each isBlocked call; wasUnblocked reads these cached copies when a
     * later config fetch fails.
     */
    private BlockDetail servicePaymentsBlockDetails, p2pBlockDetails, addMoneyBlockDetails, remitBlockDetails;
    /**
     * One worker thread, so config fetches from onResult and onPromoResult run one at a time in
     * submission order.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so construct this on a
     * Looper thread (normally main); unBlocked and block callbacks then run there.
     */
    private Handler handler = new Handler();
    /**
     * action holds the pending action from the last blocked isBlocked call and is reset to empty
     * after each onResult outcome; block keeps the last blocked key.
     */
    private String action = ACTION_EMPTY, block;

    public BlockDetail getServicePaymentsBlockDetails() {
        servicePaymentsBlockDetails = OMSessionInfo.getInstance().getServicePaymentBlockDetail();
        return servicePaymentsBlockDetails;
    }

    public BlockDetail getP2pBlockDetails() {
        p2pBlockDetails = OMSessionInfo.getInstance().getP2PBlockDetail();
        return p2pBlockDetails;
    }

    public BlockDetail getAddMoneyBlockDetails() {
        addMoneyBlockDetails = OMSessionInfo.getInstance().getAddMoneyBlockDetail();
        return addMoneyBlockDetails;
    }

    private BlockDetail getRemitBlockDetails() {
        remitBlockDetails = OMSessionInfo.getInstance().getRemitBlockDetail();
        return remitBlockDetails;
    }

    /**
     * Keys are "service", "p2p", "add_money" and "remit"; any other key returns false without
     * calling unBlocked, and a null key throws NullPointerException from the String switch.
     */
    public boolean isBlocked(String block, String action) {
        switch (block) {
            case "service":
                return isBlocked(getServicePaymentsBlockDetails(), action, block);
            case "p2p":
                return isBlocked(getP2pBlockDetails(), action, block);
            case "add_money":
                return isBlocked(getAddMoneyBlockDetails(), action, block);
            case "remit":
                return isBlocked(getRemitBlockDetails(), action, block);
        }
        return false;
    }

    /**
     * Example: p2p detail with status "softblocked" and a non-empty action, with action "pay" →
     * action="pay", block="p2p", block(detail) runs, returns true. With status "active" →
     * unBlocked(true, "pay") and false.
     */
    private boolean isBlocked(BlockDetail blockDetails, String action, String block) {
        if (isBlocked(blockDetails)) {
            this.action = action;
            this.block = block;
            block(blockDetails);
            return true;
        } else {
            unBlocked(true, action);
            return false;
        }
    }

    public boolean onResult(final Context context) {
        final OlaClient client = OlaClient.getInstance(context);
        // The blocking config call runs off the calling thread; each outcome is posted to the
        // handler so unBlocked runs on its thread, and the method returns false immediately.
        service.execute(() -> {
            final UserConfigResponse result = client.getUserConfigSync();
            if (result == null || !"success".equalsIgnoreCase(result.status)) {
                handler.post(() -> {
                    // On failure or non-success, the cached detail from the last isBlocked decides
                    // the flag.
                    unBlocked(wasUnblocked(block), action);
                    action = ACTION_EMPTY;
                });
            } else if (isUnblocked(getBlockDetails(result, block)) && !TextUtils.isEmpty(action)) {
                handler.post(() -> {
                    unBlocked(true, action);
                    action = ACTION_EMPTY;
                });
            } else {
                handler.post(() -> {
                    unBlocked(false, action);
                    action = ACTION_EMPTY;
                });
            }
        });
        return false;
    }

    public void onPromoResult(final Context context) {
        final OlaClient client = OlaClient.getInstance(context);
        service.execute(() -> {
            final UserConfigResponse result = client.getUserConfigSync();
            // Only a successful fetch notifies, always with false and an empty action; the stored
            // action field is left untouched.
            if (result != null && "success".equalsIgnoreCase(result.status)) {
                handler.post(() -> unBlocked(false, ACTION_EMPTY));
            }
        });
    }

    private boolean isBlocked(BlockDetail blockDetails) {
        // Requires a non-empty action as well as a blocked or softblocked status, so a block with
        // no action string lets the user through.
        return blockDetails != null
                && ("blocked".equals(blockDetails.status) || "softblocked".equals(blockDetails.status))
                && !TextUtils.isEmpty(blockDetails.action);
    }

    private boolean isUnblocked(BlockDetail blockDetails) {
        // Null details count as not unblocked, so an unknown key or missing response field falls
        // to the unBlocked(false, …) branch.
        return blockDetails != null && !"blocked".equals(blockDetails.status);
    }

    private BlockDetail getBlockDetails(UserConfigResponse result, String block) {
        if ("add_money".equals(block)) {
            return result.addMoneyBlockDetail;
        }
        if ("p2p".equals(block)) {
            return result.sendMoneyBlockDetail;
        }
        if ("service".equals(block)) {
            return result.servicePaymentBlockDetail;
        }
        if ("remit".equals(block)) {
            return result.remitBlockDetail;
        }
        return null;
    }

    private boolean wasUnblocked(String block) {
        if ("add_money".equals(block)) {
            return isUnblocked(addMoneyBlockDetails);
        }
        if ("p2p".equals(block)) {
            return isUnblocked(p2pBlockDetails);
        }
        if ("service".equals(block)) {
            return isUnblocked(servicePaymentsBlockDetails);
        }
        if ("remit".equals(block)) {
            return isUnblocked(remitBlockDetails);
        }
        return false;
    }

    protected abstract void block(BlockDetail blockDetail);

    protected abstract void unBlocked(boolean wasBlocked, String action);
}
