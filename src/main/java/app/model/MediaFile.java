/*
 * Represents a media file record that is loaded from the server and passed between Android
 * components. fetchByCategory posts the company and category ids as headers. Its inner callback
 * parses the reply into an ApiResponse whose result is the list built by listFromJson. fromJson
 * fills each file and hands the sizes array to MediaSize.parseSizes. The Parcel constructor and
 * writeToParcel must use the same fields in the same order, and CREATOR is the factory Android
 * uses to rebuild instances from a Parcel.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.IdParser;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;
import app.network.HttpRequestHelper;

public class MediaFile extends BaseModel implements Serializable, Parcelable {

    /**
     * sizeType is never read from JSON; fromJson stores whatever the caller passes and hands the
     * same value to each MediaSize.
     */
    public int id, companyId, status, creationDate, order, sizeType;
    public String realName, fileName, mimeType, extension, path, title;
    public List<MediaSize> sizes = new ArrayList<>();

    /**
     * Android's Parcelable factory: createFromParcel delegates to the Parcel constructor, and
     * newArray supplies typed arrays.
     */
    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    public MediaFile() {

    }

    /**
     * Reads values in the exact sequence writeToParcel writes them; any mismatch shifts every
     * later field.
     */
    protected MediaFile(Parcel in) {
        id = in.readInt();
        companyId = in.readInt();
        realName = in.readString();
        fileName = in.readString();
        status = in.readInt();
        creationDate = in.readInt();
        mimeType = in.readString();
        extension = in.readString();
        path = in.readString();
        order = in.readInt();
        title = in.readString();
        // readList appends into the list it is given, so a fresh list is needed before it is
        // called.
        sizes = new ArrayList<>();
        in.readList(sizes, MediaSize.class.getClassLoader());
    }

    /**
     * Returns before the reply arrives. Every reply that reaches onResponse ends in exactly one
     * call to callback.onResult, with success set to match the outcome.
     */
    public static void fetchByCategory(int categoryId, Context context, final ResponseCallback callback) {
        HttpRequestHelper http = new HttpRequestHelper(context);

        String url = ApiUrls.mediaByCategoryUrl;
        // The inner onResult is empty because parsing happens in onResponse, which forwards its
        // ApiResponse to the caller's callback.
        ResponseCallback resp = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {

            }

            @Override
            public void onCode(Integer code) {
                // Status codes are routed through CallbackHelper with this inner callback, not the
                // caller's.
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String jsonStr) {
                ApiResponse response = new ApiResponse();
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // getBoolean throws if success is missing or is not a boolean, which lands in
                    // the catch below and marks the reply as failed.
                    response.success = json.getBoolean("success");

                    if (response.success) {
                        // Files parsed from this endpoint always get sizeType 0.
                        response.result = MediaFile.listFromJson(json.getJSONArray("result"), 0);
                    } else {
                        // On failure, the message field is read as an array of strings, and each
                        // string becomes one entry in errors.
                        JSONArray jsonErrors = json.getJSONArray("message");
                        for (int i = 0, l = jsonErrors.length(); i < l; i++) {
                            String item = jsonErrors.getString(i);
                            response.errors.add(item);
                        }
                    }
                } catch (Exception ex) {
                    // Any parse exception, including a message that is not an array, overrides the
                    // success already read and adds the exception text.
                    response.success = false;
                    response.errors.add(ex.getMessage());
                }

                callback.onResult(response);
            }
        };

        ContentValues headers = new ContentValues();
        // Both ids travel as request headers in a ContentValues map; categoryId is sent as its
        // decimal string, so 42 becomes "42".
        headers.put("company_id", Company.getCompanyId(context));
        headers.put("category_id", String.valueOf(categoryId));

        http.postAsync(resp, url, headers, false);
    }

    /**
     * Each field is read through IdParser's opt helpers. Any exception outside the sizes block
     * makes the method return null instead of a partly filled file.
     */
    public static MediaFile fromJson(JSONObject jsonObject, int sizeType) {
        try {
            MediaFile mediaFile = new MediaFile();
            mediaFile.id = IdParser.optInt(jsonObject, "id");
            mediaFile.companyId = IdParser.optInt(jsonObject, "company_id");
            mediaFile.realName = IdParser.optString(jsonObject, "real_name");
            mediaFile.fileName = IdParser.optString(jsonObject, "file_name");
            mediaFile.status = IdParser.optInt(jsonObject, "status");
            mediaFile.creationDate = IdParser.optInt(jsonObject, "creation_date");
            mediaFile.mimeType = IdParser.optString(jsonObject, "mime_type");
            mediaFile.extension = IdParser.optString(jsonObject, "extension");
            mediaFile.path = IdParser.optString(jsonObject, "path");
            mediaFile.order = IdParser.optInt(jsonObject, "order");
            mediaFile.sizeType = sizeType;
            // If sizes is not an array, getJSONArray throws and the file keeps an empty list
            // rather than being dropped. A null returned by parseSizes is assigned as is, and an
            // absent key keeps the default empty list.
            if (jsonObject.has("sizes")) {
                try {
                    mediaFile.sizes = MediaSize.parseSizes(jsonObject.getJSONArray("sizes"), sizeType);
                } catch (Exception ex) {
                    mediaFile.sizes = new ArrayList<>();
                }
            }

            return mediaFile;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Entries that parse to null are skipped, so the list can be shorter than the array. A
     * non-object element makes getJSONObject throw, which discards the whole list and returns
     * null.
     */
    public static List<MediaFile> listFromJson(JSONArray jsonArray, int sizeType) {
        try {
            List<MediaFile> list = new ArrayList<>();
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                MediaFile item = fromJson(jsonArray.getJSONObject(i), sizeType);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(companyId);
        dest.writeString(realName);
        dest.writeString(fileName);
        dest.writeInt(status);
        dest.writeInt(creationDate);
        dest.writeString(mimeType);
        dest.writeString(extension);
        dest.writeString(path);
        dest.writeInt(order);
        dest.writeString(title);
        // writeList stores each MediaSize through its own Parcelable writer; the constructor reads
        // them back with MediaSize's class loader.
        dest.writeList(sizes);
    }
}
