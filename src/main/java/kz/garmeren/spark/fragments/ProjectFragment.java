/*
 * Displays one finished project: an image given as encoded bytes, a name and a description.
 * newInstance packs the three values into the arguments, onCreate unpacks them, and onCreateView
 * decodes the bytes into a bitmap and fills the views.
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
import android.widget.TextView;

import kz.garmeren.spark.R;

/**
 * Фрагмент для показа выполненного проекта и его информации.
 */
public class ProjectFragment extends Fragment {

    private byte [] image;
    private String information;
    private String name;

    public static ProjectFragment newInstance(byte[] image, String info, String name){

        ProjectFragment projectFragment = new ProjectFragment();

        Bundle bundle = new Bundle();
        bundle.putByteArray("image", image);
        bundle.putString("info", info);
        bundle.putString("name", name);
        projectFragment.setArguments(bundle);

        return projectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        image = getArguments().getByteArray("image");
        // The fallback text applies when no info string is stored, as when newInstance is given
        // null; an empty string is caught later in onCreateView.
        information = getArguments().getString("info", "Нет информации по данному проекту.");
        name = getArguments().getString("name", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project, container, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_project);
        TextView tvProjectDesc = (TextView) view.findViewById(R.id.tv_project_desc);
        TextView tvName = (TextView) view.findViewById(R.id.name);
        try {
            tvName.setText(name);
        }catch (Exception e){

        }
        // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
        // empty.
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(image,0,image.length));

        // A missing description and an empty one end in the same placeholder text.
        if (information.equals(""))
            tvProjectDesc.setText("Нет информации по данному проекту.");
        else
            tvProjectDesc.setText(information);

        return view;
    }
}
