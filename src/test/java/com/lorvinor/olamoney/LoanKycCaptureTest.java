/*
 * Drives KYC photo capture: the KYC web page's script calls startCapture on its bridge with a JSON
 * request, the app opens the camera screen, gallery photos go through the crop screen, and the
 * review screen's Submit uploads to the shared wallet server. The tests act for the page by
 * calling the bridge through reflection, and for the system by taking started intents off the
 * application's queue and opening them with AppHarness.open. Before each test the device declares
 * a back camera and frames are paused; after it the camera info and the harness are cleared. The
 * tests check what reached the server through uploads, and the next page through the started
 * KYCActivity's extras.
 */
package com.lorvinor.olamoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.lorvinor.olamoney.activities.DeeplinkActivity;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.KYCActivity;
import com.lorvinor.olamoneyrest.kyc.CameraActivity;
import com.lorvinor.olamoneyrest.kyc.CropActivity;
import com.lorvinor.olamoneyrest.kyc.ReviewActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import walletserver.LoanRoutes;
import walletserver.WalletServer;

/** A KYC document photo or a loan selfie, asked for by the KYC web page, taken, reviewed and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class LoanKycCaptureTest {

    private static WalletServer server;

    @BeforeClass
    public static void startServer() {
        server = AppHarness.server();
    }

    @Before
    public void deviceWithCamera() {
        // Declares the camera feature and one back-facing camera with id 0, so code that asks the
        // device for its cameras finds one.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void reset() {
        // Camera info is static in the shadow and would otherwise outlive the test.
        ShadowCamera.clearCameraInfo();
        AppHarness.reset();
    }

    /** One PAN photo, as the KYC web page asks for it. */
    private static String panRequest() {
        // The success and failure URLs point at the test server, so the page opened after an
        // upload can be compared with baseUrl.
        String base = server.baseUrl();
        // A single request with a single imageCaptureAttributes entry; its subInfoText, cropHeader
        // and confirmationHeader are the texts the tests wait for on the camera, crop and review
        // screens.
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
        // The KYC screen is taken from the started-activity queue and opened, like the later
        // screens.
        return next(KYCActivity.class);
    }

    /** What the page's script does: OlaMoney.startCapture(data) on the page's bridge. */
    private static void startCapture(Activity kyc, String data) throws Exception {
        WebView web = kyc.findViewById(R.id.webViewSelfServe);
        // Finds the bridge under the name OlaMoney that the page's script uses. Its class is not
        // named here, so startCapture is looked up by reflection, and setAccessible lets the call
        // through if that class is not public.
        Object bridge = shadowOf(web).getJavascriptInterface("OlaMoney");
        Method start = bridge.getClass().getMethod("startCapture", String.class);
        start.setAccessible(true);
        start.invoke(bridge, data);
    }

    /**
     * The next intent the app starts that matches, passing over others started meanwhile (a home
     * started again over the home already open).
     */
    private static Intent nextStarted(String what, java.util.function.Predicate<Intent> matches) {
        // A one-slot array carries the match out of the lambda, which can only read effectively
        // final locals.
        Intent[] found = new Intent[1];
        AppHarness.waitUntil(what, () -> {
            // getNextStartedActivity removes each intent it returns, so intents that don't match
            // are dropped for good; once the queue is empty the check returns false and waitUntil
            // polls again.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (matches.test(started)) {
                    found[0] = started;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static Activity next(Class<? extends Activity> type) {
        // Matches on the component's class name; intents with no component, such as the gallery
        // pick, are passed over and dropped.
        return AppHarness.open(nextStarted(type.getSimpleName(), i -> i.getComponent() != null
                && type.getName().equals(i.getComponent().getClassName())));
    }

    /** The camera screen the bridge opened, with the camera allowed; the capture tapped. */
    private static Activity capture(Activity kyc) throws Exception {
        // The permission is granted before the capture starts; the camera-sheet test leaves it out
        // to get the permission sheet instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        startCapture(kyc, panRequest());
        Activity camera = next(CameraActivity.class);
        HomeSteps.waitFor(camera, "Place your PAN inside the frame");
        camera.findViewById(R.id.camera_btn).performClick();
        Activity review = next(ReviewActivity.class);
        HomeSteps.waitFor(review, "Is the photo clear?");
        return review;
    }

    /** The gallery app hands back a w x h photo the user picked, to be cropped. */
    private static Activity fromGallery(Activity camera, int w, int h) throws Exception {
        HomeSteps.tap(camera, "Gallery");
        Intent pick = nextStarted("gallery", i -> Intent.ACTION_GET_CONTENT.equals(i.getAction()));
        // Writes a blank w x h PNG into the cache and returns its file URI as the picker's OK
        // result, as a gallery app would.
        File photo = new File(camera.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return next(CropActivity.class);
    }

    /**
     * The personal-loan journey's KYC page, from the pitch page's Get started, and the selfie
     * camera it asks for with the capture that the wallet server gives the page.
     */
    private static Activity loanSelfieCamera(String phone) throws Exception {
        return loanSelfieCamera(phone, true);
    }

    private static Activity loanSelfieCamera(String phone, boolean cameraAllowed) throws Exception {
        AppHarness.logIn(phone);
        HomeSteps.tap(LoanPersonalTest.openPitchPage(), "Get started");
        Activity page = next(KYCActivity.class);
        // Asks the server for the kyc step with the session's bearer token, as the page would, and
        // passes only the response's capture member to the bridge.
        URL kyc = new URL(server.baseUrl() + "/orchestrationService/v1/afm/getPitchPageInfo?stepId=kyc");
        URLConnection c = kyc.openConnection();
        c.setRequestProperty("Authorization", "Bearer " + OMSessionInfo.getInstance().getAccessToken());
        try (InputStream in = c.getInputStream()) {
            // The grant comes before startCapture, so passing false is all it takes to have the
            // camera refused.
            if (cameraAllowed) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            }
            startCapture(page, JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("capture").toString());
        }
        Activity camera = next(CameraActivity.class);
        HomeSteps.waitFor(camera, "Keep your face inside the frame");
        return camera;
    }

    /** The person taps a link on the page; true when the web view leaves it to the app. */
    private static boolean tapLink(WebView web, String link) {
        // A main-frame GET with a gesture, as a person's tap makes; the web view client's
        // shouldOverrideUrlLoading answer is returned unchanged.
        WebResourceRequest tap = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(link); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap);
    }

    private static List<List<String>> uploads(String phone) {
        // Each upload the server stored for this phone; the upload test expects one upload with
        // one entry.
        return server.withState(st -> LoanRoutes.documentUploads(st, phone));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void photoIsUploadedAndThePageGoesOn() throws Exception {
        String phone = "9777700201";
        AppHarness.logIn(phone);
        Activity review = capture(kycPage());
        HomeSteps.tap(review, "Submit");
        // The page after the upload starts as a new KYCActivity carrying the request's successUrl
        // in url and its sessionId KYCS1 as session_id.
        Intent next = nextStarted("page after upload", i -> i.getComponent() != null
                && KYCActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(server.baseUrl() + "/kyc/web/documents-done", next.getStringExtra("url"));
        Map<String, String> params = (Map<String, String>) next.getSerializableExtra("params");
        assertEquals("KYCS1", params.get("session_id"));
        assertEquals(1, uploads(phone).size());
        assertEquals(1, uploads(phone).get(0).size());
    }

    @Test
    public void galleryPhotoIsCroppedThenReviewed() throws Exception {
        AppHarness.logIn("9777700203");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A page that names no attributes for the pages after the capture.
        startCapture(kycPage(), panRequest().replace("\"successAttributes\":{\"doc\":\"pan\"},\"failureAttributes\":{\"doc\":\"pan\"},", ""));
        Activity camera = next(CameraActivity.class);
        String data = camera.getIntent().getStringExtra("data");
        assertTrue(data, !data.contains("successAttributes"));
        HomeSteps.waitFor(camera, "Place your PAN inside the frame");
        assertTrue(!camera.isFinishing());
        // A 400 x 250 photo from the gallery goes to the crop screen.
        Activity crop = fromGallery(camera, 400, 250);
        HomeSteps.waitFor(crop, "Crop your PAN");
        // The crop screen's grey button becomes enabled once the picked image is ready, so the tap
        // waits for it.
        AppHarness.waitUntil("image ready", () -> crop.findViewById(R.id.cta_btn_grey).isEnabled());
        HomeSteps.tap(crop, crop.getString(R.string.cancel_dialog));
        Activity review = next(ReviewActivity.class);
        HomeSteps.waitFor(review, "Is the photo clear?");
    }

    @Test
    public void infoIconShowsThePagesTips() throws Exception {
        AppHarness.logIn("9777700204");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera screen shows its info icon when infoButtonShow is true.
        startCapture(kycPage(), panRequest().replace("\"infoButtonShow\":true,",
                "\"infoButtonShow\":true,\"infoSheetHeader\":\"Photo tips\",\"infoSheetMessages\":[\"Use daylight\",\"Keep it flat\"],"));
        Activity camera = next(CameraActivity.class);
        HomeSteps.waitFor(camera, "Place your PAN inside the frame");
        assertEquals(View.VISIBLE, camera.findViewById(R.id.info_icon).getVisibility());
        camera.findViewById(R.id.info_icon).performClick();
        // sheet() returns the shown sheet's text, and it is empty again once that sheet closes.
        AppHarness.waitUntil("tips", () -> CreditDashboardTest.sheet().contains("Keep it flat"));
        CreditDashboardTest.shown().findViewById(R.id.cta_btn).performClick();
        AppHarness.waitUntil("tips closed", () -> CreditDashboardTest.sheet().isEmpty());
    }

    @Test
    public void uploadRefusedShowsTheServersReasonAndRetakes() throws Exception {
        String phone = "9777700202";
        AppHarness.logIn(phone);
        // With the account's KYC already done, the server refuses the upload.
        server.withState(st -> server.account(phone).kycDone = true);
        Activity review = capture(kycPage());
        HomeSteps.tap(review, "Submit");
        AppHarness.waitUntil("failure sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        // The server's reason is accepted either on the review screen or in the sheet's header.
        AppHarness.waitUntil("reason", () -> AppHarness.describe(review).contains("KYC already complete")
                || sheet.findViewById(R.id.header) != null
                && String.valueOf(((android.widget.TextView) sheet.findViewById(R.id.header)).getText()).contains("KYC already complete"));
        // A refused upload stores nothing, and the sheet's green button reopens the camera for a
        // retake.
        assertTrue(uploads(phone).isEmpty());
        sheet.findViewById(R.id.cta_btn_green).performClick();
        next(CameraActivity.class);
    }

    @Test
    public void loanSelfieIsAcceptedAndTheJourneyGoesOn() throws Exception {
        String phone = "9777700205";
        // Shoots with the camera straight away; the selfie capture comes from the server's kyc
        // step.
        loanSelfieCamera(phone).findViewById(R.id.camera_btn).performClick();
        Activity review = next(ReviewActivity.class);
        HomeSteps.waitFor(review, "Is your face clear?");
        HomeSteps.tap(review, "Submit");
        Intent next = nextStarted("page after the selfie", i -> i.getComponent() != null
                && KYCActivity.class.getName().equals(i.getComponent().getClassName()));
        // The selfie's success page leads on in the loan journey rather than back to the documents
        // page.
        assertEquals(server.baseUrl() + "/afm/web/personal-loan/selfie-done", next.getStringExtra("url"));
        assertEquals(1, uploads(phone).size());
    }

    @Test
    public void smallLoanSelfieIsRefusedWithItsChecks() throws Exception {
        // A 60 x 60 picked photo, small enough that the server's checks refuse it.
        Activity crop = fromGallery(loanSelfieCamera("9777700206"), 60, 60);
        AppHarness.waitUntil("image ready", () -> crop.findViewById(R.id.cta_btn_grey).isEnabled());
        HomeSteps.tap(crop, crop.getString(R.string.cancel_dialog));
        HomeSteps.tap(next(ReviewActivity.class), "Submit");
        // The sheet's text shows each line in brackets, so the header, message and check are
        // matched as bracketed pieces.
        AppHarness.waitUntil("checks", () -> CreditDashboardTest.sheet().contains("[Face the camera in good light]"));
        String sheet = CreditDashboardTest.sheet();
        assertTrue(sheet, sheet.contains("[We could not use your selfie][Take it again so that we can see it is you]"));
    }

    @Test
    public void linkToAnotherSiteOpensOutsideTheApp() {
        AppHarness.logIn("9777700207");
        WebView web = kycPage().findViewById(R.id.webViewSelfServe);
        // A link on the test server's host stays in the web view (false); a link to another host
        // is handed to the app (true) and opened with an ACTION_VIEW intent.
        assertFalse(tapLink(web, server.baseUrl() + "/kyc/web/help"));
        assertTrue(tapLink(web, "https://news.example.org/story"));
        Intent opened = nextStarted("browser", i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("https://news.example.org/story", opened.getDataString());
    }

    /** The loan selfie's camera not allowed: its sheet asks for it, and still does on the screen made again (the phone turned). */
    @Test
    public void cameraSheetOutlivesTheScreenMadeAgain() throws Exception {
        Activity camera = loanSelfieCamera("9777700208", false);
        AppHarness.waitUntil("sheet", () -> CreditDashboardTest.sheet().contains("[Allow camera access]"));
        // The phone's own question for the camera, dismissed.
        Intent ask = nextStarted("camera asked for", i -> "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        shadowOf(camera).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // The phone turned: the screen saves itself and is made again from what it saved.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(camera), "controller");
        Bundle saved = new Bundle();
        screen.pause().saveInstanceState(saved).stop().destroy();
        // A new CameraActivity made from the same intent and the saved bundle.
        Robolectric.buildActivity(CameraActivity.class, camera.getIntent()).setup(saved);
        AppHarness.waitUntil("sheet made again", () -> CreditDashboardTest.sheet().contains("[Allow camera access]"));
        // Any dialog still showing must have the permission header, so no other sheet stays up
        // beside the one made again.
        for (android.app.Dialog sheet : ShadowDialog.getShownDialogs()) {
            assertTrue(!sheet.isShowing() || "Allow camera access".contentEquals(((android.widget.TextView) sheet.findViewById(R.id.header)).getText()));
        }
    }
}
