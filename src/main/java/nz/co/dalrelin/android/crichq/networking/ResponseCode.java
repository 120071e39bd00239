/*
 * Lists the numeric error codes a server response can carry, and maps a raw integer back to its
 * constant with lookup.
 */
package nz.co.dalrelin.android.crichq.networking;

import org.jetbrains.annotations.NotNull;

/**
 * Server response error codes.
 */
public enum ResponseCode {

    NO_ERROR(0),

    INVALID_LOGIN(3),

    INVALID_REGISTRATION(5),

    INVALID_INPUT_VALIDATION(6),

    INCOMPATIBLE_VERSION(12),

    INVALID_FOR_AUTHENTICATION(13),

    DUPLICATE_RECORD(14);

    private final int value;

    ResponseCode(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Always returns a valid ResponseCode, even if the error code did not match to
     * one of the listed enum values.
     *
     * @param errorCode the error code
     * @return the error code if found, else NO_ERROR
     */
    @NotNull
    public static ResponseCode lookup(final int errorCode) {
        // Linear scan over all constants. For example, lookup(14) returns DUPLICATE_RECORD, while
        // lookup(7), which matches no constant, falls through to NO_ERROR.
        for (final ResponseCode ec : values()) {
            if (errorCode == ec.getValue()) {
                return ec;
            }
        }

        return NO_ERROR;
    }


}
