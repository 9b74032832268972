/*
 * Holds a credit record read from a JSON object: fromJson builds a new instance and fills each
 * field through IdParser lookups keyed by the snake_case names.
 */
package app.model;

import org.json.JSONObject;

import app.util2.IdParser;

public class CreditInfo extends BaseModel {
    public double credit;
    public double remained;
    public double usable;
    public double creditExpireDate;
    public String expireDatePersian;

    public static CreditInfo fromJson(JSONObject jsonObject) {
        try {
            CreditInfo instance = new CreditInfo();
            instance.credit = IdParser.optDouble(jsonObject, "credit");
            instance.remained = IdParser.optDouble(jsonObject, "remained");
            instance.creditExpireDate = IdParser.optDouble(jsonObject, "credit_expire_date");
            instance.usable = IdParser.optDouble(jsonObject, "usable");
            instance.expireDatePersian = IdParser.optString(jsonObject, "expire_date_persian");
            return instance;
        } catch (Exception ex) {
        }
        // Reached only when a lookup throws, so the caller gets null and never a partly filled
        // object.
        return null;
    }
}
