/*
 * Displays one server page as HTML in a WebView, with a download button when the page names a
 * file. onCreateView reads the cached company's master domain into baseUrl. It then renders a page
 * already given through setPage, or fetches one by categoryId. handleResult stores the fetched
 * page and calls showPage. setPage and setCategoryId only take effect when called before the view
 * is created. Links tapped in the WebView are either routed to the hosting MainActivity or opened
 * outside the app.
 */
package e2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.parse.R;

import app.util2.IdParser;
import app.util2.ViewUtils;
import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Company;
import app.model.Page;
import app.main.MainActivity;
import app.fragment.BaseMainFragment;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class StaticPageFragment extends BaseMainFragment {
    private Page page;
    private String baseUrl;
    private WebView webView;
    /**
     * The id sent to fetchPageById, which stays 0 unless setCategoryId is called first.
     */
    private int categoryId = 0;

    // 1- View Life Cycle --------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_static_page, container, false);

        activity.setToolbarTitle("");

        // baseUrl is read once here and used later when the download button is tapped.
        Company company = Company.loadCachedCompany(getContext());
        if (company != null) {
            baseUrl = company.masterDomain;
        }

        // A page given through setPage is rendered directly, and no request is sent.
        if (page == null) {
            fetchPage();
        } else {
            showPage();
        }


        return rootView;
    }

    // 2- Request and Handle Result ----------------------------------------------------------------

    private void fetchPage() {

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            @Override
            public void onResponse(String errorMessage) {
                // You can handle error message here
            }
        };

        // Request to server
        Page.fetchPageById(context, callback, categoryId);
    }

    private void handleResult(ApiResponse apiResponse) {
        if (!isAdded()) { // If fragment is not added to activity
            return;
        }

        if (apiResponse.success) { // If response was fetched successfully
            // On success the result is cast to a single Page and rendered right away. A null
            // result makes showPage return without drawing anything.
            page = (Page) apiResponse.result;
            showPage();
        }

        // Response was failed to fetch ------------------------------------------------------------

        else { // If response was failed
            List<String> errors = apiResponse.errors;
            if (errors != null && errors.size() > 0) {
                for (String error : apiResponse.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }

    }


    private void showPage() {
        if (page == null) {
            return;
        }

        // The loader covers the content while the HTML loads, and onPageFinished below hides it
        // and reveals the WebView.
        ViewUtils.showView(rootView, R.id.component_loader_container);

        PersianButton templateBtn = (PersianButton) rootView.findViewById(R.id.downloadTemplateBtn);
        webView = (WebView) rootView.findViewById(R.id.frg_static_page_web_view);

        // Set Actionbar title
        activity.setToolbarTitle(page.title);

        // Show/hide template button
        templateBtn.setVisibility(
                (page.file == null || page.file.equals("")) ? View.GONE : View.VISIBLE);


        templateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String downloadTemplateUrl = "http://" + baseUrl + page.file;

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(downloadTemplateUrl));
                context.startActivity(intent);
            }
        });

        ViewUtils.loadHtmlInWebView(page.content, webView, context);


        // onPageFinished ends the loading state, and shouldOverrideUrlLoading decides where each
        // tapped link goes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                ViewUtils.hideView(rootView, R.id.component_loader_container);

                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links are split on the text id=. Only a URL containing it exactly once, with
                // text after it, yields two segments and is checked for in-app routing. For
                // example, "product-item-link?id=42" splits into "product-item-link?" and "42".
                String[] urlSegments = url.split("id=");
                if (urlSegments.length == 2) {

                    // Click on static items
                    if (urlSegments[0].contains("static-pages")) {
                        // For static pages the id segment is Base64 text. After decoding, every
                        // non-digit character is removed and the remaining digits are parsed as
                        // the page id.
                        byte[] data = Base64.decode(urlSegments[1], Base64.DEFAULT);
                        try {
                            String staticPageId = new String(data, "UTF-8");
                            String pageId = staticPageId.replaceAll("[^0-9]", "");

                            ((MainActivity) context).showStaticPage(
                                    IdParser.parseInt(pageId));

                            // Returning true stops the WebView from loading the link itself, and
                            // MainActivity shows the page instead.
                            return true;
                        } catch (UnsupportedEncodingException e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            view.getContext().startActivity(intent);
                        }
                    }

                    // Click on products
                    else if (urlSegments[0].contains("product-item-link")) {
                        ((MainActivity) context).showProductOrder(
                                IdParser.parseInt(urlSegments[1]));

                        // Product and banner ids are parsed straight from the raw segment with no
                        // decoding. These branches need the host context to be a MainActivity.
                        return true;
                    }

                    // Click on banners
                    else if (urlSegments[0].contains("banner-item-link")) {
                        ((MainActivity) context).showProductBanner(
                                IdParser.parseInt(urlSegments[1]));

                        return true;
                    }
                }

                // Any other link, including id= links with an unrecognized prefix, is handed to an
                // outside viewer through ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);

                // The URL is opened outside the WebView
                return true;
            }
        });

    }

    /**
     * Must be called before onCreateView for the fetch to be skipped.
     */
    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Must be set before onCreateView, because fetchPage reads it there.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
