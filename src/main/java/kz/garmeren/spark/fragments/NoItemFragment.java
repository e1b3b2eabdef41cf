/*
 * Shows a centred message in a TextView built in code, with no layout file or arguments, so every
 * instance shows the same page.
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
 * The page of an item column that has no items.
 */
public class NoItemFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(24);
        // The text is fixed in code rather than taken from a resource, so it stays the same in
        // every device language.
        textView.setText("Нет товаров");
        return textView;
    }
}
