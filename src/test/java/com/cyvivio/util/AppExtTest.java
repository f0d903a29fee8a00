/*
 * Calls the Kotlin extensions in AppExtKt as static methods and checks their formatting: prices,
 * rates, masks and weekday names, including empty and NaN input.
 */
package com.cyvivio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The formatting extensions the quote and user screens use.
 */
public class AppExtTest {

    @Test
    public void pricesAndRates() {
        // String prices round half up, so 1.005 to two places gives 1.01; empty text counts as
        // zero.
        assertEquals("1.01", AppExtKt.toPrice("1.005", 2));
        assertEquals("0.00", AppExtKt.toPrice("", 2));
        assertEquals("0.0", String.valueOf(AppExtKt.inDouble("")));
        assertEquals("60.00%", AppExtKt.toRate(0.6));
        assertEquals("0.00%", AppExtKt.toRate(Double.NaN));
    }

    @Test
    public void doublePriceRoundsItsDecimalHalfUp() {
        // The double 1.005 is stored a little below 1.005, so getting 1.01 shows the rounding
        // follows the decimal value, not the raw binary one.
        assertEquals("1.01", AppExtKt.toPrice(1.005, 2));
    }

    @Test
    public void masksKeepTheEndsAndShortTextFallsBack() {
        assertEquals("138****5678", AppExtKt.inMask("13812345678", 3, 4));
        // With text too short for both ends, fewer characters are kept: five characters keep one
        // at each end, and two keep only the first, followed by four stars.
        assertEquals("1***5", AppExtKt.inMask("12345", 3, 4));
        assertEquals("a****", AppExtKt.inMask("ab", 3, 4));
    }

    @Test
    public void weekdayOfADate() {
        // The pattern says how to read the date text, and the weekday comes back as its Chinese
        // name.
        assertEquals("星期一", AppExtKt.getWeekday("2024-01-01", "yyyy-MM-dd"));
    }
}
