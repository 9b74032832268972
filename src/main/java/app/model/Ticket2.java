/*
 * Models a support ticket and its replies, and wraps the ticket endpoints. Request methods post
 * company_id and the saved user's token, then turn the JSON reply into an ApiResponse for the
 * caller. createTicket and replyTicket use uploadAsync so an optional image can travel with the
 * form values. fetchTickets stores the raw JSON of the last non-empty list in preferences; once
 * the static cacheValid flag is set, it answers from that copy unless the caller bypasses it.
 * fromJson, parseArray and parseList build tickets, nesting replies recursively under children.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.talsatra.app.talsatra.view.activity.ActivityMain;
import app.util2.IdParser;
import app.util2.ViewUtils;
import com.parse.R;
import app.network.HttpRequestHelper;
import app.network.MediaFileManager;
import app.callback.CallbackHelper;
import app.callback.ImageInfo;
import app.callback.ResponseCallback;
import app.api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and are filled by fromJson, one JSON key each.
 */
public class Ticket2 extends BaseModel {

    public int id;
    public int companyId;
    public int userId;
    public int departmentId;
    public int userAssignedId;
    public String title;
    public String content;
    public boolean hasAttachment;
    /**
     * Both dates are read as ints through IdParser.optInt. datePersian is a separate string read
     * from its own key.
     */
    public int createDate;
    public int updateDate;
    public int status;
    public int parentId;
    public int type;
    public boolean userSeen;
    public String userAssignedIdName;
    public String departmentName;
    public String attachment;
    public String datePersian;

    /**
     * Replies parsed from the child array. This stays null when the key is missing or the array
     * fails to parse.
     */
    public List<Ticket2> children;

    /**
     * Only fetchTickets reads this flag. It starts false, so the first list call always goes to
     * the network. It is set only after a list response that succeeded with a parsed list.
     */
    public static boolean cacheValid = false;


    /**
     * Fetches one ticket, with its id sent as a string. On success the result is a Ticket2 with
     * its children, or null if fromJson threw.
     */
    public static void fetchTicket(final int ticketId, final Context context, final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.TICKET_FETCH;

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

                        // fromJson catches its own errors and returns null, so success true does
                        // not guarantee a non-null result.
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

        // شناسه تیکت
        values.put("id", String.valueOf(ticketId));

        // اطلاعات کاربر
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);


