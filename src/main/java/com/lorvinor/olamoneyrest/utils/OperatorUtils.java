/*
 * Caches recharge and bill operator data as Gson JSON in the default SharedPreferences and mirrors
 * the top-level model in the static sCacheModel. The two-argument cacheOperators replaces the
 * whole model. The three-argument form keeps the model and stores one operator list under a caller
 * key, recording that key in operatorKeys. getFetchRequirement compares the cached version with
 * the session's latest version to decide whether to fetch. When the versions differ, it first
 * deletes every keyed record and the model JSON. Most getters read through getOperatorCacheModel
 * and return null when nothing is cached.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.models.OperatorsCacheModel;
import com.lorvinor.olamoneyrest.models.RechargeTypeEnum;
import com.lorvinor.olamoneyrest.models.enums.MetroEnum;
import com.lorvinor.olamoneyrest.models.responses.InputField;
import com.lorvinor.olamoneyrest.models.responses.MobileCircle;
import com.lorvinor.olamoneyrest.models.responses.Operator;
import com.lorvinor.olamoneyrest.models.responses.OperatorImageWithCoverage;
import com.lorvinor.olamoneyrest.models.responses.OperatorsResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility to interact with operator SharedPref.
 */
public class OperatorUtils {

    private static String TAG = "OperatorUtils";
    private static String MOBILE_CIRCLE = "mobile_circle";
    /**
     * Shared by every method here: once set or loaded, getOperatorCacheModel returns it without
     * rereading preferences, so it must be updated whenever the stored model JSON is rewritten.
     */
    private static OperatorsCacheModel sCacheModel;

    /**
     * Returns "" rather than null when there is no cached model or its version is empty, so
     * callers can compare strings directly.
     */
    public static String getVersion(Context context) {
        OperatorsCacheModel model = getOperatorCacheModel(context);
        if (model == null || TextUtils.isEmpty(model.version)) {
            return "";
        }
        return model.version;
    }

