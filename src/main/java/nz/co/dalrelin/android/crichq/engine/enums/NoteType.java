package nz.co.dalrelin.android.crichq.engine.enums;

import android.content.Context;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;

import org.jetbrains.annotations.NotNull;

/**
 * Each constant carries a DB value, a display string resource and a backend id. The DB values must
 * stay unique because lookUp returns the first match.
 */
public enum NoteType {
  
  NEW_BALL(1, R.string.title_audit_notes_new_ball, 1),
  
  LAST_HOUR(2, R.string.title_add_notes_last_hour, 2),
  
  PAUSE_BREAK(3, R.string.title_add_notes_schedule_break, 3),
  
  FREE_TEXT(4, R.string.title_add_notes_free_text, 4),
  
  /**
   * Shares backend id 3 with PAUSE_BREAK, so both map to the same server note type. Only the DB
   * value tells them apart.
   */
  PAUSE_DELAY(5, R.string.title_add_notes_match_delay, 3);

  private final int value;

  private final int displayResourceId;

  /**
   * The corresponding note type on the backend.
   *  - several front end note types may share the same back end note type.
   */
  private final int serverBackendId;

  private NoteType(int value, int displayResourceId, int serverBackendId) {
    this.value = value;
    this.displayResourceId = displayResourceId;
    this.serverBackendId = serverBackendId;
  }

  /**
   * @return the localised display text of this note type.
   */
  public String getDisplayText() {
    // Resolves the text through the application context on every call, so it follows the current
    // locale. AppManager must be initialised before this is used.
    Context context = AppManager.getInstance().getApplicationContext();
    return context.getResources().getString(displayResourceId);
  }

  /**
   * Looks up the note type based on the input integer value.
   * <p/>
   * If there is an inconsistency between the note types defined in the DB and
   * the ones defined here in the code, a run-time exception is thrown. 
   * 
   * @param value - note type DB value to lookup.
   * @return the corresponding note type.
   * @throws RuntimeException if no NoteType exists for value.
   */
  public @NotNull static NoteType lookUp(int value) {
    // Linear scan over five constants, run per lookup.
    for (NoteType noteType : values()) {
      if (noteType.value == value) {
        return noteType;
      }
    }
    // An unknown DB value is treated as a fatal mismatch between stored data and this enum, never
    // as a default.
    throw new RuntimeException("Note type lookup cannot find type with value of " + value);
  }


  public int getValue() {
    return value;
  }

  public int getServerBackendId() {
    return serverBackendId;
  }
}
