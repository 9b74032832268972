/*
 * Shows one form that either creates a new address or edits the Address passed to newInstance.
 * onCreate reads that Address from the arguments, and onCreateView inflates the layout, binds and
 * prefills the views, then starts loading states. Each network request shows the shared loader
 * container and sends its ApiResponse through an anonymous ResponseCallback to an on...Result or
 * on...Loaded handler. Those handlers return early once the fragment is no longer added. Choosing
 * a state starts a city load, and the submit button calls submitEdit or submitNew depending on
 * whether address is non-null.
 */
package app.ui.address;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.adapter.SpinnerItemAdapter;
import app.fragment.BaseMainFragment;
import app.model.Address;
import app.model.ApiResponse;
import app.model.Province2;
import app.model.Province;
import app.model.SpinnerItem;

import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.parse.R;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class AddressEditFragment extends BaseMainFragment {
    private View rootView;
    private OnAddressSavedListener listener;
    /**
     * Null means new-address mode; a non-null value prefills the form, preselects its state and
     * city, and turns submit into an update of address.id.
     */
    private Address address;
    private PersianText userNameText;
    private PersianText phoneText;
    private Spinner stateSpinner;
    private Spinner citySpinner;
    private PersianText addressText;
    private PersianButton submitButton;
    private void onAddResult(ApiResponse result) {
        // The response may arrive after the view is gone, so nothing is touched unless isAdded() holds.
        if(!isAdded()) return;
        if(result.success) {
            ViewUtils.showToast(context, getString(R.string.addressAddedSuccessfulyString));
            activity.onBackPressed();
        } else if(result.errors != null && result.errors.size() > 0) {
            for(String err : result.errors) {
                ViewUtils.showToast(context, err);
            }
        }
        // Runs on every outcome, as onEditResult also does.
        ViewUtils.hideView(rootView, R.id.component_loader_container);
    }
    private void onEditResult(ApiResponse result) {
        if(!isAdded()) return;
        if(result.success) {
            // Hidden before leaving; on failure it is hidden after the error messages.
            ViewUtils.hideView(rootView, R.id.component_loader_container);
            ViewUtils.showToast(context, getString(R.string.addressEditedSuccessfulyString));
            activity.onBackPressed();
            return;
        } else if(result.errors != null && result.errors.size() > 0) {
            for(String err : result.errors) {
                ViewUtils.showToast(context, err);
            }
        }
        ViewUtils.hideView(rootView, R.id.component_loader_container);
    }

    /**
     * Rebuilds the city spinner from a list that must hold Province2 objects, or the cast throws.
     * The preselected city is the index whose id equals address.cityId, otherwise 0. For example,
     * city ids [5, 9, 12] with cityId 9 select index 1. On failure the previous adapter stays in
     * place, and only error messages are shown.
     */
    private void onCitiesLoaded(ApiResponse result) {
        if(!isAdded()) return;
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        int defaultSelection = 0;
        if(result.success) {
            List cities = (List) result.result;
            List<SpinnerItem> spinnerItems = new ArrayList<>();
            for(int i = 0; i < cities.size(); i++) {
                SpinnerItem spinnerItem = new SpinnerItem();
                Province2 city = (Province2) cities.get(i);
                spinnerItem.id = city.id;
                if(address != null && address.cityId == spinnerItem.id) {
                    defaultSelection = i;
                }
                spinnerItem.name = city.name;
                spinnerItem.label = city.name;
                spinnerItems.add(spinnerItem);
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);
            citySpinner.setAdapter(adapter);
            citySpinner.setSelection(defaultSelection);
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    SpinnerItem item = (SpinnerItem) parentView.getItemAtPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } else if(result.errors != null && result.errors.size() > 0) {
            for(String err : result.errors) {
                ViewUtils.showToast(context, err);
            }
        }
    }

    /**
     * Works like onCitiesLoaded for Province items matched against address.stateId. The listener
     * attached below is the only code that calls loadCities, so the city spinner stays empty until
     * a state selection is reported.
     */
    private void onStatesLoaded(ApiResponse result) {
        if(!isAdded()) return;
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        int defaultSelection = 0;
        if(result.success) {
            List states = (List) result.result;
            List<SpinnerItem> spinnerItems = new ArrayList<>();
            for(int i = 0; i < states.size(); i++) {
                SpinnerItem spinnerItem = new SpinnerItem();
                Province state = (Province) states.get(i);
                spinnerItem.id = state.id;
                if(address != null && address.stateId == spinnerItem.id) {
                    defaultSelection = i;
                }
                spinnerItem.name = state.name;
                spinnerItem.label = state.name;
                spinnerItems.add(spinnerItem);
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);
            stateSpinner.setAdapter(adapter);
            stateSpinner.setSelection(defaultSelection);
            // Each reported selection starts a new city request, and whichever response arrives
            // replaces the city adapter.
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    SpinnerItem item = (SpinnerItem) parentView.getItemAtPosition(position);
                    // Reload the cities of the newly selected state.
                    loadCities(item.id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } else if(result.errors != null && result.errors.size() > 0) {
            for(String err : result.errors) {
                ViewUtils.showToast(context, err);
            }
        }
    }

    /**
     * Needs rootView to be inflated and address to be read already, which onCreateView and
     * onCreate guarantee by running first. Prefilling here covers the text fields only; the
     * spinners are matched later as their lists arrive.
     */
    private void bindViews(View v) {
        userNameText = (PersianText) v.findViewById(R.id.addressUserNameExt);
        phoneText = (PersianText) v.findViewById(R.id.addressPhoneExt);
        citySpinner = (Spinner) v.findViewById(R.id.frg_product_order_address_spinner_city);
        stateSpinner = (Spinner) v.findViewById(R.id.frg_product_order_address_spinner_state);
        addressText = (PersianText) v.findViewById(R.id.frg_product_order_address_txt_address);
        submitButton = (PersianButton) v.findViewById(R.id.frg_product_order_address_btn_submit);
        if(address != null) {
            fillForm(address);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(address != null) {
                    submitEdit();
                } else {
                    submitNew();
                }
            }
        });
    }

    /**
     * Checks phone, then name, then address, and stops at the first empty field with its own
     * message. Only an exact empty string fails, so a null text or a value such as " " passes.
     */
    private boolean validateInputs () {
        if(phoneText.getText() != null && phoneText.getText().toString().equals("")) {
            ViewUtils.showToast(context, getString(R.string.userPhoneNumberCannotBeEmptyString));
            return false;
        }
        if(userNameText.getText() != null && userNameText.getText().toString().equals("")) {
            ViewUtils.showToast(context, getString(R.string.userNameCannotBeEmptyString));
            return false;
        }
        if(addressText.getText() != null && addressText.getText().toString().equals("")) {
            ViewUtils.showToast(context, getString(R.string.addressCannotBeEmptyString));
            return false;
        }
        return true;
    }

    /**
     * Creates an address from the form once validation passes and both spinners have a selection;
     * the ids sent are SpinnerItem.id values from the loaded province lists.
     */
    private void submitNew() {
        if(!validateInputs()) return;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onAddResult(result);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        // If either list is still loading or empty, the selected item is null and nothing is
        // sent.
        ViewUtils.showView(rootView, R.id.component_loader_container);
        // getSelectedItem returns the adapter's SpinnerItem, or null while a list is empty or not
        // yet loaded.
        SpinnerItem selectedState = (SpinnerItem) stateSpinner.getSelectedItem();
        SpinnerItem selectedCity = (SpinnerItem) citySpinner.getSelectedItem();
        if(selectedState == null || selectedCity == null) {
            ViewUtils.hideView(rootView, R.id.component_loader_container);
            ViewUtils.showToast(context, getString(R.string.error_read_fileds));
            return;
        }
        // The request is sent only when all three texts are non-null; validateInputs alone does
        // not ensure this.
        if(
            userNameText.getText() != null &&
            phoneText.getText() != null &&
            addressText.getText() != null
        ) {
            Address.addAddress(context, userNameText.getText().toString(), phoneText.getText().toString(), selectedState.id, selectedCity.id, addressText.getText().toString(), callback);
        }
    }

    /**
     * Mirrors submitNew, but calls updateAddress with the id of the address being edited and
     * routes the response to onEditResult.
     */
    private void submitEdit() {
        if(!validateInputs()) return;
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onEditResult(result);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        ViewUtils.showView(rootView, R.id.component_loader_container);
        SpinnerItem selectedState = (SpinnerItem) stateSpinner.getSelectedItem();
        SpinnerItem selectedCity = (SpinnerItem) citySpinner.getSelectedItem();
        if(selectedState == null || selectedCity == null) {
            ViewUtils.hideView(rootView, R.id.component_loader_container);
            ViewUtils.showToast(context, getString(R.string.error_read_fileds));
            return;
        }
        if(
                phoneText.getText() != null &&
                        userNameText.getText() != null &&
                        addressText.getText() != null
        ) {
            Address.updateAddress(context, address.id, userNameText.getText().toString(), phoneText.getText().toString(), selectedState.id, selectedCity.id, addressText.getText().toString(), callback);
        } else {
            // getContext() is used here as the context, while the other messages pass context.
            ViewUtils.showToast(getContext(), getString(R.string.error_read_fileds));
        }
    }

    /**
     * Runs from bindViews after onCreateView has set the new-address title, so the edit title set
     * here replaces it.
     */
    private void fillForm(Address address) {
        userNameText.setText(address.username);
        phoneText.setText(address.phone);
        addressText.setText(address.address);
        submitButton.setText(getString(R.string.editAddressString));
        activity.setToolbarTitle(getString(R.string.editAddressString));
    }

    /**
     * Shows the loader and requests the cities of stateId; onCitiesLoaded hides the loader and
     * fills the city spinner.
     */
    private void loadCities (int stateId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onCitiesLoaded(result);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        ViewUtils.showView(rootView, R.id.component_loader_container);
        Province2.fetchCities(stateId, context, callback);
    }

    /**
     * Called once from onCreateView; onStatesLoaded builds the state spinner, and its selection
     * listener then chains into loadCities.
     */
    private void loadStates() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse result) {
                onStatesLoaded(result);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        ViewUtils.showView(rootView, R.id.component_loader_container);
        Province.fetchAll(context, callback);
    }

    /**
     * Stores the address under the "address" key that onCreate reads back; passing null gives an
     * empty form in new-address mode.
     */
    public static AddressEditFragment newInstance(Address address) {
        AddressEditFragment fragment = new AddressEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("address", address);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, address stays null and the form opens in new-address mode.
        if (getArguments() != null) {
            address = (Address) getArguments().getSerializable("address");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment returns the view for the container to
        // attach.
        rootView = inflater.inflate(R.layout.fragment_frg_address_new, container, false);
        // Set before bindViews, so fillForm can still replace it with the edit title.
        activity.setToolbarTitle(getString(R.string.newAddressTitleString));
        bindViews(rootView);
        loadStates();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnAddressSavedListener {

    }
}
