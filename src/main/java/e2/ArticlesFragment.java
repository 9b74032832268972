/*
 * Shows a vertical list of article pages fetched from the server. Once the view is inflated and
 * the toolbar titled, onViewCreated starts the request and builds the adapter. The callback passes
 * the response to handleResult, which hides the loader and then either fills the adapter or toasts
 * each error. The adapter field is the state shared between view setup and the result handler.
 */
package e2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.util2.ViewUtils;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Page;
import app.adapter.ArticleAdapter;
import app.fragment.BaseMainFragment;

import java.util.ArrayList;
import java.util.List;

public class ArticlesFragment extends BaseMainFragment {
    private ArticleAdapter adapter;

    public ArticlesFragment() {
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
        rootView = inflater.inflate(R.layout.fragment_frg_article_pages, container, false);

        activity.setToolbarTitle(getString(R.string.articles));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // handleResult writes into the adapter that setupRecyclerView creates, so the result has
        // to be delivered after both calls here have finished.
        loadArticles();
        setupRecyclerView();
    }


    // 2- Request and Handle Result ----------------------------------------------------------------

    private void loadArticles() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // The loader stays visible until handleResult hides it on success or failure. A response
        // that arrives after the fragment is detached leaves it showing.
        ViewUtils.showView(rootView, R.id.component_loader_container); // Show loader

        // Request to server
        Page.fetchPages(context, callback);
    }

    private void handleResult(ApiResponse apiResponse) {
        // A response that arrives after the fragment is detached is dropped before any view or
        // context is touched.
        if (!isAdded()) { // If fragment is not added to activity
            return;
        }

        ViewUtils.hideView(rootView, R.id.component_loader_container); // Hide loader

        if (apiResponse.success) { // If response was fetched successfully

            // The result is cast without a check. A null list returns early, so the list keeps
            // whatever it showed before.
            List<Page> pages = (List<Page>) apiResponse.result;
            if (pages == null) {
                return;
            }

            adapter.setArticles(pages);

        }

        // Response was failed to fetch ------------------------------------------------------------

        else { // If response was failed
            List<String> errors = apiResponse.errors;
            // Each error string becomes its own toast, and a null or empty error list shows
            // nothing.
            if (errors != null && errors.size() > 0) {
                for (String error : apiResponse.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }

    }


    // 3- Setup Views ------------------------------------------------------------------------------

    private void setupRecyclerView() {
        // The adapter starts with an empty list and a click listener that overrides nothing.
        // handleResult later replaces its contents through setArticles.
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        // Set adapter
        adapter = new ArticleAdapter(new ArrayList<Page>(),
                getContext(), // Context
                new ArticleAdapter.OnArticleClickListener() {
                }); // Set adapter

        recyclerView.setAdapter(adapter);

        // Set layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

}
