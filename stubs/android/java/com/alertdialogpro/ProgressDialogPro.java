// Stand-in for com.alertdialogpro.ProgressDialogPro of the AlertDialogPro library (no registry serves it):
// a dialog with a spinning progress bar beside its message; setMessage shows the text at any time.
package com.alertdialogpro;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressDialogPro extends AlertDialogPro {
    private final TextView mMessageView;

    public ProgressDialogPro(Context context) {
        this(context, 0);
    }

    public ProgressDialogPro(Context context, int theme) {
        super(context, theme);
        Context themed = getContext();
        int pad = (int) (16 * themed.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(themed);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(themed));
        mMessageView = new TextView(themed);
        mMessageView.setId(android.R.id.message);
        mMessageView.setPadding(pad, 0, 0, 0);
        layout.addView(mMessageView);
        setView(layout);
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }
}
