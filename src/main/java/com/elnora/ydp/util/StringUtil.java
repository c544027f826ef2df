package com.elnora.ydp.util;

import android.support.annotation.IntRange;
import android.text.TextUtils;

import com.elnora.ydp.print.PrintTemplate;

import java.util.List;

public class StringUtil {

    /**
     * Like PrintTemplate.stringToDouble, but a null or empty string gives 0.0.
     */
    public static double stringToDouble(String doubleStr) {
        if (TextUtils.isEmpty(doubleStr)) {
            return 0.0d;
        }
        return PrintTemplate.stringToDouble(doubleStr.trim());
    }

    /**
     * 保留小数位数, 四舍五入
     */
    public static double toFormatDouble(double num, @IntRange(from = 0) int digitsNum) {
        return PrintTemplate.toFormatDouble(num, digitsNum);
    }

    /**
     * True when one of the codes names one of the permissions, e.g. {"12", "34"} and [34].
     */
    public static boolean hasIntersect(String[] codes, List<Integer> permissions) {
        if (codes == null || permissions == null) {
            return false;
        }
        for (String code : codes) {
            if (code == null) {
                continue;
            }
            // Compared as text, so a permission the JSON parser read as another number type
            // still matches.
            for (Object permission : permissions) {
                if (code.trim().equals(String.valueOf(permission))) {
                    return true;
                }
            }
        }
        return false;
    }
}
