/*
 * Contract for a prompt with two answers; exactly one callback runs, matching the button pressed.
 */
package nz.co.dalrelin.android.crichq.match.score;

/**
 * The answer to a yes/no prompt shown by ScoringActivity.modalPrompt.
 */
public interface ModalResultInterface {

    void processYes();

    void processNo();
}
