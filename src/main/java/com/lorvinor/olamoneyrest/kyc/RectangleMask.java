/*
 * A camera overlay view that dims the screen and leaves a clear rounded window for a card, in
 * landscape or portrait, or draws a selfie mask drawable in the FREE mode. Header text can be
 * placed above the frame. getBitmapInFrame crops a captured photo to the same window.
 * onSizeChanged computes the window rectangles and the header baseline from the current
 * orientation. setHeaderText and getBitmapInFrame then depend on those values, so they must run
 * after the view has been sized. Mapping view coordinates onto the photo assumes the view spans
 * the full device display size.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.lorvinor.olamoneyrest.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RectangleMask extends View {

    /**
     * Compile-time check that orientation arguments are one of the three constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LANDSCAPE, PORTRAIT, FREE})
    public @interface ORIENTATION {}

    public static final int LANDSCAPE = 0;
    public static final int PORTRAIT = 1;
    public static final int FREE = 2;

    private float mDensity;
    private Paint mPaint;
    /**
     * Outer rounded rectangle, filled white to form the frame border.
     */
    private RectF mRectBound;
    /**
     * Inner rectangle, inset 1dp on each side. It is cleared to show the camera preview and is
     * also the crop area in getBitmapInFrame.
     */
    private RectF mRectTrans;
    /**
     * Display size in pixels, used as the scale reference between the view and the captured photo.
     */
    private float mDeviceWidth;
    private float mDeviceHeight;
    private float mRadius;
    private @ORIENTATION int mOrientation;
    private PorterDuffXfermode mClearMode;
    private Drawable mSelfieMask;

    private String mHeaderText;
    private StaticLayout mStaticLayout;
    /**
     * Y position where the bottom of the header text sits. It is set in onSizeChanged for each
     * orientation.
     */
    private float mHeaderTextBaseY;
    private float mHeaderTextTop;
    private float mHeaderTextLeft;

    Typeface typeface;

    public RectangleMask(final Context context) {
        super(context);

        init(context);
    }

    public RectangleMask(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public RectangleMask(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * All three constructors share this setup. Portrait is the default until setOrientation is
     * called.
     */
    private void init(final Context context) {
        typeface = ResourcesCompat.getFont(context, R.font.gentona_medium);
        mDensity = context.getResources().getDisplayMetrics().density;
        mDeviceWidth = context.getResources().getDisplayMetrics().widthPixels;
        mDeviceHeight = context.getResources().getDisplayMetrics().heightPixels;

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mOrientation = PORTRAIT;

        mClearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        // Drawing into an offscreen software layer lets the CLEAR mode erase the dim already drawn
        // in this view, so the inner window shows what lies behind it.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOrientation == LANDSCAPE) {
            // The frame spans the width minus 16dp on each side, at a 3:2 ratio, and is centred
            // vertically. At density 3 and w=1080, this gives 984x656, with a left edge at 48.
            final int width = w - (int) (32 * mDensity);
            final int height = width * 2/3;
            final int marginLeft = (int) (16 * mDensity);
            final int top = (h - height) / 2;
            // The landscape header text ends 12dp above the frame.
            mHeaderTextBaseY = top - (12 * mDensity);
            final int border = (int) mDensity;

            mRectBound = new RectF(marginLeft, top, marginLeft + width, top + height);
            mRectTrans = new RectF(marginLeft + border,
                    top + border,
                    marginLeft + width - border,
                    top + height - border);
        } else if (mOrientation == PORTRAIT){
            // The frame leaves 56dp above and below it, at a 5:9 width-to-height ratio, and is
            // centred horizontally. At density 3, h=1920 and w=1080, this gives 880x1584 at left
            // 100, top 168.
            final int height = (int) (h - (112 * mDensity));
            final int width = height * 5/9;
            final int left = (w - width) / 2;
            final int top = (int) (56 * mDensity);

            // In portrait, the text sits near the bottom of the view, 7dp above the edge.
            mHeaderTextBaseY = h - (7 * mDensity);
            final int border = (int) mDensity;

            mRectBound = new RectF(left, top, left + width, top + height);
            mRectTrans = new RectF(left + border,
                    top + border,
                    left + width - border,
                    top + height - border);
        } else {
            // FREE mode draws the selfie mask drawable stretched over the whole view instead of
            // computing rectangles.
            mSelfieMask = ContextCompat.getDrawable(getContext(), R.drawable.selfie_mask);
            mSelfieMask.setBounds(0, 0, w, h);

            mHeaderTextBaseY = (int)(70 * mDensity);
        }

        mRadius = mDensity * 4;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mOrientation != FREE) {
            // Dims the whole view to half-transparent black before the frame is drawn.
            canvas.drawARGB(128, 0, 0, 0);
            mPaint.setXfermode(null); // Draw white mask rectangle to canvas
            canvas.drawRoundRect(mRectBound, mRadius, mRadius, mPaint);

            // Clearing must come after the white fill, so that only a 1dp white outline remains
            // around the window.
            mPaint.setXfermode(mClearMode); // Clear transparent rectangle
            canvas.drawRoundRect(mRectTrans, mRadius, mRadius, mPaint);
        } else {
            mSelfieMask.draw(canvas);
        }

        if (mStaticLayout != null) {
            // The translation is left in place, which is harmless because nothing is drawn after
            // it.
            canvas.translate(mHeaderTextLeft, mHeaderTextTop);
            mStaticLayout.draw(canvas);
        }
    }

    /**
     * Expects encoded image bytes, as from a camera capture. The EXIF rotation is applied before
     * cropping so that the window coordinates match the upright image.
     */
    public Bitmap getBitmapInFrame(final byte[] bitmapByteArray) {
        int rotation = 0;
        try {
            final ExifInterface exifInterface = new ExifInterface(new ByteArrayInputStream(bitmapByteArray));
            // EXIF values other than the three plain rotations, such as mirrored ones, keep a
            // rotation of 0.
            final int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // selfie frame gets an extra half turn
        if (mOrientation == FREE) rotation += 180;
        Bitmap rotatedBitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length);

        // Create matrix for rotation
        Matrix matrix = new Matrix();
        // The last argument of createBitmap enables filtering, which smooths the rotated pixels.
        matrix.postRotate(rotation);

        // Rotate Bitmap to correct orientation
        rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);

        // Scale factors between device and bitmap
        float scaleW = mDeviceWidth/rotatedBitmap.getWidth();
        // These scales are device pixels per photo pixel, so dividing view coordinates by them
        // gives photo coordinates. With a 1080-wide display and a 2160-wide photo, scaleW is 0.5,
        // so a window left edge of 100 maps to 200.
        float scaleH = mDeviceHeight/rotatedBitmap.getHeight();

        // A selfie keeps the full photo width and the top portion matching the view's height.
        if (mOrientation == FREE ) return Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), (int)(getHeight()/scaleH));

        return Bitmap.createBitmap(rotatedBitmap,
                (int) (mRectTrans.left / scaleW),
                (int) (mRectTrans.top / scaleH),
                (int) ((mRectTrans.right - mRectTrans.left) / scaleW),
                (int) ((mRectTrans.bottom - mRectTrans.top) / scaleH));
    }

    /**
     * Call this after the view has been sized, because the placement uses mHeaderTextBaseY. yCord
     * and marginText choose between the caller's margin and a default margin.
     */
    public void setHeaderText(final String headerText, final int yCord, final int marginText) {
        mHeaderText = headerText;

        setHeaderTextBound(yCord, marginText);
        invalidate();
    }

    /**
     * requestLayout asks for a new layout pass. The rectangles are only recomputed when
     * onSizeChanged runs.
     */
    public void setOrientation(@ORIENTATION final int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    public @ORIENTATION int getOrientation() {
        return mOrientation;
    }

    private void setHeaderTextBound(final int yCord, final int marginText) {
        final TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(getResources().getDimension(R.dimen.header_text_size));

        // The first layout is only measured for its height, using a width that depends on yCord.
        int textWidth = (int) mDeviceWidth - 2 * (yCord > mHeaderTextBaseY ? marginText
                : (int) getResources().getDimension(R.dimen.recents_layout_margin));
        StaticLayout textLayout = getStaticLayout(mHeaderText, textPaint, textWidth);

        // The top is the baseline minus the text height, so the text block ends at
        // mHeaderTextBaseY.
        mHeaderTextTop = mHeaderTextBaseY - textLayout.getHeight();
        if (yCord > mHeaderTextTop) {
            mHeaderTextLeft = marginText + getResources().getDimension(R.dimen.button_corner_radius);
        } else {
            mHeaderTextLeft = (int) getResources().getDimension(R.dimen.recents_layout_margin);
        }

        // The final layout is centred, with equal margins on both sides of the display width,
        // starting at mHeaderTextLeft.
        textWidth = (int) mDeviceWidth - 2 * (int) mHeaderTextLeft;
        mStaticLayout = getStaticLayout(mHeaderText, textPaint, textWidth);
    }

    private StaticLayout getStaticLayout(final String text, final TextPaint textPaint, final int width) {
        // StaticLayout.Builder is used from API 23 onward. The older constructor, with line
        // spacing 1.0, no extra spacing and no padding, covers earlier versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER)
                    .build();
        } else {
            return new StaticLayout(text, textPaint, width,
                    Layout.Alignment.ALIGN_CENTER, 1.0f,
                    0.0f, false);
        }
    }
}
