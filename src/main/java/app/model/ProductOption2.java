/*
 * Loads the company's product options from the server and parses them into ProductOption2 items.
 * fetchList posts company_id, plus the token when a user is saved. Its inner callback parses the
 * result array through listFromJson and passes an ApiResponse to the caller. fromJson is private,
 * so listFromJson is the only way other classes can parse these items.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpRequestHelper;
import app.util2.IdParser;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;

public class ProductOption2 extends BaseModel implements Serializable {
    public int id;
    public int categoryId;
    public String title;
    public int unit;
    public String imagePath;
    public boolean sampleVisibility;
    public boolean widthVisibility;
    public boolean deliveryVisibility;
    public boolean showName;

    /**
     * Unlike the Address requests, this one still runs with no saved user; the token is simply
     * left out.
     */
    public static void fetchList(Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.fetchProductOptions;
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
                        apiResponse.result = true;
                        // On success the caller receives the parsed List as result, or null if
                        // listFromJson failed on the array.
                        List<ProductOption2> temps = ProductOption2.listFromJson(jsonObject.getJSONArray("result"));
                        apiResponse.result = temps;
                    } else {
                        // A failed reply copies each message string into errors. A missing message
                        // key or unparsable body instead adds the exception text and sets success
                        // false.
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
                // Runs after the try, so the caller gets one result per reply on every path.
                callback.onResult(apiResponse);
            }
        };
        ContentValues postData = new ContentValues();
        postData.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) != null) {
            postData.put("token", User.getSavedUser(context).token);
        }
        httpRequestHelper.postAsync(resultCallback, url, postData, false);
    }

    /**
     * Any exception while reading returns null, which listFromJson then skips.
     */
    private static ProductOption2 fromJson(JSONObject jsonObject) {
        try {
            ProductOption2 item = new ProductOption2();
            item.id = IdParser.optInt(jsonObject, "id");
            item.categoryId = IdParser.optInt(jsonObject, "category_id");
            item.unit = IdParser.optInt(jsonObject, "unit");
            item.imagePath = IdParser.optString(jsonObject, "image_path");
            item.title = IdParser.optString(jsonObject, "title");
            item.sampleVisibility = IdParser.optBoolean(jsonObject, "sample_visibility");
            item.widthVisibility = IdParser.optBoolean(jsonObject, "width_visibility");
            item.deliveryVisibility = IdParser.optBoolean(jsonObject, "delivery_visibility");
            item.showName = IdParser.optBoolean(jsonObject, "show_name");
            return item;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Keeps array order. A null array or a non-object element makes the whole list null, and
     * fetchList then reports success with a null result.
     */
    public static List<ProductOption2> listFromJson(JSONArray jsonArray) {
        try {
            List<ProductOption2> result = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProductOption2 item = ProductOption2.fromJson(jsonObject);
                if (item != null) result.add(item);
            }
            return result;
        } catch (Exception ex) {
            return null;
        }
    }
}
