/*
 * A screen with no layout that starts the VK login as soon as it is created. Only onLogin leaves
 * it, by starting the home screen and finishing.
 */
package kz.garmeren.spark.vk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vk.sdk.VKSdk;

import kz.garmeren.spark.activities.HomeActivity;

/**
 * Opened by the share dialog's VK button. It signs in to VK, then returns to the home screen
 * with "vkShare", where PlaceholderFragment shows the VK share dialog.
 */
public class VKLogin extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VKSdk.login(new VKSdk.LoginListener() {
            @Override
            public void onLogin() {
                Intent intent = new Intent(VKLogin.this, HomeActivity.class);
                intent.putExtra("vkShare", true);
                // CLEAR_TOP replaces the home screen this was opened from instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // finish removes this screen, so going back from home does not land here.
                finish();
            }
        });
    }
}
