/*
 * Order step that shows three optional banner extras: lifa, white and punch. It sends every choice
 * to the parent fragment through OptionsListener, which holds all selections. onViewCreated finds
 * the views and builds three grid adapters with empty lists; onResume then shows each card the
 * parent offers and loads its items and stored values. Click handlers open and close sections,
 * keep lifa and white from being chosen together, reset a section's values when it is turned off,
 * and set punch direction or the four-punch preset. The OrderStep methods accept any state, since
 * every change has already been sent to the parent.
 */
package app.banner;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ViewUtils;
import com.talsatra.app.talsatra.core.component.persian.PersianCheckbox;
import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;
import app.model.ProductOptionDetail;
import app.fragment.BaseMainFragment;
import app.product.order.OrderStep;
import s1.CheckboxGridAdapter;
import s1.OptionGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerSpecialOptionsFragment extends BaseMainFragment implements OrderStep {

    private CheckBox whiteCheckBox, lifaCheckBox;
    private LinearLayout whiteOptionHolder, lifaOptionHolder, punchOptionHolder;
    private LinearLayout whiteBoxHolder, lifaBoxHolder;
    private LinearLayout punchBoxHolder, punchHolder, punchFourHolder, morePunchHolder;
    private RadioButton morePunchRadio, punchFourRadio;

    /**
     * Set in onAttach and cleared in onDetach. The adapter callbacks check it for null; most click
     * handlers use it directly.
     */
    private OptionsListener optionsListener;

    private OptionGridAdapter whiteAdapter;
    private CheckboxGridAdapter lifaAdapter;
    private OptionGridAdapter punchAdapter;

    private PersianTextView horizontalDirectionText, verticalDirectionText;
    private PersianCheckbox punchCheckBox;

    private View lifaCard, whiteCard, punchCard;

    /**
     * The parent keeps selections keyed by option id. Punch and white values are strings of
     * counts, such as "0" or "1", and lifa values are booleans. This fragment reads items and
     * stored values and writes each change straight back.
     */
    public interface OptionsListener {
        boolean hasBannerOption (String key);
        List<ProductOptionDetail> getBannerItems(String key);
        void setPunchMode(int mode);
        void setPunchFourEnabled(boolean enable);

        void setLifaValue(int optionId, boolean isActive);
        void setWhiteValue(int optionId, String count);
        void setPunchValue(int optionId, String count);
        SparseBooleanArray getLifaSelections();
        SparseIntArray getWhiteCounts();
        SparseIntArray getPunchCounts();
    }
    /**
     * Always valid: any mix of options, including none, is accepted.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Nothing to save here, because each change was already pushed to the parent when it was made.
     */
    @Override
    public void save() {

    }

    private void initViews() {
        final ViewGroup transitionsContainer = (ViewGroup) rootView.findViewById(R.id.mainLayout);
        // The layout must give mainLayout a LayoutTransition, since the next lines call it.
        // Enabling CHANGING animates size changes over 200 ms as option holders appear and
        // disappear.
        LayoutTransition layoutTransition = transitionsContainer.getLayoutTransition();
        layoutTransition.setDuration(200);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

        horizontalDirectionText = rootView.findViewById(R.id.directionHorizontalTxt);
        verticalDirectionText = rootView.findViewById(R.id.directionVerticalTxt);

        punchCheckBox = rootView.findViewById(R.id.punchChx);
        punchHolder = rootView.findViewById(R.id.punchHolder);
        morePunchRadio = rootView.findViewById(R.id.morePunchRadio);
        morePunchHolder = rootView.findViewById(R.id.morePunchHolder);
        punchFourRadio = rootView.findViewById(R.id.punchFourRadio);
        punchFourHolder = rootView.findViewById(R.id.punchFourHolder);

        whiteCheckBox = rootView.findViewById(R.id.whiteChx);
        whiteOptionHolder = rootView.findViewById(R.id.whiteHolder);

        lifaCheckBox = rootView.findViewById(R.id.lifaChx);
        lifaOptionHolder = rootView.findViewById(R.id.lifaHolder);

        punchOptionHolder = rootView.findViewById(R.id.punchOptionHolder);
        punchBoxHolder = rootView.findViewById(R.id.punchBoxHolder);
        lifaBoxHolder = rootView.findViewById(R.id.lifaBoxHolder);
        whiteBoxHolder = rootView.findViewById(R.id.whiteBoxHolder);

        lifaCard = rootView.findViewById(R.id.lifaCard);
        whiteCard = rootView.findViewById(R.id.whiteCard);
        punchCard = rootView.findViewById(R.id.punchCard);

        // The four-punch shortcut sets the first four punch items to "1" (see below), so it is
        // hidden when there are fewer than four. This dereferences optionsListener, which onAttach
        // guarantees is set while the fragment is attached.
        if (optionsListener.getBannerItems("key_banner_punch").size() < 4) {
            punchFourHolder.setVisibility(View.GONE);
        } else {
            punchFourHolder.setVisibility(View.VISIBLE);
        }

        RecyclerView punchRecyclerview = rootView.findViewById(R.id.punchRecyclerview);
        // The adapters start empty. Real items and saved counts are filled in onResume, so the views
        // match the parent's state again each time the fragment resumes.
        punchRecyclerview.setAdapter(punchAdapter = new OptionGridAdapter(new ArrayList<>(),new OptionGridAdapter.OnValueChangedListener() {
            @Override
            public void onValueChanged(int productId, String count) {
                if (optionsListener != null) {
                    optionsListener.setPunchValue(productId, count);
                }
            }
        }));
        // Two columns. Nested scrolling is off so the grid scrolls with the page, and fixed size
        // is off because the item count changes in onResume.
        punchRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        punchRecyclerview.setNestedScrollingEnabled(false);
        punchRecyclerview.setHasFixedSize(false);

        RecyclerView whiteRecyclerview = rootView.findViewById(R.id.whiteRecyclerview);
        whiteRecyclerview.setAdapter(whiteAdapter = new OptionGridAdapter(new ArrayList<>(), new OptionGridAdapter.OnValueChangedListener() {
            @Override
            public void onValueChanged(int productId, String count) {
                if (optionsListener != null) {
                    optionsListener.setWhiteValue(productId, count);
                }
            }
        }));
        whiteRecyclerview.setNestedScrollingEnabled(false);
        whiteRecyclerview.setHasFixedSize(false);
        whiteRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));

        RecyclerView lifaRecyclerview = rootView.findViewById(R.id.lifaRecyclerview);
        // Lifa items are on/off checkboxes rather than counts, so this grid uses a different
        // adapter and setLifaValue.
        lifaRecyclerview.setAdapter(lifaAdapter = new CheckboxGridAdapter(new ArrayList<>(), new CheckboxGridAdapter.OnCheckChangedListener()
        {
            @Override
            public void onCheckChanged(int productId, boolean checked) {
                if (optionsListener != null) {
                    optionsListener.setLifaValue(productId, checked);
                }
            }
        }));
        lifaRecyclerview.setNestedScrollingEnabled(false);
        lifaRecyclerview.setHasFixedSize(false);
        lifaRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // Runs last, because the handlers use the fields found above.
        bindClickListeners();
    }

    private void bindClickListeners() {
        // Horizontal sends punch mode 1 and vertical sends 2. The chosen label gets the selected
        // background and the other gets the gray border.
        horizontalDirectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionsListener != null) {
                    optionsListener.setPunchMode(1);
                }
                horizontalDirectionText.setBackground(androidx.core.content.ContextCompat.getDrawable(
                        context, R.drawable.direction_type_selected_background));
                verticalDirectionText.setBackground(androidx.core.content.ContextCompat.getDrawable(
                        context, R.drawable.background_border_gray));
            }
        });

        verticalDirectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (optionsListener != null) {
                    optionsListener.setPunchMode(2);
                }
                horizontalDirectionText.setBackground(androidx.core.content.ContextCompat.getDrawable(
                        context, R.drawable.background_border_gray));
                verticalDirectionText.setBackground(androidx.core.content.ContextCompat.getDrawable(
                        context, R.drawable.direction_type_selected_background));
            }
        });

        // The whole row toggles the checkbox and shows or hides the punch choices to match.
        punchHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                punchCheckBox.setChecked(!punchCheckBox.isChecked());
                punchOptionHolder.setVisibility(punchCheckBox.isChecked() ? View.VISIBLE : View.GONE);

                // Turning punch off clears both radio buttons, hides the grid and sets every punch
                // count to "0". If punchFourRadio was checked, unchecking it fires its listener
                // and sends setPunchFourEnabled(false).
                if (!punchCheckBox.isChecked()) {
                    morePunchRadio.setChecked(false);
                    punchFourRadio.setChecked(false);
                    punchBoxHolder.setVisibility(View.GONE);

                    List<ProductOptionDetail> punchItems = optionsListener.getBannerItems("key_banner_punch");
                    for (int i = 0; i < punchItems.size(); i++) {
                        optionsListener.setPunchValue(punchItems.get(i).id, "0");
                    }
                    punchAdapter.notifyDataChanged();
                }
            }
        });

        // Fires only when the checked state actually changes. Both holder clicks below change it,
        // so the parent's four-punch flag follows the radio button.
        punchFourRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                optionsListener.setPunchFourEnabled(b);
            }
        });
        // Switches to manual counts without resetting them, so counts left by the four-punch
        // preset stay in the grid.
        morePunchHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePunchRadio.setChecked(true);
                punchFourRadio.setChecked(false);
                punchAdapter.notifyDataChanged();
                punchBoxHolder.setVisibility(View.VISIBLE);
            }
        });
        punchFourHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsListener != null) {
                    List<ProductOptionDetail> punchItems = optionsListener.getBannerItems("key_banner_punch");
                    for (int i = 0; i < punchItems.size(); i++) {
                        // Four-punch sets the first four punch items' counts to "1", clears the
                        // rest and hides the manual grid.
                        optionsListener.setPunchValue(punchItems.get(i).id, i < 4 ? "1" : "0");
                    }
                    punchAdapter.notifyDataChanged();
                }
                punchFourRadio.setChecked(true);
                morePunchRadio.setChecked(false);
                punchBoxHolder.setVisibility(View.GONE);
            }
        });

        whiteOptionHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifa and white are exclusive. While lifa is checked, tapping white only shows a
                // toast and changes nothing, so at most one of the two is checked.
                if (lifaCheckBox.isChecked()) {
                    ViewUtils.showToast(context, getString(R.string.cant_request_lifa_and_white));
                    return;
                }

                // toggle
                whiteCheckBox.setChecked(!whiteCheckBox.isChecked());

                whiteBoxHolder.setVisibility(whiteCheckBox.isChecked() ? View.VISIBLE : View.GONE);

                // Turning white off resets every white count to "0" in the parent, so no hidden
                // counts remain.
                if (!whiteCheckBox.isChecked()) {
                    List<ProductOptionDetail> whiteItems = optionsListener.getBannerItems("key_banner_white");
                    for (int i = 0; i < whiteItems.size(); i++) {
                        optionsListener.setWhiteValue(whiteItems.get(i).id, "0");
                    }
                    whiteAdapter.notifyDataChanged();
                }
            }
        });

        lifaOptionHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the white handler. While white is checked, lifa cannot be turned on.
                if (whiteCheckBox.isChecked()) {
                    ViewUtils.showToast(context, getString(R.string.cant_request_lifa_and_white));
                    return;
                }

                // toggle
                lifaCheckBox.setChecked(!lifaCheckBox.isChecked());

                lifaBoxHolder.setVisibility(lifaCheckBox.isChecked() ? View.VISIBLE : View.GONE);

                // Turning lifa off sets every lifa item to false in the parent.
                if (!lifaCheckBox.isChecked()) {
                    List<ProductOptionDetail> lifaItems = optionsListener.getBannerItems("key_banner_lifa");
                    for (int i = 0; i < lifaItems.size(); i++) {
                        optionsListener.setLifaValue(lifaItems.get(i).id, false);
                    }
                    lifaAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener must be the parent fragment. Otherwise attaching throws.
        if (getParentFragment() instanceof OptionsListener) {
            optionsListener = (OptionsListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        optionsListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frg_banner_special_options, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }
    @Override
    public void onResume() {
        // Runs each time the fragment resumes, so the grids reload the parent's current items and
        // values. A card is only ever made visible here. A card whose option the parent lacks
        // keeps the visibility set in the layout.
        super.onResume();
        if (optionsListener != null) {
            // Lifa items are loaded together with their stored on/off selections.
            if (optionsListener.hasBannerOption("key_banner_lifa")) {
                // Show lifa options
                lifaCard.setVisibility(View.VISIBLE);
                lifaAdapter.setItems(optionsListener.getBannerItems("key_banner_lifa"), optionsListener.getLifaSelections());
            }

            if (optionsListener.hasBannerOption("key_banner_white")) {
                // Show white box option
                whiteCard.setVisibility(View.VISIBLE);
                // White counts are loaded from the parent's SparseIntArray keyed by option id.
                whiteAdapter.setItems(optionsListener.getBannerItems("key_banner_white"), optionsListener.getWhiteCounts());
            }

            if (optionsListener.hasBannerOption("key_banner_punch")) {
                // Show punch options
                punchCard.setVisibility(View.VISIBLE);
                // Punch counts come from the parent, including any set by the four-punch preset or
                // by a reset to "0".
                punchAdapter.setItems(optionsListener.getBannerItems("key_banner_punch"), optionsListener.getPunchCounts());
            }
        }
    }
}
