/*
 * Serves as the login screen with two buttons. The red one opens the how-to-use screen. The black
 * one shows a progress dialog and starts a thread whose only work is to message a Handler. Back on
 * the main thread, that Handler opens HomeActivity and dismisses the dialog.
 */
package kz.garmeren.spark.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.fragments.ActionBarFragment;
import kz.garmeren.spark.helpers.MyProgressDialog;

public class UserLoginActivity extends FragmentActivity {

    private Button redButton, blackButton;
    /**
     * Created once in onCreate; shown by the black button and dismissed by the handler, which
     * therefore depends on onCreate having run first.
     */
    MyProgressDialog myProgressDialog;

    /**
     * This Handler is created without an explicit Looper, so it binds to the thread constructing
     * the activity, the main thread, and its handleMessage may touch the UI.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent i = new Intent(UserLoginActivity.this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            super.handleMessage(msg);
            myProgressDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        redButton = (Button) findViewById(R.id.btn_user_login1);
        blackButton = (Button) findViewById(R.id.btn_user_login2);
        myProgressDialog = new MyProgressDialog(this);
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserLoginActivity.this, UserHowToUseActivity.class));
            }
        });
        blackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myProgressDialog.show();
                // The background thread only posts message 0, so opening HomeActivity and
                // dismissing the dialog still happen on the main thread.
                new Thread() {
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }.start();
            }
        });
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_NO_BUTTONS))
                .commit();
    }
}
