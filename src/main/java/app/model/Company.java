/*
 * Parses company settings from server JSON, caches them in local preferences and runs
 * company-level requests. fetchCompany fills the cache: on success it stores the raw result object
 * and its id, which loadCachedCompany and getCompanyId later read back. Request methods, here and
 * in the other models, send getCompanyId as company_id. saveLocation and fetchLogoPath wrap
 * replies the same way: the parsed result on success, message strings in errors otherwise, and the
 * exception text on a parse failure. fromJson maps keys to fields and splits the comma-separated
 * role list.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.HttpRequestHelper;
import app.util2.IdParser;
import app.util2.ViewUtils;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;

/**
 * Plain data holder for one company's profile and settings, filled from server JSON by fromJson
 * and cached as raw JSON in local storage under "talsatra_app".
 */
public class Company extends BaseModel {
    /**
     * Read from the key "id". This is the value fetchCompany stores as the cached company id.
     */
    public int companyId;
    public int userId;
    public String name;
    public String address;
    public String phone;
    public int status;
    public int maxOrder;
    /**
     * cityId and ostanId come from the keys "city" and "ostan".
     */
    public int cityId;
    public int ostanId;
    public boolean hasApp;
    public boolean sendSms;
    public boolean noCopyRight;
    public String settingAddress;
    public String settingEmail;
    public String settingName;
    public String settingPhone;
    public String settingFavIcon;
    public String settingFooterJs;
    public String settingHeaderJs;
    public boolean settingGuestAccess;
    public boolean settingHideHeaderFactor;
    public boolean settingHideOrderPrice;
    public boolean settingHideOrderZink;
    public String settingHomeDescription;
    public String settingSocialFacebook;
    public String settingSocialInstagram;
    public String settingSocialTwitter;
    public String settingSocialGoogle;
    public String settingSocialLinkedin;
    public String settingSocialTelegram;
    public String settingSocialWhatsapp;
    public boolean settingPartnerDisable;
    public boolean mergeUsernameMobile;
    public boolean notLawRegister;
    public String settingPartnerRole;
    public String settingUserRole;
    public boolean settingRegisterConfirm;
    public String settingSiteLaw;
    public String masterDomain;
    public int settingSendType;
    public boolean settingSendMapDisable;
    public double settingRoundAmount;
    public float settingUnit;
    public String settingUnitName;
    public String stateName;
    public String cityName;
    public String settingHeaderLogo;
    public boolean disableSendLater;
    /**
     * fromJson overwrites this on every instance it returns, so the default applies only to
     * instances built another way.
     */
    public boolean disablePresenceSend = false;
    public boolean milliSize;
    public boolean dynamicList;
    public boolean disableSendCart;
    /**
     * Stays null unless roles_disable_send_type is a non-empty string; see fromJson.
     */
    public List<Integer> roleDisableSendType;
    public boolean enableTax;
    public float percentTax;

