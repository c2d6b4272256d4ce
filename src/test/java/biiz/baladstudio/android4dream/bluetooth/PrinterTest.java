/*
 * Checks two byte-level helpers of the bluetooth printer code. Printer.printfont prefixes text
 * with four setting commands and ends it with a newline, and returns null for empty or null text.
 * Tracer.dump prints sixteen bytes per line as hex and ASCII.
 */
package biiz.baladstudio.android4dream.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PrinterTest {

    @Test
    public void printfontPutsSettingsThenTextWithNewline() {
        byte[] data = Printer.printfont("Total 5€", (byte) 8, (byte) 1, (byte) 30, (byte) 16);
        // Each argument follows its own fixed two-byte prefix: the last argument comes first, then
        // the first three byte arguments in order.
        byte[] settings = { 0x1B, 0x74, 16, 0x1B, 0x21, 8, 0x1B, 0x61, 1, 0x1B, 0x33, 30 };
        // 12 setting bytes, 7 plain text bytes, 1 byte for the euro sign and 1 newline make 21
        // bytes.
        byte[] expected = new byte[settings.length + 9];
        System.arraycopy(settings, 0, expected, 0, settings.length);
        System.arraycopy("Total 5".getBytes(), 0, expected, settings.length, 7);
        expected[settings.length + 7] = (byte) 0x80; // the euro sign in code page 1252
        expected[settings.length + 8] = '\n';
        assertArrayEquals(expected, data);
    }

    @Test
    public void printfontOfNothingIsNull() {
        assertNull(Printer.printfont("", (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        assertNull(Printer.printfont(null, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
    }

    @Test
    public void dumpShowsHexAndAsciiPerSixteenBytes() {
        assertEquals("", Tracer.dump(new byte[0]));
        byte[] twenty = "ABCDEFGHIJKLMNOP\nxyz".getBytes();
        String[] lines = Tracer.dump(twenty).split("\n");
        assertEquals(2, lines.length);
        assertEquals("0000: 41 42 43 44 45 46 47 48 49 4A 4B 4C 4D 4E 4F 50 ; ABCDEFGHIJKLMNOP", lines[0]);
        // The short line has 4 bytes, so 12 missing bytes times 3 characters give 36 spaces, which
        // keep the ASCII column aligned. The newline byte prints as a dot, and lines are numbered
        // 0000, 0001 rather than by byte offset.
        assertEquals("0001: 0A 78 79 7A " + "            ".repeat(3) + "; .xyz", lines[1]);
    }
}
