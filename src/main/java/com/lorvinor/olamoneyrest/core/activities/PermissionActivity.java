package com.lorvinor.olamoneyrest.core.activities;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.HeaderHelper;
import com.lorvinor.olamoneyrest.core.viewmodel.SimBindingViewModel;
import com.lorvinor.olamoneyrest.models.OlaSession;
import com.lorvinor.olamoneyrest.models.responses.SimBindingData;
import com.lorvinor.olamoneyrest.models.responses.ValidateOTPResponseNew;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;
import com.lorvinor.olamoneyrest.utils.SmsSentBroadcastReceiver;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The permission and SIM binding screen. It asks for the mandatory permissions; without SIM
 * binding data in the session it then closes. With binding data (a login whose flow is
 * "sim_binding") it next sends, from this phone's SIM, the SMS that the data's actionUrl names,
 * confirms the binding at that actionUrl and opens the home screen with the session it returns.
 * While binding, the session's access token is the binding requestId. Cancelling the binding
 * logs out and relaunches the app.
 */
public class PermissionActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_PERMISSIONS = 1101;
    private static final int REQUEST_CODE_SETTINGS = 1102;
    private static final String ACTION_SMS_SENT = "com.lorvinor.olamoneyrest.SIM_BINDING_SMS_SENT";
    // With no sent broadcast by then, SmsSentBroadcastReceiver reports the SMS as sent.
    private static final long SMS_SENT_TIMEOUT = 15 * 1000;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private OMSessionInfo mSessionInfo;
    private SimBindingData mSimBindingData;
    private TextView mAllowButton;
    private TextView mErrorText;
    private ProgressBar mProgressBar;
    private SmsSentBroadcastReceiver mSmsSentReceiver;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mHttpClient = new OkHttpClient();
    private final Observer<Intent> mSmsSentObserver = this::onSmsSent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        mSessionInfo = OMSessionInfo.getInstance();
        mSimBindingData = mSessionInfo.getSimBindingData();

        TextView header = findViewById(R.id.permission_header);
        TextView subText = findViewById(R.id.permission_subtext);
        TextView cancelButton = findViewById(R.id.permission_cancel_button);
        mAllowButton = findViewById(R.id.permission_allow_button);
        mErrorText = findViewById(R.id.permission_error_text);
        mProgressBar = findViewById(R.id.permission_progress);

        if (isBinding()) {
            header.setText(R.string.sim_binding_header);
            subText.setText(R.string.sim_binding_subtext);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> cancelBinding());
        } else {
            header.setText(R.string.permission_screen_header);
            subText.setText(R.string.permission_screen_subtext);
            cancelButton.setVisibility(View.GONE);
        }
        mAllowButton.setOnClickListener(v -> onAllowClicked());

        // Leaving is only through the binding or its cancel; without binding, back closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!isBinding()) {
                    finish();
                }
            }
        });
    }

    private boolean isBinding() {
        return mSimBindingData != null && !TextUtils.isEmpty(mSimBindingData.actionUrl);
    }

    private void onAllowClicked() {
        mErrorText.setVisibility(View.GONE);
        if (PermissionUtil.checkIfAllPermissionGranted(this, PermissionUtil.MANDATORY_PERMISSIONS)) {
            onPermissionsGranted();
        } else {
            PermissionUtil.requestMandatoryPermissions(this, REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        if (PermissionUtil.checkIfAllPermissionGranted(this, PermissionUtil.MANDATORY_PERMISSIONS)) {
            onPermissionsGranted();
            return;
        }
        // A denial with no rationale to show is a block: only the settings screen can grant it.
        for (String permission : PermissionUtil.MANDATORY_PERMISSIONS) {
            if (!PermissionUtil.isPermissionGranted(this, permission)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showSettingsRationale();
                return;
            }
        }
        showError(getString(R.string.permission_screen_denied));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTINGS
                && PermissionUtil.checkIfAllPermissionGranted(this, PermissionUtil.MANDATORY_PERMISSIONS)) {
            onPermissionsGranted();
        }
    }

    private void showSettingsRationale() {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.mandatory_permission_rationale, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheetView);
        sheetView.findViewById(R.id.rationale_settings_button).setOnClickListener(v -> {
            dialog.dismiss();
            PermissionUtil.startSettingsActivityForResult(this, REQUEST_CODE_SETTINGS);
        });
        dialog.show();
    }

    private void onPermissionsGranted() {
        if (!isBinding()) {
            finish();
            return;
        }
        fetchBindingSms();
    }

    // ---- SIM binding ----------------------------------------------------------------------------

    /**
     * GET actionUrl names the SMS to send: {smsTo, smsText}.
     */
    private void fetchBindingSms() {
        showProgress(true);
        Request request = new Request.Builder()
                .url(mSimBindingData.actionUrl)
                .header(HeaderHelper.AUTHORIZATION_HEADER, HeaderHelper.BEARER + mSessionInfo.getAccessToken())
                .get()
                .build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mHandler.post(() -> onBindingFailed(null));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                boolean ok = response.isSuccessful();
                mHandler.post(() -> {
                    JsonObject json = parse(body);
                    if (ok && json != null && json.has("smsTo") && json.has("smsText")) {
                        sendBindingSms(json.get("smsTo").getAsString(), json.get("smsText").getAsString());
                    } else {
                        onBindingFailed(json);
                    }
                });
            }
        });
    }

    private void sendBindingSms(String to, String text) {
        if (isFinishing()) {
            return;
        }
        Intent sentIntent = new Intent(ACTION_SMS_SENT).setPackage(getPackageName());
        mSmsSentReceiver = new SmsSentBroadcastReceiver();
        mSmsSentReceiver.registerReceiverWithTimeout(this, new IntentFilter(ACTION_SMS_SENT), this,
                mSmsSentObserver, mHandler, new Intent(sentIntent), SMS_SENT_TIMEOUT);
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(this, 0, sentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            SmsManager.getDefault().sendTextMessage(to, null, text, sentPendingIntent, null);
        } catch (RuntimeException e) {
            mSmsSentReceiver.unregisterReceiver(this, mSmsSentObserver);
            mSmsSentReceiver = null;
            showError(getString(R.string.sim_binding_sms_failed));
        }
    }

    private void onSmsSent(Intent intent) {
        if (mSmsSentReceiver != null) {
            mSmsSentReceiver.unregisterReceiver(this, mSmsSentObserver);
            mSmsSentReceiver = null;
        }
        if ("success".equals(intent.getStringExtra("status"))) {
            verifyBinding();
        } else {
            showError(getString(R.string.sim_binding_sms_failed));
        }
    }

    /**
     * POST actionUrl answers like a login: {status, flow, requestId, session}.
     */
    private void verifyBinding() {
        JsonObject body = new JsonObject();
        body.addProperty("requestId", mSimBindingData.requestId);
        Request request = new Request.Builder()
                .url(mSimBindingData.actionUrl)
                .header(HeaderHelper.AUTHORIZATION_HEADER, HeaderHelper.BEARER + mSessionInfo.getAccessToken())
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                mHandler.post(() -> onBindingFailed(null));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                boolean ok = response.isSuccessful();
                mHandler.post(() -> {
                    ValidateOTPResponseNew result = null;
                    try {
                        result = new Gson().fromJson(body, ValidateOTPResponseNew.class);
                    } catch (RuntimeException ignored) {
                    }
                    if (ok && result != null && result.session != null) {
                        onBindingDone(result.session);
                    } else {
                        onBindingFailed(parse(body));
                    }
                });
            }
        });
    }

    /**
     * Stores the session as a login does, drops the binding data and opens home in a new task.
     */
    private void onBindingDone(OlaSession session) {
        mSessionInfo.setAccessToken(session.accessToken);
        mSessionInfo.setAccessTokenExpiryDate(Calendar.getInstance().getTimeInMillis());
        mSessionInfo.setAccessTokenExpiryFromNow(session.expiryFromNow);
        mSessionInfo.setAccessTokenExpiryFromServer(session.expiryTime);
        mSessionInfo.setRefreshToken(session.refreshToken);
        mSessionInfo.setEncryptedUserId(session.encryptedUserId);
        mSessionInfo.clearSimBindingData();

        Intent intent = new Intent(this, OlaMoneyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void onBindingFailed(@Nullable JsonObject error) {
        String message = error != null && error.has("message") && !error.get("message").isJsonNull()
                ? error.get("message").getAsString() : getString(R.string.sim_binding_failed);
        showError(message);
    }

    /**
     * Cancels the binding at the server, clears the session (keeping the advertising id) and
     * relaunches, which lands on the login screen.
     */
    private void cancelBinding() {
        SimBindingViewModel viewModel = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(SimBindingViewModel.class);
        viewModel.cancelSimBinding(mSimBindingData.requestId);

        String advertisingId = mSessionInfo.getAdvertisingId();
        mSessionInfo.clearSharedPreferences();
        mSessionInfo.setAdvertisingId(advertisingId);

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
        }
        finish();
    }

    private static JsonObject parse(String body) {
        try {
            return new Gson().fromJson(body, JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void showProgress(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mAllowButton.setEnabled(!show);
    }

    private void showError(String message) {
        showProgress(false);
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (mSmsSentReceiver != null) {
            mSmsSentReceiver.unregisterReceiver(this, mSmsSentObserver);
            mSmsSentReceiver = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
