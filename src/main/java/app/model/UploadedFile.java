package app.model;

import org.json.JSONObject;

import app.util.IdParser;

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


    public static UploadedFile fromJson(JSONObject object) {
        //try to convert
        try {
            // Any parse failure drops the whole file and returns null.
            UploadedFile product = new UploadedFile();
            // name is parsed as an int even though fileName and realFileName are separate string
            // fields.
            product.name = IdParser.getInt(object, "name");
            product.type = IdParser.getString(object, "type");

            product.tempName = IdParser.getString(object, "tempName");
            product.error = IdParser.getInt(object, "error");
            product.size = IdParser.getDouble(object, "size");
            product.fileName = IdParser.getString(object, "fileName");

            product.realFileName = IdParser.getString(object, "realFileName");
            product.extension = IdParser.getString(object, "extension");
            product.path = IdParser.getString(object, "path");

            product.fileId = IdParser.getInt(object, "file_id");
            product.optionId = IdParser.getInt(object, "option_id");

            // count is read only when present and otherwise stays 0.
            if (object.has("count")) {
                product.count = IdParser.getInt(object, "count");
            }


            return product;

        } catch (Exception e) {
        }
        return null;
    }

}
