/*
 * Backs a two-page pager that holds a login page and a registration page. Page titles come from a
 * fixed array, and createTabView builds a custom tab view for each page.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.parse.R;

import register.LoginFragment;
import register.RegisterFragment;

import java.util.ArrayList;
import java.util.List;

public class LoginPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * One title per page, indexed by position, so getPageTitle accepts only 0 and 1.
     */
    private String[] titles = new String[]{"ورود","ثبت نام"};
    private Context context;

    /**
     * Collects every title view made by createTabView, in call order; calling it again for the
     * same position adds another entry.
     */
    List<TextView> tabs = new ArrayList<>();

    public LoginPagerAdapter(FragmentManager fm, int behavior, Context context) {
        super(fm, behavior);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new LoginFragment();
            case 1:
                return new RegisterFragment();
        }

        // Any other position falls back to the login page.
        return new LoginFragment();
    }


    public View createTabView(final int position) {
        // Inflated with no parent, so the layout's root layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.login_register_tab_layout, null);

        TextView title = (TextView) view.findViewById(R.id.tabTitle);
        title.setText(getPageTitle(position));

        tabs.add(title);
        return view;
    }
}
