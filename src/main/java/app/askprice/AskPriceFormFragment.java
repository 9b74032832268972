/*
 * Builds a price-request form for one category and sends it with any attached files. When the view
 * is created it either fetches the category's option groups from the server or builds a generic
 * form with a single file-attachment group. Options are merged by group id into widgets made by
 * OptionGroupFactory and added to the options container. Choosing an option opens the image
 * chooser, and camera or gallery results are routed back to that option's widget as attachments.
 * Submitting validates the form, asks for login if needed, gathers files and widget content, and
 * locks the button until the response arrives.
 */
package app.askprice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.parse.R;

import app.dialog.LoginRegisterDialog;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.AskPriceItem;
import app.model.Attachment;
import app.model.ProductOption;
import app.model.ProductOptionGroup;
import app.model.User;
import app.network.MediaFileManager;

import app.util2.ViewUtils;
import app.callback.CallbackHelper;
import app.callback.ImageInfo;
import app.callback.ResponseCallback;

import com.talsatra.app.talsatra.core.component.OptionGroup.FileOptionListener;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupFactory;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AskPriceFormFragment extends BaseMainFragment implements View.OnClickListener, OptionGroupHost {

    /**
     * Read from the arguments in onCreate; -1 selects the generic form without a server fetch,
     * while a fragment created without arguments keeps 0 and takes the fetch path.
     */
    private int categoryId;
    private String categoryTitle;
    private PersianText titleText;
    private PersianText contentText;
    private CardView formTitleContainer;
    private PersianButton submitButton;
    private LinearLayout optionsContainer, chooserContainer, formContainer;
    private PersianTextView chooserTitle;
    /**
     * Rebuilt from the file widgets on every submit, keyed by whatever keys each widget's getFiles
     * returns.
     */
    private HashMap<String, File> attachedFiles = new HashMap<>();
    /**
     * Widgets in the order their group ids first appear in the option list; replaced by a new list
     * each time showFormFields has options to show.
     */
    private List<OptionGroupWidget> optionGroups = new ArrayList<>();
    /**
     * Set by onOptionChanged before the chooser becomes visible; addImage and openGallery read it
     * later, so the chooser callbacks depend on that order.
     */
    private OptionItem selectedOption;
    /**
     * Starts as a default instance and is replaced by the fetched result; titleDisable and
     * contentRequire drive validateForm, and name is the fallback title on submit.
     */
    private ProductOptionGroup formState = new ProductOptionGroup();

    /**
     * Scans the groups in order and returns the first one whose option list holds the id, skipping
     * groups with no list; null when no group has it.
     */
    private OptionGroupWidget findGroupByOptionId(List<OptionGroupWidget> optionGroups, int optionId) {
        for (OptionGroupWidget group : optionGroups) {
            if (group.getOption() != null)
                for (OptionItem option : group.getOption()) {
                    if (option.getOptionId() == optionId) {
                        return group;
                    }
                }
        }
        return null;
    }

    /**
     * Stores the arguments under the keys onCreate reads back; passing -1 as categoryId gives the
     * generic form.
     */
    public static AskPriceFormFragment newInstance(int categoryId, String categoryTitle) {
        AskPriceFormFragment fragment = new AskPriceFormFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putString("categoryTitle", categoryTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ignored once the fragment is detached. Restores the label and click listener that submitForm
     * removed, so the button works again after either outcome; on failure only the first error is
     * shown, and an empty error list shows nothing.
     */
    private void onAskPriceSubmitted(ApiResponse response) {
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.ask_price_request));
        submitButton.setOnClickListener(this);
        if (response.success) {
            ViewUtils.showToast(context, getString(R.string.alert_ask_price_submit_success));
            activity.onBackPressed();
        } else {
            if (response.errors != null && response.errors.size() > 0) {
                String errString = response.errors.get(0);
                ViewUtils.showToast(context, errString);
            }
        }
    }

    /**
     * On success the result replaces formState; a null result returns after hiding the loader but
     * leaves the form hidden. Unlike submission, every error message is toasted here.
     */
    private void onCategoryLoaded(ApiResponse response) {
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (response.success) {
            formState = (ProductOptionGroup) response.result;
            if (formState == null) return;
            formContainer.setVisibility(View.VISIBLE);
            if (formState.titleDisable == true)
                formTitleContainer.setVisibility(View.GONE);
            showFormFields(formState.options);
        } else {
            if (response.errors != null && response.errors.size() > 0) {
                for (String errMsg : response.errors) {
                    ViewUtils.showToast(context, errMsg);
                }
            }
        }
    }

    /**
     * Copies the picked content into a file through MediaFileManager; a null ImageInfo means the
     * copy failed. The attachment goes to the widget whose group id matches the selected option,
     * and only widgets implementing FileOptionListener receive it, keyed by the option id;
     * otherwise it is dropped.
     */
    private void addImage(Uri uri) {
        MediaFileManager mediaFM = new MediaFileManager(getContext());
        ImageInfo imageInfo = mediaFM.saveFile(uri, false);
        if (imageInfo == null) {
            ViewUtils.showToast(getContext(), getString(R.string.errorReadImages));
            return;
        }

        OptionGroupWidget group = findGroupById(optionGroups, selectedOption.getGroupId());
        if (group == null) return;
        Attachment attachment = new Attachment(uri, imageInfo.file, imageInfo.fileName, imageInfo.mimeType);
        if (group instanceof FileOptionListener)
            ((FileOptionListener) group).onFileSelected(selectedOption.getOptionId(), attachment);
    }

    /**
     * Must run after rootView is inflated and before the form is populated, since showFormFields
     * and showNewForm write into the containers looked up here.
     */
    private void initViews() {
        submitButton = (PersianButton) rootView.findViewById(R.id.frg_ask_price_create_btn_submit);
        titleText = (PersianText) rootView.findViewById(R.id.frg_ask_price_create_txt_tile);
        contentText = (PersianText) rootView.findViewById(R.id.frg_ask_price_create_txt_content);
        optionsContainer = (LinearLayout) rootView.findViewById(R.id.frg_special_ll_container_options);
        chooserContainer = (LinearLayout) rootView.findViewById(R.id.imageChooser);
        LinearLayout openGalleryButton = (LinearLayout) rootView.findViewById(R.id.chooseFromGallery);
        LinearLayout openCameraButton = (LinearLayout) rootView.findViewById(R.id.chooseFromCamera);
        ImageView closeChooserButton = (ImageView) rootView.findViewById(R.id.closeChooser);
        chooserTitle = (PersianTextView) rootView.findViewById(R.id.imageChooserTitle);
        formContainer = (LinearLayout) rootView.findViewById(R.id.formContainer);
        formTitleContainer = (CardView) rootView.findViewById(R.id.formTitleContainer);

        submitButton.setOnClickListener(this);

        openCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openCamera and openGallery hide the chooser themselves before starting the
                // picker.
                AskPriceFormFragment.this.openCamera();
            }
        });

        openGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AskPriceFormFragment.this.openGallery();
            }
        });

        closeChooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooserContainer.setVisibility(View.GONE);
            }
        });
    }

    //عدم وجود فرم برای دریافت پاسخ(درخواست کلی)
    private void showNewForm() {
        // No form was fetched, so formState keeps its default instance; the title stays visible
        // and content becomes mandatory.
        formContainer.setVisibility(View.VISIBLE);
        formState.titleDisable = false;
        formState.contentRequire = true;

        List<ProductOption> options = new ArrayList<>();
        ProductOption option = new ProductOption();
        // Group id -1 gives this synthetic option a group of its own.
        option.setGroupId(-1);
        // group type 8 is the file attachment group
        option.setGroupType(8);
        option.setGroupName(getString(R.string.send_files_string));
        option.setOptionName(getString(R.string.files_string));
        options.add(option);

        showFormFields(options);
    }

    /**
     * Validation runs before the login check, so the login dialog only appears for a complete
     * form. If the user is logged out, the dialog's callback calls submitForm again once login
     * succeeds; without a fragment manager nothing is shown and the call just returns.
     */
    private void submitForm() {
        if (!validateForm()) return;
        if (!User.isLoggedIn(context)) {
            ResponseCallback responseCallback = new ResponseCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    if (User.isLoggedIn(context)) {
                        submitForm();
                    }
                }

                @Override
                public void onProgress(Integer progress) {
                    CallbackHelper.onProgress(this, progress);
                }

                @Override
                public void onResponse(String errorMessage) {
                }
            };

            if (getFragmentManager() != null) {
                LoginRegisterDialog loginRegisterDialog = new LoginRegisterDialog();
                loginRegisterDialog.setResultListener(responseCallback);
                loginRegisterDialog.show(getFragmentManager(), "dialog_login");
            }

            return;
        }

        // Files are merged by key into one map, so a later group with the same key replaces an
        // earlier entry. The map is cleared first, so only files attached now are sent.
        attachedFiles.clear();
        for (OptionGroupWidget group : optionGroups) {
            if (group instanceof FileOptionListener) {
                FileOptionListener fileOptionGroup = (FileOptionListener) group;
                attachedFiles.putAll(fileOptionGroup.getFiles());
            }
        }
        // An empty title falls back to the form name; validateForm only lets an empty title
        // through when titleDisable is set.
        String title = titleText.getText() != null && !titleText.getText().toString().equals("") ? titleText.getText().toString() : formState.name;
        String content = contentText.getText() != null ? contentText.getText().toString() : "";

        // Widget contents are joined in group order, then a break and rule, then the typed text;
        // widgets returning "A" and "B" with text "hi" give "AB<br><hr>hi".
        StringBuilder contentStringBuilder = new StringBuilder();
        for (OptionGroupWidget group : optionGroups) {
            contentStringBuilder.append(group.getContent());
        }

        contentStringBuilder.append("<br><hr>").append(content);
        content = contentStringBuilder.toString();

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onAskPriceSubmitted(response);
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        AskPriceItem.submitAsk(title, content, categoryTitle, attachedFiles, context, responseCallback);
        // With the listener removed, taps do nothing until onAskPriceSubmitted restores it, so a
        // request in flight cannot be sent twice from this button.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
        ViewUtils.showView(rootView, R.id.component_loader_container);
    }

    /**
     * Checks the title, then every widget, then the content, stopping at the first failure; widget
     * failures show no toast here, so any message comes from the widget's own isValid.
     */
    private boolean validateForm() {
        String title = titleText.getText() != null ? titleText.getText().toString() : "";
        String content = contentText.getText() != null ? contentText.getText().toString() : "";

        // Only a truly empty title fails; whitespace-only text passes.
        if (title.equalsIgnoreCase("") && !formState.titleDisable) {
            ViewUtils.showToast(context, getString(R.string.error_no_title));
            return false;
        }

        for (OptionGroupWidget group : optionGroups) {
            if (!group.isValid()) return false;
        }

        if (content.equalsIgnoreCase("") && formState.contentRequire) {
            ViewUtils.showToast(context, getString(R.string.error_no_content));
            return false;
        }

        return true;
    }

    /**
     * An empty list returns early, leaving earlier groups and views untouched. Otherwise each
     * option is merged into its group and the widgets are appended to the container without
     * clearing it first.
     */
    private void showFormFields(List<ProductOption> options) {
        if (options.size() == 0) {
            return;
        }

        optionGroups = new ArrayList<>();
        for (ProductOption option : options) {
            addToGroups(optionGroups, option.getGroupId(), option);
        }

        for (OptionGroupWidget group : optionGroups) {
            optionsContainer.addView(group.getView());
        }
    }

    /**
     * The callback is registered with the activity before the camera starts, so the captured image
     * comes back through it as a Uri in the result.
     */
    private void openCamera() {
        chooserContainer.setVisibility(View.GONE);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    Uri imageUri = (Uri) response.result;
                    addImage(imageUri);
                }
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        activity.setImageCallback(responseCallback);
        activity.startCamera();
    }

    /**
     * The gallery result is an Intent: a multi-select returns items in ClipData, each added in
     * turn, while a single pick arrives as its data Uri.
     */
    private void openGallery() {
        chooserContainer.setVisibility(View.GONE);

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    Uri imageUri = null;
                    Intent intent = (Intent) response.result;
                    if (intent.getClipData() != null) {
                        int count = intent.getClipData().getItemCount();
                        for (int i = 0; i < count; i++) {
                            imageUri = intent.getClipData().getItemAt(i).getUri();
                            addImage(imageUri);
                        }
                    } else if (intent.getData() != null) {
                        addImage(intent.getData());
                    }
                }
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        // Registered before either picker starts, so whichever one runs reports back through this
        // callback.
        activity.setImageCallback(responseCallback);

        // group type 6 picks images, 8 picks files
        if (selectedOption.getPosition() == 6)
            activity.startMultiGallery();
        else if (selectedOption.getPosition() == 8)
            activity.startGallery();
    }

    /**
     * An option whose group id already has a widget joins it; otherwise the factory builds a
     * widget from the option's position value, and a null widget means the option is dropped. A
     * new widget takes its group info from the first option that created it.
     */
    private void addToGroups(List<OptionGroupWidget> groups, int groupId, ProductOption option) {
        OptionGroupWidget optionFile = null;
        for (OptionGroupWidget group : groups) {
            if (group.getGroupId() == groupId) {
                group.addOption(option);
                return;
            }
        }
        optionFile = OptionGroupFactory.create(option.getPosition(), this);
        if (optionFile == null) return;
        optionFile.addOption(option);
        optionFile.setGroupInfo(option);
        groups.add(optionFile);
    }

    /**
     * Shows the loader here; onCategoryLoaded hides it whatever the outcome.
     */
    private void loadCategoryForm() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onCategoryLoaded(response);
            }

            @Override
            public void onProgress(Integer progress) {
                CallbackHelper.onProgress(this, progress);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };

        ViewUtils.showView(rootView, R.id.component_loader_container);
        // The response reaches onCategoryLoaded through the callback above.
        ProductOptionGroup.fetchByCategory(categoryId, getContext(), responseCallback);
    }

    /**
     * Returns the first widget with a matching group id, or null.
     */
    private OptionGroupWidget findGroupById(List<OptionGroupWidget> groups, int groupId) {
        for (OptionGroupWidget group : groups)
            if (group.getGroupId() == groupId) {
                return group;
            }
        return null;
    }

    @Override
    public void onValueChanged(int groupId, int index) {

    }

    /**
     * Finds the widget holding this option id and tells it to remove that item; ids not found in
     * any group are ignored.
     */
    @Override
    public void onFieldChanged(int optionId, String optionName, String label) {
        OptionGroupWidget optionGroup = findGroupByOptionId(optionGroups, optionId);
        if (optionGroup != null) {
            ((FileOptionListener) optionGroup).onItemRemoved(optionId, optionName);
        }
    }

    /**
     * Reads the values stored by newInstance; they must be set before onCreateView, which uses
     * both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getInt("categoryId");
            categoryTitle = getArguments().getString("categoryTitle");
        }
    }

    @Override
    public void onStateChanged(int index, boolean isIndexed, Object mediaList) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_create, container, false);
        // The toolbar shows the ask-price label, a space, then the category title.
        activity.setToolbarTitle(String.format("%s %s", getString(R.string.ask_price), categoryTitle));

        initViews();
        // Both branches need the views from initViews, which is why it runs first.
        if (categoryId != -1) {
            loadCategoryForm();
        } else {
            showNewForm();
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only the submit button routes here; the chooser buttons use their own listeners from
        // initViews.
        switch (v.getId()) {
            case R.id.frg_ask_price_create_btn_submit:
                submitForm();
                break;
        }
    }

    /**
     * Stores the option for the chooser callbacks and shows the chooser; its title is the prompt,
     * " : ", then the option's description, or nothing after the separator when the option is
     * null.
     */
    @Override
    public void onOptionChanged(OptionItem option) {
        selectedOption = option;
        chooserContainer.setVisibility(View.VISIBLE);
        String chooserTitleString = String.format("%s : %s", getString(R.string.choose_file_for), (option != null ? option.getDescription() : ""));
        chooserTitle.setText(chooserTitleString);
    }

}
