// Stand-in for the wallet's own server, which can't be had: the insurance service that sells the
// cover offered beside postpaid repayments (credit protect), paid from the wallet.
package walletserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * The covers each account bought, by phone and product code (the transaction that paid each). The
 * products and their premiums are those of insurance.json. Needs "Authorization: Bearer <access
 * token>".
 */
public final class InsuranceRoutes {

    private static final Map<ServerState, InsuranceRoutes> STORES = new WeakHashMap<>();
    private static JsonObject products;

    /** phone + " " + productCode -> the transaction id that paid the cover. */
    private final Map<String, String> covers = new HashMap<>();

    private InsuranceRoutes() {
    }

    static InsuranceRoutes of(ServerState st) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(st, s -> new InsuranceRoutes());
        }
    }

    static void register(Router r) {
        r.add("POST", "/insurance-service/api/v1.0.0/miProduct/blocker/getInsurance", InsuranceRoutes::getInsurance);
    }

    /** Whether the phone holds this cover (call inside WalletServer.withState). */
    public static boolean covered(ServerState st, String phone, String productCode) {
        return of(st).covers.containsKey(phone + " " + productCode);
    }

    /** CrossSellProduct.PaymentUI of a product: the wait before its premium is taken. */
    static JsonObject paymentUI(String productCode) {
        JsonObject product = products().getAsJsonObject(productCode);
        JsonObject ui = product.getAsJsonObject("paymentUI").deepCopy();
        ui.addProperty("payModeText", "Paying " + rupees(product.get("premiumPaise").getAsLong()) + " from your wallet");
        return ui;
    }

    /**
     * CreditProtectPayment: buys the cover of the productCode sent, its premium taken from the
     * wallet, and points the app at the policy page.
     */
    static Reply getInsurance(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonElement code = req.json().get("productCode");
        JsonElement product = code == null || !code.isJsonPrimitive() ? null : products().get(code.getAsString());
        if (product == null) {
            throw new HttpError(400, "invalid_product", "Credit cover", "This cover is not offered.");
        }
        String key = a.phone + " " + code.getAsString();
        if (of(st).covers.containsKey(key)) {
            throw new HttpError(400, "already_covered", "Credit cover", "You already hold this cover.");
        }
        long premium = product.getAsJsonObject().get("premiumPaise").getAsLong();
        if (premium > a.cashPaise) {
            throw new HttpError(400, "insufficient_balance", "Credit cover", "Your wallet balance is too low for the premium.");
        }
        a.cashPaise -= premium;
        Ledger.Entry e = Ledger.of(st).record(st, a, "debit", premium, "insurance",
                product.getAsJsonObject().get("name").getAsString(), "Premium paid from the wallet");
        of(st).covers.put(key, e.transactionId);
        JsonObject o = new JsonObject();
        o.addProperty("status", "completed");
        o.addProperty("successPageLink", st.baseUrl + "/web/insurance/policy?transaction_id=" + e.transactionId);
        return Reply.ok(o);
    }

    private static synchronized JsonObject products() {
        if (products == null) {
            InputStream in = InsuranceRoutes.class.getResourceAsStream("/walletserver/insurance.json");
            if (in == null) throw new IllegalStateException("Missing /walletserver/insurance.json (stubs/server-data)");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                products = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("products");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return products;
    }

    private static String rupees(long paise) {
        return String.format(Locale.ROOT, "\u20b9%.2f", paise / 100.0);
    }
}
