/*
 * File option model for a product and the requests that send files or links for it. Four static
 * request methods share one pattern: build ContentValues with company_id, request-specific fields
 * and the saved user's token if any, send through HttpRequestHelper, and turn the JSON reply into
 * an ApiResponse passed once to the caller's onResult. fromJson and fromJsonArray read option
 * definitions; getFormatList and getFormatsText turn the format field, a JSON array string, into a
 * list and a display line.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.parse.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.CallbackHelper;
import app.callback.ImageInfo;
import app.callback.ResponseCallback;
import app.api.ApiUrls;
import app.network.HttpRequestHelper;
import app.util2.IdParser;
import app.util2.ViewUtils;

public class ProductFileOption extends BaseModel {

    public int productTypeId;
    public int companyId;
    public int productId;
    public int id;
    /**
     * Stored as a JSON array string such as ["jpg","pdf"]; getFormatList parses it.
     */
    public String format;
    public String name;
    public boolean required;
    public boolean fileMatching;
    public boolean readPage;

    /**
     * fromJson leaves this null.
     */
    public UploadedFile file;

    /**
     * Uploads imageInfo's file to the option upload URL. optionId and optionName are echoed back
     * in the response's code and message fields, which lets one callback shared by several uploads
     * tell their results apart.
     */
    public static void uploadOption(int productId, final int optionId, final String optionName, ImageInfo imageInfo, Context context,
                                    final ResponseCallback callback) {
        final HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.uploadOptionUrl;

        ResponseCallback callback1 = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();
                // Set before parsing, so the echo is present even when the body fails to parse.
                apiResponse.code = optionId;
                apiResponse.message = optionName;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiResponse.success = jsonObject.getBoolean("success");
                    // The success flag chooses between parsing the uploaded file and collecting
                    // the server's message array.
                    if (apiResponse.success) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        // On success the result is an UploadedFile from result.file_upload_result,
                        // with optionId taken from result.option_id rather than from the request.
                        JSONObject uploadObj = resultObj.getJSONObject("file_upload_result");
                        UploadedFile uploadedFile = UploadedFile.fromJson(uploadObj);
                        uploadedFile.optionId = IdParser.optInt(resultObj, "option_id");
                        apiResponse.result = uploadedFile;
                    } else {
                        // On failure the server sends message as an array of strings, each
                        // appended to errors in order.
                        JSONArray msgArr = jsonObject.getJSONArray("message");
                        for (int i = 0, len = msgArr.length(); i < len; i++) {
                            String errStr = msgArr.getString(i);
                            apiResponse.errors.add(errStr);
                        }
                    }

                } catch (Exception e) {
                    // Any failure, including a missing key, leaves success false and appends the
                    // exception message.
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }

                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer num) {
                // Progress reaches CallbackHelper with the inner callback only; the caller's
                // onProgress is not called here, unlike in uploadFileSize.
                CallbackHelper.onProgress(this, num);
            }
        };

        // company_id, product_id and option_id are sent as form fields alongside the file, with
        // the ids converted to strings.
        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        contentValues.put("product_id", String.valueOf(productId));
        contentValues.put("option_id", String.valueOf(optionId));


        // The token is added only when a saved user exists; without one the upload is sent without
        // it.
        User user = User.getSavedUser(context);
        if (user != null) {
            contentValues.put("token", user.token);
        }

        // uploadAsync takes the file name and file from imageInfo, and the form fields are sent
        // with them.
        requestHelper.uploadAsync(callback1, url, imageInfo.fileName, imageInfo.file, contentValues);
    }

    /**
     * Same flow as uploadOption, but it posts file_id, width and height as strings to the
     * file-size URL and tags the UploadedFile with result.file_id. Unlike the other requests, it
     * also forwards its progress updates to the caller.
     */
    public static void uploadFileSize(int productId, final int fileId, double width, double height, ImageInfo imageInfo, Context context,
            final ResponseCallback callback) {
        final HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.uploadFileSizeUrl;

        ResponseCallback callback1 = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();
                ViewUtils.logDebug("BP val+ " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        JSONObject uploadObj = resultObj.getJSONObject("file_upload_result");
                        UploadedFile uploadedFile = UploadedFile.fromJson(uploadObj);
                        // fileId comes from the reply's result object, not from the fileId
                        // parameter.
                        uploadedFile.fileId = IdParser.optInt(resultObj, "file_id");
                        apiResponse.result = uploadedFile;
                    } else {
                        JSONArray msgArr = jsonObject.getJSONArray("message");
                        for (int i = 0, len = msgArr.length(); i < len; i++) {
                            String errStr = msgArr.getString(i);
                            apiResponse.errors.add(errStr);
                        }
                    }

                } catch (Exception e) {
                    apiResponse.success = false;
                    ViewUtils.logDebug("BP error" + e.getStackTrace().toString());
                    Log.e("MYAPP", "exception", e);
                    apiResponse.errors.add(e.getMessage());
                }

                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse response) {

            }

            // The only request here that passes progress numbers on to the caller's onProgress,
            // after CallbackHelper has handled them.
            @Override
            public void onProgress(Integer num) {
                CallbackHelper.onProgress(this, num);
                ViewUtils.logDebug("BP new val = " + num);
                callback.onProgress(num);
            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        contentValues.put("product_id", String.valueOf(productId));
        contentValues.put("file_id", String.valueOf(fileId));
        // Doubles go through String.valueOf, so 100.0 is sent as "100.0", not "100".
        contentValues.put("width", String.valueOf(width));
        contentValues.put("height", String.valueOf(height));


        User user = User.getSavedUser(context);
        if (user != null) {
            contentValues.put("token", user.token);
        }

        requestHelper.uploadAsync(callback1, url, imageInfo.fileName, imageInfo.file, contentValues);
    }

    /**
     * Reads one option definition; the required flag comes from the is_required key. Any exception
     * yields null.
     */
    public static ProductFileOption fromJson(JSONObject jsonObject) {
        try {
            ProductFileOption instance = new ProductFileOption();
            instance.id = IdParser.optInt(jsonObject, "id");
            instance.productTypeId = IdParser.optInt(jsonObject, "product_type_id");
            instance.productId = IdParser.optInt(jsonObject, "product_id");
            instance.name = IdParser.optString(jsonObject, "name");
            instance.companyId = IdParser.optInt(jsonObject, "company_id");
            instance.format = IdParser.optString(jsonObject, "format");
            instance.required = IdParser.optBoolean(jsonObject, "is_required");
            instance.readPage = IdParser.optBoolean(jsonObject, "read_page");
            instance.fileMatching = IdParser.optBoolean(jsonObject, "file_matching");

            return instance;
        } catch (Exception ex) {
        }
        return null;
    }

    public static List<ProductFileOption> fromJsonArray(JSONArray jsonArray) {
        try {
            List<ProductFileOption> list = new ArrayList<>();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                ProductFileOption instance = ProductFileOption.fromJson(jsonArray.getJSONObject(i));
                // Rejected elements are dropped; a non-object element throws and the whole method
                // returns null.
                if (instance != null) {
                    list.add(instance);
                }
            }
            return list;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Sends link in the target field through a plain post, not an upload. On success the result is
     * simply true, and code and message echo optionId and optionName.
     */
    public static void uploadTarget(int productId, final int optionId, final String optionName,
                                    String link, Context context, final ResponseCallback callback) {
        final HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.uploadTargetUrl;

        ResponseCallback callback1 = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResponse.success = jsonObject.getBoolean("success");
                    // Unlike in uploadOption, the echo is set after the success flag is read, so a
                    // body that fails to parse returns without code or message.
                    apiResponse.code = optionId;
                    apiResponse.message = optionName;
                    if (apiResponse.success) {
                        apiResponse.result = true;
                    } else {
                        JSONArray msgArr = jsonObject.getJSONArray("message");
                        for (int i = 0, len = msgArr.length(); i < len; i++) {
                            String errStr = msgArr.getString(i);
                            apiResponse.errors.add(errStr);
                        }
                    }

                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }

                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer num) {
                CallbackHelper.onProgress(this, num);
            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        // String.valueOf turns a null link into the text "null" rather than leaving the field out.
        contentValues.put("target", String.valueOf(link));

        User user = User.getSavedUser(context);
        if (user != null) {
            contentValues.put("token", user.token);
        }

        // A plain post, not a multipart upload, since no file travels with this request.
        requestHelper.postAsync(callback1, url, contentValues, false);
    }

    /**
     * Variant of uploadOption without optionName: only code carries optionId, it is set after the
     * success flag is read, and message stays unset.
     */
    public static void uploadOptionFile(int productId, final int optionId, ImageInfo imageInfo,
                                        Context context, final ResponseCallback callback) {
        final HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.uploadOptionUrl;

        ResponseCallback callback1 = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResponse.success = jsonObject.getBoolean("success");
                    apiResponse.code = optionId;
                    if (apiResponse.success) {
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        JSONObject uploadObj = resultObj.getJSONObject("file_upload_result");
                        UploadedFile uploadedFile = UploadedFile.fromJson(uploadObj);
                        uploadedFile.optionId = IdParser.optInt(resultObj, "option_id");
                        apiResponse.result = uploadedFile;
                    } else {
                        JSONArray msgArr = jsonObject.getJSONArray("message");
                        for (int i = 0, len = msgArr.length(); i < len; i++) {
                            String errStr = msgArr.getString(i);
                            apiResponse.errors.add(errStr);
                        }
                    }

                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }

                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer num) {
                CallbackHelper.onProgress(this, num);
            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        contentValues.put("product_id", String.valueOf(productId));
        contentValues.put("option_id", String.valueOf(optionId));


        User user = User.getSavedUser(context);
        if (user != null) {
            contentValues.put("token", user.token);
        }

        requestHelper.uploadAsync(callback1, url, imageInfo.fileName, imageInfo.file, contentValues);
    }

    /**
     * Builds "<valid_formats label> : a, b, c", where each format but the last is followed by ",
     * ". Example: the list [jpg, png] gives the label plus " : jpg, png". Returns empty text when
     * no list could be parsed, while an empty array still yields the label and colon.
     */
    public String getFormatsText(Context context) {
        List<String> list = getFormatList();
        if (list == null) {
            return "";
        }

        String result = String.format("%s : ", context.getString(R.string.valid_formats));

        for (int i = 0, len = list.size(); i < len; i++) {
            if (i + 1 == len) {
                result += list.get(i);
            } else {
                result += String.format("%s, ", list.get(i));
            }
        }

        return result;
    }

    /**
     * Returns null for a null or empty format, or when it cannot be parsed as a JSON array;
     * otherwise the entries in order. Example: ["jpg","pdf"] gives jpg and pdf.
     */
    public List<String> getFormatList() {
        if (format == null || format.equalsIgnoreCase("")) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(format);
            List<String> list = new ArrayList<>();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                list.add(jsonArray.getString(i));
            }
            return list;
        } catch (Exception ex) {
        }
        return null;
    }
}
