/*
 * Exercises the order screen for a client: its rows, totals, count choice, typed counts, deletion,
 * town choice, clearing and exit. It then runs the checks made before an order is placed, for a
 * client and for a designer. Orders are written straight into the order database before the screen
 * opens, so the screen reads them when it starts. Every total below is the sum of unit price times
 * count.
 */
package kz.garmeren.spark;

import static kz.garmeren.spark.OrderFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.OrderActivity;
import kz.garmeren.spark.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class OrderEditTest {

    /**
     * Asks the adapter for a fresh, unattached view of that row. Its listeners are the ones the
     * adapter sets, so clicks and typing on it act on the order.
     */
    static View row(OrderActivity o, int position) {
        GridView grid = (GridView) o.findViewById(R.id.gv_order);
        return grid.getAdapter().getView(position, null, grid);
    }

    static View popup() {
        // Robolectric keeps the last popup window shown in the app; its content holds the choices.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void clientEditsTheOrder() throws Exception {
        HomeActivity home = OrderFlow.home(false);
        // what the product page's buy button stores
        App.getOrderBaseHelper().sendToOrder(1, 1);
        App.getOrderBaseHelper().sendToOrder(2, 1);
        OrderActivity o = OrderFlow.order(home);

        // Three rows for two items: one row is not an item, which is why OrderFlow.rows skips rows
        // without a count field.
        assertEquals(3, ((GridView) o.findViewById(R.id.gv_order)).getAdapter().getCount());
        View first = row(o, 0);
        assertEquals("Alvena", text(first, R.id.tv_brand_order));
        assertEquals("ALV-001", text(first, R.id.tv_code_of_model));
        assertEquals("1 250 000", text(first, R.id.tv_rrc));
        assertEquals("Встраиваемая техника", text(first, R.id.tv_group));
        assertEquals("1", text(first, R.id.et_order_count));
        final ImageView picture = (ImageView) first.findViewById(R.id.iv_order_category);
        // The row picture loads in the background, so the test waits until a bitmap is set.
        Device.waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(0xFFFF00FF, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(5, 5));
        // 1 250 000 for item 1 plus 890 000 for item 2 gives 2 140 000.
        assertEquals("2 140 000", text(o, R.id.tv_summ_order));

        first.findViewById(R.id.order_count).performClick();
        // Choosing two stores a count of 2 for the first item: 2 × 1 250 000 + 890 000 = 3 390
        // 000, and the pieces go up to 2 + 1 = 3.
        popup().findViewById(R.id.two).performClick();
        assertEquals("[2, 1]", App.getOrderBaseHelper().getCounts().toString());
        assertEquals("3 390 000", text(o, R.id.tv_summ_order));
        assertEquals("3", text(o, R.id.tv_order_count));
        // the count area still opens its choice over a cleared field
        View choice = popup();
        ((EditText) first.findViewById(R.id.et_order_count)).setText("");
        first.findViewById(R.id.order_count).performClick();
        assertTrue(popup() != choice);

        // the client types 4 over the second row's count of 1
        View second = row(o, 1);
        EditText count = (EditText) second.findViewById(R.id.et_order_count);
        count.requestFocus();
        count.selectAll();
        // With the text selected, the typed key replaces it, so the field reads 4 rather than 14.
        count.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4));
        assertEquals("4", count.getText().toString());
        assertEquals("[2, 4]", App.getOrderBaseHelper().getCounts().toString());
        // 2 × 1 250 000 + 4 × 890 000 = 6 060 000, and 2 + 4 = 6 pieces.
        assertEquals("6 060 000", text(o, R.id.tv_summ_order));
        assertEquals("6", text(o, R.id.tv_order_count));
        second.findViewById(R.id.btn_order_delete).performClick();
        assertEquals("[1]", App.getOrderBaseHelper().getItemsId().toString());
        // Only item 1 with a count of 2 remains: 2 × 1 250 000 = 2 500 000.
        assertEquals("2 500 000", text(o, R.id.tv_summ_order));

        o.findViewById(R.id.tv_town).performClick();
        ListView towns = (ListView) popup().findViewById(R.id.lv_town);
        // Picks the second entry of the town list.
        towns.performItemClick(towns.getAdapter().getView(1, null, towns), 1, 1);
        assertEquals("Астана", text(o, R.id.tv_town));

        o.findViewById(R.id.bt_del_order_all).performClick();
        // Clearing asks first; ok confirms.
        OrderFlow.ok();
        assertEquals(0, App.getOrderBaseHelper().getCount());
        assertEquals("0", text(o, R.id.tv_summ_order));
        // With no items, the piece count is hidden.
        assertEquals(View.INVISIBLE, o.findViewById(R.id.tv_order_count).getVisibility());

        // Added so that the exit's own clearing of the order can be seen.
        App.getOrderBaseHelper().sendToOrder(3, 1);
        o.findViewById(R.id.btn_exit).performClick();
        OrderFlow.ok();
        assertEquals(0, App.getOrderBaseHelper().getCount());
        // A confirmed exit empties the order and returns to the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills both email fields, presses the place button and returns the message it brings up.
     * Closing the message means the next call starts with no dialog open.
     */
    static String spark(OrderActivity o, String client, String designer) throws Exception {
        OrderFlow.fill(o, client, designer);
        String text = OrderFlow.dialogAfter(o.findViewById(R.id.btn_spark_it));
        OrderFlow.ok();
        return text;
    }

    @Test
    public void checksBeforePlacing() throws Exception {
        OrderActivity o = OrderFlow.order(OrderFlow.home(false));
        // The checks run in this order: empty order, then town, then email; each message stops the
        // placing.
        assertEquals("В Заказе нет товаров", spark(o, "a@b.kz", ""));
        App.getOrderBaseHelper().sendToOrder(1, 1);
        assertEquals("Пожалуйста, выберите Ваш город", spark(o, "a@b.kz", ""));
        ((TextView) o.findViewById(R.id.tv_town)).setText("Актобе");
        assertEquals("Пожалуйста, введите Ваш email", spark(o, "", "d@b.kz"));
        // None of the failed checks starts a screen.
        assertEquals(null, shadowOf(o).getNextStartedActivity());

        HomeActivity home = OrderFlow.home(true);
        App.getOrderBaseHelper().sendToOrder(1, 1);
        App.getOrderBaseHelper().sendToOrder(2, 2);
        o = OrderFlow.order(home);
        // For a designer, the second field is the designer's own email, and the message names
        // whichever email is missing; here only the client's is given.
        assertEquals("Пожалуйста, введите Ваш email", spark(o, "a@b.kz", ""));
        assertEquals("Внимание! Пожалуйста, введите email Клиента.", spark(o, "", "d@b.kz"));
        assertEquals("Внимание! Пожалуйста, введите Ваш email и email Клиента.", spark(o, "", ""));
        assertEquals(null, shadowOf(o).getNextStartedActivity());
        // the designer's markup and margin of this order as updateSumOrder makes them
        assertEquals("3 030 000", text(o, R.id.tv_summ_order));
        assertEquals("1-17", text(o, R.id.tv_group_order));
        assertEquals("201-454500", text(o, R.id.tv_code_2_order));
    }
}
