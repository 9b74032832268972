/*
 * Part of the API server stand-in (see ApiServer): banner products (the order wizard): the product
 * with its galleries, rolls and special options, the design upload measured from the image, the
 * price of a banner, and adding it to the cart.
 */
package apistub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;

final class BannerApi {

    private BannerApi() {
    }

    static void register(ApiServer server) {
        Store store = server.store;
        store.load("seed-banner.json");
        server.on("catalog/banner", request -> productJson(product(store, request)));
        server.on("catalog/galleries", request -> product(store, request).getJSONArray("galleries"));
        server.on("order/banner-price", request -> upload(store, request, product(store, request)));
        server.on("order/banner-add", request -> price(store, request, product(store, request)).summary());
        server.on("order/banner-add-file", request -> {
            JSONObject user = request.requireUser();
            JSONObject product = product(store, request);
            Price price = price(store, request, product);
            JSONObject factor = Orders.addFactor(store, user, cartProduct(product), request.str("title"),
                    price.count, price.width * 100, price.height * 100, price.total, price.lines);
            JSONObject item = factor.getJSONArray("items").getJSONObject(0);
            item.put("description", request.str("description")).put("galleries", price.galleries);
            factor.put("files", files(store, request, product, factor.getInt("id")));
            return factor;
        });
    }

    /** The shop's banner product named by product_id. */
    static JSONObject product(Store store, ApiRequest request) throws ApiServer.ApiError {
        int companyId = request.companyId();
        JSONObject product = store.find("banner_products", request.integer("product_id"));
        if (product == null || product.optInt("company_id") != companyId) {
            throw new ApiServer.ApiError("This product was not found");
        }
        return product;
    }

    /** The product as the app reads it (Product2), without the keys only this server uses. */
    private static JSONObject productJson(JSONObject product) throws JSONException {
        JSONObject json = new JSONObject(product.toString());
        json.remove("company_id");
        json.remove("deposit_percent");
        json.remove("dpi_resolution");
        return json;
    }

    /** The product a cart line carries (the app's Product shape). */
    private static JSONObject cartProduct(JSONObject product) throws JSONException {
        return new JSONObject()
                .put("id", product.getInt("id"))
                .put("company_id", product.getInt("company_id"))
                .put("name", product.getString("name"))
                .put("type", product.optInt("type"))
                .put("unit", product.optString("unit"))
                .put("status", product.optInt("status"))
                .put("deposit_percent", product.optDouble("deposit_percent", 0))
                .put("counts", product.getJSONArray("counts"));
    }

    /**
     * A design file for the product: kept, and measured when it is an image (pixels at the
     * product's resolution); the answer names it (target) for the order that follows.
     */
    private static JSONObject upload(Store store, ApiRequest request, JSONObject product) throws Exception {
        File file = request.files.get("file");
        if (file == null) {
            throw new ApiServer.ApiError("Please choose a file");
        }
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        JSONArray formats = new JSONArray(product.getJSONArray("files").getJSONObject(0).getString("format"));
        if (!formats.toString().contains("\"" + extension + "\"")) {
            file.delete();
            throw new ApiServer.ApiError("Files of type ." + extension + " are not accepted");
        }
        JSONObject upload = store.insert("banner_uploads", new JSONObject()
                .put("product_id", product.getInt("id"))
                .put("path", file.getAbsolutePath()));
        String target = "banner/" + upload.getInt("id") + "/" + name.substring(name.indexOf('-') + 1);
        upload.put("target", target);
        JSONObject answer = new JSONObject().put("target", target)
                .put("jpg", extension.equals("jpg") || extension.equals("jpeg"));
        BufferedImage image = ImageIO.read(file);
        if (image != null) {
            double cmPerPixel = 2.54 / product.getDouble("dpi_resolution");
            answer.put("dimensions", new JSONObject()
                    .put("width", Math.round(image.getWidth() * cmPerPixel * 10) / 10.0)
                    .put("height", Math.round(image.getHeight() * cmPerPixel * 10) / 10.0));
        }
        return answer;
    }

