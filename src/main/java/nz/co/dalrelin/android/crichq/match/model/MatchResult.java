/*
 * Represents one possible result of a match, such as a win, tie or abandonment. It is stored as a
 * row under that match, with a display name, a category code and an external ID. Rows come from
 * XML result elements, from server JSON, or from the default set that createCricHQMatchResults
 * builds locally. getOppositeResultCategory uses the category code to turn a result seen from one
 * team into the same result seen from the other, and toJson sends only that code.
 */
package nz.co.dalrelin.android.crichq.match.model;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Collection;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.playcricket.XMLParser;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Match result type.
 */
public class MatchResult extends DbEntity
{
	public static final String DBTABLENAME = "matchresult";
	public static final String XMLATT_PCID = "pcid";
	public static final int MATCH_RESULT_CATEGORY_WON = 1;
	public static final int MATCH_RESULT_CATEGORY_LOST = 2;
	public static final int MATCH_RESULT_CATEGORY_TIED = 3;
	public static final int MATCH_RESULT_CATEGORY_DRAW = 4;
	public static final int MATCH_RESULT_CATEGORY_ABANDONED = 5;
	public static final int MATCH_RESULT_CATEGORY_DRAW_WON = 7;
	public static final int MATCH_RESULT_CATEGORY_DRAW_LOST = 8;
	/**
	 * Marks a result made locally that has no ID in an external system.
	 */
	public static final int EXTERNAL_ID_NOT_SET = -1;

	/**
	 * BYE is not in the default set built below, and getOppositeResultCategory returns it
	 * unchanged.
	 */
	public static final int MATCH_RESULT_CATEGORY_BYE = 6;


	private static final String JKEY_RESULT_CATEGORY_ID = "result_category_id";
	private static final String JKEY_ID = "id";
	private static final String JKEY_RESULT_TYPE = "result_type";
	private static final String JKEY_NAME = "name";
	private static final String JKEY_RESULT_CATEGORY = "result_category";
	private static final String JKEY_RESULT_STRING = "result_string";

	@DatabaseField
	private String name;

	@DatabaseField(columnName = "fk", foreign = true)
	private Match match;
	@DatabaseField
	private int categoryId;
	@DatabaseField
	private int externalId;
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	private SyncableEntity.SourceType sourceType;

	public MatchResult()
	{
		// Empty constructor for ORMLite.
	}

	public MatchResult(
			Match match,
			int categoryId,
			String name,
			int externalId,
			SyncableEntity.SourceType sourceType)
	{
		this.match = match;
		this.categoryId = categoryId;
		this.name = name;
		this.externalId = externalId;
		this.sourceType = sourceType;
	}

	/**
	 * The pcid attribute must hold an integer: if it is absent, getAttribute gives an empty string
	 * and parseInt throws NumberFormatException. categoryId is not set here and stays at 0, which
	 * matches none of the category constants.
	 */
	public MatchResult(@NotNull Element resultElem, Match match, SyncableEntity.SourceType sourceType)
	{
		String externalId = resultElem.getAttribute(XMLATT_PCID);
		this.externalId = Integer.parseInt(externalId);
		this.name = XMLParser.getElementValue(resultElem);
		this.match = match;
		this.sourceType = sourceType;
	}

	/**
	 * Results built from JSON are always marked with the CRICHQ source. match stays null until
	 * setMatch is called.
	 */
	public MatchResult(@NotNull JSONObject resultTypeJson) throws JSONException
	{
		this.fromJson(resultTypeJson);
		this.sourceType = SyncableEntity.SourceType.CRICHQ;
	}

