/*
 * Lists the shipments of one order and reports which card the user taps. newInstance stores the
 * order id and onCreate restores it. onCreateView binds a RecyclerView with an empty adapter and
 * starts Shipment.fetchShipment. handleOrders then hides the progress bar and either fills the
 * adapter or shows each error as a toast. A card tap dismisses the dialog and passes the card's
 * position to the parent fragment's OrderSelectionListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.R;

import app.callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.FactorAttachment;
import app.model.Shipment;
import app.util2.ViewUtils;
import app.adapter.SendCardAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link DialogFragment} subclass.
 * The owning fragment must implement {@link OrderSelectionListener}.
 */
public class SendOrderDetailsDialog extends DialogFragment {

    /**
     * Lists the shipments for one order. The parent fragment (getParentFragment()) must implement
     * OrderSelectionListener.
     */
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private OrderSelectionListener listener;
    private SendCardAdapter adapter;

    private int orderId;

    public SendOrderDetailsDialog() {
        // Required empty public constructor
    }


    public static SendOrderDetailsDialog newInstance(int id) {
        SendOrderDetailsDialog myFragment = new SendOrderDetailsDialog();

        Bundle args = new Bundle();
        // Keyed "id" and read back in onCreate. Without arguments, orderId stays 0.
        args.putInt("id", id);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Fetches with the orderId restored in onCreate and hands the response to handleOrders.
     */
    private void loadOrders() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                handleOrders(response);
            }

            @Override
            public void onResponse(String errorMessage) {

            }
        };

        Shipment.fetchShipment(orderId,getContext(),responseCallback);
    }

    private void handleOrders(ApiResponse result) {
        // Skips results that arrive after detaching, since getContext is then null and the toasts
        // need it.
        if (!isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        if (result.success) {
            // result.result must hold a List<FactorAttachment>, which replaces the adapter's
            // items.
            adapter.setItems((List<FactorAttachment>) result.result);
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                // Each error message gets its own toast.
                for (String msg : result.errors) {
                    ViewUtils.showToast(getContext(), msg);
                }
            }
        }
    }

    private void bindViews(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar2);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts empty so the list can show before the fetch completes.
        adapter = new SendCardAdapter(getContext(), new ArrayList<FactorAttachment>()
                , new SendCardAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(int position) {
                // listener is null after onDetach, so a tap after detaching does nothing.
                if (listener != null) {
                    // The dialog is dismissed before the callback runs, so it is already closing
                    // when the parent handles the selection.
                    dismiss();
                    // The value passed is the tapped card's adapter position.
                    listener.onOrderSelected(position);
                }

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the parent fragment is checked, so the dialog has to be shown through a child
        // fragment manager of a fragment that implements the listener.
        if (getParentFragment() instanceof OrderSelectionListener) {
            listener = (OrderSelectionListener) getParentFragment();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderId = getArguments().getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_send_order_details, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            getDialog().setCanceledOnTouchOutside(true);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        // bindViews must come before loadOrders, because handleOrders uses progressBar and
        // adapter.
        bindViews(view);
        loadOrders();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Implemented by the parent fragment; onOrderSelected receives the tapped card's position.
     */
    public interface OrderSelectionListener {
        void onOrderSelected(int id);

    }
}
