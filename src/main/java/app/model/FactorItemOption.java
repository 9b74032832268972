/*
 * Parses a priced option of a factor item from JSON, either one object or an array. Each field
 * comes from its snake_case key through IdParser. The array parser keeps order and skips entries
 * whose parse returned null. clone lets callers copy an option.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

import app.util2.IdParser;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class FactorItemOption extends BaseModel implements Cloneable {


    public int id;
    public int factorItemId;
    public int productOptionPriceId;
    public int companyId;
    public double price;
    public String optionName;
    public int optionGroupType;
    public String optionGroupName;
    public String value;


    public static FactorItemOption fromJson(JSONObject jsonObject) {
        try {
            FactorItemOption option = new FactorItemOption();
            option.id = IdParser.optInt(jsonObject, "id");
            option.factorItemId = IdParser.optInt(jsonObject, "factor_item_id");
            option.productOptionPriceId = IdParser.optInt(jsonObject, "product_option_price_id");
            option.companyId = IdParser.optInt(jsonObject, "company_id");
            option.price = IdParser.optDouble(jsonObject, "price");
            option.optionName = IdParser.optString(jsonObject, "option_name");
            option.optionGroupName = IdParser.optString(jsonObject, "option_group_name");
            option.optionGroupType = IdParser.optInt(jsonObject, "option_group_type");
            option.value = IdParser.optString(jsonObject, "value");
            return option;
        } catch (Exception ex) {
            // Any exception gives null so that the array loop can leave this entry out.
            return null;
        }
    }

    /**
     * A null root, or an element that is not an object, aborts the whole loop and returns null
     * rather than the options gathered so far.
     */
    public static List<FactorItemOption> fromJsonArray(JSONArray root) {
        try {

            final List<FactorItemOption> options = new ArrayList<>();
            final int len = root.length();

            for (int i = 0; i < len; i++) {
                final FactorItemOption option = fromJson(root.getJSONObject(i));
                if (option != null) {
                    options.add(option);
                }
            }

            return options;

        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Made public. super.clone() copies every field one by one, and for these primitive and String
     * fields that copy is complete, because Strings are immutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
