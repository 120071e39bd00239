/*
 * Records one fielder credited in a wicket as an ORMLite row linked to its wicket event, and
 * passes it between Android components as a Parcelable. The fielder is found either by a database
 * player id (fielderId) or by an engine id. getEngineId resolves which one applies, and toJSON,
 * getMatchPlayer and the name getters all go through it. Substitutes are marked only by isSub: the
 * name getters return a localized substitute label, and toServerJson sends a JSON null player
 * reference. toJSON and fromJson use class-prefixed keys, while toServerJson uses short keys and
 * the player's database id.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CEWicketFielder implements Parcelable, Serializable {
    private static final String FIELDER_ID_JSON_KEY = "CEWicketFielder.fielderId";
    private static final String KEEPER_JSON_KEY = "CEWicketFielder.keeper";
    private static final String SUB_JSON_KEY = "CEWicketFielder.sub";

    private static final String WICKET_FIELDER_CLASS_JSON_KEY = "CEWicketFielder";
    private static final String JKEY_PLAYER_REF = "player_ref";
    private static final String JKEY_SUB = "sub";
    private static final String JKEY_KEEPER = "keeper";
    private static final String WICKET_EVENT_ID_COLUMN = "wicket_event_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int order;

    /**
     * Database id of the match player. When it is above zero it overrides fielderEngineId in
     * getEngineId.
     */
    @DatabaseField
    private long fielderId;

    /**
     * Engine id used only while fielderId is zero or negative.
     */
    @DatabaseField
    private int fielderEngineId;

    @DatabaseField
    private boolean isSub;

    /**
     * Not a database column and not parcelled or serialized to JSON; the persisted flag is
     * isKeeper, which setKeeper also sets.
     */
    private boolean keeper;

    @DatabaseField
    private boolean isKeeper;

    /**
     * With foreignAutoRefresh, ORMLite loads the whole wicket event when this row is read, not
     * just its id.
     */
    @DatabaseField(columnName = WICKET_EVENT_ID_COLUMN, foreign = true, foreignAutoRefresh = true)
    private CEWicketEvent wicketEvent;

    public CEWicketFielder() {
    }

    public CEWicketFielder( int fielderEngineId ) {
        this.fielderEngineId = fielderEngineId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. wicketEvent and keeper are not
     * in the parcel, so they come back null and false.
     */
    protected CEWicketFielder( Parcel in ) {
        id = in.readInt();
        order = in.readInt();
        fielderId = in.readLong();
        fielderEngineId = in.readInt();
        isSub = in.readByte() != 0;
        isKeeper = in.readByte() != 0;
    }

    /**
     * Both ids stay zero, so getEngineId returns 0 for a substitute built here.
     */
    public static CEWicketFielder createSub() {
        CEWicketFielder wicketFielder = new CEWicketFielder();
        wicketFielder.isSub = true;
        return wicketFielder;
    }

    /**
     * Hits the database on every call when fielderId is set. For example, fielderId 12 gives the
     * engine id of match player row 12, while fielderId 0 with fielderEngineId 5 gives 5.
     */
    public int getEngineId() {
        return fielderId > 0
               ? DatabaseOrmManager.getInstance().getMatchPlayerDao().queryForId( fielderId ).getEngineId()
               : fielderEngineId;
    }

    /**
     * JSONException is rethrown unchecked via UncheckedThrow, so callers need no try block.
     */
    public JSONObject toJSON() {

        JSONObject fielderJson = new JSONObject();

        try {
            fielderJson.put( FIELDER_ID_JSON_KEY, getEngineId() );
            fielderJson.put( KEEPER_JSON_KEY, isKeeper );
            fielderJson.put( SUB_JSON_KEY, isSub );
        } catch ( JSONException e ) {
            throw UncheckedThrow.throwUncheckedWithLog( this, e );
        }

        return fielderJson;
    }

    /**
     * player_ref is the player's database id as a string. It is JSON null for a substitute,
     * because the lookup is skipped, and also when no player in the match has this engine id.
     */
    public JSONObject toServerJson() throws JSONException {

        JSONObject fielderJson = new JSONObject();
        MatchPlayer matchPlayer = null;
        if ( !isSub ) {
            matchPlayer = getMatchPlayer();
        }

        fielderJson.put( JKEY_PLAYER_REF,
                         matchPlayer == null ? JSONObject.NULL : String.valueOf( matchPlayer.getDbId() ) );
        fielderJson.put( JKEY_SUB, isSub );
        fielderJson.put( JKEY_KEEPER, isKeeper );

        return fielderJson;
    }

    /**
     * Fills fielderEngineId but leaves fielderId as it was. A missing key or a value of the wrong
     * type throws unchecked.
     */
    public void fromJson( JSONObject fielderJson ) {
        try {
            fielderEngineId = fielderJson.getInt( FIELDER_ID_JSON_KEY );
            isSub = fielderJson.getBoolean( SUB_JSON_KEY );
            isKeeper = fielderJson.getBoolean( KEEPER_JSON_KEY );
        } catch ( JSONException e ) {
            throw UncheckedThrow.throwUncheckedWithLog( this, e );
        }
    }

    /**
     * Looks up the current engine match, so it returns null when that match has no player with
     * this engine id.
     */
    @Nullable
    public MatchPlayer getMatchPlayer() {
        return CricEngine.getInstance().getMatch().getMatchPlayerByEngineId( getEngineId() );
    }

    public String getSubstituteString( boolean isFullName ) {
        String substituteString;
        Context context = AppManager.getInstance().getApplicationContext();
        if ( isFullName ) {
            substituteString = context.getString( R.string.substitute_fielder );
        } else {
            substituteString = context.getString( R.string.substitute_fielder_short );
        }
        return substituteString;
    }

    public String getShortName() {
        // A non-substitute fielder needs a matching player in the current match, because
        // getMatchPlayer's result is used without a check here and in the other name getters.
        return isSub() ? getSubstituteString( false ) : getMatchPlayer().getShortName();
    }

    public String getShortNameWithSymbols() {
        return isSub() ? getSubstituteString( false ) : getMatchPlayer().getShortNameWithSymbols();
    }

    public String getShortNameWithKeeperSymbol() {
        return isSub() ? getSubstituteString( false ) : getMatchPlayer().getShortNameWithKeeperSymbol();
    }

    public String getFullName() {
        return isSub() ? getSubstituteString( true ) : getMatchPlayer().getFullName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must stay in step with the Parcel constructor. Booleans go as single bytes,
     * 1 or 0.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeInt( id );
        dest.writeInt( order );
        dest.writeLong( fielderId );
        dest.writeInt( fielderEngineId );
        dest.writeByte( (byte) ( isSub ? 1 : 0 ) );
        dest.writeByte( (byte) ( isKeeper ? 1 : 0 ) );
    }

    public boolean isSub() {
        return isSub;
    }

    @Override
    public String toString() {
        // Uses the short name, so it has the same need for a matching player as getShortName.
        return getShortName();
    }

    public void setWicketEvent( CEWicketEvent wicketEvent ) {
        this.wicketEvent = wicketEvent;
    }

    /**
     * Only isKeeper is read by toJSON, toServerJson and the parcel.
     */
    public void setKeeper( boolean keeper ) {
        this.keeper = keeper;
        this.isKeeper = keeper;
    }

    public static final Creator<CEWicketFielder> CREATOR = new Creator<CEWicketFielder>() {
        @Override
        public CEWicketFielder createFromParcel( Parcel in ) {
            return new CEWicketFielder( in );
        }

        @Override
        public CEWicketFielder[] newArray( int size ) {
            return new CEWicketFielder[ size ];
        }
    };
}
