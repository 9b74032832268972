package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.IdParser;

/**
 * Product size entry parsed from the server JSON.
 */
public class ProductDimension extends BaseModel {

    public int id, companyId, productTypeId, productId;
    public double width, height, price, latLength, latWidth;
    /**
     * Stays 1 when the JSON has no price_coefficient, so a price multiplied by it is unchanged.
     */
    public double priceCoefficient = 1;
    public String name;

    /**
     * Returns null if any field read throws.
     */
    public static ProductDimension fromJson(JSONObject jsonObject) {
        try {
            ProductDimension dimension = new ProductDimension();
            dimension.id = IdParser.getInt(jsonObject, "id");
            dimension.companyId = IdParser.getInt(jsonObject, "company_id");
            dimension.productTypeId = IdParser.getInt(jsonObject, "product_type_id");
            dimension.productId = IdParser.getInt(jsonObject, "product_id");
            dimension.width = IdParser.getDouble(jsonObject, "width");
            dimension.height = IdParser.getDouble(jsonObject, "height");
            dimension.price = IdParser.getDouble(jsonObject, "price");
            dimension.name = IdParser.getString(jsonObject, "name");
            dimension.latLength = IdParser.getDouble(jsonObject, "lat_length");
            dimension.latWidth = IdParser.getDouble(jsonObject, "lat_width");
            if (jsonObject.has("price_coefficient")) {
                dimension.priceCoefficient = IdParser.getDouble(jsonObject, "price_coefficient");
            }

            return dimension;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Entries that fail to parse are skipped; an error reading the array itself gives null.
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
