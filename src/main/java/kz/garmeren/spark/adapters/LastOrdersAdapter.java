/*
 * Reads a JSON string from shared preferences once, in the constructor, and keeps the order
 * numbers it holds in a list that backs a list view. The adapter never rereads the preference, so
 * an answer saved later shows only in a new adapter. Each row is a TextView made in code and
 * reused when the list passes one back.
 */
package kz.garmeren.spark.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import kz.garmeren.spark.constants.Constants;

/**
 * The designer's last orders from the "lastorders" preference, the server's getLastOrders answer:
 * a JSON array of objects with "ordernumber". Each row is a TextView holding the order number.
 */
public class LastOrdersAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> orders = new ArrayList<>();

    public LastOrdersAdapter(Context context) {
        this.context = context;
        // A missing preference falls back to "[]", which parses to an empty array and so to an
        // empty list.
        String lastOrders = context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).getString(Constants.LAST_ORDERS, "[]");
        try {
            JSONArray jsonArray = new JSONArray(lastOrders);
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element without "ordernumber" throws JSONException here, but the numbers
                // added before it stay in the list.
                orders.add(jsonArray.getJSONObject(i).getString("ordernumber"));
            }
        } catch (JSONException e) {
            // An answer of another shape leaves the list empty.
            e.printStackTrace();
        }
    }

    @Override
    public String getItem(int position) {
        return orders.get(position);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the list is fixed once the constructor ends.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is cast back to TextView, which holds because getView only returns
        // TextViews. Every property is set again, so nothing from an earlier row carries over.
        TextView textView = (view == null) ? new TextView(context) : (TextView) view;
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(18);
        textView.setPadding(10, 10, 10, 10);
        textView.setText(orders.get(i));
        return textView;
    }
}
