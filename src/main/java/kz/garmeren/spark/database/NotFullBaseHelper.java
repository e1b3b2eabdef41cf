/*
 * Opens a downloaded SQLite file read-only at a fixed path and reads picture blobs, ids and text
 * fields from six tables. Callers run createDataBase to check that the file exists, then
 * openDataBase, then the getters, and close at the end. Every getter uses the database field that
 * openDataBase sets, so openDataBase must come first. The public getters are thin wrappers over
 * three private readers: getIds lists one column, getBlob reads the Picture column of the row that
 * matches an id, and getString reads one text column by ID. The file is opened directly with
 * SQLiteDatabase.openDatabase, not through the helper's own getters, which is why onCreate and
 * onUpgrade can stay empty.
 */
package kz.garmeren.spark.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import static kz.garmeren.spark.constants.Constants.DB_PATH;

/**
 * Read-only access to notfull.db, the partial picture update that SplashActivity downloads into
 * DB_PATH. It has the picture tables of static.db; each getter reads one value of the row with
 * that id.
 */
public class NotFullBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "notfull.db";
    /**
     * Set by openDataBase and used by every getter; it stays null until then.
     */
    private SQLiteDatabase database;

    public NotFullBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The file comes only from the download, so there is nothing to create; a missing one is
     * reported.
     */
    public void createDataBase() throws IOException {
        if (!new File(DB_PATH + DB_NAME).exists()) {
            throw new FileNotFoundException(DB_PATH + DB_NAME);
        }
    }

    public void openDataBase() throws SQLException {
        // With OPEN_READONLY, any write through this handle fails. The file must already be at
        // DB_PATH, which createDataBase checks.
        database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        // The null check lets close run even when openDataBase never ran or failed.
        if (database != null) {
            database.close();
        }
        super.close();
    }

    public ArrayList<Integer> getActionsID() { return getIds("ECatalogActions", "ID"); }
    public byte[] getActionsImage(int id) { return getBlob("ECatalogActions", "ID", id); }

    public ArrayList<Integer> getAdsID() { return getIds("ECatalogAds", "ID"); }
    public byte[] getAdsImage(int id) { return getBlob("ECatalogAds", "ID", id); }

    public ArrayList<Integer> getBrandID() { return getIds("ECatalogBrandLogos", "ID"); }
    /**
     * FirmID is read as text and then parsed, so the row must exist and hold digits. For a missing
     * id, getString returns null, and parseInt of null throws NumberFormatException.
     */
    public int getBrandFirmID(int id) { return Integer.parseInt(getString("ECatalogBrandLogos", "FirmID", id)); }
    /**
     * The picture is looked up by the same ID as the FirmID, so both values come from one logo
     * row.
     */
    public byte[] getBrandImage(int id) { return getBlob("ECatalogBrandLogos", "ID", id); }

    public ArrayList<Integer> getClientProjectsId() { return getIds("ECatalogClientProjects", "ID"); }
    public String getClientName(int id) { return getString("ECatalogClientProjects", "Name", id); }
    public String getClientDesc(int id) { return getString("ECatalogClientProjects", "Desc", id); }
    /**
     * Follows the same rule as getBrandFirmID: a missing row or a SalonID that is not digits
     * throws NumberFormatException.
     */
    public int getClientSalonId(int id) { return Integer.parseInt(getString("ECatalogClientProjects", "SalonID", id)); }
    public byte[] getClientImage(int id) { return getBlob("ECatalogClientProjects", "ID", id); }

    public ArrayList<Integer> getSampleProjectsId() { return getIds("ECatalogSampleProjects", "ID"); }
    public String getSampleName(int id) { return getString("ECatalogSampleProjects", "Name", id); }
    public String getSampleDesc(int id) { return getString("ECatalogSampleProjects", "Desc", id); }
    public byte[] getSampleImage(int id) { return getBlob("ECatalogSampleProjects", "ID", id); }

    /**
     * ItemImages is keyed by ItemID, not ID, so its id list and picture lookup pass that column.
     * getString always matches on ID, so it is never used for this table.
     */
    public ArrayList<Integer> getItemId() { return getIds("ItemImages", "ItemID"); }
    public byte[] getImage(int itemId) { return getBlob("ItemImages", "ItemID", itemId); }

    private ArrayList<Integer> getIds(String table, String idColumn) {
        ArrayList<Integer> ids = new ArrayList<>();
        // With no selection and no ordering, every row's id comes back in whatever order SQLite
        // returns, duplicates included.
        Cursor cursor = database.query(table, new String[]{idColumn}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * Returns an empty array when no row has this id.
     */
    private byte[] getBlob(String table, String idColumn, int id) {
        byte[] bytes = new byte[0];
        // The id is passed as a bound argument behind the placeholder. If several rows share the
        // id, only the first match is read.
        Cursor cursor = database.query(table, new String[]{"Picture"}, idColumn + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            bytes = cursor.getBlob(0);
        }
        cursor.close();
        return bytes;
    }

    /**
     * Returns null when no row has this ID. The column is quoted, since Desc is an SQL keyword.
     */
    private String getString(String table, String column, int id) {
        String value = null;
        // The selection is fixed to ID, so this reader suits only tables keyed by ID.
        Cursor cursor = database.query(table, new String[]{"`" + column + "`"}, "ID = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }
}
