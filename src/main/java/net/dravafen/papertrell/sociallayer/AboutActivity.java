/*
 * Shows one node of the shelf's About content. A padded, scrolling TextView built in code shows a
 * wait text while a worker thread fetches the About XML. The node picked by the intent's index
 * then replaces that text, or an error text does when the node is empty.
 */
package net.dravafen.papertrell.sociallayer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import net.dravafen.papertrell.baselibrary.AsyncTaskExecutor;
import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.baselibrary.R;
import net.dravafen.papertrell.utils.XMLUtils;

/**
 * One node of the shelf's About content; the extra "nodeValue" indexes NODES (2 terms, 3 privacy
 * policy).
 */
public class AboutActivity extends Activity {
    private static final String[] NODES = {"Heading", "Subheading", "TermsAndConditions", "PrivacyPolicy"};
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16 dp in pixels, e.g. a density of 2.0 gives 32.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        tvContent = new TextView(this);
        tvContent.setPadding(padding, padding, padding, padding);
        tvContent.setText(R.string.str_please_wait);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(tvContent);
        setContentView(scrollView);
        // A missing extra gives index 0, the Heading node.
        AsyncTaskExecutor.executeConcurrently(new AboutContentAsync(), getIntent().getIntExtra("nodeValue", 0));
    }

    private class AboutContentAsync extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... node) {
            // All four nodes are read and the index picks one of them, so the index must be 0 to
            // 3.
            return XMLUtils.getDocNodeValue(SocialLayer.getAboutContent(PapyrusConst.BOOK_SHELF_ID), NODES, true)[node[0]];
        }

        @Override
        protected void onPostExecute(String content) {
            tvContent.setText(content.equals("") ? getString(R.string.str_some_error_occurred_msg) : content);
        }
    }
}
