/*
 * Represents a delay in play within an over. The delay type is read from JSON in both the JSON
 * constructor and fromCommentaryJson. That type provides the icon label and the lowercased display
 * text that replaces [delayType] in engine commentary.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import java.util.EnumSet;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class CEOverActionDelay extends CEOverAction {

    private static final String CLASS_JSON_KEY = "CEOverActionDelay";
    private static final String TYPE_JSON_KEY = "CEOverActionDelay.type";
    /**
     * Nothing in this class reads this key.
     */
    private static final String OVERS_LOST_JSON_KEY = "CEOverActionDelay.oversLost";

    private static final String COMMENTARY_DELAY_TYPE = "[delayType]";

    private CEConstants.CEPauseDelayType type;

    public CEOverActionDelay() {
    }

    public CEOverActionDelay(@NotNull JSONObject actionJson) {
        super(actionJson);
        // Unlike CEOverActionBreak, a delay lacks DELETABLE, so actions can only be added before
        // or after it.
        permissions = EnumSet.of(Auditable.AuditPermissions.CAN_ADD_BEFORE, Auditable.AuditPermissions.CAN_ADD_AFTER);
        type = CEConstants.CEPauseDelayType.lookup(actionJson.optInt(TYPE_JSON_KEY));
    }

    @Override
    public CEConstants.CEOverActionType getActionType() {
        return CEConstants.CEOverActionType.CE_ACTION_DELAY;
    }

    @Override
    public String[] getActionImageLabels() {
        // This needs type to be non-null, which the JSON constructor or fromCommentaryJson
        // provides. The no-argument constructor leaves it null.
        return new String[] {type.getIcon()};
    }

    @Override
    public void fromCommentaryJson(JSONObject actionJson) {
        super.fromCommentaryJson(actionJson);
        type = CEConstants.CEPauseDelayType.lookup(actionJson.optInt(TYPE_JSON_KEY));
    }

    @Override
    public String getEngineCommentary() {
        String engineCommentary = super.getEngineCommentary();
        // The display text is lowercased in the default locale, so the resulting commentary can
        // vary with device language.
        return engineCommentary.replace(COMMENTARY_DELAY_TYPE, type.getDisplayText().toLowerCase(Locale.getDefault()));
    }
}
