/*
 * Shows a price breakdown and a grid of order items inside a host fragment that supplies both
 * through PriceSummaryListener. The listener is taken from the parent fragment in onAttach and
 * cleared in onDetach, and the views are bound in onViewCreated. Each onResume reads the host's
 * PriceSummary to fill the price labels and, after a 300 ms delay, loads the host's order items
 * into a two-column grid. onPause empties the grid so it is refilled on the next resume. Tapping
 * the services title expands or collapses a per-option breakdown, but only when the option prices
 * add up to more than zero.
 */
package app.banner;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.OrderDetailsAdapter;
import app.fragment.BaseMainFragment;
import app.model.OrderItem;
import app.model.PriceSummary;
import app.util2.ViewUtils;

import com.talsatra.app.talsatra.core.component.persian.PersianTextView;
import com.parse.R;

import java.util.ArrayList;
import java.util.List;

public class PriceSummaryFragment extends BaseMainFragment {
    /**
     * Set from the parent fragment in onAttach and nulled in onDetach, so every use checks it
     * first.
     */
    private PriceSummaryListener listener;
    private PersianTextView printPriceTxt, uselessPriceTxt, optionPriceTxt, totalPriceTxt;
    private PersianTextView depositAmountTitleTxt, depositAmountPriceTxt;
    /**
     * Created empty in bindViews; onResume fills it with the host's items and onPause empties it
     * again.
     */
    private OrderDetailsAdapter orderDetailsAdapter;
    private LinearLayout extraOptionHolder;
    private PersianTextView optionPriceTotalTitleTxt;
    /**
     * Rows of the collapsible breakdown; each row is shown only when its own price is above zero,
     * and that is decided at tap time, not when the prices are written.
     */
    private LinearLayout whiteHolder, punchHolder, lifaHolder;
    private LinearLayout otherOptionsHolder;
    private PersianTextView whiteTotalPriceTxt, punchTotalPriceTxt, lifaTotalPriceTxt, otherPriceTxt;

