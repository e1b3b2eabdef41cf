/*
 * Shows one catalogue item on a pager page and lets the user add it to the order or remove it.
 * onCreate reads the item id from the arguments. onCreateView inflates the layout and starts an
 * AsyncTask: its onPreExecute binds the views, its doInBackground reads the price, texts and group
 * from App.getDynamicDataBase(), and its onPostExecute fills the views and wires the image,
 * description and count popups. The order lives in App.getOrderBaseHelper(). The page reads it to
 * show its added state and writes it through the in-order button and the count field, calling
 * ActionBarFragment.updateCount() after each change.
 */
package kz.garmeren.spark.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;

public class BuyViewPagerFragment extends Fragment {

    /**
     * These views are bound in the task's onPreExecute and stay null until that step has run on
     * the UI thread.
     */
    private LinearLayout llInOrder, llBuyViewPager, count;
    private TextView tvInOrder;
    private ImageView imageView;
    /**
     * The item id is the database key, the suffix of the image URI and the key of the order entry.
     */
    private int id;
    private TextView etCount, tvPrice, tvDesc, tvCodeOfModel, tvModel, tvGroup, tvBrand;
    private ArrayList<Integer> filteredId;
    private int viewPagerNumber;
    /**
     * The root view is kept in a field so the AsyncTask callbacks and the image popup's
     * showAtLocation can reach it.
     */
    private View view;

    /**
     * Both values travel in the arguments Bundle so they are kept when the fragment is re-created;
     * onCreate reads them back under the same keys.
     */
    public static Fragment newInstance(int id, int viewPagerNumber) {

        BuyViewPagerFragment buyViewPagerFragment = new BuyViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.NUMBER_VIEW_PAGER, viewPagerNumber);
        bundle.putInt(Constants.BUY_VIEW_PAGER_FRAGMENT_POSITION, id);
        buyViewPagerFragment.setArguments(bundle);

