/*
 * Builds printer command bytes for one line of text: it appends a newline and passes the whole
 * string to PocketPos.convertPrintData, and returns null for null or empty text.
 */
package biiz.baladstudio.android4dream.bluetooth;

public class Printer {

    public static byte[] printfont(String msg, byte font, byte align,
            byte linespace, byte codepage) {
        byte[] sendData = null;
        if (msg != null && msg.length() > 0) {
            msg += "\n";
            int len = msg.length();
            sendData = PocketPos.convertPrintData(msg, 0, len, codepage, font,
                    align, linespace);
        }
        return sendData;
    }

}
