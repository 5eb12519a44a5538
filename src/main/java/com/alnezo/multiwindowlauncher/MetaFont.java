/*
 * A text view that, when inflated with attributes, switches its typeface to the font3.ttf asset;
 * built in code with no attributes, it keeps the default typeface.
 */
package com.alnezo.multiwindowlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MetaFont extends AppCompatTextView {
    /**
     * Passed to obtainStyledAttributes only; no value is read back from the array.
     */
    private static final int[] styleAttrs = { android.R.attr.textSize, android.R.attr.text, android.R.attr.textColor};

    public MetaFont(Context context) {
        super(context);
        applyFont(null);
    }

    public MetaFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public MetaFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    /**
     * The font asset is loaded again for each view built with attributes, and the TypedArray is
     * recycled once done.
     */
    private void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    styleAttrs);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(),
                    "font3.ttf");
            setTypeface(font);
            a.recycle();
        }
    }
}
