/*
 * Turns order data into an ordered list of PrintUnit instructions for a receipt printer: text
 * lines, divider lines, column tables, a barcode and a final paper cut. Three builders do this
 * work. createCustomerOrderTemplate58 and createSaleOrderTemplate58 lay out fixed receipts from
 * CustomerOrderReceipts and SaleOrderReceipts, while createTemplate58 follows the sections, font
 * sizes and alignment sent in an OrderPrintVo. Every builder appends to a fresh list in print
 * order, so the position of each add is the position on paper. The number helpers round and trim
 * figures, and parseSpecValue with getSpec turns a product's spec text into a short suffix for its
 * name.
 */
package com.elnora.ydp.print;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.soldevel.common.util.ToastUtil;
import com.soldevel.network.entity.OrderPrintVo;
import com.soldevel.network.entity.PrintSetting;
import com.elnora.ydp.MyApplication;
import com.elnora.ydp.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrintTemplate {

    /**
     * Number of decimal places used by the two-place helpers; it is passed as digitsNum to
     * toFormatDouble and doubleToString.
     */
    public static final int TWO_DECIMAL = 2;

    private static String formatTime(long time, String pattern) {
        // The time is in epoch milliseconds and is formatted with the device's default locale and
        // time zone. A new SimpleDateFormat is built on each call because that class keeps mutable
        // state and is not thread-safe, so no instance is shared.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String str = format.format(new Date(time));
        return str;
    }

    /**
     * 数据保留两位小数，四舍五入
     */
    public static double toFormatCount(BigDecimal count) {
        double value = 0.0d;
        // A null amount counts as zero, so a missing count prints as 0 instead of failing.
        if (count == null) {
            value = 0.0d;
        } else {
            value = count.doubleValue();
        }
        // Rounds half up to two places through toFormatDouble. For example, a BigDecimal of 1.005
        // becomes the double 1.005, whose text rounds to 1.01.
        return toFormatDouble(value, TWO_DECIMAL);
    }

    /**
     * 保留小数位数
     *
     * @param digitsNum 保留小数位数 0：不保留小数 1：保留1位小数 2：保留2位小数 3：保留3位小数
     */
    public static double toFormatDouble(double num, @IntRange(from = 0) int digitsNum) {
        // 四舍五入
        double value = toScaleDouble(num, digitsNum, BigDecimal.ROUND_HALF_UP);
        // The rounding is already done by toScaleDouble. The pattern only fixes the number of
        // places in the text, which is then parsed back, so the returned double keeps the rounded
        // value: 2.675 becomes 2.68, then the text 2.68, then 2.68. For digitsNum above 3 no case
        // matches, fmt stays null and the scaled value is returned as it is.
        DecimalFormat fmt = null;
        switch (digitsNum) {
            case 0:
                fmt = new DecimalFormat("#0"); // 保留整数
                break;

            case 1:
                fmt = new DecimalFormat("#0.0"); // 保留1位小数
                break;

            case 2:
                fmt = new DecimalFormat("#0.00"); // 保留2位小数
                break;

            case 3:
                fmt = new DecimalFormat("#0.000"); // 保留3位小数
                break;

        }

        if (fmt != null) {
            // The text is read back as a double, so it is written with a '.' whatever the locale.
            fmt.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
            String toFormatStr = fmt.format(value);
            value = stringToDouble(toFormatStr);
        }
        return value;
    }

    private static double toScaleDouble(double num, int scale, int roundingMode) {
        // The double is first turned into its shortest decimal text, so rounding works on the
        // digits as written. For example, 2.675 becomes the BigDecimal 2.675 and rounds half up to
        // 2.68, whereas new BigDecimal(2.675) would hold the binary value just below it and round
        // to 2.67.
        BigDecimal bd = new BigDecimal(num + "");
        double value = bd.setScale(scale, roundingMode).doubleValue();
        return value;
    }

    public static double stringToDouble(String doubleStr) {
        double d = 0.0d;
        try {
            // Text that is not a number has its exception stack trace printed and gives 0.0
            // instead of throwing.
            d = Double.valueOf(doubleStr).doubleValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String subZeroAndDot(@NonNull String str) {
        // Only text with a dot after its first character is trimmed, so whole numbers such as 100
        // keep their zeros. The first pattern strips every trailing 0, because the lazy quantifier
        // still has to reach the end anchor. The second pattern removes a dot left at the end. So
        // 12.500 becomes 12.5, 3.00 becomes 3. and then 3, and -2.0 becomes -2.
        if (str.indexOf(".") > 0) {
            str = str.replaceAll("0+?$", "");// 去掉多余的0
            str = str.replaceAll("[.]$", "");// 如最后一位是.则去掉
        }
        return str;
    }

    /**
     * 格式化为两位小数的字符串
     */
    public static String doubleToString(BigDecimal amount) {
        // A null amount prints as 0.00.
        return doubleToString(amount == null ? 0.00d : amount.doubleValue());
    }

    /**
     * 格式化为两位小数的字符串
     */
    public static String doubleToString(double value) {
        return doubleToString(value, TWO_DECIMAL);
    }

    /**
     * 格式化为小数的字符串
     *
     * @param digitsNum 保留小数位数 0~3
     */
    public static String doubleToString(double num, int digitsNum) {
        DecimalFormat fmt = null;
        double value = num;
        // Unlike toFormatDouble, no rounding mode or symbols are set here, so DecimalFormat uses
        // its default HALF_EVEN rounding and the default locale's symbols. With two places 0.125
        // gives 0.12, and with none 2.5 gives 2. A digitsNum outside 0 to 3 falls back to plain
        // string concatenation, so 1.0 gives 1.0.
        switch (digitsNum) {
            case 0:
                fmt = new DecimalFormat("#0"); // 保留整数
                break;

            case 1:
                fmt = new DecimalFormat("#0.0"); // 保留1位小数
                break;

            case 2:
                fmt = new DecimalFormat("#0.00"); // 保留2位小数
                break;

            case 3:
                fmt = new DecimalFormat("#0.000"); // 保留3位小数
                break;

        }

        String str = "";
        if (fmt != null) {
            str = fmt.format(value);
        } else {
            // Reached only when digitsNum is not 0 to 3; Java's own double text is used, with no
            // fixed number of places.
            str = value + "";
        }
        return str;
    }

    /**
     * 取负数值
     */
    public static String doubleToNegative(double value) {
        // Negates the value, then rounds half up, away from zero, on the BigDecimal text: 12.345
        // becomes -12.35 and prints as -12.35.
        double num = toFormatDouble(-1 * value, TWO_DECIMAL);
        // getValue replaces any zero result with a positive 0.0, so an input of 0 prints as 0.00
        // and never with a minus sign.
        String negative = doubleToString(getValue(num), TWO_DECIMAL);
        return negative;
    }

    private static double getValue(double i) {
        // In Java -0.0 == 0 is true, so both zeros take this branch and come back as positive 0.0;
        // every other value passes through unchanged.
        if (i == 0) {
            return toFormatDouble(0.0d, TWO_DECIMAL);
        } else {
            return i;
        }
    }

    /**
     * Pulls the values out of a JSON-like spec object and joins them with a slash separator,
     * dropping the keys. Example: {"color":"red","size":"L"} gives the inner text
     * "color":"red","size":"L", then the items "color":"red and size":"L", then the values red and
     * L, and finally red / L. Null or empty text returns an empty builder.
     */
    public static StringBuilder parseSpecValue(String specValue) {
        StringBuilder specBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(specValue)) {
            // With no opening brace, indexOf gives -1, so the start becomes 0 and the text is read
            // from its first character.
            int startIndex = specValue.indexOf("{") + 1;
            int endIndex = specValue.indexOf("}");

            // Without a closing brace the last character is still dropped, as if it were the
            // brace. For "color":"red" with no braces, the trailing quote goes.
            if (endIndex == -1) {
                endIndex = specValue.length() - 1;
            }
            specValue = specValue.substring(startIndex, endIndex);
            // Pairs are split on the quote-comma-quote sequence (spaces around the comma allowed),
            // so a bare comma inside a value does not split it.
            String specItems[] = specValue.split("\"\\s*,\\s*\"");

            if (specItems != null) {
                String suffix = " / ";
                for (String item : specItems) {
                    // Splits on every colon and reads only the part after the first one, so a
                    // value that holds its own colon keeps only the text before that colon. Items
                    // with no colon are skipped.
                    String size[] = item.split(":");

                    if (size.length >= 2) {
                        String value = size[1];
                        // Takes the text between the first and last quote. For "red the last quote
                        // is the opening one at index 0, so the check below sends it to the end of
                        // the text.
                        startIndex = value.indexOf("\"") + 1;
                        endIndex = value.lastIndexOf("\"");
                        // A value whose closing quote went with the split runs to its end.
                        if (endIndex == -1 || endIndex <= startIndex) {
                            endIndex = value.length();
                        }
                        value = value.substring(startIndex, endIndex);
                        specBuilder.append(value + suffix);
                    }
                }
                // Removes the separator added after the last value; the length check keeps an
                // empty result from being cut.
                if (specBuilder.length() > 0) {
                    int length = specBuilder.length();
                    specBuilder.replace(length - suffix.length(), length, "");
                }
            }
        }
        return specBuilder;
    }

    /**
     * 返回数据
     */
    public static List<PrintUnit> createCustomerOrderTemplate58(CustomerOrderReceipts order) {
        // Builds the receipt for a customer order. Type 1 marks a return, 2 a stock-out, 3 a
        // delivery and 0 a plain order; any other type leaves the title unit without text. The
        // type only sets the flags, since each branch prints the same title. The flags then choose
        // the goods-table columns, the sign of quantities, the number and time labels, and the
        // block after the goods.
        List<PrintUnit> list = new ArrayList<>();
        boolean isStockOut = false;
        boolean isReturnOrder = false;
        boolean isDelivery = false;
        String title = order.getTitle();
        title = getString(title);
        PrintUnit unit1 = new PrintUnit();
        if (1 == order.getType()) {
            isReturnOrder = true;
            unit1.setText(title + "\n");
        } else if (2 == order.getType()) {
            isStockOut = true;
            unit1.setText(title + "\n");
        } else if (3 == order.getType()) {
            isDelivery = true;
            unit1.setText(title + "\n");
        } else if (order.getType() == 0) {
            unit1.setText(title + "\n");
        }
        // The title prints at double height and width, centred, not bold.
        unit1.setDoubleHeight(true);
        unit1.setDoubleWidth(true);
        unit1.setBold(false);
        unit1.setAlign(PrintUnit.ALIGN_CENTER);
        list.add(unit1);

        PrintUnit unitline = new PrintUnit();
        unitline.setWrapNum(1);
        unitline.setType(PrintUnit.TYPE_LINE);
        list.add(unitline);

        String sellerName = order.getCreateName();
        // The shop and customer lines appear only when the name is non-empty; the order number and
        // time always print.
        if (!TextUtils.isEmpty(sellerName)) {
            PrintUnit unit2 = new PrintUnit();
            unit2.setText("交易店铺：" + sellerName);
            list.add(unit2);
        }

        String buyerName = order.getCustomerName();
        if (!TextUtils.isEmpty(buyerName)) {
            PrintUnit unit2 = new PrintUnit();
            unit2.setText("客户名称：" + buyerName);
            list.add(unit2);
        }

        PrintUnit unit3 = new PrintUnit();
        // A stock-out labels the number and time as outbound; every other type uses the order
        // labels.
        if (isStockOut) {
            unit3.setText("出库单号：" + order.getOrderNum());
        } else {
            unit3.setText("订单号：" + order.getOrderNum());
        }
        list.add(unit3);

        PrintUnit unit4 = new PrintUnit();
        if (isStockOut) {
            unit4.setText("出库时间：" + formatTime(order.getCreateTime(), "yyyy-MM-dd HH:mm"));
        } else {
            unit4.setText("下单时间：" + formatTime(order.getCreateTime(), "yyyy-MM-dd HH:mm"));
        }
        unit4.setHasLine(true);
        list.add(unit4);

        PrintUnit unit6 = new PrintUnit();
        unit6.setType(PrintUnit.TYPE_TABLE);
        unit6.setBold(true);
        unit6.setShowNumber(true);

        // Table heading: a stock-out shows only name and quantity with widths 1:4:1, while other
        // types add unit price and subtotal with widths 1:2:1:1:1. The leading empty column is the
        // slot that each item's number fills in its name row.
        if (isStockOut) {
            unit6.setTextArray(new String[] { "", "商品名称", "数量" });
            unit6.setTableTitle(true);
            unit6.setWidthArray(new int[] { 1, 4, 1 });
            unit6.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER,
                    PrintUnit.ALIGN_RIGHT });
        } else {
            unit6.setTextArray(new String[] { "", "商品名称", "单价", "数量", "小计" });
            unit6.setWidthArray(new int[] { 1, 2, 1, 1, 1 });
            unit6.setTableTitle(true);
            unit6.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER,
                    PrintUnit.ALIGN_RIGHT });
        }
        unit6.setHasLine(true);
        list.add(unit6);

        List<CustomerOrderReceipts.OrderDetail> orderDetails = order.getOrderDetails();
        if (orderDetails != null) {
            // Each item prints up to four units in this order: a numbered name row, a figures row,
            // an optional remark row and a blank line.
            for (int i = 0; i < orderDetails.size(); i++) {
                CustomerOrderReceipts.OrderDetail orderItem = orderDetails.get(i);
                boolean isGift = orderItem.isIsGift();
                PrintUnit nameRow = new PrintUnit();
                nameRow.setType(PrintUnit.TYPE_TABLE);
                String productName = orderItem.getProductName();
                productName = getString(productName);
                String spec = getSpec(orderItem.getProductSpec());
                // Numbers are zero-padded to two digits: index 0 gives 01、, index 8 gives 09、, and
                // index 9 gives 10、.
                String number = i >= 9 ? (i + 1) + "、" : "0" + (i + 1) + "、";
                // Gift items get a [赠] prefix; the spec suffix from getSpec already carries its
                // own leading spaces.
                nameRow.setTextArray(new String[] { number, isGift ? "[赠]" + productName + spec : productName + spec });
                nameRow.setWidthArray(new int[] { 1, 4 });
                nameRow.setShowNumber(true);
                nameRow.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER });
                list.add(nameRow);

                PrintUnit figuresRow = new PrintUnit();
                figuresRow.setType(PrintUnit.TYPE_TABLE);
                // The count is rounded half up to two places, then printed with trailing zeros cut
                // by subZeroAndDot, so 2.50 prints as 2.5 and 3 prints as 3.
                double count = toFormatCount(orderItem.getCount());
                String amount = orderItem.getAmount();
                amount = getString(amount);
                String price = orderItem.getPrice();
                price = getString(price);

                String unit = orderItem.getProductUnit();
                unit = getString(unit);
                // A stock-out row shows only the quantity with its unit, right-aligned after a
                // wide empty column.
                if (isStockOut) {
                    figuresRow.setTextArray(new String[] { "", subZeroAndDot(count + "") + unit });
                    figuresRow.setWidthArray(new int[] { 4, 1 });
                    figuresRow.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
                } else {
                    // A return order prints the quantity negated: a count of 2 becomes -2.0 and
                    // prints as -2 followed by the unit. Price and amount are printed as given.
                    int positive = isReturnOrder ? -1 : 1;
                    figuresRow.setTextArray(new String[] { "", price, subZeroAndDot(positive * count + "") + unit, amount });
                    figuresRow.setWidthArray(new int[] { 2, 1, 1, 1 });
                    figuresRow.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_RIGHT });
                }
                list.add(figuresRow);

                String remark = orderItem.getRemark();
                if (!TextUtils.isEmpty(remark)) {
                    // The remark row copies the two-column layout of the name row with a blank
                    // number cell, so the remark lines up under the product name.
                    PrintUnit remarkRow = new PrintUnit();
                    remarkRow.setType(PrintUnit.TYPE_TABLE);
                    remarkRow.setTextArray(new String[] { " ", remark });
                    remarkRow.setWidthArray(new int[] { 1, 4 });
                    remarkRow.setShowNumber(true);
                    remarkRow.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER });
                    remarkRow.setText(remark);
                    list.add(remarkRow);
                }

                PrintUnit blankLine = new PrintUnit();
                // The blank line separates one item from the next.
                blankLine.setText("");
                list.add(blankLine);
            }
        }

        PrintUnit unitline2 = new PrintUnit();
        unitline2.setType(PrintUnit.TYPE_LINE);
        list.add(unitline2);

        // Only one of three blocks follows the goods: logistics for a delivery, consignee details
        // for a stock-out, and the amount rows otherwise. A delivery without express data prints
        // nothing here.
        if (isDelivery) {
            CustomerOrderReceipts.Express express = order.getExpress();
            if (express != null) {
                int dispatchMethod = express.getDispatchMethod();
                String remark = express.getRemark();
                // Dispatch method 1 prints own-fleet details (plate and driver); any other value
                // prints the courier company and tracking number. Both cases end with the
                // logistics remark and a line.
                if (dispatchMethod == 1) {
                    String driverName = express.getDriverName();
                    String plateNumber = express.getPlateNumber();

                    PrintUnit unit81 = new PrintUnit();
                    unit81.setText("物流信息：自有物流");
                    list.add(unit81);

                    PrintUnit unit82 = new PrintUnit();
                    unit82.setText("车牌号：" + plateNumber);
                    list.add(unit82);

                    PrintUnit unit83 = new PrintUnit();
                    unit83.setText("司机：" + driverName);
                    list.add(unit83);

                    PrintUnit unit84 = new PrintUnit();
                    unit84.setText("物流备注：" + remark);
                    unit84.setHasLine(true);
                    list.add(unit84);
                } else {
                    String expressCompany = express.getExpressCompany();
                    String expressNum = express.getExpressNum();

                    PrintUnit unit81 = new PrintUnit();
                    unit81.setText("物流信息：快递发货");
                    list.add(unit81);

                    PrintUnit unit82 = new PrintUnit();
                    unit82.setText("物流公司：" + expressCompany);
                    list.add(unit82);

                    PrintUnit unit83 = new PrintUnit();
                    unit83.setText("物流单号：" + expressNum);
                    list.add(unit83);

                    PrintUnit unit84 = new PrintUnit();
                    unit84.setText("物流备注：" + remark);
                    unit84.setHasLine(true);
                    list.add(unit84);
                }
            }

        } else if (isStockOut) {
            // The delivery method always prints, blank if missing. Contact name, phone and address
            // print only when present, and a divider closes the block.
            String deliveryMethodName = order.getDeliveryMethodName();
            deliveryMethodName = getString(deliveryMethodName);

            PrintUnit unit8 = new PrintUnit();
            unit8.setText("配送方式：" + deliveryMethodName);
            list.add(unit8);

            String contactPhone = order.getContactPhone();
            String contactName = order.getContactName();
            String address = order.getDeliveryAddress();
            if (!TextUtils.isEmpty(contactName)) {
                PrintUnit unit81 = new PrintUnit();
                unit81.setText("收货人：" + contactName);
                list.add(unit81);
            }

            if (!TextUtils.isEmpty(contactPhone)) {
                PrintUnit unit82 = new PrintUnit();
                unit82.setText("收货电话：" + contactPhone);
                list.add(unit82);
            }

            if (!TextUtils.isEmpty(address)) {
                PrintUnit unit83 = new PrintUnit();
                unit83.setText("收货地址：" + address);
                list.add(unit83);
            }

            PrintUnit unit84 = new PrintUnit();
            unit84.setType(PrintUnit.TYPE_LINE);
            list.add(unit84);
        } else {
            // All five amount rows print even when a value is empty, because getString turns null
            // into an empty cell. The total is labelled as the refund due on a return and as the
            // order amount otherwise.
            PrintUnit unit8 = new PrintUnit();
            unit8.setType(PrintUnit.TYPE_TABLE);
            String originalAmount = order.getOriginalAmount();
            originalAmount = getString(originalAmount);
            String discountAmount = order.getDiscountAmount();
            discountAmount = getString(discountAmount);
            String couponAmount = order.getCouponAmount();
            couponAmount = getString(couponAmount);
            String freight = order.getFreight();
            freight = getString(freight);
            String orderAmount = order.getOrderAmount();
            orderAmount = getString(orderAmount);
            unit8.setTextArray(new String[] { "原价金额", originalAmount });
            unit8.setWidthArray(new int[] { 1, 1 });
            unit8.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
            list.add(unit8);

            PrintUnit unit9 = new PrintUnit();
            unit9.setType(PrintUnit.TYPE_TABLE);
            unit9.setTextArray(new String[] { "商品优惠", discountAmount });
            unit9.setWidthArray(new int[] { 1, 1 });
            unit9.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
            list.add(unit9);

            PrintUnit unit11 = new PrintUnit();
            unit11.setType(PrintUnit.TYPE_TABLE);
            unit11.setTextArray(new String[] { "优惠券", couponAmount });
            unit11.setWidthArray(new int[] { 1, 1 });
            unit11.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
            list.add(unit11);

            PrintUnit unit111 = new PrintUnit();
            unit111.setType(PrintUnit.TYPE_TABLE);
            unit111.setTextArray(new String[] { "运费", freight });
            unit111.setWidthArray(new int[] { 1, 1 });
            unit111.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
            list.add(unit111);

            PrintUnit unit10 = new PrintUnit();
            unit10.setType(PrintUnit.TYPE_TABLE);
            if (isReturnOrder) {
                unit10.setTextArray(new String[] { "应退金额", orderAmount });
            } else {
                unit10.setTextArray(new String[] { "订单金额", orderAmount });
            }
            unit10.setWidthArray(new int[] { 1, 1 });
            unit10.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
            unit10.setHasLine(true);
            list.add(unit10);
        }

        String remark = order.getRemark();
        // The order remark, when present, comes after the type-specific block and before the
        // barcode.
        if (!TextUtils.isEmpty(remark)) {
            PrintUnit unit11 = new PrintUnit();
            unit11.setText("订单备注：" + remark);
            list.add(unit11);
        }

        PrintUnit unit17 = new PrintUnit();
        // The order number is printed again as a centred barcode.
        unit17.setType(PrintUnit.TYPE_BARCODE);
        unit17.setAlign(PrintUnit.ALIGN_CENTER);
        unit17.setText(order.getOrderNum());
        list.add(unit17);

        List<PrintSetting> footer = order.getFooter();
        if (footer != null) {
            // A blank line is added only when the footer has entries, so an empty list leaves no
            // gap.
            if (footer.size() > 0) {
                PrintUnit newLine = new PrintUnit();
                newLine.setText("");
                list.add(newLine);
            }
            for (PrintSetting setting : footer) {
                if (setting == null) {
                    continue;
                }
                String content = setting.getContent();
                int fontSize = setting.getFontSize();
                String gravity = setting.getGravity();

                int align = PrintUnit.ALIGN_LEFT;
                // Gravity CENTER or RIGHT, in any letter case, sets the alignment; anything else,
                // null included, stays left.
                if ("CENTER".equalsIgnoreCase(gravity)) {
                    align = PrintUnit.ALIGN_CENTER;
                } else if ("RIGHT".equalsIgnoreCase(gravity)) {
                    align = PrintUnit.ALIGN_RIGHT;
                }

                boolean doubleHeight = false, doubleWidth = false;
                // Font size 1 gives double height, 2 gives double height and width, and any other
                // value gives normal size. This is the same mapping as setFontSize.
                if (fontSize == 1) {
                    doubleHeight = true;
                } else if (fontSize == 2) {
                    doubleHeight = true;
                    doubleWidth = true;
                }

                PrintUnit unit2 = new PrintUnit();
                unit2.setDoubleHeight(doubleHeight);
                unit2.setDoubleWidth(doubleWidth);
                unit2.setAlign(align);
                unit2.setText(content);
                list.add(unit2);
            }
        }

        // 切纸
        PrintUnit cutPagerUnit = new PrintUnit();
        // The last unit cuts the paper after four wraps, so it must stay at the end of the list.
        cutPagerUnit.setCutPaper(true);
        cutPagerUnit.setWrapNum(4);
        list.add(cutPagerUnit);
        return list;
    }

    /**
     * Gives the spec as a suffix for the product name: the parsed values with two leading spaces,
     * or the raw text when parsing finds no values. Example: plain 500g has no braces or colons,
     * so parseSpecValue returns nothing and the suffix becomes two spaces plus 500g. A null or
     * empty spec gives an empty suffix.
     */
    private static String getSpec(String productSpec) {
        productSpec = getString(productSpec);
        String spec = parseSpecValue(productSpec).toString();
        if (!TextUtils.isEmpty(productSpec) && TextUtils.isEmpty(spec)) {
            spec = productSpec;
        }
        spec = TextUtils.isEmpty(spec) ? spec : ("  " + spec);
        return spec;
    }

    /**
     * 返回数据
     */
    public static List<PrintUnit> createSaleOrderTemplate58(SaleOrderReceipts order) {
        // Builds the receipt for a sale, with type 1 as a return and 0 as a normal sale. The
        // seller, order number, time and cashier lines always print, and item names are plain text
        // with no number column. Discount, coupon and point rows appear only when non-empty.
        // Payments, member contact, refund details for returns, a thank-you line, the barcode and
        // the footer follow.
        List<PrintUnit> list = new ArrayList<>();
        boolean isReturnOrder = false;
        String title = order.getTitle();
        title = getString(title);
        PrintUnit unit1 = new PrintUnit();
        if (1 == order.getType()) {
            isReturnOrder = true;
            unit1.setText(title + "\n");
        } else if (order.getType() == 0) {
            unit1.setText(title + "\n");
        }
        unit1.setDoubleHeight(true);
        unit1.setDoubleWidth(true);
        unit1.setBold(false);
        unit1.setAlign(PrintUnit.ALIGN_CENTER);
        list.add(unit1);

        PrintUnit unitline = new PrintUnit();
        unitline.setWrapNum(1);
        unitline.setType(PrintUnit.TYPE_LINE);
        list.add(unitline);

        String sellerName = order.getSellerName();
        sellerName = getString(sellerName);

        PrintUnit unit2 = new PrintUnit();
        unit2.setText("交易店铺：" + sellerName);
        list.add(unit2);

        PrintUnit unit3 = new PrintUnit();
        unit3.setText("订单号：" + order.getOrderNum());
        list.add(unit3);

        PrintUnit unit4 = new PrintUnit();
        unit4.setText("下单时间：" + formatTime(order.getCreateTime(), "yyyy-MM-dd HH:mm"));
        list.add(unit4);

        PrintUnit unit5 = new PrintUnit();
        String createName = order.getCreateName();
        createName = getString(createName);
        unit5.setText("收银员：" + createName);
        unit5.setHasLine(true);
        list.add(unit5);

        PrintUnit unit6 = new PrintUnit();
        unit6.setType(PrintUnit.TYPE_TABLE);
        unit6.setBold(true);

        // A return drops the original-price column, leaving product, quantity, price and amount.
        if (isReturnOrder) {
            unit6.setTextArray(new String[] { "商品", "数量", "单价", "金额" });
            unit6.setTableTitle(true);
            unit6.setWidthArray(new int[] { 1, 2, 1, 1 });
            unit6.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER,
                    PrintUnit.ALIGN_RIGHT });
        } else {
            unit6.setTextArray(new String[] { "商品", "数量", "原价", "单价", "金额" });
            unit6.setWidthArray(new int[] { 1, 2, 1, 1, 1 });
            unit6.setTableTitle(true);
            unit6.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER,
                    PrintUnit.ALIGN_RIGHT });
        }
        unit6.setHasLine(true);
        list.add(unit6);

        List<SaleOrderReceipts.OrderDetail> orderDetails = order.getOrderDetails();
        if (orderDetails != null) {
            for (int i = 0; i < orderDetails.size(); i++) {
                SaleOrderReceipts.OrderDetail orderItem = orderDetails.get(i);
                boolean isGift = orderItem.isIsGift();
                PrintUnit nameRow = new PrintUnit();
                String productName = orderItem.getProductName();
                productName = getString(productName);
                String spec = getSpec(orderItem.getProductSpec());
                // The item name goes on its own text line; the figures row below it has an empty
                // first cell under the product column.
                nameRow.setText(isGift ? "[赠]" + productName + spec : productName + spec);
                list.add(nameRow);

                PrintUnit figuresRow = new PrintUnit();
                figuresRow.setType(PrintUnit.TYPE_TABLE);
                String count = orderItem.getCount();
                // The quantity arrives as text and is trimmed by subZeroAndDot, so 2.000 prints as
                // 2. Text without a dot, or with the dot first, is left alone.
                count = getString(count);
                String amount = orderItem.getAmount();
                amount = getString(amount);
                String price = orderItem.getPrice();
                price = getString(price);
                String originalPrice = orderItem.getOriginalPrice();
                originalPrice = getString(originalPrice);
                orderItem.getProductBarcode();
                // 条码列不打印
                String barcode = "";
                if (isReturnOrder) {
                    figuresRow.setTextArray(new String[] { barcode, subZeroAndDot(count + ""), price, amount });
                    figuresRow.setWidthArray(new int[] { 2, 1, 1, 1 });
                    figuresRow.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_RIGHT });
                } else {
                    // For a sale, the figures row uses five columns with widths 1:2:1:1:1 and is
                    // flagged as a table title, like the heading.
                    figuresRow.setTextArray(new String[] { barcode, subZeroAndDot(count + ""), originalPrice, price, amount });
                    figuresRow.setWidthArray(new int[] { 1, 2, 1, 1, 1 });
                    figuresRow.setTableTitle(true);
                    figuresRow.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_CENTER,
                            PrintUnit.ALIGN_RIGHT });
                }
                list.add(figuresRow);

                String remark = orderItem.getRemark();
                // An item remark prints as a plain line right after that item's figures.
                if (!TextUtils.isEmpty(remark)) {
                    PrintUnit remarkRow = new PrintUnit();
                    remarkRow.setText(remark);
                    list.add(remarkRow);
                }
            }
        }

        String remark = order.getRemark();
        if (!TextUtils.isEmpty(remark)) {
            PrintUnit unit11 = new PrintUnit();
            unit11.setText("订单备注：" + remark);
            list.add(unit11);
        }

        PrintUnit unitline2 = new PrintUnit();
        unitline2.setType(PrintUnit.TYPE_LINE);
        list.add(unitline2);

        // Totals row: the product count in the middle and the order amount on the right.
        PrintUnit unit7 = new PrintUnit();
        unit7.setType(PrintUnit.TYPE_TABLE);
        unit7.setTableTitle(true);
        String orderAmount = order.getOrderAmount();
        orderAmount = getString(orderAmount);
        String productSum = order.getProductSum();
        productSum = getString(productSum);
        unit7.setTextArray(new String[] { "合计", productSum, orderAmount });
        unit7.setWidthArray(new int[] { 1, 2, 1 });
        unit7.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER, PrintUnit.ALIGN_RIGHT });
        list.add(unit7);

        PrintUnit unit8 = new PrintUnit();
        unit8.setType(PrintUnit.TYPE_TABLE);
        String originalAmount = order.getOriginalAmount();
        originalAmount = getString(originalAmount);
        String discountAmount = order.getDiscountAmount();
        discountAmount = getString(discountAmount);
        String couponAmount = order.getCouponAmount();
        couponAmount = getString(couponAmount);
        String pointAmount = order.getPointAmount();
        pointAmount = getString(pointAmount);
        unit8.setTextArray(new String[] { "原价金额", originalAmount });
        unit8.setWidthArray(new int[] { 1, 1 });
        unit8.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
        list.add(unit8);

        // The discount, coupon and point rows are skipped when their text is empty.
        if (!TextUtils.isEmpty(discountAmount)) {
            PrintUnit unit9 = new PrintUnit();
            unit9.setType(PrintUnit.TYPE_TABLE);
            unit9.setTextArray(new String[] { "商品优惠", discountAmount });
            unit9.setWidthArray(new int[] { 1, 1 });
            unit9.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
            list.add(unit9);
        }

        if (!TextUtils.isEmpty(couponAmount)) {
            PrintUnit unit11 = new PrintUnit();
            unit11.setType(PrintUnit.TYPE_TABLE);
            unit11.setTextArray(new String[] { "优惠券", couponAmount });
            unit11.setWidthArray(new int[] { 1, 1 });
            unit11.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
            list.add(unit11);
        }

        if (!TextUtils.isEmpty(pointAmount)) {
            PrintUnit unit111 = new PrintUnit();
            unit111.setType(PrintUnit.TYPE_TABLE);
            unit111.setTextArray(new String[] { "积分", pointAmount });
            unit111.setWidthArray(new int[] { 1, 1 });
            unit111.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
            list.add(unit111);
        }

        PrintUnit unit10 = new PrintUnit();
        unit10.setType(PrintUnit.TYPE_TABLE);
        // The final amount is labelled as the refund due on a return and as the amount receivable
        // on a sale.
        if (isReturnOrder) {
            unit10.setTextArray(new String[] { "应退金额", orderAmount });
        } else {
            unit10.setTextArray(new String[] { "应收金额", orderAmount });
        }
        unit10.setWidthArray(new int[] { 1, 1 });
        unit10.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
        list.add(unit10);

        List<SaleOrderReceipts.OrderPayDetail> payList = order.getOrderPayDetails();
        // A divider opens the payment block whenever a payment list exists, even an empty one.
        if (payList != null) {
            PrintUnit line = new PrintUnit();
            line.setType(PrintUnit.TYPE_LINE);
            list.add(line);

            for (SaleOrderReceipts.OrderPayDetail orderPayDetails : payList) {
                String payAmount = orderPayDetails.getPayAmount();
                payAmount = getString(payAmount);
                String payment = orderPayDetails.getPayment();
                // Payment code 3 prints as cash. On a sale, a non-empty change amount adds a row
                // under it that is indented with full-width spaces; a return prints the cash row
                // alone. Other codes print their own payment name with the amount.
                if ("3".equals(payment)) {
                    if (isReturnOrder) {
                        PrintUnit unit12 = new PrintUnit();
                        unit12.setType(PrintUnit.TYPE_TABLE);
                        unit12.setTextArray(new String[] { "现金", payAmount });
                        unit12.setWidthArray(new int[] { 1, 1 });
                        unit12.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
                        list.add(unit12);
                    } else {
                        PrintUnit unit12 = new PrintUnit();
                        unit12.setType(PrintUnit.TYPE_TABLE);
                        unit12.setTextArray(new String[] { "现金", payAmount });
                        unit12.setWidthArray(new int[] { 1, 1 });
                        unit12.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
                        list.add(unit12);

                        String oddAmount = orderPayDetails.getOddAmount();
                        oddAmount = getString(oddAmount);

                        if (!TextUtils.isEmpty(oddAmount)) {
                            PrintUnit unit13 = new PrintUnit();
                            unit13.setType(PrintUnit.TYPE_TABLE);
                            unit13.setTextArray(new String[] { "　　找零", oddAmount });
                            unit13.setWidthArray(new int[] { 1, 1 });
                            unit13.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
                            list.add(unit13);
                        }
                    }
                } else {
                    PrintUnit temp = new PrintUnit();
                    temp.setType(PrintUnit.TYPE_TABLE);
                    String paymentName = orderPayDetails.getPaymentName();
                    paymentName = getString(paymentName);
                    temp.setTextArray(new String[] { paymentName, payAmount });
                    temp.setWidthArray(new int[] { 1, 1 });
                    temp.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
                    list.add(temp);
                }
            }
        }
        String buyerName = order.getBuyerName();
        // When a buyer name exists, the member row shows getBuyerPhone as returned. Otherwise the
        // phone prints only if it is non-empty. Both rows use the same 1:1:2 layout and
        // setPreWrapNum(1).
        if (!TextUtils.isEmpty(getString(buyerName))) {
            PrintUnit unit14 = new PrintUnit();
            unit14.setType(PrintUnit.TYPE_TABLE);
            unit14.setPreWrapNum(1);
            unit14.setTextArray(new String[] { "会　　员：", order.getBuyerPhone(), "" });
            unit14.setWidthArray(new int[] { 1, 1, 2 });
            unit14.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT, PrintUnit.ALIGN_LEFT });
            list.add(unit14);
        } else {
            String buyerPhone = order.getBuyerPhone();
            buyerPhone = getString(buyerPhone);
            if (!TextUtils.isEmpty(buyerPhone)) {
                PrintUnit unit14 = new PrintUnit();
                unit14.setType(PrintUnit.TYPE_TABLE);
                unit14.setPreWrapNum(1);
                unit14.setTextArray(new String[] { "会　　员：", buyerPhone, "" });
                unit14.setWidthArray(new int[] { 1, 1, 2 });
                unit14.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT, PrintUnit.ALIGN_LEFT });
                list.add(unit14);
            }
        }

        PrintUnit line = new PrintUnit();
        line.setType(PrintUnit.TYPE_LINE);
        list.add(line);

        if (isReturnOrder) {
            String relateTradeNum = null, platformOrderNum = null, refundRecvAccount = null;
            if (payList != null) {
                // For a return, the first payment with code 1, 2 or 4 supplies the refund method,
                // payment order number and merchant order number. The loop stops at that match, so
                // any later match is ignored.
                for (SaleOrderReceipts.OrderPayDetail payDetail : payList) {
                    String payment = payDetail.getPayment();
                    if ("1".equalsIgnoreCase(payment) || "2".equalsIgnoreCase(payment) || "4".equalsIgnoreCase(payment)) {
                        relateTradeNum = payDetail.getRelateTradeNum();
                        relateTradeNum = getString(relateTradeNum);
                        platformOrderNum = payDetail.getPlatformOrderNum();
                        platformOrderNum = getString(platformOrderNum);
                        refundRecvAccount = payDetail.getRefundWay();
                        refundRecvAccount = getString(refundRecvAccount);
                        break;
                    }
                }
            }

            // Each refund row prints only if its value is non-empty, and the closing divider
            // prints only if at least one of them did.
            boolean empty1 = TextUtils.isEmpty(refundRecvAccount);
            if (!empty1) {
                PrintUnit unit16 = new PrintUnit();
                unit16.setType(PrintUnit.TYPE_TABLE);
                unit16.setTextArray(new String[] { "退款方式", refundRecvAccount });
                unit16.setWidthArray(new int[] { 1, 1 });
                unit16.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
                list.add(unit16);
            }

            boolean empty2 = TextUtils.isEmpty(platformOrderNum);
            if (!empty2) {
                PrintUnit unit162 = new PrintUnit();
                unit162.setType(PrintUnit.TYPE_TABLE);
                unit162.setTextArray(new String[] { "支付单号", platformOrderNum });
                unit162.setWidthArray(new int[] { 1, 1 });
                unit162.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
                list.add(unit162);
            }

            boolean empty3 = TextUtils.isEmpty(relateTradeNum);
            if (!empty3) {
                PrintUnit unit163 = new PrintUnit();
                unit163.setType(PrintUnit.TYPE_TABLE);
                unit163.setTextArray(new String[] { "商户订单号", relateTradeNum });
                unit163.setWidthArray(new int[] { 1, 1 });
                unit163.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
                list.add(unit163);
            }

            if (!empty1 || !empty2 || !empty3) {
                PrintUnit line2 = new PrintUnit();
                line2.setType(PrintUnit.TYPE_LINE);
                list.add(line2);
            }
        }

        // The thank-you line is centred at double size, with one wrap set before it.
        PrintUnit unit15 = new PrintUnit();
        unit15.setPreWrapNum(1);
        unit15.setText("谢谢惠顾!");
        unit15.setAlign(PrintUnit.ALIGN_CENTER);
        unit15.setDoubleHeight(true);
        unit15.setDoubleWidth(true);
        list.add(unit15);

        PrintUnit unit17 = new PrintUnit();
        unit17.setType(PrintUnit.TYPE_BARCODE);
        unit17.setAlign(PrintUnit.ALIGN_CENTER);
        unit17.setText(order.getOrderNum());
        list.add(unit17);

        List<PrintSetting> footer = order.getFooter();
        if (footer != null) {
            if (footer.size() > 0) {
                PrintUnit newLine = new PrintUnit();
                newLine.setText("");
                list.add(newLine);
            }
            // Footer entries follow the same rules as on the customer receipt: null entries are
            // skipped, CENTER or RIGHT gravity sets the alignment, and font size 1 or 2 enlarges
            // the text.
            for (PrintSetting setting : footer) {
                if (setting == null) {
                    continue;
                }
                String content = setting.getContent();
                int fontSize = setting.getFontSize();
                String gravity = setting.getGravity();

                int align = PrintUnit.ALIGN_LEFT;
                if ("CENTER".equalsIgnoreCase(gravity)) {
                    align = PrintUnit.ALIGN_CENTER;
                } else if ("RIGHT".equalsIgnoreCase(gravity)) {
                    align = PrintUnit.ALIGN_RIGHT;
                }

                boolean doubleHeight = false, doubleWidth = false;
                if (fontSize == 1) {
                    doubleHeight = true;
                } else if (fontSize == 2) {
                    doubleHeight = true;
                    doubleWidth = true;
                }

                PrintUnit customUnit = new PrintUnit();
                customUnit.setDoubleHeight(doubleHeight);
                customUnit.setDoubleWidth(doubleWidth);
                customUnit.setAlign(align);
                customUnit.setText(content);
                list.add(customUnit);
            }
        }

        // 切纸
        PrintUnit cutPagerUnit = new PrintUnit();
        // The paper cut after four wraps must remain the final unit.
        cutPagerUnit.setCutPaper(true);
        cutPagerUnit.setWrapNum(4);
        list.add(cutPagerUnit);
        return list;
    }

    /**
     * 返回数据
     */
    public static List<PrintUnit> createTemplate58(OrderPrintVo order) {
        // Lays out a receipt entirely from the server data in OrderPrintVo, in this order: title,
        // header text, a goods table whose heading sets the columns, footer text, tips and
        // barcodes. A null order prints nothing: a toast reports the missing data and an empty
        // list is returned.
        List<PrintUnit> list = new ArrayList<>();
        if (order != null) {
            List<OrderPrintVo.TextType> title = order.getTitle();// 抬头
            List<OrderPrintVo.TextType> head = order.getHeader();// 店铺信息
            List<OrderPrintVo.TableType> middleTitle = order.getMiddleTitle();// 商品列表标题
            List<OrderPrintVo.TableType> middleList = order.getMiddleList();// 商品列表
            List<OrderPrintVo.TextType> footer = order.getFooter();// 脚部信息
            List<OrderPrintVo.TextType> tips = order.getTips();// 提示信息
            List<OrderPrintVo.TextType> barcode = order.getBarcode();// 条码信息
            boolean showNumber = order.isShowNumber();
            if (title != null) {
                // printTitle ends with a blank line; the divider follows only if at least one
                // title had content.
                boolean isExist = printTitle(list, title, true);
                if (isExist) {
                    PrintUnit unitline = new PrintUnit();
                    unitline.setWrapNum(1);
                    unitline.setType(PrintUnit.TYPE_LINE);
                    list.add(unitline);
                }
            }

            if (head != null) {
                printTextType(list, head);
            }

            int[] widthArray2 = null;
            int[] alignArray2 = null;
            int col = 0;
            boolean enableNumber = false;
            // Only the first heading row is read. It fixes the column count col and the arrays
            // widthArray2 and alignArray2 that every goods figures row reuses. A heading of one
            // column or of more than five prints nothing, leaves those arrays null and keeps
            // numbering off.
            if (middleTitle != null) {
                int size = middleTitle.size();
                if (size > 0) {
                    OrderPrintVo.TableType data = middleTitle.get(0);
                    String[] content = data.getItem();
                    if (content != null && content.length != 0) {
                        int length = content.length;
                        col = length;
                        if (length >= 2 && length <= 5) {
                            // Numbering follows the order's showNumber flag, except with five
                            // columns, where it is turned off. When numbering is on, one extra
                            // leading column holds the number.
                            enableNumber = showNumber;// 序号是否展示

                            if (length == 5) {// 五列时不展示序号
                                enableNumber = false;
                            }

                            if (enableNumber) {
                                length++;
                            }

                            // delaLength is 1 when the number column is added and 0 otherwise; j =
                            // i - delaLength maps each printed column back to its index in
                            // content.
                            int delaLength = length - col;

                            String textArray[] = new String[length];
                            int widthArray[] = new int[length];
                            int alignArray[] = new int[length];

                            widthArray2 = new int[col];
                            alignArray2 = new int[col];
                            // Example with three heading cells and numbering: length 4, delaLength
                            // 1. Cell i=0 is the empty number cell at width 1, i=1 takes
                            // content[0] at width 2, i=2 takes content[1] centred at width 1, and
                            // i=3 takes content[2] right-aligned. That gives heading widths
                            // 1,2,1,1 and figures-row widths 2,1,1. Without numbering, the first
                            // cell is content[0] at width 2, giving 2,1,1 for both.
                            for (int i = 0; i < length; i++) {
                                int j = i - delaLength;
                                if (i == 0) {
                                    if (enableNumber) {
                                        textArray[i] = "";
                                        widthArray[i] = 1;
                                        alignArray[i] = PrintUnit.ALIGN_LEFT;
                                    } else {
                                        textArray[i] = getString(content[j]);
                                        widthArray[i] = 2;
                                        alignArray[i] = PrintUnit.ALIGN_LEFT;
                                        widthArray2[0] = 2;
                                        alignArray2[0] = PrintUnit.ALIGN_LEFT;
                                    }
                                } else if (i == 1) {
                                    // With numbering this is the first content cell, the product
                                    // name, so it gets width 2 and left alignment in the figures
                                    // row. Without numbering it is the second cell, at width 1 and
                                    // centred.
                                    textArray[i] = getString(content[j]);
                                    widthArray[i] = enableNumber ? 2 : 1;
                                    alignArray[i] = PrintUnit.ALIGN_CENTER;
                                    widthArray2[j] = enableNumber ? 2 : 1; // 商品名称
                                    alignArray2[j] = enableNumber ? PrintUnit.ALIGN_LEFT : PrintUnit.ALIGN_CENTER;
                                } else if (i == length - 1) {
                                    // The last column is right-aligned in both rows. With two
                                    // columns and no numbering, i=1 takes the branch above, so the
                                    // second column stays centred.
                                    textArray[i] = getString(content[j]);
                                    widthArray[i] = 1;
                                    alignArray[i] = PrintUnit.ALIGN_RIGHT;
                                    widthArray2[j] = 1;
                                    alignArray2[j] = PrintUnit.ALIGN_RIGHT;
                                } else {
                                    textArray[i] = getString(content[j]);
                                    widthArray[i] = 1;
                                    alignArray[i] = PrintUnit.ALIGN_CENTER;
                                    widthArray2[j] = 1;
                                    alignArray2[j] = PrintUnit.ALIGN_CENTER;
                                }
                            }

                            PrintUnit unit3 = new PrintUnit();
                            unit3.setType(PrintUnit.TYPE_TABLE);
                            unit3.setBold(true);
                            unit3.setTextArray(textArray);
                            unit3.setWidthArray(widthArray);
                            unit3.setAlignArray(alignArray);
                            unit3.setTableTitle(true);
                            unit3.setShowNumber(enableNumber);
                            unit3.setHasLine(true);
                            list.add(unit3);
                        }
                    }
                }
            }

            if (middleList != null) {
                boolean isExist = false;
                // Rows with no items are skipped, and the item numbers are taken from the list
                // index, so a skipped row still uses up a number.
                for (int i = 0; i < middleList.size(); i++) {
                    OrderPrintVo.TableType data = middleList.get(i);

                    String[] item = data.getItem();
                    if (item != null && item.length != 0) {
                        isExist = true;
                        // With numbering, the name sits in a 1:4 table after its number, as on the
                        // customer receipt; without numbering it prints as plain text.
                        if (enableNumber) {
                            String number = i >= 9 ? (i + 1) + "、" : "0" + (i + 1) + "、";
                            PrintUnit nameRow = new PrintUnit();
                            nameRow.setType(PrintUnit.TYPE_TABLE);
                            nameRow.setTextArray(new String[] { number, getString(item[0]) });
                            nameRow.setWidthArray(new int[] { 1, 4 });
                            nameRow.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER });
                            nameRow.setShowNumber(true);
                            list.add(nameRow);
                        } else {
                            PrintUnit nameRow = new PrintUnit();
                            nameRow.setText(getString(item[0]));
                            list.add(nameRow);
                        }

                        PrintUnit figuresRow = new PrintUnit();
                        figuresRow.setType(PrintUnit.TYPE_TABLE);
                        // The name is already printed, so its cell is blanked before the same
                        // array becomes the figures row. That row is laid out with the widths and
                        // alignments taken from the heading.
                        item[0] = "";// 第一个为商品名称，分开打印，此处设置为空
                        figuresRow.setTextArray(item);
                        figuresRow.setWidthArray(widthArray2);
                        figuresRow.setAlignArray(alignArray2);
                        list.add(figuresRow);

                        String remark = data.getRemark();
                        if (!TextUtils.isEmpty(remark)) {
                            if (enableNumber) {
                                PrintUnit remarkRow = new PrintUnit();
                                remarkRow.setType(PrintUnit.TYPE_TABLE);
                                remarkRow.setTextArray(new String[] { " ", remark });
                                remarkRow.setWidthArray(new int[] { 1, 4 });
                                remarkRow.setShowNumber(true);
                                remarkRow.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_CENTER });
                                remarkRow.setText(remark);
                                list.add(remarkRow);
                            } else {
                                PrintUnit remarkRow = new PrintUnit();
                                remarkRow.setText(remark);
                                list.add(remarkRow);
                            }
                        }

                        // A blank line after the item prints only when the row asks for one.
                        if (data.isShowLinefeed()) {
                            PrintUnit blankLine = new PrintUnit();
                            blankLine.setText("");
                            list.add(blankLine);
                        }
                    }
                }

                // The closing divider appears only if at least one goods row had items.
                if (isExist) {
                    // 显示分割线
                    PrintUnit unitline = new PrintUnit();
                    unitline.setWrapNum(1);
                    unitline.setType(PrintUnit.TYPE_LINE);
                    list.add(unitline);
                }
            }

            // 脚部信息
            if (footer != null) {
                printTextType(list, footer);
            }

            // 提示
            if (tips != null) {
                // Tips use the title rules without the trailing blank line, and the return value
                // is not needed.
                printTitle(list, tips, false);
            }

            // 设置条形码
            if (barcode != null) {
                // Each barcode entry prints its first content string as a barcode, centred unless
                // its gravity says otherwise. Entries with no content or with empty text are
                // skipped.
                for (OrderPrintVo.TextType data : barcode) {
                    String content[] = data.getContent();
                    if (content == null || content.length == 0) {
                        continue;
                    }

                    String text = getString(content[0]);
                    if (TextUtils.isEmpty(text)) {
                        continue;
                    }

                    String gravity = data.getGravity();

                    PrintUnit unit17 = new PrintUnit();
                    unit17.setText(text);
                    unit17.setType(PrintUnit.TYPE_BARCODE);
                    setAlign(PrintUnit.ALIGN_CENTER, gravity, unit17);
                    list.add(unit17);
                }
            }

            // 切纸
            PrintUnit cutPagerUnit = new PrintUnit();
            // The paper cut after four wraps ends the list, as in the fixed templates.
            cutPagerUnit.setCutPaper(true);
            cutPagerUnit.setWrapNum(4);
            list.add(cutPagerUnit);
        } else {
            // Shows a toast built from the common_exception_null_params string resource, with 打印数据
            // as its argument.
            ToastUtil.toast(
                    String.format(MyApplication.getContext().getResources().getString(R.string.common_exception_null_params),
                            "打印数据"));
        }
        return list;

    }

    private static boolean printTitle(List<PrintUnit> list, List<OrderPrintVo.TextType> title, boolean isShowLine) {
        // Prints the first content string of each entry as its own line, sized by fontSize and
        // centred by default. Other strings are ignored, and entries without content are skipped.
        // The blank line is added whenever isShowLine is set, even if nothing printed. Returns
        // whether any entry had content.
        boolean isExist = false;
        for (OrderPrintVo.TextType data : title) {
            String[] taTitle = data.getContent();
            if (taTitle == null || taTitle.length == 0) {
                continue;
            }

            isExist = true;
            String titleText = getString(taTitle[0]);
            int fontSize = data.getFontSize();
            String gravity = data.getGravity();
            PrintUnit unit1 = new PrintUnit();
            unit1.setText(titleText);
            setFontSize(fontSize, unit1);
            setAlign(PrintUnit.ALIGN_CENTER, gravity, unit1);
            list.add(unit1);
        }

        if (isShowLine) {
            PrintUnit blankLine = new PrintUnit();
            blankLine.setText("");
            list.add(blankLine);
        }
        return isExist;
    }

    private static void printTextType(List<PrintUnit> list, List<OrderPrintVo.TextType> head) {
        // Prints header or footer entries. One string prints as a line, left-aligned by default.
        // With two or more strings only the first two are used: space-between puts them in a 1:1
        // table pushed to the edges, and any other gravity joins them into one line. An entry
        // flagged showSplit gets a divider after it, even with no content. A final divider closes
        // the block if any entry had content.
        boolean isExist = false;
        for (OrderPrintVo.TextType data : head) {
            String content[] = data.getContent();
            boolean split = data.isShowSplit();
            if (content == null || content.length <= 0) {
                if (split) {
                    PrintUnit unitline = new PrintUnit();
                    unitline.setWrapNum(1);
                    unitline.setType(PrintUnit.TYPE_LINE);
                    list.add(unitline);
                }
                continue;
            }

            isExist = true;
            int length = content.length;
            int fontSize = data.getFontSize();
            String gravity = data.getGravity();
            StringBuilder stringBuilder = new StringBuilder();
            PrintUnit unit2 = new PrintUnit();
            if (length == 1) {
                String text = getString(content[0]);
                unit2.setText(text);
                setFontSize(fontSize, unit2);
                setAlign(PrintUnit.ALIGN_LEFT, gravity, unit2);
            } else {
                String text1 = getString(content[0]);
                String text2 = getString(content[1]);

                // The table branch sets neither font size nor alignment, so fontSize has no effect
                // on space-between entries.
                if ("space-between".equalsIgnoreCase(gravity)) {
                    unit2.setType(PrintUnit.TYPE_TABLE);
                    unit2.setTextArray(new String[] { text1, text2 });
                    unit2.setWidthArray(new int[] { 1, 1 });
                    unit2.setAlignArray(new int[] { PrintUnit.ALIGN_LEFT, PrintUnit.ALIGN_RIGHT });
                } else {
                    stringBuilder = new StringBuilder(text1 + text2);
                    unit2.setText(stringBuilder.toString());
                    setFontSize(fontSize, unit2);
                    setAlign(PrintUnit.ALIGN_LEFT, gravity, unit2);
                }
            }
            list.add(unit2);

            if (split) {
                PrintUnit unitline = new PrintUnit();
                unitline.setWrapNum(1);
                unitline.setType(PrintUnit.TYPE_LINE);
                list.add(unitline);
            }
        }
        if (isExist) {
            PrintUnit unitline = new PrintUnit();
            unitline.setWrapNum(1);
            unitline.setType(PrintUnit.TYPE_LINE);
            list.add(unitline);
        }
    }

    private static void setFontSize(int fontSize, PrintUnit unit1) {
        // Maps 1 to double height and 2 to double height and width; any other value sets both
        // flags off, which gives normal size.
        boolean doubleHeight = false, doubleWidth = false;
        if (fontSize == 1) {
            doubleHeight = true;
        } else if (fontSize == 2) {
            doubleHeight = true;
            doubleWidth = true;
        }
        unit1.setDoubleHeight(doubleHeight);
        unit1.setDoubleWidth(doubleWidth);
    }

    private static void setAlign(int align, String gravity, PrintUnit unit1) {
        // The gravity text wins when it is LEFT, CENTER or RIGHT in any letter case; null or any
        // other text keeps the caller's default alignment.
        if ("LEFT".equalsIgnoreCase(gravity)) {
            align = PrintUnit.ALIGN_LEFT;
        } else if ("CENTER".equalsIgnoreCase(gravity)) {
            align = PrintUnit.ALIGN_CENTER;
        } else if ("RIGHT".equalsIgnoreCase(gravity)) {
            align = PrintUnit.ALIGN_RIGHT;
        }
        unit1.setAlign(align);
    }

    private static String getString(String text) {
        // Turns null into an empty string, so labels joined with it never show the word null; an
        // empty string comes back as it is.
        String string = TextUtils.isEmpty(text) ? "" : text;
        return string;
    }

}
