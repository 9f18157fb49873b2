/*
 * Works out a person's age in whole years from the birth date held inside an ID number.
 */
package com.ixtalor.sdk.core.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 身份证号
 */
public final class IdCardHelper {

    /**
     * 根据身份证号中的出生日期计算周岁
     * <p>
     * 18 digits hold yyyyMMdd at 6-13, 15 digits hold yyMMdd (19yy) at 6-11. A number that is not
     * a valid ID gives 0, so the user counts as a minor.
     */
    public static int getAgeByCard(String idCard) {
        if (!TextHelper.isIdCard(idCard)) {
            return 0;
        }
        // A 15-digit number gets 19 put in front of its two-digit year, so year 85 becomes 1985;
        // either way birth ends up as eight digits yyyyMMdd.
        String birth = idCard.length() == 18 ? idCard.substring(6, 14) : "19" + idCard.substring(6, 12);
        Date date = DateHelper.findDateByTimestamp(birth.substring(0, 4) + "-" + birth.substring(4, 6)
                + "-" + birth.substring(6, 8), "yyyy-MM-dd");
        if (date == null) {
            return 0;
        }
        Calendar birthday = Calendar.getInstance();
        birthday.setTime(date);
        Calendar today = Calendar.getInstance();
        // Born 15 March and today 10 March: 2·100+10=210 is below 2·100+15=215 (months count from
        // 0), so the year difference drops by one.
        int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
        // Not yet had this year's birthday.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < birthday.get(Calendar.MONTH) * 100 + birthday.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }
}
