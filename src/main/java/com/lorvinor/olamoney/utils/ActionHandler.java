/*
 * Answers numbered requests from the olamoneyrest library on behalf of the app. execute opens
 * screens or changes state for an action code, and call handles codes that come with a data map.
 * getSessionInfo returns stored user details for a code, and executeOlaPay only reports failure.
 * Codes a method does not list are ignored, or answered with null by getSessionInfo.
 */
package com.lorvinor.olamoney.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvinor.olamoney.OlaMoneyApplication;
import com.lorvinor.olamoney.SessionInfo;
import com.lorvinor.olamoney.activities.AccountsActivity;
import com.lorvinor.olamoney.activities.BankTransferActivity;
import com.lorvinor.olamoney.activities.RatingActivity;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.interfaces.OlaMoneyActionHandler;
import com.lorvinor.olamoneyrest.models.enums.DeviceLockStatus;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.util.Map;

public class ActionHandler implements OlaMoneyActionHandler {

    private Context mContext;
    private OlaMoneyApplication mApplication;

    /**
     * The Application must be an OlaMoneyApplication; any other type makes the cast throw
     * ClassCastException.
     */
    public ActionHandler(Application application) {
        this.mContext = application;
        this.mApplication = (OlaMoneyApplication) application;
    }

    @Override
    public void execute(int action) {
        switch (action) {
            case 10: // accounts, from platform settings
                Intent intent = new Intent(mContext, AccountsActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an AccountsActivity already on the stack
                // instead of adding another. NEW_TASK is needed because mContext is the
                // application, not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                OMSessionInfo.getInstance().tagFirebaseEvent("platform_settings_page_your_account_CTA_clicked", null);
                break;

            case 11: // bank transfer
                Intent bankIntent = new Intent(mContext, BankTransferActivity.class);
                bankIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(bankIntent);
                break;

            case 16: // profile
                Intent profileIntent = new Intent(mContext, AccountsActivity.class);
                // Cases 16, 17 and 18 all open AccountsActivity and differ only in the
                // "launch_state" extra; case 10 sends none.
                profileIntent.putExtra("launch_state", "profile");
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(profileIntent);
                break;

            case 17: // beneficiary page
                Intent beneficiaryIntent = new Intent(mContext, AccountsActivity.class);
                beneficiaryIntent.putExtra("launch_state", "beneficiary");
                beneficiaryIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(beneficiaryIntent);
                break;

            case 18: // payment limit page
                Intent paymentLimitIntent = new Intent(mContext, AccountsActivity.class);
                paymentLimitIntent.putExtra("launch_state", "payment_limit");
                paymentLimitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(paymentLimitIntent);
                break;

            case 14: // clear session
                // Clears the app-side SessionInfo only; no screen is started.
                SessionInfo.getInstance(mContext).clearData();
                break;

            case 25: // device verification unlocked
                // Only updates the lock status; nothing is launched.
                DeviceLockHandler.INSTANCE.setDeviceLockEnableStatusValue(DeviceLockStatus.UNLOCKED);
                break;
        }
    }

    @Override
    public void call(int action, Map<String, Object> data, OlaMoneyCallback callback) {
        if (action == 9) { // rating details
            // data must be non-null for codes 9, 13 and 19. A missing "rating_details" entry skips
            // the launch, while a value of another type makes the cast throw.
            RatingDetailResponse response = (RatingDetailResponse) data.get("rating_details");
            if (response != null) {
                mContext.startActivity(RatingActivity.getLaunchIntent(mContext, response));
            }
        } else if (action == 13) { // user details
            SessionInfo session = SessionInfo.getInstance(mContext);
            // A missing key stores null for that field, and a non-String value makes the cast
            // throw.
            session.setName((String) data.get("name"));
            session.setEmailId((String) data.get("email"));
            session.setPhoneNumber((String) data.get("mobile"));
        } else if (action == 19) { // user profile for the notification platform
            // The whole map goes to CleverTap as the login profile, and only then is the session
            // flagged as having posted it.
            mApplication.getClevertapDefaultInstance().onUserLogin(data);
            OMSessionInfo.getInstance().markClevertapProfilePosted();
        }
    }

    @Override
    public Object getSessionInfo(int action) {
        switch (action) {
            // Codes 4 and 7 answer true unconditionally.
            case 4:
            case 7:
                return true;

            case 5:
                return SessionInfo.getInstance(mContext).getName();

            case 6:
                return SessionInfo.getInstance(mContext).getPhoneNumber();

            case 15:
                return SessionInfo.getInstance(mContext).getEmailId();
        }
        return null;
    }

    @Override
    public void executeOlaPay(AppCompatActivity activity, OlaMoneyCallback callback) {
        if (callback != null) {
            // No success path exists. With a null callback the method does nothing, and otherwise
            // it always receives the same failure response.
            callback.onFailure(new OlaResponse(104, "Outstanding API failed", 8, null));
        }
    }
}
