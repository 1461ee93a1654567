/*
 * Shows one captured KYC image for review and drives the capture flow from it. The flow moves
 * between this screen and CameraActivity by rewriting the same Intent extras and passing them
 * along. Those extras are "step", "kill_times", "data" (a JSON array of CaptureRequest) and the
 * stored image URIs. The step is encoded as stage index times ten plus image index within that
 * stage. Next either advances to the stage's following image or uploads all of that stage's images
 * as Base64 parts. A successful upload then opens the next stage's camera, or KYCActivity with the
 * success URL once the last stage finishes.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.KYCActivity;
import com.lorvinor.olamoneyrest.core.bottomsheet.BottomSheetCameraError;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.VolleyMultipartRequest;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.models.VolleyTag;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.P_Loan.UploadPLImageResponse;
import com.lorvinor.olamoneyrest.models.responses.UploadImageResponse;
import com.lorvinor.olamoneyrest.presentation.PLViewModel;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Deals with upload the currently taken image to the server, or prepare for the next capture
 */
public class ReviewActivity extends BaseOMActivity implements View.OnClickListener {
    private static final String TAG = ReviewActivity.class.getSimpleName();

    private TextView mRetakeButton;
    private ProgressButton mNextButton;
    /**
     * Encoded position: mStep / 10 picks the CaptureRequest and mStep % 10 picks the image inside
     * it. For example, 12 means request 1, image 2.
     */
    private int mStep;
    private String mImgUri;
    /**
     * Every stage parsed from the "data" extra; mCaptureRequest is the entry at index mStep / 10.
     */
    private CaptureRequest[] mImageCaptureRequest;
    private CaptureRequest mCaptureRequest;
    /**
     * Static, so the value set by the most recent start() call is shared by every instance and
     * later forwarded to KYCActivity as "isFromPL".
     */
    public static boolean isFromPersonalLoan = false;
    private String mRequestType;

    /**
     * Upload result handler; both branches bail out once the activity is finishing or destroyed,
     * because they touch views and start activities.
     */
    private OlaMoneyCallback mOlaMoneyCallback = new OlaMoneyCallback() {
        @Override
        public void onSuccess(OlaResponse response) {
            if (isFinishing() || isDestroyed())
                return;
            mRetakeButton.setEnabled(true);
            mNextButton.stopProgress();
            // Moves to the next stage unless this is the final image of the final stage or the
            // server answered with a personal-loan upload response.
            if (!isTerminalStep(mImageCaptureRequest, mStep) && !(response.data instanceof UploadPLImageResponse)) {
                // Jumps to the first image of the next stage: step 12 gives (1 + 1) * 10 = 20.
                // "kill_times" carries the image count of the stage just uploaded.
                getIntent().putExtra("step", (mStep / 10 + 1) * 10);
                getIntent().putExtra("kill_times", mImageCaptureRequest[mStep / 10].imageCaptureAttributes.length);
                CameraActivity.start(ReviewActivity.this, getIntent().getExtras(), true);
            } else {

                // Personal loan analytics: selfie verified
                EventTagger.tagPLEvent("Pl_Reg_Selfie_Verified", "", "", getBaseContext(), TAG);

                // Captured files are no longer needed once the flow is handed to the web view.
                FileUtil.clearInternalStorage(ReviewActivity.this);
                CaptureRequest request = mImageCaptureRequest[mStep / 10];
                // The success URL and attributes come from the stage that was just uploaded.
                goToWebView(request.successUrl, request.successAttributes);
            }
        }

        @Override
        public void onFailure(OlaResponse response) {
            if (isFinishing() || isDestroyed())
                return;
            // A non-null otherFlowAttr marks the personal-loan flow, whose failures go to
            // BottomSheetCameraError with either the typed response or the raw data object.
            if (mCaptureRequest.otherFlowAttr != null) {
                if (response.data instanceof UploadPLImageResponse) {
                    openPLRetryBottomSheet((UploadPLImageResponse) response.data);
                } else {
                    openPLRetryBottomSheet(response.data);
                }
            } else {

                mRetakeButton.setEnabled(true);
                mNextButton.stopProgress();
                String title = null, message = null, cta = null;
                // Server text and a retake CTA are used only for an UploadImageResponse whose
                // status is not 637; otherwise title, message and CTA stay null.
                if (response.status != 637 && response.data instanceof UploadImageResponse) {
                    UploadImageResponse resp = (UploadImageResponse) response.data;
                    title = resp.header;
                    message = resp.message;
                    cta = getString(R.string.retake_photos);
                }

                // The analytics reason is "internet_issue" for status 637, else the server
                // message, falling back to the generic error string when that message is empty.
                EventTagger.tagSubmitErrorShown(mRequestType, mCaptureRequest.typeForEvent,
                        mCaptureRequest.sessionId, mCaptureRequest.source,
                        response.status == 637 ? "internet_issue"
                                : TextUtils.isEmpty(message) ? getString(R.string.something_went_wrong) : message);

                View view = CommonUtils.getFailureSheetView(ReviewActivity.this, title,
                        message, cta);
                // With no CTA text the green button retries the same upload; with a CTA it
                // restarts the stage's capture.
                CommonUtils.showAsBottomSheet(ReviewActivity.this, view,
                        view.findViewById(R.id.cta_btn_green),
                        TextUtils.isEmpty(cta) ? mRetryClickListener : mRetakeClickListener, null);
            }
        }
    };

