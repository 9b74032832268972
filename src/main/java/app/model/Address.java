/*
 * Holds one saved address parsed from server JSON and sends the add, delete and update requests
 * for addresses. Each request method builds a POST body with the stored company id and the saved
 * user's token. It hands HttpRequestHelper an inner callback, which turns the raw reply into an
 * ApiResponse and passes it to the caller's callback. fromJson maps one JSON object onto the
 * public fields, and listFromJson applies it across an array.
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

// آدرس
public class Address extends BaseModel implements Serializable {
    public int id;
    public String address;
    public String ostanName;
    public String cityName;
    public String username;
    public String phone;
    public double lat;
    public double lng;
    public int cityId;
    public int stateId;
    public int zoneId;
    public int userId;
    public int companyId;
    public int creationId;
    public int status;

    /**
     * Sends the new address as form fields. On success the caller gets an ApiResponse whose result
     * is Boolean true; no new address data is parsed from the reply.
     */
    public static void addAddress(Context context, String name, String phone, int stateId, int cityId, String address, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.addAddress;
        // HttpRequestHelper calls this wrapper. Its own onResult does nothing, so results reach
        // the caller only through onResponse below.
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            // Status codes go to CallbackHelper with this wrapper, not with the caller's callback.
            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            // Each reply produces exactly one callback.onResult call. If success is true, result
            // is true. If it is false, each string of the message array is copied into errors. A
            // parse failure, such as a non-JSON body or a missing success or message key, sets
            // success false and appends the exception text. Example:
            // {"success":false,"message":["x","y"]} yields errors [x, y].
            @Override
            public void onResponse(String responseString) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        apiResponse.result = true;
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
                // This sits outside the try, so the caller hears back on the success path and the
                // exception path alike.
                callback.onResult(apiResponse);
            }
        };
        ContentValues postData = new ContentValues();
        postData.put("company_id", Company.getCompanyId(context));
        // company_id is already set, but with no saved user the method returns here. Nothing is
        // sent and callback is never invoked.
        if (User.getSavedUser(context) == null) return;
        postData.put("token", User.getSavedUser(context).token);
        // String.valueOf turns a null argument into the text "null", so a null address, name or
        // phone is sent as that word. The int ids become decimal strings.
        postData.put("address", String.valueOf(address));
        postData.put("state_id", String.valueOf(stateId));
        postData.put("city_id", String.valueOf(cityId));
        postData.put("name", String.valueOf(name));
        postData.put("phone", String.valueOf(phone));
        httpRequestHelper.postAsync(resultCallback, url, postData, false);
    }

    /**
     * The id travels in the query string; for example, id 42 appends "?id=42". The body carries
     * only company_id and token, and success is reported as result true.
     */
    public static void deleteAddress(Context context, int addressId, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.deleteAddress + "?id=" + addressId;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onCode(Integer code) {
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
                callback.onResult(apiResponse);
            }
        };
        ContentValues postData = new ContentValues();
        postData.put("company_id", Company.getCompanyId(context));
        // As in addAddress, with no saved user there is no request and no callback.
        if (User.getSavedUser(context) == null) return;
        postData.put("token", User.getSavedUser(context).token);
        httpRequestHelper.postAsync(resultCallback, url, postData, false);
    }

    /**
     * Sends the same body as addAddress to the update URL, with the address id in the query
     * string. Every field is sent each time, not only the changed ones.
     */
    public static void updateAddress(Context context, int addressId, String name, String phone, int stateId, int cityId, String address, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.updateAddress + "?id=" + addressId;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onCode(Integer code) {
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
                callback.onResult(apiResponse);
            }
        };
        ContentValues postData = new ContentValues();
        postData.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) return;
        postData.put("token", User.getSavedUser(context).token);
        postData.put("address", String.valueOf(address));
        postData.put("state_id", String.valueOf(stateId));
        postData.put("city_id", String.valueOf(cityId));
        postData.put("name", String.valueOf(name));
        postData.put("phone", String.valueOf(phone));
        httpRequestHelper.postAsync(resultCallback, url, postData, false);
    }

    /**
     * Copies each JSON key onto its field through IdParser's opt helpers. Any exception returns
     * null instead of a partly filled Address, and listFromJson drops such nulls.
     */
    public static Address fromJson(JSONObject jsonObject) {
        try {
            Address item = new Address();
            item.id = IdParser.optInt(jsonObject, "id");
            item.address = IdParser.optString(jsonObject, "address");
            item.ostanName = IdParser.optString(jsonObject, "ostan_name");
            item.cityName = IdParser.optString(jsonObject, "city_name");
            item.username = IdParser.optString(jsonObject, "username");
            item.phone = IdParser.optString(jsonObject, "phone");
            item.lat = IdParser.optDouble(jsonObject, "lat");
            // Longitude is read from the key "lan".
            item.lng = IdParser.optDouble(jsonObject, "lan");
            item.cityId = IdParser.optInt(jsonObject, "city_id");
            item.stateId = IdParser.optInt(jsonObject, "state_id");
            item.zoneId = IdParser.optInt(jsonObject, "zone_id");
            item.userId = IdParser.optInt(jsonObject, "user_id");
            item.companyId = IdParser.optInt(jsonObject, "company_id");
            item.creationId = IdParser.optInt(jsonObject, "creation_id");
            item.status = IdParser.optInt(jsonObject, "status");
            return item;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Keeps array order and skips entries for which fromJson returns null. A null array, or an
     * element that is not a JSON object, makes getJSONObject throw and the whole list becomes
     * null. For example, [{...}, 5] returns null, not a one-item list.
     */
    public static List<Address> listFromJson(JSONArray jsonArray) {
        try {
            List<Address> items = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Address item = Address.fromJson(jsonObject);
                if (item != null) items.add(item);
            }
            return items;
        } catch (Exception ex) {
            return null;
        }
    }
}
