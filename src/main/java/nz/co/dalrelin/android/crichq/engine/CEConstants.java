/*
 * Defines the integer codes and enum types the scoring engine uses for match states, events,
 * dismissals, extras, pauses, innings endings, playing conditions and over actions. Most enums
 * pair each constant with a stored int, and their lookup methods scan values() to turn a stored
 * int back into a constant. Every lookup except CEOverActionType.lookup throws
 * IllegalArgumentException on an unknown int; that one returns null. Several enums hold Android
 * string resource ids and resolve them through the application Context from AppManager, so their
 * display getters need that singleton ready. CEOverActionType also builds action objects by
 * reflection, either from JSON or with no arguments.
 */
package nz.co.dalrelin.android.crichq.engine;

import android.content.Context;
import android.support.annotation.StringRes;

import java.lang.reflect.InvocationTargetException;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionBall;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionBreak;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionDelay;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionExtraBall;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionInjured;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionPenalty;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionRetire;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionTeamReview;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionUmpireReview;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionWicketBall;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Match states are plain int constants rather than an enum. Their values skip numbers, so they
 * suit equality checks but not array indexing.
 */
public final class CEConstants {

    /**
     * Indicates that the value was not set and is not applicable.
     */
    public static final int CE_NOT_APPLICABLE = -1;

    /**
     * The state a match is in before the first innings begins
     */
    public static final int CE_MATCH_STATE_NOT_STARTED = 1;
    /**
     * The state a match is in when one of its innings is in progress
     */
    public static final int CE_MATCH_STATE_IN_PROGRESS = 2;
    /**
     * The state a match is in when all of its innings have been completed
     */
    public static final int CE_MATCH_STATE_FINISHED = 3;
    /**
     * The state a match is in when its not saved
     */
    public static final int CE_MATCH_STATE_NOT_SAVED = -1;

    /**
     * The state a match is in when its being setup
     */
    public static final int CE_MATCH_STATE_SETUP_MATCH = 5;

    /**
     * The state a match is in when it is paused
     */
    public static final int CE_MATCH_STATE_PAUSED = 6;

    /**
     * The state a match ball is in when the score card is awaiting the next innings to start
     */
    public static final int CE_MATCH_STATE_WAITING_FOR_INNINGS = 10;
    /**
     * The state a match ball is in when the score card is awaiting the next over to start
     */
    public static final int CE_MATCH_STATE_WAITING_FOR_OVER = 11;
    /**
     * The state a match ball is in when the score card is awaiting a new batsman
     */
    public static final int CE_MATCH_STATE_WAITING_FOR_FACING_BATSMAN = 12;
    /**
     * The state a match ball is in when the score card is awaiting a new non-striking batsman
     */
    public static final int CE_MATCH_STATE_WAITING_FOR_NON_FACING_BATSMAN = 13;
    /**
     * The state a match ball is in when the score card is awaiting a new bowler
     */
    public static final int CE_MATCH_STATE_WAITING_FOR_BOWLER = 14;
    /**
     * The state a match is now finishing
     */
    public static final int CE_MATCH_STATE_FINISHING = 15;

    /**
     * The state a match is in during a super over
     */
    public static final int CE_MATCH_STATE_SUPER_OVER = 16;

    /**
     * Private so the holder is never instantiated; everything is reached statically.
     */
    private CEConstants() {}

