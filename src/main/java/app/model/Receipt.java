/*
 * Models a payment receipt that is either a registered cheque (type 1) or a bank or card transfer
 * (types 2 and 3), built either from form input or from server JSON. On the way out, save and
 * fetchByStatus take the company id and token from the locally saved Company and User, post
 * asynchronously, and parse the JSON reply into an ApiResponse for the caller's callback. On the
 * way in, fromJsonArray turns a result array into Receipt objects. The getters substitute "-" for
 * missing text, and validate is meant to be called before save to reject incomplete forms with a
 * toast.
 */
package app.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiUrls;
import app.network.HttpRequestHelper;
import app.network.MediaFileManager;
import app.callback.ImageInfo;
import app.callback.ResponseCallback;
import app.util2.IdParser;
import app.util2.ViewUtils;

public class Receipt implements Serializable {
    /**
     * Filled only from the server's "id" by fromJson; neither constructor sets it and no request
     * sends it.
     */
    private int recordId;
    /**
     * Payment method: 1 means cheque, 2 and 3 mean transfers; below 1 means none chosen, which
     * validate rejects.
     */
    private int type;

    // پرداخت کمونه
    private int receiptBank = 0;

    // پرداخت کمونه و چک
    private int amount;
    private String receiptDate;
    private String receiptNumber;
    /**
     * Local image chosen by the user; save copies it through MediaFileManager and uploads the
     * copy, and fromJson never sets it (server images arrive in picture).
     */
    private Uri imageUri;
    private String description;
    // چک

    private String bank;
    private String branchCode;
    private String accountOwner;
    private String accountNumber;

    /**
     * Verification state from the server; only 0, 1 and 3 get a label in getStatusLabel, and any
     * other value gives an empty string.
     */
    private int status;
    private String date;
    private String bankName;
    /**
     * Server-side picture reference read from "pic"; it is separate from imageUri, which is only
     * used for uploading.
     */
    private String picture;

    public Receipt() {}

    public Receipt(int type, int receiptBank, int amount, String receiptDate, String receiptNumber, String description, Uri imageUri) {
        this.type = type;
        this.receiptBank = receiptBank;
        this.amount = amount;
        this.receiptDate = receiptDate;
        this.receiptNumber = receiptNumber;
        this.imageUri = imageUri;
        this.description = description;
    }

    // سازنده ثبت چک
    public Receipt(int type, int amount, String bank, String receiptDate, String branchCode, String accountOwner, String accountNumber, String receiptNumber, String description, Uri imageUri) {
        // Cheque form: receiptBank stays at its default 0, which validate accepts because it
        // checks that field only for types 2 and 3.
        this.type = type;
        this.amount = amount;
        this.bank = bank;
        this.receiptDate = receiptDate;
        this.branchCode = branchCode;
        this.accountOwner = accountOwner;
        this.accountNumber = accountNumber;
        this.receiptNumber = receiptNumber;
        this.description = description;
        this.imageUri = imageUri;
    }

    /**
     * Adds the receipt fields to values, which already holds company_id and token, and returns the
     * same object so save can pass it straight to uploadAsync. Optional text fields are added only
     * when non-null, so unused cheque fields are left out of transfer requests.
     */
    private ContentValues fillValues(ContentValues values, Context context) {
        // مقادیر قابل ارسال به سرور:
        // company_id
        // amount, description, type, receipt_date,receipt_bank (for type=2,3), receipt_number, account_number, account_owner, branch_code, bank (type=1)
        // token, pic

        values.put("amount", ViewUtils.convertAmount(context, amount));

        if (description != null)
            values.put("description", description);

        values.put("type", type);
        values.put("receipt_date", receiptDate);
        // Sent for every type; for a cheque it stays 0, because only the transfer constructor sets
        // it.
        values.put("receipt_bank", receiptBank);
        values.put("receipt_number", receiptNumber);

        if (branchCode != null)
            values.put("branch_code", branchCode);

        if (accountOwner != null)
            values.put("account_owner", accountOwner);

        if (accountNumber != null)
            values.put("account_number", accountNumber);

        if (bank != null)
            values.put("bank", bank);

        return values;
    }

    /**
     * Static label lookup used without an instance; unknown types give an empty string rather than
     * null.
     */
    public static String typeLabel(int type) {
        String typeStr;
        switch (type) {
            case 1:
                typeStr = "چک ثبت شده";
                break;
            case 2:
                typeStr = "حواله بانکی";
                break;
            case 3:
                typeStr = "کارت به کارت";
                break;
            default:
                typeStr = "";
        }

        return typeStr;
    }

