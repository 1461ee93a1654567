// Stand-in for the wallet's own server, which can't be had: login, sign-up, IVR, tokens, logout.
package walletserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;
import walletserver.ServerState.LoginRequest;
import walletserver.ServerState.Stage;
import walletserver.ServerState.Tokens;

/**
 * The Retrofit auth paths (RetrofitEndpoint.kt) and the Volley refresh. Login runs
 * initLoginSignup -> OTP in the outbox -> loginSignupValidateOtp, which answers with the next
 * flow: "login" (with a session), "signup" (with inputFields, then completeSignup), "ivr" (then
 * ivrStatus polls) or "sim_binding" (with an actionUrl). Errors use 400/403 so that OkHttp's
 * authenticator, which acts on 401, stays out of the login steps.
 */
final class AuthRoutes {

    private static final Pattern MOBILE = Pattern.compile("[6-9]\\d{9}");

    private AuthRoutes() {
    }

    static void register(Router r) {
        r.add("POST", "/olamoney/v1/users/initLoginSignup", AuthRoutes::initLoginSignup);
        r.add("POST", "/olamoney/v1/users/resendLoginSignupOtp", AuthRoutes::resendOtp);
        r.add("POST", "/olamoney/v1/users/loginSignupValidateOtp", AuthRoutes::validateOtp);
        r.add("POST", "/olamoney/v1/users/completeSignup", AuthRoutes::completeSignup);
        r.add("POST", "/olamoney/v1/users/ivrStatus", AuthRoutes::ivrStatus);
        r.add("POST", "/olamoney/v3/users/refresh", AuthRoutes::refresh);
        r.add("POST", "/olamoney/v4/users/logout", AuthRoutes::logout);
        r.add("POST", "/olamoney/v1/sim-binding/cancellation", AuthRoutes::cancelSimBinding);
    }

    // ---- initLoginSignup: {flowId, mobile} -> {status, requestId, message} ------------------

