/*
 * Fetches the products of one category for a user address and parses them into Product4 objects
 * with id, name, features and price. fetchProductsByCategory posts the company, address and
 * category ids plus the saved user's token. Its callback reads the reply's "result" as a JSON
 * object, not an array, and hands it to parseProducts, which walks the object's keys. The caller
 * receives one ApiResponse with either the product list or error messages.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.network.HttpRequestHelper;
import app.util2.IdParser;

public class Product4 extends BaseModel {

    public int id;
    public String features;
    public String name;
    public double price;

    /**
     * Returns before posting, without calling back, when no user is saved. The parameters come as
     * categoryId then userAddressId while the form adds them the other way round; only the key
     * names identify them.
     */
    public static void fetchProductsByCategory(Context context, int categoryId, int userAddressId, ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.PRODUCTS_BY_CATEGORY;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onCode(Integer num) {
                CallbackHelper.handleCode(this, num);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    apiResponse.success = responseObject.getBoolean("success");
                    if (apiResponse.success) {
                        apiResponse.result = true;
                        JSONObject resultObject = responseObject.getJSONObject("result");
                        // parseProducts never returns null, so on success result is always a list,
                        // possibly an empty one.
                        List<Product4> products = parseProducts(resultObject);
                        apiResponse.result = products;
                    } else {
                        JSONArray messageArray = responseObject.getJSONArray("message");
                        int messageLength = messageArray.length();
                        for (int i = 0; i < messageLength; i++) {
                            String m = messageArray.getString(i);
                            apiResponse.errors.add(m);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse apiResponse) {

            }
        };
        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        contentValues.put("user_address_id", userAddressId);
        contentValues.put("category_id", categoryId);
        User user = User.getSavedUser(context);
        if (user == null) {
            return;
        }
        contentValues.put("token", user.token);
        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    /**
     * The features field is filled from the JSON "description" key. On an exception the method
     * returns a Product4 whose fields keep their defaults instead of null.
     */
    private static Product4 parseProduct(JSONObject productObject) {
        try {
            Product4 product = new Product4();
            product.id = IdParser.optInt(productObject, "id");
            product.name = IdParser.optString(productObject, "name");
            product.features = IdParser.optString(productObject, "description");
            product.price = IdParser.optDouble(productObject, "price");
            return product;
        } catch (Exception e) {
            return new Product4();
        }
    }

    // the result is an object keyed by product; every value is parsed as one product
    private static List<Product4> parseProducts(JSONObject productsObject) {
        // An empty result object makes the first keys.next() throw NoSuchElementException, so the
        // catch returns an empty list. A value that is not an object likewise throws and discards
        // everything parsed so far.
        try {
            List<Product4> products = new ArrayList<Product4>();

            // List order is whatever order keys() yields; the keys themselves are not stored in
            // the products.
            Iterator<String> keys = productsObject.keys();
            do {
                String key = keys.next();
                JSONObject object = productsObject.getJSONObject(key);
                Product4 product = parseProduct(object);
                if (product != null) {
                    products.add(product);
                }
            } while (keys.hasNext());

            return products;
        } catch (Exception e) {
            return new ArrayList<Product4>();
        }
    }

}
