/*
 * Holds one play-cricket fixture, built from an XML element and passed between screens as a
 * Parcelable. The Element constructor reads the pcid attribute, parses the fixture date and copies
 * the text of the club, team and competition tags. writeToParcel and the Parcel constructor must
 * handle fields in the same order, with -1 standing in for a missing date. getDisplayTitle and
 * getDisplaySubtitle supply the text for list rows.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.entity.ListItemWithSubtitle;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

public class PlayCricketFixture implements ListItemWithSubtitle, Parcelable {

    /**
     * Lets Android rebuild fixtures from a Parcel, for example when a list of them travels in an
     * Intent extra.
     */
    public static final Creator<PlayCricketFixture> CREATOR = new Creator<PlayCricketFixture>() {
        @Override
        public PlayCricketFixture createFromParcel(@NotNull Parcel in) {
            return new PlayCricketFixture(in);
        }

        @NotNull
        @Override
        public PlayCricketFixture[] newArray(int size) {
            return new PlayCricketFixture[size];
        }
    };
    private static final String PCID_ATTRIBUTE = "pcid";
    private static final String FIXTURE_TIME_TAG = "FixtureTime";
    private static final String AWAY_CLUB_TAG = "AwayClub";
    private static final String HOME_TEAM_TAG = "HomeTeam";
    private static final String COMPETITION_TAG = "Competition";
    private static final String COMPETITION_SECTION_TAG = "CompetitionSection";
    private static final String REGISTRATION_REQUIRED_TAG = "RegistrationRequired";
    private static final String AWAY_TEAM_TAG = "AwayTeam";
    private static final String HOME_CLUB_TAG = "HomeClub";
    /**
     * Production data uses month-first dates, while staging data uses day-first dates.
     */
    private static final String PC_PRODUCTION_DATE_FORMAT = "MM/dd/yyyy";
    private static final String PC_STAGING_DATE_FORMAT = "dd/MM/yyyy";
    /**
     * Four placeholders give home club, home team, away club and away team. There is no space
     * after the final comma.
     */
    private static final String PLAY_CRICKET_TITLE_FORMAT = "%s, %s vs %s,%s";
    private static final String PLAY_CRICKET_SUBTITLE_FORMAT = "%s, %s - %s";
    private static final String VS = " vs ";
    /**
     * Registration is flagged only by the exact text "1"; any other value means false.
     */
    private static final String XML_TRUE = "1";
    private static final String FIXTURE_TYPE_TAG = "FixtureType";
    private String pcid;
    @Nullable
    private Date fixtureDate;
    private String homeClub;
    private String homeTeam;
    private String awayClub;
    private String awayTeam;
    private String fixtureType;
    private String competition;
    private String competitionSection;
    private String fixtureTime;
    private boolean registrationRequired;

    /**
     * Takes its values from the child tags of the fixture element. A bad date is logged and leaves
     * fixtureDate null instead of failing construction.
     */
    public PlayCricketFixture(@NotNull Element element) {
        pcid = element.getAttribute(PCID_ATTRIBUTE);

        // The pattern is chosen by the production flag. Locale.US keeps parsing independent of the
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.IS_PRODUCTION_RELEASE ? PC_PRODUCTION_DATE_FORMAT : PC_STAGING_DATE_FORMAT, Locale.US);
        fixtureDate = null;
        try {
            fixtureDate = sdf.parse(XMLParser.getValue(element, "FixtureDate"));
        } catch (ParseException e) {
            LogManager.w(this, e);
        }

        homeClub = XMLParser.getValue(element, HOME_CLUB_TAG);
        homeTeam = XMLParser.getValue(element, HOME_TEAM_TAG);
        awayClub = XMLParser.getValue(element, AWAY_CLUB_TAG);
        awayTeam = XMLParser.getValue(element, AWAY_TEAM_TAG);
        fixtureType = XMLParser.getValue(element, FIXTURE_TYPE_TAG);
        competition = XMLParser.getValue(element, COMPETITION_TAG);
        competitionSection = XMLParser.getValue(element, COMPETITION_SECTION_TAG);
        fixtureTime = XMLParser.getValue(element, FIXTURE_TIME_TAG);
        // Calls equals on the returned text, so this depends on getValue returning a non-null
        // string for the RegistrationRequired tag.
        registrationRequired = XMLParser.getValue(element, REGISTRATION_REQUIRED_TAG).equals(XML_TRUE);
    }

    @Nullable
    @Override
    public String toString() {
        // Concatenates a null fixtureDate as the text "null".
        return homeClub + " " + homeTeam + VS + awayClub + " " + awayTeam + ", " + fixtureDate;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    @Nullable
    public Date getFixtureDate() {
        return fixtureDate;
    }

    public void setFixtureDate(Date fixtureDate) {
        this.fixtureDate = fixtureDate;
    }

    public String getHomeClub() {
        return homeClub;
    }

    public void setHomeClub(String homeClub) {
        this.homeClub = homeClub;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getAwayClub() {
        return awayClub;
    }

    public void setAwayClub(String awayClub) {
        this.awayClub = awayClub;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.awayTeam = awayTeam;
    }

    public String getFixtureType() {
        return fixtureType;
    }

    public void setFixtureType(String fixtureType) {
        this.fixtureType = fixtureType;
    }

    public String getCompetition() {
        return competition;
    }

    public void setCompetition(String competition) {
        this.competition = competition;
    }

    public String getCompetitionSection() {
        return competitionSection;
    }

    public void setCompetitionSection(String competitionSection) {
        this.competitionSection = competitionSection;
    }

    public String getFixtureTime() {
        return fixtureTime;
    }

    public void setFixtureTime(String fixtureTime) {
        this.fixtureTime = fixtureTime;
    }

    public boolean isRegistrationRequired() {
        return registrationRequired;
    }

    public void setRegistrationRequired(boolean registrationRequired) {
        this.registrationRequired = registrationRequired;
    }

    /**
     * If clubName matches the home club, only the home team is compared, and the away side is
     * never checked. For example, with home and away club both "A", home team "1st" and away team
     * "2nd", asking for ("A", "2nd") returns false. Otherwise both the away club and the away team
     * must match.
     */
    public boolean containsClubAndTeam(@NotNull String clubName, @NotNull String teamName) {
        boolean isHomeClub = clubName.equals(homeClub);
        return isHomeClub ? teamName.equals(homeTeam) : clubName.equals(awayClub) && teamName.equals(awayTeam);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        dest.writeString(pcid);
        // -1 marks a fixture whose date could not be parsed
        dest.writeLong(fixtureDate != null ? fixtureDate.getTime() : -1L);
        dest.writeString(homeClub);
        dest.writeString(homeTeam);
        dest.writeString(awayClub);
        dest.writeString(awayTeam);
        dest.writeString(fixtureType);
        dest.writeString(competition);
        dest.writeString(competitionSection);
        dest.writeString(fixtureTime);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte((byte) (registrationRequired ? 1 : 0));
    }

    @Override
    public String getDisplayTitle() {
        return String.format(PLAY_CRICKET_TITLE_FORMAT, homeClub, homeTeam, awayClub, awayTeam);
    }

    @Override
    public String getDisplaySubtitle() {
        // Passes fixtureDate on even when it is null because parsing failed.
        String dateText = DateHelper.getShortDate(fixtureDate);
        return String.format(PLAY_CRICKET_SUBTITLE_FORMAT, dateText, competition, competitionSection);
    }

    @Override
    public int compareTo(ListItemWithSubtitle rhs) {
        return 0;
    }

    /**
     * Mirror of writeToParcel. The -1 sentinel is turned back into a null date.
     */
    protected PlayCricketFixture(@NotNull Parcel in) {
        pcid = in.readString();
        long fixtureTimeMillis = in.readLong();
        fixtureDate = fixtureTimeMillis != -1L ? new Date(fixtureTimeMillis) : null;
        homeClub = in.readString();
        homeTeam = in.readString();
        awayClub = in.readString();
        awayTeam = in.readString();
        fixtureType = in.readString();
        competition = in.readString();
        competitionSection = in.readString();
        fixtureTime = in.readString();
        registrationRequired = in.readByte() != 0;
    }
}
