/*
 * Validates e-mail text with the platform's address pattern.
 */
package nz.co.dalrelin.android.crichq.util;

import android.text.TextUtils;
import android.util.Patterns;

import org.jetbrains.annotations.Nullable;

/**
 * Checks the form of e-mail addresses entered by the user.
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    /**
     * @return false for null or empty text, otherwise whether it has the form of an e-mail address
     */
    public static boolean isValidEmail(@Nullable String email) {
        // The emptiness check comes first, so null never reaches the matcher. matches() needs the
        // whole text to fit, so leading or trailing spaces fail.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
