/*
 * Part of the API server stand-in (see ApiServer): the rows that several areas share. A factor is
 * one ordered product (the app's Order shape), kept in the "factors" table; it belongs to the
 * user's open cart ("carts": status 1 open, 2 paid, 3 cancelled, 4 sent) until the cart is paid.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

final class Orders {

    /** Factor statuses (item_status_id) and their names. */
    static final int IN_CART = 1, PAID = 2, CANCELLED = 3, PRINTING = 4, READY = 5, SENT = 6, DELIVERED = 7;
    private static final String[] STATUS_NAMES = {"", "In cart", "Paid", "Cancelled", "Printing", "Ready to send", "Sent", "Delivered"};

    private Orders() {
    }

    static String statusName(int status) {
        return status > 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "";
    }

    /** The user's open cart, made when there is none. */
    static JSONObject openCart(Store store, JSONObject user) throws JSONException {
        for (JSONObject cart : store.where("carts", c -> c.optInt("user_id") == user.optInt("id") && c.optInt("status") == 1)) {
            return cart;
        }
        JSONObject cart = new JSONObject()
                .put("user_id", user.getInt("id"))
                .put("company_id", user.getInt("company_id"))
                .put("status", 1)
                .put("creation_date", Store.persianDate(System.currentTimeMillis()));
        store.insert("carts", cart);
        return cart.put("code", "C-" + cart.getInt("id"));
    }

    /** Puts one ordered product into the user's open cart; total is the price of the whole line. */
    static JSONObject addFactor(Store store, JSONObject user, JSONObject product, String title, int count,
            double width, double height, double total, JSONArray options) throws JSONException {
        JSONObject cart = openCart(store, user);
        JSONObject factor = new JSONObject()
                .put("user_id", user.getInt("id"))
                .put("company_id", user.getInt("company_id"))
                .put("cart_id", cart.getInt("id"))
                .put("user_name", user.optString("name"))
                .put("mobile", user.optString("mobile"))
                .put("title", title == null || title.isEmpty() ? product.optString("name") : title)
                .put("product_type_id", product.optInt("id"))
                .put("edition", 1)
                .put("total_amount", total)
                .put("total_paid", total)
                .put("discount_price", 0)
                .put("deposit_percent", product.optDouble("deposit_percent", 0))
                .put("user_payment_amount", total * product.optDouble("deposit_percent", 100) / 100)
                .put("order_date", (int) (System.currentTimeMillis() / 1000))
                .put("order_date_persian", Store.persianDate(System.currentTimeMillis()))
                .put("cancel_feature", true)
                .put("product", product);
        store.insert("factors", factor);
        int id = factor.getInt("id");
        JSONObject item = new JSONObject()
                .put("id", id)
                .put("factor_id", id)
                .put("company_id", user.getInt("company_id"))
                .put("user_id", user.getInt("id"))
                .put("product_id", product.optInt("id"))
                .put("product_name", product.optString("name"))
                .put("count", count)
                .put("width", width)
                .put("height", height)
                .put("price_per_unit", count == 0 ? 0 : (int) (total / count))
                .put("count_unit", product.optString("unit"))
                .put("options", options == null ? new JSONArray() : options)
                .put("galleries", new JSONArray());
        factor.put("factor_id", id).put("code", "F-" + id).put("items", new JSONArray().put(item))
                .put("files", new JSONArray());
        setStatus(factor, IN_CART);
        return factor;
    }

    static void setStatus(JSONObject factor, int status) throws JSONException {
        factor.put("item_status_id", status).put("status_name", statusName(status));
        JSONArray items = factor.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            items.getJSONObject(i).put("item_status_id", status).put("status_name", statusName(status));
        }
    }

    static List<JSONObject> cartFactors(Store store, JSONObject cart) {
        return store.where("factors", f -> f.optInt("cart_id") == cart.optInt("id"));
    }

    /** A cart in the app's Order2 shape: its lines, each with its factor and product. */
    static JSONObject cartJson(Store store, JSONObject cart) throws JSONException {
        JSONArray items = new JSONArray();
        double total = 0;
        for (JSONObject factor : cartFactors(store, cart)) {
            total += factor.optDouble("user_payment_amount");
            items.put(new JSONObject()
                    .put("id", factor.getInt("id"))
                    .put("factorId", factor.getInt("id"))
                    .put("factor", factor)
                    .put("product", factor.optJSONObject("product")));
        }
        return new JSONObject(cart.toString())
                .put("payment_amount", total - cart.optDouble("discount_amount", 0))
                .put("items", items);
    }
}
