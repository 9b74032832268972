/*
 * Parses one price entry, an integer id and a double price, from a JSON object, and returns null
 * if a field read throws.
 */
package app.model;

import org.json.JSONObject;

import app.util2.IdParser;

public class PriceItem extends BaseModel{

    public int id;
    public double price;

    public static PriceItem parsePriceItem(JSONObject priceObject) {
        try {
            PriceItem priceItem = new PriceItem();
            priceItem.id = IdParser.optInt(priceObject, "id");
            priceItem.price = IdParser.optDouble(priceObject, "price");
            return priceItem;
        } catch (Exception e) {
            return null;
        }
    }

}
