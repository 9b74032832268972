/*
 * Shows the chosen image and its available print sizes in a grid, next to a custom size option,
 * and reports the choice to a parent fragment that implements SizeListener. onViewCreated wires
 * the views and the adapter. onResume then reloads the product from the listener each time,
 * showing its image and refreshing the size list. Choosing a listed size turns custom mode off and
 * marks that size checked. The custom option clears the list selection, turns custom mode on and
 * sends a new MediaSize, and each path swaps the custom option's background to match.
 */
package app.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;
import com.squareup.picasso.Picasso;

import app.fragment.BaseMainFragment;
import app.model.MediaFile;
import app.model.MediaSize;

import app.recycler.SizeAdapter;

import java.util.ArrayList;

public class BannerImageSizeFragment extends BaseMainFragment {
    private SizeAdapter sizeAdapter;
    /**
     * Kept so onResume can change the column count once the number of sizes is known.
     */
    private GridLayoutManager sizeLayoutManager;

    private SizeListener listener;

    private ImageView selectedImage;
    private PersianTextView customSizeText;

    public BannerImageSizeFragment() {
        // Required empty public constructor
    }

    private void setupSizeList() {
        selectedImage = rootView.findViewById(R.id.selectedImage);
        customSizeText = rootView.findViewById(R.id.customSizeTxt);

        RecyclerView sizeRecyclerview = rootView.findViewById(R.id.availableSizeRecyclerview);
        sizeAdapter = new SizeAdapter(new ArrayList<MediaSize>(), getContext(), new SizeAdapter.SelectListener() {
            @Override
            public void onSelect(MediaSize target) {
                if (listener != null) {
                    if (getContext() != null)
                        customSizeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_border_gray));
                    listener.setCustomMode(false);
                    // The size is marked checked before being passed on, and that is the flag
                    // BannerDetailsFragment's onResume reads to fill width and height.
                    target.setChecked(true);
                    listener.onSizeSelected(target);
                }
            }
        });
        sizeRecyclerview.setAdapter(sizeAdapter);
        sizeRecyclerview.setHasFixedSize(false);
        sizeRecyclerview.setNestedScrollingEnabled(false);
        sizeRecyclerview.setLayoutManager(sizeLayoutManager = new GridLayoutManager(getContext(), 3));

        customSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeAdapter.clearSelection();
                if (getContext() != null)
                    customSizeText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.direction_type_selected_background));
                // This click path calls the listener without checking it for null.
                listener.setCustomMode(true);
                // A new MediaSize with default field values stands for a size the user will type
                // in.
                listener.onSizeSelected(new MediaSize());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof SizeListener) {
            listener = (SizeListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frg_banner_image_size, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            MediaFile product = listener.getProduct();
            if (product != null) {
                // The image is loaded asynchronously into selectedImage from a fixed base address
                // with product.path appended.
                Picasso.get().load("https://client.printshop.example/" + product.path)
                        .into(selectedImage);

                // Columns equal the number of sizes, capped at 3 and never below 1, because a span
                // count under 1 is rejected: 5 sizes give 3 columns, 2 sizes give 2 and 0 sizes
                // give 1.
                int spanCount = Math.min(3, (product.sizes.size() > 0) ? product.sizes.size() : 1);
                sizeLayoutManager.setSpanCount(spanCount);
                sizeAdapter.setItems(product.sizes);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onResume, so sizeAdapter and sizeLayoutManager exist when onResume fills
        // them.
        setupSizeList();
    }

    /**
     * Implemented by the parent fragment, which supplies the product and receives the selected
     * size and the custom mode flag.
     */
    public interface SizeListener {
        void onSizeSelected(MediaSize size);

        void setCustomMode(boolean customMode);

        MediaFile getProduct();
    }
}
