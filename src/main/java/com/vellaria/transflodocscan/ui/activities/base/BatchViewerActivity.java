/*
 * Builds a full-screen upload-result screen. onCreate inflates activity_upload_success, hides the
 * action bar, makes the close button act like the Up button, and stores the message, confirmation,
 * printer-link and logo views in protected fields. Subclasses can read and change these fields,
 * but they are null until this onCreate has run setContentView and the lookups.
 */
package com.vellaria.transflodocscan.ui.activities.base;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.vellaria.transflodocscan.R;
import com.vellaria.transflodocscan.util.FontUtil;
import com.vellaria.transflodocscan.util.Log;

public class BatchViewerActivity extends BaseActivity {

    private static final String TAG = Log.getNormalizedTag(BatchViewerActivity.class);

    protected ImageView iv_conf_viewer_icon;

    protected ImageView iv_tod_feature_logo;

    // Layout Refs
    protected TextView tv_confirmation_number;

    protected TextView tv_confirmation_viewer;

    protected TextView tv_find_nearest_printer;
    protected RelativeLayout rl_conf_viewer_link;

    protected RelativeLayout rl_find_printer_link;

    protected TextView tv_top_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or each lookup returns null
        // and the casts and listener wiring fail.
        setContentView(R.layout.activity_upload_success);

        // Hide the action bar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so the hide is
        // guarded.
        if (actionBar != null) {
            actionBar.hide();
        }

        // Close button
        Button closeCtrl = (Button) findViewById(R.id.btn_uploads_notification_close);
        FontUtil.setRegularTypeface(closeCtrl);
        // Closing reuses the inherited onUpButtonClicked handler, so the close button and the Up
        // button end the screen the same way.
        closeCtrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUpButtonClicked();
            }
        });

        // Grab widget refs
        tv_top_message = (TextView) findViewById(R.id.tv_top_message);
        tv_confirmation_number = (TextView) findViewById(R.id.tv_confirmation_number);
        tv_confirmation_viewer = (TextView) findViewById(R.id.tv_confirmation_viewer);
        tv_find_nearest_printer = (TextView) findViewById(R.id.tv_find_nearest_printer);
        rl_conf_viewer_link = (RelativeLayout) findViewById(R.id.rl_conf_viewer_link);
        rl_find_printer_link = (RelativeLayout) findViewById(R.id.rl_find_printer_link);
        iv_conf_viewer_icon = (ImageView) findViewById(R.id.iv_conf_viewer);
        iv_tod_feature_logo = (ImageView) findViewById(R.id.tod_feature_logo);
    }
}
