/*
 * Models a wicket ball: an extra-ball event extended with the dismissal type, the database id of
 * the out batsman and the fielders involved. Fielders are filtered by wicket type and linked to
 * this event when it is built or when setFielders replaces them. postSaveActions writes them to
 * the database. toJSON converts the batsman id to an engine id. The wicket type also decides which
 * audit-edit preferences are shown and whether the ball can have a pitch map, a wagon wheel or a
 * keeper catch.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.audit.AuditEditFragment;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEWicketEvent extends CEExtraBallEvent {

    @DatabaseField
    private CEConstants.CEWicketType wicketType;

    /**
     * Database id of the dismissed batsman, not an engine id; toJSON converts it through the
     * engine.
     */
    @DatabaseField
    private long outBatsmanId;

    /**
     * Holds fielders only for caught, stumped and run-out wickets, because setupEngineFielders
     * ignores the given list for any other type.
     */
    @ForeignCollectionField
    private Collection<CEWicketFielder> wicketFielders = new ArrayList<>();

    private static final String WICKET_EVENT_CLASS_JSON_KEY = "CEWicketEvent";

    private static final String WICKET_TYPE_JSON_KEY = WICKET_EVENT_CLASS_JSON_KEY + ".wicketType";

    private static final String FIELDERS_JSON_KEY = WICKET_EVENT_CLASS_JSON_KEY + ".fielders";

    private static final String BATSMAN_OUT_ID_JSON_KEY = WICKET_EVENT_CLASS_JSON_KEY + ".batsmanOutId";

    /**
     * Used as the keeper summary when there is no first fielder or the first one is a substitute.
     */
    private static final String NO_KEEPER = "";

    public CEWicketEvent() {
        super();
    }

    /**
     * outBatsman is dereferenced without a check, so it must not be null.
     */
    public CEWicketEvent(@NotNull CEConstants.CEBallBoundaryType boundaryType,
                         int runs,
                         int extraPoints,
                         CEConstants.CEExtraBallType extraType,
                         CEConstants.CEWicketType wicketType,
                         MatchPlayer outBatsman,
                         @NotNull List<CEWicketFielder> wicketFielders) {

        super(boundaryType, runs, extraPoints, extraType);

        // The type must be set before setupEngineFielders runs, because that method uses it to
        // decide whether to keep any fielders.
        this.wicketType = wicketType;

        this.outBatsmanId = outBatsman.getDbId();

        setupEngineFielders(wicketFielders);

    }

    /**
     * Builds through the main constructor, then sets the bowler approach and keeper position
     * fields inherited from the superclass.
     */
    public CEWicketEvent(@NotNull CEConstants.CEBallBoundaryType boundaryType,
                         int runs,
                         int extraPoints,
                         CEConstants.CEExtraBallType extraType,
                         CEConstants.CEWicketType wicketType,
                         MatchPlayer outBatsman,
                         @NotNull List<CEWicketFielder> wicketFielders,
                         CEConstants.CEBowlerApproach bowlerApproach,
                         CEConstants.CEWicketKeeperPosition wicketKeeperPosition) {

        this(boundaryType,
                runs,
                extraPoints,
                extraType,
                wicketType,
                outBatsman,
                wicketFielders);

        this.bowlerApproach = bowlerApproach;

        this.wicketKeeperPosition = wicketKeeperPosition;

    }

    /**
     * Uses createOrUpdate for each fielder, so saving the event again updates existing fielder
     * rows instead of adding duplicates; each fielder already points back to this event through
     * setupEngineFielders.
     */
    @Override
    public void postSaveActions(){

        RuntimeExceptionDao<CEWicketFielder, Long> engineFielderDao = DatabaseOrmManager.getInstance().getEngineFielderDao();

        for(CEWicketFielder wicketFielder : wicketFielders){

            engineFielderDao.createOrUpdate(wicketFielder);

        }

    }

    @Override
    public JSONObject toJSON() throws JSONException{

        JSONObject jsonObj = super.toJSON();

        addBasicBallInfo(jsonObj);

        addExtraBallInfo(jsonObj);

        jsonObj.put(WICKET_TYPE_JSON_KEY, wicketType.getValue());

        // The engine looks the batsman up by the string form of the database id, so id 42 is
        // passed as "42", and the JSON carries the resulting engine id.
        int engineId = CricEngine.getInstance().getPlayerEngineIdByReference(String.valueOf(outBatsmanId));

        jsonObj.put(BATSMAN_OUT_ID_JSON_KEY, engineId);

        // With no fielders, e.g. a bowled wicket, the fielders key is left out entirely rather
        // than written as an empty array.
        if(!wicketFielders.isEmpty()){

            JSONArray jsonFielders = new JSONArray();

            for(CEWicketFielder fielder : wicketFielders){

                jsonFielders.put(fielder.toJSON());

            }

            jsonObj.put(FIELDERS_JSON_KEY, jsonFielders);

        }

        LogManager.d(this, "EngineWicketBallEvent : " + jsonObj);

        return jsonObj;

    }

    @Override
    public void setAuditEditActivityPreferences(@NotNull AuditEditFragment auditEditFragment) {

        // Optional preferences are removed first, so the screen shows only the ones this wicket
        // type adds below.
        auditEditFragment.removeOptionalPreferences();

        Preference wicketTypePreference = auditEditFragment.getWicketTypePref();

        wicketTypePreference.setSummary(CEConstants.CEWicketType.getWicketString(wicketType, auditEditFragment.getActivity()));

        auditEditFragment.addPreference(wicketTypePreference);

        // Facing and non-facing choices stay visible but cannot be changed when editing a wicket.
        auditEditFragment.getFacingPref().setEnabled(false);

        auditEditFragment.getNonFacingPref().setEnabled(false);

        // Types without a case, such as time out, get only the wicket type preference; a stumping
        // adds the keeper and wide preferences, and a run out adds runs and fielder.
        switch(wicketType){
            case CE_WICKET_CAUGHT:

                auditEditFragment.addFielderPreference();
                break;

            case CE_WICKET_STUMPED:

                addKeeperPref(auditEditFragment);
                addWidePref(auditEditFragment);
                break;

            case CE_WICKET_RUN_OUT:

                auditEditFragment.addPreference(auditEditFragment.getRunsPref());
                auditEditFragment.addFielderPreference();
                break;

            case CE_WICKET_HIT_WICKET:

                addWidePref(auditEditFragment);
                break;

            case CE_WICKET_HIT_THE_BALL_TWICE:

                addNoBallPref(auditEditFragment);
                break;

            case CE_WICKET_HANDLED_THE_BALL:
            case CE_WICKET_OBSTRUCTING_FIELD:

                auditEditFragment.addPreference(auditEditFragment.getRunsPref());
                break;

        }

    }

    // Substitute fielders have no match player, so they yield null
    @Nullable
    private MatchPlayer getFirstFielder(){

        MatchPlayer matchFielder = null;

        if(!wicketFielders.isEmpty()){

            // Copying into a list gives index access; the first element is whichever the
            // collection yields first when iterated.
            CEWicketFielder fielder = new ArrayList<>(wicketFielders).get(0);

            if(!fielder.isSub()){

                matchFielder = fielder.getMatchPlayer();

            }

        }

        return matchFielder;

    }

    /**
     * Replaces the fielders under the current wicket type, so set the wicket type first when
     * changing both; for a type without fielders the collection ends up empty.
     */
    public void setFielders(@NotNull List<CEWicketFielder> fielders){

        wicketFielders.clear();

        setupEngineFielders(fielders);

    }

    private void addNoBallPref(@NotNull AuditEditFragment auditEditFragment) {

        CheckBoxPreference noBallPref = auditEditFragment.getNoBallPref();

        // The checkbox mirrors the stored extra type and is checked only when this ball is a no
        // ball.
        noBallPref.setChecked(extraType == CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL);

        auditEditFragment.addPreference(noBallPref);

    }

    private void addWidePref(@NotNull AuditEditFragment auditEditFragment) {

        CheckBoxPreference widePref = auditEditFragment.getWidePref();

        // Checked only when the stored extra type is a wide.
        widePref.setChecked(extraType == CEConstants.CEExtraBallType.CE_EXTRA_WIDE);

        auditEditFragment.addPreference(widePref);

    }

    private void addKeeperPref(@NotNull AuditEditFragment auditEditFragment) {

        Preference keeperPref = auditEditFragment.getKeeperPref();

        MatchPlayer keeper = getFirstFielder();

        keeperPref.setSummary(keeper == null ? NO_KEEPER : keeper.getFullName());

        auditEditFragment.addPreference(keeperPref);

        // Flags the edit screen as needing a keeper; in this class only stumpings request it.
        auditEditFragment.setRequiresKeeper(true);

    }


    public CEConstants.CEWicketType getWicketType() {
        return wicketType;
    }

    public void setWicketType(CEConstants.CEWicketType wicketType) {
        this.wicketType = wicketType;
    }

    @Override
    @NotNull
    public CEConstants.CEOverActionType getBallEventType() {
        return CEConstants.CEOverActionType.CE_ACTION_WICKET;
    }

    public long getOutBatsmanId() {
        return outBatsmanId;
    }

    @Override
    public boolean canHavePitchMap(){

        // Timed-out dismissals never get a pitch map, whatever the superclass allows.
        return super.canHavePitchMap() && (wicketType != CEConstants.CEWicketType.CE_WICKET_TIME_OUT);

    }

    @Override
    public boolean canHaveWagonWheel(){

        boolean canWicketTypeHaveWagonWheel;

        switch(wicketType){
            case CE_WICKET_CAUGHT:
            case CE_WICKET_RUN_OUT:
            case CE_WICKET_OBSTRUCTING_FIELD:

                canWicketTypeHaveWagonWheel = true;
                break;
            default:

                canWicketTypeHaveWagonWheel = false;
                break;

        }

        // Needs both the app-wide wagon wheel setting and one of the three types above; e.g. a
        // caught wicket with the setting off returns false.
        return AppManager.getInstance().isWagonWheelOn() && canWicketTypeHaveWagonWheel;

    }

    /**
     * True for caught, stumped and run out, the same three types whose fielders are kept.
     */
    @Override
    public boolean canKeeperCatchBall(){

        boolean canKeeperCatchBall;

        switch(wicketType){

            case CE_WICKET_CAUGHT:
            case CE_WICKET_STUMPED:
            case CE_WICKET_RUN_OUT:

                canKeeperCatchBall = true;
                break;

            default:

                canKeeperCatchBall = false;
                break;
        }

        return canKeeperCatchBall;

    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_WICKET;
    }

    /**
     * For each kept fielder, sets the back-reference to this event and flags it as keeper when its
     * engine id equals the engine's keeper engine id read at this moment. For example, if the
     * keeper's engine id is 7, only a fielder with id 7 is flagged.
     */
    private void setupEngineFielders(@NotNull List<CEWicketFielder> wicketFielders){

        if(!wicketFielders.isEmpty()){

            switch(wicketType){

                case CE_WICKET_CAUGHT:
                case CE_WICKET_STUMPED:
                case CE_WICKET_RUN_OUT:

                    for(CEWicketFielder fielder : wicketFielders){

                        long fielderEngineId = fielder.getEngineId();

                        boolean isKeeper = CricEngine.getInstance().getKeeperEngineId() == fielderEngineId;

                        fielder.setWicketEvent(this);

                        fielder.setKeeper(isKeeper);

                        this.wicketFielders.add(fielder);

                    }

                    break;

            }

        }

    }

}
