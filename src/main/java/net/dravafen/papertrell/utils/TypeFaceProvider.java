/*
 * Applies fonts to text views and buttons by asking a downloadable-font provider for a font family
 * at a given weight, with a bundled asset font as the fallback. Each request is handed to
 * FontsContractCompat together with a Handler from one lazily created background thread. On
 * success the callback sets the fetched Typeface; on failure it sets the bundled asset font if
 * that loads. Exceptions from building or sending the request are caught and printed, so callers
 * never see them.
 */
package net.dravafen.papertrell.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import net.dravafen.papertrell.baselibrary.R;

public class TypeFaceProvider  {

    /**
     * Path relative to the app's assets folder, used by getTypeFace.
     */
    public final static String aleo_regular = "fonts/Aleo-Regular.otf";



    /**
     * Shared by every request in both methods and created only once, by getThreadHandler.
     */
    private static Handler mHandler;


 public static void requestDownloadFont(final Context mContext, final String familyName, final TextView textView, int weight) {
     try {
         // Low weights are replaced by the regular weight: a weight of 0 or 100 becomes 400, while
         // 300 passes through unchanged.
         if (weight <= 100) {
             weight = 400;
         }
         QueryBuilder builder = new QueryBuilder(familyName)
                 .withBestEffort(true)
                 .withItalic(0.0f)
                 .withWeight(weight)
                 .withWidth(1.0f);
         // The provider authority and package identify the font service. The certificate array
         // resource is what the fetched provider is checked against before it is used.
         FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", builder.build(), R.array.google_fonts_certs);
         FontsContractCompat.requestFont(mContext, request, new FontsContractCompat.FontRequestCallback() {
             @Override
             public void onTypefaceRetrieved(Typeface typeface) {
                 Utils.Logv("TypefaceTextView:" + familyName, "success");
                 try {
                     if (textView != null) {
                         textView.setTypeface(typeface);
                     } else {
                         Utils.Logv("TypefaceTextView", "null");
                     }
                 } catch (Exception e) {
                     e.printStackTrace();
                     Utils.Logv("TypefaceTextView", "exception");
                 }
             }

             @Override
             public void onTypefaceRequestFailed(int reason) {
                 Utils.Logv("TypefaceTextView", "fail=" + familyName);
                 // On failure, getTypeFace is called twice, so the asset is loaded once for the
                 // null check and again for the view.
                 if (textView != null && getTypeFace(mContext) != null) {
                     textView.setTypeface(getTypeFace(mContext));
                 }
             }
         }, getThreadHandler());
     } catch (Exception e) {
         e.printStackTrace();
     }
 }


    /**
     * Unlike the TextView variant, the weight is sent as given, and the button is used without a
     * null check in both callbacks.
     */
    public static void requestDownloadFontButton(final Context mContext, final String familyName, final Button button, int weight) {
        try {
            QueryBuilder builder = new QueryBuilder(familyName)
                    .withBestEffort(true)
                    .withItalic(0.0f)
                    .withWeight(weight)
                    .withWidth(1.0f);
            FontRequest request = new FontRequest(
                    "com.google.android.gms.fonts",
                    "com.google.android.gms",
                    builder.build(),
                    R.array.google_fonts_certs);
            FontsContractCompat.requestFont(mContext, request, new FontsContractCompat.FontRequestCallback() {
                @Override
                public void onTypefaceRetrieved(Typeface typeface) {
                    Utils.Logv("TypefaceButton", "success");

                    // Runs on the calling thread; only the fetch runs on the font HandlerThread.
                    button.setTypeface(typeface);
                }

                @Override
                public void onTypefaceRequestFailed(int reason) {
                    Utils.Logv("TypefaceButton", "fail");
                    if (getTypeFace(mContext) != null) {
                        button.setTypeface(getTypeFace(mContext));
                    }
                }
            }, getThreadHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily starts one shared "fonts" thread that is never quit; every font fetch runs there,
     * and the callbacks come back on the calling thread. The null check is not synchronized.
     */
    private static Handler getThreadHandler() {

        if (null == mHandler) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }


    /**
     * Throws if the asset is missing. The failure callbacks above call this only after a request
     * has already failed.
     */
    public static Typeface getTypeFace(Context mContext)
    {
        // Loads a new Typeface from the aleo_regular asset on every call.
        return Typeface.createFromAsset(mContext.getAssets(), aleo_regular);

    }

}
