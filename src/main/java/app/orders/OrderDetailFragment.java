/*
 * Shows one order fetched by id and lets the user cancel it. onCreateView inflates the layout,
 * wires the views in initViews and calls loadOrder. The response reaches onOrderLoaded, which
 * stores the Order in a field the other methods share, fills the views through bindOrder and then
 * calls loadPaymentInfo. Pull-to-refresh repeats the same fetch. Cancelling goes from the button
 * through a confirmation dialog to cancelOrder, and onCancelResult handles the answer; on success
 * it updates the in-memory order and leaves the screen.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.callback.ResponseCallback;

import app.adapter.OrderDetailGalleryAdapter;
import app.adapter.OrderFileAdapter;
import app.adapter.OrderOptionAdapter;
import app.dialog.CancelConfirmDialog;
import app.dialog.ImageFullScreenDialog;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.Company;
import app.model.FactorItem;
import app.model.FactorItemOption;
import app.model.Notification2;
import app.model.Order;
import app.model.OptionGroup;
import app.model.ProductOption3;
import app.model.User;

import app.util2.IdParser;
import app.util2.ViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the details of a single order
 */
public class OrderDetailFragment extends BaseMainFragment implements View.OnClickListener {
    private PersianButton cancelButton;
    private PersianTextView textTitle,
            textCount,
            textDate,
            textDeliveryDate,
            textNumber,
            textMobile,
            textUsername,
            textProductName,
            textDimension,
            textDescription,
            textPrice,
            textTotalPrice,
            textStatus,
            textEdition;
    private LinearLayout deliveryDateHolder,
            editionHolder;
    private RecyclerView filesList,
            optionsList,
            galleriesList;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Last order received; null until the first successful fetch, and bindOrder, cancelOrder and
     * filterFiles all read from it.
     */
    private Order order;
    /**
     * Id to fetch, set through setOrderId or restored in onCreate; it stays 0 if neither happened.
     */
    private int orderId = 0;
    /**
     * Cached company settings; bindOrder passes its masterDomain when rendering the item
     * description.
     */
    private Company settings;
    /**
     * Made visible in onOrderLoaded whether or not the fetch succeeded.
     */
    private LinearLayout fromContainer;

