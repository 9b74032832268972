/*
 * Describes one available size of a media file, parsed from JSON and passed between Android
 * components as a Parcelable. parseSizes walks a JSON array through parseSize and skips entries
 * that fail. Width and height are stored as one hundredth of the server value. The Parcel
 * constructor and writeToParcel share a fixed field order, and the setters change width, height,
 * enabled and checked in place.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.IdParser;

public class MediaSize implements Parcelable, Serializable {

    public int id, galleryId, sizeType;
    public double width, height;
    public boolean enabled, checked, hidden;

    public static final Creator<MediaSize> CREATOR = new Creator<MediaSize>() {
        @Override
        public MediaSize createFromParcel(Parcel in) {
            return new MediaSize(in);
        }

        @Override
        public MediaSize[] newArray(int size) {
            return new MediaSize[size];
        }
    };

    public MediaSize() {

    }

    protected MediaSize(Parcel in) {
        id = in.readInt();
        galleryId = in.readInt();
        width = in.readDouble();
        height = in.readDouble();
        // Each boolean travels as one byte; any non-zero byte reads back as true.
        enabled = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    private static MediaSize parseSize(JSONObject jsonObject, int sizeType) {
        try {
            MediaSize size = new MediaSize();
            size.id = IdParser.optInt(jsonObject, "id");
            size.galleryId = IdParser.optInt(jsonObject, "gallery_id");
            // When optDouble yields 250.0, the stored width is 2.5; height is scaled the same way.
            size.width = IdParser.optDouble(jsonObject, "width") / 100;
            size.height = IdParser.optDouble(jsonObject, "height") / 100;
            size.sizeType = sizeType;
            return size;
        } catch (Exception ex) {
            // A null return lets parseSizes leave this entry out instead of failing the whole
            // array.
            return null;
        }
    }

    /**
     * Entries whose parseSize returns null are left out. A non-object element throws in
     * getJSONObject, and the method then returns null rather than a partial list.
     */
    public static List<MediaSize> parseSizes(JSONArray jsonArray, int sizeType) {
        try {
            List<MediaSize> list = new ArrayList<>();
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                MediaSize size = parseSize(jsonArray.getJSONObject(i), sizeType);
                if (size != null) {
                    list.add(size);
                }
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(galleryId);
        dest.writeDouble(width);
        dest.writeDouble(height);
        // Written as 1 or 0, so the constructor's non-zero test restores the same value.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setWidth(double width) {
        this.width = width;
    }
}
