package app.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.banner.BannerDetailsFragment;
import app.banner.BannerFileSelectFragment;
import app.banner.BannerGalleryFragment;
import app.banner.BannerImageSizeFragment;
import app.banner.BannerSpecialOptionsFragment;
import app.banner.PriceSummaryFragment;
import app.banner.ProductOptionsFragment;
import app.model.Product2;

/**
 * The seven pages of the banner order wizard, run from index 6 down to 0: file choice, gallery,
 * image size, details, options, special options, price summary. getItem returns the page the pager
 * holds when it has one, so the host can validate and save the live page.
 */
public class OrderPagerAdapter extends FragmentStatePagerAdapter {

    private Product2 product;
    private int type;
    private SparseArray<Fragment> pages = new SparseArray<>();

    public OrderPagerAdapter(FragmentManager fm, Product2 product, int behavior, int type) {
        super(fm, behavior);
        this.product = product;
        this.type = type;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (pages.get(position) != null)
            return pages.get(position);

        switch (position) {
            case 6:
                return BannerFileSelectFragment.newInstance(product.description,
                        product.galleries != null && product.galleries.size() > 0,
                        product.files != null && product.files.size() > 0,
                        product.noFile, product.id);
            case 5:
                return BannerGalleryFragment.newInstance(product.id);
            case 4:
                return new BannerImageSizeFragment();
            case 3:
                return BannerDetailsFragment.newInstance(product.unit, true);
            case 2:
                return ProductOptionsFragment.newInstance(product.id, product.options);
            case 1:
                return new BannerSpecialOptionsFragment();
            default:
                return new PriceSummaryFragment();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }
}
