/*
 * Builds the form for creating a ticket: it inflates the layout, binds the views and requests the
 * department list, which fills the spinner when the result arrives. Tapping the attach icon
 * registers a result callback on the host activity, opens the gallery and stores the chosen Uri.
 * Tapping submit validates title and content, then sends them with the selected department id and
 * any attachment. The submit button stays disabled until the result comes back. On success the
 * fragment shows a toast and goes back; on failure it shows the first server error.
 */
package app.ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.R;

import app.fragment.BaseMainFragment;
import app.adapter.SpinnerItemAdapter;
import app.model.ApiResponse;
import app.model.Category;
import app.model.SpinnerItem;
import app.model.Ticket2;
import app.util2.ViewUtils;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * ثبت تیکت
 */
public class CreateTicketFragment extends BaseMainFragment implements View.OnClickListener {

    /**
     * Its click listener is removed while a ticket is being sent and set again in onSubmitResult,
     * so a second tap cannot send a duplicate.
     */
    private PersianButton submitButton;
    private ImageView attachImage;
    private PersianText titleText;
    private PersianText contentText;
    private Spinner departmentSpinner;
    /**
     * Null until the user picks a file; passed as it is to Ticket2.createTicket, so a ticket can
     * also be sent with no attachment.
     */
    private Uri attachmentUri;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        // Get the root view
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ticket_create, viewGroup, false);

        // Inform page title
        activity.setToolbarTitle(getString(R.string.page_title_ticket));

        // Views are bound before the department request starts because its result handler writes
        // to departmentSpinner and hides the loader inside rootView.
        bindViews();

        loadDepartments();

        return rootView;
    }

    /**
     * لود بخش‌ها
     */
    private void loadDepartments() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                showDepartments(apiResult);
            }
            @Override
            public void onResponse(String errorMessage) {
            }
        };

        Category.fetch(context, responseCallback);
    }

    /**
     * پس از ارسال تیکت، این متد اجرا می‌شود.
     */
    private void onSubmitResult(ApiResponse apiResult) {
        // Guards against the response arriving after the fragment is gone; isAdded is checked before
        // any view is touched.
        if (!isAdded())
            return;

        // Remove loading if needed
        ViewUtils.hideView(rootView, R.id.component_loader_container);

        // Open click on submit button of form
        submitButton.setText(getString(R.string.submit_message));
        // The label and listener are restored before the success check, so the button works again
        // whether the ticket was accepted or rejected.
        submitButton.setOnClickListener(this);

        if (apiResult.success) {
            ViewUtils.showToast(context, getString(R.string.alert_ticket_submit_success));
            // Going back closes this form once the ticket has been accepted.
            activity.onBackPressed();
        } else {
            // A failed result with a null or empty error list shows no message; when several
            // errors are present only the first is shown.
            if (apiResult.errors != null && apiResult.errors.size() > 0) {
                String errorMessage = apiResult.errors.get(0);
                ViewUtils.showToast(context, errorMessage);
            }
        }
    }

    /**
     * نمایش بخش‌ها در یک لیست
     */
    private void showDepartments(ApiResponse apiResult) {
        // The department list may arrive after the fragment has been removed; no view is touched
        // in that case.
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);

        try {
            if (!apiResult.success) {
                // With the spinner hidden and no adapter set, no item can be selected, so
                // submitTicket falls back to department id 0.
                departmentSpinner.setVisibility(View.GONE);
                return;
            }

            List<Category> departments = (List<Category>) apiResult.result;
            // A null or empty list returns without setting an adapter, leaving the spinner visible
            // but empty.
            if (departments == null || departments.size() == 0) {
                return;
            }

            List<SpinnerItem> spinnerData = new ArrayList<>();
            for (Category department : departments) {
                SpinnerItem item = new SpinnerItem();
                item.id = department.categoryId;
                // The key is the decimal text of the id; for example, categoryId 12 gives id 12
                // and key "12", with the category name as label.
                item.key = String.valueOf(item.id);
                item.label = department.name;
                spinnerData.add(item);
            }
            SpinnerItemAdapter spinnerAdapter = new SpinnerItemAdapter(context, spinnerData);
            departmentSpinner.setAdapter(spinnerAdapter);

        } catch (Exception ex) {
            // Any failure while building the list, for example a result that is not a list of
            // Category, is reported as a toast carrying the exception message.
            ViewUtils.showToast(context, ex.getMessage());
        }

    }

    /**
     * پس به انتخاب کاربر بر روی پیوست، آدرس آن در این متد تنظیم می‌شود.
     */
    private void setAttachment(Intent data) {
        try {
            // If data is null the exception is recorded and attachmentUri keeps its previous
            // value, because the assignment never runs.
            attachmentUri = data.getData();
            // The light blue circle marks the attach icon as holding a file.
            attachImage.setBackgroundResource(R.drawable.background_circle_blue_light);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * باز کردن پنجره انتخاب پیوست
     */
    private void pickAttachment() {

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                if (!isAdded())
                    return;

                if (apiResult.success) {
                    // The gallery result arrives as an Intent in apiResult.result; an unsuccessful
                    // result leaves the current attachment unchanged.
                    Intent data = (Intent) apiResult.result;
                    setAttachment(data);
                }
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // The callback is handed to the activity before the gallery opens, so the picked image has
        // a receiver.
        activity.setImageCallback(responseCallback);

        activity.startGallery();
    }

    private void bindViews() {
        submitButton = (PersianButton) rootView.findViewById(R.id.frg_ticket_create_btn_submit);
        attachImage = (ImageView) rootView.findViewById(R.id.frg_ticket_create_img_btn_attach);
        titleText = (PersianText) rootView.findViewById(R.id.frg_ticket_create_txt_tile);
        contentText = (PersianText) rootView.findViewById(R.id.frg_ticket_create_txt_content);
        departmentSpinner = (Spinner) rootView.findViewById(R.id.frg_ticket_spinner_departments);

        submitButton.setOnClickListener(this);
        attachImage.setOnClickListener(this);
    }

    /**
     * ذخیره تیکت در سرور
     */
    private void submitTicket() {
        // Invalid input returns here before anything is sent or disabled, so the button stays
        // active.
        if (!validateInput())
            return;

        // A null text becomes an empty string; validateInput has already rejected empty values, so
        // both strings are non-empty here.
        String title = titleText.getText() != null ? titleText.getText().toString() : "";
        String content = contentText.getText() != null ? contentText.getText().toString() : "";

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResult) {
                onSubmitResult(apiResult);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        int departmentId = 0;
        try {
            // If nothing is selected or the spinner has no items, the exception is swallowed and
            // department id 0 is sent.
            departmentId = ((SpinnerItem)departmentSpinner.getSelectedItem()).id;
        }catch (Exception ex){

        }

        Ticket2.createTicket(title, content, departmentId, attachmentUri, context, callback);

        // Close click of form when sending data
        submitButton.setText(getString(R.string.in_sending));
        // Removing the listener blocks repeated taps until onSubmitResult sets it again.
        submitButton.setOnClickListener(null);

        // Show loading
        ViewUtils.showView(rootView, R.id.component_loader_container);
    }

    /**
     * بررسی صحت داده‌های وارد شده در فرم
     */
    private boolean validateInput() {
        boolean isValid = true;

        String title = titleText.getText() != null ? titleText.getText().toString() : "";
        String content = contentText.getText() != null ? contentText.getText().toString() : "";

        // Check input text data
        if (title.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(R.string.error_no_title));
            isValid = false;
        }
        if (content.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(R.string.error_no_content));
            isValid = false;
        }

        return isValid;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The two ids are checked independently, and a tap matches at most one of them.
        if (id == R.id.frg_ticket_create_btn_submit) {
            submitTicket();
        }

        if (id == R.id.frg_ticket_create_img_btn_attach){
            pickAttachment();
        }
    }

}
