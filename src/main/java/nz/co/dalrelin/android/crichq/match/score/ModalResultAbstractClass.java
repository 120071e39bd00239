package nz.co.dalrelin.android.crichq.match.score;

/** Abstract class that has implementation that will be needed by all Modal classes */
public abstract class ModalResultAbstractClass implements ModalResultInterface {

    /**
     * The activity that subclasses work with when a modal gives a result.
     */
    private final ScoringActivity scoringActivity;

    protected ModalResultAbstractClass(ScoringActivity scoringActivity) {
        this.scoringActivity = scoringActivity;
    }

    protected ScoringActivity getScoringActivity() {
        return scoringActivity;
    }
}
