/*
 * Contract for a prompt with only an OK button; processOk runs when it is pressed.
 */
package nz.co.dalrelin.android.crichq.match.score;

/**
 * The answer to a prompt shown by ScoringActivity.modalPrompt that has only an OK button.
 */
public interface ModalMonoResultInterface {

    void processOk();
}
