/*
 * Turns server data and raw values into the text, images and navigation the wallet screens show.
 * Styled text goes from getStyledString into two private methods that call each other to walk
 * nested style markup, and each tag's attribute text goes to setSpan. Server-driven buttons,
 * interceptions and interruptions end in one of the handleUrlWithType overloads. These route by a
 * case-insensitive action type to the deep link handler, the in-app web screen, an external
 * viewer, an API call or a further bottom sheet. Transaction rows are bound by two near-identical
 * paths that share one set of colouring and split-text rules. The notification helper takes its
 * ids from one process-wide atomic counter.
 */
package com.lorvinor.olamoneyrest.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinor.olamoney.activities.RazorpayPaymentActivity;
import com.lorvinor.olamoneyrest.R;
import com.lorvinor.olamoneyrest.core.activities.KYCActivity;
import com.lorvinor.olamoneyrest.core.activities.OMPostpaidActivity;
import com.lorvinor.olamoneyrest.core.activities.OlaMoneyActivity;
import com.lorvinor.olamoneyrest.core.activities.TwoFactorFromCabsActivity;
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient;
import com.lorvinor.olamoneyrest.core.endpoints.callbacks.OlaMoneyCallback;
import com.lorvinor.olamoneyrest.core.facilitators.ApiCallback;
import com.lorvinor.olamoneyrest.core.viewmodel.StyledStringViewModel;
import com.lorvinor.olamoneyrest.core.widgets.ClickableNoUnderlineURLSpan;
import com.lorvinor.olamoneyrest.core.widgets.ProgressButton;
import com.lorvinor.olamoneyrest.kyc.CommonUtils;
import com.lorvinor.olamoneyrest.models.BottomSheetMessage;
import com.lorvinor.olamoneyrest.models.BottomSheetViewBuilder;
import com.lorvinor.olamoneyrest.models.InterceptionDetail;
import com.lorvinor.olamoneyrest.models.Interruption;
import com.lorvinor.olamoneyrest.models.InterruptionStatus;
import com.lorvinor.olamoneyrest.models.KeyValuePair;
import com.lorvinor.olamoneyrest.models.NetworkAction;
import com.lorvinor.olamoneyrest.models.NetworkButton;
import com.lorvinor.olamoneyrest.models.OMTransaction;
import com.lorvinor.olamoneyrest.models.PaymentInstrument;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.Transaction;
import com.lorvinor.olamoneyrest.models.UserDetails;
import com.lorvinor.olamoneyrest.models.enums.RatingTriggerActionEnum;
import com.lorvinor.olamoneyrest.models.responses.CreditBenefits;
import com.lorvinor.olamoneyrest.models.responses.CreditProtectPayment;
import com.lorvinor.olamoneyrest.models.responses.CrossSellProduct;
import com.lorvinor.olamoneyrest.models.responses.OlaResponse;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.RatingDetailResponse;
import com.lorvinor.olamoneyrest.models.responses.StatusResponse;

import in.juspay.services.HyperServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the wallet screens. They cover phone-number and amount formatting,
 * bitmap shaping, inline style-tag parsing, action routing for server-driven buttons, contact
 * lookup, connectivity checks, notifications and SMS sending. Every member is static and the only
 * state held is a counter for notification ids.
 */
public class Utils {

    /**
     * Indices into the two-element array returned by getNameAndPhotoForNumber. They follow the
     * projection order there: photo thumbnail URI at 0, display name at 1.
     */
    public static final int CONTACT_PHOTO_URL = 0;
    public static final int CONTACT_NAME = 1;
    /**
     * Markup delimiters for getStyledString. An opening tag is "<style", then space-separated
     * attributes, then ">", and "</style>" closes it. STYLE_START leaves out the ">", so the
     * attributes sit between it and GREATER_THAN.
     */
    private static final String STYLE_START = "<style";
    private static final String STYLE_END = "</style>";
    private static final String GREATER_THAN = ">";