    /**
     * Posts a name with city and state ids and no company_id or token. On success it returns the
     * result array parsed into a List of Company.
     */
    public static void saveLocation(String name, int cityId, int stateId, Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.saveLocation;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String responseString) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        // listFromJson returns null rather than throwing on a bad array, so
                        // success can be true with a null result.
                        List<Company> temps = listFromJson(jsonObject.getJSONArray("result"));
                        apiResponse.result = temps;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            String s = jsonArray.getString(i);
                            apiResponse.errors.add(s);
                        }
                    }
                } catch (Exception ex) {
                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }
                callback.onResult(apiResponse);
            }
        };
        ContentValues postData = new ContentValues();
        postData.put("name", name);
        postData.put("city_id", String.valueOf(cityId));
        postData.put("state_id", String.valueOf(stateId));
        httpRequestHelper.postAsync(resultCallback, url, postData, false);
    }

    /**
     * The id is stored as text, so 7 is kept as "7" and getCompanyId hands it back as a String.
     */
    public static void saveCompanyId(int companyId, Context context) {
        ViewUtils.putPreference(context, "talsatra_app", "company_id", String.valueOf(companyId), 1);
    }

    /**
     * Keeps the raw JSON text of the company object so loadCachedCompany can rebuild it without a
     * request.
     */
    public static void saveCompanyInfo(String companyInfo, Context context) {
        ViewUtils.putPreference(context, "talsatra_app", "company_info", companyInfo, 1);
    }

    /**
     * Casts the stored preference to String. Request methods put it straight into company_id.
     */
    public static String getCompanyId(Context context) {
        String result = (String) ViewUtils.getPreference(context, "talsatra_app", "company_id", 1);
        return result;
    }

    /**
     * Fetches one company by the given id. On success the company is parsed, cached as raw JSON
     * plus id, and returned as result.
     */
    public static void fetchCompany(int companyId, final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.fetchCompany;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String responseString) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        JSONObject companyObj = jsonObject.getJSONObject("result");
                        Company company = fromJson(companyObj);
                        // The raw JSON is cached before the id. If fromJson returned null, reading
                        // companyId throws and the reply is reported as failed, but the raw JSON
                        // stays stored.
                        saveCompanyInfo(companyObj.toString(), context);
                        saveCompanyId(company.companyId, context);

                        apiResponse.result = company;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            String s = jsonArray.getString(i);
                            apiResponse.errors.add(s);
                        }
                    }
                } catch (Exception ex) {
                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }
                callback.onResult(apiResponse);
            }
        };
        // This id comes from the caller, not from the cache, and no token is sent.
        ContentValues requestData = new ContentValues();
        requestData.put("company_id", String.valueOf(companyId));
        httpRequestHelper.postAsync(resultCallback, url, requestData, false);
    }

    /**
     * Rebuilds a Company from the last JSON stored by fetchCompany. If the stored value cannot be
     * parsed, the exception is caught and null is returned, so callers must handle null.
     */
    public static Company loadCachedCompany(Context context) {
        String json = (String) ViewUtils.getPreference(context, "talsatra_app", "company_info", 1);
        try {
            JSONObject jsonObject = new JSONObject(json);
            Company company = fromJson(jsonObject);
            return company;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Requests the logo location and returns the "path" string of the result object as result.
     */
    public static void fetchLogoPath(final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.fetchLogoPath;
        ResponseCallback resultCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String responseString) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        JSONObject companyObj = jsonObject.getJSONObject("result");
                        String logoPath = IdParser.optString(companyObj, "path");
                        apiResponse.result = logoPath;
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            String s = jsonArray.getString(i);
                            apiResponse.errors.add(s);
                        }
                    }
                } catch (Exception ex) {
                    apiResponse.success = false;
                    apiResponse.errors.add(ex.getMessage());
                }
                callback.onResult(apiResponse);
            }
        };
        ContentValues postData = new ContentValues();
        postData.put("company_id", Company.getCompanyId(context));
        User user = User.getSavedUser(context);
        // The token is added only for a saved user with a positive userId. Otherwise the request
        // still goes out without it, whereas the Address requests stop.
        if (user != null && user.userId > 0) {
            postData.put("token", user.token);
        }
        httpRequestHelper.postAsync(resultCallback, url, postData, false);
    }

    /**
     * Maps each key to its field with IdParser, and any exception during these reads returns null.
     * The role list is parsed last, so a null or empty value still returns a complete Company with
     * roleDisableSendType left null.
     */
    public static Company fromJson(JSONObject jsonObject) {
        try {
            Company company = new Company();
            company.companyId = IdParser.optInt(jsonObject, "id");
            company.userId = IdParser.optInt(jsonObject, "user_id");
            company.name = IdParser.optString(jsonObject, "name");
            company.address = IdParser.optString(jsonObject, "address");
            company.phone = IdParser.optString(jsonObject, "phone");
            company.status = IdParser.optInt(jsonObject, "status");
            company.maxOrder = IdParser.optInt(jsonObject, "max_order");
            company.cityId = IdParser.optInt(jsonObject, "city");
            company.ostanId = IdParser.optInt(jsonObject, "ostan");
            company.hasApp = IdParser.optBoolean(jsonObject, "has_app");
            company.sendSms = IdParser.optBoolean(jsonObject, "send_sms");
            company.noCopyRight = IdParser.optBoolean(jsonObject, "no_copy_right");
            company.settingAddress = IdParser.optString(jsonObject, "setting_address");
            company.settingEmail = IdParser.optString(jsonObject, "setting_email");
            company.settingName = IdParser.optString(jsonObject, "setting_name");
            company.settingPhone = IdParser.optString(jsonObject, "setting_phone");
            company.settingFavIcon = IdParser.optString(jsonObject, "setting_fav_icon");
            company.settingFooterJs = IdParser.optString(jsonObject, "setting_footer_js");
            company.settingHeaderJs = IdParser.optString(jsonObject, "setting_header_js");
            company.settingGuestAccess = IdParser.optBoolean(jsonObject, "setting_guest_access");
            company.settingHideHeaderFactor = IdParser.optBoolean(jsonObject, "setting_hide_header_factor");
            company.settingHideOrderPrice = IdParser.optBoolean(jsonObject, "setting_hide_order_price");
            company.settingHideOrderZink = IdParser.optBoolean(jsonObject, "setting_hide_order_zink");
            company.settingHomeDescription = IdParser.optString(jsonObject, "setting_home_description");
            company.settingSocialFacebook = IdParser.optString(jsonObject, "setting_social_facebook");
            company.settingSocialInstagram = IdParser.optString(jsonObject, "setting_social_instagram");
            company.settingSocialTwitter = IdParser.optString(jsonObject, "setting_social_twitter");
            company.settingSocialGoogle = IdParser.optString(jsonObject, "setting_social_google");
            company.settingSocialLinkedin = IdParser.optString(jsonObject, "setting_social_linkedin");
            company.settingSocialTelegram = IdParser.optString(jsonObject, "setting_social_telegram");
            company.settingSocialWhatsapp = IdParser.optString(jsonObject, "setting_social_whatsapp");
            company.settingPartnerDisable = IdParser.optBoolean(jsonObject, "setting_partner_disable");
            company.mergeUsernameMobile = IdParser.optBoolean(jsonObject, "merge_username_mobile");
            company.notLawRegister = IdParser.optBoolean(jsonObject, "not_law_register");
            company.settingPartnerRole = IdParser.optString(jsonObject, "setting_partner_role");
            company.settingUserRole = IdParser.optString(jsonObject, "setting_user_role");
            company.settingRegisterConfirm = IdParser.optBoolean(jsonObject, "setting_register_confirm");
            company.settingSiteLaw = IdParser.optString(jsonObject, "setting_site_law");
            company.masterDomain = IdParser.optString(jsonObject, "master_domain");
            company.settingSendType = IdParser.optInt(jsonObject, "setting_send_type");
            company.settingSendMapDisable = IdParser.optBoolean(jsonObject, "setting_send_map_disable");
            company.settingRoundAmount = IdParser.optDouble(jsonObject, "setting_round_amount");
            company.settingUnit = IdParser.optFloat(jsonObject, "setting_unit");
            company.settingUnitName = IdParser.optString(jsonObject, "setting_unitName");
            company.stateName = IdParser.optString(jsonObject, "state_name");
            company.cityName = IdParser.optString(jsonObject, "city_name");
            company.settingHeaderLogo = IdParser.optString(jsonObject, "setting_header_logo");
            company.disableSendLater = IdParser.optBoolean(jsonObject, "disable_send_later");
            company.disablePresenceSend = IdParser.optBoolean(jsonObject, "disable_presence_send");
            company.milliSize = IdParser.optBoolean(jsonObject, "milli_size");
            company.dynamicList = IdParser.optBoolean(jsonObject, "dynamic_list");
            company.disableSendCart = IdParser.optBoolean(jsonObject, "disable_send_cart");
            company.enableTax = IdParser.optBoolean(jsonObject, "enable_tax");
            company.percentTax = IdParser.optFloat(jsonObject, "percent_tax");

            String roleDisableSendTypeStr = IdParser.optString(jsonObject, "roles_disable_send_type");
            if (roleDisableSendTypeStr == null) {
                return company;
            } else if (roleDisableSendTypeStr.equalsIgnoreCase("")) {
                return company;
            }
            try {
                // Splits on commas and drops the spaces around them; for example, "2, 5 ,7" gives
                // [2, 5, 7]. Spaces before the first or after the last entry are kept and reach
                // parseInt.
                String[] discountTypeIdsStr = roleDisableSendTypeStr.split("\\s*,\\s*");
                List<String> discountTypeIdsList = Arrays.asList(discountTypeIdsStr);
                // The list is created only here, so it stays null when the value is missing or
                // empty.
                company.roleDisableSendType = new ArrayList<>();
                for (String s : discountTypeIdsList) {
                    company.roleDisableSendType.add(Integer.parseInt(s));
                }
            } catch (Exception ex) {
                // a non-numeric entry leaves the list partly filled
            }

            return company;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Keeps array order and skips entries for which fromJson returns null. A null array or a
     * non-object element makes the whole result null.
     */
    public static List<Company> listFromJson(JSONArray jsonArray) {
        try {
            List<Company> result = new ArrayList<>();
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Company company = Company.fromJson(obj);
                if (company != null) result.add(company);
            }
            return result;
        } catch (Exception ex) {
            return null;
        }
    }
}
