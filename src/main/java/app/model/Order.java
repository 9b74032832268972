/*
 * Models a server order and wraps the order requests below: fetching the cart, changing status,
 * submitting a product order, quoting a price, checking out cart items, paging the order list,
 * loading one order and listing orders by status. Each request method fills a ContentValues with
 * company_id and the saved user's token, returns without posting (and without calling the caller's
 * callback) when no user is saved, and posts through HttpRequestHelper. An anonymous wrapper
 * callback turns the reply's success, result and message fields into an ApiResponse for the
 * caller's callback, and any exception while parsing becomes success false with its message.
 * fetchOrders and fetchOrdersByStatus also store the raw result array in preferences and set the
 * static cacheLoaded and lastStatus, which fetchOrdersByStatus reads to answer from
 * loadSavedOrders without a request.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseBooleanArray;

import app.api.ApiUrls;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.network.HttpRequestHelper;
import app.util2.IdParser;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.view.activity.ActivityMain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this class instances are created and filled only by fromJson, which writes the public fields
 * directly; the fields after the Extra marker hold display values that the server sends along with
 * the order.
 */
public class Order extends BaseModel {

    public int id, factorId, userId, companyId;
    public double totalAmount, discountPrice, totalPaid;
    public String address, mobile, phone, userName;
    public int payTypeId, sendTypeId, itemStatusId;
    /**
     * Although the field is a long, fromJson fills it through IdParser.optInt, so the stored value
     * stays within int range.
     */
    public long orderDate;
    public int productTypeId;
    public String title;
    public int edition;
    public boolean isSpecial;
    public int sendCityId, sendStateId, sendZoneId;
    /**
     * fromJson reads sendLongitude from the key "send_lan" and sendLatitude from "send_lat".
     */
    public double sendLongitude, sendLatitude;
    public String sendDescription;
    public String adminDescriptionPrivate, adminDescriptionPublic;
    public double userPaymentAmount;
    public double depositPercent;
    public int orderType;
    public String code;
    public String deliveryTime;
    public String internalCode;
    // Extra
    public String statusName, orderDatePersian;
    public String ostanName, cityName, zoneName;
    public boolean cancelFeature;
    /**
     * product, files and items stay null when their keys are missing or fail to parse, so readers
     * must check for null before using them.
     */
    public Product product;
    public List<FactorItemFile> files;
    public List<FactorItem> items;
    /**
     * Set to true after a successful fetchOrders or fetchOrdersByStatus reply. fetchOrdersByStatus
     * needs it to be true before it will answer from the saved copy.
     */
    public static boolean cacheLoaded = false;
    /**
     * Status string the saved copy was fetched for by fetchOrdersByStatus; null when the saved
     * copy did not come from a status request.
     */
    private static String lastStatus = null;

    //region methods

    public static void fetchCartOrders(final Context context, final ResponseCallback callback) {

        // Requests the orders with the fixed status 5 and show_has_send_cart false. On success the
        // result is the list from listFromJsonArray, which can be null even when success is true,
        // if an array element is not an object.
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.ORDERS;
        // The callback passed to postAsync only handles onResponse and onCode; its onResult stays
        // empty. The caller's callback receives the parsed result.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer requestCode) {
                // handleCode receives this wrapper rather than the caller's callback, so anything
                // it routes to onResult reaches the empty method above.
                CallbackHelper.handleCode(this, requestCode);
            }

            @Override
            public void onResponse(String result) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    // A missing "success" key, or a "message" that is not an array of values,
                    // throws here and ends in the catch below.
                    JSONObject jsonObject = new JSONObject(result);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        apiResponse.result = Order.listFromJsonArray(jsonObject.getJSONArray("result"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int jsonArrayLen = jsonArray.length();
                        for (int i = 0; i < jsonArrayLen; ++i) {
                            final String error = jsonArray.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                // The caller's callback is called once per reply, after parsing, whether parsing
                // succeeded or failed.
                callback.onResult(apiResponse);

            }
        };

        ContentValues vars = new ContentValues();
        vars.put("company_id", Company.getCompanyId(context));
        // With no saved user the method returns before posting, so the caller gets no reply at
        // all. The user is read again on the next use below.
        if (User.getSavedUser(context) == null) {
            return;
        }
        vars.put("token", User.getSavedUser(context).token);
        vars.put("status", 5);
        vars.put("show_has_send_cart", Boolean.FALSE);

        httpRequestHelper.postAsync(responseCallback, url, vars, false);
    }

