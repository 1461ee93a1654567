// Stand-in for the wallet's own server, which can't be had: the personal-loan journey (pitch
// page, initiate journey, device sync, selfie upload), the wallet auto-recharge subscription and
// the KYC document upload.
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * Loan state of each account, kept beside the state (like {@link Ledger}). Every path needs
 * "Authorization: Bearer <access token>".
 */
public final class LoanRoutes {

    private static final Map<ServerState, LoanRoutes> STORES = new WeakHashMap<>();
    private static JsonObject pages;

    /** phone -> the KYC images received (file name -> image bytes), newest upload last. */
    private final Map<String, List<Map<String, byte[]>>> documents = new HashMap<>();
    /** phone -> the personal-loan journey the user started (the map initiateJourney answers). */
    private final Map<String, JsonObject> journeys = new HashMap<>();

    private LoanRoutes() {
    }

    static LoanRoutes of(ServerState st) {
        return STORES.computeIfAbsent(st, s -> new LoanRoutes());
    }

    static void register(Router r) {
        r.add("GET", "/orchestrationService/v1/afm/getPitchPageInfo", LoanRoutes::pitchPage);
        r.add("POST", "/orchestrationService/v1/afm/initiateJourney", LoanRoutes::initiateJourney);
        r.add("GET", "/orchestrationService/v1/userDeviceInfo/syncInfo", LoanRoutes::syncInfo);
        r.add("POST", "/orchestrationService/v1/afm/uploadSelfie", LoanRoutes::uploadSelfie);
        r.add("POST", "/olamoney/v1/si/subscribe", LoanRoutes::siSubscribe);
        r.add("POST", "/kycservice/v1/documents/upload", LoanRoutes::uploadDocuments);
    }

    /**
     * PitchPageResponse or SmsConsentResponse, by the stepId query; "kyc" is the journey's KYC page,
     * whose "capture" the page hands to the app's capture (OlaMoney.startCapture): its upload goes
     * with the caller's authorization and the journey id (otherFlowAttr headers).
     */
    static Reply pitchPage(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject page = pages().getAsJsonObject(String.valueOf(req.query.get("stepId")));
        if (page == null) {
            throw new HttpError(404, "step_not_found", "Not found", "No page for step " + req.query.get("stepId"));
        }
        page = st.withBaseUrl(page).getAsJsonObject();
        if (page.has("capture")) {
            JsonObject journey = of(st).journeys.get(a.phone);
            if (journey == null) {
                throw new HttpError(404, "journey_not_found", "No loan application",
                        "You have no personal loan application to continue.");
            }
            JsonObject attr = new JsonObject(), headers = new JsonObject();
            headers.addProperty("authorization", "Bearer " + req.bearer());
            headers.add("journeyId", journey.get("journeyId"));
            attr.add("headers", headers);
            for (JsonElement capture : page.getAsJsonArray("capture")) {
                capture.getAsJsonObject().add("otherFlowAttr", attr);
                capture.getAsJsonObject().add("sessionId", journey.get("journeyId"));
            }
        }
        return Reply.ok(page);
    }

    /**
     * With a body ({"whatsAppConsent": ..}) from the pitch page: starts the user's journey, or
     * resumes the one started before. Without a body (a drop-off link): resumes the journey, and
     * refuses when there is none. Answers the journey map; its "action" is the web page that
     * carries the journey on. A wallet under a soft block is refused.
     */
    static Reply initiateJourney(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        if (a.softBlockState != null && !"none".equals(a.softBlockState)) {
            throw new HttpError(403, "loan_not_allowed", "Not eligible",
                    "Personal loans are not offered while your wallet is blocked.");
        }
        LoanRoutes loans = of(st);
        JsonObject journey = loans.journeys.get(a.phone);
        boolean fromPitch = !req.body.trim().isEmpty();
        if (journey == null) {
            if (!fromPitch) {
                throw new HttpError(404, "journey_not_found", "No loan application",
                        "You have no personal loan application to continue.");
            }
            journey = new JsonObject();
            journey.addProperty("journeyId", st.newId("PLJ"));
            journey.addProperty("context", "personal_loan");
            journey.addProperty("stepId", "sms-consent");
            journey.addProperty("action", st.baseUrl + "/afm/web/personal-loan");
            loans.journeys.put(a.phone, journey);
        }
        if (fromPitch) {
            journey.addProperty("whatsAppConsent", String.valueOf(req.json().has("whatsAppConsent")
                    && req.json().get("whatsAppConsent").getAsBoolean()));
        }
        journey.addProperty("source", String.valueOf(req.header("source")));
        return Reply.ok(journey.deepCopy());
    }

