/*
 * Covers the role choice and the client login. Switching from designer to client must reset the
 * role to client, drop the designer's order details and empty the order, while choosing client
 * again keeps the order; back leaves through the splash screen. On the client screen, the first
 * button shows instructions and the second shows a progress dialog until the home screen opens.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kz.garmeren.spark.activities.DesignerLoginActivity;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.LoginActivity;
import kz.garmeren.spark.activities.SplashActivity;
import kz.garmeren.spark.activities.UserHowToUseActivity;
import kz.garmeren.spark.activities.UserLoginActivity;
import kz.garmeren.spark.helpers.MyProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The same preferences file the app uses, read through the test application.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    @Test
    public void roleChoiceOpensBothRolesAndBackLeaves() throws Exception {
        LoginActivity login = Device.roleChoice();
        login.findViewById(R.id.btn_designer).performClick();
        // Consumes the designer screen's start, so the client choice below is the next start.
        Device.next(login, DesignerLoginActivity.class);

        // a designer hands the tablet to a client: the designer's order data goes
        prefs().edit().putString("version", "Дизайнер").putString("code", "1001").putString("prim", "п")
                .putString("email_client", "c@x").putString("email_designer", "d@x").commit();
        // One row in the order database, so the reset shows as a count that drops from 1 to 0.
        App.getOrderBaseHelper().sendToOrder(1, 2);
        login.findViewById(R.id.btn_user).performClick();
        Device.next(login, UserLoginActivity.class);
        assertEquals("Клиент", prefs().getString("version", ""));
        for (String key : new String[]{"code", "prim", "email_client", "email_designer"}) {
            assertFalse(key, prefs().contains(key));
        }
        assertEquals(0, App.getOrderBaseHelper().getCount());

        // a client choosing client again keeps the order
        App.getOrderBaseHelper().sendToOrder(1, 2);
        login.findViewById(R.id.btn_user).performClick();
        Device.next(login, UserLoginActivity.class);
        // getCount counts rows, not pieces: one call to sendToOrder makes one row, whatever its
        // count argument.
        assertEquals(1, App.getOrderBaseHelper().getCount());

        login.onBackPressed();
        // Back finishes the role choice and starts the splash screen, which finishes itself as
        // soon as it is set up, closing the app.
        assertTrue(login.isFinishing());
        SplashActivity exit = Device.next(login, SplashActivity.class);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void clientEntryShowsInstructionsThenHome() throws Exception {
        LoginActivity login = Device.roleChoice();
        login.findViewById(R.id.btn_user).performClick();
        final UserLoginActivity user = Device.next(login, UserLoginActivity.class);

        user.findViewById(R.id.btn_user_login1).performClick();
        UserHowToUseActivity how = Device.next(user, UserHowToUseActivity.class);
        how.findViewById(R.id.btn_back_how).performClick();
        // The instructions screen's back button only finishes that screen; the client screen stays
        // below it.
        assertTrue(how.isFinishing());

        user.findViewById(R.id.btn_user_login2).performClick();
        // The click opens the wait dialog at once, so it is already the latest dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof MyProgressDialog && wait.isShowing());
        Device.waitUntil(() -> shadowOf(user).peekNextStartedActivity() != null);
        Device.next(user, HomeActivity.class);
        // The wait dialog is closed once the home screen has been started.
        assertFalse(wait.isShowing());
    }
}
