/*
 * Keeps a prebuilt SQLite file of catalog pictures and project texts on the device. On a first run
 * createDataBase copies that file from the app's assets to DB_PATH, and openDataBase then opens
 * the separate read-write connection held in database. Every reader and update method works
 * through that connection, so both calls must come before any of them. Readers return an empty
 * array or list when no row matches. The project readers choose their table by the VERSION
 * preference, and the update methods rewrite a row by key or insert it when nothing was updated.
 */
package kz.garmeren.spark.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kz.garmeren.spark.App;

import static kz.garmeren.spark.constants.Constants.DB_PATH;
import static kz.garmeren.spark.constants.Constants.DB_STATIC_NAME;
import static kz.garmeren.spark.constants.Constants.PREF;
import static kz.garmeren.spark.constants.Constants.SALON_ID;
import static kz.garmeren.spark.constants.Constants.VERSION;
import static kz.garmeren.spark.constants.Constants.VERSION_DESIGNER;
import static kz.garmeren.spark.constants.Constants.VERSION_USER;

public class StaticDataBase extends SQLiteOpenHelper {

    /**
     * Set only by openDataBase and null until then. All queries and writes go through this
     * connection rather than the helper's getWritableDatabase.
     */
    private SQLiteDatabase database;
    private Context context;

    /**
     * Version 1 is passed, and onUpgrade is empty, so a change to this number would trigger no
     * migration.
     */
    public StaticDataBase(Context context) {
        super(context, DB_STATIC_NAME, null, 1);
        this.context = context;
    }

