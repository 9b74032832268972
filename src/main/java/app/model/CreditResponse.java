/*
 * Parses a credit reply into a status code plus the nested user_credit object, and returns a blank
 * instance instead whenever a parsing step throws.
 */
package app.model;

import app.util2.IdParser;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class CreditResponse extends BaseModel {

    public int code;
    public CreditInfo userCredit;

    public static CreditResponse fromJson(JSONObject jsonObject) {
        try {

            final CreditResponse response = new CreditResponse();
            response.code = IdParser.optInt(jsonObject, "code");
            response.userCredit = CreditInfo.fromJson(jsonObject.getJSONObject("user_credit"));
            return response;

        } catch (Exception ex) {
        }
        // Reached when a step above threw, such as getJSONObject on a missing or non-object
        // user_credit key, so callers get an empty object rather than null.
        return new CreditResponse();
    }
}
