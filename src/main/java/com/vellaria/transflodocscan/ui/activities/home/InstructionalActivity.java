package com.vellaria.transflodocscan.ui.activities.home;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.ui.activities.base.BaseActivity;

/**
 * Shows the recipient's scanning instructions (HTML in "extra_instructional_page_html"). Accepting
 * returns RESULT_OK; leaving by back or up returns RESULT_CANCELED, which closes the calling screen
 * too.
 */
public class InstructionalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructional);
        addLabeledButton(R.string.action_accept);

        final String html = getIntent().getStringExtra("extra_instructional_page_html");
        ((WebView) findViewById(R.id.wv_instructional_page)).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onLabeledButtonClicked() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
