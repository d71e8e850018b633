/*
 * A Button subclass that adds no behaviour; each of its three constructors only forwards its
 * arguments to the matching Button constructor.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Base Button of the app's buttons (PCButton).
 */
public class ButtonPlus extends Button {

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPlus(Context context) {
        super(context);
    }

}
