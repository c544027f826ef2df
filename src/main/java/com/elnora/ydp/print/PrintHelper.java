/*
 * Turns a receipt template into ESC/POS byte commands and writes them to an output stream. Each
 * public entry point asks PrintTemplate for a list of PrintUnit values and passes it to print58.
 * print58 builds one EscCommand per unit with getPrintCommand and writes it through toPrint before
 * moving to the next unit. getPrintCommand lays out text, barcode, table and separator units.
 * Table cells are wrapped or cut by GBK byte length through getSubedStrings, subStr and
 * formatString, with a Chinese character counting as two bytes. Failures reach the caller only
 * through the optional listener.
 */
package com.elnora.ydp.print;

import android.text.TextUtils;

import com.soldevel.logger.log.CommonLogger;
import com.soldevel.network.entity.OrderPrintVo;
import com.gprinter.command.EscCommand;
import com.elnora.ydp.web.interaction.HybridPlugin;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class PrintHelper {
    /**
     * Sent as the horizontal motion unit before a table row's first cell; the absolute column
     * positions in getPrintCommand are counted in that unit.
     */
    public static final short PRINT_UNIT = 43;
    private static final String TAG = "PrintHelper";

    /**
     * Thirty-two dashes, printed for separator units and under units whose isHasLine flag is set.
     */
    private static final String usbLine = "--------------------------------";

    /**
     * Builds the order template and prints it; the other two entry points differ only in which
     * template builder they call.
     */
    public static void printTicket58(OrderPrintVo order, OutputStream outputStream, HybridPlugin.OnPrintListener onPrintListener) {
        List<PrintUnit> orderTemplet = PrintTemplate.createTemplate58(order);
        print58(orderTemplet, outputStream, onPrintListener);
    }

    public static void printCustomerOrderTicket58(CustomerOrderReceipts customerOrder, OutputStream outputStream,
                                                  HybridPlugin.OnPrintListener onPrintListener) {
        List<PrintUnit> orderTemplet = PrintTemplate.createCustomerOrderTemplate58(customerOrder);
        print58(orderTemplet, outputStream, onPrintListener);
    }

    public static void printSaleOrderTicket58(SaleOrderReceipts saleOrder, OutputStream outputStream,
                                              HybridPlugin.OnPrintListener onPrintListener) {
        List<PrintUnit> orderTemplet = PrintTemplate.createSaleOrderTemplate58(saleOrder);
        print58(orderTemplet, outputStream, onPrintListener);
    }

    private static void print58(List<PrintUnit> orderTemplet, OutputStream outputStream, HybridPlugin.OnPrintListener onPrintListener) {
        // A missing stream, or a unit that fails to write, is reported only when a listener is
        // given. The listener is never told of success here.
        if (outputStream == null && onPrintListener != null) {
            onPrintListener.onPrintError();
            return;
        }
        /**
         * 打印模板
         */
        CommonLogger.d("toPrintOrder", "subscribe: 打印次数:" + orderTemplet.size());
        // Each unit becomes its own command and is written and flushed before the next one is
        // built. A failed write ends the ticket there.
        for (int i = 0; i < orderTemplet.size(); i++) {
            // With a null stream and no listener the guard above is passed, the first write throws
            // inside toPrint, and the loop returns without the completion log or any callback.
            EscCommand command58 = getPrintCommand(orderTemplet.get(i));
            if (!toPrint(outputStream, command58)) {
                if (onPrintListener != null)
                    onPrintListener.onPrintError();
                return;
            }
        }
        CommonLogger.e("HybridPlugin", "subscribe: 打印完成:");
    }

    /**
     * Writes one command as raw bytes. Errors are logged and false is returned.
     */
    private static boolean toPrint(OutputStream outputStream, EscCommand command) {
        try {
            Vector<Byte> datas = command.getCommand();
            // OutputStream.write takes a primitive array, so the boxed bytes of the command are
            // copied out one by one.
            Byte[] bytes = new Byte[datas.size()];
            datas.toArray(bytes);
            byte[] rawBytes = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                rawBytes[i] = bytes[i];
            }
            // Flushing after every unit sends each command out before the next one is built.
            outputStream.write(rawBytes);
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CommonLogger.d(TAG, "toPrintOrder  toPrint: 打印异常---");
            return false;
        }
    }

    /**
     * 获取打印的指令
     */
    private static EscCommand getPrintCommand(PrintUnit printUnit) {
        // Each unit gets a fresh command that starts by initializing the printer, so modes, size
        // and alignment from the previous unit never carry over. The unit's flags are then
        // applied, its body is added by type, and trailing feeds and an optional cut end it.
        EscCommand command = new EscCommand();
        command.addInitializePrinter();
        // The cast keeps the low eight bits, so only counts that are positive as a signed byte
        // feed lines before the unit.
        byte preWrapNum = (byte) printUnit.getPreWrapNum();
        if (preWrapNum > 0)
            command.addPrintAndFeedLines(preWrapNum);
        EscCommand.JUSTIFICATION alignment = getAlignment(printUnit.getAlign());
        command.addSelectJustification(alignment);

        boolean bold = printUnit.isBold();
        EscCommand.WIDTH_ZOOM fontWidth = EscCommand.WIDTH_ZOOM.MUL_1;
        EscCommand.HEIGHT_ZOOM fontHeight = EscCommand.HEIGHT_ZOOM.MUL_1;
        boolean doubleHeight = printUnit.isDoubleHeight();
        boolean doubleWidth = printUnit.isDoubleWidth();
        if (doubleHeight)
            fontHeight = EscCommand.HEIGHT_ZOOM.MUL_2;
        if (doubleWidth)
            fontWidth = EscCommand.WIDTH_ZOOM.MUL_2;
        boolean underline = printUnit.isHasLine();
        String unitText = printUnit.getText();
        int type = printUnit.getType();
        int wrapNum = printUnit.getWrapNum();
        boolean isCutPaper = printUnit.isCutPaper();
        CommonLogger.d(TAG, "toPrintOrder: preWrapNum=" + preWrapNum
                + ",alignment=" + alignment
                + ",bold=" + bold
                + ",fontWidth=" + fontWidth
                + ",fontHeight=" + fontHeight
                + ",underline=" + underline
                + ",unitText=" + unitText
                + ",type=" + type
                + ",wrapNum=" + wrapNum
                + ",isCutPaper=" + isCutPaper);
        // Bold, double height and double width are set both as print-mode flags and, on the next
        // line, as character size, so the two stay in step; the last mode flag stays off.
        command.addSelectPrintModes(EscCommand.FONT.FONTA,
                bold ? EscCommand.ENABLE.ON : EscCommand.ENABLE.OFF,
                doubleHeight ? EscCommand.ENABLE.ON : EscCommand.ENABLE.OFF,
                doubleWidth ? EscCommand.ENABLE.ON : EscCommand.ENABLE.OFF,
                EscCommand.ENABLE.OFF);
        command.addSetCharcterSize(fontWidth, fontHeight);
        switch (type) {
            case PrintUnit.TYPE_TEXT://普通文本
                // A null text still prints an empty line.
                command.addText(null != unitText ? unitText : "");
                command.addPrintAndLineFeed();
                break;
            case PrintUnit.TYPE_BARCODE://条形码
                // The barcode is preceded by one blank line, prints its readable characters below
                // the bars, and is encoded with CODE128 code set B.
                command.addPrintAndFeedLines((byte) 1);
                command.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW);
                command.addSetBarcodeHeight((byte) 60);
                command.addSetBarcodeWidth((byte) 1);
                //打印CODE128的码
                command.addCODE128(command.genCodeB(unitText));
                break;
            case PrintUnit.TYPE_TABLE://表格模式
                String[] array = printUnit.getTextArray();
                int[] widthArray = printUnit.getWidthArray();
                int[] alignArray = printUnit.getAlignArray();
                int size = array.length;
                boolean showNumber = printUnit.isShowNumber();//是否展示序号
                // Long rows are cut per cell: from five cells with a number column, from four
                // without one. Cut cells keep 7 GBK bytes, or 6 when there is no number column and
                // five or more cells. The fourth and later cells get one byte more, and the first
                // cell is wrapped instead of cut.
                boolean isSub = showNumber ? size >= 5 : size >= 4;
                int subLength = 7;
                if(isSub && !showNumber && size>=5){
                    subLength=6;
                }
                CommonLogger.e(TAG, "getPrintCommand: array=" + Arrays.toString(array)
                        + ",widthArray=" + Arrays.toString(widthArray)
                        + ",alignArray=" + Arrays.toString(alignArray)
                );
                // dataRow counts wrapped lines but is only used in the log lines.
                int dataRow = 0;
                // Column anchors in motion units. The defaults serve rows of at most four cells
                // without a number column. A number column moves every anchor one place left, and
                // a title row then starts its second cell at 0. Five cells without numbers get
                // anchors 18, 36, 54 and 78.
                short PRINT_POSITION_0 = 30;
                short PRINT_POSITION_1 = 49;
                short PRINT_POSITION_2 = 78;
                short PRINT_POSITION_3 = 78;
                if (showNumber) {
                    PRINT_POSITION_0 = 12;
                    PRINT_POSITION_1 = 30;
                    PRINT_POSITION_2 = 49;
                    PRINT_POSITION_3 = 78;
                    if (printUnit.isTableTitle())
                        PRINT_POSITION_0 = 0;
                }else if (size == 5) {// 没有序号,只有5列
                    PRINT_POSITION_0 = 18;
                    PRINT_POSITION_1 = 36;
                    PRINT_POSITION_2 = 54;
                    PRINT_POSITION_3 = 78;
                }
                for (int i = 0; i < size; i++) {
                    String text = array[i];
                    CommonLogger.d(TAG, "getPrintCommand: text=" + text);
                    if (i == 0) {
                        command.addSetHorAndVerMotionUnits((byte) PRINT_UNIT, (byte) 0);
                        // The first cell is wrapped at 28 GBK bytes. A feed follows every wrapped
                        // line except the last, so the remaining cells print on the first cell's
                        // last line. An empty or null first cell is passed to addText unchanged.
                        String[] subedStrings = getSubedStrings(text, 28);
                        if (subedStrings != null && subedStrings.length > 0) {
                            String string = subedStrings[0];
                            int length = subedStrings.length;
                            dataRow += length;
                            CommonLogger.d(TAG, "getPrintCommand: string=" + string + ",dataRow=" + dataRow +",length="+length);
                            //逐行打印
                            for (int j = 0; j < length; j++) {
                                command.addText(subedStrings[j]);
                                if (j != length - 1)//不为最后一行
                                    command.addPrintAndLineFeed();
                            }
                        } else {
                            command.addText(text);
                        }
                    } else if (i == 1) {
                        if (showNumber) {
                            // Wrapped at 25 bytes; each wrapped line restarts at PRINT_POSITION_0,
                            // so the pieces stack in one column.
                            String[] subedStrings = getSubedStrings(text, 25);
                            if (subedStrings != null && subedStrings.length > 0) {
                                String string = subedStrings[0];
                                int length = subedStrings.length;
                                dataRow += length;
                                CommonLogger.d(TAG, "getPrintCommand: string=" + string + ",dataRow=" + dataRow +",length="+length);
                                //逐行打印
                                for (int j = 0; j < length; j++) {
                                    command.addSetAbsolutePrintPosition(PRINT_POSITION_0);
                                    command.addText(subedStrings[j]);
                                    if (j != length - 1)//不为最后一行
                                        command.addPrintAndLineFeed();
                                }
                            } else {
                                command.addSetAbsolutePrintPosition(PRINT_POSITION_0);
                                command.addText(text);
                            }
                        } else {
                            // Any failure to measure, including a null text, leaves length at 0
                            // and so places the cell at its plain anchor.
                            short length=0;
                            try {
                                length = (short) text.getBytes("GBK").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CommonLogger.d(TAG, "getPrintCommand: length=" + length+",i="+i);
                            // Longer text moves left of the anchor by one and a half units per
                            // byte beyond four, at most 4 units. For 2 bytes (0+1)/2 gives 0; for
                            // 6 bytes (-6+1)/2 gives -2; for 10 bytes (-18+1)/2 gives -8, which is
                            // clamped to -4. Integer division rounds toward zero.
                            short position=(short) (PRINT_POSITION_0+Math.max((Math.min(12-length*3,0)+1)/2,-4));
                            // As the last cell, it is placed by comparing the first two width
                            // weights. A second weight not larger than the first right-aligns it
                            // against anchor 78, 3 units left per byte beyond four (6 bytes start
                            // at 72); otherwise it starts at the first anchor.
                            if(i==size-1){
                                int weight0 = widthArray[0];
                                int weight1 = widthArray[1];
                                if(weight1<=weight0)
                                    position= (short) (PRINT_POSITION_3+Math.min(12-length*3,0));
                                else
                                    position= PRINT_POSITION_0;
                            }
                            command.addSetAbsolutePrintPosition(position);
                            if(isSub){
                                text=formatString(text, subLength,"");
                            }
                            command.addText(text);

                        }
                    } else if (i == 2) {
                        short length=0;
                        try {
                            length = (short) text.getBytes("GBK").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        CommonLogger.d(TAG, "getPrintCommand: length=" + length+",i="+i);
                        // Same left shift as the second cell but clamped at 3 units. As the last
                        // cell it is right-aligned to anchor 78 with no clamp, e.g. 8 bytes give
                        // 78 + (12 - 24) = 66.
                        short position=(short) (PRINT_POSITION_1+Math.max((Math.min(12-length*3,0)+1)/2,-3));
                        if(i==size-1){
                            position= (short) (PRINT_POSITION_3+Math.min(12-length*3,0));
                        }
                        command.addSetAbsolutePrintPosition(position);
                        if(isSub){
                            text=formatString(text, subLength,"");
                        }
                        command.addText(text);
                    } else if (i == 3) {
                        short length=0;
                        try {
                            length = (short) text.getBytes("GBK").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        CommonLogger.d(TAG, "getPrintCommand: length=" + length+",i="+i);
                        // Third anchor with the shift clamped at 3 units. As the last cell the
                        // right alignment is clamped at 10 units, so text of eight bytes or more
                        // starts at 68.
                        short position=(short) (PRINT_POSITION_2+Math.max((Math.min(12-length*3,0)+1)/2,-3));
                        if(i==size-1){
                            position= (short) (PRINT_POSITION_3+Math.max(Math.min(12-length*3,0),-10));
                        }
                        command.addSetAbsolutePrintPosition(position);
                        if(isSub){
                            text=formatString(text, subLength+1,"");
                        }
                        command.addText(text);
                    } else {
                        short length=0;
                        try {
                            length = (short) text.getBytes("GBK").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        CommonLogger.d(TAG, "getPrintCommand: length=" + length+",i="+i);
                        // Fifth and later cells are always right-aligned to anchor 78 and moved
                        // left by at most 7 units: 4 bytes stay at 78, 6 bytes give 72, and 7
                        // bytes or more give 71.
                        short position=(short) (PRINT_POSITION_3+Math.max(Math.min(12-length*3,0),-7));
                        command.addSetAbsolutePrintPosition(position);
                        if(isSub){
                            text=formatString(text, subLength+1,"");
                        }
                        command.addText(text);
                    }
                }
                // One feed ends the row, after the last wrapped line of the first two cells.
                command.addPrintAndLineFeed();
                break;
            case PrintUnit.TYPE_LINE://分割线
                // A separator unit feeds wrapNum lines itself, and the trailing step below may
                // feed more.
                command.addText(usbLine);
                command.addPrintAndFeedLines((byte) wrapNum);
                break;
        }
        // With isHasLine a dash row follows and wrapNum lines are fed; otherwise one line fewer is
        // fed, and none when wrapNum is 1 or less. Cutting adds 4 lines, e.g. wrapNum 3 with a cut
        // feeds 7 lines with isHasLine and 6 without. Without isHasLine and with wrapNum 1, the 4
        // extra lines are not fed.
        if (underline) {
            command.addText(usbLine);
            command.addPrintAndFeedLines((byte) (wrapNum + (isCutPaper ? 4 : 0)));
        } else {
            if (wrapNum - 1 > 0)
                command.addPrintAndFeedLines((byte) ((wrapNum - 1) + (isCutPaper ? 4 : 0)));
        }
        if (isCutPaper)
            command.addCutPaper();
        return command;
    }



    /**
     * Cuts text to subLength GBK bytes and appends lable; if GBK is unavailable the text is kept
     * whole. The callers in this class pass an empty lable.
     */
    private static String formatString(String text, int subLength, String lable) {
        try {
            text = subStr(text, subLength);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        text = text + lable;
        return text;
    }

    /**
     * Any align value other than left or center gives right justification.
     */
    private static EscCommand.JUSTIFICATION getAlignment(int align) {
        if (align == PrintUnit.ALIGN_LEFT)
            return EscCommand.JUSTIFICATION.LEFT;
        else if (align == PrintUnit.ALIGN_CENTER)
            return EscCommand.JUSTIFICATION.CENTER;
        return EscCommand.JUSTIFICATION.RIGHT;
    }

    /**
     * Splits a string into lines of at most units GBK bytes by repeated subStr calls. Null or
     * empty input returns null, which getPrintCommand answers by printing the cell as it is.
     * Example with units 4: "abc中文" gives "abc", since "abc中" is 5 bytes, and then "中文".
     */
    public static String[] getSubedStrings(String string, int units) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        String rest = string;
        // A line can hold a byte less than units when a two-byte character would straddle its
        // end, so lines are cut until the text is used up.
        List<String> array = new ArrayList<>();
        while (!rest.isEmpty()) {
            try {
                array.add(subStr(rest, units));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If GBK is unavailable, the whole remainder becomes one line, which empties rest
                // and ends the loop.
                array.add(rest);
            }
            rest = rest.substring(array.get(array.size() - 1).length());
        }
        return array.toArray(new String[0]);
    }

    /**
     * 按照GBK字节长度截取,中文算2个,英文算一个
     */
    public static String subStr(String hzStr, int subSLength) throws UnsupportedEncodingException {
        // Null gives an empty string. Otherwise the result starts from the first subSLength
        // characters, since each character takes at least one byte. One character is then dropped
        // at a time until the GBK size fits the original budget kept in tempSubLength. Example
        // with 3: "中文ab" tries "中文a" (5 bytes), then "中文" (4), and returns "中".
        if (hzStr == null)
            return "";
        int tempSubLength = subSLength;
        int length = hzStr.length();
        String subStr = hzStr.substring(0, length < subSLength ? length : subSLength);
        int subStrByetsL = subStr.getBytes("GBK").length;
        while (subStrByetsL > tempSubLength) {
            int subSLengthTemp = --subSLength;
            // The count steps down from the original budget, which can exceed the string length,
            // so it is clamped. For example, "中文" with 3 is measured whole, then at 2 characters
            // again, then at 1, giving "中".
            subStr = hzStr.substring(0, subSLengthTemp > length ? length : subSLengthTemp);
            subStrByetsL = subStr.getBytes("GBK").length;
        }
        return subStr;
    }

}
