/*
 * Scales and fades each page from its pager position, one of the pager's page animations.
 */
package kz.garmeren.spark.helpers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink to MIN_SCALE and fade to MIN_ALPHA as they move one page away from the centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page away are hidden completely.
        if (position < -1 || position > 1) {
            page.setAlpha(0);
            return;
        }
        // For example, at position 0.1 the scale is 0.9 and the alpha is 0.5 + (0.05/0.15)*0.5 ≈
        // 0.67. From 0.15 outward, scale and alpha stay at 0.85 and 0.5.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        // Shifts the shrunk page back towards the centre so the gap between pages stays small.
        float shift = page.getWidth() * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? shift : -shift);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
