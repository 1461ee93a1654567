// Stand-in for the wallet's own server, which can't be had: money out of the wallet to people,
// merchants and bank accounts, offline payment tokens and beneficiaries.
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
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * The paths of P2P transfer (P2PEndPoint), merchant lookup and payment (P2MEndpoint), offline
 * payment tokens (PaymentTokensEndpoint), remit and IFSC (RemitEndpoint) and beneficiaries
 * (BeneficiaryEndpoint), answered from transfers.json (merchants, QR codes, bank branches, fees)
 * and what was done here. Every path needs "Authorization: Bearer <access token>". A transfer or
 * merchant payment goes through only with a payment OTP entered first (X-Mfa-Id, the OTP of
 * /ofs/otp/v1/otp/generate/ that BillRoutes issues and checks).
 */
final class TransferRoutes {

    private TransferRoutes() {
    }

    static void register(Router r) {
        // Peer transfer and merchants (Volley)
        r.add("POST", "/olamoney/v2/peer/initiate", TransferRoutes::peerTransfer);
        r.add("GET", "/olamoney/v1/peer/merchantDetails", TransferRoutes::merchantByPhone);
        r.add("GET", "/olamoney/v1/qrcodes/query", TransferRoutes::qrCode);
        r.add("POST", "/olamoney/v2/p2m", TransferRoutes::payMerchant);
        for (JsonElement m : data().getAsJsonArray("merchants")) {
            String id = m.getAsJsonObject().get("id").getAsString();
            r.add("GET", "/orchestrationService/v1/merchant/" + id, (req, st) -> merchantName(req, st, id));
        }
        // Offline payment code
        r.add("POST", "/stark-consumer/v1/offline/get_token", TransferRoutes::paymentTokens);
        // Bank transfer (Retrofit)
        r.add("GET", "/olamoney/v1/remit/breakup", TransferRoutes::remitBreakup);
        r.add("POST", "/olamoney/v1/remit/initiate", TransferRoutes::remitInitiate);
        r.add("POST", "/olamoney/v1/remit/resendRemitOTP", TransferRoutes::remitResendOtp);
        r.add("POST", "/olamoney/v1/remit/capture", TransferRoutes::remitCapture);
        r.add("GET", "/olamoney/v1/remit/query", TransferRoutes::remitQuery);
        r.add("GET", "/olamoney/v1/ifsc", TransferRoutes::ifscSearch);
        r.add("GET", "/olamoney/v1/ifsc/validate", TransferRoutes::ifscValidate);
        // Beneficiaries (Retrofit)
        r.add("POST", "/olamoney/v1/beneficiary/retrieve", TransferRoutes::beneficiaries);
        r.add("POST", "/olamoney/v1/beneficiary/add", TransferRoutes::addBeneficiary);
        r.add("POST", "/olamoney/v1/beneficiary/validate", TransferRoutes::validateBeneficiary);
        r.add("POST", "/olamoney/v1/beneficiary/resendOtp", TransferRoutes::resendBeneficiaryOtp);
        r.add("POST", "/olamoney/v1/beneficiary/update", TransferRoutes::updateBeneficiary);
        r.add("POST", "/olamoney/v1/beneficiary/delete", TransferRoutes::deleteBeneficiary);
    }

    // ---- state ---------------------------------------------------------------------------------

    /** A beneficiary of one account: a wallet user (p2p) or a bank account (p2bank). */
    static final class Beneficiary {
        long id;
        String owner;
        String type;
        final Map<String, String> attributes = new LinkedHashMap<>();
        /** Monthly limit in rupees and monthly number of transfers; null when not set. */
        Long limit;
        Integer count;
        /** Verified by its own OTP, or by the payment OTP of the transfer that added it. */
        boolean active;
        long activatedAt;
        /** Month of the usage below, and what went to this beneficiary in it. */
        YearMonth usageMonth;
        long usedPaise;
        int usedCount;

        String number() {
            return "p2p".equals(type) ? attributes.get("beneficiary_phone") : attributes.get("beneficiary_account_number");
        }
    }

    /** An OTP sent for a beneficiary: to add it, or to change its limits. */
    static final class BeneficiaryOtp {
        String otp;
        long issuedAt;
        int wrongAttempts;
        boolean update;
        Long limit;
        Integer count;
    }

    /** A bank transfer from initiate to capture. */
    static final class Remit {
        String uniqueBillId;
        String phone;
        Long beneficiaryId;
        long amountPaise;
        long feePaise;
        String name;
        String accountNo;
        String ifsc;
        String otp;
        long otpIssuedAt;
        int wrongAttempts;
        String status = "INITIATED";
        String response;
    }

    /** An offline payment code of one account. */
    static final class Token {
        String paymentCode;
        String paymentPin;
        long expiresAt;
        int maxUsageCount;
        int timesUsed;
    }

