package kz.garmeren.spark;

import static kz.garmeren.spark.OrderFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.garmeren.spark.activities.CheckOrder;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.OrderActivity;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    static CheckOrder check(HomeActivity home, String number) throws Exception {
        ((TextView) home.findViewById(R.id.et_check_order)).setText(number);
        home.findViewById(R.id.btn_status_order).performClick();
        return OrderFlow.waitNext(home, CheckOrder.class);
    }

    @Test
    public void clientChecksReservedOrder() throws Exception {
        HomeActivity home = OrderFlow.home(false);
        CheckOrder c = check(home, "1001");
        assertEquals("Статус Вашего Заказа № 1001", text(c, R.id.tv1));
        assertEquals("Ваш заказ переведен в Бронь", text(c, R.id.tv2));
        c.findViewById(R.id.btn1).performClick();
        OrderActivity o = OrderFlow.shown(Device.next(c, OrderActivity.class));
        assertEquals("ALV-001x1 BRE-002x2", OrderFlow.rows(o));
        assertFalse(o.findViewById(R.id.btn_spark_it).isEnabled());
        assertFalse(o.findViewById(R.id.et_for_user).isEnabled());
        assertEquals(0, App.getOrderBaseHelper().getCount());
    }

    @Test
    public void unknownEmptyAndUnansweredNumbers() throws Exception {
        HomeActivity home = OrderFlow.home(false);
        assertEquals("Заказ с номером № 999999 не найден.", text(check(home, "999999"), R.id.tv1));
        // an answer that is no JSON, such as a proxy's error page
        Intent page = new Intent(home, CheckOrder.class).putExtra("checkorder", "<html>Bad Gateway</html>").putExtra("et", "1001");
        assertEquals("", text(Robolectric.buildActivity(CheckOrder.class, page).setup().get(), R.id.tv1));
        ((TextView) home.findViewById(R.id.et_check_order)).setText("");
        home.findViewById(R.id.btn_status_order).performClick();
        assertEquals("Введите код заказа", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        ProxySelector all = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            ((TextView) home.findViewById(R.id.et_check_order)).setText("1001");
            assertEquals("Проблемы с интернет соединением.", OrderFlow.dialogAfter(home.findViewById(R.id.btn_status_order)));
        } finally {
            ProxySelector.setDefault(all);
        }
    }
}
