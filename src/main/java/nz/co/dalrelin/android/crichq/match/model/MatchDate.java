/*
 * Stores one date of a match as a database row linked to that match, and converts it between
 * formats. It reads a yyyy-MM-dd value from an XML element, writes a short server date string in
 * JSON, and writes a FixtureDate XML element that carries the long server date.
 */
package nz.co.dalrelin.android.crichq.match.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.playcricket.PlayCricketXMLCreator;
import nz.co.dalrelin.android.crichq.playcricket.XMLParser;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * Basic entity for holding a match date.
 */
public class MatchDate extends DbEntity
{
	private static final String JKEY_DATE = "date";

	private static final String XMLATT_DAY = "day";
	private static final String XMLTAG_FIXTURE_DATE = "FixtureDate";
	/**
	 * Public so that queries can name the foreign-key column that links a date row to its match.
	 */
	public static final String MATCH_FIELD_NAME = "matchId";
	@DatabaseField
	private Date date;

	@DatabaseField(columnName = MATCH_FIELD_NAME, foreign = true)
	private Match match;


	/**
	 * ORMLite creates rows through this no-argument constructor and then fills the annotated
	 * fields.
	 */
	public MatchDate()
	{
	}

	public MatchDate(@NotNull GregorianCalendar cal, Match match)
	{
		this.date = cal.getTime();
		this.match = match;
	}

	public MatchDate(Date date, Match match)
	{
		this.date = date;
		this.match = match;
	}

	public MatchDate(@NotNull Element matchDateElem, Match match) throws ParseException
	{

		this.match = match;
		String date = XMLParser.getElementValue(matchDateElem);
		// The pattern is parsed in the default time zone, so the stored Date is midnight local
		// time on that day. Text that does not match throws ParseException.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		this.date = sdf.parse(date);
	}

	public Date getDate()
	{
		return this.date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	@Override
	public String toString()
	{
		return DateFormat.getDateInstance().format(this.date);
	}

	@NotNull
	public JSONObject toJson() throws JSONException
	{
		JSONObject matchDateJson = new JSONObject();
		matchDateJson.put(JKEY_DATE, DateHelper.createShortServerDate(this.date));

		return matchDateJson;
	}

	/**
	 * Writes a FixtureDate element whose day attribute is the caller's dateNum and whose text is
	 * the long server form of the date. The serializer must already have an open document for the
	 * tags to be written.
	 */
	public void getPlayCricketXML(@NotNull XmlSerializer serializer, String dateNum)
			throws IllegalArgumentException, IllegalStateException, IOException
	{
		serializer.startTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_FIXTURE_DATE);
		serializer.attribute(PlayCricketXMLCreator.XML_NAMESPACE, XMLATT_DAY, dateNum);
		serializer.text(DateHelper.createLongServerDate(this.date));
		serializer.endTag(PlayCricketXMLCreator.XML_NAMESPACE, XMLTAG_FIXTURE_DATE);
	}

	public void setMatch(Match match)
	{
		this.match = match;
	}

	public Match getMatch()
	{
		return this.match;
	}
}
