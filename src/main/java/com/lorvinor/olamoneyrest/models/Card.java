/*
 * Models a payment card that Gson fills from JSON keys such as card_no and expiry_month, or that
 * is built from details the user enters, plus static helpers that work on a bare card number
 * string. getCardType runs an ordered chain of prefix and regex checks where the first branch that
 * fits decides the result. getSecretFormatted8DigitNumber builds a masked display string.
 * bankLookup maps a six-digit prefix to a card kind and a bank name. sSbiMaesBin is shared static
 * state read during classification.
 */
package com.lorvinor.olamoneyrest.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Card {
    private static final String AXIS = "axis";
    private static final String INDIAN_OVERSEAS = "indian overseas";
    private static final String ICICI = "icici";
    private static final String CITI = "citibank";
    private static final String SBI = "state bank of india";
    private static final String IDBI = "idbi";
    private static final String HDFC = "hdfc";
    private static final String CORPORATION = "corporation";
    private static final String AMERICAN_EXPRESS = "american express";
    private static final String FEDERAL = "federal";
    private static final String BANK_OF_MAHARASHTRA = "bank of maharashtra";
    private static final String UNION_BANK_OF_INDIA = "union bank of india";
    private static final String DEBIT = "debit";
    private static final String CREDIT = "credit";

    /**
     * Both Laser patterns are tested with matches(), which must fit the whole string; the second
     * needs a four-character 6011 or 65xx start, twelve digits and at least one more digit.
     */
    private static final String LASER_REGEX_1 = "^((6304)|(6706)|(6771)|(6709))[\\d]+";
    private static final String LASER_REGEX_2 = "6(?:011|5[0-9]{2})[0-9]{12}[\\d]+";
    /**
     * With matches(), each alternative here spans exactly six characters, so only six-digit input
     * such as "608123" is classed as RuPay.
     */
    private static final String RUPAY_REGEX = "^508[5-9][0-9][0-9]|60698[5-9]|60699[0-9]|607[0-8][0-9][0-9]|6079[0-7][0-9]|60798[0-4]|(?!608000)608[0-4][0-9][0-9]|608500|6521[5-9][0-9]|652[2-9][0-9][0-9]|6530[0-9][0-9]|6531[0-4][0-9]";
    private static final String MAES_SMAE_REGEX_1 = "(5[06-8]|6\\d)\\d{14}(\\d{2,3})?[\\d]+";
    private static final String MAES_SMAE_REGEX_2 = "(5[06-8]|6\\d)[\\d]+";
    private static final String MAES_SMAE_REGEX_3 = "((504([435|645|774|775|809|993]))|(60([0206]|[3845]))|(622[018])\\d)[\\d]+";
    private static final String MAST_REGEX = "^5[1-5][\\d]+";
    private static final String AMEX_REGEX = "^3[47][\\d]+";
    private static final String DINR_REGEX_1 = "^30[0-5][\\d]+";
    private static final String DINR_REGEX_2 = "2(014|149)[\\d]+";
    private static final String JCB_REGEX = "^35(2[89]|[3-8][0-9])[\\d]+";

    public static final String YES = "Y";
    public static final String NO = "N";

    public String issuingBank;
    public String isDomestic;
    @SerializedName("name_on_card")
    public String nameOnCard;
    @SerializedName("card_type")
    public String cardType;
    @SerializedName("card_token")
    public String cardToken;
    @SerializedName("is_expired")
    public boolean isExpired;
    @SerializedName("card_mode")
    public String cardMode;
    @SerializedName("card_no")
    public String cardNo;
    @SerializedName("card_bin")
    public String cardBin;
    @SerializedName("card_brand")
    public String cardBrand;
    @SerializedName("expiry_month")
    public String expiryMonth;
    @SerializedName("expiry_year")
    public String expiryYear;
    public String cvv;
    public boolean canStore;
    @SerializedName("nick_name")
    public String nickName;

    /**
     * Six-digit prefixes that turn a Maestro match into SMAE; the set is public and mutable, so
     * any change to it affects getCardType for every caller.
     */
    public static Set<String> sSbiMaesBin = new HashSet<>();

    static {
        sSbiMaesBin.add("504435");
        sSbiMaesBin.add("504645");
        sSbiMaesBin.add("504775");
        sSbiMaesBin.add("504809");
        sSbiMaesBin.add("504993");
        sSbiMaesBin.add("600206");
        sSbiMaesBin.add("603845");
        sSbiMaesBin.add("622018");
        sSbiMaesBin.add("504774");
    }

    /**
     * Leaves every field at its default so that Gson can create the object before filling it.
     */
    public Card() {

    }

    public Card(String cardNo, String expMonth, String expYear, String nameOnCard, String cvv) {
        this.cardNo = cardNo;
        this.expiryMonth = expMonth;
        this.expiryYear = expYear;
        this.nameOnCard = nameOnCard;
        this.cvv = cvv;
    }

    public Card(String cardNo, String expMonth, String expYear, String nameOnCard, String cvv, String nickName) {
        this.cardNo = cardNo;
        this.expiryMonth = expMonth;
        this.expiryYear = expYear;
        this.nameOnCard = nameOnCard;
        this.cvv = cvv;
        this.nickName = nickName;
    }

    public enum CardType {
        VISA, LASER, DISCOVER, MAES, MAST,
        AMEX, DINR, JCB, SMAE, RUPAY, DEFAULT
    }

    @Override
    public String toString() {
        String s = "";
        s += "Name : " + nameOnCard;
        s += "\ncardType : " + cardType;
        s += "\ncardToken : " + cardToken;
        s += "\nisExpired : " + isExpired;
        s += "\ncardMode : " + cardMode;
        s += "\ncardNo : " + cardNo;
        s += "\ncardBin : " + cardBin;
        s += "\ncardBrand : " + cardBrand;
        s += "\nexpiryMonth : " + expiryMonth;
        s += "\nexpiryYear : " + expiryYear;
        s += "\ncvv : " + cvv;
        s += "\ncardName" + nickName;
        return s;
    }


    /**
     * Order matters because the patterns overlap: any number starting with "4" is VISA before any
     * regex runs, and the broad Maestro patterns run before MasterCard. For example
     * "5105105105105100" fails RuPay, Laser and Maestro (5 followed by 1) and then matches
     * MAST_REGEX. Empty or null input gives DEFAULT.
     */
    public static CardType getCardType(String cardNo) {
        if (TextUtils.isEmpty(cardNo))
            return CardType.DEFAULT;
        else if (cardNo.startsWith("4"))
            return CardType.VISA;
        else if (cardNo.matches(RUPAY_REGEX)) {
            return CardType.RUPAY;
        } else if (cardNo.matches(LASER_REGEX_1) || cardNo.matches(LASER_REGEX_2)) {
            return CardType.LASER;
        } else if (
                cardNo.matches(MAES_SMAE_REGEX_1) ||
                        cardNo.matches(MAES_SMAE_REGEX_2) ||
                        cardNo.matches(MAES_SMAE_REGEX_3)) {
            // Example: "5044351234567890" matches MAES_SMAE_REGEX_2 (5 then 0), and its prefix
            // "504435" is in sSbiMaesBin, so the result is SMAE; with exactly six characters the
            // prefix is never checked and the result is MAES.
            if (cardNo.length() > 6 && sSbiMaesBin.contains(cardNo.substring(0, 6))) {
                return CardType.SMAE;
            } else {
                return CardType.MAES;
            }
        } else if (cardNo.matches(MAST_REGEX)) {
            return CardType.MAST;
        } else if (cardNo.matches(AMEX_REGEX)) {
            return CardType.AMEX;
        } else if (cardNo.startsWith("36") || cardNo.matches(DINR_REGEX_1) || cardNo.matches(DINR_REGEX_2)) {
            return CardType.DINR;
        } else if (cardNo.matches(JCB_REGEX)) {
            return CardType.JCB;
        }
        return CardType.DEFAULT;
    }

    /**
     * Keeps only the last eight characters, masks the first four of them and shows the last four.
     * Example: "4111111111111234" keeps "11111234" and builds "xxxx  1234  ". Input of eight
     * characters or fewer, or null, gives an empty string.
     */
    public static String getSecretFormatted8DigitNumber(String cardNo) {
        if (cardNo == null || cardNo.length() <= 8) {
            return "";
        } else {
            String number = cardNo.substring(cardNo.length() - 8);
            StringBuilder buffer = new StringBuilder();
            for (int i = 1; i <= number.length(); i++) {
                if (i < 5) {
                    buffer.append("x");
                } else {
                    buffer.append(number.charAt(i - 1));
                }

                if (i % 4 == 0) {
                    buffer.append("  ");
                }
            }
            // Only one character is removed, so the example above returns "xxxx  1234 " with a
            // single trailing space.
            if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ' ')
                buffer.deleteCharAt(buffer.length() - 1);
            return buffer.toString();
        }
    }

    /**
     * Key is a six-digit card prefix; index 0 of the value is "debit" or "credit" and index 1 is
     * the lower-case bank name.
     */
    public static final HashMap<String, String[]> bankLookup = new HashMap<String, String[]>() {{
        put("376916", new String[]{CREDIT, AMERICAN_EXPRESS});
        put("404834", new String[]{DEBIT, FEDERAL});
        put("405533", new String[]{CREDIT, ICICI});
        put("406228", new String[]{DEBIT, AXIS});
        put("421368", new String[]{DEBIT, UNION_BANK_OF_INDIA});
        put("421409", new String[]{DEBIT, BANK_OF_MAHARASHTRA});
        put("421424", new String[]{DEBIT, HDFC});
        put("425806", new String[]{CREDIT, CORPORATION});
        put("426241", new String[]{CREDIT, INDIAN_OVERSEAS});
        put("436303", new String[]{DEBIT, HDFC});
        put("437551", new String[]{CREDIT, ICICI});
        put("437748", new String[]{CREDIT, SBI});
        put("438628", new String[]{CREDIT, CITI});
        put("447747", new String[]{CREDIT, ICICI});
        put("457274", new String[]{DEBIT, ICICI});
        put("458777", new String[]{DEBIT, IDBI});
        put("468805", new String[]{DEBIT, AXIS});
        put("524178", new String[]{CREDIT, AXIS});
        put("526731", new String[]{DEBIT, AXIS});
        put("531831", new String[]{DEBIT, HDFC});
        put("559405", new String[]{DEBIT, ICICI});
    }};

}
