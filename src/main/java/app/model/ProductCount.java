/*
 * Parses one product count entry from server JSON, including its optional list of CountPrice rows,
 * and parses arrays of such entries.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.IdParser;

public class ProductCount extends BaseModel {
    public int id;
    public int companyId;
    public int productId;
    public int count;
    public double price;
    public int productTypeId;
    public int groupTypeId;
    public String sourceId;
    public int countType;
    public int minCount;
    public List<CountPrice> prices;

    public static ProductCount fromJson(JSONObject jsonObject) {
        try {
            ProductCount item = new ProductCount();
            item.id = IdParser.optInt(jsonObject, "id");
            item.companyId = IdParser.optInt(jsonObject, "company_id");
            item.productId = IdParser.optInt(jsonObject, "product_id");
            item.count = IdParser.optInt(jsonObject, "count");
            item.price = IdParser.optDouble(jsonObject, "price");
            item.productTypeId = IdParser.optInt(jsonObject, "product_type_id");
            item.groupTypeId = IdParser.optInt(jsonObject, "group_type_id");
            // sourceId is kept as a string, unlike the int ids around it.
            item.sourceId = IdParser.optString(jsonObject, "source_id");
            item.countType = IdParser.optInt(jsonObject, "count_type");
            item.minCount = IdParser.optInt(jsonObject, "min_count");
            // prices is set only when the key exists, so without it the field stays null rather
            // than an empty list. A present but non-array value throws, and the whole item becomes
            // null.
            if (jsonObject.has("prices")) {
                item.prices = CountPrice.listFromJson(jsonObject.getJSONArray("prices"));
            }
            return item;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Skips items that fail to parse. A null array or a non-object element makes the whole result
     * null.
     */
    public static List<ProductCount> listFromJson(JSONArray jsonArray) {
        try {
            List<ProductCount> items = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProductCount item = ProductCount.fromJson(jsonObject);
                if (item != null) items.add(item);
            }
            return items;
        } catch (Exception ex) {
            return null;
        }
    }
}
