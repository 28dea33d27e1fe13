package com.pelnovel.traveller.util;

/**
 * Arithmetic that the pagers use to count their pages.
 */
public class MathHelper {

    public static double divide(double dividend, double divisor) {
        return dividend / divisor;
    }
}
