/*
 * Unchecked exception with no added state; callers need not declare it.
 */
package nz.co.dalrelin.android.crichq.util;

public class NotCompletedException extends RuntimeException {
}