        return buyViewPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPagerNumber = getArguments().getInt(Constants.NUMBER_VIEW_PAGER);
        id = getArguments().getInt(Constants.BUY_VIEW_PAGER_FRAGMENT_POSITION);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {

        // This separate inflater from the activity inflates the popups, which have no parent view.
        final LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = inflater.inflate(R.layout.fragment_buy_view_pager, container, false);

        // The database reads run in an AsyncTask, off the UI thread, and the page stays invisible
        // until onPostExecute has filled it.
        new AsyncTask<Void, Void, Void>() {

            LinearLayout llBuyViewPagerFragment;
            // Holds the formatted price; it starts empty because doInBackground appends to it one
            // character at a time.
            String tmp = "";
            String price, model, brand, desc, codeOfModel, group;

            @Override
            protected void onPreExecute() {

                // onPreExecute runs on the UI thread before doInBackground, so the view lookups,
                // the default red "В заказ" state and the button listener are all in place before
                // any data arrives.
                llBuyViewPagerFragment = (LinearLayout) view.findViewById(R.id.ll_buy_view_pager_fragment);
                llBuyViewPagerFragment.setVisibility(View.INVISIBLE);
                tvInOrder = (TextView) view.findViewById(R.id.tv_in_order);
                etCount = (TextView) view.findViewById(R.id.et_count);
                llInOrder = (LinearLayout) view.findViewById(R.id.ll_in_order);
                llBuyViewPager = (LinearLayout) view.findViewById(R.id.ll_buy_view_pager);
                imageView = (ImageView) view.findViewById(R.id.iv_buy_view_pager);
                tvPrice = (TextView) view.findViewById(R.id.tv_price);
                tvDesc = (TextView) view.findViewById(R.id.tv_desc);
                tvBrand = (TextView) view.findViewById(R.id.tv_brand);
                tvCodeOfModel = (TextView) view.findViewById(R.id.tv_code_of_model);
                tvModel = (TextView) view.findViewById(R.id.tv_model);
                tvGroup = (TextView) view.findViewById(R.id.tv_group);
                tvInOrder.setText("В заказ");
                llInOrder.setBackgroundColor(getResources().getColor(R.color.red));
                llInOrder.setOnClickListener(new ButtonClickListener());
                count = (LinearLayout) view.findViewById(R.id.buy_view_pager_count);

                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                price = App.getDynamicDataBase().getPrice(id);
                // Разбиваем цену пробелами на группы по три цифры
                for(int i = 0; i < price.length(); i++) {
                    // A space goes before the last three digits and before the last six, so
                    // "1234567" becomes "1 234 567" and "12345" becomes "12 345". Prices of three
                    // digits or fewer pass through unchanged, and no space is added beyond the
                    // millions, so "1234567890" gives "1234 567 890".
                    if (price.length() > 3) {
                        if (i == price.length()-3) {
                            tmp += " ";
                        }
                    }
                    if (price.length() > 6) {
                        if (i == price.length()-6) {
                            tmp += " ";
                        }
                    }
                    tmp += price.charAt(i);
                }
                desc = App.getDynamicDataBase().getDesc(id);
                codeOfModel = App.getDynamicDataBase().getCodOfModel(id);
                model = App.getDynamicDataBase().getModel(id);
                brand = App.getDynamicDataBase().getBrand(id);
                SharedPreferences sPref = inflater.getContext().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
                // The stored version preference picks the group field. VERSION_USER, also the
                // default when nothing is stored, reads getGroup, and VERSION_DESIGNER reads
                // getItemGroup; any other stored value leaves group null.
                String dataFromSPref = sPref.getString(Constants.VERSION, Constants.VERSION_USER);
                switch (dataFromSPref) {
                    case Constants.VERSION_USER:
                        group = App.getDynamicDataBase().getGroup(id);
                        break;
                    case Constants.VERSION_DESIGNER:
                        group = App.getDynamicDataBase().getItemGroup(id);
                        break;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // The UI is filled only while the fragment is attached, because the task can
                // finish after the page is gone and getResources() inside needs an attached
                // fragment.
                if (isAdded()) {

                    tvPrice.setText(tmp);
                    tvDesc.setText(desc);
                    tvCodeOfModel.setText(codeOfModel);
                    tvModel.setText(model);
                    tvBrand.setText(brand);
                    tvGroup.setText(group);
                    ImageLoader.getInstance().displayImage("db://" + id, imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This full-screen popup is not focusable; it closes from its close
                            // button or from a tap on the enlarged image.
                            View popUpView = layoutInflater.inflate(R.layout.popup_image, null, false);
                            final ImageView imageView = (ImageView) popUpView.findViewById(R.id.iv_popup);
                            ImageLoader.getInstance().displayImage("db://" + id, imageView);

                            final PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            Button close = (Button) popUpView.findViewById(R.id.close);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });

                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                        }
                    });

                    llBuyViewPager.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The description popup copies the texts already on the page, so it
                            // shows the grouped price and not the raw database value.
                            View popUpView = layoutInflater.inflate(R.layout.popup_desc, null, false);

                            TextView tvBrandPopup = (TextView)popUpView.findViewById(R.id.tv_popup_brand);
                            TextView tvModelPopup = (TextView)popUpView.findViewById(R.id.tv_popup_model);
                            TextView tvCodeOfModelPopup = (TextView)popUpView.findViewById(R.id.tv_popup_code_of_model);
                            TextView tvDescPopup = (TextView)popUpView.findViewById(R.id.tv_popup_desc);
                            TextView tvGroupPopup = (TextView)popUpView.findViewById(R.id.tv_popup_group);
                            TextView tvPricePopup = (TextView)popUpView.findViewById(R.id.tv_popup_price);

                            tvBrandPopup.setText(tvBrand.getText());
                            tvModelPopup.setText(tvModel.getText());
                            tvCodeOfModelPopup.setText(tvCodeOfModel.getText());
                            tvDescPopup.setText(tvDesc.getText());
                            tvPricePopup.setText(tvPrice.getText());
                            tvGroupPopup.setText(tvGroup.getText());

                            // The popup takes the width of the tapped layout and three times its
                            // height, and it is focusable, so it takes input while shown.
                            final PopupWindow popupWindow = new PopupWindow(popUpView, llBuyViewPager.getWidth(), 3 * llBuyViewPager.getHeight(), true);
                            Button close = (Button) popUpView.findViewById(R.id.close);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            FrameLayout desc = (FrameLayout)popUpView.findViewById(R.id.desc);
                            desc.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupWindow.dismiss();
                                }
                            });
                            popupWindow.setAnimationStyle(R.style.AnimationPopup);
                            // Placed at 77% of the layout width from the left and one action-bar
                            // height from the top; with a 1000 px wide layout its left edge sits
                            // at x = 770.
                            popupWindow.showAtLocation(llBuyViewPager, Gravity.NO_GRAVITY, (int)(0.77 * llBuyViewPager.getWidth()),getResources().getDimensionPixelSize(R.dimen.spark_action_bar_height));
                        }
                    });

                    // The page starts in the green "добавлено" state when the id is already among
                    // the ordered ids; equals compares the boxed id with the list's Integer
                    // values.
                    for (int i = 0; i < App.getOrderBaseHelper().getItemsId().size(); i++) {
                        if (App.getOrderBaseHelper().getItemsId().get(i).equals(id)) {
                            tvInOrder.setText("добавлено");
                            llInOrder.setBackgroundColor(getResources().getColor(R.color.green));
                        }
                    }

                    // When the count text changes, an item already in the order is sent again with
                    // the new quantity and the action bar count is refreshed. An empty field is
                    // ignored, and items not yet ordered are left for the button to add.
                    etCount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {}

                        @Override
                        public void afterTextChanged(Editable s) {
                            for (int i = 0; i < App.getOrderBaseHelper().getItemsId().size(); i++) {
                                if (App.getOrderBaseHelper().getItemsId().get(i).equals(id)) {
                                    if (!etCount.getText().toString().equals("")) {
                                        App.getOrderBaseHelper().sendToOrder(id, Integer.parseInt(etCount.getText().toString()));
                                        ActionBarFragment.updateCount();
                                    }
                                }
                            }
                        }
                    });
                    // The filled page is made visible only now, so the empty layout is never shown
                    // while loading.
                    llBuyViewPagerFragment.setVisibility(View.VISIBLE);
                }
                // The count popup offers only 1 or 2. Choosing one writes it into etCount, which
                // fires the TextWatcher above and so updates an existing order entry.
                count.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("ResourceAsColor")
                    @Override
                    public void onClick(View v) {
                        View popUpView = layoutInflater.inflate(R.layout.popup_count, null, false);
                        // The popup has a fixed size taken from dimension resources and is
                        // focusable.
                        final PopupWindow popupWindow = new PopupWindow(popUpView, getResources().getDimensionPixelSize(R.dimen.popup_count_width), getResources().getDimensionPixelSize(R.dimen.popup_count_height), true);
                        final TextView one, two;
                        LinearLayout closeCount;
                        one = (TextView) popUpView.findViewById(R.id.one);
                        two = (TextView) popUpView.findViewById(R.id.two);
                        closeCount = (LinearLayout) popUpView.findViewById(R.id.count_close);
                        closeCount.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                popupWindow.dismiss();
                            }
                        });
                        one.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                etCount.setText("1");
                                one.setBackgroundColor(getResources().getColor(R.color.bg_categ_home));
                                // A transparent background clears the other choice's highlight.
                                two.setBackgroundColor(Color.TRANSPARENT);
                            }
                        });
                        two.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                etCount.setText("2");
                                two.setBackgroundColor(getResources().getColor(R.color.bg_categ_home));
                                one.setBackgroundColor(Color.TRANSPARENT);
                            }
                        });

                        // Highlight the current value. Anything other than 1, an empty field
                        // included, highlights "two".
                        if (etCount.getText().length() > 0 && Integer.parseInt(etCount.getText().toString()) == 1)
                            one.setBackgroundColor(getResources().getColor(R.color.bg_categ_home));
                        else
                            two.setBackgroundColor(getResources().getColor(R.color.bg_categ_home));
                        // Shown as a drop-down under the count layout it was opened from.
                        popupWindow.showAsDropDown(count);
                    }
                });
                super.onPostExecute(aVoid);
            }
        }.execute();

        return view;
    }

    /**
     * Toggles the in-order button: an item already ordered is removed and the button goes back to
     * red, otherwise the count field is parsed and the item added. With the item absent and an
     * empty field, parseInt throws, orderCount becomes 0, and the toast asks for a valid count
     * instead of adding anything.
     */
    private class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // The id scan is skipped when the order is empty; == unboxes each Integer, so values
            // are compared, not references.
            if (App.getOrderBaseHelper().getCount() > 0) {
                ArrayList<Integer> idInOrder = App.getOrderBaseHelper().getItemsId();

                for (int i = 0; i < idInOrder.size(); i++) {
                    if (idInOrder.get(i) == id) {
                        tvInOrder.setText("В заказ");
                        llInOrder.setBackgroundColor(getResources().getColor(R.color.red));
                        App.getOrderBaseHelper().deleteOrder(id);
                        ActionBarFragment.updateCount();
                        // Returning here keeps the removal from falling through into the add
                        // branch, so one tap never removes and re-adds the item.
                        return;
                    }
                }
            }

            int orderCount;
            try {
                orderCount = Integer.parseInt(etCount.getText().toString());
            } catch (NumberFormatException e) {
                orderCount = 0;
            }
            // Only counts of one or more are added; zero, negative numbers and unparsable text all
            // end in the toast.
            if (orderCount >= 1) {
                App.getOrderBaseHelper().sendToOrder(id, orderCount);
                tvInOrder.setText("добавлено");
                ActionBarFragment.updateCount();
                llInOrder.setBackgroundColor(getResources().getColor(R.color.green));
            }
            else {
                Toast.makeText(getActivity(), "Введите корректное количество товаров", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
