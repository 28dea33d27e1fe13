package com.pelnovel.traveller.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks of what users type: phone numbers and Chinese ID-card numbers.
 */
public class Util {

    /* 身份证前17位的加权因子和校验码 */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * A mainland number (country code 86, or none) is 11 digits starting 13-19; another country's
     * number is 5 to 15 digits. The code may start with "+".
     */
    public static boolean isValidPhoneNumber(String countryCode, String phone) {
        String code = countryCode == null ? "" : countryCode.replace("+", "").trim();
        if (phone == null) {
            return false;
        }
        if (code.equals("") || code.equals("86")) {
            return phone.matches("1[3-9]\\d{9}");
        }
        return phone.matches("\\d{5,15}");
    }

    public static boolean isMobile(String countryCode, String phone) {
        return isValidPhoneNumber(countryCode, phone);
    }

    /**
     * An 18-character resident ID: a 6-digit area, a real birth date yyyyMMdd, 3 digits and the
     * check character of ISO 7064 MOD 11-2 (X for 10).
     */
    public static boolean isValidIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            if (format.parse(id.substring(6, 14)).after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11];
    }
}
