/*
 * Shows a fixed list of three backend servers and switches the app to the one the user taps.
 * initArray fills mServerList, and ServerListAdapter renders it with the active server
 * highlighted. The click listener saves the chosen server's three URLs with Utils.saveDetails,
 * writes them into the PapyrusConst and MBConst statics, and finishes the activity. PapertrellApp
 * reads the same saved keys at start-up, so the choice survives a restart.
 */
package net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.sociallayer.MBConst;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

/**
 * Lets the user switch the backend; the result is RESULT_CANCELED when the chosen server is already
 * active and RESULT_OK when settings changed.
 */
public class ServerSettings extends Activity {
    /**
     * Backs the adapter directly and is filled by initArray before setAdapter, so the list is
     * complete when first shown.
     */
    private ArrayList<ServerList> mServerList = new ArrayList<>();
    private ListView lvServer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serverlist);
        DisplayUtils.setScreenConfiguration(this);
        this.lvServer = findViewById(R.id.list);
        initArray();
        this.lvServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerList server = (ServerList) parent.getAdapter().getItem(position);
                // The active server is identified only by its main web service URL; tapping it
                // leaves all settings unchanged.
                if (PapyrusConst.WEBSERVICE_URL.equals(server.url)) {
                    ServerSettings.this.setResult(RESULT_CANCELED);
                } else {
                    // The keys server, mblurbService and mblurbRegister are the ones
                    // PapertrellApp.onCreate loads, so the selection persists across restarts.
                    Utils.saveDetails(ServerSettings.this.getApplicationContext(), "server", server.url);
                    Utils.saveDetails(ServerSettings.this.getApplicationContext(), "mblurbService", server.mblurbServiceUrl);
                    Utils.saveDetails(ServerSettings.this.getApplicationContext(), "mblurbRegister", server.mblurbRegisterUrl);
                    ServerSettings.this.setResult(RESULT_OK);
                    // The statics are updated as well, so the running process uses the new server
                    // at once without waiting for a restart.
                    MBConst.MBLURB_WEBSERVICE_URL = server.mblurbServiceUrl;
                    MBConst.MBLURB_REGISTER_URL = server.mblurbRegisterUrl;
                    PapyrusConst.WEBSERVICE_URL = server.url;
                }
                // The activity closes after any tap, whether or not the server changed.
                ServerSettings.this.finish();
            }
        });
        this.lvServer.setAdapter(new ServerListAdapter(getApplicationContext(), R.layout.serverlistitem, this.mServerList));
    }

    /**
     * Entries appear in this order. Each ServerList takes a name, web service URL, mblurb service
     * URL and mblurb register URL, and the last two are identical in every entry here.
     */
    private void initArray() {
        this.mServerList.add(new ServerList("Live", "http://api.vendor.example/Applications/", "https://api.vendor.example/", "https://api.vendor.example/"));
        this.mServerList.add(new ServerList("Staging", "http://stagingapi.vendor.example/Applications/", "http://stagingmblurb.vendor.example:81/", "http://stagingmblurb.vendor.example:81/"));
        this.mServerList.add(new ServerList("Dev", "http://192.168.2.35/Applications/", "http://203.0.113.10:81/", "http://203.0.113.10:81/"));
    }

    /**
     * Shows each server's name in the serverlistitem row, reusing recycled rows when the list
     * passes one in.
     */
    public class ServerListAdapter extends ArrayAdapter<ServerList> {
        LayoutInflater inflater;
        int resourceid;

        public ServerListAdapter(Context context, int textViewResourceId, List<ServerList> objects) {
            super(context, textViewResourceId, objects);
            this.resourceid = textViewResourceId;
            this.inflater = (LayoutInflater) ServerSettings.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = this.inflater.inflate(this.resourceid, null);
            }
            synchronized(view) {
                ServerList server = getItem(position);
                ((TextView) view.findViewById(R.id.txtservername)).setText(server.serverName);
                // The active server's row gets an orange background and every other row is reset
                // to transparent. The reset matters because a recycled row keeps its previous
                // colour.
                if (PapyrusConst.WEBSERVICE_URL.equals(server.url)) {
                    view.setBackgroundColor(Color.parseColor("#FFA500"));
                } else {
                     view.setBackgroundColor(ServerSettings.this.getResources().getColor(android.R.color.transparent));
                }

                return view;
            }
        }
    }

    /**
     * Plain holder for one selectable server; the click listener and the adapter read its fields
     * directly.
     */
    class ServerList {
        public String mblurbRegisterUrl;
        public String mblurbServiceUrl;
        public String serverName;
        public String url;

        public ServerList(String serverName, String url, String mblurbServiceUrl, String mblurbRegisterUrl) {
            this.serverName = serverName;
            this.url = url;
            this.mblurbServiceUrl = mblurbServiceUrl;
            this.mblurbRegisterUrl = mblurbRegisterUrl;
        }
    }
}