    /**
     * Replaces the whole cached model with one built from the response. If conversion yields null,
     * nothing is written. Any exception goes to OlaLog.e, whose body is empty, so the method
     * simply returns.
     */
    public static void cacheOperators(Context context, OperatorsResponse operatorsResponse) {
        try {
            OperatorsCacheModel operatorsCacheModel = OperatorsCacheModel.getOperatorsCacheModel(operatorsResponse);
            if (operatorsCacheModel == null)
                return;
            // When the response carries no metro list, one Operator per MetroEnum constant is
            // substituted, so metro lookups still find entries.
            if (operatorsCacheModel.metroOperators == null || operatorsCacheModel.metroOperators.isEmpty()) {
                operatorsCacheModel.metroOperators = getMetroOperators();
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            String addedMobileId = new Gson().toJson(operatorsCacheModel);
            editor.putString("operators_cache_json", addedMobileId);
            editor.apply();
            // The in-memory model is set after apply so later reads use it without parsing; apply
            // has already updated the in-memory preferences.
            sCacheModel = operatorsCacheModel;
        } catch (Exception e) {
            OlaLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Stores one operator list under OperatorsIdentifierKey. It first makes sure sCacheModel
     * exists, loading or creating it. The key is then added to operatorKeys, and the model JSON is
     * rewritten so the key is persisted. That persisted key is how clearPreviousData later finds
     * and removes the list.
     */
    public static void cacheOperators(Context context, OperatorsResponse operatorsResponse, String OperatorsIdentifierKey) {
        final boolean cacheExist = createCacheIfNotExist(context, operatorsResponse);
        if (cacheExist) {
            sCacheModel.operatorKeys.add(OperatorsIdentifierKey);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            final String mobileCircles = new Gson().toJson(operatorsResponse.mobileCircles);
            // Mobile circles go under their own "mobile_circle" key, beside the model JSON, not
            // inside it.
            editor.putString(MOBILE_CIRCLE, mobileCircles);
            editor.putString(OperatorsIdentifierKey, new Gson().toJson(operatorsResponse.operatorsWithImage));
            editor.putString("operators_cache_json", new Gson().toJson(sCacheModel));
            editor.apply();
        }
    }


    /**
     * When no model JSON is stored, builds one from the response, persists it and keeps it.
     * Otherwise the stored JSON is parsed and replaces any in-memory model. Returns whether
     * sCacheModel ended up non-null. Exceptions are swallowed, so the result reflects whatever
     * sCacheModel held when the exception hit.
     */
    private static Boolean createCacheIfNotExist(Context context, OperatorsResponse operatorsResponse) {
        try {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String operatorsJsonString = defaultSharedPreferences.getString("operators_cache_json", null);
            if (operatorsJsonString == null) {
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                OperatorsCacheModel operatorsCacheModel = OperatorsCacheModel.getOperatorsCacheModel(operatorsResponse);
                String addedMobileId = new Gson().toJson(operatorsCacheModel);
                editor.putString("operators_cache_json", addedMobileId);
                editor.apply();
                sCacheModel = operatorsCacheModel;
            } else {
                sCacheModel = new Gson().fromJson(operatorsJsonString, OperatorsCacheModel.class);
            }
        } catch (Exception e) {
            OlaLog.e(TAG, e.getMessage(), e);
        }
        return sCacheModel != null;
    }


    /**
     * Returns false only when a cached model exists, its version equals the session's latest
     * version, and operatorKeys already holds the identifier. Example: cached "5", latest "5" and
     * key present gives false. Cached "5" against latest "6" clears the stored records and returns
     * true. No cache at all also returns true.
     */
    public static Boolean getFetchRequirement(Context context, String operatorListIdentifier) {
        OperatorsCacheModel cacheOperatorsModel = getOperatorCacheModel(context);
        String latestOperatorVersion = OMSessionInfo.getInstance().getLatestOperatorVersion();
        if (cacheOperatorsModel != null && cacheOperatorsModel.version.equals(latestOperatorVersion) && cacheOperatorsModel.operatorKeys.contains(operatorListIdentifier)) {
            return false;
        } else if (cacheOperatorsModel != null && !cacheOperatorsModel.version.equals(latestOperatorVersion)) {
            //Release the old sp
            clearPreviousData(context, cacheOperatorsModel);
        }
        return true;
    }


    /**
     * Removes every keyed operator list plus the model JSON in one editor commit. It leaves the
     * "mobile_circle" entry and sCacheModel as they are.
     */
    public static void clearPreviousData(Context context, OperatorsCacheModel cacheOperatorsModel) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        for (String recordName : cacheOperatorsModel.operatorKeys) {
            editor.remove(recordName);
        }
        editor.remove("operators_cache_json");
        editor.apply();
    }

    /**
     * Lazily parses the stored model on first use; returns null when nothing has been stored yet.
     */
    public static OperatorsCacheModel getOperatorCacheModel(Context context) {
        if (sCacheModel == null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String operatorsJsonString = defaultSharedPreferences.getString("operators_cache_json", null);
            if (operatorsJsonString != null) {
                sCacheModel = new Gson().fromJson(operatorsJsonString, OperatorsCacheModel.class);
            }
        }
        return sCacheModel;
    }

    /**
     * Like the getters below it, returns the model's field as is, which may itself be null, or
     * null when no model is cached.
     */
    public static List<Operator> getMobilePrepaidOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.mobilePrepaidOperators;
    }

    public static List<Operator> getMobilePostpaidOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.mobilePostpaidOperators;
    }
    public static List<Operator> getDatacardPrepaidOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.datacardPrepaidOperators;
    }

    public static List<Operator> getDatacardPostpaidOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.datacardPostpaidOperators;
    }

    public static List<Operator> getDthPrepaidOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.dthPrepaidOperators;
    }

    public static List<Operator> getElectricityOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.electricityOperators;
    }

    public static List<Operator> getGasOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.gasOperators;
    }

    public static List<Operator> getMetroOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.metroOperators;
    }

    public static List<Operator> getWaterOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.waterOperators;
    }

    public static List<Operator> getLandlineOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.landlineOperators;
    }

    public static List<Operator> getBroadbandOperators(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.broadbandOperators;
    }

    public static List<MobileCircle> getMobileCircles(Context context) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null)
            return null;
        return cacheModel.mobileCircles;
    }

    /**
     * Returns the first operator whose operator field matches name ignoring case; null when the
     * list for that type is missing or nothing matches.
     */
    public static Operator getOperatorWithName(Context context, String name, RechargeTypeEnum rechargeType) {
        List<Operator> operators = getOperators(context, rechargeType);
        if (operators != null) {
            for (Operator operator : operators) {
                if (operator.operator.equalsIgnoreCase(name)) {
                    return operator;
                }
            }
        }
        return null;
    }

    public static List<Operator> getOperators(Context context, RechargeTypeEnum rechargeType) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null) {
            return null;
        }
        // rechargeType must be non-null, since switching on a null enum throws
        // NullPointerException. Types not listed here fall through to the final null.
        switch (rechargeType) {
            case TYPE_DTH:
                return cacheModel.dthPrepaidOperators;
            case TYPE_ELECTRICITY:
                return cacheModel.electricityOperators;
            case TYPE_GAS:
                return cacheModel.gasOperators;
            // TYPE_PREPAID and TYPE_MOBILE_RECHARGE both map to the mobile prepaid list.
            case TYPE_PREPAID:
                return cacheModel.mobilePrepaidOperators;
            case TYPE_MOBILE_BILL:
                return cacheModel.mobilePostpaidOperators;
            case TYPE_MOBILE_RECHARGE:
                return cacheModel.mobilePrepaidOperators;
            case TYPE_WATER:
                return cacheModel.waterOperators;
            case TYPE_LANDLINE:
                return cacheModel.landlineOperators;
            case TYPE_BROADBAND:
                return cacheModel.broadbandOperators;
            // Builds a fresh list each call from gas, metro, electricity, DTH, mobile postpaid and
            // datacard postpaid operators, in that order. Mobile prepaid, datacard prepaid, water,
            // landline and broadband operators are not included.
            case TYPE_ALL:
                List<Operator> operators = new ArrayList<>();
                operators.addAll(cacheModel.gasOperators);
                operators.addAll(cacheModel.metroOperators);
                operators.addAll(cacheModel.electricityOperators);
                operators.addAll(cacheModel.dthPrepaidOperators);
                operators.addAll(cacheModel.mobilePostpaidOperators);
                operators.addAll(cacheModel.datacardPostpaidOperators);
                return operators;
        }
        return null;
    }

    /**
     * Matches circleId ignoring case and skips circles with an empty id; returns null for a
     * missing or empty circle list or no match.
     */
    public static MobileCircle getCircleWithId(Context context, String circleId) {
        OperatorsCacheModel cacheModel = getOperatorCacheModel(context);
        if (cacheModel == null || cacheModel.mobileCircles == null || cacheModel.mobileCircles.isEmpty()) {
            return null;
        }
        for (MobileCircle mobileCircle : cacheModel.mobileCircles) {
            if (!TextUtils.isEmpty(mobileCircle.circleId) && mobileCircle.circleId.equalsIgnoreCase(circleId)) {
                return mobileCircle;
            }
        }
        return null;
    }

    /**
     * Produces one metro Operator per MetroEnum constant, in declaration order.
     */
    private static List<Operator> getMetroOperators() {
        MetroEnum[] metros = MetroEnum.values();
        List<Operator> metroOperators = new ArrayList<>();
        for (MetroEnum metroEnum : metros) {
            metroOperators.add(createOperatorFromEnum(metroEnum));
        }
        return metroOperators;
    }

    /**
     * Maps an enum constant to an Operator: biller id as the operator code, its name, plan type
     * "metro", the subtype as type, and a single input field labelled with the enum's hint.
     */
    private static Operator createOperatorFromEnum(MetroEnum metroEnum) {
        Operator operator = new Operator();
        operator.operator = metroEnum.getBillerId();
        operator.operatorName = metroEnum.getName();
        operator.typeOfPlan = "metro";
        List<InputField> inputFields = new ArrayList<>();
        InputField field = new InputField();
        field.label = metroEnum.getHintLabel();
        inputFields.add(field);
        operator.inputFields = inputFields;
        operator.type = metroEnum.getSubType();
        return operator;
    }

    /**
     * Joins plan fields with "|". Example: typeOfPlan "bill", category "gas", state "MH", city
     * "Pune" gives "bill|gas|MH|Pune"; a null field appears as "null".
     */
    public static String generateOperatorKey(OperatorImageWithCoverage plan) {
        return plan.typeOfPlan + "|" + plan.category + "|" + plan.state + "|" + plan.city;
    }

    /**
     * Reads the list stored under operatorIdentifier by the three-argument cacheOperators; a
     * missing entry defaults to "[]" and so yields an empty list.
     */
    public static List<Operator> getOperatorList(Context context, String operatorIdentifier) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String operatorsJsonString = defaultSharedPreferences.getString(operatorIdentifier, "[]");
        // Typed token so elements deserialize as Operator rather than generic maps
        return new Gson().fromJson(operatorsJsonString, new TypeToken<ArrayList<Operator>>() {}.getType());
    }


}
