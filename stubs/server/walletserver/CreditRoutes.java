// Stand-in for the wallet's own server, which can't be had: BBPS complaints (support config,
// complaint OTP, register, suggestions, status), the app-rating feedback and the postpaid credit
// subscription.
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * Complaints and feedback of each account, kept beside the state (like {@link Ledger}). Every path
 * needs "Authorization: Bearer <access token>".
 */
public final class CreditRoutes {

    private static final Map<ServerState, CreditRoutes> STORES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One registered complaint, as ComplaintBasicDetails / ComplaintStatusResponse read it. */
    static final class Complaint {
        String complaintId;
        String complaintType;
        String complaintStatus = "ASSIGNED";
        String uniqueBillId;
        String paymentRefNo;
        String billerId;
        String disposition;
        String description;
        long createdAt;
    }

    private final Map<String, List<Complaint>> complaints = new HashMap<>();
    /** phone -> the complaint OTP last issued and its verification id. */
    private final Map<String, String[]> complaintOtps = new HashMap<>();
    /** phone -> the feedback the user gave, newest last (rating, options, ui event). */
    private final Map<String, List<JsonObject>> feedback = new HashMap<>();
    private int nextComplaint = 1;
    /** phone -> the postpaid credit the user took (OMAttributes); absent until subscribed. */
    private final Map<String, JsonObject> postpaid = new HashMap<>();

    /** The credit limit (paise) and billing cycle (hours) a new postpaid account gets. */
    static final long CREDIT_LIMIT_PAISE = 50000;
    static final long BILLING_CYCLE_HOURS = 360;

    private CreditRoutes() {
    }

    static CreditRoutes of(ServerState st) {
        return STORES.computeIfAbsent(st, s -> new CreditRoutes());
    }

    static void register(Router r) {
        r.add("GET", "/olamoney/v1/bbps/complaint/bbpsSupportConfig", CreditRoutes::supportConfig);
        r.add("POST", "/mobile/v1/servicePayments/utility/generateOTP", CreditRoutes::complaintOtp);
        r.add("PUT", "/mobile/v1/bbps/complaint/registerComplaint", CreditRoutes::registerComplaint);
        r.add("POST", "/olamoney/v1/bbps/complaint/registerComplaint", CreditRoutes::registerComplaint);
        r.add("GET", "/olamoney/v1/bbps/complaint/complaintSuggestions", CreditRoutes::suggestions);
        r.add("PUT", "/mobile/v1/bbps/complaint/complaintStatus", CreditRoutes::status);
        r.add("POST", "/olamoney/v1/bbps/complaint/complaintStatus", CreditRoutes::status);
        r.add("GET", "/userfeedback/v1/user/feedback/askOnSuccess", CreditRoutes::askOnSuccess);
        r.add("PUT", "/userfeedback/v1/user/feedback", CreditRoutes::feedback);
        r.add("POST", "/olamoney/v1/account/balance/subscribe", CreditRoutes::subscribe);
    }

    /** ComplaintConfig: the agent and the dispositions offered for each complaint type. */
    static Reply supportConfig(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        JsonObject o = new JsonObject();
        o.addProperty("agentId", "OLAM00000AGT01");
        JsonArray reasons = new JsonArray();
        reasons.add(reason("Transaction", "CUSTOMER", "Transaction successful, account not updated",
                "Amount deducted, biller account credited but transaction ID not received",
                "Amount deducted, biller account not credited & transaction ID not received",
                "Amount deducted multiple times", "Double payment updated"));
        reasons.add(reason("Service", "BILLER", "Delay in updating payments", "Biller not reachable"));
        o.add("reason", reasons);
        return Reply.ok(o);
    }

    private static JsonObject reason(String type, String participation, String... dispositions) {
        JsonObject r = new JsonObject();
        r.addProperty("complaintType", type);
        JsonObject by = new JsonObject();
        JsonArray list = new JsonArray();
        for (String d : dispositions) list.add(d);
        by.add(participation, list);
        r.add("reasonsByParticipation", by);
        return r;
    }

