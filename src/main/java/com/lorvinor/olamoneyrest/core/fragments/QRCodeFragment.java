/*
 * Scans QR codes with the camera and turns each code into a payee. onStart builds a QR-only
 * BarcodeDetector and CameraSource once. The camera is started when the preview surface is ready
 * and the fragment is visible, after the phone-state and camera permission checks. The detector's
 * processor lets one code through by closing the mReadQRCode gate, cancels the 8-second timeout
 * and sends the code's text to OlaClient. onSuccess and onFailure then post an EventBus event or
 * show a retry dialog that reopens the gate. turnOffQRReading runs on hide, surface loss and
 * onStop, and stops the flash, camera and timer.
 */
package com.lorvinor.olamoneyrest.core.fragments;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.events.MerchantVerifiedEvent;
import com.lorvinor.olamoneyrest.core.events.MerchantVerifiedForP2PEvent;
import com.lorvinor.olamoneyrest.core.events.ShowP2MFragmentEvent;
import com.lorvinor.olamoneyrest.core.events.ShowP2PviaP2MFragmentEvent;
import com.lorvinor.olamoneyrest.models.enums.QRMerchantEnum;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.QRcodeResponse;
import com.lorvinor.olamoneyrest.utils.LollipopAlertDialog;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.PermissionUtil;
import com.lorvinor.olamoneyrest.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;

public class QRCodeFragment extends Fragment implements View.OnClickListener, OlaMoneyCallback {

    private static final String TAG = "QRCodeFragment";
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 8080;
    /**
     * 8e3 is 8000 ms. It is used as both the length and the tick interval of mTimeoutTimer, so
     * onFinish fires once, 8 seconds after each start.
     */
    private static final long QR_TIMEOUT = (long) 8e3;
    /**
     * Built once in onStart and kept across stop and start. It is released and set to null only in
     * onDestroy, so a later onStart rebuilds it.
     */
    private CameraSource mCameraSource;
    private SurfaceView mCameraView;
    private View mBorderLayout;
    private AlertDialog mDialog;
    private ImageButton mFlashButton;
    /**
     * Read out of mCameraSource by reflection after each successful start. It is null when the
     * lookup fails, and toggleFlash then does nothing.
     */
    private Camera mCamera;
    /**
     * Guards startCamera and turnOffQRReading, so the source is started and stopped at most once
     * per cycle.
     */
    private boolean mIsCameraStarted;
    /**
     * Gate for the processor: true lets the next detection through. It is cleared on a detection,
     * a timeout or a failed start, and set again by startCamera and the try-again buttons.
     */
    private boolean mReadQRCode;
    private boolean mIsFlashOn;
    private boolean mIsSurfaceReady;
    private boolean mRequestedPermission;
    /**
     * Starts as true, so a fragment that never receives setUserVisibleHint still starts reading
     * once its surface appears.
     */
    private boolean mIsFragmentVisible = true;
    private AlertDialog mProgressDialog;
    private OlaClient mOlaClient;
    private OMSessionInfo mOMSession;
    private ActivityResultLauncher<String> requestCameraPermissionLauncher;

