/*
 * Builds the top bar shown on screens. It shows the stored version and salon name, hides two
 * labels for the user version, and sets up its buttons according to a variant number passed
 * through newInstance. The variant number and an optional order code are read back in onCreate,
 * and onCreateView uses them to decide which buttons show and which activity each one opens. The
 * order badge and code views are held in static fields that onCreateView and onResume rebind. This
 * lets updateCount refresh the badge from anywhere with the total of quantities in the order
 * store.
 */
package kz.garmeren.spark.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.activities.HomeActivity;
import kz.garmeren.spark.activities.LoginActivity;
import kz.garmeren.spark.activities.OrderActivity;
import kz.garmeren.spark.constants.Constants;

public class ActionBarFragment extends Fragment {

    /**
     * Static, so these fields hold the views of the most recently created or resumed instance;
     * updateCount and getTvCode reach them from anywhere. Until the first onCreateView runs,
     * tvCount is null and updateCount throws.
     */
    private static TextView tvCount;
    private static TextView tvCode;
    /**
     * Empty when no code was passed, never null after onCreate.
     */
    private String code;
    private Button btn1SparkActionBar;
    private Button btn2SparkActionBar;
    /**
     * One of the SPARK_ACTION_BAR_* variants chosen in newInstance.
     */
    private int actionBarVersion;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;

