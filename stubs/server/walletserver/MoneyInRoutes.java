// Stand-in for the wallet's own server, which can't be had: money in (add money through a
// gateway, PayU and PayZapp bills, saved cards, UPI collect, standing instruction info), the debit
// of a partner's bill (PayActivity) and the two-factor debit of a cabs payment.
package walletserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * Every payment through a gateway (Juspay, Razorpay, PayU, PayZapp, a UPI collect request) is an
 * order here. The gateways can't be had, so the server takes their word from its own switch: an
 * order is paid only when {@link #confirmPayment} names it, while {@link #setGatewayPays} is on
 * (off by default), or when PayU's checkout posts its success to the bill's sUrl. The balance is
 * credited once, when the server learns the order is paid; until then a card or bank order that
 * the app asks about counts as not paid and a UPI collect request stays pending. Every path but
 * that sUrl (the gateway's post) needs "Authorization: Bearer <access token>".
 */
public final class MoneyInRoutes {

    /** Most a wallet without full KYC takes in one load, and with it (rupees). */
    static final long MAX_LOAD_PAISE = 10_000_00L;
    static final long MAX_KYC_LOAD_PAISE = 1_00_000_00L;

    /** How often and how long the app polls a UPI collect request (seconds). */
    static final int UPI_POLL_INTERVAL = 10;
    static final int UPI_POLL_DURATION = 240;

    /** The wallet's merchant key with PayU, in its bills. */
    static final String PAYU_KEY = "wallet_payu";

    private MoneyInRoutes() {
    }

    static void register(Router r) {
        // add money and its gateways
        r.add("POST", "/olamoney/v3/account/addMoney", MoneyInRoutes::addMoney);
        r.add("GET", "/olamoney/v3/account/addMoney/status", MoneyInRoutes::addMoneyStatus);
        r.add("POST", "/olamoney/v4/users/repeatTransaction", MoneyInRoutes::repeatTransaction);
        r.add("GET", "/orchestrationService/v1/account/juspay/init-payload", MoneyInRoutes::juspayInitPayload);
        // PayU route
        r.add("GET", "/olamoney/v2/payuint/generateBill", MoneyInRoutes::payuBill);
        r.add("GET", "/olamoney/v2/payuint/generateBillWithoutPaymentHash", MoneyInRoutes::payuBillWithoutHash);
        r.add("POST", "/olamoney/v1/payuint/generateBillForType", MoneyInRoutes::payuBillForType);
        r.add("GET", "/olamoney/v1/payuint/status", MoneyInRoutes::payuStatus);
        r.add("POST", "/olamoney/v1/payuint/success", MoneyInRoutes::payuSuccess);
        r.add("GET", "/olamoney/v1/payuint/savedCards", MoneyInRoutes::savedCards);
        r.add("GET", "/olamoney/v1/payuint/netbankingDetails", MoneyInRoutes::netbankingDetails);
        r.add("POST", "/olamoney/v1/payuint/deletesavedCard", MoneyInRoutes::deleteSavedCard);
        // PayZapp
        r.add("POST", "/olamoney/v1/payzappint/generatePayZappBill", MoneyInRoutes::payZappBill);
        r.add("POST", "/olamoney/v1/payzappint/capture", MoneyInRoutes::payZappCapture);
        // UPI collect
        r.add("GET", "/olamoney/v1/upi/savedVpa", MoneyInRoutes::savedVpa);
        r.add("POST", "/olamoney/v1/upi/collect", MoneyInRoutes::upiCollect);
        r.add("GET", "/olamoney/v1/upi/status", MoneyInRoutes::upiStatus);
        // standing instruction
        r.add("GET", "/olamoney/v1/si/userInfo", MoneyInRoutes::siUserInfo);
        // a partner's bill paid from the wallet (PayActivity)
        r.add("POST", "/olamoney/v5/handleDebitBill", MoneyInRoutes::debitBreakup);
        r.add("POST", "/olamoney/v5/userdebit", MoneyInRoutes::userDebit);
        r.add("POST", "/olamoney/v5/debitstatus", MoneyInRoutes::debitStatus);
        r.add("POST", "/olamoney/v5/directdebitstatus", MoneyInRoutes::directDebitStatus);
        // two-factor debit of a cabs payment
        r.add("POST", "/olamoney/v3/validateAndDebit", MoneyInRoutes::validateAndDebit);
        r.add("POST", "/olamoney/v3/resendOTP", MoneyInRoutes::resendTwoFactorOtp);
        r.add("POST", "/olamoney/v3/cancelTransaction", MoneyInRoutes::cancelTwoFactor);
    }

    // ---- state ---------------------------------------------------------------------------------

    /** One payment through a gateway that loads the wallet. */
    static final class Order {
        String id;
        String phone;
        long amountPaise;
        /** "JusPay", "RazorPay", "PayU", "PayZapp" or "UPI". */
        String pg;
        String promoCode;
        String usecase;
        /** The method a repeat names ("NB", "CARD", "upi"), with its card token, bank or VPA. */
        String mode;
        String cardToken;
        String bankCode;
        String vpa;
        /** For a bill loaded for a partner's payment: its merchant and unique id. */
        String billMerchant;
        String billUniqueId;
        /** "created", then "success", "failed" or "rejected"; UPI also "pending". */
        String status = "created";
        /** What the gateway said: null (nothing yet), "paid" or "declined". */
        String verdict;
        long createdAt;
        Ledger.Entry credit;
    }

    /** A card kept with the gateway, in the shape of the app's Card. */
    static final class SavedCard {
        final JsonObject json;

        SavedCard(JsonObject json) {
            this.json = json;
        }

        String token() {
            return json.get("card_token").getAsString();
        }
    }

    /** A partner's bill debited from the wallet, by merchant and unique id. */
    static final class Debit {
        String transactionId;
        String phone;
        String merchant;
        String uniqueId;
        long amountPaise;
        String status;
        long paidAt;
    }

    /** A cabs payment waiting for its OTP. */
    static final class TwoFactorDebit {
        String transactionId;
        String phone;
        String merchant;
        long amountPaise;
        String otp;
        long otpIssuedAt;
        int wrongAttempts;
        int resends;
        /** "pending", "debited", "cancelled" or "failed". */
        String status = "pending";
        String debitTransactionId;
    }

    static final class MoneyInState {
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, Map<String, SavedCard>> cards = new HashMap<>();
        final Map<String, List<String>> vpas = new HashMap<>();
        final Map<String, JsonObject> standingInstructions = new HashMap<>();
        final Map<String, Debit> debits = new HashMap<>();
        final Map<String, TwoFactorDebit> twoFactor = new HashMap<>();
        /** The gateway that add money is sent to. */
        String gateway = "JusPay";
        boolean gatewayPays;
        int next = 1;

        String id(String prefix) {
            return prefix + String.format(Locale.ROOT, "%06d", next++) + Long.toString(System.nanoTime() % 46656, 36).toUpperCase(Locale.ROOT);
        }
    }

    private static final Map<ServerState, MoneyInState> STATES = new WeakHashMap<>();

    static MoneyInState of(ServerState st) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(st, k -> new MoneyInState());
        }
    }

    // ---- switches and seeding for tests (call inside WalletServer.withState) -------------------

    /** The gateway add money answers with: "JusPay" (default), "RazorPay" or "PayU". */
    public static void setGateway(ServerState st, String pg) {
        of(st).gateway = pg;
    }

    /** While on, the stand-in gateways report every order they are asked about as paid. */
    public static void setGatewayPays(ServerState st, boolean pays) {
        of(st).gatewayPays = pays;
    }

    /** The gateway reports this order paid; the wallet is credited now. */
    public static void confirmPayment(ServerState st, String orderId) {
        Order o = of(st).orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("No order " + orderId);
        o.verdict = "paid";
        settle(st, o);
    }

    /** The gateway reports this order declined (a UPI collect request the payer rejected). */
    public static void declinePayment(ServerState st, String orderId) {
        Order o = of(st).orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("No order " + orderId);
        o.verdict = "declined";
        settle(st, o);
    }

    /** The newest order of the phone, or null. */
    public static String lastOrderId(ServerState st, String phone) {
        String id = null;
        for (Order o : of(st).orders.values()) {
            if (o.phone.equals(phone)) id = o.id;
        }
        return id;
    }

    /** Keeps a card with the gateway for the phone; returns its token. */
    public static String addSavedCard(ServerState st, String phone, String cardNumber, String expiryMonth,
                                      String expiryYear, String brand, String cardType) {
        MoneyInState m = of(st);
        String token = m.id("CT");
        JsonObject c = new JsonObject();
        c.addProperty("card_token", token);
        c.addProperty("card_no", mask(cardNumber));
        c.addProperty("card_bin", cardNumber.substring(0, 6));
        c.addProperty("card_brand", brand);
        c.addProperty("card_type", cardType);
        c.addProperty("card_mode", cardType.toUpperCase(Locale.ROOT));
        c.addProperty("expiry_month", expiryMonth);
        c.addProperty("expiry_year", expiryYear);
        c.addProperty("name_on_card", "");
        c.addProperty("nick_name", "");
        c.addProperty("is_expired", false);
        c.addProperty("isDomestic", "Y");
        m.cards.computeIfAbsent(phone, k -> new LinkedHashMap<>()).put(token, new SavedCard(c));
        return token;
    }

    /** An auto-recharge instruction on one of the phone's saved cards (amounts in rupees). */
    public static void setStandingInstruction(ServerState st, String phone, String cardToken, String status,
                                              long thresholdRupees, long targetRupees) {
        MoneyInState m = of(st);
        SavedCard card = m.cards.getOrDefault(phone, new HashMap<>()).get(cardToken);
        JsonObject si = new JsonObject();
        si.addProperty("maskCard", card == null ? "" : card.json.get("card_no").getAsString());
        si.addProperty("cardToken", cardToken);
        si.addProperty("omSiTarget", targetRupees);
        si.addProperty("omSiThreshold", thresholdRupees);
        si.addProperty("omSiStrtDt", st.now());
        si.addProperty("omSiEndDt", st.now() + 365L * 24 * 60 * 60 * 1000);
        si.addProperty("omSidisCnt", 0);
        si.addProperty("omSiStatus", status);
        m.standingInstructions.put(phone, si);
    }

    /**
     * What a cabs host's server does before it opens the two-factor screen: a debit of the phone's
     * wallet waiting for an OTP, which goes to the outbox. Returns the transaction id the host puts
     * in UserDetails.
     */
    public static String startTwoFactorDebit(ServerState st, String phone, long amountPaise, String merchant) {
        MoneyInState m = of(st);
        TwoFactorDebit t = new TwoFactorDebit();
        t.transactionId = m.id("TFA");
        t.phone = phone;
        t.merchant = merchant;
        t.amountPaise = amountPaise;
        m.twoFactor.put(t.transactionId, t);
        sendTwoFactorOtp(st, t);
        return t.transactionId;
    }

    // ---- add money -----------------------------------------------------------------------------

    /**
     * HandleAddMoneyResponse for {amount, promoCode, prodInfo, usecase}: the order, and the bill of
     * the gateway the server picks (pg "JusPay" or "RazorPay" with jusPayBill, else payuBill).
     */
    static Reply addMoney(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccountAndKey(req);
        MoneyInState m = of(st);
        long amount = paise(amount(req.json(), "amount"));
        checkLoad(a, amount);
        Order o = newOrder(st, a, amount, m.gateway);
        o.promoCode = req.str("promoCode");
        o.usecase = req.str("usecase");
        return Reply.ok(handleAddMoneyResponse(st, a, o));
    }

    /** HandleAddMoneyResponse (Juspay) for a repeat of a recent load: JuspayRepeatRequest. */
    static Reply repeatTransaction(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccountAndKey(req);
        long amount = paise(amount(req.json(), "amount"));
        checkLoad(a, amount);
        String mode = req.str("paymentMethodType");
        if (mode == null) {
            throw new HttpError(400, "invalid_parameter", "Cannot repeat", "The payment method is missing.");
        }
        Order o = newOrder(st, a, amount, "JusPay");
        o.mode = mode;
        o.usecase = req.str("usecase");
        o.vpa = req.str("vpa");
        o.cardToken = req.str("cardToken");
        String method = req.str("paymentMethod");
        if (!"upi".equalsIgnoreCase(mode) && !"NB".equals(mode) && o.cardToken == null) {
            throw new HttpError(400, "invalid_parameter", "Cannot repeat", "The saved card is missing.");
        }
        if ("NB".equals(mode)) o.bankCode = method;
        JsonObject bill = juspayBill(st, a, o);
        bill.addProperty("action", "upi".equalsIgnoreCase(mode) ? "upiTxn" : "NB".equals(mode) ? "nbTxn" : "cardTxn");
        if (method != null) bill.addProperty("paymentMethod", method);
        if (o.vpa != null) bill.addProperty("custVpa", o.vpa);
        if (o.cardToken != null) bill.addProperty("cardToken", o.cardToken);
        if (req.str("cvv") != null) bill.addProperty("cardSecurityCode", req.str("cvv"));
        JsonObject out = new JsonObject();
        out.addProperty("pg", "JusPay");
        out.add("jusPayBill", bill);
        return Reply.ok(out);
    }

    /** PaymentIntentData of a load: success once the gateway's payment is confirmed. */
    static Reply addMoneyStatus(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Order o = order(st, a, req.query.get("transaction_id"));
        settle(st, o);
        return Reply.ok(paymentIntent(o));
    }

    /** The Juspay SDK's init payload; the app keeps it until clientAuthTokenExpiry (GMT). */
    static Reply juspayInitPayload(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        JsonObject o = new JsonObject();
        o.addProperty("service", "in.juspay.hyperpay");
        o.addProperty("action", "initiate");
        o.addProperty("merchantId", "wallet");
        o.addProperty("clientId", "wallet_android");
        o.addProperty("customerId", a.userId);
        o.addProperty("clientAuthToken", st.newId("tkn_"));
        o.addProperty("clientAuthTokenExpiry", f.format(new Date(st.now() + 15 * 60 * 1000L)));
        return Reply.ok(o);
    }

    // ---- PayU ----------------------------------------------------------------------------------

    /** GetBillResponse for a PayU load of ?amount with ?promoCode. */
    static Reply payuBill(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccountAndKey(req);
        long amount = paise(parse(req.query.get("amount")));
        checkLoad(a, amount);
        Order o = newOrder(st, a, amount, "PayU");
        o.promoCode = req.query.get("promoCode");
        return Reply.ok(getBillResponse(st, a, o));
    }

    /** GetBillResponse with no order, for the saved-cards screen (the card hashes only). */
    static Reply payuBillWithoutHash(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject bill = getBillResponse(st, a, null);
        bill.addProperty("amount", 0);
        bill.addProperty("paymentHash", "");
        return Reply.ok(bill);
    }

    /**
     * GetBillResponse for BillForRepaymentRequest: a load for a partner's bill ("direct", with
     * debitBill) or for dues ("outstanding").
     */
    static Reply payuBillForType(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccountAndKey(req);
        long amount = paise(amount(req.json(), "amount"));
        checkLoad(a, amount);
        Order o = newOrder(st, a, amount, "PayU");
        o.promoCode = req.str("promoCode");
        o.usecase = req.str("billType");
        JsonElement debitBill = req.json().get("debitBill");
        if (debitBill != null && debitBill.isJsonObject()) {
            o.billMerchant = str(debitBill.getAsJsonObject(), "accessToken");
            o.billUniqueId = str(debitBill.getAsJsonObject(), "uniqueId");
        }
        return Reply.ok(getBillResponse(st, a, o));
    }

    /** PayuStatusResponse of a PayU order (?transactionId). */
    static Reply payuStatus(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Order o = order(st, a, req.query.get("transactionId"));
        settle(st, o);
        JsonObject out = new JsonObject();
        out.addProperty("status", o.status);
        out.addProperty("transactionId", o.id);
        out.addProperty("amount", o.amountPaise / 100.0);
        out.addProperty("message", message(o));
        return Reply.ok(out);
    }

    /**
     * What PayU's checkout posts to the bill's sUrl once a payment went through (a form: key,
     * txnid, amount, status): the open PayU order of that id and amount is paid and the wallet
     * credited. Answers the LoadMoneyResponse that the checkout hands the app under "result".
     */
    static Reply payuSuccess(Req req, ServerState st) throws HttpError {
        Map<String, String> form = new HashMap<>();
        for (String part : req.body.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(part.substring(0, eq), UTF_8), URLDecoder.decode(part.substring(eq + 1), UTF_8));
        }
        Order o = of(st).orders.get(String.valueOf(form.get("txnid")));
        if (o == null || !"PayU".equals(o.pg) || !PAYU_KEY.equals(form.get("key")) || !"success".equals(form.get("status"))
                || paise(parse(form.get("amount"))) != o.amountPaise) {
            throw new HttpError(400, "invalid_transaction", "Unknown payment", "No PayU payment matches this form.");
        }
        o.verdict = "paid";
        settle(st, o);
        JsonObject si = of(st).standingInstructions.get(o.phone);
        JsonObject out = new JsonObject();
        out.addProperty("transactioStatus", o.status);
        out.addProperty("transactionId", o.id);
        out.addProperty("transactionAmount", plain(o.amountPaise));
        out.addProperty("siStatus", si != null && "active".equals(str(si, "omSiStatus")) ? "success" : "none");
        return Reply.ok(out);
    }

    /** The caller's saved cards under "user_cards", keyed by card token. */
    static Reply savedCards(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject cards = new JsonObject();
        for (SavedCard c : of(st).cards.getOrDefault(a.phone, new HashMap<>()).values()) {
            cards.add(c.token(), c.json.deepCopy());
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", 1);
        out.add("user_cards", cards);
        return Reply.ok(out);
    }

    /** Bank name to bank code, for the netbanking choice. */
    static Reply netbankingDetails(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        JsonObject banks = new JsonObject();
        banks.addProperty("HDFC Bank", "HDFB");
        banks.addProperty("State Bank of India", "SBIB");
        banks.addProperty("ICICI Netbanking", "ICIB");
        banks.addProperty("AXIS Bank NetBanking", "AXIB");
        banks.addProperty("Yes Bank", "YESB");
        banks.addProperty("Kotak Mahindra Bank", "162B");
        banks.addProperty("Punjab National Bank", "PNBB");
        return Reply.ok(banks);
    }

    /**
     * BareBoneResponse with status "1" once the card (?cardToken) is gone; deleting the card of an
     * auto-recharge turns the instruction off.
     */
    static Reply deleteSavedCard(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        MoneyInState m = of(st);
        String token = req.query.get("cardToken");
        Map<String, SavedCard> cards = m.cards.getOrDefault(a.phone, new HashMap<>());
        SavedCard card = token == null ? null : cards.remove(token);
        if (card == null) {
            throw new HttpError(400, "invalid_parameter", "Card not found", "This card is no longer saved.");
        }
        JsonObject si = m.standingInstructions.get(a.phone);
        if (si != null && token.equals(str(si, "cardToken"))) {
            si.addProperty("omSiStatus", "inactive");
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "1");
        out.addProperty("message", "Card " + card.json.get("card_no").getAsString() + " deleted");
        return Reply.ok(out);
    }

    // ---- PayZapp -------------------------------------------------------------------------------

    /** PayZappBillResponse {txnid} for {txnAmount, couponCode}. */
    static Reply payZappBill(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        long amount = paise(amount(req.json(), "txnAmount"));
        checkLoad(a, amount);
        Order o = newOrder(st, a, amount, "PayZapp");
        o.promoCode = req.str("couponCode");
        JsonObject out = new JsonObject();
        out.addProperty("txnid", o.id);
        return Reply.ok(out);
    }

    /**
     * PayZappChargeResponse for PayZappChargeRequest: a capture the app reports failed, or one
     * PayZapp did not confirm, fails; a confirmed one credits the wallet.
     */
    static Reply payZappCapture(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Order o = order(st, a, req.str("txnid"));
        if ("failure".equals(req.str("status")) && o.verdict == null) {
            o.verdict = "declined";
        }
        settle(st, o);
        JsonObject out = new JsonObject();
        out.addProperty("status", "success".equals(o.status) ? "success" : "failure");
        out.addProperty("txnid", o.id);
        out.addProperty("wpayTxnId", req.str("payzappTxnid"));
        out.addProperty("amount", o.amountPaise);
        out.addProperty("message", message(o));
        return Reply.ok(out);
    }

    // ---- UPI collect ---------------------------------------------------------------------------

    /** UPIKeyValue[]: the VPAs the caller saved. */
    static Reply savedVpa(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonArray out = new JsonArray();
        for (String vpa : of(st).vpas.getOrDefault(a.phone, new ArrayList<>())) {
            JsonObject v = new JsonObject();
            v.addProperty("vpa", vpa);
            out.add(v);
        }
        return Reply.ok(out);
    }

    /**
     * UPIRechargeTypeResponse for {vpa, amount, couponCode, saveVpa}: a collect request to the
     * VPA, or the one already waiting there for the same amount.
     */
    static Reply upiCollect(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        MoneyInState m = of(st);
        String vpa = req.str("vpa");
        if (vpa == null || !vpa.matches("[A-Za-z0-9.\\-_]+@[A-Za-z]+")) {
            throw new HttpError(400, "invalid_vpa", "Invalid UPI ID", "Enter a valid UPI ID, like name@bank.");
        }
        long amount = paise(amount(req.json(), "amount"));
        checkLoad(a, amount);
        Order existing = null;
        for (Order o : m.orders.values()) {
            if ("UPI".equals(o.pg) && o.phone.equals(a.phone) && vpa.equals(o.vpa)
                    && o.amountPaise == amount && "created".equals(o.status)) existing = o;
        }
        Order o = existing;
        if (o == null) {
            o = newOrder(st, a, amount, "UPI");
            o.vpa = vpa;
            o.promoCode = req.str("couponCode");
            if (req.json().has("saveVpa") && req.json().get("saveVpa").getAsBoolean()) {
                List<String> saved = m.vpas.computeIfAbsent(a.phone, k -> new ArrayList<>());
                if (!saved.contains(vpa)) saved.add(vpa);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderId", o.id);
        r.addProperty("collectRequestSent", existing == null);
        r.addProperty("existingCollectRequest", existing != null);
        r.addProperty("pollInterval", UPI_POLL_INTERVAL);
        r.addProperty("pollDuration", UPI_POLL_DURATION);
        JsonObject out = new JsonObject();
        out.add("response", r);
        return Reply.ok(out);
    }

    /** UPIRechargeStatus {paymentStatus}: pending until the payer approves or rejects. */
    static Reply upiStatus(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Order o = order(st, a, req.query.get("transactionId"));
        settle(st, o);
        JsonObject out = new JsonObject();
        out.addProperty("paymentStatus", "created".equals(o.status) ? "pending" : o.status);
        return Reply.ok(out);
    }

    // ---- standing instruction ------------------------------------------------------------------

    /** SiUserInfoResponse; omSiStatus "none" when the caller has no auto-recharge. */
    static Reply siUserInfo(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject si = of(st).standingInstructions.get(a.phone);
        if (si == null) {
            si = new JsonObject();
            si.addProperty("omSiStatus", "none");
        }
        return Reply.ok(si.deepCopy());
    }

    // ---- a partner's bill paid from the wallet -------------------------------------------------

    /**
     * ExternalMerchantPaymentBreakup for a Bill (the body as the partner signed it): "debit_pay"
     * when the balance covers it, else "load_n_pay" with the shortfall to load.
     */
    static Reply debitBreakup(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccountAndKey(req);
        JsonObject bill = checkBill(req.json());
        long amount = paise(amount(bill, "amount"));
        String merchant = str(bill, "accessToken");
        Debit paid = of(st).debits.get(merchant + "/" + str(bill, "uniqueId"));
        if (paid != null && "success".equals(paid.status)) {
            throw new HttpError(400, "duplicate_bill", "Already paid", "This bill has already been paid.");
        }
        JsonArray views = new JsonArray();
        views.add(view("Pay to", merchant));
        views.add(view("Amount", ServerState.rupees(amount)));
        views.add(view("Wallet balance", ServerState.rupees(a.cashPaise)));
        JsonObject actionViews = new JsonObject();
        actionViews.add("views", views);
        String action;
        if (a.cashPaise >= amount) {
            action = "debit_pay";
            actionViews.addProperty("ctaText", "Pay " + ServerState.rupees(amount));
        } else {
            action = "load_n_pay";
            long shortfall = amount - a.cashPaise;
            // Loads are in whole rupees.
            long load = (shortfall + 99) / 100;
            actionViews.addProperty("loadAmount", load);
            actionViews.addProperty("bodyHeader", "Low balance");
            actionViews.addProperty("bodyMessage", "Add " + ServerState.rupees(load * 100) + " to pay this bill.");
            actionViews.addProperty("ctaText", "Add " + ServerState.rupees(load * 100) + " and pay");
            JsonArray deferred = new JsonArray();
            deferred.add(view("Amount to add", ServerState.rupees(load * 100)));
            actionViews.add("deferredViews", deferred);
        }
        JsonObject details = new JsonObject();
        details.add(action, actionViews);
        JsonObject out = new JsonObject();
        out.addProperty("action", action);
        out.add("actionDetails", details);
        return Reply.ok(out);
    }

    /** DebitPaymentResponse for {bill, action}: the bill is paid from the wallet balance. */
    static Reply userDebit(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccountAndKey(req);
        JsonElement b = req.json().get("bill");
        if (b == null || !b.isJsonObject()) {
            throw new HttpError(400, "invalid_bill", "Invalid bill", "The bill is missing.");
        }
        JsonObject bill = checkBill(b.getAsJsonObject());
        return Reply.ok(debitResponse(debitBill(st, a, bill)));
    }

    /** DebitPaymentResponse of the bill in the body: "success" once paid, else "failed". */
    static Reply debitStatus(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject bill = req.json();
        Debit d = of(st).debits.get(str(bill, "accessToken") + "/" + str(bill, "uniqueId"));
        if (d == null || !d.phone.equals(a.phone)) {
            JsonObject out = new JsonObject();
            out.addProperty("status", "failed");
            out.addProperty("message", "No payment was made for this bill.");
            return Reply.ok(out);
        }
        return Reply.ok(debitResponse(d));
    }

    /**
     * DebitPaymentResponse for {bill, txn_id}: once the load txn_id is paid, the bill is paid from
     * the money it brought.
     */
    static Reply directDebitStatus(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonElement b = req.json().get("bill");
        if (b == null || !b.isJsonObject()) {
            throw new HttpError(400, "invalid_bill", "Invalid bill", "The bill is missing.");
        }
        JsonObject bill = checkBill(b.getAsJsonObject());
        Order o = order(st, a, req.str("txn_id"));
        settle(st, o);
        if (!"success".equals(o.status)) {
            JsonObject out = new JsonObject();
            out.addProperty("status", "created".equals(o.status) ? "pending" : "failed");
            out.addProperty("message", message(o));
            return Reply.ok(out);
        }
        return Reply.ok(debitResponse(debitBill(st, a, bill)));
    }

    // ---- two-factor debit ----------------------------------------------------------------------

    /** ValidateAndDebitResponse for {transactionId, otp}: the right OTP debits the payment. */
    static Reply validateAndDebit(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TwoFactorDebit t = twoFactor(st, a, req.str("transactionId"));
        if (!"pending".equals(t.status)) {
            throw new HttpError(400, "invalid_transaction", "Payment closed", "This payment is " + t.status + ".");
        }
        if (st.now() - t.otpIssuedAt > ServerState.OTP_VALID_MILLIS) {
            throw new HttpError(400, "otp_expired", "OTP expired", "This OTP has expired. Ask for a new one.");
        }
        if (!t.otp.equals(req.str("otp"))) {
            t.wrongAttempts++;
            if (t.wrongAttempts >= ServerState.MAX_WRONG_OTP) {
                t.status = "failed";
                throw new HttpError(400, "otp_attempts_exceeded", "Too many attempts", "The payment was stopped after too many wrong OTPs.");
            }
            throw new HttpError(400, "invalid_otp", "Wrong OTP", "The OTP you entered is not correct.");
        }
        if (a.cashPaise < t.amountPaise) {
            throw new HttpError(400, "insufficient_balance", "Insufficient balance",
                    "Your wallet balance of " + ServerState.rupees(a.cashPaise) + " is less than "
                            + ServerState.rupees(t.amountPaise) + ".");
        }
        a.cashPaise -= t.amountPaise;
        Ledger.Entry e = Ledger.of(st).record(st, a, "debit", t.amountPaise, "p2m",
                "Paid to " + t.merchant, "Ride payment " + t.transactionId);
        e.merchantId = t.merchant;
        t.status = "debited";
        t.debitTransactionId = e.transactionId;
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        out.addProperty("transactionId", t.transactionId);
        out.addProperty("debitTransactionId", e.transactionId);
        out.addProperty("amount", t.amountPaise / 100.0);
        return Reply.ok(out);
    }

    /** ResendResponse for {transactionId}: a fresh OTP for a pending payment. */
    static Reply resendTwoFactorOtp(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TwoFactorDebit t = twoFactor(st, a, req.str("transactionId"));
        if (!"pending".equals(t.status)) {
            throw new HttpError(400, "invalid_transaction", "Payment closed", "This payment is " + t.status + ".");
        }
        if (t.resends >= ServerState.MAX_RESENDS) {
            throw new HttpError(400, "resend_limit_exceeded", "Too many requests", "No more OTPs can be sent for this payment.");
        }
        t.resends++;
        sendTwoFactorOtp(st, t);
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        out.addProperty("message", "OTP sent");
        return Reply.ok(out);
    }

    /** CancelTransactionResponse for {transactionId}: a pending payment is dropped. */
    static Reply cancelTwoFactor(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TwoFactorDebit t = twoFactor(st, a, req.str("transactionId"));
        if ("debited".equals(t.status)) {
            throw new HttpError(400, "transaction_completed", "Already paid", "This payment is already complete.");
        }
        t.status = "cancelled";
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        return Reply.ok(out);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static void checkLoad(Account a, long amount) throws HttpError {
        if (amount <= 0) {
            throw new HttpError(400, "invalid_amount", "Invalid amount", "Enter an amount to add.");
        }
        long max = a.kycDone ? MAX_KYC_LOAD_PAISE : MAX_LOAD_PAISE;
        if (amount > max) {
            throw new HttpError(400, "invalid_amount", "Amount too high",
                    "You can add at most " + ServerState.rupees(max) + " at a time.");
        }
    }

    private static Order newOrder(ServerState st, Account a, long amount, String pg) {
        MoneyInState m = of(st);
        Order o = new Order();
        o.id = m.id("OMADD");
        o.phone = a.phone;
        o.amountPaise = amount;
        o.pg = pg;
        o.createdAt = st.now();
        m.orders.put(o.id, o);
        return o;
    }

    private static Order order(ServerState st, Account a, String id) throws HttpError {
        Order o = id == null ? null : of(st).orders.get(id);
        if (o == null || !o.phone.equals(a.phone)) {
            throw new HttpError(400, "invalid_transaction", "Unknown payment", "No payment with this id.");
        }
        return o;
    }

    /**
     * Takes the gateway's word on an open order: paid credits the wallet once, declined fails it.
     * With no word, a card or bank payment the app asks about was not made, and a UPI collect
     * request waits.
     */
    static void settle(ServerState st, Order o) {
        if (!"created".equals(o.status)) return;
        MoneyInState m = of(st);
        if (o.verdict == null && m.gatewayPays) o.verdict = "paid";
        if ("paid".equals(o.verdict)) {
            Account a = st.accounts.get(o.phone);
            a.cashPaise += o.amountPaise;
            o.credit = Ledger.of(st).record(st, a, "credit", o.amountPaise, "add_money", "Money added",
                    "Added to wallet using " + gatewayName(o));
            if (!"RazorPay".equals(o.pg) && !"PayZapp".equals(o.pg)) {
                // The app repeats loads of the Juspay, PayU and UPI routes only.
                o.credit.recentDetails = recent(o);
            }
            o.status = "success";
        } else if ("declined".equals(o.verdict)) {
            o.status = "UPI".equals(o.pg) ? "rejected" : "failed";
        } else if (!"UPI".equals(o.pg)) {
            o.status = "failed";
        }
    }

    /** The recent the app offers to repeat: transactionType "pg" and the gateway's method. */
    private static JsonObject recent(Order o) {
        JsonObject d = new JsonObject();
        d.addProperty("transactionType", "pg");
        if ("UPI".equals(o.pg)) {
            d.addProperty("serviceType", "upi");
            d.addProperty("vpa", o.vpa);
            return d;
        }
        d.addProperty("serviceType", "JusPay".equals(o.pg) ? "juspay" : "payu");
        if ("upi".equalsIgnoreCase(o.mode)) {
            d.addProperty("mode", "upi");
            d.addProperty("vpa", o.vpa);
        } else if (o.cardToken != null) {
            d.addProperty("mode", "JusPay".equals(o.pg) ? "CARD" : "CC");
            d.addProperty("cardToken", o.cardToken);
        } else {
            // The stand-in gateways pay by net banking.
            d.addProperty("mode", "NB");
            d.addProperty("bankCode", "JusPay".equals(o.pg) ? "NB_HDFC" : "HDFB");
            d.addProperty("payment_method", "NB_HDFC");
            d.addProperty("bankName", "HDFC");
        }
        return d;
    }

    private static String gatewayName(Order o) {
        switch (o.pg) {
            case "UPI":
                return "UPI " + o.vpa;
            case "JusPay":
            case "RazorPay":
                return "card or bank";
            default:
                return o.pg;
        }
    }

    private static String message(Order o) {
        switch (o.status) {
            case "success":
                return ServerState.rupees(o.amountPaise) + " added to your wallet.";
            case "rejected":
                return "The UPI payment was declined.";
            case "created":
                return "Waiting for the payment.";
            default:
                return "The payment was not completed. No money was taken.";
        }
    }

    private static JsonObject paymentIntent(Order o) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "created".equals(o.status) ? "pending" : o.status);
        out.addProperty("header", "success".equals(o.status) ? "Money added" : "Payment failed");
        out.addProperty("message", message(o));
        out.addProperty("transactionId", o.id);
        return out;
    }

    private static JsonObject handleAddMoneyResponse(ServerState st, Account a, Order o) {
        JsonObject out = new JsonObject();
        out.addProperty("pg", o.pg);
        if ("PayU".equals(o.pg)) {
            out.add("payuBill", getBillResponse(st, a, o));
        } else if ("RazorPay".equals(o.pg)) {
            JsonObject bill = new JsonObject();
            bill.addProperty("transaction_id", o.id);
            bill.addProperty("merchant_key", "rzp_wallet_key");
            bill.addProperty("order_id", "order_" + o.id);
            bill.addProperty("amount", String.valueOf(o.amountPaise));
            bill.addProperty("currency", "INR");
            bill.addProperty("contact", a.phone);
            bill.addProperty("email", a.email == null || a.email.isEmpty() ? a.phone + "@wallet.example" : a.email);
            bill.addProperty("customerId", a.userId);
            out.add("jusPayBill", bill);
        } else {
            out.add("jusPayBill", juspayBill(st, a, o));
        }
        return out;
    }

    /** The Juspay payment page's bill; every value is a string. */
    private static JsonObject juspayBill(ServerState st, Account a, Order o) {
        JsonObject bill = new JsonObject();
        bill.addProperty("transaction_id", o.id);
        bill.addProperty("service", "in.juspay.hyperpay");
        bill.addProperty("action", "paymentPage");
        bill.addProperty("orderId", o.id);
        bill.addProperty("amount", plain(o.amountPaise));
        bill.addProperty("merchantId", "wallet");
        bill.addProperty("clientId", "wallet_android");
        bill.addProperty("customerId", a.userId);
        bill.addProperty("customerMobile", a.phone);
        bill.addProperty("clientAuthToken", st.newId("tkn_"));
        return bill;
    }

    /** GetBillResponse: the PayU bill of an order (or of none), with its hashes. */
    private static JsonObject getBillResponse(ServerState st, Account a, Order o) {
        JsonObject b = new JsonObject();
        b.addProperty("amount", o == null ? 0 : o.amountPaise / 100.0);
        for (String hash : new String[]{"paymentHash", "ibiboCodesHash", "vasHash", "merchantCodeHash",
                "deleteUserCardHash", "getUserCardHash", "editUserCardHash", "saveUserCardHash",
                "paymentRelatedDetailsForMobileSdk", "domesticCardCheckHash"}) {
            b.addProperty(hash, st.newId(""));
        }
        b.addProperty("transactionId", o == null ? "" : o.id);
        b.addProperty("merchantKey", PAYU_KEY);
        b.addProperty("userCredentialKey", "wallet_payu:" + a.userId);
        b.addProperty("sUrl", st.baseUrl + "/olamoney/v1/payuint/success");
        b.addProperty("fUrl", st.baseUrl + "/olamoney/v1/payuint/failure");
        b.addProperty("productInfo", "wallet_load");
        b.addProperty("udf", "");
        b.addProperty("udf1", o == null ? "" : o.usecase);
        b.addProperty("udf2", "");
        b.addProperty("udf3", "");
        b.addProperty("udf4", "");
        b.addProperty("udf5", "");
        return b;
    }

    /** The fields PayActivity checks, and an amount above 0; 400 invalid_bill otherwise. */
    private static JsonObject checkBill(JsonObject bill) throws HttpError {
        for (String field : new String[]{"command", "accessToken", "uniqueId", "hash", "currency", "notificationUrl"}) {
            if (str(bill, field).isEmpty()) {
                throw new HttpError(400, "invalid_bill", "Invalid bill", "The bill has no " + field + ".");
            }
        }
        if (!(amount(bill, "amount") > 0)) {
            throw new HttpError(400, "invalid_bill", "Invalid bill", "The bill has no amount.");
        }
        return bill;
    }

    /** Pays the partner's bill once from the balance; a bill already paid answers as before. */
    private static Debit debitBill(ServerState st, Account a, JsonObject bill) throws HttpError {
        MoneyInState m = of(st);
        String merchant = str(bill, "accessToken");
        String key = merchant + "/" + str(bill, "uniqueId");
        Debit d = m.debits.get(key);
        if (d != null && "success".equals(d.status)) {
            if (!d.phone.equals(a.phone)) {
                throw new HttpError(400, "duplicate_bill", "Already paid", "This bill has already been paid.");
            }
            return d;
        }
        long amount = paise(amount(bill, "amount"));
        if (a.cashPaise < amount) {
            throw new HttpError(400, "insufficient_balance", "Insufficient balance",
                    "Your wallet balance of " + ServerState.rupees(a.cashPaise) + " is less than "
                            + ServerState.rupees(amount) + ". Add money to pay.");
        }
        a.cashPaise -= amount;
        Ledger.Entry e = Ledger.of(st).record(st, a, "debit", amount, "p2m", "Paid to " + merchant,
                "Bill " + str(bill, "uniqueId"));
        e.merchantId = merchant;
        e.uniqueBillId = str(bill, "uniqueId");
        d = new Debit();
        d.transactionId = e.transactionId;
        d.phone = a.phone;
        d.merchant = merchant;
        d.uniqueId = str(bill, "uniqueId");
        d.amountPaise = amount;
        d.status = "success";
        d.paidAt = st.now();
        m.debits.put(key, d);
        return d;
    }

    private static JsonObject debitResponse(Debit d) {
        JsonObject bill = new JsonObject();
        bill.addProperty("transactionId", d.transactionId);
        bill.addProperty("uniqueId", d.uniqueId);
        bill.addProperty("accessToken", d.merchant);
        bill.addProperty("amount", d.amountPaise / 100.0);
        bill.addProperty("status", d.status);
        JsonArray views = new JsonArray();
        views.add(view("Paid to", d.merchant));
        views.add(view("Amount", ServerState.rupees(d.amountPaise)));
        views.add(view("Transaction id", d.transactionId));
        JsonObject out = new JsonObject();
        out.addProperty("status", d.status);
        out.addProperty("header", "Payment successful");
        out.addProperty("message", ServerState.rupees(d.amountPaise) + " paid to " + d.merchant);
        out.add("bill", bill);
        out.add("views", views);
        return out;
    }

    private static TwoFactorDebit twoFactor(ServerState st, Account a, String id) throws HttpError {
        TwoFactorDebit t = id == null ? null : of(st).twoFactor.get(id);
        if (t == null || !t.phone.equals(a.phone)) {
            throw new HttpError(400, "invalid_transaction", "Unknown payment", "No payment with this id.");
        }
        return t;
    }

    private static void sendTwoFactorOtp(ServerState st, TwoFactorDebit t) {
        StringBuilder otp = new StringBuilder();
        java.security.SecureRandom random = new java.security.SecureRandom();
        for (int i = 0; i < ServerState.OTP_LENGTH; i++) otp.append(random.nextInt(10));
        t.otp = otp.toString();
        t.otpIssuedAt = st.now();
        t.wrongAttempts = 0;
        st.outbox.add(new ServerState.OutboxMessage(t.phone, "sms", "<#> " + t.otp + " is your OTP to pay "
                + ServerState.rupees(t.amountPaise) + " to " + t.merchant
                + " from your wallet. Do not share it with anyone.", t.otp, st.now()));
    }

    private static JsonObject view(String header, String text) {
        JsonObject v = new JsonObject();
        v.addProperty("header", header);
        v.addProperty("text", text);
        return v;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    /** A number field, or a string holding one; 0 when absent or not a number. */
    private static double amount(JsonObject o, String field) {
        JsonElement e = o.get(field);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        return parse(e.getAsString());
    }

    private static double parse(String s) {
        if (s == null) return 0;
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long paise(double rupees) {
        return Math.round(rupees * 100);
    }

    /** "642.50" */
    private static String plain(long paise) {
        return String.format(Locale.ROOT, "%d.%02d", paise / 100, paise % 100);
    }

    private static String mask(String number) {
        String digits = number.replace(" ", "");
        return digits.substring(0, 6) + "XXXXXX".substring(0, Math.max(0, digits.length() - 10))
                + digits.substring(digits.length() - 4);
    }
}
