/*
 * Represents one selectable option within a product option group and exposes it to the option
 * group UI through the OptionItem interface. The only way to build one from JSON is listFromJson,
 * which calls the private fromJson for each array element and fills fields through the setters.
 * The interface getters read from these parsed fields. value starts null and is written through
 * setValue or directly, since the field is public.
 */
package app.model;

import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;

import app.util2.IdParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductOption extends BaseModel implements OptionItem {

    private int optionId;

    private String optionName;
    private int optionOrder;

    private int optionPriceId;
    private boolean optionPriceStatus;
    private int optionPriceOrder;


    private int optionGroupTypeId;

    private boolean optionStatus;
    private int productTypeId;

    private int groupId;
    public Object value;
    private String groupName;
    private int groupType;
    private boolean groupRequire;
    private HashMap<String, File> files = new HashMap<>();


    /**
     * Private, so instances come from JSON only by way of listFromJson. Any exception while
     * reading returns null.
     */
    private static ProductOption fromJson(JSONObject jsonObject) {
        try {
            ProductOption option = new ProductOption();
            option.setOptionId(IdParser.optInt(jsonObject, "option_id"));
            option.setOptionName(IdParser.optString(jsonObject, "option_name"));
            option.setGroupId(IdParser.optInt(jsonObject, "group_id"));
            option.setOptionStatus(IdParser.optBoolean(jsonObject, "option_status"));
            option.setProductTypeId(IdParser.optInt(jsonObject, "product_type_id"));
            option.setGroupName(IdParser.optString(jsonObject, "group_name"));
            option.setGroupType(IdParser.optInt(jsonObject, "group_type"));
            option.setGroupRequire(IdParser.optBoolean(jsonObject, "group_require"));
            option.setOptionOrder(IdParser.optInt(jsonObject, "option_order"));
            option.setOptionPriceId(IdParser.optInt(jsonObject, "option_price_id"));
            option.setOptionPriceStatus(IdParser.optBoolean(jsonObject, "option_price_status"));


            option.setOptionPriceOrder(IdParser.optInt(jsonObject, "option_price_order"));
            option.setOptionGroupTypeId(IdParser.optInt(jsonObject, "option_group_type_id"));
            return option;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null items are skipped. If an element is not a JSON object the whole call returns null, and
     * ProductOptionGroup.fromJson then stores that null as its options.
     */
    public static List<ProductOption> listFromJson(JSONArray jsonArray) {
        try {
            List<ProductOption> options = new ArrayList<>();
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                ProductOption option = ProductOption.fromJson(jsonArray.getJSONObject(i));
                if (option != null)
                    options.add(option);
            }
            return options;
        } catch (Exception e) {
            return null;
        }
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public void setOptionGroupTypeId(int optionGroupTypeId) {
        this.optionGroupTypeId = optionGroupTypeId;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionOrder(int optionOrder) {
        this.optionOrder = optionOrder;
    }

    public void setOptionPriceId(int optionPriceId) {
        this.optionPriceId = optionPriceId;
    }

    public void setOptionPriceOrder(int optionPriceOrder) {
        this.optionPriceOrder = optionPriceOrder;
    }

    public void setOptionPriceStatus(boolean optionPriceStatus) {
        this.optionPriceStatus = optionPriceStatus;
    }

    public void setOptionStatus(boolean optionStatus) {
        this.optionStatus = optionStatus;
    }

    public void setProductTypeId(int productTypeId) {
        this.productTypeId = productTypeId;
    }

    @Override
    public int getOptionId() {
        return optionId;
    }

    /**
     * The label of an option is its group's name, not the option's own name; getDescription
     * returns the option name instead.
     */
    @Override
    public String getLabel() {
        return groupName;
    }

    @Override
    public int getOrder() {
        return optionPriceId;
    }

    @Override
    public boolean isRequired() {
        // Comes from the group-level group_require key, which is copied onto each option.
        return groupRequire;
    }

    @Override
    public int getPosition() {
        return groupType;
    }

    /**
     * groupId ties this option back to its group. ProductOptionGroup nests options but parses its
     * own id separately, so the two are not cross-checked.
     */
    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public Object getValue() {
        // Holds whatever was last stored through setValue or the public field, with no type
        // checking; null until set.
        return value;
    }

    @Override
    public String getDescription() {
        return optionName;
    }

    @Override
    public boolean isSelected() {
        // Returns a constant false; no parsed field affects it.
        return false;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupRequire(boolean groupRequire) {
        this.groupRequire = groupRequire;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }
}
