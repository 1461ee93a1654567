// Stand-in for the wallet's own server, which can't be had: recharges, bill payments, coupons and offers.
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * The paths of mobile recharge and bill payment (MobileRechargeEndPoint, BBPSEndpointK), coupons
 * (CouponFetchEndPoint and the coupon check) and offers (OfferEndpoint), answered from bills.json
 * (operators, circles, plans, billers and their accounts) and the bills and payments made here.
 * Every path needs "Authorization: Bearer <access token>". Payments debit the wallet balance.
 */
final class BillRoutes {

    private BillRoutes() {
    }

    static void register(Router r) {
        // Mobile recharge (Volley)
        r.add("GET", "/mobile/v3/operatorConfig/prepaid/billers", BillRoutes::prepaidBillers);
        r.add("POST", "/mobile/getOperatorCircle", BillRoutes::operatorCircle);
        r.add("POST", "/mobile/getPlans", BillRoutes::plans);
        r.add("POST", "/olamoney/v2/servicePayments/payMobilePostpaidBill", BillRoutes::rechargeMobile);
        // Bill payment (Retrofit), shared by the mobile flow
        r.add("GET", "/mobile/v3/operatorConfig/bbps/billers", BillRoutes::bbpsBillers);
        r.add("GET", "/mobile/v1/servicePayments/utility/recentTransaction", BillRoutes::recents);
        r.add("POST", "/mobile/v1/servicePayments/utility/fetchUtilityBill", BillRoutes::fetchBill);
        r.add("POST", "/mobile/v1/servicePayments/utility/fetchCharges", BillRoutes::fetchCharges);
        r.add("POST", "/olamoney/v5/servicePayments/utility/payUtilityBill", BillRoutes::payBill);
        r.add("POST", "/olamoney/v4/servicePayments/rechargeMobile", BillRoutes::rechargeMobile);
        r.add("GET", "/olamoney/v2/servicePayments/getRechargeStatus", BillRoutes::status);
        r.add("GET", "/mobile/v1/servicePayments/utility/billPaymentDetails", BillRoutes::receipt);
        r.add("GET", "/olamoney/v3/servicePayments/bbpsInvoice", BillRoutes::invoice);
        // Payment OTP (2FA) before a bill or recharge payment
        r.add("POST", "/ofs/otp/v1/otp/generate/", BillRoutes::generateOtp);
        r.add("POST", "/ofs/otp/v1/otp/validate/", BillRoutes::validateOtp);
        // Coupons and offers
        r.add("POST", "/olamoney/v1/coupon/fetch", BillRoutes::coupons);
        r.add("POST", "/olamoney/v1/coupon/verify", BillRoutes::verifyCoupon);
        // CouponVerifyEndPoint sends the code as a path segment; the router matches whole paths,
        // so each code of the data file gets its own path.
        for (JsonElement e : load().getAsJsonArray("coupons")) {
            String code = e.getAsJsonObject().get("code").getAsString();
            r.add("POST", "/olamoney/v1/coupon/verify/" + code, (req, st) -> verifyCoupon(req, st, code));
        }
        r.add("POST", "/olamoney/v1/offers/fetch", BillRoutes::offers);
    }

    // ---- state ---------------------------------------------------------------------------------

    /** A bill fetched for one account of a biller; paid once. */
    static final class Bill {
        String id;
        String phone;
        JsonObject biller;
        String consumerNumber;
        String deviceType;
        String customerName;
        String billNo;
        long duePaise;
        long chosenPaise;
        long feePaise;
        long taxPaise;
        String couponCode;
        String transactionId;
    }

    /** A payment or recharge and its status, as getRechargeStatus reports it. */
    static final class Payment {
        String id;
        String phone;
        Bill bill;
        String billerId;
        String billerName;
        String typeOfPlan;
        String consumerNumber;
        long amountPaise;
        long feePaise;
        long taxPaise;
        String status;
        /** Status checks still answered "Pending" (billers with confirmsAfterChecks). */
        int checksLeft;
        long paidAt;
    }

    /** A payment OTP sent to a phone, and whether it was entered right. */
    static final class PaymentOtp {
        String transactionId;
        String phone;
        String otp;
        long issuedAt;
        boolean validated;
    }

    static final class BillState {
        final JsonObject data = load();
        final Map<String, Bill> bills = new HashMap<>();
        final Map<String, Payment> payments = new LinkedHashMap<>();
        final Map<String, PaymentOtp> otps = new HashMap<>();
        /** Rupees still due on each "billerId/consumerNumber"; absent means the data file's amount. */
        final Map<String, Long> dueLeft = new HashMap<>();
        /** Phones whose receipts the billers have not sent yet. */
        final Set<String> receiptsHeld = new HashSet<>();
        int next = 1000;

