/*
 * Shows the price-list screen in one of two modes, based on the cached company. With dynamicList
 * set, it loads product groups into a two-column grid, and tapping a group opens its dynamic list.
 * Otherwise it fetches a file path: jpg, jpeg and png are loaded into the image view with Picasso,
 * and other files are downloaded. A download is offered through the text view, which opens it as a
 * PDF. All three response handlers return early when the fragment is no longer added.
 */
package pricelist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DynamicCategoryAdapter;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.Company;
import app.model.ProductOption2;
import app.network.MediaFileManager;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;
import com.squareup.picasso.Picasso;

import app.callback.ResponseCallback;

import app.util2.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PriceListFragment extends BaseMainFragment  {

    private PersianTextView textView;
    private ImageView imageView;
    /**
     * Created in onCreateView before any request, and used both for extension lookup and
     * downloading.
     */
    private MediaFileManager fileUrlLoader;
    /**
     * Grid adapter for the dynamic-list mode. It starts empty.
     */
    private DynamicCategoryAdapter gridAdapter;
    private RecyclerView recyclerView;

    private void downloadFile(String fullLogoPath) {
        ResponseCallback mCallback = new ResponseCallback() {
            @Override
            public void onResult(final ApiResponse response) {
                handlePdfResponse(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // The loader shown here is hidden in handlePdfResponse only when the download succeeds.
        ViewUtils.showView(rootView, R.id.component_loader_container);
        fileUrlLoader.downloadFileAsync(fullLogoPath, mCallback);
    }

    private void loadSettings() {

        ResponseCallback mCallback = new ResponseCallback() {

            @Override
            public void onResult(final ApiResponse response) {
                handleImageResponse(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        // No loader is shown for this fetch, yet handleImageResponse hides it anyway.
        Company.fetchLogoPath(context, mCallback);
    }

    private void loadGroupList() {

        ResponseCallback mCallback = new ResponseCallback() {

            @Override
            public void onResult(final ApiResponse response) {
                handleListResponse(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        ViewUtils.showView(rootView, R.id.component_loader_container);
        ProductOption2.fetchList(context, mCallback);
    }

    private void handlePdfResponse(ApiResponse response) {
        // Response handlers return early when isAdded() is false, leaving any loader as it is.
        if (!isAdded())
            return;

        if (response.success) {
            // On success the text view replaces the image view, before the file is checked.
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            ViewUtils.hideView(rootView, R.id.component_loader_container);
            final File file = (File) response.result;
            // A null file leaves the text view visible but without a click handler.
            if (file == null)
                return;

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    // On API 24 and later, file URIs cannot be passed to other apps. The file is
                    // shared through a FileProvider whose authority is the package name plus
                    // ".provider", with a read grant. Older versions use the plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }

                    // resolveActivity checks that some app can view PDFs. If none can, a long
                    // toast is shown. With no activity attached, nothing happens.
                    intent.setDataAndType(uri, "application/pdf");
                    if (getActivity() != null) {
                        PackageManager pkm = getActivity().getPackageManager();
                        if (intent.resolveActivity(pkm) != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(),
                                    getString(R.string.noSoftwareInstalledForPdfSupport),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

        }
    }

    private void handleImageResponse(ApiResponse response) {
        if (!isAdded())
            return;

        // The loader is hidden before either result branch.
        ViewUtils.hideView(rootView, R.id.component_loader_container);

        if (response.success) {
            // The result is a relative file path. Its extension decides whether it is shown as an
            // image or downloaded.
            String logoPath = (String) response.result;

            String ext = fileUrlLoader.getFileExtension(logoPath);

            // With no extension, neither view is toggled and nothing is loaded.
            if (ext == null || ext.equalsIgnoreCase(""))
                return;

            // The comparison ignores case, so an extension of "PNG" or "JPG" also goes to the
            // image view.
            if (ext.equalsIgnoreCase("jpg") ||
                    ext.equalsIgnoreCase("jpeg") ||
                    ext.equalsIgnoreCase("png")) {
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                // The relative path is appended to a fixed file host base before Picasso loads it.
                String imagePath = "https://files.example/" + logoPath;
                Picasso.get().load(imagePath).into(imageView);
            } else {
                String fullLogoPath = "https://files.example/" + logoPath;
                // Any other extension is downloaded and later opened with the PDF type.
                downloadFile(fullLogoPath);
            }

        } else {
            List<String> errors = response.errors;

            if (errors != null && errors.size() > 0) {
                for (String error : response.errors) {
                    ViewUtils.showToast(getContext(), error);
                }
            }
        }
    }

    private void handleListResponse(ApiResponse response) {
        if (!isAdded())
            return;

        // show recycleView
        recyclerView.setVisibility(View.VISIBLE);
        // The grid is made visible and the loader hidden before success is checked, so failures
        // show an empty grid.
        ViewUtils.hideView(rootView, R.id.component_loader_container);
        if (response.success) {
            // A null list returns without changing the adapter. An empty list shows a toast and
            // then sets the empty items.
            List<ProductOption2> groupList = (List<ProductOption2>) response.result;
            if (groupList == null)
                return;

            if (groupList.size() < 1)
                ViewUtils.showToast(getContext(), "لیست ثبت نشده است");

            gridAdapter.setItems(groupList);
            ViewUtils.runLayoutAnimation(recyclerView);

        } else {
            List<String> errors = response.errors;

            if (errors != null && errors.size() > 0) {
                // Each error in the failed response is shown as a separate toast.
                for (String error : response.errors) {
                    ViewUtils.showToast(getContext(), error);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_price_list, container, false);
        // The loader must exist before the mode choice below, because either path may use it.
        fileUrlLoader = new MediaFileManager(context);

        activity.setToolbarTitle(getString(R.string.price_list));
        setupViews();

        Company company = Company.loadCachedCompany(context);
        // The grid mode runs only when a cached company exists and has dynamicList set. A missing
        // cache falls back to the file mode.
        if (company != null && company.dynamicList)
            loadGroupList();
        else
            loadSettings();

        return rootView;

    }

    private void setupViews() {

        textView = rootView.findViewById(R.id.frg_price_list_txt);
        imageView = rootView.findViewById(R.id.frg_price_list_img);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        gridAdapter = new DynamicCategoryAdapter(new ArrayList<>(), context, new DynamicCategoryAdapter.CategoryClickListener() {

            @Override
            public void onCategoryClick(ProductOption2 group) {
                // A tapped group is handed to the activity to open its product list.
                activity.showDynamicList(group);
            }
        });

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.layout_animation_slide_from_bottom);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.setAdapter(gridAdapter);

        // The grid shows two items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
    }
}
