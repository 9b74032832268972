/*
 * Part of the API server stand-in (see ApiServer): the cart (its lines, counts and removal), the
 * checkout (send categories and send types per address, discount codes, paying from credit or
 * through a bank) and the cart history; and the address book the checkout picks from.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CartApi {

    /** Notification type of a paid cart (the app opens the cart's details). */
    static final int CART_PAID_NOTIFICATION = 16;

    private CartApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("seed-cart.json");

        server.on("cart/count", request -> new JSONObject().put("count", lines(store, request.requireUser()).size()));
        // One address, two request shapes: one factor (the order screens) or the current cart.
        server.on("order/detail", request -> request.has("factor_id") ? OrderApi.factorDetail(request)
                : cartView(store, Orders.openCart(store, request.requireUser())));
        server.on("cart/view", request -> cartView(store, ownCart(store, request.requireUser(), request.integer("cart_id"))));
        server.on("cart/list", request -> {
            JSONObject user = request.requireUser();
            List<JSONObject> carts = store.where("carts", c -> c.optInt("user_id") == user.optInt("id")
                    && !Orders.cartFactors(store, c).isEmpty());
            Collections.reverse(carts);
            JSONArray list = new JSONArray();
            for (JSONObject cart : carts) {
                list.put(cartView(store, cart));
            }
            return list;
        });
        // The app removes a cart line through this address (CartFragment.onRemove).
        server.on("cart/item-count", request -> {
            JSONObject user = request.requireUser();
            JSONObject factor = cartLine(store, user, request.integer("order_id"));
            store.delete("factors", factor.getInt("id"));
            return new JSONObject().put("count", lines(store, user).size());
        });
        server.on("cart/update-count", request -> {
            JSONObject user = request.requireUser();
            JSONObject factor = cartLine(store, user, request.integer("order_id"));
            JSONObject item = factor.getJSONArray("items").getJSONObject(0);
            JSONObject priceFields = factor.optJSONObject("price_fields");
            int count;
            double total;
            if (priceFields != null) {
                // a line ordered from the catalogue: priced as its order form prices it, with its own size and options
                Map<String, String> fields = new HashMap<>();
                for (String key : priceFields.keySet()) {
                    fields.put(key, priceFields.getString(key));
                }
                fields.put("count", request.str("count"));
                CatalogApi.Priced priced = CatalogApi.price(factor.getJSONObject("product"), store.find("companies", factor.getInt("company_id")),
                        new ApiRequest(store, fields), factor.optInt("edition", 1));
                count = priced.count;
                total = priced.total;
                item.put("options", priced.options);
            } else {
                JSONObject[] line = price(factor.getJSONObject("product"), user, request.integer("count"));
                count = line[1].getInt("count");
                total = line[1].getDouble("total");
            }
            item.put("count", count).put("price_per_unit", (int) (total / count));
            setTotal(factor, total);
            return new JSONObject()
                    .put("factor", new JSONObject().put("id", factor.getInt("id"))
                            .put("total_paid", factor.getDouble("total_paid"))
                            .put("user_payment_amount", factor.getDouble("user_payment_amount")))
                    .put("factor_item", new JSONObject().put("count", count));
        });
        server.on("cart/discount", request -> {
            JSONObject user = request.requireUser();
            double total = itemsTotal(store, user);
            double discount = discount(store, user, request.str("discount_code"), total);
            return new JSONObject().put("total_price", total).put("discount_price", discount)
                    .put("discounted_price", total - discount).put("total_discount_price", discount);
        });
        server.on("cart/create", request -> checkout(store, request));
        server.on("cart/pay", request -> {
            JSONObject user = request.requireUser();
            JSONObject cart = Orders.openCart(store, user);
            JSONObject checkout = cart.optJSONObject("checkout");
            // the cart as it was submitted: a line changed since asks for a new checkout
            if (checkout == null || lines(store, user).isEmpty() || checkout.getDouble("items") != itemsTotal(store, user)) {
                throw new ApiServer.ApiError("Please submit your cart first");
            }
            JSONObject gateway = store.find("gateways", request.integer("bank_module_id"));
            if (gateway == null || gateway.optInt("company_id") != user.optInt("company_id")) {
                throw new ApiServer.ApiError("Please choose a bank");
            }
            JSONObject payment = store.insert("bank_payments", new JSONObject()
                    .put("cart_id", cart.getInt("id"))
                    .put("user_id", user.getInt("id"))
                    .put("bank_module_id", request.integer("bank_module_id"))
                    .put("amount", checkout.getDouble("payable") - usable(user))
                    .put("status", "waiting"));
            return payment.getInt("id");
        });

        server.on("order/send-types", request -> {
            JSONObject address = ownAddress(store, request.requireUser(), request.integer("user_address_id"));
            JSONArray categories = new JSONArray();
            for (JSONObject category : store.where("send_categories", c -> c.optInt("company_id") == address.optInt("company_id")
                    && (c.optInt("state_id") == 0 || c.optInt("state_id") == address.optInt("state_id")))) {
                categories.put(new JSONObject().put("id", category.getInt("id")).put("name", category.getString("name")));
            }
            return categories;
        });
        server.on("catalog/products-by-category", request -> {
            JSONObject address = ownAddress(store, request.requireUser(), request.integer("user_address_id"));
            JSONObject types = new JSONObject();
            for (JSONObject type : sendTypes(store, address, request.integer("category_id"))) {
                types.put("t" + type.getInt("id"), type);
            }
            return types;
        });

        server.on("user/profile", request -> {
            JSONObject user = request.requireUser();
            return new JSONObject().put("add_access", user.optBoolean("add_address", true))
                    .put("addresses", new JSONArray(store.where("addresses", a -> a.optInt("user_id") == user.optInt("id"))));
        });
        server.on("address/add", request -> {
            JSONObject user = request.requireUser();
            if (!user.optBoolean("add_address", true)) {
                throw new ApiServer.ApiError("You may not add addresses");
            }
            store.insert("addresses", fillAddress(store, request, new JSONObject()
                    .put("user_id", user.getInt("id")).put("company_id", user.getInt("company_id")).put("status", 1)));
            return true;
        });
        server.on("address/update", request -> {
            fillAddress(store, request, ownAddress(store, request.requireUser(), request.integer("id")));
            return true;
        });
        server.on("address/delete", request -> {
            store.delete("addresses", ownAddress(store, request.requireUser(), request.integer("id")).getInt("id"));
            return true;
        });
    }

    /**
     * A product order as the order form would make it: a line of count (or of the price tier with
     * that count) in the user's cart, priced as the cart prices it. Gives the line's factor id.
     */
    public static int putInCart(Store store, int userId, int productId, int count) {
        try {
            synchronized (store) {
                JSONObject user = store.find("users", userId);
                JSONObject product = store.find("products", productId);
                JSONObject line = price(product, user, count)[1];
                return Orders.addFactor(store, user, product, null, line.getInt("count"), 0, 0,
                        line.getDouble("total"), null).getInt("id");
            }
        } catch (JSONException | ApiServer.ApiError e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The bank's callback after a paid bank page: the payment is done, the bank's amount and the
     * user's credit paid the cart. Gives the cart id (the id of the return link).
     */
    public static int bankPaid(Store store, int paymentId) {
        try {
            synchronized (store) {
                JSONObject payment = store.find("bank_payments", paymentId);
                JSONObject user = store.find("users", payment.getInt("user_id"));
                JSONObject cart = store.find("carts", payment.getInt("cart_id"));
                payment.put("status", "paid");
                double payable = cart.getJSONObject("checkout").getDouble("payable");
                user.put("credit", user.optDouble("credit", 0) + payment.getDouble("amount") - payable);
                pay(store, user, cart);
                return cart.getInt("id");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checkout: pays the cart from credit (code 200) or leaves it to be paid through a bank (201). */
    private static Object checkout(Store store, ApiRequest request) throws Exception {
        JSONObject user = request.requireUser();
        JSONObject cart = Orders.openCart(store, user);
        if (lines(store, user).isEmpty()) {
            throw new ApiServer.ApiError("Your cart is empty");
        }
        JSONObject company = request.company();
        double items = itemsTotal(store, user);
        double discount = request.has("discount_code") ? discount(store, user, request.str("discount_code"), items) : 0;
        double tax = company.optBoolean("enable_tax") ? items * company.optDouble("percent_tax") / 100 : 0;
        JSONObject checkout = new JSONObject().put("items", items).put("discount_code", request.str("discount_code"))
                .put("discount_amount", discount).put("tax", tax).put("send_price", 0);
        if (request.has("send_type_id")) {
            JSONObject address = ownAddress(store, user, request.integer("user_address_id"));
            JSONObject type = null;
            for (JSONObject t : sendTypes(store, address, 0)) {
                if (t.getInt("id") == request.integer("send_type_id")) {
                    type = t;
                }
            }
            if (type == null) {
                throw new ApiServer.ApiError("This send type does not serve the address");
            }
            checkout.put("send_price", type.getDouble("price")).put("sendCart", new JSONObject()
                    .put("id", cart.getInt("id"))
                    .put("send_type_name", type.getString("name"))
                    .put("price", type.getDouble("price"))
                    .put("tracking_code", "")
                    .put("address_name", address.optString("username"))
                    .put("address_phone", address.optString("phone"))
                    .put("state_name", address.optString("ostan_name"))
                    .put("city_name", address.optString("city_name"))
                    .put("address", address.optString("address")));
        }
        double payable = items + checkout.getDouble("send_price") + tax - discount;
        cart.put("checkout", checkout.put("payable", payable));
        if (usable(user) >= payable) {
            user.put("credit", user.optDouble("credit", 0) - payable);
            pay(store, user, cart);
            return new JSONObject().put("code", 200).put("user_credit", MoneyApi.creditInfo(user));
        }
        return new ApiServer.Coded(new JSONObject().put("code", 201).put("user_credit", MoneyApi.creditInfo(user)), 201);
    }

    /** Makes the cart paid with its checkout: its lines paid, the discount used, a notification. */
    private static void pay(Store store, JSONObject user, JSONObject cart) throws JSONException {
        JSONObject checkout = cart.getJSONObject("checkout");
        cart.put("status", 2)
                .put("pay_date", Store.persianDate(System.currentTimeMillis()))
                .put("discount_code", checkout.getString("discount_code"))
                .put("discount_amount", checkout.getDouble("discount_amount"))
                .put("paid_amount", checkout.getDouble("payable"));
        if (checkout.has("sendCart")) {
            cart.put("sendCart", checkout.getJSONObject("sendCart")).put("sendCartId", cart.getInt("id"));
        }
        for (JSONObject factor : Orders.cartFactors(store, cart)) {
            Orders.setStatus(factor, Orders.PAID);
        }
        if (!checkout.getString("discount_code").isEmpty()) {
            store.insert("discount_uses", new JSONObject().put("user_id", user.getInt("id"))
                    .put("code", checkout.getString("discount_code")).put("cart_id", cart.getInt("id")));
        }
        store.notify(user, CART_PAID_NOTIFICATION, cart.getInt("id"), new JSONObject().put("code", cart.optString("code")))
                .put("relation_item_id", cart.getInt("id"));
    }

    private static JSONObject cartView(Store store, JSONObject cart) throws JSONException {
        JSONObject json = Orders.cartJson(store, cart);
        if (cart.has("paid_amount")) {
            json.put("payment_amount", cart.getDouble("paid_amount"));
        }
        json.remove("checkout");
        return json;
    }

    private static JSONObject ownCart(Store store, JSONObject user, int cartId) throws ApiServer.ApiError {
        JSONObject cart = store.find("carts", cartId);
        if (cart == null || cart.optInt("user_id") != user.optInt("id")) {
            throw new ApiServer.ApiError("Cart not found");
        }
        return cart;
    }

    /** The lines of the user's open cart (none when there is no open cart). */
    private static List<JSONObject> lines(Store store, JSONObject user) {
        return store.where("factors", f -> {
            JSONObject cart = store.find("carts", f.optInt("cart_id"));
            return f.optInt("user_id") == user.optInt("id") && cart != null && cart.optInt("status") == 1;
        });
    }

    private static JSONObject cartLine(Store store, JSONObject user, int factorId) throws ApiServer.ApiError {
        for (JSONObject factor : lines(store, user)) {
            if (factor.optInt("id") == factorId) {
                return factor;
            }
        }
        throw new ApiServer.ApiError("This item is not in your cart");
    }

    /** What the user pays now for the cart's lines (their deposits), before send price, tax and discount. */
    private static double itemsTotal(Store store, JSONObject user) {
        double total = 0;
        for (JSONObject factor : lines(store, user)) {
            total += factor.optDouble("user_payment_amount");
        }
        return total;
    }

    private static void setTotal(JSONObject factor, double total) throws JSONException {
        double deposit = factor.optDouble("deposit_percent", 0);
        factor.put("total_amount", total).put("total_paid", total)
                .put("user_payment_amount", deposit > 0 ? total * deposit / 100 : total);
    }

    /**
     * The price of a line: the user's count row of the product (a user price, else a role price,
     * else the general one, as the app picks it), then either the price tier named by its id or
     * count (count type 2) or count times the unit price. Gives {count row, {count, total}}.
     */
    static JSONObject[] price(JSONObject product, JSONObject user, int count) throws JSONException, ApiServer.ApiError {
        JSONArray counts = product.getJSONArray("counts");
        JSONObject row = null;
        for (int type = 3; type >= 1 && row == null; type--) {
            for (int i = 0; i < counts.length() && row == null; i++) {
                JSONObject c = counts.getJSONObject(i);
                String source = type == 3 ? user.optString("id") : type == 2 ? user.optString("role_id") : c.optString("source_id");
                if (c.optInt("group_type_id") == type && c.optString("source_id").equals(source)) {
                    row = c;
                }
            }
        }
        if (row == null) {
            // the app shows no line without a general price either (CartAdapter2.findDefaultPrice)
            throw new ApiServer.ApiError("This product has no price for you", 205);
        }
        if (row.optInt("count_type") == 2) {
            JSONArray prices = row.getJSONArray("prices");
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < prices.length(); i++) {
                    JSONObject tier = prices.getJSONObject(i);
                    if ((pass == 0 ? tier.optInt("id") : tier.optInt("count")) == count) {
                        return new JSONObject[] {row, new JSONObject().put("count", tier.getInt("count")).put("total", tier.getDouble("price"))};
                    }
                }
            }
            throw new ApiServer.ApiError("This count is not one of the product's counts", 205);
        }
        if (count < Math.max(1, row.optInt("min_count"))) {
            throw new ApiServer.ApiError("The least count of this product is " + Math.max(1, row.optInt("min_count")), 205);
        }
        return new JSONObject[] {row, new JSONObject().put("count", count).put("total", count * row.getDouble("price"))};
    }

    /** The discount a code gives on this total, after its checks. */
    private static double discount(Store store, JSONObject user, String code, double total) throws ApiServer.ApiError {
        JSONObject found = null;
        for (JSONObject d : store.where("discounts", d -> d.optInt("company_id") == user.optInt("company_id")
                && d.optString("code").equalsIgnoreCase(code.trim()))) {
            found = d;
        }
        if (found == null) {
            throw new ApiServer.ApiError("There is no such discount code");
        }
        if (found.optBoolean("expired")) {
            throw new ApiServer.ApiError("This discount code has expired");
        }
        if (total < found.optDouble("min_total", 0)) {
            throw new ApiServer.ApiError("This discount code needs a cart of at least " + (long) found.optDouble("min_total"));
        }
        String usedCode = found.optString("code");
        if (!store.where("discount_uses", u -> u.optInt("user_id") == user.optInt("id") && u.optString("code").equals(usedCode)).isEmpty()) {
            throw new ApiServer.ApiError("You have used this discount code before");
        }
        return found.has("percent") ? Math.min(total, total * found.optDouble("percent") / 100) : Math.min(total, found.optDouble("amount"));
    }

    /** What the user may pay from: the balance and the credit the shop grants (MoneyApi's figures). */
    private static double usable(JSONObject user) throws JSONException {
        return MoneyApi.creditInfo(user).getDouble("usable");
    }

    /** The send types of a category (0: of every category) that serve the address's city. */
    private static List<JSONObject> sendTypes(Store store, JSONObject address, int categoryId) {
        return store.where("send_types", t -> {
            JSONObject category = store.find("send_categories", t.optInt("category_id"));
            return category != null && category.optInt("company_id") == address.optInt("company_id")
                    && (categoryId == 0 || category.optInt("id") == categoryId)
                    && (category.optInt("state_id") == 0 || category.optInt("state_id") == address.optInt("state_id"))
                    && (t.optInt("city_id") == 0 || t.optInt("city_id") == address.optInt("city_id"));
        });
    }

    private static JSONObject ownAddress(Store store, JSONObject user, int addressId) throws ApiServer.ApiError {
        JSONObject address = store.find("addresses", addressId);
        if (address == null || address.optInt("user_id") != user.optInt("id")) {
            throw new ApiServer.ApiError("Address not found");
        }
        return address;
    }

    /** Writes the address form's fields (Address.fromJson's keys) into the row. */
    private static JSONObject fillAddress(Store store, ApiRequest request, JSONObject row) throws JSONException {
        JSONObject state = store.find("provinces", request.integer("state_id"));
        JSONObject city = store.find("cities", request.integer("city_id"));
        return row.put("username", request.str("name"))
                .put("phone", request.str("phone"))
                .put("address", request.str("address"))
                .put("state_id", request.integer("state_id"))
                .put("city_id", request.integer("city_id"))
                .put("ostan_name", state == null ? "" : state.optString("name"))
                .put("city_name", city == null ? "" : city.optString("name"));
    }
}
