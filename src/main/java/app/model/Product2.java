/*
 * Reads a product record from JSON and sends product requests to the server. Each static request
 * method builds a ContentValues form that starts with company_id and, when a saved user exists,
 * that user's token. It sends the form asynchronously through HttpRequestHelper with an anonymous
 * callback. That callback reads the reply's success flag and hands the caller an ApiResponse. On
 * success its result is a parsed model; otherwise its errors hold the server's message strings or
 * the parse exception's message. fromJson fills the scalar fields and then each nested list, and
 * each list has its own catch so one bad section does not drop the whole product.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.CallbackHelper;
import app.callback.ImageInfo;
import app.callback.ResponseCallback;
import app.network.HttpRequestHelper;
import app.util2.IdParser;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;

public class Product2 extends BaseModel {
    public int id;
    public String name;
    public String unit;
    /**
     * These limits are filled from the fixed_*, max_* and min_* keys in fromJson.
     */
    public double fixedWidth;
    public double fixedLength;
    public double maxWidth;
    public double maxLength;
    public double minWidth;
    public double minLength;
    public int countType;
    public double price;
    public int status;
    public int count;
    public int weight;
    /**
     * The id of the first entry names the files[...] key that addWithFile uses for the file path.
     */
    public List<ProductFileOption> files;
    public List<GalleryCategory> galleries;
    public List<ProductCount> counts;
    public String description;
    public List<OptionGroup> options;
    public int order;
    public int side;
    public int sizeType;
    public double minWidthForPrint;
    public double minHeightForPrint;
    public boolean dpiTolerance;
    public int checkOrderSize;
    /**
     * Also set in the constructor. fromJson may replace it with a parsed list or with an empty
     * list after an error.
     */
    public List<ProductBanner> banners = new ArrayList<>();
    public List<ProductOptionDetail> specialOptions = new ArrayList<>();
    public boolean noFile;

    /**
     * Starts every nested list empty, so a product whose JSON lacks a section still has a list to
     * iterate.
     */
    public Product2() {
        galleries = new ArrayList<>();
        files = new ArrayList<>();
        counts = new ArrayList<>();
        options = new ArrayList<>();
        banners = new ArrayList<>();
        specialOptions = new ArrayList<>();
    }

    /**
     * Posts an order line without a file to ADD_IMAGE and reports a PriceSummary on success.
     * ContentValues keeps one value per key. An option id that appears in several inputs therefore
     * ends with the value from the last loop that writes it, in this order: optionCheckLists,
     * options, selectableOptions, then options2.
     */
    public static void addWithoutFile(int productId, String title, int count, String description, MediaSize size, SparseIntArray optionCheckLists, SparseBooleanArray options, SparseIntArray selectableOptions, int direction, List<OptionItem> options2, Context context, ResponseCallback responseCallback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.ADD_IMAGE;
        // The caller is notified only from onResponse; this object's own onResult does nothing.
        ResponseCallback c = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String response) {
                // Reads success first. If it is true the result becomes a PriceSummary; if false,
                // each string in the message array is added to errors.
                ApiResponse result = new ApiResponse();
                try {
                    JSONObject object = new JSONObject(response);
                    result.success = object.getBoolean("success");
                    if (result.success) {
                        result.result = PriceSummary.fromJson(object.getJSONObject("result"));
                    } else {
                        JSONArray messages = object.getJSONArray("message");
                        int n = messages.length();
                        for (int i = 0; i < n; i++) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception ex) {
                    // Any JSON error, such as a missing success or message key, becomes a failed
                    // response carrying the exception message, so the caller still gets one result
                    // for the reply.
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }
                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) != null) {
            params.put("token", User.getSavedUser(context).token);
        }
        params.put("product_id", productId);
        params.put("title", title);
        // A null description is sent as an empty string instead of being left out.
        params.put("description", description != null ? description : "");
        params.put("count", count);
        // Both sizes are multiplied by 100 before sending, so a width of 0.5 goes out as 50.0.
        params.put("width", size.width * 100.0);
        params.put("height", size.height * 100.0);
        // The gallery entry is added only when sizeType and galleryId are both nonzero. For
        // example, sizeType 3 with galleryId 7 gives the key galleries[3][] with value 7.
        if (size.sizeType != 0 && size.galleryId != 0) {
            params.put(String.format("galleries[%s][]", size.sizeType), size.galleryId);
        }
        params.put("direction", direction);

        // Each sparse array entry becomes options[key]=value; key 4 with value 2 gives
        // options[4]=2. Entries from the boolean array are sent as true or false.
        for (int i = 0; i < optionCheckLists.size(); i++) {
            params.put(String.format("options[%s]", optionCheckLists.keyAt(i)), optionCheckLists.valueAt(i));
        }
        for (int i = 0; i < options.size(); i++) {
            params.put(String.format("options[%s]", options.keyAt(i)), options.valueAt(i));
        }
        for (int i = 0; i < selectableOptions.size(); i++) {
            params.put(String.format("options[%s]", selectableOptions.keyAt(i)), selectableOptions.valueAt(i));
        }

        // Values here are sent as strings through String.valueOf, unlike the numeric values put by
        // the loops above.
        for (int i = 0; i < options2.size(); i++) {
            OptionItem option = options2.get(i);
            // position 8 holds a list of values, sent as one entry per value
            if (option.getPosition() == 8) {
                // The value is cast to a List. Element k gets the key options[id][id+k], so
                // optionId 12 with two values gives options[12][12] and options[12][13].
                List<Object> values = (List<Object>) option.getValue();
                for (int k = 0; k < values.size(); k++) {
                    params.put(String.format("options[%s][%s]", option.getOptionId(), option.getOptionId() + k), String.valueOf(values.get(k)));
                }
            } else {
                params.put(String.format("options[%s]", option.getOptionId()), String.valueOf(option.getValue()));
            }
        }
        // Returns before the server answers; the result reaches responseCallback later through c.
        httpRequestHelper.postAsync(c, url, params, false);
    }

    /**
     * Asks FETCH_PRODUCT for one product by id. Here product_id is put as a string, while the add
     * methods put it as an int.
     */
    public static void fetchProduct(int productId, Context context, final ResponseCallback responseCallback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.FETCH_PRODUCT;
        ResponseCallback c = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse result = new ApiResponse();
                try {
                    JSONObject object = new JSONObject(response);
                    result.success = object.getBoolean("success");
                    if (result.success) {
                        // fromJson catches its own errors and can return null, so success may be
                        // true with a null result.
                        result.result = Product2.fromJson(object.getJSONObject("result"));
                    } else {
                        JSONArray messages = object.getJSONArray("message");
                        int n = messages.length();
                        for (int i = 0; i < n; i++) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception ex) {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }
                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        params.put("product_id", String.valueOf(productId));
        User user = User.getSavedUser(context);
        if (user != null) {
            params.put("token", user.token);
        }
        httpRequestHelper.postAsync(c, url, params, false);
    }

    /**
     * Builds the same request as fetchProduct but sends it to FETCH_GALLERIES. On success the
     * result array is parsed into a list of GalleryCategory.
     */
    public static void fetchGalleries(int productId, Context context, final ResponseCallback responseCallback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.FETCH_GALLERIES;
        ResponseCallback c = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse result = new ApiResponse();
                try {
                    JSONObject object = new JSONObject(response);
                    result.success = object.getBoolean("success");
                    if (result.success) {
                        result.result = GalleryCategory.fromJsonArray(object.getJSONArray("result"));
                    } else {
                        JSONArray messages = object.getJSONArray("message");
                        int n = messages.length();
                        for (int i = 0; i < n; i++) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception ex) {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }
                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        params.put("product_id", String.valueOf(productId));
        User user = User.getSavedUser(context);
        if (user != null) {
            params.put("token", user.token);
        }
        httpRequestHelper.postAsync(c, url, params, false);
    }

    /**
     * Scalar fields are read through IdParser, and any exception that escapes the outer try
     * returns null rather than a partial product. Each nested section is optional, so a missing
     * key keeps the empty list made by the constructor.
     */
    public static Product2 fromJson(JSONObject object) {
        try {
            Product2 product2 = new Product2();
            product2.name = IdParser.optString(object, "name");
            product2.description = IdParser.optString(object, "description");
            product2.id = IdParser.optInt(object, "id");
            product2.minLength = IdParser.optDouble(object, "min_length");
            product2.maxLength = IdParser.optDouble(object, "max_length");
            product2.minWidth = IdParser.optDouble(object, "min_width");
            product2.maxWidth = IdParser.optDouble(object, "max_width");
            product2.fixedLength = IdParser.optDouble(object, "fixed_length");
            product2.fixedWidth = IdParser.optDouble(object, "fixed_width");
            product2.count = IdParser.optInt(object, "count");
            product2.unit = IdParser.optString(object, "unit");
            product2.countType = IdParser.optInt(object, "count_type");
            product2.weight = IdParser.optInt(object, "weight");
            product2.price = IdParser.optDouble(object, "price");
            product2.status = IdParser.optInt(object, "status");
            product2.order = IdParser.optInt(object, "order");
            product2.side = IdParser.optInt(object, "side");
            product2.dpiTolerance = IdParser.optBoolean(object, "dpi_tolerance");
            product2.sizeType = IdParser.optInt(object, "size_type");
            // The two print minimums are read as ints and widened into the double fields.
            product2.minWidthForPrint = IdParser.optInt(object, "min_width_for_print");
            product2.minHeightForPrint = IdParser.optInt(object, "min_height_for_print");
            product2.checkOrderSize = IdParser.optInt(object, "check_order_size");
            product2.noFile = IdParser.optBoolean(object, "no_file");

            // If the files section fails to parse, the field becomes an empty list instead of
            // failing the whole product.
            if (object.has("files")) {
                try {
                    product2.files = ProductFileOption.fromJsonArray(object.getJSONArray("files"));
                } catch (Exception ex2) {
                    product2.files = new ArrayList<>();
                }
            }

            if (object.has("galleries")) {
                try {
                    product2.galleries = GalleryCategory.fromJsonArray(object.getJSONArray("galleries"));
                } catch (Exception ex2) {
                    product2.galleries = new ArrayList<>();
                }
            }

            // If the counts section fails, the error is ignored and the constructor's empty list
            // stays.
            if (object.has("counts")) {
                try {
                    product2.counts = ProductCount.listFromJson(object.getJSONArray("counts"));
                } catch (Exception ex2) {
                }
            }

            // banners is a JSON object whose values each hold a banners array, parsed with
            // ProductBanner.listFromJson. On any error the field is reset to an empty list.
            if (object.has("banners")) {
                try {
                    JSONObject bannerObjects = object.getJSONObject("banners");
                    Iterator<String> iterator = bannerObjects.keys();
                    List<ProductBanner> productBanners;
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject bannerObject = bannerObjects.getJSONObject(key);
                        productBanners = ProductBanner.listFromJson(bannerObject.getJSONArray("banners"));
                        product2.banners = productBanners;
                    }
                } catch (Exception ignored) {
                    product2.banners = new ArrayList<>();
                }
            }

            // special_options has two levels of objects: each outer key holds an object whose
            // values are single option details. Details that parse to null are skipped. Any error
            // throws away the details gathered so far, because the field is reset to an empty
            // list.
            if (object.has("special_options")) {
                try {
                    JSONObject specialOptions = object.getJSONObject("special_options");
                    Iterator<String> iterator = specialOptions.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject option = specialOptions.getJSONObject(key);
                        Iterator<String> specialOptionIterator = option.keys();
                        while (specialOptionIterator.hasNext()) {
                            ProductOptionDetail optionDetail = ProductOptionDetail.fromJson(option.getJSONObject(specialOptionIterator.next()));
                            if (optionDetail != null) {
                                product2.specialOptions.add(optionDetail);
                            }
                        }
                    }
                } catch (Exception ignored) {
                    product2.specialOptions = new ArrayList<>();
                }
            }
            // options maps each key to an array of option rows. The first row supplies the group's
            // own fields, and the whole array becomes that group's options list. The field is
            // replaced with a new list before the loop and is not reset in the catch, so an error
            // stops the loop but keeps the groups already added.
            if (object.has("options")) {
                try {
                    JSONObject optionObject = object.getJSONObject("options");
                    product2.options = new ArrayList<>();
                    Iterator<String> iterator = optionObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONArray productOptionsObject = optionObject.getJSONArray(key);
                        // An empty array throws here, which ends the loop at this key.
                        OptionGroup option = OptionGroup.fromJson(productOptionsObject.getJSONObject(0));
                        if (option != null) {
                            // Groups that OptionGroup.fromJson returns as null are left out, and
                            // their rows are not parsed.
                            option.options = ProductOption3.listFromJson(productOptionsObject);
                            product2.options.add(option);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            return product2;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Sends the same form as addWithoutFile to ADD_WITH_FILE, plus a files entry taken from
     * product, and parses a successful reply as an Order. productId is sent as given; product is
     * used only for its file option list.
     */
    public static void addWithFile(int productId, Product2 product, String filePath, String title, int count, String description, MediaSize mediaSize, SparseIntArray optionCheckLists, SparseBooleanArray options, SparseIntArray selectableOptions, int direction, List<OptionItem> options2, Context context, ResponseCallback responseCallback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.ADD_WITH_FILE;
        ResponseCallback c = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse result = new ApiResponse();
                try {
                    JSONObject object = new JSONObject(response);
                    result.success = object.getBoolean("success");
                    if (result.success) {
                        result.result = Order.fromJson(object.getJSONObject("result"));
                    } else {
                        JSONArray messages = object.getJSONArray("message");
                        int n = messages.length();
                        for (int i = 0; i < n; i++) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception ex) {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }
                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) != null) {
            params.put("token", User.getSavedUser(context).token);
        }
        params.put("product_id", productId);
        params.put("title", title);
        params.put("description", description != null ? description : "");
        params.put("count", count);
        params.put("width", mediaSize.width * 100.0);
        params.put("height", mediaSize.height * 100.0);
        params.put("direction", direction);
        // The path is sent only when it is non-null and the product has at least one file option.
        // It goes under the first option's id, so id 5 gives the key files[5].
        if (filePath != null) {
            if (product.files != null && product.files.size() > 0) {
                params.put(String.format("files[%s]", product.files.get(0).id), filePath);
            }
        }

        // As in addWithoutFile, this is sent only when both sizeType and galleryId are nonzero.
        if (mediaSize.sizeType != 0 && mediaSize.galleryId != 0) {
            params.put(String.format("galleries[%s][]", mediaSize.sizeType), mediaSize.galleryId);
        }
        // As in addWithoutFile, later loops replace earlier values written for the same option id.
        for (int i = 0; i < optionCheckLists.size(); i++) {
            params.put(String.format("options[%s]", optionCheckLists.keyAt(i)), optionCheckLists.valueAt(i));
        }

        for (int i = 0; i < options.size(); i++) {
            params.put(String.format("options[%s]", options.keyAt(i)), options.valueAt(i));
        }

        for (int i = 0; i < selectableOptions.size(); i++) {
            params.put(String.format("options[%s]", selectableOptions.keyAt(i)), selectableOptions.valueAt(i));
        }

        for (int i = 0; i < options2.size(); i++) {
            OptionItem option = options2.get(i);
            // position 8 holds a list of values, sent as one entry per value
            if (option.getPosition() == 8) {
                // Each list element gets the key options[id][id+k], one entry per value.
                List<Object> values = (List<Object>) option.getValue();
                for (int k = 0; k < values.size(); k++) {
                    params.put(String.format("options[%s][%s]", option.getOptionId(), option.getOptionId() + k), String.valueOf(values.get(k)));
                }
            } else {
                params.put(String.format("options[%s]", option.getOptionId()), String.valueOf(option.getValue()));
            }
        }
        httpRequestHelper.postAsync(c, url, params, false);
    }

    /**
     * Uploads the image file named in imageInfo together with the form to FETCH_PRICE, and parses
     * a successful reply as an ImageSpec.
     */
    public static void fetchPrice(int productId, ImageInfo imageInfo, Context context, final ResponseCallback responseCallback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.FETCH_PRICE;
        ResponseCallback c = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse result = new ApiResponse();
                try {
                    JSONObject object = new JSONObject(response);
                    result.success = object.getBoolean("success");
                    if (result.success) {
                        result.result = ImageSpec.fromJson(object.getJSONObject("result"));
                    } else {
                        JSONArray messages = object.getJSONArray("message");
                        int n = messages.length();
                        for (int i = 0; i < n; i++) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception ex) {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }
                responseCallback.onResult(result);
            }
        };

        ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        params.put("product_id", String.valueOf(productId));
        User user = User.getSavedUser(context);
        if (user != null) {
            params.put("token", user.token);
        }
        // Uses uploadAsync instead of postAsync so the file goes with the fields. imageInfo must
        // be non-null, since its fileName and file are read here.
        httpRequestHelper.uploadAsync(c, url, imageInfo.fileName, imageInfo.file, params);
    }
}
