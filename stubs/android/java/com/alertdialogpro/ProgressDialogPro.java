// Stand-in for com.alertdialogpro.ProgressDialogPro of the AlertDialogPro library (no registry serves it):
// an alert dialog with a spinning progress bar under its message; setMessage shows the text at any time.
package com.alertdialogpro;

import android.content.Context;
import android.widget.ProgressBar;

public class ProgressDialogPro extends AlertDialogPro {

    public ProgressDialogPro(Context context, int theme) {
        super(context, theme);
        // A message set before show() keeps the message view in the layout, so a later setMessage shows.
        setMessage("");
        setView(new ProgressBar(getContext()));
    }
}
