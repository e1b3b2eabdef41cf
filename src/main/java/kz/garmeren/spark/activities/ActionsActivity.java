/*
 * Shows a swipeable pager whose pages come from ActionsViewPagerAdapter, under an action bar
 * fragment. Each user touch on this screen cancels and restarts the shared countdown timer, if one
 * is stored, so the countdown begins again after any interaction.
 */
package kz.garmeren.spark.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.adapters.ActionsViewPagerAdapter;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.fragments.ActionBarFragment;

public class ActionsActivity extends FragmentActivity {

    private ViewPager viewPager;

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Cancelling first and then starting makes the countdown begin again from its full length
        // on every touch.
        if (App.isTimed()) {
            App.getMyCountDownTimer().cancel();
            App.getMyCountDownTimer().start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions);

        viewPager = (ViewPager) findViewById(R.id.vp_actions);

        viewPager.setAdapter(new ActionsViewPagerAdapter(getSupportFragmentManager()));

        // Fills the action bar slot. This screen has the one silver button, where the other screens
        // shown have none.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_ONE_SILVER_BUTTON))
                .commit();
    }
}
