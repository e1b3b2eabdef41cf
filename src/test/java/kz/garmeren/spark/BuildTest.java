package kz.garmeren.spark;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.garmeren.spark.activities.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void loginScreenShowsBothRoles() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.btn_user) instanceof ImageView);
        assertTrue(login.findViewById(R.id.btn_designer) instanceof ImageView);
    }
}
