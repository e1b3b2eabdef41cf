/*
 * Drives the designer's promo-code login, from the role choice through the server check to the
 * home screen. A known code must store the salon's details, drop any client order left behind, and
 * lead through the designer instructions to a home screen titled with the salon. Wrong, empty and
 * unanswered codes must each bring up their own message box, with no progress dialog still open
 * and no new screen started. Both tests begin with Device.roleChoice, so every run starts on a
 * freshly installed tablet on Wi-Fi.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kz.garmeren.spark.activities.DesignerHowToUseActivity;
import kz.garmeren.spark.activities.DesignerLoginActivity;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.LoginActivity;
import kz.garmeren.spark.helpers.MyProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class DesignerLoginTest {

    /**
     * The same preferences file the app reads and writes, opened through the test application so
     * the assertions see the app's own values.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    /**
     * Stops on the login screen with nothing entered. Unlike Device.designerLogin, it leaves the
     * choice of code to each test.
     */
    private static DesignerLoginActivity designerLogin() throws Exception {
        LoginActivity login = Device.roleChoice();
        login.findViewById(R.id.btn_designer).performClick();
        return Device.next(login, DesignerLoginActivity.class);
    }

    /**
     * Returns the latest dialog straight after the click, which is the wait dialog that the click
     * opened, so the caller can later check that it was closed.
     */
    private static Dialog enter(DesignerLoginActivity d, String code) {
        ((EditText) d.findViewById(R.id.et_promo)).setText(code);
        d.findViewById(R.id.btn_enter).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void knownCodeLogsInAndHomeShowsTheSalon() throws Exception {
        final DesignerLoginActivity d = designerLogin();
        // Leftovers of a client session, seeded before the code is sent so that the test can prove
        // the login removes them.
        prefs().edit().putString("code", "1001").commit();
        App.getOrderBaseHelper().sendToOrder(1, 2);
        Dialog wait = enter(d, "DESIGN1");
        // The server answers in the background, so the test polls until the next screen has been
        // started.
        Device.waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertFalse(wait.isShowing());
        assertEquals("Салон Уют", prefs().getString("salon", ""));
        assertEquals("s3cr3t-salon-1", prefs().getString("sekret", ""));
        assertEquals("1", prefs().getString("salonid", ""));
        assertEquals("Дизайнер", prefs().getString("version", ""));
        // The failure message is the whole stored value, so a failing run shows what the list
        // held.
        assertTrue(prefs().getString("lastorders", ""), prefs().getString("lastorders", "").contains("\"1001\""));
        // the client's order is not carried into the designer's session
        assertFalse(prefs().contains("code"));
        assertEquals(0, App.getOrderBaseHelper().getCount());

        // next consumes the start that the wait above only peeked at.
        final DesignerHowToUseActivity how = Device.next(d, DesignerHowToUseActivity.class);
        how.findViewById(R.id.btn_how_to_use).performClick();
        Device.waitUntil(() -> shadowOf(how).peekNextStartedActivity() != null);
        HomeActivity home = Device.next(how, HomeActivity.class);
        assertEquals("Салон Уют", ((TextView) home.findViewById(R.id.tv_action_bar2)).getText().toString());
        assertEquals("Дизайнер", ((TextView) home.findViewById(R.id.tv_action_bar4)).getText().toString());
    }

    @Test
    public void wrongEmptyAndUnansweredCodesGetTheirMessages() throws Exception {
        DesignerLoginActivity d = designerLogin();
        assertMessage(d, "NOPE", "Введите верный промо-код");
        // A space inside a known code is not trimmed away; the code counts as wrong.
        assertMessage(d, "DESIGN 1", "Введите верный промо-код");
        assertMessage(d, "", "Введите промо-код");

        // the tablet's connection leads nowhere: the request gets no answer
        ProxySelector normal = ProxySelector.getDefault();
        // The default selector is global to the JVM. Sending every request through a proxy whose
        // host is under the reserved invalid domain makes the connection fail without depending on
        // the machine's real network.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("nowhere.invalid", 8080)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            assertMessage(d, "DESIGN1", "Проблемы с интернет соединением.");
        } finally {
            // Restored in finally, so a failing assertion cannot leave later tests without a
            // network.
            ProxySelector.setDefault(normal);
        }
        // A failed request must not have stored any salon.
        assertFalse(prefs().contains("salon"));
    }

    private static void assertMessage(DesignerLoginActivity d, String code, String message) throws Exception {
        // Captured first so that the wait below needs a dialog newer than any left by an earlier
        // call; otherwise the previous message box would satisfy it at once.
        final Dialog before = ShadowDialog.getLatestDialog();
        enter(d, code);
        // The latest dialog may still be the progress dialog, hence the type check as well as the
        // identity check.
        Device.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        assertEquals(message, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Goes over every dialog shown so far, including those from earlier calls; none of the
        // progress dialogs may still be showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof MyProgressDialog && shown.isShowing());
        }
        // peek leaves any intent in place; the failed login must not have started a screen.
        assertTrue(shadowOf(d).peekNextStartedActivity() == null);
    }
}
