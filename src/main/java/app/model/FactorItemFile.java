/*
 * Turns JSON rows describing a file attached to a factor item into objects with public fields, one
 * per row, via fromJson and its array wrapper listFromJson.
 */
package app.model;

import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FactorItemFile extends BaseModel {

    public int id;
    public int companyId;
    public int factorItemId;
    public String fileName;
    public String productFilename;

    /**
     * Reads five keys through IdParser; an exception anywhere yields null.
     */
    public static FactorItemFile fromJson(JSONObject jsonObject) {
        try {
            FactorItemFile factorItemFile = new FactorItemFile();
            factorItemFile.id = IdParser.optInt(jsonObject, "id");
            factorItemFile.companyId = IdParser.optInt(jsonObject, "company_id");
            factorItemFile.factorItemId = IdParser.optInt(jsonObject, "factor_item_id");
            factorItemFile.fileName = IdParser.optString(jsonObject, "file_name");
            factorItemFile.productFilename = IdParser.optString(jsonObject, "product_filename");
            return factorItemFile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Skips rows that parse to null, and returns null if the array itself cannot be walked, e.g.
     * when an element is not a JSON object.
     */
    public static List<FactorItemFile> listFromJson(JSONArray jsonArray) {
        try {
            List<FactorItemFile> list = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                FactorItemFile file = FactorItemFile.fromJson(jsonArray.getJSONObject(i));
                if (file != null)
                    list.add(file);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
