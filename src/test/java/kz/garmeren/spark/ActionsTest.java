/*
 * Opens promotions from the client home screen under Robolectric. It checks that the pager has
 * exactly three pages and that each page's picture matches the expected colour in order.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.garmeren.spark.activities.ActionsActivity;
import kz.garmeren.spark.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    @Test
    public void promotionsShowOnePagePerPicture() throws Exception {
        HomeActivity home = Device.clientHome();
        home.findViewById(R.id.iv_akcii).performClick();
        ActionsActivity actions = Device.next(home, ActionsActivity.class);
        ViewPager pager = (ViewPager) actions.findViewById(R.id.vp_actions);
        // One expected colour per stored promotion picture, in page order; the array's length also
        // fixes the expected page count.
        int[] colours = {0xFFD81B60, 0xFF5E35B1, 0xFF43A047};
        assertEquals(colours.length, pager.getAdapter().getCount());
        for (int i = 0; i < colours.length; i++) {
            assertEquals(colours[i], Device.colour((ImageView) Device.page(pager, i)));
        }
    }
}
