/*
 * Wraps the order and cart endpoints. Each request method puts company_id and the saved user's
 * token into form values, posts them through HttpRequestHelper.postAsync, and passes an inner
 * ResponseCallback that turns the JSON reply into an ApiResponse for the caller. Every reply is
 * read the same way: a boolean success flag, an optional numeric code kept in resultCount, then
 * either a result or a message array of error strings. fromJson and parseList build Order2
 * instances for the list, detail and cart fetches. If no user is saved, a method returns before
 * posting, so the caller's callback is never called.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.view.activity.ActivityMain;
import app.util2.IdParser;
import app.network.HttpRequestHelper;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and are set only by fromJson. A new instance starts with an empty items list,
 * which fromJson later replaces.
 */
public class Order2 extends BaseModel {

    public int id;
    public String creationDate;
    public String discountCode;
    public String payDate;
    /**
     * Built from the nested sendCart object. It is null when that object is missing or fails to
     * parse; cartId is read separately from sendCartId either way.
     */
    public Shipment cart;
    public int cartId;

    public int status;
    public String code;

    public String file;
    public double paymentAmount;
    public double discountAmount;
    /**
     * fromJson replaces this list with whatever FactorItem2.parseJson returns for the items text.
     */
    public List<FactorItem2> items = new ArrayList<>();


