/*
 * Feeds a ViewPager a list of slide show fragments through FragmentStatePagerAdapter, returning
 * the stored fragment for each position and treating a null list as zero pages.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragment.SlideShowItemFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private List<SlideShowItemFragment> pages;

    public TabPagerAdapter(FragmentManager fm, List<SlideShowItemFragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance for the position, not a newly created fragment.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        if(pages != null)
            return pages.size();
        return 0;
    }
}
