package app.util;

import java.util.regex.Pattern;

public final class PhoneValidator {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** A mainland China mobile number: 11 digits starting 13 to 19. */
    public static boolean isValid(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
