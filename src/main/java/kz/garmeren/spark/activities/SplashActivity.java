/*
 * Starts the app by opening the three local databases, showing a splash image and fetching an
 * update manifest, then opens LoginActivity. onCreate registers each database in App and clears a
 * fixed set of preference keys. It loads the splash image from the static database or from the
 * splash.jpg asset, depending on the stored visited flag. On a first run the user must confirm a
 * dialog before the request is sent; later runs send it at once when connected. The response
 * drives a background task that downloads replacement database files and swaps them in, merges
 * partial image packages into the static database in ascending version order, stores the new
 * versions, and finally marks the app visited and opens LoginActivity.
 */
package kz.garmeren.spark.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import kz.garmeren.spark.App;
import kz.garmeren.spark.R;
import kz.garmeren.spark.constants.Constants;
import kz.garmeren.spark.database.DynamicDataBase;
import kz.garmeren.spark.database.NotFullBaseHelper;
import kz.garmeren.spark.database.OrderBaseHelper;
import kz.garmeren.spark.database.StaticDataBase;
import kz.garmeren.spark.helpers.Connectivity;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.com.ralberex.tools.http.Net;
import ua.com.ralberex.tools.interfaces.ConnectionListener;
import ua.com.ralberex.tools.models.ConnectInfo;

public class SplashActivity extends Activity {

    /**
     * Created and opened in onCreate and also published through App. An update closes the App-held
     * instance and registers a fresh one, so after an update these fields still point at the
     * closed objects and only App's getters return the live database.
     */
    private StaticDataBase staticDataBase;
    private DynamicDataBase dynamicDataBase;
    /**
     * Opened once in onCreate and published through App; no update path below replaces or closes
     * it.
     */
    private OrderBaseHelper orderBaseHelper;

    /**
     * Manifest request address carrying the app id and the device serial. onCreate appends the
     * stored static and dynamic versions before the Net object is built, so the query is complete
     * only after those two appends.
     */
    private String url = "https://catalog.example/request/?action=getDatabase&appid=" + Constants.APP_ID + "&serial=" + Build.SERIAL;


    /**
     * Found and shown in onPreExecute of whichever update task runs, then used by that task's
     * onProgressUpdate and onPostExecute; it stays null until a task starts.
     */
    private ProgressBar progressBar;
    /**
     * Receives the splash image chosen in onCreate: database bytes on return visits, the bundled
     * asset before the first completed update.
     */
    private ImageView reclame;