    /**
     * Without a code, the code label is left as the layout defines it.
     */
    public static Fragment newInstance(int actionBarVersion) {
        ActionBarFragment actionBarFragment = new ActionBarFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.SPARK_ACTION_BAR_VERSION, actionBarVersion);
        actionBarFragment.setArguments(bundle);
        return actionBarFragment;
    }

    /**
     * The code is displayed only by the one-silver-button variant.
     */
    public static Fragment newInstance(String code, int actionBarVersion) {
        ActionBarFragment actionBarFragment = new ActionBarFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.SPARK_ACTION_BAR_VERSION, actionBarVersion);
        bundle.putString("code", code);
        actionBarFragment.setArguments(bundle);
        return actionBarFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments bundle that newInstance sets. A fragment built another way has
        // null arguments here.
        actionBarVersion = getArguments().getInt(Constants.SPARK_ACTION_BAR_VERSION);
        // Defaulting to "" lets the equals check in onCreateView work without a null check.
        code = getArguments().getString("code", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_action_bar, container, false);
        btn1SparkActionBar = (Button) view.findViewById(R.id.btn1_spark_action_bar);
        btn2SparkActionBar = (Button) view.findViewById(R.id.btn2_spark_action_bar);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Constants.PREF, Context.MODE_PRIVATE);
        tv1 = (TextView) view.findViewById(R.id.tv_action_bar1);
        tv2 = (TextView) view.findViewById(R.id.tv_action_bar2);
        tv3 = (TextView) view.findViewById(R.id.tv_action_bar3);
        tv4 = (TextView) view.findViewById(R.id.tv_action_bar4);
        tvCode = (TextView) view.findViewById(R.id.tv_code_order);
        tvCount = (TextView) view.findViewById(R.id.tv_order_count);
        // Must follow the tvCount assignment above, since updateCount writes into that static
        // view.
        updateCount();
        // In the user version, tv2 is still filled with the salon name below but stays hidden.
        if (sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER).equals(Constants.VERSION_USER)){
            tv1.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.INVISIBLE);
        } else {
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
        }

        // A variant that matches no case leaves the buttons and tv2/tv4 as the layout defines
        // them.
        switch (actionBarVersion) {
            case Constants.SPARK_ACTION_BAR_NO_BUTTONS:
                tv4.setText(sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER));
                tv2.setText(sharedPreferences.getString(Constants.SALON_NAME, ""));
                btn1SparkActionBar.setEnabled(false);
                btn2SparkActionBar.setEnabled(false);
                btn1SparkActionBar.setVisibility(View.INVISIBLE);
                btn2SparkActionBar.setVisibility(View.INVISIBLE);
                break;
            // Shows a single enabled button that returns to HomeActivity, plus the order code when
            // one was given.
            case Constants.SPARK_ACTION_BAR_ONE_SILVER_BUTTON:

                tv4.setText(sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER));
                tv2.setText(sharedPreferences.getString(Constants.SALON_NAME, ""));
                btn1SparkActionBar.setEnabled(false);
                btn2SparkActionBar.setEnabled(true);
                btn1SparkActionBar.setVisibility(View.INVISIBLE);
                btn2SparkActionBar.setVisibility(View.VISIBLE);
                if (!code.equals("")){
                    tvCode.setText(code);
                    tvCode.setVisibility(View.VISIBLE);
                }
                btn2SparkActionBar.setBackgroundResource(R.drawable.bg_btn_main);
                btn2SparkActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(view.getContext(), HomeActivity.class);
                        // With CLEAR_TOP, an existing HomeActivity in the task is brought forward
                        // and the screens above it are finished, instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                break;
            // A home button plus an order button. The order intent has no CLEAR_TOP, so each press
            // starts a new OrderActivity on top.
            case Constants.SPARK_ACTION_BAR_TWO_BUTTONS_CATEGORY:

                tv4.setText(sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER));
                tv2.setText(sharedPreferences.getString(Constants.SALON_NAME, ""));
                btn1SparkActionBar.setEnabled(true);
                btn2SparkActionBar.setEnabled(true);
                btn1SparkActionBar.setVisibility(View.VISIBLE);
                btn2SparkActionBar.setVisibility(View.VISIBLE);
                btn1SparkActionBar.setBackgroundResource(R.drawable.bg_btn_main);
                btn2SparkActionBar.setBackgroundResource(R.drawable.bg_btn_order);
                btn1SparkActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(view.getContext(), HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                btn2SparkActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(view.getContext(), OrderActivity.class));
                    }
                });
                break;
            // A back button to LoginActivity and an order button. Both clear the activities above
            // their target when it is already in the task.
            case Constants.SPARK_ACTION_BAR_TWO_BUTTONS_HOME:

                tv4.setText(sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER));
                tv2.setText(sharedPreferences.getString(Constants.SALON_NAME, ""));
                btn1SparkActionBar.setEnabled(true);
                btn2SparkActionBar.setEnabled(true);
                btn1SparkActionBar.setVisibility(View.VISIBLE);
                btn2SparkActionBar.setVisibility(View.VISIBLE);
                btn1SparkActionBar.setBackgroundResource(R.drawable.bg_btn_back);
                btn2SparkActionBar.setBackgroundResource(R.drawable.bg_btn_order);
                btn1SparkActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(view.getContext(), LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                btn2SparkActionBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(view.getContext(), OrderActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                break;
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar of the screen in front takes the static views back, so the badge shown is the
        // one updateCount writes, and no closed screen's views stay held here.
        tvCode = (TextView) getView().findViewById(R.id.tv_code_order);
        tvCount = (TextView) getView().findViewById(R.id.tv_order_count);
        updateCount();
    }

    /**
     * Returns the code view of the instance most recently created or resumed.
     */
    public static TextView getTvCode() {
        return tvCode;
    }

    /**
     * Lets other code replace the static code view that getTvCode hands out.
     */
    public static void setTvCode(TextView tvCode) {
        ActionBarFragment.tvCode = tvCode;
    }

    /**
     * Adds the first getCount entries of getCounts. For example, a count of 2 with counts [3, 1]
     * shows 4. The badge is hidden when the count is 0.
     */
    public static void updateCount(){
        if (App.getOrderBaseHelper().getCount() > 0){
            tvCount.setVisibility(View.VISIBLE);
            int countOrders = App.getOrderBaseHelper().getCount();
            ArrayList<Integer> counts = App.getOrderBaseHelper().getCounts();
            int count = 0;
            for (int i = 0; i < countOrders; i++) {
                count += counts.get(i);
            }
            tvCount.setText(String.valueOf(count));
        } else {
            tvCount.setVisibility(View.INVISIBLE);

        }
    }
}
