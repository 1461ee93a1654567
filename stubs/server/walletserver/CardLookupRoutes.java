// Stand-in for the wallet's own server, which can't be had: the gateway's card lookup on the
// PayU route (brand, and credit or debit, of a card number's first six digits).
package walletserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;

/**
 * Answers from the number itself: the brand by its prefix and the kind by its first six digits,
 * both from card-bins.json. Needs "Authorization: Bearer <access token>" and the bill's
 * domesticCardCheckHash.
 */
public final class CardLookupRoutes {

    private static JsonObject bins;

    private CardLookupRoutes() {
    }

    static void register(Router r) {
        r.add("GET", "/olamoney/v1/payuint/cardDetails", CardLookupRoutes::cardDetails);
    }

    /** Card (card_bin, card_brand, card_type) of ?cardBin, six digits; 400 invalid_card otherwise. */
    static Reply cardDetails(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        String bin = req.query.get("cardBin");
        String hash = req.query.get("hash");
        if (bin == null || !bin.matches("\\d{6}") || hash == null || hash.isEmpty()) {
            throw new HttpError(400, "invalid_card", "Invalid card", "Send the first six digits of the card and the bill's hash.");
        }
        JsonObject card = new JsonObject();
        card.addProperty("card_bin", bin);
        card.addProperty("card_brand", longestPrefix(bins().getAsJsonObject("brands"), bin));
        card.addProperty("card_type", longestPrefix(bins().getAsJsonObject("types"), bin));
        card.addProperty("isDomestic", "Y");
        return Reply.ok(card);
    }

    /** The value of the longest key that begins the number, or "" when none does. */
    private static String longestPrefix(JsonObject table, String number) {
        String key = "";
        for (Map.Entry<String, ?> e : table.entrySet()) {
            if (number.startsWith(e.getKey()) && e.getKey().length() > key.length()) key = e.getKey();
        }
        return key.isEmpty() ? "" : table.get(key).getAsString();
    }

    private static synchronized JsonObject bins() {
        if (bins == null) {
            InputStream in = CardLookupRoutes.class.getResourceAsStream("/walletserver/card-bins.json");
            if (in == null) throw new IllegalStateException("Missing /walletserver/card-bins.json (stubs/server-data)");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                bins = JsonParser.parseReader(r).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return bins;
    }
}
