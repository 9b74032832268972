/*
 * Sends a discount code for the logged-in user and returns the server's price figures as a
 * DiscountResult. applyDiscountCode posts company_id, token and the code. Its inner callback
 * parses the result object with fromJson and hands an ApiResponse to the caller.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpRequestHelper;
import app.util2.IdParser;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;

public class DiscountResult extends BaseModel {
    public double discountedPrice;
    public double totalPrice;
    public double discountPrice;
    public double totalDiscountPrice;

    /**
     * When no user is saved, no request is sent and callback is never called. On success, result
     * holds the DiscountResult, which is null if fromJson failed while success stays true. On
     * failure, errors holds the server's message strings or the exception text.
     */
    public static void applyDiscountCode(Context context, String discountCode, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.applyDiscountCode;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onCode(Integer code) {
                // Status codes go to CallbackHelper with this wrapper, not with the caller's
                // callback.
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String responseString) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        DiscountResult discountResult = DiscountResult.fromJson(result);
                        apiResponse.result = discountResult;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            String s = jsonArray.getString(i);
                            apiResponse.errors.add(s);
                        }
                    }
                } catch (Exception ex) {
                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }
                // Called after the try, so the caller gets exactly one result per reply, whether
                // parsing succeeded or not.
                callback.onResult(apiResponse);
            }
        };
        ContentValues postData = new ContentValues();
        postData.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) return;
        postData.put("token", User.getSavedUser(context).token);
        postData.put("discount_code", discountCode);
        httpRequestHelper.postAsync(resultCallback, url, postData, false);
    }

    /**
     * Reads the four price keys as doubles; any exception returns null.
     */
    public static DiscountResult fromJson(JSONObject jsonObject) {
        try {
            DiscountResult item = new DiscountResult();
            item.discountedPrice = IdParser.optDouble(jsonObject, "discounted_price");
            item.totalPrice = IdParser.optDouble(jsonObject, "total_price");
            item.discountPrice = IdParser.optDouble(jsonObject, "discount_price");
            item.totalDiscountPrice = IdParser.optDouble(jsonObject, "total_discount_price");
            return item;
        } catch (Exception ex) {
            return null;
        }
    }
}
