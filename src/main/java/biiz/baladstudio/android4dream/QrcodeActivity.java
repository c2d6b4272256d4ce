/*
 * Shows the barcode screen from activity_barcode. It sets the Oswald header font on the title and
 * the Proxima Nova content font on the scan label. The back ripple calls finish(), returning to
 * whichever screen started this one.
 */
package biiz.baladstudio.android4dream;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.andexert.library.RippleView;

public class QrcodeActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);

		Typeface contentFont = Typeface.createFromAsset(getAssets(), "fonts/Proxima_Nova_Regular.otf");
		Typeface headerFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald_Regular.ttf");

		TextView title = (TextView) findViewById(R.id.title);
		TextView scan_barcode = (TextView) findViewById(R.id.scan_barcode);

		RippleView back = (RippleView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title.setTypeface(headerFont);
		scan_barcode.setTypeface(contentFont);
	}

}
