/*
 * Holds the full detail record of one product option, with its price, stock and the settings of
 * the option group it belongs to, parsed from a single JSON object. Only fromJson builds it from
 * JSON, and it handles one object at a time.
 */
package app.model;

import app.util2.IdParser;

import org.json.JSONObject;

public class ProductOptionDetail extends BaseModel {
  public int id;
private int discountRelated;
  public int productOptionId;
  public int productId;
  /**
   * price is the only numeric field read as a double; every other number here is an int.
   */
  public double price;
  public int countRelated;
  public int productTypeId;
  public int priceType;
  public int status;
  public int balance;
  /**
   * order and optionOrder come from separate keys, order and option_order, and this code does not
   * relate them.
   */
  public int order;
  public int optionOrder;
  public int optionGroupTypeId;
  public int sourceId;
  public int lp;
  public int useType;
  public int preDefinedValue;
  public int optionalCountPrice;
  public String optionName;
  public String optionLp;
  public String optionKey;
  public String optionDescription;
  public String optionGroupName;
  /**
   * optionGroupType is kept as a String, unlike optionGroupTypeId, which is an int read from
   * option_group_type_id.
   */
  public String optionGroupType;
  public boolean optionGroupRequire;
  public int optionGroupUseType;
  public int optionGroupId;
  public String optionGroupKey;
  public int optionGroupSpecial;
  public String optionGroupDescription;
  /**
   * optionGroupRequire and this field are the only two read as booleans.
   */
  public boolean optionGroupHidden;

  /**
   * Reads every field from its snake_case key through IdParser. If any read throws, the partly
   * built object is discarded and null is returned, so callers get either an object on which every
   * read completed or null.
   */
  public static ProductOptionDetail fromJson(JSONObject jsonObject){
    try {
      ProductOptionDetail productOptionDetail = new ProductOptionDetail();
      productOptionDetail.id = IdParser.optInt(jsonObject,"id");
      productOptionDetail.productOptionId = IdParser.optInt(jsonObject,"product_option_id");
      productOptionDetail.productId = IdParser.optInt(jsonObject,"product_id");
      productOptionDetail.price = IdParser.optDouble(jsonObject,"price");
      productOptionDetail.countRelated = IdParser.optInt(jsonObject,"count_related");
      productOptionDetail.productTypeId = IdParser.optInt(jsonObject,"product_type_id");


      productOptionDetail.priceType = IdParser.optInt(jsonObject,"price_type");
      productOptionDetail.discountRelated = IdParser.optInt(jsonObject,"discount_related");
      productOptionDetail.id = IdParser.optInt(jsonObject,"id");
      productOptionDetail.status = IdParser.optInt(jsonObject,"status");
      productOptionDetail.balance = IdParser.optInt(jsonObject,"balance");
      productOptionDetail.order = IdParser.optInt(jsonObject,"order");
      productOptionDetail.optionOrder = IdParser.optInt(jsonObject,"option_order");



      productOptionDetail.optionGroupTypeId = IdParser.optInt(jsonObject,"option_group_type_id");
      productOptionDetail.sourceId = IdParser.optInt(jsonObject,"source_id");
      // lp is an int, while optionLp, read from option_lp, is a String.
      productOptionDetail.lp = IdParser.optInt(jsonObject,"lp");
      productOptionDetail.useType = IdParser.optInt(jsonObject,"use_type");
      productOptionDetail.preDefinedValue = IdParser.optInt(jsonObject,"pre_defined_value");
      productOptionDetail.optionalCountPrice = IdParser.optInt(jsonObject,"optional_count_price");
      productOptionDetail.optionName = IdParser.optString(jsonObject,"option_name");


      productOptionDetail.optionLp = IdParser.optString(jsonObject,"option_lp");
      productOptionDetail.optionKey = IdParser.optString(jsonObject,"option_key");
      productOptionDetail.optionDescription = IdParser.optString(jsonObject,"option_description");
      productOptionDetail.optionGroupName = IdParser.optString(jsonObject,"option_group_name");
      productOptionDetail.optionGroupType = IdParser.optString(jsonObject,"option_group_type");
      productOptionDetail.optionGroupRequire = IdParser.optBoolean(jsonObject,"option_group_require");
      productOptionDetail.optionGroupUseType = IdParser.optInt(jsonObject,"option_group_use_type");


      productOptionDetail.optionGroupId = IdParser.optInt(jsonObject,"option_group_id");
      productOptionDetail.optionGroupKey = IdParser.optString(jsonObject,"option_group_key");
      productOptionDetail.optionGroupSpecial = IdParser.optInt(jsonObject,"option_group_special");
      productOptionDetail.optionGroupDescription = IdParser.optString(jsonObject,"option_group_description");
      productOptionDetail.optionGroupHidden = IdParser.optBoolean(jsonObject,"option_group_hidden");
      // Reached only when every read above succeeded.
      return productOptionDetail;
    } catch (Exception e){
      return null;
    }
  }
}
