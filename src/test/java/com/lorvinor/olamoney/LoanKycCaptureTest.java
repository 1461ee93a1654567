package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.webkit.WebView;

import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.KYCActivity;
import com.lorvinor.olamoneyrest.kyc.CameraActivity;
import com.lorvinor.olamoneyrest.kyc.ReviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import walletserver.LoanRoutes;
import walletserver.WalletServer;

/** J31: a KYC document photo, asked for by the KYC web page, taken, reviewed and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class LoanKycCaptureTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void deviceWithCamera() {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void reset() {
        ShadowCamera.clearCameraInfo();
        AppHarness.reset();
    }

    /** One PAN photo, as the KYC web page asks for it. */
    private static String panRequest() {
        String base = server.baseUrl();
        return "[{\"endPoint\":\"/v1/documents/upload\",\"requestType\":\"pan\",\"typeForEvent\":\"pan\","
                + "\"sessionId\":\"KYCS1\",\"source\":\"kyc_web\","
                + "\"successUrl\":\"" + base + "/kyc/web/documents-done\",\"failureUrl\":\"" + base + "/kyc/web/documents-failed\","
                + "\"successAttributes\":{\"doc\":\"pan\"},\"failureAttributes\":{\"doc\":\"pan\"},"
                + "\"imageCaptureAttributes\":[{\"stepText\":\"Front of your PAN\",\"orientation\":0,"
                + "\"previewData\":{\"enableGallery\":true,\"enableTorch\":false,\"infoButtonShow\":true,"
                + "\"subInfoText\":\"Place your PAN inside the frame\",\"maskHeader\":\"PAN card\"},"
                + "\"cropData\":{\"cropHeader\":\"Crop your PAN\"},"
                + "\"confirmationData\":{\"confirmationHeader\":\"Is the photo clear?\",\"confirmationInfo\":\"All four corners are visible\","
                + "\"negativeButtonText\":\"Retake\",\"positiveButtonText\":\"Submit\"}}]}]";
    }

    /** The KYC web page from its link, through the start. */
    private static Activity kycPage() {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("olamoney://app/internal?landing_page=omh&secondary_page=web_app&path_id=kyc/web/documents"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeeplinkActivity.class.getName(), target.activityInfo.name);
        HomeSteps.allowPhoneState();
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        AppHarness.open(view);
        AppHarness.next("splash");
        AppHarness.next("home");
        Activity kyc = AppHarness.next("KYC page");
        for (int i = 0; i < 2 && !(kyc instanceof KYCActivity); i++) {
            kyc = AppHarness.next("KYC page");
        }
        assertTrue(AppHarness.describe(kyc), kyc instanceof KYCActivity);
        return kyc;
    }

    /** What the page's script does: OlaMoney.startCapture(data) on the page's bridge. */
    private static void startCapture(Activity kyc, String data) throws Exception {
        WebView web = kyc.findViewById(R.id.webViewSelfServe);
        Object bridge = shadowOf(web).getJavascriptInterface("OlaMoney");
        Method start = bridge.getClass().getMethod("startCapture", String.class);
        start.setAccessible(true);
        start.invoke(bridge, data);
    }

    /** The camera screen the bridge opened, with the camera allowed; the capture tapped. */
    private static Activity capture(Activity kyc) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startCapture(kyc, panRequest());
        Activity camera = AppHarness.next("camera");
        assertTrue(AppHarness.describe(camera), camera instanceof CameraActivity);
        HomeSteps.waitFor(camera, "Place your PAN inside the frame");
        camera.findViewById(R.id.camera_btn).performClick();
        Activity review = AppHarness.next("review");
        assertTrue(AppHarness.describe(review), review instanceof ReviewActivity);
        HomeSteps.waitFor(review, "Is the photo clear?");
        return review;
    }

    private static List<List<String>> uploads(String phone) {
        return server.withState(st -> LoanRoutes.documentUploads(st, phone));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void photoIsUploadedAndThePageGoesOn() throws Exception {
        String phone = "9777700201";
        AppHarness.logIn(phone);
        Activity review = capture(kycPage());
        HomeSteps.tap(review, "Submit");
        // The next web page, passing over what else the app started meanwhile.
        Intent[] page = new Intent[1];
        List<Intent> others = new java.util.ArrayList<>();
        try {
            AppHarness.waitUntil("page after upload", () -> {
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (started.getComponent() != null && KYCActivity.class.getName().equals(started.getComponent().getClassName())) {
                        page[0] = started;
                        return true;
                    }
                    others.add(started);
                }
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError("started " + others + " on " + AppHarness.describe(review), e);
        }
        Intent next = page[0];
        assertEquals(server.baseUrl() + "/kyc/web/documents-done", next.getStringExtra("url"));
        Map<String, String> params = (Map<String, String>) next.getSerializableExtra("params");
        assertEquals("KYCS1", params.get("session_id"));
        assertEquals(1, uploads(phone).size());
        assertEquals(1, uploads(phone).get(0).size());
    }

    @Test
    public void uploadRefusedShowsTheServersReasonAndRetakes() throws Exception {
        String phone = "9777700202";
        AppHarness.logIn(phone);
        server.withState(st -> server.account(phone).kycDone = true);
        Activity review = capture(kycPage());
        HomeSteps.tap(review, "Submit");
        AppHarness.waitUntil("failure sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        AppHarness.waitUntil("reason", () -> AppHarness.describe(review).contains("KYC already complete")
                || sheet.findViewById(R.id.header) != null
                && String.valueOf(((android.widget.TextView) sheet.findViewById(R.id.header)).getText()).contains("KYC already complete"));
        assertTrue(uploads(phone).isEmpty());
        sheet.findViewById(R.id.cta_btn_green).performClick();
        Activity camera = AppHarness.next("camera again");
        assertTrue(AppHarness.describe(camera), camera instanceof CameraActivity);
    }
}
