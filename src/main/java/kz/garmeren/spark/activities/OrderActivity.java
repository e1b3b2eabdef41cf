/*
 * Shows the current order in a grid, with the client and designer emails, a comment and a town,
 * and lets the user send it to MakeOrderActivity, clear it or exit. onCreate starts one AsyncTask.
 * Its onPreExecute binds the views. Its doInBackground reads preferences and the optional "check"
 * extra, a JSON saved order, and builds an OrderAdapter from it. Its onPostExecute fills the
 * fields and wires the buttons according to the VERSION preference. When check is set, the screen
 * only views that saved order, which "change order" can copy into the local order base. The static
 * updateSumOrder recomputes the totals from either check or the order base, writing into static
 * views that onPreExecute and onResume assign.
 */
package kz.garmeren.spark.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.adapters.LastOrdersAdapter;
import kz.garmeren.spark.adapters.OrderAdapter;
import kz.garmeren.spark.adapters.TownAdapter;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.fragments.ActionBarFragment;
import kz.garmeren.spark.helpers.MyProgressDialog;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.ralberex.tools.http.Net;
import ua.com.ralberex.tools.interfaces.ConnectionListener;
import ua.com.ralberex.tools.models.ConnectInfo;

public class OrderActivity extends FragmentActivity{

    private EditText etEmailClient;
    private EditText etEmailDesigner;
    private Button exit;
    private Button sparkIt;
    private Button btnDelAll;
    private Button changeOrder;
    private GridView gridView;
    private OrderAdapter orderAdapter;
    private  SharedPreferences sharedPreferences;
    /**
     * This is static, so the static updateSumOrder can read it. Every instance's background task
     * overwrites it with its own intent's extra, so it holds the value of the most recently
     * created instance, until a viewed saved order that set it is destroyed. onDestroy reads that
     * shared value too.
     */
    private static String check;
    private EditText etMultiline;
    /**
     * These views are static only so that updateSumOrder can reach them. They point at the views
     * of the last instance whose onPreExecute or onResume ran.
     */
    private static TextView tvSummorder;
    /**
     * Its displayed text doubles as the selected town name: the send button compares it with the
     * placeholder, and the town id is looked up from it.
     */
    private TextView tvTown;
    private static TextView tvGroupOrder2;
    private static TextView tvCodeOrder;
    private TextView tvOrderList;
    private ListView lvLastOrders;
    private TextView tvGroupOrderText;
    private TextView tvGroupOrderText2;
    /**
     * Set only when the stored "code" preference is empty, to the intent's "code" extra; otherwise
     * it stays null, and "change order" passes that value on to the next instance.
     */
    private String code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        // The work is split across threads: view lookups in onPreExecute on the UI thread,
        // preference reads and JSON parsing in doInBackground, and all view filling and listener
        // wiring in onPostExecute back on the UI thread.
        AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {

            LinearLayout llOrder;
            MyProgressDialog progressDialog;

            {
                // The instance initializer runs when the task is constructed in onCreate, so the
                // dialog exists before onPreExecute shows it and onPostExecute dismisses it.
                progressDialog=new MyProgressDialog(OrderActivity.this);
            }

            @Override
            protected void onPreExecute() {
                progressDialog.show();
                llOrder=(LinearLayout)findViewById(R.id.ll_order);
                // The whole order layout stays hidden until onPostExecute has filled and wired
                // everything; the last line of onPostExecute makes it visible again.
                llOrder.setVisibility(View.INVISIBLE);
                gridView=(GridView)findViewById(R.id.gv_order);
                etMultiline=(EditText)findViewById(R.id.et_multiline);
                etEmailClient=(EditText)findViewById(R.id.et_for_user);
                etEmailDesigner=(EditText)findViewById(R.id.et_for_designer);
                changeOrder=(Button)findViewById(R.id.btn_change_order);
                sparkIt=(Button)findViewById(R.id.btn_spark_it);
                tvGroupOrderText=(TextView)findViewById(R.id.tv_group_order_text);
                tvGroupOrderText2=(TextView)findViewById(R.id.tv_group_order_text_2);
                tvGroupOrder2=(TextView)findViewById(R.id.tv_group_order);
                tvCodeOrder=(TextView)findViewById(R.id.tv_code_2_order);
                tvOrderList=(TextView)findViewById(R.id.tv_order_list);
                lvLastOrders=(ListView)findViewById(R.id.lv_last_orders);
                tvSummorder=(TextView)findViewById(R.id.tv_summ_order);
                btnDelAll=(Button)findViewById(R.id.bt_del_order_all);
                exit=(Button)findViewById(R.id.btn_exit);
                tvTown=(TextView)findViewById(R.id.tv_town);
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Assigned here and read only in onPostExecute and the listeners it sets, all of
                // which run after this method returns.
                sharedPreferences = getSharedPreferences(Constants.PREF,MODE_PRIVATE);

                // Every new instance overwrites the shared value, with null when the intent
                // carries no "check" extra, so an editing screen resets totals to the local order
                // base.
                check = getIntent().getStringExtra("check");
                // The intent's code is stored only when no code is saved yet. Before opening a
                // saved order, the last-orders click writes "" under "code", so that new instance
                // stores the clicked order id here.
                if(sharedPreferences.getString("code","").equals("")){
                    code = getIntent().getStringExtra("code");
                    sharedPreferences.edit().putString("code",code).apply();
                }

                // Parses the saved order into two parallel lists, where index i of each describes
                // the same row; for example [{"itemid":"12","count":"3"}] gives [12] and [3]. A
                // JSONException stops the loop and keeps the rows read so far.
                if(check != null){
                    ArrayList<Integer> itemIDList = new ArrayList<>();
                    ArrayList<Integer> countList = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(check);
                        JSONArray jsonArray = jsonObject.getJSONArray("order");
                        for (int i =0;i<jsonArray.length();i++){
                            itemIDList.add(Integer.valueOf(jsonArray.getJSONObject(i).getString("itemid")));
                            countList.add(Integer.valueOf(jsonArray.getJSONObject(i).getString("count")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    orderAdapter = new OrderAdapter(OrderActivity.this,itemIDList,countList);
                }else {
                    orderAdapter = new OrderAdapter(OrderActivity.this);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Stored emails, comment and town are restored into the fields; "Мой город" is the
                // default town text that the user-version send button treats as no town chosen.
                gridView.setAdapter(orderAdapter);
                etEmailClient.setText(sharedPreferences.getString(Constants.EMAIL_CLIENT,""));
                etEmailDesigner.setText(sharedPreferences.getString(Constants.EMAIL_DESIGNER,""));
                etMultiline.setText(sharedPreferences.getString(Constants.INFORMATION_ORDER,""));
                tvTown.setText(sharedPreferences.getString("townName","Мой город"));

                // A viewed saved order cannot be cleared from here, so the delete button is hidden
                // and disabled.
                if(check != null){
                    btnDelAll.setVisibility(View.INVISIBLE);
                    btnDelAll.setEnabled(false);
                }

                // Asks for confirmation first; only the positive button clears anything.
                btnDelAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertBuider = new AlertDialog.Builder(OrderActivity.this);
                        TextView textView = (TextView)getLayoutInflater().inflate(R.layout.alert_message,null,false);
                        textView.setText("Вы уверены, что хотите удалить заказ?");
                        textView.setTextColor(Color.BLACK);
                        alertBuider.setView(textView);
                        alertBuider.setCancelable(false);
                        alertBuider.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Clears the local order base, then refreshes the grid and the
                                // action bar count, drops the stored code, emails and comment, and
                                // recomputes the totals from the now empty base.
                                App.getOrderBaseHelper().deleteAllOrder();
                                orderAdapter.notifyDataSetChanged();
                                ActionBarFragment.updateCount();
                                sharedPreferences.edit()
                                        .remove("code")
                                        .remove(Constants.EMAIL_CLIENT)
                                        .remove(Constants.EMAIL_DESIGNER)
                                        .remove(Constants.INFORMATION_ORDER).apply();
                                updateSumOrder();
                            }
                        });

                        alertBuider.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alert = alertBuider.create();
                        alert.show();
                    }
                });

