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

import callback.ResponseCallback;
import app.model.ApiResponse;
import app.model.Shipment;
import util.ViewUtils;
import app.adapter.SendCardAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link DialogFragment} subclass.
 * The owning fragment must implement {@link OrderSelectionListener}.
 */
public class SendOrderDetailsDialog extends DialogFragment {

    /**
     * Lists the shipments for one order. The parent fragment (e1()) must implement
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
        // Keyed "id" and read back in O1. Without arguments, orderId stays 0.
        args.putInt("id", id);
        myFragment.X2(args);

        return myFragment;
    }

    private void loadOrders() {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                handleOrders(response);
            }

            @Override
            public void onError(String errorMessage) {

            }
        };

        Shipment.fetchShipment(orderId,a(),responseCallback);
    }

    private void handleOrders(ApiResponse result) {
        if (!y1()) {
            return;
        }
        // The spinner is hidden whatever the outcome. Error messages are shown one toast each.
        progressBar.setVisibility(View.GONE);
        if (result.success) {
            adapter.setItems((List<Shipment>) result.result);
        } else {
            if (result.errors != null && result.errors.size() > 0) {
                for (String msg : result.errors) {
                    ViewUtils.showToast(a(), msg);
                }
            }
        }
    }

    private void bindViews(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar2);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(a()));
        adapter = new SendCardAdapter(a(), new ArrayList<Shipment>()
                , new SendCardAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(int position) {
                // Dismisses the dialog before notifying the listener. Clicks after detach are
                // ignored because the listener is cleared.
                if (listener != null) {
                    p3();
                    listener.onOrderSelected(position);
                }

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach when the parent fragment lacks the interface. The check is on the
        // parent fragment, not the activity context.
        if (e1() instanceof OrderSelectionListener) {
            listener = (OrderSelectionListener) e1();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void W1() {
        super.W1();
        // Dropped on detach so the dialog keeps no reference to its parent.
        listener = null;
    }

    @Override
    public void O1(Bundle savedInstanceState) {
        super.O1(savedInstanceState);
        if (Q0() != null) {
            orderId = Q0().getInt("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_send_order_details, container, false);
        if (r3() != null && r3().getWindow() != null) {
            r3().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            r3().setCanceledOnTouchOutside(true);
            r3().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        bindViews(view);
        loadOrders();
        return view;
    }

    @Override
    public void l2() {
        super.l2();
        Dialog dialog = r3();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface OrderSelectionListener {
        void onOrderSelected(int id);

    }
}
