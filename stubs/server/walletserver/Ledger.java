// Stand-in for the wallet's own server, which can't be had: the transaction history of each
// account, which the dashboards, recents, history, details and help paths read.
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import walletserver.ServerState.Account;

/**
 * Every money movement of every account, newest last. Handlers that move money call
 * {@link #record}; the balance stays in {@link Account#cashPaise}, which the recording handler
 * changes itself. Reached through {@code Ledger.of(state)} under the state lock.
 */
public final class Ledger {

    private static final Map<ServerState, Ledger> LEDGERS = new WeakHashMap<>();

    /** One transaction as the app's OMTransaction reads it. */
    public static final class Entry {
        public final String transactionId;
        public final String phone;
        public long createdAt;
        public final long amountPaise;
        /** "credit" or "debit". */
        public final String transactionType;
        /** What kind of movement: "add_money", "p2p", "p2m", "bill", "remit", "opening_balance". */
        public final String childTransaction;
        public String transactionHeader;
        public String transactionDescription;
        public String transactionSubType = "";
        /** "completed", "pending", "failed" or "cancelled". */
        public String status = "completed";
        public String paymentRefNo;
        /** "wallet" or "postpaid": the balance the money came from or went to. */
        public String balanceType = "wallet";
        public boolean bbps;
        public String merchantId;
        public String uniqueBillId;
        public String operatorId;
        /** Split of the amount by balance, label to paise. */
        public final Map<String, Long> split = new java.util.LinkedHashMap<>();
        /**
         * When set, the entry is a recent for the app's quick repeat (RecentsTransactionsDetails:
         * transactionType "peer" / "servicepayment" / "pg", serviceType, acceptorOrignalId, ...).
         */
        public JsonObject recentDetails;
        public String targetName;
        /** Issues reported on this transaction (TransactionsEndpoint.submitTransactionIssue). */
        public final List<JsonObject> issues = new ArrayList<>();

        Entry(String transactionId, String phone, long createdAt, long amountPaise, String transactionType,
              String childTransaction) {
            this.transactionId = transactionId;
            this.phone = phone;
            this.createdAt = createdAt;
            this.amountPaise = amountPaise;
            this.transactionType = transactionType;
            this.childTransaction = childTransaction;
        }

        /** The OMTransaction JSON of the history and detail screens. */
        public JsonObject toJson(ServerState st) {
            JsonObject o = new JsonObject();
            o.addProperty("transactionId", transactionId);
            o.addProperty("paymentRefNo", paymentRefNo);
            o.addProperty("transactionHeader", transactionHeader);
            o.addProperty("transactionDescription", transactionDescription);
            o.addProperty("transactionType", transactionType);
            o.addProperty("transactionSubType", transactionSubType);
            o.addProperty("childTransaction", childTransaction);
            o.addProperty("createdAt", createdAt);
            o.addProperty("amount", amountPaise / 100.0);
            o.addProperty("isBbpsTransaction", bbps);
            o.addProperty("mImagePath", st.baseUrl + "/images/" + childTransaction);
            JsonArray splitJson = new JsonArray();
            for (Map.Entry<String, Long> s : split.entrySet()) {
                JsonObject kv = new JsonObject();
                kv.addProperty("key", s.getKey());
                kv.addProperty("value", s.getValue() / 100.0);
                splitJson.add(kv);
            }
            o.add("split", splitJson);
            JsonObject details = new JsonObject();
            details.addProperty("status", status);
            details.addProperty("merchantId", merchantId);
            details.addProperty("uniqueBillId", uniqueBillId);
            details.addProperty("operatorId", operatorId);
            o.add("transactionDetails", details);
            return o;
        }
    }

    private final Map<String, List<Entry>> byPhone = new HashMap<>();
    private final Map<String, Entry> byId = new HashMap<>();
    /** Accounts whose opening balance has been entered. */
    private final java.util.Set<String> opened = new java.util.HashSet<>();
    private int nextRef = 1;

    private Ledger() {
    }

    public static Ledger of(ServerState st) {
        synchronized (LEDGERS) {
            return LEDGERS.computeIfAbsent(st, k -> new Ledger());
        }
    }

    /**
     * Adds a completed transaction of the account. The caller moves the balance itself.
     */
    public Entry record(ServerState st, Account a, String transactionType, long amountPaise,
                        String childTransaction, String header, String description) {
        Entry e = new Entry(st.newId("TXN").substring(0, 15).toUpperCase(), a.phone, st.now(), amountPaise,
                transactionType, childTransaction);
        e.transactionHeader = header;
        e.transactionDescription = description;
        e.paymentRefNo = String.format("REF%08d", nextRef++);
        e.split.put("Cash", amountPaise);
        byPhone.computeIfAbsent(a.phone, k -> new ArrayList<>()).add(e);
        byId.put(e.transactionId, e);
        return e;
    }

    /**
     * The account's transactions, newest first. The part of the balance that no transaction
     * explains (the balance the account was opened with) is entered once, before the others, as an
     * opening credit.
     */
    public List<Entry> entries(ServerState st, Account a) {
        List<Entry> list = byPhone.computeIfAbsent(a.phone, k -> new ArrayList<>());
        if (!opened.contains(a.phone)) {
            opened.add(a.phone);
            long explained = 0;
            long first = st.now();
            for (Entry e : list) {
                first = Math.min(first, e.createdAt - 1);
                if (!"wallet".equals(e.balanceType) || !"completed".equals(e.status)) continue;
                explained += "credit".equals(e.transactionType) ? e.amountPaise : -e.amountPaise;
            }
            long opening = a.cashPaise - explained;
            if (opening > 0) {
                Entry e = new Entry(st.newId("TXN").substring(0, 15).toUpperCase(), a.phone, first, opening,
                        "credit", "opening_balance");
                e.transactionHeader = "Opening balance";
                e.transactionDescription = "Opening balance credited";
                e.transactionSubType = "opening_balance";
                e.paymentRefNo = String.format("REF%08d", nextRef++);
                e.split.put("Cash", opening);
                list.add(e);
                byId.put(e.transactionId, e);
            }
        }
        List<Entry> copy = new ArrayList<>(list);
        copy.sort((x, y) -> Long.compare(y.createdAt, x.createdAt));
        return copy;
    }

    /** The account's transaction with this id; P2P ids may carry "-createdAt" after the id. */
    public Entry find(Account a, String transactionId) {
        if (transactionId == null) return null;
        Entry e = byId.get(transactionId);
        if (e == null && transactionId.lastIndexOf('-') > 0) {
            e = byId.get(transactionId.substring(0, transactionId.lastIndexOf('-')));
        }
        return e != null && e.phone.equals(a.phone) ? e : null;
    }
}
