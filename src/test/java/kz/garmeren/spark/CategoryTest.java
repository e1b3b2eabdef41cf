/*
 * Opens a category from the home screen and reads its three item pagers through ids, which turns
 * each page back into the item id in its arguments. row finds filter rows by their text, and popup
 * takes the latest popup window from the application shadow. The first test walks the
 * next-category button through five screens to the order screen. The second toggles property and
 * brand filters on the first column. The third sets the designer version before opening another
 * tile.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.garmeren.spark.activities.CategoryActivity;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.OrderActivity;
import kz.garmeren.spark.adapters.BuyViewPagerAdapter;
import kz.garmeren.spark.fragments.NoItemFragment;

/** Category browsing, its columns, filters and the way to the next category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /** The item ids a column pages through, 0 for the "no items" page. */
    static List<Integer> ids(CategoryActivity category, int pager) {
        // The cast holds only for pagers backed by BuyViewPagerAdapter, and each page's "position"
        // argument is read as its item id.
        BuyViewPagerAdapter adapter = (BuyViewPagerAdapter) ((ViewPager) category.findViewById(pager)).getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment page = adapter.getItem(i);
            // A NoItemFragment carries no arguments, so it is mapped to 0 before getArguments is
            // read.
            ids.add(page instanceof NoItemFragment ? 0 : page.getArguments().getInt("position"));
        }
        return ids;
    }

    /** The row of a column's filter list with this text. */
    static TextView row(CategoryActivity category, int filters, String text) {
        LinearLayout list = (LinearLayout) category.findViewById(filters);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                return (TextView) v;
            }
        }
        // If no row matches, the test fails with the missing text as its message.
        throw new AssertionError(text);
    }

    static CategoryActivity open(final HomeActivity home, int tile) throws Exception {
        home.findViewById(tile).performClick();
        // The next screen may start only after the click's work finishes, so this waits until the
        // shadow records a started activity before Device.next reads it.
        Device.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Device.next(home, CategoryActivity.class);
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The icon stored for the screen of this name, read straight from the catalog file. */
    private static Bitmap icon(String name) {
        // Reads the catalog file directly, not through the app, so the expected icon does not come
        // from the code under test.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Device.DATA + "/dynamic.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT IconPicture FROM ECatalogScreens WHERE Name = ?", new String[]{name});
        cursor.moveToFirst();
        byte[] b = cursor.getBlob(0);
        cursor.close();
        db.close();
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    @Test
    public void pagesShowInStockItemsAndWalkToTheOrder() throws Exception {
        CategoryActivity category = open(Device.clientHome(), R.id.iv_food);
        // Expected item ids for each column, order included.
        assertEquals(Arrays.asList(1, 2, 3), ids(category, R.id.vp1));
        assertEquals(Arrays.asList(6, 5, 7), ids(category, R.id.vp2));
        assertEquals(Arrays.asList(8, 10, 9), ids(category, R.id.vp3));
        // The left-right hint popup shows on first entry, and its OK button dismisses it.
        PopupWindow hint = popup();
        assertTrue(hint.isShowing());
        hint.getContentView().findViewById(R.id.btn_ok_popup_left_right).performClick();
        assertFalse(hint.isShowing());

        // walk holds the PageName each next click must reach, and next holds the screen name whose
        // icon the button must show before that click. The two arrays run in step, five screens
        // long.
        int[] walk = {8, 9, 10, 11, 18};
        String[] next = {"Посудомойки", "Холодильники", "Тоже нужно", "Стирка", "Другое"};
        for (int i = 0; i < walk.length; i++) {
            ImageView button = (ImageView) category.findViewById(R.id.ll_next_categ);
            // The button's colour must match the centre colour of the icon stored in dynamic.db
            // for the next screen.
            assertEquals(Device.centre(icon(next[i])), Device.colour(button));
            button.performClick();
            // A final copy is needed because the lambda cannot capture the loop variable that is
            // reassigned below.
            final CategoryActivity from = category;
            Device.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
            category = Device.next(from, CategoryActivity.class);
            assertEquals(walk[i], category.getIntent().getIntExtra("PageName", 0));
        }
        assertEquals(Arrays.asList(44, 46), ids(category, R.id.vp3));
        // Identity check: the latest popup is still the first hint, so the walk opened no other
        // popup.
        assertTrue(popup() == hint);
        ImageView check = (ImageView) category.findViewById(R.id.ll_next_categ);
        // On the last category the next button shows the check-order image, and clicking it starts
        // OrderActivity.
        assertEquals(R.drawable.btn_check_order, shadowOf(check.getDrawable()).getCreatedFromResId());
        check.performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void propertyAndBrandFiltersNarrowAColumn() throws Exception {
        CategoryActivity c = open(Device.clientHome(), R.id.iv_food);
        int f = R.id.buy_filter_1;
        // Red marks the active filter; with nothing chosen, the "Все" row is the active one.
        TextView all = row(c, f, "Все");
        assertEquals(Color.RED, all.getCurrentTextColor());
        row(c, f, "Модерн").performClick();
        // Each extra row narrows the column further: Модерн leaves items 2 and 3, the steel row
        // leaves 2, and Классика leaves none, so only the 0 page remains.
        assertEquals(Arrays.asList(2, 3), ids(c, R.id.vp1));
        row(c, f, "Нержавеющая сталь").performClick();
        assertEquals(Arrays.asList(2), ids(c, R.id.vp1));
        row(c, f, "Классика").performClick();
        assertEquals(Arrays.asList(0), ids(c, R.id.vp1));
        Device.waitUntil(() -> true);
        ViewPager pager = (ViewPager) c.findViewById(R.id.vp1);
        assertEquals("Нет товаров", ((TextView) pager.getChildAt(0)).getText().toString());
        // Clicking the same three rows again switches each off. The column and the "Все" highlight
        // return to their starting state.
        row(c, f, "Классика").performClick();
        row(c, f, "Модерн").performClick();
        row(c, f, "Нержавеющая сталь").performClick();
        assertEquals(Arrays.asList(1, 2, 3), ids(c, R.id.vp1));
        assertEquals(Color.RED, all.getCurrentTextColor());

        row(c, f, "Бренд").performClick();
        PopupWindow brands = popup();
        GridView grid = (GridView) brands.getContentView().findViewById(R.id.list_view_popup_brand);
        // The grid's view at index 1 is built by hand so that performItemClick has a view to pass,
        // with 1 as both position and row id.
        View brenta = grid.getAdapter().getView(1, null, grid);
        grid.performItemClick(brenta, 1, 1);
        assertEquals(Arrays.asList(2), ids(c, R.id.vp1));
        // Switching Модерн on and off again leaves the brand choice in place.
        row(c, f, "Модерн").performClick();
        row(c, f, "Модерн").performClick();
        assertEquals(Arrays.asList(2), ids(c, R.id.vp1));
        // A second click on the same brand clears it and brings back all three items.
        grid.performItemClick(brenta, 1, 1);
        assertEquals(Arrays.asList(1, 2, 3), ids(c, R.id.vp1));
        brands.getContentView().findViewById(R.id.close).performClick();
        assertFalse(brands.isShowing());
        // After the popup closes, the Бренд row is white, since no brand is chosen.
        assertEquals(Color.WHITE, row(c, f, "Бренд").getCurrentTextColor());
    }

    @Test
    public void classicIsCheckedFromTheStartOnPage7() throws Exception {
        HomeActivity home = Device.clientHome();
        // The version is written before the tile is clicked, so the category opened next sees it.
        home.getSharedPreferences("myPref", 0).edit().putString("version", "Дизайнер").commit();
        CategoryActivity c = open(home, R.id.iv_classic);
        assertEquals(Arrays.asList(1), ids(c, R.id.vp1));
        assertEquals(Arrays.asList(5), ids(c, R.id.vp2));
        assertEquals(Arrays.asList(8), ids(c, R.id.vp3));
        // On this screen Классика in the second filter list starts checked, and each column holds
        // a single item.
        assertTrue(((CheckBox) row(c, R.id.buy_filter_2, "Классика")).isChecked());
        // No popup has been shown in this test run.
        assertTrue(popup() == null);
    }
}