        // Dispatch Request .
        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }


    /**
     * Answers from the preference cache or from the network. The cache path calls the callback
     * synchronously, before the method returns, and reports success true even when
     * loadCachedTickets gives null.
     */
    public static void fetchTickets(final Context context, final ResponseCallback callback, boolean ignoreCache) {

        if (cacheValid && !ignoreCache) {

            //
            // داده ی محلی
            //
            List<Ticket2> cached = loadCachedTickets(context);

            // The cached path builds its reply locally, so errors stays as created and resultCount
            // is never set.
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.success = true;
            apiResponse.result = cached;


            callback.onResult(apiResponse);
            return;
        }

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.TICKETS_LIST;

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
                    apiResponse.resultCount=IdParser.optInt(mainObject,"code");
                    // Code 403 logs out through the hosting activity. The context must be an
                    // ActivityMain, or the cast throws into the catch and the reply becomes a
                    // failure.
                    if(apiResponse.resultCount==403)
                    {

                        ActivityMain mainActivity=(ActivityMain)context;
                        mainActivity.logout();
                    }

                    if (apiResponse.success) {

                        //
                        // اگر موفقیت آمیز باشد
                        //
                        JSONArray resultArray = mainObject.getJSONArray("result");

                        // An empty list shows a toast and is reported with success false, no
                        // errors and a null result. It neither overwrites the stored list nor sets
                        // cacheValid.
                        if (resultArray.length() == 0) {
                            ViewUtils.showToast(context, context.getString(R.string.alert_no_ticket));
                            apiResponse.success = false;

                        } else {
                            // Save to Local Cache .
                            saveCachedTickets(context, resultArray.toString());

                            // The raw array text is saved before parsing, so the stored copy
                            // matches what the server sent. If parseArray returns null, the text
                            // stays saved but result is null, so cacheValid is not set.
                            apiResponse.result = parseArray(resultArray);
                        }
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

                // Set only after a successful list response, so a failed or empty first
                // response leads the next call back to the network.
                if (apiResponse.success && apiResponse.result != null)
                    cacheValid = true;

                callback.onResult(apiResponse);
            }
        };


        ContentValues values = new ContentValues();

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) return;
        values.put("token", User.getSavedUser(context).token);

        requestHelper.postAsync(responseCallback, apiUrl, values, false);
    }

    /**
     * Creates a ticket as a multipart upload. On success the reply carries only the flag and no
     * result; on failure errors is filled from message.
     */
    public static void createTicket(String subject, String message, int departId , Uri attachmentUri,
                                                   Context context, final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.TICKET_CREATE;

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

                    // code
                    apiResponse.resultCount=IdParser.optInt(mainObject,"code");
                    if(apiResponse.resultCount==403)
                    {

                        ActivityMain mainActivity=(ActivityMain)context;
                        mainActivity.logout();
                    }



                    if (!apiResponse.success) {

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

        // Add Http Params .

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) return;
        User user=User.getSavedUser(context);
        values.put("token", user.token);
        values.put("title", subject);
        values.put("content",message);
        // department_id is sent only for a nonzero department, so 0 means no department.
        if(departId!=0) {
            values.put("department_id", String.valueOf(departId));
        }
        // Stays null without an attachment, and uploadAsync then gets null for both the file name
        // and the file.
        ImageInfo attachmentInfo = null;

        //
        // Add Image Attachment .
        //
        if (attachmentUri != null) {

            // The chosen image is first saved through MediaFileManager; the ImageInfo it returns
            // supplies the file name and file for the upload.
            MediaFileManager mediaFileManager = new MediaFileManager(context);
            attachmentInfo = mediaFileManager.saveImage(attachmentUri);
        }
        // Http Upload .
        requestHelper.uploadAsync(responseCallback, apiUrl ,(attachmentInfo!= null) ? attachmentInfo.fileName : null,(attachmentInfo!= null) ? attachmentInfo.file : null, values);

    }

    /**
     * Posts a reply to ticketId as an upload with an optional image. As with createTicket, success
     * carries no result, and this callback runs no 403 logout check.
     */
    public static void replyTicket(int ticketId,String subject,int departId,int assignedId, String message, Uri attachmentUri,
                                                   Context context, final ResponseCallback callback) {

        HttpRequestHelper requestHelper = new HttpRequestHelper(context);

        String apiUrl = ApiUrls.TICKET_REPLY;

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

                    if (!apiResponse.success) {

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

        // Add Http Params .

        // شناسه کسب و کار
        values.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null) return;
        User user=User.getSavedUser(context);
        values.put("token", user.token);
        values.put("id", String.valueOf(ticketId));
        // The department is always sent here, even when it is 0.
        values.put("departmentId", departId);
        values.put("title", subject);
        // assigned_id is added only for a positive id; 0 or a negative value leaves it out.
        if(assignedId>0)
        {
            values.put("assigned_id" , assignedId);
        }
        values.put("content",message);

        ImageInfo attachmentInfo = null;

        //
        // Add Image Attachment .
        //
        if (attachmentUri != null) {

            MediaFileManager mediaFileManager = new MediaFileManager(context);
            attachmentInfo = mediaFileManager.saveImage(attachmentUri);
        }
        // Http Upload .
        requestHelper.uploadAsync(responseCallback, apiUrl ,(attachmentInfo!= null) ? attachmentInfo.fileName : null,(attachmentInfo!= null) ? attachmentInfo.file : null, values);
    }

    /**
     * متن وضعیت
     */
    public static String getStatusText(int status, Context context) {

        // Statuses 1, 2, 4 and 5 map to string resources. Status 3 and any other value return an
        // empty string.
        switch (status) {

            case 1:
                return context.getString(R.string.status_ticket_waiting_for_answer);


            case 2:
                return context.getString(R.string.status_ticket_deleted);

            case 5:
                return context.getString(R.string.status_ticket_closed);

            case 4:
                return context.getString(R.string.status_ticket_answered);


        }

        return "";
    }




    //region Local Cache Management .

    public static void saveCachedTickets(Context context, String jsonArray) {

        // Stores the raw JSON array text under the user_tickets key; loadCachedTickets reads back
        // the same preference name and key.
        ViewUtils.putPreference(context, "talsatra_app", "user_tickets", jsonArray , 1);
    }

    public static List<Ticket2> loadCachedTickets(Context context) {

        // The stored value is cast to String. parseList turns a value that fails to parse into
        // null instead of throwing.
        String cached = (String) ViewUtils.getPreference(context, "talsatra_app", "user_tickets" , 1);

        return parseList(cached);
    }


    //endregion


    public static List<Ticket2> parseList(String jsonText) {

        // Wraps parseArray for JSON text, so any exception from the JSONArray constructor or the
        // parsing returns null.
        try {

            JSONArray jsonArray = new JSONArray(jsonText);

            return parseArray(jsonArray);

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Skips tickets for which fromJson returns null. A non-object element makes getJSONObject
     * throw, and the whole method then returns null. An empty array gives an empty list.
     */
    public static List<Ticket2> parseArray(JSONArray jsonArray) {

        try {

            List<Ticket2> list = new ArrayList<>();

            for (int i = 0, count = jsonArray.length(); i < count; i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Parse Object .
                Ticket2 ticket = Ticket2.fromJson(jsonObject);

                if (ticket != null) {
                    list.add(ticket);
                }
            }

            return list;

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Reads every field through IdParser and then the children. An exception outside the child
     * block returns null for the whole ticket.
     */
    public static Ticket2 fromJson(JSONObject jsonObject) {

        try {

            Ticket2 ticket = new Ticket2();

            ticket.id = IdParser.optInt(jsonObject, "id");
            ticket.companyId = IdParser.optInt(jsonObject, "company_id");
            ticket.userId = IdParser.optInt(jsonObject, "user_id");
            ticket.departmentId = IdParser.optInt(jsonObject, "department_id");
            ticket.userAssignedId = IdParser.optInt(jsonObject, "user_assigned_id");
            ticket.title = IdParser.optString(jsonObject, "title");
            ticket.content = IdParser.optString(jsonObject, "content");
            ticket.hasAttachment = IdParser.optBoolean(jsonObject, "has_attachment");
            ticket.createDate = IdParser.optInt(jsonObject, "create_date");
            ticket.updateDate = IdParser.optInt(jsonObject, "update_date");
            ticket.status = IdParser.optInt(jsonObject, "status");
            ticket.parentId = IdParser.optInt(jsonObject, "parent_id");
            ticket.type = IdParser.optInt(jsonObject, "type");
            ticket.userSeen = IdParser.optBoolean(jsonObject, "user_seen");
            ticket.userAssignedIdName = IdParser.optString(jsonObject, "user_assigned_id_name");
            ticket.departmentName = IdParser.optString(jsonObject, "department_name");
            ticket.attachment = IdParser.optString(jsonObject, "attachment");
            ticket.datePersian = IdParser.optString(jsonObject, "date_persian");

            //
            // Parse Children .
            //
            if (jsonObject.has("child")) {

                // Children are parsed in their own try, so a broken child array leaves children
                // null while keeping the parent. parseArray calls back into fromJson, so replies
                // can nest to any depth.
                try {

                    JSONArray childArray = jsonObject.getJSONArray("child");

                    ticket.children = parseArray(childArray);

                } catch (Exception ex) {

                }
            }

            return ticket;

        } catch (Exception ex) {

            return null;
        }
    }

}
