/*
 * Turns a yyyy-MM-dd birth date into a whole age in years, as a string, or an empty string when it
 * can't be parsed.
 */
package com.obvevo.ghanadatingsite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Helper {
    public static String BirthDateToAge(String birth_date) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birth_date));
        } catch (ParseException e) {
            return "";
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Month times 100 plus day orders dates within a year; a smaller key today means the
        // birthday is still ahead.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return String.valueOf(age);
    }
}
