/*
 * Maps one gallery category JSON object, and arrays of them, to model objects. fromJson copies the
 * scalar fields through IdParser, then builds the nested galleries list with
 * MediaFile.listFromJson, passing the category's own id. fromJsonArray applies fromJson to every
 * element.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.IdParser;

public class GalleryCategory extends BaseModel {
    public int id;
    public int companyId;
    public int galleryCategoryId;
    public int productId;
    public String name;
    public boolean require;
    public int status;
    public boolean multi;

    public List<MediaFile> galleries;

    public static GalleryCategory fromJson(JSONObject jsonObject) {
        try {
            GalleryCategory instance = new GalleryCategory();
            instance.id = IdParser.optInt(jsonObject, "id");
            instance.companyId = IdParser.optInt(jsonObject, "company_id");
            instance.galleryCategoryId = IdParser.optInt(jsonObject, "gallery_category_id");
            instance.productId = IdParser.optInt(jsonObject, "product_id");
            instance.name = IdParser.optString(jsonObject, "name");
            instance.require = IdParser.optBoolean(jsonObject, "require");
            instance.status = IdParser.optInt(jsonObject, "status");
            instance.multi = IdParser.optBoolean(jsonObject, "multi");
            // galleries stays null when the key is absent, but becomes an empty list when the key
            // exists and parsing it fails, so the two cases differ for callers.
            if (jsonObject.has("galleries")) {
                try {
                    instance.galleries = MediaFile.listFromJson(jsonObject.getJSONArray("galleries"),
                            instance.id);
                } catch (Exception ex) {
                    instance.galleries = new ArrayList<>();
                }
            }
            return instance;
        } catch (Exception ex) {
        }
        return null;
    }

    public static List<GalleryCategory> fromJsonArray(JSONArray jsonArray) {
        try {
            List<GalleryCategory> list = new ArrayList<>();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                GalleryCategory instance = GalleryCategory.fromJson(jsonArray.getJSONObject(i));
                // Elements that fromJson rejects are skipped, so the result may be shorter than
                // the input array; a non-object element instead throws in getJSONObject and makes
                // the whole method return null.
                if (instance != null) {
                    list.add(instance);
                }
            }
            return list;
        } catch (Exception ex) {
        }
        return null;
    }

    public int getGalleryCategoryId() {
        return galleryCategoryId;
    }

    public String getName() {
        return name;
    }

    public List<MediaFile> getGalleries() {
        return galleries;
    }
}
