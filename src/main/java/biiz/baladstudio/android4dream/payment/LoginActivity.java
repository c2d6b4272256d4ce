/*
 * Fragment holding the payment login form. Tapping login checks that both fields are filled,
 * copies them into fields and starts GetLogin. GetLogin sends them URL-encoded to the login
 * service in the background, joins the member record of a successful reply into one
 * semicolon-separated string, and sets rc and error_msg. onPostExecute then either stores that
 * string in the GlobalVariable object and the local database and opens the landing screen, or
 * shows the error. An eye icon toggles whether the password is shown as plain text.
 */
package biiz.baladstudio.android4dream.payment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biiz.baladstudio.android4dream.CopyAdapter;
import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.JSONParser;
import biiz.baladstudio.android4dream.R;

import com.alertdialogpro.AlertDialogPro;
import com.alertdialogpro.ProgressDialogPro;
import com.andexert.library.RippleView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InlinedApi", "NewApi"})
public class LoginActivity extends Fragment {

    private EditText pass_form, username_form;
    private String username, password1;
    private AlertDialog dialogProgress;
    private JSONParser classJsonParser = new JSONParser();
    // passVisible is 0 while the password is masked and 1 while it is shown. rc is 0 after a
    // successful login and 1 otherwise, which is the reverse of the server's code.
    private int passVisible = 0, mTheme, rc;
    private CopyAdapter mDbHelper;
    // data_payment is set only on success, as
    // username;name;email;hp;birthday;address;date_register.
    private String error_msg,data_payment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_login_payment, container, false);

        // Created once per view; onPostExecute later writes the login string through it.
        mDbHelper = new CopyAdapter(getActivity());
        mDbHelper.createDatabase();

        // Final so that the eye-icon listener can apply it again after changing the input type.
        final Typeface faceContent = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Montserrat-Light_0.otf");

        mTheme = R.style.Theme_AlertDialogPro_Material_Light;

        TextView regis_txt = (TextView) rootView.findViewById(R.id.regis_txt);
        TextView login_txt = (TextView) rootView.findViewById(R.id.login_txt);
        TextView txt_header = (TextView) rootView.findViewById(R.id.txt_header);
        TextView txt_header2 = (TextView) rootView.findViewById(R.id.txt_header2);
        pass_form = (EditText) rootView.findViewById(R.id.pass_form);
        username_form = (EditText) rootView.findViewById(R.id.username_form);

        RippleView btn_login = (RippleView) rootView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // matches("") is true only for an empty string, so a field holding only spaces
                // passes this check.
                if (username_form.getText().toString().matches("")) {
                    showMessage("Username tidak boleh kosong");
                } else if (pass_form.getText().toString().matches("")) {
                    showMessage("Password tidak boleh kosong");
                } else {
                    // Copied into fields here because doInBackground reads them off the UI thread,
                    // where the EditText views must not be touched.
                    username = username_form.getText().toString();
                    password1 = pass_form.getText().toString();

                    new GetLogin().execute();
                }
            }
        });

        login_txt.setTypeface(faceContent);
        regis_txt.setTypeface(faceContent);
        txt_header.setTypeface(faceContent);
        txt_header2.setTypeface(faceContent);
        pass_form.setTypeface(faceContent);
        username_form.setTypeface(faceContent);

        // Hides the soft keyboard whenever either field loses focus.
        username_form.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {hideKeyboard(v);}
            }
        });

        pass_form.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {hideKeyboard(v);}
            }
        });

        RelativeLayout eyes1 = (RelativeLayout) rootView.findViewById(R.id.ic_eyes);
        eyes1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Changing the input type can replace the typeface, so the font is set again after
                // each switch. Example: the first tap sets 1 and shows plain text, the second sets
                // 0 and masks it again.
                if (passVisible == 0) {
                    passVisible = 1;
                    pass_form.setInputType(InputType.TYPE_CLASS_TEXT);
                    pass_form.setTypeface (faceContent);

                } else if (passVisible == 1) {
                    passVisible = 0;
                    pass_form.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pass_form.setTypeface(faceContent);
                }
            }
        });

        return rootView;
    }

    // Uses the window token of the view that lost focus and needs the fragment to be attached,
    // since it calls getActivity.
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Dialogs are built on the hosting activity with the theme stored in mTheme.
    private AlertDialog.Builder createAlertDialogBuilder() {
        return new AlertDialogPro.Builder(getActivity(), mTheme);
    }

    private AlertDialog createProgressDialog() {
        return new ProgressDialogPro(getActivity(), mTheme);
    }

    private void showMessage(String text) {
        createAlertDialogBuilder().setTitle(text) .setCancelable(false) .setPositiveButton("OK", new ButtonMessage("Dismiss")) .show();
    }

    public class ButtonMessage implements DialogInterface.OnClickListener {
        public ButtonMessage(CharSequence showWhenClicked) { }
        public void onClick(DialogInterface dialog, int which) { }
    }

    class GetLogin extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user can cancel this dialog with back or an outside touch, but the request still
            // runs to the end.
            dialogProgress = createProgressDialog();
            dialogProgress.setMessage("Please wait ..");
            dialogProgress.setCancelable(true);
            dialogProgress.setCanceledOnTouchOutside(true);
            dialogProgress.show();
        }

        protected String doInBackground(String... args) {
            final List<NameValuePair> nameValuePairs1 = new ArrayList<>();
            // If encoding throws, these empty defaults are what get sent.
            String user_encode = "";
            String pass_encode = "";
            try {
                user_encode = URLEncoder.encode(username, "UTF-8");
                pass_encode = URLEncoder.encode(password1, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // The credentials travel in the query string; the body list stays empty.
            JSONObject json = classJsonParser.makeHttpRequest(
                    "https://pay.example/mobile/login?Username=" + user_encode + "&Password=" + pass_encode, "POST", nameValuePairs1);
            try{
                // Server code 1 means success and is stored as rc 0; any other code becomes rc 1.
                // Example: code 1 with data.Member holding all seven keys gives rc 0 and
                // data_payment "u;n;e;h;b;a;d".
                int rc_inner = json.getInt("code");
                if(rc_inner==1){
                    rc = 0;
                    JSONObject cx = json.getJSONObject("data");
                    JSONObject c = cx.getJSONObject("Member");
                    String username = c.getString("username");
                    String name = c.getString("name");
                    String email = c.getString("email");
                    String hp = c.getString("hp");
                    String birthday = c.getString("birthday");
                    String address = c.getString("address");
                    String date_register = c.getString("date_register");

                    // The fields are joined in fixed order, so position 0 is the username and
                    // position 1 the name for anything that reads this string.
                    data_payment = username+";"+name+";"+email+";"+hp+";"+birthday+";"+address+";"+date_register+"";

                }else{
                    rc=1;
                    error_msg="Login ditolak";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                rc = 1;
                error_msg = "Login ditolak";
            }
            return null;
        }

        protected void onPostExecute(String urlFileNya) {
            // the user may have left the screen while the request ran
            if (getActivity() == null) {return;}
            if(rc==0){
                dialogProgress.dismiss();
                GlobalVariable gv = ((GlobalVariable) getActivity().getApplicationContext());
                // The login string is handed both to the application object and to the database
                // helper under the key db_auth_pay.
                gv.setUserPayment(data_payment);
                mDbHelper.setDataConfigure(data_payment, "db_auth_pay");
                // Opens the landing screen by intent action string rather than by class, then
                // finishes the hosting activity.
                Intent menuIntent = new Intent("biiz.baladstudio.android4dream.payment.LANDINGACTIVITY");
                startActivity(menuIntent);
                getActivity().finish();
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }else{
                dialogProgress.dismiss();
                showMessage(error_msg);
            }
        }
    }
}