    /**
     * Draws the placeholder drawable over a square bitmap of imgSize pixels (truncated to int),
     * stretched to the full square by setBounds. The character is then written on top in white,
     * centred horizontally, with its baseline at two thirds of the height. For imgSize 90 the text
     * is anchored at x 45, baseline y 60.
     */
    public static BitmapDrawable getPhotoSubstituteWithText(Context context, char contactChar, float imgSize, float textSize) {
        Drawable placeholder = ContextCompat.getDrawable(context, R.drawable.thumbnail_substitute);

        Bitmap bitmap = Bitmap.createBitmap((int) imgSize,
                (int) imgSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        placeholder.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        placeholder.draw(canvas);

        // Text Color and Text Size
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        // Text Center Align
        canvas.drawText(String.valueOf(contactChar), imgSize / 2, imgSize * 2 / 3, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Normalises a phone number and groups it 5+5. Spaces and hyphens are removed, and a leading
     * "+" is dropped together with the two characters after it. The rest is parsed as a long,
     * which strips leading zeros and rejects anything non-numeric. Example: "+91 98765-43210"
     * becomes "9876543210" and then "98765 43210". Empty input, a "+" string shorter than three
     * characters, or anything that fails to parse gives "".
     */
    public static String formatNumber(String mobileNumber) {
        if (TextUtils.isEmpty(mobileNumber))
            return "";
        mobileNumber = mobileNumber.replace(" ", "");
        mobileNumber = mobileNumber.replace("-", "");

        // The length check stops shorter strings from throwing in substring. A "+" string of
        // exactly three characters leaves nothing after substring(3); that empty text then fails
        // to parse and gives "".
        if (mobileNumber.startsWith("+")) {
            if (mobileNumber.length() < 3)
                return "";
            mobileNumber = mobileNumber.substring(3);
        }

        try {
            // Going through Long also turns "0987654321" into "987654321". A number too long for a
            // long fails the parse and gives "".
            mobileNumber = String.valueOf(Long.parseLong(mobileNumber));
        } catch (NumberFormatException e) {
            return "";
        }
        // One extra slot for the space, needed only when there are more than five digits. Five
        // digits or fewer are returned without a space.
        int finalLength = mobileNumber.length() > 5 ? mobileNumber.length() + 1 : mobileNumber.length();
        char[] numberArray = new char[finalLength];
        // i walks the output and location walks the digits. At i == 5 the space is written and
        // location is stepped back, so the same digit is read on the next pass. For "1234567" this
        // writes digits 1 to 5, a space, then 6 and 7, giving "12345 67".
        for (int i = 0, location = 0; i < finalLength; ++i, ++location) {
            if (i == 5) {
                numberArray[i] = ' ';
                --location;
            } else
                numberArray[i] = mobileNumber.charAt(location);
        }

        return new String(numberArray);
    }

    /**
     * Shows the message and, when maxAllowedTime is positive, hides the view again after that many
     * milliseconds. The pending CountDownTimer is kept in the view's tag, so a second call on the
     * same view cancels the earlier timer before starting its own. Any other object stored in that
     * tag is replaced once a timer is set. A null view or an empty message does nothing.
     */
    public static void showError(TextView errorTextView, String errorMessage, long maxAllowedTime) {
        if (null == errorTextView || TextUtils.isEmpty(errorMessage))
            return;

        Object object = errorTextView.getTag();

        //check to avoid multiple timers getting started over same text view
        if (object instanceof CountDownTimer) {
            ((CountDownTimer) object).cancel(); //reset the tag as it's about to be locked anyway for current error sequence
            errorTextView.setTag(null);
        }

        errorTextView.setText(errorMessage);
        errorTextView.setVisibility(View.VISIBLE);

        // Zero or negative leaves the message visible with no timer. A timer from an earlier call
        // was already cancelled above, so it cannot hide this message.
        if (maxAllowedTime <= 0)
            return;

        // The timer holds the view weakly, so a pending hide does not keep a destroyed screen's
        // view in memory. onFinish skips the work if the view has been collected.
        final WeakReference<TextView> weakReference = new WeakReference<>(errorTextView);
        // onTick is empty, so only the finish callback matters. Using the total as the interval
        // keeps the timer from waking in between.
        CountDownTimer timer = new CountDownTimer(maxAllowedTime, maxAllowedTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Don't care
            }

            @Override
            public void onFinish() {
                // Clearing the tag tells the next showError call that there is no live timer to
                // cancel.
                if (null != weakReference.get()) {
                    weakReference.get().setTag(null);
                    weakReference.get().setVisibility(View.GONE);
                }
            }
        };
        errorTextView.setTag(timer);
        timer.start();
    }

    /**
     * Formats the time until futureTime as hours and zero-padded minutes, rounding the minutes up,
     * or returns null once that moment has passed. Example: 1 h 20 min 30 s left gives hours 1 and
     * minutes 20, bumped to 21, so "1:21". 2 h 59 min 10 s left carries into "3:00". Hours are
     * neither padded nor capped.
     */
    public static String getTimeLeft(long futureTime) {
        long currentTime = Calendar.getInstance().getTimeInMillis();

        long timeLeft = futureTime - currentTime;
        if (timeLeft > 0) {
            int hours, minutes;
            hours = (int) (timeLeft / (60 * 60 * 1000));
            // Whole minutes left after removing the full hours, so 0 to 59 before the round-up
            // below.
            minutes = (int) ((timeLeft / (60 * 1000)) - (hours * 60));
            // Rounding 59 up would give 60, so that case carries into the hour instead.
            if (minutes == 59) {
                ++hours;
                minutes = 0;
            } else {
                ++minutes;
            }
            String minutesInString = String.valueOf(minutes);
            if (minutesInString.length() == 1)
                minutesInString = "0" + minutesInString;

            return hours + ":" + minutesInString;
        } else
            return null;
    }

    /**
     * Pattern "###.##" prints up to two fraction digits, drops trailing zeros and adds no
     * grouping. 12.5 gives "12.5", 3.0 gives "3" and 2.346 gives "2.35". DecimalFormat uses the
     * default locale's symbols and half-even rounding.
     */
    public static String formatDecimal(double doubleToFormat) {
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        return decimalFormat.format(doubleToFormat);
    }

    /**
     * Same normalisation as formatNumber, but the digits are grouped 3-3-4: "9876543210" becomes
     * "987 654 3210". Invalid or empty input gives "".
     */
    public static String formatNumberType334(String p2pMobileNumber) {
        if (TextUtils.isEmpty(p2pMobileNumber))
            return "";
        p2pMobileNumber = p2pMobileNumber.replace(" ", "");
        p2pMobileNumber = p2pMobileNumber.replace("-", "");

        if (p2pMobileNumber.startsWith("+")) {
            if (p2pMobileNumber.length() < 3)
                return "";
            p2pMobileNumber = p2pMobileNumber.substring(3);
        }

        try {
            p2pMobileNumber = String.valueOf(Long.parseLong(p2pMobileNumber));
        } catch (NumberFormatException e) {
            return "";
        }
        // Two spaces once there are more than six digits, one space for four to six digits, none
        // for three or fewer. "12345" needs six slots and comes out as "123 45".
        int finalLength = p2pMobileNumber.length() > 6 ? p2pMobileNumber.length() + 2 :
                p2pMobileNumber.length() > 3 ? p2pMobileNumber.length() + 1 : p2pMobileNumber.length();
        char[] numberArray = new char[finalLength];
        int location = 0;
        // Output positions 3 and 7 get spaces, and location advances only on digit slots, so the
        // digits stay in order without any step-back.
        for (int i = 0; i < finalLength; ++i) {
            if ((i != 3) && (i != 7))
                numberArray[i] = p2pMobileNumber.charAt(location++);
            else
                numberArray[i] = ' ';
        }

        return new String(numberArray);
    }

    /**
     * Same steps and grouping as formatNumber: a space after the fifth digit, so "9876543210"
     * becomes "98765 43210". Empty or non-numeric input gives "".
     */
    public static String formatNumberType55(String mobileNumber) {
        if (TextUtils.isEmpty(mobileNumber))
            return "";
        mobileNumber = mobileNumber.replace(" ", "");
        mobileNumber = mobileNumber.replace("-", "");

        if (mobileNumber.startsWith("+")) {
            if (mobileNumber.length() < 3)
                return "";
            mobileNumber = mobileNumber.substring(3);
        }

        try {
            mobileNumber = String.valueOf(Long.parseLong(mobileNumber));
        } catch (NumberFormatException e) {
            return "";
        }
        int finalLength = mobileNumber.length() > 5 ? mobileNumber.length() + 1 : mobileNumber.length();
        char[] numberArray = new char[finalLength];
        for (int i = 0, location = 0; i < finalLength; ++i, ++location) {
            if (i == 5) {
                numberArray[i] = ' ';
                --location;
            } else
                numberArray[i] = mobileNumber.charAt(location);
        }

        return new String(numberArray);
    }

    /**
     * @param notInterestedTransaction to extract transaction id from
     * @param defaultTxnId             to be used in case of failure
     * @return Upper case transaction id, or the default id in-case details are not available.
     */
    public static String getDetailsTransactionId(Transaction notInterestedTransaction, String defaultTxnId) {
        // Reads the id from the nested details object, unlike getTransactionId. Locale.ENGLISH
        // keeps the upper-casing independent of the device language.
        return null == notInterestedTransaction || null == notInterestedTransaction.details || TextUtils.isEmpty(notInterestedTransaction.details.transactionId) ?
                defaultTxnId : notInterestedTransaction.details.transactionId.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Returns a new square bitmap of the given diameter with the whole source stretched into it
     * and clipped to a circle; the source's aspect ratio is not kept. A null source or a
     * non-positive diameter returns null. For diameter 100 the circle is centred at 49.5 with
     * radius 50.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, float circleDiameter) {
        if (null == bitmap || circleDiameter <= 0)
            return null;

        Bitmap circleBitmap = Bitmap.createBitmap((int) circleDiameter, (int) circleDiameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Path path = new Path();
        path.addCircle((circleDiameter - 1) / 2, (circleDiameter - 1) / 2, circleDiameter / 2, Path.Direction.CCW);
        canvas.clipPath(path);
        Bitmap sourceBitmap = bitmap;
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new Rect(0, 0, (int) circleDiameter, (int) circleDiameter), null);
        return circleBitmap;
    }

    /**
     * Produces a circular copy of bmp whose side is the radius argument. The source is rescaled to
     * radius by radius when its size differs, an opaque circle is drawn, and the source is
     * composited into it. For radius 64 the circle is centred at (32.7, 32.7) with radius 32.1.
     * bmp must not be null.
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp, float radius) {
        Bitmap sbmp;
        if (bmp.getWidth() != radius || bmp.getHeight() != radius)
            sbmp = Bitmap.createScaledBitmap(bmp, (int) radius, (int) radius, false);
        else
            sbmp = bmp;
        Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
                sbmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // This colour only forms the mask. With SRC_IN below, only the circle's alpha decides
        // which source pixels survive, so the colour itself never shows.
        final int color = Color.parseColor("#BAB399");
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Clears the canvas to fully transparent, so pixels outside the circle stay see-through
        // after compositing.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(sbmp.getWidth() / 2 + 0.7f, sbmp.getHeight() / 2
                + 0.7f, sbmp.getWidth() / 2 + 0.1f, paint);
        // SRC_IN keeps source pixels where the destination circle is opaque and drops the rest,
        // which cuts the source to the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, paint);
        return output;
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value 100 has no effect. The bitmap must
     * not be null.
     */
    public static byte[] convertBitmapToByte(Bitmap profileImageBitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        profileImageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * A null map gives an empty Bundle, not null. Each entry is copied as a String extra, null
     * values included.
     */
    public static Bundle hashmapToBundle(Map<String, String> data) {
        Bundle bundle = new Bundle();

        if (null == data)
            return bundle;

        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        return bundle;
    }

    /**
     * Renders the drawable at its intrinsic size. The drawable must report a positive intrinsic
     * width and height, because createBitmap rejects non-positive sizes. Drawables without an
     * intrinsic size report -1.
     */
    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Formats in the default time zone as a two-digit day, short month name and two-digit year,
     * then a 12-hour clock time with an AM/PM marker. Locale.US keeps the month and marker in
     * English whatever the device language.
     */
    public static String getFormattedTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yy, hh:mm a", Locale.US);
        return formatter.format(calendar.getTime());
    }

    /**
     * @param notInterestedTransaction to extract transaction id from
     * @param defaultTxnId             to be used in case of failure
     * @return Upper case transaction id, or the default id in-case it is not available.
     */
    public static String getTransactionId(Transaction notInterestedTransaction, String defaultTxnId) {
        // Same contract as getDetailsTransactionId, but reads the top-level transactionId instead
        // of the nested details.
        return null == notInterestedTransaction || TextUtils.isEmpty(notInterestedTransaction.transactionId) ?
                defaultTxnId : notInterestedTransaction.transactionId.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Maps densityDpi onto four bucket names that are used as a path segment in icon URLs. Below
     * 200 is "mdpi", 200 to 279 "hdpi", 280 to 399 "xhdpi", and 400 and above "xxhdpi". A 320 dpi
     * screen gets "xhdpi" and a 480 dpi screen gets "xxhdpi".
     */
    public static String getScreenDensityString(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int density = displayMetrics.densityDpi;
        if (density < 200)
            return "mdpi";
        if (density < 280)
            return "hdpi";
        if (density < 400)
            return "xhdpi";
        return "xxhdpi";
    }

    /**
     * Null or empty input is encoded as an empty string, so a missing key or value still produces
     * "key=" and not the text "null". URLEncoder uses form encoding, which turns spaces into "+".
     */
    private static String urlEncodeUTF8(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(TextUtils.isEmpty(s) ? "" : s,
                "UTF-8"
        );
    }

    /**
     * Joins the map as form-encoded key=value pairs separated by "&", in the map's iteration
     * order. {"q": "a b"} becomes "q=a+b", and an empty map gives "".
     */
    public static String urlEncodeUTF8(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            try {
                sb.append(String.format("%s=%s",
                        urlEncodeUTF8(entry.getKey()),
                        urlEncodeUTF8(entry.getValue())
                ));
            } catch (UnsupportedEncodingException e) {
                OlaLog.e("Utils", "UTF-8 encoding not supported", e);
            }

        }
        return sb.toString();
    }

    /**
     * An explicit source wins: a non-empty source yields only {"src": source}. Otherwise every
     * query parameter of the deep link is copied, so a deep link carrying a=1&b=2 gives {a=1,
     * b=2}. With neither, the map is empty.
     */
    public static Map<String, String> getEventAttribute(String mSource, String mDeeplinkData) {
        Map<String, String> attributeMap = new HashMap<>();
        if (TextUtils.isEmpty(mSource)) {
            if (!TextUtils.isEmpty(mDeeplinkData)) {
                fillParams(attributeMap, Uri.parse(mDeeplinkData));
            }
        } else {
            attributeMap.put("src", mSource);
        }
        return attributeMap;
    }

    /**
     * getQueryParameter returns the first decoded value for a key, so a repeated parameter keeps
     * only its first value. Keys already in the map are overwritten.
     */
    public static void fillParams(Map<String, String> attributeMap, Uri deeplinkUri) {
        for (String key : deeplinkUri.getQueryParameterNames()) {
            attributeMap.put(key, deeplinkUri.getQueryParameter(key));
        }
    }

    /**
     * Passes a null plain context, so the caller activity or fragment must be non-null for
     * anything to start.
     */
    public static void startKYCWebViewActivity(Activity callerActivity, Fragment callerFragment, String url, HashMap<String, String> urlAttributes, int requestCode) {
        startKYCWebViewActivity(null, callerActivity, callerFragment, url, urlAttributes, requestCode);
    }

    /**
     * The context comes from the activity first, then the fragment, then the plain context. The
     * launch goes through the fragment first, then the activity, then the plain context. A
     * requestCode above zero starts the screen for a result; otherwise it is a plain start. If a
     * fragment is given but has no context yet, the method returns without starting anything, even
     * when a plain context was passed.
     */
    public static void startKYCWebViewActivity(Context context, Activity callerActivity,
                                               Fragment callerFragment, String url,
                                               HashMap<String, String> urlAttributes, int requestCode) {
        Context contextToUse;
        if (null != callerActivity)
            contextToUse = callerActivity;
        else if (null != callerFragment)
            contextToUse = callerFragment.getContext();
        else
            contextToUse = context;

        if (null == contextToUse)
            return;

        Intent kycActivityIntent = new Intent(contextToUse, KYCActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance of the web screen already in the task is
        // brought forward with the activities above it removed. That instance receives this intent
        // instead of a new copy being stacked.
        kycActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The "url" and "params" extra keys match those of the other web-screen launchers in this
        // class.
        kycActivityIntent.putExtra("url", url);
        kycActivityIntent.putExtra("params", urlAttributes);

        if (null != callerFragment) {
            if (requestCode > 0)
                callerFragment.startActivityForResult(kycActivityIntent, requestCode);
            else
                callerFragment.startActivity(kycActivityIntent);
        } else if (null != callerActivity) {
            if (requestCode > 0)
                callerActivity.startActivityForResult(kycActivityIntent, requestCode);
            else
                callerActivity.startActivity(kycActivityIntent);
        } else
            contextToUse.startActivity(kycActivityIntent);
    }

    /**
     * Builds the same web-screen intent without starting it, leaving the launch and any result
     * handling to the caller. Returns null for a null context.
     */
    public static Intent getOmWebAppActivityIntent(Context context, String url, HashMap<String, String> attributeMap) {
        if (null == context)
            return null;

        Intent kycActivityIntent = new Intent(context, KYCActivity.class);
        kycActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        kycActivityIntent.putExtra("url", url);
        kycActivityIntent.putExtra("params", attributeMap);
        // When the session reports the cabs-app mode, the intent also carries from_navigation_bar
        // set to false.
        if (OMSessionInfo.getInstance().isThisCabsApp()) {
            Bundle extras = new Bundle();
            extras.putBoolean("from_navigation_bar", false);
            kycActivityIntent.putExtras(extras);
        }
        return kycActivityIntent;

    }

    /**
     * Starts the web screen as the root of a fresh task, clearing whatever that task held;
     * NEW_TASK lets this work from a non-activity context. Here "params" carries a String, while
     * the other launchers put a HashMap under the same key.
     */
    public static void startKycActivity(Context callerContext, String url, String attributeMap) {
        Intent kycActivityIntent = new Intent(callerContext, KYCActivity.class);
        kycActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        kycActivityIntent.putExtra("url", url);
        kycActivityIntent.putExtra("params", attributeMap);
        callerContext.startActivity(kycActivityIntent);
    }

    /**
     * Returns null for a null context. Otherwise returns an intent for the two-factor screen, with
     * the user details under "USER_REQUEST_DATA" and the same reuse flags as the web-screen
     * intents.
     */
    public static Intent get2faActivityIntent(Context mContext, UserDetails mUserObject) {
        if (null == mContext)
            return null;

        Intent intent = new Intent(mContext, TwoFactorFromCabsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("USER_REQUEST_DATA", mUserObject);
        return intent;
    }

    /**
     * Rebuilds the TextView's text, swapping each URLSpan for a ClickableNoUnderlineURLSpan that
     * keeps the same URL and calls the given listener. A colour span from tnc_link_color is added
     * over the same range. Text without URLSpans is set back unchanged.
     */
    public static void stripUnderlines(Context context, TextView textView, View.OnClickListener nullSafeClickListener) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // The original span is removed before the replacement is added, so its own click and
            // styling do not also apply to the range.
            s.removeSpan(span);
            ClickableNoUnderlineURLSpan urlSpan =
                    new ClickableNoUnderlineURLSpan(span.getURL(), nullSafeClickListener);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(
                    context, R.color.tnc_link_color));
            s.setSpan(urlSpan, start, end, 0);
            s.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(s);
    }

    /**
     * Converts milliseconds to "mm:ss", truncating partial seconds: 125900 ms is 125 s, which
     * gives "02:05". Minutes are not capped, so 6000000 ms gives "100:00". Zero or negative input
     * gives "00:00".
     */
    public static String getRemainingTimeMinSec(long remainingTime) {
        if (remainingTime > 0) {
            long timeLeft = remainingTime / 1000;
            int minutes = (int) (timeLeft / 60);
            int seconds = (int) (timeLeft % 60);
            String minutesString = minutes > 9 ? String.valueOf(minutes) : "0" + minutes;
            String secondsString = seconds > 9 ? String.valueOf(seconds) : "0" + seconds;
            return minutesString + ":" + secondsString;
        }
        return "00:00";
    }

    /**
     * toggleSoftInput flips the keyboard state, so calling it while the keyboard is already up can
     * hide it instead of showing it.
     */
    public static void showKeyboard(Context context) {
        if (null == context)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager)
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Posted so it runs after the view's pending layout. Focus is requested first because
     * showSoftInput acts on the focused view.
     */
    public static void showKeyboard(View editTextView) {
        if (null == editTextView)
            return;
        editTextView.post(() -> {
            editTextView.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) editTextView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (null != inputMethodManager)
                inputMethodManager.showSoftInput(editTextView, 0);
        });
    }

    /**
     * Does nothing when the activity has no focused view. Otherwise focus is cleared first, then
     * the keyboard is hidden using that view's window token.
     */
    public static void hideKeyboard(Activity activity) {
        if (null == activity) {
            return;
        }
        View currentFocusView = activity.getCurrentFocus();
        if (null != currentFocusView) {
            currentFocusView.clearFocus();
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (null != imm)
                imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }
    }

    /**
     * Builds a month header from the full English month name, a space and the four-digit year, in
     * the default time zone.
     */
    public static String getHeaderForTransaction(long transactionDate) {
        String header;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(transactionDate);
        header = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) +
                " " + calendar.get(Calendar.YEAR);

        return header;
    }

    /**
     * Labels a timestamp against local midnight. At or after today's midnight it gets the today
     * string plus ", hh:mm a". From yesterday's midnight it gets the yesterday string with the
     * same time. Anything older is "dd MMM, hh:mm a" with no label, and future timestamps count as
     * today.
     */
    public static String getFormattedDate(Context context, long timestamp) {
        Calendar calendarTime = Calendar.getInstance();
        SimpleDateFormat formatter;
        String todayString = "";

        // Truncating the current time to midnight gives the lower bound for today.
        calendarTime.set(Calendar.HOUR_OF_DAY, 0);
        calendarTime.set(Calendar.MINUTE, 0);
        calendarTime.set(Calendar.SECOND, 0);
        calendarTime.set(Calendar.MILLISECOND, 0);
        if (timestamp >= calendarTime.getTimeInMillis()) {
            todayString = context.getString(R.string.transaction_today);
            formatter = new SimpleDateFormat(", hh:mm a", Locale.US);
        } else {
            // Calendar is lenient by default, so setting the hour to -24 on a midnight value moves
            // it back to the previous day's midnight, the lower bound for yesterday.
            calendarTime.set(Calendar.HOUR_OF_DAY, -24);

            if (timestamp >= calendarTime.getTimeInMillis()) {
                todayString = context.getString(R.string.transaction_yesterday);
                formatter = new SimpleDateFormat(", hh:mm a", Locale.US);
            } else {
                formatter = new SimpleDateFormat("dd MMM, hh:mm a", Locale.US);
            }

        }

        return todayString + formatter.format(new Date(timestamp));
    }

