/*
 * Number-only input filter that tests each whole edit against one pattern.
 */
package com.ixtalor.sdk.core.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 数字输入过滤：只允许数字，小数点后最多decimalDigits位；0表示只能输入整数
 */
public class NumberDigitFilter implements InputFilter {

    private final Pattern pattern;

    public NumberDigitFilter(int decimalDigits) {
        // With 2 decimal digits the pattern accepts 12, 12. and .5 but not 12.345; a lone dot also
        // passes while typing.
        pattern = Pattern.compile(decimalDigits > 0 ? "\\d*(\\.\\d{0," + decimalDigits + "})?" : "\\d*");
    }

    /**
     * Checks the text as it would be after the edit; a change that breaks the rule is dropped.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // null keeps the edit as typed; an empty string inserts nothing, so a paste that breaks
        // the rule is dropped whole.
        return pattern.matcher(result).matches() ? null : "";
    }
}
