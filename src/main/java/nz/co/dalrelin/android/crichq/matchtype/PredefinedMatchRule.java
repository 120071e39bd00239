/*
 * Contract for a set of match rules that can be passed in a Parcel and turned into JSON. It covers
 * overs for each innings, caps on batting and bowling overs and on runs, balls per over and
 * delivery caps, run values for wides and no-balls, when those extras are re-bowled, and how
 * wickets are counted.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.content.Context;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface PredefinedMatchRule extends Parcelable {

    /**
     * Callers must handle JSONException, which org.json raises when building the object fails.
     */
    JSONObject toJson(boolean full) throws JSONException;

    long getDbId();

    void setName(String name);
    String getName();

    int getInnings1Overs();

    boolean isUnlimitedLastOver();

    int getMaxOversBowling();

    void setMaxOversBowling(int maxOversBowling);

    int getMaxRunsBatting();

    void setMaxRunsBatting(int maxRunsBatting);

    void setUnlimitedLastOver(boolean unlimitedLastOver);

    void setInnings1Overs(int inn1Overs);

    boolean isOneInningsMatch();

    /**
     * Unlike the first innings, this interface declares no unlimited-overs query for the second
     * innings.
     */
    int getInnings2Overs();

    void setInnings2Overs(int inn2Overs);

    void setPlayersPerTeam(int players);

    void setMaxOversBatting(int maxOversBatting);

    int getPlayersPerTeam();

    int getMaxOversBatting();

    /**
     * The re-bowl flags come in pairs for no-balls and wides, each applying to the last over, the
     * last ball, or always.
     */
    void setRebowlNoBallsForLastOver(boolean rebowlNoBallsForLastOver);

    boolean isLastManStands();

    void setLastManStands(boolean lastManStands);

    boolean isRebowlNoBallsForLastOver();

    void setRebowlNoBallsForLastBall(boolean rebowlNoBallsForLastBall);

    boolean isRebowlNoBallsForLastBall();

    void setRebowlWidesForLastOver(boolean rebowlWidesForLastOver);

    boolean isRebowlWidesForLastOver();

    void setRebowlWidesForLastBall(boolean rebowlWidesForLastBall);

    boolean isRebowlWidesForLastBall();

    void setAlwaysRebowlNoBalls(boolean alwaysRebowlNoBalls);

    boolean isAlwaysRebowlNoBalls();

    void setAlwaysRebowlWides(boolean alwaysRebowlWides);

    boolean isAlwaysRebowlWides();
    boolean isUnlimited1stInnings();

    boolean isAllowBatAgain();
    void setAllowBatAgain(boolean allowBatAgain);

    boolean isCapDeliveries();
    /**
     * The delivery cap is a flag paired with a count, so getMaxDeliveriesPerOver is read together
     * with isCapDeliveries.
     */
    void setCapDeliveries(boolean capDeliveries);
    void setMaxDeliveriesPerOver(int maxDeliveriesPerOver);
    int getMaxDeliveriesPerOver();

    int getWideValue();
    void setWideValue(int wideValue);

    int getNoBallValue();
    void setNoBallValue(int noBallValue);

    public int getPredefinedMatchType();

    public int getInningsCount();
    public int getBallsPerOver();
    public void setBallsPerOver(int ballsPerOver);

    public String getWicketTypes();
    /**
     * Unlike getWicketTypes, which returns a single String, this returns a list and needs a
     * Context.
     */
    public List<String> getWicketStrings(Context context);
    public boolean isWicketIsDismissal();
    public void setWicketIsDismissal(boolean wicketIsDismissal);
    public int getWicketValue();
    public void setWicketValue(int wicketValue);
}
