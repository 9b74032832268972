package app.model;

import app.util.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner price line of a product; size and price fields are doubles, so fractional values survive
 * parsing.
 */
public class ProductBanner extends BaseModel {

    public int id;
    public int productId;
    public int productBannerGroupId;
    public int bannerId;
    public double printPrice;
    public double uselessPrice;
    public String label;
    public double width;
    public double height;
    public double totalPrice;
    public boolean privateBanner;
    public String bannerTitle;
    public double bannerWidth;
    public int productBannerGroupType;
    public int productBannerGroupRelationId;

    /**
     * Any field read that throws makes the banner null.
     */
    public static ProductBanner fromJson(JSONObject jsonObject) {
        try {
            ProductBanner banner = new ProductBanner();
            banner.id = IdParser.getInt(jsonObject, "id");
            banner.productId = IdParser.getInt(jsonObject, "product_id");
            banner.productBannerGroupId = IdParser.getInt(jsonObject, "product_banner_group_id");
            banner.bannerId = IdParser.getInt(jsonObject, "banner_id");
            banner.printPrice = IdParser.getDouble(jsonObject, "print_price");
            banner.uselessPrice = IdParser.getDouble(jsonObject, "useless_price");
            banner.label = IdParser.getString(jsonObject, "label");
            banner.width = IdParser.getDouble(jsonObject, "width");
            banner.height = IdParser.getDouble(jsonObject, "height");
            banner.totalPrice = IdParser.getDouble(jsonObject, "total_price");
            // The JSON key is private, which is a Java keyword, so the field is privateBanner.
            banner.privateBanner = IdParser.getBoolean(jsonObject, "private");
            banner.bannerTitle = IdParser.getString(jsonObject, "banner_title");
            banner.bannerWidth = IdParser.getDouble(jsonObject, "banner_width");
            banner.productBannerGroupType = IdParser.getInt(jsonObject, "product_banner_group_type");
            banner.productBannerGroupRelationId = IdParser.getInt(jsonObject, "product_banner_group_relation_id");
            return banner;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the other models here, a failure on the array returns an empty list, so callers never
     * get null from this method.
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
