/*
 * Describes a bill or recharge operator: display data, plan type, the isBBPSTransaction flag,
 * amount rules and its form fields. Helpers build image URLs from a cached base path, say whether
 * bills can be fetched or amounts edited, convert the minimum limit to rupees, and copy the
 * operator into a database entity. Both parcel methods share one field order.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorvinor.olamoneyrest.database.entities.EntityOperator;
import com.lorvinor.olamoneyrest.utils.OperatorUtils;
import com.lorvinor.olamoneyrest.utils.Utils;

import java.util.List;
import java.util.Locale;

public class Operator implements Parcelable {

    public String operator;
    public String imagePath;
    public String operatorDesc;
    public String operatorName;
    public String operatorStatusMsg;
    public String type;
    public String typeOfPlan;
    public boolean isBBPSTransaction;
    public String fetchRequirement;
    public String amountAllowed;
    public String minAmountLimit;
    public List<InputField> inputFields;

    public Operator(String operatorName) {
        this.operatorName = operatorName;
    }

    public Operator() {

    }

    protected Operator(Parcel in) {
        operator = in.readString();
        imagePath = in.readString();
        operatorDesc = in.readString();
        operatorName = in.readString();
        operatorStatusMsg = in.readString();
        type = in.readString();
        typeOfPlan = in.readString();
        isBBPSTransaction = in.readByte() != 0;
        fetchRequirement = in.readString();
        amountAllowed = in.readString();
        minAmountLimit = in.readString();
        // Each InputField is rebuilt through its own CREATOR, and a list written as null comes
        // back null.
        inputFields = in.createTypedArrayList(InputField.CREATOR);
    }

    public String getImageUrl(Context context) {
        // Without a cached operator model there is no base path, so an empty string is returned
        // instead of a partial URL.
        if (OperatorUtils.getOperatorCacheModel(context) == null) {
            return "";
        }
        // For example, base "b", imagePath "op" and density string "d" give "b/op/d/index.png".
        return OperatorUtils.getOperatorCacheModel(context).imageBasePath + "/" + imagePath + "/" + Utils.getScreenDensityString(context) + "/index.png";
    }

    public String getPopImageUrl(Context context) {
        if (OperatorUtils.getOperatorCacheModel(context) == null) {
            return "";
        }
        // Same layout as getImageUrl with an extra popup segment, for example
        // "b/op/popup/d/index.png".
        return OperatorUtils.getOperatorCacheModel(context).imageBasePath + "/" + imagePath + "/popup/" + Utils.getScreenDensityString(context) + "/index.png";
    }

    public boolean supportsFetchBill() {
        // Non-BBPS operators always qualify; BBPS operators qualify only when fetchRequirement
        // allows fetching.
        return !isBBPSTransaction || supportsMobileFetchBill();
    }

    public boolean supportsMobileFetchBill() {
        // This is an exact, case-sensitive match, so null or any other value returns false.
        return "MANDATORY".equals(fetchRequirement) ||
                "OPTIONAL".equals(fetchRequirement);
    }

    public boolean canChangeAmount() {
        // Only BBPS operators can change the amount, and only when amountAllowed is not "EXACT"; a
        // null amountAllowed therefore allows changes.
        return isBBPSTransaction && !"EXACT".equals(amountAllowed);
    }

    public EntityOperator convertToEntity(String circleCode, String categoryCode) {
        // The entity gets id 0 and the given circle and category codes. Input fields are set
        // afterwards through setInputFields, because this constructor takes none.
        EntityOperator entityOperator = new EntityOperator(0L, this.operator, imagePath, operatorDesc, operatorName, operatorStatusMsg, type, typeOfPlan,
                isBBPSTransaction, fetchRequirement, amountAllowed, minAmountLimit,
                circleCode, categoryCode);
        entityOperator.setInputFields(inputFields);
        return entityOperator;
    }

    // minAmountLimit is in paise; returns rupees rounded to two decimals
    public double getMinimumAmountAllowed() {
        try {
            // Locale.US forces a dot as the decimal separator. Under a comma locale, a formatted
            // "1,23" would fail to parse and fall into the zero fallback. For example, "12345"
            // gives 123.45 and "5" gives 0.05.
            return Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(minAmountLimit) / 100));
        } catch (Exception e) {
            // missing or unparsable limit falls back to zero
        }
        return 0.0D;
    }

    public static final Creator<Operator> CREATOR = new Creator<Operator>() {
        @Override
        public Operator createFromParcel(Parcel in) {
            return new Operator(in);
        }

        @Override
        public Operator[] newArray(int size) {
            return new Operator[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(operator);
        parcel.writeString(imagePath);
        parcel.writeString(operatorDesc);
        parcel.writeString(operatorName);
        parcel.writeString(operatorStatusMsg);
        parcel.writeString(type);
        parcel.writeString(typeOfPlan);
        parcel.writeByte((byte) (isBBPSTransaction ? 1 : 0));
        parcel.writeString(fetchRequirement);
        parcel.writeString(amountAllowed);
        parcel.writeString(minAmountLimit);
        parcel.writeTypedList(inputFields);
    }
}
