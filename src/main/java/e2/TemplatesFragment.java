/*
 * Shows template pages in a two-column staggered grid and opens a template's file in an outside
 * viewer when it is tapped. onViewCreated reads the cached company's master domain into baseUrl,
 * starts fetchHomePages and builds the adapter. handleResult hides the loader and then either
 * passes the raw result list to the adapter or toasts each error. The click listener reads baseUrl
 * at tap time, so the domain loaded here applies to every tap.
 */
package e2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.parse.R;

import app.util2.ViewUtils;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Company;
import app.model.Page;
import app.adapter.TemplateAdapter;
import app.fragment.BaseMainFragment;

import java.util.ArrayList;
import java.util.List;

public class TemplatesFragment extends BaseMainFragment {
    private TemplateAdapter adapter;
    private String baseUrl;

    public TemplatesFragment() {
    }


    /*
     * 1- View Life Cycle ---------------------------------------
     * 2- Request and Handle Result ---------------------------------------
     * 3- Setup Views ---------------------------------------
     */



    // 1- View Life Cycle --------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_template_pages, container, false);

        activity.setToolbarTitle(getString(R.string.templates));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded before the adapter exists, so baseUrl is set before any tap can happen. With no
        // cached company it stays null.
        Company company = Company.loadCachedCompany(getContext());
        if (company != null) {
            baseUrl = company.masterDomain;
        }

        // handleResult fills the adapter that setupRecyclerView creates next, so the response has
        // to arrive after both calls complete.
        loadTemplates();
        setupRecyclerView();
    }


    // 2- Request and Handle Result ----------------------------------------------------------------

    private void loadTemplates() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // The loader is hidden only in handleResult, on either outcome, and only while the
        // fragment is still added.
        ViewUtils.showView(rootView, R.id.component_loader_container); // Show loader

        // Request to server
        Page.fetchHomePages(context, callback);
    }

    private void handleResult(ApiResponse apiResponse) {
        // A response for a detached fragment is dropped before rootView, adapter or context are
        // used.
        if (!isAdded()) { // If fragment is not added to activity
            return;
        }

        ViewUtils.hideView(rootView, R.id.component_loader_container); // Hide loader

        if (apiResponse.success) { // If response was fetched successfully

            // The result is used as a raw List with no element check, and setItems receives
            // whatever the server layer produced. A null result returns early and leaves the grid
            // unchanged.
            List items = (List) apiResponse.result;
            if (items == null) {
                return;
            }

            adapter.setItems(items);

        }

        // Response was failed to fetch ------------------------------------------------------------

        else { // If response was failed
            List<String> errors = apiResponse.errors;
            // Each error is shown as a separate toast, and a null or empty list shows nothing.
            if (errors != null && errors.size() > 0) {
                for (String error : apiResponse.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }

    }


    // 3- Setup Views ------------------------------------------------------------------------------

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Set adapter
        adapter = new TemplateAdapter(new ArrayList<>(),
                getContext(), // Context
                new TemplateAdapter.OnTemplateClickListener() {
                    @Override
                    public void onTemplateClick(String pathName) {
                        String url = "http://" + baseUrl + pathName;

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(url));
                        context.startActivity(browserIntent);

                    }
                }); // Set adapter

        recyclerView.setAdapter(adapter);

        // Set layout
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, //span count
                StaggeredGridLayoutManager.VERTICAL);
        // The staggered layout gives two vertical columns and places each item by its own height,
        // unlike the single-column lists in the other fragments.
        recyclerView.setLayoutManager(layoutManager);
    }

}
