/*
 * Shows the info layout in a plain activity and applies DisplayUtils' screen configuration once
 * the content view is set.
 */
package net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe;

import android.app.Activity;
import android.os.Bundle;

import net.dravafen.papertrell.utils.DisplayUtils;

public class Info extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        DisplayUtils.setScreenConfiguration(this);
    }
}
