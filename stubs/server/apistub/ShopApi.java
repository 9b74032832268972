/*
 * Part of the API server stand-in (see ApiServer): shops, provinces and cities, slides, settings
 * and pages.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShopApi {

    private ShopApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("seed-shop.json");
        server.on("company/search", request -> {
            String name = request.str("name").trim().toLowerCase();
            JSONArray found = new JSONArray();
            for (JSONObject company : store.list("companies")) {
                if ((name.isEmpty() || company.optString("name").toLowerCase().contains(name))
                        && (request.integer("city_id") == 0 || company.optInt("city") == request.integer("city_id"))
                        && (request.integer("state_id") == 0 || company.optInt("ostan") == request.integer("state_id"))) {
                    found.put(company);
                }
            }
            return found;
        });
        server.on("company/view", ApiRequest::company);
        server.on("company/logo", request -> new JSONObject().put("path", request.company().optString("setting_header_logo")));
        server.on("location/provinces", request -> new JSONArray(store.list("provinces")));
        server.on("location/cities", request -> new JSONArray(store.where("cities", c -> c.optInt("ostan") == request.integer("state_id"))));
    }
}
