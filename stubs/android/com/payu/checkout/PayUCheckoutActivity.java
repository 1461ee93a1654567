// Stand-in for PayU's checkout (the payment screen of its Android SDK), which the build doesn't
// hold. It takes the payment form the app fills from the server's bill (key, txnid, amount,
// productinfo, surl, furl, udf1-udf5, user_credentials, hash; pg "CC" with the card or its
// store_card_token, or "NB" with a bankcode) and shows nothing: the payment is cancelled
// (RESULT_CANCELED) unless a test has set it paid. Paid, it does what the gateway does on a
// success: posts the payment to the form's surl (the merchant's server) and answers RESULT_OK with
// that server's answer under "result".
package com.payu.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PayUCheckoutActivity extends Activity {
    /**
     * Test-only hook, false by default and set by no code under src/main or stubs: when a test sets
     * it, every payment goes through.
     */
    public static volatile boolean testPaid = false;

    private static final String[] POSTED = {"key", "txnid", "amount", "productinfo", "udf1", "udf2",
            "udf3", "udf4", "udf5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!testPaid) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Intent form = getIntent();
        new Thread(() -> {
            String answer = postSuccess(form);
            runOnUiThread(() -> {
                setResult(answer == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("result", answer));
                finish();
            });
        }).start();
    }

    /** The merchant server's answer to the success post, or null when it refused it. */
    private static String postSuccess(Intent form) {
        StringBuilder body = new StringBuilder("status=success&mihpayid=" + System.nanoTime());
        for (String field : POSTED) {
            String value = form.getStringExtra(field);
            body.append('&').append(field).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(form.getStringExtra("surl")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                in.transferTo(answer);
                return answer.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