    /** The product's file slot filled with an uploaded design (files[id] = target). */
    private static JSONArray files(Store store, ApiRequest request, JSONObject product, int factorId) throws Exception {
        JSONArray files = new JSONArray();
        JSONObject slot = product.getJSONArray("files").getJSONObject(0);
        String key = "files[" + slot.getInt("id") + "]";
        if (request.has(key)) {
            JSONObject upload = null;
            for (JSONObject row : store.where("banner_uploads", u -> u.optString("target").equals(request.str(key)))) {
                upload = row;
            }
            if (upload == null) {
                throw new ApiServer.ApiError("The design file was not found, please upload it again");
            }
            upload.put("factor_id", factorId);
            files.put(new JSONObject().put("id", upload.getInt("id")).put("company_id", product.getInt("company_id"))
                    .put("factor_item_id", factorId).put("file_name", upload.getString("target"))
                    .put("product_filename", slot.getString("name")));
        }
        return files;
    }

    /** The price of one banner order and its priced lines. */
    static final class Price {
        double width, height, print, useless, lifa, white, punch, options, total, deposit;
        int count;
        JSONArray lines = new JSONArray();
        JSONArray galleries = new JSONArray();

        JSONObject summary() throws JSONException {
            double pure = print + useless + lifa + white + punch + options;
            boolean hasDeposit = deposit > 0 && deposit < 100;
            return new JSONObject()
                    .put("print_price", print)
                    .put("useless_price", useless)
                    .put("lifa_total_price", lifa)
                    .put("white_total_price", white)
                    .put("punch_total_price", punch)
                    .put("order_option_price", options)
                    .put("order_price", print + useless)
                    .put("pure_amount", pure)
                    .put("has_deposit", hasDeposit)
                    .put("product_deposit", (int) deposit)
                    .put("payment_amount", hasDeposit ? Math.round(pure * deposit / 100) : pure);
        }
    }

