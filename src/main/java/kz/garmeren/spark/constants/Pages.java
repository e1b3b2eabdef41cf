/*
 * Distinct integer identifiers, 1 to 18, one for each page, so code can branch on the page it is
 * showing.
 */
package kz.garmeren.spark.constants;

public class Pages {

    // здесь лежат константы для указаний страниц

    public static final int USER_LOGIN = 1;
    public static final int DESIGNER_HOW_TO_USE = 2;
    public static final int USER_HOW_TO_USE = 3;
    public static final int HOME = 4;
    public static final int STATUS = 5;
    /**
     * FOOD (6) through STIRKA (11), plus OTHER (18), are the catalog pages that
     * DynamicDataBase.getTypeId maps onto ECatalogScreens positions 2 to 8.
     */
    public static final int FOOD = 6;
    public static final int DESIGN_CLASSIC = 7;
    public static final int POSUDA = 8;
    public static final int HOLOD = 9;
    public static final int TOZHE_NEED = 10;
    public static final int STIRKA = 11;
    public static final int ORDER_USER = 12;
    public static final int ORDER_DESIGNER = 13;
    public static final int STATUS_ORDER_USER = 14;
    public static final int STATUS_ORDER = 15;
    public static final int OUR_WORKS = 16;
    public static final int ACTSII = 17;
    public static final int OTHER = 18;

}