    /**
     * Requests the receipt list filtered by the statuses marked true in selectedStatus and
     * delivers an ApiResponse to callback.
     */
    public static boolean fetchByStatus(SparseBooleanArray selectedStatus, Context context, ResponseCallback callback) {
        // Returns true when no request is sent because the saved company or user is missing, and
        // false once the post has been queued; the result always arrives later through callback.
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.RECEIPT_LIST;

        // Adapter that turns the raw response text into an ApiResponse; its own onResult is empty
        // because only onResponse is driven by the request helper.
        ResponseCallback receiptCallback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A reply without "success", or one that is not valid JSON, throws here and
                    // ends in the catch block as a failed ApiResponse.
                    boolean success = jsonObject.getBoolean("success");
                    apiResult.success = success;

                    if (success)
                        apiResult.result = Receipt.fromJsonArray(jsonObject.getJSONArray("result"));
                    else {
                        // When success is false the server's "message" array is copied into
                        // errors; if "message" is missing, the catch adds the exception text
                        // instead.
                        JSONArray messages = jsonObject.getJSONArray("message");
                        int count = messages.length();

                        for (int i = 0; i < count; i++) {
                            String message = messages.getString(i);
                            apiResult.errors.add(message);
                        }
                    }
                } catch (Exception e) {
                    // خطای نامشخص، ارسال خطای دریافتی از سرویس
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                // Called exactly once per response, whether parsing succeeded or failed.
                callback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResponse response) {
            }
        };

        ContentValues values = new ContentValues();

        // company_id
        Company company = Company.loadCachedCompany(context);
        // Returning before any network call means callback is never invoked in this case.
        if (company == null)
            return true;

        values.put("company_id", String.valueOf(company.companyId));

        // token
        User user = User.getSavedUser(context);
        if (user == null)
            return true;

        values.put("token", user.token);

        int statusSize = selectedStatus.size();
        boolean isFirst = true;
        StringBuilder filterStatus = new StringBuilder();

        // Joins the keys whose value is true into a comma list; for example keys 0→true, 1→false,
        // 3→true give "0,3". If none are true, the filter is the empty string.
        for (int i = 0; i < statusSize; i++) {
            if (selectedStatus.valueAt(i)) {
                // isFirst keeps the separator off the first entry, so no leading comma is sent.
                filterStatus.append(isFirst ? "" : ",").append(selectedStatus.keyAt(i));
                isFirst = false;
            }
        }

        values.put("status", filterStatus.toString());
        // The final false argument is passed through to the helper unchanged.
        httpRequestHelper.postAsync(receiptCallback, url, values, false);

        return false;
    }

    /**
     * Reads every field through IdParser's opt helpers. Any exception yields null, which
     * fromJsonArray then skips.
     */
    private static Receipt fromJson(JSONObject jsonObject) {
        try {
            Receipt receipt = new Receipt();
            receipt.recordId = IdParser.optInt(jsonObject, "id");
            receipt.receiptDate = IdParser.optString(jsonObject, "receipt_date");
            receipt.amount = IdParser.optInt(jsonObject, "amount");
            receipt.accountOwner = IdParser.optString(jsonObject, "account_owner");
            receipt.branchCode = IdParser.optString(jsonObject, "branch_code");
            receipt.description = IdParser.optString(jsonObject, "description");
            receipt.accountNumber = IdParser.optString(jsonObject, "account_number");
            receipt.picture = IdParser.optString(jsonObject, "pic");
            receipt.bank = IdParser.optString(jsonObject, "bank");
            receipt.status = IdParser.optInt(jsonObject, "status");
            receipt.type = IdParser.optInt(jsonObject, "type");
            receipt.receiptNumber = IdParser.optString(jsonObject, "receipt_number");
            receipt.date = IdParser.optString(jsonObject, "date");
            receipt.bankName = IdParser.optString(jsonObject, "bank_name");

            return receipt;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns only the entries that parsed, so a bad element shortens the list rather than failing
     * it. A failure reading the array itself returns null, and fetchByStatus then stores that null
     * as result.
     */
    public static List<Receipt> fromJsonArray(JSONArray jsonArray) {
        try {
            List<Receipt> items = new ArrayList<>();
            int count = jsonArray.length();

            for (int i = 0; i < count; i++) {
                Receipt item = Receipt.fromJson(jsonArray.getJSONObject(i));
                if (item != null)
                    items.add(item);
            }

            return items;
        } catch (Exception e) {
            return null;
        }
    }

    public String getAccountNumber() {
        // شماره حساب
        return accountNumber == null ? "-" : accountNumber;
    }

    public String getAccountOwner() {
        // صاحب حساب
        return accountOwner == null ? "-" : accountOwner;
    }

    public int getAmount() {
        return amount;
    }

    public String getBank() {
        // بانک صادر کننده
        return bank == null ? "-" : bank;
    }

    public String getBankName() {
        return bankName;
    }

    /**
     * A branch code of "0" is shown as "-", the same as a missing one.
     */
    public String getBranchCode() {
        // شماره شعبه
        return branchCode == null || branchCode.equals("0") ? "-" : branchCode;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    /**
     * Instance label for this receipt's type; for type 3 it returns longer text than the static
     * typeLabel.
     */
    public String getTypeLabel() {
        String typeText;
        switch (type) {
            case 1:
                typeText = "چک ثبت شده";
                break;

            case 2:
                typeText = "حواله بانکی";
                break;

            case 3:
                typeText = "حواله کارت به کارت";
                break;

            default:
                typeText = "";
                break;
        }

        return typeText;
    }

    public String getPicture() {
        return picture;
    }

    public String getReceiptDate() {
        // تاریخ رسید
        return receiptDate == null ? "-" : receiptDate;
    }

    public String getDescription() {
        // توضیحات
        return description == null ? "-" : description;
    }

    public String getReceiptNumber() {
        // شماره حواله / شماره چک
        return receiptNumber == null ? "-" : receiptNumber;
    }

    /**
     * No case for status 2, so such receipts show an empty label.
     */
    public String getStatusLabel() {
        // وضعیت اعتبارسنجی
        String statusText = "";
        switch (status) {
            case 0:
                statusText = "بررسی نشده";
                break;

            case 1:
                statusText = "تایید شده";
                break;

            case 3:
                statusText = "لغو شده";
                break;
        }

        return statusText;
    }

    /**
     * Same return convention as fetchByStatus: true means nothing was sent because the company or
     * user is missing, false means the upload was queued. Call validate first, because save sends
     * whatever the fields hold.
     */
    public boolean save(Context context, ResponseCallback receiptCallback) {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context);
        String url = ApiUrls.RECEIPT_SAVE;

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                ApiResponse apiResult = new ApiResponse();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    apiResult.success = jsonObject.getBoolean("success");
                    // The code is read before checking success so that a 403 reply can carry its
                    // "result" text to the caller.
                    apiResult.code = IdParser.optInt(jsonObject, "code");

                    if (apiResult.code == 403)
                        apiResult.result = IdParser.optString(jsonObject, "result");

                    // On success, result becomes true and replaces any 403 text set just above.
                    if (apiResult.success) {
                        // success
                        apiResult.result = true;
                    } else {
                        // A failed reply must carry a "message" array; without it the catch
                        // records the exception text as the only error.
                        JSONArray messages = jsonObject.getJSONArray("message");
                        int count = messages.length();

                        for (int i = 0; i < count; i++) {
                            String message = messages.getString(i);
                            apiResult.errors.add(message);
                        }
                    }
                } catch (Exception e) {
                    // خطای نامشخص، ارسال خطای دریافتی از سرویس
                    apiResult.success = false;
                    apiResult.errors.add(e.getMessage());
                }

                receiptCallback.onResult(apiResult);
            }

            @Override
            public void onResult(ApiResponse response) {
            }
        };

        ContentValues values = new ContentValues();

        // company_id
        Company company = Company.loadCachedCompany(context);
        if (company == null)
            return true;

        values.put("company_id", String.valueOf(company.companyId));

        // token
        User user = User.getSavedUser(context);
        if (user == null)
            return true;

        values.put("token", user.token);

        // pic
        ImageInfo imageInfo = null;
        // Without an image, both the file name and the file passed to the upload are null.
        if (imageUri != null)
            imageInfo = new MediaFileManager(context).saveImage(imageUri);

        // fillValues adds the receipt fields to values just before the upload.
        httpRequestHelper.uploadAsync(callback,
                url,
                imageInfo != null ? imageInfo.fileName : null,
                imageInfo != null ? imageInfo.file : null,
                fillValues(values, context));

        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a single toast. For
     * example, type 2 with amount 500 and receiptBank 0 fails on the bank check and never reaches
     * the date check.
     */
    public boolean validate(Context context) {
        if (type < 1) {
            ViewUtils.showToast(context, "روش پرداخت انتخاب نشده است.");
            return false;
        } else if (amount < 1) {
            ViewUtils.showToast(context, "مقدار باید بیشتر از صفر باشد.");
            return false;
        } else if ((type == 2 || type == 3) && receiptBank < 1) {
            ViewUtils.showToast(context, "بانک انتخاب نشده است.");
            return false;
        } else if (type == 1) {
            if (bank == null || bank.equals("")) {
                ViewUtils.showToast(context, "نام بانک وارد نشده است.");
                return false;
            } else if (branchCode == null || branchCode.equals("")) {
                ViewUtils.showToast(context, "کد شعبه وارد نشده است.");
                return false;
            } else if (accountOwner == null || accountOwner.equals("")) {
                ViewUtils.showToast(context, "صاحب حساب وارد نشده است.");
                return false;
            } else if (accountNumber == null || accountNumber.equals("")) {
                ViewUtils.showToast(context, "شماره حساب وارد نشده است.");
                return false;
            }
        }

        // Runs for every type only after the type-specific checks pass; the toast wording differs
        // between a cheque (type 1) and a transfer.
        if (receiptDate == null || receiptDate.equals("")) {
            ViewUtils.showToast(context, type == 1 ? "تاریخ ثبت چک انتخاب نشده است." : "تاریخ ثبت حواله انتخاب نشده است.");
            return false;
        }

        return true;
    }
}
