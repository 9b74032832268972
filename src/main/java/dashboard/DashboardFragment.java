/*
 * Sets the toolbar title and fetches the unseen-notification count. Only when that reply arrives
 * does showCounts build two tabs, cart items and unseen notifications, and attach them to the
 * pager, so the pager is empty until then. rootView, activity and context are inherited from
 * BaseMainFragment.
 */
package dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.parse.R;

import app.adapter.StatusTabPagerAdapter;
import app.callback.ResponseCallback;
import app.fragment.BaseMainFragment;
import app.model.ApiResponse;
import app.model.DrawerItem;
import app.model.Notification2;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's dashboard (MainActivity.showDashboard): one tab per count the app keeps, the items in
 * the cart and the unseen notifications, each page showing its count.
 */
public class DashboardFragment extends BaseMainFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_dashboard, container, false);
        tabLayout = rootView.findViewById(R.id.frg_dashboard_tabs);
        viewPager = rootView.findViewById(R.id.frg_dashboard_vp);
        activity.setToolbarTitle(getString(R.string.page_title_dashboard));

        Notification2.fetchUnseenCount(context, new ResponseCallback() {
            @Override
            public void onResult(ApiResponse response) {
                // A failed fetch shows 0 unseen; on success the result must be an Integer, or the
                // cast throws.
                showCounts(response.success ? (int) response.result : 0);
            }

            @Override
            public void onResponse(String message) {
            }
        });
        return rootView;
    }

    private void showCounts(int unseenCount) {
        // The reply can land after the fragment has left, and getString and
        // getChildFragmentManager need it attached.
        if (!isAdded()) return;
        List<DrawerItem> statuses = new ArrayList<>();
        // The cart count is read from the activity when the reply arrives, not when the view was
        // built.
        statuses.add(new DrawerItem(1, getString(R.string.page_title_cart), null, activity.cartItemCount));
        statuses.add(new DrawerItem(2, getString(R.string.page_title_notifications), null, unseenCount));
        // A new adapter replaces the pager's content each time, and only the visible page is
        // resumed.
        viewPager.setAdapter(new StatusTabPagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, context, statuses));
        tabLayout.setupWithViewPager(viewPager);
    }
}
