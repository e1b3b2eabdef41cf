/*
 * Robolectric tests drive the pages of the category screen's ViewPager, first in a client's
 * session and then in a designer's. They check what a product page shows, and how its "in order"
 * toggle, count popup and picture popups change the shared order store read through
 * App.getOrderBaseHelper. They also check how the action bar's count badge and buttons follow
 * those changes. page() finds a product's page by its model text, and colour() reads the toggle's
 * background colour, so each step can be checked right after its click. The store is shared by all
 * steps of a test, so the counts and badge values assert the combined result of the clicks in the
 * order they run.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static kz.garmeren.spark.OrderFlow.text;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.garmeren.spark.activities.CategoryActivity;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.OrderActivity;

/** The product page, adding to the order and the action bar's badge. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /** The page of this model in a column, once its fields are filled in. */
    private static View page(CategoryActivity category, int pager, final String model) throws Exception {
        // The search runs over the pager's current children and is repeated through
        // Device.waitUntil until a child with the matching model text shows up. The one-element
        // array lets the lambda hand the found page out, since a lambda cannot assign a local
        // variable.
        final ViewPager vp = (ViewPager) category.findViewById(pager);
        final View[] found = new View[1];
        Device.waitUntil(() -> {
            for (int i = 0; i < vp.getChildCount(); i++) {
                // If two children show the same model, the last one scanned wins. found stays null
                // until some child's model text has been filled in.
                if (text(vp.getChildAt(i), R.id.tv_model).equals(model)) {
                    found[0] = vp.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The cast expects the toggle's background to be a plain ColorDrawable; any other drawable
     * would throw and fail the test rather than yield a wrong colour.
     */
    private static int colour(View page) {
        return ((ColorDrawable) page.findViewById(R.id.ll_in_order).getBackground()).getColor();
    }

    @Test
    public void productPageShowsTheItemAndTogglesItInTheOrder() throws Exception {
        // Opens the category reached from the iv_food tile on a client's home screen; vp1 is the
        // pager searched below.
        CategoryActivity c = CategoryTest.open(Device.clientHome(), R.id.iv_food);
        View p = page(c, R.id.vp1, "Духовой шкаф Classico 60");
        // The price is compared exactly as displayed, with spaces between groups of three digits.
        assertEquals("1 250 000", text(p, R.id.tv_price));
        assertEquals("Духовой шкаф Classico 60 Alvena. Классика, Бежевый.", text(p, R.id.tv_desc));
        assertEquals("ALV-001", text(p, R.id.tv_code_of_model));
        assertEquals("Alvena", text(p, R.id.tv_brand));
        assertEquals("Встраиваемая техника", text(p, R.id.tv_group));
        final ImageView image = (ImageView) p.findViewById(R.id.iv_buy_view_pager);
        // The picture arrives after the page does, so the test waits for a BitmapDrawable. The
        // expected colour is the centre pixel of static blob 1, decoded the same way.
        Device.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        byte[] picture = App.getStaticDataBase().getBlobForId(1);
        assertEquals(Device.centre(BitmapFactory.decodeByteArray(picture, 0, picture.length)),
                Device.colour(image));

        // The toggle's two states are told apart by these resource colours: red while the item is
        // out of the order, green once it is added.
        int red = c.getResources().getColor(R.color.red);
        int green = c.getResources().getColor(R.color.green);
        TextView badge = (TextView) c.findViewById(R.id.tv_order_count);
        assertEquals("В заказ", text(p, R.id.tv_in_order));
        assertEquals(red, colour(p));
        // One click adds the item with a count of one, so the store holds only item id 1 and the
        // badge shows 1.
        p.findViewById(R.id.ll_in_order).performClick();
        assertEquals("добавлено", text(p, R.id.tv_in_order));
        assertEquals(green, colour(p));
        assertEquals(Collections.singletonList(1), App.getOrderBaseHelper().getItemsId());
        assertEquals("1", badge.getText().toString());

        // Choosing "two" in the count popup changes the count of the row already in the order
        // instead of adding a row, so counts become [2]. The badge, which shows the sum of counts,
        // reads 2.
        p.findViewById(R.id.buy_view_pager_count).performClick();
        CategoryTest.popup().getContentView().findViewById(R.id.two).performClick();
        assertEquals(Collections.singletonList(2), App.getOrderBaseHelper().getCounts());
        assertEquals("2", badge.getText().toString());

        // The picture tap opens a popup holding the large image. It is closed before
        // ll_buy_view_pager opens the details popup, whose price and code are then read.
        p.findViewById(R.id.iv_buy_view_pager).performClick();
        PopupWindow big = CategoryTest.popup();
        assertTrue(big.isShowing() && big.getContentView().findViewById(R.id.iv_popup) != null);
        big.getContentView().findViewById(R.id.close).performClick();
        p.findViewById(R.id.ll_buy_view_pager).performClick();
        assertEquals("1 250 000", text(CategoryTest.popup().getContentView(), R.id.tv_popup_price));
        assertEquals("ALV-001", text(CategoryTest.popup().getContentView(), R.id.tv_popup_code_of_model));

        // A second toggle click removes the item. The store is empty, and the badge becomes
        // INVISIBLE rather than showing 0.
        p.findViewById(R.id.ll_in_order).performClick();
        assertEquals("В заказ", text(p, R.id.tv_in_order));
        assertEquals(red, colour(p));
        assertEquals(0, App.getOrderBaseHelper().getCount());
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // The first action-bar button starts home with FLAG_ACTIVITY_CLEAR_TOP set; the second
        // starts the order screen.
        c.findViewById(R.id.btn1_spark_action_bar).performClick();
        Intent home = shadowOf(c).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        c.findViewById(R.id.btn2_spark_action_bar).performClick();
        assertEquals(OrderActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countsGroupingAndDesignerGroupFollowTheRules() throws Exception {
        HomeActivity home = Device.clientHome();
        // The "Дизайнер" version is committed before the category is opened, so the new screen
        // sees the designer's session.
        home.getSharedPreferences("myPref", 0).edit().putString("version", "Дизайнер").commit();
        CategoryActivity c = CategoryTest.open(home, R.id.iv_posuda);
        // In this session the vp3 pager lists item ids 16 and 17, in that order.
        assertEquals(Arrays.asList(16, 17), CategoryTest.ids(c, R.id.vp3));
        View linea = page(c, R.id.vp3, "Смеситель Linea");
        assertEquals("95 000", text(linea, R.id.tv_price));
        assertEquals("Группа C", text(linea, R.id.tv_group));

        ((EditText) linea.findViewById(R.id.et_count)).setText("0");
        // A count of 0 is refused: a toast asks for a valid count and nothing is added.
        linea.findViewById(R.id.ll_in_order).performClick();
        assertEquals("Введите корректное количество товаров", ShadowToast.getTextOfLatestToast());
        assertEquals(0, App.getOrderBaseHelper().getCount());
        ((EditText) linea.findViewById(R.id.et_count)).setText("");
        // Picking two in the count popup while the item is not yet in the order leaves the store
        // empty.
        linea.findViewById(R.id.buy_view_pager_count).performClick();
        CategoryTest.popup().getContentView().findViewById(R.id.two).performClick();
        assertEquals(0, App.getOrderBaseHelper().getCount());
        linea.findViewById(R.id.ll_in_order).performClick();
        page(c, R.id.vp3, "Смеситель Antico").findViewById(R.id.ll_in_order).performClick();
        // After both toggles, the store holds ids 16 and 17 with counts 1 and 2, and the badge
        // shows their sum, 3.
        assertEquals(Arrays.asList(16, 17), App.getOrderBaseHelper().getItemsId());
        assertEquals(Arrays.asList(1, 2), App.getOrderBaseHelper().getCounts());
        assertEquals("3", text(c.findViewById(R.id.action_bar_fragment), R.id.tv_order_count));

        // A fresh CategoryActivity built from the same intent must read the order back, so Linea's
        // page opens already in the added, green state.
        CategoryActivity again = Robolectric.buildActivity(CategoryActivity.class, c.getIntent()).setup().get();
        View shown = page(again, R.id.vp3, "Смеситель Linea");
        assertEquals("добавлено", text(shown, R.id.tv_in_order));
        assertEquals(again.getResources().getColor(R.color.green), colour(shown));
    }
}
