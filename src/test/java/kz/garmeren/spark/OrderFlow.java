/*
 * Helpers the order tests share: a walk from a fresh install to the home screen as client or
 * designer, opening the order screen, and reading and answering dialogs and text fields. Unlike
 * Device.roleChoice, home leaves the first-start state in place, so it must accept the splash
 * dialog with ok before the role choice appears. The dialog helpers compare against the dialog
 * shown before an action, so a message from an earlier step is never mistaken for the new one.
 */
package kz.garmeren.spark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import kz.garmeren.spark.activities.DesignerHowToUseActivity;
import kz.garmeren.spark.activities.DesignerLoginActivity;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.LoginActivity;
import kz.garmeren.spark.activities.OrderActivity;
import kz.garmeren.spark.activities.SplashActivity;
import kz.garmeren.spark.activities.UserLoginActivity;

/** The walks the order tests share: a fresh tablet to the home screen, and from there to the order. */
public class OrderFlow {

    /** Fresh install on Wi-Fi, first start, then the client's or the designer's way in to the home screen. */
    public static HomeActivity home(boolean designer) throws Exception {
        Device.install();
        Device.wifi();
        final SplashActivity s = Device.launch();
        // The first start shows a dialog; ok accepts it before the splash screen can move on.
        ok();
        Device.waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        LoginActivity l = Device.next(s, LoginActivity.class);
        // Set once by either branch: the screen whose next start is the home screen.
        final Activity a;
        if (designer) {
            l.findViewById(R.id.btn_designer).performClick();
            DesignerLoginActivity d = Device.next(l, DesignerLoginActivity.class);
            ((TextView) d.findViewById(R.id.et_promo)).setText("DESIGN1");
            d.findViewById(R.id.btn_enter).performClick();
            // The promo code is checked with the server, so the helper waits for the next screen.
            a = waitNext(d, DesignerHowToUseActivity.class);
            a.findViewById(R.id.btn_how_to_use).performClick();
        } else {
            l.findViewById(R.id.btn_user).performClick();
            // The client screen opens at once on the click, so no wait is needed here.
            a = Device.next(l, UserLoginActivity.class);
            a.findViewById(R.id.btn_user_login2).performClick();
        }
        // Both ways in start the home screen from a background answer, hence the wait.
        return waitNext(a, HomeActivity.class);
    }

    /** The order button of the action bar, then the order screen once it is filled. */
    public static OrderActivity order(Activity from) throws Exception {
        from.findViewById(R.id.btn2_spark_action_bar).performClick();
        // The order screen fills itself in the background; shown waits until its layout is
        // visible.
        return shown(Device.next(from, OrderActivity.class));
    }

    public static OrderActivity shown(final OrderActivity o) throws Exception {
        Device.waitUntil(() -> o.findViewById(R.id.ll_order).getVisibility() == View.VISIBLE);
        return o;
    }

    public static <T extends Activity> T waitNext(final Activity from, Class<T> expected) throws Exception {
        Device.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        // The wait only peeks, leaving the intent for next to consume.
        return Device.next(from, expected);
    }

    /** Presses OK / "Да" of the dialog on screen. */
    public static void ok() {
        // Presses only the latest alert dialog; idling then runs whatever the button posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button and returns the text of the dialog it brings up. */
    public static String dialogAfter(View button) throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        // Needs a different dialog object, not just a showing one, because the previous dialog
        // stays the latest until it is replaced.
        Device.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return dialogText();
    }

    /** The text of the dialog on screen: its message, or the text view it was given. */
    public static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence m = shadowOf(d).getMessage();
        // Dialogs built with a custom view have no message; that view must then be a TextView.
        return m != null && m.length() > 0 ? m.toString() : ((TextView) shadowOf(d).getView()).getText().toString();
    }

    public static void fill(OrderActivity o, String client, String designer) {
        ((TextView) o.findViewById(R.id.et_for_user)).setText(client);
        ((TextView) o.findViewById(R.id.et_for_designer)).setText(designer);
    }

    /** The order's rows as the screen shows them: code x count. */
    public static String rows(OrderActivity o) {
        GridView grid = (GridView) o.findViewById(R.id.gv_order);
        String s = "";
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            // Rows without a count field are skipped. Rows with codes A and B and counts 2 and 1
            // give "Ax2 Bx1" once the trailing space is trimmed.
            s += row.findViewById(R.id.et_order_count) == null ? "" : text(row, R.id.tv_code_of_model) + "x" + text(row, R.id.et_order_count) + " ";
        }
        return s.trim();
    }

    public static String text(Activity a, int id) {
        // Searches the whole window, so views outside the activity's content are found too.
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