    /** BareBoneResponse with a verificationId; the OTP goes to the outbox of the wallet's phone. */
    static Reply complaintOtp(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < ServerState.OTP_LENGTH; i++) otp.append(RANDOM.nextInt(10));
        String verificationId = st.newId("CMPV");
        of(st).complaintOtps.put(a.phone, new String[]{otp.toString(), verificationId});
        st.outbox.add(new ServerState.OutboxMessage(a.phone, "sms",
                otp + " is the OTP to register your complaint.", otp.toString(), st.now()));
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "OTP sent");
        o.addProperty("verificationId", verificationId);
        return Reply.ok(o);
    }

    /**
     * ComplaintRequest: checks the OTP (Volley's legacy route sends none), refuses an empty
     * description or disposition, and answers the new complaint's id.
     */
    static Reply registerComplaint(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        CreditRoutes store = of(st);
        JsonObject details = req.json().has("complaintGenerationRequestDetails")
                && req.json().get("complaintGenerationRequestDetails").isJsonObject()
                ? req.json().getAsJsonObject("complaintGenerationRequestDetails") : null;
        if (details == null) {
            throw new HttpError(400, "invalid_request", "Could not register", "Complaint details are missing.");
        }
        if (req.path.startsWith("/mobile/")) {
            String[] issued = store.complaintOtps.get(a.phone);
            String otp = req.str("otp");
            if (issued == null || otp == null || !issued[0].equals(otp)) {
                throw new HttpError(400, "invalid_otp", "Invalid OTP", "The OTP you entered is incorrect.");
            }
            store.complaintOtps.remove(a.phone);
        }
        String description = str(details, "description");
        if (description == null) {
            throw new HttpError(400, "invalid_request", "Could not register", "Please describe the complaint.");
        }
        Complaint c = new Complaint();
        c.complaintId = String.format("CC%010d", store.nextComplaint++);
        c.complaintType = str(details, "complaintType") == null ? "Transaction" : str(details, "complaintType");
        c.uniqueBillId = str(details, "uniqueBillId");
        c.paymentRefNo = str(details, "paymentRefNo");
        c.billerId = str(details, "billerId");
        c.disposition = str(details, "disposition");
        c.description = description;
        c.createdAt = st.now();
        store.complaints.computeIfAbsent(a.phone, k -> new ArrayList<>()).add(c);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("complaintId", c.complaintId);
        o.addProperty("complaintStatus", c.complaintStatus);
        o.addProperty("message", "Your complaint " + c.complaintId + " is registered.");
        return Reply.ok(o);
    }

    private static String str(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonPrimitive()) return null;
        String s = o.get(name).getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    /** RecentComplaintResponse: the account's complaints, newest first. */
    static Reply suggestions(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        List<Complaint> list = of(st).complaints.getOrDefault(a.phone, new ArrayList<>());
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            Complaint c = list.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("complaintId", c.complaintId);
            o.addProperty("complaintType", c.complaintType);
            o.addProperty("complaintStatus", c.complaintStatus);
            o.addProperty("uniqueBillId", c.uniqueBillId);
            o.addProperty("transactionHeader", c.disposition);
            o.addProperty("createdAt", c.createdAt);
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("response", out);
        return Reply.ok(o);
    }

    /** ComplaintStatusResponse for a complaint id of this account. */
    static Reply status(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        String id = req.str("complaintId");
        if (id == null) id = req.query.get("complaintId");
        Complaint found = null;
        for (Complaint c : of(st).complaints.getOrDefault(a.phone, new ArrayList<>())) {
            if (c.complaintId.equalsIgnoreCase(id == null ? "" : id)) found = c;
        }
        if (found == null) {
            throw new HttpError(404, "complaint_not_found", "Not found", "No complaint with this id on your wallet.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("complaintId", found.complaintId);
        o.addProperty("complaintStatus", found.complaintStatus);
        o.addProperty("createdAt", found.createdAt);
        JsonArray shortKeys = new JsonArray();
        shortKeys.add(kv("Complaint type", found.complaintType));
        shortKeys.add(kv("Reason", found.disposition));
        o.add("shortKeys", shortKeys);
        JsonArray detailed = new JsonArray();
        detailed.add(kv("Description", found.description));
        detailed.add(kv("Payment reference", found.paymentRefNo));
        detailed.add(kv("Bill id", found.uniqueBillId));
        o.add("detailedKeys", detailed);
        return Reply.ok(o);
    }

    private static JsonObject kv(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    /**
     * RatingDetailResponse: SHOW_FEEDBACK after a successful payment of the given trigger, until
     * the user has rated or said never; PASS otherwise.
     */
    static Reply askOnSuccess(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        String trigger = req.query.get("triggerAction");
        if (trigger == null || trigger.isEmpty()) {
            throw new HttpError(400, "invalid_request", "Could not load", "triggerAction is required.");
        }
        boolean done = false;
        for (JsonObject f : of(st).feedback.getOrDefault(a.phone, new ArrayList<>())) {
            String event = f.has("uiEvents") && f.get("uiEvents").isJsonArray() && f.getAsJsonArray("uiEvents").size() > 0
                    && !f.getAsJsonArray("uiEvents").get(0).isJsonNull()
                    ? f.getAsJsonArray("uiEvents").get(0).getAsString() : "";
            int rating = f.has("rating") ? f.get("rating").getAsInt() : 0;
            if (rating > 0 || "never".equalsIgnoreCase(event)) done = true;
        }
        JsonObject o = new JsonObject();
        o.addProperty("triggerResponse", done ? "PASS" : "SHOW_FEEDBACK");
        JsonObject cta = new JsonObject();
        cta.addProperty("Happy", "10");
        cta.addProperty("Meh", "5");
        cta.addProperty("Sad", "1");
        o.add("ctaFeedbacks", cta);
        JsonArray options = new JsonArray();
        String[] texts = {"Faster payments", "More offers", "Easier to use"};
        for (int i = 0; i < texts.length; i++) {
            JsonObject opt = new JsonObject();
            opt.addProperty("id", i + 1);
            opt.addProperty("displayText", texts[i]);
            options.add(opt);
        }
        o.add("improvementOptions", options);
        JsonArray buttons = new JsonArray();
        buttons.add("later");
        if (!of(st).feedback.getOrDefault(a.phone, new ArrayList<>()).isEmpty()) buttons.add("never");
        o.add("ctaButtons", buttons);
        return Reply.ok(o);
    }

    /** FeedbackRequest (rating, improvementOptions, uiEvents): stored, answered with BareBoneResponse. */
    static Reply feedback(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject body = req.json();
        if (!body.has("rating") || !body.get("rating").isJsonPrimitive()) {
            throw new HttpError(400, "invalid_request", "Could not send", "rating is required.");
        }
        of(st).feedback.computeIfAbsent(a.phone, k -> new ArrayList<>()).add(body.deepCopy());
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "Thanks for your feedback");
        return Reply.ok(o);
    }

    /** The feedback the phone gave, oldest first (call inside withState). */
    public static List<JsonObject> feedbackGiven(ServerState st, String phone) {
        return new ArrayList<>(of(st).feedback.getOrDefault(phone, new ArrayList<>()));
    }

    /**
     * OlaSelectSubscriptionBody {balanceType, action}: "accept" on the "outstanding" balance opens
     * the account's postpaid credit and answers SubscribeResponse {userAttributes}. A second accept,
     * or any other balance or action, is refused with a SubscribeError (message).
     */
    static Reply subscribe(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        CreditRoutes store = of(st);
        if (!"outstanding".equals(req.str("balanceType")) || !"accept".equals(req.str("action"))) {
            throw new HttpError(400, "invalid_request", "Could not subscribe", "This subscription is not offered.");
        }
        if (store.postpaid.containsKey(a.phone)) {
            throw new HttpError(400, "already_subscribed", "Could not subscribe", "Ola Money Postpaid is already active on your account.");
        }
        JsonObject attributes = new JsonObject();
        attributes.addProperty("credit", "accepted");
        attributes.addProperty("segmentType", "highfreq_cash");
        attributes.addProperty("cardShow", "none");
        attributes.addProperty("creditLimit", CREDIT_LIMIT_PAISE);
        attributes.addProperty("outBalance", 0);
        attributes.addProperty("billingCycle", BILLING_CYCLE_HOURS);
        attributes.addProperty("startDate", st.now());
        store.postpaid.put(a.phone, attributes);
        JsonObject o = new JsonObject();
        o.add("userAttributes", attributes.deepCopy());
        return Reply.ok(o);
    }

    /** The postpaid credit of the phone, as the subscription left it, or null. */
    JsonObject postpaidOf(String phone) {
        return postpaid.get(phone);
    }
}
