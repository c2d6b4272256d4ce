/*
 * Supplies a fixed list of 136 rows to an Android list or grid view, each row pairing a text label
 * with a drawable image. The framework asks getCount for the size, then calls getView for each
 * visible position, handing back rows that scrolled away so they can be reused. getView either
 * inflates a fresh row and caches its two child views in a ViewHolder stored as the row's tag, or
 * takes that holder back out of a recycled row, then a switch on the position picks the label and
 * image. Apart from the inflater no state is kept, and the list never changes after construction.
 */
package biiz.baladstudio.android4dream;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Extending BaseAdapter means only the count, item, id and view methods are overridden here;
 * data-set observers and notifyDataSetChanged come from the base class, and since the content is
 * fixed nothing here ever needs to notify them.
 */
public class EmoticonAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and reused for every new row; it is the only state the
     * adapter keeps between calls.
     */
    private LayoutInflater layoutInflater;

    public EmoticonAdapter(Context context) {
        // The inflater comes from the given context, so rows are inflated with that context's
        // resources and theme.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // This count must match the switch in getView, whose cases run from 0 to 135, which makes
        // 136 rows. The AdapterView only asks for positions from 0 to count minus one, so adding a
        // row needs both a new case and a higher number here, and lowering the number simply hides
        // the last cases.
        return 136;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, autoboxed to an Integer, so code calling getItemAtPosition
        // gets the index, not the label or the image; turning it into a label means repeating the
        // switch mapping, for example 16 gives "#1f600".
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position as a long, so ids run from 0 to 135 and, because the list never
        // changes, each id always belongs to the same row; position 5 has id 5.
        return position;
    }

    /**
     * Keeps the two child views found once per inflated row, so each later bind skips the
     * findViewById search of the row's tree. Being static, it holds no reference to the adapter.
     */
    static class ViewHolder {
        /**
         * Both fields are filled only when a row is first inflated and are never reassigned
         * afterwards, so a recycled row keeps pointing at its own child views.
         */
        TextView textView;
        ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set on both branches below before the switch uses it.
        ViewHolder holder;

        // A null convertView means the AdapterView has no spare row for this position, as happens
        // while the first screenful is built; rows that later scroll off arrive here non-null and
        // skip inflation.
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the layout's own width and height
            // parameters be read for that parent type while leaving the actual adding of the view
            // to the AdapterView, which inserts the returned row itself.
            convertView = layoutInflater.inflate(R.layout.emot_list_item, parent, false);
            holder = new ViewHolder();
            // The ids text_view and image_view must exist in emot_list_item; if either is missing,
            // findViewById returns null and the later setText or setImageResource call throws a
            // NullPointerException.
            holder.textView = (TextView) convertView.findViewById(R.id.text_view);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            // Storing the holder in the tag is what lets the else branch recover the views, so
            // every row reused later must have passed through this branch first.
            convertView.setTag(holder);
        } else {
            // The cast relies on the recycled row having been inflated above with a ViewHolder
            // tag; a view with any other tag object would throw ClassCastException here.
            holder = (ViewHolder) convertView.getTag();
        }

        // Each case sets both the label and the image, so a recycled row never keeps text or a
        // picture from the position it showed before. Within a case the label is "#" plus a suffix
        // and the drawable is "ic_" plus the same suffix, for example position 0 gives "#1f60a"
        // and ic_1f60a. Every case ends in break, so no case falls through into the next.
        switch (position) {
            // Positions 0 to 15 hold the sixteen labels that end in a letter, from "#1f60a" to
            // "#1f62d"; the all-digit "#1f600" only comes at 16. The order on screen is therefore
            // set by these case numbers, not by sorting the labels.
            case 0:
                holder.textView.setText("#1f60a");
                holder.imageView.setImageResource(R.drawable.ic_1f60a);
                break;
            case 1:
                holder.textView.setText("#1f60b");
                holder.imageView.setImageResource(R.drawable.ic_1f60b);
                break;
            case 2:
                holder.textView.setText("#1f60c");
                holder.imageView.setImageResource(R.drawable.ic_1f60c);
                break;
            case 3:
                holder.textView.setText("#1f60d");
                holder.imageView.setImageResource(R.drawable.ic_1f60d);
                break;
            case 4:
                holder.textView.setText("#1f60e");
                holder.imageView.setImageResource(R.drawable.ic_1f60e);
                break;
            case 5:
                holder.textView.setText("#1f60f");
                holder.imageView.setImageResource(R.drawable.ic_1f60f);
                break;
            case 6:
                holder.textView.setText("#1f61a");
                holder.imageView.setImageResource(R.drawable.ic_1f61a);
                break;
            case 7:
                holder.textView.setText("#1f61b");
                holder.imageView.setImageResource(R.drawable.ic_1f61b);
                break;
            case 8:
                holder.textView.setText("#1f61c");
                holder.imageView.setImageResource(R.drawable.ic_1f61c);
                break;
            case 9:
                holder.textView.setText("#1f61d");
                holder.imageView.setImageResource(R.drawable.ic_1f61d);
                break;
            case 10:
                holder.textView.setText("#1f61e");
                holder.imageView.setImageResource(R.drawable.ic_1f61e);
                break;
            case 11:
                holder.textView.setText("#1f61f");
                holder.imageView.setImageResource(R.drawable.ic_1f61f);
                break;
            case 12:
                holder.textView.setText("#1f62a");
                holder.imageView.setImageResource(R.drawable.ic_1f62a);
                break;
            case 13:
                holder.textView.setText("#1f62b");
                holder.imageView.setImageResource(R.drawable.ic_1f62b);
                break;
            case 14:
                holder.textView.setText("#1f62c");
                holder.imageView.setImageResource(R.drawable.ic_1f62c);
                break;
            case 15:
                holder.textView.setText("#1f62d");
                holder.imageView.setImageResource(R.drawable.ic_1f62d);
                break;
            // Positions 16 to 42 advance by one each step, so position p here shows the suffix 600
            // plus (p minus 16) after "#1f"; for example 26 gives 610, i.e. "#1f610", and 42 gives
            // "#1f626".
            case 16:
                holder.textView.setText("#1f600");
                holder.imageView.setImageResource(R.drawable.ic_1f600);
                break;
            case 17:
                holder.textView.setText("#1f601");
                holder.imageView.setImageResource(R.drawable.ic_1f601);
                break;
            case 18:
                holder.textView.setText("#1f602");
                holder.imageView.setImageResource(R.drawable.ic_1f602);
                break;
            case 19:
                holder.textView.setText("#1f603");
                holder.imageView.setImageResource(R.drawable.ic_1f603);
                break;
            case 20:
                holder.textView.setText("#1f604");
                holder.imageView.setImageResource(R.drawable.ic_1f604);
                break;
            case 21:
                holder.textView.setText("#1f605");
                holder.imageView.setImageResource(R.drawable.ic_1f605);
                break;
            case 22:
                holder.textView.setText("#1f606");
                holder.imageView.setImageResource(R.drawable.ic_1f606);
                break;
            case 23:
                holder.textView.setText("#1f607");
                holder.imageView.setImageResource(R.drawable.ic_1f607);
                break;
            case 24:
                holder.textView.setText("#1f608");
                holder.imageView.setImageResource(R.drawable.ic_1f608);
                break;
            case 25:
                holder.textView.setText("#1f609");
                holder.imageView.setImageResource(R.drawable.ic_1f609);
                break;
            case 26:
                holder.textView.setText("#1f610");
                holder.imageView.setImageResource(R.drawable.ic_1f610);
                break;
            case 27:
                holder.textView.setText("#1f611");
                holder.imageView.setImageResource(R.drawable.ic_1f611);
                break;
            case 28:
                holder.textView.setText("#1f612");
                holder.imageView.setImageResource(R.drawable.ic_1f612);
                break;
            case 29:
                holder.textView.setText("#1f613");
                holder.imageView.setImageResource(R.drawable.ic_1f613);
                break;
            case 30:
                holder.textView.setText("#1f614");
                holder.imageView.setImageResource(R.drawable.ic_1f614);
                break;
            case 31:
                holder.textView.setText("#1f615");
                holder.imageView.setImageResource(R.drawable.ic_1f615);
                break;
            case 32:
                holder.textView.setText("#1f616");
                holder.imageView.setImageResource(R.drawable.ic_1f616);
                break;
            case 33:
                holder.textView.setText("#1f617");
                holder.imageView.setImageResource(R.drawable.ic_1f617);
                break;
            case 34:
                holder.textView.setText("#1f618");
                holder.imageView.setImageResource(R.drawable.ic_1f618);
                break;
            case 35:
                holder.textView.setText("#1f619");
                holder.imageView.setImageResource(R.drawable.ic_1f619);
                break;
            case 36:
                holder.textView.setText("#1f620");
                holder.imageView.setImageResource(R.drawable.ic_1f620);
                break;
            case 37:
                holder.textView.setText("#1f621");
                holder.imageView.setImageResource(R.drawable.ic_1f621);
                break;
            case 38:
                holder.textView.setText("#1f622");
                holder.imageView.setImageResource(R.drawable.ic_1f622);
                break;
            case 39:
                holder.textView.setText("#1f623");
                holder.imageView.setImageResource(R.drawable.ic_1f623);
                break;
            case 40:
                holder.textView.setText("#1f624");
                holder.imageView.setImageResource(R.drawable.ic_1f624);
                break;
            case 41:
                holder.textView.setText("#1f625");
                holder.imageView.setImageResource(R.drawable.ic_1f625);
                break;
            case 42:
                holder.textView.setText("#1f626");
                holder.imageView.setImageResource(R.drawable.ic_1f626);
                break;
            // From here the labels skip values: 627, 633, 635, 641 and 643 have no position, so
            // position 43 shows "#1f628" and the index can no longer be worked out from the label
            // by subtraction; lookups must go through this switch.
            case 43:
                holder.textView.setText("#1f628");
                holder.imageView.setImageResource(R.drawable.ic_1f628);
                break;
            case 44:
                holder.textView.setText("#1f629");
                holder.imageView.setImageResource(R.drawable.ic_1f629);
                break;
            case 45:
                holder.textView.setText("#1f630");
                holder.imageView.setImageResource(R.drawable.ic_1f630);
                break;
            case 46:
                holder.textView.setText("#1f631");
                holder.imageView.setImageResource(R.drawable.ic_1f631);
                break;
            case 47:
                holder.textView.setText("#1f632");
                holder.imageView.setImageResource(R.drawable.ic_1f632);
                break;
            case 48:
                holder.textView.setText("#1f634");
                holder.imageView.setImageResource(R.drawable.ic_1f634);
                break;
            case 49:
                holder.textView.setText("#1f636");
                holder.imageView.setImageResource(R.drawable.ic_1f636);
                break;
            case 50:
                holder.textView.setText("#1f637");
                holder.imageView.setImageResource(R.drawable.ic_1f637);
                break;
            case 51:
                holder.textView.setText("#1f638");
                holder.imageView.setImageResource(R.drawable.ic_1f638);
                break;
            case 52:
                holder.textView.setText("#1f639");
                holder.imageView.setImageResource(R.drawable.ic_1f639);
                break;
            case 53:
                holder.textView.setText("#1f640");
                holder.imageView.setImageResource(R.drawable.ic_1f640);
                break;
            case 54:
                holder.textView.setText("#1f642");
                holder.imageView.setImageResource(R.drawable.ic_1f642);
                break;
            case 55:
                holder.textView.setText("#1f644");
                holder.imageView.setImageResource(R.drawable.ic_1f644);
                break;
            // After "#1f644" at position 55 the labels jump to "#1f651" and then run without gaps,
            // one per position, up to "#1f674" at 79, since 56 plus 23 is 79 and 651 plus 23 is
            // 674.
            case 56:
                holder.textView.setText("#1f651");
                holder.imageView.setImageResource(R.drawable.ic_1f651);
                break;
            case 57:
                holder.textView.setText("#1f652");
                holder.imageView.setImageResource(R.drawable.ic_1f652);
                break;
            case 58:
                holder.textView.setText("#1f653");
                holder.imageView.setImageResource(R.drawable.ic_1f653);
                break;
            case 59:
                holder.textView.setText("#1f654");
                holder.imageView.setImageResource(R.drawable.ic_1f654);
                break;
            case 60:
                holder.textView.setText("#1f655");
                holder.imageView.setImageResource(R.drawable.ic_1f655);
                break;
            case 61:
                holder.textView.setText("#1f656");
                holder.imageView.setImageResource(R.drawable.ic_1f656);
                break;
            case 62:
                holder.textView.setText("#1f657");
                holder.imageView.setImageResource(R.drawable.ic_1f657);
                break;
            case 63:
                holder.textView.setText("#1f658");
                holder.imageView.setImageResource(R.drawable.ic_1f658);
                break;
            case 64:
                holder.textView.setText("#1f659");
                holder.imageView.setImageResource(R.drawable.ic_1f659);
                break;
            case 65:
                holder.textView.setText("#1f660");
                holder.imageView.setImageResource(R.drawable.ic_1f660);
                break;
            case 66:
                holder.textView.setText("#1f661");
                holder.imageView.setImageResource(R.drawable.ic_1f661);
                break;
            case 67:
                holder.textView.setText("#1f662");
                holder.imageView.setImageResource(R.drawable.ic_1f662);
                break;
            case 68:
                holder.textView.setText("#1f663");
                holder.imageView.setImageResource(R.drawable.ic_1f663);
                break;
            case 69:
                holder.textView.setText("#1f664");
                holder.imageView.setImageResource(R.drawable.ic_1f664);
                break;
            case 70:
                holder.textView.setText("#1f665");
                holder.imageView.setImageResource(R.drawable.ic_1f665);
                break;
            case 71:
                holder.textView.setText("#1f666");
                holder.imageView.setImageResource(R.drawable.ic_1f666);
                break;
            case 72:
                holder.textView.setText("#1f667");
                holder.imageView.setImageResource(R.drawable.ic_1f667);
                break;
            case 73:
                holder.textView.setText("#1f668");
                holder.imageView.setImageResource(R.drawable.ic_1f668);
                break;
            case 74:
                holder.textView.setText("#1f669");
                holder.imageView.setImageResource(R.drawable.ic_1f669);
                break;
            case 75:
                holder.textView.setText("#1f670");
                holder.imageView.setImageResource(R.drawable.ic_1f670);
                break;
            case 76:
                holder.textView.setText("#1f671");
                holder.imageView.setImageResource(R.drawable.ic_1f671);
                break;
            case 77:
                holder.textView.setText("#1f672");
                holder.imageView.setImageResource(R.drawable.ic_1f672);
                break;
            case 78:
                holder.textView.setText("#1f673");
                holder.imageView.setImageResource(R.drawable.ic_1f673);
                break;
            case 79:
                holder.textView.setText("#1f674");
                holder.imageView.setImageResource(R.drawable.ic_1f674);
                break;
            // From position 80 the labels switch to a second prefix, "#2f3", followed by two
            // characters; positions 80 to 87 take "ag" through "an", eight letters for eight
            // positions.
            case 80:
                holder.textView.setText("#2f3ag");
                holder.imageView.setImageResource(R.drawable.ic_2f3ag);
                break;
            case 81:
                holder.textView.setText("#2f3ah");
                holder.imageView.setImageResource(R.drawable.ic_2f3ah);
                break;
            case 82:
                holder.textView.setText("#2f3ai");
                holder.imageView.setImageResource(R.drawable.ic_2f3ai);
                break;
            case 83:
                holder.textView.setText("#2f3aj");
                holder.imageView.setImageResource(R.drawable.ic_2f3aj);
                break;
            case 84:
                holder.textView.setText("#2f3ak");
                holder.imageView.setImageResource(R.drawable.ic_2f3ak);
                break;
            case 85:
                holder.textView.setText("#2f3al");
                holder.imageView.setImageResource(R.drawable.ic_2f3al);
                break;
            case 86:
                holder.textView.setText("#2f3am");
                holder.imageView.setImageResource(R.drawable.ic_2f3am);
                break;
            case 87:
                holder.textView.setText("#2f3an");
                holder.imageView.setImageResource(R.drawable.ic_2f3an);
                break;
            // Positions 88 and 89 carry "#2f33b" and "#2f33d" only; after them, positions 90 to
            // 103 run "#2f34a" to "#2f34n", fourteen letters for fourteen positions.
            case 88:
                holder.textView.setText("#2f33b");
                holder.imageView.setImageResource(R.drawable.ic_2f33b);
                break;
            case 89:
                holder.textView.setText("#2f33d");
                holder.imageView.setImageResource(R.drawable.ic_2f33d);
                break;
            case 90:
                holder.textView.setText("#2f34a");
                holder.imageView.setImageResource(R.drawable.ic_2f34a);
                break;
            case 91:
                holder.textView.setText("#2f34b");
                holder.imageView.setImageResource(R.drawable.ic_2f34b);
                break;
            case 92:
                holder.textView.setText("#2f34c");
                holder.imageView.setImageResource(R.drawable.ic_2f34c);
                break;
            case 93:
                holder.textView.setText("#2f34d");
                holder.imageView.setImageResource(R.drawable.ic_2f34d);
                break;
            case 94:
                holder.textView.setText("#2f34e");
                holder.imageView.setImageResource(R.drawable.ic_2f34e);
                break;
            case 95:
                holder.textView.setText("#2f34f");
                holder.imageView.setImageResource(R.drawable.ic_2f34f);
                break;
            case 96:
                holder.textView.setText("#2f34g");
                holder.imageView.setImageResource(R.drawable.ic_2f34g);
                break;
            case 97:
                holder.textView.setText("#2f34h");
                holder.imageView.setImageResource(R.drawable.ic_2f34h);
                break;
            case 98:
                holder.textView.setText("#2f34i");
                holder.imageView.setImageResource(R.drawable.ic_2f34i);
                break;
            case 99:
                holder.textView.setText("#2f34j");
                holder.imageView.setImageResource(R.drawable.ic_2f34j);
                break;
            case 100:
                holder.textView.setText("#2f34k");
                holder.imageView.setImageResource(R.drawable.ic_2f34k);
                break;
            case 101:
                holder.textView.setText("#2f34l");
                holder.imageView.setImageResource(R.drawable.ic_2f34l);
                break;
            case 102:
                holder.textView.setText("#2f34m");
                holder.imageView.setImageResource(R.drawable.ic_2f34m);
                break;
            case 103:
                holder.textView.setText("#2f34n");
                holder.imageView.setImageResource(R.drawable.ic_2f34n);
                break;
            // The last 32 positions, 104 to 135, use all-digit suffixes counted in decimal from
            // "#2f350" to "#2f381", so position p shows "#2f3" followed by 50 plus (p minus 104);
            // for example 120 gives 66, i.e. "#2f366", and 113 to 114 steps from "#2f359" to
            // "#2f360".
            case 104:
                holder.textView.setText("#2f350");
                holder.imageView.setImageResource(R.drawable.ic_2f350);
                break;
            case 105:
                holder.textView.setText("#2f351");
                holder.imageView.setImageResource(R.drawable.ic_2f351);
                break;
            case 106:
                holder.textView.setText("#2f352");
                holder.imageView.setImageResource(R.drawable.ic_2f352);
                break;
            case 107:
                holder.textView.setText("#2f353");
                holder.imageView.setImageResource(R.drawable.ic_2f353);
                break;
            case 108:
                holder.textView.setText("#2f354");
                holder.imageView.setImageResource(R.drawable.ic_2f354);
                break;
            case 109:
                holder.textView.setText("#2f355");
                holder.imageView.setImageResource(R.drawable.ic_2f355);
                break;
            case 110:
                holder.textView.setText("#2f356");
                holder.imageView.setImageResource(R.drawable.ic_2f356);
                break;
            case 111:
                holder.textView.setText("#2f357");
                holder.imageView.setImageResource(R.drawable.ic_2f357);
                break;
            case 112:
                holder.textView.setText("#2f358");
                holder.imageView.setImageResource(R.drawable.ic_2f358);
                break;
            case 113:
                holder.textView.setText("#2f359");
                holder.imageView.setImageResource(R.drawable.ic_2f359);
                break;
            case 114:
                holder.textView.setText("#2f360");
                holder.imageView.setImageResource(R.drawable.ic_2f360);
                break;
            case 115:
                holder.textView.setText("#2f361");
                holder.imageView.setImageResource(R.drawable.ic_2f361);
                break;
            case 116:
                holder.textView.setText("#2f362");
                holder.imageView.setImageResource(R.drawable.ic_2f362);
                break;
            case 117:
                holder.textView.setText("#2f363");
                holder.imageView.setImageResource(R.drawable.ic_2f363);
                break;
            case 118:
                holder.textView.setText("#2f364");
                holder.imageView.setImageResource(R.drawable.ic_2f364);
                break;
            case 119:
                holder.textView.setText("#2f365");
                holder.imageView.setImageResource(R.drawable.ic_2f365);
                break;
            case 120:
                holder.textView.setText("#2f366");
                holder.imageView.setImageResource(R.drawable.ic_2f366);
                break;
            case 121:
                holder.textView.setText("#2f367");
                holder.imageView.setImageResource(R.drawable.ic_2f367);
                break;
            case 122:
                holder.textView.setText("#2f368");
                holder.imageView.setImageResource(R.drawable.ic_2f368);
                break;
            case 123:
                holder.textView.setText("#2f369");
                holder.imageView.setImageResource(R.drawable.ic_2f369);
                break;
            case 124:
                holder.textView.setText("#2f370");
                holder.imageView.setImageResource(R.drawable.ic_2f370);
                break;
            case 125:
                holder.textView.setText("#2f371");
                holder.imageView.setImageResource(R.drawable.ic_2f371);
                break;
            case 126:
                holder.textView.setText("#2f372");
                holder.imageView.setImageResource(R.drawable.ic_2f372);
                break;
            case 127:
                holder.textView.setText("#2f373");
                holder.imageView.setImageResource(R.drawable.ic_2f373);
                break;
            case 128:
                holder.textView.setText("#2f374");
                holder.imageView.setImageResource(R.drawable.ic_2f374);
                break;
            case 129:
                holder.textView.setText("#2f375");
                holder.imageView.setImageResource(R.drawable.ic_2f375);
                break;
            case 130:
                holder.textView.setText("#2f376");
                holder.imageView.setImageResource(R.drawable.ic_2f376);
                break;
            case 131:
                holder.textView.setText("#2f377");
                holder.imageView.setImageResource(R.drawable.ic_2f377);
                break;
            case 132:
                holder.textView.setText("#2f378");
                holder.imageView.setImageResource(R.drawable.ic_2f378);
                break;
            case 133:
                holder.textView.setText("#2f379");
                holder.imageView.setImageResource(R.drawable.ic_2f379);
                break;
            case 134:
                holder.textView.setText("#2f380");
                holder.imageView.setImageResource(R.drawable.ic_2f380);
                break;
            // Position 135 is the highest case and matches getCount's 136. The switch has no
            // default branch, so a position without a case leaves the row's views exactly as they
            // were.
            case 135:
                holder.textView.setText("#2f381");
                holder.imageView.setImageResource(R.drawable.ic_2f381);
                break;
        }
        // Returns the same view it filled, whether new or recycled; the AdapterView keeps it and
        // may pass it back later as convertView for a different position, which is why every case
        // resets both views.
        return convertView;
    }
}
