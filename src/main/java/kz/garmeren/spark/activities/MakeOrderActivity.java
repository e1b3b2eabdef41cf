/*
 * Collects an order's contact emails, comment and cart items, shows them for confirmation, and on
 * OK sends them through MakeOrderTask to an endpoint chosen by the stored app version. onCreate
 * first builds the request URL from the version preference, then fills the fields and the order
 * JSON once from the intent, preferences and App.getOrderBaseHelper(). The OK handler turns those
 * fields into a key=value body, runs the task, and shows a result dialog. Only when that dialog's
 * OK is pressed is local order state cleared and HomeActivity opened.
 */
package kz.garmeren.spark.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.fragments.ActionBarFragment;
import kz.garmeren.spark.helpers.MyProgressDialog;
import kz.garmeren.spark.tasks.MakeOrderTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeOrderActivity extends FragmentActivity {

    /**
     * All six labels are found in onCreate; tvInfo2 gets text and a red colour only in the user
     * version, so in the designer version it keeps whatever the layout gives it.
     */
    private TextView tvInfo1, tvInfo3, tvEmailClient, tvEmailDesigner, tvPrim, tvInfo2;
    private Button btnBackToOrder, btnOK;

    /**
     * Endpoint prefix, finished in onCreate: the action name is appended first, then the secret
     * parameter (designer version only), then appid.
     */
    private String sendQuery = "https://api.example/request/?action=";


    /**
     * Snapshot of the intent and preference values taken once in onCreate and read later by the OK
     * click handler.
     */
    private String comment = "";
    private String emailCustomer = "";
    private String emailDesigner = "";
    private String serial = "";
    private String orderNumber = "";
    private String townId = "";

    /**
     * JSON array text of the cart, built in onCreate from the order helper's parallel id and count
     * lists.
     */
    private String order = "";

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
        setContentView(R.layout.activity_spark_it);

        final SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_NO_BUTTONS))
                .commit();

        tvInfo1 = (TextView) findViewById(R.id.tv1_two_button_fragment);
        tvInfo2 = (TextView) findViewById(R.id.tv2_two_button_fragment);
        tvEmailClient = (TextView) findViewById(R.id.tv3_two_button_fragment);
        tvEmailDesigner = (TextView) findViewById(R.id.tv4_two_button_fragment);
        tvPrim = (TextView) findViewById(R.id.tv5_two_button_fragment);
        tvInfo3 = (TextView) findViewById(R.id.tv6_two_button_fragment);
        btnBackToOrder = (Button) findViewById(R.id.btn_second_two_button_fragment);
        btnOK = (Button) findViewById(R.id.btn_first_two_button_fragment);
        // A missing preference falls back to the user version. A value matching neither case
        // appends no action, so the URL ends in "action=&appid=...".
        switch (sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER)) {
            case Constants.VERSION_USER:
                sendQuery = sendQuery + "saveOrder";
                tvInfo1.setText(R.string.user_order_make_tv1);
                tvInfo2.setText(R.string.user_order_make_tv2);
                tvInfo2.setTextColor(Color.RED);
                tvInfo3.setText(R.string.user_order_make_tv6);
                tvEmailClient.setText(getResources().getString(R.string.user_order_make_tv3) + " " + getIntent().getStringExtra(Constants.ET_EMAIL_CLIENT) + "\n");
                tvEmailDesigner.setText(getResources().getString(R.string.user_order_make_tv4) + " " + getIntent().getStringExtra(Constants.ET_EMAIL_DESIGNER) + "\n");
                tvPrim.setText(getResources().getString(R.string.user_order_make_tv5) + " " + getIntent().getStringExtra(Constants.ET_MULTILINE) + "\n");
                break;

            case Constants.VERSION_DESIGNER:

                sendQuery = sendQuery + "sendOrder";
                sendQuery = sendQuery + "&secret=" + sharedPreferences.getString(Constants.SEKRET, "");
                tvInfo1.setText(R.string.designer_order_make_tv1);
                tvInfo3.setText(R.string.designer_order_make_tv5);
                tvEmailClient.setText(getResources().getString(R.string.designer_order_make_tv2) + " " + getIntent().getStringExtra(Constants.ET_EMAIL_CLIENT) + "\n");
                tvEmailDesigner.setText(getResources().getString(R.string.designer_order_make_tv3) + " " + getIntent().getStringExtra(Constants.ET_EMAIL_DESIGNER) + "\n");
                tvPrim.setText(getResources().getString(R.string.designer_order_make_tv4) + " " + getIntent().getStringExtra(Constants.ET_MULTILINE) + "\n");

                break;
        }
        // appid always goes last; for the user version the URL becomes
        // "...?action=saveOrder&appid=" followed by Constants.APP_ID.
        sendQuery = sendQuery + "&appid=" + Constants.APP_ID;

        comment = getIntent().getStringExtra(Constants.ET_MULTILINE);
        emailCustomer = getIntent().getStringExtra(Constants.ET_EMAIL_CLIENT);
        emailDesigner = getIntent().getStringExtra(Constants.ET_EMAIL_DESIGNER);
        serial = Build.SERIAL;
        orderNumber = sharedPreferences.getString("code", "");
        // townId may be null when the extra is absent; the click handler checks for that before
        // adding it.
        townId = getIntent().getStringExtra("townid");
        ArrayList<Integer> itemsInOrder = App.getOrderBaseHelper().getItemsId();
        ArrayList<Integer> itemsCounts = App.getOrderBaseHelper().getCounts();
        order = "[";
        // Pairs ids and counts by index, so the counts list must be at least as long as the ids
        // list. For ids [5, 7] and counts [2, 1] the result is
        // [{"id":5,"count":2},{"id":7,"count":1}]. The comma goes in only while i+1 < size, so
        // there is none after the last item, and an empty cart gives "[]".
        for (int i = 0 ; i < itemsInOrder.size(); i++){
            order = order + "{\"id\":" + String.valueOf(itemsInOrder.get(i)) + ",\"count\":" + String.valueOf(itemsCounts.get(i)) + "}";
            if(i+1 < itemsInOrder.size()){
                order = order + ",";
            }
        }
        order = order + "]";

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This progress dialog stays up through the request and is dismissed only from the
                // OK button of whichever result dialog follows.
                final MyProgressDialog myProgressDialog = new MyProgressDialog(MakeOrderActivity.this);
                myProgressDialog.show();

                // Values are joined as key=value pairs separated by "&". The typed texts are
                // Uri.encode'd so characters such as '&', '=' or '#' cannot split the body.
                String query = "comment=" + Uri.encode(comment) +
                        "&email_customer=" + Uri.encode(emailCustomer) +
                        "&email_designer=" + Uri.encode(emailDesigner) +
                        "&serial=" + serial;

                // An empty "code" preference means no order number is stored, so the parameter is
                // left out entirely rather than sent empty.
                if (!orderNumber.equals(""))
                    query = query + "&ordernumber=" + orderNumber;

                if (townId != null && townId.length() > 0)
                    query = query + "&townid=" + townId;

                query = query + "&order=" + order;


                // The body goes to the task separately from the URL built in onCreate; the
                // listener receives a success flag and the raw response text.
                final MakeOrderTask task = new MakeOrderTask(MakeOrderActivity.this, query, sendQuery);
                task.execute();
                task.setListener(new MakeOrderTask.Listener() {
                    @Override
                    public void onSuccess(boolean result, final String response) {
                        if (result) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(MakeOrderActivity.this);
                            TextView tv = null;
                            // Unlike the exact-match switch in onCreate, this check ignores case
                            // when choosing between the user and designer message.
                            if (sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER).toLowerCase().equals(Constants.VERSION_USER.toLowerCase())) {
                                tv = (TextView) getLayoutInflater().inflate(R.layout.alert_message, null, false);
                                tv.setText("Ваш заказ был успешно сохранен. \n На указанные email-адреса было отправлено \n подтверждение с номером Заказа.");
                                tv.setTextColor(Color.BLACK);
                                alert.setView(tv);
                            } else {
                                tv = (TextView) getLayoutInflater().inflate(R.layout.alert_message, null, false);
                                tv.setText("Ваш заказ был успешно отправлен. \n На указанные email-адреса было отправлено \n подтверждение с номером Заказа.");
                                tv.setTextColor(Color.BLACK);
                                alert.setView(tv);
                            }
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress dialog is dismissed only here. Local order
                                    // state is then cleared: the cart table and the stored emails,
                                    // order code and order information.
                                    myProgressDialog.dismiss();
                                    App.getOrderBaseHelper().deleteAllOrder();
                                    sharedPreferences.edit().remove(Constants.EMAIL_CLIENT).remove(Constants.EMAIL_DESIGNER).remove("code").remove(Constants.INFORMATION_ORDER).apply();
                                    if (sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER).toLowerCase().equals(Constants.VERSION_USER.toLowerCase())) {
                                        // Only the user version reads "ordernumber" from the
                                        // response JSON and keeps it as the promo code. A parse
                                        // failure is only printed, and navigation to HomeActivity
                                        // still happens.
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            sharedPreferences.edit().putString(Constants.PROMO_USER_CODE, object.getString("ordernumber")).apply();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // CLEAR_TOP removes any activities above an existing
                                    // HomeActivity, so back cannot return to this finished order;
                                    // the shareApp extra is passed along to HomeActivity.
                                    Intent intent = new Intent(MakeOrderActivity.this, HomeActivity.class);
                                    intent.putExtra("shareApp", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });

                            AlertDialog dialog = alert.create();
                            dialog.show();
                        } else {
                            // On failure nothing stored is cleared, so the same order can be sent
                            // again with OK.
                            AlertDialog.Builder alert = new AlertDialog.Builder(MakeOrderActivity.this);
                            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.alert_message, null, false);
                            tv.setText("Проблемы с интернет соединением.");
                            tv.setTextColor(Color.BLACK);
                            alert.setView(tv);
                            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    myProgressDialog.dismiss();
                                }
                            });
                            alert.create().show();
                        }
                    }
                });
            }
        });

        // Returns to the previous screen exactly as the system back key would.
        btnBackToOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void sendGet() throws Exception {

        String url = "https://api.example/request/?action=saveOrder&appid=" + Constants.APP_ID + "&comment=test&order=[{\"id\":12835,\"count\":1}]";

        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        con.setRequestMethod("GET");

        //add request header
        con.setRequestProperty("User-Agent", "android");

        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        //print result
        System.out.println(response.toString());
        Toast.makeText(MakeOrderActivity.this, response.toString(), Toast.LENGTH_LONG).show();

    }

}
