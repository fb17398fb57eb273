/*
 * Callbacks GlideLib makes around one image load: started, then either failed with the exception
 * and view, or completed with the bitmap and its size.
 */
package net.dravafen.papertrell.glide;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

public interface GlideListener {
    void onLoadingStarted();

    void onLoadingFailed(GlideException failReason, Object model, Target target, boolean isFirstResource, ImageView imageView);

    void onLoadingComplete(Bitmap bitmap, int height, int width);
}
