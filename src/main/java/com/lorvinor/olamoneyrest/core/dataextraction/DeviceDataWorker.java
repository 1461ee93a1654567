package com.lorvinor.olamoneyrest.core.dataextraction;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.olamoneyrest.core.endpoints.Endpoint;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reads the data that a personal-loan device-data request asks for (the keys of its task_info
 * whose permission is held) and posts it with the request's tracking_id to its upload_endpoint,
 * a full URL or a path on the wallet server.
 */
public class DeviceDataWorker extends Worker {

    static final String KEY_REQUEST = "request";
    static final String KEY_PACKAGE = "package";

    public DeviceDataWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        JsonObject request = JsonParser.parseString(getInputData().getString(KEY_REQUEST)).getAsJsonObject();
        JsonObject upload = new JsonObject();
        upload.add("tracking_id", request.get("tracking_id"));
        upload.add("context", request.get("context"));
        upload.addProperty("package", getInputData().getString(KEY_PACKAGE));
        JsonObject data = new JsonObject();
        if (request.has("task_info") && request.get("task_info").isJsonObject()) {
            for (String task : request.getAsJsonObject("task_info").keySet()) {
                JsonElement taskData = read(task, request.getAsJsonObject("task_info").get(task));
                if (taskData != null) {
                    data.add(task, taskData);
                }
            }
        }
        upload.add("data", data);
        String endpoint = request.has("upload_endpoint") ? request.get("upload_endpoint").getAsString() : "";
        String url = endpoint.startsWith("http") ? endpoint : Endpoint.BASE_URL + endpoint;
        Request post = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/json"), upload.toString()))
                .build();
        try (Response response = new OkHttpClient().newCall(post).execute()) {
            return response.isSuccessful() ? Result.success() : Result.retry();
        } catch (IOException e) {
            return Result.retry();
        }
    }

    /** One task's data, or null when it is unknown or its permission is not held. */
    private JsonElement read(String task, JsonElement taskInfo) {
        Context context = getApplicationContext();
        switch (task) {
            case "device_info":
                return JsonParser.parseString(DataUtils.getDeviceInfo(context, false));
            case "apps_info": {
                JsonArray apps = new JsonArray();
                for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
                    apps.add(app.packageName);
                }
                return apps;
            }
            case "sim_info": {
                if (!granted(Manifest.permission.READ_PHONE_STATE)) return null;
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                JsonObject sim = new JsonObject();
                sim.addProperty("operator", telephony.getSimOperatorName());
                sim.addProperty("country", telephony.getSimCountryIso());
                return sim;
            }
            case "sms_inbox": {
                if (!granted(Manifest.permission.READ_SMS)) return null;
                // Only messages newer than the last sync, when the request gives one.
                long since = taskInfo.isJsonObject() && taskInfo.getAsJsonObject().has("last_synced")
                        && !taskInfo.getAsJsonObject().get("last_synced").isJsonNull()
                        ? taskInfo.getAsJsonObject().get("last_synced").getAsLong() : 0;
                JsonArray messages = new JsonArray();
                try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                        new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE},
                        Telephony.Sms.DATE + " > ?", new String[]{String.valueOf(since)}, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        JsonObject sms = new JsonObject();
                        sms.addProperty("address", cursor.getString(0));
                        sms.addProperty("body", cursor.getString(1));
                        sms.addProperty("date", cursor.getLong(2));
                        messages.add(sms);
                    }
                }
                return messages;
            }
            default:
                return null;
        }
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
