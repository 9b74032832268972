/*
 * Holds the signed-in user's account fields and wraps the account-related server calls. Each
 * static request method builds an anonymous ResponseCallback, puts form fields plus the company id
 * into ContentValues and posts them through HttpRequestHelper.postAsync. The reply is parsed into
 * an ApiResponse and handed to the caller's callback. Calls that need a session first read the
 * stored user through getSavedUser and send its token. The user is persisted as JSON by toJson and
 * save and read back by fromJsonString and fromJson, so those methods must agree on keys. Login,
 * mobile activation and session refresh save the returned user with its token, while logout saves
 * an empty user whose id is 0, which getSavedUser and isLoggedIn treat as signed out.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import com.talsatra.app.talsatra.view.activity.ActivityMain;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.fragment.CategoryFragment;
import app.fragment.MainFragment;
import app.network.HttpRequestHelper;
import app.util2.IdParser;
import app.util2.ViewUtils;

/**
 * Model for the logged-in user, with the account-related API calls.
 */

public class User extends BaseModel {

    /**
     * Every field is written by toJson and read by fromJson under a snake_case key, for example
     * postalCode as "postal_code". A field added here must be added to both methods, or it is lost
     * when the user is saved and reloaded.
     */
    public String username;
    public String mobile;
    public String phone;
    public String phone2;
    public String phone3;
    public String email;
    public String name;
    public String address;
    public String postalCode;
    /**
     * Session token that authenticated calls send under "token". On login, activation and refresh
     * it is taken from the reply's top-level token, not from the user object.
     */
    public String token;
    public String pic;
    public String description;
    public String office;
    public String melliCode;
    public String methodAcquainting;
    /**
     * A value of 0 marks "no user". A fresh User starts at 0, logout saves such a user, and
     * getSavedUser returns null for it.
     */
    public int userId;
    public int city;
    public int gender;
    public int roleId;
    public int occupationId;
    public int birthday;

    /**
     * Writes every field under the keys fromJson reads, including the token, so a saved user keeps
     * its session across restarts. With org.json, putting a null value removes the key. For an
     * empty User only the six int fields are therefore written, all as 0. Any exception is
     * swallowed.
     */
    private String toJson() {
        String json = null;
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("user_id", this.userId);
            jsonObject.put("mobile", this.mobile);
            jsonObject.put("phone", this.phone);
            jsonObject.put("address", this.address);
            jsonObject.put("occupation_id", this.occupationId);
            jsonObject.put("city", this.city);
            jsonObject.put("gender", this.gender);
            jsonObject.put("postal_code", this.postalCode);
            jsonObject.put("birthday", this.birthday);
            jsonObject.put("office", this.office);
            jsonObject.put("description", this.description);
            jsonObject.put("melli_code", this.melliCode);
            jsonObject.put("phone2", this.phone2);
            jsonObject.put("phone3", this.phone3);
            jsonObject.put("method_acquainting", this.methodAcquainting);
            jsonObject.put("username", this.username);
            jsonObject.put("name", this.name);
            jsonObject.put("email", this.email);
            jsonObject.put("pic", this.pic);
            jsonObject.put("token", this.token);
            jsonObject.put("role_id", this.roleId);

            json = jsonObject.toString();

        } catch (Exception e) {

        }

