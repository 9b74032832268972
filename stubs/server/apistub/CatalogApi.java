/*
 * Part of the API server stand-in (see ApiServer): categories, products, options, galleries and uploads.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

final class CatalogApi {

    /** The fields a category's product listing carries (Product.fromJson reads the rest as absent). */
    private static final String[] TILE_FIELDS = {"id", "company_id", "category_id", "name", "type", "order", "status",
            "private", "image_path"};

    private CatalogApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("seed-catalog.json");
        // one address, three request shapes: the gallery tree (ProductCategory, with
        // category_id), ticket departments (Category.fetch, with a token) and the product categories
        // (Category2.fetchCategories, company_id only)
        server.on("catalog/categories", request -> {
            int companyId = request.companyId();
            if (request.has("category_id")) {
                return galleryTree(store, companyId, request.integer("category_id"));
            }
            if (request.has("token")) {
                return new JSONArray(store.where("departments", d -> d.optInt("company_id") == companyId));
            }
            JSONArray roots = new JSONArray();
            for (JSONObject category : children(store, companyId, 0)) {
                JSONObject json = categoryJson(category);
                JSONArray subs = new JSONArray();
                for (JSONObject sub : children(store, companyId, category.getInt("id"))) {
                    subs.put(categoryJson(sub));
                }
                roots.put(json.put("categories", subs).put("products", products(store, category.getInt("id"))));
            }
            return roots;
        });
        // a category's direct sub-categories and products; without category_id the root categories
        server.on("catalog/contents", request -> {
            int companyId = request.companyId();
            int categoryId = request.integer("category_id");
            if (categoryId != 0) {
                category(store, companyId, categoryId);
            }
            JSONArray categories = new JSONArray();
            for (JSONObject sub : children(store, companyId, categoryId)) {
                categories.put(categoryJson(sub));
            }
            return new JSONObject().put("categories", categories).put("products", products(store, categoryId));
        });
        // the path from the root category down to the given one (breadcrumbs, fast order)
        server.on("catalog/path", request -> {
            int companyId = request.companyId();
            java.util.LinkedList<JSONObject> path = new java.util.LinkedList<>();
            for (JSONObject category = category(store, companyId, request.integer("category_id")); category != null;
                    category = store.find("categories", category.optInt("parent_id"))) {
                path.addFirst(categoryJson(category));
            }
            return new JSONArray(path);
        });
        server.on("catalog/product", request -> product(store, request.companyId(), request.integer("product_id")));
        server.on("catalog/media", request -> {
            int companyId = request.companyId();
            int categoryId = request.integer("category_id");
            JSONArray media = new JSONArray();
            for (JSONObject file : store.where("media", m -> m.optInt("company_id") == companyId
                    && m.optInt("gallery_category_id") == categoryId)) {
                media.put(file);
            }
            return media;
        });
        // uploads: the file slot of a product (with the size it is for), an option's file, an option's link
        server.on("upload/file", request -> {
            JSONObject product = product(store, request.companyId(), request.integer("product_id"));
            JSONObject slot = find(product.optJSONArray("files"), request.integer("file_id"));
            if (slot == null) {
                throw new ApiServer.ApiError("This product takes no such file");
            }
            java.io.File file = request.files.get("file");
            String name = file == null ? "" : file.getName().toLowerCase(java.util.Locale.ROOT);
            String extension = name.substring(name.lastIndexOf('.') + 1);
            if (file != null && !slot.optString("format").isEmpty()
                    && !new JSONArray(slot.optString("format")).toString().contains("\"" + extension + "\"")) {
                throw new ApiServer.ApiError("This file type is not accepted here: " + extension);
            }
            JSONObject upload = upload(store, request, product)
                    .put("file_id", slot.getInt("id")).put("width", request.number("width")).put("height", request.number("height"));
            return new JSONObject().put("file_id", slot.getInt("id")).put("file_upload_result", upload);
        });
        server.on("upload/option", request -> {
            JSONObject product = product(store, request.companyId(), request.integer("product_id"));
            JSONObject option = option(product, request.integer("option_id"));
            if (option == null) {
                throw new ApiServer.ApiError("This product has no such option");
            }
            JSONObject upload = upload(store, request, product).put("option_id", option.getInt("id"));
            return new JSONObject().put("option_id", option.getInt("id")).put("file_upload_result", upload);
        });
        server.on("upload/target", request -> {
            request.companyId();
            JSONObject user = request.user();
            store.insert("upload_targets", new JSONObject().put("target", request.str("target"))
                    .put("user_id", user == null ? 0 : user.getInt("id")));
            return true;
        });
        // an order of one product into the user's cart, priced here from the product's data
        server.on("order/submit", request -> {
            JSONObject user = request.requireUser();
            JSONObject product = product(store, request.companyId(), request.integer("product_id"));
            JSONObject company = request.company();
            if (!product.optBoolean("title_disable") && request.str("title").trim().isEmpty()) {
                throw new ApiServer.ApiError("Please enter a title for the order");
            }
            int edition = Math.max(1, request.integer("edition"));
            Priced priced = price(product, company, request, edition);
            JSONObject factor = Orders.addFactor(store, user, product, request.str("title"), priced.count,
                    request.number("width"), request.number("height"), priced.total, priced.options);
            factor.put("edition", edition).put("description", request.str("description"));
            // what the price rests on besides the count, for a count changed in the cart (CartApi)
            JSONObject priceFields = new JSONObject();
            for (String key : request.params.keySet()) {
                if (key.startsWith("options[") || key.equals("width") || key.equals("height")) {
                    priceFields.put(key, request.params.get(key));
                }
            }
            factor.put("price_fields", priceFields);
            JSONObject item = factor.getJSONArray("items").getJSONObject(0).put("description", request.str("description"));
            JSONArray files = new JSONArray();
            JSONArray slots = product.optJSONArray("files");
            for (int i = 0; slots != null && i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                String path = request.str("files[" + slot.getInt("id") + "]");
                if (!path.isEmpty()) {
                    files.put(new JSONObject().put("id", store.nextId("factor_files")).put("company_id", company.getInt("id"))
                            .put("factor_item_id", item.getInt("id")).put("file_name", path)
                            .put("product_filename", slot.optString("name")));
                }
            }
            JSONArray galleries = new JSONArray();
            for (String key : request.params.keySet()) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("galleries\\[(\\d+)\\]\\[(\\d+)\\]").matcher(key);
                JSONObject media = m.matches() ? store.find("media", Integer.parseInt(m.group(2))) : null;
                JSONObject gallery = m.matches() ? find(product.optJSONArray("galleries"), Integer.parseInt(m.group(1))) : null;
                if (media != null && gallery != null) {
                    galleries.put(new JSONObject().put("id", store.nextId("factor_galleries")).put("factor_item_id", item.getInt("id"))
                            .put("gallery_id", media.getInt("id")).put("company_id", company.getInt("id"))
                            .put("product_gallery_id", gallery.getInt("id")).put("gallery_image_path", media.optString("path"))
                            .put("gallery_image_name", media.optString("real_name")).put("product_gallery_name", gallery.optString("name")));
                }
            }
            factor.put("files", files);
            item.put("galleries", galleries);
            return factor;
        });
        // the price of the chosen product and options (the check before resubmitting after a log in)
        server.on("order/price", request -> {
            request.requireUser();
            JSONObject product = product(store, request.companyId(), request.integer("product_id"));
            return price(product, request.company(), request, 1).total;
        });
    }

    /** A file sent to the stand-in, kept in the "uploads" table (the app's UploadedFile shape). */
    private static JSONObject upload(Store store, ApiRequest request, JSONObject product) throws Exception {
        java.io.File file = request.files.get("file");
        if (file == null) {
            throw new ApiServer.ApiError("Please choose a file");
        }
        String realName = file.getName().substring(file.getName().indexOf('-') + 1);
        int dot = realName.lastIndexOf('.');
        JSONObject user = request.user();
        JSONObject upload = new JSONObject()
                .put("product_id", product.getInt("id"))
                .put("user_id", user == null ? 0 : user.getInt("id"))
                .put("type", java.nio.file.Files.probeContentType(file.toPath()))
                .put("tempName", file.getAbsolutePath())
                .put("error", 0)
                .put("size", file.length())
                .put("fileName", file.getName())
                .put("realFileName", realName)
                .put("extension", dot < 0 ? "" : realName.substring(dot + 1))
                .put("path", "uploads/orders/" + file.getName());
        return store.insert("uploads", upload);
    }

    private static JSONObject find(JSONArray rows, int id) {
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.optJSONObject(i) != null && rows.optJSONObject(i).optInt("id") == id) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject option(JSONObject product, int optionId) {
        JSONObject groups = product.optJSONObject("options");
        for (String key : groups == null ? java.util.Collections.<String>emptySet() : groups.keySet()) {
            JSONObject option = find(groups.optJSONArray(key), optionId);
            if (option != null) {
                return option;
            }
        }
        return null;
    }

    /** A priced order line: the count ordered, its total and the options chosen (the factor item's options). */
    static final class Priced {
        int count;
        double total;
        JSONArray options = new JSONArray();
    }

    /**
     * Prices an order the way the app shows it live (Product.calculateTotal, calculatePrice, unitPrice,
     * priceForCount, ProductOption3.calculatePrice, Product.roundPrice), from the request's count,
     * width and height and the options it names: options[id] (price check) or options[id][count] /
     * options[id][value] / options[id][value][i] (order).
     */
    static Priced price(JSONObject product, JSONObject company, ApiRequest request, int parentCount) throws Exception {
        JSONObject counts = product.optJSONArray("counts") == null ? null : product.getJSONArray("counts").optJSONObject(0);
        if (counts == null) {
            throw new ApiServer.ApiError("This product cannot be ordered now");
        }
        int countType = counts.optInt("count_type");
        JSONArray prices = counts.getJSONArray("prices");
        int count = request.integer("count");
        double width = request.number("width");
        double height = request.number("height");
        if (count <= 0) {
            throw new ApiServer.ApiError("Please enter the count");
        }
        if (countType == 2 && find(prices, count) == null) {
            throw new ApiServer.ApiError("This count is not offered");
        }
        double scale = 1;
        JSONArray sizes = product.optJSONArray("sizes");
        for (int i = 0; sizes != null && i < sizes.length(); i++) {
            JSONObject size = sizes.getJSONObject(i);
            if (size.optDouble("width") == width && size.optDouble("height") == height) {
                scale = size.optDouble("price_coefficient", 1);
            }
        }
        if (product.optBoolean("check_order_size")) {
            width = Math.max(product.optDouble("min_width"), width);
            height = Math.max(product.optDouble("min_length"), height);
        }
        double unit = unitPrice(product, width, height, scale);
        double price = 0;
        if (countType == 0) {
            price = parentCount * count * unit * prices.getJSONObject(0).optDouble("price");
        } else if (countType == 2) {
            JSONObject tier = find(prices, count);
            price = tier.optInt("count") * unit * tier.optDouble("price") * parentCount;
        } else if (countType == 1) {
            JSONObject tier = prices.getJSONObject(prices.length() - 1);
            for (int i = 0; i < prices.length(); i++) {
                if (count <= prices.getJSONObject(i).optInt("count")) {
                    tier = prices.getJSONObject(i);
                    break;
                }
            }
            price = unit * count * tier.optDouble("price") * parentCount;
        }
        int boxCount = countType == 2 ? prices.getJSONObject(0).optInt("count") : 1;
        int sheetCount = countType == 2 ? find(prices, count).optInt("count") : count;
        Priced priced = new Priced();
        priced.count = countType == 2 ? sheetCount : count;
        double options = 0;
        JSONObject groups = product.optJSONObject("options");
        for (String key : groups == null ? java.util.Collections.<String>emptySet() : groups.keySet()) {
            JSONArray group = groups.getJSONArray(key);
            for (int i = 0; i < group.length(); i++) {
                JSONObject option = group.getJSONObject(i);
                String name = "options[" + option.getInt("id") + "]";
                int values = 0;
                while (request.params.containsKey(name + "[value][" + values + "]")) {
                    values++;
                }
                boolean chosen = request.params.containsKey(name) || request.params.containsKey(name + "[value]") || values > 0;
                if (!chosen) {
                    continue;
                }
                int multiplier = Math.max(1, request.integer(name + "[count]"));
                double optionPrice = optionPrice(option, price, boxCount, sheetCount, parentCount, width, height,
                        option.optInt("option_group_type") == 8 ? values : 1, multiplier) * multiplier;
                options += optionPrice;
                String value = request.params.containsKey(name) ? request.str(name) : request.str(name + "[value]");
                for (int v = 0; v < values; v++) {
                    value += (v == 0 ? "" : ", ") + request.str(name + "[value][" + v + "]");
                }
                priced.options.put(new JSONObject().put("id", priced.options.length() + 1)
                        .put("product_option_price_id", option.getInt("id")).put("company_id", company.getInt("id"))
                        .put("price", optionPrice).put("option_name", option.optString("option_name"))
                        .put("option_group_name", option.optString("option_group_name"))
                        .put("option_group_type", option.optInt("option_group_type")).put("value", value));
            }
        }
        double total = options + price;
        double step = company.optDouble("setting_round_amount", 0);
        if (step != 0) {
            total = Math.round(total / step) * step;
        }
        priced.total = Math.round(total);
        return priced;
    }

    private static double unitPrice(JSONObject product, double width, double height, double scale) {
        double price = (float) product.optDouble("price");
        if (product.optInt("size_type") == 2) {
            return price;
        } else if (product.optInt("size_type") == 1) {
            if (product.optBoolean("set_base_dimension")) {
                return price * pieces(product, width, height);
            }
            return price * width * height * scale;
        }
        return 0;
    }

    /** How many base sheets an order of this size takes (Product.countPieces and countPiecesBest). */
    private static double pieces(JSONObject product, double width, double height) {
        float baseWidth = (float) product.optDouble("base_width");
        float baseHeight = (float) product.optDouble("base_height");
        if (product.optBoolean("best_lat")) {
            return Math.min(piecesFit(baseWidth, baseHeight, width, height), piecesFit(baseWidth, baseHeight, height, width));
        }
        return Math.min(Math.ceil((float) width / baseWidth) * Math.ceil((float) height / baseHeight),
                Math.ceil(height / baseWidth) * Math.ceil(width / baseHeight));
    }

    private static double piecesFit(float baseWidth, float baseHeight, double width, double height) {
        double w = Math.ceil(width / baseWidth);
        double h = Math.ceil(height / baseHeight);
        double fw = baseWidth * w > width ? (baseWidth * w) % width : 0;
        double fh = baseHeight * h > height ? (baseHeight * h) % height : 0;
        return w * h - (Math.floor(fw / baseHeight) * Math.floor((baseHeight * h) / baseWidth)
                + Math.floor(fh / baseWidth) * Math.floor((baseWidth * w) / baseHeight));
    }

    /** One chosen option's price (ProductOption3.calculatePrice). */
    private static double optionPrice(JSONObject option, double productPrice, int productCount, int purchaseCount,
            int layerCount, double width, double height, int valueCount, int multiplier) {
        JSONArray countPrices = option.optJSONArray("count_prices");
        for (int i = 0; countPrices != null && i < countPrices.length(); i++) {
            if (countPrices.optJSONObject(i).optInt("count") == purchaseCount) {
                return countPrices.optJSONObject(i).optDouble("price");
            }
        }
        double price = option.optDouble("price");
        boolean percent = option.optInt("price_type") == 1;
        double sign = option.optInt("balance") == 1 ? 1 : -1;
        double factor = option.optInt("dependent_size") == 1 ? width * height : 1;
        boolean byCount = option.optInt("dependent_count") == 1;
        boolean byEdition = option.optInt("dependent_edition") == 1;
        if (byCount && byEdition) {
            if (percent) {
                return sign * (purchaseCount / productCount) * productPrice * (price / 100) * multiplier * layerCount * factor;
            }
            if (option.optBoolean("option_has_not_count")) {
                return sign * (price * multiplier * layerCount) * factor;
            }
            return sign * ((purchaseCount / productCount) * price * multiplier * layerCount) * factor;
        }
        double amount = percent ? ((price * valueCount) / 100) * productPrice : price * valueCount;
        if (byEdition) {
            return sign * amount * layerCount;
        }
        if (byCount) {
            return sign * amount * ((double) purchaseCount / (double) productCount);
        }
        return sign * amount;
    }

    static JSONObject category(Store store, int companyId, int id) throws ApiServer.ApiError {
        JSONObject category = store.find("categories", id);
        if (category == null || category.optInt("company_id") != companyId) {
            throw new ApiServer.ApiError("This category was not found");
        }
        return category;
    }

    /** A product of the shop, in the Product.fromJson shape. */
    static JSONObject product(Store store, int companyId, int id) throws ApiServer.ApiError {
        JSONObject product = store.find("products", id);
        if (product == null || product.optInt("company_id") != companyId) {
            throw new ApiServer.ApiError("This product was not found");
        }
        return product;
    }

    private static List<JSONObject> children(Store store, int companyId, int parentId) {
        List<JSONObject> list = store.where("categories", c -> c.optInt("company_id") == companyId
                && c.optInt("parent_id") == parentId && c.optInt("status") == 1);
        list.sort(Comparator.comparingInt(c -> c.optInt("order")));
        return list;
    }

    private static JSONObject categoryJson(JSONObject category) throws JSONException {
        JSONObject json = new JSONObject(category.toString());
        return json.put("product_count", 0);
    }

    /** The products listed in a category (and the tiles of products kept elsewhere, e.g. banners). */
    private static JSONArray products(Store store, int categoryId) throws JSONException {
        List<JSONObject> rows = store.where("products", p -> p.optInt("category_id") == categoryId && categoryId != 0);
        for (JSONObject tile : store.where("category_tiles", t -> t.optInt("category_id") == categoryId)) {
            if (rows.stream().noneMatch(p -> p.optInt("id") == tile.optInt("id"))) {
                rows.add(tile);
            }
        }
        rows.sort(Comparator.comparingInt(p -> p.optInt("order")));
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            list.put(new JSONObject(row, TILE_FIELDS));
        }
        return list;
    }

    /** The gallery category and its sub-categories, nested under "child" (ProductCategory). */
    private static JSONArray galleryTree(Store store, int companyId, int categoryId) throws JSONException {
        JSONObject root = store.find("gallery_categories", categoryId);
        JSONArray tree = new JSONArray();
        if (root != null && root.optInt("company_id") == companyId) {
            tree.put(galleryNode(store, root));
        }
        return tree;
    }

    private static JSONObject galleryNode(Store store, JSONObject category) throws JSONException {
        JSONArray child = new JSONArray();
        List<JSONObject> subs = store.where("gallery_categories", c -> c.optInt("parent_id") == category.optInt("id"));
        subs.sort(Comparator.comparingInt(c -> c.optInt("order")));
        for (JSONObject sub : subs) {
            child.put(galleryNode(store, sub));
        }
        return new JSONObject(category.toString()).put("child", child);
    }
}