    /**
     * Stored codes need not follow declaration order: CE_EVENT_TYPE_RESUME_MATCH is 40 yet sits
     * before CE_EVENT_TYPE_END_OVER at 13, and numbers such as 4, 5 and 15 have no constant.
     * Persist getValue(), not ordinal(), because the two diverge from the fifth constant on
     * (ordinal 4, value 6).
     */
    public enum CEEventType {
        CE_EVENT_TYPE_SET_MATCH_TYPE(0),
        CE_EVENT_TYPE_SET_MATCH_TEAM(1),
        CE_EVENT_TYPE_SET_MATCH_TEAM_PLAYER(2),
        CE_EVENT_TYPE_START_MATCH(3),
        CE_EVENT_TYPE_START_INNINGS(6),
        CE_EVENT_TYPE_START_OVER(7),
        CE_EVENT_TYPE_BALL(8),
        CE_EVENT_TYPE_EXTRA_BALL(9),
        CE_EVENT_TYPE_WICKET(10),
        CE_EVENT_TYPE_PENALTY(11),
        CE_EVENT_TYPE_RETIRE(12),
        CE_EVENT_TYPE_RESUME_MATCH(40),
        CE_EVENT_TYPE_END_OVER(13),
        CE_EVENT_TYPE_END_INNINGS(14),
        CE_EVENT_TYPE_END_MATCH(16),
        CE_EVENT_TYPE_SWAP_BATSMAN(17),
        CE_EVENT_TYPE_SET_BATSMAN(19),
        CE_EVENT_TYPE_SET_BOWLER(20),
        CE_EVENT_TYPE_NEW_WICKET_KEEPER(21),
        CE_EVENT_TYPE_NEW_CAPTAIN(22),
        CE_EVENT_TYPE_REPLACE_PLAYER(35),
        CE_EVENT_TYPE_UPDATE_PLAYER(45),
        CE_EVENT_TYPE_UNDO(25),
        CE_EVENT_TYPE_AUDIT_REMOVE(26),
        CE_EVENT_TYPE_AUDIT_ADD(28),
        CE_EVENT_TYPE_AUDIT_MODIFY(29),
        CE_EVENT_TYPE_AUDIT_RETIRE_MODIFY(41),
        CE_EVENT_TYPE_ADD_NOTE(30),
        CE_EVENT_TYPE_REMOVE_NOTE(31),
        CE_EVENT_TYPE_ADD_PAUSE_NOTE(32),
        CE_EVENT_TYPE_ADD_POWER_PLAY(33),
        CE_EVENT_TYPE_REMOVE_POWER_PLAY(34),
        CE_EVENT_TYPE_OUTFIELD_SPEED(42),
        CE_EVENT_TYPE_BOUNCE_LEVEL(43),
        CE_EVENT_TYPE_TURN_LEVEL(44),
        CE_EVENT_TYPE_FIELD_AGGRESSION(46),
        CE_EVENT_TYPE_BOUNDARY_ROPE_REGRESSION(47),
        CE_EVENT_TYPE_WEATHER(48),
        CE_EVENT_TYPE_PLAYER_OF_THE_MATCH(49),
        CE_EVENT_TYPE_SET_TOSS(50),
        CE_EVENT_TYPE_SUPER_OVER(51),
        CE_EVENT_TYPE_SET_RUN_IN(52),
        CE_EVENT_TYPE_SET_DANGER(53),
        CE_EVENT_TYPE_SET_BATTING_ORDER(54),
        CE_EVENT_TYPE_UMPIRE_REVIEW(55),
        CE_EVENT_TYPE_TEAM_REVIEW(56),
        CE_EVENT_TYPE_SET_INJURED_PLAYER(57),
        CE_EVENT_TYPE_UNINJURED_PLAYER(58),
        CE_EVENT_TYPE_TEAM_REVIEW_OUTCOME(59);

        private final int value;

        CEEventType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over all 49 constants, returning the first whose value matches. An int with
         * no constant, such as 4, raises IllegalArgumentException rather than returning null.
         */
        public static @NotNull
        CEEventType lookup(int value) {
            for (CEEventType eventType : values()) {
                if (eventType.value == value) {
                    return eventType;
                }
            }
            throw new IllegalArgumentException("Cannot find event type with value of " + value);
        }
    }

    /**
     * Each dismissal carries a stored int, a short code returned by toString, an id string
     * returned by getPlayCricketId, and three string resource ids: a live commentary line, a
     * dismissal description and a type label. CE_WICKET_NOT_OUT has value 0 and a type label id of
     * 0, which is never a valid Android resource id, so resolving that label throws
     * Resources.NotFoundException.
     */
    public enum CEWicketType {

        CE_WICKET_NOT_OUT(0, "", "1609", R.string.live_not_out, R.string.wicket_not_out, 0),
        CE_WICKET_BOWLED(1, "bo", "1600", R.string.live_bowled, R.string.wicket_bowled, R.string.wicket_type_bowled),
        CE_WICKET_CAUGHT(2, "ca", "1601", R.string.live_wicket, R.string.wicket_caught_by_fielder, R.string.wicket_type_caught),
        CE_WICKET_LEG_BEFORE_WICKET(3, "lbw", "1602", R.string.live_leg_before_wicket, R.string.wicket_lbw, R.string.wicket_type_lbw),
        CE_WICKET_STUMPED(4, "st", "1603", R.string.live_wicket, R.string.wicket_stumped, R.string.wicket_type_stumped),
        CE_WICKET_RUN_OUT(5, "ro", "1604", R.string.live_wicket, R.string.wicket_run_out, R.string.wicket_type_run_out),
        CE_WICKET_HIT_WICKET(6, "hw", "1605", R.string.live_wicket, R.string.wicket_hit_wicket, R.string.wicket_type_hit_wicket),
        CE_WICKET_HANDLED_THE_BALL(7, "ha", "1606", R.string.live_wicket, R.string.wicket_handled_the_ball, R.string.wicket_type_handled_ball),
        CE_WICKET_HIT_THE_BALL_TWICE(8, "hb", "1612", R.string.live_hit_the_ball_twice, R.string.wicket_hit_the_ball_twice, R.string.wicket_type_hit_ball_twice),
        CE_WICKET_TIME_OUT(9, "ti", "1611", R.string.live_wicket, R.string.wicket_timed_out, R.string.wicket_type_timed_out),
        CE_WICKET_OBSTRUCTING_FIELD(10, "ob", "1613", R.string.live_wicket, R.string.wicket_obstructing_field, R.string.wicket_type_obstructing_the_field);

