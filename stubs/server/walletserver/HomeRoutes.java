// Stand-in for the wallet's own server, which can't be had: the home paths (combined and wallet
// dashboards, recents, everyday card, the cards of the payment status page) and the block and web
// parts of the user config.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * The home screens read their figures from the account and its {@link Ledger}; the fixed texts
 * come from home.json. Every path needs "Authorization: Bearer <access token>".
 */
public final class HomeRoutes {

    static final String DEEPLINK = "olamoney://app/internal?landing_page=omh&secondary_page=";

    private static JsonObject texts;

    /** Everyday card settings of each account (setting key to on/off), per server. */
    private static final Map<ServerState, Map<String, Map<String, Boolean>>> CARDS = new WeakHashMap<>();

    /**
     * Per server: whether the user config names the web page for help on a transaction. With it,
     * the detail screen offers that page; without it, the app's own help form.
     */
    private static final Map<ServerState, Boolean> TRANSACTION_WEB_HELP = new WeakHashMap<>();

    private HomeRoutes() {
    }

    static void register(Router r) {
        r.add("GET", "/orchestrationService/v2/combinedDashboard", HomeRoutes::combinedDashboard);
        r.add("GET", "/orchestrationService/v1/walletDashboard", HomeRoutes::walletDashboard);
        r.add("GET", "/olamoney/v4/users/recentTransactions", HomeRoutes::recents);
        r.add("GET", "/wallet-card-service/v1/cards/tiles", HomeRoutes::cardTiles);
        r.add("GET", "/orchestrationService/v1/userBanners/dashboard", HomeRoutes::paymentCards);
        for (JsonElement setting : texts().getAsJsonObject("everydayCard").getAsJsonArray("settings")) {
            String key = setting.getAsJsonObject().get("key").getAsString();
            r.add("PUT", "/wallet-card-service/v1/cards/settings/" + key, (req, st) -> cardSetting(req, st, key));
        }
        Router.Handler userConfig = r.find("POST", "/olamoney/v4/users/config");
        if (userConfig != null) {
            r.add("POST", "/olamoney/v4/users/config", (req, st) -> userConfig(userConfig.handle(req, st), req, st));
        }
    }

    /** Whether the user config names the transaction help page (default true). */
    public static void setTransactionWebHelp(ServerState st, boolean value) {
        synchronized (TRANSACTION_WEB_HELP) {
            TRANSACTION_WEB_HELP.put(st, value);
        }
    }

