/*
 * Lets code rethrow a checked exception from a method that declares none, using a generic throws
 * clause whose type the caller picks.
 */
package nz.co.dalrelin.android.crichq.util;

import org.jetbrains.annotations.NotNull;

/**
 * Rethrows checked exceptions without wrapping them and without a throws clause. Every method
 * throws and never returns; the RuntimeException return type is only there so callers can write
 * {@code throw UncheckedThrow.throwUnchecked(e);} and need no return after it.
 */
public final class UncheckedThrow {

    private UncheckedThrow() {
    }

    /**
     * Throws the given throwable as it is, even when it is a checked exception.
     */
    @NotNull
    public static RuntimeException throwUnchecked(@NotNull Throwable throwable) {
        // T is chosen as RuntimeException here, so the compiler sees throwAs as throwing only
        // unchecked exceptions and asks for no throws clause.
        UncheckedThrow.<RuntimeException>throwAs(throwable);
        // Never reached: throwAs always throws.
        throw new IllegalStateException(throwable);
    }

    /**
     * Logs the throwable as an error under the source's class name, then throws it as it is.
     *
     * @param source the calling object, or a Class for static callers
     */
    @NotNull
    public static RuntimeException throwUncheckedWithLog(@NotNull Object source, @NotNull Throwable throwable) {
        LogManager.e(source, throwable);
        return throwUnchecked(throwable);
    }

    /**
     * The cast to T is erased, so the compiler takes the checked exception for an unchecked one.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwAs(@NotNull Throwable throwable) throws T {
        // At run time the cast checks nothing, so the original checked exception object leaves the
        // method as it is.
        throw (T) throwable;
    }
}
