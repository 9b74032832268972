/*
 * Part of the API server stand-in (see ApiServer): orders, cancelling, sending ready orders and shipments.
 * A user's orders are the factors (see Orders). Ready orders (status 5) are sent in a shipment ("shipments":
 * status 0 waiting for the bank, 1 on its way, 2 delivered to the courier); a shipment with a send price is
 * paid through a bank page (an outside service), whose answer comes back through bankReturn. The factors of a
 * shipment that is on its way carry its id in "send_cart_id". Addresses and send types are CartApi's tables.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OrderApi {

    static final int SHIPMENT_UNPAID = 0, SHIPMENT_ON_ITS_WAY = 1, SHIPMENT_SENT = 2;
    /** Orders worth this much together are sent free (the send type's price is not charged). */
    static final double FREE_SHIPPING_FROM = 1000000;

    /** The server's state, for factorDetail (called from CartApi's order/detail handler). */
    private static Store store;

    private OrderApi() {
    }

    static void register(ApiServer server) {
        store = server.store;
        store.load("seed-order.json");
        server.on("order/list", OrderApi::orderList);
        server.on("user/factor", OrderApi::cancel);
        server.on("order/status", request -> {
            JSONObject user = request.requireUser();
            JSONArray shipments = new JSONArray();
            for (JSONObject shipment : store.where("shipments", s -> s.optInt("user_id") == user.optInt("id")
                    && s.optInt("status") == request.integer("status"))) {
                shipments.put(shipmentJson(shipment));
            }
            return shipments;
        });
        server.on("order/send", OrderApi::send);
        server.on("order/send-bank", request -> {
            JSONObject user = request.requireUser();
            JSONObject shipment = ownShipment(user, request.integer("send_cart_id"));
            if (shipment.optInt("status") != SHIPMENT_UNPAID) {
                throw new ApiServer.ApiError("This shipment is already paid");
            }
            JSONObject gateway = store.find("gateways", request.integer("bank_module_id"));
            if (gateway == null || gateway.optInt("company_id") != request.companyId()) {
                throw new ApiServer.ApiError("The payment gateway is not available");
            }
            JSONObject payment = store.insert("send_payments", new JSONObject()
                    .put("user_id", user.getInt("id")).put("send_cart_id", shipment.getInt("id"))
                    .put("bank_module_id", gateway.getInt("id")).put("amount", shipment.optDouble("price"))
                    .put("status", 0));
            return new JSONObject().put("id", payment.getInt("id"));
        });
        server.on("order/shipment", request -> {
            JSONObject user = request.requireUser();
            JSONObject shipment = ownShipment(user, request.integer("id"));
            JSONArray factors = new JSONArray();
            JSONArray ids = shipment.getJSONArray("factor_ids");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject factor = store.find("factors", ids.getInt(i));
                JSONArray files = factor.optJSONArray("files");
                JSONObject file = files != null && files.length() > 0 ? files.getJSONObject(0) : new JSONObject();
                factors.put(new JSONObject().put("factor_id", factor.getInt("id"))
                        .put("factor_code", factor.optString("code"))
                        .put("factor_title", factor.optString("title")).put("file_name", file.optString("file_name"))
                        .put("product_filename", file.optString("product_filename")));
            }
            return factors;
        });
    }

    /**
     * order/list: the user's factors, oldest first (new ones end the last page), filtered by status and notInStatus
     * (lists), show_has_send_cart=false (not in a shipment yet), a page of limit rows.
     */
    private static Object orderList(ApiRequest request) throws Exception {
        JSONObject user = request.requireUser();
        int companyId = request.companyId();
        List<String> in = Arrays.asList(request.str("status").split(","));
        List<String> notIn = Arrays.asList(request.str("notInStatus").split(","));
        boolean unsentOnly = request.str("show_has_send_cart").equals("false");
        List<JSONObject> factors = new ArrayList<>();
        for (JSONObject factor : store.where("factors", f -> f.optInt("user_id") == user.optInt("id")
                && f.optInt("company_id") == companyId)) {
            String status = String.valueOf(factor.optInt("item_status_id"));
            if ((!request.has("status") || in.contains(status)) && !notIn.contains(status)
                    && !(unsentOnly && factor.optInt("send_cart_id") > 0)) {
                factors.add(factor);
            }
        }
        factors.sort((a, b) -> a.optInt("id") - b.optInt("id"));
        int limit = request.integer("limit");
        int from = limit > 0 ? Math.max(0, request.integer("page") - 1) * limit : 0;
        int to = limit > 0 ? Math.min(factors.size(), from + limit) : factors.size();
        return new JSONArray(from < to ? factors.subList(from, to) : new ArrayList<>());
    }

    /** order/detail with factor_id: one of the user's factors (CartApi's order/detail handler calls this). */
    static Object factorDetail(ApiRequest request) throws Exception {
        return ownFactor(request.requireUser(), request.integer("factor_id"));
    }

    /** user/factor: the app's cancel button calls this; the factor is cancelled and leaves the open cart. */
    private static Object cancel(ApiRequest request) throws Exception {
        JSONObject user = request.requireUser();
        JSONObject factor = ownFactor(user, request.integer("factor_id"));
        int status = factor.optInt("item_status_id");
        if (!factor.optBoolean("cancel_feature") || (status != Orders.IN_CART && status != Orders.SENT)) {
            throw new ApiServer.ApiError("This order can no longer be cancelled");
        }
        Orders.setStatus(factor, Orders.CANCELLED);
        JSONObject cart = store.find("carts", factor.optInt("cart_id"));
        if (cart != null && cart.optInt("status") == 1) {
            factor.put("cart_id", 0);
        }
        store.notify(user, 6, factor.getInt("id"), new JSONObject().put("factor_id", factor.getInt("id"))
                .put("master_factor_id", factor.getInt("id")).put("factor_title", factor.optString("title"))
                .put("factor_new_status_text", factor.optString("status_name")));
        return factor;
    }

    /**
     * order/send: a shipment of ready orders to an address by a send type; free shipping sends it at once (code 200),
     * else it waits for the bank (code 201 and its price).
     */
    private static Object send(ApiRequest request) throws Exception {
        JSONObject user = request.requireUser();
        int companyId = request.companyId();
        JSONObject address = store.find("addresses", request.integer("user_address_id"));
        if (address == null || address.optInt("user_id") != user.optInt("id")) {
            throw new ApiServer.ApiError("Choose one of your addresses");
        }
        JSONObject sendType = store.find("send_types", request.integer("send_type_id"));
        JSONObject category = sendType == null ? null : store.find("send_categories", sendType.optInt("category_id"));
        if (category == null || category.optInt("company_id") != companyId
                || (category.optInt("state_id") != 0 && category.optInt("state_id") != address.optInt("state_id"))
                || (sendType.optInt("city_id") != 0 && sendType.optInt("city_id") != address.optInt("city_id"))) {
            throw new ApiServer.ApiError("This send type does not serve the address");
        }
        JSONArray items = new JSONArray(request.has("items") ? request.str("items") : "[]");
        JSONArray factorIds = new JSONArray();
        double total = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject factor = ownFactor(user, items.getJSONObject(i).optInt("factor_id"));
            if (factor.optInt("item_status_id") != Orders.READY || factor.optInt("send_cart_id") > 0) {
                throw new ApiServer.ApiError("Order " + factor.optString("code") + " is not ready to send");
            }
            factorIds.put(factor.getInt("id"));
            total += factor.optDouble("total_amount");
        }
        if (factorIds.length() == 0) {
            throw new ApiServer.ApiError("Choose the orders to send");
        }
        double price = total >= FREE_SHIPPING_FROM ? 0 : sendType.optDouble("price", 0);
        JSONObject shipment = store.insert("shipments", new JSONObject()
                .put("user_id", user.getInt("id")).put("company_id", companyId)
                .put("user_address_id", address.getInt("id")).put("send_type_id", sendType.getInt("id"))
                .put("send_type_name", sendType.optString("name")).put("price", price).put("factor_ids", factorIds)
                .put("address", address.optString("address")).put("address_name", address.optString("username"))
                .put("address_phone", address.optString("phone")).put("state_name", address.optString("ostan_name"))
                .put("city_name", address.optString("city_name")).put("tracking_code", "").put("tracking_code_date", "")
                .put("status", SHIPMENT_UNPAID).put("creation_date", Store.persianDate(System.currentTimeMillis())));
        JSONObject priceItem = new JSONObject().put("id", shipment.getInt("id")).put("price", price);
        if (price > 0) {
            return new ApiServer.Coded(priceItem, 201);
        }
        dispatch(shipment);
        return priceItem;
    }

    /**
     * The bank's answer for a shipment's payment (the bank page is an outside service): paid sends the shipment.
     * Returns the address the bank page sends the browser back to, the app's send-cart link.
     */
    public static String bankReturn(int paymentId, boolean paid) throws JSONException {
        synchronized (store) {
            JSONObject payment = store.find("send_payments", paymentId);
            payment.put("status", paid ? 1 : 2);
            if (paid) {
                dispatch(store.find("shipments", payment.getInt("send_cart_id")));
            }
        }
        return "talsatra://app/send-cart?status=" + paid;
    }

    /** A paid (or free) shipment is on its way: its factors belong to it. */
    private static void dispatch(JSONObject shipment) throws JSONException {
        shipment.put("status", SHIPMENT_ON_ITS_WAY);
        JSONArray ids = shipment.getJSONArray("factor_ids");
        for (int i = 0; i < ids.length(); i++) {
            store.find("factors", ids.getInt(i)).put("send_cart_id", shipment.getInt("id"));
        }
    }

    private static JSONObject ownFactor(JSONObject user, int id) throws ApiServer.ApiError {
        JSONObject factor = store.find("factors", id);
        if (factor == null || factor.optInt("user_id") != user.optInt("id")) {
            throw new ApiServer.ApiError("There is no such order");
        }
        return factor;
    }

    private static JSONObject ownShipment(JSONObject user, int id) throws ApiServer.ApiError {
        JSONObject shipment = store.find("shipments", id);
        if (shipment == null || shipment.optInt("user_id") != user.optInt("id")) {
            throw new ApiServer.ApiError("There is no such shipment");
        }
        return shipment;
    }

    /** A shipment as the app's Shipment reads it. */
    private static JSONObject shipmentJson(JSONObject shipment) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : new String[] {"id", "send_type_name", "tracking_code", "tracking_code_date", "address_phone",
                "address_name", "state_name", "city_name", "address", "price"}) {
            json.put(key, shipment.get(key));
        }
        return json;
    }
}
