/*
 * Shows the how-to-use screen under an action bar with no buttons; its back button behaves exactly
 * like the system back key.
 */
package kz.garmeren.spark.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.fragments.ActionBarFragment;

public class UserHowToUseActivity extends FragmentActivity {

    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_how_to_use);
        btnBack = (Button) findViewById(R.id.btn_back_how);
        // Back returns to the previous screen, which is the login screen when it was opened from
        // there.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_NO_BUTTONS))
                .commit();
    }
}
