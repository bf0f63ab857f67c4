package com.loopeer.android.apps.lreader.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.loopeer.android.apps.lreader.R;

/**
 * A light dialog with a spinning progress and a message, not cancelable by touching outside.
 */
public class LightProgressDialog {

    public static AlertDialog create(Context context, String message) {
        AlertDialog dialog = LightAlertDialog.create(context);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.l_progress_dialog, null);
        ((TextView) view.findViewById(R.id.text_progress_message)).setText(message);
        dialog.setView(view);
        return dialog;
    }
}
