/*
 * Builds a product order screen at run time and keeps it in step with the server. Once the product
 * for productId is fetched, it creates size, count, edition, option, file and gallery inputs,
 * shows a live price, uploads the files the user picks and submits the order to the cart. Inputs
 * created in code get fixed integer view ids, and getDimensions, updatePrice, requestPrice,
 * validateOrder and submitOrder each find them again with findViewById instead of holding
 * references. Pickers run in the hosting activity and report back through ResponseCallback
 * objects, while pendingImageViewId records which file row a returned file belongs to.
 * setProductId has to be called before onCreateView, which starts the fetch right away.
 */
package app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianCheckbox;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.talsatra.app.talsatra.core.component.OptionGroup.FileOptionListener;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupFactory;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupHost;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionGroupWidget;
import com.talsatra.app.talsatra.core.component.OptionGroup.OptionItem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.R;

import app.adapter.CategoryBreadCrumbAdapter;
import app.adapter.ImageGalleryAdapter;
import app.adapter.SpinnerItemAdapter;
import app.dialog.CartAddDialog;
import app.dialog.ImageFullScreenDialog;
import app.dialog.LoginRegisterDialog;
import app.dialog.OrderGalleryDialog;
import app.main.MainActivity;
import app.model.ApiResponse;
import app.model.Attachment;
import app.model.Category2;
import app.model.Company;
import app.model.CountPrice;
import app.model.GalleryCategory;
import app.model.Order;
import app.model.OptionGroup;
import app.model.Product;
import app.model.ProductCount;
import app.model.ProductDimension;
import app.model.ProductFileOption;
import app.model.SpinnerItem;
import app.model.UploadedFile;
import app.model.User;
import app.network.MediaFileManager;

import app.util2.IdParser;
import app.util2.ViewUtils;
import app.callback.ImageInfo;
import app.callback.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the submit button's click listener and as the cart dialog's listener through onAccept
 * and onCancel. It is also a Validatable whose isValid closes the image chooser, and the host that
 * option group widgets report to through onValueChanged, onStateChanged, onOptionChanged and
 * onFieldChanged.
 */
public class ProductOrderFragment extends BaseMainFragment implements View.OnClickListener, CartAddDialog.CartAddListener, Validatable, OptionGroupHost {
    /**
     * Ids given to views built in code so that other methods can find them again with
     * findViewById. File and gallery rows use their own option ids as view ids in the same root
     * view, so an option id equal to one of these values would make a lookup return the wrong
     * view.
     */
    private final int SIZE_SPINNER_ID = 1;
    private final int WIDTH_INPUT_ID = 2;
    private final int HEIGHT_INPUT_ID = 3;
    private final int COUNT_INPUT_ID = 6;
    private final int DESCRIPTION_VIEW_ID = 22;
    private final int STANDARD_SIZE_VIEW_ID = 12;
    private final int COUNT_SPINNER_ID = 8;
    /**
     * Id of the extra size entry that lets the user type width and length. While it is selected,
     * getDimensions reads the typed inputs instead of a preset size.
     */
    private final int NO_SELECTION = -1;
    private final int MAX_PRICE_LIMIT = 1000000;
    /**
     * Sizes for views built in code. bindViews resets them to these defaults and then converts the
     * card, small margin, border and stroke values from dp to pixels. Text sizes go to setTextSize
     * as they are, and the paddings and margin are used as plain pixel values.
     */
    private int textSizeLarge = 13;
    private int textSizeLabel = 15;
    private int margin = 5;
    private int topMarginSmall = 6;
    private int bottomMarginSmall = 8;
    private int borderWidth = 1;
    private int cardRadius = 5;
    private int cardElevation = 3;
    private int cardPadding = 10;
    private int strokeWidth = 2;
    private boolean useCompatPadding = true;
    private int padding = 7;
    private int smallPadding = 3;
    /**
     * View id of the file option row whose picker is open, set when that row is tapped.
     * uploadSingleFile attaches the returned file to this row and then sets the value back to 0,
     * which means no row is waiting.
     */
    int pendingImageViewId = 0;
    /**
     * View id of an option row waiting for a file. uploadSingleFile takes this branch only when
     * pendingImageViewId is 0 and this value is positive.
     */
    int pendingOptionViewId = 0;
    /**
     * Id of the gallery category whose dialog was opened last, set from that row's click handler.
     */
    private int pendingGalleryViewId = 0;
    /**
     * Starts true, so products of companies without a rules checkbox pass validation.
     * setupRuleAgreement sets it to false and lets the checkbox drive it, and validateOrder
     * refuses the order while it is false.
     */
    private boolean termsAccepted = true;
    /**
     * Adapters of pending gallery uploads, keyed by view id.
     */
    private SparseArray<ImageGalleryAdapter> pendingUploads = new SparseArray<>();
    /**
     * True when at least one file option of the product has fileMatching set; computed in
     * bindProduct.
     */
    private boolean hasRequiredOptions = true;
    /**
     * Uri picked for each file row, keyed by the row's view id. The map is created only in
     * buildFileOptions, when the product has file options.
     */
    private Map<Integer, Uri> selectedFiles;
    /**
     * Count the server reported for each uploaded file, keyed by file row id. updateFileCount sums
     * these into the count input. Only positive counts are stored, and an entry is removed when
     * its file is deleted or its upload fails.
     */
    HashMap<Integer, Integer> fileCounts = new HashMap<>();
    private Company settings;
    /**
     * Set when the user accepts the cart dialog, so a cancel callback that follows does not reopen
     * this product.
     */
    private boolean isPaused;
    private int productId;
    private CardView titleCard;
    private PersianTextView titleLabel;
    private PersianTextView nameText;
    private PersianText titleText;
    private PersianText descriptionText;
    private PersianTextView priceText;
    private PersianTextView depositPriceText;
    private PersianButton submitButton;
    private PersianButton templateFileButton;
    private PersianTextView sizeLabel;
    private WebView descriptionWebView;
    private LinearLayout mainContainer;
    private LinearLayout sizeContainer;
    private RelativeLayout countContainer;
    private LinearLayout optionsContainer;
    private LinearLayout filesContainer;
    private LinearLayout galleriesContainer;
    private CardView sizeCard;
    /**
     * Product returned by the fetch. It stays null until onProductLoaded stores it, and the
     * building, pricing and validation methods read their settings from it.
     */
    Product orderData;
    private PersianButton extraDescriptionButton;
    private RecyclerView breadCrumbList;
    private LinearLayout webViewHolder;
    private LinearLayout imageChooser;
    private LinearLayout chooseFromGalleryLayout, chooseFromCameraLayout;
    private ImageView closeChooserButton;
    private PersianTextView imageChooserTitle, ruleText;
    private RelativeLayout ruleHolder;
    private PersianCheckbox ruleCheckBox;
    private LinearLayout editionHolder;
    private PersianText editionText;
    /**
     * Widgets built from orderData.options in populateOptionGroups; stays null for a product
     * without options.
     */
    private ArrayList<OptionGroupWidget> optionGroups;
    /**
     * Option whose file picker was opened last through onOptionChanged. uploadOptionFile reads its
     * group and option ids when the picked file comes back.
     */
    private OptionItem currentOption;
    /**
     * When true, the gallery entry of the image chooser opens the multi-select picker instead of
     * the single-file one.
     */
    private boolean allowMultipleGalleryPick;

