/*
 * Logs a designer in with a promo code and, on success, switches the app's stored mode from user
 * to designer before opening the instructions screen. Pressing enter sends a GET with the device
 * serial, the app id and the encoded code, and the response's login_success field picks the path.
 * On success it saves the salon name, secret and salon id in the PREF preferences and clears
 * customer order data if the app was in user mode. It then issues a last-orders request, a second
 * last-orders request with the saved secret, and a location report. The report's completion
 * dismisses the dialog and opens DesignerHowToUseActivity. Rejected codes, empty replies and bad
 * JSON dismiss the dialog and show an alert.
 */
package kz.garmeren.spark.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.helpers.GPSTracker;
import kz.garmeren.spark.helpers.MyProgressDialog;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.ralberex.tools.http.Net;
import ua.com.ralberex.tools.interfaces.ConnectionListener;
import ua.com.ralberex.tools.models.ConnectInfo;

public class DesignerLoginActivity extends Activity {

    private EditText etPromo;
    private Button btnEnter;
    private ImageView sparkLogo;
    /**
     * Login URL prefix; the encoded promo code is appended on each click. Build.SERIAL, the device
     * serial, is read when the activity object is built.
     */
    private String url =           "https://catalog.example/request/?action=loginDesigner&serial="+Build.SERIAL+"&appid=" + Constants.APP_ID + "&promocode=";

    MyProgressDialog myProgressDialog;

