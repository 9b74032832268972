/*
 * Company search screen: the user picks a state and optionally a city from spinners filled by
 * server calls, types a name and submits, and the results fill a RecyclerView. Tapping a result
 * sends that company's id to the server and, on success, moves to ActivityMain. Choosing a state
 * triggers the city load. The chosen names are kept in selectedState and selectedCity for the
 * filter summary, while the ids sent to the server are read from the spinners at search time. The
 * filters sit in an expandable floating action button, which the back key collapses first.
 */
package com.talsatra.app.talsatra.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CompanyAdapter;
import app.adapter.SpinnerItemAdapter;
import app.main.MainActivity;
import app.model.ApiResponse;
import app.model.Province2;
import app.model.Company;
import app.model.Province;
import app.model.SpinnerItem;

import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianText;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.parse.R;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivitySearchCompany extends MainActivity {
    private Spinner citySpinner, stateSpinner;
    private ImageView closeButton;
    private LinearLayout searchButton;
    private RecyclerView resultsRecycler;
    private PersianText nameInput;
    private PersianTextView filterSummaryText;
    private FloatingActionButton filterFab;
    /**
     * Each holds the chosen spinner item's value text, or null when the placeholder is selected.
     */
    private String selectedState, selectedCity;
    private CompanyAdapter companyAdapter;
    private ProgressBar progressBar;

    /**
     * Fetches the cities of one state into the city spinner; the state listener calls it for every
     * selection, including the placeholder id 0.
     */
    private void loadCities(int stateId) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onCitiesLoaded(response);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        Province2.fetchCities(stateId, context, callback);
    }

    /**
     * Only company.companyId is sent; the loader shown here is hidden again in onCompaniesLoaded.
     */
    private void loadCompanies(Company company) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onCompaniesLoaded(response);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        ViewUtils.showView(findViewById(R.id.component_loader_container), R.id.component_loader_container);
        Company.fetchCompany(company.companyId, context, callback);
    }

    private void loadStates() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onStatesLoaded(response);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        Province.fetchAll(context, callback);
    }


    /**
     * On success it starts ActivityMain and finishes, so this screen leaves the back stack. On
     * failure it shows each error as its own toast. The loader is hidden in both cases.
     */
    private void onCompaniesLoaded(ApiResponse response) {
        ViewUtils.hideView(findViewById(R.id.component_loader_container), R.id.component_loader_container);
        if (response.success) {
            Intent intent = new Intent(context, ActivityMain.class);
            startActivity(intent);
            finish();
        } else {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : response.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }
    }

    /**
     * A placeholder with id 0 is put first, and id 0 is what the selection listener treats as no
     * city chosen. The city spinner becomes visible only here, and only on success.
     */
    private void onCitiesLoaded(ApiResponse response) {
        if (response.success) {
            List<Province2> cities = (List<Province2>) response.result;
            List<SpinnerItem> items = new ArrayList<>();
            SpinnerItem o = new SpinnerItem();
            o.id = 0;
            o.label = getString(R.string.select_city);
            o.value = getString(R.string.select_city);
            items.add(o);
            // response.result is cast unchecked and must be a list of Province2.
            for (Province2 row : cities) {
                o = new SpinnerItem();
                o.id = row.id;
                o.label = row.name;
                o.value = row.name;
                items.add(o);
            }
            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, items);
            citySpinner.setAdapter(adapter);

            citySpinner.setVisibility(View.VISIBLE);
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
                    // Selecting the placeholder clears the city name, so the summary falls back to
                    // the state alone.
                    if (item.id != 0) {
                        selectedCity = item.value;
                    } else {
                        selectedCity = null;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Works like onCitiesLoaded for states, with a placeholder of id 0 and a selection listener
     * that loads that state's cities.
     */
    private void onStatesLoaded(ApiResponse response) {
        ViewUtils.hideView(findViewById(R.id.component_loader_container), R.id.component_loader_container);
        if (response.success) {
            List<Province> items = (List<Province>) response.result;
            List<SpinnerItem> spinnerItems = new ArrayList<>();
            SpinnerItem o = new SpinnerItem();
            o.id = 0;
            o.label = getString(R.string.select_state);
            o.value = getString(R.string.select_state);
            spinnerItems.add(o);
            for (Province row : items) {
                o = new SpinnerItem();
                o.id = row.id;
                o.label = row.name;
                o.value = row.name;
                spinnerItems.add(o);
            }

            SpinnerItemAdapter adapter = new SpinnerItemAdapter(context, spinnerItems);
            stateSpinner.setAdapter(adapter);
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(position);
                    // Selecting a real state stores its name. The placeholder clears both names,
                    // hides the city spinner and moves it back to its first item.
                    if (item.id != 0) {
                        selectedState = item.value;
                    } else {
                        selectedState = null;
                        selectedCity = null;
                        citySpinner.setVisibility(View.GONE);
                        if (citySpinner != null)
                            citySpinner.setSelection(0);
                    }
                    loadCities(item.id);
                }

                public void onNothingSelected(AdapterView<?> a) {
                }
            });
        }
    }

    /**
     * Clears the list first, so a failed search leaves it empty. For the summary, state alone
     * shows "State"; state A and city B show "A - B"; neither hides it. A city without a state
     * leaves the text as it was.
     */
    private void onSearchResult(ApiResponse response) {
        ViewUtils.hideView(findViewById(R.id.component_loader_container), R.id.component_loader_container);
        progressBar.setVisibility(View.GONE);
        companyAdapter.setItems(new ArrayList<>());
        if (this.selectedState != null) {
            filterSummaryText.setVisibility(View.VISIBLE);
            filterSummaryText.setText(this.selectedState);
        }
        if (this.selectedCity != null && this.selectedState != null) {
            filterSummaryText.setVisibility(View.VISIBLE);
            filterSummaryText.setText(MessageFormat.format("{0} - {1}", this.selectedState, this.selectedCity));
        } else if (this.selectedCity == null && this.selectedState == null) {
            filterSummaryText.setText("");
            filterSummaryText.setVisibility(View.GONE);
        }
        if (response.success) {
            List<Company> companies = (List<Company>) response.result;
            // The layout manager is set only here, on success; until then the RecyclerView has
            // none and shows no rows.
            resultsRecycler.setLayoutManager(new LinearLayoutManager(context));
            companyAdapter.setItems(companies);
        } else {
            List<String> errors = response.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : response.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }
    }

    /**
     * showToast also switches on input validation: with true, an empty name and no state or city
     * stop the search with a toast, and with false any input, even empty, is sent.
     */
    private void search(boolean showToast) {
        String name = nameInput.getText().toString();
        int selectedStateId = 0, selectedCityId = 0;
        try {
            // If a spinner has no items, its selected item is null and the cast then throws; the
            // catch leaves the remaining ids at 0. A failing state read also skips the city read.
            selectedStateId = ((SpinnerItem) stateSpinner.getSelectedItem()).id;
            selectedCityId = ((SpinnerItem) citySpinner.getSelectedItem()).id;
        } catch (Exception ignore) {
        }
        if (showToast && selectedCityId == 0 && selectedStateId == 0 && name.equalsIgnoreCase("")) {
            ViewUtils.showToast(context, getString(R.string.error_no_name_city_state));
            return;
        }

        // The filter panel is collapsed before the request so the results are visible.
        filterFab.setExpanded(false);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                onSearchResult(response);
            }

            @Override
            public void onCode(Integer code) {
                CallbackHelper.handleCode(this, code);
            }

            @Override
            public void onResponse(String message) {
            }
        };
        // Both progress views are shown here and hidden together in onSearchResult.
        progressBar.setVisibility(View.VISIBLE);
        ViewUtils.showView(findViewById(R.id.component_loader_container), R.id.component_loader_container);
        // The name and both ids, 0 meaning none, are sent, and the reply goes to onSearchResult.
        Company.saveLocation(name, selectedCityId, selectedStateId, context, callback);

    }


    private void initViews() {
        citySpinner = (Spinner) findViewById(R.id.activity_search_company_spinner_city);
        stateSpinner = (Spinner) findViewById(R.id.activity_search_company_spinner_state);
        nameInput = (PersianText) findViewById(R.id.activity_search_company_txt_name);
        searchButton = (LinearLayout) findViewById(R.id.activity_search_ll_btn_search);
        resultsRecycler = (RecyclerView) findViewById(R.id.activity_search_company_recycle);
        filterFab = (FloatingActionButton) findViewById(R.id.floatingBtn);
        closeButton = (ImageView) findViewById(R.id.closeDialog);
        filterSummaryText = (PersianTextView) findViewById(R.id.searchFilterTxt);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // All three views share the activity's onClick, which tells them apart by view id.
        searchButton.setOnClickListener(this);
        filterFab.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The anonymous subclass routes a tapped company to loadCompanies.
        companyAdapter = new CompanyAdapter(context, new ArrayList<Company>()) {
            @Override
            public void onCompanyClick(Company company) {
                loadCompanies(company);
            }
        };
        resultsRecycler.setAdapter(companyAdapter);
    }


    @Override
    public void onBackPressed() {
        // An open filter panel is closed first, and only a second press leaves the screen.
        if (filterFab.isExpanded()) {
            filterFab.setExpanded(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.activity_search_ll_btn_search) {
            search(true);
        }
        if (id == R.id.floatingBtn) {
            filterFab.setExpanded(true);
        }
        if (id == R.id.closeDialog) {
            filterFab.setExpanded(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_company);
        // Views must exist before loadStates and search, because both the callbacks and search use
        // them.
        initViews();//Initialize all viewItems
        loadStates();
        // Passing false skips the empty-input check, so the list loads on entry without a toast.
        search(false);

        // handle permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same API 23 runtime check as in ActivityMain, with the shared request code.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            }
        }
    }

}
