/*
 * Holds one recent transaction and carries it through a Parcel. It has the date, type, amount,
 * merchant and service identifiers, plus saved-card and payment-method data. Reading and writing
 * share one order: the strings in declaration order, with amount as a double in third place. Only
 * paymentMethod is renamed for JSON, to payment_method.
 */
package com.lorvinor.olamoneyrest.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RecentsTransactionsDetails implements Parcelable{

    public String date;
    public String transactionType;
    public double amount;
    public String acceptorOrignalId;
    public String merchant;
    public String imagePath;
    public String serviceAccountId;
    public String transactionId;
    public String operator;
    public String serviceType;
    public String operatorType;

    public String maskedCard;
    public String cardToken;
    public String bankCode;
    public String mode;
    public String bankName;
    public String expiryYear;
    public String expiryMonth;
    public String cardBrand;

    @SerializedName(value = "payment_method")
    public String paymentMethod;

    public String vpa;

    /**
     * The only constructor reads a Parcel. Each read must match the write at the same position in
     * writeToParcel, because Parcel stores values without tags.
     */
    protected RecentsTransactionsDetails(Parcel in) {
        date = in.readString();
        transactionType = in.readString();
        // This is a double slot; reading it with readString would misalign every later field.
        amount = in.readDouble();
        acceptorOrignalId = in.readString();
        merchant = in.readString();
        imagePath = in.readString();
        serviceAccountId = in.readString();
        transactionId = in.readString();
        operator = in.readString();
        serviceType = in.readString();
        operatorType = in.readString();
        maskedCard = in.readString();
        cardToken = in.readString();
        bankCode = in.readString();
        // mode sits between bankCode and bankName in both methods. Moving it on one side only
        // would shift all the card fields after it.
        mode=in.readString();
        bankName = in.readString();
        expiryYear = in.readString();
        expiryMonth = in.readString();
        cardBrand = in.readString();
        paymentMethod = in.readString();
        vpa = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(transactionType);
        // Changing amount's type also means changing the matching readDouble in the constructor.
        dest.writeDouble(amount);
        dest.writeString(acceptorOrignalId);
        dest.writeString(merchant);
        dest.writeString(imagePath);
        dest.writeString(serviceAccountId);
        dest.writeString(transactionId);
        dest.writeString(operator);
        dest.writeString(serviceType);
        dest.writeString(operatorType);
        dest.writeString(maskedCard);
        dest.writeString(cardToken);
        dest.writeString(bankCode);
        dest.writeString(mode);
        dest.writeString(bankName);
        dest.writeString(expiryYear);
        dest.writeString(expiryMonth);
        dest.writeString(cardBrand);
        dest.writeString(paymentMethod);
        dest.writeString(vpa);
    }

    @Override
    public int describeContents() {return 0;
    }

    /**
     * Android calls this to rebuild instances, and newArray to allocate arrays of them.
     */
    public static final Parcelable.Creator<RecentsTransactionsDetails> CREATOR = new Parcelable.Creator<RecentsTransactionsDetails>() {
        @Override
        public RecentsTransactionsDetails createFromParcel(Parcel in) {
            return new RecentsTransactionsDetails(in);
        }

        @Override
        public RecentsTransactionsDetails[] newArray(int size) {return new RecentsTransactionsDetails[size];
        }
    };
}
