/*
 * Fetches the company's product categories from the API and turns the JSON reply into Category
 * objects. fetch sends a POST carrying the company id and the saved user's token. Its private
 * ResponseCallback reads the reply envelope: when "success" is true, the "result" array goes to
 * parseList, which calls parse on each element; otherwise each string in "message" becomes an
 * error. If no user is saved, fetch returns before sending anything, so the caller's callback is
 * never invoked.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;
import app.network.HttpRequestHelper;
import app.util2.IdParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class category
 *
 */
public class Category extends BaseModel {

	public int    categoryId;
	public int    companyId;
	public String name;
	public int    parentId;
	public int    status;

	/*
	 * Function get category from api
	 */
	public static void fetch(final Context context, final ResponseCallback callback) {

		final HttpRequestHelper http = new HttpRequestHelper(context);
		String                  url  = ApiUrls.categoriesUrl;

		ResponseCallback c = new ResponseCallback() {

			@Override
			public void onCode(Integer responseCode) {

				// Response codes are handed to the shared helper; only onResponse builds the
				// ApiResponse passed to the caller.
				CallbackHelper.handleCode(this, responseCode);
			}

			@Override
			public void onResponse(final String response) {

				final ApiResponse a = new ApiResponse();
				try {
					JSONObject o = new JSONObject(response);
					// The assignment stores the flag in the response and picks the branch in one
					// step.
					if (a.success = o.getBoolean("success")) {
						JSONArray data = o.getJSONArray("result");
						a.result = parseList(data);
					}
					else {
						JSONArray errs    = o.getJSONArray("message");
						int       errsLen = errs.length();
						for (int i = 0; i < errsLen; i++) {
							String err = errs.getString(i);
							a.errors.add(err);
						}
					}
				}
				catch (Exception ex) {
					// Any parse failure, such as a missing "result" or "message" key, becomes a
					// failed response carrying the exception's message.
					a.success = false;
					a.errors.add(ex.getMessage());
				}
				callback.onResult(a);
			}

			@Override
			public void onResult(ApiResponse response) {
			}
		};

		ContentValues cv = new ContentValues();
		cv.put("company_id", app.model.Company.getCompanyId(context));
		if (!(app.model.User.getSavedUser(context) == null)) {
			cv.put("token", app.model.User.getSavedUser(context).token);
		}
		else {
			// With no saved user there is no token, so no request is made and the callback is not
			// called.
			return;
		}
		http.postAsync(c, url, cv, false);
	}

	/*
	 * Function Parsing a JSONObject to category object
	 */
	public static Category parse(JSONObject o) {

		// Any exception while reading fields returns null, and parseList then drops that element.
		try {
			Category category = new Category();

			category.categoryId = IdParser.optInt(o, "id");
			category.companyId = IdParser.optInt(o, "company_id");
			category.name = IdParser.optString(o, "name");
			category.parentId = IdParser.optInt(o, "parent_id");
			category.status = IdParser.optInt(o, "status");
			return category;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/*
	 * Function Parsing a JSONArray to category list
	 */
	public static List<Category> parseList(JSONArray a) {

		try {
			List<Category> cs = new ArrayList<>();
			int            l  = a.length();
			for (int i = 0; i < l; i++) {
				// A non-object element throws here, and the catch below returns null for the whole
				// list rather than a partial one.
				JSONObject   o = a.getJSONObject(i);
				app.model.Category c = parse(o);
				if (c != null) {
					cs.add(c);
				}
			}
			return cs;
		}
		catch (Exception ex) {
			return null;
		}
	}
}
