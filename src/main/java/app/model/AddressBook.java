/*
 * Parses an add_access flag and the addresses array through Address.listFromJson. A missing or
 * non-array addresses key makes the whole book null, and a failed list leaves addresses null.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.IdParser;

// AddressBook
public class AddressBook extends BaseModel implements Serializable {
    public boolean addAccess;
    public List<Address> addresses;

    public static AddressBook fromJson(JSONObject jsonObject) {
        try {
            AddressBook item = new AddressBook();
            item.addAccess = IdParser.optBoolean(jsonObject, "add_access");
            JSONArray jsonArray = jsonObject.getJSONArray("addresses");
            item.addresses = Address.listFromJson(jsonArray);
            return item;
        } catch (Exception ex) {
            return null;
        }
    }
}
