/*
 * Static helpers for the wallet screens: phone-number spacing, beneficiary avatars, date and
 * decimal text, density names, navigation-bar size, bundle filling and deep-link checks.
 * Person-to-person avatars come from a device-contacts lookup of the number. They show the
 * contact's photo clipped to a circle, else a circle with the first letter of the name, else a
 * generic icon. Bank beneficiaries get a fixed logo chosen by bank name. The three number
 * formatters share one pipeline: strip separators, drop a leading "+" with the next two
 * characters, reparse as a long, then insert spaces at fixed positions.
 */
package com.lorvinor.olamoney.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lorvinor.olamoney.R;
import com.lorvinor.olamoneyrest.models.Beneficiary;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    /**
     * These constants serve both as column indexes into the contact query's projection and as
     * slots in the returned array. The projection order must therefore stay photo first, name
     * second.
     */
    private static final int CONTACT_PHOTO_URL = 0;
    private static final int CONTACT_NAME = 1;

    public static String formatNumber(final String rawNumber) {
        if (TextUtils.isEmpty(rawNumber)) {
            return "";
        }
        String number = PhoneNumberUtils.stripSeparators(rawNumber);
        // A leading "+" is taken to be followed by a two-digit code, so three characters are
        // dropped: "+441234567890" becomes "1234567890". A bare "+12" leaves an empty string,
        // which parseLong rejects, giving "".
        if (number.startsWith("+")) {
            if (number.length() < 3) {
                return "";
            } else {
                number = number.substring(3);
            }
        }
        try {
            // Reparsing removes leading zeros, so "0123" becomes "123". Anything containing
            // letters, or too large for a long, returns "".
            number = String.valueOf(Long.parseLong(number));
        } catch (final NumberFormatException e) {
            return "";
        }
        int length = number.length();
        // Output length is the digit count plus the spaces: one space for 3 or 4 digits, two for 5
        // or more. Spaces go at indexes 2 and 5, so "1234567890" becomes "12 34 567890" and "123"
        // becomes "12 3".
        if (length > 4) {
            length = length + 2;
        } else if (length > 2) {
            length = length + 1;
        }
        char[] contentNoFormatted = new char[length];
        for (int i = 0, n = 0; i < length; i++) {
            if (i == 2 || i == 5) {
                contentNoFormatted[i] = ' ';
            } else {
                contentNoFormatted[i] = number.charAt(n);
                n++;
            }
        }
        StringBuilder unFormatted = new StringBuilder().append(contentNoFormatted);
        return new String(unFormatted + "");
    }

    /**
     * Uses the same pipeline as formatNumber but puts spaces at indexes 3 and 7, grouping
     * 3-3-rest. For example, "1234567890" becomes "123 456 7890" and "1234" becomes "123 4".
     */
    private static String formatNumberType334(final String rawNumber) {
        if (TextUtils.isEmpty(rawNumber)) {
            return "";
        }
        String number = PhoneNumberUtils.stripSeparators(rawNumber);
        if (number.startsWith("+")) {
            if (number.length() < 3) {
                return "";
            } else {
                number = number.substring(3);
            }
        }

        try {
            number = String.valueOf(Long.parseLong(number));
        } catch (final NumberFormatException e) {
            return "";
        }
        int length = number.length();
        if (length > 6) {
            length = length + 2;
        } else if (length > 3) {
            length = length + 1;
        }
        char[] contentNoFormatted = new char[length];
        for (int i = 0, n = 0; i < length; i++) {
            if (i == 3 || i == 7) {
                contentNoFormatted[i] = ' ';
            } else {
                contentNoFormatted[i] = number.charAt(n);
                n++;
            }
        }
        StringBuilder unFormatted = new StringBuilder().append(contentNoFormatted);
        return new String(unFormatted + "");
    }

    /**
     * Uses the same pipeline, with one space at index 5 once there are more than five digits.
     * "1234567890" becomes "12345 67890", and five or fewer digits come back unspaced.
     */
    private static String formatNumberType55(final String rawNumber) {
        if (TextUtils.isEmpty(rawNumber)) {
            return "";
        }
        String number = PhoneNumberUtils.stripSeparators(rawNumber);
        if (number.startsWith("+")) {
            if (number.length() < 3) {
                return "";
            } else {
                number = number.substring(3);
            }
        }
        try {
            number = String.valueOf(Long.parseLong(number));
        } catch (final NumberFormatException e) {
            return "";
        }
        int length = number.length();
        if (length > 5) {
            length = length + 1;
        }
        char[] contentNoFormatted = new char[length];
        for (int i = 0, n = 0; i < length; i++) {
            if (i == 5) {
                contentNoFormatted[i] = ' ';
            } else {
                contentNoFormatted[i] = number.charAt(n);
                n++;
            }
        }
        StringBuilder unFormatted = new StringBuilder().append(contentNoFormatted);
        return new String(unFormatted + "");
    }

    /**
     * Returns a photoSize-square bitmap of the image at the URI, stretched to the square without
     * keeping its aspect ratio and clipped to a circle. It returns null for empty data, a null
     * context, an unreadable stream or image, or a SecurityException or IOException. photoSize is
     * truncated to whole pixels (47.9 gives 47) and must be at least 1, since createBitmap rejects
     * a zero or negative size.
     */
    private static Bitmap loadContactPhotoThumbnail(Context context, String photoData, float photoSize) {
        if (TextUtils.isEmpty(photoData) || context == null) {
            return null;
        }
        // Loads a photo for a given photo URI.
        Bitmap bitmap;
        int photoSizeInt = (int) photoSize;
        final Uri uri = Uri.parse(photoData);
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            final Bitmap fullSizeBitmap = BitmapFactory.decodeStream(inputStream, null, null);
            // Creates a bitmap for the small picture.
            bitmap = Bitmap.createBitmap(photoSizeInt, photoSizeInt, Bitmap.Config.ARGB_8888);
            if (inputStream != null && fullSizeBitmap != null && bitmap != null) {
                final Canvas canvas = new Canvas(bitmap);
                Path path = new Path();
                // For photoSize 48 the circle is centred at (23.5, 23.5) with radius 24.
                path.addCircle((photoSize - 1) / 2, (photoSize - 1) / 2, photoSize / 2, Path.Direction.CCW);
                canvas.clipPath(path);
                canvas.drawBitmap(fullSizeBitmap, new Rect(0, 0, fullSizeBitmap.getWidth(), fullSizeBitmap.getHeight()),
                        new Rect(0, 0, photoSizeInt, photoSizeInt), null);
            } else {
                return null;
            }
        } catch (final SecurityException | IOException e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Draws the thumbnail_substitute drawable stretched over a square of contentPhotoSize pixels,
     * then the single character in white. The character is centred horizontally with its baseline
     * two thirds down, so size 90 puts the baseline at y 60. If the drawable is missing, only the
     * letter on a transparent bitmap remains.
     */
    private static BitmapDrawable getPhotoSubstituteWithText(Context context, char mText,
                                                             float contentPhotoSize, float fontSize) {
        Drawable circleBg = ContextCompat.getDrawable(context, R.drawable.thumbnail_substitute);
        int photoSizeInt = (int) contentPhotoSize;
        final Bitmap output = Bitmap.createBitmap(photoSizeInt, photoSizeInt, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        if (circleBg != null) {
            circleBg.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            circleBg.draw(canvas);
        }
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(mText), contentPhotoSize / 2, contentPhotoSize * 2 / 3, textPaint);
        return new BitmapDrawable(context.getResources(), output);
    }


    /**
     * Matches phone rows whose normalized number contains the given number anywhere (LIKE
     * %number%) and whose contact has a phone number. A photo URI and name are filled in only when
     * exactly one row matches; no match or several matches give an array of two nulls. Any
     * exception gives null, and the cursor is closed in every case.
     */
    private static String[] getNameAndPhotoForNumber(Context context, String number) {
        String[] nameAndPhotoArray = null;
        Cursor neededCursor = null;
        try {
            String hasPhoneNumberSelection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " > ?";
            String[] selectionArgs = new String[]{"%" + number + "%", "0"};
            neededCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " LIKE ? AND " + hasPhoneNumberSelection, selectionArgs, null);

            nameAndPhotoArray = new String[2];
            if (neededCursor != null) {
                if (neededCursor.moveToFirst() && !neededCursor.isAfterLast()) {
                    if (neededCursor.getCount() == 1) {
                        nameAndPhotoArray[CONTACT_PHOTO_URL] = neededCursor.getString(CONTACT_PHOTO_URL);
                        nameAndPhotoArray[CONTACT_NAME] = neededCursor.getString(CONTACT_NAME);
                    }
                }
            }

        } catch (Exception ex) {
            return null;
        } finally {
            if (neededCursor != null) {
                neededCursor.close();
            }
        }
        return nameAndPhotoArray;
    }


    /**
     * Unpacks the beneficiary's type, bank name, account name and number into the overload below.
     */
    public static void setBeneficiaryImage(Context context, Beneficiary beneficiary,
                                           ImageView imageView, float contentPhotoSize,
                                           float fontSize) {
        setBeneficiaryImage(context, beneficiary.type, beneficiary.getBankName(), beneficiary.getAccountName(),
                beneficiary.getBeneficiaryNumber(), imageView, contentPhotoSize, fontSize);
    }

    public static void setBeneficiaryImage(Context context, String type, String bankName,
                                           String accountName, String beneficiaryNumber,
                                           ImageView imageView, float contentPhotoSize, float fontSize) {
        // A null context returns before the view is touched. A type other than "p2bank" or "p2p",
        // compared case-sensitively, also leaves the view unchanged.
        if (context == null) {
            return;
        }
        if ("p2bank".equals(type)) {
            // Bank names match case-insensitively against six known names. Anything else,
            // including null, gets the default logo.
            if ("AXIS".equalsIgnoreCase(bankName)) {
                imageView.setImageResource(com.lorvinor.olamoneyrest.R.drawable.axis_small);
            } else if ("CANARA".equalsIgnoreCase(bankName)) {
                imageView.setImageResource(com.lorvinor.olamoneyrest.R.drawable.canara_small);
            } else if ("HDFC".equalsIgnoreCase(bankName)) {
                imageView.setImageResource(com.lorvinor.olamoneyrest.R.drawable.hdfc_small);
            } else if ("ICICI".equalsIgnoreCase(bankName)) {
                imageView.setImageResource(com.lorvinor.olamoneyrest.R.drawable.icici_small);
            } else if ("SBI".equalsIgnoreCase(bankName)) {
                imageView.setImageResource(com.lorvinor.olamoneyrest.R.drawable.sbi_small);
            } else if ("Yes Bank".equalsIgnoreCase(bankName)) {
                imageView.setImageResource(com.lorvinor.olamoneyrest.R.drawable.yes_small);
            } else {
                imageView.setImageResource(com.lorvinor.olamoneyrest.R.drawable.default_small);
            }
        } else if ("p2p".equals(type)) {
            String photoDataString = null;
            String nameString = null;
            String[] contactInfo = getNameAndPhotoForNumber(context, beneficiaryNumber);

            if (contactInfo != null) {
                photoDataString = contactInfo[CONTACT_PHOTO_URL];
            }

            nameString = contactInfo != null ? contactInfo[CONTACT_NAME] : null;
            // A stored account name wins over the contact name, which is used only when the
            // account name is empty.
            if (TextUtils.isEmpty(accountName)) {
                accountName = nameString;
            }
            if (TextUtils.isEmpty(photoDataString)) {
                if (TextUtils.isEmpty(accountName)) {
                    imageView.setImageResource(R.drawable.icon_new_contact);
                } else {
                    // The letter is the first character exactly as stored, without upper-casing,
                    // so "account" shows "a".
                    BitmapDrawable iconNewContactDrawable = getPhotoSubstituteWithText(context, accountName.charAt(0), contentPhotoSize, fontSize);
                    imageView.setImageDrawable(iconNewContactDrawable);
                }
            } else {
                // A photo URI that fails to load falls back to the same letter-or-icon choice as
                // having no photo at all.
                Bitmap photoBitmap = loadContactPhotoThumbnail(context, photoDataString, contentPhotoSize);
                if (photoBitmap != null) {
                    imageView.setImageBitmap(photoBitmap);
                } else {
                    if (TextUtils.isEmpty(accountName)) {
                        imageView.setImageResource(R.drawable.icon_new_contact);
                    } else {
                        BitmapDrawable iconNewContactDrawable = getPhotoSubstituteWithText(context, accountName.charAt(0), contentPhotoSize, fontSize);
                        imageView.setImageDrawable(iconNewContactDrawable);
                    }
                }
            }
        }
    }

    public static String getFormattedDate(final long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Gives the full month name, a two-digit day and a four-digit year in US English, using
        // the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
        return dateFormat.format(calendar.getTime());
    }

    static String formatDecimal(double number) {
        // Drops trailing fraction zeros and keeps at most two decimals, rounding half-even by
        // default, with no grouping. For example, 3.0 gives "3", 12.5 gives "12.5" and 1234.5
        // gives "1234.5".
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        return decimalFormat.format(number);
    }

    static String getDeviceDpi(Context context) {
        // default is hdpi
        String dpi = "hdpi";
        // Only the six exact bucket densities are recognised; any other value, such as 420 or 213,
        // falls back to "hdpi".
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case 120:
                dpi = "ldpi";
                break;

            case 160:
                dpi = "mdpi";
                break;

            case 240:
                dpi = "hdpi";
                break;

            case 320:
                dpi = "xhdpi";
                break;

            case 480:
                dpi = "xxhdpi";
                break;

            case 640:
                dpi = "xxxhdpi";
                break;
        }

        return dpi;
    }

    /**
     * The bar size is the real display size minus the area the app can use; a real 1080x2400 with
     * a usable 1080x2274 gives (0, 126). Without a window manager both sizes are (0,0), so the
     * result is (0,0).
     */
    static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // landscape
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }
        // portrait
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(realScreenSize.x - appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // nav bar doesnt exist
        return new Point();
    }

    private static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        Point size = new Point();
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
            display.getSize(size);
        }
        return size;
    }

    private static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        Point size = new Point();
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
            display.getRealSize(size);
        }
        return size;
    }

    /**
     * A null bundle is returned as null without error; otherwise the same bundle comes back with
     * the string added.
     */
    public static Bundle appendToBundle(Bundle bundle, String key, String value) {
        if (bundle != null)
            bundle.putString(key, value);
        return bundle;
    }

    /**
     * Returns true only when the scheme is exactly "https" and the host is one of three fixed
     * hosts, compared case-sensitively. A URI without a host returns false.
     */
    public static boolean isBranchUri(final Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();

        return "https".equals(scheme) && ("wallet.links.example".equals(host) || "wallet-alternate.links.example".equals(host) || "branch.wallet.example".equals(host));

    }

}
