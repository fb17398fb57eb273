package net.dravafen.papertrell.sociallayer;

import android.content.Context;
import android.util.AttributeSet;

import net.dravafen.papertrell.customviews.PTextView;

/**
 * The account screens' text button; a PTextView, so that the screens that take it as one can.
 */
public class MBButton extends PTextView {

    public MBButton(Context context) {
        super(context);
    }

    public MBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