    /**
     * Retries with the images already stored; nothing is recaptured.
     */
    private View.OnClickListener mRetryClickListener = view -> uploadResults();

    /**
     * Restarts the current stage from its first image: step 12 becomes 12 / 10 * 10 = 10.
     */
    private View.OnClickListener mRetakeClickListener = view -> {
        getIntent().putExtra("step", mStep / 10 * 10);
        getIntent().putExtra("kill_times", mImageCaptureRequest[mStep / 10].imageCaptureAttributes.length);
        CameraActivity.start(ReviewActivity.this, getIntent().getExtras(), true);
    };

    //---------------------p-loan flow-------------------------//
    private PLViewModel mPlViewModel;
    private BottomSheetCameraError bottomSheetCameraError;
    //----------------------------------------------------------//

    public static void start(Context context, Bundle bundle, boolean resetTask, boolean isActivityForCallBack, int... flags) {
        Intent intent = new Intent(context, ReviewActivity.class);
        intent.putExtras(bundle);
        // Stored before the activity starts, so the new instance reads this value through the
        // static field.
        isFromPersonalLoan = isActivityForCallBack;
        if (resetTask)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (flags != null)
            for (int flag : flags)
                intent.addFlags(flag);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        findViewById(R.id.nav_back).setOnClickListener(view -> getOnBackPressedDispatcher().onBackPressed());
        // Without extras there is no step or data, so the screen stops after the layout and back
        // button are set up.
        if (getIntent().getExtras() == null)
            return;
        if (!getIntent().getExtras().containsKey("kill_times"))
            getIntent().putExtra("kill_times", 0);
        // A positive "kill_times" sends the user straight back to the camera with the same extras,
        // and this screen closes.
        if (getIntent().getIntExtra("kill_times", 0) > 0) {
            // Activity was recreated after being killed: return to the camera screen
            CameraActivity.start(this, getIntent().getExtras(), true);
            finish();
            return;
        }
        // Missing "step" defaults to 0, the first image of the first stage.
        mStep = getIntent().getIntExtra("step", 0);
        mImageCaptureRequest = new Gson().fromJson(getIntent().getStringExtra("data"), CaptureRequest[].class);
        mCaptureRequest = mImageCaptureRequest[mStep / 10];

        // Picks this image's texts from the stage by the units digit of the step.
        ImageCaptureAttributes imageCaptureAttributes = mCaptureRequest.imageCaptureAttributes[mStep % 10];
        // String concatenation, so request type "X" at step 12 gives "X2" for analytics.
        mRequestType = mCaptureRequest.requestType + mStep % 10;

        EventTagger.tagReviewScreenLaunch(mRequestType, mCaptureRequest.typeForEvent,
                mCaptureRequest.sessionId, mCaptureRequest.source);

        mRetakeButton = findViewById(R.id.cta_btn_grey);
        mNextButton = findViewById(R.id.cta_btn_green);
        mRetakeButton.setText(getString(R.string.retake));
        mRetakeButton.setTextColor(ContextCompat.getColor(ReviewActivity.this, R.color.text_color_black));
        mNextButton.setText(getString(R.string.next));
        mNextButton.setBackgroundColor(getResources().getColor(R.color.text_color_black));

        mRetakeButton.setTypeface(ResourcesCompat.getFont(this, R.font.gentona_medium));
        mNextButton.setTypeface(ResourcesCompat.getFont(this, R.font.gentona_medium));

        // setUp View Model -------------------
        mPlViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getApplication())).get(PLViewModel.class);
        // Listen when users press Retake Selfie button
        mPlViewModel.getRetake_btn_clicked().observe(this, mRetakeSelfieObserver);

        bindImageAttributes(imageCaptureAttributes);
        // Looks up the URI stored for this image's index within the stage; when it is null no
        // preview is drawn, but the buttons still work.
        mImgUri = FileUtil.getUriAtStep(getIntent(), mStep % 10);
        if (mImgUri != null) {
            ImageView image = findViewById(R.id.review_img);
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(mImgUri));
                if (bitmap == null) {
                    Utils.showCustomTextToast(ReviewActivity.this, "Unable to read image. Please try again.");
                    finish();
                    return;
                }

                int orientation;
                // EXIF orientation is read from a separate stream, because the decoded Bitmap
                // carries no rotation; a missing tag counts as normal.
                try (InputStream exifStream = getContentResolver().openInputStream(Uri.parse(mImgUri))) {
                    ExifInterface ei = new ExifInterface(exifStream);
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }

                Matrix matrix = new Matrix();
                // Only 90, 180 and 270 degree tags rotate; mirrored or unknown values leave the
                // matrix unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                }

                // The scale factor comes from the unrotated width and is applied to both axes to
                // keep the aspect ratio. A 2000 px wide image on a 1080 px screen gives 0.54.
                float origWidth = bitmap.getWidth();
                float scaleX = getResources().getDisplayMetrics().widthPixels / origWidth;
                matrix.postScale(scaleX, scaleX);

                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                RoundedBitmapDrawable drawbl = RoundedBitmapDrawableFactory.create(getResources(), rotated);
                drawbl.setCornerRadius(getResources().getDimension(R.dimen.button_corner_radius));
                image.setImageDrawable(drawbl);
                // Runs after layout so real heights are known. The shadow appears only when the
                // scroll content is taller than the scroll view minus its padding.
                image.post(() -> {
                    if (isFinishing())
                        return;
                    ScrollView scrollView = findViewById(R.id.scroll_container);
                    View child = findViewById(R.id.scroll_child);
                    int size = child.getHeight();
                    if (scrollView.getHeight() < size + scrollView.getPaddingTop() + scrollView.getPaddingBottom()) {
                        findViewById(R.id.shadow).setVisibility(View.VISIBLE);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                Utils.showCustomTextToast(ReviewActivity.this, "Unable to read image. Please try again.");
                finish();
                return;
            }
        }
        mRetakeButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
    }

    /**
     * Sends the user back to the stage's first image with "kill_times" set to the stage's image
     * count, the same as the retake path after a failure.
     */
    Observer<Boolean> mRetakeSelfieObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean aBoolean) {
            getIntent().putExtra("step", mStep / 10 * 10);
            getIntent().putExtra("kill_times", mImageCaptureRequest[mStep / 10].imageCaptureAttributes.length);
            CameraActivity.start(ReviewActivity.this, getIntent().getExtras(), true);
        }
    };

    @Override
    protected void applyTheme() {
        // The theme depends on the app name held in the session singleton.
        if ("CabsAPP".equals(OMSessionInfo.getInstance().getAppName())) {
            setTheme(R.style.OlaMoneyTheme_TransparentStatus);
        } else {
            setTheme(R.style.OlaMoneyAppTheme_TransparentStatus);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_back) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (v.getId() == R.id.cta_btn_grey) {
            EventTagger.tagRetakeButtonClickedKyc(mRequestType, mCaptureRequest.typeForEvent,
                    mCaptureRequest.sessionId, mCaptureRequest.source);
            // Keeps the same step and deletes its file, so the camera recaptures just this image.
            getIntent().putExtra("step", mStep);
            FileUtil.deleteFile(Uri.parse(mImgUri));
            CameraActivity.start(ReviewActivity.this, getIntent().getExtras(), true);
        } else if (v.getId() == R.id.cta_btn_green) {
            EventTagger.tagSubmittedMovedToNextKyc(mRequestType, mCaptureRequest.typeForEvent,
                    mCaptureRequest.sessionId, mCaptureRequest.source);
            // Step 12 in a stage of three images is terminal because 2 == 3 - 1, so the stage
            // uploads; otherwise the step increments to 13.
            if (isTerminalStepForStage(mImageCaptureRequest, mStep)) {
                uploadResults();
            } else {
                getIntent().putExtra("step", mStep + 1);
                // resetTask is false here, so CLEAR_TOP is not set when moving forward within a
                // stage.
                CameraActivity.start(this, getIntent().getExtras(), false);
            }
        }
    }

    /**
     * Sends every stored image URI from the Intent in one request to the current stage's endpoint.
     * Before the list is checked, the buttons are locked and progress is shown.
     */
    private void uploadResults() {
        mRetakeButton.setEnabled(false);
        mNextButton.startProgress();
        List<String> uriList = FileUtil.getUriList(getIntent());
        if (uriList == null || uriList.isEmpty())
            return;
        HashMap<String, VolleyMultipartRequest.TextPart> fileParts = new HashMap<>();
        // Parts are keyed "p1", "p2" and so on, in the order of the URI list.
        int partCt = 1;
        for (String uri : uriList) {
            byte[] imgData = FileUtil.getFileFromInternalStorage(Uri.parse(uri).getPath());
            String fileName = new File(uri).getName();
            // NO_PADDING and NO_WRAP give a single-line Base64 string without trailing '='
            // characters.
            String fileInBase64 = Base64.encodeToString(imgData, Base64.NO_PADDING | Base64.NO_WRAP);
            fileParts.put("p" + partCt++, new VolleyMultipartRequest.TextPart(fileName, fileInBase64));
        }
        CaptureRequest request = mImageCaptureRequest[mStep / 10];
        // Passes otherFlowAttr and a VolleyTag named after this screen, with mOlaMoneyCallback
        // receiving the result.
        OlaClient.getInstance(this).uploadDocs(request.endPoint,
                fileParts, mOlaMoneyCallback, mCaptureRequest.otherFlowAttr, new VolleyTag(TAG, null, "upload"));
    }

    private void openPLRetryBottomSheet(Object response) {
        bottomSheetCameraError = new BottomSheetCameraError(response);
        bottomSheetCameraError.show(getSupportFragmentManager(), "Data");
    }

    /**
     * Opens KYCActivity with the URL, the enriched attribute map and the personal-loan flag.
     */
    private void goToWebView(String url, HashMap<String, String> attributes) {
        Intent intent = new Intent(this, KYCActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", getAttributeMap(attributes));
        intent.putExtra("isFromPL", isFromPersonalLoan);
        startActivity(intent);
    }

    /**
     * Fills the given map in place with source, session id and type from the current stage, so the
     * request's successAttributes object itself gets these keys; a new map is created only for
     * null.
     */
    private HashMap<String, String> getAttributeMap(HashMap<String, String> map) {
        if (map == null)
            map = new HashMap<>();
        CaptureRequest request = mImageCaptureRequest[mStep / 10];
        map.put("source", request.source);
        map.put("session_id", request.sessionId);
        map.put("type", request.typeForEvent);
        return map;
    }

    /**
     * True when the image index is the last one in its stage.
     */
    private boolean isTerminalStepForStage(CaptureRequest[] requests, int step) {
        CaptureRequest request = requests[step / 10];
        return (step % 10 == request.imageCaptureAttributes.length - 1);
    }

    /**
     * True only for the last image of the last stage: step 21 with two stages, the second holding
     * two images.
     */
    private boolean isTerminalStep(CaptureRequest[] requests, int step) {
        return (step / 10 == requests.length - 1) && isTerminalStepForStage(requests, step);
    }

    /**
     * The step, header and info texts always come from the attributes; button labels replace the
     * defaults only when non-empty.
     */
    private void bindImageAttributes(ImageCaptureAttributes attributes) {
        TextView stepText = findViewById(R.id.step_text);
        TextView header = findViewById(R.id.review_header);
        TextView infoText = findViewById(R.id.review_info_text);
        stepText.setText(attributes.stepText);
        header.setText(attributes.confirmationData.confirmationHeader);
        infoText.setText(attributes.confirmationData.confirmationInfo);
        if (!TextUtils.isEmpty(attributes.confirmationData.negativeButtonText))
            mRetakeButton.setText(attributes.confirmationData.negativeButtonText);
        if (!TextUtils.isEmpty(attributes.confirmationData.positiveButtonText))
            mNextButton.setText(attributes.confirmationData.positiveButtonText);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("handleback", "review");
    }

    @Override
    public void onOverrideBackPress() {
        // Logs the back action with the current request details before the base class handles it.
        EventTagger.tagBackFromReviewScreen(mRequestType, mCaptureRequest.typeForEvent, mCaptureRequest.sessionId,
                mCaptureRequest.source);
        super.onOverrideBackPress();
    }

    @Override
    protected boolean showProgressForToken() {
        return false;
    }
}
