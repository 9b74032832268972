/*
 * Models a product code entry fetched from the server. fetchCodes posts the company id as a
 * header, and its inner callback turns the reply into an ApiResponse whose result is the list from
 * listFromJson. listFromJson filters and expands entries while converting them. addDerivedCode
 * builds the extra entry that follows a code 10 source.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.IdParser;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;
import app.network.HttpRequestHelper;

public class ProductCode extends BaseModel {

    public int id, companyId, code;
    public String description;
    public boolean required, requiredForPartner, visible;

    /**
     * Returns immediately; the caller learns the outcome only through callback.onResult, which
     * each reply handled by onResponse reaches exactly once.
     */
    public static void fetchCodes(Context context, final ResponseCallback callback) {

        HttpRequestHelper http = new HttpRequestHelper(context);

        String url = ApiUrls.codesUrl;
        ResponseCallback resp = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {

            }

            @Override
            public void onCode(Integer code) {
                // Status codes go to CallbackHelper together with this inner callback, not the
                // caller's.
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String jsonStr) {
                ApiResponse response = new ApiResponse();
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // A missing or non-boolean success field throws, so the catch below marks the
                    // reply as failed.
                    response.success = json.getBoolean("success");

                    if (response.success) {
                        response.result = ProductCode.listFromJson(json.getJSONArray("result"));
                    } else {
                        // Failure replies carry message as an array of strings, and these are
                        // copied one by one into errors.
                        JSONArray jsonErrors = json.getJSONArray("message");
                        for (int i = 0, l = jsonErrors.length(); i < l; i++) {
                            String item = jsonErrors.getString(i);
                            response.errors.add(item);
                        }
                    }
                } catch (Exception ex) {
                    // An exception overrides a success value already read, so the caller sees a
                    // failure carrying the exception text.
                    response.success = false;
                    response.errors.add(ex.getMessage());
                }

                callback.onResult(response);
            }
        };
        ContentValues headers = new ContentValues();
        headers.put("company_id", Company.getCompanyId(context));

        http.postAsync(resp, url, headers, false);
    }

    /**
     * Short JSON keys feed the descriptive fields, for example desc into description and show into
     * visible. Any exception from the IdParser helpers makes the result null, which listFromJson
     * skips.
     */
    public static ProductCode fromJson(JSONObject jsonObject) {
        try {
            ProductCode productCode = new ProductCode();

            productCode.id = IdParser.optInt(jsonObject, "id");
            productCode.companyId = IdParser.optInt(jsonObject, "company_id");
            productCode.code = IdParser.optInt(jsonObject, "code");
            productCode.description = IdParser.optString(jsonObject, "desc");
            productCode.required = IdParser.optBoolean(jsonObject, "req");
            productCode.requiredForPartner = IdParser.optBoolean(jsonObject, "req_partner");
            productCode.visible = IdParser.optBoolean(jsonObject, "show");

            return productCode;

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Output follows input order, and each derived entry sits right after its code 10 source.
     * Example: input codes 3, 7, 10 give 3, 10 and a derived 7. A non-object element aborts the
     * loop and returns null.
     */
    public static List<ProductCode> listFromJson(JSONArray jsonArray) {
        try {
            List<ProductCode> list = new ArrayList<>();
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                ProductCode productCode = fromJson(jsonArray.getJSONObject(i));
                if (productCode != null) {
                    // Code 7 entries are dropped; code 10 also adds a copy with code 7.
                    if (productCode.code != 7) {
                        list.add(productCode);
                    }
                    // This check is independent of the filter above, so a code 10 entry is both
                    // kept and used as a source.
                    if (productCode.code == 10) {
                        addDerivedCode(list, productCode);
                    }
                }
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }

    // Adds a copy of the source with code 7 and a fixed-seed id.
    private static void addDerivedCode(List<ProductCode> list, ProductCode source) {
        // Only the fields listed here are copied from the source; the id is not taken from it.
        ProductCode map = new ProductCode();
        map.code = 7;
        map.companyId = source.companyId;
        map.description = source.description;
        map.required = source.required;
        map.requiredForPartner = source.requiredForPartner;
        map.visible = source.visible;
        // A Random seeded with the same constant returns the same first value on every call, so
        // every derived entry in every list gets this same id.
        map.id = java.lang.Math.abs(new Random(7L).nextInt());

        list.add(map);
    }

}
