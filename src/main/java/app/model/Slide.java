/*
 * Fetches the company's slides by posting only company_id to the slides endpoint, with no user
 * token and no check for a saved user, and parses each returned object into a Slide. fetchSlides
 * wraps the caller's callback the same way the order requests do: it reads success, parses
 * "result" with listFromJson or copies "message" into errors, turns any exception into success
 * false with its message, and then calls the caller's callback once.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import app.api.ApiUrls;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.network.HttpRequestHelper;
import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fromJson fills every field; sortOrder comes from the key "order".
 */
public class Slide extends BaseModel {

    public int id, companyId;
    public String name, url;
    public int type;
    public int sortOrder;
    public int status;
    public String pic;
    public int check;
    public int relationId, relationType;

    public static void fetchSlides(Context context, final ResponseCallback responseCallback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.SLIDES;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer requestCode) {
                // handleCode is given this wrapper, whose onResult is empty, rather than the
                // caller's callback.
                CallbackHelper.handleCode(this, requestCode);
            }

            @Override
            public void onResponse(String result) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");

                        // The list can be null even when success is true, if an element of
                        // "result" is not an object.
                        apiResponse.result = Slide.listFromJson(jsonArray);
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int jsonArrayLen = jsonArray.length();
                        for (int i = 0; i < jsonArrayLen; ++i) {
                            final String error = jsonArray.getString(i);
                            apiResponse.errors.add(error);
                        }

                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                responseCallback.onResult(apiResponse);

            }
        };

        ContentValues vars = new ContentValues();
        vars.put("company_id", Company.getCompanyId(context));

        httpRequestHelper.postAsync(callback, url, vars, false);
    }

    /**
     * Returns null only if one of the reads throws; otherwise every field is set from the object.
     */
    public static Slide fromJson(JSONObject jsonObject) {
        Slide s = null;
        try {
            s = new Slide();
            s.id = IdParser.optInt(jsonObject, "id");
            s.companyId = IdParser.optInt(jsonObject, "company_id");
            s.name = IdParser.optString(jsonObject, "name");
            s.url = IdParser.optString(jsonObject, "url");
            s.type = IdParser.optInt(jsonObject, "type");
            s.sortOrder = IdParser.optInt(jsonObject, "order");
            s.status = IdParser.optInt(jsonObject, "status");
            s.pic = IdParser.optString(jsonObject, "pic");
            s.check = IdParser.optInt(jsonObject, "check");
            s.relationId = IdParser.optInt(jsonObject, "relation_id");
            s.relationType = IdParser.optInt(jsonObject, "relation_type");
        } catch (Exception ignored) {
            return null;
        }

        return s;
    }

    /**
     * Skips the slides that fromJson returns null for, keeping the rest in array order. Returns
     * null as a whole when the array is null or any element is not a JSON object.
     */
    public static List<Slide> listFromJson(JSONArray jsonArray) {

        List<Slide> slides = null;
        try {
            slides = new ArrayList<>();
            int jsonArrayLen = jsonArray.length();
            for (int i = 0; i < jsonArrayLen; ++i) {
                Slide s = Slide.fromJson(jsonArray.getJSONObject(i));
                if (s != null) {
                    slides.add(s);
                }
            }
        } catch (Exception ignored) {
            slides = null;
        }
        return slides;
    }
}
