// Stand-in for the Razorpay Custom UI SDK (class Razorpay), which no registry serves (only its
// checkout AAR is served, which holds PaymentResultListener and Checkout). No payment is made:
// submit() answers onPaymentError with a cancelled payment, in the {"error": {...}} shape the
// SDK uses. The web view is kept but never loaded.
package com.razorpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Razorpay {
    /**
     * Test-only hook, null by default and set by no code under src/main or stubs: when a test sets
     * it, submit() answers onPaymentSuccess with this payment id instead of a cancelled payment.
     */
    public static volatile String testPaymentId = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String key;
    private WebView webView;

    public Razorpay(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    /** A small fixed list of net banking banks, by bank code, in the SDK's JSON shape. */
    public void getPaymentMethods(final PaymentMethodsCallback callback) {
        try {
            JSONObject netbanking = new JSONObject()
                    .put("HDFC", "HDFC Bank")
                    .put("ICIC", "ICICI Bank")
                    .put("SBIN", "State Bank of India")
                    .put("UTIB", "Axis Bank");
            final String result = new JSONObject()
                    .put("card", true)
                    .put("upi", true)
                    .put("netbanking", netbanking)
                    .toString();
            mainHandler.post(() -> callback.onPaymentMethodsReceived(result));
        } catch (JSONException e) {
            mainHandler.post(() -> callback.onError(e.getMessage()));
        }
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Checks the fields each method needs: card number, expiry and CVV for "card", a bank for
     * "netbanking", nothing more for "upi". Errors carry "field" and "description".
     */
    public void validateFields(JSONObject payload, ValidationListener listener) {
        String method = payload.optString("method", "");
        String field = null;
        String description = null;
        if (method.isEmpty()) {
            field = "method";
            description = "Payment method is required";
        } else if ("card".equals(method)) {
            String number = payload.optString("card[number]", "").replace(" ", "");
            String cvv = payload.optString("card[cvv]", "");
            if (!number.matches("\\d{12,19}") || !passesLuhn(number)) {
                field = "card[number]";
                description = "Invalid card number";
            } else if (!isMonth(payload.optString("card[expiry_month]", ""))
                    || !payload.optString("card[expiry_year]", "").matches("\\d{2}|\\d{4}")) {
                field = "card[expiry]";
                description = "Invalid expiry date";
            } else if (!cvv.matches("\\d{3,4}")) {
                field = "card[cvv]";
                description = "Invalid CVV";
            }
        } else if ("netbanking".equals(method)) {
            if (payload.optString("bank", "").isEmpty()) {
                field = "bank";
                description = "Please select a bank";
            }
        } else if (!"upi".equals(method) && !"wallet".equals(method)) {
            field = "method";
            description = "Invalid payment method";
        }
        if (field == null) {
            listener.onValidationSuccess();
        } else {
            Map<String, String> error = new HashMap<>();
            error.put("field", field);
            error.put("description", description);
            listener.onValidationError(error);
        }
    }

    public void submit(JSONObject payload, final PaymentResultListener listener) {
        final String paymentId = testPaymentId;
        if (paymentId != null) {
            mainHandler.post(() -> listener.onPaymentSuccess(paymentId));
            return;
        }
        String response;
        try {
            response = new JSONObject().put("error", new JSONObject()
                    .put("code", "BAD_REQUEST_ERROR")
                    .put("description", "Payment cancelled")
                    .put("reason", "payment_cancelled")).toString();
        } catch (JSONException e) {
            response = "{}";
        }
        final String error = response;
        mainHandler.post(() -> listener.onPaymentError(Checkout.PAYMENT_CANCELED, error));
    }

    /** Nothing is launched by the stand-in, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static boolean isMonth(String month) {
        if (!month.matches("\\d{1,2}")) {
            return false;
        }
        int m = Integer.parseInt(month);
        return m >= 1 && m <= 12;
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }
}
