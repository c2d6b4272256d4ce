/*
 * Shows the details of one bill inquiry and submits the payment for it. onCreate reads an inquiry
 * string array from the GlobalVariable application object and copies its entries into labels. The
 * submit button starts SendRequest, which sends the inquiry and user identifiers to the payment
 * server on a background thread. It records the outcome in the rc and error_msg fields, and
 * onPostExecute reads them on the UI thread. Both the back button and the system back key return
 * to PascabayarActivity and finish this screen.
 */
package biiz.baladstudio.android4dream.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.JSONParser;
import biiz.baladstudio.android4dream.R;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InqueryActivity extends Activity {
    private JSONParser classJsonParser = new JSONParser();
    /**
     * Created in onPreExecute and dismissed in onPostExecute; each submit replaces it with a new
     * dialog.
     */
    private AlertDialog dialogProgress;
    private int mTheme;
    private String[] data;
    /**
     * Outcome of the last submit: 1 means the server accepted it, 0 means error_msg holds the text
     * to show. It is written on the background thread and read only after doInBackground has
     * returned.
     */
    private int rc;
    private String error_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_inquery);

        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/Montserrat-Light_0.otf");
        mTheme = R.style.Theme_AlertDialogPro_Material_Light;

        // The status bar colour can only be set from API 21. Translucent status is cleared and
        // system bar backgrounds are enabled first so that setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#cb444a"));
        }

        TextView title = (TextView) findViewById(R.id.title);
        TextView submit_txt = (TextView) findViewById(R.id.submit_txt);

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        TextView txt_nama = (TextView) findViewById(R.id.txt_nama);

        TextView txt_id = (TextView) findViewById(R.id.txt_id);
        TextView txt_id_value = (TextView) findViewById(R.id.txt_id_value);

        TextView txt_nopel = (TextView) findViewById(R.id.txt_nopel);
        TextView txt_nopel_value = (TextView) findViewById(R.id.txt_nopel_value);

        TextView txt_bulan = (TextView) findViewById(R.id.txt_bulan);
        TextView txt_bulan_value = (TextView) findViewById(R.id.txt_bulan_value);

        TextView txt_bayar = (TextView) findViewById(R.id.txt_bayar);
        TextView txt_bayar_value = (TextView) findViewById(R.id.txt_bayar_value);
        TextView txt_bayar_rp = (TextView) findViewById(R.id.txt_bayar_rp);

        TextView txt_admin = (TextView) findViewById(R.id.txt_admin);
        TextView txt_admin_value = (TextView) findViewById(R.id.txt_admin_value);
        TextView txt_admin_rp = (TextView) findViewById(R.id.txt_admin_rp);

        TextView txt_total = (TextView) findViewById(R.id.txt_total);

        TextView txt_total_value = (TextView) findViewById(R.id.txt_total_value);
        TextView txt_total_rp = (TextView) findViewById(R.id.txt_total_rp);

        GlobalVariable gv = ((GlobalVariable) getApplicationContext());
        // The array is read by fixed index: 0 to 6 fill the id, nopel, nama, bulan, bayar, admin
        // and total labels, and 7 is the title. Index 8 is used only in the request, so the array
        // needs at least nine entries.
        data = gv.getInqueryData();

        txt_title.setText(data[7]);
        txt_nama.setText("Nama : "+data[2]);

        txt_id_value.setText(data[0]);
        txt_nopel_value.setText(data[1]);
        txt_bulan_value.setText(data[3]);
        txt_bayar_value.setText(data[4]);
        txt_admin_value.setText(data[5]);
        txt_total_value.setText(data[6]);

        //tombol back
        RippleView back = (RippleView)findViewById(R.id.back);
        // Starts PascabayarActivity explicitly and finishes this one, so this screen does not stay
        // on the back stack.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent menuIntent = new Intent(InqueryActivity.this, PascabayarActivity.class);
                InqueryActivity.this.startActivity(menuIntent);
                InqueryActivity.this.finish();
                InqueryActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        RippleView btn_submit = (RippleView)findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each tap needs a new task object, because an AsyncTask instance can execute only
                // once.
                new SendRequest().execute();
            }
        });

        title.setTypeface(face);
        submit_txt.setTypeface(face);

        txt_title.setTypeface(face);
        txt_nama.setTypeface(face);

        txt_id.setTypeface(face);
        txt_id_value.setTypeface(face);

        txt_nopel.setTypeface(face);
        txt_nopel_value.setTypeface(face);

        txt_bulan.setTypeface(face);
        txt_bulan_value.setTypeface(face);

        txt_bayar.setTypeface(face);
        txt_bayar_value.setTypeface(face);
        txt_bayar_rp.setTypeface(face);

        txt_admin.setTypeface(face);
        txt_admin_value.setTypeface(face);
        txt_admin_rp.setTypeface(face);

        txt_total.setTypeface(face);
        txt_total_value.setTypeface(face);
        txt_total_rp.setTypeface(face);
    }

    /**
     * Both dialog helpers use the theme stored in mTheme, so they rely on onCreate having set it.
     */
    private AlertDialog.Builder createAlertDialogBuilder() {
        return new AlertDialogPro.Builder(this, mTheme);
    }

    private AlertDialog createProgressDialog() {
        return new ProgressDialogPro(this, mTheme);
    }

    /**
     * The text is shown as the dialog title with a single OK button. The dialog is not cancelable,
     * so back and outside touches do not close it.
     */
    private void showMessage(String text) {
        createAlertDialogBuilder().setTitle(text) .setCancelable(false) .setPositiveButton("OK", new ButtonMessage("Dismiss")) .show();
    }

    /**
     * Ignores both its constructor argument and the click, so pressing OK does only what the
     * dialog does by itself.
     */
    public class ButtonMessage implements DialogInterface.OnClickListener {
        public ButtonMessage(CharSequence showWhenClicked) { }
        public void onClick(DialogInterface dialog, int which) {}
    }

    class SendRequest extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user can cancel this dialog with back or an outside touch, which hides it but
            // leaves the request running.
            dialogProgress = createProgressDialog();
            dialogProgress.setMessage("Please wait ..");
            dialogProgress.setCancelable(true);
            dialogProgress.setCanceledOnTouchOutside(true);
            dialogProgress.show();
        }

        protected String doInBackground(String... args) {
            final List<NameValuePair> nameValuePairs1 = new ArrayList<>();

            // Reads the inquiry and user arrays from the application object again, on the
            // background thread, instead of using the data field.
            GlobalVariable gv = ((GlobalVariable) getApplicationContext());
            String[] inq_data = gv.getInqueryData();
            String[] userdata = gv.getUserPayment();
            // All values travel in the query string and the body list stays empty. They are
            // userdata[0], inq_data[0], inq_data[8] and inq_data[1].
            JSONObject json = classJsonParser.makeHttpRequest(
                    "https://www.pay.example/mobile/bayar?username=" + userdata[0] + "&inqueryid=" + inq_data[0]+"&code="+inq_data[8]+"&rekening="+inq_data[1] , "POST", nameValuePairs1);
            Log.d("Inbox JSON: ", json.toString());
            try {
                // A missing or non-integer code throws JSONException, which is mapped to rc 0 with
                // a generic failure text. Example: {"code":0,"message":"x"} gives rc 0 and
                // error_msg "x".
                rc = json.getInt("code");
                if(rc==0){
                    error_msg = json.getString("message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                rc = 0;
                error_msg = "Transaksi gagal, silahkan cek history transaksi";
            }
            return null;
        }

        protected void onPostExecute(String urlFileNya) {
            dialogProgress.dismiss();
            // rc 1 shows the fixed processing message; any other value shows error_msg.
            if(rc==1) {
                showMessage("transaksi sedang diproses, silahkan cek history transaksi");
            }else{
                showMessage(error_msg);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity by default. PascabayarActivity is then started explicitly,
        // so the back key leads where the back button does.
        super.onBackPressed();
        Intent menuIntent = new Intent(this, PascabayarActivity.class);
        startActivity(menuIntent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
