/*
 * Lists the items of an order, and each row shows an image, brand, model code, price, group and
 * count, with a delete button and popups to enlarge the image or pick a count of 1 or 2. With the
 * one-argument constructor the rows come from the order database helper, and edits write back to
 * it and refresh the order sum and the action-bar count. With the three-argument constructor the
 * given lists are shown with those controls hidden or disabled. The row count is padded to an odd
 * number, so an extra footer row appears when the item count is even.
 */
package kz.garmeren.spark.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.activities.OrderActivity;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.fragments.ActionBarFragment;

public class OrderAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Item ids and counts are parallel lists: counts.get(i) is the quantity for itemsId.get(i).
     */
    private ArrayList<Integer> itemsId;
    private ArrayList<Integer> counts;
    /**
     * 1 means the editable order from the database helper, 2 means the lists passed in; getCount,
     * getItem and getView branch on it.
     */
    private int check = 1;

    public OrderAdapter(Context context) {
        this.context = context;
        // Both lists are fetched from the helper together so their indices line up.
        itemsId = App.getOrderBaseHelper().getItemsId();
        counts = App.getOrderBaseHelper().getCounts();
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    public OrderAdapter(Context context, ArrayList<Integer> itemId, ArrayList<Integer> counts) {
        this.context = context;
        itemsId = itemId;
        this.counts = counts;
        check = 2;
        layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Odd counts are returned unchanged and even counts get one extra slot for the footer: 4
        // items give 5 rows, 3 give 3, and 0 give 1.
        int countI = (check == 2) ? itemsId.size() : App.getOrderBaseHelper().getCount();
        return (countI % 2 == 0) ? countI + 1 : countI;
    }

    @Override
    public Object getItem(int position) {
        int countI = (check == 2) ? itemsId.size() : App.getOrderBaseHelper().getCount();
        // Null marks the footer, but only when a slot was added (getCount() - 1 equals the item
        // count) and the position is that slot. With 4 items getCount is 5, so position 4 returns
        // null; with 3 items no position does.
        return (getCount() - 1 == countI && getCount() - 1 == position) ? null : itemsId.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<Integer> getItemsId() {
        return itemsId;
    }

    public ArrayList<Integer> getCounts() {
        return counts;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The footer or item layout is chosen by the null marker from getItem, and a new view is
        // always inflated, so a footer view is never rebound as an item or the other way round.
        convertView = (getItem(position) == null) ?
                layoutInflater.inflate(R.layout.order_footer, parent, false) :
                layoutInflater.inflate(R.layout.order_category, parent, false);
        if (getItem(position) != null) {
            if (check != 2) {
                // In database mode both lists are fetched again for each item row, so each row
                // reads current ids and counts, and this also replaces the lists that getItemsId
                // and getCounts return.
                itemsId = App.getOrderBaseHelper().getItemsId();
                counts = App.getOrderBaseHelper().getCounts();
            }
            final Button btnDel = (Button) convertView.findViewById(R.id.btn_order_delete);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_order_category);
            ImageLoader.getInstance().displayImage("db://" + String.valueOf(itemsId.get(position)), imageView);
            // Captured as a final local so the image popup can be anchored on this row's view.
            final View categoryView = convertView;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = layoutInflater.inflate(R.layout.popup_image, null, false);
                    ImageView imageView = (ImageView) view.findViewById(R.id.iv_popup);
                    ImageLoader.getInstance().displayImage("db://" + String.valueOf(itemsId.get(position)), imageView);
                    // A full-screen popup; tapping either the close button or the enlarged image
                    // dismisses it.
                    final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    Button btnDismiss = (Button) view.findViewById(R.id.close);
                    btnDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    });
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.showAtLocation(categoryView, Gravity.CENTER, 0, 0);
                }
            });
            TextView tvBrand = (TextView) convertView.findViewById(R.id.tv_brand_order);
            tvBrand.setText(App.getDynamicDataBase().getBrand(itemsId.get(position)));
            TextView tvCodeOfModel = (TextView) convertView.findViewById(R.id.tv_code_of_model);
            tvCodeOfModel.setText(App.getDynamicDataBase().getCodOfModel(itemsId.get(position)));
            TextView tvRRC = (TextView) convertView.findViewById(R.id.tv_rrc);
            String price = App.getDynamicDataBase().getPrice(itemsId.get(position));
            String tmp = "";
            // Inserts a space before the last three characters and, when the string is longer than
            // six, before the last six as well: "1250000" becomes "1 250 000" and "850" stays
            // "850". No further separators are added, so a ten-digit price gets only two spaces.
            for (int i = 0; i < price.length(); i++) {
                if (price.length() > 3 && i == price.length() - 3)
                    tmp += " ";
                if (price.length() > 6 && i == price.length() - 6)
                    tmp += " ";
                tmp += price.charAt(i);
            }
            tvRRC.setText(tmp);

            String group = null;
            // The group text depends on the saved app version, which defaults to the user version.
            // Any other stored value leaves group null, so the group field shows nothing.
            switch (context.getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE).getString(Constants.VERSION, Constants.VERSION_USER)) {
                case Constants.VERSION_USER:
                    group = App.getDynamicDataBase().getGroup(itemsId.get(position));
                    break;
                case Constants.VERSION_DESIGNER:
                    group = App.getDynamicDataBase().getItemGroup(itemsId.get(position));
                    break;
            }
            TextView tvGroup = (TextView) convertView.findViewById(R.id.tv_group);
            tvGroup.setText(group);
            final TextView etCount = (TextView) convertView.findViewById(R.id.et_order_count);
            etCount.setText(String.valueOf(counts.get(position)));
            // Each count edit writes straight to the order database first and then refreshes the
            // order total and action-bar count, so both read the new value.
            etCount.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text is skipped, so clearing the field before typing a new number
                    // writes nothing.
                    if (!etCount.getText().toString().equals("")) {
                        App.getOrderBaseHelper().sendToOrder(itemsId.get(position), Integer.parseInt(s.toString()));
                        OrderActivity.updateSumOrder();
                        ActionBarFragment.updateCount();
                    }
                }
            });

            final LinearLayout countView = (LinearLayout) convertView.findViewById(R.id.order_count);
            countView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View contentViewCount = layoutInflater.inflate(R.layout.popup_count, null, false);
                    // A focusable popup sized from dimension resources; picking 1 or 2 sets the
                    // count text, which fires the text watcher above and so saves the new count.
                    final PopupWindow popupWindow = new PopupWindow(
                            contentViewCount, view.getResources().getDimensionPixelSize(R.dimen.popup_count_width),
                            view.getResources().getDimensionPixelSize(R.dimen.popup_count_height), true);
                    final TextView oneButton = (TextView) contentViewCount.findViewById(R.id.one);
                    final TextView twoButton = (TextView) contentViewCount.findViewById(R.id.two);
                    twoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            etCount.setText("2");
                            // The chosen option is highlighted and the other is cleared, so only
                            // one appears selected.
                            twoButton.setBackgroundColor(view.getResources().getColor(R.color.bg_categ_home));
                            oneButton.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });
                    oneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            etCount.setText("1");
                            oneButton.setBackgroundColor(view.getResources().getColor(R.color.bg_categ_home));
                            twoButton.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });
                    LinearLayout closeButton = (LinearLayout) contentViewCount.findViewById(R.id.count_close);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            popupWindow.dismiss();
                        }
                    });
                    // Preselects the current count: only 1 highlights "one", and any other value,
                    // or an empty field, highlights "two".
                    if (etCount.getText().length() > 0 && Integer.parseInt(etCount.getText().toString()) == 1)
                        oneButton.setBackgroundColor(view.getResources().getColor(R.color.bg_categ_home));
                    else
                        twoButton.setBackgroundColor(view.getResources().getColor(R.color.bg_categ_home));
                    // Shown as a drop-down under the count area that was tapped.
                    popupWindow.showAsDropDown(countView);
                }
            });

            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is deleted from the database first. Then the same index is removed
                    // from both in-memory lists so they stay parallel, and only then are the list
                    // and counters redrawn.
                    App.getOrderBaseHelper().deleteOrder(itemsId.get(position));
                    // remove(int) removes by index here, not the Integer value equal to position.
                    itemsId.remove(position);
                    counts.remove(position);
                    notifyDataSetChanged();
                    ActionBarFragment.updateCount();
                    OrderActivity.updateSumOrder();
                }
            });
            // Read-only mode hides and disables the delete button and disables the count field and
            // count area, so a tap on them does nothing. The extra image view is hidden too.
            if (check == 2) {
                btnDel.setVisibility(View.INVISIBLE);
                btnDel.setEnabled(false);
                etCount.setEnabled(false);
                countView.setEnabled(false);

                ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageViewO);
                imageView2.setEnabled(false);
                imageView2.setVisibility(View.INVISIBLE);

            }

        }
        // Footer rows are returned as inflated, with nothing bound.
        return convertView;
    }

}
