/*
 * Maps one JSON record to a FactorItem, and a JSON array to a list of them. Scalar fields are read
 * through the IdParser opt helpers. The nested options and galleries arrays are parsed by
 * FactorItemOption and FactorGalleryImage inside their own try blocks, so a bad or missing array
 * leaves that list null without losing the rest of the item. fromJsonArray calls fromJson for each
 * element and drops elements that come back null.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import app.util2.IdParser;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FactorItem extends BaseModel {


    public int id;
    public int companyId;
    public int factorId;
    public int userId;
    public int activeZinkId;
    public String zinkName;
    public int pricePerUnit;
    public int countPerUnit;
    public int productId;
    public int count;
    public int productTypeId;
    public String productName;
    public String description;
    public int itemStatusId;
    public double width;
    public double height;
    public String statusName;
    public String countUnit;
    public List<FactorItemOption> options;
    public List<FactorGalleryImage> galleries;


    public static FactorItem fromJson(JSONObject jsonObject) {
        try {

            final FactorItem factorItem = new FactorItem();
            factorItem.id = IdParser.optInt(jsonObject, "id");
            factorItem.companyId = IdParser.optInt(jsonObject, "company_id");
            factorItem.factorId = IdParser.optInt(jsonObject, "factor_id");
            factorItem.userId = IdParser.optInt(jsonObject, "user_id");
            factorItem.activeZinkId = IdParser.optInt(jsonObject, "active_zink_id");
            factorItem.zinkName = IdParser.optString(jsonObject, "zink_name");
            factorItem.pricePerUnit = IdParser.optInt(jsonObject, "price_per_unit");
            factorItem.countPerUnit = IdParser.optInt(jsonObject, "count_per_unit");
            factorItem.productId = IdParser.optInt(jsonObject, "product_id");
            factorItem.count = IdParser.optInt(jsonObject, "count");
            factorItem.productTypeId = IdParser.optInt(jsonObject, "product_type_id");
            factorItem.productName = IdParser.optString(jsonObject, "product_name");
            factorItem.description = IdParser.optString(jsonObject, "description");
            factorItem.itemStatusId = IdParser.optInt(jsonObject, "item_status_id");
            factorItem.width = IdParser.optDouble(jsonObject, "width");
            factorItem.height = IdParser.optDouble(jsonObject, "height");
            factorItem.statusName = IdParser.optString(jsonObject, "status_name");
            factorItem.countUnit = IdParser.optString(jsonObject, "count_unit");

            // getJSONArray throws when "options" is absent or not an array. Catching here keeps
            // options null and still lets the item be returned.
            try {
                factorItem.options = FactorItemOption.fromJsonArray(jsonObject.getJSONArray("options"));
            } catch (Exception ignored) {
            }

            try {
                factorItem.galleries = FactorGalleryImage.listFromJson(jsonObject.getJSONArray("galleries"));
            } catch (Exception ignored) {
            }

            return factorItem;

        } catch (Exception ex) {
            // Any exception outside the two nested blocks gives null rather than a half-filled
            // item, and fromJsonArray skips that null.
            return null;
        }
    }

    /**
     * Keeps array order, so three elements where the second parses to null give a two-item list. A
     * null root, or an element that is not an object, makes getJSONObject or length throw, and the
     * whole call returns null instead of a partial list.
     */
    public static List<FactorItem> fromJsonArray(JSONArray root) {
        try {

            final List<FactorItem> items = new ArrayList<>();
            final int len = root.length();

            for (int i = 0; i < len; i++) {
                final FactorItem item = fromJson(root.getJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }

            return items;

        } catch (Exception ex) {
        }

        return null;
    }


}