    /**
     * Prices the banner from the product's data: it is printed on the narrowest roll that takes
     * its shorter side; print per square metre, the unused roll width as waste; lifa per metre of
     * each chosen side, white margin per square metre (value in cm), punch per eyelet, other
     * options by their price (per square metre when size-dependent); all times the count.
     */
    static Price price(Store store, ApiRequest request, JSONObject product) throws Exception {
        Price price = new Price();
        price.count = request.integer("count");
        price.width = request.number("width") / 100;
        price.height = request.number("height") / 100;
        if (request.str("title").trim().isEmpty()) {
            throw new ApiServer.ApiError("Please enter a title for the order");
        }
        if (price.count < 1) {
            throw new ApiServer.ApiError("Please enter the number of banners");
        }
        double shorter = Math.min(price.width, price.height), longer = Math.max(price.width, price.height);
        if (shorter * 100 < product.optDouble("min_width") || longer * 100 > product.optDouble("max_length")) {
            throw new ApiServer.ApiError(String.format(Locale.ROOT, "Banners are made from %.1f to %.1f m",
                    product.optDouble("min_width") / 100, product.optDouble("max_length") / 100));
        }
        JSONObject roll = null;
        for (Iterator<String> groups = product.getJSONObject("banners").keys(); groups.hasNext(); ) {
            JSONArray rolls = product.getJSONObject("banners").getJSONObject(groups.next()).getJSONArray("banners");
            for (int i = 0; i < rolls.length(); i++) {
                JSONObject candidate = rolls.getJSONObject(i);
                if (candidate.getDouble("banner_width") >= shorter * 100
                        && (roll == null || candidate.getDouble("banner_width") < roll.getDouble("banner_width"))) {
                    roll = candidate;
                }
            }
        }
        if (roll == null) {
            throw new ApiServer.ApiError("The banner is wider than the widest roll");
        }
        double area = price.width * price.height;
        price.print = Math.round(area * roll.getDouble("print_price") * price.count);
        price.useless = Math.round((roll.getDouble("banner_width") / 100 - shorter) * longer * roll.getDouble("useless_price") * price.count);
        price.deposit = product.optDouble("deposit_percent");

        JSONObject special = product.getJSONObject("special_options");
        for (Iterator<String> groups = special.keys(); groups.hasNext(); ) {
            JSONObject group = special.getJSONObject(groups.next());
            for (Iterator<String> ids = group.keys(); ids.hasNext(); ) {
                JSONObject option = group.getJSONObject(ids.next());
                String key = "options[" + option.getInt("id") + "]";
                if (!request.has(key) || request.str(key).equals("false") || request.str(key).equals("0")) {
                    continue;
                }
                String side = option.getString("option_key");
                double length = side.equals("top") || side.equals("bottom") ? price.width : price.height;
                double value = request.str(key).equals("true") ? 1 : request.number(key);
                double amount;
                switch (option.getString("option_group_key")) {
                    case "key_banner_lifa":
                        amount = Math.round(length * option.getDouble("price") * price.count);
                        price.lifa += amount;
                        break;
                    case "key_banner_white":
                        amount = Math.round(length * value / 100 * option.getDouble("price") * price.count);
                        price.white += amount;
                        break;
                    default:
                        amount = Math.round(value * option.getDouble("price") * price.count);
                        price.punch += amount;
                        break;
                }
                price.lines.put(line(option.getInt("id"), option.getString("option_group_name"), option.getString("option_name"),
                        request.str(key), amount));
            }
        }
        boolean lifa = price.lifa > 0, white = price.white > 0;
        if (lifa && white) {
            throw new ApiServer.ApiError("Lifa and white margin cannot be ordered together");
        }

        JSONObject options = product.getJSONObject("options");
        for (Iterator<String> groups = options.keys(); groups.hasNext(); ) {
            JSONArray group = options.getJSONArray(groups.next());
            boolean chosen = false;
            for (int i = 0; i < group.length(); i++) {
                JSONObject option = group.getJSONObject(i);
                String key = "options[" + option.getInt("id") + "]";
                if (!request.has(key) || request.str(key).equals("false")) {
                    continue;
                }
                chosen = true;
                double amount = option.getDouble("price") * (option.optInt("dependent_size") == 1 ? area : 1)
                        * (option.optInt("dependent_count") == 1 ? price.count : 1);
                amount = Math.round(amount);
                price.options += amount;
                price.lines.put(line(option.getInt("id"), option.getString("option_group_name"), option.getString("option_name"),
                        request.str(key), amount));
            }
            if (!chosen && group.getJSONObject(0).optBoolean("option_group_require")) {
                throw new ApiServer.ApiError("Please choose the " + group.getJSONObject(0).getString("option_group_name"));
            }
        }

        for (String key : request.params.keySet()) {
            if (key.startsWith("galleries[")) {
                price.galleries.put(gallery(product, Integer.parseInt(key.substring(10, key.indexOf(']'))), request.integer(key)));
            }
        }
        price.total = price.print + price.useless + price.lifa + price.white + price.punch + price.options;
        return price;
    }

    /** A chosen gallery design (FactorGalleryImage), checked against the product's galleries. */
    private static JSONObject gallery(JSONObject product, int categoryId, int designId) throws Exception {
        JSONArray categories = product.getJSONArray("galleries");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray designs = category.getJSONArray("galleries");
            for (int k = 0; category.getInt("id") == categoryId && k < designs.length(); k++) {
                JSONObject design = designs.getJSONObject(k);
                if (design.getInt("id") == designId) {
                    return new JSONObject().put("gallery_id", designId).put("company_id", product.getInt("company_id"))
                            .put("product_gallery_id", categoryId).put("product_gallery_name", category.getString("name"))
                            .put("gallery_image_path", design.getString("path")).put("gallery_image_name", design.getString("real_name"));
                }
            }
        }
        throw new ApiServer.ApiError("This design is not in the product's galleries");
    }

    /** One priced option of a cart line (FactorItemOption). */
    private static JSONObject line(int id, String group, String name, String value, double price) throws JSONException {
        return new JSONObject().put("product_option_price_id", id).put("option_group_name", group)
                .put("option_name", name).put("value", value).put("price", price);
    }
}
