/*
 * Fetches the company's categories for the saved user and parses the JSON reply into Category3
 * objects, each with an id, a name and a numeric type. fetchCategories posts the company id and
 * token with an internal callback. Its onResponse reads "success", then either parses "result"
 * through parseCategories or gathers "message" strings into errors, and ends by handing the
 * ApiResponse to the caller.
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

public class Category3 extends BaseModel {

    public int id;
    public String name;
    public int type;

    /**
     * With no saved user the method returns before posting, so the callback never fires.
     */
    public static void fetchCategories(Context context, ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.CATEGORIES;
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
                    // getBoolean throws if "success" is missing or not a boolean, which sends
                    // control straight to the catch.
                    apiResponse.success = responseObject.getBoolean("success");

                    if (apiResponse.success) {
                        JSONArray resultArray = responseObject.getJSONArray("result");
                        // parseCategories returns null when an element is not a JSON object, so
                        // result can be null while success stays true.
                        List<Category3> categories = parseCategories(resultArray);
                        apiResponse.result = categories;
                    } else {
                        JSONArray messageArray = responseObject.getJSONArray("message");

                        int messageLength = messageArray.length();
                        for (int i = 0; i < messageLength; i++) {
                            String m = messageArray.getString(i);
                            apiResponse.errors.add(m);
                        }
                    }
                } catch (Exception e) {
                    // Any parse error overrides a success the server reported: success becomes
                    // false and the exception message is appended to errors.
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
        User user = User.getSavedUser(context);
        if (user == null) {
            return;
        }
        contentValues.put("token", user.token);
        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    /**
     * Returns null if reading a field throws; parseCategories drops such entries instead of
     * failing the whole list.
     */
    private static Category3 parseCategory(JSONObject categoryObject) {
        try {
            Category3 category3 = new Category3();
            category3.id = IdParser.optInt(categoryObject, "id");
            category3.name = IdParser.optString(categoryObject, "name");
            category3.type = IdParser.optInt(categoryObject, "type");
            return category3;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns categories in array order; a non-object element makes getJSONObject throw, and the
     * whole method then returns null rather than a partial list.
     */
    public static List<Category3> parseCategories(JSONArray categoriesArray) {
        try {
            List<Category3> categories = new ArrayList<Category3>();
            int categoriesLength = categoriesArray.length();
            for (int i = 0; i < categoriesLength; i++) {
                JSONObject categoryObject = categoriesArray.getJSONObject(i);
                Category3 category = parseCategory(categoryObject);
                if (category != null) {
                    categories.add(category);
                }
            }
            return categories;
        } catch (Exception e) {
            return null;
        }
    }
}
