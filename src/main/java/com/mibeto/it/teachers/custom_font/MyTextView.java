/*
 * Gives every instance the Tajawal Regular asset font. The font is loaded anew in each constructor
 * and set after the XML attributes are applied, so it overrides any typeface given there.
 */
package com.mibeto.it.teachers.custom_font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the app's font, the asset fonts/Tajawal-Regular.ttf.
 */
public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Tajawal-Regular.ttf"));
    }
}