        private final int value;
        private final String typeString;
        private final String pcid;
        private final int liveCommentaryResourceId;
        private final int wicketDisplayResourceId;
        private final int wicketTypeResourceId;

        /**
         * Arguments bind in order: value, short code, id string, live commentary, display and
         * type-label resource ids. New constants must keep that order, since all but the first two
         * are plain ints the compiler cannot tell apart.
         */
        CEWicketType(int val, String type, String pcid, int liveCommentary, int resourceId, int wicketTypeId) {
            this.value = val;
            this.typeString = type;
            this.pcid = pcid;
            this.liveCommentaryResourceId = liveCommentary;
            this.wicketDisplayResourceId = resourceId;
            this.wicketTypeResourceId = wicketTypeId;
        }

        /**
         * Resolves against AppManager's application Context, so it only works once that singleton
         * holds a context. Caught, stumped, run out, hit wicket, handled the ball, timed out and
         * obstructing the field all share R.string.live_wicket. Only not out, bowled, lbw and hit
         * the ball twice have a live string of their own.
         */
        public String getLiveString() {
            Context context = AppManager.getInstance().getApplicationContext();
            return context.getString(liveCommentaryResourceId);
        }

        public int getValue() {
            return value;
        }

        public int getResourceId() {
            return wicketDisplayResourceId;
        }

        public String getPlayCricketId() {
            return pcid;
        }

        public int getWicketTypeResourceId() {
            return wicketTypeResourceId;
        }

        /**
         * Returns the short code, so string concatenation and logging show text such as "lbw"
         * instead of the constant name. CE_WICKET_NOT_OUT gives an empty string; use name() when
         * the constant's own name is needed.
         */
        @Override
        public String toString() {
            return typeString;
        }

        /**
         * Matches on value; 0 decodes to CE_WICKET_NOT_OUT, and anything outside 0 to 10 throws
         * IllegalArgumentException.
         */
        public static CEWicketType lookup(int value) {
            for (CEWicketType wicketType : values()) {
                if (value == wicketType.value) {
                    return wicketType;
                }
            }
            throw new IllegalArgumentException("CEWicketType lookup cannot find type with value of " + value);
        }

        /**
         * Compares the text exactly (compareTo returning 0 means the strings are equal) against
         * the wicket_names string array, mapping array index i to value i + 1. The array must
         * therefore list dismissals in value order starting from bowled; for example, a match at
         * index 1 returns lookup(2), CE_WICKET_CAUGHT. CE_WICKET_NOT_OUT can never come back from
         * here, and text not in the array throws IllegalArgumentException.
         */
        public static CEWicketType lookupFromString(@NotNull final String wktString, Context context) {

            String[] wicketTypes = getWicketTypes(context);
            for (int i = 0; i < wicketTypes.length; i++) {
                if (wktString.compareTo(wicketTypes[i]) == 0) {
                    return lookup(i + 1);
                }
            }

            throw new IllegalArgumentException("CEWicketType string lookup cannot find type with typeString of " + wktString);
        }

        /**
         * Inverse of lookupFromString: it reads index value - 1, so CE_WICKET_RUN_OUT (value 5)
         * reads element 4. For CE_WICKET_NOT_OUT the index is -1 and the call throws
         * ArrayIndexOutOfBoundsException. The array needs at least 10 entries for
         * CE_WICKET_OBSTRUCTING_FIELD to resolve.
         */
        public static String getWicketString(@NotNull CEWicketType wicketType, Context context) {

            String[] wicketTypes = getWicketTypes(context);
            return wicketTypes[wicketType.value - 1];
        }

        /**
         * Reads the array anew on each call through the application context of the Context passed
         * in. Both string conversions above depend on its order and length.
         */
        public static String[] getWicketTypes(Context context) {
            return context.getApplicationContext().getResources().getStringArray(R.array.wicket_names);
        }

    }

    /**
     * Extras keep a short code, returned by both toString and getTypeString, plus a live display
     * string. That display string is literal text rather than a resource id, so unlike the other
     * display getters in this file it needs no Context.
     */
    public enum CEExtraBallType {
        CE_EXTRA_NO_EXTRA(0, "", "No extra"),
        CE_EXTRA_NO_BALL(1, "nb", "No ball"),
        CE_EXTRA_WIDE(2, "wd", "Wide"),
        CE_EXTRA_BYE(3, "b", "Bye"),
        CE_EXTRA_LEG_BYE(4, "lb", "Leg bye");

        private final int value;
        private final String typeString;
        private final String liveDisplayString;