    /**
     * Statuses 1 to 4 map to fixed Persian labels. Any other value, including 0, returns an empty
     * string, so callers never get null.
     */
    public static String getStatusLabel(int status)
    {

       switch(status)
       {
           case 4:
               return "ارسال شده";

           case 1:

               return "پرداخت نشده";
           case 2:
               return "پرداخت شده";
           case 3:
               return "لغو شده";
       }
        return "";
    }
    /**
     * Posts only company_id and token to the order list endpoint. On success the callback's result
     * is the List<Order2> from parseList. On failure, errors holds the server's message strings or
     * the exception message.
     */
    public static void fetchOrders(final Context context, final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.ORDER_LIST;

        // This inner callback is what postAsync receives. Its onResponse always ends by calling
        // the caller's onResult exactly once, whether parsing finished or threw.
        ResponseCallback responseCallback = new ResponseCallback() {

            // Kept empty because results reach the caller through onResponse, not through this
            // method.
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer percent) {
                // Progress goes to CallbackHelper together with this inner callback, not the
                // caller's callback.
                CallbackHelper.onProgress(this, percent);
            }

            @Override
            public void onResponse(String responseText) {

                ApiResponse apiResponse = new ApiResponse();

                try {

                    // Any JSON failure from here on, such as a missing success key, falls into the
                    // catch. The catch sets success to false and adds the exception message to
                    // errors.
                    JSONObject mainObject = new JSONObject(responseText);

                    // ارسال شده یا نشده
                    apiResponse.success = mainObject.getBoolean("success");

                    //code
                    apiResponse.resultCount = IdParser.optInt(mainObject,"code");
                    // Code 403 logs out through the hosting activity before the success branch is
                    // read. The context must be an ActivityMain; otherwise the cast throws and the
                    // catch reports the reply as a failure.
                    if(apiResponse.resultCount==403)
                    {

                        ActivityMain mainActivity=(ActivityMain)context;
                        mainActivity.logout();
                    }
                    if (apiResponse.success) {

                        //
                        // اگر موفقیت آمیز باشد
                        //
                        apiResponse.result = Boolean.TRUE;

                        // getJSONArray throws when result is missing or is not an array, which
                        // sends control to the catch.
                        JSONArray resultArray = mainObject.getJSONArray("result");

                        // parseList returns null if any element is not a JSON object, so a reply
                        // with success true can still carry a null result.
                        apiResponse.result = parseList(resultArray);

                    } else {

                        //
                        // اگر نا موفق باشد
                        //
                        JSONArray message = mainObject.getJSONArray("message");

                        // Each message entry is read as a string and appended to errors in order;
                        // an empty array leaves errors untouched.
                        for (int i = 0, count = message.length(); i < count; i++) {

                            String error = message.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }

                } catch (Exception ex) {

                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }

                callback.onResult(apiResponse);
            }
        };


        // company_id goes in first. If no user is saved, the method returns just below, no request
        // is posted and the caller gets no onResult.
        ContentValues values = new ContentValues();

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));


        // اطلاعات کاربر
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);



        // Dispatch Request .
        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }

    /**
     * Posts the same values as fetchOrders to the detail endpoint, with no order id among them. On
     * success the result is one Order2 from fromJson.
     */
    public static void fetchOrderDetail(final Context context, final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.ORDER_DETAIL;

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer percent) {
                CallbackHelper.onProgress(this, percent);
            }

            @Override
            public void onResponse(String responseText) {

                ApiResponse apiResponse = new ApiResponse();

                try {

                    JSONObject mainObject = new JSONObject(responseText);

                    // ارسال شده یا نشده
                    apiResponse.success = mainObject.getBoolean("success");


                    //code
                    apiResponse.resultCount = IdParser.optInt(mainObject,"code");
                    // Same 403 logout rule as the list call, with the same need for an
                    // ActivityMain context.
                    if(apiResponse.resultCount==403)
                    {

                        ActivityMain mainActivity=(ActivityMain)context;
                        mainActivity.logout();
                    }
                    if (apiResponse.success) {

                        //
                        // اگر موفقیت آمیز باشد
                        //
                        JSONObject resultObject = mainObject.getJSONObject("result");

                        // fromJson returns null instead of throwing, so success can be true while
                        // result is null.
                        apiResponse.result = fromJson(resultObject);

                    } else {

                        //
                        // اگر نا موفق باشد
                        //
                        JSONArray message = mainObject.getJSONArray("message");

                        for (int i = 0, count = message.length(); i < count; i++) {

                            String error = message.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }

                } catch (Exception ex) {

                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }

                callback.onResult(apiResponse);
            }
        };


        ContentValues values = new ContentValues();

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));

        // اطلاعات کاربر
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);


        // Dispatch Request .
        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }

    /**
     * Starts a payment with bankId sent as bank_module_id. On success the result is the integer
     * held in the reply's result field.
     */
    public static void startPayment(final Context context, int bankId, final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.ORDER_START_PAYMENT;

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer percent) {
                CallbackHelper.onProgress(this, percent);
            }

            @Override
            public void onResponse(String responseText) {

                ApiResponse apiResponse = new ApiResponse();

                try {

                    // This callback reads no code field and runs no 403 logout check.
                    JSONObject mainObject = new JSONObject(responseText);

                    // ارسال شده یا نشده
                    apiResponse.success = mainObject.getBoolean("success");


                    if (apiResponse.success) {

                        //
                        // اگر موفقیت آمیز باشد
                        //
                        apiResponse.result = mainObject.getInt("result");

                    } else {

                        //
                        // اگر نا موفق باشد
                        //
                        JSONArray message = mainObject.getJSONArray("message");

                        for (int i = 0, count = message.length(); i < count; i++) {

                            String error = message.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }

                } catch (Exception ex) {

                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }

                callback.onResult(apiResponse);
            }
        };


        ContentValues values = new ContentValues();

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));

        // اطلاعات کاربر
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);

        values.put("bank_module_id", bankId);
        values.put("cart_id",bankId);


        // Dispatch Request .
        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }
    /**
     * Builds one Order2 from a JSON object. An exception anywhere outside the sendCart block makes
     * it return null instead of a partly filled order.
     */
    public static Order2 fromJson(JSONObject jsonObject) {

        try {

            Order2 order = new Order2();

            order.id = IdParser.optInt(jsonObject, "id");
            order.creationDate = IdParser.optString(jsonObject, "creation_date");
            order.discountCode = IdParser.optString(jsonObject, "discountcode");
            order.payDate = IdParser.optString(jsonObject, "pay_date");
            order.paymentAmount = IdParser.optDouble(jsonObject, "payment_amount");
            order.discountAmount = IdParser.optDouble(jsonObject, "discount_amount");
            order.discountCode = IdParser.optString(jsonObject, "discount_code");

            try {

                // sendCart is parsed in its own try, so a missing or broken cart sets cart to null
                // without losing the rest of the order.
                JSONObject cartObject = jsonObject.getJSONObject("sendCart");
                order.cart = Shipment.parseShipment(cartObject);

            } catch (Exception e) {

                order.cart = null;
            }

            order.cartId = IdParser.optInt(jsonObject, "sendCartId");
            order.file = IdParser.optString(jsonObject, "file");
            // Status is stored as the raw int; getStatusLabel turns it into text.
            order.status = IdParser.optInt(jsonObject, "status");
            order.code = IdParser.optString(jsonObject, "code");

            // Parse FactorItems .
            order.items = FactorItem2.parseJson(IdParser.optString(jsonObject, "items"));

            return order;

        } catch (Exception ex) {

            return null;
        }
    }

    /**
     * Converts each element with fromJson and skips those where it returns null. A non-object
     * element makes getJSONObject throw, and the whole method then returns null. An empty array
     * gives an empty list.
     */
    private static List<Order2> parseList(JSONArray list) {

        try {

            List<Order2> orderList = new ArrayList<Order2>();

            for (int i = 0, count = list.length(); i < count; i++) {

                JSONObject jsonObject = list.getJSONObject(i);

                Order2 order = fromJson(jsonObject);

                if (order != null) {

                    orderList.add(order);
                }
            }

            return orderList;

        } catch (Exception ex) {

            return null;
        }
    }

    /**
     * Creates an order. On success the result is a CreditResponse built from the result object.
     * The reply's code is stored in resultCount, but no 403 logout check runs here.
     */
    public static void createOrder(final Context context, boolean ignoreCart, String discountCode, int cartCode, int userAddressId,
                                   final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.ORDER_CREATE;

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer percent) {
                CallbackHelper.onProgress(this, percent);
            }

            @Override
            public void onResponse(String satisfactoryText) {

                ApiResponse apiResponse = new ApiResponse();

                try {

                    JSONObject mainObject = new JSONObject(satisfactoryText);

                    // ارسال شده یا نشده
                    apiResponse.success = mainObject.getBoolean("success");


                    //code
                    apiResponse.resultCount = IdParser.optInt(mainObject,"code");



                    if (apiResponse.success) {

                        //
                        // اگر موفقیت آمیز باشد
                        //
                        JSONObject resultObject = mainObject.getJSONObject("result");

                        apiResponse.result = CreditResponse.fromJson(resultObject);

                    } else {

                        //
                        // اگر نا موفق باشد
                        //
                        JSONArray message = mainObject.getJSONArray("message");

                        for (int i = 0, count = message.length(); i < count; i++) {

                            String error = message.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }

                } catch (Exception ex) {

                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }

                callback.onResult(apiResponse);
            }
        };


        ContentValues values = new ContentValues();

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));

        // اطلاعات کاربر
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);

        // A null discount code is sent as an empty string, so the key is always present.
        values.put("discount_code", discountCode == null ? "" : discountCode);

        // The cached company decides whether shipping fields may be sent; if no company is cached,
        // neither shipping id is added.
        Company company = Company.loadCachedCompany(context);

        // Shipping ids are sent only when ignoreCart is false, a cached company exists with
        // disableSendCart false, and the id itself is positive. Example: cartCode 0 and
        // userAddressId 7 send only user_address_id 7, with no send_type_id.
        if (!ignoreCart) {

            if (company != null && !company.disableSendCart) {

                if (cartCode > 0)
                    values.put("send_type_id" , cartCode);


                if (userAddressId > 0) {
                    values.put("user_address_id" , userAddressId);
                }
            }
        }


        // Dispatch Request .
        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }

    /**
     * Sends a new item count for orderId as order_id and count. On success the result is a
     * FactorPayment parsed from result.
     */
    public static void updateItemCount(final Context context, int orderId,int itemTotal ,  final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.ORDER_UPDATE_ITEM_COUNT;

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer percent) {
                CallbackHelper.onProgress(this, percent);
            }

            @Override
            public void onResponse(String responseText) {

                ApiResponse apiResponse = new ApiResponse();

                try {

                    JSONObject mainObject = new JSONObject(responseText);

                    // ارسال شده یا نشده
                    apiResponse.success = mainObject.getBoolean("success");

                    //code
                    apiResponse.resultCount = IdParser.optInt(mainObject,"code");


                    // Code 205 takes the message branch even when success is true. Example:
                    // success true with code 205 fills errors from message, leaves result unset
                    // and keeps success true. Callers therefore check resultCount as well as
                    // success.
                    if (apiResponse.success && apiResponse.resultCount!=205) {

                        //
                        // اگر موفقیت آمیز باشد
                        //
                        JSONObject resultObject = mainObject.getJSONObject("result");

                        apiResponse.result = FactorPayment.parse(resultObject);

                    } else {

                        //
                        // اگر نا موفق باشد
                        //
                        JSONArray message = mainObject.getJSONArray("message");

                        for (int i = 0, count = message.length(); i < count; i++) {

                            String error = message.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }

                } catch (Exception ex) {

                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }

                callback.onResult(apiResponse);
            }
        };


        ContentValues values = new ContentValues();

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));

        // اطلاعات کاربر
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);

        // شناسه سبد خرید
        values.put("order_id" , orderId);

        // تعداد
        values.put("count", itemTotal);

        // Dispatch Request .
        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }

    /**
     * Sends factorItemId under the order_id key. On success the result is the integer count inside
     * the result object. order_id is added before the saved-user check, but a missing user still
     * stops the request.
     */
    public static void getItemCount(final Context context, int factorItemId, final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.ORDER_ITEM_COUNT;

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer percent) {
                CallbackHelper.onProgress(this, percent);
            }

            @Override
            public void onResponse(String responseText) {

                ApiResponse apiResponse = new ApiResponse();

                try {

                    JSONObject mainObject = new JSONObject(responseText);

                    // ارسال شده یا نشده
                    apiResponse.success = mainObject.getBoolean("success");


                    if (apiResponse.success) {

                        //
                        // اگر موفقیت آمیز باشد
                        //
                        apiResponse.result = Boolean.TRUE;

                        // If the result object is missing, the catch marks the reply failed.
                        // Otherwise the count read next replaces the Boolean.TRUE placeholder.
                        JSONObject resultObject = mainObject.getJSONObject("result");

                        apiResponse.result = IdParser.optInt(resultObject, "count");

                    } else {

                        //
                        // اگر نا موفق باشد
                        //
                        JSONArray message = mainObject.getJSONArray("message");

                        for (int i = 0, count = message.length(); i < count; i++) {

                            String error = message.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }

                } catch (Exception ex) {

                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }

                callback.onResult(apiResponse);
            }
        };


        ContentValues values = new ContentValues();

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));

        // شناسه سبد خرید
        values.put("order_id", factorItemId);

        // اطلاعات کاربر
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);


        // Dispatch Request .
        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }

    /**
     * Requests the cart item count using only company_id and token. On success the result is the
     * integer count from the result object.
     */
    public static void getCartCount(final Context context, final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.CART_COUNT;

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer percent) {
                CallbackHelper.onProgress(this, percent);
            }

            @Override
            public void onResponse(String responseText) {

                ApiResponse apiResponse = new ApiResponse();

                try {

                    JSONObject mainObject = new JSONObject(responseText);

                    // ارسال شده یا نشده
                    apiResponse.success = mainObject.getBoolean("success");


                    if (apiResponse.success) {

                        //
                        // اگر موفقیت آمیز باشد
                        //
                        apiResponse.result = Boolean.TRUE;

                        // Same placeholder pattern as getItemCount: the TRUE set above is replaced
                        // by the count, or the catch marks failure.
                        JSONObject resultObject = mainObject.getJSONObject("result");

                        apiResponse.result = IdParser.optInt(resultObject, "count");

                    } else {

                        //
                        // اگر نا موفق باشد
                        //
                        JSONArray message = mainObject.getJSONArray("message");

                        for (int i = 0, count = message.length(); i < count; i++) {

                            String error = message.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }

                } catch (Exception ex) {

                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }

                callback.onResult(apiResponse);
            }
        };


        ContentValues values = new ContentValues();

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));


        // اطلاعات کاربر
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);


        // Dispatch Request .
        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }

    /**
     * Fetches one cart by cartId and parses its result object with the same fromJson used for
     * orders, so the result is an Order2 or null.
     */
    public static void fetchCart(final Context context, int cartId, final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.CART_FETCH;

        ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer percent) {
                CallbackHelper.onProgress(this, percent);
            }

            @Override
            public void onResponse(String responseText) {

                ApiResponse apiResponse = new ApiResponse();

                try {

                    JSONObject mainObject = new JSONObject(responseText);

                    // ارسال شده یا نشده
                    apiResponse.success = mainObject.getBoolean("success");

                    if (apiResponse.success) {

                        //
                        // اگر موفقیت آمیز باشد
                        //
                        JSONObject resultObject = mainObject.getJSONObject("result");

                        apiResponse.result = fromJson(resultObject);

                    } else {

                        //
                        // اگر نا موفق باشد
                        //
                        JSONArray message = mainObject.getJSONArray("message");

                        for (int i = 0, count = message.length(); i < count; i++) {

                            String error = message.getString(i);
                            apiResponse.errors.add(error);
                        }
                    }

                } catch (Exception ex) {

                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }

                callback.onResult(apiResponse);
            }
        };


        ContentValues values = new ContentValues();

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));

        // شناسه سبد خرید
        values.put("cart_id", cartId);

        // اطلاعات کاربر
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);


        // Dispatch Request .
        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }

}
