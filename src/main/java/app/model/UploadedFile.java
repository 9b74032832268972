/*
 * Maps one uploaded-file JSON object to an UploadedFile, reading each field through IdParser;
 * Product.setFile attaches such an object to a file option.
 */
package app.model;

import org.json.JSONObject;

import app.util2.IdParser;

public class UploadedFile extends BaseModel {
    public int name;
    public String type;

    public String tempName;
    public int error;
    public double size;
    public String fileName;

    public String realFileName;
    public String extension;
    public String path;
    public int count;

    public int fileId;
    public int optionId;


    /**
     * Returns null only if an exception escapes while reading fields.
     */
    public static UploadedFile fromJson(JSONObject object) {
        //try to convert
        try {
            UploadedFile product = new UploadedFile();
            product.name = IdParser.optInt(object, "name");
            product.type = IdParser.optString(object, "type");

            product.tempName = IdParser.optString(object, "tempName");
            product.error = IdParser.optInt(object, "error");
            product.size = IdParser.optDouble(object, "size");
            product.fileName = IdParser.optString(object, "fileName");

            product.realFileName = IdParser.optString(object, "realFileName");
            product.extension = IdParser.optString(object, "extension");
            product.path = IdParser.optString(object, "path");

            product.fileId = IdParser.optInt(object, "file_id");
            product.optionId = IdParser.optInt(object, "option_id");

            // count is read only when the key is present; otherwise it keeps the int default of 0.
            if (object.has("count")) {
                product.count = IdParser.optInt(object, "count");
            }


            return product;

        } catch (Exception e) {
        }
        return null;
    }

}
