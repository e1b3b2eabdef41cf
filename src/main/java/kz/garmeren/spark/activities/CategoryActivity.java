/*
 * Shows one product category as three swipeable pagers, each beside a filter column with an All
 * label, one check box per property and a Brand label that opens a brand grid popup. Property ids
 * are kept per column in shared preferences under FOOD_FILTERS1, FOOD_FILTERS2 and FOOD_FILTERS3.
 * Brand ids sit in a single BANNER_SELECTED set that all three columns read and clear. Every
 * filter change first writes the stored set and then gives that column's pager a new
 * BuyViewPagerAdapter built from a DynamicDataBase query. onCreate builds each column, sets its
 * start state (All or Brand), then preselects Классика on DESIGN_CLASSIC, and onResume redraws the
 * pagers at their current items.
 */
package kz.garmeren.spark.activities;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.adapters.BannersAdapter;
import kz.garmeren.spark.adapters.BuyViewPagerAdapter;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.constants.Pages;
import kz.garmeren.spark.fragments.ActionBarFragment;
import kz.garmeren.spark.helpers.MyProgressDialog;
import kz.garmeren.spark.helpers.PageChanger;
import kz.garmeren.spark.helpers.ZoomOutPageTransformer;

/**
 * Column n (1 to 3) passes n as the category argument to every adapter and database query it
 * makes, and keeps its own pager, filter container, property ids and All flag.
 */
public class CategoryActivity extends FragmentActivity {

    /**
     * One pager per column. Filter changes replace a pager's adapter instead of changing the
     * adapter's data.
     */
    private ViewPager viewPager1, viewPager2, viewPager3;
    private BuyViewPagerAdapter buyViewPagerAdapter1, buyViewPagerAdapter2, buyViewPagerAdapter3;
    private LinearLayout llFilters1, llFilters2, llFilters3;
    private ImageView ivNextCateg;
    /**
     * Unfiltered id lists for the page, one per column. The All labels read indexes 0, 1 and 2.
     */
    private ArrayList<ArrayList<Integer>> ids;
    /**
     * Page constant read from the intent. Every database query and the next-screen button use it.
     */
    private int pageName;
    private SharedPreferences sharedPreferences;
    /**
     * Property ids shown as check boxes in each column. Their count is compared with the number of
     * unchecked boxes to detect an empty selection.
     */
    HashSet<Integer> propertiesIds1, propertiesIds2, propertiesIds3;

