/*
 * Supplies one ActionFragment page for each action image, loading the image bytes from the static
 * database once at construction and picking them by page position.
 */
package kz.garmeren.spark.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import kz.garmeren.spark.App;
import kz.garmeren.spark.fragments.ActionFragment;

public class ActionsViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<byte[]> images = new ArrayList<>();

    public ActionsViewPagerAdapter(FragmentManager fm) {
        super(fm);
        // The images are copied into this adapter's own list here, so the page count stays at this
        // size until a new adapter is built.
        images.addAll(App.getStaticDataBase().getActionImages());
    }

    @Override
    public Fragment getItem(int position) {
        return ActionFragment.newInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images.size();
    }

}
