// Stand-in for the wallet's own server, which can't be had: config, profile and balance paths.
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * The paths the splash calls once logged in (ConfigEndpoint, ProfileEndpoint,
 * GetBalanceEndpoint / BalanceEndpoint). Every one needs "Authorization: Bearer <access token>".
 */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(Router r) {
        r.add("POST", "/olamoney/v3/app/config", AccountRoutes::appConfig);
        r.add("POST", "/olamoney/v4/users/config", AccountRoutes::userConfig);
        r.add("GET", "/olamoney/v3/users/profile", AccountRoutes::profile);
        r.add("GET", "/olamoney/v1/account/summary", AccountRoutes::summary);
        r.add("GET", "/olamoney/v1/account/getVoucherCashBalanceSplit", AccountRoutes::balanceSplit);
    }

    /** ConfigResponse: app-config.json with {baseUrl} filled in. */
    static Reply appConfig(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        return Reply.ok(st.withBaseUrl(st.appConfig));
    }

    /**
     * UserConfigResponse: user-config.json plus the switches the splash branches on
     * (forceLogout, forceUpdate + reason) and the caller's KYC state.
     */
    static Reply userConfig(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject o = st.withBaseUrl(st.userConfig).getAsJsonObject();
        o.addProperty("forceLogout", st.forceLogout);
        o.addProperty("forceUpdate", st.forceUpdate);
        o.addProperty("reason", st.forceUpdate ? st.forceUpdateReason : "");
        JsonObject kyc = o.has("kycDetail") && o.get("kycDetail").isJsonObject() ? o.getAsJsonObject("kycDetail") : new JsonObject();
        kyc.addProperty("isNotFullKyc", !a.kycDone);
        o.add("kycDetail", kyc);
        return Reply.ok(o);
    }

    /** ProfileResponse: {status, profile:{name, email, mobile}}. */
    static Reply profile(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject p = new JsonObject();
        p.addProperty("name", a.name);
        p.addProperty("email", a.email);
        p.addProperty("mobile", a.phone);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("profile", p);
        return Reply.ok(o);
    }

    /**
     * AccountSummary: balances[] with amounts in rupees (Balance.amount is added to the wallet
     * balance as is), userAttributes with creditLimit in paise (the app divides it by 100).
     */
    static Reply summary(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccountAndKey(req);
        JsonObject cash = new JsonObject();
        cash.addProperty("name", "cash");
        cash.addProperty("amount", a.cashPaise / 100.0);
        JsonArray balances = new JsonArray();
        balances.add(cash);

        JsonObject userAttributes = new JsonObject();
        userAttributes.addProperty("credit", "none"); // GetBalanceEndpoint reads credit whenever userAttributes is present
        userAttributes.addProperty("creditLimit", 0);

        JsonObject appInfo = new JsonObject();
        appInfo.addProperty("name", a.name);
        appInfo.addProperty("balance", ServerState.rupees(a.cashPaise));
        JsonObject softBlock = new JsonObject();
        softBlock.addProperty("softBlockState", a.softBlockState);
        softBlock.add("appInfo", appInfo);

        JsonObject o = new JsonObject();
        o.addProperty("userId", a.userId);
        o.add("balances", balances);
        o.add("userAttributes", userAttributes);
        o.add("softBlockAttributes", softBlock);
        o.addProperty("kycDone", String.valueOf(a.kycDone));
        o.addProperty("isPPplusUser", false);
        o.addProperty("sptBalancePreference", "walletOnly"); // no postpaid credit here: pay from the wallet
        return Reply.ok(o);
    }

    /** BalanceSplit: cashBalance and voucherBalance in paise (the app divides by 100). */
    static Reply balanceSplit(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject o = new JsonObject();
        o.addProperty("cashBalance", a.cashPaise);
        o.addProperty("voucherBalance", a.voucherPaise);
        o.addProperty("cashBalanceText", "Cash " + ServerState.rupees(a.cashPaise));
        o.addProperty("voucherBalanceText", "Vouchers " + ServerState.rupees(a.voucherPaise));
        return Reply.ok(o);
    }
}
