/*
 * A Button with the three standard view constructors, so layouts can inflate it; it adds no
 * behaviour of its own.
 */
package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of the shelf's screens.
 */
public class PButton extends Button {

    public PButton(Context context) {
        super(context);
    }

    public PButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
