/*
 * Supplies the three pages of a cart pager: a payment page, a middle page that is either an
 * address form or a second payment page, and a deposit page. The middle page reads the cached
 * company settings each time it is created.
 */
package app.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cart2.CartAddressFragment;
import cart2.CartPaymentFragment;
import cart2.DepositFragment;
import app.model.Company;

public class HomePagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public HomePagerAdapter(FragmentManager fm, int behavior, Context context) {
        super(fm, behavior);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 3;
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CartPaymentFragment();
            case 1: {
                Company settings = Company.loadCachedCompany(context);
                // Missing settings count as both flags false, so the address form is used.
                boolean disableSendLater = settings != null && settings.disableSendLater;
                boolean disableSendCart = settings != null && settings.disableSendCart;

                // When sending the cart is disabled, the middle page is another payment page in
                // place of the address form.
                if (disableSendCart)
                    return  new CartPaymentFragment();
                else
                    return CartAddressFragment.newInstance(disableSendLater, disableSendCart);
            }
            case 2:
                return  new DepositFragment();
        }

        // Positions outside 0 to 2 fall back to a deposit page.
        return new DepositFragment();
    }
}
