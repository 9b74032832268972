/*
 * Maps JSON objects that describe a file attached to a factor into holders with public fields.
 * fromJson reads each field from a fixed snake_case key through IdParser, and listFromJson applies
 * it to every element of an array.
 */
package app.model;

import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FactorAttachment {
    public int factorId;
    public String factorCode;
    public String fileName;
    public String productFilename;
    public String factorTitle;

    /**
     * Returns null instead of throwing when any read fails, so callers must check the result.
     */
    public static FactorAttachment fromJson(JSONObject jsonObject) {
        try {
            FactorAttachment factorAttachment = new FactorAttachment();
            factorAttachment.factorId = IdParser.optInt(jsonObject, "factor_id");
            factorAttachment.factorCode = IdParser.optString(jsonObject, "factor_code");
            factorAttachment.fileName = IdParser.optString(jsonObject, "file_name");
            factorAttachment.productFilename = IdParser.optString(jsonObject, "product_filename");
            factorAttachment.factorTitle = IdParser.optString(jsonObject, "factor_title");
            return factorAttachment;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Elements that parse to null are skipped, so the list can be shorter than the array. An error
     * outside fromJson, such as an element that is not a JSON object, makes the whole call return
     * null.
     */
    public static List<FactorAttachment> listFromJson(JSONArray jsonArray) {
        try {
            List<FactorAttachment> list = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                FactorAttachment attachment = FactorAttachment.fromJson(jsonArray.getJSONObject(i));
                if (attachment != null)
                    list.add(attachment);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
