/*
 * Reads an image specification from JSON: a target string, a jpg flag and optional dimensions,
 * where the stored width and height are each the JSON value divided by 100.
 */
package app.model;

import app.util2.IdParser;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class ImageSpec {

    public static ImageSpec fromJson(JSONObject jsonObject) {
        try {
            final ImageSpec imageSpec = new ImageSpec();
            imageSpec.target = IdParser.optString(jsonObject, "target");
            imageSpec.jpg = IdParser.optBoolean(jsonObject, "jpg");

            // Dimensions are optional. Without the key, or when it is not an object, width and
            // height stay 0.0. For example, a width of 250 is stored as 2.5.
            if (jsonObject.has("dimensions")) {
                try {
                    final JSONObject dims = jsonObject.getJSONObject("dimensions");
                    final double w = IdParser.optDouble(dims, "width");
                    final double h = IdParser.optDouble(dims, "height");
                    imageSpec.width = w / 100;
                    imageSpec.height = h / 100;
                } catch (Exception ex) {
                }
            }

            return imageSpec;
        } catch (Exception ex) {
        }
        // Reached only when a step outside the dimensions block threw.
        return null;
    }

    private String target;
    private boolean jpg;
    private double width;
    private double height;

    public String getTarget() {
        return target;
    }

    public boolean isJpg() {
        return jpg;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
