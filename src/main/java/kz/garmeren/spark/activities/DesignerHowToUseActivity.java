/*
 * Instruction screen with a button that leads to the home screen; the designer login opens it
 * after a successful login. On create it replaces the shared countdown timer when the static
 * database holds more than one project image, and each touch then restarts that timer. Pressing
 * the button shows a progress dialog and sends a message from a background thread. The handler
 * runs on the main thread, opens HomeActivity and closes the dialog.
 */
package kz.garmeren.spark.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.fragments.ActionBarFragment;
import kz.garmeren.spark.helpers.MyCountDownTimer;
import kz.garmeren.spark.helpers.MyProgressDialog;

public class DesignerHowToUseActivity extends FragmentActivity {

    private Button btnNext;
    private MyProgressDialog myProgressDialog;

    /**
     * This handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may start activities and touch the dialog.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent i = new Intent(DesignerHowToUseActivity.this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            super.handleMessage(msg);
            myProgressDialog.dismiss();
        }
    };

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
        setContentView(R.layout.activity_designer_how_to_use);

        btnNext = (Button)findViewById(R.id.btn_how_to_use);
        myProgressDialog = new MyProgressDialog(this);

        // The countdown starts only when more than one project image is stored. It lasts 120000 ms
        // (two minutes) and ticks every 1000 ms. A timer left running by an earlier visit is
        // cancelled before it is replaced.
        if(App.getStaticDataBase().getProjectImages().size() > 1){
            if (App.isTimed()) {
                App.getMyCountDownTimer().cancel();
            }
            App.setMyCountDownTimer(new MyCountDownTimer(Constants.TIME, Constants.INTERVAL, this));
            App.getMyCountDownTimer().start();
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myProgressDialog.show();
                // The thread does no work of its own and only sends message 0. The switch to the
                // home screen therefore runs on the main thread, queued after the call that showed
                // the dialog.
                new Thread(){
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }.start();

            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_NO_BUTTONS))
                .commit();
    }
}
