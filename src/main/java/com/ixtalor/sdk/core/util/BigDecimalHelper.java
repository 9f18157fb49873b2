package com.ixtalor.sdk.core.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class BigDecimalHelper {

    /**
     * Regular expression for amount format check
     */
    private static final String AMOUNT = "^([-+])?\\d+(\\.\\d+)?$";

    /**
     * @return return currency symbol of {@link Locale#CHINA}
     * @see #getCurrencySymbol(Locale) for more detail
     */
    public static String getCurrencySymbol() {
        // Looks up the symbol for the China locale; a fullwidth yen sign is swapped for the HTML
        // "&yen" entity rendered as text, and any other symbol is returned as is.
        String symbol = getCurrencySymbol(Locale.CHINA);
        return symbol.equals("￥") ? TextHelper.fromHtml("&yen").toString() : symbol;
    }

    /**
     * @return the currency symbol
     */
    public static String getCurrencySymbol(Locale locale) {
        return Currency.getInstance(locale).getSymbol();
    }

    /**
     * @see #addOperation(Number, Number)
     */
    public static double add(Number n1, Number n2) {
        return addOperation(n1, n2).doubleValue();
    }

    /**
     * @return {@code n1 + n2} as {@code BigDecimal}, avoiding precision loss
     * @throws NumberFormatException if {@code n1} or {@code n2} is NOT a valid number
     */
    public static BigDecimal addOperation(Number n1, Number n2) {
        // Each operand goes through doubleValue() and BigDecimal.valueOf, which uses the double's
        // shortest decimal string, so 0.1 + 0.2 gives exactly 0.3. A long beyond 2^53 loses digits
        // before the add, and NaN or infinity throws NumberFormatException.
        return BigDecimal.valueOf(n1.doubleValue()).add(BigDecimal.valueOf(n2.doubleValue()));
    }

    /**
     * @see #subtractOperation(Number, Number)
     */
    public static double subtract(Number n1, Number n2) {
        return subtractOperation(n1, n2).doubleValue();
    }

    /**
     * @return {@code n1 - n2} as {@code BigDecimal}, avoiding precision loss
     * @throws NumberFormatException if {@code n1} or {@code n2} is NOT a valid number
     */
    public static BigDecimal subtractOperation(Number n1, Number n2) {
        return BigDecimal.valueOf(n1.doubleValue()).subtract(BigDecimal.valueOf(n2.doubleValue()));
    }

    /**
     * @see #multiplyOperation(Number, Number)
     */
    public static double multiply(Number n1, Number n2) {
        return multiplyOperation(n1, n2).doubleValue();
    }

    /**
     * @return {@code n1 * n2} as {@code BigDecimal}, avoiding precision loss
     * @throws NumberFormatException if {@code n1} or {@code n2} is NOT a valid number
     */
    public static BigDecimal multiplyOperation(Number n1, Number n2) {
        return BigDecimal.valueOf(n1.doubleValue()).multiply(BigDecimal.valueOf(n2.doubleValue()));
    }

    /**
     * @see #divideOperation(Number, Number)
     */
    public static double divide(Number n1, Number n2) {
        return divideOperation(n1, n2).doubleValue();
    }

    /**
     * @return {@code n1 / n2} as {@code BigDecimal}, avoiding precision loss
     * @throws NumberFormatException   if {@code n1} or {@code n2} is NOT a valid number
     * @throws ArithmeticException               if {@code n2} is zero
     * @see MathContext#DECIMAL128 Using {@code DECIMAL128} to get result by default
     */
    public static BigDecimal divideOperation(Number n1, Number n2) {
        // DECIMAL128 caps the quotient at 34 significant digits, so 1 / 3 ends instead of throwing
        // for a non-terminating expansion. A zero divisor still throws ArithmeticException.
        return BigDecimal.valueOf(n1.doubleValue()).divide(BigDecimal.valueOf(n2.doubleValue()), MathContext.DECIMAL128);
    }

    /**
     * @return the number
     * @see #format(String)
     */
    public static Number format(int number) {
        return format(String.valueOf(number));
    }

    /**
     * @return the number
     */
    public static Number format(String number) {
        // Null or empty input parses as "0", and runs of spaces are removed first, so "1 000"
        // parses as 1000.
        number = TextHelper.isEmpty(number) ? "0" : number.replaceAll(" +", "");
        try {
            // Uses the default locale's grouping and decimal separators, and may return a Long or
            // a Double. A parse failure of any kind yields 0, so an invalid string cannot be told
            // apart from "0".
            return NumberFormat.getNumberInstance().parse(number);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * @return a {@code BigDecimal} whose scale is the specified value,
     * and whose unscaled value is determined by multiplying or dividing this one by a power of ten
     * to maintain its overall value
     */
    public static BigDecimal format(Number number, int scale, RoundingMode mode) {
        // Goes through double first, so a scale of 2 with HALF_UP turns 2.675 into 2.68, because
        // valueOf keeps the decimal "2.675".
        return BigDecimal.valueOf(number.doubleValue()).setScale(scale, mode);
    }

    /**
     * @see #formatAmount(Number, int, boolean, RoundingMode) include grouping
     */
    public static String formatAmount(Number amount, int scale, RoundingMode mode) {
        return formatAmount(amount, scale, true, mode);
    }

    /**
     * @return format amount with given fraction digits scale
     */
    public static String formatAmount(Number amount, int scale, boolean grouping, RoundingMode mode) {
        // Min and max fraction digits are both set to scale, so 1234.5 with scale 2 prints
        // "1,234.50" in a locale that groups with commas.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(scale);
        format.setMinimumFractionDigits(scale);
        format.setGroupingUsed(grouping);   // Enable or disable grouping
        format.setRoundingMode(mode);
        return format.format(amount); // NumberFormat#parse(String) to reverse it
    }

}
