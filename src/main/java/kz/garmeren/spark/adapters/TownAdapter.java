/*
 * Supplies town names from the dynamic database to an adapter view, one text row per town.
 */
package kz.garmeren.spark.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;

public class TownAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<String> towns = new ArrayList<>();

    public TownAdapter(Context context) {
        // Towns are copied once at construction, so the list does not change later until a new
        // adapter is built.
        towns.addAll(App.getDynamicDataBase().getTowns());
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public String getItem(int position) {
        return towns.get(position);
    }

    @Override
    public int getCount() {
        return towns.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is reused when one is given, and a new one is inflated only otherwise;
        // every row uses the same layout, so any recycled view fits.
        View mView = (view == null) ? layoutInflater.inflate(R.layout.town, viewGroup, false) : view;
        TextView textView = (TextView) mView.findViewById(R.id.tv_town);
        // Only the text is rebound, which overwrites whatever town the recycled row showed before.
        textView.setText(towns.get(i));
        return mView;
    }

}
