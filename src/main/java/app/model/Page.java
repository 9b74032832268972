/*
 * Models a page of site content and turns server replies into Page objects or page trees. Each
 * fetch method posts company_id to an ApiUrls endpoint, adding the saved user's token when a user
 * exists. Its callback parses the JSON reply into an ApiResponse. On success the result holds a
 * Page, a list of root pages with their children linked, or a SiteSummary. On failure, errors
 * holds the server's message strings or the exception text. fromJsonArray parses each element with
 * fromJson, then links the flat list into trees through collectRoots and attachChild.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import app.network.HttpRequestHelper;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

import app.api.ApiUrls;

import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a model of pages.
 */
public class Page extends BaseModel {

    /**
     * Constructs a Page Object
     */
    public Page() {
    }

    /**
     * Constructs a Page Object
     */
    public Page(String title, int depth) {
        // Sets only title and depth. Every other field keeps its Java default, such as 0 for ids,
        // null for strings and false for visible, and children starts as an empty list.
        this.title = title;
        this.depth = depth;
    }

    /**
     * Title of page.
     */
    public String title;

    /**
     * Id of page.
     */
    public int id;

    /**
     * CompanyId of page.
     */
    public int companyId;

    /**
     * Content of page.
     */
    public String content;

    /**
     * Status of page.
     */
    public int status;

    /**
     * ShowInHome of page.
     */
    public boolean showInHome;

    /**
     * Order of page.
     */
    public int order;

    /**
     * ParentId of page.
     */
    public int parentId;

    /**
     * HasContent of page.
     */
    public boolean hasContent;

    /**
     * IdHash of page.
     */
    public String idHash;

    /**
     * Pic of page.
     */
    public String pic;

    /**
     * File of page.
     */
    public String file;

    /**
     * CreateDate of page.
     */
    public String createDate;

    /**
     * Url of page.
     */
    public String url;

    /**
     * RelationId of page.
     */
    public int relationId;

    /**
     * RelationType of page.
     */
    public int relationType;

    /**
     * Depth of page.
     */
    public int depth;

    /**
     * Visible of page.
     */
    public boolean visible;

    /**
     * Toggles visible state of the page.
     */
    public void toggleVisible() {
        // fromJson never sets visible, so a parsed page starts at false and the first call makes
        // it true.
        visible = !visible;
    }

    /**
     * Children of page.
     */
    public List<Page> children = new ArrayList<>();


    /**
     * Makes one pass over the flat list. Each page is first appended to the children of every page
     * whose id equals its parentId, and it is then kept as a root if its parentId is 0. Example:
     * A(id 1, parent 0) and B(id 2, parent 1) give [A], with A.children = [B]. A page with a
     * nonzero parentId whose parent is not in the list ends up neither among the roots nor in any
     * subtree.
     */
    private static List<Page> collectRoots(List<Page> pages) {
        List<Page> roots = new ArrayList<>();

        for (int i = 0; i < pages.size(); i++) {
            final Page page = pages.get(i);
            // Runs for every page, roots included, because this is the only place a page joins its
            // parent's children. The returned roots reach the full trees through these shared
            // references.
            attachChild(pages, page);
            if (page.parentId == 0) {
                roots.add(page);
            }
        }

        return roots;
    }

