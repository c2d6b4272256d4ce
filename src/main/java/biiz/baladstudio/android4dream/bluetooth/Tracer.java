package biiz.baladstudio.android4dream.bluetooth;

public class Tracer
{

	/**
	 * table to convert a nibble to a hex char.
	 */
	public final static char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static char toHexChar(int i)
	{
		return hexDigit[i & 0x0f];
	}

	public static String dump(byte[] out)
	{
		String tmpStr = "";
		if (out == null || out.length == 0)
			return "";
		tmpStr = dump(out, 0, out.length, true);
		return tmpStr;
	}

	/**
	 * Display a range of a byte array in modified Hex format
	 * 
	 * @param a
	 *            array whose contents we wish to display.
	 * @param offset
	 *            starting index or 0.
	 * @param limit
	 *            ending index+1 or a.length
	 * @param spaced
	 *            spaces in between bytes
	 */
	public static String dump(byte[] a, int offset, int limit, boolean spaced)
	{
		return dump(a, offset, limit, spaced, true, true, 0);
	}

	public static String dump(byte[] a, int offset, int limit, boolean spaced,
			boolean AscFlag, boolean IndexFlag, int index)
	{
		String tmpStr = "";

		if (a == null || a.length == 0)
			return "";

		// Counts only full lines of 16. The <= in the loop adds the partial last line, and i <
		// limit drops that extra line when the count is a multiple of 16. For 20 bytes, numlines
		// is 1, giving lines of 16 and 4 bytes.
		final int numlines = (limit - offset) / 16;
		int i = offset;
		final int width = spaced ? 48 : 32;

		StringBuffer buf = new StringBuffer(width + 6);// low 6 for the
														// index.
		StringBuffer ascBuf = new StringBuffer();
		int tempIndex = 0;

		if (index < 0)
			tempIndex = 0;
		else
			tempIndex = index % 10000;

		for (int ln = 0; ln <= numlines && i < limit; ln++)
		{
			buf.delete(0, buf.length());
			ascBuf.delete(0, ascBuf.length());
			if (IndexFlag)
			{
				buf.append("0000: ");

				// write the line number as decimal digits into the "0000" prefix
				int n = tempIndex;
				for (byte j = 3; j >= 0; j--)
				{
					// 52429 / 2^19 is just over 1/10, so this gives n / 10 for the small counters
					// used here. For example, n = 1234 gives t = 123 and digit 4.
					int t = 52429 * n >>> 19;
					buf.setCharAt(j, toHexChar(n - ((t << 3) + (t << 1))));
					n = t;
					if (n == 0)
						break;
				}

			}

			for (int col = 0; col < 16; col++)
			{
				if (i < limit)
				{
					final byte b = a[i];
					buf.append(toHexChar(b >> 4));
					buf.append(toHexChar(b));
					if (spaced)
						buf.append(' ');

					if (AscFlag)
					{
						if (b >= 0x20 && b <= 0x7e)
							ascBuf.append((char) b); // printable
						else
							ascBuf.append('.');// unprintable
					}
				} else
				{ // slop
					// use character display width of 2
					buf.append(' ');
					buf.append(' ');
					if (spaced)
						buf.append(' ');
				}
				i++;
			}

			if (AscFlag)
				tmpStr += buf.toString() + "; " + ascBuf.toString() + "\n";
			else
				tmpStr += buf.toString() + "\n";

			tempIndex++;

		}

		return tmpStr;

	}

}
