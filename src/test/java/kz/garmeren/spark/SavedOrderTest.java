/*
 * Robolectric tests cover a designer's saved orders. An order is placed, the salon's last-orders
 * list is refreshed, and rows are opened as order screens that may or may not be turned back into
 * editable orders. open() finds a row by its order number, clicks it and returns the screen it
 * starts. OrderFlow and PlaceOrderTest do the placing and reading. The order store from
 * App.getOrderBaseHelper is shared across steps, so each test depends on the exact order of sends,
 * confirms and clicks.
 */
package kz.garmeren.spark;

import static kz.garmeren.spark.OrderFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.OrderActivity;

@RunWith(RobolectricTestRunner.class)
public class SavedOrderTest {

    /** Taps the row of the designer's last orders that shows this number. */
    static OrderActivity open(final OrderActivity o, String number) throws Exception {
        // Rows are matched by their adapter item, which is the order number as a string. The click
        // passes the row's view, its position, and the position again as the id.
        ListView list = (ListView) o.findViewById(R.id.lv_last_orders);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (number.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return OrderFlow.shown(OrderFlow.waitNext(o, OrderActivity.class));
            }
        }
        // If no row matches, the test fails and names the missing number.
        throw new AssertionError(number + " not listed");
    }

    @Test
    public void designerViewsAndChangesSavedOrders() throws Exception {
        HomeActivity home = OrderFlow.home(true);
        // Item 3 with a count of 1 is put in the order before it is placed.
        App.getOrderBaseHelper().sendToOrder(3, 1);
        HomeActivity after = PlaceOrderTest.confirm(PlaceOrderTest.make(OrderFlow.order(home), "cl@mail.kz", "des@mail.kz"));
        final SharedPreferences prefs = after.getSharedPreferences("myPref", 0);
        // The cached last-orders string is kept so the wait below can tell when a new list has
        // been stored.
        final String cached = prefs.getString("lastorders", "");
        OrderActivity o = OrderFlow.order(after);
        // the screen asks the server for the salon's last orders again; the newest is ours
        Device.waitUntil(() -> !cached.equals(prefs.getString("lastorders", "")));
        // Row 0 holds the newest order, the one just placed.
        String number = (String) ((ListView) o.findViewById(R.id.lv_last_orders)).getAdapter().getItem(0);

        // Order 1001 has been turned into a reservation. Its rows, emails, comment and town are
        // shown, but change order brings a dialog that starts with the reservation message. Rows
        // read as model code, "x" and count, separated by spaces.
        OrderActivity reserved = open(o, "1001");
        assertEquals("ALV-001x1 BRE-002x2", OrderFlow.rows(reserved));
        assertEquals("designer@example.com", text(reserved, R.id.et_for_designer));
        assertEquals("Кухня, доставка в субботу", text(reserved, R.id.et_multiline));
        assertEquals("Алматы", text(reserved, R.id.tv_town));
        assertTrue(OrderFlow.dialogAfter(reserved.findViewById(R.id.btn_change_order)).startsWith("Ваш Заказ уже переведен в Бронь."));
        OrderFlow.ok();

        OrderActivity saved = open(o, number);
        // The order just placed shows only COR-003 once, as sent before confirming.
        assertEquals("COR-003x1", OrderFlow.rows(saved));
        assertEquals("cl@mail.kz", text(saved, R.id.et_for_user));
        // "change order" clears the screens down to the editing one beneath, which closes
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(o);
        saved.findViewById(R.id.btn_change_order).performClick();
        OrderActivity edit = OrderFlow.shown(OrderFlow.waitNext(saved, OrderActivity.class));
        // Changing the order loads its rows back into the store, which then holds only item 3. The
        // edit screen keeps the order number and the designer's email, and its send button is
        // enabled.
        assertEquals("[3]", App.getOrderBaseHelper().getItemsId().toString());
        assertEquals(number, text(edit, R.id.tv_code_order));
        assertEquals("des@mail.kz", text(edit, R.id.et_for_designer));
        assertTrue(edit.findViewById(R.id.btn_spark_it).isEnabled());

        // Adding item 1 twice and placing again under the same number makes the saved order read
        // ALV-001x2 COR-003x1.
        App.getOrderBaseHelper().sendToOrder(1, 2);
        HomeActivity again = PlaceOrderTest.confirm(PlaceOrderTest.make(edit, "cl@mail.kz", "des@mail.kz"));
        assertEquals("ALV-001x2 COR-003x1", OrderFlow.rows(open(OrderFlow.order(again), number)));
    }

    @Test
    public void backFromASavedOrderAndAnOrderWithoutReserveFlag() throws Exception {
        HomeActivity home = OrderFlow.home(true);
        App.getOrderBaseHelper().sendToOrder(1, 1);
        OrderActivity o = OrderFlow.order(home);
        OrderActivity reserved = open(o, "1001");
        // back: the editing screen comes to the front, then the saved order closes
        reserved.onBackPressed();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnResume(o);
        system.callActivityOnDestroy(reserved);
        // The editing screen still holds item 1 from before the saved order was opened, so its sum
        // is the price of one.
        assertEquals("1 250 000", text(o, R.id.tv_summ_order));
        // Delete all takes effect once OK is pressed, bringing the sum to 0.
        o.findViewById(R.id.bt_del_order_all).performClick();
        OrderFlow.ok();
        assertEquals("0", text(o, R.id.tv_summ_order));

        // A hand-built saved order with a result, empty town, comment and emails, one item row and
        // no reserve flag. Change order must still open an edit screen for it.
        String order = "{\"result\":\"1\",\"townid\":\"\",\"comment\":\"\",\"email_client\":\"\",\"email_designer\":\"\","
                + "\"order\":[{\"itemid\":\"2\",\"count\":\"1\"}]}";
        Intent view = new Intent(home, OrderActivity.class).putExtra("check", order).putExtra("code", "1001");
        OrderActivity flagless = OrderFlow.shown(Robolectric.buildActivity(OrderActivity.class, view).setup().get());
        flagless.findViewById(R.id.btn_change_order).performClick();
        OrderFlow.shown(OrderFlow.waitNext(flagless, OrderActivity.class));
        // The store then holds only item 2, taken from the payload.
        assertEquals("[2]", App.getOrderBaseHelper().getItemsId().toString());
    }
}