    /**
     * Creates a Page from a JSONObject.
     *
     * @param jsonObject Containing Page attributes.
     * @return new Page instance.
     */
    public static Page fromJson(JSONObject jsonObject) {

        // Reads each key through IdParser. Any exception gives null, which fromJsonArray skips.
        try {
            final Page page = new Page();

            page.id = IdParser.optInt(jsonObject, "id");
            page.companyId = IdParser.optInt(jsonObject, "company_id");
            page.title = IdParser.optString(jsonObject, "title");
            page.content = IdParser.optString(jsonObject, "content");
            page.status = IdParser.optInt(jsonObject, "status");
            page.showInHome = IdParser.optBoolean(jsonObject, "show_in_home");
            page.order = IdParser.optInt(jsonObject, "order");
            page.parentId = IdParser.optInt(jsonObject, "parent_id");
            page.hasContent = IdParser.optBoolean(jsonObject, "has_content");
            page.idHash = IdParser.optString(jsonObject, "id_hash");
            page.pic = IdParser.optString(jsonObject, "pic");
            page.file = IdParser.optString(jsonObject, "file");
            page.createDate = IdParser.optString(jsonObject, "create_date");
            page.url = IdParser.optString(jsonObject, "url");
            page.relationId = IdParser.optInt(jsonObject, "relation_id");
            page.relationType = IdParser.optInt(jsonObject, "relation_type");
            // depth is not in the JSON, so every parsed page starts at 1. Neither collectRoots nor
            // attachChild changes it, so children also keep 1.
            page.depth = 1;
            return page;

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Creates list of Page from a JSONArray.
     *
     * @param jsonArray Containing a list of JSONObjects
     * @return new list of Page instances.
     */
    public static List<Page> fromJsonArray(JSONArray jsonArray) {
        // Only the roots are returned, and the other pages are reachable only through the children
        // lists. Any exception, such as an element that is not an object, discards all the pages
        // and returns an empty list rather than null.
        try {
            final List<Page> pages = new ArrayList<>();
            final int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                final Page page = fromJson(jsonArray.getJSONObject(i));
                if (page != null) {
                    pages.add(page);
                }
            }
            return collectRoots(pages);

        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * Appends child to every page in the list whose id equals child.parentId, so if several pages
     * share an id, the child is added to each of them. A root with parentId 0 is attached to any
     * page whose id is 0.
     */
    private static void attachChild(List<Page> pages, Page child) {
        for (int x = 0; x < pages.size(); x++) {
            if (child.parentId == pages.get(x).id) {
                pages.get(x).children.add(child);
            }
        }
    }

    /**
     * Fetch all pages.
     *
     * @param context          that needs pages.
     * @param responseCallback in case of completion.
     */
    public static void fetchPages(Context context, ResponseCallback responseCallback) {

        // A new helper is built on every call. The request is sent only at the end by postAsync,
        // once the callback and params are ready.
        final HttpRequestHelper postRequest = new HttpRequestHelper(context);
        final String pagesUrl = ApiUrls.pagesUrl;
        // Converts the raw reply into an ApiResponse and passes it on through the caller's
        // onResult. The handler's own onResult does nothing.
        final ResponseCallback callbackHandler = new ResponseCallback() {

            @Override
            public void onResponse(String rawResponse) {

                final List<Page> pageList;
                final ApiResponse result = new ApiResponse();

                try {

                    // new JSONObject throws on malformed text, and getBoolean throws on a missing
                    // or non-boolean success key. Both cases land in the catch below.
                    final JSONObject root = new JSONObject(rawResponse);
                    result.success = root.getBoolean("success");

                    if (result.success) {
                        // Process Result if success.
                        pageList = fromJsonArray(root.getJSONArray("result"));
                        result.result = pageList;

                    } else {
                        // Process Error if not success.
                        final JSONArray messages = root.getJSONArray("message");
                        // getJSONArray has already thrown if "message" was missing or not an
                        // array, so from here every element is read with getString and kept in
                        // server order.
                        final int len = messages.length();

                        for (int i = 0; i < len; i++) {
                            final String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }

                } catch (Exception ex) {
                    // Also undoes a success already set to true, for example when the result array
                    // is missing. Errors inside fromJsonArray itself do not reach here, because it
                    // returns an empty list and success stays true.
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                // Runs once per reply, on both the success path and the error path.
                responseCallback.onResult(result);
            }

            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer callbackId) {
                // Passes the code to CallbackHelper only. Unlike fetchHomePages, this handler does
                // not notify the caller here.
                CallbackHelper.handleCode(this, callbackId);
            }
        };  // callbackHandler

        // company_id is always sent, while the token is sent only when a saved user exists, so
        // requests without a user still go out.
        final ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));

        final User user = User.getSavedUser(context);
        if (user != null) {
            params.put("token", user.token);
        }

        postRequest.postAsync(callbackHandler, pagesUrl, params, false);
    }

    /**
     * Fetch root pages.
     *
     * @param context          that needs pages.
     * @param responseCallback in case of completion.
     */
    public static void fetchRootPages(Context context, ResponseCallback responseCallback) {

        final HttpRequestHelper postRequest = new HttpRequestHelper(context);
        // Same request and parsing as fetchPages but on rootPagesUrl. Because the reply still goes
        // through fromJsonArray, a returned page with a nonzero parentId shows up only as a child,
        // or not at all.
        final String pagesUrl = ApiUrls.rootPagesUrl;
        final ResponseCallback callbackHandler = new ResponseCallback() {

            @Override
            public void onResponse(String rawResponse) {

                final List<Page> pageList;
                final ApiResponse result = new ApiResponse();

                try {

                    final JSONObject root = new JSONObject(rawResponse);
                    result.success = root.getBoolean("success");

                    if (result.success) {
                        // Process Result if success.
                        pageList = fromJsonArray(root.getJSONArray("result"));
                        // Example: a reply of pages with ids 4 and 9, both with parent_id 0, gives
                        // a two-element list whose children lists are empty.
                        result.result = pageList;

                    } else {
                        // Process Error if not success.
                        final JSONArray messages = root.getJSONArray("message");
                        // Example: a message array of ["a","b"] adds "a" and then "b" to errors.
                        final int len = messages.length();

                        for (int i = 0; i < len; i++) {
                            final String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }

                } catch (Exception ex) {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                responseCallback.onResult(result);
            }

            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer callbackId) {
                CallbackHelper.handleCode(this, callbackId);
            }
        };  // callbackHandler

        final ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));

        final User user = User.getSavedUser(context);
        if (user != null) {
            params.put("token", user.token);
        }

        postRequest.postAsync(callbackHandler, pagesUrl, params, false);
    }

    /**
     * Fetch home pages.
     *
     * @param context          that needs pages.
     * @param responseCallback in case of completion.
     */
    public static void fetchHomePages(Context context, ResponseCallback responseCallback) {

        final HttpRequestHelper postRequest = new HttpRequestHelper(context);
        // Same flow as fetchPages on homePagesUrl, apart from the onCode handling below.
        final String pagesUrl = ApiUrls.homePagesUrl;
        final ResponseCallback callbackHandler = new ResponseCallback() {

            @Override
            public void onResponse(String rawResponse) {

                final List<Page> pageList;
                final ApiResponse result = new ApiResponse();

                try {

                    final JSONObject root = new JSONObject(rawResponse);
                    result.success = root.getBoolean("success");

                    if (result.success) {
                        // Process Result if success.
                        pageList = fromJsonArray(root.getJSONArray("result"));
                        result.result = pageList;

                    } else {
                        // Process Error if not success.
                        final JSONArray messages = root.getJSONArray("message");
                        final int len = messages.length();

                        for (int i = 0; i < len; i++) {
                            final String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }

                } catch (Exception ex) {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                responseCallback.onResult(result);
            }

            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer callbackId) {
                // The caller's onResult may therefore run from onCode as well as from onResponse,
                // so callers of this method get either a parsed reply or this fresh ApiResponse
                // with no result set.
                CallbackHelper.handleCode(this, callbackId);
                // A failed request still reaches the caller, as a failed result.
                responseCallback.onResult(new ApiResponse());
            }
        };  // callbackHandler

        final ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));

        final User user = User.getSavedUser(context);
        if (user != null) {
            params.put("token", user.token);
        }

        postRequest.postAsync(callbackHandler, pagesUrl, params, false);
    }

