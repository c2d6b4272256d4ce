// Stand-in for com.alertdialogpro.AlertDialogPro of the AlertDialogPro library (no registry serves it):
// the app only builds plain alert dialogs through it, so it is the platform AlertDialog under that name.
package com.alertdialogpro;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogPro extends AlertDialog {

    protected AlertDialogPro(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context, int theme) {
            super(context, theme);
        }
    }
}
