/*
 * Drives one step of a document or selfie capture flow described by a JSON array of capture
 * requests in the "data" extra. onCreate picks one request and one step from the "step" extra,
 * binds that step's guide text, icon, mask and button states, and asks for camera permission.
 * onResume opens the back or front camera into an inner SurfaceView preview and onPause releases
 * it, so the camera is held only while the screen is in front. A shutter press saves a cropped
 * frame and moves on to ReviewActivity, and a gallery pick moves on to CropActivity. In both cases
 * the image URI is first written into this activity's intent extras, which are then forwarded.
 * mCamera is shared by the activity and the preview, and mCaptureRequest and mCurrentStep, set in
 * onCreate, are read by every later handler.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.core.activities.KYCActivity;
import com.lorvinor.olamoneyrest.core.bottomsheet.PLBottomSheetError;
import com.lorvinor.olamoneyrest.utils.EventTagger;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class CameraActivity extends BaseOMActivity {

    private static final String TAG = "CameraActivity";
    private static final String IS_FROM_CAMERA = "isFromCamera";

    /**
     * Static, so it outlives this instance: it is overwritten only when the launching intent
     * carries "isFromPL", and otherwise keeps whatever an earlier instance in the same process
     * set. It is forwarded to ReviewActivity.
     */
    public static boolean isFromPersonalLoan;

    private Camera mCamera;
    private CameraPreview mPreview;
    private View mCameraButton;
    private View mFlashButton;


    /**
     * One element of the parsed request array, selected by the tens of "step". Its attributes,
     * URLs and event fields feed the UI binding, the event tags and the failure navigation.
     */
    private CaptureRequest mCaptureRequest;
    private String mCurrentRequestType;
    /**
     * Units digit of "step". It indexes imageCaptureAttributes and is the slot passed to
     * FileUtil.addUriToList. A value of 0 also gates the clearing of internal storage in onResume
     * and the cross-click event.
     */
    private int mCurrentStep = 0;
    /**
     * Number of image steps in the current request, passed with mCurrentStep whenever a URI is
     * recorded.
     */
    private int mCurrentStageStepCount = 0;
    /**
     * True when the step's orientation is 2. startCamera then opens camera id 1 instead of 0.
     */
    private boolean mCameraModeSelfie;
    private RectangleMask mMask;

    /**
     * From previewData.enableTorch. The flash button is enabled only when this is true and
     * hasFlash also reports a flash.
     */
    private boolean mTorchEnabled;
    /**
     * Set once a denial arrives and the system says no rationale should be shown. The
     * allow-permission button then opens app settings instead of asking again.
     */
    private boolean mPermissionDenied;
    /**
     * Key and value placed into the success and failure attribute maps when the request supplies
     * none.
     */
    private static final String CONEXT = "context";
    private static final String CONEXT_PL = "Personal_loan";


    /**
     * Copies any given extras into the intent. With clearTop, activities above an existing
     * CameraActivity in the task are cleared.
     */
    public static void start(Context context, @Nullable Bundle bundle, boolean clearTop) {
        Intent starter = new Intent(context, CameraActivity.class);
        if (bundle != null) {
            starter.putExtras(bundle);
        }

        if (clearTop) {
            starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Any exception escaping setup is only logged; the activity is not finished here.
        try {

            // When this returns true, the activity has already forwarded to ReviewActivity and
            // finished, so the layout and request are not loaded.
            if (!moveBackIfRequired()) {

                setContentView(R.layout.activity_camera);
                findViewById(R.id.back_menu).setOnClickListener(mOnClickListener);
                mMask = findViewById(R.id.mask);

                try {
                    // Missing extras or a missing "data" string end in a NullPointerException on
                    // the array access. The catch below handles it with a toast and finish.
                    String imageMetaDataJSON = getIntent().getExtras().getString("data");
                    if (getIntent().getExtras().containsKey("isFromPL")) {
                        isFromPersonalLoan = getIntent().getExtras().getBoolean("isFromPL");
                    }
                    // Writes the default back into the intent so the extras forwarded later always
                    // carry a step.
                    if (!getIntent().getExtras().containsKey("step")) {
                        getIntent().putExtra("step", 0);
                    }

                    // "step" holds the request index in its tens and the step within that request in its units
                    int position = getIntent().getIntExtra("step", 0);
                    // Worked example: step 12 gives mCurrentStep 2 and selects array element 12 /
                    // 10 = 1.
                    mCurrentStep = position % 10;
                    mCaptureRequest = new Gson().fromJson(imageMetaDataJSON, CaptureRequest[].class)[position / 10];
                    mCurrentRequestType = mCaptureRequest.requestType;
                    // Must run before bindImageAttributes, whose last argument is the flag this
                    // sets.
                    checkLoanFlow(mCaptureRequest);
                    // The second argument joins the request type and step, e.g. "pan" with step 0
                    // gives "pan0". It is used for the landing event and the guide icon lookup.
                    bindImageAttributes(mCaptureRequest.imageCaptureAttributes[mCurrentStep], mCurrentRequestType + mCurrentStep, isPersonalLoanFlow);
                    // Requests without attribute maps get one holding only the context entry.
                    // getAttributeMap later adds source and session fields to the same map object.
                    if (mCaptureRequest.successAttributes == null) {
                        HashMap<String, String> hashMap = mCaptureRequest.successAttributes = new HashMap<>();
                        hashMap.put(CONEXT, CONEXT_PL);
                    }
                    if (mCaptureRequest.failureAttributes == null) {
                        HashMap<String, String> hashMap = mCaptureRequest.failureAttributes = new HashMap<>();
                        hashMap.put(CONEXT, CONEXT_PL);

                    }

                    // Read after binding; a request whose array is shorter than mCurrentStep + 1
                    // has already thrown above.
                    mCurrentStageStepCount = mCaptureRequest.imageCaptureAttributes.length;
                } catch (JsonSyntaxException e) {
                    OlaLog.e(TAG, e.getMessage());
                    Toast.makeText(this, "Invalid data format", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (NullPointerException e) {
                    OlaLog.e(TAG, e.getMessage());
                    Toast.makeText(this, "Null Exception at:" + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            mCameraButton = findViewById(R.id.camera_btn);
            mFlashButton = findViewById(R.id.flash);

            // Disabled until a preview actually starts; surfaceChanged, setCamera or a granted
            // permission re-enables it.
            mCameraButton.setEnabled(false);
            mCameraButton.setOnClickListener(mOnClickListener);
            findViewById(R.id.gallery).setOnClickListener(mOnClickListener);
            findViewById(R.id.gallery_image).setOnClickListener(mOnClickListener);
            findViewById(R.id.allow_permission_btn).setOnClickListener(mOnClickListener);

            // With camera hardware, permission is requested and the camera opens later from
            // onResume or the permission result. Without it, a step that disallows the gallery is
            // sent to the failure URL; one that allows it stays so the user can pick an image.
            if (checkCameraHardware(this)) {
                checkCameraPermission();
            } else {
                if (!mCaptureRequest.imageCaptureAttributes[mCurrentStep].previewData.enableGallery) {
                    Toast.makeText(this, "Camera is required for this step", Toast.LENGTH_LONG).show();
                    goToWebView(mCaptureRequest.failureUrl, getAttributeMap(mCaptureRequest.failureAttributes));
                }
            }
        } catch (Exception e) {
            Log.e("Camera Exception", e.toString());
        }
    }

    /**
     * Only ever sets the flag to true. A request carrying otherFlowAttr switches on the
     * personal-loan handling: hidden step text, a retry bottom sheet instead of the permission
     * overlay, and an overlay that stays hidden.
     */
    private void checkLoanFlow(CaptureRequest mCaptureRequest) {
        if (mCaptureRequest != null && mCaptureRequest.otherFlowAttr != null) {
            isPersonalLoanFlow = true;
        }
    }

    @Override
    protected void applyTheme() {
        // The theme depends on the host app name stored in the session singleton.
        if ("CabsAPP".equals(OMSessionInfo.getInstance().getAppName())) {
            setTheme(R.style.OlaMoneyTheme_TransparentStatus);
        } else {
            setTheme(R.style.OlaMoneyAppTheme_TransparentStatus);
        }
    }

    /**
     * Consumes one unit of "kill_times" per launch and writes it back before forwarding, so each
     * hop sees a smaller count. Example: 2 becomes 1, which is still positive, so ReviewActivity
     * starts and this finishes. 1 becomes 0 and the camera shows. A missing or 0 value returns
     * false at once.
     */
    private boolean moveBackIfRequired() {
        int killCount = getIntent().getIntExtra("kill_times", 0);
        if (killCount > 0) {
            killCount--;
            getIntent().putExtra("kill_times", killCount);
        }

        if (killCount > 0) {
            ReviewActivity.start(this, getIntent().getExtras(), true, isFromPersonalLoan, Intent.FLAG_ACTIVITY_NO_HISTORY);
            finish();
            return true;
        }

        return false;
    }

    /**
     * A non-null map is changed in place rather than copied. journey_id is added only when the
     * request has otherFlowAttr with headers, and it may be null if headers lack "journeyId".
     */
    private HashMap<String, String> getAttributeMap(HashMap<String, String> attrMap) {
        HashMap<String, String> params = attrMap;
        if (attrMap == null) {
            params = new HashMap<>();
        }
        params.put("source", mCaptureRequest.source);
        params.put("session_id", mCaptureRequest.sessionId);
        params.put("type", mCaptureRequest.typeForEvent);
        if (mCaptureRequest.otherFlowAttr != null && mCaptureRequest.otherFlowAttr.headers != null) {
            params.put("journey_id", mCaptureRequest.otherFlowAttr.headers.get("journeyId"));
        }

        return params;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing KYCActivity forward and delivers this intent to
     * it through onNewIntent, instead of creating a new one.
     */
    private void goToWebView(String url, HashMap<String, String> attrMap) {
        Intent intent = new Intent(this, KYCActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("params", attrMap);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private boolean isPersonalLoanFlow = false;


    /**
     * Applies one step's attributes to the screen and sets mTorchEnabled and mCameraModeSelfie.
     * Those two must be set before startCamera reads them.
     */
    private void bindImageAttributes(ImageCaptureAttributes imageCaptureAttributes, String kYCType, boolean isFromPL) {
        EventTagger.tagLandingPageKyc(kYCType, mCaptureRequest.typeForEvent, mCaptureRequest.sessionId, mCaptureRequest.source);
        mMask.setOrientation(imageCaptureAttributes.getOrientation());
        Log.e("camera is_ori", " " + imageCaptureAttributes.getOrientation());
        TextView mStepText = (TextView) findViewById(R.id.step_text);
        if (TextUtils.isEmpty(imageCaptureAttributes.stepText)) {
            mStepText.setVisibility(View.INVISIBLE);
        } else {
            mStepText.setText(imageCaptureAttributes.stepText);
        }
        TextView mDocInfoText = findViewById(R.id.document_text);
        // Icon and sub-info failures are logged and skipped so the remaining binding still runs.
        // The text is set only when the sub-info text and icon view both exist.
        try {
            ImageView docTypeIcon = findViewById(R.id.document_image);
            Log.e("Camera Exception _2", "docTypeIcon" + docTypeIcon);
            setIconGuide(docTypeIcon, kYCType);
            if (imageCaptureAttributes != null & imageCaptureAttributes.previewData != null & imageCaptureAttributes.previewData.subInfoText != null & docTypeIcon != null) {
                mDocInfoText.setText(imageCaptureAttributes.previewData.subInfoText);
            }
        } catch (Exception e) {
            Log.e("Camera Exception _2", e.toString());
        }

        if (mMask != null) {
            // Posted so it runs after layout, when the back button's bottom and right edges are
            // real values for placing the header. The isFinishing check skips it if onCreate
            // already closed the screen.
            mMask.post(() -> {
                if (!isFinishing()) {
                    View backButton = findViewById(R.id.back_menu);
                    if (imageCaptureAttributes != null && imageCaptureAttributes.previewData != null && imageCaptureAttributes.previewData.maskHeader != null)
                        mMask.setHeaderText(imageCaptureAttributes.previewData.maskHeader, backButton.getBottom(), backButton.getRight());
                }
            });
        }

        // Both gallery entry points follow the same per-step switch.
        ImageUtils.enableView(findViewById(R.id.gallery), imageCaptureAttributes.previewData.enableGallery);
        ImageUtils.enableView(findViewById(R.id.gallery_image), imageCaptureAttributes.previewData.enableGallery);
        mTorchEnabled = imageCaptureAttributes.previewData.enableTorch;
        mCameraModeSelfie = imageCaptureAttributes.getOrientation() == 2;
        ImageView infoIcon = findViewById(R.id.info_icon);
        showInfoButton(infoIcon, imageCaptureAttributes);
        infoIcon.setOnClickListener(mOnClickListener);
        // The click handler reads these attributes back from the tag to build the info sheet.
        infoIcon.setTag(imageCaptureAttributes);
        // Personal-loan screens hide the step text even when the step supplies some.
        if (isFromPL) {
            mStepText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shown only when previewData exists and asks for the button; otherwise it is removed from
     * layout.
     */
    private void showInfoButton(ImageView infoIcon, ImageCaptureAttributes imageCaptureAttributes) {
        if (imageCaptureAttributes.previewData != null) {
            if (imageCaptureAttributes.previewData.infoButtonShow) {
                infoIcon.setVisibility(View.VISIBLE);
            } else infoIcon.setVisibility(View.GONE);

        } else {
            infoIcon.setVisibility(View.GONE);
        }
    }


    /**
     * Maps the type-plus-step key to a guide drawable. Unknown keys keep ic_info_preview, and an
     * empty key leaves the view's existing image untouched. Example: "dl1" selects ic_dl_back.
     */
    private void setIconGuide(ImageView docTypeIcon, String kYCType) {
        if (!TextUtils.isEmpty(kYCType)) {
            int docId = R.drawable.ic_info_preview;
            switch (kYCType) {
                case "pan0":
                    docId = R.drawable.ic_pan;
                    break;
                case "passport0":
                    docId = R.drawable.passport_front;
                    break;
                case "aadhaar_long0":
                    docId = R.drawable.ic_aadhar_long;
                    break;
                case "passport1":
                    docId = R.drawable.passport_back;
                    break;
                case "dl0":
                    docId = R.drawable.dl_front;
                    break;
                case "dl1":
                    docId = R.drawable.ic_dl_back;
                    break;
                case "selfie0":
                    docId = R.drawable.ic_selfie;
                    break;
                case "voter0":
                    docId = R.drawable.ic_voter_front;
                    break;
                case "voter1":
                    docId = R.drawable.ic_voter_back;
                    break;
                case "aadhaar_multiple0":
                    docId = R.drawable.aadhar_front;
                    break;
                case "aadhaar_multiple1":
                    docId = R.drawable.aadhar_back;
                    break;
            }

            docTypeIcon.setImageResource(docId);
        }

    }


    /**
     * FEATURE_CAMERA reports a camera facing away from the screen.
     */
    private boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Runs after onCreate and after returning from the gallery, settings or the permission dialog.
     * With permission granted, it hides the overlay and opens the camera. Otherwise, personal-loan
     * screens get the retry sheet and others get the overlay with capture and flash disabled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.permission_overlay).setVisibility(View.GONE);

            startCamera();

        } else if (isPersonalLoanFlow) {
            if (mFlashButton != null) {
                ImageUtils.enableView(mFlashButton, true);
            }
            openPLRetryBottomSheet();
        } else {
            findViewById(R.id.permission_overlay).setVisibility(View.VISIBLE);
            if (mCameraButton != null) {
                mCameraButton.setEnabled(false);
            }
            if (mFlashButton != null) {
                ImageUtils.enableView(mFlashButton, false);
            }
        }

        // On the first step of a request, internal storage is cleared before any new capture is
        // saved.
        if (mCurrentStep == 0) {
            FileUtil.clearInternalStorage(this);
        }
        // Personal-loan screens never show the overlay, whatever the permission state.
        if (isPersonalLoanFlow) {
            findViewById(R.id.permission_overlay).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera so it is not held while the screen is hidden; onResume reopens it.
        releaseCameraAndPreview();
    }

    /**
     * Any open error sheet is dismissed, since permission is by now available.
     */
    private void startCamera() {
        EventTagger.tagPLEvent("Pl_Reg_Camerapermissiongranted", "", "", this, TAG);
        if (bottomSheetCameraError != null) {
            bottomSheetCameraError.dismiss();
        }
        int cameraId = 0;

        // Use the front camera for selfies when the device has one
        if (Camera.getNumberOfCameras() > 1 && mCameraModeSelfie) {
            cameraId = 1;
        }

        if (safeCameraOpen(cameraId)) {
            // The preview is created once and inserted at child index 0 of the container, below
            // the other children. Later resumes only hand it the newly opened camera.
            if (mPreview == null) {
                mPreview = new CameraPreview(this, mCamera);
                ((ViewGroup) findViewById(R.id.camera_preview)).addView(mPreview, 0);
            } else {
                mPreview.setCamera(mCamera);
            }

            // Flash control is offered only when a flash exists, and then only if the step allows
            // a torch. The selected state is reset to off.
            if (hasFlash()) {
                if (mFlashButton != null) {
                    ImageUtils.enableView(mFlashButton, mTorchEnabled);
                    mFlashButton.setSelected(false);
                    mFlashButton.setOnClickListener(mOnClickListener);
                } else {
                    mFlashButton = findViewById(R.id.flash);
                    ImageUtils.enableView(mFlashButton, mTorchEnabled);
                    mFlashButton.setSelected(false);
                    mFlashButton.setOnClickListener(mOnClickListener);
                }
            } else if (mFlashButton != null) {
                ImageUtils.enableView(mFlashButton, false);
            }
        }
    }

    /**
     * Releases any held camera first, since an open handle would block Camera.open. An exception
     * returns false, and startCamera then skips preview and flash setup.
     */
    private boolean safeCameraOpen(int id) {
        boolean qOpened = false;

        try {
            releaseCameraAndPreview();
            mCamera = Camera.open(id);
            qOpened = (mCamera != null);
        } catch (Exception e) {
            Log.e(getString(R.string.app_name), "failed to open Camera");
            e.printStackTrace();
        }

        return qOpened;
    }

    /**
     * Detaches the preview first, which stops its preview. The activity's handle is then cleared
     * so hasFlash and the click handlers see no camera.
     */
    private void releaseCameraAndPreview() {
        if (mPreview != null) {
            mPreview.setCamera(null);
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * takePicture stops the preview, so it is restarted here. The capture button, disabled on the
     * shutter press, is re-enabled, and flash is restored only when the torch is allowed and
     * present.
     */
    private void onPictureSaveFailed(Camera camera) {
        Toast.makeText(this, "Unable to save picture, please try again", Toast.LENGTH_SHORT).show();
        camera.startPreview();
        mCameraButton.setEnabled(true);
        ImageUtils.enableView(mFlashButton, mTorchEnabled && hasFlash());
    }

    /**
     * Created lazily, reused across denials, and dismissed in startCamera.
     */
    PLBottomSheetError bottomSheetCameraError;
    /**
     * Passed as the JPEG callback of takePicture, so data holds the encoded JPEG bytes.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // The captured frame is cropped to the mask, saved as a PNG under a random name, and
            // its URI is recorded for the current step before review starts. If saving throws,
            // nothing is forwarded and the preview and capture button are restored.
            final Bitmap bitmap = mMask.getBitmapInFrame(data);

            try {

                // A random name gives every capture its own file.
                String imageType = FileUtil.generateRandomFileName() + ".png";
                File file = FileUtil.saveBitmapToInternalStorage(getBaseContext(), imageType, bitmap);
                // The URI goes into this activity's intent extras at the step's slot, so the
                // extras forwarded next carry it.
                FileUtil.addUriToList(getIntent(), Uri.fromFile(file).toString(), mCurrentStep, mCurrentStageStepCount);

                // NO_HISTORY keeps ReviewActivity off the back stack once the user leaves it.
                ReviewActivity.start(CameraActivity.this, getIntent().getExtras(), false, isFromPersonalLoan, Intent.FLAG_ACTIVITY_NO_HISTORY);

            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
                onPictureSaveFailed(camera);
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
                onPictureSaveFailed(camera);
            }
        }
    };

    /**
     * An inner class, so it reaches the activity's capture button and focus hint. It keeps its own
     * camera reference, which is the same object the activity opened.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private static final String TAG = "CameraPreview";

        private Camera mCamera;
        private SurfaceHolder mHolder;
        private List<Camera.Size> mSupportedPreviewSizes;
        private List<Camera.Size> mSupportedPictureSizes;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            mCamera = camera;

            // Size lists are read once here and refreshed whenever setCamera receives a new
            // camera.
            mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
            mSupportedPictureSizes = mCamera.getParameters().getSupportedPictureSizes();

            mHolder = getHolder();
            mHolder.addCallback(this);
            // The push-buffer type was needed for camera previews on early platform levels; later
            // levels set it automatically.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        public void surfaceCreated(SurfaceHolder holder) {
        }

        /**
         * Only stops the preview; releasing the camera is left to onPause.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null)
                mCamera.stopPreview();
        }

        /**
         * Restarts the preview on every surface change. The button is disabled, and a stop failure
         * is ignored because no preview may be running yet. Parameters are reapplied and the
         * display attached, and the button is re-enabled only if startPreview succeeds.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (mHolder.getSurface() == null) {
                return;
            }

            try {
                if (mCameraButton != null) {
                    mCameraButton.setEnabled(false);
                }
                mCamera.stopPreview();

            } catch (Exception e) {

            }

            try {
                setParameters();

                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
                if (mCameraButton != null) {
                    mCameraButton.setEnabled(true);
                }
            } catch (Exception e) {
                OlaLog.d(TAG, "Error starting camera preview: " + e.getMessage() + "/n");
            }

        }

        /**
         * Prefers continuous-picture focus and hides the tap hint. Otherwise it falls back to auto
         * focus, shows the hint and makes a tap on the preview trigger a one-shot focus with an
         * empty callback.
         */
        private void setParameters() {
            Camera.Parameters parameters = mCamera.getParameters();

            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                showManualFocusHint(false);

            } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                showManualFocusHint(true);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                // Without continuous focus, a tap on the preview triggers autofocus
                setOnClickListener((view) -> {
                    if (mCamera != null) {
                        mCamera.autoFocus((rest, camera) -> {

                        });
                    }
                });
            }

            // Prefer 1280x720 for both preview and picture, else the first supported size
            Camera.Size previewSize = mCamera.new Size(1280, 720);
            // Camera.Size equality compares width and height, so the freshly built size matches a
            // supported entry. Example: a device without 1280x720 gets the first listed size.
            if (!mSupportedPreviewSizes.contains(previewSize)) {
                previewSize = mSupportedPreviewSizes.get(0);
            }

            Camera.Size pictureSize = mCamera.new Size(1280, 720);
            if (!mSupportedPictureSizes.contains(pictureSize)) {
                pictureSize = mSupportedPictureSizes.get(0);
            }

            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // Both the saved picture and the on-screen preview are rotated 90 degrees for a
            // portrait screen.
            parameters.setRotation(90);

            mCamera.setParameters(parameters);
            mCamera.setDisplayOrientation(90);
        }

        /**
         * Disables capture before stopping, so no shutter press can reach a released camera.
         */
        private void stopPreviewAndFreeCamera() {
            if (mCamera != null) {
                if (mCameraButton != null) {
                    mCameraButton.setEnabled(false);
                }
                mCamera.stopPreview();

                mCamera.release();
                mCamera = null;
            }
        }

        /**
         * Passing the camera it already holds does nothing. A different camera replaces and
         * releases the old one; null only frees it. A new camera gets fresh size lists, a
         * relayout, the display, parameters and a started preview, and the button is enabled once
         * the display attaches.
         */
        public void setCamera(Camera camera) {
            if (mCamera == camera) {
                return;
            }

            stopPreviewAndFreeCamera();

            mCamera = camera;
            if (mCamera != null) {
                List<Camera.Size> localSizes = mCamera.getParameters().getSupportedPreviewSizes();
                mSupportedPreviewSizes = localSizes;
                List<Camera.Size> picSizes = mCamera.getParameters().getSupportedPictureSizes();
                mSupportedPictureSizes = picSizes;

                requestLayout();

                try {
                    mCamera.setPreviewDisplay(mHolder);
                    if (mCameraButton != null) {
                        mCameraButton.setEnabled(true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                setParameters();
                mCamera.startPreview();
            }
        }
    }

    /**
     * No open camera returns false. The system flash feature returns true. Otherwise the camera's
     * own parameters decide.
     */
    public boolean hasFlash() {

        if (mCamera == null) {
            return false;
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getFlashMode() == null) {
            return false;
        }

        parameters = mCamera.getParameters();
        if (parameters.getFlashMode() == null) {
            return false;
        }

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        // && binds tighter than ||, so the last test means a list holding only "off". Example:
        // ["off"] returns false and ["off", "torch"] returns true.
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing when the layout has no hint view.
     */
    private void showManualFocusHint(boolean shouldShow) {
        View view = findViewById(R.id.manual_focus_hint);
        if (view != null) {
            if (shouldShow) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    private View.OnClickListener mOnClickListener = (view) -> {
        int id = view.getId();
        if (id == R.id.gallery_image || id == R.id.gallery) {
            // Request code 1 is matched in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 1);
        } else if (id == R.id.flash) {

            // Toggles between torch and off. If the camera reports no flash mode, the parameters
            // are reapplied unchanged, and the preview is restarted either way.
            if (mCamera == null)
                return;
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getFlashMode() != null) {
                if (parameters.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mFlashButton.setSelected(false);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mFlashButton.setSelected(true);
                }
            }
            mCamera.setParameters(parameters);
            mCamera.startPreview();

        } else if (id == R.id.allow_permission_btn) {
            // After a permanent denial, only the settings screen can grant the permission.
            if (mPermissionDenied) {
                startSettingsActivity();
            } else {
                checkCameraPermission();
            }
        } else if (id == R.id.camera_btn) {
            // Disabled so a second press cannot call takePicture while a capture is pending. It is
            // re-enabled on save failure or when the preview restarts.
            view.setEnabled(false);
            EventTagger.tagPLEvent("Pl_Reg_Selfie_Captured", "", "", this, TAG);
            ImageUtils.enableView(mFlashButton, false);
            mCamera.takePicture(null, null, mPicture);

        } else if (id == R.id.back_menu) {
            // The cross-click event is tagged only when leaving from the first step.
            if (mCurrentStep == 0) {
                EventTagger.tagCrossClickedKYC(mCurrentRequestType, mCaptureRequest.typeForEvent, mCaptureRequest.sessionId, mCaptureRequest.source);
            }
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.info_icon) {
            // The tag was set to this step's attributes in bindImageAttributes.
            ImageCaptureAttributes attrs = (ImageCaptureAttributes) view.getTag();
            View infoView = CommonUtils.getInfoSheetView(this, attrs.previewData.infoSheetMessages, attrs.previewData.infoSheetHeader);
            CommonUtils.showAsBottomSheet(this, infoView, infoView.findViewById(R.id.cta_btn), null);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the gallery pick; a successful result with a URI goes to cropping.
        // DEVICE_CAMERA_REQUEST only rechecks the permission.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && requestCode == 1 && data != null && data.getData() != null) {
                    startCrop(data.getData());
                }
                break;

            case DEVICE_CAMERA_REQUEST:
                checkIfPermissionGranted();
        }
    }

    /**
     * Mirrors the permission branch of onResume, but also enables the capture button on grant.
     * Below API 23 it does nothing.
     */
    private void checkIfPermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                findViewById(R.id.permission_overlay).setVisibility(View.GONE);
                if (mCameraButton != null) {
                    mCameraButton.setEnabled(true);
                }

                startCamera();
            } else if (isPersonalLoanFlow) {
                if (mCameraButton != null) {
                    mCameraButton.setEnabled(false);
                }
                openPLRetryBottomSheet();
            } else {
                findViewById(R.id.permission_overlay).setVisibility(View.VISIBLE);
                if (mCameraButton != null) {
                    mCameraButton.setEnabled(false);
                }
                ImageUtils.enableView(mFlashButton, false);
            }
        }
    }

    /**
     * The picked URI fills the same step slot a camera capture would, then the extras go to
     * cropping.
     */
    private void startCrop(Uri data) {
        FileUtil.addUriToList(getIntent(), data.toString(), mCurrentStep, mCurrentStageStepCount);
        CropActivity.startPictureActivity(this, getIntent().getExtras());
    }

    private static final int DEVICE_CAMERA_REQUEST = 111;

    /**
     * Below API 23 no request is made; a granted camera permission is then already checked in
     * onResume.
     */
    public void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    777);
        }
    }

    /**
     * Request 777 only. Grant opens the camera. A denial or an empty result shows the retry sheet
     * for personal-loan screens, and marks a permanent denial when no rationale should be shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 777) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                if (isPersonalLoanFlow) {
                    openPLRetryBottomSheet();

                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {
                    mPermissionDenied = true;
                }
            }
        }
    }

    /**
     * Shown only if not already visible, so repeated denials or resumes do not stack sheets.
     */
    private void openPLRetryBottomSheet() {
        if (bottomSheetCameraError == null)
            bottomSheetCameraError = new PLBottomSheetError(true);
        if (!bottomSheetCameraError.isVisible()) {
            Bundle args = new Bundle();
            args.putBoolean(IS_FROM_CAMERA, true);
            bottomSheetCameraError.show(getSupportFragmentManager(), "Data");
        }
    }

    /**
     * Opens this app's details page in system settings. NEW_TASK starts it in its own task, and
     * onResume rechecks the permission on return.
     */
    public void startSettingsActivity() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected boolean showProgressForToken() {
        return false;
    }
}
