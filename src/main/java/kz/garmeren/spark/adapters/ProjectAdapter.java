/*
 * Pages through project photos from the static database, giving each page its image, information
 * text and name, or one NoPhotoFragment page when there are no images.
 */
package kz.garmeren.spark.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import kz.garmeren.spark.App;
import kz.garmeren.spark.fragments.NoPhotoFragment;
import kz.garmeren.spark.fragments.ProjectFragment;

public class ProjectAdapter extends FragmentStatePagerAdapter {

    ArrayList<byte[]> images = new ArrayList<>();
    ArrayList<String> informations = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();

    public ProjectAdapter(FragmentManager fm) {
        super(fm);
        // The three lists are used as parallel lists: index i of each belongs to the same project,
        // so getItem expects informations and names to be at least as long as images.
        images.addAll(App.getStaticDataBase().getProjectImages());
        informations.addAll(App.getStaticDataBase().getProjectInformations());
        names.addAll(App.getStaticDataBase().getProjectsName());
    }

    @Override
    public Fragment getItem(int position) {
        return (images.size() == 0) ? new NoPhotoFragment() :
                ProjectFragment.newInstance(images.get(position), informations.get(position), names.get(position));
    }

    @Override
    public int getCount() {
        // With no images this is 1, and getItem then returns the placeholder for position 0.
        return (images.size() == 0) ? 1 : images.size();
    }

}
