/*
 * Reads city records from JSON and fetches the cities of a given state. fetchCities posts
 * state_id, and company_id when a company is cached. Its callback turns the reply into an
 * ApiResponse whose result comes from listFromJson, which calls fromJson for each element.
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

public class Province2 extends BaseModel {
    public int id;
    public int code;
    public String name;
    public int ostan;
    public boolean show;

    /**
     * Sends no user token, unlike the product requests. The inner onResult passes whatever it
     * receives to the caller, so results delivered to this callback directly also reach the
     * caller.
     */
    public static void fetchCities(int stateId, Context context, final ResponseCallback responseCallback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.FETCH_CITIES;
        ResponseCallback c = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                responseCallback.onResult(result);
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String response) {
                // On failure each string of the message array is added to errors. A parse
                // exception becomes one error holding its message, and success is set to false.
                ApiResponse result = new ApiResponse();
                try {
                    JSONObject object = new JSONObject(response);
                    result.success = object.getBoolean("success");
                    if (result.success) {
                        result.result = Province2.listFromJson(object.getJSONArray("result"));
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
        params.put("state_id", String.valueOf(stateId));
        // company_id is added only when a company is cached locally.
        if (Company.loadCachedCompany(context) != null) {
            params.put("company_id", Company.getCompanyId(context));
        }
        httpRequestHelper.postAsync(c, url, params, false);
    }

    /**
     * Any exception while reading the fields gives null, which listFromJson then skips.
     */
    public static Province2 fromJson(JSONObject object) {
        try {
            Province2 province2 = new Province2();
            province2.id = IdParser.optInt(object, "id");
            province2.code = IdParser.optInt(object, "code");
            province2.name = IdParser.optString(object, "name");
            province2.ostan = IdParser.optInt(object, "ostan");
            province2.show = IdParser.optBoolean(object, "show");
            return province2;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Keeps each entry that parses and drops those that return null. An error reading the array
     * itself, such as an element that is not an object, returns null for the whole list instead of
     * a partial list.
     */
    public static List<Province2> listFromJson(JSONArray object) {
        try {
            List<Province2> list = new ArrayList<>();
            int n = object.length();
            for (int i = 0; i < n; i++) {
                Province2 province2 = Province2.fromJson(object.getJSONObject(i));
                if (province2 != null) {
                    list.add(province2);
                }
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }
}