    /**
     * While App.isTimed() is true, each touch or key event restarts the app-wide countdown from
     * its full length. The cancel comes first so the countdown already running is discarded rather
     * than left going.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (App.isTimed()) {
            App.getMyCountDownTimer().cancel();
            App.getMyCountDownTimer().start();
        }
    }


    /**
     * Redraws each pager that has an adapter and puts the action bar fragment back in place,
     * because the activity may return from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // notifyDataSetChanged followed by setting the same adapter again makes the pager rebuild
        // its pages. Setting an adapter moves the pager back to its first item, so the saved item
        // is restored afterwards.
        if (viewPager1 != null) {
            if (viewPager1.getAdapter() != null) {
                int position = viewPager1.getCurrentItem();
                viewPager1.getAdapter().notifyDataSetChanged();
                viewPager1.setAdapter(viewPager1.getAdapter());
                viewPager1.setCurrentItem(position);
            }
        }
        if (viewPager2 != null) {
            if (viewPager2.getAdapter() != null) {
                int position = viewPager2.getCurrentItem();
                viewPager2.getAdapter().notifyDataSetChanged();
                viewPager2.setAdapter(viewPager2.getAdapter());
                viewPager2.setCurrentItem(position);
            }
        }

        if (viewPager3 != null) {
            if (viewPager3.getAdapter() != null) {
                int position = viewPager3.getCurrentItem();
                viewPager3.getAdapter().notifyDataSetChanged();
                viewPager3.setAdapter(viewPager3.getAdapter());
                viewPager3.setCurrentItem(position);
            }
        }

        // The action bar fragment is replaced on every resume as well as once in onCreate, so each
        // return gets a fresh instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_TWO_BUTTONS_CATEGORY)).commit();
    }


    /**
     * Order matters here. Stored filters are cleared, adapters are built, each column's views and
     * listeners are created, and only then is the start state applied by clicking All or marking
     * Brand, followed by the Классика preselect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category);

        // The progress dialog and the hidden category layout are both reversed at the end of this
        // method, once all three columns are built.
        MyProgressDialog progressDialog = new MyProgressDialog(this);
        progressDialog.show();

        final LinearLayout llCategory = (LinearLayout) findViewById(R.id.ll_category);
        llCategory.setVisibility(View.INVISIBLE);
        ivNextCateg = (ImageView) findViewById(R.id.ll_next_categ);

        llFilters1 = (LinearLayout) findViewById(R.id.buy_filter_1);
        llFilters2 = (LinearLayout) findViewById(R.id.buy_filter_2);
        llFilters3 = (LinearLayout) findViewById(R.id.buy_filter_3);

        final TextView tvAll1, tvAll2, tvAll3;

        viewPager1 = (ViewPager) findViewById(R.id.vp1);
        // Keeps two pages on each side of the current one alive, which the zoom-out transformer
        // needs in order to draw the neighbouring pages.
        viewPager1.setOffscreenPageLimit(2);
        viewPager1.setPageTransformer(true, new ZoomOutPageTransformer());

        viewPager2 = (ViewPager) findViewById(R.id.vp2);
        viewPager2.setOffscreenPageLimit(2);
        viewPager2.setPageTransformer(true, new ZoomOutPageTransformer());

        viewPager3 = (ViewPager) findViewById(R.id.vp3);
        viewPager3.setOffscreenPageLimit(2);
        viewPager3.setPageTransformer(true, new ZoomOutPageTransformer());


        // FOOD is used when the intent carries no "PageName".
        pageName = getIntent().getIntExtra(Constants.FRAGMENT_NAME, Pages.FOOD);

        sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);

        // Property filters from an earlier visit are dropped on each creation. The BANNER_SELECTED
        // brand set is not removed here, so brands picked earlier still drive the starting pagers
        // and Brand labels.
        sharedPreferences.edit().remove(Constants.FOOD_FILTERS1).remove(Constants.FOOD_FILTERS2).remove(Constants.FOOD_FILTERS3).apply();

        // Index 0, 1 and 2 of this list feed the All labels of columns 1, 2 and 3.
        ids = App.getDynamicDataBase().getAllImagesByCategories(pageName);

        // Key "0" holds the selected brand ids
        Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());


        // With brands stored, each pager starts from the brand query. Otherwise it starts from the
        // filter query with both sets empty, and the All click further down replaces that adapter
        // with the unfiltered list.
        if (firmID.size() > 0) {
            buyViewPagerAdapter1 = new BuyViewPagerAdapter(getSupportFragmentManager(), 1, App.getDynamicDataBase().getIDByBrand(pageName, 1, firmID));
            buyViewPagerAdapter2 = new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByBrand(pageName, 2, firmID));
            buyViewPagerAdapter3 = new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByBrand(pageName, 3, firmID));
        } else {
            buyViewPagerAdapter1 = new BuyViewPagerAdapter(getSupportFragmentManager(), 1, App.getDynamicDataBase().getIDByFilter(pageName, 1, firmID, new HashSet<String>()));
            buyViewPagerAdapter2 = new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByFilter(pageName, 2, firmID, new HashSet<String>()));
            buyViewPagerAdapter3 = new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByFilter(pageName, 3, firmID, new HashSet<String>()));
        }

        // The property ids fix how many check boxes each column gets, one per id.
        propertiesIds1 = App.getDynamicDataBase().getPropertiesId(pageName, 1);
        propertiesIds2 = App.getDynamicDataBase().getPropertiesId(pageName, 2);
        propertiesIds3 = App.getDynamicDataBase().getPropertiesId(pageName, 3);

        final byte[] imageNextScreen = App.getDynamicDataBase().getNextScreenImage(pageName);

        viewPager1.setAdapter(buyViewPagerAdapter1);
        viewPager2.setAdapter(buyViewPagerAdapter2);
        viewPager3.setAdapter(buyViewPagerAdapter3);

        // Shrinks the button to 90% while pressed and restores it on release or cancel. Returning
        // false leaves the event unconsumed, so the click listener below still fires.
        ivNextCateg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        v.setScaleX(0.9f);
                        v.setScaleY(0.9f);

                        break;
                    case MotionEvent.ACTION_CANCEL:

                        v.setScaleY(1.0f);
                        v.setScaleX(1.0f);

                        break;
                    case MotionEvent.ACTION_UP:

                        v.setScaleY(1.0f);
                        v.setScaleX(1.0f);

                        break;
                }

                return false;
            }
        });

        // Hands the current page constant to PageChanger.changePage, which decides where the
        // button leads.
        ivNextCateg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PageChanger.changePage(CategoryActivity.this, pageName);
            }
        });

        // OTHER shows the fixed check-order drawable. Every other page decodes the image stored
        // for that page.
        if (pageName == Pages.OTHER) {
            ivNextCateg.setImageDrawable(getResources().getDrawable(R.drawable.btn_check_order));
        } else {
            ivNextCateg.setImageBitmap(BitmapFactory.decodeByteArray(imageNextScreen, 0, imageNextScreen.length));
        }

        // First placement of the action bar fragment. onResume replaces it again.
        getSupportFragmentManager().beginTransaction().replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_TWO_BUTTONS_CATEGORY)).commit();


        // The All label becomes child 0 of column 1. The reset loop starts at index 1 to skip it,
        // and the Классика insert at index 2 counts it.
        tvAll1 = (TextView) getLayoutInflater().inflate(R.layout.filter, null);
        tvAll1.setText("Все");
        tvAll1.setTextColor(Color.WHITE);
        tvAll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_height)));
        tvAll1.setAllCaps(true);
        tvAll1.setBackgroundColor(Constants.COLOR_BG_FILTER);

        llFilters1.addView(tvAll1);

        // Resets column 1: marks All red, unchecks every box, recolours the labels, drops the
        // stored brand set and shows the unfiltered list.
        tvAll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // CLICK_ALL1 true re-enables the automatic All click that fires when the last
                // checked box in this column is unchecked.
                sharedPreferences.edit().putBoolean(Constants.CLICK_ALL1, true).apply();

                tvAll1.setTextColor(Color.RED);

                // Unchecking a checked box runs its listener, which removes the id from
                // FOOD_FILTERS1 and rebuilds the pager. When the last one clears, CLICK_ALL1 is
                // already true, so the listener runs this click once more. That nested run finds
                // nothing checked and fires no listeners.
                for (int i = 1; i < llFilters1.getChildCount(); i++) {
                    if (llFilters1.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) llFilters1.getChildAt(i);
                        checkBox.setChecked(false);

                    }


                    // CheckBox is a TextView subclass, so the boxes also pass this test. Their
                    // text turns white, Классика goes back to COLOR_BG_FILTER, and a Brand label
                    // already in the column turns white too.
                    if (llFilters1.getChildAt(i) instanceof TextView) {
                        TextView textView = (TextView) llFilters1.getChildAt(i);
                        textView.setTextColor(Color.WHITE);
                        if (textView.getText().toString().toLowerCase().equals("Классика".toLowerCase())) {
                            textView.setTextColor(Constants.COLOR_BG_FILTER);
                        }
                    }


                    // BANNER_SELECTED is shared by all three columns, so an All click here also
                    // clears brands chosen through the other columns. The removal repeats for each
                    // child with the same result.
                    sharedPreferences.edit().remove(String.valueOf(Constants.BANNER_SELECTED)).apply();

                }
                // Shows the unfiltered ids for column 1, ignoring any stored brand or property
                // sets.
                viewPager1.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 1, ids.get(0)));
            }
        });


        // divider1 is child 1, which is why Классика goes in at index 2.
        LinearLayout divider1 = new LinearLayout(this);
        divider1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dividers_height)));

        llFilters1.addView(divider1);

        // Boxes are created in the iteration order of the HashSet, so apart from Классика their
        // order is not fixed.
        for (final int id : propertiesIds1) {

            final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.check_box, null);
            final String title = App.getDynamicDataBase().getPropertiesName(id);
            checkBox.setText(title);
            // Классика and its divider go to indexes 2 and 3, directly under the All label and
            // first divider. Example with order A, Классика, B: after A the column is [All, div,
            // A, divA]. It then becomes [All, div, Кл, A, divA], then [All, div, Кл, divK, A,
            // divA], and B is appended last.
            if (title.toLowerCase().equals("Классика".toLowerCase())) {
                llFilters1.addView(checkBox, 2);
            } else {
                llFilters1.addView(checkBox);
            }


            // With the check mark removed, a box's state shows only through its text colour and,
            // for Классика, its background drawable.
            checkBox.setButtonDrawable(null);
            checkBox.setAllCaps(true);

            LinearLayout divider = new LinearLayout(this);
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dividers_height)));

            if (title.toLowerCase().equals("Классика".toLowerCase())) {
                llFilters1.addView(divider, 3);
            } else {
                llFilters1.addView(divider);
            }


            // The classic_on and classic_off drawables apply only on an exact-case match with
            // "Классика". Placement and the DESIGN_CLASSIC preselect compare in lower case.
            if (title.equals("Классика")) {
                checkBox.setBackgroundResource(R.drawable.classic_off);
                checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_height)));
                checkBox.setTextColor(Constants.COLOR_BG_FILTER);
            } else {
                checkBox.setBackgroundColor(Constants.COLOR_BG_FILTER);
                checkBox.setTextColor(Color.WHITE);
            }

            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked: All goes white and the box red. The stored set is copied before
                    // adding the id, because SharedPreferences sets must not be modified in place.
                    // The copy is written back, and the pager is rebuilt from both the brand and
                    // the property sets.
                    if (isChecked) {
                        tvAll1.setTextColor(Color.WHITE);
                        if (title.equals("Классика")) {
                            checkBox.setBackgroundResource(R.drawable.classic_on);
                        }
                        checkBox.setTextColor(Color.RED);
                        Set<String> pageID = new HashSet<>(sharedPreferences.getStringSet(Constants.FOOD_FILTERS1, new HashSet<String>()));

                        pageID.add(String.valueOf(id));

                        sharedPreferences.edit().putStringSet(Constants.FOOD_FILTERS1, pageID).apply();

                        // apply() updates the in-memory preferences at once, so this read returns
                        // the set that was just written, before it reaches disk.
                        pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS1, new HashSet<String>());
                        Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());

                        viewPager1.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 1,
                                App.getDynamicDataBase().getIDByFilter(pageName, 1, firmID, pageID)));


                    } else {
                        if (title.equals("Классика")) {
                            checkBox.setBackgroundResource(R.drawable.classic_off);
                            checkBox.setTextColor(Constants.COLOR_BG_FILTER);
                        } else {
                            checkBox.setTextColor(Color.WHITE);
                        }
                        // Unchecked: restores the box colours, removes the id from a copy of the
                        // stored set, writes it back and refilters the pager with what remains.
                        Set<String> pageID = new HashSet<>(sharedPreferences.getStringSet(Constants.FOOD_FILTERS1, new HashSet<String>()));
                        pageID.remove(String.valueOf(id));
                        sharedPreferences.edit().putStringSet(Constants.FOOD_FILTERS1, pageID).apply();

                        pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS1, new HashSet<String>());

                        Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());

                        viewPager1.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 1, App.getDynamicDataBase().getIDByFilter(pageName, 1, firmID, pageID)));

                        // Because the column holds exactly one box per property id, the count of
                        // unchecked boxes equals propertiesIds1.size() only when none is checked.
                        // Example: three properties with the last checked one just cleared gives
                        // size 3, which matches.
                        int size = 0;
                        for (int i = 0; i < llFilters1.getChildCount(); i++) {
                            if (llFilters1.getChildAt(i) instanceof CheckBox) {
                                CheckBox checkBox1 = (CheckBox) llFilters1.getChildAt(i);
                                if (!checkBox1.isChecked()) {
                                    size++;
                                }
                            }
                        }

                        // An empty selection triggers All only when CLICK_ALL1 is true or unset.
                        // After a Brand click it is false, so clearing every property leaves the
                        // brand filter showing.
                        if (size == propertiesIds1.size()) {
                            if (sharedPreferences.getBoolean(Constants.CLICK_ALL1, true)) {
                                tvAll1.performClick();

                            }
                        }
                    }
                }
            });
        }

        // The Brand label is added to the column only after the start state and the preselect, so
        // the initial All click's loop never reaches it.
        final TextView textView1 = (TextView) getLayoutInflater().inflate(R.layout.filter, null, false);
        textView1.setText("Бренд");
        textView1.setTextColor(Color.WHITE);
        textView1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_height)));
        textView1.setAllCaps(true);
        textView1.setBackgroundColor(Constants.COLOR_BG_FILTER);

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Setting CLICK_ALL1 false stops the automatic All click, so unchecking every
                // property keeps the brand-filtered list.
                sharedPreferences.edit().putBoolean(Constants.CLICK_ALL1, false).apply();
                textView1.setTextColor(Color.RED);
                tvAll1.setTextColor(Color.WHITE);

                Set<String> pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS1, new HashSet<String>());
                Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());
                // The pager is refreshed only when brands are stored: the combined query when
                // properties are also set, otherwise the brand-only query. With no brand stored,
                // the pager stays as it is until a brand is tapped.
                if (firmID.size() > 0) {
                    if (pageID.size() > 0) {
                        viewPager1.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 1, App.getDynamicDataBase().getIDByFilter(pageName, 1, firmID, pageID)));
                    } else {
                        viewPager1.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 1, App.getDynamicDataBase().getIDByBrand(pageName, 1, firmID)));
                    }
                }


                // A new popup, grid and BannersAdapter are built on each click. The grid's cells
                // stand for brands, and the click handler below maps position p to brand id p+1.
                View popupView = CategoryActivity.this.getLayoutInflater().inflate(R.layout.popup_brandview, null, false);


                final GridView listView = (GridView) popupView.findViewById(R.id.list_view_popup_brand);

                BannersAdapter bannersAdapter = new BannersAdapter(CategoryActivity.this);

                listView.setAdapter(bannersAdapter);


                // The popup is focusable, with a fixed width dimension and a height of three times
                // viewPager1's current height.
                final PopupWindow popupWindow = new PopupWindow(popupView, getResources().getDimensionPixelSize(R.dimen.banners_popup_width), viewPager1.getHeight() * 3, true);


                // With NO_GRAVITY the offsets are window coordinates, so the popup opens just
                // right of the pager's width and below the action bar height.
                popupWindow.showAtLocation(textView1, Gravity.NO_GRAVITY, viewPager1.getWidth(), getResources().getDimensionPixelSize(R.dimen.spark_action_bar_height));

                final Button button = (Button) popupView.findViewById(R.id.close);

                // On close with no brand left, the Brand label turns white, and if no property is
                // checked either, All is clicked so the full list returns. With brands still
                // stored, the label stays red.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>()).size() == 0) {
                            if (sharedPreferences.getStringSet(Constants.FOOD_FILTERS1, new HashSet<String>()).size() == 0) {
                                tvAll1.performClick();
                            }
                            textView1.setTextColor(Color.WHITE);
                        }
                        popupWindow.dismiss();
                    }
                });


                // Toggles brand id position+1 in the shared set. Example: tapping position 2 acts
                // on "3". If "3" is stored it is removed and the cell turns transparent, otherwise
                // it is added and the cell turns red. The pager is refiltered in both cases.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

                        // The set is copied because it is changed below, and sets returned by
                        // SharedPreferences must not be modified.
                        Set<String> firmID = new HashSet<>(sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>()));


                        Set<String> pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS1, new HashSet<String>());


                        // After the removal the method returns at once, so the loop never
                        // continues over the set it has just changed.
                        for (String s : firmID) {
                            if (Integer.parseInt(s) == position + 1) {
                                firmID.remove(s);
                                view.setBackgroundColor(Color.TRANSPARENT);
                                sharedPreferences.edit().putStringSet(String.valueOf(Constants.BANNER_SELECTED), firmID).apply();

                                // With checked properties the query combines them with the brands,
                                // otherwise it filters by brand alone, even when the set just
                                // became empty.
                                if (pageID.size() > 0) {
                                    viewPager1.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 1, App.getDynamicDataBase().getIDByFilter(pageName, 1, firmID, pageID)));
                                } else {
                                    viewPager1.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 1, App.getDynamicDataBase().getIDByBrand(pageName, 1, firmID)));
                                }


                                return;
                            }
                        }
                        firmID.add(String.valueOf(position + 1));
                        view.setBackgroundColor(Color.RED);
                        sharedPreferences.edit().putStringSet(String.valueOf(Constants.BANNER_SELECTED), firmID).apply();

                        if (pageID.size() > 0) {
                            viewPager1.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 1, App.getDynamicDataBase().getIDByFilter(pageName, 1, firmID, pageID)));
                        } else {
                            viewPager1.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 1, App.getDynamicDataBase().getIDByBrand(pageName, 1, firmID)));
                        }
                    }
                });
            }
        });

        // firmID is the brand set read at the start of onCreate. A stored brand marks Brand red
        // and keeps the brand-based adapters built earlier. Otherwise All is clicked, which also
        // sets the pager to ids.get(0).
        if (firmID.size() > 0) {
            textView1.setTextColor(Color.RED);
        } else {
            tvAll1.performClick();
        }

        // On DESIGN_CLASSIC, Классика is preselected after the All or Brand choice above, so the All
        // reset cannot undo it. Checking it runs the listener, which stores the id under "Food1" and
        // refilters the pager.
        if (pageName == Pages.DESIGN_CLASSIC) {
            for (int i = 0; i < llFilters1.getChildCount(); i++) {
                if (llFilters1.getChildAt(i) instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) llFilters1.getChildAt(i);
                    if (checkBox.getText().toString().toLowerCase().equals("Классика".toLowerCase())) {
                        checkBox.setChecked(true);
                    }
                }
            }
        }
        // Added last, so the Brand label sits below every property box and divider.
        llFilters1.addView(textView1);


        // Column 2 repeats column 1 with FOOD_FILTERS2, CLICK_ALL2, ids.get(1) and category 2. Its
        // All label is child 0 here as well.
        tvAll2 = (TextView) getLayoutInflater().inflate(R.layout.filter, null, false);
        tvAll2.setText("Все");
        tvAll2.setTextColor(Color.WHITE);
        tvAll2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_height)));
        tvAll2.setAllCaps(true);
        tvAll2.setBackgroundColor(Constants.COLOR_BG_FILTER);

        llFilters2.addView(tvAll2);

        tvAll2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-enables the automatic All click for column 2 once its last checked box is
                // cleared.
                sharedPreferences.edit().putBoolean(Constants.CLICK_ALL2, true).apply();

                tvAll2.setTextColor(Color.RED);

                // Starts at 1 to skip the All label. Each checked box's listener removes its id
                // from FOOD_FILTERS2 and refilters viewPager2 as it is unchecked.
                for (int i = 1; i < llFilters2.getChildCount(); i++) {
                    if (llFilters2.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) llFilters2.getChildAt(i);
                        checkBox.setChecked(false);

                    }
                    if (llFilters2.getChildAt(i) instanceof TextView) {
                        TextView textView = (TextView) llFilters2.getChildAt(i);
                        textView.setTextColor(Color.WHITE);
                        if (textView.getText().toString().toLowerCase().equals("Классика".toLowerCase())) {
                            textView.setTextColor(Constants.COLOR_BG_FILTER);
                        }
                    }

                    // This clears the brand set that columns 1 and 3 read too.
                    sharedPreferences.edit().remove(String.valueOf(Constants.BANNER_SELECTED)).apply();

                }


                // Unfiltered ids for column 2.
                viewPager2.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 2, ids.get(1)));
            }
        });


        // divider2 is child 1, so Классика lands at index 2 below it.
        LinearLayout divider2 = new LinearLayout(this);
        divider2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dividers_height)));

        llFilters2.addView(divider2);

        // One box per property id of column 2, in HashSet iteration order except for Классика.
        for (final int id : propertiesIds2) {

            final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.check_box, null);

            final String title = App.getDynamicDataBase().getPropertiesName(id);
            checkBox.setText(title);

            checkBox.setButtonDrawable(null);
            // Классика goes to index 2 and its divider to index 3, the same placement as in column
            // 1.
            if (title.toLowerCase().equals("Классика".toLowerCase())) {
                llFilters2.addView(checkBox, 2);
            } else {
                llFilters2.addView(checkBox);
            }

            checkBox.setButtonDrawable(null);
            checkBox.setAllCaps(true);

            LinearLayout divider = new LinearLayout(this);
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dividers_height)));

            if (title.toLowerCase().equals("Классика".toLowerCase())) {
                llFilters2.addView(divider, 3);
            } else {
                llFilters2.addView(divider);
            }


            // In columns 1 and 2 only Классика gets the fixed filter height. Other boxes keep the
            // layout parameters the container gives them.
            if (title.equals("Классика")) {
                checkBox.setBackgroundResource(R.drawable.classic_off);
                checkBox.setTextColor(Constants.COLOR_BG_FILTER);
                checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_height)));
            } else {
                checkBox.setBackgroundColor(Constants.COLOR_BG_FILTER);
                checkBox.setTextColor(Color.WHITE);
            }

            // Same add, remove and refilter rules as column 1, using FOOD_FILTERS2 and viewPager2.
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        tvAll2.setTextColor(Color.WHITE);
                        if (title.equals("Классика")) {
                            checkBox.setBackgroundResource(R.drawable.classic_on);
                        }
                        checkBox.setTextColor(Color.RED);
                        Set<String> pageID = new HashSet<>(sharedPreferences.getStringSet(Constants.FOOD_FILTERS2, new HashSet<String>()));

                        pageID.add(String.valueOf(id));

                        sharedPreferences.edit().putStringSet(Constants.FOOD_FILTERS2, pageID).apply();

                        pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS2, new HashSet<String>());
                        Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());


                        viewPager2.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByFilter(pageName, 2, firmID, pageID)));

                    } else {
                        if (title.equals("Классика")) {
                            checkBox.setBackgroundResource(R.drawable.classic_off);
                            checkBox.setTextColor(Constants.COLOR_BG_FILTER);
                        } else {
                            checkBox.setTextColor(Color.WHITE);
                        }

                        Set<String> pageID = new HashSet<>(sharedPreferences.getStringSet(Constants.FOOD_FILTERS2, new HashSet<String>()));
                        pageID.remove(String.valueOf(id));
                        sharedPreferences.edit().putStringSet(Constants.FOOD_FILTERS2, pageID).apply();

                        pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS2, new HashSet<String>());

                        Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());

                        viewPager2.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByFilter(pageName, 2, firmID, pageID)));

                        // The unchecked count equals propertiesIds2.size() only when no box in
                        // column 2 is checked, which triggers All if CLICK_ALL2 is true or unset.
                        int size = 0;
                        for (int i = 0; i < llFilters2.getChildCount(); i++) {
                            if (llFilters2.getChildAt(i) instanceof CheckBox) {
                                CheckBox checkBox1 = (CheckBox) llFilters2.getChildAt(i);
                                if (!checkBox1.isChecked()) {
                                    size++;
                                }
                            }
                        }

                        if (size == propertiesIds2.size()) {
                            if (sharedPreferences.getBoolean(Constants.CLICK_ALL2, true)) {
                                tvAll2.performClick();

                            }
                        }
                    }
                }
            });
        }

        // Column 2's Brand label is appended only after the start state is set, as in column 1.
        final TextView textView2 = (TextView) getLayoutInflater().inflate(R.layout.filter, null, false);
        textView2.setText("Бренд");
        textView2.setTextColor(Color.WHITE);
        textView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_height)));
        textView2.setAllCaps(true);
        textView2.setBackgroundColor(Constants.COLOR_BG_FILTER);

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // False here stops column 2 from snapping back to All when its properties are all
                // cleared.
                sharedPreferences.edit().putBoolean(Constants.CLICK_ALL2, false).apply();

                textView2.setTextColor(Color.RED);
                tvAll2.setTextColor(Color.WHITE);


                Set<String> pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS2, new HashSet<String>());
                Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());
                // Refilters viewPager2 only when brands are stored: the combined query with
                // properties, otherwise the brand-only query.
                if (firmID.size() > 0) {
                    if (pageID.size() > 0) {
                        viewPager2.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByFilter(pageName, 2, firmID, pageID)));
                    } else {
                        viewPager2.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByBrand(pageName, 2, firmID)));
                    }
                }

                View popupView = CategoryActivity.this.getLayoutInflater().inflate(R.layout.popup_brandview, null, false);

                final GridView listView = (GridView) popupView.findViewById(R.id.list_view_popup_brand);

                BannersAdapter bannersAdapter = new BannersAdapter(CategoryActivity.this);

                listView.setAdapter(bannersAdapter);


                // As in column 1, the size and position come from viewPager1 and the popup is
                // anchored to textView1.
                final PopupWindow popupWindow = new PopupWindow(popupView, getResources().getDimensionPixelSize(R.dimen.banners_popup_width), viewPager1.getHeight() * 3, true);


                popupWindow.showAtLocation(textView1, Gravity.NO_GRAVITY, viewPager1.getWidth(), getResources().getDimensionPixelSize(R.dimen.spark_action_bar_height));

                final Button button = (Button) popupView.findViewById(R.id.close);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing with no brand stored turns this Brand label white, and with no
                        // column 2 property either, clicks All.
                        if (sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>()).size() == 0) {
                            if (sharedPreferences.getStringSet(Constants.FOOD_FILTERS2, new HashSet<String>()).size() == 0) {
                                tvAll2.performClick();
                            }
                            textView2.setTextColor(Color.WHITE);
                        }
                        popupWindow.dismiss();
                    }
                });

                // Toggles brand id position+1 in the shared set and refilters viewPager2 with the
                // combined or brand-only query.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

                        Set<String> firmID = new HashSet<>(sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>()));


                        Set<String> pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS2, new HashSet<String>());


                        // Returning right after the removal keeps the loop from running on over
                        // the changed set.
                        for (String s : firmID) {
                            if (Integer.parseInt(s) == position + 1) {
                                firmID.remove(s);
                                view.setBackgroundColor(Color.TRANSPARENT);
                                sharedPreferences.edit().putStringSet(String.valueOf(Constants.BANNER_SELECTED), firmID).apply();

                                if (pageID.size() > 0) {
                                    viewPager2.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByFilter(pageName, 2, firmID, pageID)));
                                } else {
                                    viewPager2.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByBrand(pageName, 2, firmID)));
                                }

                                return;
                            }
                        }
                        firmID.add(String.valueOf(position + 1));
                        view.setBackgroundColor(Color.RED);

                        sharedPreferences.edit().putStringSet(String.valueOf(Constants.BANNER_SELECTED), firmID).apply();

                        if (pageID.size() > 0) {
                            viewPager2.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByFilter(pageName, 2, firmID, pageID)));
                        } else {
                            viewPager2.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 2, App.getDynamicDataBase().getIDByBrand(pageName, 2, firmID)));
                        }

                    }
                });
            }
        });

        // Same start rule as column 1, based on the brand set read when onCreate began.
        if (firmID.size() > 0) {
            textView2.setTextColor(Color.RED);
        } else {
            tvAll2.performClick();
        }

        // Preselects Классика on DESIGN_CLASSIC, after the initial All click so that click cannot
        // clear it.
        if (pageName == Pages.DESIGN_CLASSIC) {
            for (int i = 0; i < llFilters2.getChildCount(); i++) {
                if (llFilters2.getChildAt(i) instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) llFilters2.getChildAt(i);
                    if (checkBox.getText().toString().toLowerCase().equals("Классика".toLowerCase())) {
                        checkBox.setChecked(true);
                    }
                }
            }

        }

        // The Brand label closes column 2 after all boxes.
        llFilters2.addView(textView2);


        // Column 3 follows the same pattern with FOOD_FILTERS3, CLICK_ALL3, ids.get(2) and
        // category 3.
        tvAll3 = (TextView) getLayoutInflater().inflate(R.layout.filter, null, false);
        tvAll3.setText("Все");
        tvAll3.setTextColor(Color.WHITE);
        tvAll3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_height)));
        tvAll3.setAllCaps(true);
        tvAll3.setBackgroundColor(Constants.COLOR_BG_FILTER);

        llFilters3.addView(tvAll3);
        tvAll3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-enables the automatic All click for column 3.
                sharedPreferences.edit().putBoolean(Constants.CLICK_ALL3, true).apply();

                tvAll3.setTextColor(Color.RED);

                for (int i = 1; i < llFilters3.getChildCount(); i++) {
                    if (llFilters3.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) llFilters3.getChildAt(i);
                        checkBox.setChecked(false);

                    }

                    if (llFilters3.getChildAt(i) instanceof TextView) {
                        TextView textView = (TextView) llFilters3.getChildAt(i);
                        textView.setTextColor(Color.WHITE);
                        if (textView.getText().toString().toLowerCase().equals("Классика".toLowerCase())) {
                            textView.setTextColor(Constants.COLOR_BG_FILTER);
                        }
                    }

                    sharedPreferences.edit().remove(String.valueOf(Constants.BANNER_SELECTED)).apply();

                }


                // Unfiltered ids for column 3.
                viewPager3.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 3, ids.get(2)));
            }
        });


        LinearLayout divider3 = new LinearLayout(this);
        divider3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dividers_height)));

        llFilters3.addView(divider3);

        // Builds column 3's boxes. Here every box gets the fixed filter height, and Классика is
        // also checked inside the loop on DESIGN_CLASSIC.
        for (final int id : propertiesIds3) {

            final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.check_box, null);

            final String title = App.getDynamicDataBase().getPropertiesName(id);
            checkBox.setText(title);
            if (title.toLowerCase().equals("Классика".toLowerCase())) {
                llFilters3.addView(checkBox, 2);
            } else {
                llFilters3.addView(checkBox);
            }

            checkBox.setButtonDrawable(null);
            // Unlike columns 1 and 2, each box in this column gets the filter-height layout
            // parameters.
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_height)));
            checkBox.setAllCaps(true);

            LinearLayout divider = new LinearLayout(this);
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dividers_height)));

            if (title.toLowerCase().equals("Классика".toLowerCase())) {
                llFilters3.addView(divider, 3);
            } else {
                llFilters3.addView(divider);
            }

            if (title.equals("Классика")) {
                checkBox.setBackgroundResource(R.drawable.classic_off);
                checkBox.setTextColor(Constants.COLOR_BG_FILTER);
            } else {
                checkBox.setBackgroundColor(Constants.COLOR_BG_FILTER);
                checkBox.setTextColor(Color.WHITE);
            }

            // Same add, remove and refilter rules, using FOOD_FILTERS3 and viewPager3.
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        tvAll3.setTextColor(Color.WHITE);
                        if (title.equals("Классика")) {
                            checkBox.setBackgroundResource(R.drawable.classic_on);
                        }
                        checkBox.setTextColor(Color.RED);
                        Set<String> pageID = new HashSet<>(sharedPreferences.getStringSet(Constants.FOOD_FILTERS3, new HashSet<String>()));

                        pageID.add(String.valueOf(id));

                        sharedPreferences.edit().putStringSet(Constants.FOOD_FILTERS3, pageID).apply();

                        pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS3, new HashSet<String>());
                        Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());


                        viewPager3.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByFilter(pageName, 3, firmID, pageID)));


                    } else {
                        if (title.equals("Классика")) {
                            checkBox.setBackgroundResource(R.drawable.classic_off);
                            checkBox.setTextColor(Constants.COLOR_BG_FILTER);
                        } else {
                            checkBox.setTextColor(Color.WHITE);
                        }

                        Set<String> pageID = new HashSet<>(sharedPreferences.getStringSet(Constants.FOOD_FILTERS3, new HashSet<String>()));
                        pageID.remove(String.valueOf(id));
                        sharedPreferences.edit().putStringSet(Constants.FOOD_FILTERS3, pageID).apply();


                        pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS3, new HashSet<String>());

                        Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());

                        viewPager3.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByFilter(pageName, 3, firmID, pageID)));


                        // Equal to propertiesIds3.size() only when every box in column 3 is
                        // unchecked.
                        int size = 0;
                        for (int i = 0; i < llFilters3.getChildCount(); i++) {
                            if (llFilters3.getChildAt(i) instanceof CheckBox) {
                                CheckBox checkBox1 = (CheckBox) llFilters3.getChildAt(i);
                                if (!checkBox1.isChecked()) {
                                    size++;
                                }
                            }
                        }

                        if (size == propertiesIds3.size()) {
                            if (sharedPreferences.getBoolean(Constants.CLICK_ALL3, true)) {
                                tvAll3.performClick();

                            }
                        }
                    }
                }
            });

            // At this point the All click below has not run yet. When no brand is stored, that
            // click unchecks this box again, and the DESIGN_CLASSIC block after it checks it once
            // more.
            if (checkBox.getText().toString().toLowerCase().equals("Классика".toLowerCase())) {
                if (pageName == Pages.DESIGN_CLASSIC) {
                    checkBox.setChecked(true);
                }
            }
        }

        // Column 3's Brand label, appended after the start state and preselect.
        final TextView textView3 = (TextView) getLayoutInflater().inflate(R.layout.filter, null, false);
        textView3.setText("Бренд");
        textView3.setTextColor(Color.WHITE);
        textView3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filter_height)));
        textView3.setAllCaps(true);
        textView3.setBackgroundColor(Constants.COLOR_BG_FILTER);

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops column 3 from clicking All automatically once its properties are cleared.
                sharedPreferences.edit().putBoolean(Constants.CLICK_ALL3, false).apply();

                textView3.setTextColor(Color.RED);
                tvAll3.setTextColor(Color.WHITE);

                Set<String> pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS3, new HashSet<String>());
                Set<String> firmID = sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>());
                if (firmID.size() > 0) {
                    if (pageID.size() > 0) {
                        viewPager3.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByFilter(pageName, 3, firmID, pageID)));
                    } else {
                        viewPager3.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByBrand(pageName, 3, firmID)));
                    }
                }

                View popupView = CategoryActivity.this.getLayoutInflater().inflate(R.layout.popup_brandview, null, false);

                final GridView listView = (GridView) popupView.findViewById(R.id.list_view_popup_brand);

                BannersAdapter bannersAdapter = new BannersAdapter(CategoryActivity.this);

                listView.setAdapter(bannersAdapter);


                // Sized from viewPager1 and anchored to textView1, the same as the other two
                // columns.
                final PopupWindow popupWindow = new PopupWindow(popupView, getResources().getDimensionPixelSize(R.dimen.banners_popup_width), viewPager1.getHeight() * 3, true);


                popupWindow.showAtLocation(textView1, Gravity.NO_GRAVITY, viewPager1.getWidth(), getResources().getDimensionPixelSize(R.dimen.spark_action_bar_height));

                final Button button = (Button) popupView.findViewById(R.id.close);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>()).size() == 0) {
                            if (sharedPreferences.getStringSet(Constants.FOOD_FILTERS3, new HashSet<String>()).size() == 0) {
                                tvAll3.performClick();
                            }
                            textView3.setTextColor(Color.WHITE);
                        }
                        popupWindow.dismiss();
                    }
                });

                // Toggles brand id position+1 and refilters viewPager3. Example: tapping position
                // 0 adds "1", and tapping it again removes it.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

                        Set<String> firmID = new HashSet<>(sharedPreferences.getStringSet(String.valueOf(Constants.BANNER_SELECTED), new HashSet<String>()));

                        Set<String> pageID = sharedPreferences.getStringSet(Constants.FOOD_FILTERS3, new HashSet<String>());


                        // The return right after the removal ends the loop before it can step over
                        // the changed set.
                        for (String s : firmID) {
                            if (Integer.parseInt(s) == position + 1) {
                                firmID.remove(s);
                                view.setBackgroundColor(Color.TRANSPARENT);
                                sharedPreferences.edit().putStringSet(String.valueOf(Constants.BANNER_SELECTED), firmID).apply();

                                if (pageID.size() > 0) {
                                    viewPager3.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByFilter(pageName, 3, firmID, pageID)));
                                } else {
                                    viewPager3.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByBrand(pageName, 3, firmID)));
                                }

                                return;
                            }
                        }
                        firmID.add(String.valueOf(position + 1));
                        view.setBackgroundColor(Color.RED);
                        sharedPreferences.edit().putStringSet(String.valueOf(Constants.BANNER_SELECTED), firmID).apply();

                        if (pageID.size() > 0) {
                            viewPager3.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByFilter(pageName, 3, firmID, pageID)));
                        } else {
                            viewPager3.setAdapter(new BuyViewPagerAdapter(getSupportFragmentManager(), 3, App.getDynamicDataBase().getIDByBrand(pageName, 3, firmID)));
                        }
                    }
                });
            }
        });

        // A stored brand marks Brand red. Otherwise All is clicked, which also clears a Классика
        // box checked inside the loop until the block below checks it again.
        if (firmID.size() > 0) {
            textView3.setTextColor(Color.RED);
        } else {
            tvAll3.performClick();
        }

        // Preselects Классика on DESIGN_CLASSIC once the initial All or Brand state is set.
        if (pageName == Pages.DESIGN_CLASSIC) {
            for (int i = 0; i < llFilters3.getChildCount(); i++) {
                if (llFilters3.getChildAt(i) instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) llFilters3.getChildAt(i);
                    if (checkBox.getText().toString().toLowerCase().equals("Классика".toLowerCase())) {
                        checkBox.setChecked(true);
                    }
                }
            }
        }

        // Brand label at the end of column 3.
        llFilters3.addView(textView3);

        // All three columns are built, so the dialog is dismissed and the category layout shown.
        progressDialog.dismiss();
        llCategory.setVisibility(View.VISIBLE);

        // Posted on the pager, so it runs only once the pager is attached to the window and laid
        // out. The hint popup takes viewPager1's size at that moment.
        viewPager1.post(new Runnable() {
            public void run() {
                // The hint is limited to the FOOD and DESIGN_CLASSIC pages.
                if (pageName == Pages.FOOD || pageName == Pages.DESIGN_CLASSIC) {
                    // The hint appears on FOOD and DESIGN_CLASSIC when "version" is missing or
                    // equals "Клиент".
                    if (sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER).equals(Constants.VERSION_USER)) {

                        // The hint popup covers viewPager1 at its laid-out size and is focusable,
                        // and its OK button is the only thing that dismisses it.
                        View vPopup = getLayoutInflater().inflate(R.layout.left_right_popup, null, false);

                        final Button okBtn = (Button) vPopup.findViewById(R.id.btn_ok_popup_left_right);

                        // Width and height are read inside the posted runnable, after layout, so
                        // the pager's measured size is available.
                        final PopupWindow popupWindow = new PopupWindow(vPopup, viewPager1.getWidth(), viewPager1.getHeight(), true);


                        // Placed at the window's left edge, pushed down by the action bar height
                        // so the bar stays visible.
                        popupWindow.showAtLocation(viewPager1, Gravity.NO_GRAVITY, 0, getResources().getDimensionPixelSize(R.dimen.spark_action_bar_height));

                        okBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }
}
