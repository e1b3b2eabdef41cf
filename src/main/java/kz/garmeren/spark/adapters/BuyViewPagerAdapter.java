/*
 * Builds one BuyViewPagerFragment page for each image id, tagged with the pager number given to
 * the constructor, or a single NoItemFragment page when the list is empty. The fragment most
 * recently built by getItem is kept in a field and returned by getFragment.
 */
package kz.garmeren.spark.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import kz.garmeren.spark.fragments.BuyViewPagerFragment;
import kz.garmeren.spark.fragments.NoItemFragment;

public class BuyViewPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment fragment;
    private int numberViewPager;
    private ArrayList<Integer> images;

    public BuyViewPagerAdapter(FragmentManager fm, int numberViewPager, ArrayList<Integer> images) {
        super(fm);
        this.numberViewPager = numberViewPager;
        this.images = images;
        System.out.println(images.size());
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public BuyViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // An empty list still yields one page (see getCount), so position 0 maps to the
        // placeholder fragment.
        if (images.size() == 0)
            fragment = new NoItemFragment();
        else
            fragment = BuyViewPagerFragment.newInstance(images.get(position), numberViewPager);
        return fragment;
    }

    /**
     * Returns whichever fragment getItem built last, which the pager may have created for a
     * neighbouring page rather than the one on screen.
     */
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public int getCount() {
        // Never returns zero: with no images, the single placeholder page still shows.
        return (images.size() == 0) ? 1 : images.size();
    }

}
