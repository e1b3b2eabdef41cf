/*
 * Checks the client's home screen on a tablet reached through Device.clientHome. It compares each
 * tile's caption and picture with the catalog and follows every tile and action bar button to the
 * screen it starts. It toggles a brand banner and checks the filter that the banner stores, both
 * in memory and in the preferences file, and checks the eighth tile's caption for a designer. The
 * tap helper turns each started intent into a short label, so one array of expected labels covers
 * all ten taps.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.garmeren.spark.activities.CategoryActivity;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.LoginActivity;

/** The home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Taps a view and returns the screen it started (category tiles start it from a worker thread). */
    private static String tap(final HomeActivity home, int id) throws Exception {
        home.findViewById(id).performClick();
        Device.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // Consumed rather than peeked, so the next tap's wait does not see this intent again.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The greedy pattern drops everything up to the last dot, so the category screen's class
        // becomes CategoryActivity; with PageName 6 the label is "CategoryActivity 6".
        String screen = intent.getComponent().getClassName().replaceAll(".*\\.", "");
        return intent.hasExtra("PageName") ? screen + " " + intent.getIntExtra("PageName", 0) : screen;
    }

    @Test
    public void tilesShowTheCatalogScreensAndOpenThem() throws Exception {
        final HomeActivity home = Device.clientHome();
        String[] names = {"Акции", "Готовка", "Дизайн Классика", "Посудомойки", "Холодильники", "Тоже нужно", "Стирка", "Проекты"};
        int[] labels = {R.id.tv_categ1, R.id.tv_categ2, R.id.tv_categ3, R.id.tv_categ4, R.id.tv_categ5,
                R.id.tv_categ6, R.id.tv_categ7, R.id.tv_categ8};
        for (int i = 0; i < 8; i++) {
            assertEquals(names[i], ((TextView) home.findViewById(labels[i])).getText().toString());
        }
        final ImageView food = (ImageView) home.findViewById(R.id.iv_food);
        // The tile picture arrives from a background load, so the test waits until a bitmap is
        // set.
        Device.waitUntil(() -> food.getDrawable() instanceof BitmapDrawable);
        byte[] picture = App.getDynamicDataBase().getCategoryImage("Готовка");
        // Compares the middle pixel of the catalog's stored image for that category with the
        // middle pixel of the shown tile.
        assertEquals(Device.centre(BitmapFactory.decodeByteArray(picture, 0, picture.length)),
                Device.colour(food));

        int[] tiles = {R.id.iv_akcii, R.id.iv_food, R.id.iv_classic, R.id.iv_posuda, R.id.iv_holod,
                R.id.iv_tozhe, R.id.iv_stirka, R.id.iv_our_works, R.id.btn2_spark_action_bar, R.id.btn1_spark_action_bar};
        // Tiles two to seven open the category screen with pages 6 to 11 in order; the last two
        // labels belong to the action bar's order and exit buttons.
        String[] opened = {"ActionsActivity", "CategoryActivity 6", "CategoryActivity 7", "CategoryActivity 8",
                "CategoryActivity 9", "CategoryActivity 10", "CategoryActivity 11", "ProjectsActivity", "OrderActivity",
                "LoginActivity"};
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(opened[i], tap(home, tiles[i]));
        }
        // Back starts the role choice with the clear-top flag, so the screens above it are removed
        // instead of stacked.
        home.onBackPressed();
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void bannerTapStoresTheBrandFilterAndASecondTapClearsIt() throws Exception {
        HomeActivity home = Device.clientHome();
        SharedPreferences prefs = home.getSharedPreferences("myPref", 0);
        GridView grid = (GridView) home.findViewById(R.id.gv_home_banners);
        assertEquals(5, grid.getAdapter().getCount());
        View corvallo = grid.getAdapter().getView(2, null, grid);
        // Clicks the third of the five banners; its position and id are both passed as 2.
        grid.performItemClick(corvallo, 2, 2);
        assertEquals(Color.RED, ((ColorDrawable) corvallo.getBackground()).getColor());
        // The filter is a string set stored under the key "0"; this banner adds "3".
        assertEquals(Collections.singleton("3"), prefs.getStringSet("0", null));
        CategoryActivity category = CategoryTest.open(home, R.id.iv_food);
        // The stored filter must narrow the food category's first pager to the single value 3.
        assertEquals(Collections.singletonList(3), CategoryTest.ids(category, R.id.vp1));

        grid.performItemClick(corvallo, 2, 2);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) corvallo.getBackground()).getColor());
        // The second tap leaves an empty set rather than removing the key; a removed key would
        // return null here.
        assertTrue(prefs.getStringSet("0", null).isEmpty());
        // what the next start reads: the preferences file
        QueuedWork.waitToFinish();
        String file = new String(Files.readAllBytes(new File(home.getDataDir(), "shared_prefs/myPref.xml").toPath()), "UTF-8");
        assertFalse(file, file.contains("<string>3</string>"));
    }

    @Test
    public void designerHomeNamesTheEighthTileFromItsOwnScreen() throws Exception {
        // The version is changed only after the client is already home, and a second home screen
        // is built so that it reads the designer value when it is created.
        Device.clientHome().getSharedPreferences("myPref", 0).edit().putString("version", "Дизайнер").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Наши проекты", ((TextView) home.findViewById(R.id.tv_categ8)).getText().toString());
    }
}
