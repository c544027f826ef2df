// Stand-in for Gprinter's EscCommand (com.gprinter.command, not served by the registry): builds the
// ESC/POS bytes of a receipt, command by command, with text in GBK as the printers read it.
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;
    private static final Charset GBK = Charset.forName("GBK");
    private final Vector<Byte> mCommand = new Vector<>();

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);

        private final byte value;

        JUSTIFICATION(int value) {
            this.value = (byte) value;
        }
    }

    public enum FONT {
        FONTA(0);

        private final byte value;

        FONT(int value) {
            this.value = (byte) value;
        }
    }

    public enum ENABLE {
        OFF, ON
    }

    /** Character width multiple, in the high nibble of GS !. */
    public enum WIDTH_ZOOM {
        MUL_1(0x00), MUL_2(0x10);

        private final byte value;

        WIDTH_ZOOM(int value) {
            this.value = (byte) value;
        }
    }

    /** Character height multiple, in the low nibble of GS !. */
    public enum HEIGHT_ZOOM {
        MUL_1(0x00), MUL_2(0x01);

        private final byte value;

        HEIGHT_ZOOM(int value) {
            this.value = (byte) value;
        }
    }

    /** Where the human-readable characters of a barcode go. */
    public enum HRI_POSITION {
        BELOW(2);

        private final byte value;

        HRI_POSITION(int value) {
            this.value = (byte) value;
        }
    }

    private void add(byte... bytes) {
        for (byte b : bytes) {
            mCommand.add(b);
        }
    }

    public Vector<Byte> getCommand() {
        return mCommand;
    }

    /** ESC @: clears the print modes and buffer. */
    public void addInitializePrinter() {
        add(ESC, (byte) '@');
    }

    /** ESC d n: prints the buffer and feeds n lines. */
    public void addPrintAndFeedLines(byte n) {
        add(ESC, (byte) 'd', n);
    }

    /** LF: prints the buffer and feeds one line. */
    public void addPrintAndLineFeed() {
        add(LF);
    }

    /** ESC a n. */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(ESC, (byte) 'a', justification.value);
    }

    /** ESC ! n: font, and the bits for bold (3), double height (4), double width (5) and underline (7). */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        int n = font.value;
        n |= emphasized == ENABLE.ON ? 0x08 : 0;
        n |= doubleHeight == ENABLE.ON ? 0x10 : 0;
        n |= doubleWidth == ENABLE.ON ? 0x20 : 0;
        n |= underline == ENABLE.ON ? 0x80 : 0;
        add(ESC, (byte) '!', (byte) n);
    }

    /** GS ! n. */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(GS, (byte) '!', (byte) (width.value | height.value));
    }

    /** The text's GBK bytes; null adds nothing. */
    public void addText(String text) {
        if (text != null) {
            add(text.getBytes(GBK));
        }
    }

    /** GS H n. */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(GS, (byte) 'H', position.value);
    }

    /** GS h n: barcode height in dots. */
    public void addSetBarcodeHeight(byte height) {
        add(GS, (byte) 'h', height);
    }

    /** GS w n: barcode module width. */
    public void addSetBarcodeWidth(byte width) {
        add(GS, (byte) 'w', width);
    }

    /** The content in CODE128's character set B, which its start code {B selects. */
    public String genCodeB(String content) {
        return "{B" + content;
    }

    /** GS k 73 n data: a CODE128 barcode of n bytes, the data led by its code set, as genCodeB gives it. */
    public void addCODE128(String data) {
        byte[] bytes = data.getBytes(GBK);
        add(GS, (byte) 'k', (byte) 73, (byte) bytes.length);
        add(bytes);
    }

    /** GS P x y: the horizontal and vertical motion units, 1/x and 1/y inch (0 for the default). */
    public void addSetHorAndVerMotionUnits(byte x, byte y) {
        add(GS, (byte) 'P', x, y);
    }

    /** ESC $ nL nH: the print position, in motion units from the start of the line. */
    public void addSetAbsolutePrintPosition(short n) {
        add(ESC, (byte) '$', (byte) (n & 0xFF), (byte) ((n >> 8) & 0xFF));
    }

    /** GS V 1: a partial cut. */
    public void addCutPaper() {
        add(GS, (byte) 'V', (byte) 1);
    }
}