    static synchronized JsonObject texts() {
        if (texts == null) {
            String path = "/walletserver/home.json";
            InputStream in = HomeRoutes.class.getResourceAsStream(path);
            if (in == null) {
                throw new IllegalStateException("Missing " + path + " on the class path (stubs/server-data)");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                texts = JsonParser.parseReader(reader).getAsJsonObject();
                texts.remove("_comment");
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }
        return texts;
    }

    private static JsonObject text(ServerState st, String key) {
        return st.withBaseUrl(texts().get(key)).getAsJsonObject();
    }

    // ---- user config ----------------------------------------------------------------------------

    /**
     * Adds what the block gate reads (one BlockDetail per area): while the account has a soft
     * block, every area is "softblocked" with the block's page as its action.
     */
    static Reply userConfig(Reply base, Req req, ServerState st) throws HttpError {
        if (base.status != 200 || !base.body.isJsonObject()) return base;
        Account a = st.requireAccount(req);
        JsonObject o = base.body.getAsJsonObject();
        JsonObject block = new JsonObject();
        boolean blocked = a.softBlockState != null && !"none".equals(a.softBlockState);
        block.addProperty("status", blocked ? "softblocked" : "unblocked");
        String page = null;
        if (blocked && o.has("softBlockConfigMap") && o.getAsJsonObject("softBlockConfigMap").has(a.softBlockState)) {
            JsonObject config = o.getAsJsonObject("softBlockConfigMap").getAsJsonObject(a.softBlockState);
            page = config.has("texActionUrl") ? config.get("texActionUrl").getAsString() : null;
        }
        block.addProperty("action", blocked ? (page != null ? page : st.baseUrl + "/web/kyc") : "");
        for (String area : new String[]{"addMoneyBlockDetail", "sendMoneyBlockDetail", "servicePaymentBlockDetail", "remitBlockDetail"}) {
            o.add(area, block.deepCopy());
        }
        o.addProperty("status", "success");
        boolean webHelp;
        synchronized (TRANSACTION_WEB_HELP) {
            webHelp = TRANSACTION_WEB_HELP.getOrDefault(st, true);
        }
        if (!webHelp) {
            o.remove("transactionDetailsWebUrl");
        } else if (o.has("transactionDetailsWebUrl")) {
            // The app puts its own host before this value, so it goes as a path.
            o.addProperty("transactionDetailsWebUrl",
                    o.get("transactionDetailsWebUrl").getAsString().replace(st.baseUrl, ""));
        }
        return base;
    }

    // ---- combined dashboard ---------------------------------------------------------------------

    /** OMDashboardResponse: banners, the wallet, card and KYC blocks, help and footer. */
    static Reply combinedDashboard(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject o = new JsonObject();
        o.add("promoTiles", st.withBaseUrl(texts().get("promoTiles")));

        JsonArray instruments = new JsonArray();
        JsonArray walletTiles = new JsonArray();
        JsonObject balance = tile("cta", ServerState.rupees(a.cashPaise + a.voucherPaise), "Wallet balance");
        balance.add("cta_button", button("Add money", "deeplink", DEEPLINK + "add_money"));
        balance.add("tile_attr", attr("tile", "wallet_balance"));
        walletTiles.add(balance);
        JsonObject details = tile("flat", "Wallet details", "Cash " + ServerState.rupees(a.cashPaise)
                + ", vouchers " + ServerState.rupees(a.voucherPaise));
        details.addProperty("icon", st.baseUrl + "/images/wallet");
        details.add("tile_action", action("deeplink", DEEPLINK + "wallet_dashboard"));
        details.add("tile_attr", attr("tile", "wallet_dashboard"));
        walletTiles.add(details);
        // The txn_history link opens the postpaid account's history; the wallet's is under Wallet details.
        JsonObject history = tile("flat", "Postpaid history", "Postpaid bills and repayments");
        history.addProperty("icon", st.baseUrl + "/images/history");
        history.add("tile_action", action("deeplink", DEEPLINK + "txn_history"));
        history.add("tile_attr", attr("tile", "txn_history"));
        walletTiles.add(history);
        instruments.add(instrument("Wallet", null, walletTiles));

        JsonArray cardTiles = new JsonArray();
        boolean locked = cardSettings(st, a).getOrDefault("lock", false);
        JsonObject card = tile("elevated", "Everyday card", locked ? "Card locked" : "Card active");
        card.addProperty("icon", st.baseUrl + "/images/everyday_card");
        card.add("tile_action", action("deeplink", DEEPLINK + "everyday_card_mgmt"));
        card.add("tile_attr", attr("tile", "everyday_card"));
        cardTiles.add(card);
        instruments.add(instrument("Everyday card", null, cardTiles));

        if (!a.kycDone) {
            JsonArray kycTiles = new JsonArray();
            JsonObject kyc = tile("flat", "Complete your KYC", "Unlock higher limits and bank transfers");
            kyc.addProperty("icon", st.baseUrl + "/images/kyc");
            kyc.add("tile_action", action("internal_web", st.baseUrl + "/web/kyc"));
            kyc.add("tile_attr", attr("tile", "kyc"));
            kycTiles.add(kyc);
            JsonObject highlight = new JsonObject();
            highlight.addProperty("text", "Pending");
            highlight.addProperty("text_color", "#FFFFFF");
            highlight.addProperty("bg_color", "#D0021B");
            instruments.add(instrument("Full KYC", highlight, kycTiles));
        }
        o.add("instruments", instruments);
        o.add("helpSection", text(st, "helpSection"));
        o.addProperty("footerText", texts().get("footerText").getAsString());
        o.add("interruptions", new JsonArray());
        return Reply.ok(o);
    }

    // ---- wallet dashboard -----------------------------------------------------------------------

    /** WalletDashboardResponse: balance with its split, quick actions, recents, card, offers. */
    static Reply walletDashboard(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject o = new JsonObject();
        JsonArray order = new JsonArray();
        for (String key : new String[]{"header_section", "quick_action_section", "recent_section",
                "tiles_section", "offer_section", "footer_text"}) {
            order.add(key);
        }
        o.add("order", order);

        JsonObject header = new JsonObject();
        header.addProperty("header", "Wallet balance");
        JsonObject balance = tile("cta", ServerState.rupees(a.cashPaise + a.voucherPaise),
                "Cash " + ServerState.rupees(a.cashPaise) + " + vouchers " + ServerState.rupees(a.voucherPaise));
        balance.add("cta_button", button("Add money", "deeplink", DEEPLINK + "add_money"));
        header.add("balance_tile", balance);
        o.add("header_section", header);

        o.add("quick_action_section", text(st, "quickActions"));

        JsonArray tiles = new JsonArray();
        boolean locked = cardSettings(st, a).getOrDefault("lock", false);
        JsonObject card = tile("flat", "Everyday card", locked ? "Card locked" : "Manage your card");
        card.addProperty("icon", st.baseUrl + "/images/everyday_card");
        card.add("tile_action", action("deeplink", DEEPLINK + "everyday_card_mgmt"));
        tiles.add(card);
        o.add("tiles_section", tiles);

        o.add("offer_section", text(st, "walletOffers"));
        o.addProperty("footer_text", texts().get("walletFooterText").getAsString());
        return Reply.ok(o);
    }

    // ---- recents --------------------------------------------------------------------------------

    /**
     * RecentsTransactionsResponse: the newest transaction to each payee or biller, filtered by the
     * query's transactionType, serviceType and type (prepaid / postpaid), at most max of them.
     */
    static Reply recents(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        int max = parseInt(req.query.get("max"), 10);
        String transactionType = req.query.get("transactionType");
        String serviceType = req.query.get("serviceType");
        String type = req.query.get("type");
        JsonArray recents = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (Ledger.Entry e : Ledger.of(st).entries(st, a)) {
            if (recents.size() >= max) break;
            JsonObject d = e.recentDetails;
            if (d == null || !"completed".equals(e.status)) continue;
            if (!matches(transactionType, d, "transactionType") || !matches(serviceType, d, "serviceType")
                    || !matches(type, d, "operatorType")) continue;
            String target = str(d, "transactionType") + "|" + str(d, "serviceType") + "|"
                    + str(d, "acceptorOrignalId") + str(d, "serviceAccountId") + str(d, "cardToken");
            if (!seen.add(target)) continue;
            JsonObject details = d.deepCopy();
            details.addProperty("date", String.valueOf(e.createdAt));
            details.addProperty("amount", e.amountPaise / 100.0);
            details.addProperty("transactionId", e.transactionId);
            JsonObject recent = new JsonObject();
            recent.add("details", details);
            if (e.targetName != null) {
                JsonObject targetUser = new JsonObject();
                targetUser.addProperty("name", e.targetName);
                recent.add("targetUserDetailsUdf", targetUser);
            }
            recents.add(recent);
        }
        JsonObject o = new JsonObject();
        o.addProperty("imageBasePath", st.baseUrl + "/images");
        o.add("recentTransactions", recents);
        return Reply.ok(o);
    }

    // ---- everyday card --------------------------------------------------------------------------

    private static Map<String, Boolean> cardSettings(ServerState st, Account a) {
        synchronized (CARDS) {
            return CARDS.computeIfAbsent(st, k -> new HashMap<>()).computeIfAbsent(a.phone, k -> {
                Map<String, Boolean> m = new HashMap<>();
                m.put("online", true);
                m.put("contactless", true);
                return m;
            });
        }
    }

    /**
     * SettingsSection: one toggle row per setting, each an "api" action to its settings path.
     * While the card is locked, the other rows are disabled.
     */
    static Reply cardTiles(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Map<String, Boolean> settings = cardSettings(st, a);
        JsonObject base = text(st, "everydayCard");
        JsonObject o = new JsonObject();
        o.add("header", base.get("header"));
        o.add("sub_text", base.get("sub_text"));
        o.add("img_url", base.get("img_url"));
        o.addProperty("icon_overlay_text", a.name);
        o.add("help_section", base.get("help_section"));
        boolean locked = settings.getOrDefault("lock", false);
        JsonArray rows = new JsonArray();
        for (JsonElement s : base.getAsJsonArray("settings")) {
            String key = s.getAsJsonObject().get("key").getAsString();
            boolean on = settings.getOrDefault(key, false);
            JsonObject row = button(s.getAsJsonObject().get("text").getAsString(), "api",
                    "/wallet-card-service/v1/cards/settings/" + key);
            row.addProperty("type", "toggle");
            row.addProperty("selected", on);
            row.addProperty("disabled", locked && !"lock".equals(key));
            row.add("action_attr", attr("enable", String.valueOf(!on)));
            row.add("event_attr", attr("name", "everyday_card_" + key));
            rows.add(row);
        }
        o.add("settings", rows);
        return Reply.ok(o);
    }

    /** StatusResponse: turns the setting on or off as the body's "enable" says. */
    static Reply cardSetting(Req req, ServerState st, String key) throws HttpError {
        Account a = st.requireAccount(req);
        String enable = req.str("enable");
        if (!"true".equals(enable) && !"false".equals(enable)) {
            throw new HttpError(400, "invalid_request", "Could not update", "Say whether to enable " + key + ".");
        }
        Map<String, Boolean> settings = cardSettings(st, a);
        if (!"lock".equals(key) && settings.getOrDefault("lock", false)) {
            throw new HttpError(400, "card_locked", "Card locked", "Unlock the card to change this setting.");
        }
        settings.put(key, Boolean.parseBoolean(enable));
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "Setting updated");
        return Reply.ok(o);
    }

