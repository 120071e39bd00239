/*
 * Action kinds that Gson maps from the snake-case JSON strings given in the annotations.
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.SerializedName;

public enum Verb
{
  @SerializedName("match_complete")
  MATCH_COMPLETE,
  @SerializedName("match_in_progress")
  MATCH_IN_PROGRESS
}
