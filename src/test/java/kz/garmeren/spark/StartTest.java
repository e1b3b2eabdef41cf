/*
 * Robolectric tests cover the splash screen's start-up path, using native graphics so that
 * pictures decode to real pixels. A first start asks before downloading, then fetches the
 * catalogue, records versions in the myPref preferences and moves on to the role choice. A later
 * start shows the stored splash and fetches only files newer than the stored versions. Cancelling,
 * or having no connection, finishes the splash without starting any screen. Device.install() and
 * Device.wifi() prepare each case, and the helpers read preferences, the latest dialog and an
 * image blob's centre colour.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.LoginActivity;
import kz.garmeren.spark.activities.SplashActivity;
import kz.garmeren.spark.activities.UserLoginActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static SharedPreferences prefs() {
        // The application's myPref file, read after each flow to check what was stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    private static int colour(byte[] png) {
        // Centre pixel colour of a PNG blob, so stored images can be told apart by their single
        // colour.
        return Device.centre(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void firstStartDownloadsTheCatalogAndOpensRoleChoice() throws Exception {
        Device.install();
        Device.wifi();
        final SplashActivity s = Device.launch();
        // A first start shows a dialog whose text begins with "Первый запуск". OK starts a
        // download that finishes later, hence the wait for a started activity.
        assertTrue(((TextView) shadowOf(dialog()).getView()).getText().toString().startsWith("Первый запуск"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        LoginActivity login = Device.next(s, LoginActivity.class);

        // After the download the start is marked visited, and the static and dynamic versions
        // become 3 and 1.
        assertTrue(prefs().getBoolean("visited", false));
        assertEquals("3", prefs().getString("verstatic", ""));
        assertEquals("1", prefs().getString("verdynamic", ""));
        // static_1 (full), notfull_2 and notfull_3 (pictures) and dynamic_1 are all applied
        assertEquals(0xFFC2185B, colour(App.getStaticDataBase().getSplashImage()));
        assertEquals(0xFFFDD835, colour(App.getStaticDataBase().getActsiiPicture(2)));
        assertEquals(0xFFFF00FF, colour(App.getStaticDataBase().getBlobForId(1)));
        // Blob 47 only needs to exist and be non-empty.
        assertTrue(App.getStaticDataBase().getBlobForId(47).length > 0);
        // The user path through the login screens ends on a home screen whose second category name
        // comes from the downloaded data.
        login.findViewById(R.id.btn_user).performClick();
        final UserLoginActivity user = Device.next(login, UserLoginActivity.class);
        user.findViewById(R.id.btn_user_login2).performClick();
        Device.waitUntil(() -> shadowOf(user).peekNextStartedActivity() != null);
        HomeActivity home = Device.next(user, HomeActivity.class);
        assertEquals("Готовка и выпечка", ((TextView) home.findViewById(R.id.tv_categ2)).getText().toString());
    }

    @Test
    public void laterStartShowsTheStoredSplashAndFetchesOnlyNewerFiles() throws Exception {
        Device.install();
        Device.wifi();
        // Stored versions 2 and 1, with visited set, skip the first-start dialog, so only static
        // files newer than 2 are fetched.
        prefs().edit().putBoolean("visited", true).putString("verstatic", "2").putString("verdynamic", "1").commit();
        final SplashActivity s = Device.launch();
        // While fetching, the splash shows the stored splash image.
        assertEquals(0xFF1A237E, Device.colour((ImageView) s.findViewById(R.id.reclame)));
        Device.waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        Device.next(s, LoginActivity.class);

        assertEquals("3", prefs().getString("verstatic", ""));
        assertEquals(0xFFFF00FF, colour(App.getStaticDataBase().getBlobForId(1)));
        assertEquals(0xFF1A237E, colour(App.getStaticDataBase().getSplashImage()));
        // Picture 2 and category 2's name differ from the first-start results.
        assertEquals(0xFF5E35B1, colour(App.getStaticDataBase().getActsiiPicture(2)));
        assertEquals("Готовка", App.getDynamicDataBase().getCategoryName(2));
    }

    @Test
    public void cancelAndNoConnectionLeave() throws Exception {
        Device.install();
        SplashActivity s = Device.launch();
        // Cancel on the first-start dialog finishes the splash.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(s.isFinishing());

        s = Device.launch();
        // Without wifi, OK brings the no-connection dialog. Once visited is set, the same dialog
        // comes without the first-start question.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNoConnection(s);

        prefs().edit().putBoolean("visited", true).commit();
        assertNoConnection(Device.launch());
    }

    private static void assertNoConnection(SplashActivity s) {
        // The no-connection dialog must be showing, and the splash must not finish until OK is
        // pressed. After that it finishes without starting another screen.
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        assertEquals("Ошибка. Нет подключения к интернету!", ((TextView) shadowOf(d).getView()).getText().toString());
        assertFalse(s.isFinishing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(s.isFinishing());
        assertTrue(shadowOf(s).peekNextStartedActivity() == null);
    }
}