    /** DeviceSyncInfoResponse for the journey named by the trackingId header. */
    static Reply syncInfo(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject journey = of(st).journeys.get(a.phone);
        String trackingId = req.header("trackingId");
        if (journey == null || !journey.get("journeyId").getAsString().equals(trackingId)) {
            throw new HttpError(404, "journey_not_found", "No loan application", "No journey " + trackingId);
        }
        JsonObject o = new JsonObject();
        JsonArray tasks = new JsonArray();
        tasks.add("device_info");
        o.add("tasks", tasks);
        o.addProperty("context", "personal_loan");
        o.addProperty("config_version", "1");
        o.addProperty("tracking_id", trackingId);
        o.addProperty("upload_endpoint", st.baseUrl + "/orchestrationService/v1/userDeviceInfo/upload");
        o.add("task_info", new JsonObject());
        return Reply.ok(o);
    }

    /**
     * SiSubscribeResponse for a SiUserInfoResponse body (amounts in paise): "accepted" or "active"
     * turns auto recharge on with the threshold and target, "inactive" turns it off. The target
     * must be above the threshold. The instruction is kept with the saved cards (MoneyInRoutes),
     * which answers si/userInfo; its card stays when the body names none.
     */
    static Reply siSubscribe(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject body = req.json();
        String status = req.str("omSiStatus");
        long threshold = body.has("omSiThreshold") ? body.get("omSiThreshold").getAsLong() : 0;
        long target = body.has("omSiTarget") ? body.get("omSiTarget").getAsLong() : 0;
        boolean on = "accepted".equals(status) || "active".equals(status);
        if (!on && !"inactive".equals(status)) {
            throw new HttpError(400, "invalid_parameter", "Invalid request", "Unknown auto recharge status " + status);
        }
        if (on && (threshold <= 0 || target <= threshold)) {
            throw new HttpError(400, "invalid_parameter", "Invalid amount",
                    "The target balance must be above " + ServerState.rupees(threshold) + ".");
        }
        Map<String, JsonObject> instructions = MoneyInRoutes.of(st).standingInstructions;
        JsonObject si = instructions.get(a.phone);
        if (si == null) {
            si = new JsonObject();
            si.addProperty("maskCard", "");
            si.addProperty("cardToken", "");
            si.addProperty("omSidisCnt", 0);
            instructions.put(a.phone, si);
        }
        for (String card : new String[]{"maskCard", "cardToken"}) {
            if (req.str(card) != null) si.addProperty(card, req.str(card));
        }
        if (on) {
            si.addProperty("omSiThreshold", threshold);
            si.addProperty("omSiTarget", target);
            long start = body.has("omSiStrtDt") ? body.get("omSiStrtDt").getAsLong() : 0;
            si.addProperty("omSiStrtDt", start > 0 ? start : st.now());
            long end = body.has("omSiEndDt") ? body.get("omSiEndDt").getAsLong() : 0;
            if (end > 0) si.addProperty("omSiEndDt", end);
        } else {
            si.addProperty("omSidisCnt", si.has("omSidisCnt") ? si.get("omSidisCnt").getAsInt() + 1 : 1);
        }
        si.addProperty("omSiStatus", on ? "active" : "inactive");
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("siUserAttributes", si.deepCopy());
        return Reply.ok(o);
    }

