package com.pelnebex.pockupation.util;

import java.util.regex.Pattern;

/**
 * Email format check only; it does not tell whether the address exists.
 */
public class MCDEmailHelper {

    // local part of dot-separated atoms, '@', domain labels separated by dots, letters-only TLD
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9_%+\\-]+(\\.[A-Za-z0-9_%+\\-]+)*"
                    + "@[A-Za-z0-9]([A-Za-z0-9\\-]*[A-Za-z0-9])?"
                    + "(\\.[A-Za-z0-9]([A-Za-z0-9\\-]*[A-Za-z0-9])?)*"
                    + "\\.[A-Za-z]{2,}$");

    /**
     * Returns false for null and for the empty string.
     */
    public static boolean checkEmail(String email) {
        if (email == null || email.length() == 0) {
            return false;
        }
        return EMAIL_PATTERN.matcher(email).matches();
    }
}
