/*
 * Requests the address options for one user address and turns the server's JSON reply into a list
 * of AddressOption objects. fetchAddressOptions builds a POST form from the stored company id, the
 * address id and the saved user's token. It passes an internal callback whose onResponse parses
 * the body through parseAddressOptions and parseAddressOption. The caller's callback gets one
 * ApiResponse holding either that list or error messages.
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

public class AddressOption extends BaseModel {

    public int id;
    public String name;

    /**
     * When no user is saved this returns before posting, so the callback is never called; callers
     * must not wait on a reply in that case.
     */
    public static void fetchAddressOptions(Context context, int userAddressId, ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.ADDRESS_OPTIONS;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onCode(Integer num) {
                CallbackHelper.handleCode(this, num);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    // A body that is not JSON, or that lacks "success", "result" or "message" in
                    // the expected form, throws here or below. The catch then marks the response
                    // failed and records the exception message.
                    JSONObject responseObject = new JSONObject(response);
                    apiResponse.success = responseObject.getBoolean("success");
                    if (apiResponse.success) {
                        apiResponse.result = true;
                        JSONArray resultArray = responseObject.getJSONArray("result");
                        List<AddressOption> addressOptions = parseAddressOptions(resultArray);
                        apiResponse.result = addressOptions;
                    } else {
                        // On failure each string in "message" is copied into errors, so
                        // {"success":false,"message":["a","b"]} gives two errors and no list.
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
        User user = User.getSavedUser(context);
        if (user == null) {
            return;
        }
        contentValues.put("token", user.token);
        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    /**
     * Fills id and name; if anything throws it returns a blank AddressOption instead of null, so a
     * readable element still yields a list entry.
     */
    private static AddressOption parseAddressOption(JSONObject addressOptionObject) {
        try {
            AddressOption addressOption = new AddressOption();
            addressOption.id = IdParser.optInt(addressOptionObject, "id");
            addressOption.name = IdParser.optString(addressOptionObject, "name");
            return addressOption;
        } catch (Exception e) {
            return new AddressOption();
        }
    }

    /**
     * Keeps array order; an element that is not a JSON object makes getJSONObject throw, and the
     * whole call then returns an empty list rather than a partial one.
     */
    public static List<AddressOption> parseAddressOptions(JSONArray addressOptionsArray) {
        try {
            List<AddressOption> addressOptions = new ArrayList<AddressOption>();
            int addressOptionsLength = addressOptionsArray.length();
            for (int i = 0; i < addressOptionsLength; i++) {
                JSONObject addressOptionObject = addressOptionsArray.getJSONObject(i);
                AddressOption addressOption = parseAddressOption(addressOptionObject);
                if (addressOption != null) {
                    addressOptions.add(addressOption);
                }
            }
            return addressOptions;
        } catch (Exception e) {
            return new ArrayList<AddressOption>();
        }
    }
}
