/*
 * Loads the payment gateways configured for the current company from the API and turns them into
 * objects. fetchAll builds an inner callback that parses the raw response, posts company_id and
 * the saved user's token, and hands one ApiResponse to the caller's callback. fromJson and
 * listFromJson do the field mapping, and typeName converts a gateway's integer type into a
 * localized label.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.parse.R;

import app.util2.IdParser;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;
import app.network.HttpRequestHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentGateway extends BaseModel {
    public int id;
    public int companyId;
    public String title;
    public int type;

    /**
     * Returns before sending anything when no user is saved, so in that case the caller's callback
     * is never invoked.
     */
    public static void fetchAll(Context context, final ResponseCallback callback) {
        HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.paymentGatewayUrl;
        ResponseCallback requestCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResult = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws if success is missing. That lands in the catch and still
                    // produces a failed ApiResponse.
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        apiResult.result = PaymentGateway.listFromJson(jsonObject.getJSONArray("result"));
                    } else {
                        // On failure each entry of the message array becomes one error string. A
                        // missing message array instead records the exception text.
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
                // Runs on every path through onResponse, so each response yields exactly one call
                // to the caller.
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer error) {
                // Status codes go to the shared helper together with this inner callback, whose
                // onResult does nothing.
                CallbackHelper.handleCode(this, error);
            }
        };
        // send request to api server
        ContentValues contentValues = new ContentValues();
        // company_id is put before the user check, but the values are only sent when a user
        // exists.
        contentValues.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null)
            return;
        contentValues.put("token", User.getSavedUser(context).token);
        requestHelper.postAsync(requestCallback, url, contentValues, false);
    }

    /**
     * Reads id, company_id, title and type; any exception gives null.
     */
    public static PaymentGateway fromJson(JSONObject jsonObject) {
        try {
            PaymentGateway paymentGateway = new PaymentGateway();
            paymentGateway.id = IdParser.optInt(jsonObject, "id");
            paymentGateway.companyId = IdParser.optInt(jsonObject, "company_id");
            paymentGateway.title = IdParser.optString(jsonObject, "title");
            paymentGateway.type = IdParser.optInt(jsonObject, "type");
            return paymentGateway;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Drops null items. An error while walking the array returns null, which then becomes the
     * result of a successful ApiResponse.
     */
    public static List<PaymentGateway> listFromJson(JSONArray jsArray) {
        try {
            List<PaymentGateway> paymentGateways = new ArrayList<>();
            int count = jsArray.length();
            for (int i = 0; i < count; i++) {
                PaymentGateway paymentGateway = PaymentGateway.fromJson(jsArray.getJSONObject(i));
                if (paymentGateway != null)
                    paymentGateways.add(paymentGateway);
            }
            return paymentGateways;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Codes 1 through 7 each map to their own string resource. Anything else, including 0, returns
     * an empty string, so callers can display the result without a null check.
     */
    public static String typeName(int bankType, Context context) {
        switch (bankType) {
            case 6:
                return context.getString(R.string.bank_module_type_zarin_pal);
            case 1:
                return context.getString(R.string.bank_module_type_mellat);
            case 2:
                return context.getString(R.string.bank_module_type_iran_kish);
            case 3:
                return context.getString(R.string.bank_module_type_pasargad);
            case 4:
                return context.getString(R.string.bank_module_type_saderat);
            case 5:
                return context.getString(R.string.bank_module_type_saman);
            case 7:
                return context.getString(R.string.bank_module_type_iran_pay);
            default:
                return "";
        }
    }
}
