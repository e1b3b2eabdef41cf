/*
 * Shows the result of an order lookup that arrives as a JSON string extra, along with the order
 * number under the extra "et". When the result field is "1", it reports whether the order was
 * moved to a reservation (reserve_created "0" means it was not). It also arms the check button to
 * open OrderActivity with the same JSON and number. Otherwise it says the order was not found. The
 * home button and the action bar behave the same either way, and each touch restarts the shared
 * countdown if one is set.
 */
package kz.garmeren.spark.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.fragments.ActionBarFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrder extends FragmentActivity {

    private TextView tv1,tv2,tv3,tv4;
    private Button btnBackToHome,btnCheckOrder;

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
        setContentView(R.layout.activity_check_order);

        tv1 = (TextView)findViewById(R.id.tv1);
        tv2 = (TextView)findViewById(R.id.tv2);
        tv3 = (TextView)findViewById(R.id.tv3);
        tv4 = (TextView)findViewById(R.id.tv4);

        btnBackToHome = (Button)findViewById(R.id.btn2);
        btnCheckOrder = (Button)findViewById(R.id.btn1);

        JSONObject jsonObject=new JSONObject();
        // If parsing fails, the error is only logged and jsonObject stays empty, so the lookup
        // below reads it as a missing key.
        try {
            jsonObject = new JSONObject(getIntent().getStringExtra(Constants.ET_CHECK_ORDER));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            assert jsonObject != null;
            // getString throws JSONException when a key is absent, for example after a failed
            // parse. The catch below logs it, and the screen keeps whatever text was set before
            // the failing lookup; the check button then stays without a listener.
            if(jsonObject.getString("result").equals("1")){
                tv1.setText("Статус Вашего Заказа № "+ getIntent().getStringExtra("et"));
                if(jsonObject.getString("reserve_created").equals("0")){
                    tv2.setText("Ваш заказ не переведен в Бронь");
                }else {
                    tv2.setText("Ваш заказ переведен в Бронь");
                }
                btnCheckOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the raw response and the order number on unchanged, so
                        // OrderActivity receives the same data this screen parsed.
                        Intent intent = new Intent(CheckOrder.this, OrderActivity.class);
                        intent.putExtra("check",getIntent().getStringExtra(Constants.ET_CHECK_ORDER));
                        intent.putExtra("code",getIntent().getStringExtra("et"));
                        startActivity(intent);
                    }
                });
            }else {
                tv1.setText("Заказ с номером № " + getIntent().getStringExtra("et") + " не найден.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        btnBackToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CheckOrder.this,HomeActivity.class));
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_NO_BUTTONS))
                .commit();
    }
}
