/*
 * Option group model that can be read from JSON and passed between Android components as a
 * Parcelable. fromJson fills the six scalar fields from option_group_* keys but never sets
 * options, while the Parcel constructor and writeToParcel carry the scalars plus the options list.
 * The read and write sides must use the same field order, since a Parcel is read back
 * positionally.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.util2.IdParser;

public class OptionGroup extends BaseModel implements Serializable,Parcelable {
    public int  id;
    public String name;
    public int type;
    public boolean required;
    public boolean hidden;
    public int useType;

    public List<ProductOption3> options;



    public OptionGroup() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, type, required, useType,
     * id, hidden, then options; changing one side without the other misaligns every later value.
     */
    protected OptionGroup(Parcel in) {
        name = in.readString();
        type = in.readInt();
        required = in.readByte() != 0;
        useType = in.readInt();
        id = in.readInt();
        hidden = in.readByte() != 0;
        // readList appends into an existing list, so options must be created before the call.
        options = new ArrayList<>();
        in.readList(this.options, ProductOption3.class.getClassLoader());
    }

    public static final Creator<OptionGroup> CREATOR = new Creator<OptionGroup>() {
        @Override
        public OptionGroup createFromParcel(Parcel in) {
            return new OptionGroup(in);
        }

        @Override
        public OptionGroup[] newArray(int size) {
            return new OptionGroup[size];
        }
    };

    public static OptionGroup fromJson(JSONObject jsonObject) {
        try {
            OptionGroup instance = new OptionGroup();
            instance.name = IdParser.optString(jsonObject, "option_group_name");
            instance.type = IdParser.optInt(jsonObject, "option_group_type");
            instance.required = IdParser.optBoolean(jsonObject, "option_group_require");
            instance.useType = IdParser.optInt(jsonObject, "option_group_use_type");
            instance.id = IdParser.optInt(jsonObject, "option_group_id");
            instance.hidden = IdParser.optBoolean(jsonObject, "option_group_hidden");
            return instance;
        } catch (Exception ex) {
        }
        return null;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        // Booleans travel as one byte, 1 for true and 0 for false, matching the != 0 test on read.
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeInt(useType);
        dest.writeInt(id);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeList(this.options);
    }
}