        String id(String prefix) {
            return prefix + (next++) + Long.toString(System.nanoTime() % 100000, 36).toUpperCase(Locale.ROOT);
        }
    }

    private static final Map<ServerState, BillState> STATES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The billers have not sent the receipts of this phone's payments yet. */
    static void holdReceipts(ServerState st, String phone) {
        of(st).receiptsHeld.add(phone);
    }

    static BillState of(ServerState st) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(st, k -> new BillState());
        }
    }

    private static JsonObject load() {
        String path = "/walletserver/bills.json";
        InputStream in = BillRoutes.class.getResourceAsStream(path);
        if (in == null) {
            throw new IllegalStateException("Missing " + path + " on the class path (stubs/server-data)");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            o.remove("_comment");
            return o;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    // ---- operators, circles and plans ----------------------------------------------------------

    /** OperatorsResponse: the mobile operators with the circles, cached by the app. */
    static Reply prepaidBillers(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        BillState b = of(st);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("version", str(b.data, "version"));
        o.add("imageBasePath", st.withBaseUrl(b.data.get("imageBasePath")));
        o.add("mobileCircles", b.data.get("circles").deepCopy());
        o.add("operatorsWithImage", b.data.get("mobileOperators").deepCopy());
        return Reply.ok(o);
    }

    /** OperatorCircleDetails for a mobile number, from the longest matching number series. */
    static Reply operatorCircle(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        String number = req.str("deviceNumber");
        if (number == null || !number.matches("[6-9][0-9]{9}")) {
            throw new HttpError(400, "invalid_number", "Invalid number", "Enter a valid 10 digit mobile number.");
        }
        JsonObject best = null;
        for (JsonElement e : of(st).data.getAsJsonArray("numberSeries")) {
            JsonObject s = e.getAsJsonObject();
            String prefix = str(s, "prefix");
            if (number.startsWith(prefix) && (best == null || prefix.length() > str(best, "prefix").length())) {
                best = s;
            }
        }
        if (best == null) {
            throw new HttpError(400, "operator_not_found", "Operator not found", "We could not find the operator of this number.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("operatorId", str(best, "operator"));
        o.addProperty("circleId", str(best, "circleId"));
        return Reply.ok(o);
    }

    /** OperatorPlanResponse: the operator's plans by category, if it serves the circle. */
    static Reply plans(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        BillState b = of(st);
        String operator = req.str("operator");
        String circleId = req.str("circle");
        JsonObject circle = findCircle(b, circleId);
        if (circle == null) {
            throw new HttpError(400, "invalid_circle", "Invalid circle", "Choose your circle.");
        }
        if (operator == null || !circle.getAsJsonObject("activeOperators").has(operator)) {
            throw new HttpError(400, "operator_not_in_circle", "No plans",
                    "This operator has no plans in " + str(circle, "circleName") + ".");
        }
        JsonObject categories = b.data.getAsJsonObject("plans").getAsJsonObject(operator);
        if (categories == null) {
            throw new HttpError(400, "no_plans", "No plans", "No plans found for this operator.");
        }
        JsonObject details = new JsonObject();
        details.add("rechargeCategoryMap", categories.deepCopy());
        details.add("mRechargeCategoryMap", categories.deepCopy());
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("rechargeDetails", details);
        return Reply.ok(o);
    }

    /** OperatorListResponse: the billers of one service, as one coverage entry. */
    static Reply bbpsBillers(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        BillState b = of(st);
        String typeOfPlan = req.query.getOrDefault("typeOfPlan", "ALL");
        JsonArray list = new JsonArray();
        for (JsonObject biller : billersFor(b, typeOfPlan)) {
            list.add(biller);
        }
        JsonObject coverage = new JsonObject();
        coverage.addProperty("category", req.query.getOrDefault("category", "ALL"));
        coverage.addProperty("typeOfPlan", typeOfPlan);
        coverage.addProperty("state", req.query.getOrDefault("state", "ALL"));
        coverage.addProperty("city", req.query.getOrDefault("city", "ALL"));
        coverage.add("operatorsWithImage", list);
        JsonArray coverages = new JsonArray();
        coverages.add(coverage);
        JsonObject o = new JsonObject();
        o.addProperty("version", str(b.data, "version"));
        o.add("imageBasePath", st.withBaseUrl(b.data.get("imageBasePath")));
        o.add("operatorImagesWithCoverage", coverages);
        return Reply.ok(o);
    }

    /**
     * Billers of a service. Mobile operators serve "mobile_prepaid" and "mobile_postpaid" and are
     * handed out under that plan type.
     */
    private static List<JsonObject> billersFor(BillState b, String typeOfPlan) {
        List<JsonObject> out = new ArrayList<>();
        if ("mobile_prepaid".equals(typeOfPlan) || "mobile_postpaid".equals(typeOfPlan)) {
            String type = typeOfPlan.substring("mobile_".length());
            for (JsonElement e : b.data.getAsJsonArray("mobileOperators")) {
                JsonObject op = e.getAsJsonObject();
                if (type.equals(str(op, "type"))) {
                    JsonObject copy = op.deepCopy();
                    copy.addProperty("typeOfPlan", typeOfPlan);
                    out.add(copy);
                }
            }
            return out;
        }
        for (JsonElement e : b.data.getAsJsonArray("billers")) {
            JsonObject op = e.getAsJsonObject();
            if ("ALL".equals(typeOfPlan) || typeOfPlan.equals(str(op, "typeOfPlan"))) {
                out.add(op.deepCopy());
            }
        }
        return out;
    }

    private static JsonObject findBiller(BillState b, String operatorId, String deviceType) {
        if (operatorId == null) return null;
        for (JsonElement e : b.data.getAsJsonArray("billers")) {
            if (operatorId.equals(str(e.getAsJsonObject(), "operator"))) return e.getAsJsonObject();
        }
        // A mobile operator stands under its code for prepaid and postpaid; the device type picks one.
        String type = deviceType != null && deviceType.contains("postpaid") ? "postpaid" : "prepaid";
        for (JsonElement e : b.data.getAsJsonArray("mobileOperators")) {
            JsonObject op = e.getAsJsonObject();
            if (operatorId.equals(str(op, "operator")) && type.equals(str(op, "type"))) return op;
        }
        return null;
    }

    private static JsonObject findCircle(BillState b, String circleId) {
        for (JsonElement e : b.data.getAsJsonArray("circles")) {
            if (str(e.getAsJsonObject(), "circleId").equals(circleId)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- bills ----------------------------------------------------------------------------------

    /**
     * UtilityBillDetailResponse. The consumer number must match the biller's rule; a biller that
     * fetches bills must know the account, and a paid bill has nothing left due. A biller that
     * does not fetch takes the amount the user typed (amountToBePaid), or later at charges.
     */
    static Reply fetchBill(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        BillState b = of(st);
        JsonObject body = req.json();
        String operatorId = req.str("operatorId");
        String deviceType = req.str("deviceType");
        JsonObject biller = findBiller(b, operatorId, deviceType);
        if (biller == null) {
            throw new HttpError(400, "unknown_biller", "Unknown biller", "This biller is not available.");
        }
        JsonObject field = biller.getAsJsonArray("inputFields").get(0).getAsJsonObject();
        String number = firstSubscriptionValue(body);
        if (number == null) number = req.str("deviceNumber");
        String rule = str(field, "regExp");
        if (number == null || (!rule.isEmpty() && !Pattern.matches(rule, number))) {
            throw new HttpError(400, "invalid_consumer_number", "Invalid " + str(field, "label"),
                    str(field, "invalidationErrMsg"));
        }
        boolean mobile = "mobile".equals(str(biller, "typeOfPlan"));
        JsonObject account = null;
        JsonObject accounts = b.data.getAsJsonObject("accounts").getAsJsonObject(str(biller, "operator"));
        if (!mobile) {
            account = accounts == null ? null : accounts.getAsJsonObject(number);
            if (account == null) {
                throw new HttpError(400, "account_not_found", "No bill found",
                        "No account with " + str(field, "label") + " " + number + " was found at " + str(biller, "operatorName") + ".");
            }
        }
        boolean fetches = "MANDATORY".equals(str(biller, "fetchRequirement")) || "OPTIONAL".equals(str(biller, "fetchRequirement"));
        long due;
        if (fetches) {
            String key = str(biller, "operator") + "/" + number;
            due = b.dueLeft.containsKey(key) ? b.dueLeft.get(key) : paise(account.get("amount").getAsDouble());
        } else {
            // The mobile bill screen sends no amount here, only with the charges it asks for next.
            String typed = req.str("amountToBePaid");
            due = typed == null ? 0 : paise(parseAmount(typed));
            long min = Long.parseLong(str(biller, "minAmountLimit").isEmpty() ? "0" : str(biller, "minAmountLimit"));
            if (typed != null && (due <= 0 || due < min)) {
                throw new HttpError(400, "invalid_amount", "Invalid amount",
                        "Enter an amount of at least " + ServerState.rupees(min) + ".");
            }
        }

        Bill bill = new Bill();
        bill.id = b.id("UB");
        bill.phone = a.phone;
        bill.biller = biller;
        bill.consumerNumber = number;
        bill.deviceType = deviceType == null ? str(biller, "typeOfPlan") : deviceType;
        bill.customerName = account == null ? a.name : str(account, "customerName");
        bill.billNo = account == null ? "" : str(account, "billNo");
        bill.duePaise = due;
        b.bills.put(bill.id, bill);

        JsonObject shown = new JsonObject();
        shown.addProperty("billNo", bill.billNo);
        shown.addProperty("billDate", account == null ? "" : str(account, "billDate"));
        shown.addProperty("billDueDate", account == null ? "" : str(account, "billDueDate"));
        shown.addProperty("billAmount", plain(due));
        shown.addProperty("customerName", bill.customerName);
        long fee = fee(b, biller, due);
        shown.addProperty("amount", due / 100.0);
        shown.addProperty("convenienceCharges", fee / 100.0);
        shown.addProperty("tax", tax(b, fee) / 100.0);
        shown.addProperty("totalAmount", (due + fee + tax(b, fee)) / 100.0);
        JsonArray extra = new JsonArray();
        extra.add(keyValue(str(field, "label"), number));
        extra.add(keyValue("Biller", str(biller, "operatorName")));
        shown.add("additionalFields", extra);
        shown.addProperty("showAdditionalFields", true);

        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("uniqueBillId", bill.id);
        o.addProperty("isBBPSTransaction", biller.get("isBBPSTransaction").getAsBoolean());
        boolean valid = due > 0 || !fetches;
        o.addProperty("valid", valid);
        o.addProperty("errorMessage", valid ? "" : "There is no bill due on this account.");
        o.add("displayFieldsBbps", shown);
        return Reply.ok(o);
    }

    /** BillChargeResponse for the amount the user pays on a fetched bill, with an optional coupon. */
    static Reply fetchCharges(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        BillState b = of(st);
        Bill bill = billOf(b, a, req.str("uniqueBillId"));
        long amount = paise(parseAmount(req.str("amount")));
        checkAmount(bill, amount);
        String coupon = req.str("couponCode");
        if (coupon != null) {
            couponOff(b, coupon, "debit", bill.deviceType, str(bill.biller, "operator"), amount);
        }
        bill.chosenPaise = amount;
        bill.couponCode = coupon;
        bill.feePaise = fee(b, bill.biller, amount);
        bill.taxPaise = tax(b, bill.feePaise);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("amount", amount / 100.0);
        o.addProperty("convenienceCharges", bill.feePaise / 100.0);
        o.addProperty("tax", bill.taxPaise / 100.0);
        o.addProperty("totalAmount", (amount + bill.feePaise + bill.taxPaise) / 100.0);
        return Reply.ok(o);
    }

    /**
     * UtilityBillPaymentResponse: pays a fetched bill from the wallet; "PAID" is the status the app
     * takes as paid, "PENDING" (debited, not yet confirmed by the biller) sends it to status checks.
     */
    static Reply payBill(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        BillState b = of(st);
        checkPaymentOtp(b, a, req);
        Bill bill = billOf(b, a, req.str("uniqueBillId"));
        long amount = paise(parseAmount(req.str("amount")));
        // The app sends the charges' total; the bill amount is that less fee and tax.
        long billAmount = bill.chosenPaise > 0 && amount == bill.chosenPaise + bill.feePaise + bill.taxPaise
                ? bill.chosenPaise : amount;
        checkAmount(bill, billAmount);
        long fee = fee(b, bill.biller, billAmount);
        long tax = tax(b, fee);
        long total = billAmount + fee + tax;
        long off = bill.couponCode == null ? 0
                : couponOff(b, bill.couponCode, "debit", bill.deviceType, str(bill.biller, "operator"), billAmount);
        debit(a, total - off);
        Payment p = record(b, a, bill, billAmount, fee, tax, st);
        JsonObject o = new JsonObject();
        o.addProperty("status", "Completed".equals(p.status) ? "PAID" : "PENDING");
        o.addProperty("transactionId", p.id);
        o.add("erorrMessage", null);
        return Reply.ok(o);
    }

    /**
     * MobileRechargeResponse: a recharge or postpaid payment straight from the request body
     * (deviceNumber, amount in rupees, billerId, deviceType); the bill id is the transaction id.
     */
    static Reply rechargeMobile(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        BillState b = of(st);
        checkPaymentOtp(b, a, req);
        String deviceType = req.str("deviceType");
        JsonObject biller = findBiller(b, req.str("billerId", "operator"), deviceType);
        if (biller == null) {
            throw new HttpError(400, "unknown_biller", "Unknown operator", "This operator is not available.");
        }
        String number = req.str("deviceNumber");
        JsonObject field = biller.getAsJsonArray("inputFields").get(0).getAsJsonObject();
        if (number == null || !Pattern.matches(str(field, "regExp"), number)) {
            throw new HttpError(400, "invalid_consumer_number", "Invalid " + str(field, "label"),
                    str(field, "invalidationErrMsg"));
        }
        long amount = paise(parseAmount(req.str("amount")));
        long min = Long.parseLong(str(biller, "minAmountLimit"));
        if (amount <= 0 || amount < min) {
            throw new HttpError(400, "invalid_amount", "Invalid amount", "Enter an amount of at least " + ServerState.rupees(min) + ".");
        }
        long fee = fee(b, biller, amount);
        long tax = tax(b, fee);
        debit(a, amount + fee + tax);
        Bill bill = new Bill();
        bill.id = b.id("UB");
        bill.phone = a.phone;
        bill.biller = biller;
        bill.consumerNumber = number;
        bill.deviceType = deviceType == null ? "mobile_prepaid" : deviceType;
        bill.customerName = a.name;
        bill.billNo = "";
        bill.duePaise = amount;
        b.bills.put(bill.id, bill);
        Payment p = record(b, a, bill, amount, fee, tax, st);
        JsonObject o = new JsonObject();
        o.addProperty("status", "PAID");
        o.addProperty("uniqueBillId", p.id);
        return Reply.ok(o);
    }

    /** RechargeStatusResponse for one of the caller's payments. */
    static Reply status(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Payment p = of(st).payments.get(req.query.get("transactionId"));
        if (p == null || !p.phone.equals(a.phone)) {
            throw new HttpError(400, "unknown_transaction", "Unknown transaction", "No such transaction.");
        }
        if ("Pending".equals(p.status) && --p.checksLeft <= 0) {
            p.status = "Completed";
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", p.status);
        return Reply.ok(o);
    }

    /**
     * The caller's recent billers, newest first, one per account, as Operators whose first input
     * field lists the account number (the app fills the field from it).
     */
    static Reply recents(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        BillState b = of(st);
        String typeOfPlan = req.query.getOrDefault("typeOfPlan", "ALL");
        int max = 3;
        try {
            max = Integer.parseInt(req.query.getOrDefault("maxSize", "3"));
        } catch (NumberFormatException ignored) {
            // keep the default
        }
        List<Payment> all = new ArrayList<>(b.payments.values());
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < max; i--) {
            Payment p = all.get(i);
            if (!p.phone.equals(a.phone) || !"Completed".equals(p.status)) continue;
            if (!"ALL".equals(typeOfPlan) && !typeOfPlan.equals(p.typeOfPlan)) continue;
            String key = p.billerId + "/" + p.consumerNumber;
            if (seen.contains(key)) continue;
            seen.add(key);
            JsonObject op = p.bill.biller.deepCopy();
            op.addProperty("typeOfPlan", p.typeOfPlan);
            JsonObject field = op.getAsJsonArray("inputFields").get(0).getAsJsonObject();
            JsonArray options = new JsonArray();
            options.add(p.consumerNumber);
            field.add("listOptions", options);
            out.add(op);
        }
        return Reply.ok(out);
    }

    /** BillReceiptResponse for a paid bill. */
    static Reply receipt(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        BillState b = of(st);
        Bill bill = billOf(b, a, req.query.get("uniqueBillId"));
        Payment p = bill.transactionId == null ? null : b.payments.get(bill.transactionId);
        if (p == null) {
            throw new HttpError(400, "not_paid", "No receipt", "This bill has not been paid yet.");
        }
        if (b.receiptsHeld.contains(a.phone)) {
            throw new HttpError(400, "receipt_pending", "Receipt not ready", "The biller has not sent the receipt yet.");
        }
        JsonObject field = bill.biller.getAsJsonArray("inputFields").get(0).getAsJsonObject();
        JsonArray meta = new JsonArray();
        meta.add(keyValue("Transaction ID", p.id));
        meta.add(keyValue("Biller", p.billerName));
        meta.add(keyValue(str(field, "label"), p.consumerNumber));
        meta.add(keyValue("Customer Name", bill.customerName));
        if (!bill.billNo.isEmpty()) meta.add(keyValue("Bill Number", bill.billNo));
        JsonArray amounts = new JsonArray();
        amounts.add(keyValue("Bill Amount", ServerState.rupees(p.amountPaise)));
        amounts.add(keyValue("Convenience Fee", ServerState.rupees(p.feePaise + p.taxPaise)));
        amounts.add(keyValue("Total Paid", ServerState.rupees(p.amountPaise + p.feePaise + p.taxPaise)));
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("metaData", meta);
        o.add("amountData", amounts);
        return Reply.ok(o);
    }

    /**
     * The invoice of a payment. The router answers JSON only, so the invoice comes as a JSON
     * document rather than a PDF.
     */
    static Reply invoice(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Payment p = of(st).payments.get(req.query.get("transactionId"));
        if (p == null || !p.phone.equals(a.phone)) {
            throw new HttpError(400, "unknown_transaction", "No invoice", "No such transaction.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("invoice", "INV-" + p.id);
        o.addProperty("transactionId", p.id);
        o.addProperty("biller", p.billerName);
        o.addProperty("consumerNumber", p.consumerNumber);
        o.addProperty("customer", a.name);
        o.addProperty("billAmount", ServerState.rupees(p.amountPaise));
        o.addProperty("fee", ServerState.rupees(p.feePaise));
        o.addProperty("tax", ServerState.rupees(p.taxPaise));
        o.addProperty("total", ServerState.rupees(p.amountPaise + p.feePaise + p.taxPaise));
        o.addProperty("paidAt", p.paidAt);
        return Reply.ok(o);
    }

    // ---- payment OTP ----------------------------------------------------------------------------

    /** TwoFAOTPResponse: sends an OTP for the payment to the caller's phone (the outbox). */
    static Reply generateOtp(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        BillState b = of(st);
        PaymentOtp otp = new PaymentOtp();
        otp.transactionId = b.id("MFA");
        otp.phone = a.phone;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < ServerState.OTP_LENGTH; i++) digits.append(RANDOM.nextInt(10));
        otp.otp = digits.toString();
        otp.issuedAt = st.now();
        b.otps.put(otp.transactionId, otp);
        String amount = req.str("amount");
        st.outbox.add(new ServerState.OutboxMessage(a.phone, "sms", "<#> " + otp.otp
                + " is your OTP to pay " + (amount == null ? "" : "\u20b9" + amount + " ")
                + "from your wallet. Do not share it with anyone.", otp.otp, st.now()));
        return Reply.ok(otpReply("OTP sent", otp.transactionId));
    }

    /**
     * Checks the OTP against the one sent for transaction_id, or against the newest one sent to
     * the caller when no id comes.
     */
    static Reply validateOtp(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        BillState b = of(st);
        String id = req.str("transaction_id");
        PaymentOtp otp = id == null ? null : b.otps.get(id);
        if (otp == null) {
            for (PaymentOtp o : b.otps.values()) {
                if (o.phone.equals(a.phone) && (otp == null || o.issuedAt >= otp.issuedAt)) otp = o;
            }
        }
        if (otp == null || !otp.phone.equals(a.phone)) {
            throw new HttpError(400, "otp_not_sent", "OTP not sent", "Ask for a new OTP.");
        }
        if (st.now() - otp.issuedAt > ServerState.OTP_VALID_MILLIS) {
            throw new HttpError(400, "otp_expired", "OTP expired", "This OTP has expired. Ask for a new one.");
        }
        if (!otp.otp.equals(req.str("otp"))) {
            throw new HttpError(400, "invalid_otp", "Wrong OTP", "The OTP you entered is not correct.");
        }
        otp.validated = true;
        return Reply.ok(otpReply("OTP verified", otp.transactionId));
    }

    /** A payment that names a payment OTP (X-Mfa-Id) goes through only once that OTP was entered. */
    private static void checkPaymentOtp(BillState b, Account a, Req req) throws HttpError {
        PaymentOtp otp = b.otps.get(req.header("X-Mfa-Id"));
        if (otp != null && (!otp.validated || !otp.phone.equals(a.phone))) {
            throw new HttpError(401, "otp_not_verified", "OTP not verified", "Verify the OTP to pay.");
        }
    }

    private static JsonObject otpReply(String message, String transactionId) {
        JsonObject data = new JsonObject();
        data.addProperty("transaction_id", transactionId);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("code", "200");
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    // ---- coupons and offers ---------------------------------------------------------------------

    /** CouponFetchResponse: the coupons live for the transaction type, service and operator. */
    static Reply coupons(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        BillState b = of(st);
        String type = req.str("transactionType");
        String service = req.str("servicePaymentType");
        String operator = req.str("operator");
        JsonArray out = new JsonArray();
        for (JsonElement e : b.data.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (couponApplies(c, type, service, operator, st.now()) == null) {
                JsonObject code = new JsonObject();
                code.addProperty("code", str(c, "code"));
                code.addProperty("description", str(c, "description"));
                code.addProperty("expiry", c.get("expiry").getAsLong());
                out.add(code);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("coupons", out);
        return Reply.ok(o);
    }

    /**
     * VerifyCouponResponse ("SUCCESS", or "FAILED" with the reason) for a code ("couponCode" in the
     * body or the query) with the VerifyCouponBody fields: amount, transactionType,
     * servicePaymentType, operator.
     */
    static Reply verifyCoupon(Req req, ServerState st) throws HttpError {
        String code = req.str("couponCode", "code");
        return verifyCoupon(req, st, code == null ? req.query.get("couponCode") : code);
    }

    static Reply verifyCoupon(Req req, ServerState st, String code) throws HttpError {
        st.requireAccount(req);
        BillState b = of(st);
        if (code == null) {
            throw new HttpError(400, "invalid_coupon", "Invalid code", "Enter a promo code.");
        }
        long amount = paise(parseAmount(req.str("amount")));
        JsonObject o = new JsonObject();
        try {
            long off = couponOff(b, code, req.str("transactionType"), req.str("servicePaymentType"), req.str("operator"), amount);
            o.addProperty("status", "SUCCESS");
            o.addProperty("message", "Code " + code.toUpperCase(Locale.ROOT) + " applied. You save " + ServerState.rupees(off) + ".");
        } catch (HttpError refused) {
            // A code that does not apply is a verified answer, not an error: FAILED with the reason.
            o.addProperty("status", "FAILED");
            o.add("message", refused.reply.body.getAsJsonObject().get("message"));
        }
        return Reply.ok(o);
    }

    /** Offer: one page of the offers of the given type ("all", "near"); no type gives both lists. */
    static Reply offers(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        BillState b = of(st);
        int page = intOr(req.str("pageNumber"), 1);
        int size = intOr(req.str("pageSize"), 10);
        String type = req.str("offerType");
        JsonArray all = new JsonArray();
        JsonArray near = new JsonArray();
        for (JsonElement e : b.data.getAsJsonArray("offers")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("expiry").getAsLong() <= st.now()) continue;
            ("near".equals(str(c, "couponType")) ? near : all).add(c.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("allCoupons", "near".equals(type) ? new JsonArray() : page(all, page, size));
        o.add("nearCoupons", "all".equals(type) ? new JsonArray() : page(near, page, size));
        return Reply.ok(o);
    }

    /** The discount of a coupon on an amount; an error reply when it does not apply. */
    private static long couponOff(BillState b, String code, String type, String service, String operator,
                                  long amountPaise) throws HttpError {
        JsonObject coupon = null;
        for (JsonElement e : b.data.getAsJsonArray("coupons")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) coupon = e.getAsJsonObject();
        }
        if (coupon == null) {
            throw new HttpError(400, "invalid_coupon", "Invalid code", "This promo code is not valid.");
        }
        String why = couponApplies(coupon, type == null ? "debit" : type, service, operator, System.currentTimeMillis());
        if (why != null) {
            throw new HttpError(400, "coupon_not_applicable", "Code not applicable", why);
        }
        long min = paise(coupon.get("minAmount").getAsDouble());
        if (amountPaise < min) {
            throw new HttpError(400, "coupon_min_amount", "Code not applicable",
                    "This code needs an amount of at least " + ServerState.rupees(min) + ".");
        }
        long off = paise(coupon.get("flatOff").getAsDouble())
                + amountPaise * coupon.get("percentOff").getAsLong() / 100;
        return Math.min(off, paise(coupon.get("maxOff").getAsDouble()));
    }

    /** Null when the coupon is live for the type, service and operator, else why not. */
    private static String couponApplies(JsonObject c, String type, String service, String operator, long now) {
        if (c.get("expiry").getAsLong() <= now) return "This promo code has expired.";
        if (type != null && !type.equalsIgnoreCase(str(c, "transactionType"))) {
            return "This promo code is not valid for this payment.";
        }
        String cs = str(c, "servicePaymentType");
        if (!"ALL".equals(cs) && service != null && !service.isEmpty() && !cs.equals(service)) {
            return "This promo code is not valid for this service.";
        }
        String co = str(c, "operator");
        if (!"ALL".equals(co) && operator != null && !operator.isEmpty() && !co.equals(operator)) {
            return "This promo code is not valid for this biller.";
        }
        return null;
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static Bill billOf(BillState b, Account a, String id) throws HttpError {
        Bill bill = id == null ? null : b.bills.get(id);
        if (bill == null || !bill.phone.equals(a.phone)) {
            throw new HttpError(400, "unknown_bill", "Unknown bill", "Fetch the bill again.");
        }
        return bill;
    }

    /** Amount rules: positive, no more than due for a fetched bill, exactly due when EXACT. */
    private static void checkAmount(Bill bill, long amount) throws HttpError {
        if (bill.transactionId != null) {
            throw new HttpError(400, "bill_paid", "Already paid", "This bill has already been paid.");
        }
        if (amount <= 0) {
            throw new HttpError(400, "invalid_amount", "Invalid amount", "Enter an amount to pay.");
        }
        String allowed = str(bill.biller, "amountAllowed");
        boolean fetches = "MANDATORY".equals(str(bill.biller, "fetchRequirement"));
        if (fetches && "EXACT".equals(allowed) && amount != bill.duePaise) {
            throw new HttpError(400, "exact_amount", "Pay the bill amount",
                    "This biller takes exactly " + ServerState.rupees(bill.duePaise) + ".");
        }
        if (fetches && amount > bill.duePaise) {
            throw new HttpError(400, "amount_above_due", "Amount too high",
                    "You can pay at most " + ServerState.rupees(bill.duePaise) + ".");
        }
        long min = Long.parseLong(str(bill.biller, "minAmountLimit").isEmpty() ? "0" : str(bill.biller, "minAmountLimit"));
        if (bill.duePaise == 0 && amount < min) {
            throw new HttpError(400, "invalid_amount", "Invalid amount", "Enter an amount of at least " + ServerState.rupees(min) + ".");
        }
    }

    private static void debit(Account a, long paise) throws HttpError {
        if (a.cashPaise < paise) {
            throw new HttpError(400, "insufficient_balance", "Insufficient balance",
                    "Your wallet balance of " + ServerState.rupees(a.cashPaise) + " is less than "
                            + ServerState.rupees(paise) + ". Add money to pay.");
        }
        a.cashPaise -= paise;
    }

    private static Payment record(BillState b, Account a, Bill bill, long amount, long fee, long tax, ServerState st) {
        Payment p = new Payment();
        p.id = b.id("OMTXN");
        p.phone = a.phone;
        p.bill = bill;
        p.billerId = str(bill.biller, "operator");
        p.billerName = str(bill.biller, "operatorName");
        p.typeOfPlan = bill.deviceType;
        p.consumerNumber = bill.consumerNumber;
        p.amountPaise = amount;
        p.feePaise = fee;
        p.taxPaise = tax;
        p.checksLeft = bill.biller.has("confirmsAfterChecks") ? bill.biller.get("confirmsAfterChecks").getAsInt() : 0;
        p.status = p.checksLeft > 0 ? "Pending" : "Completed";
        p.paidAt = st.now();
        b.payments.put(p.id, p);
        bill.transactionId = p.id;
        String key = p.billerId + "/" + p.consumerNumber;
        if (!"mobile".equals(str(bill.biller, "typeOfPlan"))) {
            b.dueLeft.put(key, Math.max(0, bill.duePaise - amount));
        }
        return p;
    }

    private static long fee(BillState b, JsonObject biller, long amount) {
        JsonObject f = b.data.getAsJsonObject("convenienceFee");
        return biller.get("isBBPSTransaction").getAsBoolean() ? paise(f.get("bbps").getAsDouble())
                : paise(f.get("nonBbps").getAsDouble());
    }

    private static long tax(BillState b, long fee) {
        return Math.round(fee * b.data.getAsJsonObject("convenienceFee").get("taxPercent").getAsDouble() / 100);
    }

    private static String firstSubscriptionValue(JsonObject body) {
        JsonElement e = body.get("SubscriptionDetails");
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) return null;
        JsonElement v = e.getAsJsonArray().get(0).getAsJsonObject().get("value");
        return v == null || v.isJsonNull() ? null : v.getAsString().trim();
    }

    private static JsonArray page(JsonArray list, int page, int size) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (int i = from; i < list.size() && i < from + size; i++) out.add(list.get(i));
        return out;
    }

    private static JsonObject keyValue(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double parseAmount(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.replace("\u20b9", "").replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int intOr(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long paise(double rupees) {
        return Math.round(rupees * 100);
    }

    /** "642.50" */
    private static String plain(long paise) {
        return String.format(Locale.ROOT, "%d.%02d", paise / 100, paise % 100);
    }
}