    public static QRCodeFragment newInstance() {
        return new QRCodeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_qr_code, container, false);
        mCameraView = (SurfaceView) view.findViewById(R.id.camera_view);
        mBorderLayout = view.findViewById(R.id.border_layout);
        mFlashButton = (ImageButton) view.findViewById(R.id.flash_button);
        // The surface callback drives starting and stopping the camera. The layout listener
        // squares the border once it has been measured.
        mCameraView.getHolder().addCallback(surfaceHolderCallback);
        mBorderLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mFlashButton.setOnClickListener(this);
        mOMSession = OMSessionInfo.getInstance();
        mOlaClient = OlaClient.getInstance(requireContext());
        // Registered here, before any surface callback can reach turnOnQRReading, which uses the
        // launcher. On denial, if the rationale may still be shown, the dialog button asks again;
        // otherwise the button opens the settings screen.
        requestCameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) {
                startCamera();
            } else if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showQRFailDialog(R.string.could_not_scan, R.string.no_access_message,
                        getString(R.string.allow_camera),
                        (view1) -> {
                            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                        });
            } else {
                showQRFailDialog(R.string.could_not_scan, R.string.no_access_message,
                        getString(R.string.allow_camera_setting),
                        (view1) -> {
                            PermissionUtil.startSettingsActivity(getContext());
                        });
            }
        });
        mRequestedPermission = false; // reset this.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The detector and source are built only when none exists, such as on the first start or
        // after onDestroy released them. The detector is limited to QR_CODE, so other barcode
        // formats are never reported.
        if (null == mCameraSource) {
            mReadQRCode = true;
            BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(getContext())
                    .setBarcodeFormats(Barcode.QR_CODE)
                    .build();
            barcodeDetector.setProcessor(processor);
            mCameraSource = new CameraSource.Builder(requireContext(),
                    barcodeDetector).setAutoFocusEnabled(true).build();
        }
        // Undoes the GONE that turnOffQRReading(true) sets. A visible SurfaceView can create its
        // surface again, which leads to surfaceCreated.
        if (null != mCameraView) {
            mCameraView.setVisibility(View.VISIBLE);
        }
        // When the surface is already ready, no surfaceCreated call is pending, so reading is
        // restarted here.
        if (mIsSurfaceReady && mIsFragmentVisible) {
            turnOnQRReading();
        }
    }

    /**
     * Overriden to check if the selection got changed.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.mIsFragmentVisible = isVisibleToUser;
        if (isVisibleToUser) {
            Utils.hideKeyboard(getActivity());
            if (null != mCameraView) {
                mCameraView.setVisibility(View.VISIBLE);
            }
        }
        // Reading starts only when the fragment is visible and the surface exists. Every other
        // case turns reading off, and the preview is hidden only if the camera was running.
        if (isVisibleToUser && this.mIsSurfaceReady) {
            turnOnQRReading();
        } else {
            turnOffQRReading(true);
        }
    }

    private void showProgressDialog() {
        // Created lazily once and reused for every later scan.
        if (mProgressDialog == null) {
            mProgressDialog = LollipopAlertDialog.showProgressDialogWithMessage(getContext(), getString(R.string.fetching_qr_details));
        }
        if(!mProgressDialog.isShowing()) mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if(null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Does nothing without the phone state permission; otherwise starts the
     * camera if the camera permission is granted, or requests it.
     */
    private void turnOnQRReading() {
        // Without READ_PHONE_STATE the method returns quietly: the camera is not started and no
        // permission request is made.
        if (!PermissionUtil.isPermissionGranted(getContext(), Manifest.permission.READ_PHONE_STATE)) {
            return;
        }
        if (PermissionUtil.isPermissionGranted(getContext(), Manifest.permission.CAMERA)) {
            startCamera();
        } else {
            // The launcher's result callback in onCreateView starts the camera if permission is
            // granted.
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 8080 is handled. PermissionUtil reads the grant results and reports to
        // mPermissionStatusCallback.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            this.mRequestedPermission = true;
            PermissionUtil.getPermissionResultStatus(getActivity(),
                    Manifest.permission.CAMERA,
                    grantResults, mPermissionStatusCallback);
        }
    }

    private void startCamera() {
        if (mIsCameraStarted) {
            return;
        }
        try {
            // start may throw IOException or a RuntimeException. Either one leaves
            // mIsCameraStarted false and the read gate closed, so no detection is processed.
            mCameraSource.start(mCameraView.getHolder());
            mIsCameraStarted = true;
            // Looked up again on every successful start, so toggleFlash works against the camera
            // of the current run.
            mCamera = getCamera(mCameraSource);
            mReadQRCode = true;
            // Starts the 8-second countdown. If no code is read before it ends, onFinish shows the
            // could-not-scan dialog.
            mTimeoutTimer.start();
            // A permission or failure dialog that is still open is closed now that the preview is
            // running.
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (IOException | RuntimeException e) {
            OlaLog.e(TAG, e.getMessage());
            mReadQRCode = false;
        }
    }

    private void turnOffQRReading(final boolean shouldRemoveCameraFromPreview) {
        // The flash is switched off first, while mCamera still points at the running camera.
        if (mIsFlashOn) {
            toggleFlash();
        }
        if (mIsCameraStarted) {
            if (null != mCameraSource) {
                mCameraSource.stop();
            }
            mIsCameraStarted = false;
            // onStop passes false and keeps the view in place. Hiding the fragment and losing the
            // surface pass true.
            if (shouldRemoveCameraFromPreview) {
                mCameraView.setVisibility(View.GONE);
            }
            mTimeoutTimer.cancel();
        }
    }

    /**
     * Instead of calling unsafe workaround, we find camera with reflection.
     *
     * @param cameraSource cameraSource
     * @return camera
     */
    private Camera getCamera(CameraSource cameraSource) {
        // Walks CameraSource's own declared fields, takes the first one of type Camera and reads
        // it from this instance. It returns null when there is no such field or reading it fails.
        Field[] declaredFields = CameraSource.class.getDeclaredFields();
        for (Field field : declaredFields) {
            if (field.getType() == Camera.class) {
                field.setAccessible(true);
                try {
                    Camera camera = (Camera) field.get(cameraSource);
                    return camera;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Stops at the first Camera-typed field even when reading that field failed.
                break;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // The flash button is the only view that uses this fragment as its click listener.
        toggleFlash();
    }

    private void toggleFlash() {
        if (null != mCamera) {
            try {
                // Torch mode keeps the light on continuously. Any exception from reading or
                // applying the parameters shows the flash-not-supported toast, but only while the
                // fragment is attached.
                Camera.Parameters parameters = mCamera.getParameters();
                if (mIsFlashOn) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mFlashButton.setImageResource(R.drawable.icon_flash_off);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mFlashButton.setImageResource(R.drawable.icon_flash_on);
                }
                mIsFlashOn = !mIsFlashOn;
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.flash_not_supported, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Listen for any QR codes present in the camera view.
     */
    private Detector.Processor<Barcode> processor = new Detector.Processor<Barcode>() {
        @Override
        public void release() {

        }

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            // Called on the detector's processing thread rather than the UI thread, which is why
            // the progress dialog is posted through runOnUiThread.
            final SparseArray<Barcode> barcodes = detections.getDetectedItems();
            // restrict detection to only single QR codes.
            if (barcodes.size() != 0 && mReadQRCode) {
                // The gate closes before the network call, so later frames that still show the
                // code send no more requests until a retry reopens it.
                mReadQRCode = false;
                mTimeoutTimer.cancel();
                if (getActivity() != null) getActivity().runOnUiThread(() -> showProgressDialog());
                mOMSession.tagEvent("Pay scan successful");
                // Only the first detected code's displayValue is sent. The reply comes back
                // through this fragment's onSuccess or onFailure.
                mOlaClient.getMerchantFromQRCode(barcodes.valueAt(0).displayValue, QRCodeFragment.this);
            }
        }
    };
    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder
            .Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Reading starts here only if the fragment is visible; otherwise setUserVisibleHint
            // starts it later.
            mIsSurfaceReady = true;
            if (mIsFragmentVisible) {
                turnOnQRReading();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Losing the surface stops the camera, because CameraSource draws into this holder.
            mIsSurfaceReady = false;
            turnOffQRReading(true);
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener is removed at once, so the resize runs only on the first layout pass.
            // Setting the height to the measured width makes the border square: a width of 900 px
            // gives a height of 900 px.
            mBorderLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBorderLayout.getLayoutParams();
            params.height = mBorderLayout.getMeasuredWidth();
            mBorderLayout.setLayoutParams(params);
        }
    };

    @Override
    public void onSuccess(OlaResponse response) {
        // Replies that arrive after the fragment has detached are dropped.
        if (!isAdded()) {
            return;
        }
        // Acts only on responses whose which is 759 and whose data is a QRcodeResponse.
        if (response.which == 759) {
            // close processing dialog
            if (response.data instanceof QRcodeResponse) {
                dismissProgressDialog();
                QRcodeResponse qrcodeBean = (QRcodeResponse) (response.data);

                // An unknown type is tagged and offers the retry dialog, which reopens the gate.
                QRMerchantEnum merchantEnum = QRMerchantEnum.getMerchantEnum(qrcodeBean.type);
                if (merchantEnum != null) {
                    switch (merchantEnum) {

                        // The p2m type posts MerchantVerifiedEvent with the name, the identifier
                        // and the fixed value 100. Every other known type posts
                        // MerchantVerifiedForP2PEvent. After a post the read gate stays closed
                        // until startCamera runs again.
                        case p2mMerchant:
                            // An empty identifier shows a toast and the retry dialog without
                            // posting an event.
                            if (TextUtils.isEmpty(qrcodeBean.merchantIdentifier)) {
                                Utils.showCustomTextToast(getContext(), getString(R.string.something_went_wrong));
                                onFailure(response);
                                return;
                            }
                            mOMSession.tagEvent("Pay Qr code for merchant");
                            EventBus.getDefault()
                                    .post(new MerchantVerifiedEvent(qrcodeBean.name,
                                            qrcodeBean.merchantIdentifier, 100));
                            break;
                        default:
                            // Same rule as the p2m branch: an empty identifier shows a toast and
                            // falls through to the retry dialog.
                            if (TextUtils.isEmpty(qrcodeBean.merchantIdentifier)) {
                                Utils.showCustomTextToast(getContext(), getString(R.string.something_went_wrong));
                                onFailure(response);
                                return;
                            }
                            mOMSession.tagEvent("Pay Qr code for p2p");
                            EventBus.getDefault().post(new MerchantVerifiedForP2PEvent(qrcodeBean.name, qrcodeBean.merchantIdentifier));
                            break;
                    }
                } else {
                    onFailure(response);
                }
            }
        }
    }

    @Override
    public void onFailure(OlaResponse response) {
        if (!isAdded()) {
            return;
        }
        // Server errors, unknown types and empty identifiers all end here. The try-again button
        // reopens the gate and restarts the 8-second timer; the camera keeps running and is not
        // restarted.
        if (response.which == 759) {
            // close processing dialog
            dismissProgressDialog();
            mOMSession.tagEvent("Pay scan successful - invalid");
            showQRFailDialog(R.string.invalid_qr, R.string.invalid_qr_message,
                    getString(R.string.try_again_caps), (view1) -> {
                        mOMSession.tagEvent("Pay qr option - try again clicked");
                        mReadQRCode = true;
                        mTimeoutTimer.start();
                    });
        }
    }

    /**
     * Builds a non-cancelable dialog from resource IDs for the title and message. The mobile and
     * code buttons post navigation events. The last button shows lastCta and runs clickListener
     * after closing the dialog, and an empty lastCta hides that button.
     */
    private void showQRFailDialog(int title, int message, String lastCta, final View.OnClickListener clickListener) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.alert_qr_failure, null, false);
        ((TextView) view.findViewById(R.id.title_text)).setText(title);
        ((TextView) view.findViewById(R.id.message_text)).setText(message);
        view.findViewById(R.id.enter_mobile_button).setOnClickListener(mDialogButtonClickListener);
        view.findViewById(R.id.enter_code_button).setOnClickListener(mDialogButtonClickListener);

        if (TextUtils.isEmpty(lastCta)) {
            view.findViewById(R.id.try_again_button).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.try_again_button)).setText(lastCta);
            view.findViewById(R.id.try_again_button).setOnClickListener(view1 -> {
                mDialog.dismiss();
                if (null != clickListener) {
                    clickListener.onClick(view1);
                }
            });
        }
        // Only one failure dialog is kept: the one already showing is closed before mDialog is
        // replaced.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // Not cancelable, so the back key and outside taps cannot close it; the user has to pick
        // one of its buttons.
        builder.setCancelable(false);
        mDialog = builder.create();
        mDialog.setView(view);
        mDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here also cancels the timeout, if the camera was running, so no timeout dialog
        // appears while the fragment is stopped.
        turnOffQRReading(false);
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The source is released only here. onStop only stops it, so it can start again on the
        // next onStart.
        if (null != mCameraSource) {
            mCameraSource.release();
            mCameraSource = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Permission status callback.
     */
    private final PermissionUtil.IPermissionStatusCallback mPermissionStatusCallback = new PermissionUtil.IPermissionStatusCallback() {
        @Override
        public void isGranted() {
            // Closes the no-access dialog before starting the camera.
            if (null != mDialog && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            startCamera();
        }

        @Override
        public void isDenied() {
            // A plain denial asks for the permission again straight away.
            requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }

        @Override
        public void isBlocked() {
            // A blocked permission can only be changed in settings, so the dialog button opens the
            // settings screen.
            showQRFailDialog(R.string.could_not_scan, R.string.no_access_message,
                    getString(R.string.allow_camera_setting),
                    (view1) -> {
                        PermissionUtil.startSettingsActivity(getContext());
                    });
        }
    };

    /**
     * If nothing found on the QR codes viewport for 8 seconds,
     * prompt to try again.
     */
    private CountDownTimer mTimeoutTimer = new CountDownTimer(QR_TIMEOUT, QR_TIMEOUT) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // When the fragment is not visible the timeout does nothing. Otherwise it closes the
            // gate, so a late detection behind the dialog is ignored.
            if (mIsFragmentVisible) {
                mReadQRCode = false;
                mOMSession.tagEvent("Pay scan timeout");
                if (isAdded()) {
                    showQRFailDialog(R.string.could_not_scan, R.string.scan_interrupt_message,
                            getString(R.string.try_again_caps), (view1) -> {
                                mOMSession.tagEvent("Pay qr option - try again clicked");
                                mReadQRCode = true;
                                mTimeoutTimer.start();
                            });
                }
            }
        }
    };

    private View.OnClickListener mDialogButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only while the dialog is showing, so a tap that arrives after it has closed
            // does nothing.
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                final int id = v.getId();
                if (id == R.id.enter_mobile_button) {
                    mOMSession.tagEvent("Pay qr option - mobile no clicked");
                    EventBus.getDefault().post(new ShowP2PviaP2MFragmentEvent());
                } else if (id == R.id.enter_code_button) {
                    mOMSession.tagEvent("Pay qr option - code clicked");
                    EventBus.getDefault().post(new ShowP2MFragmentEvent());
                }
            }
        }
    };
}
