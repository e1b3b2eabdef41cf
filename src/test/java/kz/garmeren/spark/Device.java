/*
 * Shared helpers that set up the simulated tablet and move tests from screen to screen. install
 * and wifi reset the app's database folder, its timer and the network. launch, next and waitUntil
 * then drive the screens: next consumes the intent that the previous screen started and builds the
 * new screen from it. roleChoice, clientHome and designerLogin chain these into the usual ways in,
 * each starting from a fresh install. The remaining helpers read colours from pictures and open
 * ViewPager pages.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import kz.garmeren.spark.activities.DesignerLoginActivity;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.LoginActivity;
import kz.garmeren.spark.activities.SplashActivity;
import kz.garmeren.spark.activities.UserLoginActivity;

/** The tablet the tests run the app on: its data folder, its network and the user's waiting. */
public class Device {

    /**
     * The app's database folder inside the simulated file system; install empties it so each test
     * starts with no database files.
     */
    public static final File DATA = new File("/data/data/kz.garmeren.spark/databases");

    /** A fresh install: no catalog copies, no order, no timer left from an earlier test. */
    public static void install() {
        // Created first so that listFiles has a folder to read on the first run.
        DATA.mkdirs();
        File[] files = DATA.listFiles();
        for (File f : files) {
            f.delete();
        }
        // Drops any count-down timer the app kept in its static state from an earlier test.
        App.setMyCountDownTimer(null);
    }

    /** Puts the device on Wi-Fi, as a tablet in the shop is. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected, available Wi-Fi network as the active one. Tests that cut the
        // network set it to null and call this again to restore it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the app from its launcher as the tablet does. */
    public static SplashActivity launch() {
        // A launcher intent, so the splash screen sees the same action and category as a start
        // from the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Runs the main loop until the condition holds (background work and the server may take a while). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper first, so that results posted by background threads run
        // before the condition is checked. With a 30 000 ms deadline and 50 ms sleeps, that is at
        // most about 600 rounds.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // After the deadline, one last check turns a condition that is still false into a "timed
        // out" failure.
        assertTrue("timed out", condition.call());
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so calls in a row walk through the
        // screens in the order they were started; the waits use peek so as not to consume it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        // Built from the started intent so that extras such as PageName reach the new screen;
        // setup takes it through to resumed.
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A later start with nothing newer on the server (the shipped catalog stays): the role choice. */
    public static LoginActivity roleChoice() throws Exception {
        install();
        wifi();
        // Marks the app as started before and stores the catalog versions. Unlike OrderFlow.home,
        // this path dismisses no first-start dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit()
                .putBoolean("visited", true).putString("verstatic", "3").putString("verdynamic", "1").commit();
        final SplashActivity s = launch();
        waitUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        return next(s, LoginActivity.class);
    }

    /** A client on the home screen, entered from the role choice as the user does. */
    public static HomeActivity clientHome() throws Exception {
        LoginActivity login = roleChoice();
        login.findViewById(R.id.btn_user).performClick();
        final UserLoginActivity user = next(login, UserLoginActivity.class);
        // The second login button enters as a client; the first opens the instructions, as
        // LoginTest shows.
        user.findViewById(R.id.btn_user_login2).performClick();
        waitUntil(() -> shadowOf(user).peekNextStartedActivity() != null);
        return next(user, HomeActivity.class);
    }

    /** A designer who entered the promo code DESIGN1 (salon 1); the screen after the login is ready to open. */
    public static DesignerLoginActivity designerLogin() throws Exception {
        LoginActivity login = roleChoice();
        login.findViewById(R.id.btn_designer).performClick();
        final DesignerLoginActivity designer = next(login, DesignerLoginActivity.class);
        ((EditText) designer.findViewById(R.id.et_promo)).setText("DESIGN1");
        designer.findViewById(R.id.btn_enter).performClick();
        // Only peeks, so the started screen is still there for the caller's next.
        waitUntil(() -> shadowOf(designer).peekNextStartedActivity() != null);
        return designer;
    }

    /** The colour in the middle of the picture an image view shows. */
    public static int colour(ImageView view) {
        // Assumes the view holds a BitmapDrawable, so callers first wait until the picture has
        // loaded.
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /** The colour in the middle of a picture. */
    public static int centre(Bitmap bitmap) {
        // Uses integer halves: a 10 by 7 picture is read at pixel (5, 3).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Turns the pager to a page, as a swipe does, and returns that page's view. */
    public static View page(ViewPager pager, int position) {
        // false turns the page without the scroll animation; the idle then lets the pager create
        // the page before it is fetched.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Asks the adapter for the item at that position, which must be a support Fragment, and
        // returns its view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
