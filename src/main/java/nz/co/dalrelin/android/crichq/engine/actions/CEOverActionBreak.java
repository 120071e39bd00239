/*
 * Represents a break in play recorded in an over. The break type is read from JSON on construction
 * and again in fromCommentaryJson. That type supplies the action's icon label and the text that
 * replaces the [breakType] placeholder in engine commentary.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import java.util.EnumSet;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class CEOverActionBreak extends CEOverAction {

    private static final String CLASS_JSON_KEY = "CEOverActionBreak";
    private static final String TYPE_JSON_KEY = "CEOverActionBreak.type";

    private static final String COMMENTARY_BREAK_TYPE = "[breakType]";

    private CEConstants.CEPauseBreakType type;

    public CEOverActionBreak() {
    }

    public CEOverActionBreak(@NotNull JSONObject actionJson) {
        super(actionJson);
        // A break can have actions added before or after it and can be deleted.
        permissions = EnumSet.of(Auditable.AuditPermissions.CAN_ADD_BEFORE, Auditable.AuditPermissions.CAN_ADD_AFTER, Auditable.AuditPermissions.DELETABLE);
        // A missing key passes 0 to lookup, and the same holds in fromCommentaryJson.
        type = CEConstants.CEPauseBreakType.lookup(actionJson.optInt(TYPE_JSON_KEY));
    }

    @Override
    public CEConstants.CEOverActionType getActionType() {
        return CEConstants.CEOverActionType.CE_ACTION_BREAK;
    }

    @Override
    public String[] getActionImageLabels() {
        return new String[] {type.getIcon()};
    }

    @Override
    public void fromCommentaryJson(JSONObject actionJson) {
        super.fromCommentaryJson(actionJson);
        type = CEConstants.CEPauseBreakType.lookup(actionJson.optInt(TYPE_JSON_KEY));
    }

    @Override
    public String getEngineCommentary() {
        String engineCommentary = super.getEngineCommentary();
        // This requires type to be set, so the no-argument constructor needs fromCommentaryJson
        // first. The display text is lowercased with the device's default locale before it
        // replaces [breakType].
        return engineCommentary.replace(COMMENTARY_BREAK_TYPE, type.getDisplayText().toLowerCase(Locale.getDefault()));
    }
}
