package com.mellador.common.utils;

import java.text.SimpleDateFormat;

/**
 * Rules of the 18-character mainland resident ID, which is stored as entered.
 */
public class CryptoUtils {

    /**
     * 17 digits, then the MOD 11-2 check character (0-9 or X, x taken as X); the birth date (characters 6 to 13)
     * must be a real date.
     */
    public static boolean isValidIdCard(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // the weight of position i is 2^(17-i) mod 11
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if (Character.toUpperCase(id.charAt(17)) != "10X98765432".charAt(sum % 11)) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            format.parse(decrypt(id));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The birth date yyyyMMdd held by a stored ID.
     */
    public static String decrypt(String stored) {
        return stored.substring(6, 14);
    }
}
