package app.model;

import org.json.JSONObject;

import app.util.IdParser;

/**
 * Credit amounts for the account. The expiry date comes as a number plus a ready-made display
 * string.
 */
public class CreditInfo extends BaseModel {
    public double credit;
    public double remained;
    public double usable;
    public double creditExpireDate;
    public String expireDatePersian;

    /**
     * Returns null if any field read throws.
     */
    public static CreditInfo fromJson(JSONObject jsonObject) {
        try {
            CreditInfo instance = new CreditInfo();
            instance.credit = IdParser.getDouble(jsonObject, "credit");
            instance.remained = IdParser.getDouble(jsonObject, "remained");
            instance.creditExpireDate = IdParser.getDouble(jsonObject, "credit_expire_date");
            instance.usable = IdParser.getDouble(jsonObject, "usable");
            instance.expireDatePersian = IdParser.getString(jsonObject, "expire_date_persian");
            return instance;
        } catch (Exception ex) {
        }
        return null;
    }
}
