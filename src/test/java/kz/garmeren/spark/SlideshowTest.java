/*
 * Robolectric tests cover the idle timer that opens the ProjectsViewer slideshow when a designer's
 * screens go untouched. Time is moved by idling the main looper for set spans, so each test pins
 * the threshold: 119 seconds must open nothing, and two more seconds must open the viewer. touch()
 * sends a down event that restarts the count, and designerHome() reaches home through the how-to
 * screen. App.isTimed() reports whether the timer is running.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.garmeren.spark.activities.DesignerHowToUseActivity;
import kz.garmeren.spark.activities.DesignerLoginActivity;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.LoginActivity;
import kz.garmeren.spark.activities.ProjectsActivity;
import kz.garmeren.spark.activities.ProjectsViewer;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    private static void idle(int seconds) {
        // idleFor advances the main looper's clock and runs every message due within that span, so
        // timers fire as if the time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void idleMillis(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertNoSlideshow(Activity screen) {
        // No started activity from this screen means the slideshow has not been opened from it.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    private static void touch(Activity screen) {
        long now = SystemClock.uptimeMillis();
        // A down event at the current uptime, at point 10,10, with no meta state.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private static HomeActivity designerHome() throws Exception {
        final DesignerHowToUseActivity howTo = Device.next(Device.designerLogin(), DesignerHowToUseActivity.class);
        howTo.findViewById(R.id.btn_how_to_use).performClick();
        Device.waitUntil(() -> shadowOf(howTo).peekNextStartedActivity() != null);
        return Device.next(howTo, HomeActivity.class);
    }

    @Test
    public void twoIdleMinutesOpenSlideshowThatChangesAndClosesOnTap() throws Exception {
        DesignerHowToUseActivity howTo = Device.next(Device.designerLogin(), DesignerHowToUseActivity.class);
        // 119 seconds on the how-to screen open nothing; two more seconds cross the mark and start
        // the viewer.
        idle(119);
        assertNoSlideshow(howTo);
        idle(2);
        ProjectsViewer viewer = Device.next(howTo, ProjectsViewer.class);
        ImageView picture = (ImageView) viewer.findViewById(R.id.imageSwitcher);
        assertEquals(0xFFBA68C8, Device.colour(picture));
        // the picture changes every five seconds: note the next two changes
        int[] colours = new int[2];
        long[] times = new long[2];
        // The picture is sampled every 100 ms, up to 150 times (15 s), recording the colour and
        // time of the first two changes. With a 5 s period both changes fall within that limit.
        for (int n = 0, i = 0; n < 2 && i < 150; i++) {
            int before = Device.colour(picture);
            idleMillis(100);
            if (Device.colour(picture) != before) {
                colours[n] = Device.colour(picture);
                times[n++] = SystemClock.uptimeMillis();
            }
        }
        assertEquals(0xFFFF8A65, colours[0]);
        assertEquals(0xFFBA68C8, colours[1]);
        // The two changes must be 5000 ms apart, within 100 ms, which is the sampling step; the
        // two slides alternate.
        assertEquals(5000, times[1] - times[0], 100);

        // A tap on the picture finishes the viewer and restarts the count, so again 119 s open
        // nothing and 121 s open a new viewer.
        picture.performClick();
        assertTrue(viewer.isFinishing());
        idle(119);
        assertNoSlideshow(howTo);
        idle(2);
        Device.next(howTo, ProjectsViewer.class);
    }

    @Test
    public void revisitedScreenLeavesOneTimer() throws Exception {
        DesignerLoginActivity login = Device.designerLogin();
        // The intent that started the first how-to screen is kept so a second copy can be built
        // from it.
        Intent howTo = shadowOf(login).peekNextStartedActivity();
        DesignerHowToUseActivity first = Device.next(login, DesignerHowToUseActivity.class);
        idle(60);
        // A second copy set up at 60 s restarts the count. At 121 s nothing has opened from the
        // first screen, although its own two minutes have passed. At 181 s, just past 60 + 120,
        // the viewer is started from the first screen.
        Robolectric.buildActivity(DesignerHowToUseActivity.class, howTo).setup();
        idle(61);
        assertNoSlideshow(first);
        idle(60);
        Device.next(first, ProjectsViewer.class);
    }

    @Test
    public void touchOnAnyScreenRestartsTimer() throws Exception {
        HomeActivity home = designerHome();
        // Touches on home at 100 s, and on projects 100 s later, each restart the count. So 119 s
        // after the last touch open nothing, and 121 s open the viewer from the projects screen.
        idle(100);
        touch(home);
        home.findViewById(R.id.iv_our_works).performClick();
        ProjectsActivity projects = Device.next(home, ProjectsActivity.class);
        idle(100);
        touch(projects);
        idle(119);
        assertNoSlideshow(projects);
        idle(2);
        Device.next(projects, ProjectsViewer.class);
    }

    @Test
    public void roleChoiceStopsTimer() throws Exception {
        HomeActivity home = designerHome();
        // Back from home reaches the role choice, which stops the timer, so even 300 s later no
        // slideshow opens.
        assertTrue(App.isTimed());
        home.onBackPressed();
        LoginActivity login = Device.next(home, LoginActivity.class);
        assertFalse(App.isTimed());
        idle(300);
        assertNoSlideshow(login);
    }

    @Test
    public void timerStartsOnlyWithMoreThanOneProject() throws Exception {
        // a designer of salon 2, which has a single project
        DesignerLoginActivity login = Device.designerLogin();
        // The salon id is committed before the how-to screen is created, so that screen's timer
        // check uses it.
        login.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("salonid", "2").commit();
        DesignerHowToUseActivity howTo = Device.next(login, DesignerHowToUseActivity.class);
        // With a single project the timer is not running, and five idle minutes open nothing.
        assertFalse(App.isTimed());
        idle(300);
        assertNoSlideshow(howTo);
    }
}
