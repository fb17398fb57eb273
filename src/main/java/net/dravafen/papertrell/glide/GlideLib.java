/*
 * Holds a file or an address plus an optional width and placeholder, and builds one Glide bitmap
 * request per loadImageInto call; the file wins when both are set. The listener hears started
 * first, then failure or completion, and both callbacks return false so Glide still puts the
 * result or error into the view.
 */
package net.dravafen.papertrell.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Loads an image file or address into a view with Glide and reports to a GlideListener.
 */
public class GlideLib {
    private final Context context;
    private File imageFile;
    private int width;
    private Drawable placeholder;
    private String imageUrl;

    /**
     * Leaves the file null, so loadImageInto uses the address given to setTitleImgUrl.
     */
    public GlideLib(Context context) {
        this.context = context;
    }

    /**
     * width 0 keeps the image's own size.
     */
    public GlideLib(Context context, File imageFile, int width, Drawable placeholder) {
        this.context = context;
        this.imageFile = imageFile;
        this.width = width;
        this.placeholder = placeholder;
    }

    public void setTitleImgUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void loadImageInto(final ImageView imageView, final GlideListener listener) {
        if (listener != null) {
            listener.onLoadingStarted();
        }
        // With neither a file nor an address the model is null, and Glide reports that through
        // onLoadFailed.
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(imageFile != null ? imageFile : imageUrl);
        if (width > 0) {
            // Fixes only the target width; SIZE_ORIGINAL leaves the height unconstrained.
            request = request.override(width, Target.SIZE_ORIGINAL);
        }
        if (placeholder != null) {
            request = request.placeholder(placeholder);
        }
        request.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadingFailed(e, model, target, isFirstResource, imageView);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (listener != null) {
                    // Height is passed before width, so implementers must read the parameters by
                    // position, not by habit.
                    listener.onLoadingComplete(resource, resource.getHeight(), resource.getWidth());
                }
                return false;
            }
        }).into(imageView);
    }
}
