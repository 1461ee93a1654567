// Stand-in for the wallet's own server, which can't be had: the postpaid credit dashboard, clearing
// its dues (from the wallet, or through the Juspay gateway), the repayment status, the deletion
// of the autopay (standing instruction) that repays the dues from a card, and the status of the
// steps of a limit upgrade.
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * The postpaid credit of each account, kept beside the state (like {@link Ledger}): its limit, the
 * dues spent on it, its autopay card and its repayments through the gateway. An account has credit
 * once it subscribed ({@link CreditRoutes}) or a test opened it ({@link #openCredit}). A gateway
 * repayment is paid only while {@link MoneyInRoutes#setGatewayPays} is on (off by default). Every
 * path needs "Authorization: Bearer <access token>".
 */
public final class PostpaidRoutes {

    /** One account's credit. */
    static final class Credit {
        long limitPaise;
        long duesPaise;
        /** The autopay card (SICard shape), or null. */
        JsonObject autopayCard;
        /** The steps of a limit upgrade still to run, the one in progress first, and those done. */
        final ArrayDeque<String> upgradeSteps = new ArrayDeque<>();
        final Set<String> upgradeDone = new HashSet<>();
        /** Status checks of the step in progress so far; it is done at its second. */
        int upgradeChecks;
    }

    /** One repayment through the gateway: "created", then "success" or "failed". */
    static final class Repayment {
        String id;
        String phone;
        long amountPaise;
        /** The clear-dues context sent with it ("si_delete" removes the autopay once paid). */
        String context;
        String status = "created";
    }

    private static final Map<ServerState, PostpaidRoutes> STORES = new WeakHashMap<>();

    private final Map<String, Credit> credits = new HashMap<>();
    private final Map<String, Repayment> repayments = new LinkedHashMap<>();

    private PostpaidRoutes() {
    }

    static PostpaidRoutes of(ServerState st) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(st, s -> new PostpaidRoutes());
        }
    }

    static void register(Router r) {
        r.add("GET", "/olamoney/v1/postpaid/postpaidDashboard", PostpaidRoutes::dashboard);
        r.add("POST", "/olamoney/v1/account/handleClearCredit", PostpaidRoutes::handleClearCredit);
        r.add("POST", "/olamoney/v1/account/balances/transfer", PostpaidRoutes::transfer);
        r.add("GET", "/olamoney/v1/creditRepayment/status", PostpaidRoutes::repaymentStatus);
        r.add("POST", "/olamoney/v1/autopay/delete", PostpaidRoutes::deleteAutopay);
        r.add("GET", "/olamoney/v1/postpaid/upgradeStatus", PostpaidRoutes::upgradeStatus);
    }

    // ---- seeding for tests (call inside WalletServer.withState) --------------------------------

    /** Opens the phone's credit with this limit and these dues already spent (paise). */
    public static void openCredit(ServerState st, String phone, long limitPaise, long duesPaise) {
        Credit c = new Credit();
        c.limitPaise = limitPaise;
        c.duesPaise = duesPaise;
        of(st).credits.put(phone, c);
    }

    /** Sets up autopay of the phone's dues on a card. */
    public static void setAutopay(ServerState st, String phone, String brand, String cardNumber) {
        JsonObject card = new JsonObject();
        card.addProperty("card_brand", brand);
        card.addProperty("card_type", "credit");
        card.addProperty("card_number", cardNumber);
        card.addProperty("card_description", "Dues are paid from this card on the due date");
        of(st).credits.get(phone).autopayCard = card;
    }

    /** Starts a limit upgrade of the phone's credit that runs these steps in turn. */
    public static void startUpgrade(ServerState st, String phone, String... steps) {
        of(st).credits.get(phone).upgradeSteps.addAll(Arrays.asList(steps));
    }

    /** The phone's dues (paise), or -1 without credit. */
    public static long dues(ServerState st, String phone) {
        Credit c = of(st).credits.get(phone);
        return c == null ? -1 : c.duesPaise;
    }

    /** What the phone may still spend on its credit (paise), or -1 without credit. */
    static long available(ServerState st, String phone) {
        Credit c = of(st).credits.get(phone);
        return c == null ? -1 : c.limitPaise - c.duesPaise;
    }

    /** Whether the phone's dues are still repaid by autopay. */
    public static boolean hasAutopay(ServerState st, String phone) {
        Credit c = of(st).credits.get(phone);
        return c != null && c.autopayCard != null;
    }

    // ---- routes --------------------------------------------------------------------------------

    private static Credit requireCredit(ServerState st, Account a) throws HttpError {
        PostpaidRoutes store = of(st);
        Credit c = store.credits.get(a.phone);
        if (c == null) {
            JsonObject subscribed = CreditRoutes.of(st).postpaidOf(a.phone);
            if (subscribed != null) {
                c = new Credit();
                c.limitPaise = subscribed.get("creditLimit").getAsLong();
                store.credits.put(a.phone, c);
            }
        }
        if (c == null) {
            throw new HttpError(400, "credit_not_active", "Ola Money Postpaid",
                    "Ola Money Postpaid is not active on your account.");
        }
        return c;
    }

    /**
     * PostpaidDashboardResponse: the used amount, the pay section while dues are open, the autopay
     * section while a card repays them, and help.
     */
    static Reply dashboard(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Credit c = requireCredit(st, a);
        JsonArray order = new JsonArray();
        JsonObject o = new JsonObject();

        order.add("used_amount_section");
        JsonObject used = new JsonObject();
        used.addProperty("header", "Ola Money Postpaid");
        used.addProperty("pp_consumed", c.duesPaise / 100.0);
        used.addProperty("pp_limit", c.limitPaise / 100.0);
        used.addProperty("original_limit", c.limitPaise / 100.0);
        used.addProperty("progress_color", "#54A624");
        used.addProperty("pp_emi_consumed", rupees(c.limitPaise - c.duesPaise) + " available to spend");
        o.add("used_amount_section", used);

        if (c.duesPaise > 0) {
            order.add("pay_section");
            JsonObject pay = new JsonObject();
            pay.addProperty("header", "Dues");
            pay.addProperty("amount", rupees(c.duesPaise));
            pay.addProperty("amount_description", "Total dues");
            pay.addProperty("cta_text", "Clear dues");
            JsonArray info = new JsonArray();
            info.add("Pay from your wallet, or with a card or bank if the wallet is short.");
            pay.add("info_messages", info);
            o.add("pay_section", pay);
        }

        order.add("bureau_consent_section");
        o.add("bureau_consent_section", consent(st));

        if (!c.upgradeSteps.isEmpty()) {
            // The upgrade's tile asks the app to poll the status of the step in progress.
            order.add("promotion_tiles");
            JsonObject tile = new JsonObject();
            tile.addProperty("header", "Limit upgrade in progress");
            tile.addProperty("message", "Step: " + c.upgradeSteps.peek());
            JsonObject polling = new JsonObject();
            polling.addProperty("url", "/olamoney/v1/postpaid/upgradeStatus?step=" + c.upgradeSteps.peek());
            polling.addProperty("interval", 500);
            tile.add("statusPolling", polling);
            JsonArray tiles = new JsonArray();
            tiles.add(tile);
            o.add("promotion_tiles", tiles);
        }

        if (c.autopayCard != null) {
            order.add("si_section");
            JsonObject si = new JsonObject();
            si.addProperty("header", "Autopay");
            si.add("card", c.autopayCard.deepCopy());
            JsonArray messages = new JsonArray();
            messages.add("Your dues are paid from this card on the due date.");
            si.add("messages", messages);
            si.add("dues_info_section", sheet("Clear your dues first",
                    "Autopay can be deleted once your dues are cleared.", "Clear dues", "Skip"));
            si.add("no_dues_info_section", sheet("Delete autopay?",
                    "Your dues will no longer be paid from this card.", "Delete", "Skip"));
            si.addProperty("block_for_skip_delete", false);
            o.add("si_section", si);
        }

        order.add("help_section");
        JsonObject help = new JsonObject();
        help.addProperty("header", "Need help?");
        JsonArray items = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("text", "How does Ola Money Postpaid work?");
        items.add(item);
        help.add("sections", items);
        o.add("help_section", help);

        o.add("order", order);
        return Reply.ok(o);
    }

    /**
     * StatusResponse of an upgrade step: "pending" until its second check, which completes it and
     * starts the next step; "completed" for a step done.
     */
    static Reply upgradeStatus(Req req, ServerState st) throws HttpError {
        Credit c = requireCredit(st, st.requireAccount(req));
        String step = req.query.get("step");
        if (step != null && step.equals(c.upgradeSteps.peek()) && ++c.upgradeChecks >= 2) {
            c.upgradeDone.add(c.upgradeSteps.poll());
            c.upgradeChecks = 0;
        }
        JsonObject o = new JsonObject();
        if (c.upgradeDone.contains(step)) {
            o.addProperty("status", "completed");
            o.addProperty("header", "Upgrade step done: " + step);
        } else if (c.upgradeSteps.contains(step)) {
            o.addProperty("status", "pending");
            o.addProperty("header", "Upgrade step running: " + step);
        } else {
            throw new HttpError(400, "unknown_step", "Unknown step", "No such upgrade step.");
        }
        JsonArray messages = new JsonArray();
        messages.add("Your credit limit upgrade moves on step by step.");
        o.add("messages", messages);
        JsonArray buttons = new JsonArray();
        JsonObject ok = new JsonObject();
        ok.addProperty("text", "Got it");
        ok.addProperty("selected", true);
        buttons.add(ok);
        o.add("button", buttons);
        return Reply.ok(o);
    }

    /** CreditConsentData: the credit report consent tile and its info sheet (bullet points). */
    private static JsonObject consent(ServerState st) {
        JsonObject tile = new JsonObject();
        tile.addProperty("isPreSelected", false);
        tile.addProperty("title", "Check my credit report");
        tile.addProperty("description", "Allow a credit bureau check to raise your limit.");
        JsonObject info = new JsonObject();
        info.addProperty("type", "infosheet_bureau_consent");
        info.addProperty("title", "Why a credit report?");
        info.addProperty("description", "Your credit report helps decide your postpaid limit.");
        info.addProperty("image", st.baseUrl + "/images/credit_report/mdpi/index.png");
        info.addProperty("benefitsTitle", "What you get");
        JsonArray bullets = new JsonArray();
        for (String b : new String[]{"A higher limit", "No effect on your credit score"}) {
            JsonObject p = new JsonObject();
            p.addProperty("title", b);
            p.addProperty("titleColor", "#212121");
            bullets.add(p);
        }
        info.add("benefitsListwise", bullets);
        info.addProperty("consentText", "You can withdraw the consent at any time.");
        info.addProperty("optInButtonTitle", "Okay");
        info.addProperty("optInButtonTitleColor", "#54A624");
        info.addProperty("optOutButtonTitle", "Close");
        JsonObject o = new JsonObject();
        o.add("consentTile", tile);
        o.add("infoSheet", info);
        o.addProperty("successMessage", "Consent recorded");
        return o;
    }

    private static JsonObject sheet(String header, String message, String green, String grey) {
        JsonObject s = new JsonObject();
        s.addProperty("header", header);
        JsonArray messages = new JsonArray();
        messages.add(message);
        s.add("messages", messages);
        JsonArray buttons = new JsonArray();
        JsonObject g = new JsonObject();
        g.addProperty("text", green);
        g.addProperty("selected", true);
        buttons.add(g);
        JsonObject n = new JsonObject();
        n.addProperty("text", grey);
        n.addProperty("selected", false);
        buttons.add(n);
        s.add("buttons", buttons);
        return s;
    }

    /**
     * HandleCreditResponse for a BillForRepaymentRequest: "debit" when the wallet covers the dues
     * (the app then transfers from the wallet), otherwise a Juspay bill for the dues.
     */
    static Reply handleClearCredit(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Credit c = requireCredit(st, a);
        if (c.duesPaise <= 0) {
            throw new HttpError(400, "no_dues", "Clear dues", "You have no dues to clear.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("outstandingBalance", c.duesPaise / 100.0);
        o.addProperty("walletBalance", a.cashPaise / 100.0);
        if (a.cashPaise >= c.duesPaise) {
            o.addProperty("type", "debit");
            return Reply.ok(o);
        }
        PostpaidRoutes store = of(st);
        Repayment r = new Repayment();
        r.id = st.newId("PPR").toUpperCase(Locale.ROOT);
        r.phone = a.phone;
        r.amountPaise = c.duesPaise;
        r.context = req.str("context");
        store.repayments.put(r.id, r);
        JsonObject bill = new JsonObject();
        bill.addProperty("transaction_id", r.id);
        bill.addProperty("service", "in.juspay.hyperpay");
        bill.addProperty("action", "paymentPage");
        bill.addProperty("orderId", r.id);
        bill.addProperty("amount", String.format(Locale.ROOT, "%.2f", r.amountPaise / 100.0));
        bill.addProperty("merchantId", "wallet");
        bill.addProperty("clientId", "wallet_android");
        bill.addProperty("customerId", a.userId);
        bill.addProperty("customerMobile", a.phone);
        bill.addProperty("clientAuthToken", st.newId("tkn_"));
        o.addProperty("paymentMode", "JusPay");
        o.addProperty("type", "outstanding");
        o.add("juspayBill", bill);
        return Reply.ok(o);
    }

    /**
     * CreditTransferResponse for TransferCredit {amount (rupees), context}: moves the amount from
     * the wallet to the dues. It may not exceed the dues or the wallet.
     */
    static Reply transfer(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccountAndKey(req);
        Credit c = requireCredit(st, a);
        JsonObject body = req.json();
        long amount = body.has("amount") ? Math.round(body.get("amount").getAsDouble() * 100) : 0;
        if (amount <= 0 || amount > c.duesPaise) {
            throw new HttpError(400, "invalid_amount", "Clear dues", "The amount does not match your dues.");
        }
        if (amount > a.cashPaise) {
            throw new HttpError(400, "insufficient_balance", "Clear dues", "Your wallet balance is too low to clear the dues.");
        }
        a.cashPaise -= amount;
        Ledger.Entry e = Ledger.of(st).record(st, a, "debit", amount, "postpaid_repayment",
                "Postpaid dues cleared", "Paid from the wallet");
        repaid(c, amount, req.str("context"));
        JsonObject o = new JsonObject();
        o.addProperty("status", "completed");
        o.addProperty("amount", amount / 100.0);
        o.addProperty("transactionId", e.transactionId);
        return Reply.ok(o);
    }

    /**
     * JuspayStatusResponse of a gateway repayment: the dues go down once the gateway has paid, and
     * the app is sent on to its payment status page.
     */
    static Reply repaymentStatus(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Credit c = requireCredit(st, a);
        Repayment r = of(st).repayments.get(req.query.get("transaction_id"));
        if (r == null || !r.phone.equals(a.phone)) {
            throw new HttpError(400, "invalid_transaction", "Unknown payment", "No repayment with this id.");
        }
        if ("created".equals(r.status)) {
            if (MoneyInRoutes.of(st).gatewayPays) {
                r.status = "success";
                repaid(c, Math.min(r.amountPaise, c.duesPaise), r.context);
            } else {
                r.status = "failed";
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", r.status);
        if ("failed".equals(r.status)) {
            o.addProperty("message", "The payment was not completed.");
        } else {
            // A paid repayment sends the app to its payment status page, which fetches its cards (sfc),
            // and offers credit cover.
            o.addProperty("message", "Dues of " + rupees(r.amountPaise) + " cleared");
            JsonObject next = new JsonObject();
            next.addProperty("action_type", "deeplink");
            next.addProperty("action", "olamoney://app/internal?landing_page=om_card&context=postpaid_repayment&sfc=true");
            o.add("nextAction", next);
            o.add("crossSellProduct", creditProtectOffer(st));
        }
        return Reply.ok(o);
    }

    /** CrossSellProduct: the credit-protect cover offered after a repayment (a blocker sheet). */
    private static JsonObject creditProtectOffer(ServerState st) {
        JsonObject tile = new JsonObject();
        tile.addProperty("type", "blocker_default");
        tile.addProperty("title", "Protect your credit");
        tile.addProperty("description", "Cover your postpaid dues if you lose your job or stay in hospital.");
        tile.addProperty("image", st.baseUrl + "/images/credit_protect/mdpi/index.png");
        JsonArray benefits = new JsonArray();
        for (String b : new String[]{"Job loss", "Hospital stay"}) {
            JsonObject p = new JsonObject();
            p.addProperty("title", b);
            p.addProperty("titleColor", "#212121");
            p.addProperty("icon", st.baseUrl + "/images/credit_protect/mdpi/index.png");
            benefits.add(p);
        }
        tile.add("benefits", benefits);
        tile.addProperty("consentText", "By adding cover you accept the policy terms.");
        tile.addProperty("optInButtonTitle", "Add cover");
        tile.addProperty("optInButtonTitleColor", "#54A624");
        tile.addProperty("optOutButtonTitle", "Not now");
        JsonObject product = new JsonObject();
        product.addProperty("productCode", "CREDIT_PROTECT");
        product.addProperty("amount", "49");
        tile.add("ProductObject", product);
        tile.add("paymentUIObject", InsuranceRoutes.paymentUI("CREDIT_PROTECT"));
        JsonObject o = new JsonObject();
        o.add("blockerObject", tile);
        return o;
    }

    private static void repaid(Credit c, long amount, String context) {
        c.duesPaise -= amount;
        if (c.duesPaise == 0 && "si_delete".equals(context)) c.autopayCard = null;
    }

    /** JuspayStatusResponse: deletes the autopay, which the dues must not still rest on. */
    static Reply deleteAutopay(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Credit c = requireCredit(st, a);
        if (c.autopayCard == null) {
            throw new HttpError(400, "no_autopay", "Autopay", "There is no autopay on your account.");
        }
        if (c.duesPaise > 0) {
            throw new HttpError(400, "dues_open", "Autopay", "Clear your dues before deleting autopay.");
        }
        c.autopayCard = null;
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("header", "Autopay deleted");
        o.addProperty("message", "Autopay is deleted. Your dues will no longer be paid from your card.");
        return Reply.ok(o);
    }

    private static String rupees(long paise) {
        return String.format(Locale.ROOT, "\u20b9%.2f", paise / 100.0);
    }
}
