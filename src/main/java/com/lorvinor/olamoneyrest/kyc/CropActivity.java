/*
 * Shows the picture for one capture step with a crop hint, prepares the image off the main thread,
 * and then lets the user move on to review. onCreate reads a JSON array of CaptureRequest and a
 * packed step number from the intent, and picks the capture attributes for that step. A background
 * thread scales the image at the step's URI to the allowed resolution, saves it as a PNG in
 * internal storage and points mImageUri at the new file. Both buttons stay disabled until that
 * thread finishes. Cancel stores the current URI for the step in the intent and opens
 * ReviewActivity with the same extras.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.BaseOMActivity;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;

import java.io.File;
import java.io.IOException;

public class CropActivity extends BaseOMActivity {
    private static final String TAG = "CropActivity";

    /**
     * Starts as the URI read from the intent. After a successful resize it points to the saved PNG
     * file.
     */
    private Uri mImageUri;
    /**
     * Step index within the current stage, taken from the units digit of the step extra, so 0 to
     * 9.
     */
    private int mCurrentStep;
    private TextView mCancelButton;
    private TextView mCropButton;
    private ProgressBar mProgressBar;
    /**
     * Number of capture steps in the current stage, passed on when the URI is stored.
     */
    private int mCurrentStageStepCount;

    /**
     * Runs on its own thread, so all view changes are posted back with runOnUiThread.
     */
    private final Runnable mBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A null bitmap is treated like an I/O failure, and mImageUri keeps the original
                // URI.
                final Bitmap resizedBitmap = ImageUtils.getBitmapInAllowedResolution(CropActivity.this, mImageUri);

                if(resizedBitmap == null){
                    throw new IOException("Unable to load image");
                }

                final File file = FileUtil.saveBitmapToInternalStorage(getBaseContext(), FileUtil.generateRandomFileName() + ".png", resizedBitmap);
                mImageUri = Uri.fromFile(file);

                runOnUiThread(CropActivity.this::enableButtons);
            } catch (IOException e) {
                // On failure too, the buttons are enabled and the progress bar is hidden.
                runOnUiThread(CropActivity.this::enableButtons);
            }
        }
    };

    @Override
    protected void applyTheme() {
        // Picks the theme by the session's app name, and any name other than CabsAPP gets the
        // second theme.
        if ("CabsAPP".equals(OMSessionInfo.getInstance().getAppName())) {
            setTheme(R.style.OlaMoneyTheme_TransparentStatus);
        } else {
            setTheme(R.style.OlaMoneyAppTheme_TransparentStatus);
        }
    }

    public static void startPictureActivity(Context context, Bundle args) {

        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        // Without a non-empty data extra nothing is set up, and the buttons get no listeners.
        if (getIntent() != null && getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("data"))) {
            final CaptureRequest[] requests = new Gson().fromJson(getIntent().getExtras().getString("data"), CaptureRequest[].class);
            int step = getIntent().getIntExtra("step", 0);
            // The step extra packs the stage index (tens) and the step within the stage (units)
            mCurrentStep = step % 10;
            // For example, step 12 gives stage 1 and step 2. Both indices must fall inside the
            // parsed arrays, or the lookups throw.
            int stageIndex = step / 10;
            final ImageCaptureAttributes captureAttributes = requests[stageIndex].imageCaptureAttributes[mCurrentStep];
            mCurrentStageStepCount = requests[stageIndex].imageCaptureAttributes.length;
            final String imageUri = FileUtil.getUriAtStep(getIntent(), mCurrentStep);

            final TextView hintView = findViewById(R.id.crop_hint);
            mCancelButton = findViewById(R.id.cta_btn_grey);
            mCropButton = findViewById(R.id.cta_btn_green);
            mProgressBar = findViewById(R.id.progress_bar);

            hintView.setText(captureAttributes.cropData.cropHeader);

            mCancelButton.setText(R.string.cancel_dialog);
            mCancelButton.setTextColor(ContextCompat.getColor(this, R.color.txn_history_selected_text));
            mCancelButton.setEnabled(false);

            mCropButton.setText(R.string.crop);
            mCropButton.setEnabled(false);

            // With an empty URI the buttons stay disabled and no worker thread starts.
            if (!TextUtils.isEmpty(imageUri)) {
                mImageUri = Uri.parse(imageUri);
                mCancelButton.setOnClickListener(view -> startReview());
                mCropButton.setOnClickListener(view -> mCropButton.setEnabled(false));
                // The worker starts only after both listeners are set, and the buttons become
                // usable only once it has finished.
                new Thread(mBitmapRunnable).start();
            }
        }
    }

    @Override
    protected boolean showProgressForToken() {
        return false;
    }

    private void startReview() {
        // Stores the current, possibly resized, URI for this step in the intent before its extras
        // are handed to ReviewActivity.
        FileUtil.addUriToList(getIntent(), mImageUri.toString(), mCurrentStep, mCurrentStageStepCount);
        ReviewActivity.start(this, getIntent().getExtras(), false, false);
    }

    private void enableButtons() {
        mCancelButton.setEnabled(true);
        mCropButton.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
    }
}
