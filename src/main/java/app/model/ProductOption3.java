/*
 * Models one product option together with its option group. It is parsed from JSON, exposed
 * through the OptionItem interface and passed between Android components as a Parcelable.
 * calculatePrice combines the group type, the dependentSize, dependentCount and dependentEdition
 * flags, priceType and balance to price the option for one order, and a matching CountPrice takes
 * precedence. value holds the current input, and calculatePrice expects a List in it for group
 * type 8.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.IdParser;

public class ProductOption3 extends BaseModel implements OptionItem, Serializable, Parcelable {

    /**
     * The dependent fields act as flags: calculatePrice compares each with 1, and any other value
     * counts as off.
     */
    public int id, productOptionId, productId, countRelated, dependentCount, dependentEdition, dependentSize, companyId;
    /**
     * A priceType of 1 makes price a percentage of the product price. A balance of 1 makes the
     * result positive, and any other value negates it.
     */
    public int productTypeId, priceType, status, balance, order, optionOrder, optionGroupTypeId;
    /**
     * multiplier starts at 1 and is applied only in the branch where the price depends on both
     * count and edition.
     */
    public int useType, optionGroupType, optionGroupId, optionGroupUseType, multiplier = 1;
    /**
     * optionHasNotCount matters only in the both-dependent branch with a non-percentage price,
     * where it drops the purchase-count factor.
     */
    public boolean optionGroupRequire, discountRelated, hasLp, optionHasLp, optionGroupHidden, groupHasCount, optionHasNotCount;
    public double price;
    public String sourceId, optionName, optionGroupName;
    public boolean selected;

    public Object value;
    private HashMap<String, File> files = new HashMap<>();
    /**
     * Stays null unless the JSON has count_prices; calculatePrice treats null as having no count
     * prices.
     */
    private List<CountPrice> countPrices;

    public static final Creator<ProductOption3> CREATOR = new Creator<ProductOption3>() {
        @Override
        public ProductOption3 createFromParcel(Parcel in) {
            return new ProductOption3(in);
        }

        @Override
        public ProductOption3[] newArray(int size) {
            return new ProductOption3[size];
        }
    };

    public ProductOption3() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. dependentCount, dependentEdition, dependentSize, optionHasNotCount,
     * groupHasCount, multiplier, value and countPrices are written last, after selected; value
     * only when it is text, as files and attachments are not parcelable.
     */
    protected ProductOption3(Parcel in) {
        id = in.readInt();
        productOptionId = in.readInt();
        productId = in.readInt();
        price = in.readDouble();
        countRelated = in.readInt();
        discountRelated = in.readByte() != 0;
        companyId = in.readInt();
        productTypeId = in.readInt();
        priceType = in.readInt();
        status = in.readInt();
        balance = in.readInt();
        order = in.readInt();
        optionOrder = in.readInt();
        optionGroupTypeId = in.readInt();
        sourceId = in.readString();
        hasLp = in.readByte() != 0;
        useType = in.readInt();
        optionName = in.readString();
        optionHasLp = in.readByte() != 0;
        optionGroupName = in.readString();
        optionGroupType = in.readInt();
        optionGroupHidden = in.readByte() != 0;
        optionGroupRequire = in.readByte() != 0;
        optionGroupUseType = in.readInt();
        optionGroupId = in.readInt();
        // readSerializable returns Object, so the map here and the list below are cast back
        // unchecked.
        files = (HashMap<String, File>) in.readSerializable();
        selected = in.readByte() != 0;
        dependentCount = in.readInt();
        dependentEdition = in.readInt();
        dependentSize = in.readInt();
        optionHasNotCount = in.readByte() != 0;
        groupHasCount = in.readByte() != 0;
        multiplier = in.readInt();
        value = in.readString();
        countPrices = (List<CountPrice>) in.readSerializable();
    }

    /**
     * Fields are read through IdParser's opt helpers, and any exception returns null. selected,
     * value and files are not set here, and multiplier stays 1.
     */
    public static ProductOption3 fromJson(JSONObject jsonObject) {
        try {
            ProductOption3 option = new ProductOption3();

            option.id = IdParser.optInt(jsonObject, "id");
            option.productOptionId = IdParser.optInt(jsonObject, "product_option_id");
            option.productId = IdParser.optInt(jsonObject, "product_id");
            option.price = IdParser.optDouble(jsonObject, "price");
            option.countRelated = IdParser.optInt(jsonObject, "count_related");
            option.dependentCount = IdParser.optInt(jsonObject, "dependent_count");
            option.dependentEdition = IdParser.optInt(jsonObject, "dependent_edition");
            option.dependentSize = IdParser.optInt(jsonObject, "dependent_size");
            option.discountRelated = IdParser.optBoolean(jsonObject, "discount_related");
            option.discountRelated = IdParser.optBoolean(jsonObject, "discount_related");
            option.companyId = IdParser.optInt(jsonObject, "company_id");
            option.productTypeId = IdParser.optInt(jsonObject, "product_type_id");
            option.priceType = IdParser.optInt(jsonObject, "price_type");
            option.status = IdParser.optInt(jsonObject, "status");
            option.balance = IdParser.optInt(jsonObject, "balance");
            option.order = IdParser.optInt(jsonObject, "order");
            option.optionOrder = IdParser.optInt(jsonObject, "option_order");
            option.optionGroupTypeId = IdParser.optInt(jsonObject, "option_group_type_id");
            option.sourceId = IdParser.optString(jsonObject, "source_id");
            option.hasLp = IdParser.optBoolean(jsonObject, "lp");
            option.useType = IdParser.optInt(jsonObject, "use_type");
            option.optionName = IdParser.optString(jsonObject, "option_name");
            option.optionHasLp = IdParser.optBoolean(jsonObject, "option_lp");
            option.optionGroupName = IdParser.optString(jsonObject, "option_group_name");
            option.optionGroupType = IdParser.optInt(jsonObject, "option_group_type");
            option.optionGroupRequire = IdParser.optBoolean(jsonObject, "option_group_require");
            option.optionHasNotCount = IdParser.optBoolean(jsonObject, "option_has_not_count");
            option.optionGroupUseType = IdParser.optInt(jsonObject, "option_group_use_type");
            option.optionGroupId = IdParser.optInt(jsonObject, "option_group_id");
            option.optionGroupHidden = IdParser.optBoolean(jsonObject, "option_group_hidden");
            option.groupHasCount = IdParser.optBoolean(jsonObject, "option_group_has_count");

            // count_prices is optional. When it is present but is not an array, getJSONArray
            // throws and the whole option becomes null.
            if (jsonObject.has("count_prices")) {
                JSONArray countPricesJson = jsonObject.getJSONArray("count_prices");
                option.countPrices = CountPrice.listFromJson(countPricesJson);
            }

            return option;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Order follows the input, and null options are dropped. A non-object element aborts the loop
     * and returns null.
     */
    public static List<ProductOption3> listFromJson(JSONArray jsonArray) {
        try {
            List<ProductOption3> list = new ArrayList<>();
            for (int i = 0, l = jsonArray.length(); i < l; i++) {
                ProductOption3 option = fromJson(jsonArray.getJSONObject(i));
                if (option != null) {
                    list.add(option);
                }
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public int getOptionId() {
        return this.id;
    }

    /**
     * The label comes from the group, while getDescription returns the option's own name.
     */
    @Override
    public String getLabel() {
        return this.optionGroupName;
    }

    @Override
    public int getOrder() {
        // Constant, so every option reports the same order.
        return 0;
    }

    /**
     * Price of this option. A count price matching the purchase count wins over the computed value.
     */
    public double calculatePrice(double productPrice, int productCount, int mainPurchaseCount,
                                 int layerCount, double width, double height) {

        // Group type 8 holds a list as value; each entry is priced.
        int valueCount = 1;
        // For group type 8, value must be a non-null List, or the cast or size() call throws. The
        // both-dependent branch does not use valueCount.
        if (this.optionGroupType == 8) {
            valueCount = ((List<?>) this.value).size();
        }

        // dependentSize 1: price scales with width * height
        double factor;
        // Example: width 2 and height 1.5 give factor 3. Only the both-dependent branch multiplies
        // by factor.
        factor = (this.dependentSize == 1) ? width * height : 1;

        // 1: depends on count, 2: on edition, 3: on both
        int dependent = 0;
        if (this.dependentCount == 1 && this.dependentEdition == 1) {
            dependent = 3;
        } else {
            // The else branch already excludes both flags being 1, so at most one of these two
            // checks matches.
            if (this.dependentCount == 1) {
                dependent = 1;
            }
            if (this.dependentEdition == 1) {
                dependent = 2;
            }
        }

        // A matching entry replaces every formula below, and its price is returned as is, without
        // the balance sign. findCountPrice repeats the null test.
        if (this.countPrices != null) {
            CountPrice countPrice = this.findCountPrice(mainPurchaseCount);
            if (countPrice != null) {
                return countPrice.price;
            }
        }

        switch (dependent) {
            case 3: {
                // integer division of the counts
                if (this.priceType == 1) {
                    if (this.balance == 1) {
                        // Example: counts 250 and 100 give 2, and productPrice 40, price 10,
                        // multiplier 1, layerCount 2 and factor 1 give 2 * 40 * 0.1 * 1 * 2 * 1 =
                        // 16. A productCount of 0 throws ArithmeticException in these integer
                        // divisions.
                        return (mainPurchaseCount / productCount) * productPrice * (this.price / 100) * this.multiplier * layerCount * factor;
                    } else {
                        return -((mainPurchaseCount / productCount) * productPrice * (this.price / 100) * this.multiplier * layerCount * factor);
                    }
                } else {
                    if (this.optionHasNotCount) {
                        if (this.balance == 1) {
                            // With this flag set, the purchase counts are ignored, leaving price,
                            // multiplier, layers and area factor.
                            return (this.price * this.multiplier * layerCount) * factor;
                        } else {
                            return -(this.price * this.multiplier * layerCount) * factor;
                        }
                    } else {
                        if (this.balance == 1) {
                            return ((mainPurchaseCount / productCount) * this.price * this.multiplier * layerCount) * factor;
                        } else {
                            return -((mainPurchaseCount / productCount) * this.price * this.multiplier * layerCount) * factor;
                        }
                    }
                }
            }

            case 2: {
                // Scales by the layer count and the list length, but not by purchase count or
                // area. Example: percentage price 5, valueCount 3, productPrice 200 and layerCount
                // 2 give 0.15 * 200 * 2 = 60.
                if (this.priceType == 1) {
                    if (this.balance == 1) {
                        return (((this.price * valueCount) / 100) * productPrice) * layerCount;
                    } else {
                        return -(((this.price * valueCount) / 100) * productPrice) * layerCount;
                    }
                } else {
                    if (this.balance == 1) {
                        return (this.price * valueCount) * layerCount;
                    } else {
                        return -(this.price * valueCount) * layerCount;
                    }
                }
            }

            case 1: {
                // Floating-point division, unlike the both-dependent branch: 250 and 100 give 2.5,
                // so a flat price 4 with valueCount 1 gives 10. A productCount of 0 gives infinity
                // or NaN instead of throwing.
                double factor2 = ((double) mainPurchaseCount / (double) productCount);
                if (this.priceType == 1) {
                    if (this.balance == 1) {
                        return (((this.price * valueCount) / 100) * productPrice) * factor2;
                    } else {
                        return -(((this.price * valueCount) / 100) * productPrice) * factor2;
                    }
                } else {
                    if (this.balance == 1) {
                        return (this.price * valueCount) * factor2;
                    } else {
                        return -(this.price * valueCount) * factor2;
                    }
                }
            }

            default: {
                // With neither dependency, the result is a percentage of the product price or a
                // flat amount per list entry. Example: flat price 12, valueCount 3 and balance 1
                // give 36.
                if (this.priceType == 1) {
                    if (this.balance == 1) {
                        return ((this.price * valueCount) / 100) * productPrice;
                    } else {
                        return -((this.price * valueCount) / 100) * productPrice;
                    }
                } else {
                    if (this.balance == 1) {
                        return this.price * valueCount;
                    } else {
                        return -(this.price * valueCount);
                    }
                }
            }
        }
    }

    /**
     * Only exact count matches are considered: the first entry whose count equals purchaseCount
     * wins, and no range or nearest match is tried.
     */
    private CountPrice findCountPrice(int purchaseCount) {
        if (this.countPrices == null) return null;
        for (CountPrice countPrice : this.countPrices) {
            if (countPrice.count == purchaseCount) {
                return countPrice;
            }
        }
        return null;
    }

    public int getMultiplier() {
        return this.multiplier;
    }

    /**
     * The multiplier is never below 1.
     */
    public void setMultiplier(int multiplier) {
        // For example, setMultiplier(0) or a negative argument stores 1.
        this.multiplier = Math.max(1, multiplier);
    }

    @Override
    public boolean isRequired() {
        return this.optionGroupRequire;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String getDescription() {
        return this.optionName;
    }

    /**
     * The position is taken from optionGroupType, the same value calculatePrice tests for 8.
     */
    @Override
    public int getPosition() {
        return this.optionGroupType;
    }

    @Override
    public int getGroupId() {
        return this.optionGroupId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(productOptionId);
        dest.writeInt(productId);
        dest.writeDouble(price);
        dest.writeInt(countRelated);
        dest.writeByte((byte) (discountRelated ? 1 : 0));
        dest.writeInt(companyId);
        dest.writeInt(productTypeId);
        dest.writeInt(priceType);
        dest.writeInt(status);
        dest.writeInt(balance);
        dest.writeInt(order);
        dest.writeInt(optionOrder);
        dest.writeInt(optionGroupTypeId);
        dest.writeString(sourceId);
        dest.writeByte((byte) (hasLp ? 1 : 0));
        dest.writeInt(useType);
        dest.writeString(optionName);
        dest.writeByte((byte) (optionHasLp ? 1 : 0));
        dest.writeString(optionGroupName);
        dest.writeInt(optionGroupType);
        dest.writeByte((byte) (optionGroupHidden ? 1 : 0));
        dest.writeByte((byte) (optionGroupRequire ? 1 : 0));
        dest.writeInt(optionGroupUseType);
        dest.writeInt(optionGroupId);
        // files travels as one serialized map inside the parcel, and the constructor restores it
        // with readSerializable.
        dest.writeSerializable(files);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(dependentCount);
        dest.writeInt(dependentEdition);
        dest.writeInt(dependentSize);
        dest.writeByte((byte) (optionHasNotCount ? 1 : 0));
        dest.writeByte((byte) (groupHasCount ? 1 : 0));
        dest.writeInt(multiplier);
        // Any non-String value, including a List, is written as null, so it comes back as null.
        dest.writeString(value instanceof String ? (String) value : null);
        // The cast needs the list object to be Serializable; a null list is written as null and
        // reads back as null.
        dest.writeSerializable((Serializable) countPrices);
    }

    @Override
    public boolean isSelected() {
        return this.groupHasCount;
    }

}