    /**
     * Left empty because the tables arrive with the copied asset file, so the helper itself
     * defines no schema.
     */
    public void onCreate(SQLiteDatabase db) {

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Does nothing when the file at DB_PATH already opens. A failed copy surfaces as an Error
     * rather than the declared IOException.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            // Opening through the helper creates the databases directory and a file at the path,
            // so the FileOutputStream below can open it; the copy then replaces that file's
            // contents. The helper's connection is closed first, so no open handle or journal of
            // the empty file outlives the copy.
            this.getWritableDatabase();
            this.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * A file counts as present if it opens read-write. A missing or unreadable file raises
     * SQLiteException, which is swallowed, so the result is false. The tables inside are not
     * checked.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_STATIC_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {

        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Streams the asset over the file in 1024-byte chunks. read returns -1 at the end of the
     * stream, which ends the loop at the > 0 test. The file is overwritten from its start.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = context.getAssets().open(DB_STATIC_NAME);
        String outFileName = DB_PATH + DB_STATIC_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Opens a connection separate from the helper's. Call it after createDataBase so the copied
     * file is the one opened.
     */
    public void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_STATIC_NAME;
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Closes both this class's own connection and any connection the helper opened.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * No ordering is given, so this returns the first row SQLite yields from ECatalogAds.
     */
    public byte[] getSplashImage() {
        Cursor cursor = database.query("ECatalogAds",new String[]{"Picture"},null,null,null,null,null);
        byte[] bytes = new byte[0];
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            bytes = cursor.getBlob(cursor.getColumnIndex("Picture"));
        }
        cursor.close();
        return bytes;
    }

    /**
     * Runs one query per brand ID from the dynamic database. A brand with no logo row adds
     * nothing, so the list can be shorter than ids. For example, ids [3, 7, 9] with a logo only
     * for 7 gives a one-element list, and indices then no longer match brand positions.
     */
    public ArrayList<byte[]> getBanners() {
        ArrayList<Integer> ids = App.getDynamicDataBase().getBrands();
        ArrayList<byte[]> bytes = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            Cursor cursor = database.query("ECatalogBrandLogos",new String[]{"Picture"}, "FirmID = " + id,null,null,null,null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] b = cursor.getBlob(cursor.getColumnIndex("Picture"));
                bytes.add(b);
            }
            cursor.close();
        }
        return bytes;
    }

    /**
     * Looks up a logo row by its own ID and returns its FirmID as a decimal string. It returns
     * null when no row has that ID.
     */
    public String getFirmId(int id) {
        String firmId = null;
        Cursor cursor = database.query("ECatalogBrandLogos",null, "ID = " + id,null,null,null,null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            firmId = String.valueOf(cursor.getInt(cursor.getColumnIndex("FirmID")));
        }
        cursor.close();
        return firmId;
    }

    /**
     * Collects Picture from every row of ECatalogActions in cursor order. The result is empty when
     * the table has no rows.
     */
    public ArrayList<byte[]> getActionImages() {
        ArrayList<byte[]> bytes = new ArrayList<>();
        Cursor cursor = database.query("ECatalogActions", null, null,null,null,null,null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                bytes.add(cursor.getBlob(cursor.getColumnIndex("Picture")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return bytes;
    }

    /**
     * The distinct query can still match several pictures for one item, and only the first one
     * returned is used.
     */
    public byte[] getBlobForId(int itemId) {
        Cursor mCursor = database.query(true, "ItemImages"
                , new String[]{"Picture"}
                , "ItemID=" + itemId, null, null, null, null,null);
        byte[] b = new byte[0];
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            b = mCursor.getBlob(mCursor.getColumnIndex("Picture"));
        }
        mCursor.close();
        return b;
    }

    /**
     * Gives the picture of a single action row by ID, or an empty array when no row matches.
     */
    public byte[] getActsiiPicture(int id) {
        Cursor cursor = database.query("ECatalogActions", new String[]{"Picture"}, "ID = " + id, null,null,null,null,null);
        byte[] bytes = new byte[0];
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            bytes = cursor.getBlob(cursor.getColumnIndex("Picture"));
        }
        cursor.close();
        return bytes;
    }

    /**
     * The VERSION preference picks the source. The designer version reads the client projects
     * whose SalonID equals the stored SALON_ID, and the user version reads all sample projects.
     * The other two project readers run this same query and differ only in the column they read.
     */
    public ArrayList<byte[]> getProjectImages() {
        ArrayList<byte[]> images = new ArrayList<>();
        Cursor cursor = null;
        switch (context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(VERSION, VERSION_USER)) {
            case VERSION_DESIGNER:
                cursor = database.query("ECatalogClientProjects", null,"SalonID=" + context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(SALON_ID, ""), null, null, null, null, null);
                break;
            case VERSION_USER:
                cursor = database.query("ECatalogSampleProjects", null,null, null, null, null, null, null);
                break;
        }
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                images.add(cursor.getBlob(cursor.getColumnIndex("Picture")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return images;
    }

    /**
     * Same table choice and filter as getProjectImages, reading Desc from each row.
     */
    public ArrayList<String> getProjectInformations() {
        ArrayList<String> inf = new ArrayList<>();
        Cursor cursor = null;
        switch (context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(VERSION, VERSION_USER)) {
            case VERSION_DESIGNER:
                cursor = database.query("ECatalogClientProjects", null,"SalonID=" + context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(SALON_ID, ""), null, null, null, null, null);
                break;
            case VERSION_USER:
                cursor = database.query("ECatalogSampleProjects", null,null, null, null, null, null, null);
                break;
        }
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                inf.add(cursor.getString(cursor.getColumnIndex("Desc")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return inf;
    }

    /**
     * Same table choice and filter as getProjectImages, reading Name from each row.
     */
    public ArrayList<String> getProjectsName() {
        ArrayList<String> inf = new ArrayList<>();
        Cursor cursor = null;
        switch (context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(VERSION, VERSION_USER)) {
            case VERSION_DESIGNER:
                cursor = database.query("ECatalogClientProjects", null,"SalonID=" + context.getSharedPreferences(PREF, Context.MODE_PRIVATE).getString(SALON_ID, ""), null, null, null, null, null);
                break;
            case VERSION_USER:
                cursor = database.query("ECatalogSampleProjects", null,null, null, null, null, null, null);
                break;
        }
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                inf.add(cursor.getString(cursor.getColumnIndex("Name")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return inf;
    }

    /**
     * Writes the row as an upsert. It first updates the row with this ID, and only when zero rows
     * changed does it insert a new one.
     */
    public void updateActions(int id, byte[] image) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("Picture", image);
        int updateCount = database.update("ECatalogActions", contentValues, "ID=" + id, null);
        if (updateCount == 0) {
            database.insert("ECatalogActions", null, contentValues);
        }
    }

    public void updateAds(int id, byte[] image) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("Picture", image);
        int updateCount = database.update("ECatalogAds", contentValues, "ID=" + id, null);
        if (updateCount == 0) {
            database.insert("ECatalogAds", null, contentValues);
        }
    }

    /**
     * Keyed by FirmID rather than ID, so an existing logo of the same firm has its ID overwritten
     * with the given one. The prints write the values to standard output after each put.
     */
    public void updateBrandLogos(int id, int firmID, byte[] image) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        System.out.println(contentValues);
        contentValues.put("FirmID", firmID);
        System.out.println(contentValues);
        contentValues.put("Picture", image);
        System.out.println(contentValues);
        int updateCount = database.update("ECatalogBrandLogos", contentValues, "FirmID=" + firmID, null);
        if (updateCount == 0) {
            database.insert("ECatalogBrandLogos", null, contentValues);
        }
    }

    /**
     * Upsert by ID that stores the salon along with the project. That SalonID is what the
     * designer-version readers filter on.
     */
    public void updateClientProjects(int id, String name, String desc, int salonID, byte[] image) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("Name", name);
        contentValues.put("Desc", desc);
        contentValues.put("SalonID", salonID);
        contentValues.put("Picture", image);
        int updateCount = database.update("ECatalogClientProjects", contentValues, "ID=" + id, null);
        if (updateCount == 0) {
            database.insert("ECatalogClientProjects", null, contentValues);
        }
    }

    /**
     * Upsert by ID into the sample projects that the user version reads.
     */
    public void updateSampleProjects(int id, String name, String desc, byte[] image) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("Name", name);
        contentValues.put("Desc", desc);
        contentValues.put("Picture", image);
        int updateCount = database.update("ECatalogSampleProjects", contentValues, "ID=" + id, null);
        if (updateCount == 0) {
            database.insert("ECatalogSampleProjects", null, contentValues);
        }
    }

    /**
     * Upsert keyed by ItemID, so an item ends up with one picture row whenever an update matches.
     */
    public void updateImage(int itemID, byte[] image) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ItemID", itemID);
        contentValues.put("Picture", image);
        int updateCount = database.update("ItemImages", contentValues, "ItemID=" + itemID, null);
        if (updateCount == 0) {
            database.insert("ItemImages", null, contentValues);
        }
    }
}
