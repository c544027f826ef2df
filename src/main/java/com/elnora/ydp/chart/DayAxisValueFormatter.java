/*
 * Turns an x-axis value into a label. It truncates the value to an index into the first data set's
 * entries and reformats that entry's "yyyy-MM-dd" data string as "MM.dd". The private helpers
 * convert a running day count to a month and a day of month. They use month lengths with leap-year
 * rules and fixed year bands.
 */
package com.elnora.ydp.chart;

import android.util.Log;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Formats axis labels with the date stored in the entry data of the first data set.
 */
public class DayAxisValueFormatter extends ValueFormatter {

    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    private static final String MM_DD = "MM.dd";
    /**
     * Read on every label call, so labels follow whatever data the chart currently holds.
     */
    private final BarLineChartBase<?> chart;

    private final String[] mMonths = {
            "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"
    };

    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    /**
     * 2018-01-11
     * 转换为
     * 01.11
     */
    public static String formatString(String string) {
        // If parsing fails, the input is returned unchanged, for example "abc" stays "abc".
        // Parsing starts at the beginning and may stop early, so "2018-01-11 10:00" still gives
        // "01.11".
        SimpleDateFormat format1 = new SimpleDateFormat(YYYY_MM_DD);

        String result = string;
        try {
            Date parse = format1.parse(string);
            format1 = new SimpleDateFormat(MM_DD);
            result = format1.format(parse);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getFormattedValue(float value) {
        Log.d("getFormattedValue", "getFormattedValue: value=" + value);
        // Requires the first data set to be a LineDataSet; any other type throws
        // ClassCastException.
        LineDataSet set = (LineDataSet) chart.getData().getDataSetByIndex(0);

        List<Entry> entries = set.getValues();
        int size = entries.size();
        // The value is truncated to an index. With 4 entries, 3.7 reads entry 3, while 4.0 returns
        // "".
        if (value >= size) {
            return "";
        }
        // Written as a negated comparison so NaN, for which every comparison is false, also yields
        // "".
        if (!(value >= 0)) return "";

        Entry entry = entries.get((int) value);
        Object data = entry.getData();

        // Entry data must be a String; any other object fails the cast.
        return data != null ? formatString((String) data) : "";
    }

    /**
     * February follows the every-fourth-year rule before 1582, with years below 1 shifted by one,
     * and the Gregorian rule after 1582. For example, 1900 gives 28 and 2000 gives 29. The year
     * 1582 itself always gets 28.
     */
    private int getDaysForMonth(int month, int year) {
        // month is 0-based
        if (month == 1) {
            boolean is29Feb = false;
            if (year < 1582)
                is29Feb = (year < 1) ? (year + 1) % 4 == 0 : year % 4 == 0;
            else if (year > 1582)
                is29Feb = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
            return is29Feb ? 29 : 28;
        }
        if (month == 3 || month == 5 || month == 8 || month == 10)
            return 30;
        else
            return 31;
    }

    /**
     * Adds month lengths until the running total reaches dayOfYear, choosing each month's year
     * from the running total. For example, 40 adds January (31), then February 2016 (29), and
     * stops with month 1. Zero skips the loop and is clamped to 0.
     */
    private int determineMonth(int dayOfYear) {
        int month = -1;
        int days = 0;
        while (days < dayOfYear) {
            month = month + 1;
            days += getDaysForMonth(month % 12, determineYear(days));
        }
        return Math.max((month % 12), 0);
    }

    /**
     * Subtracts the lengths of the months before the given one. For example, day 40 in month 1
     * gives 40 - 31 = 9.
     */
    private int determineDayOfMonth(int days, int month) {
        int count = 0;
        int daysForMonths = 0;
        while (count < month) {
            daysForMonths += getDaysForMonth(count % 12, determineYear(daysForMonths));
            count++;
        }
        return days - daysForMonths;
    }

    /**
     * Maps a running day count to a year by fixed thresholds. For example, 400 gives 2017 and
     * anything over 1458 gives 2020.
     */
    private int determineYear(int days) {
        if (days <= 366)
            return 2016;
        else if (days <= 730)
            return 2017;
        else if (days <= 1094)
            return 2018;
        else if (days <= 1458)
            return 2019;
        else
            return 2020;
    }
}
