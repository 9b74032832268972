/*
 * Supplies a two-page fragment pager for one order: page 0 is an address fragment and page 1 a
 * shipping-status fragment built for the order id. The adapter keeps a reference to the status
 * fragment so applyFilter can forward a page choice to it. instantiateItem refreshes that
 * reference because the fragment manager can hand back an existing instance without calling
 * getItem.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.orders2.ReadyOrdersFragment;
import app.orders2.SendOrdersStateFragment;
import cart2.CartAddressFragment;

public class DetailPagerAdapter extends FragmentPagerAdapter {

    private SendOrdersStateFragment statusFragment;
    /**
     * Passed to SendOrdersStateFragment.newInstance when page 1 is created.
     */
    private int orderId;

    public DetailPagerAdapter(FragmentManager fm, int behavior, int orderId) {
        super(fm, behavior);
        this.orderId = orderId;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0:
                return CartAddressFragment.newInstance(true, false);

            case 1:
                statusFragment = SendOrdersStateFragment.newInstance(orderId);
                return statusFragment;

            // Not reached while getCount returns 2, since positions are only 0 and 1.
            default:
                return new ReadyOrdersFragment();

        }

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter reuses an already added fragment after re-attach without calling
        // getItem, so the field is reassigned from whatever the manager returns.
        Object item = super.instantiateItem(container, position);
        if (position == 1)
            statusFragment = (SendOrdersStateFragment) item;
        return item;
    }

    /**
     * Does nothing until page 1 has been instantiated; the position goes straight to selectPage.
     */
    public void applyFilter(int position) {
        if (statusFragment != null)
            statusFragment.selectPage(position);
    }
}
