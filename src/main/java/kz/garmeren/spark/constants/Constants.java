/*
 * Shared constants for the app: key strings, numeric codes, database file names and the database
 * directory path. DynamicDataBase joins DB_PATH with DB_DYNAMIC_NAME to find its database file,
 * and uses the same name to open the packaged asset it copies from.
 */
package kz.garmeren.spark.constants;

import android.annotation.SuppressLint;

public class Constants {

    public static final String SEKRET = "sekret";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String FOOD_FILTERS1 = "Food1";
    public static final String FOOD_FILTERS2 = "Food2";
    public static final String FOOD_FILTERS3 = "Food3";
    public static final String COUNT = "count";
    public static final int COLOR_BG_FILTER = -11908534;
    public static final String ITEM_ID = "itemId";

    public static final String INFORMATION_ORDER = "prim";
    public static final String PROMO_CODE = "PromoCode";
    public static final String PROMO_USER_CODE = "promocode";

    public static final String BUY_VIEW_PAGER_FRAGMENT_POSITION = "position";
    public static final String NUMBER_VIEW_PAGER = "numberViewPager";

    /**
     * These are strings of digits, not numbers, so they compare with String.equals rather than
     * numerically.
     */
    public static final String CLICK_ALL1 = "100";
    public static final String CLICK_ALL2 = "200";
    public static final String CLICK_ALL3 = "300";

    /**
     * The four banner codes run from 0 to 3 with no gaps.
     */
    public static final int BANNER_SELECTED = 0;
    public static final int BANNER_SELECTED1 = 1;
    public static final int BANNER_SELECTED2 = 2;
    public static final int BANNER_SELECTED3 = 3;

    // определение пути к БД
    @SuppressLint("SdCardPath")
    public static final String DB_PATH = "/data/data/kz.garmeren.spark/databases/";

    // название файла базы
    public static final String DB_STATIC_NAME = "static.db";
    /**
     * One name serves both as the asset inside the package and as the file under DB_PATH, so
     * DynamicDataBase copies the asset byte for byte to DB_PATH + "dynamic.db".
     */
    public static final String DB_DYNAMIC_NAME = "dynamic.db";
    public static final String DB_ORDER_NAME = "order.db";
    public static final String PREF = "myPref";
    public static final String FRAGMENT_NAME = "PageName";
    public static final String PAGE_BEFORE = "PageBefore";
    public static final String LOAD_ACTSII = "actsii";
    public static final String LOAD_BANNER = "banner";
    public static final String LOAD_CATEGORY_IMAGE = "CATEGORY";


    public static final String VERSION = "version";
    public static final String DELAY = "delay";
    public static final String EXIT = "exit";
    public static final String VER_STATIC = "verstatic";
    public static final String VER_DYNAMIC = "verdynamic";

    public static final String LAST_ORDERS = "lastorders";
    public static final String SALON_NAME = "salon";
    public static final String SALON_ID = "salonid";
    public static final String VERSION_USER = "Клиент";
    public static final String VERSION_DESIGNER = "Дизайнер";
    public static final String ET_CHECK_ORDER = "checkorder";
    public static final String ET_MULTILINE = "etmultiline";


    public static final String ET_EMAIL_CLIENT = "etemailclient";
    public static final String ET_EMAIL_DESIGNER = "etemaildesigner";

    public static final String EMAIL_CLIENT = "email_client";
    public static final String EMAIL_DESIGNER = "email_designer";

    // именование кастомного экшен бара
    public static final int SPARK_ACTION_BAR_NO_BUTTONS = 1;
    /**
     * The action bar codes run from 1 to 4, so 0 matches none of them.
     */
    public static final int SPARK_ACTION_BAR_ONE_SILVER_BUTTON = 2;
    public static final int SPARK_ACTION_BAR_TWO_BUTTONS_CATEGORY = 3;
    public static final int SPARK_ACTION_BAR_TWO_BUTTONS_HOME = 4;
    public static final String SPARK_ACTION_BAR_VERSION = "sparkActionBar";

    /**
     * TIME is derived from INTERVAL in the same unit: 1000 * 60 * 2 = 120000. Both are long, so
     * the product is computed in long arithmetic.
     */
    public static final long INTERVAL = 1000;
    public static final long TIME = INTERVAL * 60 * 2;
}
