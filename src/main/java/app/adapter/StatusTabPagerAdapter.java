/*
 * Builds a tab pager with one StatusFragment per DrawerItem, each page titled by the item's title.
 * Each fragment receives the item's count text as its argument. getTabView makes a custom tab
 * showing the title plus a badge whose background is the item's icon and whose text is its id.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.parse.R;

import app.model.DrawerItem;
import app.status.StatusFragment;

import java.util.List;

public class StatusTabPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<DrawerItem> statuses;
    private String[] tabTitles = new String[]{"اماده تحویل", "در حال انجام", "در انتظار تایید"};

    public StatusTabPagerAdapter(FragmentManager fragmentManager, int behavior, Context context, List<DrawerItem> statuses) {
        super(fragmentManager, behavior);
        this.context = context;
        this.statuses = statuses;
    }

    @Override
    public int getCount() {
        // The page count follows the statuses list, which must therefore be non-null.
        return statuses.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence sequence = statuses.get(position).getTitle();
        return sequence;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter can call this again for a page whose state was discarded, so a
        // new fragment is built on each call.
        return StatusFragment.newInstance(statuses.get(position).getCountText());
    }

    public View getTabView(int position) {
        // Inflated without a parent because the tab layout attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        TextView sectionTextView = (TextView) view.findViewById(R.id.tabTitle);
        TextView icon = (TextView) view.findViewById(R.id.countNotifyCircle);
        icon.setBackground(statuses.get(position).getIcon());
        icon.setText(statuses.get(position).getId());
        sectionTextView.setText(getPageTitle(position));
        return view;
    }


}
