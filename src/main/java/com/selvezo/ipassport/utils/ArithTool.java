package com.selvezo.ipassport.utils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic for scores and hours, avoiding double rounding artefacts.
 */
public class ArithTool {

    /**
     * v1 / v2 rounded half up to scale decimals, e.g. div(7200, 3600, 1) = 2.0 and
     * div(85.25, 1, 1) = 85.3. The operands go through their decimal text, so 0.1 stays 0.1.
     */
    public static double div(double v1, double v2, int scale) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