    /**
     * Fetch Page by id.
     *
     * @param context          that needs pages.
     * @param responseCallback in case of completion.
     */
    public static void fetchPageById(Context context, ResponseCallback responseCallback, int id) {

        final HttpRequestHelper postRequest = new HttpRequestHelper(context);
        // Posts to pageUrl and adds the id parameter as a string, so 42 is sent as "42". The
        // result is a single object parsed with fromJson, so no tree is built.
        final String pagesUrl = ApiUrls.pageUrl;
        final ResponseCallback callbackHandler = new ResponseCallback() {

            @Override
            public void onResponse(String rawResponse) {

                final Page page;
                final ApiResponse result = new ApiResponse();

                try {

                    final JSONObject root = new JSONObject(rawResponse);
                    result.success = root.getBoolean("success");

                    if (result.success) {
                        // Process Result if success.
                        page = fromJson(root.getJSONObject("result"));
                        // Here result.result is a Page with depth 1 and empty children, or null if
                        // fromJson failed, in which case success stays true. A missing or
                        // non-object result key makes getJSONObject throw first, which sends
                        // control to the catch.
                        result.result = page;

                    } else {
                        // Process Error if not success.
                        final JSONArray messages = root.getJSONArray("message");
                        final int len = messages.length();

                        for (int i = 0; i < len; i++) {
                            final String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }

                } catch (Exception ex) {
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                responseCallback.onResult(result);
            }

            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer callbackId) {
                CallbackHelper.handleCode(this, callbackId);
            }
        };  // callbackHandler

        final ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));
        params.put("id", String.valueOf(id));

