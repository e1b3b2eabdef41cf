/*
 * Two smoke checks: the login screen inflates with both role buttons as ImageViews, and a bold
 * text view built from an empty attribute set gets its font from TypeFacesCreator.
 */
package kz.garmeren.spark;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kz.garmeren.spark.activities.LoginActivity;
import kz.garmeren.spark.helpers.TypeFacesCreator;
import kz.garmeren.spark.widgets.TextViewDroidSansBold;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void loginScreenShowsBothRoles() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.btn_user) instanceof ImageView);
        assertTrue(login.findViewById(R.id.btn_designer) instanceof ImageView);
    }

    @Test
    public void boldTextViewFromALayoutHasTheBoldFont() {
        Context context = RuntimeEnvironment.getApplication();
        TextViewDroidSansBold view = new TextViewDroidSansBold(context, Robolectric.buildAttributeSet().build());
        // The test uses assertSame, not assertEquals, because the view must hold the very Typeface
        // the cache hands out. It therefore has to get its font through TypeFacesCreator with this
        // exact asset path.
        assertSame(TypeFacesCreator.get(context, "fonts/DroidSans-Bold.ttf"), view.getTypeface());
    }
}
