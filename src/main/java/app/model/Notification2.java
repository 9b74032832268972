/*
 * Models the user's notifications and wraps the server calls that list them, mark them seen and
 * count the unseen ones. Each of the four network methods builds a POST form from the company id
 * and the saved user's token. Each returns early without calling back when no user is saved, and
 * gives the request an internal callback that turns the JSON reply into one ApiResponse for the
 * caller. Parsed notifications keep meta_data as raw JSON text. The instance methods parse it on
 * demand, either to pick out an id or to fill the localized text chosen by the notification's
 * type.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.parse.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.network.HttpRequestHelper;
import app.util2.IdParser;

public class Notification2 extends BaseModel {

    public int id;
    public int company_id;
    public int content;
    public int creation_date;
    public int send_type;
    public int type;
    public int status;
    public int relation_id;
    /**
     * Raw JSON text that is not parsed at load time. Each accessor below parses it again on every
     * call, so it must remain a JSON object string for them to return anything but an empty string
     * or 0.
     */
    public String meta_data;
    public int relation_item_id;
    public int seen_status;
    public String persian_date;


    /**
     * Lists notifications. On success, result holds the list from parseNotifications, which is
     * null if any element is not a JSON object.
     */
    public static void fetchNotifications(final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);

        String url = ApiUrls.NOTIFICATIONS;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onCode(Integer num) {
                CallbackHelper.handleCode(this, num);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject responseObject = new JSONObject(response);
                    apiResponse.success = responseObject.getBoolean("success");

                    if (apiResponse.success) {
                        JSONArray resultArray = responseObject.getJSONArray("result");
                        List<Notification2> notifications = parseNotifications(resultArray);
                        apiResponse.result = notifications;
                    } else {
                        // An empty "message" array leaves success false with no error text at all.
                        JSONArray messageArray = responseObject.getJSONArray("message");

                        int messageLength = messageArray.length();
                        for (int i = 0; i < messageLength; i++) {
                            String m = messageArray.getString(i);
                            apiResponse.errors.add(m);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }


                // Reached after either branch or the catch, so the caller's onResult runs for each
                // body handed to onResponse.
                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse apiResponse) {

            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        // Without a saved user no request goes out and the callback is never invoked, so code
        // waiting on it gets no reply.
        if (user == null){
            return;
        }
        contentValues.put("token", user.token);

        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    /**
     * Copies each field with IdParser and keeps meta_data as a string for later decoding. It
     * returns null if any read throws, and parseNotifications then skips that entry.
     */
    public static Notification2 parseNotification(JSONObject jsonObject) {
        try {
            Notification2 notification2 = new Notification2();
            notification2.id = IdParser.optInt(jsonObject, "id");
            notification2.company_id = IdParser.optInt(jsonObject, "company_id");
            notification2.content = IdParser.optInt(jsonObject, "content");
            notification2.creation_date = IdParser.optInt(jsonObject, "creation_date");
            notification2.send_type = IdParser.optInt(jsonObject, "send_type");
            notification2.type = IdParser.optInt(jsonObject, "type");
            notification2.status = IdParser.optInt(jsonObject, "status");
            notification2.relation_id = IdParser.optInt(jsonObject, "relation_id");
            notification2.meta_data = IdParser.optString(jsonObject, "meta_data");
            notification2.relation_item_id = IdParser.optInt(jsonObject, "relation_item_id");
            notification2.seen_status = IdParser.optInt(jsonObject, "seen_status");
            notification2.persian_date = IdParser.optString(jsonObject, "persian_date");
            return notification2;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps array order; a non-object element aborts the loop and yields null rather than a
     * partial list.
     */
    public static List<Notification2> parseNotifications(JSONArray resultArray) {

        try {
            List<Notification2> notifications = new ArrayList<Notification2>();
            int resultLength = resultArray.length();
            for (int i = 0; i < resultLength; i++) {
                JSONObject notificationObject = resultArray.getJSONObject(i);
                Notification2 notification = parseNotification(notificationObject);
                if (notification != null) {
                    notifications.add(notification);
                }
            }

            return notifications;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Marks the user's notifications seen. Only a failure reply is parsed further, so on success
     * the callback gets success true and no result is assigned here.
     */
    public static void markNotificationsSeen(final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);

        String url = ApiUrls.MARK_NOTIFICATIONS_SEEN;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onCode(Integer num) {
                CallbackHelper.handleCode(this, num);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject responseObject = new JSONObject(response);
                    apiResponse.success = responseObject.getBoolean("success");

                    // A true "success" needs nothing more; any other fields of such a reply are
                    // ignored.
                    if (!apiResponse.success) {
                        JSONArray messageArray = responseObject.getJSONArray("message");

                        int messageLength = messageArray.length();
                        for (int i = 0; i < messageLength; i++) {
                            String m = messageArray.getString(i);
                            apiResponse.errors.add(m);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }


                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse apiResponse) {

            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        if (user == null){
            return;
        }
        contentValues.put("token", user.token);

        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    /**
     * Marks as seen the notifications tied to one relation id; on success the result is set to
     * true.
     */
    public static void markRelationSeen(int relationId, final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);

        String url = ApiUrls.MARK_RELATION_SEEN;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onCode(Integer num) {
                CallbackHelper.handleCode(this, num);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject responseObject = new JSONObject(response);
                    apiResponse.success = responseObject.getBoolean("success");

                    if (apiResponse.success) {
                        apiResponse.result = true;
                    } else {
                        JSONArray messageArray = responseObject.getJSONArray("message");

                        int messageLength = messageArray.length();
                        for (int i = 0; i < messageLength; i++) {
                            String m = messageArray.getString(i);
                            apiResponse.errors.add(m);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }


                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse apiResponse) {

            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        if (user == null){
            return;
        }
        contentValues.put("token", user.token);
        // relationId is turned into text before being added, so 42 is sent as "42".
        contentValues.put("relation_id", String.valueOf(relationId));

        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    /**
     * Asks for the number of unseen notifications. On success, result is the "count" field of the
     * "result" object as read by IdParser.optInt; otherwise errors are filled as in the other
     * calls.
     */
    public static void fetchUnseenCount(final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);

        String url = ApiUrls.UNSEEN_NOTIFICATION_COUNT;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onCode(Integer num) {
                CallbackHelper.handleCode(this, num);
            }

            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();

                try {
                    JSONObject responseObject = new JSONObject(response);
                    apiResponse.success = responseObject.getBoolean("success");

                    if (apiResponse.success) {
                        apiResponse.result = true;
                        JSONObject resultObject = responseObject.getJSONObject("result");
                        // Overwrites the earlier true, so on success result is the int count; if
                        // "result" is not an object, getJSONObject throws and the catch marks the
                        // call failed.
                        apiResponse.result = IdParser.optInt(resultObject, "count");
                    } else {
                        JSONArray messageArray = responseObject.getJSONArray("message");

                        int messageLength = messageArray.length();
                        for (int i = 0; i < messageLength; i++) {
                            String m = messageArray.getString(i);
                            apiResponse.errors.add(m);
                        }
                    }
                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }


                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse apiResponse) {

            }
        };

        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        if (user == null){
            return;
        }
        contentValues.put("token", user.token);

        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    // meta_data holds a JSON object whose fields fill the text for this notification's type
    public String getNotificationText(Context context) {
        // Any failure, such as meta_data not being valid JSON, returns an empty string, the same
        // value as an unhandled type, so callers cannot tell the two apart.
        try {
            JSONObject metaObject = new JSONObject(meta_data);
            return buildNotificationText(type, metaObject, context);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads "master_factor_id" from meta_data as an int and returns 0 when meta_data cannot be
     * parsed.
     */
    public int getMasterFactorId(Context context) {
        try {
            JSONObject metaObject = new JSONObject(meta_data);
            int masterFactorId = IdParser.optInt(metaObject, "master_factor_id");
            return masterFactorId;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Picks a string resource by type and fills its placeholders from meta fields read as strings,
     * in a fixed order for each type. Types 6 to 14 and 16 are handled; any other type, such as
     * 15, gives an empty string.
     */
    public String buildNotificationText(int type, JSONObject metaObject, Context context) {
        if (type == 6) {
            String factor_title = IdParser.optString(metaObject, "factor_title");
            String factor_id = IdParser.optString(metaObject, "factor_id");
            String factor_new_status_text = IdParser.optString(metaObject, "factor_new_status_text");
            // Passes title, id and new status text in that order; for meta
            // {"factor_title":"A","factor_id":"5","factor_new_status_text":"Sent"} the arguments
            // are "A", "5" and "Sent".
            return String.format(context.getString(R.string.notification_user_order_status_change), factor_title, factor_id, factor_new_status_text);
        }
        if (type == 7) {
            // Type 7 uses a fixed text and ignores meta_data entirely.
            return context.getString(R.string.notification_user_new_ticket);
        }
        if (type == 8) {
            String receipt_number = IdParser.optString(metaObject, "receipt_number");
            String status_text = IdParser.optString(metaObject, "status_text");
            // Types 8 and 9 read the same two fields, receipt number then status text, and differ
            // only in the resource they fill.
            return String.format(context.getString(R.string.notification_user_confirm_cheque), receipt_number, status_text);
        }
        if (type == 9) {
            String receipt_number = IdParser.optString(metaObject, "receipt_number");
            String status_text = IdParser.optString(metaObject, "status_text");
            return String.format(context.getString(R.string.notification_user_confirm_receipt), receipt_number, status_text);
        }
        if (type == 10) {
            String username = IdParser.optString(metaObject, "username");
            return String.format(context.getString(R.string.notification_user_user_confirmed), username);
        }
        if (type == 16) {
            String code = IdParser.optString(metaObject, "code");
            // Type 16 is tested before 11, but the order of these checks does not matter because
            // each one compares a single exact value and returns.
            return String.format(context.getString(R.string.notification_user_basket_submit), code);
        }
        if (type == 11) {
            String factor_id = IdParser.optString(metaObject, "factor_id");
            String factor_title = IdParser.optString(metaObject, "factor_title");
            // Passes id before title, the reverse of type 6; swapping them would change which
            // value lands in each placeholder.
            return String.format(context.getString(R.string.notification_user_complete_delivery_info), factor_id, factor_title);
        }
        if (type == 12) {
            String ticket_id = IdParser.optString(metaObject, "ticket_id");
            return String.format(context.getString(R.string.notification_user_ticket_response_back), ticket_id);
        }
        if (type == 13) {
            String product_special_id = IdParser.optString(metaObject, "product_special_id");
            String product_special_title = IdParser.optString(metaObject, "product_special_title");
            // Types 13 and 14 both pass title before id but fill different resources.
            return String.format(context.getString(R.string.notification_user_special_order_response_back), product_special_title, product_special_id);
        }
        if (type == 14) {
            String product_special_id = IdParser.optString(metaObject, "product_special_id");
            String product_special_title = IdParser.optString(metaObject, "product_special_title");
            return String.format(context.getString(R.string.notification_user_special_order_back), product_special_title, product_special_id);
        }

        return "";
    }

    /**
     * Reads "product_special_id" from meta_data as an int, or returns 0 when meta_data is not
     * parseable JSON.
     */
    public int getProductSpecialId(Context context) {
        try {
            JSONObject metaObject = new JSONObject(meta_data);
            int productSpecialId = IdParser.optInt(metaObject, "product_special_id");
            return productSpecialId;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads "ticket_id" as an int, the same key buildNotificationText reads as text for type 12,
     * and returns 0 on a parse failure.
     */
    public int getTicketId(Context context) {
        try {
            JSONObject metaObject = new JSONObject(meta_data);
            int ticketId = IdParser.optInt(metaObject, "ticket_id");
            return ticketId;
        } catch (Exception e) {
            return 0;
        }
    }
}
