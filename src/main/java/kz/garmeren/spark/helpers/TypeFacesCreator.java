/*
 * Keeps Typefaces in a static map keyed by asset path for the life of the process.
 */
package kz.garmeren.spark.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Makes each font asset into a Typeface once and hands out the same one afterwards.
 */
public class TypeFacesCreator {

    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface get(Context context, String name) {
        Typeface typeface = cache.get(name);
        // Only the first call for a name reads the asset. Later calls, with any context, return
        // the same object, which BuildTest checks with assertSame.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            cache.put(name, typeface);
        }
        return typeface;
    }
}
