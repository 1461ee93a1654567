// Stand-in for the wallet's own server, which can't be had: transaction history, details and help
// on a transaction (support direction, issue report, cancel).
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * History pages come from the account's {@link Ledger}, newest first, before the query's
 * beforeTime. Every path needs "Authorization: Bearer <access token>".
 */
final class TransactionRoutes {

    private static final String EMAIL_PATTERN = ".+@.+\\..+";

    private TransactionRoutes() {
    }

    static void register(Router r) {
        r.add("GET", "/olamoney/v4/account/transactions", (req, st) -> transactions(req, st, false));
        r.add("GET", "/olamoney/v4/account/bbpsTransactions", (req, st) -> transactions(req, st, true));
        r.add("GET", "/olamoney/v3/account/bbpsTransactions", (req, st) -> transactions(req, st, true));
        r.add("GET", "/orchestrationService/v1/account/transaction/support-direction", TransactionRoutes::supportDirection);
        r.add("POST", "/olamoney/v4/account/transactions/support", TransactionRoutes::support);
        r.add("POST", "/olamoney/v3/account/cancelTransaction", TransactionRoutes::cancel);
    }

    /**
     * RecentTxnResponse: one page (pageSize, default 50) of the account's transactions created
     * before beforeTime. transactionType "postpaid" keeps the postpaid ones, "wallet" the wallet
     * ones and "all" both. optnl_fld_req=true adds the history's extra links.
     */
    static Reply transactions(Req req, ServerState st, boolean bbpsOnly) throws HttpError {
        Account a = st.requireAccount(req);
        int pageSize = HomeRoutes.parseInt(req.query.get("pageSize"), 50);
        if (pageSize <= 0) {
            throw new HttpError(400, "invalid_request", "Could not load", "pageSize must be positive.");
        }
        long beforeTime = Long.MAX_VALUE;
        String before = req.query.get("beforeTime");
        if (before != null && !before.isEmpty()) {
            try {
                beforeTime = Long.parseLong(before);
            } catch (NumberFormatException e) {
                throw new HttpError(400, "invalid_request", "Could not load", "beforeTime must be a time in millis.");
            }
        }
        String type = req.query.get("transactionType");
        JsonArray page = new JsonArray();
        for (Ledger.Entry e : Ledger.of(st).entries(st, a)) {
            if (page.size() >= pageSize) break;
            if (e.createdAt >= beforeTime) continue;
            if (bbpsOnly && !e.bbps) continue;
            if ("postpaid".equalsIgnoreCase(type) && !"postpaid".equals(e.balanceType)) continue;
            if ("wallet".equalsIgnoreCase(type) && !"wallet".equals(e.balanceType)) continue;
            page.add(e.toJson(st));
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("transactions", page);
        if ("true".equalsIgnoreCase(req.query.get("optnl_fld_req"))) {
            o.add("additionalSections", st.withBaseUrl(HomeRoutes.texts().get("additionalSections")));
        }
        return Reply.ok(o);
    }

    /**
     * SupportDirectionResponse: bill payments are helped on the biller's complaint page; every
     * other transaction on the app's own form (no action).
     */
    static Reply supportDirection(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Ledger.Entry e = Ledger.of(st).find(a, req.query.get("transaction_id"));
        if (e == null) {
            throw new HttpError(404, "txn_not_found", "Not found", "No such transaction on this wallet.");
        }
        JsonObject o = new JsonObject();
        if (e.bbps) {
            o.addProperty("actionType", "internal_web");
            o.addProperty("action", st.baseUrl + "/web/bill-help?transaction_id=" + e.transactionId);
        } else {
            o.addProperty("actionType", "native");
        }
        return Reply.ok(o);
    }

    /**
     * BareBoneResponse: stores the issue (SubmitTxnIssue: txn_id, email_id, comment, type) on the
     * transaction. The email must look like one and the comment must not be blank.
     */
    static Reply support(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        String txnId = req.str("txn_id");
        String email = req.str("email_id");
        String comment = req.str("comment");
        Ledger.Entry e = Ledger.of(st).find(a, txnId);
        if (e == null) {
            throw new HttpError(400, "txn_not_found", "Could not report", "No such transaction on this wallet.");
        }
        if (email == null || !email.matches(EMAIL_PATTERN)) {
            throw new HttpError(400, "invalid_email", "Could not report", "Please enter a valid email address.");
        }
        if (comment == null) {
            throw new HttpError(400, "invalid_comment", "Could not report", "Please tell us what went wrong.");
        }
        JsonObject issue = new JsonObject();
        String ticket = "TKT" + (1001 + countIssues(st, a));
        issue.addProperty("ticket", ticket);
        issue.addProperty("email", email);
        issue.addProperty("comment", comment);
        issue.addProperty("type", req.str("type") == null ? "general" : req.str("type"));
        issue.addProperty("createdAt", st.now());
        e.issues.add(issue);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "Ticket " + ticket + " raised. We will write to " + email + ".");
        return Reply.ok(o);
    }

    private static int countIssues(ServerState st, Account a) {
        int n = 0;
        for (Ledger.Entry x : Ledger.of(st).entries(st, a)) n += x.issues.size();
        return n;
    }

    /**
     * CancelTransactionResponse: a pending transaction becomes cancelled, and a pending debit's
     * money goes back to the wallet. Anything else can't be cancelled (400).
     */
    static Reply cancel(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Ledger.Entry e = Ledger.of(st).find(a, req.str("transactionId"));
        if (e == null) {
            throw new HttpError(400, "txn_not_found", "Could not cancel", "No such transaction on this wallet.");
        }
        if (!"pending".equals(e.status)) {
            throw new HttpError(400, "not_cancellable", "Could not cancel", "Only a pending transaction can be cancelled.");
        }
        e.status = "cancelled";
        if ("debit".equals(e.transactionType) && "wallet".equals(e.balanceType)) {
            a.cashPaise += e.amountPaise;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return Reply.ok(o);
    }
}
