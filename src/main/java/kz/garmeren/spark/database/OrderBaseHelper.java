/*
 * Keeps the current order in a local SQLite file. createDataBase makes the file and its Orders
 * table, openDataBase opens it for writing, and the other methods read and change rows through the
 * database field. Each ItemID appears at most once because it is the primary key, so sendToOrder
 * overwrites a row rather than adding one. Calls must run in this order: createDataBase,
 * openDataBase, then the rest, and close when done.
 */
package kz.garmeren.spark.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;

import static kz.garmeren.spark.constants.Constants.DB_ORDER_NAME;
import static kz.garmeren.spark.constants.Constants.DB_PATH;

/**
 * The local order in order.db: one row per item with its count. Unlike the catalog files it has
 * no asset; createDataBase makes the table.
 */
public class OrderBaseHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    public OrderBaseHelper(Context context) {
        super(context, DB_ORDER_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createDataBase() throws IOException {
        // openOrCreateDatabase makes the file if it is missing. IF NOT EXISTS lets this run on
        // every start without failing or wiping an existing order.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH + DB_ORDER_NAME, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS Orders (ItemID INTEGER PRIMARY KEY, Count INTEGER)");
        db.close();
    }

    public void openDataBase() throws SQLException {
        // Opening does not create the file, so createDataBase must have run at least once before
        // this.
        database = SQLiteDatabase.openDatabase(DB_PATH + DB_ORDER_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    public int getCount() {
        // Counts rows, which is the number of distinct items, not the sum of their Count values.
        // For example, 3 of item 5 and 1 of item 7 give 2.
        Cursor cursor = database.query("Orders", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public ArrayList<Integer> getItemsId() {
        return getColumn("ItemID");
    }

    /**
     * The counts line up by index with getItemsId, since both are read ordered by ItemID.
     */
    public ArrayList<Integer> getCounts() {
        return getColumn("Count");
    }

    private ArrayList<Integer> getColumn(String column) {
        ArrayList<Integer> values = new ArrayList<>();
        // Ordering by ItemID keeps the two column lists aligned. For example, rows (7,1) and (5,3)
        // come back as ids [5,7] and counts [3,1].
        Cursor cursor = database.query("Orders", new String[]{column}, null, null, null, null, "ItemID");
        while (cursor.moveToNext()) {
            values.add(cursor.getInt(0));
        }
        cursor.close();
        return values;
    }

    /**
     * Adds the item, or sets the count of the item already in the order.
     */
    public void sendToOrder(int itemId, int count) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ItemID", itemId);
        contentValues.put("Count", count);
        // CONFLICT_REPLACE removes the old row with this ItemID and inserts the new one, so counts
        // are replaced, not summed: sending 2 and then 5 leaves 5.
        database.insertWithOnConflict("Orders", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteOrder(int itemId) {
        // Deleting an id that is not in the order changes nothing.
        database.delete("Orders", "ItemID = ?", new String[]{String.valueOf(itemId)});
    }

    public void deleteAllOrder() {
        database.delete("Orders", null, null);
    }
}
