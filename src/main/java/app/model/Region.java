package app.model;

import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds regions, each with an id and a name, from a JSON array. parse is private, so parseList is
 * the only way in from other classes, and toString returns the name.
 */
public class Region extends BaseModel {
   public int id;
    public String name;

    /**
     * Any exception while reading fields gives null, and parseList skips that element.
     */
    private static Region parse(JSONObject o) {
        try {
            Region region = new Region();
            region.id = IdParser.optInt(o, "id");
            region.name = IdParser.optString(o, "name");
            return region;
        } catch (Exception ex) {
            return null;
        }
    }
    public static List<Region> parseList(JSONArray a) {

        try {
            List<Region> cs = new ArrayList<Region>();
            int l = a.length();
            for (int i = 0; i < l; ++i) {
                // A non-object element throws, and the catch returns null for the whole list.
                JSONObject o = a.getJSONObject(i);
                Region city = parse(o);

                if (city != null) {

                    cs.add(city);

                }
            }
            return cs;

        } catch (Exception ex) {
            return null;

        }

    }
    public String toString() {
        return name;
    }
}
