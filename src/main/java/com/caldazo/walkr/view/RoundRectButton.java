/*
 * A Button subclass that adds no behaviour; the two constructors allow creation in code and
 * inflation from layout XML.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RoundRectButton extends Button {

    public RoundRectButton(Context context) {
        super(context);
    }

    public RoundRectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