    static final class TransferState {
        final Map<String, Long> merchantPaise = new LinkedHashMap<>();
        final Map<Long, Beneficiary> beneficiaries = new LinkedHashMap<>();
        final Map<Long, BeneficiaryOtp> beneficiaryOtps = new LinkedHashMap<>();
        final Map<String, Remit> remits = new LinkedHashMap<>();
        final Map<String, List<Token>> tokens = new LinkedHashMap<>();
        long nextBeneficiary = 5001;
        int nextTransfer = 70001;
        int nextRemit = 1;
    }

    private static final Map<ServerState, TransferState> STATES = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static JsonObject data;

    static TransferState of(ServerState st) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(st, k -> new TransferState());
        }
    }

    static synchronized JsonObject data() {
        if (data == null) {
            String path = "/walletserver/transfers.json";
            InputStream in = TransferRoutes.class.getResourceAsStream(path);
            if (in == null) {
                throw new IllegalStateException("Missing " + path + " on the class path (stubs/server-data)");
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(r).getAsJsonObject();
                data.remove("_comment");
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }
        return data;
    }

    /** Money a merchant was paid here, in paise. */
    public static long merchantBalance(ServerState st, String merchantId) {
        return of(st).merchantPaise.getOrDefault(merchantId, 0L);
    }

    // ---- peer transfer -------------------------------------------------------------------------

    /**
     * TransferResponse. otherEntityType "user" pays the wallet of the phone otherEntityId,
     * "merchant" the merchant with that phone, "beneficiary" the p2p beneficiary with that id
     * (within its monthly limits). Both balances move. A beneficiary added for this transfer
     * (beneficiary_intermediate_ref) becomes active with it.
     */
    static Reply peerTransfer(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        requirePaymentOtp(req, st, a);
        long paise = rupeesToPaise(req.str("amount"), "amount");
        long max = paise(data().getAsJsonObject("peerTransfer").get("maxAmount").getAsDouble());
        if (paise > max) {
            throw new HttpError(400, "amount_above_limit", "Amount too high",
                    "You can send at most " + ServerState.rupees(max) + " at a time.");
        }
        String entity = req.str("otherEntityType");
        String id = req.str("otherEntityId");
        if (id == null) {
            throw new HttpError(400, "invalid_request", "Could not send", "Whom to send to is missing.");
        }
        id = id.replace(" ", "");
        Account target = null;
        JsonObject merchant = null;
        Beneficiary beneficiary = null;
        if ("beneficiary".equals(entity)) {
            beneficiary = usableBeneficiary(t, st, a, parseLong(id), "p2p");
            target = st.accounts.get(beneficiary.number());
        } else if ("merchant".equals(entity)) {
            merchant = merchantWhere("phone", id);
            if (merchant == null) {
                throw new HttpError(400, "invalid_merchant", "Not a merchant", "No merchant has the number " + id + ".");
            }
        } else if ("user".equals(entity)) {
            target = st.accounts.get(id);
        } else {
            throw new HttpError(400, "invalid_request", "Could not send", "Unknown payee type " + entity + ".");
        }
        if (merchant == null && target == null) {
            throw new HttpError(400, "not_a_wallet_user", "No wallet", "The number " + id + " has no wallet.");
        }
        if (target == a) {
            throw new HttpError(400, "same_account", "Could not send", "You can't send money to yourself.");
        }
        if (beneficiary != null) checkLimits(beneficiary, paise, st);
        Ledger ledger = Ledger.of(st);
        ledger.entries(st, a);
        debit(a, paise);

        String name = null;
        JsonElement details = req.json().get("targetUserDetails");
        if (details != null && details.isJsonObject() && details.getAsJsonObject().has("name")) {
            name = details.getAsJsonObject().get("name").getAsString();
        }
        Ledger.Entry out;
        if (merchant != null) {
            String merchantId = merchant.get("id").getAsString();
            t.merchantPaise.merge(merchantId, paise, Long::sum);
            name = merchant.get("name").getAsString();
            out = ledger.record(st, a, "debit", paise, "p2p", "Paid to " + name, "Paid to merchant " + id);
            out.merchantId = merchantId;
        } else {
            ledger.entries(st, target);
            target.cashPaise += paise;
            if (name == null || name.trim().isEmpty()) name = target.name;
            out = ledger.record(st, a, "debit", paise, "p2p", "Sent to " + name, "Sent to " + id);
            ledger.record(st, target, "credit", paise, "p2p", "Received from " + a.name, "Received from " + a.phone);
            JsonObject recent = new JsonObject();
            recent.addProperty("transactionType", "peer");
            recent.addProperty("acceptorType", "user");
            recent.addProperty("acceptorOrignalId", target.phone);
            out.recentDetails = recent;
        }
        out.targetName = name;
        if (beneficiary != null) use(beneficiary, paise, st);
        activateFromTransfer(t, st, a, req.str("beneficiary_intermediate_ref"));

        JsonObject o = new JsonObject();
        o.addProperty("id", t.nextTransfer++);
        o.addProperty("amount", paise / 100);
        o.addProperty("initiatorType", "user");
        o.addProperty("initiatorOriginalId", parseLong(a.phone));
        o.addProperty("acceptorType", merchant != null ? "merchant" : "user");
        o.addProperty("acceptorOriginalId", parseLong(merchant != null ? id : target.phone));
        o.addProperty("type", "send");
        o.addProperty("status", "success");
        o.addProperty("message", ServerState.rupees(paise) + " sent to " + name + ".");
        o.addProperty("validUpto", 0);
        o.addProperty("createdAt", out.createdAt);
        o.addProperty("updatedAt", out.createdAt);
        o.addProperty("transactionLinkId", 0);
        return Reply.ok(o);
    }

    // ---- merchants -----------------------------------------------------------------------------

    /** MerchantNameResponse of the merchant with the phone number; 404 for any other number. */
    static Reply merchantByPhone(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        String phone = req.query.get("phoneNumber");
        JsonObject m = phone == null ? null : merchantWhere("phone", phone.replace(" ", ""));
        if (m == null) {
            throw new HttpError(404, "not_a_merchant", "Not a merchant", "This number belongs to no merchant.");
        }
        return Reply.ok(merchantName(m));
    }

    /** MerchantNameResponse of a merchant id (the last path segment). */
    static Reply merchantName(Req req, ServerState st, String id) throws HttpError {
        st.requireAccount(req);
        return Reply.ok(merchantName(merchantWhere("id", id)));
    }

    /**
     * QRcodeResponse of a scanned code: a merchant's code from the data file (p2mMerchant pays by
     * merchant id, p2pMerchant by the merchant's phone), or "walletpay://phone/NUMBER" of a wallet
     * user (p2pUser). Any other text is not a payment code (404).
     */
    static Reply qrCode(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        String code = req.query.get("qrcodeId");
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        for (JsonElement e : data().getAsJsonArray("qrCodes")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("qrcodeId").getAsString().equals(code)) {
                JsonObject m = merchantWhere("id", q.get("merchantId").getAsString());
                String type = q.get("type").getAsString();
                o.addProperty("type", type);
                o.addProperty("name", m.get("name").getAsString());
                o.addProperty("merchantIdentifier", "p2mMerchant".equals(type) ? m.get("id").getAsString()
                        : m.get("phone").getAsString());
                return Reply.ok(o);
            }
        }
        String userPrefix = "walletpay://phone/";
        if (code != null && code.startsWith(userPrefix) && st.accounts.containsKey(code.substring(userPrefix.length()))) {
            Account user = st.accounts.get(code.substring(userPrefix.length()));
            o.addProperty("type", "p2pUser");
            o.addProperty("name", user.name);
            o.addProperty("merchantIdentifier", user.phone);
            return Reply.ok(o);
        }
        throw new HttpError(404, "invalid_qr", "Invalid QR code", "This QR code can't be used to pay.");
    }

    /** P2MTransferResponse: pays the merchant of the query's merchantId (or the body's uniqueId). */
    static Reply payMerchant(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        String id = req.query.get("merchantId");
        if (id == null) id = req.str("uniqueId");
        JsonObject m = id == null ? null : merchantWhere("id", id);
        if (m == null) {
            throw new HttpError(400, "invalid_merchant", "Unknown merchant", "No merchant has the id " + id + ".");
        }
        requirePaymentOtp(req, st, a);
        JsonElement amount = req.json().get("amount");
        long paise = rupeesToPaise(amount == null || amount.isJsonNull() ? null : amount.getAsString(), "amount");
        Ledger ledger = Ledger.of(st);
        ledger.entries(st, a);
        debit(a, paise);
        t.merchantPaise.merge(id, paise, Long::sum);
        String name = m.get("name").getAsString();
        Ledger.Entry e = ledger.record(st, a, "debit", paise, "p2m", "Paid to " + name, "Paid to merchant " + id);
        e.merchantId = id;
        e.targetName = name;
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("transactionId", e.transactionId);
        return Reply.ok(o);
    }

    // ---- offline payment code -------------------------------------------------------------------

    /**
     * PaymentTokensResponse: the caller's live tokens, topped up to the data file's count. Tokens
     * the app sends with expire=true are withdrawn first. validUpto is the time left in millis.
     */
    static Reply paymentTokens(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        JsonObject cfg = data().getAsJsonObject("paymentTokens");
        List<Token> tokens = t.tokens.computeIfAbsent(a.phone, k -> new ArrayList<>());
        Set<String> withdrawn = new LinkedHashSet<>();
        JsonElement sent = req.json().get("paymentTokens");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("expire") && o.get("expire").getAsBoolean() && o.has("paymentCode")) {
                    withdrawn.add(o.get("paymentCode").getAsString());
                }
            }
        }
        long now = st.now();
        tokens.removeIf(x -> withdrawn.contains(x.paymentCode) || x.expiresAt <= now || x.timesUsed >= x.maxUsageCount);
        long valid = cfg.get("validSeconds").getAsLong() * 1000;
        while (tokens.size() < cfg.get("count").getAsInt()) {
            Token x = new Token();
            x.paymentCode = digits(10);
            x.paymentPin = digits(4);
            // Staggered, so one token is always the newest.
            x.expiresAt = now + valid + tokens.size() * 1000L;
            x.maxUsageCount = cfg.get("maxUsageCount").getAsInt();
            tokens.add(x);
        }
        JsonArray out = new JsonArray();
        for (Token x : tokens) {
            JsonObject o = new JsonObject();
            o.addProperty("paymentCode", x.paymentCode);
            o.addProperty("paymentPin", x.paymentPin);
            o.addProperty("validUpto", x.expiresAt - now);
            o.addProperty("maxUsageCount", x.maxUsageCount);
            o.addProperty("timesUsed", x.timesUsed);
            o.addProperty("expire", false);
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("tokens", out);
        return Reply.ok(o);
    }

    // ---- bank transfer ---------------------------------------------------------------------------

    /** RemitBreakupResponse: netPayable is the amount plus the remit fee, in rupees. */
    static Reply remitBreakup(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        long paise = rupeesToPaise(req.query.get("amount"), "amount");
        checkRemitAmount(paise);
        JsonObject o = new JsonObject();
        o.addProperty("netPayable", (paise + remitFee()) / 100.0);
        return Reply.ok(o);
    }

    /**
     * RemitInitResponse with status INITIATED and the uniqueBillId that capture names; an OTP for
     * it goes to the outbox. The IFSC must be known, and the balance must cover amount and fee.
     */
    static Reply remitInitiate(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        JsonObject body = req.json();
        JsonElement amount = body.get("amount");
        long paise = rupeesToPaise(amount == null || amount.isJsonNull() ? null : amount.getAsString(), "amount");
        checkRemitAmount(paise);
        String name = req.str("name");
        String accountNo = req.str("accountNo");
        String ifsc = req.str("ifscCode");
        if (name == null || accountNo == null) {
            throw new HttpError(400, "invalid_request", "Could not transfer", "Enter the account holder's name and account number.");
        }
        if (!accountNo.matches("\\d{6,18}")) {
            throw new HttpError(400, "invalid_account", "Invalid account number", "An account number has 6 to 18 digits.");
        }
        ifsc = ifsc == null ? null : ifsc.toUpperCase();
        if (ifsc == null || branchOf(ifsc) == null) {
            throw new HttpError(400, "invalid_ifsc", "Invalid IFSC", "The IFSC code " + ifsc + " is not a known branch.");
        }
        Long beneficiaryId = null;
        JsonElement b = body.get("beneficiaryId");
        if (b != null && !b.isJsonNull()) {
            Beneficiary ben = usableBeneficiary(t, st, a, b.getAsLong(), "p2bank");
            checkLimits(ben, paise, st);
            beneficiaryId = ben.id;
        }
        long fee = remitFee();
        if (a.cashPaise < paise + fee) {
            throw new HttpError(400, "insufficient_balance", "Insufficient balance",
                    "Your wallet balance of " + ServerState.rupees(a.cashPaise) + " is less than "
                            + ServerState.rupees(paise + fee) + " (amount and fee).");
        }
        Remit r = new Remit();
        r.uniqueBillId = String.format("RMT%06d", t.nextRemit++);
        r.phone = a.phone;
        r.beneficiaryId = beneficiaryId;
        r.amountPaise = paise;
        r.feePaise = fee;
        r.name = name;
        r.accountNo = accountNo;
        r.ifsc = ifsc;
        sendRemitOtp(st, r);
        t.remits.put(r.uniqueBillId, r);
        JsonObject o = new JsonObject();
        o.addProperty("status", "INITIATED");
        o.addProperty("uniqueBillId", r.uniqueBillId);
        o.addProperty("response", "OTP sent to " + a.phone);
        return Reply.ok(o);
    }

    /** BareBoneResponse: a fresh OTP for an initiated remit. */
    static Reply remitResendOtp(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Remit r = remitOf(st, a, req.str("uniqueBillId"));
        if (!"INITIATED".equals(r.status)) {
            throw new HttpError(400, "remit_closed", "Transfer closed", "This transfer is " + r.status + ".");
        }
        sendRemitOtp(st, r);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "OTP sent");
        return Reply.ok(o);
    }

    /**
     * RemitCaptureResponse: with the OTP of the initiated remit, amount and fee leave the wallet
     * and the status becomes SUCCESS. A wrong OTP is refused (400); the fifth one fails the remit.
     */
    static Reply remitCapture(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        Remit r = remitOf(st, a, req.str("uniqueId"));
        if (!"INITIATED".equals(r.status)) {
            throw new HttpError(400, "remit_closed", "Transfer closed", "This transfer is " + r.status + ".");
        }
        JsonElement amount = req.json().get("amount");
        if (amount == null || amount.isJsonNull() || paise(amount.getAsDouble()) != r.amountPaise
                || !r.accountNo.equals(req.str("accountNo"))) {
            throw new HttpError(400, "remit_mismatch", "Could not transfer", "The transfer details differ from the ones the OTP was sent for.");
        }
        if (st.now() - r.otpIssuedAt > ServerState.OTP_VALID_MILLIS) {
            throw new HttpError(400, "otp_expired", "OTP expired", "This OTP has expired. Ask for a new one.");
        }
        if (!r.otp.equals(req.str("otp"))) {
            if (++r.wrongAttempts >= ServerState.MAX_WRONG_OTP) {
                r.status = "FAILED";
                r.response = "Too many wrong OTPs";
            }
            throw new HttpError(400, "invalid_otp", "Wrong OTP", "The OTP you entered is not correct.");
        }
        Ledger ledger = Ledger.of(st);
        ledger.entries(st, a);
        debit(a, r.amountPaise + r.feePaise);
        Ledger.Entry e = ledger.record(st, a, "debit", r.amountPaise + r.feePaise, "remit",
                "Sent to bank account", "To " + r.name + ", account " + r.accountNo + " (" + r.ifsc + ")");
        e.targetName = r.name;
        e.paymentRefNo = r.uniqueBillId;
        if (r.beneficiaryId != null) use(t.beneficiaries.get(r.beneficiaryId), r.amountPaise, st);
        activateFromTransfer(t, st, a, req.str("beneficiary_intermediate_ref"));
        r.status = "SUCCESS";
        r.response = ServerState.rupees(r.amountPaise) + " sent to account " + r.accountNo;
        JsonObject o = new JsonObject();
        o.addProperty("status", r.status);
        o.addProperty("message", r.response + ".");
        o.addProperty("response", r.response);
        o.addProperty("uniqueBillId", r.uniqueBillId);
        return Reply.ok(o);
    }

    /** RemitQueryStatusResponse of the caller's remit. */
    static Reply remitQuery(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Remit r = remitOf(st, a, req.query.get("uniqueBillId"));
        JsonObject o = new JsonObject();
        o.addProperty("status", r.status);
        o.addProperty("response", r.response);
        return Reply.ok(o);
    }

    /**
     * IFSCSearchResponse: with no bank the bank names, then the states of a bank, the cities of a
     * state and the branches of a city as "Branch, IFSC" (a branch query keeps the matching ones).
     */
    static Reply ifscSearch(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        String bank = req.query.get("bank");
        String state = req.query.get("state");
        String city = req.query.get("city");
        String branch = req.query.get("branch");
        Set<String> out = new LinkedHashSet<>();
        for (JsonElement be : data().getAsJsonArray("banks")) {
            JsonObject b = be.getAsJsonObject();
            if (bank == null) {
                out.add(b.get("bank").getAsString());
                continue;
            }
            if (!b.get("bank").getAsString().equalsIgnoreCase(bank)) continue;
            for (JsonElement e : b.getAsJsonArray("branches")) {
                JsonObject x = e.getAsJsonObject();
                if (state == null) {
                    out.add(x.get("state").getAsString());
                } else if (x.get("state").getAsString().equalsIgnoreCase(state)) {
                    if (city == null) {
                        out.add(x.get("city").getAsString());
                    } else if (x.get("city").getAsString().equalsIgnoreCase(city) && (branch == null
                            || x.get("branch").getAsString().toLowerCase().contains(branch.toLowerCase()))) {
                        out.add(x.get("branch").getAsString() + ", " + x.get("ifsc").getAsString());
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        for (String s : out) list.add(s);
        JsonObject o = new JsonObject();
        o.add("ifscResponse", list);
        return Reply.ok(o);
    }

    /** IFSCValidateResponse: the bank of a known IFSC; 400 for any other code. */
    static Reply ifscValidate(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        String code = req.query.get("ifsc_code");
        String bank = code == null ? null : bankOf(code.toUpperCase());
        if (bank == null) {
            throw new HttpError(400, "invalid_ifsc", "Invalid IFSC", "The IFSC code " + code + " is not a known branch.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("bank", bank);
        return Reply.ok(o);
    }

    // ---- beneficiaries ----------------------------------------------------------------------------

    /** BeneficiaryListResponse: the caller's verified beneficiaries of beneficiaryType (or all). */
    static Reply beneficiaries(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        String type = req.str("beneficiaryType");
        JsonArray list = new JsonArray();
        for (Beneficiary b : of(st).beneficiaries.values()) {
            if (b.owner.equals(a.phone) && b.active && (type == null || "all".equals(type) || type.equals(b.type))) {
                list.add(json(b, st));
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return Reply.ok(o);
    }

    /**
     * ValidateBeneficiaryOtp with the beneficiaryRef that validate and resend name. An OTP goes to
     * the outbox, unless the beneficiary is added along with a transfer
     * (is_from_withdrawal_or_transfer), whose payment OTP verifies it.
     */
    static Reply addBeneficiary(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        String type = req.str("type");
        JsonElement attrs = req.json().get("beneficiary_attributes");
        if (!("p2p".equals(type) || "p2bank".equals(type)) || attrs == null || !attrs.isJsonObject()) {
            throw new HttpError(400, "invalid_request", "Could not add", "A beneficiary is a wallet user (p2p) or a bank account (p2bank).");
        }
        Beneficiary b = new Beneficiary();
        b.owner = a.phone;
        b.type = type;
        for (Map.Entry<String, JsonElement> e : attrs.getAsJsonObject().entrySet()) {
            if (!e.getValue().isJsonNull()) b.attributes.put(e.getKey(), e.getValue().getAsString().trim());
        }
        boolean fromTransfer = "true".equals(b.attributes.remove("is_from_withdrawal_or_transfer"));
        String number = b.number() == null ? "" : b.number().replace(" ", "");
        if ("p2p".equals(type)) {
            b.attributes.put("beneficiary_phone", number);
            if (!number.matches("\\d{10}")) {
                throw new HttpError(400, "invalid_phone", "Invalid number", "Enter a 10 digit mobile number.");
            }
            if (number.equals(a.phone)) {
                throw new HttpError(400, "same_account", "Could not add", "You can't add yourself as a beneficiary.");
            }
            if (!st.accounts.containsKey(number)) {
                throw new HttpError(400, "not_a_wallet_user", "No wallet", "The number " + number + " has no wallet.");
            }
        } else {
            String ifsc = b.attributes.getOrDefault("beneficiary_ifsc_code", "").toUpperCase();
            if (!number.matches("\\d{6,18}")) {
                throw new HttpError(400, "invalid_account", "Invalid account number", "An account number has 6 to 18 digits.");
            }
            if (bankOf(ifsc) == null) {
                throw new HttpError(400, "invalid_ifsc", "Invalid IFSC", "The IFSC code " + ifsc + " is not a known branch.");
            }
            if (b.attributes.getOrDefault("beneficiary_account_name", "").isEmpty()) {
                throw new HttpError(400, "invalid_request", "Could not add", "Enter the account holder's name.");
            }
            b.attributes.put("beneficiary_ifsc_code", ifsc);
            b.attributes.put("beneficiary_bank", bankOf(ifsc));
        }
        for (Beneficiary x : t.beneficiaries.values()) {
            if (x.active && x.owner.equals(a.phone) && x.type.equals(type) && number.equals(x.number())) {
                throw new HttpError(400, "already_added", "Already added", "This beneficiary is already added.");
            }
        }
        b.id = t.nextBeneficiary++;
        t.beneficiaries.put(b.id, b);
        if (!fromTransfer) {
            BeneficiaryOtp otp = new BeneficiaryOtp();
            t.beneficiaryOtps.put(b.id, otp);
            sendBeneficiaryOtp(st, a, otp, "add a beneficiary");
        }
        return Reply.ok(ref(b.id));
    }

    /**
     * Beneficiary: checks the OTP sent for beneficiaryRef and then adds the beneficiary or applies
     * its new limits. A wrong OTP is refused (400).
     */
    static Reply validateBeneficiary(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        long ref = refOf(req);
        Beneficiary b = t.beneficiaries.get(ref);
        BeneficiaryOtp otp = t.beneficiaryOtps.get(ref);
        if (b == null || !b.owner.equals(a.phone) || otp == null) {
            throw new HttpError(400, "otp_not_sent", "OTP not sent", "No OTP is waiting for this beneficiary.");
        }
        if (st.now() - otp.issuedAt > ServerState.OTP_VALID_MILLIS) {
            throw new HttpError(400, "otp_expired", "OTP expired", "This OTP has expired. Ask for a new one.");
        }
        if (!otp.otp.equals(req.str("otp"))) {
            if (++otp.wrongAttempts >= ServerState.MAX_WRONG_OTP) t.beneficiaryOtps.remove(ref);
            throw new HttpError(400, "invalid_otp", "Wrong OTP", "The OTP you entered is not correct.");
        }
        t.beneficiaryOtps.remove(ref);
        if (otp.update) {
            if (otp.limit != null) b.limit = otp.limit;
            if (otp.count != null) b.count = otp.count;
        } else {
            b.active = true;
            b.activatedAt = st.now();
        }
        return Reply.ok(json(b, st));
    }

    /** BareBoneResponse: a fresh OTP for the beneficiary's pending add or limit change. */
    static Reply resendBeneficiaryOtp(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        long ref = refOf(req);
        Beneficiary b = t.beneficiaries.get(ref);
        BeneficiaryOtp otp = t.beneficiaryOtps.get(ref);
        if (b == null || !b.owner.equals(a.phone) || otp == null) {
            throw new HttpError(400, "otp_not_sent", "OTP not sent", "No OTP is waiting for this beneficiary.");
        }
        otp.wrongAttempts = 0;
        sendBeneficiaryOtp(st, a, otp, otp.update ? "change beneficiary limits" : "add a beneficiary");
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "OTP sent");
        return Reply.ok(o);
    }

    /**
     * ValidateBeneficiaryOtp: new monthly limit (rupees, at most the data file's maxLimit) and
     * count of a beneficiary wait for the OTP this sends.
     */
    static Reply updateBeneficiary(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        Beneficiary b = ownBeneficiary(t, a, req.json().get("beneficiary_id"));
        BeneficiaryOtp otp = new BeneficiaryOtp();
        otp.update = true;
        JsonElement limit = req.json().get("limit");
        JsonElement count = req.json().get("count");
        if (limit != null && !limit.isJsonNull()) {
            otp.limit = limit.getAsLong();
            long max = data().getAsJsonObject("beneficiary").get("maxLimit").getAsLong();
            if (otp.limit < 0 || otp.limit > max) {
                throw new HttpError(400, "invalid_limit", "Invalid limit", "The monthly limit can be at most \u20b9" + max + ".");
            }
        }
        if (count != null && !count.isJsonNull()) {
            otp.count = count.getAsInt();
            if (otp.count < 0) {
                throw new HttpError(400, "invalid_limit", "Invalid limit", "The number of transfers can't be negative.");
            }
        }
        if (otp.limit == null && otp.count == null) {
            throw new HttpError(400, "invalid_request", "Nothing to change", "Set a monthly limit or a number of transfers.");
        }
        t.beneficiaryOtps.put(b.id, otp);
        sendBeneficiaryOtp(st, a, otp, "change beneficiary limits");
        return Reply.ok(ref(b.id));
    }

    /** Beneficiary: the deleted one. */
    static Reply deleteBeneficiary(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        TransferState t = of(st);
        Beneficiary b = ownBeneficiary(t, a, req.json().get("beneficiary_id"));
        t.beneficiaries.remove(b.id);
        t.beneficiaryOtps.remove(b.id);
        return Reply.ok(json(b, st));
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** The payment OTP named by X-Mfa-Id must have been entered right by the caller. */
    private static void requirePaymentOtp(Req req, ServerState st, Account a) throws HttpError {
        String mfa = req.header("X-Mfa-Id");
        BillRoutes.PaymentOtp otp = mfa == null ? null : BillRoutes.of(st).otps.get(mfa);
        if (otp == null || !otp.validated || !otp.phone.equals(a.phone)) {
            throw new HttpError(400, "otp_not_verified", "OTP not verified", "Verify the OTP to pay.");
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

    private static long rupeesToPaise(String value, String field) throws HttpError {
        double rupees;
        try {
            rupees = value == null ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            rupees = 0;
        }
        if (rupees <= 0) {
            throw new HttpError(400, "invalid_amount", "Invalid amount", "Enter an " + field + " above \u20b90.");
        }
        return paise(rupees);
    }

    private static long paise(double rupees) {
        return Math.round(rupees * 100);
    }

    private static long parseLong(String s) throws HttpError {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new HttpError(400, "invalid_request", "Could not send", "Not a number: " + s);
        }
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + RANDOM.nextInt(9));
        while (sb.length() < n) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    private static JsonObject merchantWhere(String field, String value) {
        for (JsonElement e : data().getAsJsonArray("merchants")) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject merchantName(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("name", m.get("name").getAsString());
        return o;
    }

    private static long remitFee() {
        return paise(data().getAsJsonObject("remit").get("fee").getAsDouble());
    }

    private static void checkRemitAmount(long paise) throws HttpError {
        long max = paise(data().getAsJsonObject("remit").get("maxAmount").getAsDouble());
        if (paise > max) {
            throw new HttpError(400, "amount_above_limit", "Amount too high",
                    "You can transfer at most " + ServerState.rupees(max) + " at a time.");
        }
    }

    private static JsonObject branchOf(String ifsc) {
        for (JsonElement be : data().getAsJsonArray("banks")) {
            for (JsonElement e : be.getAsJsonObject().getAsJsonArray("branches")) {
                if (e.getAsJsonObject().get("ifsc").getAsString().equals(ifsc)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String bankOf(String ifsc) {
        for (JsonElement be : data().getAsJsonArray("banks")) {
            for (JsonElement e : be.getAsJsonObject().getAsJsonArray("branches")) {
                if (e.getAsJsonObject().get("ifsc").getAsString().equals(ifsc)) {
                    return be.getAsJsonObject().get("bank").getAsString();
                }
            }
        }
        return null;
    }

    private static Remit remitOf(ServerState st, Account a, String id) throws HttpError {
        Remit r = id == null ? null : of(st).remits.get(id);
        if (r == null || !r.phone.equals(a.phone)) {
            throw new HttpError(404, "remit_not_found", "Transfer not found", "No bank transfer " + id + " on this wallet.");
        }
        return r;
    }

    private static void sendRemitOtp(ServerState st, Remit r) {
        r.otp = digits(ServerState.OTP_LENGTH);
        r.otpIssuedAt = st.now();
        r.wrongAttempts = 0;
        st.outbox.add(new ServerState.OutboxMessage(r.phone, "sms", "<#> " + r.otp + " is your OTP to transfer "
                + ServerState.rupees(r.amountPaise) + " to account " + r.accountNo + ". Do not share it with anyone.",
                r.otp, st.now()));
    }

    private static void sendBeneficiaryOtp(ServerState st, Account a, BeneficiaryOtp otp, String what) {
        otp.otp = digits(ServerState.OTP_LENGTH);
        otp.issuedAt = st.now();
        st.outbox.add(new ServerState.OutboxMessage(a.phone, "sms", "<#> " + otp.otp + " is your OTP to " + what
                + " on your wallet. Do not share it with anyone.", otp.otp, st.now()));
    }

    private static JsonObject ref(long id) {
        JsonObject o = new JsonObject();
        o.addProperty("beneficiaryRef", id);
        o.add("otp", null);
        return o;
    }

    private static long refOf(Req req) throws HttpError {
        JsonElement e = req.json().get("beneficiaryRef");
        if (e == null || e.isJsonNull()) {
            throw new HttpError(400, "invalid_request", "Could not verify", "beneficiaryRef is missing.");
        }
        return e.getAsLong();
    }

    private static Beneficiary ownBeneficiary(TransferState t, Account a, JsonElement id) throws HttpError {
        Beneficiary b = id == null || id.isJsonNull() ? null : t.beneficiaries.get(id.getAsLong());
        if (b == null || !b.owner.equals(a.phone) || !b.active) {
            throw new HttpError(400, "beneficiary_not_found", "Beneficiary not found", "No such beneficiary on this wallet.");
        }
        return b;
    }

    /** An active beneficiary of the caller, of the type, past its cooling time. */
    private static Beneficiary usableBeneficiary(TransferState t, ServerState st, Account a, long id, String type)
            throws HttpError {
        Beneficiary b = t.beneficiaries.get(id);
        if (b == null || !b.owner.equals(a.phone) || !b.active || !type.equals(b.type)) {
            throw new HttpError(400, "beneficiary_not_found", "Beneficiary not found", "No such beneficiary on this wallet.");
        }
        if (coolingLeft(b, st) > 0) {
            throw new HttpError(400, "beneficiary_cooling", "Beneficiary not ready",
                    "A new beneficiary can be paid " + (coolingLeft(b, st) / 60000 + 1) + " minutes from now.");
        }
        return b;
    }

    private static long coolingLeft(Beneficiary b, ServerState st) {
        long cooling = data().getAsJsonObject("beneficiary").get("coolingMinutes").getAsLong() * 60000;
        return Math.max(0, b.activatedAt + cooling - st.now());
    }

    private static void checkLimits(Beneficiary b, long paise, ServerState st) throws HttpError {
        rollMonth(b, st);
        if (b.limit != null && b.usedPaise + paise > b.limit * 100) {
            throw new HttpError(400, "beneficiary_limit", "Monthly limit reached",
                    "This would take the month's transfers to this beneficiary above its limit of \u20b9" + b.limit + ".");
        }
        if (b.count != null && b.usedCount + 1 > b.count) {
            throw new HttpError(400, "beneficiary_limit", "Monthly limit reached",
                    "This beneficiary can get at most " + b.count + " transfers a month.");
        }
    }

    private static void use(Beneficiary b, long paise, ServerState st) {
        if (b == null) return;
        rollMonth(b, st);
        b.usedPaise += paise;
        b.usedCount++;
    }

    private static void rollMonth(Beneficiary b, ServerState st) {
        YearMonth now = YearMonth.from(java.time.Instant.ofEpochMilli(st.now()).atZone(ZoneId.systemDefault()));
        if (!now.equals(b.usageMonth)) {
            b.usageMonth = now;
            b.usedPaise = 0;
            b.usedCount = 0;
        }
    }

    /** A beneficiary added along with this transfer (its ref) becomes active. */
    private static void activateFromTransfer(TransferState t, ServerState st, Account a, String ref) {
        if (ref == null || !ref.matches("\\d+")) return;
        Beneficiary b = t.beneficiaries.get(Long.parseLong(ref));
        if (b != null && b.owner.equals(a.phone) && !b.active && !t.beneficiaryOtps.containsKey(b.id)) {
            b.active = true;
            b.activatedAt = st.now();
        }
    }

    private static JsonObject json(Beneficiary b, ServerState st) {
        JsonObject o = new JsonObject();
        o.addProperty("beneficiary_id", b.id);
        o.addProperty("type", b.type);
        JsonObject attrs = new JsonObject();
        for (Map.Entry<String, String> e : b.attributes.entrySet()) attrs.addProperty(e.getKey(), e.getValue());
        o.add("beneficiary_attributes", attrs);
        if (b.limit != null) o.addProperty("limit", b.limit);
        if (b.count != null) o.addProperty("count", b.count);
        long left = b.active ? coolingLeft(b, st) : 0;
        if (left > 0) {
            o.addProperty("remaining_minutes", left / 60000);
            o.addProperty("remaining_seconds", (left / 1000) % 60);
        }
        return o;
    }
}
