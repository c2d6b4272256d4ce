/*
 * Serves three fixed rows from two parallel static arrays indexed by position, inflating the
 * simple_list_item layout and filling in its text and icon. The same rows can show as a grid or as
 * a list, and only the label's gravity differs between the two.
 */
package biiz.baladstudio.android4dream;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The add-contact choices of MainActivityFriend's dialog, in the order its item click handler
 * expects: 0 scan a QR code, 1 by username, 2 by phone number.
 */
public class SimpleAdapter extends BaseAdapter {
	private static final String[] LABELS = { "Scan QR Code", "Tambah dengan Username", "Tambah dengan Nomor HP" };
	// Only the QR row has an icon; 0 leaves the others without one.
	private static final int[] ICONS = { R.drawable.ic_qrcode, 0, 0 };

	private LayoutInflater inflater;
	private boolean isGrid;

	public SimpleAdapter(Context context, boolean isGrid) {
		this.inflater = LayoutInflater.from(context);
		this.isGrid = isGrid;
	}

	@Override
	public int getCount() {
		return LABELS.length;
	}

	@Override
	public Object getItem(int position) {
		return LABELS[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so both the id and the position of a click give the 0, 1 or 2
		// choice.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled in full (text, gravity and icon), so the QR icon never
		// carries over to another row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
		}
		TextView text_view = (TextView) convertView.findViewById(R.id.text_view);
		ImageView image_view = (ImageView) convertView.findViewById(R.id.image_view);
		text_view.setText(LABELS[position]);
		// A grid cell centres its label; a list row keeps it beside the icon.
		text_view.setGravity(isGrid ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
		image_view.setImageResource(ICONS[position]);
		return convertView;
	}
}
