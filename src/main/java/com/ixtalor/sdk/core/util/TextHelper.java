/*
 * Static text utilities grouped around one shared blank check: isEmpty treats null or a string of
 * only ASCII spaces as empty, and most validators and maskers reuse it or strip spaces the same
 * way before matching. The validators pair regex matching with length rules, and the maskers keep
 * a fixed head and tail and star the middle. The clipboard methods all go through
 * getClipboardManager, which uses the cached CLIPBOARD_MANAGER reference when it holds a manager
 * and otherwise asks the ApplicationWrapper context for the system service. The remaining helpers
 * build spans for TextViews, parse URI queries by hand and produce hex digests.
 */
package com.ixtalor.sdk.core.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本操作
 */
public class TextHelper {
    /**
     * 邮箱格式的正则
     */
    private static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * Consulted first by getClipboardManager, and left unchanged by it when the system service is
     * looked up instead.
     */
    private static final AtomicReference<ClipboardManager> CLIPBOARD_MANAGER = new AtomicReference<>();

    public static boolean isNotEmpty(CharSequence character) {
        return !isEmpty(character);
    }

    public static boolean isEmpty(CharSequence character) {
        // Only the space character is stripped, so "   " is empty but "\t" or "\n" is not.
        return character == null || character.toString().replaceAll(" +", "").length() == 0;
    }

    public static boolean isEmptyOrNull(String content) {
        if (content == null)
            return true;

        // The "null" comparison uses the unstripped text, so "null" alone counts as empty while "
        // null" does not.
        return content.replaceAll(" +", "").length() == 0 || content.equals("null");
    }

