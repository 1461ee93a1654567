// Stand-in for PayZapp's in-app payment (the Wibmo SDK's checkout), which the build doesn't
// hold. It takes the merchant's bill ("txnid", "amount") and shows nothing: the payment is cancelled
// (RESULT_CANCELED, ResCode "204") unless a test has set it paid (RESULT_OK, ResCode "000").
// Either way the answer carries PayZapp's own id of the payment under "WibmoTxnId", by which the
// merchant's server asks PayZapp about it.
package com.enstage.wibmo.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayZappActivity extends Activity {
    /**
     * Test-only hook, false by default and set by no code under src/main or stubs: when a test sets
     * it, every payment goes through.
     */
    public static volatile boolean testPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = testPaid;
        setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent()
                .putExtra("WibmoTxnId", "WPAY" + System.nanoTime())
                .putExtra("ResCode", paid ? "000" : "204")
                .putExtra("ResDesc", paid ? "Payment successful" : "Payment cancelled by the user"));
        finish();
    }
}
