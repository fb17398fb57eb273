package net.dravafen.papertrell.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.dravafen.papertrell.utils.TypeFaceProvider;

/**
 * A text view in the app's font.
 */
public class PTextView extends TextView {
    public static final String FONT_FAMILY = "Aleo";

    public PTextView(Context context) {
        super(context);
    }

    public PTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies Aleo at weight type × 100 from the font provider, or the bundled Aleo where the
     * provider fails.
     */
    public void setTypeFace(int type) {
        TypeFaceProvider.requestDownloadFont(getContext(), FONT_FAMILY, this, type * 100);
    }
}
