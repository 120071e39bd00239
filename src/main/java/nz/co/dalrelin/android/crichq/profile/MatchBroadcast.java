/*
 * Parses a match broadcast and binds it to a match row showing the home and away club and team
 * names. The constructor requires the match id and each team's display name and image URL, and
 * throws JSONException when any of them is missing. updateViewHolder fills the title from
 * getFirstName, splits each display name on commas, and opens MatchActivity for the match id on
 * tap.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.regex.Pattern;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchBroadcast extends Broadcast {

    public static final String MATCH_JSON_KEY = "match";
    public static final String MATCH_ID_JSON_KEY = "id";
    public static final String OBJECT_JSON_KEY = "object";
    public static final String HOME_TEAM_JSON_KEY = "homeTeam";
    public static final String AWAY_TEAM_JSON_KEY = "awayTeam";
    public static final String DISPLAY_NAME_JSON_KEY = "displayName";
    public static final String TEAM_IMAGE_JSON_KEY = "image";
    public static final String TEAM_IMAGE_URL_JSON_KEY = "url";
    public static final int VIEW_TYPE = 3;
    /**
     * Matches a comma plus any whitespace after it, so the team part does not start with a space.
     */
    private static final Pattern CLUB_TEAM_SEPARATOR = Pattern.compile(",\\s*");

    private final long matchId;
    private final String homeTeam;
    private final String homeTeamImageUrl;
    private final String awayTeam;
    private final String awayTeamImageUrl;

    public MatchBroadcast(@NotNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject activity = jsonObject.getJSONObject("activity");
        JSONObject object = activity.getJSONObject(OBJECT_JSON_KEY);

        JSONObject match = object.getJSONObject(MATCH_JSON_KEY);
        // getLong throws JSONException if the id is missing or is not a number.
        matchId = match.getLong(MATCH_ID_JSON_KEY);

        JSONObject homeTeamObject = object.getJSONObject(HOME_TEAM_JSON_KEY);
        JSONObject awayTeamObject = object.getJSONObject(AWAY_TEAM_JSON_KEY);

        homeTeam = homeTeamObject.getString(DISPLAY_NAME_JSON_KEY);
        homeTeamImageUrl = homeTeamObject.getJSONObject(TEAM_IMAGE_JSON_KEY).getString(TEAM_IMAGE_URL_JSON_KEY);

        awayTeam = awayTeamObject.getString(DISPLAY_NAME_JSON_KEY);
        awayTeamImageUrl = awayTeamObject.getJSONObject(TEAM_IMAGE_JSON_KEY).getString(TEAM_IMAGE_URL_JSON_KEY);
    }

    public long getMatchId() {
        return matchId;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public String getHomeTeamImageUrl() {
        return homeTeamImageUrl;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public String getAwayTeamImageUrl() {
        return awayTeamImageUrl;
    }

    @Override
    public int getTypeIconId() {
        return R.drawable.ic_broadcast_match;
    }

    @Override
    public void updateViewHolder(BroadcastAdapter.BroadcastViewHolder viewHolder, @NotNull final Context context) {
        if (! (viewHolder instanceof BroadcastAdapter.MatchViewHolder)) {
            throw new IllegalStateException("View holder is not a MatchViewHolder but a " + viewHolder.getClass().getName());
        }
        BroadcastAdapter.MatchViewHolder matchViewHolder = (BroadcastAdapter.MatchViewHolder) viewHolder;
        // The title is formatted from a string resource, with getFirstName as its single argument.
        viewHolder.getContent().setText(
                String.format(context.getString(R.string.text_match_broadcast_title), getFirstName()));

        // Display names are "club, team"
        String[] homeTeam = CLUB_TEAM_SEPARATOR.split(this.homeTeam);
        matchViewHolder.getHomeClubName().setText(homeTeam[0]);
        matchViewHolder.getHomeTeamName().setText(homeTeam[1]);

        // The away name follows the same rule and needs at least one comma.
        String[] awayTeam = CLUB_TEAM_SEPARATOR.split(this.awayTeam);
        matchViewHolder.getAwayClubName().setText(awayTeam[0]);
        matchViewHolder.getAwayTeamName().setText(awayTeam[1]);

        matchViewHolder.getMatch().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MatchActivity.class);
                // matchId is a long field, so the extra is stored as a long under EXTRA_MATCH_ID.
                intent.putExtra("EXTRA_MATCH_ID", matchId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
