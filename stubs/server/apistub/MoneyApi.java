/*
 * Part of the API server stand-in (see ApiServer): credit, charge, gateways, transactions, cheques and receipts.
 * A user's row holds "credit" (the balance) and "credit_limit" (the credit the shop grants, optional);
 * a charge is a pending "online" transaction that the bank settles (settle); a receipt or cheque
 * waits for the shop (status 0).
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public final class MoneyApi {

    private MoneyApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("seed-money.json");
        server.on("money/gateways", request -> {
            request.requireUser();
            int companyId = request.companyId();
            return new JSONArray(store.where("gateways", g -> g.optInt("company_id") == companyId));
        });
        server.on("catalog/banks", request -> {
            request.requireUser();
            int companyId = request.companyId();
            JSONArray banks = new JSONArray();
            for (JSONObject bank : store.where("banks", b -> b.optInt("company_id") == companyId)) {
                banks.put(new JSONObject().put("id", bank.getInt("id")).put("name", bank.optString("name"))
                        .put("type", bank.optInt("type")));
            }
            return banks;
        });
        server.on("user/account-info", request -> creditInfo(request.requireUser()));
        server.on("user/charge", request -> {
            JSONObject user = request.requireUser();
            int companyId = request.companyId();
            JSONObject gateway = store.find("gateways", request.integer("bank_module_id"));
            if (gateway == null || gateway.optInt("company_id") != companyId) {
                throw new ApiServer.ApiError("The payment gateway is not available");
            }
            if (request.number("amount") < 1) {
                throw new ApiServer.ApiError("The amount must be more than zero");
            }
            JSONObject transaction = transaction(user, "online", (int) request.number("amount"), "Online charge")
                    .put("bank_id", gateway.getInt("id")).put("status", 0);
            return store.insert("transactions", transaction);
        });
        server.on("money/transactions", request -> {
            JSONObject user = request.requireUser();
            return new JSONArray(store.where("transactions",
                    t -> t.optInt("user_id") == user.optInt("id") && t.optInt("status") == 1));
        });
        server.on("money/receipts", request -> {
            JSONObject user = request.requireUser();
            List<String> statuses = Arrays.asList(request.str("status").split(","));
            JSONArray rows = new JSONArray();
            for (JSONObject receipt : store.where("receipts", r -> r.optInt("user_id") == user.optInt("id"))) {
                if (!request.has("status") || statuses.contains(String.valueOf(receipt.optInt("status")))) {
                    rows.put(receipt);
                }
            }
            return rows;
        });
        server.on("money/receipt-save", request -> {
            JSONObject user = request.requireUser();
            int companyId = request.companyId();
            int type = request.integer("type");
            JSONObject receipt = new JSONObject().put("company_id", companyId).put("user_id", user.getInt("id"))
                    .put("type", type).put("amount", request.integer("amount")).put("status", 0)
                    .put("receipt_date", request.str("receipt_date")).put("receipt_number", request.str("receipt_number"))
                    .put("description", request.str("description"))
                    .put("date", Store.persianDate(System.currentTimeMillis()));
            if (type == 1) {
                for (String key : new String[] {"bank", "branch_code", "account_owner", "account_number"}) {
                    if (!request.has(key)) {
                        throw new ApiServer.ApiError("The cheque's " + key.replace('_', ' ') + " is missing");
                    }
                    receipt.put(key, request.str(key));
                }
                receipt.put("bank_name", request.str("bank"));
            } else if (type == 2 || type == 3) {
                JSONObject bank = store.find("banks", request.integer("receipt_bank"));
                if (bank == null || bank.optInt("company_id") != companyId) {
                    throw new ApiServer.ApiError("The bank is not one of the shop's accounts");
                }
                receipt.put("receipt_bank", bank.getInt("id")).put("bank_name", bank.optString("name"));
            } else {
                throw new ApiServer.ApiError("Unknown payment type");
            }
            if (receipt.getInt("amount") < 1 || receipt.getString("receipt_date").isEmpty()) {
                throw new ApiServer.ApiError("The amount and the date are needed");
            }
            java.io.File picture = request.files.get("file");
            if (picture != null) {
                receipt.put("pic", "uploads/" + picture.getName());
            }
            store.insert("receipts", receipt);
            return true;
        });
    }

    /** The credit figures of a user as CreditInfo reads them. */
    static JSONObject creditInfo(JSONObject user) throws JSONException {
        double balance = user.optDouble("credit", 0);
        double remained = Math.max(0, user.optDouble("credit_limit", 0) - Math.max(0, -balance));
        long expire = user.optLong("credit_expire_date", 0);
        return new JSONObject().put("credit", balance).put("remained", remained)
                .put("usable", Math.max(0, balance) + remained).put("credit_expire_date", expire)
                .put("expire_date_persian", expire == 0 ? "" : Store.persianDate(expire * 1000));
    }

    /** A transaction row of a user (settled, status 1, unless changed), its balance after it in "credit". */
    static JSONObject transaction(JSONObject user, String type, int amount, String description) throws JSONException {
        long now = System.currentTimeMillis();
        String persian = Store.persianDate(now);
        String[] ymd = persian.split("/");
        return new JSONObject().put("company_id", user.getInt("company_id")).put("user_id", user.getInt("id"))
                .put("type", type).put("amount", amount).put("status", 1).put("description", description)
                .put("credit", (int) user.optDouble("credit", 0) + amount).put("admin_accept", false).put("admin_receive", false)
                .put("date", (int) (now / 1000)).put("date_create", (int) (now / 1000)).put("date_persian", persian)
                .put("year", Integer.parseInt(ymd[0])).put("month", Integer.parseInt(ymd[1])).put("day", Integer.parseInt(ymd[2]))
                .put("refrence_code", "").put("source_id", 0).put("bank_id", 0);
    }

    /** The bank's answer to a charge (the bank page is an outside service): a paid charge adds to the balance. */
    public static void settle(Store store, int transactionId, boolean paid) throws JSONException {
        synchronized (store) {
            JSONObject transaction = store.find("transactions", transactionId);
            if (paid) {
                JSONObject user = store.find("users", transaction.getInt("user_id"));
                user.put("credit", user.optDouble("credit", 0) + transaction.getInt("amount"));
                transaction.put("status", 1).put("credit", (int) user.getDouble("credit"))
                        .put("refrence_code", "BANK-" + transactionId);
            } else {
                transaction.put("status", 2);
            }
        }
    }
}
