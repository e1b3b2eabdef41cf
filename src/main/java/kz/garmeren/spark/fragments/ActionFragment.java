/*
 * Builds a fragment whose only argument is an image's encoded bytes. When its view is made, it
 * decodes them into a bitmap on an ImageView created in code. Keeping the bytes in the arguments,
 * not a field, means they survive when the system recreates the fragment.
 */
package kz.garmeren.spark.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One promotion picture, filling the page.
 */
public class ActionFragment extends Fragment {

    public static ActionFragment newInstance(byte[] image) {
        ActionFragment actionFragment = new ActionFragment();
        Bundle bundle = new Bundle();
        bundle.putByteArray("image", image);
        actionFragment.setArguments(bundle);
        return actionFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the bytes stored by newInstance; a fragment made any other way has no arguments
        // here.
        byte[] image = getArguments().getByteArray("image");
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // BitmapFactory returns null for bytes it cannot decode, which leaves the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        return imageView;
    }
}
