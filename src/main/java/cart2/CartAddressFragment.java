/*
 * Runs the cart's delivery step as a chain of three spinners: address, then shipping category,
 * then send type. Each choice clears everything below it and starts the next server request. The
 * matching response callback fills the next spinner. Each selection is pushed to the parent
 * fragment through AddressListener. A "decide later" checkbox hides the shipping sections, and
 * while it is checked the price reported to the parent is 0. Cached company settings decide
 * whether that checkbox is shown, and whether the whole form is hidden.
 */
package cart2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.fragment.BaseMainFragment;
import app.model.Address;
import app.model.AddressBook;
import app.model.AddressOption;
import app.model.ApiResponse;
import app.model.Company;
import app.model.Product4;
import app.model.SpinnerItem;
import app.model.User;

import app.adapter.SpinnerItemAdapter;

import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class CartAddressFragment extends BaseMainFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from ARG_PARAM1 in onCreate when arguments exist, and false otherwise.
     */
    private boolean initialDecideLater;

    private Spinner addressSpinner;
    private Spinner sendTypePriceSpinner;
    private Spinner sendTypeCategorySpinner;
    private PersianTextView sendTypeDescriptionText;

    /**
     * The send types from the most recent successful onSendTypesLoaded, or null before the first
     * one. The price and description lookups search this list by id.
     */
    private List<Product4> sendTypes;

    private ProgressBar sendTypeProgress;
    /**
     * The address book from the last successful profile fetch; hasCoordinates and findAddressById
     * search it by id.
     */
    private List<Address> addresses;
    private ConstraintLayout decideLaterHolder;
    private CheckBox decideLaterCheck;
    private ConstraintLayout newAddressHolder;
    private ConstraintLayout sendTypeHolder;
    private PersianTextView addressMostSelectedText;

    private PersianButton editAddressButton;

    /**
     * The parent fragment, set in onAttach and cleared in onDetach. Every push is guarded by a
     * null check, so callbacks that run after detach update only the views.
     */
    private AddressListener listener;

    /**
     * Clears everything the listener holds for an address change, including the address itself; -1
     * means "none" and the price goes back to 0. A checked "decide later" box is kept.
     */
    private void clearSelection() {
        if (listener != null) {
            // setChecked(false) on a box that is already unchecked changes no state, so the
            // checkbox listener does not fire again here.
            if (!decideLaterCheck.isChecked()) {
                listener.setDecideLater(false);
                decideLaterCheck.setChecked(false);
            }
            listener.setAddressId(-1);
            listener.onCategorySelected(-1);
            listener.setSendTypeId(-1);
            listener.setSendTypePrice(0);
        }
    }

    // An address is usable only when both its city and state are set.
    private boolean hasCoordinates(int selectedAddress) {
        for (Address a : addresses) {
            if (a.id == selectedAddress) {
                if (a.cityId == 0 || a.stateId == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Reads the cached company each time it is called; the disablePresenceSend flag hides the
     * whole decide-later row.
     */
    private void updateDecideLaterVisibility() {
        Company company = Company.loadCachedCompany(context);
        if (company.disablePresenceSend) {
            decideLaterHolder.setVisibility(View.GONE);
        } else {
            decideLaterHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works like clearSelection but keeps the address id, because it runs when only the category
     * changes.
     */
    private void resetSendTypeSelection() {
        if (listener != null) {
            if (!decideLaterCheck.isChecked()) {
                listener.setDecideLater(false);
                decideLaterCheck.setChecked(false);
            }
            listener.onCategorySelected(-1);
            listener.setSendTypeId(-1);
            listener.setSendTypePrice(0);
        }
    }

    /**
     * Used when the company sets roleDisableSendType; it hides every control, including the
     * progress bar.
     */
    private void hideAllViews() {
        decideLaterHolder.setVisibility(View.GONE);
        decideLaterCheck.setVisibility(View.GONE);
        addressSpinner.setVisibility(View.GONE);
        sendTypePriceSpinner.setVisibility(View.GONE);
        sendTypeCategorySpinner.setVisibility(View.GONE);
        sendTypeDescriptionText.setVisibility(View.GONE);
        newAddressHolder.setVisibility(View.GONE);
        sendTypeHolder.setVisibility(View.GONE);
        addressMostSelectedText.setVisibility(View.GONE);
        editAddressButton.setVisibility(View.GONE);
        sendTypeProgress.setVisibility(View.GONE);
    }

    /**
     * Returns null when no address has this id; the edit button then does nothing.
     */
    private Address findAddressById(int id) {
        for (Address a : addresses) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /**
     * Returns 0.0 while "decide later" is checked or when nothing is selected. Otherwise it
     * returns the price of the selected send type, found by id in sendTypes.
     */
    private double getSendTypePrice() {
        if (sendTypePriceSpinner != null && !decideLaterCheck.isChecked()) {
            SpinnerItem s = (SpinnerItem) sendTypePriceSpinner.getSelectedItem();
            if (s == null)
                return 0.0;
            return getSendTypePriceById(s.id);
        }
        return 0.0;
    }

    /**
     * param1 becomes initialDecideLater in onCreate; param2 is stored in the arguments but
     * onCreate reads only ARG_PARAM1.
     */
    public static CartAddressFragment newInstance(boolean param1, boolean param2) {
        CartAddressFragment fragment = new CartAddressFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        args.putBoolean(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CartAddressFragment() {
        // Required empty public constructor
    }

    /**
     * The id last picked in the address spinner, including -1. It is sent with the send-type
     * request and read by the edit button.
     */
    private int selectedAddressId;

    /**
     * Addresses come from the user profile request. Status codes go to CallbackHelper, and the
     * result is handed to onAddressesLoaded.
     */
    private void loadAddresses() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onAddressesLoaded(response);
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };
        User.fetchProfile(context, callback);
    }

    /**
     * The progress bar shown here is hidden again in onCategoriesLoaded, on success and on failure
     * alike.
     */
    private void loadCategories(int addressId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onCategoriesLoaded(response);
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };
        sendTypeProgress.setVisibility(View.VISIBLE);

        AddressOption.fetchAddressOptions(context, addressId, callback);
    }

    /**
     * Returns the features of the send type with this id. It returns "" when the list is not
     * loaded or the id is not found, for example -1.
     */
    private String getSendTypeDescription(int sendType) {
        if (sendTypes == null)
            return "";
        for (int i = 0; i < sendTypes.size(); i++) {
            Product4 s = sendTypes.get(i);
            if (s.id == sendType)
                return s.features;
        }
        return "";
    }

    /**
     * The request carries both the category and selectedAddressId, so the send types offered
     * depend on the chosen address as well.
     */
    private void loadSendTypes(int categoryId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onSendTypesLoaded(response);
            }

            @Override
            public void onCode(Integer statusCode) {
                CallbackHelper.handleCode(this, statusCode);
            }

            @Override
            public void onResponse(String errorMessage) {
            }
        };
        sendTypeProgress.setVisibility(View.VISIBLE);
        Product4.fetchProductsByCategory(context, categoryId, selectedAddressId, callback);
    }

    /**
     * A linear search that logs each entry it checks until the match. It returns 0.0 for an
     * unknown id or -1, which the description builder treats as "no price".
     */
    private double getSendTypePriceById(int id) {
        if (sendTypes == null)
            return 0.0;
        for (Product4 s : sendTypes) {
            ViewUtils.logDebug("###### send type description" + s.features);
            ViewUtils.logDebug("###### send type price" + s.price);
            ViewUtils.logDebug("###### send type name" + s.name);

            if (s.id == id)
                return s.price;
        }
        return 0.0;
    }

    private void onAddressesLoaded(ApiResponse response) {

        // The response can arrive after the fragment is detached, and getString would then fail,
        // so the method returns early.
        if (!isAdded())
            return;

        if (response.success) {
            AddressBook addressBook = (AddressBook) response.result;
            addresses = addressBook.addresses;

            if (addresses == null) {
                return;
            }

            List<SpinnerItem> names = new ArrayList<>();

            // A placeholder is added only when there are two or more addresses. With exactly one,
            // the first spinner entry is the real address, so its automatic selection starts the
            // category load without any user action.
            if (addresses.size() > 1) {
                SpinnerItem s = new SpinnerItem();
                s.id = -1;
                s.title = getString(R.string.select_old_address_string);
                s.label = getString(R.string.select_old_address_string);
                names.add(s);
            }



            for (int i = 0; i < addresses.size(); i++) {
                Address a = addresses.get(i);
                SpinnerItem s = new SpinnerItem();
                s.id = a.id;
                // Each non-empty part is followed by "-", except the phone. For example, state
                // "A", city "B", address "C", empty name and phone "D" gives "A-B-C-D". With an
                // empty phone the trailing "-" stays ("A-B-C-").
                s.title = s.label =
                        (a.ostanName.equals("") ? "" : a.ostanName + "-") +
                                (a.cityName.equals("") ? "" : a.cityName + "-") +
                                (a.address.equals("") ? "" : a.address + "-") +
                                (a.username.equals("") ? "" : a.username + "-") +
                                (a.phone.equals("") ? "" : a.phone);
                names.add(s);
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, names);

            addressSpinner.setAdapter(adapter);
        } else {
            // Every error the server returns is shown as its own toast.
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0) {

                for (String errorMessage : response.errors) {
                    ViewUtils.showToast(context, errorMessage);
                }
            }
        }
    }

    private void onCategoriesLoaded(ApiResponse response) {
        if (!isAdded())
            return;

        // The progress bar is hidden before the success check, so a failed request does not leave
        // it spinning.
        sendTypeProgress.setVisibility(View.GONE);

        if (response.success) {
            List<AddressOption> categories = (List<AddressOption>) response.result;

            List<SpinnerItem> names = new ArrayList<>();

            // The "select one" entry with id -1 is added only when categories exist. An empty
            // result leaves the spinner with an empty adapter.
            if (categories.size() > 0) {
                SpinnerItem s = new SpinnerItem();
                s.id = -1;
                s.title = getString(R.string.select_one);
                s.label = getString(R.string.select_one);
                names.add(s);
            }

            for (AddressOption option : categories) {
                SpinnerItem s = new SpinnerItem();
                s.id = option.id;
                s.title = option.name;
                s.label = option.name;
                names.add(s);
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, names);

            sendTypeCategorySpinner.setAdapter(adapter);
        } else {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0) {

                for (String errorMessage : response.errors) {
                    ViewUtils.showToast(context, errorMessage);
                }
            }
        }
    }

    private void onSendTypesLoaded(ApiResponse response) {
        if (!isAdded())
            return;

        sendTypeProgress.setVisibility(View.GONE);

        if (response.success) {

            sendTypes = (List<Product4>) response.result;
            // With no send types, the price spinner keeps the null adapter the category listener
            // gave it, and only the message is shown.
            if (sendTypes == null || sendTypes.size() == 0) {
                sendTypeDescriptionText.setText(R.string.no_send_type_for_category);
                return;
            }
            List<SpinnerItem> names = new ArrayList<>();

            if (sendTypes.size() > 0) {
                SpinnerItem s = new SpinnerItem();
                s.id = -1;
                s.title = getString(R.string.select_one);
                s.label = getString(R.string.select_one);
                names.add(s);
            }

            for (Product4 option : sendTypes) {
                SpinnerItem s = new SpinnerItem();
                s.id = option.id;
                s.title = s.label = option.name;

                names.add(s);
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, names);

            sendTypePriceSpinner.setAdapter(adapter);
        } else {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0) {

                for (String errorMessage : response.errors) {
                    ViewUtils.showToast(context, errorMessage);
                }
            }
        }
    }

    /**
     * Finds the views and wires the three-level selection chain. It must run before loadAddresses,
     * because the response callbacks write into these views.
     */
    private void bindViews(View view) {

        addressSpinner = view.findViewById(R.id.addressListSpinner);
        sendTypePriceSpinner = view.findViewById(R.id.sendTypePriceCount);
        sendTypeCategorySpinner = view.findViewById(R.id.sendTypeCategory);
        sendTypeDescriptionText = view.findViewById(R.id.sendTypeDescriptionTxt);
        addressMostSelectedText = view.findViewById(R.id.addressMostSelectedTxt);
        newAddressHolder = view.findViewById(R.id.newAddressHolder);
        sendTypeHolder = view.findViewById(R.id.sendTypeHolder);
        // One empty adapter is shared by both lower spinners until real data replaces it.
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, new ArrayList<SpinnerItem>());
        sendTypeCategorySpinner.setAdapter(adapter);
        sendTypePriceSpinner.setAdapter(adapter);
        sendTypeProgress = view.findViewById(R.id.sendTypeProgressBar);
        decideLaterHolder = view.findViewById(R.id.decideLaterHolder);
        decideLaterCheck = view.findViewById(R.id.decideLaterRadio);
        PersianButton newAddressButton = view.findViewById(R.id.newAddressBtn);
        editAddressButton = view.findViewById(R.id.editAddressBtn);


        newAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showNewAddressForm();
            }
        });

        // Checking the box hides the send-type and new-address sections. The price is recomputed
        // through getSendTypePrice, which gives 0 while checked and the selected send type's price
        // after unchecking.
        decideLaterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendTypeHolder.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                newAddressHolder.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                if (listener != null) {
                    listener.setDecideLater(isChecked);
                    listener.setSendTypePrice(getSendTypePrice());
                }
            }
        });

        // Tapping anywhere on the row toggles the box, which then runs the listener above.
        decideLaterHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decideLaterCheck.toggle();
            }
        });

        sendTypeHolder.setVisibility(View.VISIBLE);
        newAddressHolder.setVisibility(View.VISIBLE);

        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);

                // All parent state is cleared and both lower spinners are emptied before the new
                // choice is examined. A later return therefore leaves nothing stale below the
                // address.
                clearSelection();

                sendTypeDescriptionText.setText("");
                sendTypeCategorySpinner.setAdapter(null);
                sendTypePriceSpinner.setAdapter(null);

                selectedAddressId = item.id;

                if (item.id != -1) {
                    // An address without a city or state shows the edit button and stops here. No
                    // address id is sent and no categories are requested.
                    if (!hasCoordinates(item.id)) {
                        editAddressButton.setVisibility(View.VISIBLE);
                        addressMostSelectedText.setVisibility(View.VISIBLE);
                        addressMostSelectedText.setText(getString(R.string.addressNeedEdit));
                        return;
                    } else {
                        editAddressButton.setVisibility(View.GONE);
                        addressMostSelectedText.setVisibility(View.GONE);
                    }
                    if (listener != null)
                        listener.setAddressId(item.id);
                    loadCategories(item.id);
                } else {
                    // The -1 placeholder shows the "address required" message; the parent already
                    // holds -1 from clearSelection.
                    addressMostSelectedText.setText(getString(R.string.addressRequire));
                    addressMostSelectedText.setVisibility(View.VISIBLE);
                    editAddressButton.setVisibility(View.GONE);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sendTypeCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sendTypeDescriptionText.setText("");
                // The previous send type is reset before the new category is examined, so choosing
                // the placeholder leaves the parent with category -1 and price 0.
                resetSendTypeSelection();
                SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
                sendTypePriceSpinner.setAdapter(null);
                if (item.id != -1) {
                    if (listener != null)
                        listener.onCategorySelected(item.id);
                    loadSendTypes(item.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sendTypePriceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
                String description;
                sendTypeDescriptionText.setText("");

                description = ViewUtils.extractText(getSendTypeDescription(item.id));
                double price = getSendTypePriceById(item.id);
                ViewUtils.logDebug("#########" + price);
                // The price line is added only when the price is not 0. For example, features
                // "Express" with price 20000 give "Express", a newline, then the formatted 20000
                // and the currency name. Features with no text and price 0 give "".
                description += (description.equals("") ? "" : "\n") +
                        (price == 0 ? "" : String.format("%s %s",
                                ViewUtils.formatPrice(context, (float) price, false),
                                ViewUtils.getCurrencyName(context)));

                // The placeholder leaves the description empty, but the parent still receives id
                // -1 and price 0 below.
                if (item.id != -1) {
                    sendTypeDescriptionText.setText(description);
                }
                if (listener != null) {
                    listener.setSendTypeId(item.id);
                    listener.setSendTypePrice(getSendTypePriceById(item.id));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        editAddressButton.setVisibility(View.GONE);
        editAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address form pre-filled with the address the user just picked, so it
                // can be completed.
                Address address = findAddressById(selectedAddressId);
                if (address != null) {
                    activity.showNewAddressWithItem(address);
                }
            }
        });
        if (listener != null) {
            // Restores the parent's decide-later state. If this changes the box, the checkbox
            // listener hides the sections and pushes the price.
            decideLaterCheck.setChecked(listener.isDecideLater());
        }

        updateDecideLaterVisibility();

        Company company = Company.loadCachedCompany(context);

        // This comes after updateDecideLaterVisibility, so a non-null roleDisableSendType hides
        // the row even when the company flag would show it.
        if (company.roleDisableSendType != null) {
            hideAllViews();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the parent fragment, not the activity; any other host throws at
        // attach time.
        if (getParentFragment() instanceof AddressListener) {
            listener = (AddressListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialDecideLater = getArguments().getBoolean(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view
                = inflater.inflate(R.layout.fragment_frg_cart_address, container, false);
        // The views are bound before loading starts, because onAddressesLoaded sets the adapter on
        // addressSpinner.
        bindViews(view);
        loadAddresses();
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the parent fragment, which collects the delivery choices. -1 means "none" for
     * every id, and a price of 0 means no charge.
     */
    public interface AddressListener {
        void setDecideLater(boolean b);

        void setAddressId(int addressId);

        void onCategorySelected(int categoryId);

        void setSendTypeId(int sendTypeId);

        void setSendTypePrice(double sendTypePrice);

        boolean isDecideLater();
    }
}
