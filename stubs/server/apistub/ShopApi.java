/*
 * Part of the API server stand-in (see ApiServer): shops, provinces and cities, slides, settings
 * and pages.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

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
        server.on("content/slides", request -> {
            int companyId = request.companyId();
            List<JSONObject> slides = store.where("slides", s -> s.optInt("company_id") == companyId && s.optInt("status") == 1);
            slides.sort(Comparator.comparingInt(s -> s.optInt("order")));
            return new JSONArray(slides);
        });
        // The home's static-page list (type 1 pages, children by parent_id) and how many
        // articles (type 2), news (type 3) and templates (type 4) the shop has.
        server.on("content/settings", request -> {
            int companyId = request.companyId();
            int[] counts = new int[5];
            JSONArray staticPages = new JSONArray();
            for (JSONObject page : pages(store, companyId)) {
                int type = page.optInt("type", 1);
                if (type == 1) {
                    staticPages.put(pageJson(page));
                } else if (type < counts.length) {
                    counts[type]++;
                }
            }
            return new JSONObject().put("static_pages", staticPages).put("article_count", counts[2])
                    .put("news_count", counts[3]).put("template_count", counts[4]);
        });
    }

    /**
     * A shop's published rows of the table "pages" (shared with the pages' paths), in their order.
     * A row: the Page fields plus "type": 1 static page, 2 article, 3 news, 4 template.
     */
    static List<JSONObject> pages(Store store, int companyId) {
        List<JSONObject> pages = store.where("pages", p -> p.optInt("company_id") == companyId && p.optInt("status") == 1);
        pages.sort(Comparator.comparingInt(p -> p.optInt("order")));
        return pages;
    }

    /** A pages row as the app's Page parser reads it. */
    static JSONObject pageJson(JSONObject row) throws JSONException {
        JSONObject page = new JSONObject();
        for (String key : new String[]{"id", "company_id", "title", "content", "status", "show_in_home", "order",
                "parent_id", "has_content", "id_hash", "pic", "file", "create_date", "url", "relation_id", "relation_type"}) {
            page.put(key, row.opt(key));
        }
        return page;
    }
}
