/*
 * Product category tree model and the request that loads it. fetchCategories posts company_id and
 * category_id and hands the caller an ApiResponse whose result is the top-level list built by
 * fromJsonArray; fromJson recurses through each "child" array, so the whole tree is built in one
 * pass. flattenWithIndent then turns that tree into a depth-first flat list with names prefixed by
 * depth.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;
import app.network.HttpRequestHelper;
import app.util2.IdParser;

public class ProductCategory extends BaseModel {
    public int id;
    public int companyId;
    public String name;
    public int creationDate;
    public int parentId;
    public int status;
    public int order;
    /**
     * Null when the JSON had no usable child array.
     */
    public List<ProductCategory> children;


    public static void fetchCategories(final int categoryId, Context context,
                                       final ResponseCallback callback) {
        final HttpRequestHelper requestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.categoriesUrl;

        ResponseCallback callback1 = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResponse = new ApiResponse();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResponse.success = jsonObject.getBoolean("success");
                    if (apiResponse.success) {
                        // Here result is a plain array, unlike the products request in Product3,
                        // which nests its items under result.data.items.
                        JSONArray resultArr = jsonObject.getJSONArray("result");
                        apiResponse.result = fromJsonArray(resultArr);
                    } else {
                        JSONArray msgArr = jsonObject.getJSONArray("message");
                        for (int i = 0, len = msgArr.length(); i < len; i++) {
                            String errStr = msgArr.getString(i);
                            apiResponse.errors.add(errStr);
                        }
                    }

                } catch (Exception e) {
                    apiResponse.success = false;
                    apiResponse.errors.add(e.getMessage());
                }

                callback.onResult(apiResponse);
            }

            @Override
            public void onResult(ApiResponse response) {

            }

            @Override
            public void onProgress(Integer num) {
                CallbackHelper.onProgress(this, num);
            }
        };

        // No token is sent with this request, only the company and category ids.
        ContentValues contentValues = new ContentValues();
        contentValues.put("company_id", Company.getCompanyId(context));
        contentValues.put("category_id", String.valueOf(categoryId));

        requestHelper.postAsync(callback1, url, contentValues, false);
    }

    /**
     * Flattens the tree depth-first: each node is added, then its descendants, with
     * currentIndentLevel copies of delimiter prepended to its name. It renames the given objects
     * in place, so calling it twice on the same tree stacks the prefixes again. Example with
     * delimiter "-" and level 0: A with child B with child C gives A, -B, --C. A null or empty
     * list returns null, not an empty list.
     */
    public static List<ProductCategory> flattenWithIndent(List<ProductCategory> list,
                                                          String delimiter, int currentIndentLevel) {
        if (list == null || list.size() == 0) {
            return null;
        }
        List<ProductCategory> newTree = new ArrayList<>();

        for (ProductCategory level : list) {
            String newName = "";
            for (int i = 0; i < currentIndentLevel; i++)
                newName += delimiter;
            newName += level.name;
            level.name = newName;
            newTree.add(level);
            if (level.children != null && level.children.size() > 0) {
                List<ProductCategory> returnList = flattenWithIndent(level.children, delimiter,
                        currentIndentLevel + 1);
                if (returnList != null && returnList.size() > 0) {
                    newTree.addAll(returnList);
                }
            }
        }
        return newTree;
    }

    public static ProductCategory fromJson(JSONObject jsonObject) {
        try {
            ProductCategory instance = new ProductCategory();
            instance.id = IdParser.optInt(jsonObject, "id");
            instance.companyId = IdParser.optInt(jsonObject, "company_id");
            instance.name = IdParser.optString(jsonObject, "name");
            instance.creationDate = IdParser.optInt(jsonObject, "creation_date");
            instance.parentId = IdParser.optInt(jsonObject, "parent_id");
            instance.status = IdParser.optInt(jsonObject, "status");
            instance.order = IdParser.optInt(jsonObject, "order");
            // A missing or non-array child key throws here and is swallowed, leaving children null
            // while the category itself is still returned.
            try {
                JSONArray childArr = jsonObject.getJSONArray("child");
                instance.children = fromJsonArray(childArr);
            } catch (Exception ex) {
                // do nothing
            }

            return instance;
        } catch (Exception ex) {
        }
        return null;
    }

    public static List<ProductCategory> fromJsonArray(JSONArray array) {
        try {
            List<ProductCategory> list = new ArrayList<>();
            for (int i = 0, len = array.length(); i < len; i++) {
                // Nested levels recurse through fromJson; each level drops the elements fromJson
                // rejects.
                ProductCategory instance = ProductCategory.fromJson(array.getJSONObject(i));
                if (instance != null) {
                    list.add(instance);
                }
            }
            return list;
        } catch (Exception ex) {
        }
        // A non-object element makes the whole level return null; at a nested level that only
        // leaves the parent's children null.
        return null;
    }
}