                // Hidden by default; only the saved-order branch further down shows and enables
                // it.
                changeOrder.setVisibility(View.INVISIBLE);
                changeOrder.setEnabled(false);

                // The VERSION preference selects the layout and behaviour. A missing value falls
                // back to the user version.
                switch (sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER)) {
                    case Constants.VERSION_USER:
                        // The user version shows the town picker and hides every designer-only
                        // view and the last-orders list.
                        tvTown.setEnabled(true);
                        tvTown.setVisibility(View.VISIBLE);
                        tvGroupOrder2.setVisibility(View.INVISIBLE);
                        tvCodeOrder.setVisibility(View.INVISIBLE);
                        tvGroupOrderText.setVisibility(View.INVISIBLE);
                        tvGroupOrderText2.setVisibility(View.INVISIBLE);
                        tvOrderList.setVisibility(View.INVISIBLE);
                        lvLastOrders.setVisibility(View.INVISIBLE);
                        lvLastOrders.setEnabled(false);
                        sparkIt.setBackgroundResource(R.drawable.bg_btn_save_order);
                        sparkIt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks run in order: the local base must have items, then a town
                                // must be picked, then the client email must be non-empty. The
                                // designer email is optional here and is passed even when empty.
                                if (App.getOrderBaseHelper().getCount() > 0) {
                                    // Compared case-insensitively with the placeholder, so only a
                                    // town picked from the popup or restored from "townName"
                                    // passes.
                                    if (tvTown.getText().toString().toLowerCase().equals("Мой город".toLowerCase())){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                                        builder.setMessage("Пожалуйста, выберите Ваш город");
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }else{
                                        if (etEmailClient.getText().length() > 0) {
                                            Intent intent = new Intent(OrderActivity.this, MakeOrderActivity.class);
                                            intent.putExtra(Constants.ET_EMAIL_CLIENT, etEmailClient.getText().toString());
                                            intent.putExtra(Constants.ET_EMAIL_DESIGNER, etEmailDesigner.getText().toString());
                                            intent.putExtra(Constants.ET_MULTILINE, etMultiline.getText().toString());
                                            // The town id is resolved from the displayed name
                                            // through the dynamic database and sent with the
                                            // order.
                                            intent.putExtra("townid",App.getDynamicDataBase().getTownId(tvTown.getText().toString()));
                                            startActivity(intent);
                                        }else{
                                            AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                                            builder.setMessage("Пожалуйста, введите Ваш email");
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            builder.create().show();

                                        }
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                                    builder.setMessage("В Заказе нет товаров");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });

                        tvTown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Builds the town popup each time the label is tapped. It is 1.7
                                // times the label width, its height comes from a dimension
                                // resource, and the last argument makes it focusable.
                                View view = getLayoutInflater().inflate(R.layout.popup_towns, null, false);

                                final PopupWindow popupWindow = new PopupWindow(view, (int) (1.7*tvTown.getWidth()),
                                        getResources().getDimensionPixelSize(R.dimen.popup_town_height), true);


                                ListView listView = (ListView) view.findViewById(R.id.lv_town);
                                TownAdapter adapter = new TownAdapter(OrderActivity.this);
                                listView.setAdapter(adapter);

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        TextView textView = (TextView) view;
                                        tvTown.setText(textView.getText().toString());
                                        // The chosen name is also stored under "townName", so the
                                        // next OrderActivity restores it when it fills the fields.
                                        sharedPreferences.edit().putString("townName",textView.getText().toString()).apply();
                                        popupWindow.dismiss();
                                    }
                                });

                                Button imageButton = (Button) view.findViewById(R.id.close);

                                imageButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                    }
                                });

                                // Shifts the popup left by 1.6 label widths and up by one label
                                // height, so it covers the label instead of hanging below it. For
                                // a 100 px label, the popup is 170 px wide and offset by -160 px
                                // horizontally.
                                popupWindow.showAsDropDown(tvTown,(int)(-tvTown.getWidth()*1.6),-tvTown.getHeight());
                            }
                        });


                        break;
                    // The designer version hides the town picker and shows the group and code
                    // texts and the list of last orders.
                    case Constants.VERSION_DESIGNER:
                        tvTown.setEnabled(false);
                        tvTown.setVisibility(View.INVISIBLE);
                        tvGroupOrder2.setVisibility(View.VISIBLE);
                        tvCodeOrder.setVisibility(View.VISIBLE);
                        tvGroupOrderText.setVisibility(View.VISIBLE);
                        tvGroupOrderText2.setVisibility(View.VISIBLE);
                        tvOrderList.setVisibility(View.VISIBLE);
                        lvLastOrders.setVisibility(View.VISIBLE);
                        lvLastOrders.setEnabled(true);

                        // Requests the last orders for this device serial and app id, with the
                        // stored SEKRET preference as the secret parameter.
                        String urlFor = "https://ecatalog.example/request/?action=getLastOrders&serial=" + Build.SERIAL + "&appid=" + Constants.APP_ID + "&secret="+sharedPreferences.getString(Constants.SEKRET,"");
                        Net netFor = new Net(OrderActivity.this, "GET", urlFor, false);
                        netFor.connect(new ConnectionListener() {
                            @Override
                            public void onStartConnection(String s) {

                            }

                            @Override
                            public void onFinishConnection(ConnectInfo connectInfo, HttpResponse httpResponse, String s) {
                                if (s != null && s.length()>0) {
                                    // The raw response is cached under LAST_ORDERS, and a new
                                    // adapter is set so the list shows the fresh data.
                                    sharedPreferences.edit().putString(Constants.LAST_ORDERS, s).apply();
                                    lvLastOrders.setAdapter(new LastOrdersAdapter(OrderActivity.this));
                                }
                            }
                        });
                        // Set immediately from whatever LAST_ORDERS already held, so cached orders
                        // show until the request above finishes.
                        lvLastOrders.setAdapter(new LastOrdersAdapter(OrderActivity.this));
                        lvLastOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Each row is a TextView whose text is used as the order id in the
                                // getOrder request.
                                TextView textView = (TextView)view;
                                final String code = textView.getText().toString();

                                final MyProgressDialog progressDialog = new MyProgressDialog(OrderActivity.this);
                                progressDialog.show();

                                Net net = new Net(OrderActivity.this, "GET", "https://ecatalog.example/request/?action=getOrder&serial=" + Build.SERIAL + "&appid=" + Constants.APP_ID + "&id="+code,false);
                                net.connect(new ConnectionListener() {
                                    @Override
                                    public void onStartConnection(String s) {

                                    }

                                    @Override
                                    public void onFinishConnection(ConnectInfo connectInfo, HttpResponse httpResponse, String s) {
                                        if(s != null && s.length() > 0){

                                            // A non-empty response opens a new OrderActivity in
                                            // viewing mode, with the response as "check" and the
                                            // id as "code".
                                            Intent i = new Intent(OrderActivity.this,OrderActivity.class);
                                            i.putExtra("check",s);
                                            i.putExtra("code",code);

                                            progressDialog.dismiss();
                                            // Emptying "code" lets the new instance store the
                                            // clicked id in its doInBackground.
                                            sharedPreferences.edit().putString("code","").apply();
                                            startActivity(i);
                                        }else{
                                            // A null or empty response is reported as a connection
                                            // problem, and no screen is opened.
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                                            builder.setMessage("Проблемы с интернет соединением.");
                                            progressDialog.dismiss();
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                });
                            }
                        });
                        sparkIt.setBackgroundResource(R.drawable.bg_btn_saprk_it);
                        sparkIt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The designer version needs items in the local base and both
                                // emails. Each failing case gets its own message, and no town id
                                // is sent.
                                if (App.getOrderBaseHelper().getCount() > 0) {
                                    if (etEmailDesigner.getText().length() > 0 && etEmailClient.getText().length() > 0) {
                                        Intent intent = new Intent(OrderActivity.this, MakeOrderActivity.class);
                                        intent.putExtra(Constants.ET_EMAIL_CLIENT, etEmailClient.getText().toString());
                                        intent.putExtra(Constants.ET_EMAIL_DESIGNER, etEmailDesigner.getText().toString());
                                        intent.putExtra(Constants.ET_MULTILINE, etMultiline.getText().toString());
                                        startActivity(intent);
                                    }else if(etEmailClient.getText().length() > 0 && etEmailDesigner.getText().length() == 0){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                                        builder.setMessage("Пожалуйста, введите Ваш email");
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }else if(etEmailDesigner.getText().length() > 0 && etEmailClient.getText().length() == 0){
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                                        builder.setMessage("Внимание! Пожалуйста, введите email Клиента.");
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                                        builder.setMessage("Внимание! Пожалуйста, введите Ваш email и email Клиента.");
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                                    builder.setMessage("В Заказе нет товаров");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });
                        break;
                }

                // Viewing mode runs after the version switch and overrides parts of it: the town
                // becomes read-only, the send button is hidden, the text fields are disabled and
                // "change order" appears. The last-orders list is made visible even in the user
                // version.
                if(check!=null){
                    tvTown.setEnabled(false);
                    try {
                        JSONObject jsonObject = new JSONObject(check);
                        // getString throws when "townid" is missing, which skips to the catch and
                        // leaves the stored town name shown. The literal text "null" is treated as
                        // no town, like an empty value.
                        String townid = jsonObject.getString("townid");
                        if(townid != null && townid.length() > 0 && !townid.toLowerCase().equals("null".toLowerCase())){
                            String townname = App.getDynamicDataBase().getTownName(Integer.parseInt(townid));
                            tvTown.setText(townname);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    tvGroupOrderText.setVisibility(View.INVISIBLE);
                    tvGroupOrderText2.setVisibility(View.INVISIBLE);
                    lvLastOrders.setVisibility(View.VISIBLE);
                    lvLastOrders.setEnabled(true);
                    changeOrder.setVisibility(View.VISIBLE);
                    changeOrder.setEnabled(true);
                    sparkIt.setEnabled(false);
                    sparkIt.setVisibility(View.INVISIBLE);
                    etMultiline.setEnabled(false);
                    etEmailClient.setEnabled(false);
                    etEmailDesigner.setEnabled(false);

                    try {
                        // A second parse fills the three fields from the saved order and copies
                        // them into preferences, so the editing screen opened by "change order"
                        // restores them. A missing key throws, which skips the remaining fields
                        // and the preference write.
                        JSONObject jsonObject = new JSONObject(check);
                        etMultiline.setText(jsonObject.getString("comment"));
                        etEmailClient.setText(jsonObject.getString("email_client"));
                        etEmailDesigner.setText(jsonObject.getString("email_designer"));
                        sharedPreferences
                                .edit()
                                .putString(Constants.EMAIL_CLIENT,etEmailClient.getText().toString())
                                .putString(Constants.EMAIL_DESIGNER,etEmailDesigner.getText().toString())
                                .putString(Constants.INFORMATION_ORDER,etMultiline.getText().toString()).apply();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    changeOrder.setOnClickListener(new View.OnClickListener() {
                        // Kept on the listener, but it is re-read from check on every click before
                        // it is tested.
                        String reserve = null;
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject jsonObject = new JSONObject(check);
                                reserve =jsonObject.getString("reserve_created");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The value "1" means the order has already become a reservation and
                            // cannot be changed from here. A missing flag counts as not reserved.
                            if ("1".equals(reserve)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                                builder.setMessage("Ваш Заказ уже переведен в Бронь. \n " +
                                        "Пожалуйста, свяжитесь с Вашим Дизайнером/Мастером чтобы внести изменения");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                builder.create().show();
                            } else {
                                // reload the saved order into the local order base and reopen it for editing
                                AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                                    MyProgressDialog myProgressDialog;

                                    {
                                        myProgressDialog = new MyProgressDialog(OrderActivity.this);
                                    }

                                    @Override
                                    protected void onPreExecute() {
                                        myProgressDialog.show();
                                        super.onPreExecute();
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            // The local base is emptied first, so after the loop
                                            // it holds exactly the saved order's rows rather than
                                            // a merge. A JSONException partway through leaves only
                                            // the rows added before it.
                                            App.getOrderBaseHelper().deleteAllOrder();
                                            JSONObject jsonObject = new JSONObject(check);
                                            JSONArray jsonArray = jsonObject.getJSONArray("order");
                                            for (int i =0; i<jsonArray.length();i++){

                                                App.getOrderBaseHelper().sendToOrder(
                                                        Integer.parseInt(jsonArray.getJSONObject(i).getString("itemid"))
                                                        ,Integer.parseInt(jsonArray.getJSONObject(i).getString("count")));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        // Stores the viewed order's town so the editing instance
                                        // shows it when it restores "townName".
                                        sharedPreferences.edit().putString("townName",tvTown.getText().toString()).apply();
                                        // The new intent has no "check" extra, so the new instance
                                        // opens in editing mode over the refilled local base.
                                        // CLEAR_TOP finishes the activities stacked above an
                                        // existing OrderActivity in the task.
                                        Intent intent = new Intent(OrderActivity.this, OrderActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("code",code);
                                        startActivity(intent);
                                        myProgressDialog.dismiss();
                                        super.onPostExecute(aVoid);
                                    }
                                };
                                asyncTask.execute();

                            }
                        }
                    });
                }


                // Run after the mode is set up, so the totals reflect check when viewing and the
                // local base otherwise.
                updateSumOrder();

                // After confirmation, exit empties the local order and returns to SplashActivity
                // with the EXIT extra. CLEAR_TOP removes the screens stacked above it.
                exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(OrderActivity.this);
                        TextView textView = (TextView)getLayoutInflater().inflate(R.layout.alert_message,null,false);
                        textView.setText("Вы уверены, что хотите выйти? \n  Не сохраненный Заказ будет удалён!");
                        textView.setTextColor(Color.BLACK);
                        alertBuilder.setView(textView);
                        alertBuilder.setCancelable(false);
                        alertBuilder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(OrderActivity.this,SplashActivity.class);
                                intent.putExtra(Constants.EXIT,true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                App.getOrderBaseHelper().deleteAllOrder();
                                startActivity(intent);
                            }
                        });

                        alertBuilder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                    }
                });
                super.onPostExecute(aVoid);


                // The action bar fragment is created with the stored code, which may have been
                // written in doInBackground just before, and a fixed style constant.
                getSupportFragmentManager().beginTransaction().replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(sharedPreferences.getString("code",""),Constants.SPARK_ACTION_BAR_ONE_SILVER_BUTTON)).commit();
                // The dialog is dismissed and the layout revealed only after every listener and
                // the action bar are in place.
                progressDialog.dismiss();
                llOrder.setVisibility(View.VISIBLE);
            }
        };
        asyncTask.execute();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // When App.isTimed is true, any touch restarts the shared countdown timer from its full
        // duration by cancelling and starting it again.
        if (App.isTimed()) {
            App.getMyCountDownTimer().cancel();
            App.getMyCountDownTimer().start();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The screen in front takes back the views that updateSumOrder writes.
        tvSummorder = (TextView) findViewById(R.id.tv_summ_order);
        tvGroupOrder2 = (TextView) findViewById(R.id.tv_group_order);
        tvCodeOrder = (TextView) findViewById(R.id.tv_code_2_order);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a viewed saved order clears these keys, so its code, emails and comment do not
        // carry into the next editable order; an editing screen never clears them. A newer
        // editing screen that has already reset check (as "change order" opens) keeps them.
        // The saved order is then dropped from check, so totals follow the local order again.
        if(check!=null && getIntent().getStringExtra("check")!=null){
            sharedPreferences
                    .edit()
                    .remove("code")
                    .remove(Constants.EMAIL_CLIENT)
                    .remove(Constants.EMAIL_DESIGNER)
                    .remove(Constants.INFORMATION_ORDER)
                    .apply();
            check = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Works out three figures from parallel item-id and count lists and writes them into the
     * static views. The figures are the retail total, the wholesale markup percent and the total
     * retail-minus-wholesale difference. The lists come from check when it is set and from the
     * local order base otherwise, so callers must ensure that onPreExecute or onResume has
     * assigned the views.
     */
    public static void updateSumOrder(){
        ArrayList<Integer> itemid;
        ArrayList<Integer>count ;
        if(check==null){
            itemid = App.getOrderBaseHelper().getItemsId();
            count = App.getOrderBaseHelper().getCounts();
        }else{
            itemid = new ArrayList<>();
            count = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(check);
                JSONArray jsonArray = jsonObject.getJSONArray("order");
                // Parsing matches doInBackground, so the totals for a viewed order cover the same
                // rows its grid shows.
                for (int i =0;i<jsonArray.length();i++){
                    itemid.add(Integer.valueOf(jsonArray.getJSONObject(i).getString("itemid")));
                    count.add(Integer.valueOf(jsonArray.getJSONObject(i).getString("count")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        float summ = 0;
        int codeorder = 0;
        float groupopt = 0;

        // Prices arrive as strings and are parsed as ints. For a row with count 2, price 150 and
        // wholesale price 100, summ gains 300, codeorder gains 100 and groupopt gains 200.
        for (int i = 0;i<itemid.size();i++){
            int pricei = Integer.parseInt(App.getDynamicDataBase().getPrice(itemid.get(i)));
            summ +=(count.get(i)*pricei);

            int subtractioni = Integer.parseInt(App.getDynamicDataBase().getPrice(itemid.get(i))) - Integer.parseInt(App.getDynamicDataBase().getPriceOpt(itemid.get(i)));
            codeorder+=count.get(i)*subtractioni;

            int priceopti = Integer.parseInt(App.getDynamicDataBase().getPriceOpt(itemid.get(i)));
            groupopt += count.get(i) * priceopti;
        }
        // The markup of retail over wholesale is shown as a percentage. With the totals 300 and
        // 200 this gives (1.5 - 1) * 100 = 50, shown as "1-50". The int cast truncates, and a zero
        // wholesale total leaves the view's previous text.
        if (groupopt != 0){
            float opt = ((summ/groupopt - 1) * 100);
            tvGroupOrder2.setText("1-"+String.valueOf((int)opt));
        }
        // The summed difference is shown with the "201-" prefix, for example "201-100". A zero sum
        // leaves the previous text.
        if(codeorder!=0){
            tvCodeOrder.setText("201-" + String.valueOf(codeorder));
        }

        // group the digits of the total by thousands
        String sumDigits = String.valueOf((int)summ);
        String sumText = "";
        for(int i = 0; i<sumDigits.length(); i++){

            // A space goes before any digit that has a multiple of three digits after it. For
            // "1234567", a space goes before index 1 (length minus 6) and before index 4 (length
            // minus 3), giving "1 234 567".
            if(sumDigits.length() > 3 && i==sumDigits.length()-3){
                sumText+=" ";
            }
            if (sumDigits.length() > 6 && i==sumDigits.length()-6){
                sumText+=" ";
            }
            if (sumDigits.length() > 9 && i==sumDigits.length()-9){
                sumText+=" ";
            }
            if (sumDigits.length() > 12 && i==sumDigits.length()-12){
                sumText+=" ";
            }
            if (sumDigits.length() > 15 && i==sumDigits.length()-15){
                sumText+=" ";
            }
            sumText += sumDigits.charAt(i);
        }
        tvSummorder.setText(sumText);

    }
}