    /**
     * Sends a status value to the order status endpoint. On success the result holds the
     * Shipment list that comes back.
     */
    public static void updateStatus(int status, final Context context, final ResponseCallback callback) {

        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.ORDER_STATUS;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer requestCode) {
                CallbackHelper.handleCode(this, requestCode);
            }

            @Override
            public void onResponse(String result) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        // On success the result holds the Shipment list that parseShipments builds
                        // from the "result" array.
                        apiResponse.result = Shipment.parseShipments(jsonObject.getJSONArray("result"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int jsonArrayLen = jsonArray.length();
                        for (int i = 0; i < jsonArrayLen; ++i) {
                            final String error = jsonArray.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                callback.onResult(apiResponse);

            }
        };

        ContentValues vars = new ContentValues();
        vars.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) {
            return;
        }
        vars.put("token", User.getSavedUser(context).token);
        vars.put("status", status);

        httpRequestHelper.postAsync(responseCallback, url, vars, false);
    }

    /**
     * Returns null only when a read in the outer try throws. product and cancelFeature have their
     * own fallbacks of null and false, and files and items are parsed after the outer try, so a
     * failure in any of those four still yields an order.
     */
    public static Order fromJson(JSONObject jsonObject) {
        Order o = null;
        try {
            o = new Order();
            o.id = IdParser.optInt(jsonObject, "id");
            o.factorId = IdParser.optInt(jsonObject, "factor_id");
            o.userId = IdParser.optInt(jsonObject, "user_id");
            o.companyId = IdParser.optInt(jsonObject, "company_id");
            o.totalAmount = IdParser.optDouble(jsonObject, "total_amount");
            o.discountPrice = IdParser.optDouble(jsonObject, "discount_price");
            o.totalPaid = IdParser.optDouble(jsonObject, "total_paid");
            o.address = IdParser.optString(jsonObject, "address");
            o.mobile = IdParser.optString(jsonObject, "mobile");
            o.phone = IdParser.optString(jsonObject, "phone");
            o.userName = IdParser.optString(jsonObject, "user_name");
            o.payTypeId = IdParser.optInt(jsonObject, "pay_type_id");
            o.sendTypeId = IdParser.optInt(jsonObject, "send_type_id");
            o.itemStatusId = IdParser.optInt(jsonObject, "item_status_id");
            // Reads order_date as an int and widens it into the long field.
            o.orderDate = IdParser.optInt(jsonObject, "order_date");
            o.productTypeId = IdParser.optInt(jsonObject, "product_type_id");
            o.title = IdParser.optString(jsonObject, "title");
            o.edition = IdParser.optInt(jsonObject, "edition");
            o.isSpecial = IdParser.optBoolean(jsonObject, "is_special");
            o.sendCityId = IdParser.optInt(jsonObject, "send_city_id");
            o.sendStateId = IdParser.optInt(jsonObject, "send_state_id");
            o.sendZoneId = IdParser.optInt(jsonObject, "send_zone_id");
            o.sendLongitude = IdParser.optDouble(jsonObject, "send_lan");
            o.sendLatitude = IdParser.optDouble(jsonObject, "send_lat");
            o.sendDescription = IdParser.optString(jsonObject, "send_description");
            o.adminDescriptionPrivate = IdParser.optString(jsonObject, "admin_description_private");
            o.adminDescriptionPublic = IdParser.optString(jsonObject, "admin_description_public");
            o.userPaymentAmount = IdParser.optDouble(jsonObject, "user_payment_amount");
            o.depositPercent = IdParser.optDouble(jsonObject, "deposit_percent");
            o.orderType = IdParser.optInt(jsonObject, "order_type");
            o.code = IdParser.optString(jsonObject, "code");
            o.deliveryTime = IdParser.optString(jsonObject, "delivery_time");
            o.internalCode = IdParser.optString(jsonObject, "internal_code");
            o.statusName = IdParser.optString(jsonObject, "status_name");
            o.orderDatePersian = IdParser.optString(jsonObject, "order_date_persian");
            o.ostanName = IdParser.optString(jsonObject, "ostan_name");
            o.cityName = IdParser.optString(jsonObject, "city_name");
            o.zoneName = IdParser.optString(jsonObject, "zone_name");
            // A missing or non-object "product" leaves product null instead of discarding the
            // whole order.
            try {
                o.product = Product.fromJson(jsonObject.getJSONObject("product"));
            } catch (Exception ignored) {
                o.product = null;
            }
            try {
                o.cancelFeature = IdParser.optBoolean(jsonObject, "cancel_feature");
            } catch (Exception ignored) {
                o.cancelFeature = false;
            }
        } catch (Exception ignored) {
            return null;
        }
        // o is non-null here because the outer catch has already returned. Each list is parsed in
        // its own try, so a bad "files" array does not stop "items" from being read.
        try {
            o.files = FactorItemFile.listFromJson(jsonObject.getJSONArray("files"));
        } catch (Exception ignored) {
        }
        try {
            o.items = FactorItem.fromJsonArray(jsonObject.getJSONArray("items"));
        } catch (Exception ignored) {
        }

        return o;
    }

    /**
     * Returns null when the text does not parse as a JSON array; otherwise returns the result of
     * listFromJsonArray.
     */
    public static List<Order> listFromJson(String jsonString) {
        List<Order> orders = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            orders = listFromJsonArray(jsonArray);
        } catch (Exception ignored) {
        }
        return orders;
    }

    /**
     * Drops the entries that fromJson returns null for, so three objects with one unparseable
     * order give a list of two. Returns null as a whole if the array is null or any element is not
     * a JSON object.
     */
    public static List<Order> listFromJsonArray(JSONArray jsonArray) {

        List<Order> orders = null;
        try {
            orders = new ArrayList<>();
            int jsonArrayLen = jsonArray.length();
            for (int i = 0; i < jsonArrayLen; ++i) {
                Order o = Order.fromJson(jsonArray.getJSONObject(i));
                if (o != null) {
                    orders.add(o);
                }
            }
        } catch (Exception ignored) {
            orders = null;
        }
        return orders;
    }

    /**
     * Stores the raw JSON array text. loadSavedOrders reads the same store name, key and mode 1,
     * so the two calls must stay in step. fetchOrders and fetchOrdersByStatus both write here, so
     * the saved copy is whichever one succeeded last.
     */
    public static void saveOrders(Context context, String orders) {
        ViewUtils.putPreference(context, "talsatra_app", "user_order", orders, 1);
    }

    /**
     * Posts a new order for the product and returns the created Order, which may be null, as the
     * result. The title is sent only when titleIsForced is false. The edition argument goes out as
     * "count", and the "edition" field carries product.maxCount instead.
     */
    public static void submitProduct(Product product, final String orderTitle, String description,
                                     boolean titleIsForced, int edition, double height,
                                     double width, final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.SUBMIT_ORDER;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer requestCode) {
                CallbackHelper.handleCode(this, requestCode);
            }

            @Override
            public void onResponse(String result) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResponse.success = jsonObject.getBoolean("success");
                    apiResponse.resultCount = IdParser.optInt(jsonObject, "code");
                    // A "code" of 403 calls logout on the context cast to ActivityMain.
                    // This cast throws if the context is any other Activity, and the exception is
                    // caught below as a parse error.
                    if (apiResponse.resultCount == 403) {
                        ((ActivityMain) context).logout();
                    }
                    if (apiResponse.success) {
                        // Unlike the list endpoints, this one returns a single order object under
                        // "result".
                        apiResponse.result = Order.fromJson(jsonObject.getJSONObject("result"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int jsonArrayLen = jsonArray.length();
                        for (int i = 0; i < jsonArrayLen; ++i) {
                            final String error = jsonArray.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                callback.onResult(apiResponse);

            }
        };

        ContentValues vars = new ContentValues();
        vars.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) {
            return;
        }
        if (!titleIsForced) {
            vars.put("title", orderTitle);
        }
        vars.put("token", User.getSavedUser(context).token);
        vars.put("product_id", String.valueOf(product.productId));
        vars.put("description", description);
        vars.put("count", String.valueOf(edition));
        vars.put("width", String.valueOf(height));
        vars.put("height", String.valueOf(width));
        // A maxCount of 0 sends 1; a maxCount of 50 sends 50.
        vars.put("edition", (product.maxCount == 0) ? 1 : product.maxCount);
        // Adds one field per file option that has a file, keyed by the option id and holding the
        // file path. For example, option id 12 gives "files[12]". Options without a file are left
        // out.
        if (product.files != null && product.files.size() > 0) {
            for (ProductFileOption productFilePair : product.files) {
                if (productFilePair.file != null) {
                    vars.put(String.format("files[%s]", productFilePair.id), productFilePair.file.path);
                }
            }
        }
        // Only selected options are sent, each with a count from getMultiplier and a value shaped
        // by the group type. Type 6 needs an Attachment and type 8 needs a List of Attachment; any
        // other value makes the cast throw from this method before anything is posted. For option
        // 7 in a type 8 group with two attachments, the fields are options[7][count],
        // options[7][value][0] and options[7][value][1].
        if (product.options != null && product.options.size() > 0) {
            for (OptionGroup optionGroup : product.options) {
                if (optionGroup.options != null && optionGroup.options.size() > 0) {
                    for (ProductOption3 option : optionGroup.options) {
                        if (option.selected) {
                            vars.put(String.format("options[%s][%s]", option.id, "count"), option.getMultiplier());
                            if (optionGroup.type == 6) {
                                vars.put(String.format("options[%s][%s]", option.id, "value"), ((Attachment) option.value).getCaption());
                            } else if (optionGroup.type == 8) {
                                List<Attachment> mFiles = (List<Attachment>) option.value;
                                for (int i = 0; i < mFiles.size(); i++) {
                                    vars.put(String.format("options[%s][%s][%s]", option.id, "value", i), String.valueOf(mFiles.get(i).getCaption()));
                                }
                            } else {
                                vars.put(String.format("options[%s][%s]", option.id, "value"), String.valueOf(option.value));
                            }
                        }
                    }
                }
            }
        }
        // Sends every media file in each gallery category, with no selection check. The key is
        // galleries[categoryId][mediaId] and the value is the media id again.
        if (product.galleries != null && product.galleries.size() > 0) {
            for (GalleryCategory galleryCategory : product.galleries) {
                if (galleryCategory.galleries != null && galleryCategory.galleries.size() > 0) {
                    for (MediaFile mediaFile : galleryCategory.galleries) {
                        vars.put(String.format("galleries[%s][%s]", galleryCategory.id, mediaFile.id)
                                , mediaFile.id);
                    }
                }
            }
        }
        httpRequestHelper.postAsync(responseCallback, url, vars, false);
    }

    /**
     * Asks the price endpoint for a quote for the product, its selected options and its size. On
     * success the result is a Double read from "result".
     */
    public static void submitProductOptions(Product product, int edition, double height,
                                            double width, final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.ORDER_PRICE;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer requestCode) {
                CallbackHelper.handleCode(this, requestCode);
            }

            @Override
            public void onResponse(String result) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        apiResponse.result = IdParser.optDouble(jsonObject, "result");
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int jsonArrayLen = jsonArray.length();
                        for (int i = 0; i < jsonArrayLen; ++i) {
                            final String error = jsonArray.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                callback.onResult(apiResponse);

            }
        };

        ContentValues vars = new ContentValues();
        vars.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) {
            return;
        }
        vars.put("token", User.getSavedUser(context).token);
        vars.put("product_id", String.valueOf(product.productId));
        vars.put("count", String.valueOf(edition));
        vars.put("width", String.valueOf(height));
        vars.put("height", String.valueOf(width));
        if (product.options != null && product.options.size() > 0) {
            for (OptionGroup optionGroup : product.options) {
                if (optionGroup.options != null && optionGroup.options.size() > 0) {
                    // Unlike submitProduct, each selected option is sent as a single options[id]
                    // field, with no count and no per-index list fields.
                    for (ProductOption3 option : optionGroup.options) {
                        if (option.selected) {
                            String key;
                            String value;
                            // Type 6 holds the widget's Attachment, as in submitProduct; its caption is the uploaded path.
                            if (optionGroup.type == 6) {
                                key = String.format("options[%s]", option.id);
                                value = ((Attachment) option.value).getCaption();
                            } else {
                                key = String.format("options[%s]", option.id);
                                value = String.valueOf(option.value);
                            }
                            vars.put(key, value);
                        }
                    }
                }
            }
        }
        httpRequestHelper.postAsync(responseCallback, url, vars, false);
    }

    /**
     * submit items in cart to factor
     *
     * @param userAddressId: selected address id
     * @param sendTypeId:    selected send type id
     * @param items:         cart item ids mapped to whether they are selected
     * @param context:       context
     * @param callback:      response callback, returns the parsed price item on success
     * @return true if the company or user is missing and nothing was sent
     */
    public static boolean submitCartItems(int userAddressId, int sendTypeId, SparseBooleanArray items,
                                          final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.SUBMIT_CART;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer requestCode) {
                CallbackHelper.handleCode(this, requestCode);
            }

            @Override
            public void onResponse(String result) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResponse.success = jsonObject.getBoolean("success");
                    // When the code is 403, result first holds the "result" string. If success is
                    // also true, that string is replaced by the parsed PriceItem; if success is
                    // false, the string stays in result next to the errors.
                    apiResponse.resultCount = IdParser.optInt(jsonObject, "code");
                    if (apiResponse.resultCount == 403) {
                        apiResponse.result = IdParser.optString(jsonObject, "result");
                    }
                    if (apiResponse.success) {
                        apiResponse.result = PriceItem.parsePriceItem(jsonObject.getJSONObject("result"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int jsonArrayLen = jsonArray.length();
                        for (int i = 0; i < jsonArrayLen; ++i) {
                            final String error = jsonArray.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                callback.onResult(apiResponse);

            }
        };


        ContentValues vars = new ContentValues();
        // This method uses the cached Company object and returns true when it or the user is
        // missing, which lets the caller tell "not sent" apart from a sent request.
        Company company = Company.loadCachedCompany(context);
        if (company == null) {
            return true;
        }
        vars.put("company_id", String.valueOf(company.companyId));
        User user = User.getSavedUser(context);
        if (user == null) {
            return true;
        }
        vars.put("token", user.token);
        vars.put("user_address_id", userAddressId);
        vars.put("send_type_id", sendTypeId);
        // Only entries whose value is true are sent, each as {"factor_id": key}. For example,
        // {4:true, 9:false, 11:true} gives [{"factor_id":4},{"factor_id":11}], and the array is
        // sent as a single string field. An entry whose put throws is printed and skipped.
        JSONArray cartIdsArray = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            if (items.valueAt(i)) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("factor_id", items.keyAt(i));
                    cartIdsArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        vars.put("items", cartIdsArray.toString());
        httpRequestHelper.postAsync(responseCallback, url, vars, false);
        // false means the request was posted; the reply comes later through the callback.
        return false;
    }

    /**
     * Fetches one page of orders, leaving out the statuses listed in notInStatus. On success it
     * saves the raw array, parses it, and marks the saved copy as fetched without a status.
     */
    public static void fetchOrders(int page, int limit, String notInStatus, final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.ORDERS;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer requestCode) {
                CallbackHelper.handleCode(this, requestCode);
            }

            @Override
            public void onResponse(String result) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResponse.success = jsonObject.getBoolean("success");
                    apiResponse.resultCount = IdParser.optInt(jsonObject, "code");
                    if (apiResponse.resultCount == 403) {
                        ((ActivityMain) context).logout();
                    }

                    if (apiResponse.success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        int jsonArrayLen = jsonArray.length();

                        // The raw array is saved before parsing, so the saved copy is kept and
                        // cacheLoaded is still set even when listFromJsonArray returns null.
                        saveOrders(context, jsonArray.toString());

                        apiResponse.result = Order.listFromJsonArray(jsonArray);
                        cacheLoaded = true;
                        // Setting lastStatus to null makes status.equals(lastStatus) false for
                        // every status, so fetchOrdersByStatus will not reuse this page as a
                        // status result.
                        lastStatus = null;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int jsonArrayLen = jsonArray.length();
                        for (int i = 0; i < jsonArrayLen; ++i) {
                            final String error = jsonArray.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                callback.onResult(apiResponse);

            }
        };

        ContentValues vars = new ContentValues();
        vars.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) {
            return;
        }
        vars.put("token", User.getSavedUser(context).token);
        vars.put("notInStatus", notInStatus);
        vars.put("page", page);
        vars.put("limit", limit);

        httpRequestHelper.postAsync(responseCallback, url, vars, false);
    }

    /**
     * Loads one order by factor id. On success the result is the single Order from fromJson, which
     * can be null.
     */
    public static void fetchOrder(int factorId, final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.ORDER_DETAIL;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer requestCode) {
                CallbackHelper.handleCode(this, requestCode);
            }

            @Override
            public void onResponse(String result) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResponse.success = jsonObject.getBoolean("success");

                    if (apiResponse.success) {
                        apiResponse.result = Order.fromJson(jsonObject.getJSONObject("result"));
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int jsonArrayLen = jsonArray.length();
                        for (int i = 0; i < jsonArrayLen; ++i) {
                            final String error = jsonArray.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                callback.onResult(apiResponse);

            }
        };

        ContentValues vars = new ContentValues();
        vars.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) {
            return;
        }
        vars.put("token", User.getSavedUser(context).token);
        vars.put("factor_id", String.valueOf(factorId));

        httpRequestHelper.postAsync(responseCallback, url, vars, false);
    }

    /**
     * Parses whatever fetchOrders or fetchOrdersByStatus saved last; the result is null when the
     * saved text does not parse as an array.
     */
    public static List<Order> loadSavedOrders(Context context) {
        String json = (String) ViewUtils.getPreference(context, "talsatra_app", "user_order", 1);
        return Order.listFromJson(json);
    }

    /**
     * Serves the saved list without a request only when a list was fetched before, forceToServer
     * is false, and status equals the status the saved list was fetched for. status must not be
     * null.
     */
    public static void fetchOrdersByStatus(String status, final Context context, final ResponseCallback callback, boolean forceToServer) {

        // For example, a first call with "2" posts a request and records "2". A second call with
        // "2" and forceToServer false reads preferences instead. A call with "4", or any call
        // after fetchOrders, posts again.
        if (cacheLoaded && !forceToServer && status.equals(lastStatus)) {
            final List<Order> orders = loadSavedOrders(context);
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.success = true;
            apiResponse.result = orders;
            // lastStatus already matches status on this cached path.
            lastStatus = status;
            callback.onResult(apiResponse);
            return;
        }
        // The callback captures this copy, so it records the status that this reply answers.
        final String requestedStatus = status;
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.ORDERS;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer requestCode) {
                CallbackHelper.handleCode(this, requestCode);
            }

            @Override
            public void onResponse(String result) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResponse.success = jsonObject.getBoolean("success");
                    apiResponse.resultCount = IdParser.optInt(jsonObject, "code");
                    if (apiResponse.resultCount == 403) {
                        ((ActivityMain) context).logout();
                    }

                    if (apiResponse.success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        int jsonArrayLen = jsonArray.length();

                        saveOrders(context, jsonArray.toString());

                        apiResponse.result = listFromJsonArray(jsonArray);
                        cacheLoaded = true;
                        // Pairs the saved copy with the status it was fetched for, which the
                        // cached path at the top of this method compares against.
                        lastStatus = requestedStatus;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int jsonArrayLen = jsonArray.length();
                        for (int i = 0; i < jsonArrayLen; ++i) {
                            final String error = jsonArray.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }
                callback.onResult(apiResponse);

            }
        };

        ContentValues vars = new ContentValues();
        vars.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) {
            return;
        }
        vars.put("token", User.getSavedUser(context).token);
        // An empty status omits the status field, so the server filters only by notInStatus.
        // lastStatus then becomes "", and a later "" call can reuse the saved copy.
        if (!status.equals("")) {
            vars.put("status", status);
        }
        // The excluded statuses are fixed here, whereas fetchOrders takes them from its caller.
        vars.put("notInStatus", "3,6,7");

        httpRequestHelper.postAsync(responseCallback, url, vars, false);
    }
    //endregion
}
