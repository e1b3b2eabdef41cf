/*
 * Shows a centred message in a TextView built in code; it takes no arguments and inflates no
 * layout, so any instance looks alike.
 */
package kz.garmeren.spark.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The only page of the projects pager when there are no projects.
 */
public class NoPhotoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(24);
        // The text is a literal, not a resource, so device language has no effect on it.
        textView.setText("Нет проектов");
        return textView;
    }
}