    /**
     * Without a view model, link attributes become plain URLSpan or LinkSpan objects.
     */
    public static SpannableStringBuilder getStyledString(Context context, String string) {
        return getStyledString(context, string, null);
    }

    /**
     * Empty input gives an empty builder, and text without "<style" is returned unstyled;
     * otherwise the whole string is parsed. Markup is written like <style type='bold'
     * color='#FF0000'>text</style>, with attributes separated by single spaces. Malformed markup
     * throws IllegalArgumentException to the caller.
     */
    public static SpannableStringBuilder getStyledString(Context context, String string, StyledStringViewModel viewModel) {
        if (TextUtils.isEmpty(string)) {
            return new SpannableStringBuilder("");
        }
        if (string.contains(STYLE_START)) {
            return getStyledStringInternal(context, string, 0, string.length(), viewModel);
        } else {
            return new SpannableStringBuilder(string);
        }
    }

    /**
     * Parses string from startIndex up to stopIndex, starting at the first style tag in that
     * range. Text before the tag is copied as is, and the tag's body is appended and spanned.
     * Whatever follows goes to handleSpanForRemainingText, which recurses back here for later
     * tags. Example: "Pay <style type='bold'>100</style> now" yields "Pay 100 now" with a bold
     * span over positions 4 to 7. Recursive calls pass a narrower stopIndex, so nested parsing
     * never reads past its enclosing tag.
     */
    private static SpannableStringBuilder getStyledStringInternal(Context context,
                                                                  String string, int startIndex, int stopIndex,
                                                                  StyledStringViewModel viewModel) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        // Callers pass a startIndex at or before a tag, so this search finds one. Text before it
        // is copied only when the tag is not at the very start of the string.
        int startOfStyleTag = string.indexOf(STYLE_START, startIndex);

        if (startOfStyleTag > 0) {
            spannableStringBuilder.append(string.substring(startIndex, startOfStyleTag));
        }

        // nextIndexOfGreaterThan closes the opening tag, and endOfStyleTag is the first closing
        // tag after it. possibleChildStartIndex is the next opening tag, which may lie inside this
        // tag's body (nesting) or after it (a sibling).
        int nextIndexOfGreaterThan = string.indexOf(GREATER_THAN, startOfStyleTag);
        int endOfStyleTag = string.indexOf(STYLE_END, nextIndexOfGreaterThan);
        int possibleChildStartIndex = string.indexOf(STYLE_START, startOfStyleTag + 1);

        // Rejects an opening tag with no ">", or with its ">" beyond the range, and a tag with no
        // closing tag. It also rejects an opening tag whose ">" comes after the next "<style", an
        // unterminated tag.
        if (nextIndexOfGreaterThan < 0 || nextIndexOfGreaterThan > stopIndex
                || endOfStyleTag < 0
                || ((possibleChildStartIndex > 0) && (nextIndexOfGreaterThan > possibleChildStartIndex))
                || nextIndexOfGreaterThan > endOfStyleTag) {
            throw new IllegalArgumentException("Malformed string");
        }

        // The next opening tag sits before the first closing tag. So this style contains at least
        // one nested style, and the first closing tag belongs to the child, not to this tag.
        if (possibleChildStartIndex >= 0 && endOfStyleTag >= possibleChildStartIndex) {
            if (endOfStyleTag > possibleChildStartIndex) {
                int startOfField = spannableStringBuilder.length();
                // startOfField is taken before the body text, so this tag's span covers its own
                // text, the nested output and the trailing text up to its own closing tag.
                spannableStringBuilder.append(string.substring(nextIndexOfGreaterThan + 1, possibleChildStartIndex));

                // Walk start and end tags in pairs until the end tag matching this style is found
                int nextStartCounter = possibleChildStartIndex;
                int nextEndCounter = endOfStyleTag;
                do {
                    // Each pass moves both markers on by one tag. For "<style A>x<style
                    // B>y</style>z</style>w", the end marker moves from the first closing tag to
                    // the second and the start marker finds no further opening tag. The loop then
                    // stops with the second closing tag as this style's end.
                    nextEndCounter = string.indexOf(STYLE_END, nextEndCounter + STYLE_END.length());
                    nextStartCounter = string.indexOf(STYLE_START, nextStartCounter + STYLE_START.length());
                } while (nextStartCounter >= 0 && nextEndCounter > nextStartCounter);
                if (nextEndCounter < 0) {
                    throw new IllegalArgumentException("Malformed string");
                }
                // The last closing tag before this style's end closes its last nested child. So
                // the recursive range below covers every nested child, siblings included; in the
                // example it is the first closing tag.
                final int startOfNextEndTag = string.lastIndexOf(STYLE_END, nextEndCounter - 1);
                // Parses the nested part on its own; in the example this yields "y" with style B.
                spannableStringBuilder.append(getStyledStringInternal(context, string, possibleChildStartIndex, startOfNextEndTag + STYLE_END.length(), viewModel));
                // Text after the last nested child and before this style's closing tag still
                // belongs to this style; it is "z" in the example.
                spannableStringBuilder.append(string.substring(startOfNextEndTag + STYLE_END.length(), nextEndCounter));
                int endOfField = spannableStringBuilder.length();
                // The span is set after the children are appended, so the outer style overlaps the
                // inner spans and both apply to the nested text. In the example, style A covers
                // "xyz".
                setSpan(context, spannableStringBuilder, string.substring(startOfStyleTag + STYLE_START.length(), nextIndexOfGreaterThan), startOfField, endOfField, viewModel);
                // nextStartCounter is the first opening tag after this style closes; past the range
                // end it counts as -1. It decides whether the trailing text is parsed again.
                handleSpanForRemainingText(context, spannableStringBuilder, string, nextEndCounter + STYLE_END.length(), nextStartCounter >= stopIndex ? -1 : nextStartCounter, stopIndex, viewModel);
            }
        } else {
            // No nested tag inside this body, so the text between ">" and the closing tag is
            // appended and spanned directly.
            int startOfField = spannableStringBuilder.length();
            spannableStringBuilder.append(string.substring(nextIndexOfGreaterThan + 1, endOfStyleTag));
            int endOfField = spannableStringBuilder.length();
            setSpan(context, spannableStringBuilder, string.substring(startOfStyleTag + STYLE_START.length(), nextIndexOfGreaterThan), startOfField, endOfField, viewModel);
            // A later opening tag at or beyond stopIndex is treated as absent, so the tail is
            // copied as plain text up to stopIndex.
            handleSpanForRemainingText(context, spannableStringBuilder, string, endOfStyleTag + STYLE_END.length(), possibleChildStartIndex >= stopIndex ? -1 : possibleChildStartIndex, stopIndex, viewModel);
        }

