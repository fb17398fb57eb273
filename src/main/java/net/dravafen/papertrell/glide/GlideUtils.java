package net.dravafen.papertrell.glide;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public class GlideUtils {

    /**
     * Shows the home screen's header image file, when there is one.
     */
    public void setHomeScreenHeader(Context context, String headerImagePath, ImageView imageView, GlideListener listener) {
        if (headerImagePath != null && !headerImagePath.equals("")) {
            new GlideLib(context, new File(headerImagePath), 0, null).loadImageInto(imageView, listener);
        }
    }
}
