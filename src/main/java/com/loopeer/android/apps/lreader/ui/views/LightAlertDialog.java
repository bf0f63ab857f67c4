/*
 * Creates alert dialogs and dialog builders that use the Holo light theme on API 14 and later, and
 * the default dialog theme on earlier versions. The constructors are private, so the static create
 * methods are the only way to get either.
 */
package com.loopeer.android.apps.lreader.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class LightAlertDialog extends AlertDialog {
    public static AlertDialog create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new LightAlertDialog(context, THEME_HOLO_LIGHT);
        } else {
            return new LightAlertDialog(context);
        }
    }

    private LightAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    private LightAlertDialog(Context context) {
        super(context);
    }


    /**
     * The builder counterpart of the outer create method, with the same version check.
     */
    public static class Builder extends AlertDialog.Builder {
        public static Builder create(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return new Builder(context, THEME_HOLO_LIGHT);
            } else {
                return new Builder(context);
            }
        }

        private Builder(Context context) {
            super(context);
        }

        private Builder(Context context, int theme) {
            super(context, theme);
        }
    }
}
