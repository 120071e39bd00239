/*
 * Describes the engine event tables and the cloud tables as Java objects and renders each one as a
 * CREATE TABLE statement, while the upgrade step itself only backs up the database file and
 * reports version 6. makeTables fills the shared static list by calling one builder per table.
 * Each builder starts from Table or CloudTable, which seed the key columns, then appends its own
 * columns in order, sometimes through shared helpers for the audit, ball and extra columns.
 * printSQLStatements rebuilds that list and writes each statement to the debug log. Nothing in
 * this class runs the statements against a database.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.database.DatabaseBackupHelper;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;

/**
 * Backs up the database and can print the CREATE TABLE statements for the engine and cloud tables
 */
public class V5_6 {
	/**
	 * Names of the key columns. init adds _id to every table, including cloud tables. Only the
	 * Table(String) constructor adds fk and ord.
	 */
	private static final String PRIMARY_KEY = "_id";
	private static final String FOREIGN_KEY = "fk";
	private static final String ORDER = "ord";

	/**
	 * The first %s takes the lowercased table name and the second takes the comma-joined column
	 * definitions built in Table.toString.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE %s (%s);";
	private static final String ALTER_TABLE = "ALTER TABLE %s ADD COLUMN %s %s";

	/**
	 * Shared between makeTables and printSQLStatements. It stays null until makeTables runs, and
	 * each run replaces it with a fresh list, so printing twice does not log duplicate tables.
	 */
	private static List<Table> tables;

	/**
	 * The text of each constant is pasted straight into the SQL. PRIMARY_KEY renders as "INTEGER
	 * PRIMARY KEY", which SQLite treats as an alias for the rowid.
	 */
	private enum DbColType {
		INTEGER ("INTEGER"),
		TEXT ("TEXT"),
		PRIMARY_KEY ("INTEGER PRIMARY KEY");

		public final String text;
		DbColType (String text) { this.text = text; }
	}

	private static class DbCol {
		private final String name;
		private final DbColType type;

		public DbCol (String name, DbColType type) {
			this.name = name;
			this.type = type;
		}

		/**
		 * Renders one column definition, for example "runs INTEGER".
		 */
		@Override
		public String toString() {
			return String.format("%s %s", name, type.text);
		}
	}

	/**
	 * The no-argument constructor leaves name and columns null, so insert or toString would throw
	 * until init has run. It lets CloudTable build a table without the fk and ord columns.
	 */
	public static class Table {
		private String name;
		private List<DbCol> columns;

		public Table() {
		}

		/**
		 * Column order is _id, fk, ord and then whatever the builder inserts.
		 */
		public Table(String name) {
			init(name);

			insert(FOREIGN_KEY, DbColType.INTEGER);
			insert(ORDER, DbColType.INTEGER);
		}

		/**
		 * Must run before any insert. Calling it again replaces the column list and drops any
		 * columns added earlier.
		 */
		protected void init(String name) {
			this.name = name;
			this.columns = new ArrayList<>();

			insert(PRIMARY_KEY, DbColType.PRIMARY_KEY);
		}

		/**
		 * Appends in call order with no duplicate check. The order of calls becomes the column
		 * order in the CREATE TABLE text.
		 */
		public void insert(String colName, DbColType colType) {
			columns.add(new DbCol(colName, colType));
		}

		@Override
		public String toString() {
			// Puts ", " only between entries, never at the start or end. For example,
			// EngineStartMatchEvent yields "_id INTEGER PRIMARY KEY, fk INTEGER, ord INTEGER, time
			// INTEGER".
			String sqlContent = "";
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) {
					sqlContent += ", ";
				}
				sqlContent += String.valueOf(columns.get(i));
			}

