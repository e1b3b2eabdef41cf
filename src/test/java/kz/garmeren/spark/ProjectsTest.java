/*
 * Robolectric tests open the projects pager from the home screen's iv_our_works tile. For each
 * page they check the name, the description and the centre colour of the picture. The first test
 * runs as a client and the second as a designer, where the stored salon id decides which projects
 * appear. projects() starts the screen and returns its pager, and assertPage() reads one page
 * through Device.page and compares the three fields.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.garmeren.spark.activities.DesignerHowToUseActivity;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.ProjectsActivity;
import kz.garmeren.spark.fragments.NoPhotoFragment;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    /**
     * Text a project page shows in place of a missing description.
     */
    private static final String NO_INFO = "Нет информации по данному проекту.";

    private static ViewPager projects(HomeActivity home) {
        // The tile's click starts ProjectsActivity, which Device.next brings up so its pager can
        // be read.
        home.findViewById(R.id.iv_our_works).performClick();
        return (ViewPager) Device.next(home, ProjectsActivity.class).findViewById(R.id.vp_projects);
    }

    private static void assertPage(ViewPager pager, int position, String name, String desc, int colour) {
        View page = Device.page(pager, position);
        assertEquals(name, ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals(desc, ((TextView) page.findViewById(R.id.tv_project_desc)).getText().toString());
        assertEquals(colour, Device.colour((ImageView) page.findViewById(R.id.iv_project)));
    }

    @Test
    public void clientPagesThroughSampleProjects() throws Exception {
        ViewPager pager = projects(Device.clientHome());
        assertEquals(2, pager.getAdapter().getCount());
        assertPage(pager, 0, "Светлая классика",
                "Кухня в классическом стиле: бежевые фасады, техника Alvena и Dunmore.", 0xFFA1887F);
        assertPage(pager, 1, "Минимализм", NO_INFO, 0xFF90A4AE);
    }

    @Test
    public void designerPagesThroughOwnSalonProjectsOrSeesNone() throws Exception {
        // The how-to button starts home asynchronously, so the test waits for a started activity
        // before taking it.
        final DesignerHowToUseActivity howTo = Device.next(Device.designerLogin(), DesignerHowToUseActivity.class);
        howTo.findViewById(R.id.btn_how_to_use).performClick();
        Device.waitUntil(() -> shadowOf(howTo).peekNextStartedActivity() != null);
        HomeActivity home = Device.next(howTo, HomeActivity.class);
        ViewPager pager = projects(home);
        assertEquals(2, pager.getAdapter().getCount());
        assertPage(pager, 0, "Кухня на Абая",
                "Проект салона: встроенная техника Brenta, остров с варочной панелью.", 0xFFFF8A65);
        assertPage(pager, 1, "Кухня-гостиная", NO_INFO, 0xFFBA68C8);

        // a designer of a salon with no projects gets the single "no projects" page
        home.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("salonid", "7").commit();
        // Reopening the screen after changing salonid shows that the pager's content follows the
        // stored salon id each time the screen opens.
        pager = projects(home);
        assertEquals(1, pager.getAdapter().getCount());
        // Page 0 is brought up through Device.page before the adapter is asked for its fragment.
        // The fragment's view is then read directly as a TextView.
        Device.page(pager, 0);
        Fragment only = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(only instanceof NoPhotoFragment);
        assertEquals("Нет проектов", ((TextView) only.getView()).getText().toString());
    }
}
