/*
 * Holds process-wide shared state as static fields and sets up the Universal Image Loader once
 * when the process starts. The databases, the order helper and the countdown timer are not created
 * here: other code must call each setter before the matching getter is used, or the getter returns
 * null. The timer field also acts as a flag. isTimed reports whether a timer is stored, and the
 * activities shown restart it on each user touch.
 */
package kz.garmeren.spark;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import kz.garmeren.spark.database.DynamicDataBase;
import kz.garmeren.spark.database.OrderBaseHelper;
import kz.garmeren.spark.database.StaticDataBase;
import kz.garmeren.spark.helpers.ImageLoader;
import kz.garmeren.spark.helpers.ImageUtil;
import kz.garmeren.spark.helpers.MyCountDownTimer;

public class App extends Application {

    private static DynamicDataBase dynamicDataBase;
    private static MyCountDownTimer myCountDownTimer;
    private static StaticDataBase staticDataBase;
    private static OrderBaseHelper orderBaseHelper;

    public static MyCountDownTimer getMyCountDownTimer() {
        return myCountDownTimer;
    }

    public static void setMyCountDownTimer(MyCountDownTimer myCountDownTimer) {
        App.myCountDownTimer = myCountDownTimer;
    }

    public static DynamicDataBase getDynamicDataBase() {
        return dynamicDataBase;
    }

    public static void setDynamicDataBase(DynamicDataBase dynamicDataBase) {
        App.dynamicDataBase = dynamicDataBase;
    }

    public static StaticDataBase getStaticDataBase() {
        return staticDataBase;
    }

    public static void setStaticDataBase(StaticDataBase staticDataBase) {
        App.staticDataBase = staticDataBase;
    }

    public static OrderBaseHelper getOrderBaseHelper() {
        return orderBaseHelper;
    }

    public static void setOrderBaseHelper(OrderBaseHelper orderBaseHelper) {
        App.orderBaseHelper = orderBaseHelper;
    }

    /**
     * True while a timer is stored; passing null to the setter makes it false again.
     */
    public static boolean isTimed() {
        return myCountDownTimer != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One loader thread, so images download one at a time. Files written to the disk cache are
        // capped at 320 by 240 pixels, with no extra bitmap processor. Downloads go through the
        // app's own ImageLoader helper.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(1)
                .diskCacheExtraOptions(320, 240, null)
                .defaultDisplayImageOptions(ImageUtil.getDisplayOptions())
                .imageDownloader(new ImageLoader(this)).build();
        // The name is fully qualified because the import above binds ImageLoader to the app's
        // downloader class.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }
}
