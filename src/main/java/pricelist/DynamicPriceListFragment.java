/*
 * Shows the products of one price-list group, received as a serialized argument. onCreate reads
 * the group, and onCreateView inflates the layout, sets the titles, wires an initially empty
 * adapter, and requests products by the group's id while a loader is visible. The response hides
 * the loader and fills the adapter, or shows each error as a toast. Adapter callbacks open a
 * product screen chosen by type, or resolve a removed code to a static page or an external view.
 */
package pricelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DynamicPriceAdapter;
import app.fragment.BaseMainFragment;
import app.main.MainActivity;
import app.model.ApiResponse;
import app.model.Company;
import app.model.Product3;
import app.model.ProductOption2;

import app.util2.IdParser;
import app.util2.ViewUtils;

import app.callback.ResponseCallback;

import com.parse.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DynamicPriceListFragment extends BaseMainFragment {
    private RecyclerView recyclerView;
    private DynamicPriceAdapter adapter;
    /**
     * The group this screen lists. onCreateView and requestPriceList read it, so the fragment must
     * be created with arguments.
     */
    private ProductOption2 priceList;
    /**
     * Root of the inflated layout, used to show and hide the loader.
     */
    private View rootView2;

    private void requestPriceList() {

        ResponseCallback mCallback = new ResponseCallback() {

            @Override
            public void onResult(final ApiResponse response) {
                handleListResponse(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        ViewUtils.showView(rootView2, R.id.component_loader_container);
        // Uses the group's id, so priceList must have been set by onCreate.
        Product3.fetchProducts(priceList.id, context, mCallback);
    }

    public static DynamicPriceListFragment newInstance(ProductOption2 group) {
        DynamicPriceListFragment fragment = new DynamicPriceListFragment();
        Bundle args = new Bundle();
        // Stored under "param1", the same key onCreate reads back.
        args.putSerializable("param1", group);
        fragment.setArguments(args);
        return fragment;
    }

    private void handleListResponse(ApiResponse response) {
        // Skips UI work when isAdded() reports false, leaving the loader shown.
        if (!isAdded())
            return;

        // Only the success-list and error paths run after this. The loader is hidden before either
        // of them.
        ViewUtils.hideView(rootView2, R.id.component_loader_container);

        if (response.success) {

            // A null result returns without touching the adapter. An empty list shows a toast and
            // still replaces the items, which clears the list.
            List<Product3> list = (List<Product3>) response.result;
            if (list == null)
                return;

            if(list.size() < 1)
                ViewUtils.showToast(context, "لیست قیمت خالی میباشد");

            adapter.setItems(list);
            ViewUtils.runLayoutAnimation(recyclerView);

        } else {
            List<String> errors = response.errors;

            if(errors != null && errors.size() > 0){
                // Each server error gets its own toast.
                for (String error : response.errors) {
                    ViewUtils.showToast(context, error);
                }
            }
        }
    }

    private void setupRecyclerView(View view) {

        activity.setToolbarTitle(priceList.title);
        recyclerView = view.findViewById(R.id.recyclerView);

        ArrayList<Product3> productList = new ArrayList<>();
        // The adapter starts empty and is filled by handleListResponse.
        adapter = new DynamicPriceAdapter(productList, priceList, context, new DynamicPriceAdapter.PriceListener() {

            @Override
            public void onPriceClick(Product3 product) {
                // productType 2 opens the product banner. Any other type opens the order screen.
                if (product.productType == 2)
                    activity.showProductBanner(product.productId);
                else
                    activity.showProductOrder(product.productId);
            }

            @Override
            public void onCodeRemoved(String code) {
                // Split on "id=" gives exactly two parts only when the marker occurs once with
                // text after it. A trailing marker leaves a single part, because split drops empty
                // trailing strings.
                String[] split = code.split("id=");

                if(split.length == 2) {
                    try {
                        byte[] decode = Base64.decode(split[1], Base64.DEFAULT);
                        String uId = new String(decode, "UTF-8");
                        // Only digits are kept from the decoded text. For example, "ab12c3"
                        // becomes "123", which is parsed and passed to showStaticPage.
                        String contentId = uId.replaceAll("[^0-9]", "");
                        // Relies on context being a MainActivity.
                        MainActivity mainActivity = (MainActivity) context;
                        mainActivity.showStaticPage(IdParser.parseInt(contentId));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        Company company = Company.loadCachedCompany(context);

                        // With no cached company, nothing is opened.
                        if(company == null)
                            return;

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://" + company.masterDomain + code));
                        context.startActivity(intent);
                    }

                }else{
                    // The same external fallback is used when the code lacks exactly one usable
                    // "id=" part.
                    Company company = Company.loadCachedCompany(context);
                    if(company == null)
                        return;

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://" + company.masterDomain + code));
                    context.startActivity(intent);
                }
            }
        });

        // This layout animation is what runLayoutAnimation replays once items arrive.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            priceList = (ProductOption2) getArguments().getSerializable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.fragment_frg_dynamic_price_list, container, false);

        // Sets the activity title here, while setupRecyclerView sets the toolbar title. Both use
        // the group's title.
        activity.setTitle(priceList.title);
        setupRecyclerView(rootView2);
        // The request goes out after the adapter exists, so the response handler always has an
        // adapter to fill.
        requestPriceList();
        return rootView2;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
