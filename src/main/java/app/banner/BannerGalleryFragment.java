/*
 * Shows a product's gallery images in a three-column staggered grid, with a spinner that filters
 * them by category. The parent fragment must implement GalleryListener. onViewCreated first builds
 * the grid and a spinner that holds only the "all" entry. loadGalleries then takes categories
 * cached by the listener, or fetches them for productId and hands the result back to be cached.
 * The galleries field is the category list shared by filtering and by the picker dialog, and the
 * image the user picks is passed on to the listener.
 */
package app.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.parse.R;

import app.adapter.SpinnerItemAdapter;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.GalleryCategory;
import app.model.MediaFile;
import app.model.Product2;
import app.model.SpinnerItem;

import app.util2.ViewUtils;

import app.callback.CallbackHelper;
import app.callback.ResponseCallback;

import app.recycler.GalleryAdapter;

import app.dialog.GalleryPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class BannerGalleryFragment extends BaseMainFragment implements GalleryPickerDialog.PickerListener {
    /**
     * Bundle key for the product id, read in onCreate and used when fetching galleries.
     */
    private static final String ARG_PRODUCT = "product_id";
    private int productId;

    private RecyclerView galleryRecycler;
    private GalleryAdapter galleryAdapter;
    /**
     * Null until categories arrive; galleriesForCategory returns an empty list while it is null.
     */
    private List<GalleryCategory> galleries;
    private Spinner categorySpinner;
    private SpinnerItemAdapter categoryAdapter;

    private GalleryListener listener;

    public BannerGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Empties the grid, refills it with the files of the given category (-1 means all), then
     * replays the slide-in animation.
     */
    private void filterGalleries(int category) {
        galleryAdapter.setItems(new ArrayList<>());
        galleryAdapter.setItems(galleriesForCategory(category));
        ViewUtils.runLayoutAnimation(galleryRecycler);
    }

    /**
     * The id -1 is the sentinel that galleriesForCategory treats as every category.
     */
    private SpinnerItem createAllCategory() {
        SpinnerItem allCategory = new SpinnerItem();
        allCategory.id = -1;
        allCategory.name = getString(R.string.all_gallery_string);
        allCategory.label = getString(R.string.all_gallery_string);
        return allCategory;
    }

    /**
     * Spinner entries start with "all" followed by one entry per category in list order, so
     * position 0 is always id -1. The grid starts with the files of every category joined in that
     * same order.
     */
    private void showGalleries(List<GalleryCategory> galleryCategories) {
        List<MediaFile> files = new ArrayList<>();
        List<SpinnerItem> items = new ArrayList<>();
        items.add(createAllCategory());
        for (int i = 0; i < galleryCategories.size(); i++) {
            GalleryCategory category = galleryCategories.get(i);
            SpinnerItem item = new SpinnerItem();
            item.id = category.getGalleryCategoryId();
            item.name = category.getName();
            item.label = category.getName();
            items.add(item);
            categoryAdapter = new SpinnerItemAdapter(context, items);
            files.addAll(category.getGalleries());
        }
        categorySpinner.setAdapter(categoryAdapter);
        galleryAdapter.setItems(files);
        ViewUtils.runLayoutAnimation(galleryRecycler);
    }

    private void loadGalleries() {
        // The assignment inside the condition fills galleries from the listener's cache, which
        // skips the network fetch when the parent already holds the data.
        if (listener != null && (galleries = listener.getGalleries()) != null) {
            listener.toggleProgress();
            showGalleries(galleries);
        } else {
            // The result comes back through onGalleriesLoaded. On this path, toggleProgress is
            // called there instead of here.
            Product2.fetchGalleries(productId, context, new ResponseCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    onGalleriesLoaded(response);
                }

                @Override
                public void onCode(Integer code) {
                    // Status codes are handed to CallbackHelper; onResponse ignores plain
                    // messages.
                    CallbackHelper.handleCode(this, code);
                }

                @Override
                public void onResponse(String message) {

                }
            });
        }
    }

    /**
     * With categories 4 and 7, passing 7 returns only category 7's files, while -1 returns the
     * files of both, 4's first.
     */
    private List<MediaFile> galleriesForCategory(int categoryID) {
        List<MediaFile> files = new ArrayList<>();
        if (galleries == null)
            return new ArrayList<>();
        for (int i = 0; i < galleries.size(); i++) {
            GalleryCategory category = galleries.get(i);
            if (category.getGalleryCategoryId() == categoryID || categoryID == -1) {
                files.addAll(category.getGalleries());
            }
        }
        return files;
    }

    public static BannerGalleryFragment newInstance(int productId) {
        BannerGalleryFragment fragment = new BannerGalleryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PRODUCT, productId);
        fragment.setArguments(args);
        return fragment;
    }

    private void onGalleriesLoaded(ApiResponse response) {
        // The response can arrive after the fragment is removed, when getString and the views are
        // no longer usable, so the result is dropped.
        if (!isAdded())
            return;
        if (listener != null)
            listener.toggleProgress();
        if (response.success) {
            if (response.result == null) {
                ViewUtils.showToast(getContext(), getString(R.string.gallery_not_found));
                return;
            }

            // Unchecked cast, so the API result must be a List of GalleryCategory.
            galleries = (List<GalleryCategory>) response.result;

            // Caching the list in the parent lets a re-created fragment skip the fetch in
            // loadGalleries.
            if (listener != null)
                listener.setGalleries(galleries);

            showGalleries(galleries);
        } else {
            // Each error string is shown as its own toast; a null or empty error list shows
            // nothing.
            if (response.errors != null) {
                if (response.errors.size() > 0) {
                    for (String s : response.errors) {
                        ViewUtils.showToast(getContext(), s);
                    }
                }
            }
        }
    }

    private void setupViews() {
        categorySpinner = rootView.findViewById(R.id.gallerySpinner);

        galleryRecycler = rootView.findViewById(R.id.galleryRecyclerview);
        galleryAdapter = new GalleryAdapter(
                new ArrayList<>(),
                new GalleryAdapter.AddListener() {
                    @Override
                    public void onAdd(int index) {
                        if (listener != null) {
                            // Every spinner entry is a SpinnerItem, including the placeholder
                            // "all" entry, so the cast holds even before data loads.
                            SpinnerItem item = (SpinnerItem) categorySpinner.getSelectedItem();
                            int categoryID = item.id;
                            // The picker receives only the files of the currently selected
                            // category, together with the grid slot that was tapped.
                            GalleryPickerDialog gp = GalleryPickerDialog.newInstance(galleriesForCategory(categoryID), index);
                            gp.show(getChildFragmentManager(), "dialog_added_cart");
                        }
                    }
                }
        );

        int resId = R.anim.layout_animation_slide_from_bottom;
        LayoutAnimationController ani = AnimationUtils.loadLayoutAnimation(getContext(), resId);
        galleryRecycler.setLayoutAnimation(ani);
        galleryRecycler.setAdapter(galleryAdapter);
        // Three vertical columns, with item heights free to differ.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        galleryRecycler.setHasFixedSize(true);
        galleryRecycler.setLayoutManager(layoutManager);

        // A placeholder adapter holding only "all" keeps a selected item available until
        // showGalleries replaces it.
        List<SpinnerItem> data = new ArrayList<>();
        data.add(createAllCategory());
        SpinnerItemAdapter allAdapter = new SpinnerItemAdapter(context, data);
        categorySpinner.setAdapter(allAdapter);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // The selected item's id is passed directly as the filter, so choosing "all"
                // passes -1.
                SpinnerItem item = (SpinnerItem) parentView.getItemAtPosition(position);

                filterGalleries(item.id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof GalleryListener) {
            listener = (GalleryListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            productId = getArguments().getInt(ARG_PRODUCT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frg_banner_gallery, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onImagePicked(MediaFile file) {
        if (listener != null) {
            listener.onImagePicked(file);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must run first, because loadGalleries and showGalleries write into the
        // adapter and spinner it creates.
        setupViews();
        loadGalleries();
    }


    /**
     * Implemented by the parent fragment, which holds the gallery cache, the progress indicator
     * and the picked image.
     */
    public interface GalleryListener {
        List<GalleryCategory> getGalleries();

        void setGalleries(List<GalleryCategory> galleries);

        void toggleProgress();

        void onImagePicked(MediaFile file);
    }
}
