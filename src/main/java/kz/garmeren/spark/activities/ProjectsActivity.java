package kz.garmeren.spark.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.adapters.ProjectAdapter;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.fragments.ActionBarFragment;

/**
 * Lets the user page through projects supplied by ProjectAdapter. The action bar has the one silver
 * button here, where the order and login screens have none.
 */
public class ProjectsActivity extends FragmentActivity {

    private ViewPager viewPager;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (App.isTimed()) {
            App.getMyCountDownTimer().cancel();
            App.getMyCountDownTimer().start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);

        viewPager = (ViewPager) findViewById(R.id.vp_projects);

        viewPager.setAdapter(new ProjectAdapter(getSupportFragmentManager()));

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_ONE_SILVER_BUTTON))
                .commit();
    }
}
