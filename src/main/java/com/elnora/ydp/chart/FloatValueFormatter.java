/*
 * Builds a grouped DecimalFormat with a chosen number of decimals and applies it to chart values.
 * The entry overload ignores the plotted float and formats the entry's string value. That value
 * switches to a 万 form, and then to a 亿 form, when its rounded magnitude reaches one unit.
 */
package com.elnora.ydp.chart;

import com.soldevel.logger.log.CommonLogger;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.elnora.ydp.util.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Formats values with a fixed number of decimal digits, shortening large
 * entry values to 万 or 亿 units.
 */
public class FloatValueFormatter extends ValueFormatter {

    private static final String TAG = "FloatValueFormatter";
    protected DecimalFormat mFormat;

    protected int mDecimalDigits;

    public FloatValueFormatter(int digits) {
        setup(digits);
    }

    /**
     * For example, digits 2 yields the pattern "###,###,###,##0.00" and digits 0 adds no decimal
     * point. Calling setup again changes the precision of later labels, since both formatters read
     * mFormat on each call.
     */
    public void setup(int digits) {

        this.mDecimalDigits = digits;

        StringBuffer b = new StringBuffer();
        for (int i = 0; i < digits; i++) {
            if (i == 0)
                b.append(".");
            b.append("0");
        }

        this.mFormat = new DecimalFormat("###,###,###,##0" + b.toString());
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value);
    }

    /**
     * 格式为数量
     * @param value 当前点的值
     * @param entry 当前点
     */
    @Override
    public String getFormattedValue(float value, Entry entry) {
        String result = null;
        // The label comes from the entry's valueY string parsed by StringUtil, not from the value
        // argument.
        String valueY = entry.getValueY();
        double v = StringUtil.stringToDouble(valueY);

        String format = mFormat.format(v);
        //格式为万
        BigDecimal old = BigDecimal.valueOf(v);
        BigDecimal divisor = BigDecimal.valueOf(10000);

        // Rounding happens before the check. For example, 9999 becomes 1.00 and takes the 万 form,
        // and 123456 becomes 12.35万.
        double countM = old.divide(divisor, 2, RoundingMode.HALF_UP).doubleValue();
        if (countM >= 1 || countM <= -1) {
            result = mFormat.format(StringUtil.toFormatDouble(countM,2)) + "万";
        }
        // Checked after 万, so a large value overwrites the 万 text. For example, 250000000 becomes
        // 2.5 and ends in 亿.
        double countY = old.divide(BigDecimal.valueOf(100000000), 2, RoundingMode.HALF_UP).doubleValue();
        if (countY >= 1 || countY <= -1) {
            result = mFormat.format(StringUtil.toFormatDouble(countY,2)) + "亿";
        }

        CommonLogger.d(TAG, "getFormattedValue: mill=" + countM + ",format=" + format);

        // Values under 万 in magnitude keep the full format. For example, with two digits, -5000
        // gives "-5,000.00".
        return result == null ? format : result;
    }

    public int getDecimalDigits() {
        return mDecimalDigits;
    }
}
