/*
 * Holds the settings for one element of a printout: text, a barcode, a table row or a line, chosen
 * by the type field. Every field is read and written through a plain getter and setter with no
 * validation, so callers must keep the values consistent with the chosen type. A fresh unit is
 * text at font size 25, not bold, with no leading wrap and one trailing wrap.
 */
package com.elnora.ydp.print;

/**
 * 打印单元
 */
public class PrintUnit {
    /**
     * type starts as TYPE_TEXT, and setType stores any int without checking it against these
     * codes.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_BARCODE = 1;
    public static final int TYPE_TABLE = 2;
    public static final int TYPE_LINE = 3;
    /**
     * Alignment codes for align and for each alignArray entry; they are not final, so a comparison
     * reads their current value rather than a compile-time constant.
     */
    public static int ALIGN_LEFT = 0;
    public static int ALIGN_CENTER = 1;
    public static int ALIGN_RIGHT = 2;

    /**
     * Starting value of fontSize; because fontSize is a float, later sizes set through setFontSize
     * may be fractional.
     */
    public static final int defaultFontSize = 25;

    // one of the TYPE_* constants
    private int type = TYPE_TEXT;
    private float fontSize = defaultFontSize;
    private boolean hasLine = false;//文字下面是否有分隔线
    /**
     * preWrapNum starts at 0 and wrapNum at 1; both setters accept any int, including zero and
     * negatives.
     */
    private int preWrapNum = 0;
    private boolean bold = false;

    /**
     * cutPaper is false unless set, so a unit asks for no cut by default.
     */
    private boolean cutPaper = false;
    private int wrapNum = 1;

    private String text;
    /**
     * Column data for table units: the setters keep the caller's array references, so later
     * changes to those arrays show through the getters, and no check keeps the three lengths
     * equal.
     */
    private String[] textArray;
    private int[] widthArray;
    private int[] alignArray; //0, 1, 2

    /**
     * align is one value for the whole unit, default 0, the value of ALIGN_LEFT unless that field
     * is reassigned.
     */
    private int align;
    private boolean isTableTitle;
    private boolean isShowNumber;

    /**
     * doubleWidth and doubleHeight are independent flags, both false by default.
     */
    private boolean doubleWidth;
    private boolean doubleHeight;

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public boolean isTableTitle() {
        return isTableTitle;
    }

    public void setTableTitle(boolean tableTitle) {
        isTableTitle = tableTitle;
    }

    public boolean isShowNumber() {
        return isShowNumber;
    }

    public void setShowNumber(boolean showNumber) {
        isShowNumber = showNumber;
    }

    public String[] getTextArray() {
        return textArray;
    }

    public void setTextArray(String[] textArray) {
        this.textArray = textArray;
    }

    public int[] getWidthArray() {
        return widthArray;
    }

    public void setWidthArray(int[] widthArray) {
        this.widthArray = widthArray;
    }

    public int[] getAlignArray() {
        return alignArray;
    }

    public void setAlignArray(int[] alignArray) {
        this.alignArray = alignArray;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWrapNum() {
        return wrapNum;
    }

    public void setWrapNum(int wrapNum) {
        this.wrapNum = wrapNum;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isCutPaper() {
        return cutPaper;
    }

    public void setCutPaper(boolean cutPaper) {
        this.cutPaper = cutPaper;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isHasLine() {
        return hasLine;
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
    }

    public int getPreWrapNum() {
        return preWrapNum;
    }

    public void setPreWrapNum(int preWrapNum) {
        this.preWrapNum = preWrapNum;
    }
}