        return spannableStringBuilder;
    }

    /**
     * Splits the attribute text on single spaces and applies each recognised attribute by its
     * prefix. The leading space after "<style" produces an empty first token, which matches
     * nothing. One type token can carry several styles, so a value containing both bold and
     * underline adds both spans.
     */
    private static void setSpan(Context context, SpannableStringBuilder spannableStringBuilder, String attributeString, int startOfField, int endOfField, StyledStringViewModel viewModel) {
        // The split is on spaces, so an attribute value cannot itself contain a space.
        String[] attributeArray = attributeString.split(" ");
        for (String singleAttribute : attributeArray) {
            // Bold is drawn with the medium font through CustomTypeFaceSpan, not a bold StyleSpan;
            // italic and underline use the standard spans.
            if (singleAttribute.startsWith("type")) {
                if (singleAttribute.contains("bold")) {
                    spannableStringBuilder.setSpan
                            (new CustomTypeFaceSpan("", ResourcesCompat.getFont(context, R.font.roboto_medium)),
                                    startOfField, endOfField, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (singleAttribute.contains("italic")) {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), startOfField, endOfField, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (singleAttribute.contains("underline")) {
                    spannableStringBuilder.setSpan(new UnderlineSpan(), startOfField, endOfField, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (singleAttribute.startsWith("color")) {
                // Drops the seven characters of "color=" plus the opening quote, and the closing
                // quote, so color='#FF0000' yields #FF0000. Color.parseColor throws
                // IllegalArgumentException for a value it cannot read.
                spannableStringBuilder.setSpan(new ForegroundColorSpan
                                (Color.parseColor(singleAttribute.substring(7, singleAttribute.length() - 1))),
                        startOfField, endOfField, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (singleAttribute.startsWith("link")) {
                // "link=" takes six characters before the value and "inLink=" eight, matching the
                // substring offsets. With a view model, both become OMUrlSpan objects feeding the
                // view model's URL LiveData, told apart by the values 1 and 2. Without one, link
                // gives a URLSpan and inLink a LinkSpan.
                if (viewModel == null) {
                    spannableStringBuilder.setSpan(new URLSpan(singleAttribute.substring(6, singleAttribute.length() - 1)),
                            startOfField, endOfField, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder.setSpan(new OMUrlSpan(singleAttribute.substring(6, singleAttribute.length() - 1), viewModel.getUrlLiveData(), 1),
                            startOfField, endOfField, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (singleAttribute.startsWith("inLink")) {
                if (viewModel == null) {
                    spannableStringBuilder.setSpan(new LinkSpan(singleAttribute.substring(8, singleAttribute.length() - 1)),
                            startOfField, endOfField, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder.setSpan(new OMUrlSpan(singleAttribute.substring(8, singleAttribute.length() - 1), viewModel.getUrlLiveData(), 2),
                            startOfField, endOfField, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * With no further tag in range, copies the tail, if any, up to stopIndex. Otherwise it copies
     * the plain text up to the next tag and parses from that tag with the same stopIndex. Together
     * with getStyledStringInternal this recurses once per sibling tag, so three tags in a row nest
     * three calls deep.
     */
    private static void handleSpanForRemainingText(Context context, SpannableStringBuilder spannableStringBuilder, String string, int startIndex, int possibleChildStartIndex, int stopIndex, StyledStringViewModel viewModel) {
        if (possibleChildStartIndex < 0) {
            if (startIndex < stopIndex) {
                spannableStringBuilder.append(string.substring(startIndex, stopIndex));
            }
        } else {
            spannableStringBuilder.append(string.substring(startIndex, possibleChildStartIndex));
            spannableStringBuilder.append(getStyledStringInternal(context, string, possibleChildStartIndex, stopIndex, viewModel));
        }
    }

    /**
     * Binds one transaction row. The icon is loaded from mImagePath/<density bucket>/index.png,
     * with the local icon from getImageResource as placeholder. Colours, amount, time and split
     * text then follow the same rules as handleTransactionDetails and handleSplitTransactions, so
     * a change to those rules has to be made in both places.
     */
    public static void setTransactionView(Context context, ImageView icon, TextView txtHeader, TextView txtTxnAmount, TextView txtTxnTime, TextView txtTxnSplit, OMTransaction omTransaction) {
        int defaultIconResource = getImageResource(omTransaction);
        String imageBasePath = omTransaction.mImagePath + File.separator + Utils.getScreenDensityString(context)
                + File.separator + "index.png";


        RequestOptions requestOptions = RequestOptions
                .placeholderOf(defaultIconResource)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);


        Glide.with(context)
                .asDrawable()
                .load(imageBasePath)
                .apply(requestOptions)
                .fitCenter()
                .into(icon);
        // Cleared for the settlement-style rows below. This also stops the single-split suffix
        // from being added to the time line.
        boolean isShowCurrentHistoryMessage = true;

        // Settlement credits and debits, postpaid-clear credits, PG credits and p2p credits hide
        // the amount and highlight the header. Other credits show the amount in the highlight
        // colour on green_text_background. Everything else shows a dark amount on white.
        if ("settled_credit".equalsIgnoreCase(omTransaction.transactionSubType)
                || "settled_debit".equalsIgnoreCase(omTransaction.transactionSubType)
                || ("PostpaidClear".equalsIgnoreCase(omTransaction.childTransaction) && "credit".equalsIgnoreCase(omTransaction.transactionSubType))
                || ("PG".equalsIgnoreCase(omTransaction.childTransaction) && "credit".equalsIgnoreCase(omTransaction.transactionSubType))
                || "p2pcredit".equalsIgnoreCase(omTransaction.transactionSubType)) {
            isShowCurrentHistoryMessage = false;
            txtTxnAmount.setVisibility(View.GONE);
            txtHeader.setTextColor(ContextCompat.getColor(context, R.color.txn_history_selected_text));
        } else if ("credit".equalsIgnoreCase(omTransaction.transactionType)) {
            txtTxnAmount.setVisibility(View.VISIBLE);
            txtTxnAmount.setTextColor(ContextCompat.getColor(context, R.color.txn_history_selected_text));
            txtTxnAmount.setBackgroundResource(R.drawable.green_text_background);
            txtHeader.setTextColor(ContextCompat.getColor(context, R.color.black_86));
        } else {
            txtTxnAmount.setVisibility(View.VISIBLE);
            txtTxnAmount.setTextColor(ContextCompat.getColor(context, R.color.black_86));
            txtTxnAmount.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            txtHeader.setTextColor(ContextCompat.getColor(context, R.color.black_86));
        }

        // The "+" format is chosen from transactionType alone, so it is set even when the amount
        // view was hidden above. Amounts go through getAmountInFormat, so "250.0" shows as 250 and
        // "99.5" as 99.50.
        txtTxnAmount.setText(context.getString("credit".equalsIgnoreCase(omTransaction.transactionType) ? R.string.plus_rs_format : R.string.rs_format, getAmountInFormat(omTransaction.amount)));
        txtHeader.setText(omTransaction.transactionHeader);
        txtTxnTime.setText(getTimeFromMillis(context, omTransaction.createdAt));
        if (!TextUtils.isEmpty(omTransaction.transactionMessage))
            txtTxnTime.append(" \u2022 " + omTransaction.transactionMessage);
        // More than one split part builds "<header> key (amount) + key (amount) + " and then trims
        // it. A single part is folded into the time line instead. An empty array leaves the split
        // view's visibility as it was.
        if (omTransaction.split != null) {
            if (omTransaction.split.length > 1) {
                txtTxnSplit.setVisibility(View.VISIBLE);
                StringBuilder splitTransactionText = new StringBuilder(Utils.getBreakUpHeaderText(context, omTransaction) + " ");
                for (KeyValuePair pair : omTransaction.split) {
                    splitTransactionText.append(pair.key);
                    splitTransactionText.append(" (");
                    splitTransactionText.append(getAmountInFormat(pair.value));
                    splitTransactionText.append(") + ");
                }
                // Removes the " +" of the final separator, leaving the closing bracket and a
                // trailing space. Parts Wallet 30 and Card 20 give "<header> Wallet (30) + Card
                // (20) ".
                splitTransactionText.replace(splitTransactionText.length() - 3, splitTransactionText.length() - 1, "");
                txtTxnSplit.setText(splitTransactionText.toString());
            } else if (omTransaction.split.length == 1) {
                txtTxnSplit.setVisibility(View.GONE);
                if (TextUtils.isEmpty(omTransaction.transactionMessage) && isShowCurrentHistoryMessage)
                    txtTxnTime.append(" \u2022 " + Utils.getBreakUpHeaderText(context, omTransaction) + " " + omTransaction.split[0].key);
            }
        }
    }

    /**
     * Unlike setTransactionView, only the local drawable from getTransactionResource is loaded,
     * through Glide with disk caching and fitCenter; the remote icon is not requested.
     */
    public static void setTransactionViews(Context context, ImageView icon, TextView txt_header, TextView txt_txn_amount, TextView txt_txn_time, TextView txt_txn_split, OMTransaction omTransaction) {

        int defaultIconResource = getTransactionResource(omTransaction);

        String imageBasePath = omTransaction.mImagePath + File.separator + Utils.getScreenDensityString(context) + File.separator;
        RequestOptions baseRequestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);

        Glide.with(context)
                .load(defaultIconResource)
                .apply(baseRequestOptions.fitCenter())
                .into(icon);

        handleTransactionDetails(context, txt_header, txt_txn_amount, txt_txn_time, txt_txn_split, omTransaction);
    }

    /**
     * Sets row colouring and text with the same rules as setTransactionView. The split text is
     * delegated to handleSplitTransactions with the flag computed here.
     */
    private static void handleTransactionDetails(Context context, TextView txt_header, TextView txt_txn_amount, TextView txt_txn_time, TextView txt_txn_split, OMTransaction omTransaction) {

        boolean isShowCurrentHistoryMessage = true;
        if ("settled_credit".equalsIgnoreCase(omTransaction.transactionSubType)
                || "settled_debit".equalsIgnoreCase(omTransaction.transactionSubType)
                || ("PostpaidClear".equalsIgnoreCase(omTransaction.childTransaction) && "credit".equalsIgnoreCase(omTransaction.transactionSubType))
                || ("PG".equalsIgnoreCase(omTransaction.childTransaction) && "credit".equalsIgnoreCase(omTransaction.transactionSubType))
                || "p2pcredit".equalsIgnoreCase(omTransaction.transactionSubType)) {
            isShowCurrentHistoryMessage = false;
            txt_txn_amount.setVisibility(View.GONE);
            txt_header.setTextColor(ContextCompat.getColor(context, R.color.txn_history_selected_text));
        } else if ("credit".equalsIgnoreCase(omTransaction.transactionType)) {
            txt_txn_amount.setVisibility(View.VISIBLE);
            txt_txn_amount.setTextColor(ContextCompat.getColor(context, R.color.txn_history_selected_text));
            txt_txn_amount.setBackgroundResource(R.drawable.green_text_background);
            txt_header.setTextColor(ContextCompat.getColor(context, R.color.black_86));
        } else {
            txt_txn_amount.setVisibility(View.VISIBLE);
            txt_txn_amount.setTextColor(ContextCompat.getColor(context, R.color.black_86));
            txt_txn_amount.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            txt_header.setTextColor(ContextCompat.getColor(context, R.color.black_86));
        }

        txt_txn_amount.setText(context.getString("credit".equalsIgnoreCase(omTransaction.transactionType) ? R.string.plus_rs_format : R.string.rs_format, getAmountInFormat(omTransaction.amount)));
        txt_header.setText(omTransaction.transactionHeader);
        txt_txn_time.setText(getTimeFromMillis(context, omTransaction.createdAt));
        if (!TextUtils.isEmpty(omTransaction.transactionMessage))
            txt_txn_time.append(" \u2022 " + omTransaction.transactionMessage);

        handleSplitTransactions(context, txt_txn_split, omTransaction, isShowCurrentHistoryMessage, txt_txn_time);
    }

    /**
     * Same split rules as in setTransactionView. Several parts go to the split view joined with "
     * + ", and one part is appended to the time line when no message is shown and the flag allows
     * it. An empty array changes nothing.
     */
    private static void handleSplitTransactions(Context context, TextView txtTxnSplit, OMTransaction omTransaction, boolean isShowCurrentHistoryMessage, TextView txt_txn_time) {

        if (omTransaction.split != null) {
            if (omTransaction.split.length > 1) {
                txtTxnSplit.setVisibility(View.VISIBLE);
                StringBuilder splitTransactionText = new StringBuilder(Utils.getBreakUpHeaderText(context, omTransaction) + " ");
                for (KeyValuePair pair : omTransaction.split) {
                    splitTransactionText.append(pair.key);
                    splitTransactionText.append(" (");
                    splitTransactionText.append(getAmountInFormat(pair.value));
                    splitTransactionText.append(") + ");
                }
                splitTransactionText.replace(splitTransactionText.length() - 3, splitTransactionText.length() - 1, "");
                txtTxnSplit.setText(splitTransactionText.toString());
            } else if (omTransaction.split.length == 1) {
                txtTxnSplit.setVisibility(View.GONE);
                if (TextUtils.isEmpty(omTransaction.transactionMessage) && isShowCurrentHistoryMessage)
                    txt_txn_time.append(" \u2022 " + Utils.getBreakUpHeaderText(context, omTransaction) + " " + omTransaction.split[0].key);
            }
        }
    }

    /**
     * Uses the same today and yesterday boundaries as getFormattedDate, but returns only the
     * label, or "MMM dd" in English for older timestamps, with no clock time.
     */
    private static String getTimeFromMillis(Context context, long timestamp) {
        String timeString;
        Calendar todayCalendar = Calendar.getInstance();

        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);
        if (timestamp >= todayCalendar.getTimeInMillis()) {
            timeString = context.getString(R.string.transaction_today);
        } else {
            todayCalendar.set(Calendar.HOUR_OF_DAY, -24);

            if (timestamp >= todayCalendar.getTimeInMillis()) {
                timeString = context.getString(R.string.transaction_yesterday);
            } else {
                // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the
                // long is formatted without building a Date.
                timeString = new SimpleDateFormat("MMM dd", Locale.US).format(timestamp);
            }

        }

        return timeString;
    }

    /**
     * Picks the prefix for split text. Credits get refunded_to for refund subtypes, cashback_to
     * for cashback and credited_to otherwise, and every non-credit gets paid_by. Type and subtype
     * compare case-insensitively.
     */
    public static String getBreakUpHeaderText(Context context, OMTransaction omTransaction) {
        int stringResource;

        if ("credit".equalsIgnoreCase(omTransaction.transactionType)) {
            if ("refund".equalsIgnoreCase(omTransaction.transactionSubType))
                stringResource = R.string.refunded_to;
            else if ("cashback".equalsIgnoreCase(omTransaction.transactionSubType))
                stringResource = R.string.cashback_to;
            else
                stringResource = R.string.credited_to;
        } else
            stringResource = R.string.paid_by;
        return context.getString(stringResource);
    }

    /**
     * Chooses a local icon; the first match wins. p2p credit or a PG child gives the recharge
     * icon, p2p debit the send-money icon, B2B, settlement or postpaid-clear credit the postpaid
     * icon, Service Payment the bills icon, and cashback the cashback icon. After that, substring
     * checks on the lower-cased comments pick cab, wallet or withdrawal icons, else the fallback.
     * Child-transaction values compare case-sensitively, subtypes case-insensitively.
     */
    public static int getImageResource(OMTransaction omTransaction) {
        String transactionMessage = TextUtils.isEmpty(omTransaction.comments) ? "" : omTransaction.comments.toLowerCase(Locale.US);

        // Null comments become "", so the keyword checks below cannot throw.
        if ("p2pcredit".equalsIgnoreCase(omTransaction.transactionSubType) || "PG".equals(omTransaction.childTransaction))
            return R.drawable.icon_wallet_recharge;
        else if ("p2pdebit".equalsIgnoreCase(omTransaction.transactionSubType))
            return R.drawable.icon_send_money;
        else if ("B2B".equals(omTransaction.childTransaction) || "settled_credit".equalsIgnoreCase(omTransaction.transactionSubType)
                || "settled_debit".equalsIgnoreCase(omTransaction.transactionSubType) || ("PostpaidClear".equalsIgnoreCase(omTransaction.childTransaction)
                && "credit".equalsIgnoreCase(omTransaction.transactionSubType)))
            return R.drawable.icon_postpaid_paid;
        else if ("Service Payment".equals(omTransaction.childTransaction)) {
            return R.drawable.icon_bills;
        } else if ("CASHBACK".equalsIgnoreCase(omTransaction.transactionSubType)) {
            return R.drawable.icon_cashback;
        } else if (transactionMessage.contains("olacabs") || transactionMessage.contains("ola shuttle") || transactionMessage.contains("taxiforsure") || transactionMessage.contains("ola auto"))
            return R.drawable.icon_cab;
        else if (transactionMessage.contains("ola money"))
            return R.drawable.icon_trans_om;
        else if (transactionMessage.contains("icici bank"))
            return R.drawable.icon_withdraw;
        else
            return R.drawable.icon_fallback;
    }

    /**
     * A smaller version of getImageResource in which the bank keyword in the comments is checked
     * first. So a settlement row whose comments mention that bank gets the withdrawal icon here
     * but the postpaid icon there.
     */
    public static int getTransactionResource(OMTransaction omTransaction) {
        String transactionMessage = TextUtils.isEmpty(omTransaction.comments) ? "" : omTransaction.comments.toLowerCase(Locale.US);

        if (transactionMessage.contains("icici bank"))
            return R.drawable.icon_withdraw;
        else if ("B2B".equals(omTransaction.childTransaction) || "settled_credit".equalsIgnoreCase(omTransaction.transactionSubType)
                || "settled_debit".equalsIgnoreCase(omTransaction.transactionSubType) || ("PostpaidClear".equalsIgnoreCase(omTransaction.childTransaction)
                && "credit".equalsIgnoreCase(omTransaction.transactionSubType)))
            return R.drawable.icon_postpaid_paid;
        else if ("CASHBACK".equalsIgnoreCase(omTransaction.transactionSubType))
            return R.drawable.icon_cashback;
        else
            return R.drawable.icon_fallback;
    }

    /**
     * Parses a numeric string and reformats it through the double overload. A non-numeric string
     * such as "NA" is returned unchanged.
     */
    public static String getAmountInFormat(String amountNumber) {
        try {
            amountNumber = getAmountInFormat(Double.parseDouble(amountNumber));
        } catch (NumberFormatException ignored) {
        }

        return amountNumber;
    }

    /**
     * Whole amounts drop the fraction, and others get two decimals: 250.0 gives "250", 99.5 gives
     * "99.50" and 0.5 gives "0.50".
     */
    public static String getAmountInFormat(double amountNumber) {
        return (amountNumber % 1 == 0) ? String.valueOf((int) amountNumber) : formatAmountInTwoDigitDecimals(String.valueOf(amountNumber));
    }

    /**
     * Fades from opaque to transparent over 400 ms. A view animation does not change the view's
     * real alpha, so the view is set to GONE when the animation ends; without that it would
     * reappear.
     */
    public static void fadeOutView(View viewToFade) {
        AlphaAnimation animationToFade = new AlphaAnimation(1.0f, 0);
        animationToFade.setDuration(400);
        animationToFade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewToFade.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        viewToFade.startAnimation(animationToFade);
    }

    public static void fadeInView(final ViewGroup view) {
        fadeInViewWithCallback(view, null);
    }

    /**
     * Fades in over one second. The view is made visible when the animation starts, and the
     * optional callback runs when it ends.
     */
    public static void fadeInViewWithCallback(final ViewGroup view, final AnimationUtil.AnimationCompleteCallback callback) {
        AlphaAnimation animationToFade = new AlphaAnimation(0.0f, 1);
        animationToFade.setDuration(1000);
        animationToFade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (null != callback)
                    callback.animationCompleted();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animationToFade);
    }

    /**
     * Sizes the two pay-sheet buttons side by side when both are visible. The grey button gets
     * half the screen width minus margin_20, and the green container half plus margin_8. On a 1080
     * px screen with margin_20 at 60 px and margin_8 at 24 px, that is 480 and 564 px. The layout
     * params must be RelativeLayout params, as they are cast directly.
     */
    public static void setPaySheetButtonDimensions(Context context, ViewGroup sheetViewGroup) {

        View mCancelButton = sheetViewGroup.findViewById(R.id.cta_btn_grey);
        View mGradientButton = sheetViewGroup.findViewById(R.id.cta_btn_green);
        View mButtonLayout = sheetViewGroup.findViewById(R.id.green_button_container);


        if (mGradientButton != null && mGradientButton.getVisibility() == View.VISIBLE) {
            if (null != mCancelButton) {
                if (mCancelButton.getVisibility() == View.VISIBLE) {
                    int width = context.getResources().getDisplayMetrics().widthPixels;
                    RelativeLayout.LayoutParams cancelButtonLayoutParams = (RelativeLayout.LayoutParams) mCancelButton.getLayoutParams();

                    cancelButtonLayoutParams.width = ((width / 2) - ((int) context.getResources()
                            .getDimension(R.dimen.margin_20)));
                    mCancelButton.setLayoutParams(cancelButtonLayoutParams);

                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mButtonLayout.getLayoutParams();
                    layoutParams.width = ((width / 2) + (int) context.getResources().getDimension(R.dimen.margin_8));
                    mButtonLayout.setLayoutParams(layoutParams);
                }
            }
        }
        // Checked on its own, so a gone green button hides its container whether or not the grey
        // button exists.
        if (mGradientButton != null && mGradientButton.getVisibility() == View.GONE) {
            mButtonLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the status string from the SDK response, first stepping into its "payload" object when
     * hasPayload is set and that key holds an object. {"payload":{"status":"charged"}} gives
     * "charged" with hasPayload true, and "failed" with it false because no top-level status
     * exists. Null input or any missing or non-string field gives "failed".
     */
    public static String getJuspayStatus(JSONObject juspayResponse, boolean hasPayload) {
        if (hasPayload && (juspayResponse != null && juspayResponse.has("payload"))) {
            try {
                juspayResponse = juspayResponse.getJSONObject("payload");
            } catch (JSONException ignored) {
            }
        }
        if (juspayResponse != null && juspayResponse.has("status")) {
            try {
                return juspayResponse.getString("status");
            } catch (JSONException ignored) {
            }
        }
        return "failed";
    }

    /**
     * @param fragmentActivity for JuspaySdk
     * @param clientId         clientId to be used.
     */
    public static void prefetchJuspay(FragmentActivity fragmentActivity, String clientId) {
        // Builds a prefetch request naming the hyperpay service, a payload holding the client id,
        // and a betaAssets flag from the session's debuggable state. An empty client id is
        // replaced by one formatted from string resources. A JSONException is printed, and
        // whatever was built is still passed to HyperServices.preFetch.
        JSONObject prefetchPayload = new JSONObject();
        try {
            prefetchPayload.put("services", new JSONArray().put("in.juspay.hyperpay"));
            final JSONObject preLoadPayloadInner = new JSONObject();
            preLoadPayloadInner.put("clientId",
                    TextUtils.isEmpty(clientId) ?
                            fragmentActivity.getString(R.string.juspay_merchant_key_holder, fragmentActivity.getString(R.string.juspay_merchant_key)) :
                            clientId);
            prefetchPayload.put("payload", preLoadPayloadInner);
            prefetchPayload.put("betaAssets", OMSessionInfo.getInstance().isDebuggable());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HyperServices.preFetch(fragmentActivity, prefetchPayload);
    }

    /**
     * Collapses each run of two or more slashes into one and removes every "@". The run rule also
     * applies to the "//" after a scheme, which becomes a single slash.
     */
    public static String stripUnwantedChars(String url) {
        url = url.replaceAll("/{2,}", "/");
        url = url.replaceAll("@", "");
        return url;
    }

    /**
     * Compares the lower-cased value with five card network names, case-insensitively, and sets
     * the matching small logo. An empty or unknown value leaves the ImageView as it was, so a
     * recycled view can keep an earlier logo.
     */
    public static void setCardImage(String cardInfo, ImageView cardBrandLogo) {

        if (!TextUtils.isEmpty(cardInfo)) {

            cardInfo = cardInfo.toLowerCase(Locale.ENGLISH);

            if ("VISA".toLowerCase(Locale.ENGLISH).equals(cardInfo))
                cardBrandLogo.setImageResource(R.drawable.visa_small_logo);
            else if ("Maestro".toLowerCase(Locale.ENGLISH).equals(cardInfo))
                cardBrandLogo.setImageResource(R.drawable.maestro_small_logo);
            else if ("MasterCard".toLowerCase(Locale.ENGLISH).equals(cardInfo))
                cardBrandLogo.setImageResource(R.drawable.mastercard_small_logo);
            else if ("AMEX".toLowerCase(Locale.ENGLISH).equals(cardInfo))
                cardBrandLogo.setImageResource(R.drawable.american_express_small_logo);
            else if ("RuPay".toLowerCase(Locale.ENGLISH).equals(cardInfo))
                cardBrandLogo.setImageResource(R.drawable.rupay_small_logo);
        }
    }

    /**
     * Adds session_id to the given map and returns that same map, creating a new one only when it
     * is null. An existing session_id is overwritten.
     */
    public static HashMap<String, String> addSessionId(HashMap<String, String> attr, String sessionId) {
        if (attr == null) {
            attr = new HashMap<>();
        }
        attr.put("session_id", sessionId);
        return attr;
    }

    /**
     * A null bundle is ignored; no new bundle is created.
     */
    public static void putParcelableInArgument(Bundle args, String key, Parcelable parcelable) {
        if (args != null) {
            args.putParcelable(key, parcelable);
        }
    }

    /**
     * A null bundle gives null, the same result as a missing key.
     */
    @Nullable
    public static Parcelable getParcelableFromArgument(Bundle args, String key) {
        if (args != null) {
            return args.getParcelable(key);
        }
        return null;
    }

    /**
     * Shows a long toast built from layout_toast_text, spanning the screen width at the bottom and
     * lifted by recents_layout_margin. A null context does nothing.
     */
    public static void showCustomTextToast(Context context, String message) {
        if (null == context)
            return;

        View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_toast_text, null, false);

        TextView toastText = view.findViewById(R.id.toast_message);
        toastText.setText(message);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL,
                0, context.getResources().getDimensionPixelSize(R.dimen.recents_layout_margin));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Title-cases the type and adds " Card", so "DEBIT" gives "Debit Card". Null or
     * single-character input is returned as it is. The case changes use the default locale.
     */
    @Nullable
    public static String getCardStringFromType(String cardType) {
        return cardType != null && cardType.length() > 1 ?
                (cardType.substring(0, 1).toUpperCase() +
                        cardType.substring(1).toLowerCase() +
                        " Card") : cardType;

    }

    /**
     * Fills the view's background with the parsed colour, keeping defaultColor when the code is
     * empty or cannot be parsed. The background must be a GradientDrawable, as it is cast
     * directly.
     */
    public static void setFillBackgroundColor(View mfillView, String colorCodeToFill, int defaultColor) {
        try {
            if (!TextUtils.isEmpty(colorCodeToFill))
                defaultColor = Color.parseColor(colorCodeToFill);
        } catch (Exception ignored) {
        }

        GradientDrawable fillDrawable = (GradientDrawable) mfillView.getBackground();
        fillDrawable.setColor(defaultColor);
    }

    /**
     * Parses the colour; any failure, null included, keeps defaultColor. The background is then
     * replaced by a copy whose stroke is one_dp wide in that colour. A null background leaves the
     * view untouched.
     */
    public static void setStrokeColor(View mfillView, String colorCodeToBeFilled, int defaultColor) {
        try {
            defaultColor = Color.parseColor(colorCodeToBeFilled);
        } catch (Exception ignored) {
        }
        GradientDrawable mDrawableToBeFilled = (GradientDrawable) mfillView.getBackground();
        GradientDrawable mTopBackground = null;
        if (mDrawableToBeFilled != null) {
            // mutate and a fresh drawable from the constant state give this view its own copy, so
            // the stroke change does not reach other views built from the same resource.
            Drawable mDrawable = mDrawableToBeFilled.mutate();
            mTopBackground = (GradientDrawable) mDrawable.getConstantState().newDrawable();
            mTopBackground.setStroke((int) mfillView.getResources().getDimension(R.dimen.one_dp), defaultColor);
            mfillView.setBackground(mTopBackground);
        }
    }

    /**
     * Loads a remote icon as a square at the TextView's height and sets it as the left compound
     * drawable, with bullet_16 as placeholder. The work is posted so the height is read after
     * layout. A null view or an empty URL does nothing.
     */
    public static void setCompoundDrawableLeft(final TextView textViewToSet, final String imageUrl) {
        if (null == textViewToSet || TextUtils.isEmpty(imageUrl))
            return;
        textViewToSet.post(() -> {
            final WeakReference<TextView> weakReference = new WeakReference<>(textViewToSet);
            // The height read here sizes both the request override and the target; a 48 px tall
            // view gets a 48 x 48 icon.
            int height = textViewToSet.getHeight();

            Glide.with(weakReference.get().getContext())
                    .load(Utils.formatIconUrl(weakReference.get().getContext(), imageUrl))
                    .apply(RequestOptions.placeholderOf(R.drawable.bullet_16))
                    .override(height, height)
                    .into(new CustomTarget<Drawable>(height, height) {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                            if (null != weakReference.get()) {
                                weakReference.get().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {
                            // When the load is cleared, the drawable given here, which may be
                            // null, replaces the left drawable.
                            if (null != weakReference.get()) {
                                weakReference.get().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                            }
                        }
                    });
        });
    }


    /**
     * Only a CardView is changed, and only to the gradient's first colour as a flat background. A
     * missing array or an unparsable colour is ignored.
     */
    public static void applyGradient(View view, PaymentInstrument.Gradient gradient) {
        if (view instanceof CardView) {
            CardView cardView = (CardView) view;
            try {
                cardView.setCardBackgroundColor(Color.parseColor(gradient.colors[0]));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * URLs already ending in ".png" are returned untouched. Others get "/<density
     * bucket>/index.png" appended, so on a 320 dpi screen they end in "/xhdpi/index.png". An empty
     * URL or a null context gives "".
     */
    public static String formatIconUrl(Context context, String pIconUrl) {
        if (TextUtils.isEmpty(pIconUrl) || null == context)
            return "";
        if (!pIconUrl.endsWith(".png")) {
            pIconUrl += (File.separator + Utils.getScreenDensityString(context) + File.separator + "index.png");
        }

        return pIconUrl;
    }

    /**
     * Rejects -1 (opaque white, 0xFFFFFFFF), a zero alpha byte and a zero red byte. 0x80FF0000
     * passes, while 0xFF00FF00 fails on red.
     */
    public static boolean isValid(final int color) {
        return color != -1 && (color & 0xff000000) != 0 && (color & 0x00ff0000) != 0;
    }

    /**
     * Non-numeric input is returned unchanged; numeric input goes through the double overload.
     */
    public static String formatAmountInTwoDigitDecimals(String amountNumber) {
        try {
            amountNumber = formatAmountInTwoDigitDecimals(Double.parseDouble(amountNumber));
        } catch (NumberFormatException ignored) {
        }

        return amountNumber;
    }

    /**
     * Pattern "#.00" gives exactly two decimals with no forced integer digit. So 0.25 formats as
     * ".25", which the check below turns into "0.25", and 12.5 gives "12.50". No grouping
     * separator is added.
     */
    public static String formatAmountInTwoDigitDecimals(double amountNumber) {
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String formattedString = decimalFormat.format(amountNumber);
        if (formattedString.startsWith("."))
            formattedString = "0" + formattedString;
        return formattedString;
    }

    /**
     * On API 23 and later the active network counts when it reports cellular, Wi-Fi, Bluetooth,
     * Ethernet or VPN transport. No active network or no capabilities gives false, and whether the
     * network actually reaches the internet is not checked. Older versions use
     * NetworkInfo.isConnected. A missing ConnectivityManager gives false.
     */
    public static boolean hasDataConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != connectivityManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null)
                    return false;
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            }
        }

        return false;
    }

    /**
     * Names the active transport. On API 23 and later the first match in the order WIFI, MOBILE,
     * VPN decides, any other transport gives OTHER, and missing capabilities give UNKNOWN. Older
     * versions return NetworkInfo's type name. A missing ConnectivityManager or no active network
     * info gives UNKNOWN.
     */
    public static String getConnectivityType(Context context) {
        String type = "UNKNOWN";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != connectivityManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities == null)
                    return type;
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    type = "WIFI";
                else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    type = "MOBILE";
                else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    type = "VPN";
                else
                    type = "OTHER";
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (null != networkInfo)
                    type = networkInfo.getTypeName();
            }
        }

        return type;
    }

    /**
     * Same normalisation as formatNumber, but grouped 2-3-rest, with spaces at output positions 2
     * and 5. "9876543210" becomes "98 765 43210" and "1234" becomes "12 34". More than four digits
     * need two spaces, three or four digits need one.
     */
    public static String formatMobileNumber(String mobileNumber) {
        if (TextUtils.isEmpty(mobileNumber))
            return "";
        mobileNumber = mobileNumber.replace(" ", "");
        mobileNumber = mobileNumber.replace("-", "");

        if (mobileNumber.startsWith("+")) {
            if (mobileNumber.length() < 3)
                return "";
            mobileNumber = mobileNumber.substring(3);
        }

        try {
            mobileNumber = String.valueOf(Long.parseLong(mobileNumber));
        } catch (NumberFormatException e) {
            return "";
        }
        int finalLength = mobileNumber.length() > 4 ? mobileNumber.length() + 2 :
                mobileNumber.length() > 2 ? mobileNumber.length() + 1 : mobileNumber.length();
        char[] numberArray = new char[finalLength];
        int location = 0;
        for (int i = 0; i < finalLength; ++i) {
            if ((i != 2) && (i != 5))
                numberArray[i] = mobileNumber.charAt(location++);
            else
                numberArray[i] = ' ';
        }

        return new String(numberArray);
    }

    /**
     * Dismisses the dialogs that are showing. Null entries and dialogs already hidden are skipped,
     * and a null or empty list does nothing.
     */
    public static void closeDialogs(List<? extends Dialog> dialogs) {
        if (dialogs != null && dialogs.size() > 0) {
            for (Dialog dialog : dialogs) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * When accessibility is on, marks the view focusable and moves accessibility focus to it. This
     * is done both through the view and through a hand-built event sent to the manager. The work
     * is posted so it runs after pending layout; with accessibility off nothing happens.
     */
    public static void requestFocus(View view) {
        if (view != null) {
            view.post(() -> {
                if (view != null) {
                    AccessibilityManager accessibilityManager = (AccessibilityManager) view.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
                    if (accessibilityManager != null &&
                            accessibilityManager.isEnabled()) {
                        view.setFocusable(true);
                        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        AccessibilityEvent event;
                        event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        event.setSource(view);
                        event.setEventType(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                        accessibilityManager.sendAccessibilityEvent(event);
                    }
                }
            });
        }
    }

    /**
     * Builds an announcement event carrying the text and the view's class, package and enabled
     * state, and asks the parent to send it. With accessibility off, or a view that has no parent,
     * nothing is sent.
     */
    public static void announceForAccessibility(View view, CharSequence text) {
        Context context = view.getContext();
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!accessibilityManager.isEnabled())
            return;

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        event.setEnabled(view.isEnabled());
        event.setClassName(view.getClass().getName());
        event.setPackageName(context.getPackageName());
        event.setSource(view);
        if (view.getParent() != null)
            view.getParent().requestSendAccessibilityEvent(view, event);
    }


    /**
     * Shows a server-described blocker sheet when interceptionDetail is present; otherwise runs
     * the default action straight away and returns null. In the sheet, the last unselected button
     * drives the grey view and the last selected one the green view. A click tags an event and
     * routes that button's action with session_id added to its attributes, and dismissing the
     * sheet runs interceptionCancelConsumer. If the sheet view cannot be built, null is returned
     * and no action runs.
     */
    public static BottomSheetDialog handleBlocker(final Context context, InterceptionDetail interceptionDetail, final Activity callerActivity, final Fragment fragmentActivity, String defaultType, String defaultLink, HashMap<String, String> defaultAttrs, int requestCode, Runnable interceptionCancelConsumer, final String tileType, final String sessionId, final String mSource) {

        if (null == context)
            return null;

        if (interceptionDetail != null) {
            BottomSheetViewBuilder bottomSheetViewBuilder = new BottomSheetViewBuilder()
                    .setHeader(interceptionDetail.header)
                    .setMessages(interceptionDetail.message)
                    .setButtons(interceptionDetail.buttons);

            bottomSheetViewBuilder.setImageUrl(context, interceptionDetail.imageUrl);
            View interventionBasedSheetView = CommonUtils.getInterventionSheetView(context, bottomSheetViewBuilder);
            if (null != interventionBasedSheetView) {
                //Unselected button goes to the grey view, selected one to the green view
                NetworkButton leftButton = getButtonWithType(false, interceptionDetail.buttons);
                // getButtonWithType returns the last button whose selected flag matches, so with
                // several selected buttons the last one wins.
                final NetworkButton rightButton = getButtonWithType(true, interceptionDetail.buttons);

                // A view is looked up only when its button exists, so a missing button passes null
                // for both its view and its listener.
                View leftViewForSelection = leftButton == null ? null : interventionBasedSheetView.findViewById(R.id.cta_btn_grey);
                View rightViewForSelection = rightButton == null ? null : interventionBasedSheetView.findViewById(R.id.cta_btn_green);

                View.OnClickListener leftViewOnClickListener = leftButton != null ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tagged before routing, so the event is recorded even if the action is
                        // then ignored.
                        EventTagger.tagUpSellIntrusionPopUpClick(tileType, sessionId, mSource, leftButton.text);

                        handleUrlWithType(context, callerActivity, fragmentActivity, leftButton.getActionType(),
                                leftButton.action,
                                addSessionId(leftButton.getAttr(), sessionId), requestCode);
                    }
                } : null;

                View.OnClickListener rightViewOnClickListener = rightButton == null ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EventTagger.tagUpSellIntrusionPopUpClick(tileType, sessionId, mSource, rightButton.text);

                        handleUrlWithType(context, callerActivity, fragmentActivity, rightButton.getActionType(),
                                rightButton.action,
                                addSessionId(rightButton.getAttr(), sessionId), requestCode);
                    }
                };
                return CommonUtils.showAsBottomSheet(context, interventionBasedSheetView, rightViewForSelection, rightViewOnClickListener,
                        leftViewForSelection, leftViewOnClickListener, (dialogInterface) -> {
                            if (interceptionCancelConsumer != null) {
                                interceptionCancelConsumer.run();
                            }
                        });
            }
        } else {
            // Runs the fallback action directly, with session_id added to the default attributes.
            handleUrlWithType(context, callerActivity, fragmentActivity, defaultType, defaultLink,
                    addSessionId(defaultAttrs, sessionId), requestCode);
        }
        return null;
    }

    /**
     * Routes an action by its type, compared case-insensitively. deeplink goes to the screen
     * handler with request code -1, internal_web to the web screen with the given requestCode, and
     * hyperlink to an ACTION_VIEW intent. Unknown types, a null context or an empty type do
     * nothing. UnsupportedOperationException, which Uri throws for query access on opaque URIs, is
     * swallowed.
     */
    public static void handleUrlWithType(Context context, Activity callerActivity, Fragment fragmentActivity,
                                         String actionType, String actionName,
                                         HashMap<String, String> urlAttributes, int requestCode) {
        if (context == null || TextUtils.isEmpty(actionType))
            return;
        try {
            switch (actionType.toLowerCase(Locale.ENGLISH)) {
                case "deeplink":
                    Log.e("Biometric_22", "handleDeeplink_!" + callerActivity + fragmentActivity);
                    new OlaMoneyScreenHandler(context).handleDeeplink(Uri.parse(actionName), callerActivity, fragmentActivity, -1);
                    break;

                case "internal_web":
                    // An internal_web action whose attributes carry context=personal-loan also
                    // tags a personal-loan event before the web screen opens.
                    if (urlAttributes != null && urlAttributes.containsKey("context") && urlAttributes.get("context").equalsIgnoreCase("personal-loan"))
                        EventTagger.tagPLEvent("PL_reg_upsell_clicked_cdb", "", "", context, OlaMoneyActivity.TAG);

                    startKYCWebViewActivity(context, callerActivity, fragmentActivity, actionName, urlAttributes, requestCode);
                    break;

                case "hyperlink":
                    Intent intentToLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(actionName));
                    // Starting only when some app resolves the intent avoids
                    // ActivityNotFoundException for URIs that nothing can open.
                    if (intentToLaunch.resolveActivity(context.getPackageManager()) != null)
                        context.startActivity(intentToLaunch);
                    break;
            }
        } catch (UnsupportedOperationException ignored) {
        }
    }

    /**
     * Same routing as the string overload, plus two more types. api sends the action through the
     * shared client and reports back to an ApiCallback. bottom_sheet shows the nested sheet and
     * returns its dialog. Every other path returns null.
     */
    public static BottomSheetDialog handleUrlWithType(Context context, Activity callerActivity,
                                                      Fragment fragmentActivity,
                                                      NetworkAction networkAction, int requestCode) {
        if (context == null || networkAction == null || TextUtils.isEmpty(networkAction.actionType))
            return null;
        try {
            switch (networkAction.actionType.toLowerCase(Locale.ENGLISH)) {
                case "deeplink":
                    new OlaMoneyScreenHandler(context).handleDeeplink(Uri.parse(networkAction.action), callerActivity, fragmentActivity, -1);
                    break;

                case "internal_web":
                    startKYCWebViewActivity(context, callerActivity, fragmentActivity, networkAction.action,
                            networkAction.actionAttr, requestCode);
                    break;

                case "hyperlink":
                    Intent intentToLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(networkAction.action));
                    if (intentToLaunch.resolveActivity(context.getPackageManager()) != null)
                        context.startActivity(intentToLaunch);
                    break;

                case "api":
                    // The fragment is preferred as the callback, then the activity. If neither
                    // implements ApiCallback, the request is still sent and its result is dropped.
                    ApiCallback apiCallback = fragmentActivity instanceof ApiCallback ?
                            (ApiCallback) fragmentActivity :
                            (callerActivity instanceof ApiCallback ? (ApiCallback) callerActivity : null);

                    OlaClient.getInstance(context).putApi(networkAction.action,
                            networkAction.actionAttr,
                            new OlaMoneyCallback() {
                                @Override
                                public void onSuccess(OlaResponse response) {
                                    // Success data is handed on as a StatusResponse.
                                    if (null != apiCallback)
                                        apiCallback.onApiSuccess(
                                                (StatusResponse) response.data
                                        );
                                }

                                @Override
                                public void onFailure(OlaResponse response) {
                                    if (null != apiCallback)
                                        apiCallback.onApiFailure(response);
                                }
                            }, 999, "putApi");
                    break;
                // A bottom_sheet action without sheetInfo does nothing and returns null.
                case "bottom_sheet":
                    if (networkAction.sheetInfo != null) {
                        return prepareAndShowBottomSheet(callerActivity, fragmentActivity, context, networkAction.sheetInfo);
                    }
                    break;
            }
        } catch (UnsupportedOperationException ignored) {
        }

        return null;
    }

    /**
     * A reduced router for credit-benefit actions: only deeplink and internal_web are handled, and
     * the web screen gets no attributes.
     */
    public static void handleCreditUrl(Context context, Activity callerActivity, Fragment fragmentActivity,
                                       CreditBenefits.action action, int requestCode) {
        if (context == null || action == null || TextUtils.isEmpty(action.type))
            return;
        try {
            switch (action.type.toLowerCase(Locale.ENGLISH)) {
                case "deeplink":
                    new OlaMoneyScreenHandler(context).handleDeeplink(Uri.parse(action.link), callerActivity, fragmentActivity, -1);
                    break;

                case "internal_web":
                    startKYCWebViewActivity(context, callerActivity, fragmentActivity, action.link, null, requestCode);
                    break;

            }
        } catch (UnsupportedOperationException ignored) {
        }
    }

    /**
     * Opens the success page for a completed status or the pending page for a pending one,
     * compared case-insensitively. A missing link or any other status does nothing, and any
     * exception is logged with its message.
     */
    public static void handleCreditPaymentSuccess(Context context, Activity callerActivity, Fragment fragmentActivity,
                                                  CreditProtectPayment action, int requestCode) {
        if (context == null || action == null || action.status == null)
            return;
        try {
            switch (action.status.toLowerCase(Locale.ENGLISH)) {
                case "completed":
                    if (action.successPageLink != null) {
                        startKYCWebViewActivity(context, callerActivity, fragmentActivity, action.successPageLink, null, requestCode);
                    }


                    break;

                case "pending":
                    if (action.pendingPageLink != null) {
                        startKYCWebViewActivity(context, callerActivity, fragmentActivity, action.pendingPageLink, null, requestCode);
                    }
                    break;

            }
        } catch (Exception e) {
            Log.e("exception is ", e.getMessage());
        }
    }


    /**
     * Same routing as the credit-benefit overload, for cross-sell opt-in actions.
     */
    public static void handleCreditUrl(Context context, Activity callerActivity, Fragment fragmentActivity,
                                       CrossSellProduct.optInButtonAction action, int requestCode) {
        if (context == null || action == null || TextUtils.isEmpty(action.type))
            return;
        try {
            switch (action.type.toLowerCase(Locale.ENGLISH)) {
                case "deeplink":
                    new OlaMoneyScreenHandler(context).handleDeeplink(Uri.parse(action.link), callerActivity, fragmentActivity, -1);
                    break;

                case "internal_web":
                    startKYCWebViewActivity(context, callerActivity, fragmentActivity, action.link, null, requestCode);
                    break;

            }
        } catch (UnsupportedOperationException ignored) {
        }
    }

    /**
     * Builds a sheet from the nested interception detail and shows it. buttons[0] goes to the
     * green view and buttons[1] to the grey view through the key_type_object tag, so the array
     * must hold at least two entries. Both views share one click listener, which reads the button
     * back from the tag. Returns the dialog, or null when the sheet view cannot be built.
     */
    private static BottomSheetDialog prepareAndShowBottomSheet(Activity callerActivity,
                                                               Fragment fragmentActivity,
                                                               Context context, InterceptionDetail interceptionDetail) {
        //Construct view based on the bottom sheet to show
        BottomSheetViewBuilder bottomSheetViewBuilder = new BottomSheetViewBuilder().setHeader(interceptionDetail.header)
                .setMessages(interceptionDetail.message)
                .setImageUrl(context, interceptionDetail.imageUrl)
                .setButtons(interceptionDetail.buttons);
        View interventionBasedSheetView = CommonUtils.getInterventionSheetView(context, bottomSheetViewBuilder);

        if (null != interventionBasedSheetView) {
            View gradientButton = interventionBasedSheetView.findViewById(R.id.cta_btn_green);
            gradientButton.setTag(R.id.key_type_object, interceptionDetail.buttons[0]);

            View cancelButton = interventionBasedSheetView.findViewById(R.id.cta_btn_grey);
            cancelButton.setTag(R.id.key_type_object, interceptionDetail.buttons[1]);
            //Show as bottom sheet and handle button click events.
            BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.OMBottomSheetDialog);
            // When the button carries an event name, the event is tagged. Then a ProgressButton
            // starts its progress for non-api actions; otherwise the dialog is dismissed. Without
            // an event name, neither happens. In every case the button's action is routed with
            // request code -1.
            View.OnClickListener mButtonClickListener = v -> {
                NetworkButton networkButton = (NetworkButton) v.getTag(R.id.key_type_object);
                if ((null != networkButton) && (networkButton.eventAttr != null) && (networkButton.eventAttr.get("name") != null)) {
                    OMSessionInfo.getInstance().tagEvent(networkButton.eventAttr.get("name"));

                    if (!"api".equalsIgnoreCase(networkButton.actionType) &&
                            v instanceof ProgressButton) {
                        ((ProgressButton) v).startProgress();
                    } else {
                        dialog.dismiss();
                    }
                }
                // NetworkButton is passed as a NetworkAction, so a sheet button can itself open a
                // further sheet or make an API call.
                handleUrlWithType(v.getContext(), callerActivity, fragmentActivity, networkButton, -1);
            };

            CommonUtils.presentBottomSheet(dialog, interventionBasedSheetView,
                    gradientButton, mButtonClickListener, cancelButton, mButtonClickListener, null, false);

            return dialog;
        }
        return null;
    }

    /**
     * Returns the last button whose selected flag equals isGreen, or null if none does. For [A
     * unselected, B selected, C selected] and true it returns C. The array must not be null.
     */
    public static NetworkButton getButtonWithType(boolean isGreen, NetworkButton[] networkButtons) {
        NetworkButton mButton = null;
        for (NetworkButton networkButton : networkButtons) {
            if (networkButton.selected == isGreen)
                mButton = networkButton;
        }
        return mButton;
    }

    /**
     * When a mid action exists and a fragment is given, the whole action is stored in the
     * fragment's arguments under bundleKey, skipped if the fragment has no arguments. Only the mid
     * action runs now, and null is returned. Otherwise the main action runs, and any sheet dialog
     * it opens is returned.
     */
    public static BottomSheetDialog handleActionToBeTaken(Context context, Activity callerActivity,
                                                          Fragment fragmentActivity,
                                                          NetworkAction networkAction,
                                                          String bundleKey,
                                                          int requestCode) {
        if (context == null || networkAction == null)
            return null;
        if (!TextUtils.isEmpty(networkAction.midAction) && fragmentActivity != null) {
            putParcelableInArgument(fragmentActivity.getArguments(), bundleKey, networkAction);
            handleUrlWithType(context, callerActivity, fragmentActivity,
                    networkAction.midActionType, networkAction.midAction,
                    networkAction.midActionAttr, requestCode);
            return null;
        } else {
            return handleUrlWithType(context, callerActivity, fragmentActivity, networkAction, -1);
        }
    }

    /**
     * Walks the interruptions in order and handles the first one whose stored status satisfies it;
     * interruptions without a stored status are skipped. The count tagged and stored is the stored
     * count plus one, stamped with the current time.
     */
    public static void handleInterruptions(Context context, Activity callerActivity,
                                           Fragment fragmentActivity,
                                           Interruption[] interruptions, int requestCode) {
        for (Interruption interruption : interruptions) {
            InterruptionStatus interruptionStatus = SessionSharedPreference.getScreenInterruptionStatus(
                    context, interruption.pageId
            );
            if (interruptionStatus != null && interruptionStatus.satisfies(interruption)) {
                EventTagger.tagInterruptionShown(interruption.pageId,
                        (interruptionStatus.currentShowCount + 1)
                );
                handleActionToBeTaken(context, callerActivity, fragmentActivity, interruption, null, requestCode);
                SessionSharedPreference.setScreenInterruptionStatus(context, interruption.pageId,
                        (interruptionStatus.currentShowCount + 1),
                        System.currentTimeMillis());
                // Stopping here means one call handles at most one interruption, even when several
                // qualify.
                break;
            }
        }
    }

    /**
     * Inflates a message row. The icon loads through formatIconUrl with om_card as placeholder, or
     * is hidden when there is no URL. Each text entry becomes its own label with styled markup and
     * clickable links. Returns null for a null context.
     */
    public static View getMessageLayout(Context context, ViewGroup parent, BottomSheetMessage msg) {
        if (context == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_bottomsheet_message, parent, false);

        ImageView imageView = view.findViewById(R.id.message_icon);
        if (!TextUtils.isEmpty(msg.imgUrl)) {
            Glide.with(context)
                    .load(Utils.formatIconUrl(context, msg.imgUrl))
                    .apply(RequestOptions.placeholderOf(R.drawable.om_card))
                    .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        LinearLayout linearLayout = view.findViewById(R.id.text_layout);
        for (int i = 0; i < msg.texts.length; i++) {
            TextView labelView = (TextView) inflater.inflate(R.layout.layout_message_item, linearLayout, false);
            Utils.setStyledString(labelView, msg.texts[i]);
            linearLayout.addView(labelView);
        }

        return view;
    }

    public static void setStyledString(TextView textView, String styledString) {
        setStyledString(textView, styledString, null);
    }

    /**
     * LinkMovementMethod is set before the text, so link spans in the styled string respond to
     * taps. A null TextView is ignored.
     */
    public static void setStyledString(TextView textView, String string, StyledStringViewModel viewModel) {
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(Utils.getStyledString(textView.getContext(), string, viewModel));
        }
    }

    /**
     * Launches the home activity as a MAIN action with SINGLE_TOP, so an instance already on top
     * is reused. The launch is marked with from_shortcut true and duplicate false.
     */
    public static Intent getShortcutIntent(Context context) {
        Intent intent = new Intent(context, OlaMoneyActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("duplicate", false);
        intent.putExtra("from_shortcut", true);
        return intent;
    }

    /**
     * Appends each attribute as a query parameter through Uri.Builder, which encodes the values
     * and keeps existing parameters. A repeated key is added again, not replaced, so a URI already
     * carrying a=1 plus {b=2} gains "&b=2". Null or empty attributes return the string untouched.
     */
    public static String appendValuesInUri(String actionString, Map<String, String> attributes) {
        if ((attributes == null || attributes.isEmpty()))
            return actionString;
        Uri uri = Uri.parse(actionString);
        Uri.Builder uriBuilder = uri.buildUpon();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return uriBuilder.build().toString();
    }

    /**
     * Empty text hides the view; non-empty text is styled and set without changing visibility.
     */
    public static void setText(TextView textView, String string) {
        if (null != textView) {
            if (TextUtils.isEmpty(string)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(getStyledString(textView.getContext(), string));
            }
        }
    }

    /**
     * Loads the icon URL, density-adjusted by formatIconUrl, into the ImageView with the insurance
     * placeholder. A null view or an empty URL does nothing.
     */
    public static void setImage(ImageView imageView, String url) {
        if (null != imageView && !TextUtils.isEmpty(url)) {
            Glide.with(imageView).load(Utils.formatIconUrl(imageView.getContext(), url))
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_insurance_place_holder_small))
                    .into(imageView);
        }
    }

    /**
     * Looks up a single contact whose normalised number contains the given digits. Returns null
     * for empty input, a null context, missing READ_CONTACTS permission or any query error.
     * Otherwise it returns a two-element array indexed by CONTACT_PHOTO_URL and CONTACT_NAME, left
     * as two nulls unless exactly one row matched. The cursor is closed in every case.
     */
    public static String[] getNameAndPhotoForNumber(Context context, String mobileNumberToSearch) {

        if (TextUtils.isEmpty(mobileNumberToSearch) || context == null)
            return null;

        if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS))
            return null;

        Cursor cursor = null;
        try {
            // LIKE with % on both sides matches the digits anywhere in the normalised number. The
            // second argument "0" keeps only rows that have a phone number.
            String selection = Phone.NORMALIZED_NUMBER + " LIKE ?" + " AND " + Phone.HAS_PHONE_NUMBER + " > ?";
            String[] selectArgs = new String[2];
            selectArgs[0] = "%" + mobileNumberToSearch + "%";
            selectArgs[1] = "0";
            cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    new String[]{Phone.PHOTO_THUMBNAIL_URI, Phone.DISPLAY_NAME},
                    selection, selectArgs, null);

            String[] result = new String[2];
            // An ambiguous number, such as one shared by two contacts, returns no name.
            if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast() && cursor.getCount() == 1) {
                result[0] = cursor.getString(0);
                result[1] = cursor.getString(1);
            }
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Searches contacts by number or by name with a LIKE pattern around searchString. The caller
     * supplies selectArgs with at least two slots: index 0 is overwritten with the pattern, and
     * index 1 must hold the bound for the phone-number check. Returns an open cursor that the
     * caller must close, or null for an empty search, a null context, missing permission or a
     * failed query.
     */
    public static Cursor getCursorForSearch(Context context, String[] selectArgs, boolean isNumberSearch, String searchString) {
        Cursor mSearchCursor = null;
        if (!TextUtils.isEmpty(searchString) && context != null) {
            if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS))
                return null;

            try {
                if (isNumberSearch) {
                    // A number search matches the normalised number and returns it as the fourth
                    // column. A name search matches the display name and returns the raw DATA
                    // column there instead.
                    selectArgs[0] = ("%" + searchString + "%");
                    mSearchCursor = context.getContentResolver().query(
                            Phone.CONTENT_URI,
                            new String[]{Phone.CONTACT_ID, Phone.PHOTO_THUMBNAIL_URI, Phone.DISPLAY_NAME, Phone.NORMALIZED_NUMBER},
                            Phone.NORMALIZED_NUMBER + " LIKE ?" + " AND " + Phone.HAS_PHONE_NUMBER + " > ?",
                            selectArgs,
                            null
                    );
                } else {
                    selectArgs[0] = ("%" + searchString + "%");
                    mSearchCursor = context.getContentResolver().query(
                            Phone.CONTENT_URI,
                            new String[]{Phone.CONTACT_ID, Phone.PHOTO_THUMBNAIL_URI, Phone.DISPLAY_NAME, Phone.DATA},
                            Phone.DISPLAY_NAME + " LIKE ?" + " AND " + Phone.HAS_PHONE_NUMBER + " > ?",
                            selectArgs,
                            null
                    );
                }
            } catch (Exception ignored) {
                mSearchCursor = null;
            }
        }
        return mSearchCursor;
    }

    /**
     * Reads the contact photo at the given URI and returns a new square of thumbNailSize pixels,
     * with the photo stretched into it and clipped to a circle. Empty data, a null context, an
     * unreadable or undecodable stream, or a SecurityException or IOException gives null. The
     * stream is closed by try-with-resources.
     */
    public static Bitmap loadContactPhotoThumbnail(Context context, String photoData, float thumbNailSize) {
        if (TextUtils.isEmpty(photoData) || context == null)
            return null;
        Uri bitmapUri = Uri.parse(photoData);
        Bitmap photoBitmap = null;
        Bitmap finalImage = null;
        try {
            finalImage = null;
            try (InputStream imageInputStream =
                         context.getContentResolver().openInputStream(bitmapUri)) {
                photoBitmap = BitmapFactory.decodeStream(imageInputStream, null, null);
                finalImage = Bitmap.createBitmap((int) thumbNailSize,
                        (int) thumbNailSize, Bitmap.Config.ARGB_8888);
                if (imageInputStream == null || photoBitmap == null || null == finalImage)
                    return null;
                Canvas canvas = new Canvas(finalImage);
                Path path = new Path();
                // Same circle geometry as getCircleBitmap: for size 96 the centre is 47.5 and the
                // radius 48.
                path.addCircle((thumbNailSize - 1) / 2, (thumbNailSize - 1) / 2, thumbNailSize / 2, Path.Direction.CCW);
                canvas.clipPath(path);
                canvas.drawBitmap(photoBitmap,
                        new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight()),
                        new Rect(0, 0, (int) thumbNailSize, (int) thumbNailSize), null);
            }
        } catch (SecurityException | IOException e) {
            finalImage = null;
        }
        return finalImage;
    }

    /**
     * Acts only outside the cabs-app mode, after a successful transaction, and when the server
     * asks for SHOW_FEEDBACK. The rating details are then passed to the shared client with no
     * callback.
     */
    public static void handleRatingLaunch(Context context, final boolean isTransactionSuccessful, final RatingDetailResponse ratingDetailResponse) {

        if (!OMSessionInfo.getInstance().isThisCabsApp() && isTransactionSuccessful) {
            if (null != ratingDetailResponse &&
                    RatingTriggerActionEnum.SHOW_FEEDBACK == ratingDetailResponse.getRatingTriggerAction()) {
                OlaClient.getInstance(context).call(9, new HashMap<String, Object>() {{
                    put("rating_details", ratingDetailResponse);
                }}, null);
            }
        }
    }

    /**
     * Process-wide counter starting at 0, so notifications posted here get fresh ids and do not
     * replace each other. It restarts with the process, so ids repeat across launches.
     */
    private static final AtomicInteger NOTIFICATION_ID_COUNTER = new AtomicInteger();

    /**
     * Posts a notification on the "transactional" channel and returns its id, or -1 for null
     * content, a null context or no NotificationManager. The content is marked private for the
     * lock screen. On Android 8.0 and later, a channel with that id has to exist for the
     * notification to appear.
     */
    public static int showStatusBarNotification(Context context, int smallIconId, int bgLargeIconId, String tickerText, String content,
                                                Intent pendingIntent, boolean showHeadsUp) {

        if (null == content || null == context)
            return -1;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager)
            return -1;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "transactional");
        mBuilder.setContentTitle(tickerText);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        if (smallIconId > 0)
            mBuilder.setSmallIcon(smallIconId);
        // The second id is read as a colour resource and set as the notification's accent colour.
        // Zero or negative ids skip the icon and the colour.
        if (bgLargeIconId > 0)
            mBuilder.setColor(ContextCompat.getColor(context, bgLargeIconId));

        if (!TextUtils.isEmpty(content))
            mBuilder.setContentText(content);

        if (pendingIntent != null) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // The parent stack is taken from the activity component the intent targets, when it
            // names one.
            if (pendingIntent.getComponent() != null)
                stackBuilder.addParentStack(pendingIntent.getComponent());
            // The target intent goes on top of its parent stack, so opening the notification and
            // pressing back leads through the parents.
            stackBuilder.addNextIntent(pendingIntent);
            PendingIntent notifyPendingIntent;
            // FLAG_IMMUTABLE, available from API 23, stops the receiving side from filling in the
            // intent. Request code 0 with FLAG_UPDATE_CURRENT means a later notification whose
            // intent matches an earlier one by action, data and component overwrites the earlier
            // one's extras.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                notifyPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );
            } else {
                notifyPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
            }
            mBuilder.setContentIntent(notifyPendingIntent);
        }

        if (showHeadsUp) {
            // Maximum priority plus a vibrate pattern is what pre-8.0 systems check before showing
            // a heads-up; the empty pattern adds no actual vibration.
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX).setVibrate(new long[0]);
        }

        // getAndIncrement keeps ids unique across threads. The returned id lets the caller update
        // or cancel the notification.
        int notificationId = NOTIFICATION_ID_COUNTER.getAndIncrement();
        try {
            // A SecurityException while posting is swallowed, and the id is still returned.
            notificationManager.notify(notificationId, mBuilder.build());
        } catch (SecurityException ignored) {
        }
        return notificationId;
    }

    /**
     * Reads one attribute as a colour through obtainStyledAttributes and recycles the TypedArray.
     * An attribute that does not resolve gives 0, which is fully transparent.
     */
    public static int getAttrColor(Context context, int attrId) {
        int attribute = attrId;
        TypedValue typedValue = new TypedValue();
        int[] array = new int[]{attribute};
        TypedArray a = context.obtainStyledAttributes(typedValue.data, array);
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Adds system window insets to the chosen sides, on top of the view's original padding.
     * sidesToAdjust is a bit mask, 1 left, 2 top, 4 right, 8 bottom, so 10 adjusts top and bottom.
     * handleInsetCompletely consumes the insets; otherwise a ViewGroup passes them on to its
     * children.
     */
    public static void adjustPaddingsToInsets(final View v, final int sidesToAdjust, final boolean handleInsetCompletely) {
        if (null == v)
            return;

        // Captured once, outside the listener, so repeated inset passes add to the original
        // padding instead of piling up.
        final int paddingLeft = v.getPaddingLeft();
        final int paddingTop = v.getPaddingTop();
        final int paddingRight = v.getPaddingRight();
        final int paddingBottom = v.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(v, (view, windowInsets) -> {
            v.setPadding(
                    (sidesToAdjust & 1) > 0 ? paddingLeft + windowInsets.getSystemWindowInsetLeft() : paddingLeft,
                    (sidesToAdjust & 2) > 0 ? paddingTop + windowInsets.getSystemWindowInsetTop() : paddingTop,
                    (sidesToAdjust & 4) > 0 ? paddingRight + windowInsets.getSystemWindowInsetRight() : paddingRight,
                    (sidesToAdjust & 8) > 0 ? paddingBottom + windowInsets.getSystemWindowInsetBottom() : paddingBottom
            );

            // Each child gets the same insets until one consumes them, and the insets are then
            // returned to the parent unchanged.
            if (!handleInsetCompletely && (v instanceof ViewGroup)) {
                ViewGroup viewGroup = (ViewGroup) v;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; ++i) {
                    if (!windowInsets.isConsumed())
                        ViewCompat.dispatchApplyWindowInsets(viewGroup.getChildAt(i), windowInsets);
                }
                return windowInsets;
            } else {
                // A non-group view passes the insets on unchanged unless it is told to consume
                // them.
                return handleInsetCompletely ?
                        windowInsets.consumeSystemWindowInsets() :
                        windowInsets;
            }
        });

        // Asks for an inset pass so the listener runs for the current insets, waiting for
        // attachment when needed.
        requestApplyInsetsWhenAttached(v);
    }

    /**
     * Calls {@link View#requestApplyInsets()} right away if the view is attached,
     * otherwise as soon as the view gets attached.
     */
    public static void requestApplyInsetsWhenAttached(View view) {
        if (view.isAttachedToWindow()) {
            view.requestApplyInsets();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removes itself first, so the request is made once, on the first attach.
                    v.removeOnAttachStateChangeListener(this);
                    v.requestApplyInsets();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    /**
     * Builds the device properties map: the secondary encrypted user id as Identity, the OS name
     * and release, the app version code and name, and the manufacturer joined to the model with a
     * space.
     */
    public static HashMap<String, Object> getDeviceEvent(OMSessionInfo mOMSessionInfo) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("Identity", mOMSessionInfo.getSecondaryEncUserId());
        event.put("device_os", "Android");
        event.put("device_os_version", Build.VERSION.RELEASE);
        event.put("App_version", mOMSessionInfo.getAppVersionCode());
        event.put("App_version_name", mOMSessionInfo.getAppVersionName());
        event.put("device_manufacturer", Build.MANUFACTURER + " " + android.os.Build.MODEL);
        return event;
    }

    /**
     * Parses text into a Gson JsonObject. Null or empty text gives null, and so does invalid JSON
     * or JSON whose root is not an object, such as an array; that failure is logged.
     */
    public static JsonObject getJson(String data) {
        if (data == null || data.isEmpty())
            return null;
        try {
            JsonParser parser = new JsonParser();
            return parser.parse(data).getAsJsonObject();
        } catch (Exception e) {
            OlaLog.e("OMUtils", e.getMessage());
            return null;
        }
    }

    /**
     * True when the device is protected by a PIN, pattern or password. Older versions fall back to
     * the pattern-lock setting, then to KeyguardManager.isKeyguardSecure.
     */
    public static boolean isDeviceSecure(Context context) {

        // From API 23 KeyguardManager reports the secure status of the device directly
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return isDeviceLocked(context);

        return isPatternSet(context) || isPassOrPinSet(context);
    }

    /**
     * Detect if PATTERN lock is set or not
     */
    private static boolean isPatternSet(Context context) {
        ContentResolver cr = context.getContentResolver();
        boolean result = false;
        try {
            // A missing setting counts as no pattern lock.
            int lockPatternEnable = Settings.Secure.getInt(cr, Settings.Secure.LOCK_PATTERN_ENABLED);
            result = lockPatternEnable == 1;
        } catch (Settings.SettingNotFoundException ex) {

        }

        return result;
    }

    /**
     * Detect if PASSWORD/PIN lock is set or not
     */
    private static boolean isPassOrPinSet(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * @return whether the device is secured by a PIN, pattern or password
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static boolean isDeviceLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isDeviceSecure();
    }

    /**
     * Sends a text through the SmsManager for simId, which is used directly as a subscription id,
     * not a slot index. The broadcast built from deliveredIntent is passed as the sent-status
     * intent, and no delivery-report intent is given. FLAG_IMMUTABLE is used from API 23,
     * FLAG_ONE_SHOT before.
     */
    public static void sendSMS(Context context, int simId, String mobileNumber, String smsMessage, Intent deliveredIntent) {

        Log.e("response_resolve_@", "sendSMS: " + simId);

        SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(simId);

        smsManager.sendTextMessage(mobileNumber, null, smsMessage,
                PendingIntent.getBroadcast(context, 0, deliveredIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT),
                null);
    }

    /**
     * Log tag for the slot-based sender below.
     */
    private static final String TAG = "SmsSender";


    /**
     * Resolves the SIM slot index to an active subscription and sends through that subscription's
     * SmsManager. A missing manager, no subscription in the slot or any exception while sending is
     * logged and swallowed, so the caller gets no result. The outcome arrives only through the
     * broadcast.
     */
    public static void sendSmsWithSlot(Context context, int simId, String mobileNumber, String smsMessage, Intent deliveredIntent) {
        try {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            if (subscriptionManager == null) {
                Log.e(TAG, "Failed to initialize SubscriptionManager. It is null.");
                return;
            }

            Log.d(TAG, "SubscriptionManager initialized.");

            SubscriptionInfo subscriptionInfo = getSubscriptionInfoForSlot(subscriptionManager, simId);
            if (subscriptionInfo == null) {
                Log.e(TAG, "Failed to retrieve SubscriptionInfo for slot " + simId + ". SubscriptionInfo is null.");
                return;
            }

            Log.d(TAG, "Retrieved SubscriptionInfo for SIM slot: " + simId);

            // Same PendingIntent flags as sendSMS.
            int pendingIntentFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_ONE_SHOT;

            SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionInfo.getSubscriptionId());
            Log.d(TAG, "Using SmsManager for subscription ID: " + subscriptionInfo.getSubscriptionId());

            smsManager.sendTextMessage(mobileNumber, null, smsMessage,
                    PendingIntent.getBroadcast(context, 0, deliveredIntent, pendingIntentFlags),
                    null);
            // This only means the request was handed to SmsManager; whether the message went out
            // is reported through the broadcast.
            Log.d(TAG, "SMS sent successfully via slot " + simId);
        } catch (Exception e) {
            Log.e(TAG, "Exception while sending SMS: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the first active subscription in the given zero-based slot, or null when the list is
     * unavailable or no subscription sits in that slot.
     */
    private static SubscriptionInfo getSubscriptionInfoForSlot(SubscriptionManager subscriptionManager, int slot) {

        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
        if (subscriptionInfoList != null) {
            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                if (subscriptionInfo.getSimSlotIndex() == slot) {
                    return subscriptionInfo;
                }
            }
        }
        return null;
    }

    /**
     * Validates an amount before payment. A zero or negative price fails with a toast. For
     * bill-payment operators, amountAllowed decides: ADHOC accepts anything, EXACTUP needs at
     * least the provided amount, EXACTDOWN at most that amount, and EXACT exactly it. With a
     * provided 500, EXACTUP accepts 650 and rejects 450. Other operators and unknown rules pass. A
     * null context returns false without a toast.
     */
    public static boolean validateBBPSAmount(Context context, Operator mSelectedOperatorObject, double mAmountReceivedOnProvide, double mPriceToBePaid) {
        if (context == null)
            return false;
        if (mPriceToBePaid <= 0) {
            Utils.showCustomTextToast(context, context.getString(R.string.enter_valid_amount));
            return false;
        } else if (mSelectedOperatorObject.isBBPSTransaction) {
            if ("ADHOC".equals(mSelectedOperatorObject.amountAllowed)) {
                return true;
            } else if ("EXACTUP".equals(mSelectedOperatorObject.amountAllowed)) {
                if (mPriceToBePaid >= mAmountReceivedOnProvide) {
                    return true;
                } else {
                    Utils.showCustomTextToast(context, context.getString(R.string.enter_more_amount_only));
                    return false;
                }
            } else if ("EXACTDOWN".equals(mSelectedOperatorObject.amountAllowed)) {
                if (mPriceToBePaid <= mAmountReceivedOnProvide) {
                    return true;
                } else {
                    Utils.showCustomTextToast(context, context.getString(R.string.enter_less_amount_only));
                    return false;
                }
            } else if ("EXACT".equals(mSelectedOperatorObject.amountAllowed)) {
                // Doubles compare exactly here, so 499.999 against 500 fails.
                if (mPriceToBePaid == mAmountReceivedOnProvide) {
                    return true;
                } else {
                    Utils.showCustomTextToast(context, context.getString(R.string.enter_equal_amount_only));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Callback for showLogoutConfirmationDialog, invoked only when Yes is picked.
     */
    public interface LogoutCallback {
        void onLogoutConfirmed();
    }

    /**
     * Shows a confirmation dialog with fixed English texts. Yes calls the callback if one was
     * given, and No dismisses. AlertDialog buttons close the dialog on click either way.
     */
    public static void showLogoutConfirmationDialog(Context context, final LogoutCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Logout Confirmation");
        builder.setMessage("Are you sure you want to close the app?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User confirmed logout
                if (callback != null) {
                    callback.onLogoutConfirmed();
                }
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled logout, dismiss the dialog
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starts the payment screen for a result, with the whole data map as payment_data. The map
     * must contain a non-null transaction_id, which is first stored in the session as the postpaid
     * transaction id. A caller that is the postpaid activity also sets isFromPostpaid.
     */
    public static void initiatePaymentActivity(Activity mContext, HashMap<String, Object> data) {

        String txnId = data.get("transaction_id").toString();
        OMSessionInfo.getInstance().setTransactionIdForPostpaid(txnId);
        Intent intent = new Intent(mContext, RazorpayPaymentActivity.class);
        intent.putExtra("payment_data", data);
        if (mContext instanceof OMPostpaidActivity){
            intent.putExtra("isFromPostpaid",true);
        }
        mContext.startActivityForResult(intent, 304);
    }

    /**
     * Maps a recharge type to a service name. Both mobile types give "mobile", and any type not
     * listed, electricity included, falls back to "electricity".
     */
    public static String getServiceTypeFromRechargeType(RechargeTypeEnum rechargeTypeEnum) {
        String type = "electricity";
        switch (rechargeTypeEnum) {
            case TYPE_MOBILE_RECHARGE:
            case TYPE_MOBILE_BILL:
                type = "mobile";
                break;
            case TYPE_DTH:
                type = "dth";
                break;
            case TYPE_GAS:
                type = "gas";
                break;
            case TYPE_WATER:
                type = "water";
                break;
            case TYPE_LANDLINE:
                type = "landline";
                break;
            case TYPE_BROADBAND:
                type = "broadband";
                break;
        }

        return type;
    }

    /**
     * Upper bounds are inclusive: 500 gives "less than 500", 501 gives "less than 1000" and 2000
     * gives "less than 2000". Anything above 2000 gets the last bucket string, and zero and
     * negatives land in the first bucket.
     */
    public static String getBucketedFormat(int amount) {

        if (amount <= 500) {
            return "less than 500";
        } else if (amount <= 1000) {
            return "less than 1000";
        } else if (amount <= 2000) {
            return "less than 2000";
        } else {
            return "less than 5000";
        }
    }

}
