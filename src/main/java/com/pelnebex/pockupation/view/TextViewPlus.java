/*
 * A TextView subclass that adds no behaviour; each of its three constructors only forwards its
 * arguments to the matching TextView constructor.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Base TextView of the app's text boxes (PCDateTimeBox).
 */
public class TextViewPlus extends TextView {

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewPlus(Context context) {
        super(context);
    }

}