    /**
     * initial views and event
     */
    private void initViews() {

        // Read from the cache here so that bindOrder can later use settings.masterDomain.
        settings = Company.loadCachedCompany(context);

        swipeRefresh = rootView.findViewById(R.id.frg_order_detail_swipe_refresh);
        filesList = rootView.findViewById(R.id.frg_order_detail_recycle_files);
        optionsList = rootView.findViewById(R.id.frg_order_detail_recycle_options);
        galleriesList = rootView.findViewById(R.id.frg_order_detail_recycle_galleries);
        textCount = rootView.findViewById(R.id.frg_order_detail_txt_count);
        textTitle = rootView.findViewById(R.id.frg_order_detail_txt_title);
        textDate = rootView.findViewById(R.id.frg_order_detail_txt_date);
        textDeliveryDate = rootView.findViewById(R.id.frg_order_detail_txt_deliveryDate);
        deliveryDateHolder = rootView.findViewById(R.id.deliveryDateHolder);
        textNumber = rootView.findViewById(R.id.frg_order_detail_txt_num);
        textMobile = rootView.findViewById(R.id.frg_order_detail_txt_mobile);
        textUsername = rootView.findViewById(R.id.frg_order_detail_txt_username);

        textProductName = rootView.findViewById(R.id.frg_order_detail_txt_product_name);
        textDimension = rootView.findViewById(R.id.frg_order_detail_txt_dimension);
        textDescription = rootView.findViewById(R.id.frg_order_detail_txt_description);
        textPrice = rootView.findViewById(R.id.frg_order_detail_txt_price);
        textTotalPrice = rootView.findViewById(R.id.frg_order_detail_txt_total_price);

        textStatus = rootView.findViewById(R.id.frg_order_detail_txt_status);
        cancelButton = rootView.findViewById(R.id.frg_order_detail_btn_cancel);
        editionHolder = rootView.findViewById(R.id.orderEditionHolder);
        textEdition = rootView.findViewById(R.id.frg_order_detail_txt_edition);
        fromContainer = rootView.findViewById(R.id.frg_order_detail_from_container);

        // Pull-to-refresh shows the loader overlay and refetches; onOrderLoaded hides the overlay
        // again and stops the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ViewUtils.showView(rootView, R.id.component_loader_container);
                loadOrder();
            }
        });
    }


    /**
     * Shows confirm dialog
     */
    private void showCancelDialog() {
        // The cancel request starts whenever the dialog reports through onResult; the result
        // argument itself is ignored.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                // confirmed: send cancel order request
                cancelOrder();
            }

            @Override
            public void onResponse(String message) { }
        };

        CancelConfirmDialog dialog = new CancelConfirmDialog();
        dialog.setMessage(getString(R.string.are_you_sure_to_cancel_order));
        dialog.setCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), "dialog_cancel_confirm");
    }


    /**
     * send cancel order request
     */
    private void cancelOrder() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onCancelResult(result);
            }

            @Override
            public void onResponse(String message) { }
        };


        // Detaching the listener and showing a sending label keeps the request from being repeated
        // while it is pending; onCancelResult restores both.
        cancelButton.setOnClickListener(null);
        cancelButton.setText(getString(R.string.in_sending));

        // The request carries order.id, so it relies on bindOrder having run; its answer goes to
        // onCancelResult.
        User.fetchFactorDetails(order.id, context, callback);
    }


    /**
     * Options of type 8 hold a JSON object; each of its values becomes a separate option of type 6.
     */
    private List<FactorItemOption> flattenOptions(List<FactorItemOption> options) {
        // Example: a type 8 option whose value is {"a":"x","b":"y"} yields two clones with values
        // "x" and "y" and type 6, in the order the JSONObject iterates its keys. Any other option
        // passes through unchanged and keeps its place.
        List<FactorItemOption> flatOptions = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            FactorItemOption option = options.get(i);
            if (option.optionGroupType == 8) {
                try {
                    // If the value is not valid JSON, the option is dropped entirely and only the
                    // stack trace is printed.
                    JSONObject jsonObject = new JSONObject(option.value);
                    Iterator iterator = jsonObject.keys();

                    while (iterator.hasNext()) {
                        try {
                            // Cloning keeps the other fields of the source option; a failed clone
                            // skips only that one key.
                            FactorItemOption ambooOption = (FactorItemOption) option.clone();
                            ambooOption.value = IdParser.optString(jsonObject, (String) iterator.next());
                            ambooOption.optionGroupType = 6;
                            flatOptions.add(ambooOption);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                flatOptions.add(option);
            }

        }

        return flatOptions;
    }

    /**
     * bind order data to view component
     */
    private void bindOrder() {
        // Order is null if no fetch has succeeded; the views are then left as they are.
        if (order == null) return;

        // Only the first item is displayed; any further items are ignored.
        FactorItem item = null;
        if (order.items != null && order.items.size() > 0)
            item = order.items.get(0);


        // The edition row appears only above 1, so an edition of 0 or 1 hides it.
        if (order.edition > 1) {
            editionHolder.setVisibility(View.VISIBLE);
            textEdition.setText(ViewUtils.formatOneDecimal(order.edition));
        } else {
            editionHolder.setVisibility(View.GONE);
        }


        textTitle.setText(order.title);
        textDate.setText(order.orderDatePersian);

        // Example: code A12 and id 57 show as "A12 ( 57 )"; a null or empty code shows just "57".
        if (order.code != null && !order.code.equalsIgnoreCase("")) {
            String number = String.format("%s ( %s )", order.code, order.id);
            textNumber.setText(number);
        } else {
            textNumber.setText(String.valueOf(order.id));
        }


        // A null or empty delivery time hides the whole row, not only the text.
        if (order.deliveryTime == null || order.deliveryTime.equals("")) {
            deliveryDateHolder.setVisibility(View.GONE);
        } else {
            deliveryDateHolder.setVisibility(View.VISIBLE);
            textDeliveryDate.setText(String.valueOf(order.deliveryTime));
        }

        textMobile.setText(order.mobile);
        textUsername.setText(order.userName);
        textStatus.setText(order.statusName);

        String payLabel = String.format("%s : %s", getString(R.string.order_price), ViewUtils.formatPrice(getContext(), (float) order.totalAmount, true));
        textPrice.setText(payLabel);

        String totalPayLabel = String.format("%s : %s", getString(R.string.total_paid), ViewUtils.formatPrice(getContext(), (float) order.totalPaid, true));
        textTotalPrice.setText(totalPayLabel);



        /* Order item part */
        if (item != null) {
            textProductName.setText(item.productName);

            String countWithUnit = String.format("%s %s", item.count, item.countUnit);
            textCount.setText(countWithUnit);

            // "#.#" keeps at most one decimal and drops a trailing zero: width 21.0 and height
            // 29.7 show as "21 * 29.7".
            DecimalFormat format = new DecimalFormat("#.#");
            String dimensionLabel = String.format("%s * %s", format.format(item.width), format.format(item.height));
            textDimension.setText(dimensionLabel);
            // The description is rendered as HTML with images, using settings.masterDomain.
            ViewUtils.setHtmlWithImages(textDescription, item.description, settings.masterDomain, context);
        }


        // Tapping a file opens a full-screen image dialog with the file link appended to a fixed
        // base address.
        if (order.files != null && order.files.size() > 0) {
            OrderFileAdapter filesAdapter = new OrderFileAdapter(context, order.files, new OrderFileAdapter.OnFileClickListener() {
                @Override
                public void onFileClick(String fileLink) {
                    ImageFullScreenDialog dialog = new ImageFullScreenDialog();
                    dialog.setImageUrl("https://client.printshop.example/" + fileLink);
                    dialog.show(getChildFragmentManager(), "dialog_image_full_screen");
                }
            });
            filesList.setVisibility(View.VISIBLE);
            // reverseLayout is true, so items are laid out starting from the opposite edge; the
            // options and galleries lists are built the same way.
            filesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
            filesList.setAdapter(filesAdapter);
        } else {
            filesList.setVisibility(View.GONE);
        }


        // Options marked hidden on the product are removed first and type 8 entries expanded
        // second; the list is hidden if nothing is left after both steps.
        if (item != null && item.options != null && item.options.size() > 0) {
            List<FactorItemOption> options = flattenOptions(filterFiles(item.options));
            if (options.size() > 0) {
                OrderOptionAdapter optionAdapter = new OrderOptionAdapter(context, options);
                optionsList.setVisibility(View.VISIBLE);
                optionsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
                optionsList.setAdapter(optionAdapter);
                optionsList.setVisibility(View.VISIBLE);
            } else {
                optionsList.setVisibility(View.GONE);
            }
        } else {
            optionsList.setVisibility(View.GONE);
        }


        // Galleries come from the first item only and are hidden when it has none.
        if (item != null && item.galleries != null && item.galleries.size() > 0) {
            OrderDetailGalleryAdapter galleryAdapter = new OrderDetailGalleryAdapter(context, item.galleries);
            galleriesList.setVisibility(View.VISIBLE);
            galleriesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
            galleriesList.setAdapter(galleryAdapter);
        } else {
            galleriesList.setVisibility(View.GONE);
        }


        // cancelling is offered only for status 1 and 6
        if (order.itemStatusId == 1 || order.itemStatusId == 6) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // cancelFeature overrides the status check: when it is false the button is hidden whatever
        // the status.
        if (!order.cancelFeature) cancelButton.setVisibility(View.GONE);

    }

    /**
     * Keeps each option whose productOptionPriceId does not match a hidden option in
     * order.product.options; order.product must be non-null when this runs.
     */
    private List<FactorItemOption> filterFiles(List<FactorItemOption> options) {
        List<FactorItemOption> filterOptions = new ArrayList<>();
        for (int i = 0; i < options.size(); i++) {
            FactorItemOption option = options.get(i);
            if (!isHiddenOption(option.productOptionPriceId, order.product.options))
                filterOptions.add(option);
        }
        return filterOptions;
    }

    /**
     * Returns the hidden flag of the product option with the given id, or false if it is not found.
     */
    private boolean isHiddenOption(int optionId, List<OptionGroup> groups) {
        // A null group list means that no option counts as hidden.
        if (groups == null) return false;

        for (int i = 0; i < groups.size(); i++) {
            OptionGroup group = groups.get(i);
            // The first matching id across all groups decides the result; every group.options must
            // be non-null.
            for (int j = 0; j < group.options.size(); j++) {
                ProductOption3 option = group.options.get(j);
                if (optionId == option.id) {
                    return option.optionGroupHidden;
                }
            }
        }

        return false;
    }

    /**
     * load selected order
     */
    private void loadOrder() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onOrderLoaded(result);
            }

            @Override
            public void onResponse(String message) { }
        };

        // Fetches by the current orderId; the answer comes back through onOrderLoaded.
        Order.fetchOrder(orderId, context, callback);
    }

    /**
     * handle response of cancel order request
     *
     * @param result return result from server
     */
    private void onCancelResult(ApiResponse result) {
        // The response can arrive after the fragment is detached, when getString and the views are
        // no longer usable, so it is dropped.
        if (!isAdded()) return;


        // The button is restored before the success check, so a failed request can be retried.
        cancelButton.setOnClickListener(this);
        cancelButton.setText(getString(R.string.cancel_order));

        if (result.success) {

            // Clears the shared static Order.cacheLoaded flag before leaving the screen.
            Order.cacheLoaded = false;

            ViewUtils.showToast(context, getString(R.string.alert_order_canceled_success));


            // update display status  of order

            order.itemStatusId = 3;
            // These status changes apply only to the in-memory order, right before the fragment is
            // popped.
            order.statusName = getString(R.string.canceled);


            // go back to previous fragment
            activity.onBackPressed();

        } else {
            // Each error string becomes its own toast; a failure with no errors shows nothing.
            if (result.errors != null && result.errors.size() > 0) {
                for (String message : result.errors) {
                    ViewUtils.showToast(context, message);
                }
            }
        }
    }

    /**
     * called when response of loadOrder received.
     *
     * @param result return result from server
     */
    private void onOrderLoaded(ApiResponse result) {
        // Drops responses that arrive after the fragment is detached.
        if (!isAdded()) return;

        // The loading state ends before the success check, so a failed fetch still stops the
        // spinner but leaves the previous binding in place.
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        swipeRefresh.setRefreshing(false);
        fromContainer.setVisibility(View.VISIBLE);

        try {
            if (!result.success) return;
            order = (Order) result.result;
            bindOrder();

            loadPaymentInfo();
        } catch (Exception e) {
            // Any exception from the cast, the binding or loadPaymentInfo is shown as a toast of
            // its message.
            ViewUtils.showToast(context, e.getMessage());
        }
    }

    private void loadPaymentInfo() {
        if (order == null) return;

        ResponseCallback callback = new ResponseCallback() {
            @Override public void onResult(ApiResponse result) {  }
            @Override public void onResponse(String message) { }
        };
        // Sends the order id to Notification2.markRelationSeen and ignores the response.
        Notification2.markRelationSeen(order.id, context, callback);
    }


    /**
     * Must be called before the view is created, since onCreateView fetches with whatever orderId
     * holds at that moment.
     */
    public void setOrderId(int id) {
        orderId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved value wins; otherwise the id set through setOrderId stays.
        if (savedInstanceState != null)
            orderId = savedInstanceState.getInt("orderId", orderId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment refetches the same order.
        outState.putInt("orderId", orderId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews needs rootView, and loadOrder must follow it so that the callback finds every
        // view already bound.
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_order_detail, container, false);
        activity.setToolbarTitle(getString(R.string.page_title_order_history_detail));
        initViews();
        loadOrder();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the cancel button is handled, and it opens the confirmation dialog instead of
        // cancelling directly.
        switch (id) {
            case R.id.frg_order_detail_btn_cancel:
                showCancelDialog();
                break;
        }
    }
}
