/*
 * Shows the logged-in member's name and formatted balance, both read from the GlobalVariable
 * application object, and routes to other payment screens. One menu item opens the history screen
 * after a short delay. The back button and the back key return to LandingActivity.
 * CurrencyFormatted inserts thousands separators into the balance string before it is displayed.
 */
package biiz.baladstudio.android4dream.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import biiz.baladstudio.android4dream.GlobalVariable;
import biiz.baladstudio.android4dream.R;

import com.andexert.library.RippleView;

@SuppressLint("NewApi")
public class MembershipActivity extends Activity {

    private String[] userdata;
    private TextView txt_user, txt_balance;
    private String balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_membership);

        Typeface face = Typeface.createFromAsset(getAssets(),
                "fonts/Montserrat-Light_0.otf");

        // From API 21 the translucent status flag is cleared and system bar backgrounds are
        // enabled, so that the status bar colour can be set.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#663c62"));
        }

        RippleView layout_menu2 = (RippleView) findViewById(R.id.layout_menu2);
        RippleView layout_menu3 = (RippleView) findViewById(R.id.layout_menu3);

        TextView txt_header = (TextView) findViewById(R.id.title);

        TextView txt5 = (TextView) findViewById(R.id.txt5);
        TextView txt7 = (TextView) findViewById(R.id.txt7);
        TextView txt8 = (TextView) findViewById(R.id.txt8);
        TextView txt9 = (TextView) findViewById(R.id.txt9);
        TextView txt10 = (TextView) findViewById(R.id.txt10);
        TextView txt11 = (TextView) findViewById(R.id.txt11);
        TextView txt12 = (TextView) findViewById(R.id.txt12);
        TextView txt13 = (TextView) findViewById(R.id.txt13);

        txt_user = (TextView) findViewById(R.id.txt_user);
        txt_balance = (TextView) findViewById(R.id.txt_balance);

        GlobalVariable gv = ((GlobalVariable) getApplicationContext());
        // userdata[1] is shown as the user label; balance must be a plain digit string for
        // CurrencyFormatted.
        userdata = gv.getUserPayment();
        balance = gv.getBalance();

        txt_user.setText(userdata[1]);
        txt_balance.setText("Rp "+CurrencyFormatted(balance));

        layout_menu2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Handler handler = new Handler();
                // Navigation waits 400 ms. The history screen is opened by action string, and this
                // activity finishes only when the Runnable runs.
                handler.postDelayed(
                        new Runnable(){
                            public void run() {
                                Intent menuIntent = new Intent("biiz.baladstudio.android4dream.payment.HISTORYACTIVITY");
                                startActivity(menuIntent);
                                finish();
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }, 400);
            }
        });

        // Empty handler, so tapping this item does nothing.
        layout_menu3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        //tombol back
        RippleView back = (RippleView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starts LandingActivity explicitly and finishes this one, with the same slide
                // animation as the back key.
                Intent menuIntent = new Intent(MembershipActivity.this, LandingActivity.class);
                MembershipActivity.this.startActivity(menuIntent);
                MembershipActivity.this.finish();
                MembershipActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });


        txt5.setTypeface(face);
        txt7.setTypeface(face);
        txt8.setTypeface(face);
        txt9.setTypeface(face);
        txt10.setTypeface(face);
        txt11.setTypeface(face);
        txt12.setTypeface(face);
        txt13.setTypeface(face);
        txt_header.setTypeface(face);
        txt_user.setTypeface(face);
        txt_balance.setTypeface(face);
    }

    /**
     * Inserts a comma every three characters from the right. Lengths 4 to 7 are handled directly,
     * longer strings recurse on all but the last three, and shorter ones are returned unchanged.
     * Example: "12345678" recurses on "12345" to get "12,345" and then appends ",678", giving
     * "12,345,678". Expects a non-null string and treats every character as a digit.
     */
    public String CurrencyFormatted(String param){
        String string_ret = param;
        char[] mesg = param.toCharArray();
        int ml = mesg.length;

        if(ml == 4){
            // The first char meets the String "," straight away, so the whole expression is built
            // as a String.
            string_ret = mesg[0]+","+mesg[1]+mesg[2]+mesg[3];
        }else if(ml == 5){
            // The leading empty string forces string concatenation; without it, mesg[0]+mesg[1]
            // would add the two chars as numbers.
            string_ret = ""+mesg[0]+mesg[1]+","+mesg[2]+mesg[3]+mesg[4];
        }else if(ml == 6){
            string_ret = ""+mesg[0]+mesg[1]+mesg[2]+","+mesg[3]+mesg[4]+mesg[5];
        }else if(ml == 7){
            // Seven characters get two commas. Example: "1234567" becomes "1,234,567".
            string_ret = mesg[0]+","+mesg[1]+mesg[2]+mesg[3]+","+mesg[4]+mesg[5]+mesg[6];
        }else if(ml > 7){
            string_ret = CurrencyFormatted(param.substring(0, ml-3))+","+param.substring(ml-3);
        }

        return string_ret;
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity by default. LandingActivity is then started explicitly, so
        // the back key leads where the back button does.
        super.onBackPressed();
        Intent menuIntent = new Intent(this, LandingActivity.class);
        startActivity(menuIntent);
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
