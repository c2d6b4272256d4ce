/*
 * Supplies the first slide page as a support fragment, inflating its layout and setting the header
 * and body fonts from bundled assets.
 */
package biiz.baladstudio.android4dream;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentSlide1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.layout_fragment1, container, false);
		// The assets are reached through the host activity, so this needs an attached activity.
		Typeface faceHeader = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald_Regular.ttf");
		Typeface faceContent = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Proxima_Nova_Regular.otf");
		TextView txtheader = (TextView) rootView.findViewById(R.id.title1);
		TextView txtsubheader = (TextView) rootView.findViewById(R.id.text1);
		txtheader.setTypeface(faceHeader);
		txtsubheader.setTypeface(faceContent);
		return rootView;
	}
}
