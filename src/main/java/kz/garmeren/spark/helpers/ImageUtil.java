/*
 * Builds the one set of image display options: the app logo on failure, 16-bit RGB_565 bitmaps and
 * exact scaling to the target view.
 */
package kz.garmeren.spark.helpers;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import kz.garmeren.spark.R;

public class ImageUtil {

    public static DisplayImageOptions getDisplayOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.ic_spark_logo)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        return options;
    }
}
