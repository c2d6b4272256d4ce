/*
 * Turns a slice of text into one byte array for an ESC/POS printer: four three-byte setting
 * commands, then the text encoded with the charset that matches the chosen code page. charset maps
 * the page number and falls back to Latin-1 when the page is not listed or the runtime lacks its
 * charset.
 */
package biiz.baladstudio.android4dream.bluetooth;

import java.nio.charset.Charset;

/**
 * PocketPos builds ESC/POS print data for a receipt printer.
 */
public class PocketPos {

    /**
     * Print data for str[offset, offset+length): code page (ESC t), font (ESC !), alignment (ESC a) and
     * line spacing (ESC 3), then the text encoded for that code page.
     */
    public static byte[] convertPrintData(String str, int offset, int length,
            byte codepage, byte font, byte align, byte linespace) {
        // These twelve bytes always come first, so the printer switches code page before it reads
        // the text bytes.
        byte[] settings = { 0x1B, 0x74, codepage, 0x1B, 0x21, font, 0x1B, 0x61, align, 0x1B, 0x33, linespace };
        // substring throws if offset or offset+length lies outside str. Example: offset 0 and
        // length 5 give 12 setting bytes plus 5 text bytes on a single-byte page, 17 in all.
        byte[] text = str.substring(offset, offset + length).getBytes(charset(codepage));
        byte[] data = new byte[settings.length + text.length];
        System.arraycopy(settings, 0, data, 0, settings.length);
        System.arraycopy(text, 0, data, settings.length, text.length);
        return data;
    }

    /** The character set of an ESC t code page number; Latin-1 for a page Java has no charset for. */
    private static Charset charset(byte codepage) {
        String name;
        switch (codepage) {
            case 0: name = "IBM437"; break;
            case 2: name = "IBM850"; break;
            case 3: name = "IBM860"; break;
            case 4: name = "IBM863"; break;
            case 5: name = "IBM865"; break;
            case 16: name = "windows-1252"; break;
            case 17: name = "IBM866"; break;
            case 18: name = "IBM852"; break;
            case 19: name = "IBM00858"; break;
            default: name = "ISO-8859-1";
        }
        // Even a listed name is checked, because not every runtime ships every IBM code page.
        return Charset.isSupported(name) ? Charset.forName(name) : Charset.forName("ISO-8859-1");
    }
}
