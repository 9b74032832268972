/*
 * Represents one count-and-price row from server JSON. fromJson maps the id, count_id, count and
 * price keys, and listFromJson applies it across an array.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.IdParser;

public class CountPrice extends BaseModel implements Serializable {
    public int id;
    public int countId;
    public int count;
    public double price;

    public static CountPrice fromJson(JSONObject jsonObject) {
        try {
            CountPrice item = new CountPrice();
            item.id = IdParser.optInt(jsonObject, "id");
            item.countId = IdParser.optInt(jsonObject, "count_id");
            item.count = IdParser.optInt(jsonObject, "count");
            item.price = IdParser.optDouble(jsonObject, "price");
            return item;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Drops entries that parse to null. A null array or a non-object element returns null for the
     * whole list, and ProductCount stores that as its prices.
     */
    public static List<CountPrice> listFromJson(JSONArray jsonArray) {
        try {
            List<CountPrice> items = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CountPrice item = CountPrice.fromJson(jsonObject);
                if (item != null) items.add(item);
            }
            return items;
        } catch (Exception ex) {
            return null;
        }
    }
}