			// Lowercasing with Locale.US keeps the table name the same whatever the device locale
			// is (a Turkish locale would otherwise change "i"). EngineStartMatchEvent becomes
			// enginestartmatchevent.
			return String.format(CREATE_TABLE, name.toLowerCase(Locale.US), sqlContent);
		}
	}

	// Cloud tables have only the primary key, no foreign key or order columns
	public static class CloudTable extends Table {
		/**
		 * The implicit super() call reaches the empty Table constructor, so init adds only _id
		 * here.
		 */
		public CloudTable(String tableName) {
			init(tableName);
		}
	}

	/**
	 * Builds the list in this fixed order, which is also the order in which printSQLStatements
	 * logs the statements.
	 */
	public static void makeTables() {
		tables = new ArrayList<>();

		tables.add(mkAuditInsert());
		tables.add(mkAuditRemove());
		tables.add(mkSetBatsman());
		tables.add(mkSetBowler());
		tables.add(mkSetCaptain());
		tables.add(mkSetKeeper());
		tables.add(mkSetMatchType());

		tables.add(mkPenalty());
		tables.add(mkSetPlayer());
		tables.add(mkRetire());
		tables.add(mkSetTeam());
		tables.add(mkStartInnings());
		tables.add(mkBall());
		tables.add(mkStartMatch());
		tables.add(mkStartOver());
		tables.add(mkSwapBatsman());
		tables.add(mkUndo());
		tables.add(mkWicket());

		tables.add(mkEndInnings());
		tables.add(mkEndMatch());
		tables.add(mkEndOver());

		tables.add(mkMatch());
		tables.add(mkExtras());
		tables.add(mkResumeMatch());

		tables.add(mkFixture());
		tables.add(mkFixtureDate());
		tables.add(mkGround());
		tables.add(mkOfficial());
		tables.add(mkMatchOfficial());
		tables.add(mkCompetition());
		tables.add(mkDraw());
		tables.add(mkRound());
		tables.add(mkMatchDate());
	}

	/**
	 * Appends the three audit index columns. It returns the same table it was given, and callers
	 * ignore the return value.
	 */
	@NotNull
	private static Table insertAuditCols(@NotNull Table table) {
		table.insert("inningsIndex", DbColType.INTEGER);
		table.insert("overIndex", DbColType.INTEGER);
		table.insert("actionIndex", DbColType.INTEGER);

		return table;
	}

	/**
	 * Appends the thirteen ball columns, all declared INTEGER. mkBall, mkWicket and mkExtras share
	 * them, so a change here alters all three tables.
	 */
	@NotNull
	private static Table insertBallCols(@NotNull Table table) {
		table.insert("runs", DbColType.INTEGER);
		table.insert("boundary", DbColType.INTEGER);
		table.insert("hasWagonWheel", DbColType.INTEGER);
		table.insert("hitAngleRads", DbColType.INTEGER);
		table.insert("heightSliderProportion", DbColType.INTEGER);
		table.insert("cutSliderProportion", DbColType.INTEGER);
		table.insert("ellipseProportion", DbColType.INTEGER);
		table.insert("arcSector", DbColType.INTEGER);
		table.insert("wagonWheelType", DbColType.INTEGER);

		table.insert("hasPitchMap", DbColType.INTEGER);
		table.insert("pitchSquare", DbColType.INTEGER);
		table.insert("backSquare", DbColType.INTEGER);
		table.insert("badBowl", DbColType.INTEGER);
		return table;
	}

	/**
	 * Appends the extraPoints and extraType columns, shared by mkWicket and mkExtras.
	 */
	@NotNull
	private static Table insertExtraCols(@NotNull Table table) {
		table.insert("extraPoints", DbColType.INTEGER);
		table.insert("extraType", DbColType.INTEGER);
		return table;
	}

	/**
	 * Gives the table the three audit columns and then insertType, after _id, fk and ord.
	 */
	@NotNull
	private static Table mkAuditInsert() {
		Table table = new Table("EngineAuditInsertEvent");
		insertAuditCols(table);
		table.insert("insertType", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkAuditRemove() {
		Table table = new Table("EngineAuditRemoveEvent");
		insertAuditCols(table);

		return table;
	}

	@NotNull
	private static Table mkSetBatsman() {
		Table table = new Table("EngineSetBatsmanEvent");
		table.insert("isFacingBatsman", DbColType.INTEGER);
		table.insert("newBatsmanId", DbColType.INTEGER);
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkSetBowler() {
		Table table = new Table("EngineSetBowlerEvent");
		table.insert("newBowlerId", DbColType.INTEGER);
		table.insert("time", DbColType.INTEGER);

		return table;
	}
	
	@NotNull
	private static Table mkSetCaptain() {
		Table table = new Table("EngineSetCaptainEvent");
		table.insert("playerId", DbColType.INTEGER);
		table.insert("teamId", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkSetKeeper() {
		Table table = new Table("EngineSetKeeperEvent");
		table.insert("playerId", DbColType.INTEGER);
		table.insert("teamId", DbColType.INTEGER);

		return table;
	}

	/**
	 * Adds twenty-two INTEGER settings and then two TEXT columns, for twenty-seven columns in all
	 * once the three base columns are counted.
	 */
	@NotNull
	private static Table mkSetMatchType() {
		Table table = new Table("EngineSetMatchTypeEvent");
		table.insert("allowBatAgain", DbColType.INTEGER);
		table.insert("alwaysRebowlNoBalls", DbColType.INTEGER);
		table.insert("alwaysRebowlWides", DbColType.INTEGER);
		table.insert("ballsPerOver", DbColType.INTEGER);
		table.insert("capDeliveries", DbColType.INTEGER);
		table.insert("innings1Overs", DbColType.INTEGER);
		table.insert("innings2Overs", DbColType.INTEGER);
		table.insert("lastManStand", DbColType.INTEGER);
		table.insert("maxDeliveriesPerOver", DbColType.INTEGER);
		table.insert("maxOversBatting", DbColType.INTEGER);
		table.insert("maxOversBowling", DbColType.INTEGER);
		table.insert("maxRunsBatting", DbColType.INTEGER);
		table.insert("noBallValue", DbColType.INTEGER);
		table.insert("playersPerTeam", DbColType.INTEGER);
		table.insert("rebowlLastBallNoBall", DbColType.INTEGER);
		table.insert("rebowlLastBallWides", DbColType.INTEGER);
		table.insert("rebowlLastOverNoBall", DbColType.INTEGER);
		table.insert("rebowlLastOverWides", DbColType.INTEGER);
		table.insert("unlimitedLastOver", DbColType.INTEGER);
		table.insert("wicketIsDismissal", DbColType.INTEGER);
		table.insert("wicketValue", DbColType.INTEGER);
		table.insert("wideValue", DbColType.INTEGER);
		table.insert("name", DbColType.TEXT);
		table.insert("wicketTypes", DbColType.TEXT);

		return table;
	}

	@NotNull
	private static Table mkPenalty() {
		Table table = new Table("EnginePenaltyEvent");
		table.insert("penaltyPoints", DbColType.INTEGER);
		table.insert("penaltyType", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkSetPlayer() {
		Table table = new Table("EngineSetPlayerEvent");
		table.insert("engineId", DbColType.INTEGER);
		table.insert("teamId", DbColType.INTEGER);
		table.insert("externalReference", DbColType.TEXT);
		table.insert("name", DbColType.TEXT);

		return table;
	}

	@NotNull
	private static Table mkRetire() {
		Table table = new Table("EngineRetireEvent");
		table.insert("outBatsmanId", DbColType.INTEGER);
		table.insert("retireType", DbColType.INTEGER);
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkSetTeam() {
		Table table = new Table("EngineSetTeamEvent");
		table.insert("engineId", DbColType.INTEGER);
		table.insert("isHomeTeam", DbColType.INTEGER);
		table.insert("externalReference", DbColType.TEXT);
		table.insert("name", DbColType.TEXT);

		return table;
	}

	@NotNull
	private static Table mkStartInnings() {
		Table table = new Table("EngineStartInningsEvent");
		table.insert("battingTeamId", DbColType.INTEGER);
		table.insert("bowlingTeamId", DbColType.INTEGER);
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkBall() {
		Table table = new Table("EngineBallEvent");
		insertBallCols(table);
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkStartMatch() {
		Table table = new Table("EngineStartMatchEvent");
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkStartOver() {
		Table table = new Table("EngineStartOverEvent");
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	/**
	 * Both this builder and mkUndo produce tables holding only the _id, fk and ord columns.
	 */
	@NotNull
	private static Table mkSwapBatsman() {
		Table table = new Table("EngineSwapBatsmanEvent");
		return table;
	}

	@NotNull
	private static Table mkUndo() {
		Table table = new Table("EngineUndoEvent");
		return table;
	}

	/**
	 * Column order is the wicket fields, the extra columns, the ball columns and then time. This
	 * differs from mkExtras only in the first three columns.
	 */
	@NotNull
	private static Table mkWicket() {
		Table table = new Table("EngineWicketEvent");
		table.insert("wicketType", DbColType.INTEGER);
		table.insert("outBatsmanId", DbColType.INTEGER);
		table.insert("assists", DbColType.TEXT);
		insertExtraCols(table);
		insertBallCols(table);
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkEndInnings() {
		Table table = new Table("EngineEndInningsEvent");
		table.insert("endInningsType", DbColType.INTEGER);
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkEndMatch() {
		Table table = new Table("EngineEndMatchEvent");
		table.insert("result", DbColType.INTEGER);
		table.insert("resultCategory", DbColType.INTEGER);
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkEndOver() {
		Table table = new Table("EngineEndOverEvent");
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkMatch() {
		Table table = new Table("EngineMatch");
		table.insert("externalReference", DbColType.TEXT);

		return table;
	}

	/**
	 * Uses the same order as mkWicket minus the wicket fields: extra columns, ball columns, then
	 * time.
	 */
	@NotNull
	private static Table mkExtras() {
		Table table = new Table("EngineExtraBallEvent");
		insertExtraCols(table);
		insertBallCols(table);
		table.insert("time", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkResumeMatch() {
		Table table = new Table("EngineResumeMatchEvent");
		table.insert("oversSkipped", DbColType.INTEGER);
		table.insert("time", DbColType.INTEGER);

		return table;
	}


	// ------------- Fixture and child
	@NotNull
	private static Table mkFixture() {
		// Built as a plain Table, so it carries fk and ord as well as the text id column, which is
		// separate from _id. Its six sync columns (id to verificationLevel) are repeated in Ground
		// and Official.
		Table table = new Table("Fixture");

		table.insert("id", DbColType.TEXT);
		table.insert("temporary_id", DbColType.TEXT);
		table.insert("lock_version", DbColType.TEXT);
		table.insert("sourcetype", DbColType.INTEGER);
		table.insert("synctype", DbColType.TEXT);
		table.insert("verificationLevel", DbColType.INTEGER);

		table.insert("homeTeam_id", DbColType.INTEGER);
		table.insert("awayTeam_id", DbColType.INTEGER);
		table.insert("ground_id", DbColType.INTEGER);
		table.insert("matchType_id", DbColType.INTEGER);
		table.insert("competition_id", DbColType.INTEGER);
		table.insert("draw_id", DbColType.INTEGER);
		table.insert("round_id", DbColType.INTEGER);
		table.insert("umpireOne_id", DbColType.INTEGER);
		table.insert("umpireTwo_id", DbColType.INTEGER);
		table.insert("thirdUmpire_id", DbColType.INTEGER);
		table.insert("fourthOfficial_id", DbColType.INTEGER);
		table.insert("scorerOne_id", DbColType.INTEGER);
		table.insert("scorerTwo_id", DbColType.INTEGER);
		table.insert("matchReferee_id", DbColType.INTEGER);
		table.insert("groundsman_id", DbColType.INTEGER);

		return table;
	}

	/**
	 * As a CloudTable it has no fk column, so fixture_id is the column that points at a fixture
	 * row.
	 */
	@NotNull
	private static CloudTable mkFixtureDate() {
		CloudTable table = new CloudTable("FixtureDate");

		table.insert("startDate", DbColType.TEXT);
		table.insert("endDate", DbColType.TEXT);

		table.insert("fixture_id", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkGround() {
		Table table = new Table("Ground");

		table.insert("id", DbColType.TEXT);
		table.insert("temporary_id", DbColType.TEXT);
		table.insert("lock_version", DbColType.TEXT);
		table.insert("sourcetype", DbColType.INTEGER);
		table.insert("synctype", DbColType.TEXT);
		table.insert("verificationLevel", DbColType.INTEGER);

		table.insert("latitude", DbColType.INTEGER);
		table.insert("longtitude", DbColType.INTEGER);
		table.insert("description", DbColType.TEXT);
		table.insert("name", DbColType.TEXT);

		table.insert("locationId", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static Table mkOfficial() {
		Table table = new Table("Official");

		table.insert("id", DbColType.TEXT);
		table.insert("temporary_id", DbColType.TEXT);
		table.insert("lock_version", DbColType.TEXT);
		table.insert("sourcetype", DbColType.INTEGER);
		table.insert("synctype", DbColType.TEXT);
		table.insert("verificationLevel", DbColType.INTEGER);

		table.insert("first_name", DbColType.TEXT);
		table.insert("last_name", DbColType.TEXT);
		table.insert("phone", DbColType.TEXT);
		table.insert("gender", DbColType.INTEGER);
		table.insert("dateOfBirth", DbColType.TEXT);
		table.insert("qualificationLevel", DbColType.INTEGER);
		table.insert("initials", DbColType.TEXT);
		table.insert("email", DbColType.TEXT);
		table.insert("photoUri", DbColType.TEXT);
		table.insert("roles", DbColType.TEXT);

		return table;
	}

	@NotNull
	private static CloudTable mkMatchOfficial() {
		CloudTable table = new CloudTable("MatchOfficial");

		table.insert("match_id", DbColType.INTEGER);
		table.insert("official_id", DbColType.INTEGER);
		table.insert("matchRole", DbColType.INTEGER);

		return table;
	}

	/**
	 * Builds a CloudTable behind a Table return type, giving only _id, id and name. mkDraw and
	 * mkRound follow the same pattern.
	 */
	@NotNull
	private static Table mkCompetition() {
		CloudTable table = new CloudTable("Competition");

		table.insert("id", DbColType.TEXT);
		table.insert("name", DbColType.TEXT);

		return table;
	}

	@NotNull
	private static Table mkDraw() {
		CloudTable table = new CloudTable("Draw");

		table.insert("id", DbColType.TEXT);
		table.insert("name", DbColType.TEXT);

		return table;
	}

	@NotNull
	private static Table mkRound() {
		CloudTable table = new CloudTable("Round");

		table.insert("number", DbColType.INTEGER);

		return table;
	}

	@NotNull
	private static CloudTable mkMatchDate() {
		CloudTable table = new CloudTable("MatchDate");

		table.insert("date", DbColType.TEXT);
		table.insert("match_id", DbColType.INTEGER);

		return table;
	}
	//------------------ print method
	public void printSQLStatements() {
		// An instance method that works on the static list, so it needs a V5_6 object. It rebuilds
		// the list first, so it does not depend on an earlier makeTables call.
		makeTables();
		for (Table table : tables) {
			LogManager.d("CricHQ", table.toString());
		}
	}

	/**
	 * Leaves db untouched. The backup named "CricHQDB" is the only work done in this step.
	 */
	public static int upgrade(SQLiteDatabase db, Context context) {
		try {
			DatabaseBackupHelper.backupDB(context, "CricHQDB");
		} catch (IOException e) {
			LogManager.w(V5_6.class, e);
		}
		// The returned number is the schema version reached by this step.
		return 6;
	}
}