	/**
	 * Does nothing when the match reports itself as a CricHQ fixture. Otherwise it appends five
	 * results to the collection returned by getPossibleMatchResults and does not write to the
	 * database itself.
	 */
	public static void createCricHQMatchResults(
			@NotNull Match match,
			@NotNull MatchTeam homeTeam,
			@NotNull MatchTeam awayTeam,
			@NotNull Context context)
	{
		if (!match.isCricHQFixture())
		{
			// The categories are the WON, LOST, TIED, DRAW and ABANDONED
			// constants. Home win is stored as WON and away win as LOST, so a category reads from
			// the home team's side.
			MatchResult mrHomeTeam = new MatchResult(
					match,
					MATCH_RESULT_CATEGORY_WON,
					homeTeam.getClub().getName() + ", " + homeTeam.getName() + context.getString(R.string.won),
					EXTERNAL_ID_NOT_SET,
					SyncableEntity.SourceType.CRICHQ
			);

			MatchResult mrAwayTeam = new MatchResult(
					match,
					MATCH_RESULT_CATEGORY_LOST,
					awayTeam.getClub().getName() + ", " + awayTeam.getName() + context.getString(R.string.won),
					EXTERNAL_ID_NOT_SET,
					SyncableEntity.SourceType.CRICHQ
			);

			MatchResult mrTied = new MatchResult(
					match,
					MATCH_RESULT_CATEGORY_TIED,
					context.getString(R.string.match_tied),
					EXTERNAL_ID_NOT_SET,
					SyncableEntity.SourceType.CRICHQ
			);

			MatchResult mrDrawn = new MatchResult(
					match,
					MATCH_RESULT_CATEGORY_DRAW,
					context.getString(R.string.match_drawn),
					EXTERNAL_ID_NOT_SET,
					SyncableEntity.SourceType.CRICHQ
			);

			MatchResult mrAbandoned = new MatchResult(
					match,
					MATCH_RESULT_CATEGORY_ABANDONED,
					context.getString(R.string.match_abandoned),
					EXTERNAL_ID_NOT_SET,
					SyncableEntity.SourceType.CRICHQ
			);

			Collection<MatchResult> matchResults = match.getPossibleMatchResults();

			matchResults.add(mrHomeTeam);
			matchResults.add(mrAwayTeam);
			matchResults.add(mrTied);
			matchResults.add(mrDrawn);
			matchResults.add(mrAbandoned);
		}
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Match getMatch()
	{
		return this.match;
	}

	public void setMatch(Match match)
	{
		this.match = match;
	}

	public int getCategoryId()
	{
		return this.categoryId;
	}

	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}

	public int getExternalId()
	{
		return this.externalId;
	}

	public void setExternalId(int externalId)
	{
		this.externalId = externalId;
	}

	public SyncableEntity.SourceType getSourceType()
	{
		return this.sourceType;
	}

	public void setSourceType(SyncableEntity.SourceType sourceType)
	{
		this.sourceType = sourceType;
	}

	/**
	 * Only the category code is sent. In org.json, putting null removes the key, so result_type
	 * and result_string are absent from the object rather than set to JSON null.
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject matchResultJson = new JSONObject();
		matchResultJson.put(JKEY_RESULT_CATEGORY, this.categoryId);
		matchResultJson.put(JKEY_RESULT_TYPE, null);
		matchResultJson.put(JKEY_RESULT_STRING, null);
		return matchResultJson;
	}

	/**
	 * Reads name, id and result_category_id, and a missing key throws JSONException. match and
	 * sourceType are left as they were.
	 */
	public void fromJson(JSONObject matchResultJson) throws JSONException
	{
		this.name = matchResultJson.getString(JKEY_NAME);
		this.externalId = matchResultJson.getInt(JKEY_ID);
		this.categoryId = matchResultJson.getInt(JKEY_RESULT_CATEGORY_ID);
	}

	/**
	 * Swaps the sides of a decisive result so it reads from the other team: WON (1) becomes LOST
	 * (2) and DRAW_WON (7) becomes DRAW_LOST (8), and each maps back the other way. TIED, DRAW,
	 * ABANDONED and BYE, and any code not in the switch, are returned unchanged.
	 */
	public int getOppositeResultCategory()
	{
		int result = this.categoryId;
		switch (this.categoryId)
		{
			case MATCH_RESULT_CATEGORY_WON:
			{
				result = MATCH_RESULT_CATEGORY_LOST;
				break;
			}
			case MATCH_RESULT_CATEGORY_LOST:
			{
				result = MATCH_RESULT_CATEGORY_WON;
				break;
			}
			case MATCH_RESULT_CATEGORY_DRAW_WON:
			{
				result = MATCH_RESULT_CATEGORY_DRAW_LOST;
				break;
			}
			case MATCH_RESULT_CATEGORY_DRAW_LOST:
			{
				result = MATCH_RESULT_CATEGORY_DRAW_WON;
				break;
			}
		}
		return result;
	}
}
