/*
 * Loads the user's transactions, either from a copy saved in preferences or from the API, and
 * turns them into Transaction objects. load returns the saved copy when the static cacheLoaded
 * flag is set and forceReload is false. Otherwise it POSTs the company id and the saved user's
 * token. Its response callback saves the raw "result" array with save, parses it with parseList,
 * and only then sets cacheLoaded. The flag starts false whenever the class is loaded, so the first
 * load goes to the network even when preferences already hold a copy. getTypeLabel maps a type
 * code to a display string.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;
import app.api.ApiUrls;
import app.network.HttpRequestHelper;
import app.util2.IdParser;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.view.activity.ActivityMain;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class transaction
 *
 */
public class Transaction extends BaseModel {

	/**
	 * Shared by every caller in the process; it is set true only after a non-empty list was
	 * fetched and saved, and nothing here sets it back to false.
	 */
	public static boolean cacheLoaded = false;

	public int     id;
	public int     companyId;
	public int     userId;
	public boolean adminAccept;
	public boolean adminReceive;
	public int     bankId;
	public int     sourceId;
	public String  refrenceCode;
	public int     amount;
	public int     credit;
	public int     status;
	public String  description;
	public String  type;
	public int     date;
	public int     day;
	public int     month;
	public int     year;
	public int     dateCreate;
	public String  datePersian;

	/*
	 * Function save user transaction in internal storage
	 */
	public static void save(final Context context, String text) {

		// Stores the raw JSON array text; getCached reads the same file name, key and last
		// argument, so the two calls must change together.
		ViewUtils.putPreference(context, "talsatra_app", "user_transactions", text, 1);
	}

	/*
	 * Function get transaction from cache
	 */
	public static List<Transaction> getCached(final Context context) {

		String text = (String) ViewUtils.getPreference(context, "talsatra_app", "user_transactions", 1);

		// parseJson returns null for any value that does not parse as a JSON array.
		return parseJson(text);
	}

	/*
	 * Function get transaction from api or cache
	 */
	public static void load(final Context context, final ResponseCallback callback, boolean forceReload) {

		if (cacheLoaded && !forceReload) {
			// success is set true even when getCached yields null because the stored text did not
			// parse.
			List<Transaction> transactions = getCached(context);
			ApiResponse       response     = new ApiResponse();
			response.success = true;
			response.result = transactions;
			callback.onResult(response);
			return;
		}

		final HttpRequestHelper http = new HttpRequestHelper(context);
		String                  url  = ApiUrls.transactionsUrl;

		ResponseCallback c = new ResponseCallback() {

			@Override
			public void onCode(Integer responseCode) {

				CallbackHelper.handleCode(this, responseCode);
			}

			@Override
			public void onResponse(final String response) {

				final ApiResponse a = new ApiResponse();
				try {
					JSONObject o = new JSONObject(response);
					a.success = o.getBoolean("success");
					// The reply's "code" is kept in resultCount. A 403 logs out through
					// ActivityMain, so context must be that activity; any other context throws
					// ClassCastException, which the catch turns into a failed response.
					a.resultCount=IdParser.optInt(o,"code");
					if (a.resultCount==403) ((ActivityMain)context).logout();
					if (a.success) {
						JSONArray array = o.getJSONArray("result");
						// An empty array shows a toast and is reported as a failure with no
						// errors. Nothing is saved and cacheLoaded stays false, so the next call
						// fetches again.
						if (array.length() == 0) {
							ViewUtils.showToast(context, context.getString(R.string.alert_no_transactions));
							a.success = false;
						}
						else {
							// The raw array is saved before parsing, so the cache holds exactly
							// what the server sent.
							save(context, array.toString());
							a.result = parseList(array);
						}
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
					a.success = false;
					a.errors.add(ex.getMessage());
				}
				// Set only when a list was fetched and saved, so failures are fetched again.
				if (a.success && a.result != null)
					cacheLoaded = true;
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
			// With no saved user no request is sent and the callback is never called.
			return;
		}
		http.postAsync(c, url, cv, false);
	}

	/*
	 * Function Parsing a JSONObject to transaction object
	 */
	public static Transaction parse(JSONObject o) {
		// Fields map one-to-one to snake_case keys; any exception makes the result null, and
		// parseList drops it.
		try {
			Transaction t = new Transaction();
			t.id = IdParser.optInt(o, "id");
			t.companyId = IdParser.optInt(o, "company_id");
			t.userId = IdParser.optInt(o, "user_id");
			t.adminAccept = IdParser.optBoolean(o, "admin_accept");
			t.adminReceive = IdParser.optBoolean(o, "admin_receive");
			t.bankId = IdParser.optInt(o, "bank_id");
			t.sourceId = IdParser.optInt(o, "source_id");
			t.refrenceCode = IdParser.optString(o, "refrence_code");
			t.amount = IdParser.optInt(o, "amount");
			t.credit = IdParser.optInt(o, "credit");
			t.status = IdParser.optInt(o, "status");
			t.description = IdParser.optString(o, "description");
			t.type = IdParser.optString(o, "type");
			t.date = IdParser.optInt(o, "date");
			t.day = IdParser.optInt(o, "day");
			t.month = IdParser.optInt(o, "month");
			t.year = IdParser.optInt(o, "year");
			t.dateCreate = IdParser.optInt(o, "date_create");
			t.datePersian = IdParser.optString(o, "date_persian");
			return t;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/*
	 * Function Parsing a JSON to transaction list
	 */
	public static List<Transaction> parseJson(String s) {
		try {
			JSONArray a = new JSONArray(s);
			return parseList(a);
		}
		catch (Exception ex) {
			return null;
		}
	}

	/*
	 * Function Parsing a JSONArray to transaction list
	 */
	public static List<Transaction> parseList(JSONArray a) {
		try {
			List<Transaction> ts = new ArrayList<>();
			int               l  = a.length();
			for (int i = 0; i < l; i++) {
				// A non-object element throws, and the catch returns null for the whole list.
				JSONObject  o = a.getJSONObject(i);
				Transaction t = parse(o);
				if (t != null) {
					ts.add(t);
				}
			}
			return ts;
		}
		catch (Exception ex) {
			return null;
		}
	}

	/*
	 * Function get string type transaction
	 */
	public static String getTypeLabel(String type, Context context) {

		// id is used only after a matching case sets it, because the default branch returns first.
		// A null type throws NullPointerException at the switch.
		int id = 0;
		switch (type) {
			case "factor":
				id = R.string.type_transaction_factor;
				break;
			case "online":
				id = R.string.type_transaction_online;
				break;
			case "buy_cart":
				id = R.string.type_transaction_buy_cart;
				break;
			case "send_cart":
				id = R.string.type_transaction_send_cart;
				break;
			case "admin":
				id = R.string.type_transaction_admin;
				break;
			case "receipt":
				id = R.string.type_transaction_receipt;
				break;
			case "cancel":
				id = R.string.type_transaction_cancel;
				break;
			default:
				// Unknown codes come back unchanged; for example "refund" returns "refund".
				return type;
		}
		return context.getString(id);
	}

}
