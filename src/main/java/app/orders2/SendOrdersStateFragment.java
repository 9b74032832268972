/*
 * Hosts the send-order state tabs, a ViewPager2 linked to a TabLayout, between the tab pages and
 * its own parent. The parent must implement OrderSelectionHolder. Pages that see this fragment as
 * ReadyOrdersFragment.OrderSelectionListener have their selection calls passed straight up, so the
 * parent keeps the one selection array. The start page from the arguments is applied when the tabs
 * are built and again on each resume, and selectPage switches to a tab and refreshes it.
 */
package app.orders2;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.parse.R;

import app.adapter.SendOrderPagerAdapter;
import app.fragment.BaseMainFragment;

public class SendOrdersStateFragment extends BaseMainFragment implements ReadyOrdersFragment.OrderSelectionListener {
    // Events
    private OrderSelectionHolder listener;

    // Fields
    private int startPage;

    // Controls
    private ViewPager2 pager;
    private TabLayout tabLayout;
    private SendOrderPagerAdapter tabAdapter;

    public static SendOrdersStateFragment newInstance(int startPage) {
        SendOrdersStateFragment fragment = new SendOrdersStateFragment();
        Bundle args = new Bundle();
        args.putInt("page", startPage);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs(View view) {
        pager = (ViewPager2) view.findViewById(R.id.pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        tabAdapter = new SendOrderPagerAdapter(context, this);
        pager.setAdapter(tabAdapter);
        pager.setCurrentItem(startPage);
        pager.setOffscreenPageLimit(3);

        TabLayoutMediator.TabConfigurationStrategy configurationStrategy = new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Only positions 0, 1 and 2 get a title; any other position returns before
                // setText, and its tab keeps no text.
                String title = "";
                switch (position) {
                    case 2:
                        title = "آماده ارسال";
                        break;
                    case 1:
                        title = "در حال ارسال";
                        break;
                    case 0:
                        title = "ارسال شده";
                        break;
                    default:
                        return;
                }
                tab.setText(title);
            }
        };
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, pager,
                true,true, configurationStrategy);
        // attach creates the tabs from the pager's adapter, so the custom views can be set only
        // after it.
        mediator.attach();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabAt can return null, hence the check before the adapter's custom view is set.
            if(tab != null) {
                View tabView = tabAdapter.getTabView(i);
                tab.setCustomView(tabView);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The holder must be the parent fragment; any other parent fails at once with a
        // RuntimeException.
        if (getParentFragment() instanceof OrderSelectionHolder) {
            listener = (OrderSelectionHolder) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) startPage = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return rootView = inflater.inflate(R.layout.fragment_frg_send_orders_state_parent, container,
                false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemChecked(int groupPosition, boolean isChecked) {
        // Forwarded unchanged; after detach the change is dropped.
        if(listener != null) listener.onItemChecked(groupPosition, isChecked);
    }

    @Override
    public SparseBooleanArray getSelectedItems() {
        if(listener != null) {
            return listener.getSelectedItems();
        }
        // When detached, a fresh empty array is returned, so changes made to it are kept nowhere.
        return new SparseBooleanArray();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets to the start page on every resume, so the tab the user moved to is not kept
        // across a pause.
        pager.setCurrentItem(startPage);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTabs(rootView);
    }

    public void selectPage(int page) {
        // Does nothing before the view is set up; otherwise it scrolls smoothly to the page and
        // asks the adapter to refresh it.
        if(pager != null) {
            pager.setCurrentItem(page, true);
            tabAdapter.refreshFragment(page);
        }
    }

    /**
     * Implemented by the parent that owns the checked-order array, as SendOrdersFragment does.
     */
    public interface OrderSelectionHolder {
        void onItemChecked(int groupPosition, boolean isChecked);

        SparseBooleanArray getSelectedItems();
    }
}