    /**
     * 获取随机字符串
     * <p>
     * 例：第一位为[0,8]的数字，中间为指定长度的小写字母或数字，最后一位为[a,z]的字符
     *
     * @param length 中间部分的长度
     * @return 随机字符串
     */
    public static String getRandomCode(int length) {
        // The result is always length + 2 characters: a digit 0–8, then length characters from a–z
        // or 0–9, then a lowercase letter.
        final ThreadLocalRandom random = ThreadLocalRandom.current();
        char ch = "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 26));
        final char[] res = new char[length];
        int i = 0;
        while (i < length) {
            // Rejection sampling: draws a code in 0–123 and keeps it only if it is a lowercase
            // letter or digit, so each kept character is equally likely among the 36.
            char c = (char) (Math.random() * 124);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                res[i++] = c;
            }
        }
        // The int on the left turns the + into string concatenation, so nextInt(9) = 3 with middle
        // "k9a2" and ch = 'q' gives "3k9a2q".
        return random.nextInt(9) + new String(res) + ch;
    }

    /**
     * 将一个列表里的字符串，使用逗号分隔，组成一个完整的字符串
     *
     * @param list list
     * @return string
     */
    public static String joinString(List<String> list) {
        return joinString(",", list);
    }

    /**
     * 将一个列表里的字符串，使用指定字符分隔，组成一个完整的字符串
     *
     * @param value 指定字符
     * @param list  list
     * @return string
     */
    public static String joinString(CharSequence value, List<String> list) {
        // A null or empty list gives "". A null element is appended as "null" by StringBuilder.
        if (list != null && !list.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    // The separator goes after every element except the last, so ["a","b","c"]
                    // with "," gives "a,b,c".
                    builder.append(list.get(i)).append(value);
                } else {
                    builder.append(list.get(i));
                }
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * 使用默认配置，解析Html字符串
     */
    public static Spanned fromHtml(String content) {
        // FROM_HTML_MODE_LEGACY belongs to the two-argument Html.fromHtml, which needs API 24 or
        // later.
        return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * 设置正则表达式标记的字体颜色
     *
     * @param content 文本
     * @param color   颜色
     * @param regexs  正则表达式
     * @return SpannableString
     */
    public static SpannableString setTextSpannable(String content, int color, String... regexs) {
        SpannableString spannableString = new SpannableString(content);
        // Every match of every pattern gets its own ForegroundColorSpan, and spans from different
        // patterns may overlap.
        for (String regex : regexs) {
            Matcher matcher = Pattern.compile(regex).matcher(content);
            while (matcher.find()) {
                spannableString.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * 验证邮箱格式
     *
     * @param email 邮箱
     * @return 是否合法
     */
    public static boolean isEmail(String email) {
        if (email != null && email.length() > 0) {
            email = email.replaceAll(" +", "");
            return EMAIL_ADDRESS.matcher(email).matches();
        }
        return false;
    }

    /**
     * 验证手机号
     *
     * @param phone 手机号
     * @return 成功/异常
     */
    public static boolean isMobile(String phone) {
        return isMobile(phone, 11);
    }

    /**
     * 验证手机号（可指定长度）
     *
     * @param phone  手机号
     * @param length 手机号长度
     * @return 成功/ 失败
     */
    public static boolean isMobile(String phone, int length) {
        if (phone != null && phone.length() > 0) {
            phone = phone.replaceAll(" +", "");
            // After spaces are removed, both the platform phone pattern and the exact length must
            // hold, so "138 0013 8000" becomes 11 digits and passes the default check.
            return Patterns.PHONE.matcher(phone).matches() && phone.length() == length;
        }
        return false;
    }

    /**
     * 判断是否为合法中文姓名（含少数民族处理）
     *
     * @param param 中文姓名
     * @return 合法/非法
     */
    public static boolean isChinese(String param) {
        if (isEmpty(param)) {
            return false;
        }
        if (param.contains("·") || param.contains("•")) {
            // With a middle dot or bullet present, exactly one separator is allowed between two
            // runs of CJK ideographs, as in minority-style names.
            return param.matches("^[\\u4e00-\\u9fa5]+[\u00b7\u2022][\\u4e00-\\u9fa5]+$");
        }
        return param.matches("^[\\u4e00-\\u9fa5]+$");
    }

    /**
     * 判断是否为合法身份证号
     *
     * @param param 身份证号
     * @return 合法/非法
     */
    public static boolean isIdCard(String param) {
        if (isEmpty(param)) {
            return false;
        }
        // Upper-casing lets a trailing lowercase x pass. Only the shape is checked: 15 digits, or
        // 17 digits followed by a digit or X.
        param = param.toUpperCase(Locale.getDefault());
        return param.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)");
    }

    /**
     * 验证账号[字母开头的6~15位数字和字母组合，不能全为字母]
     */
    public static boolean verifyAccount(String account) {
        if (isEmpty(account)) {
            return false;
        }
        // One leading letter plus 5–14 alphanumerics gives 6–15 characters in total. The lookahead
        // rejects an all-letter tail, so "a12345" passes while "abcdef" and "1abcde" fail.
        return account.matches("^([a-zA-Z])(?![a-zA-Z]+$)[0-9A-Za-z]{5,14}$");
    }

    /**
     * 验证密码[字母开头的6~15位数字和字母组合，不能全为字母]
     */
    public static boolean verifyPassword(String password) {
        if (isEmpty(password)) {
            return false;
        }
        // Uses exactly the same rule as verifyAccount.
        return password.matches("^([a-zA-Z])(?![a-zA-Z]+$)[0-9A-Za-z]{5,14}$");
    }

    /**
     * 隐藏手机号中间数字用*号代替，保留前三位和后两位
     *
     * @param mobile 手机号
     * @return 隐藏后的手机号
     */
    public static String hideMobileNumber(String mobile) {
        mobile = mobile.replaceAll(" +", "");
        if (mobile.isEmpty()) {
            return "";
        }
        // At five characters or fewer there is no middle left after the three-plus-two kept
        // characters, so the trimmed text is returned unmasked.
        if (mobile.length() <= 5) {
            return mobile;
        }

        final int length = mobile.length();
        StringBuilder builder = new StringBuilder(length);
        // For "13800138000" (11 characters), this keeps "138" and "00" and stars 6 characters,
        // giving "138******00".
        String left = mobile.substring(0, 3);
        String right = mobile.substring(length - 2, length);

        builder.append(left);
        for (int i = 0; i < length - left.length() - right.length(); i++) {
            builder.append("*");
        }
        builder.append(right);

        return builder.toString();
    }

    /**
     * 以*隐藏姓名中除首字外的文字
     *
     * @param realName 真实姓名
     * @return 隐藏后的姓名
     */
    public static String hideRealName(String realName) {
        realName = realName.replaceAll(" +", "");
        if (realName.isEmpty()) {
            return "";
        }

        // Takes one UTF-16 unit, so a character outside the BMP would be split.
        String start = realName.substring(0, 1);

        StringBuilder builder = new StringBuilder(realName.length());
        builder.append(start);
        // One star per remaining character after spaces are removed, so "张三丰" becomes "张**".
        for (int i = 1; i < realName.length(); i++) {
            builder.append("*");
        }

        return builder.toString();
    }

    /**
     * 隐藏证件号中间部分，保留前五位和后两位
     *
     * @param certificateNo 证件号
     * @return 证件号
     */
    public static String hideIdCardNumber(String certificateNo) {
        if (certificateNo == null) {
            return "";
        }

        certificateNo = certificateNo.replaceAll(" +", "");
        if (certificateNo.isEmpty()) {
            return "";
        }
        // Seven characters or fewer leave no middle after keeping five plus two, so the trimmed
        // text is returned as is.
        if (certificateNo.length() <= 7) {
            return certificateNo;
        }

        final int length = certificateNo.length();
        StringBuilder builder = new StringBuilder(length);
        // An 18-character number keeps 5 + 2 characters and gets 11 stars in between.
        String left = certificateNo.substring(0, 5);
        String right = certificateNo.substring(length - 2, length);

        builder.append(left);
        for (int i = 0; i < length - left.length() - right.length(); i++) {
            builder.append("*");
        }
        builder.append(right);

        return builder.toString();
    }

    /**
     * 处理输入框内容
     */
    public static String getEditText(EditText editText) {
        Editable editable = editText.getText();
        // Gives "" when the EditText holds no Editable.
        return editable != null ? editable.toString() : "";
    }

    /**
     * byte[]转换成十六进制字符串（格式化格式）
     */
    public static String byte2HexFormatted(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Integer.toHexString sign-extends bytes, so {0x0A, -1} goes "a"→"0A" and
            // "ffffffff"→"FF", giving "0A:FF". An empty array gives "".
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if (length == 1) {
                // if byte less than 0xF convert 0->00, 1->01
                hex = "0" + hex;
            }
            if (length > 2) {
                // negative bytes are sign-extended, keep only the last two hex digits
                hex = hex.substring(length - 2, length);
            }
            builder.append(hex.toUpperCase(Locale.getDefault()));
            if (i < bytes.length - 1) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    /**
     * 设置TextView文本为货币格式
     */
    public static void setTextCurrencyAmount(TextView textView, String content) {
        int pxOfTextSize = (int) textView.getTextSize();
        // The currency sign is drawn at about two-thirds of the current size using integer
        // division: 42px gives (42/3)*2 = 28px, and 40px gives 26px.
        int currencyPxSize = (pxOfTextSize / 3) * 2;

        String currencySign = BigDecimalHelper.getCurrencySymbol();
        // Blank content (null or spaces only) is shown as the sign followed by "0.00".
        content = currencySign + (isEmpty(content) ? "0.00" : content);

        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new AbsoluteSizeSpan(currencyPxSize), 0, currencySign.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(pxOfTextSize), currencySign.length(), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
    }

    public static void plainText(CharSequence text) {
        plainText("", text, null);
    }

    public static void plainText(CharSequence text, Runnable runnable) {
        plainText("", text, runnable);
    }

    public static void plainText(CharSequence label, CharSequence text) {
        plainText(label, text, null);
    }

    public static void plainText(CharSequence label, CharSequence text, Runnable runnable) {
        // Blank text leaves the clipboard alone, and the callback is not run either.
        if (isEmpty(text)) {
            return;
        }

        // A null label is replaced with "".
        ClipData clipData = ClipData.newPlainText(label == null ? "" : label, text);
        getClipboardManager().setPrimaryClip(clipData);
        if (runnable != null) {
            runnable.run();
        }
    }

    public static CharSequence getClipboardText() {
        ClipData clip = getClipboardManager().getPrimaryClip();
        // Returns "" when there is no clip or the clip description lacks a plain-text MIME type.
        if (clip == null || !clip.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return "";
        }
        // Only the first item of a multi-item clip is read.
        ClipData.Item itemAt = clip.getItemAt(0);
        if (itemAt != null && itemAt.getText() != null) {
            return itemAt.getText();
        } else if (itemAt != null) {
            // Items without text, such as URI or intent items, are converted by coerceToText using
            // the application context.
            Context context = ApplicationWrapper.context();
            return itemAt.coerceToText(context);
        }
        return "";
    }

    public static boolean hasPrimaryClip() {
        // Every clipboard call re-resolves the manager through getClipboardManager.
        return getClipboardManager().hasPrimaryClip();
    }

    /**
     * 清空剪贴板
     */
    public static void clearClipboard() {
        // 没有内容的情况不进行清空操作
        if (!hasPrimaryClip()) {
            return;
        }

        final ClipboardManager clipboardManager = getClipboardManager();
        // API 28 and later can clear the clip directly. Older levels overwrite it with blank clips
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            clipboardManager.clearPrimaryClip();
        } else {
            // 变通方案，构造一些空数据，将其替换默认数据
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a new thread, so the clipboard is changed after clearClipboard has
                    // already returned.
                    ClipData data = clipboardManager.getPrimaryClip();
                    List<ClipData> clipDataList = new ArrayList<>();
                    // The MIME checks read the clip's description rather than each item, so a clip
                    // with n items queues the same set of blank clips n times.
                    for (int i = 0; i < data.getItemCount(); i++) {
                        if (data.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_URILIST)) {
                            clipDataList.add(ClipData.newRawUri("", null));
                        }
                        if (data.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT)) {
                            clipDataList.add(ClipData.newIntent("", null));
                        }
                        if (data.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                            clipDataList.add(ClipData.newPlainText("", ""));
                        }
                        if (data.getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                            clipDataList.add(ClipData.newHtmlText("", "", ""));
                        }
                    }
                    // Each blank clip replaces the previous one, so the last one queued is what
                    // stays on the clipboard.
                    for (ClipData clipData : clipDataList) {
                        if (clipData != null) {
                            clipboardManager.setPrimaryClip(clipData);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 获取剪贴板管理器
     */
    public static ClipboardManager getClipboardManager() {
        Context context = ApplicationWrapper.context();
        // The context is fetched even when the cached manager is used.
        return (ClipboardManager) (CLIPBOARD_MANAGER.get() != null ? CLIPBOARD_MANAGER.get() : context.getSystemService(Context.CLIPBOARD_SERVICE));
    }

    /**
     * 从Uri中携带的键值对配置
     */
    public static Map<String, String> getUriParameters(final Uri uri) {
        final String queryString = uri.getEncodedQuery();
        if (queryString == null) {
            return Collections.emptyMap();
        }
        Map<String, String> result = new LinkedHashMap<>();
        // Walks the raw query one &-delimited pair at a time and decodes key and value only after
        // splitting, so an encoded & or = inside a value does not break the pair.
        int previousAmpersandIndex = 0;
        do {
            int ampersandIndex = queryString.indexOf('&', previousAmpersandIndex);
            if (ampersandIndex == -1) {
                ampersandIndex = queryString.length();
            }
            int equalsIndex = queryString.indexOf('=', previousAmpersandIndex);
            // An = found past the current & belongs to a later pair, so the pair is treated as
            // having no value.
            if (equalsIndex > ampersandIndex || equalsIndex == -1) {
                equalsIndex = ampersandIndex;
            }
            String key = queryString.substring(previousAmpersandIndex, equalsIndex);
            // Pairs with an empty or space-only key are skipped. For "a=1&b&=x&a=2" the result is
            // {a=2, b=""}: "=x" is dropped, and the second a overwrites the value but keeps the
            // first position.
            if (!isEmpty(key)) {
                String value = equalsIndex == ampersandIndex ? "" : queryString.substring(
                        equalsIndex + 1, ampersandIndex);
                result.put(Uri.decode(key), Uri.decode(value));
            }
            // Stepping past the & ends the loop once the end of the query is reached. An empty
            // query runs the body once, finds an empty key and returns an empty map.
            previousAmpersandIndex = ampersandIndex + 1;
        }
        while (previousAmpersandIndex < queryString.length());
        // The returned map cannot be modified.
        return Collections.unmodifiableMap(result);
    }

    /**
     * 将字符串转换成MD5，消息摘要算法
     */
    public static String toMD5(final String param) {
        // 获取【消息摘要】类
        MessageDigest instance = null;
        byte[] digest;
        try {
            // Returns "" if MD5 or UTF-8 is unavailable, instead of throwing.
            instance = MessageDigest.getInstance("MD5");

            // 使用消息摘要算法，将要数字签名的字符串转换成一串hash值（128位，16字节）
            digest = instance.digest(param.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException ignore) {
            return "";
        }

        // 循环遍历，将字节数组转换成字符串
        final StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking makes the byte unsigned (0–255), and values below 16 get a leading zero, so
            // the result is always 32 lowercase hex characters.
            int number = b & 0xff;
            if (number < 16) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(number));
        }

        // 返回hash字符串
        return builder.toString();
    }
}