    // ---- payment status cards -------------------------------------------------------------------

    /**
     * PostPaymentUpsellResponse: the cards that home.json offers after a payment of the query's
     * context, with the account's wallet balance and the credit it may still spend (a card naming
     * that credit is left out without credit), and the quick actions.
     */
    static Reply paymentCards(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonElement page = texts().getAsJsonObject("paymentCards").get(String.valueOf(req.query.get("context")));
        if (page == null) {
            throw new HttpError(400, "invalid_context", "No offers", "No cards for this payment.");
        }
        long available = PostpaidRoutes.available(st, a.phone);
        JsonObject o = st.withBaseUrl(page).getAsJsonObject();
        JsonArray banners = new JsonArray();
        for (JsonElement card : o.getAsJsonObject("primarySection").getAsJsonArray("banners")) {
            String json = card.toString();
            if (available < 0 && json.contains("{available}")) continue;
            banners.add(JsonParser.parseString(json.replace("{available}", ServerState.rupees(available))
                    .replace("{balance}", ServerState.rupees(a.cashPaise + a.voucherPaise))));
        }
        o.getAsJsonObject("primarySection").add("banners", banners);
        o.add("quickActionSection", text(st, "quickActions"));
        return Reply.ok(o);
    }

    // ---- JSON helpers ---------------------------------------------------------------------------

    static JsonObject tile(String type, String header, String text) {
        JsonObject t = new JsonObject();
        t.addProperty("type", type);
        t.addProperty("header", header);
        t.addProperty("text", text);
        return t;
    }

    static JsonObject action(String actionType, String action) {
        JsonObject o = new JsonObject();
        o.addProperty("action_type", actionType);
        o.addProperty("action", action);
        return o;
    }

    static JsonObject button(String text, String actionType, String action) {
        JsonObject o = action(actionType, action);
        o.addProperty("text", text);
        return o;
    }

    static JsonObject attr(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject instrument(String header, JsonObject highlight, JsonArray tiles) {
        JsonObject o = new JsonObject();
        o.addProperty("header", header);
        if (highlight != null) o.add("highlight", highlight);
        o.add("tiles", tiles);
        return o;
    }

    private static boolean matches(String wanted, JsonObject d, String field) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(str(d, field));
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