        final User user = User.getSavedUser(context);
        if (user != null) {
            params.put("token", user.token);
        }

        postRequest.postAsync(callbackHandler, pagesUrl, params, false);
    }

    /**
     * Fetch settings.
     *
     * @param context          that needs settings.
     * @param responseCallback in case of completion.
     */
    public static void fetchSettings(Context context, ResponseCallback responseCallback) {

        final HttpRequestHelper postRequest = new HttpRequestHelper(context);
        // Same params and reply handling as the page fetches, but posted to settingsUrl. On
        // success, result.result is the SiteSummary built by SiteSummary.parse rather than a Page.
        final String pagesUrl = ApiUrls.settingsUrl;
        final ResponseCallback callbackHandler = new ResponseCallback() {

            @Override
            public void onResponse(String rawResponse) {

                final SiteSummary siteSummary;
                final ApiResponse result = new ApiResponse();

                try {

                    final JSONObject root = new JSONObject(rawResponse);
                    result.success = root.getBoolean("success");

                    if (result.success) {
                        // Process Result if success.
                        siteSummary = SiteSummary.parse(root.getJSONObject("result"));
                        result.result = siteSummary;

                    } else {
                        // Process Error if not success.
                        final JSONArray messages = root.getJSONArray("message");
                        final int len = messages.length();

                        for (int i = 0; i < len; i++) {
                            final String message = messages.getString(i);
                            result.errors.add(message);
                        }
                    }

                } catch (Exception ex) {
                    // Any exception thrown while parsing, including one from SiteSummary.parse,
                    // marks the reply as failed and records the exception's message.
                    result.success = false;
                    result.errors.add(ex.getMessage());
                }

                responseCallback.onResult(result);
            }

            @Override
            public void onResult(ApiResponse result) {
            }

            @Override
            public void onCode(Integer callbackId) {
                CallbackHelper.handleCode(this, callbackId);
            }
        };  // callbackHandler

        final ContentValues params = new ContentValues();
        params.put("company_id", Company.getCompanyId(context));

        final User user = User.getSavedUser(context);
        if (user != null) {
            params.put("token", user.token);
        }

        postRequest.postAsync(callbackHandler, pagesUrl, params, false);
    }
}
