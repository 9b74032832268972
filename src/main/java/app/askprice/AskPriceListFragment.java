/*
 * Lists the user's price requests and starts new ones: the submit button opens a selection dialog,
 * and the chosen item is passed to the activity's create screen. loadPrices asks for the list only
 * when a saved user exists, and onPricesLoaded builds a fresh adapter from each successful result.
 * Creating the view requests the list twice, once allowing the cache and once bypassing it, and a
 * swipe refresh always bypasses it.
 */
package app.askprice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talsatra.app.talsatra.core.component.persian.PersianButton;
import com.parse.R;

import app.adapter.AskPriceAdapter;
import app.callback.ResponseCallback;
import dialog.SpecialListDialog;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.AskPriceItem;
import app.model.ProductOptionGroup;
import app.model.User;
import app.util2.ViewUtils;

import java.util.List;

public class AskPriceListFragment extends BaseMainFragment implements View.OnClickListener, SpecialListDialog.OnSpecialSelectListener
{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * This fragment never fills it; it is read and replaced only through getPrices and setPrices.
     */
    List<ProductOptionGroup> prices = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = LayoutInflater.from(context).inflate(R.layout.frg_ask_price_list, container, false);

        activity.setToolbarTitle(getString(R.string.ask_price));

        bindViews();

        // Both requests run, and each successful result rebuilds the adapter, so the one that
        // arrives last is what stays shown.
        loadPrices(false);
        loadPrices(true);

        return rootView;
    }

    private void bindViews()
    {
        refreshLayout = rootView.findViewById(R.id.frg_ask_price_list_swipe_refresh);
        recyclerView = rootView.findViewById(R.id.frg_ask_price_list_recycle);

        PersianButton requestButton = rootView.findViewById(R.id.frg_ask_price_btn_submit);

        requestButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The shared loader is shown along with the swipe spinner, and onPricesLoaded
                // clears both.
                ViewUtils.showView(rootView, R.id.component_loader_container);
                loadPrices(true);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.frg_ask_price_btn_submit)
        {
            SpecialListDialog dialog = new SpecialListDialog();

            // The dialog reports the chosen item back through onItemSelected.
            dialog.show(getChildFragmentManager(), "dialog_special_list");
        }
    }

    @Override
    public List<ProductOptionGroup> getPrices()
    {
        return prices;
    }

    @Override
    public void setPrices(List<ProductOptionGroup> prices)
    {
        this.prices = prices;
    }

    @Override
    public void onItemSelected(int id, String name)
    {
        // Opens the create screen with the id and name picked in the dialog.
        activity.showAskPriceCreate(id, name);
    }

    private void loadPrices(boolean bypassCache)
    {
        User user = User.getSavedUser(getContext());

        // Without a saved user nothing is fetched, and the loader is hidden so the screen does not
        // keep waiting.
        if(user == null)
        {
            ViewUtils.hideView(rootView, R.id.component_loader_container);
            return;
        }

        ResponseCallback callback = new ResponseCallback()
        {
            @Override
            public void onResult(ApiResponse result)
            {
                onPricesLoaded(result);
            }

            @Override
            public void onResponse(String alert) {}
        };

        AskPriceItem.fetchAsks(context, callback, bypassCache);
    }

    private void onPricesLoaded(ApiResponse result)
    {
        // Results can arrive after the fragment is detached, when views and context must not be
        // touched.
        if(!isAdded()) return;

        ViewUtils.hideView(rootView, R.id.component_loader_container);
        refreshLayout.setRefreshing(false);

        try
        {
            if(!result.success) return;

            // A raw cast; a result of another type throws and the catch shows it as a toast.
            List items = (List) result.result;
            AskPriceAdapter adapter = new AskPriceAdapter(context, items);

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }
        catch (Exception e)
        {
            ViewUtils.showToast(context, e.getMessage());
        }
    }
}
