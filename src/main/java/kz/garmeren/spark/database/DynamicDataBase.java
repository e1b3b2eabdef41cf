/*
 * Serves a prebuilt SQLite catalog shipped as an asset. createDataBase copies the asset to DB_PATH
 * + DB_DYNAMIC_NAME when no readable file exists there. openDataBase then opens that file
 * read-only into the database field, which every query method uses, so openDataBase must run
 * before any query. The queries read single item fields by ID, list brands, towns and property
 * IDs, and build price-ordered lists of in-stock item IDs for a catalog page. A Pages constant and
 * a tab number 1 to 3 become an item TypeID through getTypeId, which reads the TypeID1 to TypeID3
 * columns of an ECatalogScreens row.
 */
package kz.garmeren.spark.database;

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
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import kz.garmeren.spark.App;
import kz.garmeren.spark.constants.Pages;

import static kz.garmeren.spark.constants.Constants.DB_DYNAMIC_NAME;
import static kz.garmeren.spark.constants.Constants.DB_PATH;

public class DynamicDataBase extends SQLiteOpenHelper {

    /**
     * Stays null until openDataBase assigns it; close() releases it together with the helper's own
     * connection.
     */
    private SQLiteDatabase database;
    /**
     * Used only to reach the packaged assets during the copy.
     */
    private Context context;

