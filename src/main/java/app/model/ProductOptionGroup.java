/*
 * Fetches product option groups from the API and turns them into objects that own their
 * ProductOption lists. fetchByCategory and fetchAll each wrap the caller's callback in an inner
 * ResponseCallback that parses the raw response into an ApiResponse. Both post company_id, plus
 * the token when a user is saved. fromJson builds one group and its nested options, and
 * listFromJson applies fromJson across an array.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import app.util2.IdParser;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;
import app.network.HttpRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductOptionGroup extends BaseModel {

    public int id;
    public String name;

    public int order;
    public boolean contentRequire;
    public boolean titleDisable;

    /**
     * Starts as an empty list. fromJson replaces it with the parsed options or, if the options
     * array is missing, with a new empty list.
     */
    public List<ProductOption> options = new ArrayList<>();

    /**
     * Posts company_id and category_id, plus token only when a user is saved, and delivers one
     * ApiResponse holding a single group, not a list.
     */
    public static void fetchByCategory(int categoryId, Context context, final ResponseCallback callback) {
        HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.productOptionGroupByCategoryUrl;
        ResponseCallback requestCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResult = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        // fromJson can return null, so a successful response may still carry a
                        // null result.
                        apiResult.result = ProductOptionGroup.fromJson(jsonObject.getJSONObject("result"));
                    }
                    // Written as a separate if rather than an else. success does not change in
                    // between, so it runs exactly when the first branch did not.
                    if (!apiResult.success) {
                        JSONArray error = jsonObject.getJSONArray("message");
                        int count = error.length();
                        for (int i = 0; i < count; i++) {
                            String message = error.getString(i);
                            apiResult.errors.add(message);
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON, a missing success flag or a missing message array all end
                    // here, leaving one error that holds the exception message.
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }
                // Called once per response whatever the outcome, so the caller always gets a
                // result once the server answers.
                callback.onResult(apiResult);
            }

            // Left empty: parsing happens in onResponse and the outer callback receives the result.
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer error) {
                // Non-response status codes go to CallbackHelper with this inner callback rather
                // than the caller's.
                CallbackHelper.handleCode(this, error);
            }
        };
        // send request to api server
        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        contentValues.put("category_id", categoryId);
        // Unlike PaymentGateway.fetchAll, a missing user does not stop the request; it is just
        // sent without a token.
        if (User.getSavedUser(context) != null)
            contentValues.put("token", User.getSavedUser(context).token);
        requestHelper.postAsync(requestCallback, url, contentValues, false);
    }

    /**
     * Same flow as fetchByCategory but without category_id. The result is a list built by
     * listFromJson, which can be null if an element is not a JSON object.
     */
    public static void fetchAll(Context context, final ResponseCallback callback) {
        HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.productOptionGroupUrl;
        ResponseCallback requestCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResult = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        apiResult.result = ProductOptionGroup.listFromJson(jsonObject.getJSONArray("result"));
                    }
                    if (!apiResult.success) {
                        JSONArray error = jsonObject.getJSONArray("message");
                        int count = error.length();
                        for (int i = 0; i < count; i++) {
                            String message = error.getString(i);
                            apiResult.errors.add(message);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }
                callback.onResult(apiResult);
            }

            // Empty like its counterpart in fetchByCategory; the caller is reached only from
            // onResponse.
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer error) {
                CallbackHelper.handleCode(this, error);
            }
        };
        // send request to api server
        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) != null)
            contentValues.put("token", User.getSavedUser(context).token);
        requestHelper.postAsync(requestCallback, url, contentValues, false);
    }

    public static ProductOptionGroup fromJson(JSONObject jsonObject) {
        try {
            ProductOptionGroup productOptionGroup = new ProductOptionGroup();

            productOptionGroup.id = IdParser.optInt(jsonObject, "id");
            productOptionGroup.name = IdParser.optString(jsonObject, "name");

            productOptionGroup.order = IdParser.optInt(jsonObject, "order");
            productOptionGroup.contentRequire = IdParser.optBoolean(jsonObject, "content_require");
            productOptionGroup.titleDisable = IdParser.optBoolean(jsonObject, "title_disable");

            // The inner try keeps a group that has no options array instead of discarding it.
            // ProductOption.listFromJson does not throw, so options can still end up null when it
            // fails on an element.
            try {
                productOptionGroup.options = ProductOption.listFromJson(jsonObject.getJSONArray("options"));
            } catch (Exception e) {
                productOptionGroup.options = new ArrayList<>();
            }
            return productOptionGroup;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Groups that parse to null are skipped; a failure while walking the array returns null.
     */
    public static List<ProductOptionGroup> listFromJson(JSONArray jsonArray) {
        try {
            List<ProductOptionGroup> optionItems = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                ProductOptionGroup optionItem = ProductOptionGroup.fromJson(jsonArray.getJSONObject(i));
                if (optionItem != null)
                    optionItems.add(optionItem);
            }
            return optionItems;
        } catch (Exception e) {
            return null;
        }
    }
}
