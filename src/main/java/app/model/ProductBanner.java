/*
 * Parses banner entries attached to a product, with their dimensions, prices and group references,
 * from JSON into objects with public fields. fromJson does the field mapping and listFromJson
 * applies it across an array.
 */
package app.model;

import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductBanner extends BaseModel {

    public int id;
    public int productId;
    public int productBannerGroupId;
    public int bannerId;
    /**
     * Prices and sizes are read as doubles, while ids and the group type are read as ints.
     */
    public double printPrice;
    public double uselessPrice;
    public String label;
    public double width;
    public double height;
    public double totalPrice;
    /**
     * Filled from the JSON key private, which is a reserved word in Java and so cannot be used as
     * the field name.
     */
    public boolean privateBanner;
    public String bannerTitle;
    public double bannerWidth;
    public int productBannerGroupType;
    public int productBannerGroupRelationId;

    /**
     * Returns null if any read throws.
     */
    public static ProductBanner fromJson(JSONObject jsonObject) {
        try {
            ProductBanner banner = new ProductBanner();
            banner.id = IdParser.optInt(jsonObject, "id");
            banner.productId = IdParser.optInt(jsonObject, "product_id");
            banner.productBannerGroupId = IdParser.optInt(jsonObject, "product_banner_group_id");
            banner.bannerId = IdParser.optInt(jsonObject, "banner_id");
            banner.printPrice = IdParser.optDouble(jsonObject, "print_price");
            banner.uselessPrice = IdParser.optDouble(jsonObject, "useless_price");
            banner.label = IdParser.optString(jsonObject, "label");
            banner.width = IdParser.optDouble(jsonObject, "width");
            banner.height = IdParser.optDouble(jsonObject, "height");
            banner.totalPrice = IdParser.optDouble(jsonObject, "total_price");
            banner.privateBanner = IdParser.optBoolean(jsonObject, "private");
            banner.bannerTitle = IdParser.optString(jsonObject, "banner_title");
            banner.bannerWidth = IdParser.optDouble(jsonObject, "banner_width");
            banner.productBannerGroupType = IdParser.optInt(jsonObject, "product_banner_group_type");
            banner.productBannerGroupRelationId = IdParser.optInt(jsonObject, "product_banner_group_relation_id");
            return banner;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike fromJson, a failure here returns an empty list rather than null, so callers can
     * iterate without a null check. Items that parse to null are left out.
     */
    public static List<ProductBanner> listFromJson(JSONArray jsonArray) {
        try {
            List<ProductBanner> list = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                ProductBanner post = ProductBanner.fromJson(jsonArray.getJSONObject(i));
                if (post != null)
                    list.add(post);
            }
            return list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