    /**
     * Needs rootView, which onCreateView sets before onViewCreated calls this. Besides looking up
     * views, it animates size changes of the payment block over 200 ms, so expanding the option
     * breakdown resizes smoothly.
     */
    private void bindViews() {
        ViewGroup paymentHolder = (ViewGroup) rootView.findViewById(R.id.paymentHolder);
        // Relies on the layout giving paymentHolder a LayoutTransition, since getLayoutTransition
        // returns null when none is set.
        LayoutTransition lt = paymentHolder.getLayoutTransition();
        lt.setDuration(200);
        lt.enableTransitionType(LayoutTransition.CHANGING);

        printPriceTxt = (PersianTextView) rootView.findViewById(R.id.printPriceTxt);
        uselessPriceTxt = (PersianTextView) rootView.findViewById(R.id.uselessPriceTxt);
        optionPriceTxt = (PersianTextView) rootView.findViewById(R.id.optionPriceTxt);
        totalPriceTxt = (PersianTextView) rootView.findViewById(R.id.totalPriceTxt);

        depositAmountTitleTxt = (PersianTextView) rootView.findViewById(R.id.depositAmountTitleTxt);
        depositAmountPriceTxt = (PersianTextView) rootView.findViewById(R.id.depositAmountPriceTxt);

        RecyclerView orderDetailsRecyclerview = (RecyclerView) rootView.findViewById(R.id.orderDetailsRecyclerview);

        extraOptionHolder = (LinearLayout) rootView.findViewById(R.id.extraOptionHolder);
        optionPriceTotalTitleTxt = (PersianTextView) rootView.findViewById(R.id.optionPriceTotalTitleTxt);

        whiteHolder = (LinearLayout) rootView.findViewById(R.id.whiteHolder);
        punchHolder = (LinearLayout) rootView.findViewById(R.id.punchHolder);
        lifaHolder = (LinearLayout) rootView.findViewById(R.id.lifaHolder);
        extraOptionHolder = (LinearLayout) rootView.findViewById(R.id.extraOptionHolder);
        otherOptionsHolder = (LinearLayout) rootView.findViewById(R.id.otherOptionsHolder);

        whiteTotalPriceTxt = (PersianTextView) rootView.findViewById(R.id.whiteTotalPrice);
        punchTotalPriceTxt = (PersianTextView) rootView.findViewById(R.id.punchTotalPrice);
        lifaTotalPriceTxt = (PersianTextView) rootView.findViewById(R.id.lifaTotalPrice);
        otherPriceTxt = (PersianTextView) rootView.findViewById(R.id.otherPrice);

        // Two columns; with fixed size off and nested scrolling disabled, the grid sizes itself to
        // its items and does not take part in nested scrolling with its parent.
        orderDetailsRecyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        orderDetailsRecyclerview.setAdapter(orderDetailsAdapter = new OrderDetailsAdapter(new ArrayList<OrderItem>()));
        orderDetailsRecyclerview.setHasFixedSize(false);
        orderDetailsRecyclerview.setNestedScrollingEnabled(false);

        // The breakdown is read from the host again on every tap, so it reflects data changed
        // since the last onResume. With all four extras at 0 nothing happens; with punch 5000 and
        // the rest 0, the section toggles and only the punch row is visible.
        optionPriceTotalTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (calculateExtraTotal(listener.getPriceBreakdown()) > 0) {
                        extraOptionHolder.setVisibility(extraOptionHolder.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        whiteHolder.setVisibility(listener.getPriceBreakdown().whitePrice > 0 ? View.VISIBLE : View.GONE);
                        punchHolder.setVisibility(listener.getPriceBreakdown().punchPrice > 0 ? View.VISIBLE : View.GONE);
                        lifaHolder.setVisibility(listener.getPriceBreakdown().lifaPrice > 0 ? View.VISIBLE : View.GONE);
                        otherOptionsHolder.setVisibility(listener.getPriceBreakdown().orderOptionPrice > 0 ? View.VISIBLE : View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Fills every price label from one PriceSummary, all formatted by ViewUtils.formatPriceDouble
     * with the same flag. The services line shows the sum from calculateExtraTotal, and its title
     * changes when that sum is positive. The per-option rows get their amounts here too, while
     * their visibility is set only by the title tap.
     */
    private void showPriceBreakdown(PriceSummary priceBreakdown) {
        printPriceTxt.setText(ViewUtils.formatPriceDouble(getContext(), priceBreakdown.printPrice, true));
        uselessPriceTxt.setText(ViewUtils.formatPriceDouble(getContext(), priceBreakdown.uselessPrice, true));

        double extraOptionsTotal = calculateExtraTotal(priceBreakdown);

        // The title gets a leading plus sign and a colon only when at least one extra has a
        // positive total.
        optionPriceTotalTitleTxt.setText(extraOptionsTotal > 0 ? "+ هزینه خدمات:" : "هزینه خدمات");
        optionPriceTxt.setText(ViewUtils.formatPriceDouble(getContext(), extraOptionsTotal, true));

        // The total shown is pureAmount exactly as supplied; it is not summed here from the other
        // prices.
        totalPriceTxt.setText(ViewUtils.formatPriceDouble(getContext(), priceBreakdown.pureAmount, true));

        // چنانچه فیلد اضافیمون باز بود (در رابطه با نمایش قیمت آپشن ها)، اونو ببند
        extraOptionHolder.setVisibility(View.GONE);

        // paymentAmount is shown only for deposit orders; otherwise both the deposit title and
        // amount are set to GONE and take no space.
        if (priceBreakdown.hasDeposit) {
            depositAmountTitleTxt.setVisibility(View.VISIBLE);
            depositAmountPriceTxt.setVisibility(View.VISIBLE);
            depositAmountPriceTxt.setText(ViewUtils.formatPriceDouble(getContext(), priceBreakdown.paymentAmount, true));
        } else {
            depositAmountTitleTxt.setVisibility(View.GONE);
            depositAmountPriceTxt.setVisibility(View.GONE);
        }

        whiteTotalPriceTxt.setText(ViewUtils.formatPriceDouble(getContext(), priceBreakdown.whitePrice, true));
        punchTotalPriceTxt.setText(ViewUtils.formatPriceDouble(getContext(), priceBreakdown.punchPrice, true));
        lifaTotalPriceTxt.setText(ViewUtils.formatPriceDouble(getContext(), priceBreakdown.lifaPrice, true));
        otherPriceTxt.setText(ViewUtils.formatPriceDouble(getContext(), priceBreakdown.orderOptionPrice, true));
    }

    /**
     * Adds the four option prices. A null summary counts as 0, which keeps the tap handler from
     * expanding when the host has no breakdown. Example: lifa 2000, other 0, punch 1500, white 500
     * gives 4000.
     */
    private double calculateExtraTotal(PriceSummary priceBreakdown) {
        if (priceBreakdown == null) return 0;

        return priceBreakdown.lifaPrice +
                priceBreakdown.orderOptionPrice +
                priceBreakdown.punchPrice +
                priceBreakdown.whitePrice;
    }

    public PriceSummaryFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host fragment must implement PriceSummaryListener, otherwise attaching throws.
        if (getParentFragment() instanceof PriceSummaryListener) {
            listener = (PriceSummaryListener) getParentFragment();
        } else {
            throw new RuntimeException(
                    context.toString() +
                            " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return rootView = inflater.inflate(R.layout.fragment_frg_banner_payment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the grid is emptied here, a resumed fragment shows no items until the delayed
        // refill in onResume runs.
        orderDetailsAdapter.setItems(new ArrayList<OrderItem>());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            // A listener can still be set while the fragment is not added, since it is only
            // cleared in onDetach.
            if (!isAdded()) return;
            // The items are filled in 300 ms later; the run checks the listener again because the
            // fragment may be detached by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (orderDetailsAdapter != null && listener != null)
                        orderDetailsAdapter.setItems(listener.getOrderItems());
                }
            }, 300);

            // Prices are shown at once; only the item grid waits for the delay. If the host has no
            // breakdown yet, the labels keep whatever they showed before.
            PriceSummary priceBreakdown = listener.getPriceBreakdown();

            if (priceBreakdown != null) {
                showPriceBreakdown(priceBreakdown);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding here, before onResume runs, ensures the labels exist when showPriceBreakdown
        // fills them.
        bindViews();
    }


    /**
     * Supplied by the host fragment; getPriceBreakdown may return null, which this fragment
     * handles.
     */
    public interface PriceSummaryListener {
        PriceSummary getPriceBreakdown();

        /**
         * Read only from the delayed run in onResume, after the listener has been checked again.
         */
        List<OrderItem> getOrderItems();
    }
}
