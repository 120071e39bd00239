/*
 * Receives an upload's result code and any error message.
 */
package nz.co.dalrelin.android.crichq.playcricket;

public interface PlayCricketUploadInterface {
    public void uploadComplete(Integer result, String error);
}