    public DynamicDataBase(Context context) {
        // Version 1 with empty onCreate and onUpgrade means the helper never builds or migrates a
        // schema; tables come only from the copied file.
        super(context, DB_DYNAMIC_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Call this before openDataBase. It copies only when checkDataBase reports no openable file,
     * so a file already on the device is never replaced by the asset.
     */
    public void createDataBase() throws IOException{

        boolean dbExist = checkDataBase();

        if(!dbExist){
            // Opening through the helper creates the databases directory and a file first, so that
            // FileOutputStream can open DB_PATH. The helper's connection is closed before the copy
            // overwrites that file, so no open handle or journal of the empty file outlives it.
            this.getWritableDatabase();
            this.close();

            try {
                copyDataBase();
            } catch (IOException e) {
                // A failed copy surfaces as an Error, which does not extend Exception, so handlers
                // that catch IOException or Exception do not see it.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Reports whether the target path opens as a database. Any SQLiteException while opening it
     * read-only, for example when the file is absent, yields false; a handle that opens is closed
     * at once.
     */
    private boolean checkDataBase(){

        SQLiteDatabase checkDB = null;

        try{
            String myPath = DB_PATH + DB_DYNAMIC_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Streams the asset into the target file in 1024-byte chunks; read returns -1 at end of
     * stream, which ends the loop.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = context.getAssets().open(DB_DYNAMIC_NAME);
        String outFileName = DB_PATH + DB_DYNAMIC_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;

        while ((length = myInput.read(buffer)) > 0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Opens the file read-only, so every query below only reads. A missing file fails with
     * SQLiteException, a subclass of the declared SQLException.
     */
    public void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_DYNAMIC_NAME;
        database = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        // database is still null if openDataBase never ran, as happens when createDataBase calls
        // close() before any open.
        if (database != null)
            database.close();
        super.close();
    }

    /**
     * Returns an empty array, never null, when no ECatalogScreens row has this Name; if several
     * rows match, the first one wins. String.valueOf turns a null name into the text "null" before
     * binding it.
     */
    public byte[] getCategoryImage(String name) {
        byte[] b = new byte[0];
        Cursor cursor = database.query("ECatalogScreens", new String[] { "Picture" },
                "Name = ?", new String[] { String.valueOf(name) }, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            b = cursor.getBlob(cursor.getColumnIndex("Picture"));
        }
        cursor.close();
        return b;
    }

    /**
     * Lists every Firms ID in the cursor's order; there is no ORDER BY, so the order is whatever
     * SQLite returns. An empty table gives an empty list.
     */
    public ArrayList<Integer> getBrands() {
        ArrayList<Integer> id = new ArrayList<>();
        Cursor cursor = database.query("Firms", new String[] { "ID" },
                null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i=0; i<cursor.getCount(); i++) {
                id.add(cursor.getInt(cursor.getColumnIndex("ID")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return id;
    }

    public String getCategoryName(int position) {
        String name = null;
        Cursor cursor = database.query("ECatalogScreens", new String[] { "Name" },
                "Position = " + position, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("Name"));
        }
        cursor.close();
        return name;
    }

    public String getPrice(int itemId) {
        String price = null;
        // Reads the price with getString, so a numeric value comes back as text; an unknown itemId
        // gives null. The Item getters below follow the same pattern, each on its own column.
        Cursor cursor = database.query("Item", new String[] { "Price" },
                "ID = " + itemId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            price = cursor.getString(cursor.getColumnIndex("Price"));
        }
        cursor.close();
        return price;
    }

    public String getPriceOpt(int itemId) {
        String price = null;
        Cursor cursor = database.query("Item", new String[] { "PriceOpt" },
                "ID = " + itemId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            price = cursor.getString(cursor.getColumnIndex("PriceOpt"));
        }
        cursor.close();

        return price;
    }

    public String getDesc(int itemId) {
        String desc = null;
        Cursor cursor = database.query("Item", new String[] { "CatalogDesc" },
                "ID = " + itemId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            desc = cursor.getString(cursor.getColumnIndex("CatalogDesc"));
        }
        cursor.close();
        return desc;
    }

    public String getGroup(int itemId) {
        String group = null;
        // The subquery finds the item's CatID. The result is null if the item is missing or if no
        // category has that ID.
        Cursor cursor = database.query("ItemCategory", new String[] { "Name" },
                "ID = (SELECT CatID FROM Item WHERE ID = " +
                        itemId + ")", null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            group = cursor.getString(cursor.getColumnIndex("Name"));
        }
        cursor.close();
        return group;
    }

    public String getItemGroup(int itemId) {
        String itemGroup = null;
        // The projection is null, so every Item column is fetched, but only ItemGroup is read.
        Cursor cursor = database.query("Item", null, "ID = " + itemId, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            itemGroup = cursor.getString(cursor.getColumnIndex("ItemGroup"));
        }
        cursor.close();
        return itemGroup;
    }

    public String getBrand(int itemId) {
        String brand = null;
        // Resolves the brand name through the item's FirmID in the same way getGroup resolves the
        // category through CatID.
        Cursor cursor = database.query("Firms", new String[] { "Name" },
                "ID = (SELECT FirmID FROM Item WHERE ID = " +
                        itemId + ")", null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            brand = cursor.getString(cursor.getColumnIndex("Name"));
        }
        cursor.close();
        return brand;
    }

    public String getCodOfModel(int itemId) {
        String codeOfModel = null;
        Cursor cursor = database.query("Item", new String[] { "Code" },
                "ID = " + itemId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            codeOfModel = cursor.getString(cursor.getColumnIndex("Code"));
        }
        cursor.close();
        return codeOfModel;
    }

    public String getModel(int itemId) {
        String model = null;
        Cursor cursor = database.query("Item", new String[] { "Name" },
                "ID = " + itemId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            model = cursor.getString(cursor.getColumnIndex("Name"));
        }
        cursor.close();
        return model;
    }

    /**
     * Converts a page and a tab number into an item TypeID. For example, Pages.HOLOD with
     * typeIdNumber 2 reads TypeID2 from the ECatalogScreens row at Position 5. Pages not listed
     * keep position 0, and only tab numbers 1 to 3 name a column. Returns 0 when no row matches.
     */
    private Integer getTypeId(int pageName, int typeIdNumber) {
        int typeId = 0;
        int position = 0;
        String column = null;
        switch (pageName) {
            case Pages.FOOD:
                position = 2;
                break;
            case Pages.DESIGN_CLASSIC:
                position = 3;
                break;
            case Pages.POSUDA:
                position = 4;
                break;
            case Pages.HOLOD:
                position = 5;
                break;
            case Pages.TOZHE_NEED:
                position = 6;
                break;
            case Pages.STIRKA:
                position = 7;
                break;
            case Pages.OTHER:
                position = 8;
                break;
        }
        switch (typeIdNumber) {
            case 1:
                column = "TypeID1";
                break;
            case 2:
                column = "TypeID2";
                break;
            case 3:
                column = "TypeID3";
                break;
        }
        Cursor cursor = database.query("ECatalogScreens", new String[]{column},
                "Position = " + position, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            typeId = cursor.getInt(cursor.getColumnIndex(column));
        }
        cursor.close();
        return typeId;
    }

    /**
     * Despite the name, returns item IDs, not images. The outer list always holds three lists, for
     * TypeID1 to TypeID3 in that order. Each inner list holds the in-stock items of that type by
     * descending Price, and is empty when there are none.
     */
    public ArrayList<ArrayList<Integer>> getAllImagesByCategories(int pageName) {
        int typeId1 = getTypeId(pageName, 1);
        int typeId2 = getTypeId(pageName, 2);
        int typeId3 = getTypeId(pageName, 3);

        Cursor cursor = database.query("Item", null,
                "TypeID = " + typeId1 + " AND `InStock` = 1", null, null, null, "`Price` DESC");
        ArrayList<ArrayList<Integer>> allItems = new ArrayList<>();
        ArrayList<Integer> items = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i=0; i<cursor.getCount(); i++) {
                items.add(cursor.getInt(cursor.getColumnIndex("ID")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        allItems.add(items);
        cursor = database.query("Item", null,
                "TypeID = " + typeId2 + " AND `InStock` = 1", null, null, null, "`Price` DESC");
        items = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i=0; i<cursor.getCount(); i++) {
                items.add(cursor.getInt(cursor.getColumnIndex("ID")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        allItems.add(items);
        cursor = database.query("Item", null,
                "TypeID = " + typeId3 + " AND `InStock` = 1", null, null, null, "`Price` DESC");
        items = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i=0; i<cursor.getCount(); i++) {
                items.add(cursor.getInt(cursor.getColumnIndex("ID")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        allItems.add(items);
        return allItems;
    }

    public String getPropertiesName(int id) {
        String name = null;
        Cursor cursor = database.query("ItemPropertiesList",
                new String[] { "Name" }, "ID = " + id, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("Name"));
        }
        cursor.close();
        return name;
    }

    /**
     * Treats id as a 1-based position among the Firms rows, not as an ID: id 1 reads the first row
     * the unordered query returns. id must lie between 1 and the row count for moveToPosition to
     * land on a row.
     */
    public String getFirmId(int id) {
        String firmID = null;
        Cursor cursor = database.query("Firms", new String[] { "ID" },
                null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(id - 1);
            firmID = cursor.getString(cursor.getColumnIndex("ID"));
        }
        cursor.close();
        return firmID;
    }

    //Получаем id после взятия только фильтра по имени или фильтра None.
    public ArrayList<Integer> getIDByBrand(int fragmentName, int viewPagerNumber, Set<String> firmID) {
        // The LinkedHashSet keeps each item ID once, in the order first seen, which is descending
        // Price from the ORDER BY.
        LinkedHashSet<Integer> hashIds = new LinkedHashSet<>();
        ArrayList<Integer> ids = new ArrayList<>();

        // viewPagerNumber picks which of the page's three TypeID columns gives the item type.
        int typeID = getTypeId(fragmentName, viewPagerNumber);

        // SELECT * over Item and Firms yields two ID columns, so Item.ID is aliased as ItemID to
        // give the loop below an unambiguous column.
        String query =  "SELECT * ," +
                "`f`.`Name` AS `Brand`," +
                " `Item`.`Name` AS `Name`," +
                " `Item`.`ID` AS `ItemID`" +
                " FROM `Item` " +
                " INNER JOIN `Firms` AS `f`" + " ON(`Item`.`FirmID`=`f`.`ID`) WHERE `Item`.`TypeID` = " + typeID + " AND `Item`.`InStock` = 1";
        // Each element of firmID is a 1-based position string that getFirmId on the App-wide
        // instance turns into a real Firms ID. For example, {"1","3"} appends "IN(a,c)", where a
        // and c are the IDs of the first and third rows. The count check leaves out the trailing
        // comma. An empty set adds no brand condition.
        if (firmID.size() > 0) {
            int count = 0;
            query = query + " AND `Item`.`FirmID` IN(";
            for (String s : firmID) {
                count++;
                query = query + App.getDynamicDataBase().getFirmId(Integer.parseInt(s));
                if (count < firmID.size()) {
                    query = query + ",";
                }
            }
            query = query + ")";
        }
        query += " ORDER BY `Price` DESC ;";
        Cursor cursor = database.rawQuery(query, null);
        // With no rows, moveToFirst fails and the loop runs zero times, so the result is an empty
        // list.
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            hashIds.add(Integer.valueOf(cursor.getString(cursor.getColumnIndex("ItemID"))));
            cursor.moveToNext();
        }
        cursor.close();
        for (Integer i : hashIds) {
            ids.add(i);
        }
        return ids;
    }

    //Получаем id после взятии настроечных фильтров.
    public ArrayList<Integer> getIDByFilter(int fragmentName, int viewPagerNumber, Set<String> firmID, Set<String> filterIDs) {
        // As in getIDByBrand, the LinkedHashSet keeps each item once (the join yields one row per
        // ItemProperties row when no filter is chosen) in Price-descending order.
        LinkedHashSet<Integer> hashIds = new LinkedHashSet<>();
        ArrayList<Integer> ids = new ArrayList<>();

        // Same TypeID selection as getIDByBrand.
        int typeID = getTypeId(fragmentName, viewPagerNumber);

        // No ItemID alias here: the "ItemID" read below is the ItemProperties.ItemID column that
        // SELECT * brings in through the join.
        String query =  "SELECT * ," +
                "`f`.`Name` AS `Brand`," +
                " `Item`.`Name` AS `Name`" +
                " FROM `Item` ";

        // This inner join drops items that have no ItemProperties rows, even when no filter is
        // chosen.
        query += " INNER JOIN `ItemProperties` AS `ip` ON(`Item`.`ID`=`ip`.`ItemID`)";

        // The subquery counts, per ItemID, the rows whose PropertyID is among the chosen ones, and
        // keeps the items whose count equals the number chosen. For example, filters {"4","7"}
        // give HAVING count = 2, which keeps items that have both properties. The filter strings
        // are inserted into the SQL as they are.
        if (filterIDs.size() > 0) {
            int count = 0;
            query += " INNER JOIN (SELECT `ID`, COUNT(*) AS `count` FROM `ItemProperties`";
            query += " WHERE `PropertyID` IN (";

            for (String s : filterIDs) {
                count++;
                query += s;
                if (count < filterIDs.size()) {
                    query += ",";
                }
            }
            query += ")";
            query += " GROUP BY `ItemID` HAVING `count` =" + filterIDs.size();
            // t1.ID is a bare column of the grouped subquery, so it holds one ItemProperties row
            // ID per qualifying item; joining on it keeps that single row of ip.
            query += " ) `t1` ON (`t1`.`ID` = `ip`.`ID`)";
        }

        query += " INNER JOIN `Firms` AS `f`" +
                " ON(`Item`.`FirmID`=`f`.`ID`) WHERE `Item`.`TypeID` = " + typeID;

        // Same position-to-Firms-ID conversion as in getIDByBrand.
        if (firmID.size() > 0) {
            int count = 0;
            query = query + " AND `Item`.`FirmID` IN(";
            for (String s : firmID) {
                count++;
                query = query + App.getDynamicDataBase().getFirmId(Integer.parseInt(s));
                if (count < firmID.size()) {
                    query = query + ",";
                }
            }
            query = query + ")";
        }

        query += " AND `Item`.`InStock` = 1";

        query += " ORDER BY `Price` DESC ;";

        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            hashIds.add(Integer.valueOf(cursor.getString(cursor.getColumnIndex("ItemID"))));
            cursor.moveToNext();
        }
        cursor.close();
        ids.addAll(hashIds);
        System.out.println(ids);
        return ids;
    }

    /**
     * Maps a page to an ECatalogScreens ID, not a Position. FOOD and DESIGN_CLASSIC share ID 2,
     * and any other page, OTHER included, keeps 0. Returns the IconPicture blob, or an empty array
     * when no row matches.
     */
    public byte[] getNextScreenImage(int pageName) {
        int id = 0;
        switch (pageName) {
            case Pages.FOOD:
                id = 2;
                break;
            case Pages.DESIGN_CLASSIC:
                id = 2;
                break;
            case Pages.POSUDA:
                id = 3;
                break;
            case Pages.HOLOD:
                id = 4;
                break;
            case Pages.TOZHE_NEED:
                id = 5;
                break;
            case Pages.STIRKA:
                id = 11;
                break;
        }
        byte[] b = new byte[0];
        Cursor cursor = database.query("ECatalogScreens", null,
                "ID = " + id, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            b = cursor.getBlob(cursor.getColumnIndex("IconPicture"));
        }
        cursor.close();
        return b;
    }

    /**
     * Collects the distinct property IDs found on in-stock items of the tab's type, which is the
     * set of filters that can match anything. ipl.ID is the only selected column named ID, so "ID"
     * is unambiguous. A HashSet keeps no order.
     */
    public HashSet<Integer> getPropertiesId(int fragmentName, int viewPagerNumber) {
        HashSet<Integer> propertiesIds = new HashSet<>();
        int typeID = getTypeId(fragmentName, viewPagerNumber);
        String query = "SELECT DISTINCT `ipl`.`Name`, `ipl`.`ID` FROM `Item` AS `i`" + " INNER JOIN `ItemProperties` AS `ip`" +
                " ON (`i`.`ID` = `ip`.`ItemID`)" + " INNER JOIN `ItemPropertiesList` AS `ipl` ON " +
                "(`ip`.`PropertyID` = `ipl`.`ID`) WHERE `i`.`InStock` = 1 AND `i`.`TypeID` = " + typeID;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        for (int i = 0; i<cursor.getCount(); i++) {
            propertiesIds.add(cursor.getInt(cursor.getColumnIndex("ID")));
            cursor.moveToNext();
        }
        cursor.close();
        return propertiesIds;
    }

    /**
     * Every town name, in cursor order, with no ORDER BY.
     */
    public ArrayList<String> getTowns() {
        ArrayList<String> towns = new ArrayList<>();
        Cursor cursor = database.query("Town", null, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i<cursor.getCount(); i++) {
                towns.add(cursor.getString(cursor.getColumnIndex("Name")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return towns;
    }

    /**
     * Returns an empty string, not null, when the ID is unknown.
     */
    public String getTownName(int townid) {
        String name = "";
        Cursor cursor = database.query("Town",
                null, "ID = " + townid, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("Name"));
        }
        cursor.close();
        return name;
    }

    /**
     * The name is bound as an argument rather than concatenated. The ID comes back as text, or as
     * an empty string when no town has that name.
     */
    public String getTownId(String townName) {
        String id = "";
        Cursor cursor = database.query("Town",
                null, "Name=?", new String[] { String.valueOf(townName) }, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getString(cursor.getColumnIndex("ID"));
        }
        cursor.close();
        return id;
    }
}