        // Null only when building the JSON threw; the caller receives that null unchanged.
        return json;
    }

    /**
     * Re-sends the stored token and company id and, on success, replaces the stored user with the
     * returned one carrying the fresh token. When no user is saved it returns without posting, so
     * the callback is not called at all.
     */
    public static void refreshSession(final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.refreshSessionUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                // A new ApiResponse per reply. Success, result and errors are filled below, and
                // this one object is delivered to the caller exactly once.
                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getBoolean throws when "success" is missing or not a boolean. The catch
                    // below then reports the reply as a failure carrying the exception's message.
                    apiResult.success = jsonObject.getBoolean("success");

                    if (apiResult.success) {
                        JSONObject jsonResponse = jsonObject.getJSONObject("result");

                        String token = jsonResponse.getString("token");
                        JSONObject jsonUser = jsonResponse.getJSONObject("user");
                        User user = User.fromJson(jsonUser);
                        // The token comes from result.token, not from the user object, and is
                        // assigned before save so the persisted user carries the new session.
                        user.token = token;
                        user.save(context);

                        apiResult.result = user;
                    } else {
                        // Server errors arrive as an array of strings. For example
                        // {"success":false,"message":["a","b"]} adds "a" and then "b" to errors. A
                        // missing or non-array message throws and is handled by the catch.
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    // Parse failures, including a body that is not JSON, become a failed result
                    // instead of escaping, so the caller's callback is still reached.
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                // Non-response codes are routed through the shared handler, with this callback as
                // the target. The onResult below passes anything the handler reports there on to
                // the caller's callback.
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();

        // The callback object has already been built, but nothing is posted unless a stored user
        // with a non-zero id exists.
        User user = User.getSavedUser(context);
        if (null == user)
            return;

        bundle.put("token", user.token);
        bundle.put("company_id", Company.getCompanyId(context));

        // The request runs asynchronously, so this method returns before any reply. Results reach
        // the caller only through responseCallback.
        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Posts the session token and company id and delivers the reply's result as built by
     * AddressBook.fromJson. It needs a saved user; without one nothing is posted and the callback
     * is not called.
     */
    public static void fetchProfile(final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.profileUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResult.success = jsonObject.getBoolean("success");
                    // The numeric "code" field is stored in resultCount and checked before
                    // success. The 403 logout therefore runs whether or not the reply reports
                    // success.
                    apiResult.resultCount = IdParser.optInt(jsonObject, "code");
                    // 403: the session token is no longer valid
                    if(apiResult.resultCount == 403)
                        ((ActivityMain)context).logout();

                    // After a 403 the logout has already run, yet parsing continues and the
                    // callback still gets the result. The cast above requires an ActivityMain
                    // context. With any other context the cast throws, and the catch turns that
                    // into a failed result.
                    if (apiResult.success) {
                        JSONObject jsonResponse = jsonObject.getJSONObject("result");
                        apiResult.result = AddressBook.fromJson(jsonResponse);
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                // The same code routing as in refreshSession. Whatever the handler reports comes
                // back through the onResult override below.
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();

        User user = User.getSavedUser(context);
        if (null == user)
            return;

        bundle.put("token", user.token);
        bundle.put("company_id", Company.getCompanyId(context));

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Requests one factor by id and delivers it parsed as an Order. It needs a saved user for the
     * token; without one nothing is posted and the callback is never called.
     */
    public static void fetchFactorDetails(int factorId, final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.factorDetailsUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResult.success = jsonObject.getBoolean("success");

                    if (apiResult.success) {
                        JSONObject jsonResponse = jsonObject.getJSONObject("result");
                        Order factor = Order.fromJson(jsonResponse);
                        apiResult.result = factor;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        // The company id is added before the user check here. That has no effect on early return,
        // because the bundle is discarded when the method exits.
        bundle.put("company_id", Company.getCompanyId(context));

        User user = User.getSavedUser(context);
        if (null == user)
            return;

        bundle.put("token", user.token);
        // The id is sent as decimal text; for example 42 becomes "42".
        bundle.put("factor_id", String.valueOf(factorId));

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Delivers the account's credit details as built by CreditInfo.fromJson, with the same 403
     * logout handling and saved-user requirement as fetchProfile.
     */
    public static void fetchAccountInfo(final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.accountInfoUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResult.success = jsonObject.getBoolean("success");
                    // As in fetchProfile, the code is read before success so a 403 logs out
                    // regardless of the success flag.
                    apiResult.resultCount = IdParser.optInt(jsonObject, "code");
                    // 403: the session token is no longer valid
                    if(apiResult.resultCount == 403)
                        ((ActivityMain)context).logout();

                    if (apiResult.success) {
                        JSONObject jsonResponse = jsonObject.getJSONObject("result");
                        apiResult.result = CreditInfo.fromJson(jsonResponse);
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        User user = User.getSavedUser(context);

        ContentValues bundle = new ContentValues();
        // Only this null check decides whether the request is sent; creating the bundle first has
        // no effect.
        if (null == user)
            return;

        bundle.put("token", user.token);
        bundle.put("company_id", Company.getCompanyId(context));

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Asks the server to open a payment for the amount through the given bank module. Only the new
     * transaction's id is delivered as the result, not the whole Transaction. It needs a saved
     * user, like the other token-bearing calls.
     */
    public static void requestPayment(double amount, int bankId,
                                      final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.requestPaymentUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResult.success = jsonObject.getBoolean("success");
                    apiResult.resultCount = IdParser.optInt(jsonObject, "code");

                    // 403: the session token is no longer valid
                    if(apiResult.resultCount == 403)
                        ((ActivityMain)context).logout();

                    if (apiResult.success) {
                        JSONObject jsonResponse = jsonObject.getJSONObject("result");
                        Transaction transaction = Transaction.parse(jsonResponse);
                        // If Transaction.parse returns null, reading id throws and the catch
                        // reports the reply as a failure.
                        apiResult.result = transaction.id;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        User user = User.getSavedUser(context);

        ContentValues bundle = new ContentValues();
        if (null == user)
            return;

        bundle.put("token", user.token);
        bundle.put("company_id", Company.getCompanyId(context));
        // String.valueOf on a double always gives a decimal form, so 1500 is sent as "1500.0".
        // From ten million upward it switches to exponent form, for example "1.0E7".
        bundle.put("amount", String.valueOf(amount));
        bundle.put("bank_module_id", String.valueOf(bankId));

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Requests username recovery for a mobile number and needs no session token. The number is
     * sent under the key "username", not "mobile". On success the result is Boolean true.
     */
    public static void sendUsernameRecovery(String mobile, final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.usernameRecoveryUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResult.success = jsonObject.getBoolean("success");

                    if (apiResult.success) {
                        apiResult.result = true;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        bundle.put("company_id", Company.getCompanyId(context));
        bundle.put("username", mobile);

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Looks up a user by username without a session token. The returned UserInfo is labelled with
     * the username that was sent, taken from the final parameter rather than from the reply.
     */
    public static void fetchUserDetails(final String username, final Context context,
                                        final ResponseCallback callback) {

        String url = ApiUrls.fetchUserDetailsUrl;
        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResult.success = jsonObject.getBoolean("success");

                    if (apiResult.success) {
                        JSONObject jsonResponse = jsonObject.getJSONObject("result");
                        UserInfo userInfo = UserInfo.fromJson(jsonResponse);
                        // If UserInfo.fromJson returns null, this call throws and the lookup is
                        // reported as failed through the catch.
                        userInfo.setLabel(username);
                        apiResult.result = userInfo;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        bundle.put("username", username);
        bundle.put("company_id", Company.getCompanyId(context));

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Stores the user under key "user" in the "talsatra_app" preferences. This is the only place
     * session state is written in this class.
     */
    public void save(Context context) {

        // If toJson failed it returned null, and that null is what gets passed on to
        // putPreference.
        String userJson = toJson();
        ViewUtils.putPreference(context, "talsatra_app", "user", userJson, 1);
    }

    /**
     * Requests verification for the email address. No token is sent, and the result is Boolean
     * true on success.
     */
    public static void sendEmailVerification(String email, final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.emailVerificationUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        apiResult.result = true;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        bundle.put("company_id", Company.getCompanyId(context));
        bundle.put("email", email);

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Requests a verification message for the mobile number under the key "mobile". No token is
     * sent, and the result is Boolean true on success.
     */
    public static void sendMobileVerification(String mobile, final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.mobileVerificationUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResult.success = jsonObject.getBoolean("success");

                    if (apiResult.success) {
                        apiResult.result = true;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        bundle.put("company_id", Company.getCompanyId(context));
        bundle.put("mobile", mobile);

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Submits the mobile number with its code and, on success, signs the user in. The returned
     * user gets the top-level token and is saved, exactly as in login. With login and
     * refreshSession, this is one of three paths that store a user returned by the server.
     */
    public static void activateMobile(String mobile, String code, final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.activateMobileUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    // the response carries the session token, so it is not written to the log
                    ViewUtils.logDebug("BP activate mobile response received");
                    JSONObject jsonObject = new JSONObject(response);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        JSONObject jsonResponse = jsonObject.getJSONObject("result");

                        String token = jsonResponse.getString("token");
                        JSONObject jsonUser = jsonResponse.getJSONObject("user");
                        // If fromJson returns null, the token assignment throws. Nothing is then
                        // saved, and activation is reported as failed.
                        User user = User.fromJson(jsonUser);
                        user.token = token;
                        user.save(context);

                        apiResult.result = user;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        bundle.put("company_id", Company.getCompanyId(context));
        bundle.put("mobile", mobile);
        bundle.put("code", code);

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Rebuilds the stored user from preferences. It returns null when the string is missing or
     * malformed, since fromJsonString then yields null, and also when the stored id is 0. A
     * non-null return therefore always has a non-zero userId.
     */
    public static User getSavedUser(Context context) {

        String userJson = (String) ViewUtils.getPreference(context, "talsatra_app", "user", 1);

        User user = User.fromJsonString(userJson);

        // a stored user with id 0 is the empty placeholder written on logout
        if (user != null)
            if (user.userId == 0) {
                return null;
            }

        return user;
    }

    /**
     * True only for a stored user with a positive id. getSavedUser already drops id 0, so the
     * extra test mainly rejects negatives: a stored user_id of -1 comes back from getSavedUser but
     * counts as logged out here.
     */
    public static boolean isLoggedIn(Context context) {

        User user = User.getSavedUser(context);

        if (user != null)
            if (user.userId > 0)
                return true;

        return false;
    }

    /**
     * Posts the credentials with the company id. On success it stores the returned user together
     * with the top-level token, which later token-bearing calls read back through getSavedUser.
     */
    public static void login(String username, String password, final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.loginUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (apiResult.success) {
                        JSONObject jsonResponse = jsonObject.getJSONObject("result");

                        String token = jsonResponse.getString("token");
                        JSONObject jsonUser = jsonResponse.getJSONObject("user");
                        // A null from fromJson makes the next line throw. The login is then
                        // reported as failed, and the previously stored user is left as it was.
                        User user = User.fromJson(jsonUser);
                        user.token = token;
                        user.save(context);

                        apiResult.result = user;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        bundle.put("username", username);
        bundle.put("password", password);
        bundle.put("company_id", Company.getCompanyId(context));

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Tells the server to end the session, but clears local state straight away without waiting
     * for the reply. The callback still gets the server's answer later, when the user is already
     * signed out locally.
     */
    public static void logout(final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.logoutUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (!apiResult.success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        bundle.put("company_id", Company.getCompanyId(context));
        // The token must be read here, before the empty user is saved below. Read afterwards,
        // getSavedUser would return null and no token would be sent. getSavedUser is called twice,
        // parsing the stored JSON each time.
        if(null != User.getSavedUser(context))
            bundle.put("token", User.getSavedUser(context).token);

        // The bundle already holds the token, so overwriting the stored user next does not change
        // the request's fields.
        httpRequestHelper.postAsync(responseCallback, url, bundle, false);

        // overwrite the stored user with an empty one and drop cached data
        User temp = new User();
        // A fresh User has userId 0 and null strings, so toJson stores only the six zero int
        // fields. getSavedUser reads that back as no user, and isLoggedIn as false.
        temp.save(context);

        // Order.cacheLoaded is cleared and the static lists are set to null. Code reading them
        // after logout must handle null until they are filled again.
        Order.cacheLoaded = false;
        MainFragment.categories = null;
        MainFragment.staticPages = null;
        MainFragment.banners = null;
        CategoryFragment.categories = null;
    }

    /**
     * Requests a verification code for the number, sent under "username" together with the code
     * type. On success no result object is assigned; only the success flag and the errors list
     * carry information.
     */
    public static void sendVerificationCode(String mobile, int codeType, final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.sendVerificationCodeUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (!apiResult.success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        bundle.put("username", mobile);
        // Integer.valueOf boxes codeType, so ContentValues stores it as an Integer. By contrast,
        // factor_id and the payment fields are converted to text with String.valueOf.
        bundle.put("code_type", Integer.valueOf(codeType));
        bundle.put("company_id", Company.getCompanyId(context));

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Sends the caller's ContentValues as the form body after adding company_id to it. The
     * caller's object is therefore changed, and any company_id it already held is replaced. No
     * token is added here, and the stored user is left unchanged by the reply.
     */
    public static void updateProfile(ContentValues values, final Context context, final ResponseCallback callback) {

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.profileUpdateUrl;

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    apiResult.success = jsonObject.getBoolean("success");
                    if (!apiResult.success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        // values must not be null. A null throws here, before any request, instead of reaching the
        // callback.
        values.put("company_id", Company.getCompanyId(context));

        httpRequestHelper.postAsync(responseCallback, url, values, false);
    }

    /**
     * Sets a new password using a reset token instead of the session token, so it works while no
     * user is saved. Success assigns no result object.
     */
    public static void resetPassword(String password, String resetToken, final Context context, final ResponseCallback callback) {

        String url = ApiUrls.resetPasswordUrl;

        final HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {

                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResult.success = jsonObject.getBoolean("success");

                    if (!apiResult.success) {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            String value = jsonArray.getString(i);
                            apiResult.errors.add(value);
                        }
                    }
                } catch (Exception e) {
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                callback.onResult(apiResult);
            }

            @Override
            public void onCode(Integer code) {

                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResult(ApiResponse apiResult) {
                callback.onResult(apiResult);
            }
        };

        ContentValues bundle = new ContentValues();
        // The reset token travels as "reset_token", separate from the session "token" key used by
        // the other calls.
        bundle.put("reset_token", resetToken);
        bundle.put("password", password);
        bundle.put("company_id", Company.getCompanyId(context));

        httpRequestHelper.postAsync(responseCallback, url, bundle, false);
    }

    /**
     * Builds a user from a server or stored object, using the same keys toJson writes. Any
     * exception while reading sets user to null, so callers get either a complete object or null,
     * never a partly filled one.
     */
    public static User fromJson(JSONObject jsonObject) {

        User user;

        try {
            user = new User();

            user.userId = IdParser.optInt(jsonObject, "user_id");
            user.mobile = IdParser.optString(jsonObject, "mobile");
            user.phone = IdParser.optString(jsonObject, "phone");
            user.address = IdParser.optString(jsonObject, "address");
            user.occupationId = IdParser.optInt(jsonObject, "occupation_id");
            user.city = IdParser.optInt(jsonObject, "city");
            user.gender = IdParser.optInt(jsonObject, "gender");
            user.postalCode = IdParser.optString(jsonObject, "postal_code");
            user.birthday = IdParser.optInt(jsonObject, "birthday");
            user.office = IdParser.optString(jsonObject, "office");
            user.description = IdParser.optString(jsonObject, "description");
            user.melliCode = IdParser.optString(jsonObject, "melli_code");
            user.phone2 = IdParser.optString(jsonObject, "phone2");
            user.phone3 = IdParser.optString(jsonObject, "phone3");
            user.methodAcquainting = IdParser.optString(jsonObject, "method_acquainting");
            user.username = IdParser.optString(jsonObject, "username");
            user.name = IdParser.optString(jsonObject, "name");
            user.email = IdParser.optString(jsonObject, "email");
            user.pic = IdParser.optString(jsonObject, "pic");
            // The token is read here too, which is how a saved user keeps its session. Login,
            // activation and refresh then overwrite it with the reply's top-level token.
            user.token = IdParser.optString(jsonObject, "token");
            user.roleId = IdParser.optInt(jsonObject, "role_id");

        } catch (Exception e) {
            user = null;
        }

        return user;
    }

    /**
     * Parses text into a user. A null or malformed string makes the JSONObject constructor throw,
     * which yields null, the case getSavedUser relies on when nothing is stored.
     */
    public static User fromJsonString(String jsonString) {
        User user;

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            user = User.fromJson(jsonObject);
        } catch (Exception e) {
            user = null;
        }

        return user;
    }
}
