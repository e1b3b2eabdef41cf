/*
 * Text view that sets its typeface in every constructor, from a font name held in a string
 * resource. The typeface comes from TypeFacesCreator.
 */
package kz.garmeren.spark.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import kz.garmeren.spark.R;
import kz.garmeren.spark.helpers.TypeFacesCreator;

/**
 * A text view in the bold font, whichever constructor makes it.
 */
public class TextViewDroidSansBold extends TextView {
    public TextViewDroidSansBold(final Context context) {
        super(context);
        setFont(context);
    }

    public TextViewDroidSansBold(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public TextViewDroidSansBold(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setFont(context);
    }
    /**
     * Runs after the superclass constructor, so the typeface replaces any set through XML
     * attributes.
     */
    private void setFont(Context context) {
        Typeface tf = TypeFacesCreator.get(context,context.getText(R.string.font_droidsans_bold).toString());
        setTypeface(tf);
    }

    /**
     * Only delegates and adds no behavior.
     */
    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }
}
