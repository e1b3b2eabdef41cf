/*
 * Shows each banner image from the static database in a cell and paints the cell red when its
 * 1-based number is in the selection set saved in shared preferences. Every banner is decoded to a
 * bitmap up front in the constructor, so getView only inflates a layout, sets the prepared bitmap
 * and reads the selection.
 */
package kz.garmeren.spark.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;

public class BannersAdapter extends BaseAdapter {

    private ArrayList<byte[]> banners = new ArrayList<>();
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private SharedPreferences sharedPreferences;
    private Context context;
    private Set<String> selectedBanners;

    public BannersAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        banners.addAll(App.getStaticDataBase().getBanners());
        // Every banner is decoded eagerly and added in the same order, so bitmaps.get(position) in
        // getView matches banners.get(position) and both lists have the same size.
        for (int i = 0; i < banners.size(); i++)
            bitmaps.add(BitmapFactory.decodeByteArray(banners.get(i), 0, banners.get(i).length));
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object getItem(int position) {
        return banners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The selection is read again on each call, so a selection saved elsewhere shows on the
        // next redraw; the preference key is the string form of the constant.
        selectedBanners = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());
        // A fresh view is inflated every time rather than reusing convertView, so a red background
        // from one position is never carried over to another.
        convertView = layoutInflater.inflate(R.layout.banner, parent, false);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_banner);
        imageView.setImageBitmap(bitmaps.get(position));
        if (selectedBanners.size() > 0) {
            for (String banner : selectedBanners) {
                // Stored entries are 1-based banner numbers, so a saved "3" marks position 2.
                if (Integer.parseInt(banner) == position + 1)
                    convertView.setBackgroundColor(Color.RED);
            }
        }
        return convertView;
    }

}
