/*
 * Loads a company's departments from the server and parses them into Department records holding
 * id, company id, name and status. fetchDepartments sends only the company id with no token, so it
 * does not depend on a saved user. Its callback parses the reply through parseDepartments, or
 * collects server messages as errors, and passes one ApiResponse to the caller.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.network.HttpRequestHelper;
import app.util2.IdParser;

public class Department extends BaseModel {
    public int id;
    public int company_id;
    public String name;
    public int status;

    /**
     * Posts unconditionally: no saved user or token is read, so the form holds a single company_id
     * entry.
     */
    public static void fetchDepartments(final Context context, final ResponseCallback callback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.DEPARTMENTS;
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
                    // Only a true "success" leads to parsing "result"; a false one expects a
                    // "message" array instead, and if that array is missing the code throws into
                    // the catch.
                    if (apiResponse.success) {
                        JSONArray resultArray = responseObject.getJSONArray("result");
                        List<Department> departments = parseDepartments(resultArray);
                        apiResponse.result = departments;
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
                // Runs after both branches and after the catch, so the caller hears back for every
                // body that reaches onResponse, even a malformed one.
                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse apiResponse) {

            }
        };
        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        httpRequestHelper.postAsync(responseCallback, url, contentValues, false);
    }

    /**
     * Reads the four fields from one object; it returns null if any read throws, and
     * parseDepartments then skips that entry.
     */
    public static Department parseDepartment(JSONObject departmentObject) {
        try {
            Department department = new Department();
            department.id = IdParser.optInt(departmentObject, "id");
            department.company_id = IdParser.optInt(departmentObject, "company_id");
            department.name = IdParser.optString(departmentObject, "name");
            department.status = IdParser.optInt(departmentObject, "status");
            return department;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Converts each element in order. An element that is not a JSON object aborts the loop and the
     * method returns null, so callers must handle a null list as well as an empty one.
     */
    public static List<Department> parseDepartments(JSONArray commentsArray) {
        try {
            List<Department> departments = new ArrayList<Department>();
            int commentsLength = commentsArray.length();
            for (int i = 0; i < commentsLength; i++) {
                JSONObject commentObject = commentsArray.getJSONObject(i);
                Department department = parseDepartment(commentObject);
                if (department != null) {
                    departments.add(department);
                }
            }
            return departments;
        } catch (Exception e) {
            return null;
        }
    }
}
