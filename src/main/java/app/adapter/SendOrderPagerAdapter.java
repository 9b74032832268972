package app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.parse.R;

import app.orders2.OrderStatusListFragment;
import app.orders2.ReadyOrdersFragment;
import app.orders2.Reloadable;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a three-page ViewPager2 of shipping lists: pages 0 and 1 are OrderStatusListFragment
 * instances built with arguments 2 and 1, page 2 is a ReadyOrdersFragment. The list fragments are
 * remembered by position so refreshFragment can ask them to reload, and the ready-orders fragment
 * is kept separately so it reloads at the same time. getTabView builds a custom tab view showing
 * the fixed title for a position.
 */
public class SendOrderPagerAdapter extends FragmentStateAdapter {

    private Context context;
    /**
     * Indexed by tab position, so its order must match the pages in createFragment.
     */
    private String[] tabTitles = new String[]{"ارسال شده", "در حال ارسال", "آماده ارسال"};
    /**
     * Every title view built by getTabView is appended here.
     */
    List<TextView> tabViews = new ArrayList<>();
    /**
     * Holds only positions 0 and 1; the ready-orders page lives in presenter instead.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    private ReadyOrdersFragment presenter;

    public SendOrderPagerAdapter(Context context, Fragment fragment) {
        super(fragment);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public Fragment createFragment(int position) {

        switch (position) {

            case 0:
                OrderStatusListFragment fragment0 = OrderStatusListFragment.newInstance(2);
                fragments.put(0, fragment0);
                return fragment0;

            case 1:
                OrderStatusListFragment fragment1 = OrderStatusListFragment.newInstance(1);
                fragments.put(1, fragment1);
                return fragment1;

            case 2:
                presenter = new ReadyOrdersFragment();
                return presenter;

            // Not reached while getItemCount returns 3.
            default:
                return new ReadyOrdersFragment();

        }
    }

    public View getTabView(int position) {
        // Inflated without a parent because the tab layout attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.send_order_tab, null);
        TextView sectionTextView = (TextView) view.findViewById(R.id.tabTitle);
        tabViews.add(sectionTextView);
        sectionTextView.setText(tabTitles[position]);
        return view;
    }

    /**
     * Reloads the ready-orders page if it exists and then the list fragment stored at position;
     * nothing runs when that fragment is absent or is not Reloadable.
     */
    public void refreshFragment(int position) {
        if (fragments.size() < position) return;
        // SparseArray.get returns null for a missing key, which the instanceof check below
        // rejects.
        Fragment p = fragments.get(position);
        if (p instanceof Reloadable) {

            if (presenter != null) presenter.loadOrders();

            ((Reloadable) p).reload();
        }
    }

}