    /**
     * Only calls the default behaviour, which finishes the activity; the logo's click handler uses
     * it as a back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_login);

        myProgressDialog = new MyProgressDialog(this);

        etPromo = (EditText)findViewById(R.id.et_promo);
        btnEnter = (Button)findViewById(R.id.btn_enter);
        sparkLogo= (ImageView) findViewById(R.id.iv_spark_logo);

        // Shrinks the logo to 95% while pressed and restores it on release or cancel. Returning
        // false leaves the event unconsumed, so the click listener below still fires.
        sparkLogo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setScaleX(0.95f);
                        v.setScaleY(0.95f);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        break;
                }
                return false;
            }
        });
        // Created once per screen and read in the location step; when it cannot get a location, 0
        // and 0 are sent.
        final GPSTracker gpsTracker =new GPSTracker(this);

        sparkLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Same press feedback as the logo.
        btnEnter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setScaleX(0.95f);
                        v.setScaleY(0.95f);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        break;
                }
                return false;
            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myProgressDialog.show();

                // The progress dialog shown above has to be dismissed on each outcome below. The
                // code is Uri.encode'd so characters such as '&' or '#' cannot change the query.
                Net net = new Net(DesignerLoginActivity.this,"GET",url+Uri.encode(etPromo.getText().toString()),false);
                try {
                    net.connect(new ConnectionListener() {
                        @Override
                        public void onStartConnection(String s) {

                        }

                        @Override
                        public void onFinishConnection(ConnectInfo connectInfo, HttpResponse httpResponse, String result) {

                            JSONObject jsonObject;
                            try {
                                // A null or empty reply is treated as a connection problem in the
                                // else branch further down.
                                if(result != null && result.length()>0) {
                                    jsonObject = new JSONObject(result);
                                    // getString returns the field as text, so login_success must
                                    // be the string or boolean true. Any other value, false
                                    // included, takes the rejected-code branch.
                                    if(jsonObject.getString("login_success").equals("true")){

                                        // This request is built before the new secret is stored
                                        // below, so it carries whatever secret an earlier login
                                        // saved, or "" when none is stored.
                                        String url = "https://catalog.example/request/?action=getLastOrders&serial="+Build.SERIAL+"&appid=" + Constants.APP_ID + "&secret="+getSharedPreferences(Constants.PREF,MODE_PRIVATE).getString(Constants.SEKRET,"");
                                        Net net = new Net(DesignerLoginActivity.this,"GET",url,false);
                                        // Its reply is used only to refresh the cached orders; the
                                        // login flow below does not depend on it.
                                        net.connect(new ConnectionListener() {
                                            @Override
                                            public void onStartConnection(String s) {

                                            }

                                            @Override
                                            public void onFinishConnection(ConnectInfo connectInfo, HttpResponse httpResponse, String result) {
                                                if (result != null && result.length() > 0) {
                                                    // Only a non-empty reply replaces the cached orders,
                                                    // so a failed request leaves the previous list in
                                                    // place.
                                                    getSharedPreferences(Constants.PREF,MODE_PRIVATE).edit().putString(Constants.LAST_ORDERS,result).apply();
                                                }
                                            }
                                        });

                                        final SharedPreferences sharedPreferences =getSharedPreferences(Constants.PREF,MODE_PRIVATE);

                                        // A missing salon, secret or salonid key throws
                                        // JSONException and goes to the catch at the end, and
                                        // values read before it may already be saved.
                                        sharedPreferences.edit().putString(Constants.SALON_NAME,jsonObject.getString("salon")).apply();

                                        // A missing VERSION counts as user mode. Switching from
                                        // user to designer drops the stored order code, the order
                                        // information, both e-mail addresses and every row in the
                                        // order database, so none of the customer's data remains.
                                        if(sharedPreferences.getString(Constants.VERSION,Constants.VERSION_USER).equals(Constants.VERSION_USER)) {
                                            sharedPreferences.edit().
                                                    remove("code").
                                                    remove(Constants.INFORMATION_ORDER).
                                                    remove(Constants.EMAIL_CLIENT).
                                                    remove(Constants.EMAIL_DESIGNER).
                                                    apply();
                                            App.getOrderBaseHelper().deleteAllOrder();
                                        }


                                        // Written after the check above so that the check sees the
                                        // previous mode. apply updates the in-memory preferences
                                        // at once, so the reads below see the new value.
                                        sharedPreferences.edit().putString(Constants.VERSION,Constants.VERSION_DESIGNER).apply();

                                        // The secret stored here is the one the second last-orders
                                        // request sends.
                                        sharedPreferences.edit()
                                                .putString(Constants.SEKRET, jsonObject.getString("secret"))
                                                .putString(Constants.SALON_ID,jsonObject.getString("salonid"))
                                                .apply();




                                        // Reads back the version set just above. Within the
                                        // success path, this chain is the only place that
                                        // dismisses the dialog and leaves the screen.
                                        if(!sharedPreferences.getString(Constants.VERSION,Constants.VERSION_USER).equals(Constants.VERSION_USER)) {
                                            // Reuses the local url from above, now carrying the
                                            // secret just saved.
                                            url = "https://catalog.example/request/?action=getLastOrders&serial=" + Build.SERIAL + "&appid=" + Constants.APP_ID + "&secret=" + sharedPreferences.getString(Constants.SEKRET, "");
                                            Net net1 = new Net(DesignerLoginActivity.this, "GET", url, false);
                                            // When this reply arrives, the cached orders are
                                            // refreshed again and the location report is sent.
                                            net1.connect(new ConnectionListener() {
                                                @Override
                                                public void onStartConnection(String s) {

                                                }

                                                @Override
                                                public void onFinishConnection(ConnectInfo connectInfo, HttpResponse httpResponse, String result) {

                                                    if (result != null && result.length() > 0) {
                                                        sharedPreferences.edit().putString(Constants.LAST_ORDERS, result).apply();
                                                    }
                                                    // Location falls back to 0 and 0 when the tracker
                                                    // reports none; the doubles go into the query as
                                                    // text, for example lat=0.0&lon=0.0.
                                                    double latitude = 0;
                                                    double longitude = 0;
                                                    if(gpsTracker.canGetLocation()){
                                                        latitude = gpsTracker.getLatitude();
                                                        longitude = gpsTracker.getLongitude();
                                                    }
                                                    // The current time in milliseconds since the epoch
                                                    // goes along with the coordinates.
                                                    Net net1 = new Net(DesignerLoginActivity.this,"GET","https://catalog.example/request/?action=postLocation&appid=" + Constants.APP_ID + "&serial="+Build.SERIAL+"&lat="+latitude+"&lon="+longitude+"&time="+System.currentTimeMillis(),false);
                                                    net1.connect(new ConnectionListener() {
                                                        @Override
                                                        public void onStartConnection(String s) {

                                                        }

                                                        @Override
                                                        public void onFinishConnection(ConnectInfo connectInfo, HttpResponse httpResponse, String result) {
                                                            // The location reply is not read, so a failed
                                                            // location report still completes the login.
                                                            myProgressDialog.dismiss();
                                                            startActivity(new Intent(DesignerLoginActivity.this,DesignerHowToUseActivity.class));
                                                        }
                                                    });

                                                }
                                            });
                                        }
                                    }else{
                                        // A rejected login is split by input. A non-empty code
                                        // gets "Enter a valid promo code", and an empty field gets
                                        // "Enter a promo code".
                                        if (etPromo.getText().length() > 0) {
                                            myProgressDialog.dismiss();
                                            AlertDialog alertDialog;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(DesignerLoginActivity.this);
                                            builder.setMessage("Введите верный промо-код");
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            alertDialog = builder.create();
                                            alertDialog.show();
                                        }else {
                                            myProgressDialog.dismiss();
                                            AlertDialog alertDialog;
                                            AlertDialog.Builder builder = new AlertDialog.Builder(DesignerLoginActivity.this);
                                            builder.setMessage("Введите промо-код");
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            alertDialog = builder.create();
                                            alertDialog.show();
                                        }
                                    }

                                }else{
                                    // No reply body, so an "Internet connection problems" alert is
                                    // shown.
                                    myProgressDialog.dismiss();
                                    AlertDialog alertDialog;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DesignerLoginActivity.this);
                                    builder.setMessage("Проблемы с интернет соединением.");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            } catch (JSONException e) {
                                // A response that is not JSON, or that lacks any key read above,
                                // is logged, and the user gets the connection message.
                                e.printStackTrace();
                                myProgressDialog.dismiss();
                                new AlertDialog.Builder(DesignerLoginActivity.this).setMessage("Проблемы с интернет соединением.").setPositiveButton("OK", null).show();
                            }

                        }
                    });
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from connect is reported the same way as a
                    // rejected code.
                    myProgressDialog.dismiss();
                    AlertDialog alertDialog;
                    AlertDialog.Builder builder = new AlertDialog.Builder(DesignerLoginActivity.this);
                    builder.setMessage("Введите верный промо-код");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
    }
}
