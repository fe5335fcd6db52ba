package com.dranovo.fastdownloader.utils;

import java.util.Locale;

/**
 * Counts as short text: 999 stays "999", 1234 gives "1.2K", 3400000 gives "3.4M".
 */
public class HumanFriendlyInteger {
    private static final String[] UNITS = {"", "K", "M", "B"};

    /**
     * Negative counts keep their sign: -1500 gives "-1.5K". At "B" the value is not divided
     * further, so the largest int gives "2.1B".
     */
    public static String humanReadableInt(int count) {
        double value = count;
        int unit = 0;
        // 999.95 and up would round to "1000.0", so it moves on to the next unit.
        while (Math.abs(value) >= 999.95 && unit < UNITS.length - 1) {
            value /= 1000;
            unit++;
        }
        if (unit == 0) {
            return String.valueOf(count);
        }
        // Locale.US keeps the decimal separator a dot.
        return String.format(Locale.US, "%.1f%s", value, UNITS[unit]);
    }
}