    /**
     * Only the static layout is bound here. The product-specific inputs are added later by
     * bindProduct, when the fetch started by loadProduct returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(
                R.layout.frg_product_order, container, false);
        activity.setToolbarTitle(getString(R.string.page_title_product_order));
        bindViews();
        loadProduct();
        return rootView;
    }

    /**
     * Must be called before the view is created. onCreateView fetches the product with this id at
     * once, and onCancel reopens the screen with it.
     */
    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * Only the submit button is registered with this listener, in bindProduct and again in
     * onOrderSubmitted.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.frg_product_order_btn_submit) {
            submitOrder();
        }
    }

    /**
     * Submits the order in up to two passes. After validateOrder passes, a logged-out user gets
     * the login dialog. After a successful login, requestPrice asks the server for the price, and
     * onPriceResult calls this method again when that price equals the local one. The second pass
     * takes the logged-in path, which reads the inputs and sends Order.submitProduct.
     */
    private void submitOrder() {
        // All checks run before anything is sent, so the user sees every basic error first.
        if (!validateOrder())
            return;

        if (!User.isLoggedIn(context)) {
            // The login result continues the flow only when the user is logged in afterwards;
            // closing the dialog leaves the form as it was.
            ResponseCallback loginResult = new ResponseCallback() {
                @Override
                public void onResult(ApiResponse result) {
                    if (User.isLoggedIn(context)) {
                        requestPrice();
                    }
                }

                @Override
                public void onResponse(String text) {

                }
            };
            LoginRegisterDialog dialog = new LoginRegisterDialog();
            dialog.setResultListener(loginResult);
            dialog.show(getFragmentManager(), "dialog_login");
            return;
        }

        ResponseCallback orderCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onOrderSubmitted(result);
            }

            @Override
            public void onResponse(String text) {
            }
        };
        // The loader stays visible until onOrderSubmitted hides it.
        ViewUtils.showView(rootView, R.id.component_loader_container);
        String description;
        String title = titleText.getText().toString();
        description = descriptionText.getText().toString();
        double[] dimension = getDimensions();
        double width = dimension[0];
        double length = dimension[1];
        // The count is read the same way in validateOrder and requestPrice. Types 0 and 1 read the
        // typed number, with empty text read as 0. Any other type reads the spinner, whose item id
        // is the CountPrice id built in buildCountField, not the count shown as its label.
        int count;
        if (orderData.counts == null || orderData.counts.size() == 0)
            return;
        else {
            if (orderData.counts.get(0).countType == 0) {
                String textCount = ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).getText().toString();
                if (textCount.equalsIgnoreCase(""))
                    count = 0;
                else
                    count = Integer.parseInt(textCount);
            } else if (orderData.counts.get(0).countType == 1) {
                String textCount = ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).getText().toString();
                if (textCount.equalsIgnoreCase(""))
                    count = 0;
                else
                    count = Integer.parseInt(textCount);
            } else {
                count = ((SpinnerItem) ((Spinner) rootView.findViewById(COUNT_SPINNER_ID)).getSelectedItem()).id;
            }
        }
        // Sends the product with the title and description, the titleDisable flag, the count and
        // the size; the reply goes to onOrderSubmitted.
        Order.submitProduct(orderData, title, description, orderData.titleDisable, count, width, length, context, orderCallback);
        // The listener is removed so that repeated taps cannot send the order twice;
        // onOrderSubmitted puts it back.
        submitButton.setText(getString(R.string.in_sending));
        submitButton.setOnClickListener(null);
    }

    /**
     * Shows the show-more button 400 ms later. The isAdded check covers a fragment detached during
     * the delay, and the null check covers a button that was never bound.
     */
    private void showExtraDescriptionDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (extraDescriptionButton != null && isAdded())
                    extraDescriptionButton.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    /**
     * Returns true only when the image chooser panel was open, and closes it. In every other state
     * it returns false and changes nothing.
     */
    @Override
    public boolean isValid() {
        if (imageChooser.getVisibility() == View.VISIBLE) {
            imageChooser.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Checks the form in two stages once a count definition exists. The terms, title, width,
     * length and count checks all run and each shows its own toast, so width 0 together with count
     * 0 gives two messages and then false. Only when they all pass do the file, option, option
     * widget and gallery checks run, each stopping at the first failure.
     */
    private boolean validateOrder() {
        boolean valid = true;
        if (!termsAccepted) {
            valid = false;
            ViewUtils.showToast(context, "تایید قوانین و مقررات الزامی است");
        }
        String title = titleText.getText().toString();

        double[] dimension = getDimensions();
        double width = dimension[0];
        double length = dimension[1];

        int count;
        // A product with no count definition can never be ordered.
        if (orderData.counts == null || orderData.counts.size() == 0)
            return false;
        else {
            if (orderData.counts.get(0).countType == 0) {
                String textCount = ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).getText().toString();
                if (textCount.equalsIgnoreCase(""))
                    count = 0;
                else
                    count = Integer.parseInt(textCount);
            } else if (orderData.counts.get(0).countType == 1) {
                String textCount = ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).getText().toString();
                if (textCount.equalsIgnoreCase(""))
                    count = 0;
                else
                    count = Integer.parseInt(textCount);
            } else {
                count = ((SpinnerItem) ((Spinner) rootView.findViewById(COUNT_SPINNER_ID)).getSelectedItem()).id;
            }
        }

        // A title is required only when the product does not disable it.
        if (!orderData.titleDisable && (title == null || title.equalsIgnoreCase(""))) {
            valid = false;
            ViewUtils.showToast(context, getString(R.string.error_no_title));
        }

        if (width == 0) {
            valid = false;
            ViewUtils.showToast(context, getString(R.string.error_no_width));
        }

        if (length == 0) {
            valid = false;
            ViewUtils.showToast(context, getString(R.string.error_no_height));
        }

        if (count == 0) {
            valid = false;
            ViewUtils.showToast(context, getString(R.string.error_no_count));
        }

        if (!valid)
            return valid;

        // Files are checked before options and galleries, so a missing required file is reported
        // first.
        valid = orderData.validateFiles(context);
        if (!valid)
            return valid;

        valid = orderData.validateOptions(context);
        if (!valid)
            return valid;

        // optionGroups is null when the product has no options, which skips the widget checks.
        if (optionGroups != null)
            for (int i = 0; i < optionGroups.size(); i++) {
                if (!optionGroups.get(i).isValid())
                    return false;
            }

        return orderData.validateGalleries(context);
    }

    /**
     * Replaces the option views with one widget per group. An empty list returns before clearing,
     * leaving the current views in place. OptionGroupFactory picks the widget from the group type,
     * with this fragment as host, and a type it returns null for is left out. The first option of
     * each group also supplies the group information. Widgets are added to the container only
     * after all are built, in list order.
     */
    private void populateOptionGroups(List<OptionGroup> list) {
        if (list.size() == 0)
            return;
        optionsContainer.removeAllViews();
        optionGroups = new ArrayList<>();
        OptionGroupWidget widget;
        for (OptionGroup optionGroup : list) {
            widget = OptionGroupFactory.create(optionGroup.type, this);
            if (widget != null) {
                for (int i = 0; i < optionGroup.options.size(); i++) {
                    widget.addOption(optionGroup.options.get(i));
                    if (i == 0)
                        widget.setGroupInfo(optionGroup.options.get(i));
                }
                optionGroups.add(widget);
            }
        }

        for (OptionGroupWidget view: optionGroups){
            optionsContainer.addView(view.getView());
        }
    }

    /**
     * Asks the server for the price of the current selection before a submit that follows a login;
     * onPriceResult compares the reply with the local price. Empty count text counts as 0 here,
     * while updatePrice treats it as 1.
     */
    private void requestPrice() {
        ResponseCallback priceCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onPriceResult(result);
            }

            @Override
            public void onResponse(String text) {
            }
        };
        double[] dimension = getDimensions();
        double width = dimension[0];
        double length = dimension[1];
        int count;
        if (orderData.counts == null || orderData.counts.size() == 0)
            return;
        else {
            if (orderData.counts.get(0).countType == 0) {
                String textCount = ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).getText().toString();
                if (textCount.equalsIgnoreCase(""))
                    count = 0;
                else
                    count = Integer.parseInt(textCount);
            } else if (orderData.counts.get(0).countType == 1) {
                String textCount = ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).getText().toString();
                if (textCount.equalsIgnoreCase(""))
                    count = 0;
                else
                    count = Integer.parseInt(textCount);
            } else {
                count = ((SpinnerItem) ((Spinner) rootView.findViewById(COUNT_SPINNER_ID)).getSelectedItem()).id;
            }
        }

        // The loader is shown once the request has started and is hidden in onPriceResult.
        Order.submitProductOptions(orderData, count, width, length, context, priceCallback);
        ViewUtils.showView(rootView, R.id.component_loader_container);
    }

    /**
     * Continues the submit only when the server's price equals the value updatePrice computes now,
     * compared as doubles without rounding. For example, 150000.0 against 150000.0 submits, while
     * 150000.0 against 150000.5 stops with no message. A failed reply shows each server error as a
     * toast.
     */
    private void onPriceResult(ApiResponse result) {
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (result.success) {
            double price = (double) result.result;
            if (price == updatePrice()) {
                submitOrder();
            }
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors)
                    ViewUtils.showToast(context, error);
            }
        }
    }

    /**
     * Adds a label, a card and a clickable row for each gallery category, and required categories
     * get the required suffix. Tapping a row records pendingGalleryViewId and opens the gallery
     * dialog. With no categories the container is hidden.
     */
    private void buildGalleryOptions() {
        if (orderData.galleries == null || orderData.galleries.size() == 0) {
            galleriesContainer.setVisibility(View.GONE);
            return;
        }
        galleriesContainer.setVisibility(View.VISIBLE);

        int fileHeight = (int) ViewUtils.dpToPx(context, 150);
        for (final GalleryCategory file : orderData.galleries) {
            TextView titleText = new PersianTextView(context);
            titleText.setText(file.require ? String.format("%s %s", file.name, getString(R.string.require)) : String.format("%s", file.name));
            titleText.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.gray_text) : context.getResources().getColor(R.color.gray_text));
            titleText.setTextSize(textSizeLabel);
            titleText.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            galleriesContainer.addView(titleText);

            CardView fileCard = new CardView(context);
            fileCard.setContentPadding(cardPadding, cardPadding, cardPadding, cardPadding);
            fileCard.setRadius(cardRadius);
            fileCard.setUseCompatPadding(useCompatPadding);
            fileCard.setCardElevation(cardElevation);
            galleriesContainer.addView(fileCard, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams fileCardParams = (LinearLayout.LayoutParams) fileCard.getLayoutParams();
            fileCardParams.topMargin = topMarginSmall;
            fileCardParams.bottomMargin = bottomMarginSmall;
            galleriesContainer.setLayoutParams(fileCardParams);

            LinearLayout fileCardContainer = new LinearLayout(context);
            fileCardContainer.setOrientation(LinearLayout.VERTICAL);
            fileCard.addView(fileCardContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            final RelativeLayout fileContainer = new RelativeLayout(context);
            // The row takes the category id as its view id, so showGalleryDialog can find it and
            // place the selected marker beside it.
            fileContainer.setId(file.id);
            fileContainer.setPadding(padding, padding, padding, padding);
            fileContainer.setBackgroundResource(R.drawable.file_option_background);
            final TextView fileText = new PersianTextView(context);
            fileText.setTextSize(textSizeLarge);
            fileText.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
            fileText.setPadding(padding, padding, padding, padding);
            fileText.setText(file.require ? String.format("%s %s", file.name, getString(R.string.require)) : String.format("%s", file.name));
            fileContainer.addView(fileText);
            RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) fileText.getLayoutParams();
            // RelativeLayout rules given -1 are switched on, since RelativeLayout.TRUE is -1. The
            // label sits on the right and the upload icon on the left.
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            fileText.setLayoutParams(tvParams);
            fileCardContainer.addView(fileContainer);
            LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) fileContainer.getLayoutParams();
            lpParams.leftMargin = margin;
            lpParams.bottomMargin = margin;
            lpParams.topMargin = margin;
            lpParams.rightMargin = margin;
            fileContainer.setLayoutParams(lpParams);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_upload_white);
            imageView.setPadding(padding, padding, padding, padding);
            fileContainer.addView(imageView);
            RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            ivParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            imageView.setLayoutParams(ivParams);

            fileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingGalleryViewId = file.id;
                    showGalleryDialog(file);
                }
            });

        }
    }

    /**
     * Opens the gallery picker for one category. When it reports back, the matching category in
     * orderData.galleries is looked up by id and any earlier selected marker for it is removed. A
     * new marker with a check icon is then added under its row when the category now has selected
     * images. The loop stops after the first category with the same id.
     */
    private void showGalleryDialog(final GalleryCategory file) {
        ResponseCallback result = new ResponseCallback() {
            @Override
            public void onResult(final ApiResponse response) {
                for (GalleryCategory mFile : orderData.galleries) {
                    if (mFile.id != file.id) {
                        continue;
                    }
                    // Markers are tagged with the category id and a suffix, for example
                    // 14_state_container_gallery for id 14. This lets the old marker be found and
                    // removed, so each category shows at most one.
                    RelativeLayout container = rootView.findViewWithTag(String.valueOf(mFile.id) + "_state_container_gallery");
                    if (container != null) {
                        ViewGroup parant = (ViewGroup) container.getParent();
                        parant.removeView(container);
                    }
                    // An empty selection leaves the category without a marker, since the old one
                    // was already removed.
                    if (mFile.galleries == null || mFile.galleries.size() <= 0)
                        continue;
                    View child = rootView.findViewById(mFile.id);
                    if (child != null) {
                        LinearLayout container1 = (LinearLayout) child.getParent();
                        final RelativeLayout myContainer = new RelativeLayout(context);
                        myContainer.setTag(String.valueOf(mFile.id) + "_state_container_gallery");
                        myContainer.setPadding(padding, padding, padding, padding);
                        myContainer.setBackgroundResource(R.drawable.background_gray_dark);
                        final TextView text = new PersianTextView(context);
                        text.setTextSize(textSizeLarge);
                        text.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
                        text.setPadding(padding, padding, padding, padding);
                        text.setText(getString(R.string.selected_uploaded));
                        myContainer.addView(text);
                        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
                        tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                        text.setLayoutParams(tvParams);
                        container1.addView(myContainer);
                        LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) myContainer.getLayoutParams();
                        lpParams.leftMargin = margin;
                        lpParams.bottomMargin = margin;
                        lpParams.topMargin = margin;
                        lpParams.rightMargin = margin;
                        myContainer.setLayoutParams(lpParams);
                        ImageView check = new ImageView(context);
                        check.setImageResource(R.drawable.ic_check_white);
                        check.setPadding(padding, padding, padding, padding);
                        myContainer.addView(check);
                        RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) check.getLayoutParams();
                        ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                        ivParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                        check.setLayoutParams(ivParams);

                        // The marker opens the first selected image full screen, built from that
                        // image's path. It is clickable only when the category passed in has at
                        // least one selected image.
                        if (file.galleries != null && file.galleries.size() > 0)
                            myContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String url = "https://client.example/" + file.galleries.get(0).path;
                                    ImageFullScreenDialog dialog = new ImageFullScreenDialog();
                                    dialog.setImageUrl(url);
                                    dialog.show(activity.getSupportFragmentManager(),
                                            "dialog_image_full_screen");
                                }
                            });
                    }
                    break;
                }
            }

            @Override
            public void onResponse(String text) {

            }
        };

        OrderGalleryDialog dialog = new OrderGalleryDialog();
        dialog.setResultListener(result);
        dialog.setFragmentManager(getFragmentManager());
        dialog.setSelectedItem(file);
        dialog.show(getFragmentManager(), "dialog_gallery_order");
    }

    /**
     * Builds one card per file option, in the same way as buildGalleryOptions, but the row shows
     * the accepted formats. Tapping it stores the option id in pendingImageViewId and opens the
     * image chooser, whose result goes to uploadSingleFile. selectedFiles is created here, so it
     * exists only for products with file options.
     */
    private void buildFileOptions() {
        if (orderData.files == null || orderData.files.size() == 0) {
            filesContainer.setVisibility(View.GONE);
            return;
        }
        selectedFiles = new HashMap<>();
        filesContainer.setVisibility(View.VISIBLE);

        for (final ProductFileOption file : orderData.files) {
            TextView titleText = new PersianTextView(context);
            // The option name is set as HTML, so markup in it is rendered.
            ViewUtils.setHtmlText(titleText, file.required ? String.format("%s %s", file.name, getString(R.string.require)) : String.format("%s", file.name), getContext());
            titleText.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.gray_text) : context.getResources().getColor(R.color.gray_text));
            titleText.setTextSize(textSizeLabel);
            titleText.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            filesContainer.addView(titleText);

            CardView fileCard = new CardView(context);
            fileCard.setContentPadding(cardPadding, cardPadding, cardPadding, cardPadding);
            fileCard.setRadius(cardRadius);
            fileCard.setUseCompatPadding(useCompatPadding);
            fileCard.setCardElevation(cardElevation);
            filesContainer.addView(fileCard, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            LinearLayout.LayoutParams fileCardParams = (LinearLayout.LayoutParams) fileCard.getLayoutParams();
            fileCardParams.topMargin = topMarginSmall;
            fileCardParams.bottomMargin = bottomMarginSmall;
            filesContainer.setLayoutParams(fileCardParams);

            LinearLayout fileCardContainer = new LinearLayout(context);
            fileCardContainer.setOrientation(LinearLayout.VERTICAL);
            fileCard.addView(fileCardContainer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            final RelativeLayout fileContainer = new RelativeLayout(context);
            // The option id becomes the row's view id. uploadSingleFile and UploadCallback find
            // the row, and the container holding it, by this id.
            fileContainer.setId(file.id);
            fileContainer.setPadding(padding, padding, padding, padding);
            fileContainer.setBackgroundResource(R.drawable.file_option_background);
            final TextView fileText = new PersianTextView(context);
            fileText.setTextSize(textSizeLarge);
            fileText.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
            fileText.setPadding(padding, padding, padding, padding);
            fileText.setText(file.getFormatsText(context));
            fileContainer.addView(fileText);
            RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) fileText.getLayoutParams();
            tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            fileText.setLayoutParams(tvParams);
            fileCardContainer.addView(fileContainer);
            LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) fileContainer.getLayoutParams();
            lpParams.leftMargin = margin;
            lpParams.bottomMargin = margin;
            lpParams.topMargin = margin;
            lpParams.rightMargin = margin;
            fileContainer.setLayoutParams(lpParams);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_upload_white);
            imageView.setPadding(padding, padding, padding, padding);
            fileContainer.addView(imageView);
            RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            ivParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            imageView.setLayoutParams(ivParams);

            fileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingImageViewId = file.id;
                    showFileChooser(file.name);
                }
            });
        }

    }

    /**
     * Builds the count control only when the product has exactly one count definition. Types 0 and
     * 1 add a number input and type 2 adds a spinner of fixed counts. Each is placed to the right
     * of the optional unit label and reprices on every change.
     */
    private void buildCountField() {
        if (orderData.counts == null)
            return;
        if (orderData.counts.size() != 1)
            return;

        ProductCount count = orderData.counts.get(0);
        // Full width by default. With a unit, the label and the input share the row, each taking
        // half the measured container width minus two margins; for example, 600 px and margin 5
        // give 600 / 2 - 10 = 290 px.
        int halfItemWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        if (orderData.unit != null && !orderData.unit.equalsIgnoreCase("")) {
            halfItemWidth = countContainer.getMeasuredWidth() / 2 - (margin * 2);
            PersianTextView measureUnitText = new PersianTextView(context);
            measureUnitText.setHint(orderData.unit);
            // The inputs below are positioned relative to this id, so the label is added before
            // them.
            measureUnitText.setId(DESCRIPTION_VIEW_ID);
            measureUnitText.setTextSize(textSizeLarge - 4);
            measureUnitText.setPadding(padding, padding, padding, padding);
            measureUnitText.setGravity(Gravity.CENTER);
            countContainer.addView(measureUnitText, halfItemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) measureUnitText.getLayoutParams();
            lpParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            lpParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            lpParams.rightMargin = margin;
            lpParams.topMargin = margin;
            lpParams.leftMargin = margin;
            lpParams.bottomMargin = margin;
            measureUnitText.setLayoutParams(lpParams);
        }

        if (count.countType == 0) {
            PersianText countInput = new PersianText(context);
            halfItemWidth = countContainer.getMeasuredWidth() / 2 - (margin * 2);
            countInput.setId(COUNT_INPUT_ID);
            countInput.setHint(this.getString(R.string.count));
            countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Nine digits at most, so the count always fits an int.
            countInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            countInput.setTextSize(textSizeLarge);
            countInput.setGravity(Gravity.RIGHT);
            countInput.setPadding(padding, padding, padding, padding);
            countInput.setBackgroundResource(R.drawable.background_border_gray);
            countContainer.addView(countInput, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) countInput.getLayoutParams();
            lpParams.rightMargin = margin;
            lpParams.topMargin = margin;
            lpParams.leftMargin = margin;
            lpParams.bottomMargin = margin;
            lpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            lpParams.addRule(RelativeLayout.RIGHT_OF, DESCRIPTION_VIEW_ID);
            lpParams.addRule(RelativeLayout.END_OF, DESCRIPTION_VIEW_ID);
            countInput.setLayoutParams(lpParams);
            // Reprices on every keystroke; updatePrice reads the text back through COUNT_INPUT_ID.
            countInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updatePrice();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        if (count.countType == 1) {
            PersianText countInput = new PersianText(context);
            countInput.setId(COUNT_INPUT_ID);
            countInput.setHint(this.getString(R.string.count));
            countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Nine digits at most, so the count always fits an int.
            countInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            countInput.setTextSize(textSizeLarge);
            countInput.setPadding(padding, padding, padding, padding);
            countInput.setBackgroundResource(R.drawable.background_border_gray);
            countContainer.addView(countInput, halfItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) countInput.getLayoutParams();
            lpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            lpParams.addRule(RelativeLayout.RIGHT_OF, DESCRIPTION_VIEW_ID);
            lpParams.addRule(RelativeLayout.END_OF, DESCRIPTION_VIEW_ID);

            lpParams.rightMargin = margin;
            lpParams.topMargin = margin;
            lpParams.leftMargin = margin;
            lpParams.bottomMargin = margin;
            countInput.setLayoutParams(lpParams);
            countInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updatePrice();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Each spinner item shows the count as its label and keeps the CountPrice id as its id,
        // and the id is what updatePrice, validateOrder and submitOrder read. For example, a row
        // with id 31 and count 500 shows 500 but yields 31.
        if (count.countType == 2) {
            List<SpinnerItem> countList = new ArrayList<>();
            for (CountPrice price : count.prices) {
                SpinnerItem spinnerItem = new SpinnerItem();
                spinnerItem.id = price.id;
                spinnerItem.value = String.valueOf(spinnerItem.id);
                spinnerItem.label = String.valueOf(price.count);
                countList.add(spinnerItem);
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, countList);
            Spinner countSelect = new Spinner(context);
            countSelect.setId(COUNT_SPINNER_ID);
            countSelect.setAdapter(adapter);
            countSelect.setPadding(padding, padding, padding, padding);
            countContainer.addView(countSelect, halfItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            countSelect.setBackgroundResource(R.drawable.btn_border_round_gray);

            RelativeLayout.LayoutParams lpParams = (RelativeLayout.LayoutParams) countSelect.getLayoutParams();
            lpParams.rightMargin = margin;
            lpParams.topMargin = margin;
            lpParams.leftMargin = margin;
            lpParams.bottomMargin = margin;
            lpParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            lpParams.addRule(RelativeLayout.RIGHT_OF, DESCRIPTION_VIEW_ID);
            lpParams.addRule(RelativeLayout.END_OF, DESCRIPTION_VIEW_ID);
            countSelect.setLayoutParams(lpParams);

            countSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updatePrice();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Shows the edition input only for products with editions and reprices after each edit.
     * Otherwise the input stays hidden and updatePrice ignores it.
     */
    private void bindEditionField() {
        if (orderData.edition) {
            editionHolder.setVisibility(View.VISIBLE);
            editionText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    updatePrice();
                }
            });
        } else {
            editionHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the options section for a product without options; otherwise builds one widget per
     * option group.
     */
    private void buildOptionGroups() {
        if (orderData.options == null || orderData.options.size() == 0) {
            optionsContainer.setVisibility(View.GONE);
            return;
        }

        optionsContainer.setVisibility(View.VISIBLE);
        populateOptionGroups(orderData.options);
    }

    /**
     * Builds the size section from sizeType. Type 1 offers an optional spinner of preset sizes
     * and, unless notShowSize is set, typed width and length inputs plus a standard size box. Type
     * 2 shows the fixed width and length as text, or hides the whole section when showSize is set.
     * Any other type adds nothing, so getDimensions finds no inputs and returns zero width and
     * length.
     */
    private void buildSizeInputs() {

        if (orderData.sizeType == 1) {
            boolean selectable = orderData.sizes != null && orderData.sizes.size() > 0;
            if (selectable) {
                List<SpinnerItem> sizeList = new ArrayList<>();
                SpinnerItem mSpinnerItem;
                for (ProductDimension dimension : orderData.sizes) {
                    mSpinnerItem = new SpinnerItem();
                    mSpinnerItem.id = dimension.id;
                    mSpinnerItem.value = String.valueOf(mSpinnerItem.id);
                    // A preset without a name is labelled with its height and width joined by an
                    // asterisk.
                    mSpinnerItem.label = dimension.name == null || dimension.name.equals("") ?
                            String.format("%s * %s", ViewUtils.formatOneDecimal(dimension.height), ViewUtils.formatOneDecimal(dimension.width)) :
                            dimension.name;
                    sizeList.add(mSpinnerItem);
                }

                // The free entry is appended after the presets, so the spinner starts on the first
                // preset and the typed inputs start hidden.
                if (!orderData.notShowSize) {
                    //add optional size item
                    mSpinnerItem = new SpinnerItem();
                    mSpinnerItem.id = NO_SELECTION;
                    mSpinnerItem.value = String.valueOf(mSpinnerItem.id);
                    mSpinnerItem.label = this.getString(R.string.optional_dimension);
                    sizeList.add(mSpinnerItem);
                }

                SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, sizeList);
                Spinner dimensions = new Spinner(context);
                dimensions.setId(SIZE_SPINNER_ID);
                dimensions.setAdapter(adapter);
                sizeContainer.addView(dimensions);
                dimensions.setPadding(padding, padding, padding, padding);
                dimensions.setBackgroundResource(R.drawable.btn_border_round_gray);

                LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) dimensions.getLayoutParams();
                lpParams.rightMargin = margin;
                lpParams.topMargin = margin;
                lpParams.leftMargin = margin;
                lpParams.bottomMargin = margin;
                dimensions.setLayoutParams(lpParams);

                // Selecting the free entry shows the typed inputs and selecting a preset hides
                // them. Either way, the price and the standard size count are recomputed from the
                // new size.
                dimensions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (!orderData.notShowSize) {
                            if (((SpinnerItem) parent.getItemAtPosition(position)).id == NO_SELECTION) {
                                rootView.findViewById(WIDTH_INPUT_ID).setVisibility(View.VISIBLE);
                                rootView.findViewById(HEIGHT_INPUT_ID).setVisibility(View.VISIBLE);
                            } else {
                                rootView.findViewById(WIDTH_INPUT_ID).setVisibility(View.GONE);
                                rootView.findViewById(HEIGHT_INPUT_ID).setVisibility(View.GONE);
                            }
                        }
                        updatePrice();
                        updateStandardSizeText();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            // Typed inputs exist only when notShowSize is false, which is also the only case in
            // which the spinner has the free entry that reads them.
            if (!orderData.notShowSize) {
                PersianText width = new PersianText(context);
                width.setId(WIDTH_INPUT_ID);
                width.setHint(String.format("%s : %s %s %s %s %s", getString(R.string.width), this.getString(R.string.from), ViewUtils.formatOneDecimal(orderData.minLength), this.getString(R.string.to), ViewUtils.formatOneDecimal(orderData.maxLength), this.getString(R.string.cm)));
                width.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                width.setTextSize(textSizeLarge);
                width.setPadding(padding, padding, padding, padding);
                width.setBackgroundResource(R.drawable.background_border_gray);
                sizeContainer.addView(width, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) width.getLayoutParams();
                lpParams.rightMargin = margin;
                lpParams.topMargin = margin;
                lpParams.leftMargin = margin;
                lpParams.bottomMargin = margin;
                width.setLayoutParams(lpParams);
                // Hidden at first when presets exist, because a preset is selected initially.
                width.setVisibility(selectable ? View.GONE : View.VISIBLE);

                width.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // afterTextChanged is used so that the price is computed from the finished
                        // text.
                        updatePrice();
                        updateStandardSizeText();
                    }
                });

                PersianText length = new PersianText(context);
                length.setId(HEIGHT_INPUT_ID);
                length.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                length.setHint(String.format("%s : %s %s %s %s %s", this.getString(R.string.height), this.getString(R.string.from), ViewUtils.formatOneDecimal(orderData.minWidth), this.getString(R.string.to), ViewUtils.formatOneDecimal(orderData.maxWidth), this.getString(R.string.cm)));
                width.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                length.setTextSize(textSizeLarge);
                length.setPadding(padding, padding, padding, padding);
                length.setBackgroundResource(R.drawable.background_border_gray);
                sizeContainer.addView(length, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                length.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        updatePrice();
                        updateStandardSizeText();
                    }
                });
                LinearLayout.LayoutParams lengthParams = (LinearLayout.LayoutParams) length.getLayoutParams();
                lengthParams.rightMargin = margin;
                lengthParams.topMargin = margin;
                lengthParams.leftMargin = margin;
                lengthParams.bottomMargin = margin;
                length.setLayoutParams(lengthParams);
                length.setVisibility(selectable ? View.GONE : View.VISIBLE);
                // The standard size box is built only when both base sizes are positive, because
                // getCountText divides by them. It shows the base size and a piece count label
                // with id STANDARD_SIZE_VIEW_ID, which updateStandardSizeText refreshes.
                if (orderData.baseHeight > 0 && orderData.baseWidth > 0) {
                    LinearLayout sizeDiscription = new LinearLayout(getContext());
                    sizeDiscription.setOrientation(LinearLayout.VERTICAL);
                    sizeDiscription.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.size_description_background));
                    sizeDiscription.setLayoutParams(lengthParams);
                    sizeContainer.addView(sizeDiscription, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView title = new PersianTextView(context);
                    String titleString = String.format("%s : %s * %s %s", this.getString(R.string.standard_size), ViewUtils.formatOneDecimal(orderData.baseHeight), ViewUtils.formatOneDecimal(orderData.baseWidth), this.getString(R.string.cm));

                    title.setText(titleString);
                    width.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    title.setTextSize(textSizeLarge);
                    title.setPadding(padding, padding, padding, padding);
                    sizeDiscription.addView(title, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    title.setLayoutParams(lpParams);
                    TextView description = new PersianTextView(context);
                    description.setId(STANDARD_SIZE_VIEW_ID);
                    description.setText(getCountText());
                    description.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    description.setTextSize(textSizeLarge);
                    description.setPadding(padding, padding, padding, padding);
                    sizeDiscription.addView(description, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    description.setLayoutParams(lpParams);
                }
            }
        } else if (orderData.sizeType == 2) {

            // When showSize is false, the fixed width and length are shown as text. When it is
            // true, the size card, container and label are hidden, and getDimensions still uses
            // the fixed values.
            if (!orderData.showSize) {
                PersianTextView width = new PersianTextView(context, null, R.style.form_item_text);
                String text = String.format("%s : %s %s", getString(R.string.width), ViewUtils.formatOneDecimal(orderData.fixedWidth), this.getString(R.string.cm));
                width.setText(text);
                width.setTextSize(textSizeLarge);
                width.setPadding(padding, padding, padding, padding);
                width.setBackgroundResource(R.drawable.background_border_gray);
                sizeContainer.addView(width, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) width.getLayoutParams();
                lpParams.rightMargin = margin;
                lpParams.topMargin = margin;
                lpParams.leftMargin = margin;
                lpParams.bottomMargin = margin;
                width.setLayoutParams(lpParams);

                PersianTextView length = new PersianTextView(context, null, R.style.form_item_text);
                length.setId(HEIGHT_INPUT_ID);
                text = String.format("%s : %s %s", this.getString(R.string.height), ViewUtils.formatOneDecimal(orderData.fixedLength), this.getString(R.string.cm));
                length.setText(text);
                length.setTextSize(textSizeLarge);
                length.setPadding(padding, padding, padding, padding);
                length.setBackgroundResource(R.drawable.background_border_gray);
                sizeContainer.addView(length, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpParams = (LinearLayout.LayoutParams) length.getLayoutParams();
                lpParams.rightMargin = margin;
                lpParams.topMargin = margin;
                lpParams.leftMargin = margin;
                lpParams.bottomMargin = margin;
                length.setLayoutParams(lpParams);
            } else {
                sizeContainer.setVisibility(View.GONE);
                sizeCard.setVisibility(View.GONE);
                sizeLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts how many base-size pieces cover the current size, trying the base upright and turned
     * and keeping the smaller result. For width 25, length 40, base width 10 and base height 20,
     * upright gives ceil(2.5) * ceil(2) = 3 * 2 = 6 and turned gives ceil(4) * ceil(1.25) = 4 * 2
     * = 8, so 6 is shown.
     */
    private String getCountText() {
        double[] dimension = getDimensions();
        float width = (float) dimension[0];
        float length = (float) dimension[1];

        double tw = Math.ceil(width / orderData.baseWidth);
        double th = Math.ceil(length / orderData.baseHeight);
        double countVt = tw * th;
        double countHi = Math.ceil(length / orderData.baseWidth) * Math.ceil(width / orderData.baseHeight);
        double count = Math.min(countVt, countHi);
        return String.format("%s : %s %s", getString(R.string.lat_count), ViewUtils.formatOneDecimal(count), getString(R.string.number));
    }

    /**
     * Linear search by group id. It returns null when no widget matches and expects a non-null
     * list.
     */
    private OptionGroupWidget findGroupById(List<OptionGroupWidget> groups, int id){
        for (OptionGroupWidget group: groups){
            if (group.getGroupId() == id)
                return group;
        }
        return null;
    }

    /**
     * Returns the first widget that holds an option with the given id, skipping widgets without
     * options; null when none matches.
     */
    private OptionGroupWidget findGroupByOptionId(List<OptionGroupWidget> groups, int id){
        for (OptionGroupWidget group: groups){
            if (group.getOption() == null)
                continue;
            for (OptionItem option: group.getOption()){
                if (option.getOptionId() == id)
                    return group;
            }
        }
        return null;
    }

    /**
     * Called by an option widget when an option's quantity changes. The count is stored on the
     * product and the price is recomputed.
     */
    @Override
    public void onValueChanged(int optionId, int count) {
        orderData.setOptionCount(optionId, count);
        updatePrice();
    }

    /**
     * Called when an option is selected or cleared. Widget-specific data is stored alongside it,
     * and the price follows at once.
     */
    @Override
    public void onStateChanged(int optionId, boolean value, Object data) {
        orderData.setSelected(optionId, value, data);
        updatePrice();
    }

    /**
     * Accepting the cart dialog opens the cart; isPaused tells onCancel not to reopen this product
     * afterwards.
     */
    @Override
    public void onAccept() {
        isPaused = true;
        activity.openCart();
    }

    /**
     * A cancel that does not follow an accept switches to tab 1 and opens this product's order
     * screen again.
     */
    @Override
    public void onCancel() {
        if (!isPaused) {
            activity.selectTab(1);
            activity.showProductOrder(productId);
        }
    }

    /**
     * Binds the static views of the layout and prepares the sizes used by the view builders. It
     * must run before loadProduct, whose result handler fills these views.
     */
    private void bindViews() {
        settings = Company.loadCachedCompany(getContext());
        sizeLabel = (PersianTextView) rootView.findViewById(R.id.frg_product_order_txt_size_label);
        mainContainer = (LinearLayout) rootView.findViewById(R.id.frg_product_order_ll_container);
        sizeContainer = (LinearLayout) rootView.findViewById(R.id.frg_product_order_ll_container_size);
        countContainer = (RelativeLayout) rootView.findViewById(R.id.frg_product_order_rl_container_count);
        optionsContainer = (LinearLayout) rootView.findViewById(R.id.frg_product_order_ll_container_options);
        filesContainer = (LinearLayout) rootView.findViewById(R.id.frg_product_order_ll_container_files);
        galleriesContainer = (LinearLayout) rootView.findViewById(R.id.frg_product_order_ll_container_galleries);
        editionHolder = (LinearLayout) rootView.findViewById(R.id.editionHolder);
        editionText = (PersianText) rootView.findViewById(R.id.editionExt);
        nameText = (PersianTextView) rootView.findViewById(R.id.frg_product_order_txt_name);
        titleText = (PersianText) rootView.findViewById(R.id.frg_product_order_txt_title);
        titleLabel = (PersianTextView) rootView.findViewById(R.id.frg_product_order_txt_title_label);
        titleCard = (CardView) rootView.findViewById(R.id.frg_product_order_card_title);
        descriptionText = (PersianText) rootView.findViewById(R.id.frg_product_order_txt_user_description);
        priceText = (PersianTextView) rootView.findViewById(R.id.frg_product_order_txt_price);
        depositPriceText = (PersianTextView) rootView.findViewById(R.id.frg_product_deposit_txt_price);
        submitButton = (PersianButton) rootView.findViewById(R.id.frg_product_order_btn_submit);
        descriptionWebView = (WebView) rootView.findViewById(R.id.webView);
        sizeCard = (CardView) rootView.findViewById(R.id.frg_product_order_cv_container_size);
        extraDescriptionButton = (PersianButton) rootView.findViewById(R.id.extraDescriptionBtn);
        templateFileButton = (PersianButton) rootView.findViewById(R.id.templateFile);
        breadCrumbList = (RecyclerView) rootView.findViewById(R.id.frg_product_order_recycle_category_bread_crumb);
        webViewHolder = (LinearLayout) rootView.findViewById(R.id.webViewHolder);
        imageChooser = (LinearLayout) rootView.findViewById(R.id.imageChooser);
        chooseFromGalleryLayout = (LinearLayout) rootView.findViewById(R.id.chooseFromGallery);
        chooseFromCameraLayout = (LinearLayout) rootView.findViewById(R.id.chooseFromCamera);
        closeChooserButton = (ImageView) rootView.findViewById(R.id.closeChooser);
        imageChooserTitle = (PersianTextView) rootView.findViewById(R.id.imageChooserTitle);
        ruleHolder = (RelativeLayout) rootView.findViewById(R.id.ruleHolder);
        ruleCheckBox = (PersianCheckbox) rootView.findViewById(R.id.ruleCheckBox);
        ruleText = (PersianTextView) rootView.findViewById(R.id.ruleTv);

        margin = (int) ViewUtils.dpToPx(context, margin);
        // Fields keep their values between view creations, so the defaults are restored before the
        // conversions below. Without this, each new view would convert values that are already in
        // pixels.
        resetDefaults();
        cardElevation = (int) ViewUtils.dpToPx(context, cardElevation);
        cardRadius = (int) ViewUtils.dpToPx(context, cardRadius);
        cardPadding = (int) ViewUtils.dpToPx(context, cardPadding);
        bottomMarginSmall = (int) ViewUtils.dpToPx(context, bottomMarginSmall);
        topMarginSmall = (int) ViewUtils.dpToPx(context, topMarginSmall);
        borderWidth = (int) ViewUtils.dpToPx(context, borderWidth);
        strokeWidth = (int) ViewUtils.dpToPx(context, strokeWidth);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches the product; the reply goes to onProductLoaded, which builds the rest of the screen.
     */
    private void loadProduct() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onProductLoaded(result);
            }

            @Override
            public void onResponse(String message) {
            }
        };

        Product.fetchProduct(productId, context, callback);
    }

    /**
     * Returns width, length and price coefficient, in that order; the coefficient is 1 unless a
     * preset size supplies one. Type 2 uses the fixed sizes. A screen without a size spinner, or
     * with the free spinner entry selected, reads the typed inputs when they exist. Any other
     * spinner entry copies the preset with the same id, and its height becomes the length.
     */
    private double[] getDimensions() {
        double[] dimension = new double[3];
        double width = 0, length = 0, sizeCoefficient = 1;
        if (orderData.sizeType == 2) {
            width = orderData.fixedWidth;
            length = orderData.fixedLength;
        } else {
            if (rootView.findViewById(SIZE_SPINNER_ID) == null) {
                if (rootView.findViewById(WIDTH_INPUT_ID) != null && rootView.findViewById(HEIGHT_INPUT_ID) != null) {
                    // the input labelled width holds the length, the one labelled height the width
                    PersianText lengthView = (PersianText) rootView.findViewById(WIDTH_INPUT_ID);
                    PersianText widthView = (PersianText) rootView.findViewById(HEIGHT_INPUT_ID);
                    // Length is parsed before width, so a valid length with empty width text keeps
                    // the length and leaves width at 0. The parse error is logged and the caller
                    // sees the zero.
                    try {
                        length = Double.parseDouble(lengthView.getText().toString());
                        width = Double.parseDouble(widthView.getText().toString());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } else {
                Spinner sizeSpinner = (Spinner) rootView.findViewById(SIZE_SPINNER_ID);
                SpinnerItem item = (SpinnerItem) sizeSpinner.getSelectedItem();
                // For example, a preset with id 4, width 30, height 20 and coefficient 1.2 yields
                // [30, 20, 1.2]. A spinner id that matches no preset leaves [0, 0, 1].
                if (item.id == NO_SELECTION && rootView.findViewById(WIDTH_INPUT_ID) != null && rootView.findViewById(HEIGHT_INPUT_ID) != null) {
                    PersianText lengthView = (PersianText) rootView.findViewById(WIDTH_INPUT_ID);
                    PersianText widthView = (PersianText) rootView.findViewById(HEIGHT_INPUT_ID);
                    try {
                        length = Double.parseDouble(lengthView.getText().toString());
                        width = Double.parseDouble(widthView.getText().toString());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else if (orderData.sizes != null && orderData.sizes.size() > 0) {
                    for (ProductDimension dimension1 : orderData.sizes) {
                        if (dimension1.id == item.id) {
                            width = dimension1.width;
                            length = dimension1.height;
                            sizeCoefficient = dimension1.priceCoefficient;
                            break;
                        }
                    }
                }
            }
        }

        dimension[0] = width;
        dimension[1] = length;
        dimension[2] = sizeCoefficient;
        return dimension;
    }

    /**
     * Ignores replies that arrive after the fragment is detached. A failed reply only hides the
     * loader, and an exception while building the screen is logged and shown as a toast.
     */
    private void onProductLoaded(ApiResponse result) {
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);

        try {
            if (!result.success)
                return;

            orderData = (Product) result.result;
            bindProduct();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            ViewUtils.showToast(context, e.getMessage());
        }
    }

    /**
     * Fills the screen from orderData: name, title visibility, submit state, template link,
     * description links and chooser buttons, then the builders. updatePrice runs after the size
     * and count inputs it reads have been added, and setupRuleAgreement runs last.
     */
    private void bindProduct() {
        if (orderData == null)
            return;

        hasRequiredOptions = hasRequiredFile(orderData.files);

        if (orderData.name != null)
            nameText.setText(orderData.name);
        else
            nameText.setVisibility(View.GONE);

        if (orderData.titleDisable) {
            titleText.setVisibility(View.GONE);
            titleLabel.setVisibility(View.GONE);
            titleCard.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleLabel.setVisibility(View.VISIBLE);
            titleCard.setVisibility(View.VISIBLE);
        }

        // Products with status 3 get a disabled submit button with a notice and no click listener.
        if (orderData.status == 3) {
            submitButton.setText(getString(R.string.order_disabled_for_product_now));
            submitButton.setEnabled(false);
        } else
            submitButton.setOnClickListener(this);

        // An empty template path hides the button. Otherwise the button opens the template on the
        // cached company's master domain, and does nothing if no company is cached.
        if (!orderData.templateFilePath.equals("")) {
            templateFileButton.setVisibility(View.VISIBLE);
            templateFileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Company company = Company.loadCachedCompany(context);
                    if (company == null)
                        return;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(String.format("http://%s%s", company.masterDomain, orderData.templateFilePath)));
                    v.getContext().startActivity(intent);
                }
            });
        } else {
            templateFileButton.setVisibility(View.GONE);
        }

        // Handles links tapped in the description. The URL is split on the text id=, and only a
        // URL with exactly two parts is checked further. A static page link carries a Base64 page
        // id, which is decoded as UTF-8 and stripped to its digits, while product and banner links
        // carry the id as it is. These three open inside the app and every other URL goes to an
        // external viewer. Returning true keeps the WebView from loading the URL itself.
        descriptionWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // A URL containing id= twice splits into three parts and is opened externally.
                String[] urlParts = url.split("id=");

                if (urlParts.length == 2) {
                    if (urlParts[0].contains("static-pages")) {
                        byte[] data = Base64.decode(urlParts[1], Base64.DEFAULT);
                        try {
                            String pageId = new String(data, "UTF-8");
                            pageId = pageId.replaceAll("[^0-9]", "");
                            ((MainActivity) context).showStaticPage(IdParser.parseInt(pageId));
                            return true;
                        } catch (UnsupportedEncodingException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(intent);
                        }
                    } else if (urlParts[0].contains("product-item-link")) {
                        String pageId = urlParts[1];
                        ((MainActivity) context).showProductOrder(IdParser.parseInt(pageId));
                        return true;
                    } else if (urlParts[0].contains("banner-item-link")) {
                        String pageId = urlParts[1];
                        ((MainActivity) context).showProductBanner(IdParser.parseInt(pageId));
                        return true;
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }
        });
        // Integer.MAX_VALUE asks for the whole description, so nothing is cut and the show-more
        // button stays hidden.
        extraDescriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescription(Integer.MAX_VALUE);
            }
        });

        chooseFromCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraPicker();
            }
        });
        chooseFromGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery entry uses the multi-select picker only when
                // allowMultipleGalleryPick is set.
                if (allowMultipleGalleryPick)
                    openMultiFilePicker();
                else
                    openFilePicker();
            }
        });
        closeChooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageChooser.setVisibility(View.GONE);
            }
        });

        // The form becomes visible only once a product has loaded and is being bound.
        mainContainer.setVisibility(View.VISIBLE);

        // The first view shows at most 800 characters of the description.
        showDescription(800);
        loadBreadCrumb();

        buildSizeInputs();
        buildCountField();
        bindEditionField();
        buildOptionGroups();
        buildFileOptions();
        buildGalleryOptions();
        updatePrice();
        setupRuleAgreement();
    }

    private void uploadGalleryFiles(int viewId, List<Uri> uris) {
        final ImageGalleryAdapter adapter = pendingUploads.get(viewId);
        try {
            double[] dimension = getDimensions();
            double width = dimension[0];
            double length = dimension[1];
            if (width == 0 || length == 0) {
                ViewUtils.showToast(context, getString(R.string.error_no_size_entered));
                pendingImageViewId = 0;
                return;
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            ViewUtils.showToast(context, e.getMessage());
        }
    }

    /**
     * Handles a file returned by a picker for the row recorded in pendingImageViewId or
     * pendingOptionViewId. A file row needs a size first. The file is then copied through
     * MediaFileManager, a status row with a delete button is added under it, and the upload runs
     * with the current width and length, reporting to UploadCallback. The option branch uploads
     * without a size and marks the row as sending. Any exception shows the generic upload error.
     */
    private void uploadSingleFile(Uri uri) {
        ViewUtils.logDebug("BP + " + uri.toString());
        try {
            if (pendingImageViewId > 0) {
                double[] dimension = getDimensions();
                double width = dimension[0];
                double length = dimension[1];
                // The upload is sized by the product dimensions, so without width and length it is
                // refused. The pending row is cleared so that the next pick does not land on it.
                if (width == 0 || length == 0) {
                    ViewUtils.showToast(context, getString(R.string.error_no_size_entered));
                    pendingImageViewId = 0;
                    return;
                }
                selectedFiles.put(pendingImageViewId, uri);
                // The id is copied because pendingImageViewId is reset at the end of this branch,
                // while the trash handler and the callback run later.
                final int currentId = pendingImageViewId;
                MediaFileManager fileManager = new MediaFileManager(context);
                ImageInfo image = fileManager.saveFile(selectedFiles.get(pendingImageViewId), false);
                View childView = rootView.findViewById(currentId);
                final PersianTextView stateText = new PersianTextView(context);
                if (childView != null) {
                    LinearLayout container = (LinearLayout) childView.getParent();
                    final RelativeLayout stateContainer = new RelativeLayout(context);
                    stateContainer.setPadding(padding, padding, padding, padding);
                    stateContainer.setBackgroundResource(R.drawable.background_gray_dark);
                    // The status row is tagged with the row id and the word result, for example
                    // 9-result for row 9.
                    stateContainer.setTag(String.format("%s-%s", currentId, "result"));
                    stateText.setTextSize(textSizeLarge);
                    stateText.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
                    stateText.setPadding(padding, padding, padding, padding);
                    stateText.setText(getString(R.string.in_sending));
                    stateText.setTag(String.valueOf(pendingImageViewId) + "_state_text");
                    stateContainer.addView(stateText);
                    RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) stateText.getLayoutParams();
                    tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    stateText.setLayoutParams(tvParams);
                    container.addView(stateContainer);
                    LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) stateContainer.getLayoutParams();
                    lpParams.leftMargin = margin;
                    lpParams.bottomMargin = margin;
                    lpParams.topMargin = margin;
                    lpParams.rightMargin = margin;
                    stateContainer.setLayoutParams(lpParams);
                    ImageView trash = new ImageView(context);
                    trash.setImageResource(R.drawable.ic_trash_red);
                    trash.setPadding(padding, padding, padding, padding);
                    stateContainer.addView(trash);
                    RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) trash.getLayoutParams();
                    ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    ivParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    trash.setLayoutParams(ivParams);
                    // Deleting clears the file on the product, drops its count and recomputes the
                    // count input, then removes the status row.
                    trash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            orderData.setFile(currentId, null);
                            if (fileCounts.containsKey(currentId)) {
                                fileCounts.remove(currentId);
                                updateFileCount();
                            }
                            RelativeLayout stateContainer = (RelativeLayout) v.getParent();
                            if (stateContainer != null) {
                                stateContainer.removeAllViews();
                                ViewGroup parent = (ViewGroup) stateContainer.getParent();
                                if (parent != null)
                                    parent.removeView(stateContainer);
                            }
                        }
                    });
                }
                ResponseCallback callback = new UploadCallback(ProductOrderFragment.this, currentId, stateText);
                ProductFileOption.uploadFileSize(productId, pendingImageViewId, width, length, image, context, callback);
                // The row stays unclickable while the upload runs; UploadCallback sets a new click
                // handler when the reply arrives.
                rootView.findViewById(pendingImageViewId).setOnClickListener(null);
                RelativeLayout resultContainer = (RelativeLayout) rootView.findViewWithTag(String.valueOf(currentId) + "_state_container");
                if (resultContainer !=  null)
                    ((ViewManager) resultContainer.getParent()).removeView(resultContainer);
                pendingImageViewId = 0;
            } else if (pendingOptionViewId > 0) {
                MediaFileManager fileManager = new MediaFileManager(context);
                ImageInfo image = fileManager.saveFile(uri, false);
                int optionId = pendingOptionViewId;
                ResponseCallback callback = new OptionUploadCallback(ProductOrderFragment.this, optionId);
                ProductFileOption.uploadOptionFile(productId, optionId, image, context, callback);
                rootView.findViewById(pendingOptionViewId).setOnClickListener(null);
                // Any earlier marker for this option is removed first, so the option shows only
                // one.
                RelativeLayout container = (RelativeLayout) rootView.findViewWithTag(String.valueOf(optionId) + "_state_container_option");
                if (container != null)
                    ((ViewManager) container.getParent()).removeView(container);
                View child = rootView.findViewById(optionId);
                if (child != null) {
                    LinearLayout container1 = (LinearLayout) child.getParent();
                    final RelativeLayout myContainer = new RelativeLayout(context);
                    myContainer.setTag(String.valueOf(optionId) + "_state_container_option");
                    myContainer.setPadding(padding, padding, padding, padding);
                    myContainer.setBackgroundResource(R.drawable.background_gray_dark);
                    TextView text = new PersianTextView(context);
                    text.setTextSize(textSizeLarge);
                    text.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.white) : context.getResources().getColor(R.color.white));
                    text.setPadding(padding, padding, padding, padding);
                    text.setText(getString(R.string.in_sending));
                    text.setTag(String.valueOf(optionId) + "_state_text_option");
                    myContainer.addView(text);
                    RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
                    tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    text.setLayoutParams(tvParams);
                    container1.addView(myContainer);
                    LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) myContainer.getLayoutParams();
                    lpParams.leftMargin = margin;
                    lpParams.bottomMargin = margin;
                    lpParams.topMargin = margin;
                    lpParams.rightMargin = margin;
                    myContainer.setLayoutParams(lpParams);
                    ImageView check = new ImageView(context);
                    check.setImageResource(R.drawable.ic_check_white);
                    check.setPadding(padding, padding, padding, padding);
                    myContainer.addView(check);
                    RelativeLayout.LayoutParams ivParams = (RelativeLayout.LayoutParams) check.getLayoutParams();
                    ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    ivParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
                    check.setLayoutParams(ivParams);
                }
                pendingOptionViewId = 0;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            ViewUtils.showToast(context, getResources().getString(R.string.error_file_upload));
        }
    }

    /**
     * Returns the file option with the given id, or null; expects orderData.files to be set.
     */
    final ProductFileOption findFileOption(int id) {
        for (ProductFileOption file : orderData.files) {
            if (file.id == id)
                return file;
        }

        return null;
    }

    /**
     * When the fragment is attached, this restores the submit button whatever the outcome. On
     * success it opens the cart dialog and refreshes the cart in the activity; on failure each
     * server error is shown as a toast.
     */
    private void onOrderSubmitted(ApiResponse result) {
        if (!isAdded())
            return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        submitButton.setText(getString(R.string.order_submit));
        submitButton.setOnClickListener(this);
        if (result.success) {
            ViewUtils.showView(rootView, R.id.component_loader_container);
            CartAddDialog dialog = new CartAddDialog();
            dialog.show(getChildFragmentManager(), "dialog_added_cart");
            activity.setupCart();
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors)
                    ViewUtils.showToast(context, error);
            }
        }
    }

    /**
     * Hides the chooser panel, registers the callback on the activity and starts the camera. The
     * activity reports a Uri, which goes to uploadSingleFile unless the fragment is detached.
     */
    private void openCameraPicker() {
        imageChooser.setVisibility(View.GONE);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    Uri uri = (Uri) response.result;
                    uploadSingleFile(uri);
                }
            }

            @Override
            public void onResponse(String message) {

            }
        };
        activity.setImageCallback(callback);
        activity.startCamera();
    }

    /**
     * Works like openCameraPicker but with the gallery picker, whose result is an Intent carrying
     * the picked Uri in its data.
     */
    private void openFilePicker() {
        imageChooser.setVisibility(View.GONE);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    Intent data = (Intent) response.result;
                    uploadSingleFile(data.getData());
                }
            }

            @Override
            public void onResponse(String message) {

            }
        };
        activity.setImageCallback(callback);
        activity.startGallery();
    }

    /**
     * Multi-select picker. Only a result with ClipData is handled, and each item's Uri is
     * collected into one list for uploadGalleryFiles.
     */
    private void openMultiFilePicker() {
        imageChooser.setVisibility(View.GONE);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (!isAdded())
                    return;

                if (response.success) {
                    Intent data = (Intent) response.result;
                    if (data.getClipData() != null) {
                        int count = data.getClipData().getItemCount();
                        List<Uri> uris = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            uris.add(data.getClipData().getItemAt(i).getUri());
                        }
                        uploadGalleryFiles(pendingOptionViewId, uris);
                    }
                }
            }

            @Override
            public void onResponse(String message) {

            }
        };
        activity.setImageCallback(callback);
        activity.startMultiGallery();
    }

    /**
     * Shows the chooser panel, titled with a fixed prefix and the file name. Callers set
     * pendingImageViewId first so that the picked file goes to the right row.
     */
    final void showFileChooser(String fileName) {
        imageChooser.setVisibility(View.VISIBLE);
        imageChooserTitle.setText(String.format("%s : %s", "انتخاب فایل برای", fileName));
    }

    /**
     * Loads the description into the WebView, cut to length characters, preferring appDescription
     * and falling back to description; with neither, the holder is hidden. Longer text shows the
     * show-more button after a delay, for example 1200 characters with length 800.
     */
    private void showDescription(int length) {
        extraDescriptionButton.setVisibility(View.GONE);

        String description;
        if (orderData.appDescription == null || orderData.appDescription.equals("")) {
            if (orderData.description == null || orderData.description.equals("")) {
                webViewHolder.setVisibility(View.GONE);
                return;
            } else {
                if (orderData.description.length() > length)
                    showExtraDescriptionDelayed();
                webViewHolder.setVisibility(View.VISIBLE);
                description = orderData.description;
            }
        } else {
            if (orderData.appDescription.length() > length)
                showExtraDescriptionDelayed();
            webViewHolder.setVisibility(View.VISIBLE);
            description = orderData.appDescription;
        }
        ViewUtils.loadHtmlInWebView(ViewUtils.truncateHtml(
                description, length), descriptionWebView,
                getActivity());
    }

    /**
     * Restores the dp and sp defaults that bindViews converts.
     */
    private void resetDefaults() {
        textSizeLarge = 13;
        textSizeLabel = 15;
        margin = 5;
        topMarginSmall = 6;
        bottomMarginSmall = 8;
        borderWidth = 1;
        cardRadius = 5;
        cardElevation = 3;
        cardPadding = 10;
        strokeWidth = 2;
        useCompatPadding = true;
        padding = 7;
        smallPadding = 3;
    }

    /**
     * Handles the reply to onFieldChanged. The reply's code is used as the option id to find the
     * owning widget. When the reply succeeds with a true result, that widget is told to remove the
     * item, with the reply message.
     */
    private void onOptionSaved(ApiResponse result) {
        if (!isAdded())
            return;

        if (result.success) {
            boolean selected = (boolean) result.result;
            if (selected) {
                OptionGroupWidget widget = findGroupByOptionId(optionGroups, result.code);
                if (widget != null) {
                    ((FileOptionListener) widget).onItemRemoved(result.code,
                            result.message);
                }
            }
        }
    }

    /**
     * Passes an option upload result to the widget that owns the option, found through the reply's
     * code. An uploaded file is reported as a changed item with the value 2 and its path, and a
     * success without a file removes the item. A failure removes the item and shows each error.
     */
    private void onFileUploaded(ApiResponse result) {
        if (!isAdded())
            return;

        if (result.success) {
            UploadedFile file = (UploadedFile) result.result;
            if (file == null) {
                OptionGroupWidget widget = findGroupByOptionId(optionGroups, result.code);
                if (widget != null) {
                    ((FileOptionListener) widget).onItemRemoved(result.code,
                            result.message);
                }
            } else {
                OptionGroupWidget widget = findGroupByOptionId(optionGroups, result.code);
                if (widget != null) {
                    ((FileOptionListener) widget).onItemChanged(result.code,
                            result.message, 2, file.path);
                }
            }
        } else {
            OptionGroupWidget widget = findGroupByOptionId(optionGroups, result.code);
            if (widget != null) {
                ((FileOptionListener) widget).onItemRemoved(result.code,
                        result.message);
            }
            if (result.errors != null && result.errors.size() > 0) {
                for (String error : result.errors)
                    ViewUtils.showToast(context, error);
            }
        }
    }

    /**
     * Skips the breadcrumb when no product is loaded or the product's category id is 0.
     */
    private void loadBreadCrumb() {
        if (orderData == null)
            return;

        if (orderData.categoryId == 0)
            return;

        ResponseCallback breadCrumbCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onBreadCrumbLoaded(result);
            }

            @Override
            public void onResponse(String text) {
            }
        };

        Category2.fetchSubcategories(orderData.categoryId, context, breadCrumbCallback);
    }

    /**
     * Shows the category chain in a horizontal list laid out from the end and scrolls to the last
     * entry.
     */
    private void onBreadCrumbLoaded(ApiResponse result) {
        if (!isAdded())
            return;

        if (result.success) {
            List<Category2> categories = (List<Category2>) result.result;

            CategoryBreadCrumbAdapter adapter = new CategoryBreadCrumbAdapter(context, categories);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, true);
            breadCrumbList.setLayoutManager(layoutManager);
            breadCrumbList.setAdapter(adapter);
            breadCrumbList.scrollToPosition(categories.size() - 1);
        }
    }

    /**
     * Puts the total of the uploaded files' counts into the count input and locks it; for example,
     * counts 100 and 50 give 150. With no counts, the input is reset to 0 and unlocked. Lookup
     * errors, such as a count shown as a spinner instead of an input, are logged and ignored.
     */
    final void updateFileCount() {
        int count = 0;
        for (int key : fileCounts.keySet()) {
            count += fileCounts.get(key);
            // The running total is stored on the product at each step, so after the loop it holds
            // the full sum.
            orderData.count = (count);
            try {
                ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).setText(String.valueOf(count));
                rootView.findViewById(COUNT_INPUT_ID).setEnabled(false);
            } catch (Exception e) {
                ViewUtils.logDebug("BP error set file count => " + e.getMessage());
            }
        }

        if (fileCounts.size() == 0) {
            try {
                ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).setText(String.valueOf(0));
                rootView.findViewById(COUNT_INPUT_ID).setEnabled(true);
            } catch (Exception e) {
                ViewUtils.logDebug("BP error set file count => " + e.getMessage());
            }
        }
    }

    /**
     * Computes the price from the current inputs, shows it and the deposit, and returns the
     * unrounded value that onPriceResult compares with the server's. Returns 0 before a product is
     * loaded or when the product has no count definition.
     */
    final double updatePrice() {
        if (orderData == null)
            return 0;
        if (orderData.counts == null || orderData.counts.size() == 0)
            return 0;
        double width;
        double length;
        // Empty count or edition fields price as 1, while validateOrder and submitOrder read an
        // empty count as 0.
        int count = 1;
        int edition = 1;

        if (orderData.edition && editionText.getText() != null && !editionText.getText().toString().equals("")) {
            // The field takes nine digits at most, so a non-empty edition text always parses.
            edition = Integer.parseInt(editionText.getText().toString());
            // The typed edition is also stored on the product as maxCount.
            orderData.maxCount = edition;
        }
        if (orderData.counts.get(0).countType == 0) {
            String textCount = ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).getText().toString();
            if (textCount.equalsIgnoreCase(""))
                count = 1;
            else
                count = Integer.parseInt(textCount);
        } else if (orderData.counts.get(0).countType == 1) {
            String textCount = ((PersianText) rootView.findViewById(COUNT_INPUT_ID)).getText().toString();
            if (textCount.equalsIgnoreCase(""))
                count = 1;
            else
                count = Integer.parseInt(textCount);
        } else {
            count = ((SpinnerItem) ((Spinner) rootView.findViewById(COUNT_SPINNER_ID)).getSelectedItem()).id;
        }

        double[] dimension = getDimensions();
        double sizeCoefficient;
        width = dimension[0];
        length = dimension[1];
        sizeCoefficient = dimension[2];

        // With checkOrderSize on, a size below the minimum is priced at the minimum; for example,
        // width 10 with minimum 20 is priced as 20.
        if (orderData.checkOrderSize) {
            width = Math.max(orderData.minWidth, width);
            length = Math.max(orderData.minLength, length);
        }

        double price;
        price = orderData.calculateTotal(width, length, count, edition, sizeCoefficient, context);
        // Fractions are dropped for display: 1234567.8 is shown as 1234567, and a 30 percent
        // deposit as about 370370.1.
        float roundedPrice = (int) price;
        String priceString = String.format("%s : %s", this.getString(R.string.order_price), ViewUtils.formatPrice(getContext(), roundedPrice, true));
        priceText.setText(priceString);

        // The deposit line is shown only for a positive deposit percent.
        if (orderData.depositPercent > 0) {
            depositPriceText.setVisibility(View.VISIBLE);
            String depositString = String.format("%s : %s", this.getString(R.string.deposit_price), ViewUtils.formatPrice(getContext(), orderData.depositPercent / 100.0F * roundedPrice, true));
            depositPriceText.setText(depositString);
        }

        return price;
    }

    /**
     * Refreshes the piece count in the standard size box; nothing happens when the box was not
     * built.
     */
    private void updateStandardSizeText() {
        PersianTextView label = (PersianTextView) rootView.findViewById(STANDARD_SIZE_VIEW_ID);
        if (label != null) {
            label.setText(getCountText());
        }
    }

    /**
     * Returns true if any file option has fileMatching set, and false for a null or empty list.
     */
    private boolean hasRequiredFile(List<ProductFileOption> fileOptions) {
        if (fileOptions == null)
            return false;

        for (ProductFileOption fileOption : fileOptions) {
            if (fileOption.fileMatching)
                return true;
        }

        return false;
    }

    /**
     * Only when the cached company has noCopyRight set does this show the rules checkbox and make
     * it required. Tapping the rule text opens the rules page on the company's master domain,
     * identified by the Base64 form of settingSiteLaw.
     */
    private void setupRuleAgreement() {
        final Company company = Company.loadCachedCompany(context);
        if (company != null && company.noCopyRight) {
            ruleHolder.setVisibility(View.VISIBLE);
            termsAccepted = false;
            ruleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    termsAccepted = isChecked;
                }
            });
            ruleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (company.settingSiteLaw != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String pageId = Base64.encodeToString(company.settingSiteLaw.getBytes(), Base64.DEFAULT);
                        intent.setData(Uri.parse(
                                String.format(
                                        "http://%s/p/%s",
                                        company.masterDomain,
                                        pageId
                                )));
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Called by a file option widget to pick files. The option is remembered for uploadOptionFile,
     * and the activity shows its chooser, in multi-select mode when the option position is 8. A
     * camera result comes back as a Uri, and a gallery result as an Intent with ClipData for
     * several files or data for one. Each Uri is uploaded in turn.
     */
    @Override
    public void onOptionChanged(OptionItem option) {
        currentOption = option;
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.success) {
                    if (response.result instanceof Uri){
                        Uri uri = (Uri) response.result;
                        uploadOptionFile(uri);
                    } else {
                        Intent data = (Intent) response.result;
                        if (data.getClipData() != null) {
                            int count = data.getClipData().getItemCount();
                            for (int i = 0; i < count; i++) {
                                Uri uri = data.getClipData().getItemAt(i).getUri();
                                uploadOptionFile(uri);
                            }
                        } else if (data.getData() != null) {
                            uploadOptionFile(data.getData());
                        }
                    }

                }
            }

            @Override
            public void onResponse(String message) {

            }
        };

        activity.showImageChooser(option.getPosition() == 8, responseCallback, option.getDescription());
    }

    /**
     * Copies the picked file, shows it in the owning widget as an attachment and then uploads it
     * under the attachment's id; the reply goes to onFileUploaded. An unreadable file stops with a
     * toast, and a missing widget stops with no message.
     */
    private void uploadOptionFile(Uri uri){
        MediaFileManager fileManager = new MediaFileManager(getContext());
        ImageInfo image = fileManager.saveFile(uri, false);
        if (image == null) {
            ViewUtils.showToast(getContext(), "خطا در خواندن فایل");
            return;
        }
        OptionGroupWidget widget = findGroupById(optionGroups, currentOption.getGroupId());
        if (widget == null)
            return;
        Attachment attachment = new Attachment(uri, image.mimeType);
        if (widget instanceof FileOptionListener) {
            ((FileOptionListener) widget).onFileSelected(currentOption.getOptionId(), attachment);
        }
        ResponseCallback uploadCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onFileUploaded(result);
            }

            @Override
            public void onResponse(String text) {
            }
        };

        ProductFileOption.uploadOption(productId, currentOption.getOptionId(), attachment.getId(), image, context, uploadCallback);
    }

    /**
     * Saves a named field value for an option on the server; the reply goes to onOptionSaved.
     */
    @Override
    public void onFieldChanged(int id, String fieldName, String fieldValue) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onOptionSaved(result);
            }

            @Override
            public void onResponse(String text) {
            }
        };

        ProductFileOption.uploadTarget(productId, id, fieldName, fieldValue, context, callback);
    }

    /**
     * Reply handler for uploads started in the option branch of uploadSingleFile. As an inner
     * class, it works on the fragment's own views and product.
     */
    private class OptionUploadCallback implements ResponseCallback {
        private int optionId;

        OptionUploadCallback(ProductOrderFragment fragment, int optionId) {
            this.optionId = optionId;
        }

        @Override
        public void onResult(ApiResponse result) {
            if (!isAdded())
                return;
            // The legacy option row (built in uploadSingleFile) is marked as uploaded, or removed on
            // failure, and the price is recomputed since the selected options changed either way.
            if (result.success) {
                orderData.setSelected(optionId, true, result.result);
                TextView stateText = rootView.findViewWithTag(String.valueOf(optionId) + "_state_text_option");
                if (stateText != null)
                    stateText.setText(getString(R.string.selected_uploaded));
            } else {
                orderData.setSelected(optionId, false, null);
                View stateContainer = rootView.findViewWithTag(String.valueOf(optionId) + "_state_container_option");
                if (stateContainer != null)
                    ((ViewManager) stateContainer.getParent()).removeView(stateContainer);
            }
            onFileUploaded(result);
            updatePrice();
        }

        @Override
        public void onResponse(String errorText) {
        }
    }

    /**
     * Reply handler for one file row upload, keeping the row id and the status text created for
     * it. Unless the fragment is detached, each reply first makes the row clickable again for a
     * new pick. Success stores the file and its count and turns the status green; failure drops
     * the count, shows the errors and turns the status red.
     */
    private class UploadCallback implements ResponseCallback {
        private TextView stateText;
        private int viewId;

        UploadCallback(ProductOrderFragment fragment, int viewId, TextView stateText) {
            this.stateText = stateText;
            this.viewId = viewId;
        }

        @Override
        public void onResult(ApiResponse result) {
            if (!isAdded())
                return;
            rootView.findViewById(viewId).setOnClickListener(v -> {
                pendingImageViewId = viewId;
                showFileChooser(findFileOption(viewId).name);
            });
            try {
                if (result.success) {
                    UploadedFile file = (UploadedFile) result.result;
                    orderData.setFile(viewId, file);
                    // The file count is stored only when it is positive; the count input is then
                    // locked to the sum of the file counts.
                    if (file.count > 0) {
                        fileCounts.put(viewId, file.count);
                        updateFileCount();
                    }
                    PersianTextView textView = (PersianTextView) rootView.findViewById(pendingImageViewId);
                    if (textView != null)
                        textView.setEnabled(true);
                    stateText.setText(ProductOrderFragment.this.getString(R.string.upload_completed));
                    stateText.setEnabled(true);
                    stateText.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.green) : context.getResources().getColor(R.color.green));
                } else {
                    if (fileCounts.containsKey(viewId)) {
                        fileCounts.remove(Integer.valueOf(viewId));
                        updateFileCount();
                    }
                    if (result.errors != null && result.errors.size() > 0) {
                        StringBuilder errors = new StringBuilder();
                        for (String error : result.errors) {
                            errors.append(error).append("\n");
                            ViewUtils.showToast(context, error);
                        }
                        FirebaseCrashlytics.getInstance().log(errors.toString());
                    } else
                        FirebaseCrashlytics.getInstance().log(ProductOrderFragment.this.getString(R.string.error_file_upload));

                    stateText.setText(ProductOrderFragment.this.getString(R.string.error_file_upload));
                    stateText.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.red) : context.getResources().getColor(R.color.red));
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                if (result.errors != null && result.errors.size() > 0) {
                    StringBuilder errors = new StringBuilder();
                    for (String error : result.errors)
                        errors.append(error).append("\n");
                    FirebaseCrashlytics.getInstance().log(errors.toString());
                } else
                    FirebaseCrashlytics.getInstance().log(ProductOrderFragment.this.getString(R.string.error_file_upload));

                stateText.setText(getResources().getString(R.string.error_file_upload));
                stateText.setEnabled(true);
                stateText.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.red) : context.getResources().getColor(R.color.red));
            }
        }

        /**
         * Shows the sending text with the percentage; for 42, the text is followed by " - 42 %".
         */
        @Override
        public void onProgress(Integer progress) {
            if (!isAdded())
                return;
            stateText.setText(String.format("%s - %s %%", getString(R.string.in_sending), String.valueOf(progress)));
        }

        /**
         * A raw error response is logged and the row is marked as failed.
         */
        @Override
        public void onResponse(String errorText) {
            FirebaseCrashlytics.getInstance().log(String.valueOf(errorText));
            stateText.setText(getResources().getString(R.string.error_file_upload));
            stateText.setEnabled(true);
            stateText.setTextColor(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getColor(R.color.red) : context.getResources().getColor(R.color.red));
        }
    }
}
