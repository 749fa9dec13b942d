/*
 * AlertDialog with a transparent window background, so only the dialog's own content layout draws
 * a background.
 */
package com.quanelio.drivewerner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AlertDialog;

public class WernerAlertDialog extends AlertDialog {

    public WernerAlertDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
