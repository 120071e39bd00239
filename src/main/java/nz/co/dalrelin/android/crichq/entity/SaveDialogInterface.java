package nz.co.dalrelin.android.crichq.entity;

/**
 * An interface for the SaveDialog class, to call back functions.
 */
public interface SaveDialogInterface {

    /**
     * These image output extras sit in this interface as constants and are not used by SaveDialog.
     */
    String EXTRA_ASPECT_X = "aspectX";
    String EXTRA_ASPECT_Y = "aspectY";
    String EXTRA_OUTPUT_X = "outputX";
    String EXTRA_OUTPUT_Y = "outputY";
    String EXTRA_SCALE = "scale";

    void save();

    void cancel();
}
