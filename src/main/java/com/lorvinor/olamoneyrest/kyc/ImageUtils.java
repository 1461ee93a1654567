/*
 * Helpers for KYC image handling: read a MediaStore orientation, turn bitmaps into PNG bytes or
 * JPEG Base64 text, dim or restore a view, and load an image URI downscaled to about 1280 pixels
 * on its longer side. The downscaling path decodes bounds first, then picks a power-of-two sample
 * size through getPowerOfTwoForSampleRatio, then decodes again. getEncoded64ImageStringFromBitmap
 * is an instance method, while the others are static.
 */
package com.lorvinor.olamoneyrest.kyc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Returns the ORIENTATION column in degrees for the first row. A null cursor yields 0, and the
     * cursor is closed in the finally block on every path that opened it.
     */
    public static int getRotationFromMediaStore(final Context context, final Uri imageUri) {

        final String[] columns =
                {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
        final Cursor imageCursor =
                context.getContentResolver().query(imageUri, columns, null, null, null);

        if (imageCursor == null) {
            return 0; // Assume no rotation
        }

        try {
            imageCursor.moveToFirst();
            return imageCursor.getInt(imageCursor.getColumnIndex(columns[1]));
        } finally {
            imageCursor.close();
        }
    }

    /**
     * JPEG at quality 70, Base64 without padding or line breaks, so the text is one line.
     */
    public String getEncoded64ImageStringFromBitmap(final Bitmap bitmap) {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        final byte[] byteFormat = stream.toByteArray();
        return Base64.encodeToString(byteFormat, Base64.NO_PADDING | Base64.NO_WRAP);

    }

    /**
     * Returns null for a null bitmap rather than throwing.
     */
    public static byte[] getImageAsByteArray(final Bitmap image) {

        if (image != null) {
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }

        return null;
    }

    /**
     * Disabled views are drawn at 45% opacity so they look inactive. Enabled views return to full
     * opacity.
     */
    public static void enableView(final View view, final boolean enable) {
        if (view != null) {
            view.setEnabled(enable);

            if (enable) {
                view.setAlpha(1.0f);
            } else {
                view.setAlpha(0.45f);
            }
        }
    }

    /**
     * Returns null when there is no context, when the content resolver denies access, or when the
     * bounds pass finds no image dimensions.
     */
    public static Bitmap getBitmapInAllowedResolution(final Context context, final Uri fileUri) throws IOException {
        if (context == null) return null;

        InputStream input;
        try {
            input = context.getContentResolver().openInputStream(fileUri);
        } catch (SecurityException e) {
            return null;
        }
        final BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight, without allocating pixels. The stream is
        // consumed, so a second stream is opened for the real decode.
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();

        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        final int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth)
                ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // The division is integer, so 4000 / 1280 gives 3, and the ratio becomes 3.0. Sizes up to
        // 1280 keep a ratio of 1.0.
        final double ratio = (originalSize > 1280) ? (originalSize / 1280) : 1.0;

        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Continuing that example, 3.0 gives a sample size of 2, so a 4000x3000 image decodes at
        // 2000x1500.
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        input = context.getContentResolver().openInputStream(fileUri);
        final Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return (bitmap);
    }

    /**
     * Rounds the ratio down to a power of two: 1 gives 1, 3 gives 2, 5 gives 4. A result of 0,
     * from a ratio below 1, becomes 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

}
