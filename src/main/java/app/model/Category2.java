/*
 * Category2 holds one catalog category read from server JSON, which may carry nested subcategories
 * and products, and offers three static calls that fetch category data for the current company.
 * Each fetch creates an HttpRequestHelper and wraps the caller's callback in an inner
 * ResponseCallback whose onResponse parses the raw reply into an ApiResponse. It then posts the
 * form values asynchronously. On a reply, a true "success" fills response.result; otherwise the
 * strings under "message", or the exception text if parsing fails, go into response.errors.
 * fromJson and fromJsonArray call each other, so the category tree is built as deep as the JSON
 * nests.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.network.HttpRequestHelper;
import app.util2.IdParser;

public class Category2 extends BaseModel {
    public int id;
    public int companyId;
    public int productTypeId;
    public int parentId;
    public String name;
    public int order;
    public String imagePath;
    public String description;
    public String quickOrderName;
    public int status;
    public int productCount;
    public boolean showTable;
    public int pedigree;

    /**
     * Child categories parsed recursively; null when the JSON lacks a "categories" array or
     * reading it throws, not an empty list.
     */
    public List<Category2> categories;
    /**
     * Products of this category; null under the same conditions as categories.
     */
    public List<Product> products;

    /**
     * Posts to the contents endpoint, and on success the result is a two-element List<Object>
     * whose element 0 is the List<Category2> and element 1 the List<Product>, so callers must cast
     * each by position.
     */
    public static void fetchContents(final int categoryId, Context context,
            final ResponseCallback callback) {

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.contentsUrl;
        // Left empty because the parsed response is passed to the outer callback instead of this
        // one.
        ResponseCallback c = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onResponse(String res) {
                ApiResponse response = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    response.success = jsonObject.getBoolean("success");
                    if (response.success) {
                        jsonObject = jsonObject.getJSONObject("result");

                        // Starting from empty lists means a result without a "categories" or
                        // "products" key still yields a list; a present but unreadable array can
                        // instead come back as null from fromJsonArray.
                        List<Product> products = new ArrayList<>();
                        List<Category2> categories = new ArrayList<>();

                        if (jsonObject.has("categories"))
                            categories = Category2.fromJsonArray(jsonObject.getJSONArray("categories"));
                        if (jsonObject.has("products"))
                            products = Product.listFromJson(jsonObject.getJSONArray("products"));

                        // The result holds the category list first, then the product list.
                        List<Object> listList = new ArrayList<>();
                        listList.add(categories);
                        listList.add(products);

                        response.result = listList;
                    } else {
                        // On failure the server's messages are read as an array of strings; if
                        // "message" is missing or not an array, getJSONArray throws and the catch
                        // below records that exception's message instead.
                        JSONArray errorsJsonArray = jsonObject.getJSONArray("message");
                        int size = errorsJsonArray.length();
                        for (int i = 0; i < size; i++) {
                            String e = errorsJsonArray.getString(i);
                            response.errors.add(e);
                        }
                    }

                } catch (Exception e) {
                    // Malformed JSON, a missing "success" or a missing "result" all end here, so
                    // the caller gets success false rather than an exception.
                    response.success = false;
                    response.errors.add(e.getMessage());
                }

                // Runs once per reply on both the success and failure paths, so the caller always
                // gets exactly one result for each response.
                callback.onResult(response);
            }

            @Override
            public void onCode(Integer urlConnectionType) {
                // Connection codes are handed to the shared helper together with this inner
                // callback, not the caller's one.
                CallbackHelper.handleCode(this, urlConnectionType);
            }
        };

        ContentValues contentValues = new ContentValues();
        // The company id goes with every request, so results are scoped to the current company.
        contentValues.put("company_id", Company.getCompanyId(context));
        // Zero means no category filter: for categoryId 7 the form carries "category_id"="7",
        // while for 0 the key is left out entirely.
        if (categoryId != 0) {
            contentValues.put("category_id", String.valueOf(categoryId));
        }

        httpRequestHelper.postAsync(c, url, contentValues, false);
    }

    /**
     * Posts only the company id to the categories endpoint; on success the "result" array is
     * parsed into a List<Category2>, which can be null if fromJsonArray hits an element that is
     * not an object.
     */
    public static void fetchCategories(Context context, final ResponseCallback callback) {

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.categoriesUrl;
        ResponseCallback c = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onResponse(String res) {
                ApiResponse response = new ApiResponse();

                try {

                    JSONObject object = new JSONObject(res);

                    response.success = object.getBoolean("success");
                    if (response.success) {
                        JSONArray result = object.getJSONArray("result");
                        response.result = Category2.fromJsonArray(result);
                    } else {
                        JSONArray errorsJsonArray = object.getJSONArray("message");
                        int size = errorsJsonArray.length();
                        for (int i = 0; i < size; i++) {
                            String e = errorsJsonArray.getString(i);
                            response.errors.add(e);
                        }
                    }

                } catch (Exception e) {
                    response.success = false;
                    response.errors.add(e.getMessage());
                }

                callback.onResult(response);
            }

            @Override
            public void onCode(Integer urlConnectionType) {
                CallbackHelper.handleCode(this, urlConnectionType);
            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));

        httpRequestHelper.postAsync(c, url, contentValues, false);
    }

    /**
     * Unlike fetchContents, this always sends category_id, even when categoryId is 0, and expects
     * a plain array of categories as the result.
     */
    public static void fetchSubcategories(final int categoryId, Context context, final ResponseCallback callback) {

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.subcategoriesUrl;
        ResponseCallback c = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onResponse(String res) {
                ApiResponse response = new ApiResponse();

                try {

                    JSONObject object = new JSONObject(res);

                    response.success = object.getBoolean("success");
                    if (response.success) {
                        JSONArray result = object.getJSONArray("result");
                        response.result = Category2.fromJsonArray(result);
                    } else {
                        JSONArray errorsJsonArray = object.getJSONArray("message");
                        int size = errorsJsonArray.length();
                        for (int i = 0; i < size; i++) {
                            String e = errorsJsonArray.getString(i);
                            response.errors.add(e);
                        }
                    }

                } catch (Exception e) {
                    response.success = false;
                    response.errors.add(e.getMessage());
                }

                callback.onResult(response);
            }

            @Override
            public void onCode(Integer urlConnectionType) {
                CallbackHelper.handleCode(this, urlConnectionType);
            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        contentValues.put("category_id", String.valueOf(categoryId));

        httpRequestHelper.postAsync(c, url, contentValues, false);
    }

    /**
     * Missing scalar fields are read through IdParser, so absent keys do not abort the parse; the
     * outer catch returns null for the whole category, and the inner catches let the nested arrays
     * fail on their own without dropping the scalar fields.
     */
    public static Category2 fromJson(JSONObject jo) {
        try {
            Category2 category2 = new Category2();
            category2.id = IdParser.optInt(jo, "id");
            category2.companyId = IdParser.optInt(jo, "company_id");
            category2.productTypeId = IdParser.optInt(jo, "product_type_id");
            category2.parentId = IdParser.optInt(jo, "parent_id");
            category2.name = IdParser.optString(jo, "name");
            category2.order = IdParser.optInt(jo, "order");
            category2.imagePath = IdParser.optString(jo, "image_path");
            category2.description = IdParser.optString(jo, "description");
            category2.quickOrderName = IdParser.optString(jo, "quick_order_name");
            category2.status = IdParser.optInt(jo, "status");
            category2.productCount = IdParser.optInt(jo, "product_count");
            category2.showTable = IdParser.optBoolean(jo, "show_table");
            category2.pedigree = IdParser.optInt(jo, "pedigree");

            try {
                // Recursing through fromJsonArray builds the subtree, and each nested category
                // repeats this step for its own children.
                category2.categories = fromJsonArray(jo.getJSONArray("categories"));
            } catch (Exception e) {
                category2.categories = null;
            }

            try {
                category2.products = Product.listFromJson(jo.getJSONArray("products"));
            } catch (Exception e) {
                category2.products = null;
            }

            return category2;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds a list of categories, leaving out any element for which fromJson returns null; if
     * reading any element as an object throws, the whole list is lost and null is returned, so
     * [obj, 5, obj] gives null, not two categories.
     */
    public static List<Category2> fromJsonArray(JSONArray ja) {
        try {
            // An empty array yields an empty list, not null.
            List<Category2> list = new ArrayList<>();
            int size = ja.length();
            for (int i = 0; i < size; i++) {
                Category2 c2 = Category2.fromJson(ja.getJSONObject(i));
                if (c2 != null)
                    list.add(c2);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
