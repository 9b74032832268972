/*
 * Loads the list of provinces from the API and parses it into Province objects. fetchAll chooses
 * the request form by whether a company is cached, parses the response in an inner callback and
 * passes one ApiResponse to the caller. fromJson and listFromJson map each JSON object to an id,
 * name and code.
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

public class Province extends BaseModel {
    public int id;
    public String name;
    public int code;

    public static void fetchAll(Context context, final ResponseCallback callback) {
        HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.provinceUrl;
        ResponseCallback requestCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResult = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing success field throws into the catch, so exactly one ApiResponse
                    // still reaches the callback.
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        // listFromJson returns null on an array-walk error, so success can be true
                        // with a null result.
                        apiResult.result = Province.listFromJson(jsonObject.getJSONArray("result"));
                    } else {
                        // Each server message becomes one error string, kept in order.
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

            // Unlike the other fetchers in this package, this inner onResult forwards to the
            // caller, so any ApiResponse delivered to the inner callback reaches the caller too.
            @Override
            public void onResult(ApiResponse result) {
                callback.onResult(result);
            }

            @Override
            public void onCode(Integer error) {
                CallbackHelper.handleCode(this, error);
            }
        };
        // send request to api server
        if (Company.loadCachedCompany(context) != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("company_id", Company.getCompanyId(context));
            requestHelper.postAsync(requestCallback, url, contentValues, false);
        } else
            requestHelper.getAsync(requestCallback, url);
    }

    /**
     * Any exception while reading yields null.
     */
    public static Province fromJson(JSONObject jsonObject) {
        try {
            Province province = new Province();
            province.id = IdParser.optInt(jsonObject, "id");
            province.name = IdParser.optString(jsonObject, "name");
            province.code = IdParser.optInt(jsonObject, "code");
            return province;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Skips null provinces, and returns null if an element is not a JSON object.
     */
    public static List<Province> listFromJson(JSONArray jsArray) {
        try {
            List<Province> provinces = new ArrayList<>();
            int count = jsArray.length();
            for (int i = 0; i < count; i++) {
                Province province = Province.fromJson(jsArray.getJSONObject(i));
                if (province != null)
                    provinces.add(province);
            }
            return provinces;
        } catch (Exception e) {
            return null;
        }
    }
}
