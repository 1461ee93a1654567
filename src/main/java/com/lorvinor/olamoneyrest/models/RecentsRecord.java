/*
 * Models one entry in the recent-activity list and the two ways one is built: from a server
 * transaction in getRecentRecord, where the transaction and service types pick the subclass, or
 * from a saved JSON object in getRecentsRecordFromJsonObject, where the stored type does.
 * createSerializedObject and the JsonObject constructor form a round trip over the shared fields,
 * and each subclass adds its own through addFieldsInSerializableObject. Records sort with
 * add-money entries first and then newest first; setImage draws a remote image, a letter tile or a
 * drawable, and handleClick opens the activity named by className. Subclasses supply the click
 * extras, default image, row binding and click tagging.
 */
package com.lorvinor.olamoneyrest.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvinor.olamoneyrest.core.adapters.RecentsAdapter;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsDetails;
import com.lorvinor.olamoneyrest.utils.OMSessionInfo;
import com.lorvinor.olamoneyrest.utils.OlaLog;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base class for recent records.
 */
public abstract class RecentsRecord implements
        Comparable<RecentsRecord> {

    /***
     * tag for logging
     */
    private static final String TAG = RecentsRecord.class.toString();

    public String title;

    /**
     * Shown text whose first character also becomes the letter tile in setImage, and which is sent
     * as the "name" extra on click.
     */
    public String desc;

    /**
     * Name of a drawable resource looked up at display time; when empty, the subclass default
     * image is used instead.
     */
    public String imageName;

    /**
     * Either an http URL loaded remotely, one of the marker values "1" or "2" handled in setImage,
     * or a path built by setImagePath.
     */
    public String imagePath;

    /**
     * Chooses the subclass when restoring from JSON and decides whether the record sorts among the
     * add-money entries.
     */
    public RecentsEnum type;

    /**
     * Fully qualified name of the activity class that handleClick loads by reflection and starts.
     */
    public String className;

    public String number;

    /**
     * Epoch milliseconds used for sorting; it is left out of the saved JSON when not positive.
     */
    public long time;

    /**
     * Filled from the transaction's target user when a subclass leaves it empty, falling back to
     * an empty string.
     */
    public String name;

    /**
     * Returns null when the transaction, its details or its transaction type is missing, or when
     * no subclass matches the combination, such as an unrecognised transaction type.
     */
    public static RecentsRecord getRecentRecord(Context context, RecentsTransaction recentsTransaction) {
        RecentsRecord recent = null;
        if (recentsTransaction != null && recentsTransaction.details != null && recentsTransaction.details.transactionType != null) {
            RecentsTransactionsDetails details = recentsTransaction.details;
            switch (details.transactionType) {
                case "pg":
                    // For payment-gateway entries the service type is matched case-insensitively;
                    // a null service type leaves no record.
                    if (details.serviceType != null) {
                        switch (details.serviceType.toLowerCase()) {
                            case "juspay":
                                recent = new JuspayRecentsRecord(context, details);
                                break;

                            // payzapp builds no record, so the method returns null for it.
                            case "payzapp":
                                break;

                            case "upi":
                                recent = new UpiRecentsRecord(context, details);
                                break;

                            // payu and any unrecognised gateway name both fall to the PayU record.
                            case "payu":
                            default:
                                recent = new PayURecentsRecord(context, details);
                                break;
                        }
                    }
                    break;

                case "peer":
                    recent = new P2PRecentsRecord(context, recentsTransaction);
                    break;

                case "servicepayment":
                    switch (details.serviceType.toLowerCase()) {
                        case "electricity":
                            recent = new ElectricityRecentsRecord(context, details);
                            break;

                        case "mobile":
                            recent = new MobileRecentsRecord(context, recentsTransaction);
                            break;

                        case "datacard":
                            recent = new DataCardRecentsRecord(context, recentsTransaction);
                            break;

                        case "dth":
                            recent = new DTHRecentsRecord(context, details);
                            break;

                        case "gas":
                            recent = new GasRecentsRecord(context, details);
                            break;
                    }
                    break;
            }
            // This shared post-processing runs only once a subclass has been chosen, after its
            // constructor has filled its own fields.
            if (recent != null) {
                // A name already set by the subclass is kept; only an empty one is replaced.
                if (TextUtils.isEmpty(recent.name)) {
                    if (recentsTransaction.targetUserDetailsUdf != null) {
                        recent.name = recentsTransaction.targetUserDetailsUdf.name;
                    } else {
                        recent.name = "";
                    }
                }

                if (details.date != null) {
                    // The pattern expects a two-digit day, a three-letter English month, a
                    // four-digit year and 12-hour time with an AM/PM marker; Locale.US keeps month
                    // and marker parsing independent of the device language.
                    String dateFormat = "dd MMM yyyy hh:mm a";
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
                    // A date that does not match is ignored and time keeps its earlier value,
                    // which for 0 sorts the record after every dated one.
                    try {
                        Date date = sdf.parse(details.date);
                        if (date != null) {
                            recent.time = date.getTime();
                        }

                    } catch (ParseException e) {
                        // Ignore
                    }
                }
                // Runs last, so a server image path replaces whatever the subclass constructor
                // set; an empty path keeps the earlier value.
                recent.setImagePath(context, details.imagePath);
            }
        }
        return recent;
    }

    /**
     * Builds base + "/" + imagePath + "/" + density string + "/index.png", e.g. imagePath "gas"
     * becomes base/gas/<density>/index.png; an empty or null argument leaves the field untouched.
     */
    public void setImagePath(Context context, String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            this.imagePath = OMSessionInfo.getInstance().getRecentImageBasePath() + "/" + imagePath + "/" +
                    Utils.getScreenDensityString(context) + "/" + "index.png";
        }
    }

    /**
     * No-argument form for subclasses that fill their fields themselves from a transaction.
     */
    public RecentsRecord() {
    }

    /**
     * @param json parse the data from JsonObject to the respective fields.
     */
    public RecentsRecord(JsonObject json) {
        // Each property is optional; a missing key leaves the field at its default, matching
        // createSerializedObject, which omits null fields and a non-positive time.
        JsonElement jElement = json.get("title");
        if (jElement != null) {
            title = jElement.getAsString();
        }
        jElement = json.get("desc");
        if (jElement != null) {
            desc = jElement.getAsString();
        }

        jElement = json.get("imageName");
        if (jElement != null) {
            imageName = jElement.getAsString();
        }

        jElement = json.get("imagePath");
        if (jElement != null) {
            imagePath = jElement.getAsString();
        }

        jElement = json.get("type");
        if (jElement != null) {
            // An unknown type name yields a null type rather than an exception.
            type = RecentsEnum.getRecentsEnum(jElement.getAsString());
        }

        jElement = json.get("className");
        if (jElement != null) {
            className = jElement.getAsString();
        }

        jElement = json.get("number");
        if (jElement != null) {
            number = jElement.getAsString();
        }

        jElement = json.get("time");
        if (jElement != null) {
            time = jElement.getAsLong();
        }

        jElement = json.get("name");
        if (jElement != null) {
            name = jElement.getAsString();
        }
    }

    /**
     * Orders add-money records first, the rest by time, newest first.
     *
     * @return whether the record is equal, less or more compared to
     * other {@code RecentsRecord} instance.
     */
    @Override
    public int compareTo(RecentsRecord object) {
        // An add-money record sorts ahead of any other record. Two add-money records are ordered
        // by time like the rest.
        boolean thisAddMoney = this.type == RecentsEnum.TYPE_ADD_MONEY_PAYU || this.type == RecentsEnum.TYPE_ADD_MONEY_JUSPAY
                || this.type == RecentsEnum.TYPE_ADD_MONEY_UPI;
        boolean objectAddMoney = object.type == RecentsEnum.TYPE_ADD_MONEY_PAYU || object.type == RecentsEnum.TYPE_ADD_MONEY_JUSPAY
                || object.type == RecentsEnum.TYPE_ADD_MONEY_UPI;
        if (thisAddMoney != objectAddMoney) {
            return thisAddMoney ? -1 : 1;
        }

        // E.g. this at 1000 and object at 2000 gives 1000, so this returns 1 and sorts after the
        // newer object; only the sign is returned, so the int result cannot overflow.
        long t = object.time - time;
        if (t > 0) {
            return 1;
        } else if (t == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * @param context    activity context
     * @param recent     is the instance of derived class
     * @param imageView  imageView to set the image
     *                   <p>
     *                   It sets the image of the default recent if imageName of recent is empty
     *                   otherwise update the recent with image.
     */
    void setImage(Context context, ImageView imageView, RecentsRecord recent) {
        // Nothing is drawn when context is null.
        if (context != null) {
            int resId;
            float mDensity = context.getResources().getDisplayMetrics().density;
            // The letter tile is 30 by 13 density-independent pixels converted to pixels, e.g.
            // density 2.0 gives 60 by 26.
            float width = 30 * mDensity;
            float height = 13 * mDensity;
            String placeHolder;
            if (TextUtils.isEmpty(recent.imageName)) {
                resId = getDefaultImageResId();
            } else {
                // getIdentifier returns 0 when the drawable name is not found, in which case the
                // remote-load placeholder below is null.
                resId = context.getResources().getIdentifier(recent.imageName, "drawable", context.getPackageName());
            }
            placeHolder = recent.desc;

            // Only a path starting with "http" goes to Glide, with the resolved drawable shown
            // while loading; every other path is drawn locally.
            if (!TextUtils.isEmpty(imagePath) && imagePath.startsWith("http")) {
                RequestOptions options = RequestOptions.placeholderOf(resId != 0 ? ContextCompat.getDrawable(context, resId) : null);
                Glide.with(context).load(imagePath).apply(options).into(imageView);

            } else if ("1".equals(imagePath)) {
                // The marker "1" draws a letter tile from desc when desc is non-empty.
                setImage(context, imageView, placeHolder, resId, width, height);

            } else if ("2".equals(imagePath)) {
                // The marker "2" clears the placeholder text, so the drawable is used instead of a
                // letter tile.
                placeHolder = null;
                setImage(context, imageView, placeHolder, resId, width, height);

            } else {
                // Any other path, including an empty one, behaves like "1".
                placeHolder = recent.desc;
                setImage(context, imageView, placeHolder, resId, width, height);
            }
        }
    }

    /**
     * Priority: a letter tile from the first character of placeHolder, then the drawable if
     * Utils.isValid accepts resId, then a transparent image that clears any previous picture.
     */
    private void setImage(Context context, ImageView imageView, String placeHolder, int resId, float width, float height) {

        if (!TextUtils.isEmpty(placeHolder)) {
            imageView.setImageBitmap(Utils.getPhotoSubstituteWithText(context, placeHolder.charAt(0),
                    width, height).getBitmap());
        } else if (Utils
                .isValid(resId)) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageResource(android.R.color.transparent);
        }
    }

    /**
     * @param isDashBoard Check whether recent is being handled from dashboard.
     * @param kycShown    Passed on to the opened screen as the "kyc_shown" extra.
     *                    <p>
     *                    handles the normal click of the recent element.
     */
    public void handleClick(Context context, boolean isDashBoard, boolean kycShown) {
        // A null context or an empty className starts nothing; the empty case is only logged.
        if (context != null) {
            if (!TextUtils.isEmpty(className)) {
                Class<?> clz;
                try {
                    // className must name a class loadable at runtime; otherwise
                    // ClassNotFoundException is logged and no screen opens.
                    clz = Class.forName(className);
                    Intent intent = new Intent(context, clz);
                    intent.putExtra("from_recent", true);
                    intent.putExtra("image_name", imageName);
                    intent.putExtra("uri_path", imagePath);
                    intent.putExtra("name", desc);
                    intent.putExtra("kyc_shown", kycShown);
                    intent.putExtra("number", number);
                    // The recents type is converted back to a RechargeTypeEnum for the target
                    // screen.
                    RechargeTypeEnum rechargeTypeEnum = RechargeTypeEnum.getRechargeType(type);
                    intent.putExtra("type", rechargeTypeEnum);
                    // Subclass extras and click tagging run before startActivity, so the intent is
                    // complete when it is launched.
                    addExtrasForClickIntent(intent);
                    tagRecentClickLocalytics(isDashBoard);
                    context.startActivity(intent);
                } catch (ClassNotFoundException e) {
                    OlaLog.e(TAG, "Wrong class name: " + className);
                }
            } else {
                OlaLog.e(TAG, "Empty class name ");
            }
        }
    }

    /**
     * It creates the serializable object that stores the data of the recent.
     */
    public JsonObject createSerializedObject() {
        // Writes only fields that are set, and time only when positive, so the JSON constructor
        // restores the same values; subclass fields are added last and replace any shared key of
        // the same name.
        JsonObject object = new JsonObject();
        if (title != null) {
            object.addProperty("title", title);
        }
        if (this.desc != null) {
            object.addProperty("desc", desc);
        }

        if (this.imageName != null) {
            object.addProperty("imageName", imageName);
        }

        if (this.imagePath != null) {
            object.addProperty("imagePath", imagePath);
        }

        if (type != null) {
            // An enum's toString() returns the constant name, which getRecentsEnum(String) reads
            // back.
            object.addProperty("type", type.toString());
        }

        if (className != null) {
            object.addProperty("className", className);
        }

        if (number != null) {
            object.addProperty("number", number);
        }

        if (time > 0) {
            object.addProperty("time", time);
        }

        if (name != null) {
            object.addProperty("name", name);
        }

        addFieldsInSerializableObject(object);
        return object;
    }

    public static RecentsRecord getRecentsRecordFromJsonObject(JsonObject jsonObject) {
        // Expects a "type" property; the stored type selects the subclass, whose JsonObject
        // constructor restores the fields. Types with no case here, such as TYPE_METRO or
        // TYPE_WATER, and unknown names return null.
        RecentsEnum recentsEnum = RecentsEnum.getRecentsEnum(jsonObject.get("type").getAsString());
        RecentsRecord recent = null;
        if (recentsEnum != null) {
            switch (recentsEnum) {
                case TYPE_ADD_MONEY_JUSPAY:
                    recent = new JuspayRecentsRecord(jsonObject);
                    break;

                case TYPE_ADD_MONEY_PAYU:
                    recent = new PayURecentsRecord(jsonObject);
                    break;

                case TYPE_ADD_MONEY_UPI:
                    recent = new UpiRecentsRecord(jsonObject);
                    break;

                case TYPE_DTH:
                    recent = new DTHRecentsRecord(jsonObject);
                    break;

                case TYPE_P2P:
                    recent = new P2PRecentsRecord(jsonObject);
                    break;

                // Both mobile types share one subclass, as do both data-card types below.
                case TYPE_MOBILE_RECHARGE:
                case TYPE_MOBILE_BILL:
                    recent = new MobileRecentsRecord(jsonObject);
                    break;

                case TYPE_GAS:
                    recent = new GasRecentsRecord(jsonObject);
                    break;

                case TYPE_ELECTRICITY:
                    recent = new ElectricityRecentsRecord(jsonObject);
                    break;

                case TYPE_DATA_CARD_RECHARGE:
                case TYPE_DATA_CARD_BILL:
                    recent = new DataCardRecentsRecord(jsonObject);
                    break;
            }
        }
        return recent;
    }


    /**
     * Called by handleClick just before the activity starts, to add subclass-specific intent
     * extras.
     */
    public abstract void addExtrasForClickIntent(Intent intent);

    /**
     * It the abstract method implemented in derived classes, to add fields in it.
     */
    public abstract void addFieldsInSerializableObject(JsonObject object);

    /**
     * @return int image id of the default recent.
     * <p>
     * Abstract method will be implemented in derived classes according to their requirement
     * to maintain their default recent image.
     */
    public abstract int getDefaultImageResId();

    /**
     * @param holder    Instance of Viewholder class which contains the layout elements
     * @param isDahBoar check whether the recent should display on dashboard or full screen.
     *                  This abstract method will be implemented in derived classes where
     *                  it sets the image view, desription to the layout.
     */
    public abstract void setView(Context context, RecentsAdapter.ViewHolder holder, boolean isDahBoar);

    /**
     * @param isDashBoard Check whether recent is being handled from dashboard.
     *                    This abstract method is used to localytics tags of recent clicks.
     */
    public abstract void tagRecentClickLocalytics(boolean isDashBoard);
}
