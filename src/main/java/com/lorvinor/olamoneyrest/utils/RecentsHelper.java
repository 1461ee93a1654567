/*
 * Keeps the user's recent transactions as lists keyed by type name, in an in-memory map loaded
 * once from preferences when the helper is built. saveRecentsAndPostSuccess merges a server
 * response into that map, drops disabled services, writes the map back as JSON and posts a sticky
 * RecentsFetchEvent. getRecents reads views of the map for a requested type, while bank recents
 * are built from the beneficiary list instead. removeRecents and clearPref shrink the map and the
 * stored data, and the synchronized methods serialize these writes.
 */
package com.lorvinor.olamoneyrest.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorvinor.olamoneyrest.core.events.RecentsFetchEvent;
import com.lorvinor.olamoneyrest.models.BankBeneficiaryRecord;
import com.lorvinor.olamoneyrest.models.Beneficiary;
import com.lorvinor.olamoneyrest.models.RecentsEnum;
import com.lorvinor.olamoneyrest.models.RecentsRecord;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransaction;
import com.lorvinor.olamoneyrest.models.responses.RecentsTransactionsResponse;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentsHelper {
    private RecentsSharedPreferenceService mRecentsSharedPreference;
    private HashMap<String, List<RecentsRecord>> mRecentsMap;
    private String mRecentImageBasePath;
    /**
     * Only records whose type string is in this list are kept when a response is merged; other
     * types are skipped.
     */
    private static String[] mAllowedRecents = {RecentsEnum.TYPE_ADD_MONEY_PAYU.toString(),
            RecentsEnum.TYPE_ADD_MONEY_JUSPAY.toString(), RecentsEnum.TYPE_ADD_MONEY_UPI.toString(),
            RecentsEnum.TYPE_P2P.toString(), RecentsEnum.TYPE_MOBILE_RECHARGE.toString(),
            RecentsEnum.TYPE_MOBILE_BILL.toString(), RecentsEnum.TYPE_DTH.toString(),
            RecentsEnum.TYPE_ELECTRICITY.toString(), RecentsEnum.TYPE_GAS.toString(),
            RecentsEnum.TYPE_DATA_CARD_RECHARGE.toString(), RecentsEnum.TYPE_DATA_CARD_BILL.toString(),
            RecentsEnum.TYPE_METRO.toString()
    };

    /**
     * The map is read from storage only here, so later calls work on memory and persist through
     * saveRecents.
     */
    RecentsHelper(Context context) {
        mRecentsSharedPreference = new RecentsSharedPreferenceService(context);
        mRecentsMap = getRecentsMap();
    }

    /**
     * Empty storage, a parse failure or a null result all give an empty map, so mRecentsMap is
     * never null.
     */
    private HashMap<String, List<RecentsRecord>> getRecentsMap() {
        String json = mRecentsSharedPreference.getRecents();
        HashMap<String, List<RecentsRecord>> map = null;
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<HashMap<String, List<RecentsRecord>>>() {
            }.getType();
            try {
                map = new GsonBuilder().registerTypeAdapter(type, new CustomTypeAdapter())
                        .create().fromJson(json, type);
            } catch (Exception e) {
                // unreadable data falls back to an empty map
            }
        }
        return map == null ? new HashMap<>() : map;
    }


    /**
     * Returns null for a null type or an empty stored map, and an empty list when the type has no
     * stored records. An empty map returns null before the TYPE_BANK branch, even though bank
     * recents come from beneficiaries.
     */
    List<RecentsRecord> getRecents(Context context, RecentsEnum recentsType, boolean includePayu) {
        if (recentsType == null) {
            return null;
        }

        List<RecentsRecord> recentRecordList = new ArrayList<>();
        if (mRecentsMap.isEmpty()) { // nothing stored, nothing to return
            return null;
        }
        if (recentsType == RecentsEnum.TYPE_BANK) {
            // Bank recents come from saved beneficiaries, not from the map.
            return getRecentFromBeneficiaries(context, BeneficiaryUtils.getP2BankBeneficiaryList(context));
        } else if (recentsType == RecentsEnum.TYPE_DASHBOARD) {
            // Dashboard merges every stored list; their order follows HashMap iteration.
            for (Map.Entry<String, List<RecentsRecord>> entry : mRecentsMap.entrySet()) {
                // The three add-money lists are skipped unless includePayu is true.
                if (entry.getKey().equals(RecentsEnum.TYPE_ADD_MONEY_JUSPAY.toString()) || entry.getKey().equals(RecentsEnum.TYPE_ADD_MONEY_PAYU.toString()) || entry.getKey().equals(RecentsEnum.TYPE_ADD_MONEY_UPI.toString())) {
                    if (!includePayu) {
                        continue;
                    }
                }
                List<RecentsRecord> value = entry.getValue();
                if (value != null) {
                    recentRecordList.addAll(value);
                }
            }
        } else if (recentsType == RecentsEnum.TYPE_PG) {
            // Payment-gateway recents concatenate the PayU, Juspay and UPI lists in that order.
            List<RecentsRecord> payus = mRecentsMap.get(RecentsEnum.TYPE_ADD_MONEY_PAYU.toString());
            if (payus != null) {
                recentRecordList.addAll(payus);
            }
            List<RecentsRecord> juspays = mRecentsMap.get(RecentsEnum.TYPE_ADD_MONEY_JUSPAY.toString());
            if (juspays != null) {
                recentRecordList.addAll(juspays);
            }
            List<RecentsRecord> upi = mRecentsMap.get(RecentsEnum.TYPE_ADD_MONEY_UPI.toString());
            if (upi != null) {
                recentRecordList.addAll(upi);
            }
        } else {
            List<RecentsRecord> temp = mRecentsMap.get(recentsType.toString());
            if (temp != null) {
                recentRecordList.addAll(temp);
            }
        }

        return recentRecordList;
    }


    /**
     * An empty map returns early, so shown flags are not reset in that case.
     */
    synchronized void removeRecents(RecentsEnum... types) {
        if (types == null)
            return;

        if (mRecentsMap.isEmpty()) { // nothing stored, nothing to remove
            return;
        }

        boolean shouldSave = false;

        for (RecentsEnum type : types) {

            // TYPE_DASHBOARD wipes every list and stops the loop, so any types listed after it
            // keep their shown flag.
            if (type == RecentsEnum.TYPE_DASHBOARD) {
                mRecentsMap.clear();
                shouldSave = true;
                break;
            }

            // Storage is rewritten only if some list was actually removed.
            shouldSave |= mRecentsMap.remove(type.toString()) != null;

            // The shown flag is cleared even when no list existed for the type.
            mRecentsSharedPreference.putRecentShownPreference(type, false);
        }

        if (shouldSave) {
            saveRecents(mRecentsMap);
        }
    }

    synchronized void saveRecentsAndPostSuccess(Context context, RecentsTransactionsResponse recentTransactionCollection, List<RecentsEnum> disabledServices) {
        List<String> allowedRecentsList = Arrays.asList(mAllowedRecents);
        if (allowedRecentsList.size() <= 0) {
            return;
        }

        // The image base path is stored before the records are merged.
        mRecentsSharedPreference.putRecentsBaseImagePath(recentTransactionCollection.imageBasePath);

        boolean shouldSave = false;
        boolean gotNewAddMoney = false;

        for (RecentsTransaction transaction : recentTransactionCollection.recentTransactions) {
            RecentsRecord record = RecentsRecord.getRecentRecord(context, transaction);
            if (record == null) {
                continue;
            }

            // The first add-money record of this response removes the stored add-money records
            // before its list is fetched; later ones of the response join the new lists.
            if (!gotNewAddMoney) {
                gotNewAddMoney = removeOldAddMoneyRecentsAsGotNew(mRecentsMap, record);
            }

            List<RecentsRecord> recentRecordList = mRecentsMap.get(record.type.toString());
            if (recentRecordList == null) {
                recentRecordList = new ArrayList<>();
            }

            // A record whose type is not in mAllowedRecents is skipped without touching the map.
            boolean shouldAddRecent = record.type != null && allowedRecentsList.contains(record.type.toString());

            if (!shouldAddRecent) {
                continue;
            }

            // New records go after the stored ones: stored P2P [a] plus response record b gives
            // [a, b]. For add-money, stored PAYU [x] and a response with Juspay y then PayU z
            // gives JUSPAY [y] and PAYU [z], with x removed.
            recentRecordList.add(record);
            mRecentsMap.put(record.type.toString(), recentRecordList);
            // Marks this type as having recents to show.
            mRecentsSharedPreference.putRecentShownPreference(record.type, true);

            shouldSave = true;
        }


        if (disabledServices != null && !disabledServices.isEmpty()) {
            for (RecentsEnum type : disabledServices) {
                // Lists of disabled services are removed after merging, so their records from this
                // response are dropped too; these keys use name().
                shouldSave |= mRecentsMap.remove(type.name()) != null;
            }
        }


        if (shouldSave) {
            saveRecents(mRecentsMap);
        }
        // Posted even when nothing changed, so listeners are notified after every response.
        EventBus.getDefault().postSticky(new RecentsFetchEvent());
    }

    /**
     * An empty or null map is written as an empty string, replacing the stored recents.
     */
    private void saveRecents(HashMap<String, List<RecentsRecord>> recentRecordsMap) {
        String json = "";

        if (recentRecordsMap != null && recentRecordsMap.size() > 0) {
            Type type = new TypeToken<HashMap<String, List<RecentsRecord>>>() {
            }.getType();
            json = new GsonBuilder().registerTypeAdapter(recentRecordsMap.getClass(), new CustomTypeAdapter())
                    .create().toJson(recentRecordsMap, type);
        }

        //set dashboard show based on json empty or not
        if (!TextUtils.isEmpty(json)) {
            // This only sets the dashboard flag to true; an empty map leaves it as it was.
            mRecentsSharedPreference.putRecentShownPreference(RecentsEnum.TYPE_DASHBOARD, true);
        }

        mRecentsSharedPreference.putRecents(json);
    }

    /**
     * Any value under the old recents key wipes the whole preference file and the in-memory map.
     */
    void clearOldDataIfExists() {
        String oldRecent = mRecentsSharedPreference.getOldRecents();

        if (!TextUtils.isEmpty(oldRecent)) {
            clearPref();
        }
    }

    /**
     * Returns true only for an add-money record, after removing all three add-money lists
     * together.
     */
    private static boolean removeOldAddMoneyRecentsAsGotNew(HashMap<String, List<RecentsRecord>> map, RecentsRecord recent) {
        if (recent.type == RecentsEnum.TYPE_ADD_MONEY_PAYU || recent.type == RecentsEnum.TYPE_ADD_MONEY_JUSPAY || recent.type == RecentsEnum.TYPE_ADD_MONEY_UPI) {
            map.remove(RecentsEnum.TYPE_ADD_MONEY_PAYU.toString());
            map.remove(RecentsEnum.TYPE_ADD_MONEY_JUSPAY.toString());
            map.remove(RecentsEnum.TYPE_ADD_MONEY_UPI.toString());
            return true;
        }
        return false;
    }

    private static List<RecentsRecord> getRecentFromBeneficiaries(Context context, List<Beneficiary> bankBeneficiaryList) {
        List<RecentsRecord> list = new ArrayList<>(bankBeneficiaryList.size());
        for (Beneficiary bankBeneficiary : bankBeneficiaryList) {
            // Each beneficiary becomes one BankBeneficiaryRecord, in list order.
            list.add(new BankBeneficiaryRecord(context, bankBeneficiary.beneficiaryId, bankBeneficiary.getBankName(), bankBeneficiary.getAccountName(), bankBeneficiary.getBeneficiaryNumber(), bankBeneficiary.getIFSCCode()));
        }
        return list;
    }

    boolean getRecentsShownPreference(RecentsEnum recentsType) {
        return mRecentsSharedPreference.getRecentShownPreference(recentsType);
    }

    /**
     * The path is read from preferences lazily; once non-empty, the cached value is returned
     * without rereading.
     */
    String getRecentImageBasePath() {
        if (TextUtils.isEmpty(mRecentImageBasePath)) {
            mRecentImageBasePath = mRecentsSharedPreference.getRecentsImageBasePath();
        }
        return mRecentImageBasePath;
    }

    void clearPref() {
        mRecentsSharedPreference.clearRecentPrefs();
        mRecentsMap.clear();
    }
}
