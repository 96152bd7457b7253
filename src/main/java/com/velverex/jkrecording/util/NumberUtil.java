package com.velverex.jkrecording.util;

import java.math.BigDecimal;

/**
 * Number formatting for amounts.
 */
public class NumberUtil {

    /** The amount without trailing zeros and without exponent ("1000000", "12.5"); "0" for null. */
    public static String parse1(BigDecimal value) {
        if (value == null) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }
}