        CEExtraBallType(int val, String type, String liveDisplayString) {
            this.value = val;
            this.typeString = type;
            this.liveDisplayString = liveDisplayString;
        }

        @Override
        public String toString() {
            return typeString;
        }

        public int getValue() {
            return value;
        }

        public String getTypeString() {
            return typeString;
        }

        public String getLiveDisplayString() {
            return liveDisplayString;
        }

        /**
         * CE_EXTRA_NO_EXTRA holds 0, so a stored 0 decodes to a real constant instead of failing.
         */
        public static @NotNull
        CEExtraBallType lookup(int value) {
            for (CEExtraBallType extraType : values()) {
                if (extraType.value == value) {
                    return extraType;
                }
            }
            throw new IllegalArgumentException("Cannot find extra type with value of " + value);
        }
    }

    /**
     * Values 1 and 2 are codes for four and six, not run counts, so getValue() must not be added
     * to a score; 0 means no boundary.
     */
    public enum CEBallBoundaryType {
        CE_BALL_BOUNDARY_NONE(0),
        CE_BALL_BOUNDARY_FOUR(1),
        CE_BALL_BOUNDARY_SIX(2);

        private final int value;

        CEBallBoundaryType(int val) {
            this.value = val;
        }

        public static @NotNull
        CEBallBoundaryType lookup(int value) {
            for (CEBallBoundaryType boundaryType : values()) {
                if (boundaryType.getValue() == value) {
                    return boundaryType;
                }
            }
            throw new IllegalArgumentException("Cannot find boundary type with value of " + value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The accessor here is getType() rather than getValue(), unlike the sibling enums. Value 0 is
     * the no-penalty case.
     */
    public enum CEPenaltyType {
        CE_PENALTY_NONE(0),
        CE_PENALTY_AGAINST_FIELDING(1),
        CE_PENALTY_AGAINST_BATTING(2);

        private final int type;

        CEPenaltyType(int penaltyType) {
            type = penaltyType;
        }

        public int getType() {
            return type;
        }

        public static @NotNull
        CEPenaltyType lookup(int value) {
            for (CEPenaltyType penaltyType : values()) {
                if (penaltyType.getType() == value) {
                    return penaltyType;
                }
            }
            throw new IllegalArgumentException("Cannot find penalty type with value of " + value);
        }
    }

    /**
     * Keeps two numberings: value, used by lookup, and serverId, returned by getServerId. They are
     * swapped for the first two constants: CE_RETIRE_BATSMAN_OUT has value 2 but serverId 1.
     * Passing one where the other is expected would turn "retired" into "retired out" and back.
     */
    public enum CERetireType {
        CE_RETIRE_BATSMAN_NOT_OUT(1, 2, R.string.text_retired),
        CE_RETIRE_BATSMAN_OUT(2, 1, R.string.text_retired_out),
        CE_RETIRE_BATSMAN_NOT_OUT_HURT(3, 3, R.string.text_retired_hurt);

        private final int value;
        private final int serverId;
        private final int typeStringResId;

        CERetireType(final int type, final int serverId, @StringRes final int id) {
            value = type;
            this.serverId = serverId;
            typeStringResId = id;
        }

        public int getValue() {
            return value;
        }

        public int getServerId() {
            return serverId;
        }

        public int getTypeStringResId() {
            return typeStringResId;
        }

        /**
         * Matches value only. Passing serverId 1 here returns CE_RETIRE_BATSMAN_NOT_OUT, not the
         * retired-out constant that owns serverId 1.
         */
        public static @NotNull
        CERetireType lookup(int value) {
            for (CERetireType retireType : values()) {
                if (retireType.value == value) {
                    return retireType;
                }
            }
            throw new IllegalArgumentException("Cannot find retire type with value of " + value);
        }
    }

    /**
     * Basic pause type, no context
     */
    public enum CEPauseType {
        CE_PAUSE_PLACEHOLDER(0);

        private final int value;

        CEPauseType(int val) {
            this.value = val;
        }
    }

    /**
     * Scheduled break
     */
    public enum CEPauseBreakType implements CEPauseNoteType {
        /**
         * For breaks, value and serverBackendId are equal for every constant (lunch is 2 for
         * both). Break server ids are 1, 2, 3, 7, 9 and 10, and the delay enum's server ids are 4,
         * 5, 6, 8 and 9. Together they cover 1 to 10, with 9 used by both CE_PAUSE_BREAK_OTHER and
         * CE_PAUSE_DELAY_OTHER.
         */
        CE_PAUSE_BREAK_DRINKS(1, R.string.title_scheduled_drinks_break, 1, "🍺"),
        CE_PAUSE_BREAK_LUNCH(2, R.string.title_scheduled_lunch_break, 2, "🍴"),
        CE_PAUSE_BREAK_TEA(3, R.string.title_scheduled_tea_break, 3, "☕"),
        CE_PAUSE_BREAK_CLOSE_OF_PLAY(7, R.string.title_scheduled_close_of_play_break, 7, "\uD83C\uDFCF"),
        CE_PAUSE_BREAK_OTHER(9, R.string.title_scheduled_other_break, 9, "\u2225"),
        CE_PAUSE_BREAK_FORCED(10, R.string.title_scheduled_forced_break, 10, "\u2225");

        private final int value;
        private final int displayResourceId;
        private final int serverBackendId;
        private final String icon;

        CEPauseBreakType(final int breakType, @StringRes final int displayText, final int serverId, final String icon) {
            value = breakType;
            displayResourceId = displayText;
            serverBackendId = serverId;
            this.icon = icon;
        }

        @Override
        public int getValue() {
            return value;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * Resolved on each call through AppManager's application Context, so it returns whatever
         * the current resources hold.
         */
        public String getDisplayText() {
            Context context = AppManager.getInstance().getApplicationContext();
            return context.getResources().getString(displayResourceId);
        }

        public int getServerBackendId() {
            return serverBackendId;
        }

        /**
         * Decodes the local value. For breaks this equals the server id, but the same shortcut
         * does not hold for delays.
         */
        public static @NotNull
        CEPauseBreakType lookup(int value) {
            for (CEPauseBreakType breakType : values()) {
                if (breakType.value == value) {
                    return breakType;
                }
            }
            throw new IllegalArgumentException("Pause Break type lookup cannot find type with value of " + value);
        }
    }

    /**
     * Unscheduled delay
     */
    public enum CEPauseDelayType implements CEPauseNoteType {
        /**
         * Local values run 1 to 5 and overlap break values 1, 2 and 3, so a stored value needs its
         * pause kind alongside it to pick the right enum. Server ids differ from values:
         * CE_PAUSE_DELAY_WEATHER has value 2 and server id 4.
         */
        CE_PAUSE_DELAY_GROUNDS(1, R.string.title_match_grounds_delay, 5, "\uD83D\uDD8C"),
        CE_PAUSE_DELAY_WEATHER(2, R.string.title_match_weather_delay, 4, "\u2602"),
        CE_PAUSE_DELAY_LIGHT(3, R.string.title_match_light_delay, 6, "\uD83C\uDF1E"),
        CE_PAUSE_DELAY_INJURY(4, R.string.title_match_injury_delay, 8, "\uD83E\uDD15"),
        CE_PAUSE_DELAY_OTHER(5, R.string.title_match_other_delay, 9, "\u231B");

        private final int value;
        private final int displayResourceId;
        private final int serverBackendId;
        private final String icon;

        CEPauseDelayType(final int delayType, @StringRes final int displayText, final int serverId, final String icon) {
            value = delayType;
            displayResourceId = displayText;
            serverBackendId = serverId;
            this.icon = icon;
        }

        @Override
        public int getValue() {
            return value;
        }

        public String getIcon() {
            return icon;
        }

        public String getDisplayText() {
            Context context = AppManager.getInstance().getApplicationContext();
            return context.getResources().getString(displayResourceId);
        }

        public int getServerBackendId() {
            return serverBackendId;
        }

        /**
         * Accepts only the local values 1 to 5. A server id such as 8 (the injury delay) throws
         * IllegalArgumentException here.
         */
        public static @NotNull
        CEPauseDelayType lookup(int value) {
            for (CEPauseDelayType delayType : values()) {
                if (delayType.value == value) {
                    return delayType;
                }
            }
            throw new IllegalArgumentException("Pause Delay type lookup cannot find type with value of " + value);
        }
    }

    /**
     * Common view of breaks and delays, so code can read getValue() from either. Both number from
     * 1, so the value alone does not say which enum produced it.
     */
    public interface CEPauseNoteType {
        int getValue();
    }

    /**
     * 0 marks an innings not yet ended, and the ending reasons start at 3, so lookup(1) and
     * lookup(2) throw.
     */
    public enum CEEndInningsType {
        CE_END_INNINGS_NOT_ENDED(0),
        CE_END_INNINGS_ALL_OUT(3),
        CE_END_INNINGS_FINISHED_OVERS(4),
        CE_END_INNINGS_DECLARED(5),
        CE_END_INNINGS_CLOSED(6),
        CE_END_INNINGS_FORFEIT(7),
        CE_END_INNINGS_MATCH_END(8),
        CE_END_INNINGS_ABANDON(9),
        CE_END_INNINGS_DELAY_DL(10);

        private final int value;

        CEEndInningsType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CEEndInningsType lookup(int value) {
            for (CEEndInningsType inningsType : values()) {
                if (inningsType.value == value) {
                    return inningsType;
                }
            }
            throw new IllegalArgumentException("Cannot find innings type with value of " + value);
        }
    }

    /**
     * 0 to 2 run from not started through in progress to ended. No getter exposes value, so the
     * enum is only decoded by lookup.
     */
    public enum CEInningsState {
        CE_INNINGS_STATE_NOT_STARTED(0),
        CE_INNINGS_STATE_IN_PROGRESS(1),
        CE_INNINGS_STATE_END(2);

        private final int value;

        CEInningsState(int val) {
            this.value = val;
        }

        public static @NotNull
        CEInningsState lookup(int value) {
            for (CEInningsState inningsState : values()) {
                if (inningsState.value == value) {
                    return inningsState;
                }
            }
            throw new IllegalArgumentException("Innings state lookup cannot find type with value of " + value);
        }
    }

    /**
     * Numbered from 1 with no "none" constant, so lookup(0) throws. Display text comes from a
     * string resource through AppManager's Context.
     */
    public enum CEPowerPlayType {
        CE_POWER_PLAY_COMPULSORY(1, R.string.power_play_type_compulsory),
        CE_POWER_PLAY_BATTING(2, R.string.power_play_type_batting),
        CE_POWER_PLAY_BOWLING(3, R.string.power_play_type_bowling);

        private final int value;
        private final int displayResourceId;

        CEPowerPlayType(int val, @StringRes int displayResourceId) {
            this.value = val;
            this.displayResourceId = displayResourceId;
        }

        public int getValue() {
            return value;
        }

        public String getDisplayText() {
            Context context = AppManager.getInstance().getApplicationContext();
            return context.getResources().getString(displayResourceId);
        }

        public static @NotNull
        CEPowerPlayType lookup(int value) {
            for (CEPowerPlayType powerPlayType : values()) {
                if (powerPlayType.value == value) {
                    return powerPlayType;
                }
            }
            throw new IllegalArgumentException("Cannot find power play type with value of " + value);
        }
    }

    /**
     * 0 stands for not set, so a default int decodes to CE_BOWLER_APPROACH_NOT_SET instead of
     * failing.
     */
    public enum CEBowlerApproach {
        CE_BOWLER_APPROACH_NOT_SET(0),
        CE_BOWLER_APPROACH_OVER(1),
        CE_BOWLER_APPROACH_AROUND(2);

        private final int value;

        CEBowlerApproach(int val) {
            this.value = val;
        }

        public static @NotNull
        CEBowlerApproach lookup(int value) {
            for (CEBowlerApproach bowlerApproach : values()) {
                if (bowlerApproach.value == value) {
                    return bowlerApproach;
                }
            }
            throw new IllegalArgumentException("Bowler approach lookup cannot find type with value of " + value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Same pattern as CEBowlerApproach: 0 decodes to the not-set constant, and 1 and 2 are the two
     * positions.
     */
    public enum CEWicketKeeperPosition {
        CE_WICKET_KEEPER_POSITION_NOT_SET(0),
        CE_WICKET_KEEPER_POSITION_UP(1),
        CE_WICKET_KEEPER_POSITION_BACK(2);

        private final int value;

        CEWicketKeeperPosition(int val) {
            this.value = val;
        }

        public static @NotNull
        CEWicketKeeperPosition lookup(int value) {
            for (CEWicketKeeperPosition wicketKeeperPosition : values()) {
                if (wicketKeeperPosition.value == value) {
                    return wicketKeeperPosition;
                }
            }
            throw new IllegalArgumentException("Wicket keeper position lookup cannot find type with value of " + value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Only 1 and 2 exist, so an unset 0 read from storage makes lookup throw
     * IllegalArgumentException.
     */
    public enum CETossChoice {
        CE_TOSS_CHOICE_BATTING(1),
        CE_TOSS_CHOICE_BOWLING(2);

        private final int value;

        CETossChoice(int val) {
            this.value = val;
        }

        public static @NotNull
        CETossChoice lookup(int value) {
            for (CETossChoice tossChoice : values()) {
                if (tossChoice.value == value) {
                    return tossChoice;
                }
            }
            throw new IllegalArgumentException("Toss lookup cannot find type with value of " + value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 0 is the no-danger case, and 1 and 2 are the wicket and boundary cases.
     */
    public enum CESetDangerType {
        CE_DANGER_NONE(0),
        CE_DANGER_WICKET(1),
        CE_DANGER_BOUNDARY(2);

        private final int value;

        CESetDangerType(int val) {
            this.value = val;
        }

        public static @NotNull
        CESetDangerType lookup(int value) {
            for (CESetDangerType dangerType : values()) {
                if (dangerType.value == value) {
                    return dangerType;
                }
            }
            throw new IllegalArgumentException("Danger type lookup cannot find type with value of " + value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 0 is the not-set default, and 1 and 2 are the two results.
     */
    public enum CEReviewOutcome {
        CE_REVIEW_NOT_SET(0),
        CE_REVIEW_SUCCESSFUL(1),
        CE_REVIEW_UNSUCCESSFUL(2);

        private final int value;

        CEReviewOutcome(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CEReviewOutcome lookup(int value) {
            for (CEReviewOutcome reviewResultType : values()) {
                if (reviewResultType.value == value) {
                    return reviewResultType;
                }
            }
            throw new IllegalArgumentException("Review outcome lookup cannot find outcome with value of " + value);
        }
    }

    /**
     * Possible types of weather conditions
     */
    public enum CEHumidityType {
        /**
         * Values 0 to 3 equal the ordinals here, but lookup still matches on value, so reordering
         * constants would not change stored codes.
         */
        CE_HUMIDITY_0_TO_20(0),
        CE_HUMIDITY_20_TO_75(1),
        CE_HUMIDITY_75_TO_90(2),
        CE_HUMIDITY_ABOVE_90(3);

        private final int value;

        CEHumidityType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CEHumidityType lookup(int value) {
            for (CEHumidityType humidityType : values()) {
                if (humidityType.getValue() == value) {
                    return humidityType;
                }
            }
            throw new IllegalArgumentException("Humidity lookup cannot find type with value of " + value);
        }
    }

    /**
     * The band limits appear only in the constant names. The enum itself stores just a code from 0
     * to 3 and checks no reading against them.
     */
    public enum CETemperatureType {
        CE_TEMPERATURE_BELOW_17(0),
        CE_TEMPERATURE_17_TO_27(1),
        CE_TEMPERATURE_27_TO_37(2),
        CE_TEMPERATURE_ABOVE_37(3);

        private final int value;

        CETemperatureType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CETemperatureType lookup(int value) {
            for (CETemperatureType temperatureType : values()) {
                if (temperatureType.getValue() == value) {
                    return temperatureType;
                }
            }
            throw new IllegalArgumentException("Temperature lookup cannot find type with value of " + value);
        }
    }

    /**
     * Five levels, 0 to 4, one more than the humidity, temperature and wind scales, so lookup(4)
     * succeeds here but throws on those.
     */
    public enum CERainType {
        CE_RAIN_NONE(0),
        CE_RAIN_LOW(1),
        CE_RAIN_MEDIUM(2),
        CE_RAIN_HIGH(3),
        CE_RAIN_EXTREME(4);

        private final int value;

        CERainType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CERainType lookup(int value) {
            for (CERainType rainType : values()) {
                if (rainType.getValue() == value) {
                    return rainType;
                }
            }
            throw new IllegalArgumentException("Rain lookup cannot find type with value of " + value);
        }
    }

    /**
     * Starts at low with 0, so there is no separate none value; lookup on any int outside 0 to 3
     * throws.
     */
    public enum CEWindSpeedType {
        CE_WIND_SPEED_LOW(0),
        CE_WIND_SPEED_MEDIUM(1),
        CE_WIND_SPEED_HIGH(2),
        CE_WIND_SPEED_EXTREME(3);

        private final int value;

        CEWindSpeedType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CEWindSpeedType lookup(int value) {
            for (CEWindSpeedType windSpeedType : values()) {
                if (windSpeedType.getValue() == value) {
                    return windSpeedType;
                }
            }
            throw new IllegalArgumentException("Wind speed lookup cannot find type with value of " + value);
        }
    }

    /**
     * Three steps, 0 to 2, from defensive to attacking. lookup compares through getValue(), which
     * gives the same result as reading the field directly.
     */
    public enum CEFieldAggressionType {
        CE_FIELD_AGGRESSION_DEFENSIVE(0),
        CE_FIELD_AGGRESSION_NEUTRAL(1),
        CE_FIELD_AGGRESSION_ATTACKING(2);

        private final int value;

        CEFieldAggressionType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CEFieldAggressionType lookup(int value) {
            for (CEFieldAggressionType fieldAggressionType : values()) {
                if (fieldAggressionType.getValue() == value) {
                    return fieldAggressionType;
                }
            }
            throw new IllegalArgumentException("Field aggresssion lookup cannot find type with value of " + value);
        }
    }

    /**
     * The same 0 to 2 scale as bounce level and outfield speed; each of these lookups throws for 3
     * or above and for negatives.
     */
    public enum CETurnLevelType {
        CE_TURN_LEVEL_LOW(0),
        CE_TURN_LEVEL_MEDIUM(1),
        CE_TURN_LEVEL_HIGH(2);

        private final int value;

        CETurnLevelType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CETurnLevelType lookup(int value) {
            for (CETurnLevelType turnLevelType : values()) {
                if (turnLevelType.getValue() == value) {
                    return turnLevelType;
                }
            }
            throw new IllegalArgumentException("Turn level lookup cannot find type with value of " + value);
        }
    }

    public enum CEBounceLevelType {
        CE_BOUNCE_LEVEL_LOW(0),
        CE_BOUNCE_LEVEL_MEDIUM(1),
        CE_BOUNCE_LEVEL_HIGH(2);

        private final int value;

        CEBounceLevelType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CEBounceLevelType lookup(int value) {
            for (CEBounceLevelType bounceLevelType : values()) {
                if (bounceLevelType.getValue() == value) {
                    return bounceLevelType;
                }
            }
            throw new IllegalArgumentException("Bounce level lookup cannot find type with value of " + value);
        }
    }

    public enum CEOutfieldSpeedType {
        CE_OUTFIELD_SPEED_SLOW(0),
        CE_OUTFIELD_SPEED_MEDIUM(1),
        CE_OUTFIELD_SPEED_FAST(2);

        private final int value;

        CEOutfieldSpeedType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static @NotNull
        CEOutfieldSpeedType lookup(int value) {
            for (CEOutfieldSpeedType outfieldSpeedType : values()) {
                if (outfieldSpeedType.getValue() == value) {
                    return outfieldSpeedType;
                }
            }
            throw new IllegalArgumentException("Outfield speed lookup cannot find type with value of " + value);
        }
    }

    /**
     * Maps each action code to the CEOverAction subclass that represents it and to a label
     * resource. CE_ACTION_UMPIRE_REVIEW and CE_ACTION_TEAM_REVIEW share
     * R.string.over_action_review, so their display text is the same and only value or class tells
     * them apart.
     */
    public enum CEOverActionType {
        CE_ACTION_BALL(1, CEOverActionBall.class, R.string.over_action_ball),
        CE_ACTION_EXTRA(2, CEOverActionExtraBall.class, R.string.over_action_extra),
        CE_ACTION_WICKET(3, CEOverActionWicketBall.class, R.string.over_action_wicket),
        CE_ACTION_PENALTY(4, CEOverActionPenalty.class, R.string.over_action_penalty),
        CE_ACTION_RETIRE(5, CEOverActionRetire.class, R.string.over_action_retire),
        CE_ACTION_INJURED(6, CEOverActionInjured.class, R.string.over_action_injury),
        CE_ACTION_UMPIRE_REVIEW(7, CEOverActionUmpireReview.class, R.string.over_action_review),
        CE_ACTION_TEAM_REVIEW(8, CEOverActionTeamReview.class, R.string.over_action_review),
        CE_ACTION_BREAK(9, CEOverActionBreak.class, R.string.over_action_break),
        CE_ACTION_DELAY(10, CEOverActionDelay.class, R.string.over_action_delay);

        private final int value;
        /**
         * Instances are built reflectively from this class, so each listed subclass must keep the
         * constructors that the two factory methods below look up.
         */
        private final Class<? extends CEOverAction> clazz;
        @StringRes
        private final int stringResId;

        CEOverActionType(final int val, final Class<? extends CEOverAction> clazz, @StringRes final int resourceId) {
            this.value = val;
            this.clazz = clazz;
            this.stringResId = resourceId;
        }

        /**
         * Unlike every other lookup in this file, an unknown code returns null instead of
         * throwing, so each caller must handle null before calling the factory methods.
         */
        public static @Nullable
        CEOverActionType lookup(int value) {
            for (final CEOverActionType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Finds the subclass constructor that takes exactly one JSONObject and passes the JSON to
         * it. getDeclaredConstructor also sees non-public constructors, but without setAccessible
         * a non-public one fails with IllegalAccessException. An exception thrown inside the
         * constructor itself arrives wrapped in InvocationTargetException.
         */
        public CEOverAction createOverAction(final @NotNull JSONObject actionJson) {
            try {
                return clazz.getDeclaredConstructor(JSONObject.class).newInstance(actionJson);
            } catch (InstantiationException e) {
                // Each of the four checked reflection failures is passed to UncheckedThrow along
                // with this constant. The leading throw ends the branch, so no return statement is
                // needed after the try.
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            } catch (NoSuchMethodException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            } catch (IllegalAccessException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            } catch (InvocationTargetException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
        }

        /**
         * Works like createOverAction but needs a no-argument constructor on the subclass. A class
         * without one raises NoSuchMethodException, which goes through the same unchecked rethrow.
         */
        public CEOverAction createDefaultOverAction() {
            try {
                return clazz.getDeclaredConstructor().newInstance();
            } catch (InstantiationException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            } catch (NoSuchMethodException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            } catch (IllegalAccessException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            } catch (InvocationTargetException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Uses Context.getString on AppManager's application context, so it needs that singleton
         * set up. Both review actions return the same text.
         */
        public String getDisplayText() {
            Context context = AppManager.getInstance().getApplicationContext();
            return context.getString(this.stringResId);
        }
    }
}