    /**
     * UploadPLImageResponse for the selfie of the journey named by the journeyId header, a
     * multipart form of one Base64 image. An image narrower or lower than loan.json's
     * selfie.minSide pixels (or none) is refused with the sheet the app shows; an accepted one is
     * kept with the KYC images.
     */
    static Reply uploadSelfie(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        JsonObject journey = of(st).journeys.get(a.phone);
        if (journey == null || !journey.get("journeyId").getAsString().equals(req.header("journeyId"))) {
            throw new HttpError(404, "journey_not_found", "No loan application", "No journey " + req.header("journeyId"));
        }
        Map<String, byte[]> images = images(req);
        JsonObject selfie = pages().getAsJsonObject("selfie");
        BufferedImage image = null;
        try {
            if (images.size() == 1) image = ImageIO.read(new ByteArrayInputStream(images.values().iterator().next()));
        } catch (IOException e) {
            // not an image: refused below
        }
        int min = selfie.get("minSide").getAsInt();
        boolean usable = image != null && image.getWidth() >= min && image.getHeight() >= min;
        JsonObject o = new JsonObject();
        o.addProperty("apiStatus", "Success");
        o.addProperty("status", usable ? "success" : "failure");
        if (usable) {
            of(st).documents.computeIfAbsent(a.phone, k -> new ArrayList<>()).add(images);
        } else {
            o.add("bottomSheet", selfie.get("refused").deepCopy());
        }
        return Reply.ok(o);
    }

    /**
     * UploadImageResponse for a multipart form of Base64 images (one part a photo). Refused
     * ("failed", with the header and message the app shows) when the wallet's KYC is already
     * complete or a part holds no image.
     */
    static Reply uploadDocuments(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Map<String, byte[]> images = images(req);
        JsonObject o = new JsonObject();
        if (a.kycDone) {
            o.addProperty("status", "failed");
            o.addProperty("header", "KYC already complete");
            o.addProperty("message", "Your wallet KYC is already complete; no documents are needed.");
            return Reply.ok(o);
        }
        if (images.isEmpty() || images.values().stream().anyMatch(b -> b.length == 0)) {
            o.addProperty("status", "failed");
            o.addProperty("header", "Photo missing");
            o.addProperty("message", "We could not read your photo. Please take it again.");
            return Reply.ok(o);
        }
        of(st).documents.computeIfAbsent(a.phone, k -> new ArrayList<>()).add(images);
        o.addProperty("status", "success");
        o.addProperty("header", "Documents received");
        o.addProperty("message", images.size() + " photo(s) received for verification.");
        return Reply.ok(o);
    }

    /** The Base64 images of a multipart form, by file name. */
    private static Map<String, byte[]> images(Req req) throws HttpError {
        String type = String.valueOf(req.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            throw new HttpError(400, "invalid_parameter", "Invalid request", "A multipart form is expected.");
        }
        String boundary = "--" + type.substring(at + 9).trim();
        Map<String, byte[]> images = new LinkedHashMap<>();
        for (String part : req.body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            byte[] image;
            try {
                image = Base64.getDecoder().decode(part.substring(head + 4).trim());
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            images.put(name.find() ? name.group(1) : "p" + (images.size() + 1), image);
        }
        return images;
    }

    /** The names of the images of each KYC upload the phone made, oldest first (call inside withState). */
    public static List<List<String>> documentUploads(ServerState st, String phone) {
        List<List<String>> out = new ArrayList<>();
        for (Map<String, byte[]> upload : of(st).documents.getOrDefault(phone, new ArrayList<>())) {
            out.add(new ArrayList<>(upload.keySet()));
        }
        return out;
    }

    /** The phone's auto-recharge instruction as si/userInfo answers it, or null (call inside withState). */
    public static JsonObject standingInstruction(ServerState st, String phone) {
        JsonObject si = MoneyInRoutes.of(st).standingInstructions.get(phone);
        return si == null ? null : si.deepCopy();
    }

    private static synchronized JsonObject pages() {
        if (pages == null) {
            InputStream in = LoanRoutes.class.getResourceAsStream("/walletserver/loan.json");
            if (in == null) throw new IllegalStateException("Missing /walletserver/loan.json (stubs/server-data)");
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                pages = JsonParser.parseReader(r).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return pages;
    }
}
