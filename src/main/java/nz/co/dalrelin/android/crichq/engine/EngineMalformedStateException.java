package nz.co.dalrelin.android.crichq.engine;

/**
 * Thrown when CricEngine reports that its state is not stable. Unchecked, so callers need not
 * declare it.
 */
public class EngineMalformedStateException extends RuntimeException {
}
