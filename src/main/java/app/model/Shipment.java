/*
 * Holds one shipment's delivery details and wraps two server calls made with the saved user's
 * token. One submits a send cart to a bank module and returns the "id" in the server's result. The
 * other looks up a shipment by id, and its result is built by FactorAttachment.listFromJson, not
 * by parseShipments. Both build a POST form from the company id, the token and their own ids, send
 * nothing when no user is saved, and deliver one ApiResponse to the caller from their internal
 * callback. parseShipment and parseShipments turn JSON objects into Shipment records.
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

public class Shipment extends BaseModel{

    public int id;
    public String send_type_name;
    public String tracking_code;
    public String tracking_code_date;
    public String address_phone;
    public String address;
    public String address_name;
    public String state_name;
    public String city_name;
    public double price;


    /**
     * On success, result is the int read from the "id" field inside "result"; the cart and bank
     * module ids go into the form as ints.
     */
    public static void submitCartToBank(final Context context, int sendCartId, int bankModuleId, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.SUBMIT_CART_TO_BANK;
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
                    // A true "success" with a missing or non-object "result" throws at
                    // getJSONObject and is reported as a failure carrying the exception text.
                    if (apiResponse.success) {
                        JSONObject resultObject = responseObject.getJSONObject("result");
                        apiResponse.result = IdParser.optInt(resultObject, "id");
                    } else {
                        JSONArray messageArray = responseObject.getJSONArray("message");
                        int messageLength = messageArray.length();
                        for (int i = 0; i < messageLength; i++) {
                            String message = messageArray.getString(i);
                            apiResponse.errors.add(message);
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
        // The company id is put into the form before the user check, but nothing is sent if that
        // check fails.
        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        if (user == null) {
            return;
        }
        contentValues.put("token", user.token);
        contentValues.put("bank_module_id", bankModuleId);
        contentValues.put("send_cart_id", sendCartId);
        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    /**
     * Looks up a shipment whose id is sent as the "id" form field; with no saved user it returns
     * without posting or calling back.
     */
    public static void fetchShipment(int shipmentId, final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.FETCH_SHIPMENT;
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
                        JSONArray resultArray = responseObject.getJSONArray("result");
                        // The result array goes to FactorAttachment.listFromJson, so the
                        // callback's result holds whatever that method returns rather than
                        // Shipment objects.
                        apiResponse.result = FactorAttachment.listFromJson(resultArray);
                    } else {
                        JSONArray messageArray = responseObject.getJSONArray("message");
                        int messageLength = messageArray.length();
                        for (int i = 0; i < messageLength; i++) {
                            String message = messageArray.getString(i);
                            apiResponse.errors.add(message);
                        }
                    }
                } catch (Exception e) {
                    // Clears a success flag already read as true, so a reply whose result cannot
                    // be read never reaches the caller as successful.
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                // The single exit for every body that reaches onResponse: success, server error or
                // parse failure alike.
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
        contentValues.put("id", shipmentId);
        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    /**
     * Reads the address and tracking fields as strings and price as a double; it returns null if
     * any read throws, and parseShipments then skips that entry.
     */
    public static Shipment parseShipment(JSONObject shipmentObject) {
        try {
            Shipment shipment = new Shipment();
            shipment.id = IdParser.optInt(shipmentObject, "id");
            shipment.send_type_name = IdParser.optString(shipmentObject, "send_type_name");
            shipment.tracking_code = IdParser.optString(shipmentObject, "tracking_code");
            shipment.tracking_code_date = IdParser.optString(shipmentObject, "tracking_code_date");
            shipment.address_phone = IdParser.optString(shipmentObject, "address_phone");
            shipment.address_name = IdParser.optString(shipmentObject, "address_name");
            shipment.state_name = IdParser.optString(shipmentObject, "state_name");
            shipment.city_name = IdParser.optString(shipmentObject, "city_name");
            shipment.address = IdParser.optString(shipmentObject, "address");
            shipment.price = IdParser.optDouble(shipmentObject, "price");
            return shipment;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps array order; an element that is not a JSON object makes getJSONObject throw, and the
     * method then returns null instead of the shipments read so far.
     */
    public static List<Shipment> parseShipments(JSONArray shipmentsArray) {
        try {
            List<Shipment> shipments = new ArrayList<Shipment>();
            int shipmentsLength = shipmentsArray.length();
            for (int i = 0; i < shipmentsLength; i++) {
                JSONObject shipmentObject = shipmentsArray.getJSONObject(i);
                Shipment shipment = parseShipment(shipmentObject);
                if (shipment != null) {
                    shipments.add(shipment);
                }
            }

            return shipments;
        } catch (Exception e) {
            return null;
        }
    }

}
