/*
 * Part of the API server stand-in (see ApiServer): tickets, price requests and notifications.
 * Tickets ("tickets") and price requests ("asks") keep their replies as rows with parent_id; the
 * ticket departments are the "departments" rows CatalogApi serves on catalog/categories; the
 * price-request categories ("ask_categories") carry their option rows. The shop's side of a thread
 * (its panel is outside the app) is adminReply / adminOffer, which the tests call.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class MessageApi {

    /** Notification types (Notification2.buildNotificationText). */
    static final int TICKET_ANSWERED = 12, ASK_ANSWERED = 13;

    private MessageApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("seed-message.json");

        server.on("ticket/list", request -> {
            JSONObject user = request.requireUser();
            List<JSONObject> tickets = store.where("tickets", t -> t.optInt("user_id") == user.optInt("id")
                    && t.optInt("parent_id") == 0 && t.optInt("company_id") == user.optInt("company_id"));
            tickets.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("id")).reversed());
            return new JSONArray(tickets);
        });
        server.on("ticket/view", request -> {
            JSONObject ticket = ownTicket(store, request);
            ticket.put("user_seen", true);
            return new JSONObject(ticket.toString()).put("child", new JSONArray(replies(store, "tickets", ticket)));
        });
        server.on("ticket/create", request -> {
            JSONObject user = request.requireUser();
            if (!request.has("title") || !request.has("content")) {
                throw new ApiServer.ApiError("The title and the text of the message are required");
            }
            JSONObject department = store.find("departments", request.integer("department_id"));
            JSONObject ticket = message(user, request, 2)
                    .put("title", request.str("title"))
                    .put("parent_id", 0)
                    .put("status", 1)
                    .put("department_id", department == null ? 0 : department.getInt("id"))
                    .put("department_name", department == null ? "" : department.optString("name"))
                    .put("user_seen", true);
            return store.insert("tickets", ticket);
        });
        server.on("ticket/reply", request -> {
            JSONObject ticket = ownTicket(store, request);
            if (!request.has("content")) {
                throw new ApiServer.ApiError("The text of the reply is required");
            }
            JSONObject reply = message(request.requireUser(), request, 2)
                    .put("title", ticket.optString("title"))
                    .put("parent_id", ticket.getInt("id"))
                    .put("department_id", ticket.optInt("department_id"));
            store.insert("tickets", reply);
            ticket.put("status", 1).put("update_date", reply.getInt("create_date"));
            return reply;
        });

        server.on("ask/list", request -> {
            JSONObject user = request.requireUser();
            List<JSONObject> asks = store.where("asks", a -> a.optInt("user_id") == user.optInt("id")
                    && a.optInt("parent_id") == 0 && a.optInt("company_id") == user.optInt("company_id"));
            asks.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("id")).reversed());
            return new JSONArray(asks);
        });
        server.on("ask/view", request -> {
            JSONObject ask = ownAsk(store, request, request.integer("id"));
            ask.put("user_seen", 1);
            return new JSONObject(ask.toString()).put("child", new JSONArray(replies(store, "asks", ask)));
        });
        server.on("ask/create", request -> {
            JSONObject user = request.requireUser();
            if (!request.has("title") || !request.has("content")) {
                throw new ApiServer.ApiError("The title and the text of the request are required");
            }
            JSONArray files = new JSONArray();
            for (Map.Entry<String, File> file : request.files.entrySet()) {
                files.put(new JSONObject().put("name", file.getKey()).put("path", file.getValue().getPath()));
            }
            JSONObject ask = askRow(user, request)
                    .put("title", request.str("title"))
                    .put("special_title", request.str("specialTitle"))
                    .put("parent_id", 0)
                    .put("status", 0)
                    .put("files", files);
            return store.insert("asks", ask);
        });
        server.on("ask/reply", request -> {
            JSONObject ask = ownAsk(store, request, request.integer("id"));
            if (!request.has("content")) {
                throw new ApiServer.ApiError("The text of the reply is required");
            }
            JSONObject reply = askRow(request.requireUser(), request).put("parent_id", ask.getInt("id"));
            File file = request.files.get("file");
            if (file != null) {
                reply.put("file", "upload/" + ask.optInt("company_id") + "/product_special/" + file.getName())
                        .put("file_path", file.getPath());
            }
            store.insert("asks", reply);
            ask.put("status", 0).put("last_answer_date", reply.getInt("create_date"));
            return reply;
        });
        // accepting a price offer: source_id is the shop's reply that carries the offer
        server.on("ask/seen", request -> {
            JSONObject offer = store.find("asks", request.integer("source_id"));
            if (offer == null || offer.optInt("parent_id") == 0 || offer.optInt("price") <= 0) {
                throw new ApiServer.ApiError("This offer was not found");
            }
            JSONObject ask = ownAsk(store, request, offer.optInt("parent_id"));
            if (!offer.optBoolean("last_suggest")) {
                throw new ApiServer.ApiError("This offer is no longer valid");
            }
            ask.put("status", 1).put("accepted_offer_id", offer.getInt("id"));
            return null;
        });
        server.on("catalog/option-groups", request -> {
            int companyId = request.companyId();
            List<JSONObject> categories = store.where("ask_categories", c -> c.optInt("company_id") == companyId);
            categories.sort(Comparator.comparingInt(c -> c.optInt("order")));
            return new JSONArray(categories);
        });
        server.on("catalog/ask-categories", request -> {
            JSONObject category = store.find("ask_categories", request.integer("category_id"));
            if (category == null || category.optInt("company_id") != request.companyId()) {
                throw new ApiServer.ApiError("This request form was not found");
            }
            return category;
        });

        server.on("notification/list", request -> {
            List<JSONObject> unseen = unseen(store, request.requireUser());
            unseen.sort(Comparator.comparingInt((JSONObject n) -> n.optInt("id")).reversed());
            return new JSONArray(unseen);
        });
        server.on("notification/unseen-count", request ->
                new JSONObject().put("count", unseen(store, request.requireUser()).size()));
        server.on("notification/seen-all", request -> {
            for (JSONObject notification : unseen(store, request.requireUser())) {
                notification.put("seen_status", 1);
            }
            return null;
        });
        // MARK_RELATION_SEEN: the notifications about one ticket, price request, order ...
        server.on("notification/seen", request -> {
            int relationId = request.integer("relation_id");
            for (JSONObject notification : unseen(store, request.requireUser())) {
                if (notification.optInt("relation_id") == relationId) {
                    notification.put("seen_status", 1);
                }
            }
            return true;
        });
    }

    /** The shop answers a ticket (from its panel): a reply row, status answered, a notification. */
    public static JSONObject adminReply(Store store, int ticketId, String text) throws JSONException {
        synchronized (store) {
            JSONObject ticket = store.find("tickets", ticketId);
            long now = System.currentTimeMillis();
            JSONObject reply = new JSONObject()
                    .put("company_id", ticket.getInt("company_id"))
                    .put("user_id", ticket.getInt("user_id"))
                    .put("parent_id", ticketId)
                    .put("type", 1)
                    .put("title", ticket.optString("title"))
                    .put("content", text)
                    .put("user_assigned_id", 1)
                    .put("user_assigned_id_name", "Shop support")
                    .put("create_date", (int) (now / 1000))
                    .put("date_persian", Store.persianDate(now));
            store.insert("tickets", reply);
            ticket.put("status", 4).put("update_date", reply.getInt("create_date")).put("user_seen", false);
            store.notify(store.find("users", ticket.getInt("user_id")), TICKET_ANSWERED, ticketId,
                    new JSONObject().put("ticket_id", ticketId));
            return reply;
        }
    }

    /**
     * The shop answers a price request; a positive price makes the reply an offer the user can
     * accept (the latest offer replaces the earlier ones).
     */
    public static JSONObject adminOffer(Store store, int askId, String text, int price, int count) throws JSONException {
        synchronized (store) {
            JSONObject ask = store.find("asks", askId);
            for (JSONObject earlier : store.where("asks", a -> a.optInt("parent_id") == askId)) {
                earlier.put("last_suggest", false);
            }
            long now = System.currentTimeMillis();
            JSONObject reply = new JSONObject()
                    .put("company_id", ask.getInt("company_id"))
                    .put("user_id", 1)
                    .put("user_type", 1)
                    .put("parent_id", askId)
                    .put("content", text)
                    .put("price", price)
                    .put("count", count)
                    .put("last_suggest", price > 0)
                    .put("username", "Shop sales")
                    .put("create_date", (int) (now / 1000))
                    .put("date_persian", Store.persianDate(now));
            store.insert("asks", reply);
            ask.put("status", 4).put("last_answer_date", reply.getInt("create_date")).put("user_seen", 0);
            store.notify(store.find("users", ask.getInt("user_id")), ASK_ANSWERED, askId, new JSONObject()
                    .put("product_special_id", askId).put("product_special_title", ask.optString("title")));
            return reply;
        }
    }

    private static JSONObject ownTicket(Store store, ApiRequest request) throws ApiServer.ApiError {
        JSONObject user = request.requireUser();
        JSONObject ticket = store.find("tickets", request.integer("id"));
        if (ticket == null || ticket.optInt("parent_id") != 0 || ticket.optInt("user_id") != user.optInt("id")) {
            throw new ApiServer.ApiError("This ticket was not found");
        }
        return ticket;
    }

    private static JSONObject ownAsk(Store store, ApiRequest request, int id) throws ApiServer.ApiError {
        JSONObject user = request.requireUser();
        JSONObject ask = store.find("asks", id);
        if (ask == null || ask.optInt("parent_id") != 0 || ask.optInt("user_id") != user.optInt("id")) {
            throw new ApiServer.ApiError("This price request was not found");
        }
        return ask;
    }

    private static List<JSONObject> replies(Store store, String table, JSONObject parent) {
        List<JSONObject> replies = store.where(table, r -> r.optInt("parent_id") == parent.optInt("id"));
        replies.sort(Comparator.comparingInt(r -> r.optInt("id")));
        return replies;
    }

    /** A message the user writes on a ticket (Ticket2 shape), with its attachment if sent. */
    private static JSONObject message(JSONObject user, ApiRequest request, int type) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject row = new JSONObject()
                .put("company_id", user.getInt("company_id"))
                .put("user_id", user.getInt("id"))
                .put("type", type)
                .put("content", request.str("content"))
                .put("create_date", (int) (now / 1000))
                .put("update_date", (int) (now / 1000))
                .put("date_persian", Store.persianDate(now))
                .put("has_attachment", false);
        File file = request.files.get("file");
        if (file != null) {
            row.put("has_attachment", true)
                    .put("attachment", "upload/" + user.getInt("company_id") + "/ticket/" + file.getName())
                    .put("attachment_path", file.getPath());
        }
        return row;
    }

    /** A message the user writes on a price request (AskPriceItem / Ticket shape). */
    private static JSONObject askRow(JSONObject user, ApiRequest request) throws JSONException {
        long now = System.currentTimeMillis();
        return new JSONObject()
                .put("company_id", user.getInt("company_id"))
                .put("user_id", user.getInt("id"))
                .put("user_type", 2)
                .put("content", request.str("content"))
                .put("username", user.optString("name"))
                .put("create_date", (int) (now / 1000))
                .put("date_persian", Store.persianDate(now));
    }

    private static List<JSONObject> unseen(Store store, JSONObject user) {
        return store.where("notifications", n -> n.optInt("user_id") == user.optInt("id") && n.optInt("seen_status") == 0);
    }
}