    static Reply initLoginSignup(Req req, ServerState st) throws HttpError {
        String mobile = req.str("mobile", "phone");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            throw new HttpError(400, "bad_request", "Invalid number", "Please enter a valid 10-digit mobile number.");
        }
        if (st.isSuspended(mobile)) throw st.suspendedError(mobile);
        LoginRequest lr = new LoginRequest(st.newId("rq"), mobile, req.str("flowId"));
        st.loginRequests.put(lr.requestId, lr);
        st.issueOtp(lr);
        return Reply.ok(otpSent(lr));
    }

    // ---- resendLoginSignupOtp: {mobile, requestId} -> same shape as init ----------------------

    static Reply resendOtp(Req req, ServerState st) throws HttpError {
        LoginRequest lr = openRequest(req, st, Stage.OTP_SENT);
        if (lr.resends >= ServerState.MAX_RESENDS) {
            lr.stage = Stage.CLOSED;
            throw expired("You have asked for too many OTPs. Please start again.");
        }
        lr.resends++;
        st.issueOtp(lr);
        return Reply.ok(otpSent(lr));
    }

    private static JsonObject otpSent(LoginRequest lr) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("requestId", lr.requestId);
        o.addProperty("message", "OTP sent to XXXXXX" + lr.phone.substring(6));
        return o;
    }

    // ---- loginSignupValidateOtp: {mobile, otp, autoRead, requestId} ---------------------------

    static Reply validateOtp(Req req, ServerState st) throws HttpError {
        LoginRequest lr = openRequest(req, st, Stage.OTP_SENT);
        if (st.now() - lr.otpIssuedAt > ServerState.OTP_VALID_MILLIS) {
            lr.stage = Stage.CLOSED;
            throw expired("This OTP has expired. Please ask for a new one.");
        }
        String otp = req.str("otp");
        if (otp == null || !otp.equals(lr.otp)) {
            lr.wrongAttempts++;
            if (lr.wrongAttempts >= ServerState.MAX_WRONG_OTP) {
                lr.stage = Stage.CLOSED;
                throw expired("Too many wrong attempts. Please ask for a new OTP.");
            }
            int left = ServerState.MAX_WRONG_OTP - lr.wrongAttempts;
            // LoginOtpFragment shows the header inline under the OTP boxes for bad_request.
            throw new HttpError(400, "bad_request", "Incorrect OTP",
                    "The OTP you entered is incorrect. " + left + (left == 1 ? " attempt" : " attempts") + " left.");
        }
        lr.otp = null; // an OTP is good for one login

        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("requestId", lr.requestId);
        Account a = st.accounts.get(lr.phone);
        if (a == null) {
            lr.stage = Stage.SIGNUP;
            o.addProperty("flow", "signup");
            o.add("inputFields", st.signupFields.deepCopy());
        } else if (st.ivrPhones.contains(lr.phone)) {
            lr.stage = Stage.IVR;
            o.addProperty("flow", "ivr");
            st.outbox.add(new ServerState.OutboxMessage(lr.phone, "ivr",
                    "Verification call: press 1 to confirm your wallet login.", null, st.now()));
        } else if (st.simBindingPhones.contains(lr.phone)) {
            lr.stage = Stage.SIM_BINDING;
            o.addProperty("flow", "sim_binding");
            o.addProperty("actionUrl", st.actionUrlForSimBinding(lr));
        } else {
            lr.stage = Stage.DONE;
            o.addProperty("flow", "login");
            o.add("session", st.sessionJson(st.issueTokens(a)));
        }
        return Reply.ok(o);
    }

    // ---- completeSignup: {inputs:[{name,value}], flow, requestId, mobile} ---------------------

    static Reply completeSignup(Req req, ServerState st) throws HttpError {
        LoginRequest lr = openRequest(req, st, Stage.SIGNUP);
        Map<String, String> values = new HashMap<>();
        JsonElement inputs = req.json().get("inputs");
        if (inputs == null || !inputs.isJsonArray()) inputs = req.json().get("inputFields");
        if (inputs != null && inputs.isJsonArray()) {
            for (JsonElement e : inputs.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject in = e.getAsJsonObject();
                String name = str(in, "name", "key");
                String value = str(in, "value", "val");
                if (name != null) values.put(name, value == null ? "" : value.trim());
            }
        }
        for (JsonElement e : st.signupFields) {
            JsonObject f = e.getAsJsonObject();
            String name = str(f, "name");
            String value = values.getOrDefault(name, "");
            JsonObject opt = f.has("options") && f.get("options").isJsonObject() ? f.getAsJsonObject("options") : new JsonObject();
            boolean mandatory = !opt.has("mandatory") || opt.get("mandatory").getAsBoolean();
            if (value.isEmpty() && !mandatory) continue;
            if (!matches(str(f, "regExp"), value)) {
                String msg = str(f, "invalidationErrMsg");
                throw new HttpError(400, "bad_request", "Check your details",
                        msg != null ? msg : "Please check " + str(f, "label") + ".");
            }
        }
        Account a = st.accounts.get(lr.phone);
        if (a == null) {
            a = st.createAccount(lr.phone, values.getOrDefault("name", ""), values.getOrDefault("email", ""), 0);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("requestId", lr.requestId);
        if (st.simBindingPhones.contains(lr.phone)) {
            lr.stage = Stage.SIM_BINDING;
            o.addProperty("flow", "sim_binding");
            o.addProperty("actionUrl", st.actionUrlForSimBinding(lr));
        } else {
            lr.stage = Stage.DONE;
            o.addProperty("flow", "login");
            o.add("session", st.sessionJson(st.issueTokens(a)));
        }
        return Reply.ok(o);
    }

    private static boolean matches(String regExp, String value) {
        if (regExp == null) return !value.isEmpty();
        try {
            return Pattern.compile(regExp).matcher(value).matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    // ---- ivrStatus: {mobile, requestId} -> {status, flow, requestId, session | actionUrl | error}

    static Reply ivrStatus(Req req, ServerState st) throws HttpError {
        LoginRequest lr = findRequest(req, st);
        if (lr.ivrReply != null) return Reply.ok(lr.ivrReply.deepCopy());
        if (lr.stage != Stage.IVR) throw expired("This login request is no longer valid.");
        JsonObject o = new JsonObject();
        o.addProperty("requestId", lr.requestId);
        String answer = lr.ivrAnswer;
        if (answer == null) {
            o.addProperty("status", "initiated");
            return Reply.ok(o);
        }
        o.addProperty("status", answer);
        if ("accepted".equals(answer)) {
            if (st.simBindingPhones.contains(lr.phone)) {
                lr.stage = Stage.SIM_BINDING;
                o.addProperty("flow", "sim_binding");
                o.addProperty("actionUrl", st.actionUrlForSimBinding(lr));
            } else {
                lr.stage = Stage.DONE;
                o.addProperty("flow", "login");
                o.add("session", st.sessionJson(st.issueTokens(st.accounts.get(lr.phone))));
            }
        } else {
            lr.stage = Stage.CLOSED;
            JsonObject err = new JsonObject();
            err.addProperty("header", "rejected".equals(answer) ? "Login denied" : "Call not answered");
            err.addProperty("message", "rejected".equals(answer)
                    ? "You denied this login on the verification call."
                    : "We could not verify your login on the call. Please try again.");
            o.add("error", err);
        }
        lr.ivrReply = o.deepCopy();
        return Reply.ok(o);
    }

    // ---- refresh: {refreshToken} -> {status, refreshSessionResponse: session} ----------------

    static Reply refresh(Req req, ServerState st) throws HttpError {
        String token = req.str("refreshToken", "refresh_token");
        ServerState.RefreshGrant g = token == null ? null : st.refreshTokens.get(token);
        Account a = g == null ? null : st.accounts.get(g.phone);
        if (g == null || g.revoked || g.expiresAt <= st.now() || a == null) {
            throw new HttpError(401, "invalid_refresh_token", "Session expired", "Please log in again.");
        }
        // The refresh token stays the same: OMAuthenticator stores only the new access token.
        Tokens t = st.newAccessToken(a, token);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("refreshSessionResponse", st.sessionJson(t));
        return Reply.ok(o);
    }

    // ---- logout (Bearer access token) ---------------------------------------------------------

    static Reply logout(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        st.revokeSession(req.bearer());
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "Logged out");
        return Reply.ok(o);
    }

    // ---- sim-binding/cancellation: {requestId} --------------------------------------------------

    /**
     * The app sends as requestId either the binding request's id (its "access token" while
     * binding) or, on SIM removal, the access token itself; the Bearer header carries the same
     * value. So the header must equal requestId or be a live token of the same phone.
     */
    static Reply cancelSimBinding(Req req, ServerState st) throws HttpError {
        String id = req.str("requestId");
        if (id == null) throw new HttpError(400, "bad_request", "Invalid request", "requestId is missing.");
        String bearer = req.bearer();
        LoginRequest lr = st.loginRequests.get(id);
        String phone = lr != null ? lr.phone : st.phoneOfIssuedToken(id);
        if (phone == null) throw new HttpError(400, "bad_request", "Invalid request", "Unknown SIM binding request.");
        Account caller = st.accountForToken(bearer);
        if (!id.equals(bearer) && (caller == null || !caller.phone.equals(phone))) {
            throw new HttpError(401, "unauthorized", "Session expired", "Not allowed to cancel this SIM binding.");
        }
        if (lr != null) {
            if (lr.stage == Stage.SIM_BINDING) lr.stage = Stage.CLOSED;
        }
        Account a = st.accounts.get(phone);
        if (a != null) a.simBound = false;
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "SIM binding cancelled");
        return Reply.ok(o);
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static LoginRequest findRequest(Req req, ServerState st) throws HttpError {
        String id = req.str("requestId");
        String mobile = req.str("mobile", "phone");
        LoginRequest lr = id == null ? null : st.loginRequests.get(id);
        if (lr == null || (mobile != null && !mobile.equals(lr.phone))) {
            throw expired("This login request is no longer valid. Please start again.");
        }
        if (st.isSuspended(lr.phone)) throw st.suspendedError(lr.phone);
        return lr;
    }

    private static LoginRequest openRequest(Req req, ServerState st, Stage expected) throws HttpError {
        LoginRequest lr = findRequest(req, st);
        if (lr.stage != expected) throw expired("This login request is no longer valid. Please start again.");
        return lr;
    }

    private static HttpError expired(String message) {
        return new HttpError(400, "request_expired", "Request expired", message);
    }

    private static String str(JsonObject o, String... names) {
        for (String n : names) {
            JsonElement e = o.get(n);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }
}
