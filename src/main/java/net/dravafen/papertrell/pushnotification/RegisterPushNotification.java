/*
 * Background task that registers a push token with the backend. doInBackground passes the token
 * and the MBConst access token to SocialLayer, reads the reply's StatusCode, Status, Value and
 * Message nodes with XMLUtils, and records a flag in the bookshelf shared preferences when the
 * status is success. The parsed node values are then returned to onPostExecute on the main thread.
 */
package net.dravafen.papertrell.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.sociallayer.SocialLayer;
import net.dravafen.papertrell.utils.SharedPref;
import net.dravafen.papertrell.utils.XMLUtils;

public class RegisterPushNotification extends AsyncTask<String, Void, String[]> {

    Context mContext;

    public RegisterPushNotification(Context context) {
        mContext = context;
    }

    @Override
    protected String[] doInBackground(String... params) {
        String registerPNS = SocialLayer.registerPushNotification(params[0], MBConst.ACCESS_TOKEN);

        String nodeNames[] = {"StatusCode", "Status", "Value", "Message"};

        // Result order follows nodeNames, so index 1 holds the "Status" node value.
        String nodeValues[] = XMLUtils.getDocNodeValue(registerPNS, nodeNames, false);

        // A null result, or one without a Status slot, leaves the flag untouched; the comparison
        // ignores case, so "Success" and "SUCCESS" both count.
        if (nodeValues != null && nodeValues.length > 1) {
            String status = nodeValues[1];
            if (nodeValues[1] != null && status.equalsIgnoreCase("success")) {
                storePnsUpdateValue(true);
            }
        }
        return nodeValues;
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (result != null && result.length > 1) {
            String status = result[1];
            if (result[1] != null && status.equalsIgnoreCase("success")) {

            }
        }
        super.onPostExecute(result);
    }

    /**
     * commit writes synchronously, which is acceptable because its only caller is doInBackground.
     */
    private void storePnsUpdateValue(boolean storePnsUpdateValue) {
        SharedPreferences pref = SharedPref.getBookShelfSharedPref(mContext);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("storePnsUpdateValue", storePnsUpdateValue);
        edit.commit();

    }

}
