/*
 * Places orders end to end against the server. A client's order goes through the confirm screen
 * and is saved, and its number lets the client reload it with the same town, email, comment and
 * total. A designer's order that fails for lack of network stays in the order and goes through
 * when sent again from the same screen. The helpers fill the order screen, open the confirm
 * screen, press its first button and return the message that follows.
 */
package kz.garmeren.spark;

import static kz.garmeren.spark.OrderFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kz.garmeren.spark.activities.CheckOrder;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.MakeOrderActivity;
import kz.garmeren.spark.activities.OrderActivity;

@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    static String answer(MakeOrderActivity m) throws Exception {
        // The confirm screen's first button sends the order; the answer dialog is read, then
        // closed.
        String text = OrderFlow.dialogAfter(m.findViewById(R.id.btn_first_two_button_fragment));
        OrderFlow.ok();
        return text;
    }

    static MakeOrderActivity make(OrderActivity o, String client, String designer) {
        OrderFlow.fill(o, client, designer);
        o.findViewById(R.id.btn_spark_it).performClick();
        // When the checks pass, the place button opens the confirm screen at once, so no wait is
        // needed.
        return Device.next(o, MakeOrderActivity.class);
    }

    /** OK on the confirm screen, OK on the success dialog, and the home screen it opens. */
    static HomeActivity confirm(MakeOrderActivity m) throws Exception {
        assertTrue(answer(m).startsWith("Ваш заказ был успешно"));
        return Device.next(m, HomeActivity.class);
    }

    @Test
    public void clientSavesOrderAndKeepsItsNumber() throws Exception {
        HomeActivity home = OrderFlow.home(false);
        App.getOrderBaseHelper().sendToOrder(1, 1);
        App.getOrderBaseHelper().sendToOrder(2, 2);
        OrderActivity o = OrderFlow.order(home);
        ((TextView) o.findViewById(R.id.tv_town)).setText("Шымкент");
        ((TextView) o.findViewById(R.id.et_multiline)).setText("Позвонить вечером & в субботу");
        MakeOrderActivity m = make(o, "me@mail.kz", "");
        assertEquals("Проверьте данные Вашего Заказа", text(m, R.id.tv1_two_button_fragment));
        // The trailing newline is part of the text the screen shows.
        assertEquals("Ваш email: me@mail.kz\n", text(m, R.id.tv3_two_button_fragment));
        assertEquals("Комментарий: Позвонить вечером & в субботу\n", text(m, R.id.tv5_two_button_fragment));
        assertTrue(answer(m).startsWith("Ваш заказ был успешно сохранен."));

        // Saving empties the order and clears the stored client email.
        assertEquals(0, App.getOrderBaseHelper().getCount());
        assertEquals("", m.getSharedPreferences("myPref", 0).getString("email_client", ""));
        HomeActivity shared = Device.next(m, HomeActivity.class);
        // A dialog is already open on the new home screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        String number = text(shared, R.id.et_check_order);
        // The number must be a new one above 1001; on failure the assertion shows it.
        assertTrue(number, Integer.parseInt(number) > 1001);

        // what the server now holds under that number
        CheckOrder c = StatusTest.check(shared, number);
        assertEquals("Ваш заказ не переведен в Бронь", text(c, R.id.tv2));
        c.findViewById(R.id.btn1).performClick();
        OrderActivity saved = OrderFlow.shown(Device.next(c, OrderActivity.class));
        assertEquals("Шымкент", text(saved, R.id.tv_town));
        assertEquals("me@mail.kz", text(saved, R.id.et_for_user));
        assertEquals("Позвонить вечером & в субботу", text(saved, R.id.et_multiline));
        // The same items as before: 1 250 000 + 2 × 890 000 = 3 030 000.
        assertEquals("3 030 000", text(saved, R.id.tv_summ_order));
    }

    @Test
    public void designerSendsOrderAgainAfterNoAnswer() throws Exception {
        HomeActivity home = OrderFlow.home(true);
        App.getOrderBaseHelper().sendToOrder(2, 1);
        MakeOrderActivity m = make(OrderFlow.order(home), "c@mail.kz", "d@mail.kz");
        assertEquals("Проверьте данные Заказа перед отправкой", text(m, R.id.tv1_two_button_fragment));
        assertEquals("Email Клиента: c@mail.kz\n", text(m, R.id.tv3_two_button_fragment));
        assertEquals("Ваш email: d@mail.kz\n", text(m, R.id.tv4_two_button_fragment));

        ConnectivityManager cm = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app reports the connection problem instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Проблемы с интернет соединением.", answer(m));
        // The failed send keeps the order.
        assertEquals(1, App.getOrderBaseHelper().getCount());
        Device.wifi();
        // The same confirm screen, pressed again once Wi-Fi is back.
        assertTrue(answer(m).startsWith("Ваш заказ был успешно отправлен."));
        assertEquals(0, App.getOrderBaseHelper().getCount());
        // The designer's home screen gets no order number to check.
        assertEquals("", text(Device.next(m, HomeActivity.class), R.id.et_check_order));
    }
}
