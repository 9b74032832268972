/*
 * Part of the API server stand-in (see ApiServer): the shop's pages by kind (articles, news,
 * templates), one page by id, and the dynamic price lists (a shop's groups and the products of one).
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

final class PageApi {

    private PageApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("seed-page.json");
        // the app's lists (e2): articles (type 2 in the table "pages", see ShopApi.pages) on
        // content/pages, news (3) on content/root-pages, templates (4) on content/home-pages
        server.on("content/pages", request -> pages(store, request.companyId(), 2));
        server.on("content/root-pages", request -> pages(store, request.companyId(), 3));
        server.on("content/home-pages", request -> pages(store, request.companyId(), 4));
        server.on("content/page", request -> {
            for (JSONObject page : ShopApi.pages(store, request.companyId())) {
                if (page.optInt("id") == request.integer("id")) {
                    return ShopApi.pageJson(page);
                }
            }
            throw new ApiServer.ApiError("This page was not found");
        });
        // the shop's price-list groups (ProductOption2), published ones in their order
        server.on("catalog/price-lists", request -> {
            int companyId = request.companyId();
            List<JSONObject> lists = store.where("price_lists", l -> l.optInt("company_id") == companyId && l.optInt("status") == 1);
            lists.sort(Comparator.comparingInt(l -> l.optInt("order")));
            return new JSONArray(lists);
        });
        // one group's products with their prices (Product3), named from the catalogue
        server.on("catalog/products", request -> {
            JSONObject list = store.find("price_lists", request.integer("id"));
            if (list == null || list.optInt("company_id") != request.companyId() || list.optInt("status") != 1) {
                throw new ApiServer.ApiError("This price list was not found");
            }
            List<JSONObject> rows = store.where("price_list_items", i -> i.optInt("price_list_id") == list.optInt("id"));
            rows.sort(Comparator.comparingInt(i -> i.optInt("order")));
            JSONArray items = new JSONArray();
            for (JSONObject row : rows) {
                items.put(item(store, row));
            }
            return new JSONObject().put("data", new JSONObject().put("items", items));
        });
    }

    /** The shop's published pages of one kind, as the app's Page parser reads them. */
    private static JSONArray pages(Store store, int companyId, int type) throws JSONException {
        JSONArray pages = new JSONArray();
        for (JSONObject page : ShopApi.pages(store, companyId)) {
            if (page.optInt("type", 1) == type) {
                pages.put(ShopApi.pageJson(page));
            }
        }
        return pages;
    }

    /**
     * A price-list row with its product: name, category, the category's ancestors ("pedigree": a
     * JSON text whose "parent" is a JSON-array text of {id, name}) and its kind (2: a banner product).
     */
    private static JSONObject item(Store store, JSONObject row) throws JSONException {
        JSONObject product = store.find("products", row.optInt("product_id"));
        int type = 1;
        if (product == null) {
            product = store.find("banner_products", row.optInt("product_id"));
            type = 2;
        }
        JSONObject category = store.find("categories", product.optInt("category_id"));
        LinkedList<JSONObject> parents = new LinkedList<>();
        for (JSONObject c = category == null ? null : store.find("categories", category.optInt("parent_id")); c != null;
                c = store.find("categories", c.optInt("parent_id"))) {
            parents.addFirst(new JSONObject().put("id", c.optInt("id")).put("name", c.optString("name")));
        }
        return new JSONObject()
                .put("product_id", product.optInt("id"))
                .put("category_id", product.optInt("category_id"))
                .put("name", product.optString("name"))
                .put("category_name", category == null ? "" : category.optString("name"))
                .put("pedigree", new JSONObject().put("parent", new JSONArray(parents).toString()).toString())
                .put("product_type", type)
                .put("count", row.optString("count"))
                .put("size", row.optString("size"))
                .put("price", row.optDouble("price"))
                .put("delivery_time", row.optInt("delivery_time"))
                .put("sample_link", row.optString("sample_link"));
    }
}
