/*
 * Converts JSON records that link a factor item to gallery images into objects with public fields.
 * fromJson fills one object from fixed snake_case keys via IdParser, and listFromJson builds a
 * list by calling it for each array element.
 */
package app.model;

import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FactorGalleryImage extends BaseModel {

    public int id;
    public int factorItemId;
    /**
     * galleryId and productGalleryId start at 0, but fromJson overwrites both with whatever
     * IdParser returns.
     */
    public int galleryId = 0;
    public int companyId;
    public int productGalleryId = 0;
    public String galleryImagePath;
    public String galleryImageName;
    public String productGalleryName;

    /**
     * Any exception while reading gives null rather than a partly filled object.
     */
    public static FactorGalleryImage fromJson(JSONObject jsonObject) {
        try {
            FactorGalleryImage galleryImage = new FactorGalleryImage();
            galleryImage.id = IdParser.optInt(jsonObject, "id");
            galleryImage.factorItemId = IdParser.optInt(jsonObject, "factor_item_id");
            galleryImage.galleryId = IdParser.optInt(jsonObject, "gallery_id");
            galleryImage.companyId = IdParser.optInt(jsonObject, "company_id");
            galleryImage.productGalleryId = IdParser.optInt(jsonObject, "product_gallery_id");
            galleryImage.galleryImagePath = IdParser.optString(jsonObject, "gallery_image_path");
            galleryImage.galleryImageName = IdParser.optString(jsonObject, "gallery_image_name");
            galleryImage.productGalleryName = IdParser.optString(jsonObject, "product_gallery_name");
            return galleryImage;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null results from fromJson are dropped. A failure in getJSONObject, for example on an
     * element that is not an object, discards the whole list and returns null.
     */
    public static List<FactorGalleryImage> listFromJson(JSONArray jsonArray) {
        try {
            List<FactorGalleryImage> list = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                FactorGalleryImage itemImage = FactorGalleryImage.fromJson(jsonArray.getJSONObject(i));
                if (itemImage != null)
                    list.add(itemImage);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
