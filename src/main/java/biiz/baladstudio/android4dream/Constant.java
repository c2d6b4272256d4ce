/*
 * Holds shared string keys: ten ordinal column names and two extras. Callers compare against these
 * literal values.
 */
package biiz.baladstudio.android4dream;

public class Constant {
	public final static String FIRST_COLUMN = "First";
	public final static String SECOND_COLUMN = "Second";
	public final static String THIRD_COLUMN = "Third";
	public final static String FOURTH_COLUMN = "Fourth";
	public final static String FIFTH_COLUMN = "Fifth";
	public final static String SIXTH_COLUMN = "Sixth";
	public final static String SEVENTH_COLUMN = "Seventh";
	public final static String EIGHT_COLUMN = "Eight";
	public final static String NINTH_COLUMN = "Ninth";
	public final static String TENTH_COLUMN = "Tenth";
	/** EXTRA **/
	public final static String EXTRA1_COLUMN = "extra1";
	/**
	 * Unlike the ordinal keys, the extra keys have lowercase values.
	 */
	public final static String EXTRA2_COLUMN = "extra2";
}
