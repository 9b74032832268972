/*
 * Model and network helpers for price-request threads. Each request method posts the company id
 * and the saved user's token to an endpoint, parses the JSON reply into an ApiResponse and hands
 * it to the caller's callback. fetchAsks also stores the raw result array in preferences and sets
 * a static flag; after that, calls made without reload are answered from that cache without a
 * request. Every reply has a boolean success field, followed by either a result or a message array
 * that is copied into errors. parse, parseList and parseArray turn JSON into items and return null
 * instead of throwing.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import app.network.HttpRequestHelper;
import app.network.MediaFileManager;
import app.util2.IdParser;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.parse.R;

import app.callback.CallbackHelper;
import app.callback.ImageInfo;
import app.callback.ResponseCallback;

import app.api.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields mirror the reply's snake_case keys, for example company_id to companyId and date_persian
 * to datePersian.
 */
public class AskPriceItem extends BaseModel {
    public int id;
    public int companyId;
    public int userId;
    public int userType;
    public String title;
    public String content;
    public int createDate;
    public int parentId;
    public int status;
    public int userSeen;
    public int lastAnswerDate;
    public String datePersian;
    public String username;
    public String userPic;
    /**
     * Nested reply entries from the child array; stays null when that array is absent or cannot be
     * read.
     */
    public List<Ticket> children;

    /**
     * Static and process-wide; once true, fetchAsks without reload reads the preference cache
     * instead of the network.
     */
    public static boolean cacheLoaded;

    /**
     * Maps status codes 0 to 5 to localized labels; any other code gives an empty string. Code 1
     * uses the special-offer-accepted string.
     */
    public static String getStatusText(int status, Context context) {
        String answer = "";
        switch (status) {
            case 0:
                answer = context.getString(R.string.status_ask_price_waiting_for_answer);
                break;
            case 1:
                answer = context.getString(R.string.specialOfferAccepted);
                break;
            case 2:
                answer = context.getString(R.string.status_ask_price_deleted);
                break;
            case 3:
                answer = context.getString(R.string.status_ask_price_closed);
                break;
            case 4:
                answer = context.getString(R.string.status_ask_price_answered);
                break;
            case 5:
                answer = context.getString(R.string.status_ask_price_waiting_for_answer_response);
                break;
        }

        return answer;
    }

    public static void fetchAsks(final Context context, final ResponseCallback callback, boolean reload) {

        // The cache path calls the callback synchronously on the caller's thread; the list is null
        // if the stored JSON cannot be parsed.
        if (cacheLoaded && !reload) {
            List<AskPriceItem> list = loadCachedAsks(context);
            // A new ApiResponse is built each time with success true, whether or not parsing the
            // cache worked.
            ApiResponse result = new ApiResponse();
            result.success = true;
            result.result = list;
            callback.onResult(result);
            return;
        }

        HttpRequestHelper helper = new HttpRequestHelper(context);
        String url = ApiUrls.LIST_URL;
        // The raw reply body arrives in onResponse, which converts it to an ApiResponse for the
        // caller's callback.
        final ResponseCallback callback2 = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse result = new ApiResponse();

                try {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");
                    // The code field is stored in resultCount; the value 403 logs the user out,
                    // which requires the context to be an ActivityMain.
                    result.resultCount = IdParser.optInt(json, "code");

                    if (result.resultCount == 403) {
                        ((ActivityMain) context).logout();
                    }

                    // On success the result key must hold an array; otherwise getJSONArray throws
                    // and the catch marks the result as failed.
                    if (result.success) {

                        JSONArray jsonArray = json.getJSONArray("result");

                        // An empty list counts as a failure: a toast is shown, nothing is cached
                        // and the result stays null.
                        if (jsonArray.length() == 0) {
                            ViewUtils.showToast(context, context.getString(R.string.alert_no_ask_price));
                            result.success = false;
                        } else {
                            // The raw array text is cached before parsing, and loadCachedAsks
                            // parses it again on each cache hit.
                            cacheUserAsk(context, jsonArray.toString());
                            result.result = parseArray(jsonArray);

                        }

                    } else {
                        // On failure, message must be an array of strings; each string is copied
                        // into errors in order.
                        JSONArray messages = json.getJSONArray("message");
                        int length = messages.length();
                        for (int i = 0; i < length; ++i) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception e) {
                    // Any parse error, including a missing field, becomes a failed result that
                    // carries the exception message.
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                // Set only when a list was fetched and cached, so failures are fetched again.
                if (result.success && result.result != null)
                    cacheLoaded = true;
                callback.onResult(result);
            }

            // Left empty; this inner callback reports to the caller's callback from onResponse
            // instead.
            @Override
            public void onResult(ApiResponse result) {

            }

            @Override
            public void onCode(Integer code) {
                // Status codes are handed to CallbackHelper together with this inner callback.
                CallbackHelper.handleCode(this, code);
            }
        };
        ContentValues postParams = new ContentValues();
        postParams.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        // Without a saved user, the method returns before sending anything and the callback is
        // never called.
        if (user == null)
            return;
        postParams.put("token", user.token);
        helper.postAsync(callback2, url, postParams, false);
    }