    /**
     * Shows the no-connection error dialog with setCancelable(false), so its single button is the
     * only way out; that button dismisses the dialog and finishes the activity. It is used
     * whenever the connectivity check fails before a request, so the splash ends instead of
     * waiting.
     */
    private void dialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        // Inflated without a parent because the dialog takes this TextView as its entire content
        // view.
        TextView message = (TextView) getLayoutInflater().inflate(R.layout.alert_message, null, false);
        message.setText("Ошибка. Нет подключения к интернету!");
        builder.setView(message);
        message.setTextColor(Color.BLACK);
        builder.setCancelable(false);
        builder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Delegates to Connectivity.isConnectedFast with this activity as context. The returning-user
     * branch calls it during onCreate, and the first-run branch calls it only when the positive
     * button is pressed.
     */
    private boolean isConnected(){
        return Connectivity.isConnectedFast(SplashActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An EXIT extra of true makes this launch finish immediately, skipping the layout,
        // database setup and manifest request; an intent without the extra defaults to false and
        // runs the normal start-up.
        boolean exit = getIntent().getBooleanExtra(Constants.EXIT, false);

        if (exit){
            finish();
        }else {

            setContentView(R.layout.activity_splash);
            // Private preferences shared by everything below: the visited flag, the two stored
            // database versions, and the session keys cleared further down. The update tasks
            // capture this same object, which is why it is final.
            final SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREF, Activity.MODE_PRIVATE);

            // Stays false until some run's update task reaches onPostExecute. An app whose first
            // update was cancelled therefore shows the first-run dialog again on the next launch.
            boolean visited = sharedPreferences.getBoolean("visited", false);

            // Both appends must happen before the Net object is constructed, because Net is handed
            // url once at construction. If no version is stored, the query carries the getString
            // default.
            url = url + "&verstatic=" + sharedPreferences.getString(Constants.VER_STATIC, "");
            url = url + "&verdynamic=" + sharedPreferences.getString(Constants.VER_DYNAMIC, "");

            reclame = (ImageView) findViewById(R.id.reclame);

            // Each database is published through App before createDataBase and openDataBase run.
            // An IOException from createDataBase is only printed, and openDataBase is still called
            // on the same instance. The dynamic database is set up first, then the static one,
            // then the order helper.
            dynamicDataBase = new DynamicDataBase(this);
            App.setDynamicDataBase(dynamicDataBase);

            try {
                dynamicDataBase.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            dynamicDataBase.openDataBase();

            // Same create-then-open sequence. This instance supplies the splash bytes on return
            // visits and is replaced whenever the manifest delivers a full static package.
            staticDataBase = new StaticDataBase(this);
            App.setStaticDataBase(staticDataBase);

            try {
                staticDataBase.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            staticDataBase.openDataBase();


            // The order helper follows the same sequence but is never swapped by the update code.
            orderBaseHelper = new OrderBaseHelper(SplashActivity.this);
            App.setOrderBaseHelper(orderBaseHelper);

            try {
                orderBaseHelper.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }
            orderBaseHelper.openDataBase();


            if (visited) {

                // On return visits the splash bytes come from the static database opened just
                // above, so that database must be open first. The whole array is decoded from
                // offset 0 over its full length.
                byte[] image = App.getStaticDataBase().getSplashImage();

                reclame.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            } else {
                try {
                    // Before the first completed update the bundled splash.jpg asset is shown
                    // instead. If the asset cannot be opened, the exception is printed and the
                    // ImageView keeps what the layout gave it.
                    Drawable drawable = Drawable.createFromStream(getAssets().open("splash.jpg"), null);
                    reclame.setImageDrawable(drawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Removes the listed preference keys on every launch, first run or not, before any
            // network work begins. The BANNER_SELECTED constants are not strings and are turned
            // into keys with String.valueOf. The version keys and the visited flag are not in the
            // list, so they survive across launches.
            sharedPreferences
                    .edit()
                    .remove(Constants.FOOD_FILTERS1)
                    .remove(Constants.FOOD_FILTERS2)
                    .remove(Constants.FOOD_FILTERS3)
                    .remove(String.valueOf(Constants.BANNER_SELECTED))
                    .remove(String.valueOf(Constants.BANNER_SELECTED1))
                    .remove(String.valueOf(Constants.BANNER_SELECTED2))
                    .remove(String.valueOf(Constants.BANNER_SELECTED3))
                    .remove(Constants.CLICK_ALL1)
                    .remove(Constants.CLICK_ALL2)
                    .remove(Constants.CLICK_ALL3)
                    .remove(Constants.SALON_NAME)
                    .remove(Constants.SALON_ID)
                    .remove(Constants.SEKRET)
                    .remove(Constants.LAST_ORDERS)
                    .remove(Constants.EMAIL_CLIENT)
                    .remove(Constants.EMAIL_DESIGNER)
                    .remove(Constants.INFORMATION_ORDER)
                    .remove("code")
                    .apply();

            // A single Net object serves whichever branch ends up calling connect. It is built
            // from url after the version parameters have been added.
            final Net net = new Net(this, "GET", url, false);

            // This task only sleeps four seconds on a background thread and returns null. With no
            // onPostExecute override, no UI step waits for it, and it runs independently of the
            // update task.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }.execute();

            // First run: the manifest request is sent only after the user confirms the first_run
            // dialog, and the connection is checked at that moment rather than during onCreate.
            if (!visited) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View view = getLayoutInflater().inflate(R.layout.first_run, null, false);
                builder.setView(view);

                // Non-cancelable, so the dialog can only be left through its positive or negative
                // button.
                builder.setCancelable(false);

                builder.setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // With no connection, dialog() shows the error dialog and closing it
                        // finishes the activity; no request is made and visited remains false.
                        if (!isConnected()) {
                            dialog();
                        } else {
                            // Sends the manifest request. When it completes, onFinishConnection
                            // receives the response body as a string and starts a new update task
                            // with it.
                            net.connect(new ConnectionListener() {
                                @Override
                                public void onStartConnection(String urlMe) {

                                }

                                @Override
                                public void onFinishConnection(ConnectInfo connectInfo, HttpResponse httpResponse, final String response) {

                                    // Update task for the first-run path. It parses the response
                                    // as a JSON array of package entries and applies full static
                                    // and dynamic packages in response order. Partial image
                                    // packages are applied afterwards in ascending version order,
                                    // and download progress is published to the bar.
                                    new AsyncTask<Void, Integer, Void>() {

                                        @Override
                                        protected void onPreExecute() {
                                            // The bar is found and made visible here, before
                                            // doInBackground starts. onProgressUpdate and
                                            // onPostExecute depend on the field having been set in
                                            // this step.
                                            progressBar = (ProgressBar) findViewById(R.id.pb);
                                            progressBar.setVisibility(View.VISIBLE);

                                            super.onPreExecute();
                                        }

                                        @Override
                                        protected Void doInBackground(Void... voids) {

                                            // Collects the versions of partial image packages
                                            // (isimage 1, isfull 0) during the first pass so the
                                            // second pass can apply them in sorted order.
                                            ArrayList<Integer> listImageVersions = new ArrayList<>();

                                            try {

                                                // A null or empty body cancels the task. onCancelled
                                                // then shows the error dialog instead of
                                                // onPostExecute, so visited is not set and
                                                // LoginActivity is not opened.
                                                if (response == null || response.length() == 0) {
                                                    cancel(true);
                                                    return null;
                                                }

                                                // The body must be a JSON array. Any other shape
                                                // throws JSONException, which jumps to the outer
                                                // catch; the task then returns normally, and
                                                // onPostExecute still runs.
                                                JSONArray jsonRootObject = new JSONArray(response);

                                                for (int i = 0; i < jsonRootObject.length(); i++) {
                                                    JSONObject jsonObject = jsonRootObject.getJSONObject(i);

                                                    // isimage 1 with isfull 1 replaces the static
                                                    // database file. isimage 1 with isfull 0 is deferred
                                                    // to the second pass. isimage 0 replaces the dynamic
                                                    // database file. Any other isimage value is skipped.
                                                    if (jsonObject.getString("isimage").equals("1")) {

                                                        if (jsonObject.getString("isfull").equals("1")) {

                                                            try {

                                                                // This local url shadows the manifest url field.
                                                                // Each entry supplies url, size and version, and
                                                                // size is used only to compute the progress
                                                                // percentage.
                                                                URL url = new URL(jsonObject.getString("url"));
                                                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                                                connection.setReadTimeout(5 * 1000);
                                                                connection.setConnectTimeout(10 * 1000);
                                                                connection.setRequestMethod("GET");
                                                                connection.setDoOutput(false);
                                                                connection.connect();

                                                                long sizeFile = Long.parseLong(jsonObject.getString("size"));
                                                                InputStream inputStream = connection.getInputStream();

                                                                BufferedInputStream bis = new BufferedInputStream(inputStream, 5 * 1024);
                                                                // The download is written to the target name with
                                                                // New appended. The old file is deleted and the new
                                                                // one renamed into place only after the stream is
                                                                // fully written and closed, so a failed download
                                                                // leaves the current database file in place.
                                                                File file = new File(Constants.DB_PATH + Constants.DB_STATIC_NAME + "New");

                                                                if (file.exists())
                                                                    file.delete();

                                                                file.createNewFile();

                                                                FileOutputStream outputStream = new FileOutputStream(file);

                                                                byte buffer[] = new byte[5 * 1024];
                                                                int readBytes, progress;
                                                                long totalRead = 0;

                                                                while ((readBytes = bis.read(buffer)) != -1) {
                                                                    totalRead = totalRead + readBytes;
                                                                    // The percentage is totalRead * 100 / size,
                                                                    // truncated. With a size of 20480, the first
                                                                    // 5120-byte chunk gives 25 and the fourth gives 100.
                                                                    // The multiplication is done in long, so it does not
                                                                    // overflow int on large files.
                                                                    progress = (int) (totalRead * 100 / sizeFile);
                                                                    publishProgress(progress);
                                                                    outputStream.write(buffer, 0, readBytes);
                                                                }

                                                                //выходной поток должен быть сброшен
                                                                outputStream.flush();
                                                                outputStream.close();
                                                                bis.close();

                                                                File oldFile = new File(Constants.DB_PATH + Constants.DB_STATIC_NAME);

                                                                if (oldFile.exists()) {
                                                                    oldFile.delete();
                                                                }

                                                                file.renameTo(new File(Constants.DB_PATH + Constants.DB_STATIC_NAME));

                                                                // Closes the App-held static database and registers
                                                                // a new StaticDataBase over the renamed file. Later
                                                                // reads through App.getStaticDataBase, including the
                                                                // partial merges in the second pass, use the new
                                                                // data.
                                                                App.getStaticDataBase().close();
                                                                StaticDataBase db = new StaticDataBase(SplashActivity.this);
                                                                App.setStaticDataBase(db);
                                                                try {
                                                                    db.createDataBase();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                db.openDataBase();

                                                                // Written only after the swap and reopen, so the
                                                                // next launch sends this version as verstatic.
                                                                sharedPreferences.edit().putString(Constants.VER_STATIC, jsonObject.getString("version")).apply();
                                                            } catch (Exception e) {
                                                                // Any exception in this download cancels the task: a
                                                                // malformed url, a non-numeric size, a network
                                                                // error, or a division by a zero size. The loop
                                                                // still continues with the next entry, because
                                                                // cancel only changes which final callback runs.
                                                                cancel(true);
                                                            }


                                                        } else {
                                                            // Integer.valueOf parses the version string so the
                                                            // values can be sorted numerically below.
                                                            listImageVersions.add(Integer.valueOf(jsonObject.getString("version")));
                                                        }
                                                    } else if (jsonObject.getString("isimage").equals("0")) {

                                                        // Dynamic package: uses the same temporary-file,
                                                        // delete and rename steps as the full static case,
                                                        // but targets DB_DYNAMIC_NAME and replaces App's
                                                        // DynamicDataBase.
                                                        try {
                                                            URL url = new URL(jsonObject.getString("url"));
                                                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                                            connection.setReadTimeout(5 * 1000);
                                                            connection.setConnectTimeout(10 * 1000);
                                                            connection.setRequestMethod("GET");
                                                            connection.setDoOutput(false);
                                                            connection.connect();

                                                            long sizeFile = Long.parseLong(jsonObject.getString("size"));
                                                            InputStream inputStream = connection.getInputStream();

                                                            BufferedInputStream bis = new BufferedInputStream(inputStream, 5 * 1024);
                                                            File file = new File(Constants.DB_PATH + Constants.DB_DYNAMIC_NAME + "New");

                                                            if (file.exists())
                                                                file.delete();

                                                            file.createNewFile();

                                                            FileOutputStream outputStream = new FileOutputStream(file);

                                                            byte buffer[] = new byte[5 * 1024];
                                                            int readBytes, progress;
                                                            long totalRead = 0;

                                                            while ((readBytes = bis.read(buffer)) != -1) {
                                                                totalRead = totalRead + readBytes;
                                                                progress = (int) (totalRead * 100 / sizeFile);
                                                                publishProgress(progress);
                                                                outputStream.write(buffer, 0, readBytes);
                                                            }

                                                            //выходной поток должен быть сброшен
                                                            outputStream.flush();
                                                            outputStream.close();
                                                            bis.close();

                                                            File oldFile = new File(Constants.DB_PATH + Constants.DB_DYNAMIC_NAME);

                                                            if (oldFile.exists()) {
                                                                oldFile.delete();
                                                            }

                                                            file.renameTo(new File(Constants.DB_PATH + Constants.DB_DYNAMIC_NAME));

                                                            // The App-held dynamic database is closed before a
                                                            // fresh instance is opened over the renamed file.
                                                            App.getDynamicDataBase().close();
                                                            DynamicDataBase db = new DynamicDataBase(SplashActivity.this);
                                                            App.setDynamicDataBase(db);
                                                            try {
                                                                db.createDataBase();
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                            db.openDataBase();

                                                            // Stored only after the swap, so the next launch
                                                            // sends this version as verdynamic.
                                                            sharedPreferences.edit().putString(Constants.VER_DYNAMIC, jsonObject.getString("version")).apply();
                                                        } catch (Exception e) {
                                                            // Failures cancel the task just as in the static
                                                            // case, and the remaining entries are still
                                                            // processed.
                                                            cancel(true);
                                                        }

                                                    }
                                                }

                                                // The array holds Integer objects, so Arrays.sort
                                                // orders them numerically ascending. Versions 7, 5
                                                // and 6 are applied as 5, 6, 7, and VER_STATIC ends
                                                // at 7.
                                                Object ar[] = listImageVersions.toArray();
                                                Arrays.sort(ar);

                                                for (int i = 0; i < ar.length; i++) {

                                                    // For each sorted version the whole array is
                                                    // rescanned for a partial entry with that version.
                                                    // If two partial entries share a version, the number
                                                    // appears twice in the list, and each occurrence
                                                    // applies both entries.
                                                    for (int j = 0; j < jsonRootObject.length(); j++) {
                                                        JSONObject jsonObject = jsonRootObject.getJSONObject(j);

                                                        if (jsonObject.getString("isimage").equals("1") && jsonObject.getString("isfull").equals("0")) {

                                                            System.out.println(jsonObject.getInt("version"));

                                                            // getInt reads the entry's version as a number, and
                                                            // ar[i] is converted through its string form, so
                                                            // both sides are compared as ints.
                                                            if(jsonObject.getInt("version") == Integer.parseInt(String.valueOf(ar[i]))) {

                                                                try {

                                                                    URL url = new URL(jsonObject.getString("url"));
                                                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                                                    connection.setReadTimeout(5 * 1000);
                                                                    connection.setConnectTimeout(10 * 1000);
                                                                    connection.setRequestMethod("GET");
                                                                    connection.setDoOutput(false);
                                                                    connection.connect();

                                                                    long sizeFile = Long.parseLong(jsonObject.getString("size"));
                                                                    InputStream inputStream = connection.getInputStream();

                                                                    BufferedInputStream bis = new BufferedInputStream(inputStream, 5 * 1024);
                                                                    // Each partial package is downloaded to
                                                                    // notfull.dbNew and renamed to notfull.db, replacing
                                                                    // the previous version's file before it is opened.
                                                                    File file = new File(Constants.DB_PATH + "notfull.dbNew");

                                                                    if (file.exists())
                                                                        file.delete();

                                                                    file.createNewFile();

                                                                    FileOutputStream outputStream = new FileOutputStream(file);

                                                                    byte buffer[] = new byte[5 * 1024];
                                                                    int readBytes, progress;
                                                                    long totalRead = 0;

                                                                    while ((readBytes = bis.read(buffer)) != -1) {
                                                                        totalRead = totalRead + readBytes;
                                                                        progress = (int) (totalRead * 100 / sizeFile);
                                                                        publishProgress(progress);
                                                                        outputStream.write(buffer, 0, readBytes);
                                                                    }

                                                                    //выходной поток должен быть сброшен
                                                                    outputStream.flush();
                                                                    outputStream.close();
                                                                    bis.close();

                                                                    File oldFile = new File(Constants.DB_PATH + "notfull.db");

                                                                    if (oldFile.exists()) {
                                                                        oldFile.delete();
                                                                    }

                                                                    file.renameTo(new File(Constants.DB_PATH + "notfull.db"));

                                                                    // Opens the downloaded partial database. A failure
                                                                    // in createDataBase is swallowed, and openDataBase
                                                                    // runs regardless.
                                                                    NotFullBaseHelper notFullBaseHelper = new NotFullBaseHelper(SplashActivity.this);
                                                                    try {
                                                                        notFullBaseHelper.createDataBase();
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                    notFullBaseHelper.openDataBase();


                                                                    // Экшены

                                                                    ArrayList<Integer> actionsID = new ArrayList<>();
                                                                    // Each block reads ids from the partial database and
                                                                    // writes the matching rows into the static database
                                                                    // App currently holds; that is the fresh instance if
                                                                    // a full package was applied earlier in this run. A
                                                                    // failure on one id is skipped, so the remaining ids
                                                                    // still merge.
                                                                    actionsID.addAll(notFullBaseHelper.getActionsID());

                                                                    for (int k = 0; k < actionsID.size(); k++) {

                                                                        try {
                                                                            App.getStaticDataBase().updateActions(actionsID.get(k), notFullBaseHelper.getActionsImage(actionsID.get(k)));
                                                                        } catch (Exception ignored) {
                                                                        }

                                                                    }

                                                                    // конец экшены

                                                                    // баннеры

                                                                    ArrayList<Integer> adsID = new ArrayList<>();
                                                                    // Same id-by-id merge, passing each id and its image
                                                                    // from the partial database.
                                                                    adsID.addAll(notFullBaseHelper.getAdsID());

                                                                    for (int k = 0; k < adsID.size(); k++) {

                                                                        try {
                                                                            App.getStaticDataBase().updateAds(adsID.get(k), notFullBaseHelper.getAdsImage(adsID.get(k)));
                                                                        } catch (Exception ignored) {
                                                                        }

                                                                    }

                                                                    // конец баннеров

                                                                    // логотипы фирм

                                                                    ArrayList<Integer> brandsID = new ArrayList<>();
                                                                    // For each id, the firm id and the image are read
                                                                    // from the partial database and passed to
                                                                    // updateBrandLogos.
                                                                    brandsID.addAll(notFullBaseHelper.getBrandID());

                                                                    for (int k = 0; k < brandsID.size(); k++) {

                                                                        try {
                                                                            App.getStaticDataBase().updateBrandLogos(brandsID.get(k), notFullBaseHelper.getBrandFirmID(brandsID.get(k)), notFullBaseHelper.getBrandImage(brandsID.get(k)));
                                                                        } catch (Exception ignored) {
                                                                        }

                                                                    }

                                                                    // конец логотипов фирм

                                                                    // клиентские проекты

                                                                    ArrayList<Integer> clientProjectId = new ArrayList<>();
                                                                    // Each id carries name, description, salon id and
                                                                    // image into updateClientProjects.
                                                                    clientProjectId.addAll(notFullBaseHelper.getClientProjectsId());

                                                                    for (int k = 0; k < clientProjectId.size(); k++) {

                                                                        try {
                                                                            App.getStaticDataBase().updateClientProjects(clientProjectId.get(k), notFullBaseHelper.getClientName(clientProjectId.get(k)), notFullBaseHelper.getClientDesc(clientProjectId.get(k)), notFullBaseHelper.getClientSalonId(clientProjectId.get(k)), notFullBaseHelper.getClientImage(clientProjectId.get(k)));
                                                                        } catch (Exception ignored) {
                                                                        }
                                                                    }
                                                                    // конец клиентских проектов

                                                                    // образцы проектов

                                                                    ArrayList<Integer> sampleProjectID = new ArrayList<>();
                                                                    // Each id carries name, description and image into
                                                                    // updateSampleProjects.
                                                                    sampleProjectID.addAll(notFullBaseHelper.getSampleProjectsId());

                                                                    for (int k = 0; k < sampleProjectID.size(); k++) {

                                                                        try {
                                                                            App.getStaticDataBase().updateSampleProjects(sampleProjectID.get(k), notFullBaseHelper.getSampleName(sampleProjectID.get(k)), notFullBaseHelper.getSampleDesc(sampleProjectID.get(k)), notFullBaseHelper.getSampleImage(sampleProjectID.get(k)));
                                                                        } catch (Exception ignored) {
                                                                        }
                                                                    }

                                                                    // конец образцов проектов


                                                                    ArrayList<Integer> itemID = new ArrayList<>();


                                                                    // Item images merge last. An id whose update throws
                                                                    // is printed and skipped, so one bad row does not
                                                                    // stop the rest.
                                                                    itemID.addAll(notFullBaseHelper.getItemId());

                                                                    for (int k = 0; k < itemID.size(); k++) {

                                                                        try {
                                                                            App.getStaticDataBase().updateImage(itemID.get(k), notFullBaseHelper.getImage(itemID.get(k)));
                                                                        } catch (Exception e) {
                                                                            System.out.println(itemID.get(k));
                                                                        }
                                                                    }

                                                                    // Closed before the next sorted version deletes and
                                                                    // replaces notfull.db.
                                                                    notFullBaseHelper.close();

                                                                    // Partial packages also advance VER_STATIC, so after
                                                                    // the second pass it holds the highest version
                                                                    // applied.
                                                                    sharedPreferences.edit().putString(Constants.VER_STATIC, jsonObject.getString("version")).apply();
                                                                } catch (MalformedURLException e) {
                                                                    // Only IO-related exceptions are caught at this
                                                                    // level, and each one cancels the task as the
                                                                    // earlier downloads do.
                                                                    cancel(true);
                                                                } catch (FileNotFoundException e) {
                                                                    cancel(true);
                                                                } catch (ProtocolException e) {
                                                                    cancel(true);
                                                                } catch (IOException e) {
                                                                    cancel(true);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                // a malformed response ends the update without an error dialog
                                            }

                                            return null;
                                        }

                                        // Runs on the UI thread instead of onPostExecute once
                                        // cancel(true) has been called anywhere in doInBackground.
                                        // Unlike dialog(), this builder stays cancelable, so Back
                                        // dismisses it without finishing the activity, while the
                                        // button dismisses and finishes. The visited flag is not
                                        // set on this path.
                                        @Override
                                        protected void onCancelled() {
                                            super.onCancelled();

                                            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                            TextView message = (TextView) getLayoutInflater().inflate(R.layout.alert_message, null, false);
                                            message.setText("Ошибка. Нет подключения к интернету!");
                                            builder.setView(message);
                                            message.setTextColor(Color.BLACK);
                                            builder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    finish();
                                                }
                                            });
                                            builder.create().show();
                                        }

                                        // Receives the percentage from publishProgress. totalRead
                                        // restarts at zero for every file, so the bar runs from 0
                                        // again for each download.
                                        @Override
                                        protected void onProgressUpdate(Integer... values) {
                                            super.onProgressUpdate(values);

                                            progressBar.setProgress(values[0]);
                                        }

                                        // Runs after a normal return, including when a
                                        // JSONException cut parsing short, so the hand-off below
                                        // also happens for an unparseable response.
                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);

                                            System.out.println(sharedPreferences.getString(Constants.VER_STATIC, ""));
                                            System.out.println(sharedPreferences.getString(Constants.VER_DYNAMIC, ""));

                                            // The bar is hidden and set to full before the next
                                            // activity starts.
                                            progressBar.setVisibility(View.INVISIBLE);
                                            progressBar.setProgress(100);

                                            // Setting visited here is what makes the next launch
                                            // skip the first-run dialog and load the splash from
                                            // the static database.
                                            sharedPreferences.edit().putBoolean("visited", true).apply();
                                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                        }
                                    }.execute();
                                }
                            });
                        }
                    }
                });

                // Dismisses the first-run dialog and finishes without sending any request, so
                // visited stays false and the dialog appears again on the next launch.
                builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

                // The width is taken from R.dimen.width and applied after show(), and the height
                // wraps the content.
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                alertDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.width), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (!isConnected()) {
                // Returning user with no connection: only the error dialog appears, and the stored
                // databases are left as they are.
                dialog();
            }
            else {
                // Returning user with a connection: the request is sent at once, and its response
                // goes through the same update steps as on the first-run path.
                net.connect(new ConnectionListener() {
                    @Override
                    public void onStartConnection(String urlMe) {

                    }

                    @Override
                    public void onFinishConnection(ConnectInfo connectInfo, HttpResponse httpResponse, final String response) {

                        // Same update task as on the first-run path, but started without the
                        // confirmation dialog.
                        new AsyncTask<Void, Integer, Void>() {

                            @Override
                            protected void onPreExecute() {
                                // As before, the bar must be set here, because the later callbacks
                                // read the field.
                                progressBar = (ProgressBar) findViewById(R.id.pb);
                                progressBar.setVisibility(View.VISIBLE);

                                super.onPreExecute();
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {

                                ArrayList<Integer> listImageVersions = new ArrayList<>();

                                try {

                                    // An empty or missing body cancels the task, which leads to
                                    // the error dialog from onCancelled.
                                    if (response == null || response.length() == 0) {
                                        cancel(true);
                                        return null;
                                    }

                                    // A non-array body throws JSONException, skips every download,
                                    // and still ends in onPostExecute.
                                    JSONArray jsonRootObject = new JSONArray(response);

                                    for (int i = 0; i < jsonRootObject.length(); i++) {
                                        JSONObject jsonObject = jsonRootObject.getJSONObject(i);

                                        if (jsonObject.getString("isimage").equals("1")) {

                                            if (jsonObject.getString("isfull").equals("1")) {

                                                try {

                                                    URL url = new URL(jsonObject.getString("url"));
                                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                                    connection.setReadTimeout(5 * 1000);
                                                    connection.setConnectTimeout(10 * 1000);
                                                    connection.setRequestMethod("GET");
                                                    connection.setDoOutput(false);
                                                    connection.connect();

                                                    long sizeFile = Long.parseLong(jsonObject.getString("size"));
                                                    InputStream inputStream = connection.getInputStream();

                                                    BufferedInputStream bis = new BufferedInputStream(inputStream, 5 * 1024);
                                                    // The full static package is written beside the
                                                    // current file and moved into place only after it is
                                                    // complete.
                                                    File file = new File(Constants.DB_PATH + Constants.DB_STATIC_NAME + "New");

                                                    if (file.exists())
                                                        file.delete();

                                                    file.createNewFile();

                                                    FileOutputStream outputStream = new FileOutputStream(file);

                                                    byte buffer[] = new byte[5 * 1024];
                                                    int readBytes, progress;
                                                    long totalRead = 0;

                                                    while ((readBytes = bis.read(buffer)) != -1) {
                                                        totalRead = totalRead + readBytes;
                                                        // Percentage of the advertised size; for example,
                                                        // 10240 bytes read of 40960 gives 25.
                                                        progress = (int) (totalRead * 100 / sizeFile);
                                                        publishProgress(progress);
                                                        outputStream.write(buffer, 0, readBytes);
                                                    }

                                                    //выходной поток должен быть сброшен
                                                    outputStream.flush();
                                                    outputStream.close();
                                                    bis.close();

                                                    File oldFile = new File(Constants.DB_PATH + Constants.DB_STATIC_NAME);

                                                    if (oldFile.exists()) {
                                                        oldFile.delete();
                                                    }

                                                    file.renameTo(new File(Constants.DB_PATH + Constants.DB_STATIC_NAME));

                                                    // The old App-held instance is closed first, then a
                                                    // new one over the renamed file is registered and
                                                    // opened.
                                                    App.getStaticDataBase().close();
                                                    StaticDataBase db = new StaticDataBase(SplashActivity.this);
                                                    App.setStaticDataBase(db);
                                                    try {
                                                        db.createDataBase();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    db.openDataBase();

                                                    // Recorded only after the new file is open, so the
                                                    // next launch sends this version.
                                                    sharedPreferences.edit().putString(Constants.VER_STATIC, jsonObject.getString("version")).apply();
                                                } catch (Exception e) {
                                                    // Any failure cancels the task; the remaining
                                                    // entries are still processed.
                                                    cancel(true);
                                                }

                                            } else {
                                                // Deferred partial version, applied in the sorted
                                                // second pass.
                                                listImageVersions.add(Integer.valueOf(jsonObject.getString("version")));
                                            }
                                        }
                                        else if (jsonObject.getString("isimage").equals("0")) {

                                            try {
                                                URL url = new URL(jsonObject.getString("url"));
                                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                                connection.setReadTimeout(5 * 1000);
                                                connection.setConnectTimeout(10 * 1000);
                                                connection.setRequestMethod("GET");
                                                connection.setDoOutput(false);
                                                connection.connect();

                                                long sizeFile = Long.parseLong(jsonObject.getString("size"));
                                                InputStream inputStream = connection.getInputStream();

                                                BufferedInputStream bis = new BufferedInputStream(inputStream, 5 * 1024);
                                                // The dynamic package goes through the same
                                                // temporary-file, delete and rename sequence,
                                                // targeting DB_DYNAMIC_NAME.
                                                File file = new File(Constants.DB_PATH + Constants.DB_DYNAMIC_NAME + "New");

                                                if (file.exists())
                                                    file.delete();

                                                file.createNewFile();

                                                FileOutputStream outputStream = new FileOutputStream(file);

                                                byte buffer[] = new byte[5 * 1024];
                                                int readBytes, progress;
                                                long totalRead = 0;

                                                while ((readBytes = bis.read(buffer)) != -1) {
                                                    totalRead = totalRead + readBytes;
                                                    progress = (int) (totalRead * 100 / sizeFile);
                                                    publishProgress(progress);
                                                    outputStream.write(buffer, 0, readBytes);
                                                }

                                                //выходной поток должен быть сброшен
                                                outputStream.flush();
                                                outputStream.close();
                                                bis.close();

                                                File oldFile = new File(Constants.DB_PATH + Constants.DB_DYNAMIC_NAME);

                                                if (oldFile.exists()) {
                                                    oldFile.delete();
                                                }

                                                file.renameTo(new File(Constants.DB_PATH + Constants.DB_DYNAMIC_NAME));

                                                // Replaces App's dynamic database with a fresh
                                                // instance over the new file.
                                                App.getDynamicDataBase().close();
                                                DynamicDataBase db = new DynamicDataBase(SplashActivity.this);
                                                App.setDynamicDataBase(db);
                                                try {
                                                    db.createDataBase();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                db.openDataBase();

                                                // Becomes verdynamic on the next request.
                                                sharedPreferences.edit().putString(Constants.VER_DYNAMIC, jsonObject.getString("version")).apply();
                                            } catch (Exception e) {
                                                cancel(true);
                                            }

                                        }
                                    }

                                    // Numeric ascending sort of the deferred versions, so older
                                    // partial packages merge before newer ones.
                                    Object ar[] = listImageVersions.toArray();
                                    Arrays.sort(ar);

                                    for (int i = 0; i < ar.length; i++) {

                                        for (int j = 0; j < jsonRootObject.length(); j++) {
                                            JSONObject jsonObject = jsonRootObject.getJSONObject(j);

                                            if (jsonObject.getString("isimage").equals("1") && jsonObject.getString("isfull").equals("0")) {

                                               System.out.println(jsonObject.getInt("version"));

                                                // Numeric comparison between the entry's version and
                                                // the sorted value.
                                                if(jsonObject.getInt("version") == Integer.parseInt(String.valueOf(ar[i]))) {

                                                    try {

                                                        URL url = new URL(jsonObject.getString("url"));
                                                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                                        connection.setReadTimeout(5 * 1000);
                                                        connection.setConnectTimeout(10 * 1000);
                                                        connection.setRequestMethod("GET");
                                                        connection.setDoOutput(false);
                                                        connection.connect();

                                                        long sizeFile = Long.parseLong(jsonObject.getString("size"));
                                                        InputStream inputStream = connection.getInputStream();

                                                        BufferedInputStream bis = new BufferedInputStream(inputStream, 5 * 1024);
                                                        // Each partial version's file replaces notfull.db
                                                        // before it is opened and merged.
                                                        File file = new File(Constants.DB_PATH + "notfull.dbNew");

                                                        if (file.exists())
                                                            file.delete();

                                                        file.createNewFile();

                                                        FileOutputStream outputStream = new FileOutputStream(file);

                                                        byte buffer[] = new byte[5 * 1024];
                                                        int readBytes, progress;
                                                        long totalRead = 0;

                                                        while ((readBytes = bis.read(buffer)) != -1) {
                                                            totalRead = totalRead + readBytes;
                                                            progress = (int) (totalRead * 100 / sizeFile);
                                                            publishProgress(progress);
                                                            outputStream.write(buffer, 0, readBytes);
                                                        }

                                                        //выходной поток должен быть сброшен
                                                        outputStream.flush();
                                                        outputStream.close();
                                                        bis.close();

                                                        File oldFile = new File(Constants.DB_PATH + "notfull.db");

                                                        if (oldFile.exists()) {
                                                            oldFile.delete();
                                                        }

                                                        file.renameTo(new File(Constants.DB_PATH + "notfull.db"));

                                                        // A createDataBase failure is ignored and the file
                                                        // is opened anyway.
                                                        NotFullBaseHelper notFullBaseHelper = new NotFullBaseHelper(SplashActivity.this);
                                                        try {
                                                            notFullBaseHelper.createDataBase();
                                                        } catch (Exception ignored) {
                                                        }
                                                        notFullBaseHelper.openDataBase();

                                                        // Экшены

                                                        ArrayList<Integer> actionsID = new ArrayList<>();
                                                        // Each id in the partial database is merged into
                                                        // App's current static database; a failing id is
                                                        // skipped.
                                                        actionsID.addAll(notFullBaseHelper.getActionsID());

                                                        for (int k = 0; k < actionsID.size(); k++) {

                                                            try {
                                                                App.getStaticDataBase().updateActions(actionsID.get(k), notFullBaseHelper.getActionsImage(actionsID.get(k)));
                                                            } catch (Exception ignored) {
                                                            }

                                                        }

                                                        // конец экшены

                                                        // баннеры

                                                        ArrayList<Integer> adsID = new ArrayList<>();
                                                        adsID.addAll(notFullBaseHelper.getAdsID());

                                                        for (int k = 0; k < adsID.size(); k++) {

                                                            try {
                                                                App.getStaticDataBase().updateAds(adsID.get(k), notFullBaseHelper.getAdsImage(adsID.get(k)));
                                                            } catch (Exception ignored) {
                                                            }

                                                        }

                                                        // конец баннеров

                                                        // логотипы фирм

                                                        ArrayList<Integer> brandsID = new ArrayList<>();
                                                        brandsID.addAll(notFullBaseHelper.getBrandID());

                                                        for (int k = 0; k < brandsID.size(); k++) {

                                                            try {
                                                                App.getStaticDataBase().updateBrandLogos(brandsID.get(k), notFullBaseHelper.getBrandFirmID(brandsID.get(k)), notFullBaseHelper.getBrandImage(brandsID.get(k)));
                                                            } catch (Exception ignored) {
                                                            }

                                                        }

                                                        // конец логотипов фирм

                                                        // клиентские проекты

                                                        ArrayList<Integer> clientProjectId = new ArrayList<>();
                                                        clientProjectId.addAll(notFullBaseHelper.getClientProjectsId());

                                                        for (int k = 0; k < clientProjectId.size(); k++) {

                                                            try {
                                                                App.getStaticDataBase().updateClientProjects(clientProjectId.get(k), notFullBaseHelper.getClientName(clientProjectId.get(k)), notFullBaseHelper.getClientDesc(clientProjectId.get(k)), notFullBaseHelper.getClientSalonId(clientProjectId.get(k)), notFullBaseHelper.getClientImage(clientProjectId.get(k)));
                                                            } catch (Exception ignored) {
                                                            }
                                                        }
                                                        // конец клиентских проектов

                                                        // образцы проектов

                                                        ArrayList<Integer> sampleProjectID = new ArrayList<>();
                                                        sampleProjectID.addAll(notFullBaseHelper.getSampleProjectsId());

                                                        for (int k = 0; k < sampleProjectID.size(); k++) {

                                                            try {
                                                                App.getStaticDataBase().updateSampleProjects(sampleProjectID.get(k), notFullBaseHelper.getSampleName(sampleProjectID.get(k)), notFullBaseHelper.getSampleDesc(sampleProjectID.get(k)), notFullBaseHelper.getSampleImage(sampleProjectID.get(k)));
                                                            } catch (Exception ignored) {
                                                            }
                                                        }

                                                        // конец образцов проектов


                                                        ArrayList<Integer> itemID = new ArrayList<>();


                                                        // An item id whose image update throws is printed,
                                                        // and the loop continues.
                                                        itemID.addAll(notFullBaseHelper.getItemId());

                                                        for (int k = 0; k < itemID.size(); k++) {

                                                            try {
                                                                App.getStaticDataBase().updateImage(itemID.get(k), notFullBaseHelper.getImage(itemID.get(k)));
                                                            } catch (Exception e) {
                                                                System.out.println(itemID.get(k));
                                                            }
                                                        }

                                                        // Released before the next sorted version overwrites
                                                        // notfull.db.
                                                        notFullBaseHelper.close();

                                                        // After the loop this holds the highest partial
                                                        // version applied.
                                                        sharedPreferences.edit().putString(Constants.VER_STATIC, jsonObject.getString("version")).apply();
                                                    } catch (MalformedURLException e) {
                                                        // Only IO-related exceptions cancel the task at this
                                                        // level.
                                                        cancel(true);
                                                    } catch (FileNotFoundException e) {
                                                        cancel(true);
                                                    } catch (ProtocolException e) {
                                                        cancel(true);
                                                    } catch (IOException e) {
                                                        cancel(true);
                                                    }

                                            }
                                        }
                                    }
                                }

                                }catch (JSONException e) {
                                    // a malformed response ends the update without an error dialog
                                }

                                return null;
                            }

                            // Shows the cancelable error dialog in place of the hand-off; the
                            // visited flag is not set.
                            @Override
                            protected void onCancelled() {
                                super.onCancelled();

                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                TextView message = (TextView) getLayoutInflater().inflate(R.layout.alert_message, null, false);
                                message.setText("Ошибка. Нет подключения к интернету!");
                                builder.setView(message);
                                message.setTextColor(Color.BLACK);
                                builder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                                builder.create().show();
                            }

                            @Override
                            protected void onProgressUpdate(Integer... values) {
                                super.onProgressUpdate(values);

                                    // Shows the percentage of the file currently downloading.
                                    progressBar.setProgress(values[0]);
                            }

                            // Also reached when parsing stopped on a JSONException, so the
                            // hand-off happens without an error dialog.
                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                System.out.println(sharedPreferences.getString(Constants.VER_STATIC, ""));
                                System.out.println(sharedPreferences.getString(Constants.VER_DYNAMIC, ""));

                                progressBar.setVisibility(View.INVISIBLE);
                                progressBar.setProgress(100);

                                // Marks the app visited and opens LoginActivity, as on the
                                // first-run path.
                                sharedPreferences.edit().putBoolean("visited", true).apply();
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            }
                        }.execute();
                    }
                });
            }
        }
    }

    /**
     * Only delegates; the splash state is not rebuilt when the activity restarts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only a real finish sends the app to the background; a configuration change does not.
        if (isFinishing()) {
            moveTaskToBack(true);
        }
        super.onDestroy();
        finish();
    }

    /**
     * Uses the default handling, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; when there
     * is no active network, getActiveNetworkInfo returns null and the result is false. That call
     * needs the network-state permission, and the lint check for it is suppressed on this line.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressLint("MissingPermission") NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
