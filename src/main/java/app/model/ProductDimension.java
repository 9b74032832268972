/*
 * Holds one size choice for a product, with its price and an optional price coefficient, built
 * from JSON. listFromJson converts each array element through fromJson and skips the elements that
 * come back null.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.IdParser;

public class ProductDimension extends BaseModel {

    public int id, companyId, productTypeId, productId;
    public double width, height, price, latLength, latWidth;
    /**
     * Stays 1 unless the JSON carries price_coefficient.
     */
    public double priceCoefficient = 1;
    public String name;

    /**
     * Any exception from the IdParser helpers yields null, which listFromJson then drops.
     */
    public static ProductDimension fromJson(JSONObject jsonObject) {
        try {
            ProductDimension dimension = new ProductDimension();
            dimension.id = IdParser.optInt(jsonObject, "id");
            dimension.companyId = IdParser.optInt(jsonObject, "company_id");
            dimension.productTypeId = IdParser.optInt(jsonObject, "product_type_id");
            dimension.productId = IdParser.optInt(jsonObject, "product_id");
            dimension.width = IdParser.optDouble(jsonObject, "width");
            dimension.height = IdParser.optDouble(jsonObject, "height");
            dimension.price = IdParser.optDouble(jsonObject, "price");
            dimension.name = IdParser.optString(jsonObject, "name");
            dimension.latLength = IdParser.optDouble(jsonObject, "lat_length");
            dimension.latWidth = IdParser.optDouble(jsonObject, "lat_width");
            // The has check means an absent key keeps the default of 1 rather than whatever
            // optDouble returns for a missing key.
            if (jsonObject.has("price_coefficient")) {
                dimension.priceCoefficient = IdParser.optDouble(jsonObject, "price_coefficient");
            }

            return dimension;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * A non-object element makes getJSONObject throw, and the whole call then returns null instead
     * of the items parsed so far.
     */
    public static List<ProductDimension> listFromJson(JSONArray jsonArray) {
        try {
            List<ProductDimension> list = new ArrayList<>();
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                ProductDimension item = fromJson(jsonArray.getJSONObject(i));
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }

}