    /**
     * Reports only success or the server's messages; result.result stays null.
     */
    public static void markSeen(int id, final Context context, final ResponseCallback callback) {
        HttpRequestHelper helper = new HttpRequestHelper(context);
        String url = ApiUrls.MARK_SEEN_URL;
        final ResponseCallback callback2 = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse result = new ApiResponse();

                try {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");

                    // The success branch is empty because success with no payload is the whole
                    // answer.
                    if (result.success) {

                    } else {
                        JSONArray messages = json.getJSONArray("message");
                        int length = messages.length();
                        for (int i = 0; i < length; ++i) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }
                } catch (Exception e) {
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                callback.onResult(result);
            }

            @Override
            public void onResult(ApiResponse result) {

            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }
        };
        ContentValues postParams = new ContentValues();
        postParams.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        if (user == null)
            return;
        postParams.put("token", user.token);
        // The id is sent as source_id here, but as id in fetchAsk and submitAnswer.
        postParams.put("source_id", String.valueOf(id));
        helper.postAsync(callback2, url, postParams, false);
    }

    /**
     * Fetches one item by id and parses its result object; the reply can have success true with a
     * null item if parse fails.
     */
    public static void fetchAsk(int id, final Context context, final ResponseCallback callback) {
        HttpRequestHelper helper = new HttpRequestHelper(context);
        String url = ApiUrls.DETAIL_URL;
        final ResponseCallback callback2 = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse result = new ApiResponse();

                try {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");

                    if (result.success) {

                        JSONObject jsonObject = json.getJSONObject("result");
                        result.result = parse(jsonObject);

                    } else {
                        JSONArray messages = json.getJSONArray("message");
                        int length = messages.length();
                        for (int i = 0; i < length; ++i) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }

                } catch (Exception e) {
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                callback.onResult(result);
            }

            @Override
            public void onResult(ApiResponse result) {

            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }
        };
        ContentValues postParams = new ContentValues();
        postParams.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        if (user == null)
            return;
        postParams.put("token", user.token);
        postParams.put("id", String.valueOf(id));
        helper.postAsync(callback2, url, postParams, false);
    }

    /**
     * Sends the text fields plus the files map as a multipart request; orderNo is posted as
     * specialTitle.
     */
    public static void submitAsk(String subject, String description, String
            orderNo, HashMap<String, File> files, Context context, final ResponseCallback callback) {
        HttpRequestHelper helper = new HttpRequestHelper(context);
        String url = ApiUrls.SUBMIT_ASK_URL;

        final ResponseCallback _callback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse result) {

            }

            @Override
            public void onResponse(String response) {

                ApiResponse result = new ApiResponse();

                try {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");

                    if (result.success) {
                    } else {
                        JSONArray messages = json.getJSONArray("message");
                        int length = messages.length();
                        for (int i = 0; i < length; ++i) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }

                } catch (Exception e) {
                    result.success = false;
                    // Unlike the other requests, a parse failure here reports a fixed localized
                    // error string instead of the exception message.
                    result.errors.add(context.getString(R.string.askPriceErrorString));
                }

                callback.onResult(result);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }
        };

        ContentValues postParams = new ContentValues();
        postParams.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        if (user == null)
            return;
        postParams.put("token", user.token);
        postParams.put("title", subject);
        postParams.put("specialTitle", orderNo);
        postParams.put("content", description);
        // Files go through postMultipartAsync, unlike the plain postAsync used by the fetch
        // methods.
        helper.postMultipartAsync(_callback, url, files, postParams);
    }

    /**
     * Stores the raw JSON array text in the app preferences; the trailing argument is passed to
     * ViewUtils unchanged.
     */
    public static void cacheUserAsk(Context context, String response) {
        ViewUtils.putPreference(context, "talsatra_app", "user_ask_price", response,
                1);
    }

    /**
     * Reads the stored text back and parses it; returns null when that text is not a valid JSON
     * array.
     */
    public static List<AskPriceItem> loadCachedAsks(Context context) {
        return parseList((String) ViewUtils.getPreference(context, "talsatra_app",
                "user_ask_price", 1));
    }

    /**
     * Posts a text answer for item id, with an optional image taken from fileUri.
     */
    public static void submitAnswer(int id, String answer, Uri fileUri, Context context,
                                    final ResponseCallback callback) {
        HttpRequestHelper helper = new HttpRequestHelper(context);
        String url = ApiUrls.SUBMIT_ANSWER_URL;

        final ResponseCallback _callback = new ResponseCallback() {

            @Override
            public void onResult(ApiResponse result) {

            }

            @Override
            public void onResponse(String response) {

                ApiResponse result = new ApiResponse();

                try {
                    JSONObject json = new JSONObject(response);
                    result.success = json.getBoolean("success");

                    if (result.success) {
                    } else {
                        JSONArray messages = json.getJSONArray("message");
                        int length = messages.length();
                        for (int i = 0; i < length; ++i) {
                            String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }

                } catch (Exception e) {
                    result.success = false;
                    result.errors.add(e.getMessage());
                }

                callback.onResult(result);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }
        };

        ContentValues postParams = new ContentValues();
        postParams.put("company_id", Company.getCompanyId(context));
        if (User.getSavedUser(context) == null)
            return;
        postParams.put("token", User.getSavedUser(context).token);
        postParams.put("id", String.valueOf(id));
        postParams.put("content", answer);

        // An attached image is first saved through MediaFileManager; when no Uri is given, or
        // saving yields null, both the file name and the file are sent as null.
        ImageInfo fileInfo = null;
        if (fileUri != null) {
            MediaFileManager mediaFileManager = new MediaFileManager(context);
            fileInfo = mediaFileManager.saveImage(fileUri);
        }

        // uploadAsync takes a single optional file, so each answer carries at most one attachment.
        helper.uploadAsync(_callback, url, fileInfo != null ? fileInfo.fileName : null, fileInfo !=
                null ? fileInfo.file : null, postParams);
    }

    /**
     * Fields are read with IdParser's opt helpers. A failure while reading children is swallowed,
     * but any other exception makes the whole item null.
     */
    public static AskPriceItem parse(JSONObject jsonObject) {
        try {
            AskPriceItem item = new AskPriceItem();
            item.id = IdParser.optInt(jsonObject, "id");
            item.companyId = IdParser.optInt(jsonObject, "company_id");
            item.userId = IdParser.optInt(jsonObject, "user_id");
            item.userType = IdParser.optInt(jsonObject, "user_type");
            item.title = IdParser.optString(jsonObject, "title");
            item.content = IdParser.optString(jsonObject, "content");
            item.createDate = IdParser.optInt(jsonObject, "create_date");
            item.parentId = IdParser.optInt(jsonObject, "parent_id");
            item.status = IdParser.optInt(jsonObject, "status");
            item.userSeen = IdParser.optInt(jsonObject, "user_seen");
            item.lastAnswerDate = IdParser.optInt(jsonObject, "last_answer_date");
            item.datePersian = IdParser.optString(jsonObject, "date_persian");
            item.username = IdParser.optString(jsonObject, "username");
            item.userPic = IdParser.optString(jsonObject, "user_pic");
            // The child key is checked first, so items without replies skip the nested parse.
            if (jsonObject.has("child")) {
                try {
                    item.children = Ticket.listFromJson(jsonObject.getJSONArray("child"));
                } catch (Exception e) {

                }
            }
            return item;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for text that is not a JSON array, including null text.
     */
    public static List<AskPriceItem> parseList(String jsonArray) {
        try {
            JSONArray array = new JSONArray(jsonArray);
            return parseArray(array);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Items that fail to parse are skipped, so the list can be shorter than the array; for
     * example, three entries with one bad entry give two items. An entry that is not an object
     * makes the whole call return null.
     */
    public static List<AskPriceItem> parseArray(JSONArray jsonArray) {
        try {
            List<AskPriceItem> answer = new ArrayList<>();

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                AskPriceItem item = AskPriceItem.parse(jsonArray.getJSONObject(i));
                if (item != null)
                    answer.add(item);
            }

            return answer;
        } catch (Exception e) {
            return null;
        }
    }
}
