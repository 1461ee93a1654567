// Stand-in for the wallet's own server, which can't be had: its in-memory state.
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Everything the server knows, in plain maps. Money is kept in paise (long). Handlers run under
 * this object's lock (see WalletServer), so the fields need no further guarding.
 */
public final class ServerState {

    // ---- accounts -------------------------------------------------------------------------

    /** One wallet user, keyed by the 10-digit mobile number. */
    public static final class Account {
        public final String phone;
        public final String userId;
        /** Sent back by the app, URL-encoded, in X-Auth-Key. */
        public final String encryptedUserId;
        public String name;
        public String email;
        public long cashPaise;
        public long voucherPaise;
        public boolean kycDone;
        /** "none" or a key of softBlockConfigMap in user-config.json. */
        public String softBlockState = "none";
        public boolean simBound;

        Account(String phone, String userId, String encryptedUserId) {
            this.phone = phone;
            this.userId = userId;
            this.encryptedUserId = encryptedUserId;
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();

    // ---- login requests (initLoginSignup .. completeSignup / ivrStatus) ---------------------

    public enum Stage { OTP_SENT, SIGNUP, IVR, SIM_BINDING, DONE, CLOSED }

    /** One login or sign-up attempt, named by the requestId the app sends back on every step. */
    public static final class LoginRequest {
        public final String requestId;
        public final String phone;
        public final String flowId;
        public Stage stage = Stage.OTP_SENT;
        public String otp;
        public long otpIssuedAt;
        public int wrongAttempts;
        public int resends;
        /** null while the IVR call is unanswered, else accepted / rejected / failure / cancelled. */
        public String ivrAnswer;
        /** The reply once the IVR step ended, so later polls get the same answer. */
        public JsonObject ivrReply;

        LoginRequest(String requestId, String phone, String flowId) {
            this.requestId = requestId;
            this.phone = phone;
            this.flowId = flowId;
        }
    }

    public final Map<String, LoginRequest> loginRequests = new HashMap<>();

    public static final int OTP_LENGTH = 6;
    public static final long OTP_VALID_MILLIS = 10 * 60 * 1000L;
    public static final int MAX_WRONG_OTP = 5;
    public static final int MAX_RESENDS = 3;

    // ---- tokens -----------------------------------------------------------------------------

    /** The session the app stores (OlaSession: accessToken, refreshToken, expiry, user ids). */
    public static final class Tokens {
        public final String phone;
        public final String accessToken;
        public final String refreshToken;
        /** Absolute expiry of the access token, epoch millis (OlaSession.expiryTime). */
        public final long expiry;
        /** Lifetime of the access token in millis (OlaSession.expiryFromNow). */
        public final long expiryFromNow;
        public final String encryptedUserId;

        Tokens(String phone, String accessToken, String refreshToken, long expiry, long expiryFromNow, String encryptedUserId) {
            this.phone = phone;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.expiry = expiry;
            this.expiryFromNow = expiryFromNow;
            this.encryptedUserId = encryptedUserId;
        }

        public String getAccessToken() { return accessToken; }
        public String getRefreshToken() { return refreshToken; }
        public long getExpiry() { return expiry; }
        public long getExpiryFromNow() { return expiryFromNow; }
        public String getEncryptedUserId() { return encryptedUserId; }
    }

    static final class AccessGrant {
        final String phone;
        final String refreshToken;
        long expiresAt;
        boolean revoked;

        AccessGrant(String phone, String refreshToken, long expiresAt) {
            this.phone = phone;
            this.refreshToken = refreshToken;
            this.expiresAt = expiresAt;
        }
    }

    static final class RefreshGrant {
        final String phone;
        final long expiresAt;
        boolean revoked;

        RefreshGrant(String phone, long expiresAt) {
            this.phone = phone;
            this.expiresAt = expiresAt;
        }
    }

    final Map<String, AccessGrant> accessTokens = new HashMap<>();
    final Map<String, RefreshGrant> refreshTokens = new HashMap<>();
    public long accessTokenLifetimeMillis = 60 * 60 * 1000L;
    public long refreshTokenLifetimeMillis = 30L * 24 * 60 * 60 * 1000L;

    // ---- outbox (read in place of SMS and calls) --------------------------------------------

    /** A message the server sent to a phone: kind "sms" (with an OTP) or "ivr" (a call). */
    public static final class OutboxMessage {
        public final String phone;
        public final String kind;
        public final String text;
        public final String otp;
        public final long sentAt;

        OutboxMessage(String phone, String kind, String text, String otp, long sentAt) {
            this.phone = phone;
            this.kind = kind;
            this.text = text;
            this.otp = otp;
            this.sentAt = sentAt;
        }

        @Override
        public String toString() {
            return kind + " to " + phone + ": " + text;
        }
    }

    public final List<OutboxMessage> outbox = new ArrayList<>();

    // ---- switches a test sets ---------------------------------------------------------------

    public boolean forceLogout;
    public boolean forceUpdate;
    public String forceUpdateReason = "";
    /** Phones whose login needs an IVR call after the OTP. */
    public final Set<String> ivrPhones = new HashSet<>();
    /** Phones whose login or sign-up ends in SIM binding. */
    public final Set<String> simBindingPhones = new HashSet<>();
    /** Phone -> suspended until (epoch millis); Long.MAX_VALUE bans the number. */
    public final Map<String, Long> suspendedUntil = new HashMap<>();

    // ---- data read from stubs/server-data/walletserver --------------------------------------

    public final JsonObject appConfig;
    public final JsonObject userConfig;
    public final JsonArray signupFields;

    public String baseUrl = "";

    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 100001;

    ServerState() {
        appConfig = load("app-config.json");
        userConfig = load("user-config.json");
        signupFields = load("signup-fields.json").getAsJsonArray("inputFields");
    }

    /** Reads a data file; its "_comment" key is dropped. */
    private static JsonObject load(String name) {
        String path = "/walletserver/" + name;
        InputStream in = ServerState.class.getResourceAsStream(path);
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

    // ---- helpers for handlers ---------------------------------------------------------------

    public long now() {
        return System.currentTimeMillis();
    }

    public String newId(String prefix) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public Account createAccount(String phone, String name, String email, long cashPaise) {
        String userId = String.valueOf(nextUserId++);
        Account a = new Account(phone, userId, encryptUserId(userId, phone));
        a.name = name;
        a.email = email;
        a.cashPaise = cashPaise;
        accounts.put(phone, a);
        return a;
    }

    /**
     * The encrypted user id as the app reads it back (OlaMoneyHelper.getClearUserId): "userId##phone"
     * under AES/ECB with the app's key, in Base64.
     */
    static String encryptUserId(String userId, String phone) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(
                    cipher.doFinal((userId + "##" + phone).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isSuspended(String phone) {
        Long until = suspendedUntil.get(phone);
        return until != null && until > now();
    }

    /** Millis left in a suspension; 0 for a ban (the app then shows no countdown). */
    public long freezeTime(String phone) {
        Long until = suspendedUntil.get(phone);
        if (until == null || until == Long.MAX_VALUE) return 0;
        return Math.max(0, until - now());
    }

    public Router.HttpError suspendedError(String phone) {
        Router.Reply r = Router.Reply.error(403, "user_suspended", "Account blocked",
                freezeTime(phone) > 0 ? "Too many attempts. Please try again later."
                        : "This number can no longer be used for the wallet.");
        r.body.getAsJsonObject().addProperty("freezeTime", freezeTime(phone));
        return new Router.HttpError(r);
    }

    /** Sends a fresh OTP for the request to the outbox. */
    public void issueOtp(LoginRequest lr) {
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < OTP_LENGTH; i++) otp.append(random.nextInt(10));
        lr.otp = otp.toString();
        lr.otpIssuedAt = now();
        // The app takes the first run of six digits in the SMS as the OTP, so none come before it.
        String text = "<#> " + lr.otp + " is your wallet login OTP. It is valid for "
                + (OTP_VALID_MILLIS / 60000) + " minutes. Do not share it with anyone.";
        outbox.add(new OutboxMessage(lr.phone, "sms", text, lr.otp, now()));
    }

    public Tokens issueTokens(Account a) {
        String refresh = newId("rt");
        refreshTokens.put(refresh, new RefreshGrant(a.phone, now() + refreshTokenLifetimeMillis));
        return newAccessToken(a, refresh);
    }

    Tokens newAccessToken(Account a, String refreshToken) {
        String access = newId("at");
        long expiry = now() + accessTokenLifetimeMillis;
        accessTokens.put(access, new AccessGrant(a.phone, refreshToken, expiry));
        return new Tokens(a.phone, access, refreshToken, expiry, accessTokenLifetimeMillis, a.encryptedUserId);
    }

    /** The OlaSession JSON the app stores after login, sign-up, IVR and refresh. */
    public JsonObject sessionJson(Tokens t) {
        JsonObject s = new JsonObject();
        s.addProperty("accessToken", t.accessToken);
        s.addProperty("refreshToken", t.refreshToken);
        s.addProperty("expiryFromNow", t.expiryFromNow);
        s.addProperty("expiryTime", t.expiry);
        s.addProperty("encryptedUserId", t.encryptedUserId);
        s.addProperty("secondaryEncUserId", t.encryptedUserId);
        return s;
    }

    /** The account an access token belongs to while it is live, else null. */
    public Account accountForToken(String token) {
        if (token == null) return null;
        AccessGrant g = accessTokens.get(token);
        if (g == null || g.revoked || g.expiresAt <= now()) return null;
        return accounts.get(g.phone);
    }

    /** The phone an access token was issued to, live or not; null if never issued. */
    public String phoneOfIssuedToken(String token) {
        AccessGrant g = token == null ? null : accessTokens.get(token);
        return g == null ? null : g.phone;
    }

    /**
     * Checks "Authorization: Bearer <access token>" and returns its account; 401 in the app's
     * error shape when the token is missing, unknown, revoked or expired.
     */
    public Account requireAccount(Router.Req req) throws Router.HttpError {
        String token = req.bearer();
        Account a = accountForToken(token);
        if (a == null) {
            throw new Router.HttpError(401, "unauthorized", "Session expired",
                    token == null ? "Access token missing. Please log in." : "Access token is invalid or has expired.");
        }
        return a;
    }

    /** Like requireAccount, and X-Auth-Key, when sent non-empty, must be the account's encrypted id. */
    public Account requireAccountAndKey(Router.Req req) throws Router.HttpError {
        Account a = requireAccount(req);
        String key = req.header("X-Auth-Key");
        if (key != null && !key.isEmpty()
                && !URLDecoder.decode(key, StandardCharsets.UTF_8).equals(a.encryptedUserId)) {
            throw new Router.HttpError(401, "unauthorized", "Session expired", "X-Auth-Key does not match the session.");
        }
        return a;
    }

    public void revokeSession(String accessToken) {
        AccessGrant g = accessTokens.get(accessToken);
        if (g == null) return;
        g.revoked = true;
        RefreshGrant r = refreshTokens.get(g.refreshToken);
        if (r != null) r.revoked = true;
        for (AccessGrant other : accessTokens.values()) {
            if (g.refreshToken.equals(other.refreshToken)) other.revoked = true;
        }
    }

    public void expireAccessTokens() {
        long past = now() - 1;
        for (AccessGrant g : accessTokens.values()) g.expiresAt = Math.min(g.expiresAt, past);
    }

    public String actionUrlForSimBinding(LoginRequest lr) {
        return baseUrl + "/olamoney/v1/sim-binding/verify?requestId=" + lr.requestId;
    }

    /** A deep copy with "{baseUrl}" in every string replaced by this server's base URL. */
    public JsonElement withBaseUrl(JsonElement e) {
        if (e == null || e.isJsonNull()) return e;
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), withBaseUrl(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(withBaseUrl(x));
            return a;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isString() && p.getAsString().contains("{baseUrl}")) {
            return new JsonPrimitive(p.getAsString().replace("{baseUrl}", baseUrl));
        }
        return p;
    }

    public static String rupees(long paise) {
        return String.format("\u20b9%d.%02d", paise / 100, Math.abs(paise % 100));
    }
}
