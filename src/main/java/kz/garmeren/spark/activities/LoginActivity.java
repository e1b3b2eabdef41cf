/*
 * Lets the user choose the designer or the user path and keeps the stored VERSION in step with
 * that choice. On create, any stored version other than user stops App's countdown timer and
 * clears it. Choosing user after another version first wipes saved order and e-mail data and
 * deletes all orders, then stores the user version and opens UserLoginActivity. Choosing designer
 * opens DesignerLoginActivity without touching preferences here.
 */
package kz.garmeren.spark.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;

public class LoginActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private ImageView ivDesigner;
    private ImageView ivUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ivDesigner = (ImageView) findViewById(R.id.btn_designer);
        ivDesigner.setOnClickListener(this);
        ivDesigner.setOnTouchListener(this);

        ivUser = (ImageView) findViewById(R.id.btn_user);
        ivUser.setOnClickListener(this);
        ivUser.setOnTouchListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        String version = sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER);
        // A missing VERSION counts as user, so the timer is kept. The null check covers the case
        // where no timer was ever set.
        if (!version.equals(Constants.VERSION_USER)) {
            if (App.getMyCountDownTimer() != null) {
                App.getMyCountDownTimer().cancel();
                App.setMyCountDownTimer(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this activity; SplashActivity is then brought up with
        // CLEAR_TOP and the EXIT extra set to true.
        super.onBackPressed();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constants.EXIT, true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_designer:
                startActivity(new Intent(this, DesignerLoginActivity.class));
                break;
            case R.id.btn_user:
                SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                String version = sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER);
                // The wipe runs only when switching from another version, so repeated user choices
                // keep the user's data.
                if (!version.equals(Constants.VERSION_USER)) {
                    sharedPreferences.edit().remove("code").remove(Constants.INFORMATION_ORDER).remove(Constants.EMAIL_CLIENT).remove(Constants.EMAIL_DESIGNER).apply();
                    App.getOrderBaseHelper().deleteAllOrder();
                }
                sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
                // The user version is written before UserLoginActivity starts.
                sharedPreferences.edit().putString(Constants.VERSION, Constants.VERSION_USER).apply();
                startActivity(new Intent(this, UserLoginActivity.class));
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press feedback scales to 0.9 with no alpha change. It returns false so the click
        // listener still receives the click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(0.9f);
                v.setScaleY(0.9f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                break;
        }
        return false;
    }
}
