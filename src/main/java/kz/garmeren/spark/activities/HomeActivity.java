/*
 * Runs the home screen. It fills eight category tiles with names from App's dynamic database and
 * loads each tile image from a URL built from that name. It lists banners whose selection is kept
 * in shared preferences, and checks an order's status by code over HTTP. Two tiles start an
 * activity directly; six show the progress dialog and send a Message to the handler field, which
 * starts CategoryActivity on the main thread. The spinner is dismissed again in onRestart and
 * onResume, when the user comes back. A share dialog and a placeholder fragment appear only when
 * the launching intent's extras ask for them.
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
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vk.sdk.VKUIHelper;

import java.util.HashSet;
import java.util.Set;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.adapters.BannersAdapter;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.constants.Pages;
import kz.garmeren.spark.fragments.ActionBarFragment;
import kz.garmeren.spark.fragments.PlaceholderFragment;
import kz.garmeren.spark.helpers.MyProgressDialog;
import kz.garmeren.spark.vk.VKLogin;

import org.apache.http.HttpResponse;

import ua.com.ralberex.tools.http.Net;
import ua.com.ralberex.tools.interfaces.ConnectionListener;
import ua.com.ralberex.tools.models.ConnectInfo;

public class HomeActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {
    
    /**
     * Category name labels. Their text is also the key for the tile images loaded further down, so
     * they must be filled before those loads run.
     */
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    private GridView gvHomeBanners;
    private BannersAdapter bannersAdapter;
    private MyProgressDialog myProgressDialog;
    /**
     * Clickable tiles. The first seven pair in order with tv1 to tv7 for their image key;
     * ivOurWorks uses a fixed name instead.
     */
    private ImageView ivActsii, ivFood, ivClassic, ivPosuda, ivHolod, ivTozhe, ivStirka, ivOurWorks;
    private Button buttonOk;
    private EditText etCheckOrder;
    /**
     * Taken from the "shareApp" intent extra, which defaults to false; when true, onCreate shows
     * the share choice dialog.
     */
    private Boolean shareApp;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured by the banner click listener below, so it must stay effectively final.
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, MODE_PRIVATE);
        setContentView(R.layout.activity_home);
        shareApp = getIntent().getBooleanExtra("shareApp", false);
        myProgressDialog = new MyProgressDialog(this);
        // Dismissed at once so the dialog starts hidden; tile clicks in onClick show it.
        myProgressDialog.dismiss();
        // Stores HOME under PAGE_BEFORE each time this screen is created.
        sharedPreferences.edit().putInt(Constants.PAGE_BEFORE, Pages.HOME).apply();
        
        // Only tvName8 starts as null, because only the version switch assigns it. With a stored
        // VERSION that matches neither case, it stays null, and the second switch then leaves tv8
        // untouched.
        String tvName1, tvName2, tvName3, tvName4, tvName5, tvName6, tvName7, tvName8 = null;
        LinearLayout llHome = (LinearLayout) findViewById(R.id.ll_home);
        // The layout stays hidden while labels, adapters and listeners are set up, and is shown
        // again near the end of onCreate.
        llHome.setVisibility(View.INVISIBLE);
        
        tv1 = (TextView) findViewById(R.id.tv_categ1);
        tv2 = (TextView) findViewById(R.id.tv_categ2);
        tv3 = (TextView) findViewById(R.id.tv_categ3);
        tv4 = (TextView) findViewById(R.id.tv_categ4);
        tv5 = (TextView) findViewById(R.id.tv_categ5);
        tv6 = (TextView) findViewById(R.id.tv_categ6);
        tv7 = (TextView) findViewById(R.id.tv_categ7);
        tv8 = (TextView) findViewById(R.id.tv_categ8);
        etCheckOrder = (EditText) findViewById(R.id.et_check_order);
        buttonOk = (Button) findViewById(R.id.btn_status_order);
        gvHomeBanners = (GridView) findViewById(R.id.gv_home_banners);
        
        ivActsii = (ImageView) findViewById(R.id.iv_akcii);
        ivFood = (ImageView) findViewById(R.id.iv_food);
        ivClassic = (ImageView) findViewById(R.id.iv_classic);
        ivPosuda = (ImageView) findViewById(R.id.iv_posuda);
        ivHolod = (ImageView) findViewById(R.id.iv_holod);
        ivTozhe = (ImageView) findViewById(R.id.iv_tozhe);
        ivStirka = (ImageView) findViewById(R.id.iv_stirka);
        ivOurWorks = (ImageView) findViewById(R.id.iv_our_works);
        
        // Category ids 1 to 7 feed tiles one to seven in order; the eighth label depends on the
        // stored version.
        tvName1 = App.getDynamicDataBase().getCategoryName(1);
        tvName2 = App.getDynamicDataBase().getCategoryName(2);
        tvName3 = App.getDynamicDataBase().getCategoryName(3);
        tvName4 = App.getDynamicDataBase().getCategoryName(4);
        tvName5 = App.getDynamicDataBase().getCategoryName(5);
        tvName6 = App.getDynamicDataBase().getCategoryName(6);
        tvName7 = App.getDynamicDataBase().getCategoryName(7);
        // A missing VERSION counts as the user version. That version shows category 10 and
        // prefills the order field with the saved promo code, or "" if none is saved. The designer
        // version shows category 9 and leaves the field empty.
        switch (sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER)) {
            case Constants.VERSION_USER:
                tvName8 = App.getDynamicDataBase().getCategoryName(10);
                etCheckOrder.setText(sharedPreferences.getString(Constants.PROMO_USER_CODE, ""));
                break;
            case Constants.VERSION_DESIGNER:
                tvName8 = App.getDynamicDataBase().getCategoryName(9);
                break;
        }
        
        bannersAdapter = new BannersAdapter(getBaseContext());
        
        tv1.setText(tvName1);
        tv2.setText(tvName2);
        tv3.setText(tvName3);
        tv4.setText(tvName4);
        tv5.setText(tvName5);
        tv6.setText(tvName6);
        tv7.setText(tvName7);
        // Both branches set the same text, so this switch only decides whether tv8 is set at all.
        switch (sharedPreferences.getString(Constants.VERSION, Constants.VERSION_USER)) {
            case Constants.VERSION_USER:
                tv8.setText(tvName8);
                break;
            case Constants.VERSION_DESIGNER:
                tv8.setText(tvName8);
                break;
        }
        
        buttonOk.setOnClickListener(this);
        
        gvHomeBanners.setAdapter(bannersAdapter);
        // Banner picks are stored as a string set under key "0" (BANNER_SELECTED), holding
        // 1-based positions. For example, the first banner is stored as "1".
        gvHomeBanners.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            // Toggles the selection of a banner and stores the selected positions
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
                String key = String.valueOf(Constants.BANNER_SELECTED);
                // A copy: the set that preferences return must not be changed in place, or the
                // editor sees no change and the selection is not written.
                Set<String> selectedBanners = new HashSet<>(sharedPreferences.getStringSet(key, new HashSet<String>()));
                
                // Stored entries are parsed back to int and compared with position + 1; for
                // example, tapping position 2 looks for "3". On a match the entry is removed, the
                // cell made transparent and the set saved. The return must follow at once, because
                // removing from a HashSet while iterating it would fail on the next loop step. A
                // stored entry that is not a number throws NumberFormatException here.
                for (String banner : selectedBanners) {
                    if (Integer.parseInt(banner) == position + 1) {
                        selectedBanners.remove(String.valueOf(position + 1));
                        v.setBackgroundColor(Color.TRANSPARENT);
                        sharedPreferences.edit().putStringSet(key, selectedBanners).apply();
                        return;
                    }
                }
                
                // No match means the banner was not selected: it is added and painted red. For
                // example, a set of {"1"} becomes {"1", "3"} after tapping position 2.
                selectedBanners.add(String.valueOf(position + 1));
                v.setBackgroundColor(Color.RED);
                
                sharedPreferences.edit().putStringSet(key, selectedBanners).apply();
                // The three CLICK_ALL flags are cleared only when a banner is added, not when one
                // is removed.
                sharedPreferences.edit().putBoolean(Constants.CLICK_ALL1, false).putBoolean(Constants.CLICK_ALL2, false).putBoolean(Constants.CLICK_ALL3, false).apply();
            }
        });
        
        ivActsii.setOnClickListener(this);
        ivActsii.setOnTouchListener(this);
        // Each image URL is LOAD_CATEGORY_IMAGE followed by the tile's label text, so a label "X"
        // loads LOAD_CATEGORY_IMAGE + "X". Each tile sends clicks to onClick and touches to
        // onTouch for the press effect.
        ImageLoader.getInstance().displayImage(Constants.LOAD_CATEGORY_IMAGE + tv1.getText().toString(), ivActsii);
        
        ivFood.setOnClickListener(this);
        ivFood.setOnTouchListener(this);
        ImageLoader.getInstance().displayImage(Constants.LOAD_CATEGORY_IMAGE + tv2.getText().toString(), ivFood);
        
        ivClassic.setOnClickListener(this);
        ivClassic.setOnTouchListener(this);
        ImageLoader.getInstance().displayImage(Constants.LOAD_CATEGORY_IMAGE + tv3.getText().toString(), ivClassic);
        
        ivPosuda.setOnClickListener(this);
        ivPosuda.setOnTouchListener(this);
        ImageLoader.getInstance().displayImage(Constants.LOAD_CATEGORY_IMAGE + tv4.getText().toString(), ivPosuda);
        
        ivHolod.setOnClickListener(this);
        ivHolod.setOnTouchListener(this);
        ImageLoader.getInstance().displayImage(Constants.LOAD_CATEGORY_IMAGE + tv5.getText().toString(), ivHolod);
        
        ivTozhe.setOnClickListener(this);
        ivTozhe.setOnTouchListener(this);
        ImageLoader.getInstance().displayImage(Constants.LOAD_CATEGORY_IMAGE + tv6.getText().toString(), ivTozhe);
        
        ivStirka.setOnClickListener(this);
        ivStirka.setOnTouchListener(this);
        ImageLoader.getInstance().displayImage(Constants.LOAD_CATEGORY_IMAGE + tv7.getText().toString(), ivStirka);
        
        ivOurWorks.setOnClickListener(this);
        ivOurWorks.setOnTouchListener(this);
        // The projects tile uses a fixed name rather than a database category.
        ImageLoader.getInstance().displayImage(Constants.LOAD_CATEGORY_IMAGE + "Проекты", ivOurWorks);
        
        // Puts the home two-button action bar into its container; onResume replaces it again each
        // time the screen returns to the front.
        getSupportFragmentManager().beginTransaction().replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_TWO_BUTTONS_HOME)).commit();
        llHome.setVisibility(View.VISIBLE);
        // Share choice dialog, shown only when the launching intent set "shareApp".
        if (shareApp) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View view = this.getLayoutInflater().inflate(R.layout.share_dialog, null, false);
            builder.setView(view);
            builder.setPositiveButton("Поделюсь позже.", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ImageView vk = (ImageView) view.findViewById(R.id.iv_share_vk);
            // Built before the icon listeners are set so that both can dismiss it; it must be
            // final to be captured.
            final AlertDialog alertDialog = builder.create();
            vk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the choice dialog and opens VKLogin in a new task.
                    Intent i = new Intent(HomeActivity.this, VKLogin.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alertDialog.dismiss();
                    startActivity(i);
                }
            });
            ImageView fb = (ImageView) view.findViewById(R.id.iv_share_fb);
            fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The SDK is initialised on each tap, just before the link content is built
                    // and the share dialog opened over this activity.
                    FacebookSdk.sdkInitialize(getApplicationContext());
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://shop.example"))
                            .setContentTitle("Spark")
                            .setContentDescription("#spark")
                            .build();
                    ShareDialog.show(HomeActivity.this, content);
                    alertDialog.dismiss();
                }
            });
            // Gives both share icons the same press effect as the category tiles.
            vk.setOnTouchListener(this);
            fb.setOnTouchListener(this);
            alertDialog.show();
        }
        
        // Only when the intent carries "vkShare" true is a PlaceholderFragment added into the
        // mactivity container. It is added, not replaced, and only during onCreate.
        if (getIntent().getBooleanExtra("vkShare", false)) {
            getSupportFragmentManager().beginTransaction().add(R.id.mactivity, new PlaceholderFragment()).commit();
        }
        
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the action bar count through ActionBarFragment's static updateCount, and hides
        // a spinner left showing by a tile click that opened another screen.
        ActionBarFragment.updateCount();
        myProgressDialog.dismiss();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The replacement is posted, so it runs on a later pass of the main looper after onResume
        // has returned. Each return to the front gets a fresh action bar fragment.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction().replace(R.id.action_bar_fragment, ActionBarFragment.newInstance(Constants.SPARK_ACTION_BAR_TWO_BUTTONS_HOME)).commit();
            }
        });
        
        myProgressDialog.dismiss();
        // Forwards the lifecycle to the VK SDK helper, as onDestroy and onActivityResult also do.
        VKUIHelper.onResume(this);
    }
    
    @Override
    public void onBackPressed() {
        // Back does not finish this screen directly. It returns to LoginActivity with CLEAR_TOP,
        // which removes activities above an existing LoginActivity in the task.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        
    }
    
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Only when App reports a timed session, any touch cancels and restarts the shared
        // countdown, so the timer runs from the last interaction.
        if (App.isTimed()) {
            App.getMyCountDownTimer().cancel();
            App.getMyCountDownTimer().start();
        }
    }
    
    /**
     * Created with the activity on the main thread, so handleMessage runs there even when the
     * message comes from a worker thread. It copies the FRAGMENT_NAME int from the message data
     * into the intent; the food tile, for example, sends Pages.FOOD.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent i = new Intent(HomeActivity.this, CategoryActivity.class);
            i.putExtra(Constants.FRAGMENT_NAME, msg.getData().getInt(Constants.FRAGMENT_NAME));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            super.handleMessage(msg);
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
    }
    
    /**
     * Actions and projects open their own activities directly. The six other category tiles show
     * the spinner and open CategoryActivity, each with a fixed "PageName" from FOOD to STIRKA.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_akcii:
                Intent intentActs = new Intent(this, ActionsActivity.class);
                intentActs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentActs);
                break;
            case R.id.iv_food:
                // The spinner is shown before the thread starts and stays up while
                // CategoryActivity starts; onRestart or onResume hides it when the user comes
                // back.
                myProgressDialog.show();
                // The worker only packs the page id into a Bundle and sends it; the activity
                // itself is started in handleMessage on the main thread.
                new Thread() {
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FRAGMENT_NAME, Pages.FOOD);
                        Message msg = new Message();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }.start();
                break;
            case R.id.iv_classic:
                myProgressDialog.show();
                new Thread() {
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FRAGMENT_NAME, Pages.DESIGN_CLASSIC);
                        Message msg = new Message();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }.start();
                break;
            case R.id.iv_posuda:
                myProgressDialog.show();
                new Thread() {
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FRAGMENT_NAME, Pages.POSUDA);
                        Message msg = new Message();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }.start();
                break;
            case R.id.iv_holod:
                myProgressDialog.show();
                new Thread() {
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FRAGMENT_NAME, Pages.HOLOD);
                        Message msg = new Message();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }.start();
                break;
            case R.id.iv_tozhe:
                myProgressDialog.show();
                new Thread() {
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FRAGMENT_NAME, Pages.TOZHE_NEED);
                        Message msg = new Message();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }.start();
                break;
            case R.id.iv_stirka:
                myProgressDialog.show();
                new Thread() {
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putInt(Constants.FRAGMENT_NAME, Pages.STIRKA);
                        Message msg = new Message();
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }.start();
                break;
            case R.id.iv_our_works:
                Intent intentOurWorks = new Intent(this, ProjectsActivity.class);
                intentOurWorks.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentOurWorks);
                break;
            case R.id.btn_status_order:
                // An empty field only shows a toast. Otherwise the typed code is passed through
                // Uri.encode before it is appended, so characters such as spaces or "&" cannot
                // break the query string.
                if (etCheckOrder.getText().length() > 0) {
                    // A separate local dialog, not the shared field, so its dismissal here does
                    // not depend on onResume.
                    final MyProgressDialog progressDialog = new MyProgressDialog(this);
                    progressDialog.show();
                    Net net = new Net(getBaseContext(), "GET", "https://ecatalog.example/request/?action=getOrder&serial=" + Build.SERIAL + "&appid=APP_ID_PLACEHOLDER&id=" + Uri.encode(etCheckOrder.getText().toString()), false);
                    try {
                        net.connect(new ConnectionListener() {
                            @Override
                            public void onStartConnection(String urlAddres) {
                            }
                            
                            @Override
                            public void onFinishConnection(ConnectInfo connectInfo, HttpResponse response, String s) {
                                // A non-empty response body opens CheckOrder with that body and
                                // the typed code. A null or empty body dismisses the spinner and
                                // shows a connection-problem alert instead.
                                if (s != null && s.length() > 0) {
                                    Intent i = new Intent(HomeActivity.this, CheckOrder.class);
                                    i.putExtra(Constants.ET_CHECK_ORDER, s);
                                    i.putExtra("et", etCheckOrder.getText().toString());
                                    progressDialog.dismiss();
                                    startActivity(i);
                                } else {
                                    progressDialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                    builder.setMessage("Проблемы с интернет соединением.");
                                    builder.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        // If connect throws IllegalArgumentException, the spinner is only
                        // dismissed and no message is shown.
                        progressDialog.dismiss();
                    }
                } else
                    Toast.makeText(getBaseContext(), "Введите код заказа", Toast.LENGTH_SHORT).show();
                break;
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press feedback: down dims the view to 0.9 alpha and shrinks it to 0.95 scale, and up or
        // cancel restores both.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.9f);
                v.setScaleX(0.95f);
                v.setScaleY(0.95f);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.setAlpha(1.0f);
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                break;
        }
        // Returns false so the event is not consumed and the view's click listener still fires.
        return false;
    }
}
