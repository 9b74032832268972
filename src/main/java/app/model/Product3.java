/*
 * Product model plus the request that loads a category's products. fetchProducts posts company_id,
 * the category id and, when a user is saved, its token; the response callback parses
 * result.data.items through fromJsonArray and fromJson into an ApiResponse handed to the caller's
 * onResult. Instance helpers turn the stored pedigree JSON into a readable parent path and turn
 * deliveryTime, treated as hours, into display text.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;
import app.network.HttpRequestHelper;
import app.util2.IdParser;

public class Product3 extends BaseModel {
    public int productType;
    public int productId;
    public int categoryId;
    public int deliveryTime;
    public String name;
    public String pedigree;
    public String categoryName;
    public String sampleLink;
    public String count;
    public String size;
    public double price;

    /**
     * Walks the list in order and, from the first region whose id equals productCatId onward,
     * appends every name followed by " - "; regions before the match are skipped. Example: ids [3,
     * 7, 9] with productCatId 7 gives "name7 - name9 - ", trailing separator included. No match
     * yields an empty string.
     */
    private String formatParentNames(int productCatId, List<Region> list) {
        StringBuilder stringBuilder = new StringBuilder();
        if (list == null || list.size() < 1)
            return "";

        boolean foundMatched = false;
        for (int i = 0; i < list.size(); i++) {
            Region f = list.get(i);
            if (f.id == productCatId || foundMatched) {
                foundMatched = true;
                stringBuilder.append(f.name);
                stringBuilder.append(" - ");
            }
        }
        return stringBuilder.toString();
    }

    public static void fetchProducts(final int categoryId, Context context,
                                     final ResponseCallback callback) {
        final HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.productsUrl;

        ResponseCallback callback1 = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // success decides the branch; a missing key or an unparsable body throws and
                    // lands in the catch below.
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        apiResponse.result = true;
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        JSONObject jsonData = resultObj.getJSONObject("data");
                        JSONArray itemArr = jsonData.getJSONArray("items");
                        // result holds a List<Product3>, or null if any element of items is not a
                        // JSON object.
                        apiResponse.result = Product3.fromJsonArray(itemArr);
                    } else {
                        JSONArray msgArr = jsonObject.getJSONArray("message");
                        for (int i = 0, len = msgArr.length(); i < len; i++) {
                            String errStr = msgArr.getString(i);
                            apiResponse.errors.add(errStr);
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure becomes success false, with the exception message appended
                    // to errors.
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }

                // The caller is notified once per response, whether it was a success, a server
                // error or a parse failure.
                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer num) {
                // Progress is routed through CallbackHelper with this inner callback; it is not
                // forwarded to the caller's callback here.
                CallbackHelper.onProgress(this, num);
            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        contentValues.put("id", categoryId);
        User user = User.getSavedUser(context);
        // The token is added only when a saved user exists; otherwise the request is sent without
        // it.
        if (user != null) {
            contentValues.put("token", User.getSavedUser(context).token);
        }
        requestHelper.postAsync(callback1, url, contentValues, false);
    }

    /**
     * Private: products are built only through fromJsonArray; any exception while reading fields
     * yields null.
     */
    private static Product3 fromJson(JSONObject jsonObject) {
        try {
            Product3 instance = new Product3();
            instance.productId = IdParser.optInt(jsonObject, "product_id");
            instance.categoryId = IdParser.optInt(jsonObject, "category_id");
            instance.name = IdParser.optString(jsonObject, "name");
            instance.pedigree = IdParser.optString(jsonObject, "pedigree");
            instance.deliveryTime = IdParser.optInt(jsonObject, "delivery_time");
            instance.sampleLink = IdParser.optString(jsonObject, "sample_link");
            instance.categoryName = IdParser.optString(jsonObject, "category_name");
            instance.count = IdParser.optString(jsonObject, "count");
            instance.size = IdParser.optString(jsonObject, "size");
            instance.price = IdParser.optDouble(jsonObject, "price");
            instance.productType = IdParser.optInt(jsonObject, "product_type");
            return instance;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Parses pedigree as a JSON object whose "parent" value is itself a JSON array string of
     * regions, then formats names from productCategoryId onward. Malformed JSON returns an empty
     * string after printing the stack trace.
     */
    public String getParentPath(int productCategoryId) {
        try {
            JSONObject pedigreeObj = new JSONObject(this.pedigree);
            String parentPath = IdParser.optString(pedigreeObj, "parent");
            JSONArray jsonArray = new JSONArray(parentPath);
            List<Region> list = Region.parseList(jsonArray);

            return formatParentNames(productCategoryId, list);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Skips elements that fromJson rejects; a non-object element throws and makes the method
     * return null.
     */
    private static List<Product3> fromJsonArray(JSONArray jsonArray) {
        try {
            List<Product3> list = new ArrayList<>();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                Product3 instance = Product3.fromJson(jsonArray.getJSONObject(i));
                if (instance != null) {
                    list.add(instance);
                }
            }
            return list;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Splits deliveryTime into whole days and leftover hours and appends fixed text suffixes.
     * Example: 50 gives days 2 and hours 2, the days-and-hours form; 48 gives the days-only form;
     * 5 gives the hours-only form; 0 or a negative value gives "-".
     */
    public String getDeliveryTimeText() {
        int delivery_time = deliveryTime;
        if (delivery_time < 1) {
            return "-";
        }
        int days = delivery_time / 24;
        int hours = delivery_time % 24;

        if (days > 0 && hours > 0) {
            return String.format("%s %s %s %s", days, "\u0631\u0648\u0632 \u0648", hours,
                    "\u0633\u0627\u0639\u062a \u06a9\u0627\u0631\u06cc");
        } else if (days > 0) {
            return String.format("%s %s", days, "\u0631\u0648\u0632 \u06a9\u0627\u0631\u06cc");
        } else if (hours > 0) {
            return String.format("%s %s", hours, "\u0633\u0627\u0639\u062a \u06a9\u0627\u0631\u06cc");
        } else {
            return "-";
        }
    }
}
