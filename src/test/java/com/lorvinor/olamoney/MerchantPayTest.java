/*
 * Pays a merchant and shows an offline payment code, starting from home's Pay tile, under
 * Robolectric against a shared WalletServer. The payment test brings up the scanner's preview
 * surface itself, refuses the camera permission so the scanner falls back to its enter-code
 * dialog, then types a merchant code, an amount and the payment OTP taken from the server. The
 * offline test moves Pay's pager to its second page and waits for a code made of digits.
 * TransferSteps and MoneyInSteps supply the navigation, the dialog lookup and the settle steps.
 * AppHarness.reset runs after each test.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.EditText;

import com.lorvinor.olamoneyrest.core.activities.MerchantPayActivity;
import com.lorvinor.olamoneyrest.core.activities.SendPayActivity;
import com.lorvinor.olamoneyrest.core.fragments.P2MTransactionOtpFragment;
import com.lorvinor.olamoneyrest.core.fragments.P2MTransferFragment;
import com.lorvinor.olamoneyrest.core.widgets.BorderButtonLayout;
import com.lorvinor.olamoneyrest.core.widgets.InAppPaymentDialog;
import com.lorvinor.olamoneyrest.customviews.CustomOtpTextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import walletserver.WalletServer;

/** Pay a merchant, and the offline payment code, from home's Pay. */
@RunWith(RobolectricTestRunner.class)
public class MerchantPayTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @After
    public void reset() {
        AppHarness.reset();
    }

    /** Pay, the merchant code, an amount and the payment OTP: the merchant is paid from the wallet. */
    @Test
    public void paysAMerchantByCode() {
        Activity home = TransferSteps.home("9722240001");
        // Grants phone-state access up front so that request does not come before the camera
        // request the test answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity pay = TransferSteps.tapHome(home, R.id.feature_p2m, "pay");
        assertTrue(pay instanceof SendPayActivity);
        // The preview surface comes up (the device does this), the camera is refused: the scanner
        // offers the merchant code instead.
        SurfaceView preview = (SurfaceView) TransferSteps.view(pay, R.id.camera_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calls surfaceCreated on a copy of the callback list, so a callback that adds or removes
        // callbacks cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        AppHarness.waitUntil("camera asked", () -> shadowOf(pay).getLastRequestedPermission() != null);
        // Replies to the camera request with the code and permissions the shadow recorded, passing
        // a denial as the result.
        ShadowActivity.PermissionsRequest asked = shadowOf(pay).getLastRequestedPermission();
        pay.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Waits for a dialog that is showing and holds the enter-code button, since a different
        // dialog may be up first.
        AppHarness.waitUntil("scan failed", () -> TransferSteps.dialog() != null && TransferSteps.dialog().isShowing()
                && TransferSteps.dialog().findViewById(R.id.enter_code_button) != null);
        TransferSteps.dialog().findViewById(R.id.enter_code_button).performClick();
        ((EditText) TransferSteps.view(pay, R.id.merchant_id_edit).findViewById(R.id.veiled_edit_text)).setText("MC1001");
        ((BorderButtonLayout) pay.findViewById(R.id.proceed_button)).clickButton();
        Activity merchant = MoneyInSteps.next(MerchantPayActivity.class);
        TransferSteps.shown(merchant, P2MTransferFragment.class);
        ((EditText) TransferSteps.view(merchant, R.id.amount_edit)).setText("\u20b940");
        ((BorderButtonLayout) merchant.findViewById(R.id.pay_merchant_button)).clickButton();
        TransferSteps.shown(merchant, P2MTransactionOtpFragment.class);
        AppHarness.waitUntil("payment otp", () -> server.lastOtp("9722240001") != null);
        // The screen clears the field when the OTP request is answered (it says so in a toast).
        AppHarness.waitUntil("otp sent", () -> org.robolectric.shadows.ShadowToast.shownToastCount() > 0);
        // Lets the clearing of the field finish, so the OTP typed next is not wiped out.
        TransferSteps.settle();
        ((CustomOtpTextView) merchant.findViewById(R.id.otp_tv)).setText(server.lastOtp("9722240001"));
        merchant.findViewById(R.id.otp_progress_button).performClick();
        // Waits on the server's balance, in paise, rather than on the screen; the ₹40 is 4000
        // paise.
        AppHarness.waitUntil("paid", () -> server.account("9722240001").cashPaise == 46000);
        TransferSteps.settle();
        // A successful payment ends with the in-app payment dialog.
        assertTrue(TransferSteps.dialog() instanceof InAppPaymentDialog);
    }

    /** Pay's offline tab shows the first payment code the server issued. */
    @Test
    public void showsAnOfflinePaymentCode() {
        Activity home = TransferSteps.home("9722240002");
        Activity pay = TransferSteps.tapHome(home, R.id.feature_p2m, "pay");
        TransferSteps.settle();
        // Closes any dialog that opened with Pay, which would otherwise cover the pager.
        if (TransferSteps.dialog() != null) {
            TransferSteps.dialog().dismiss();
        }
        ((androidx.viewpager.widget.ViewPager) pay.findViewById(R.id.send_pay_view_pager)).setCurrentItem(1);
        AppHarness.waitUntil("tokens", () -> TransferSteps.requested(server, "/stark-consumer/v1/offline/get_token"));
        TextView code = (TextView) TransferSteps.view(pay, R.id.fragment_payment_code_text_code);
        // Spaces are removed first, so a grouped code such as "123 456" still matches six or more
        // digits.
        AppHarness.waitUntil("code shown", () -> code.getText().toString().replace(" ", "").matches("\\d{6,}"));
        // Formats the validity string with an empty argument so only its fixed text is matched.
        assertTrue(AppHarness.describe(pay).contains(pay.getString(R.string.valid_for_next, "")));
    }
}
