package nz.co.dalrelin.android.crichq.matchtype;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.entity.SyncableEntityDao;

import org.jetbrains.annotations.NotNull;

/**
 * DAO for match types; results are ordered by the _id column.
 */
public class MatchTypeDao extends SyncableEntityDao<MatchType> {

	public MatchTypeDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MatchType.class);
	}

	@NotNull
	@Override
	public String getOrderByColumn() {
		return "_id";
	}

	/**
	 * Returns only user-made, non-deleted match types; predefined ones have a non-zero predefined
	 * type.
	 */
	@NotNull
	public List<MatchType> getCustomMatchTypes() {
		List<MatchType> validMatchTypes = queryForAllNonDeleted();
		List<MatchType> customMatchTypes = new ArrayList<>();
		for (MatchType matchType : validMatchTypes) {
			// 0 marks a match type that is not predefined
			if (matchType.getPredefinedMatchType() == MatchType.MATCH_TYPE_CUSTOM) {
				customMatchTypes.add(matchType);
			}
		}
		return customMatchTypes;
	}

	/**
	 * Inserts or updates the built-in match types. Each gets a fixed predefined type and backend
	 * id (1, 4 and 3), so running this again updates those rows instead of adding duplicates.
	 * Every built-in type allows all ten wicket types.
	 */
	public void createMatchTypeConstants() {
		List<MatchType> matchTypeConstants = new ArrayList<>();
		MatchType matchType;

		matchType = new MatchType("50 Over Match", // name *Required
				11,
				-1, 	// minimumOvers
				-1, 	// maximumOvers
				10,
				50,
				-1,
				6,	// interval overs
				false, // interval overs after team1
				-1, 	// interval overs start ov
				false, // last innings unlimited overs
				true, // stumps per innings
				false, // show per innings overs
				false, 1,
				true, // pitch condition
				false, // die light condition
				false, // LBW condition
				1,	// switch teams every
				"[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\"]", // wickets types for dismissal
				true, // leg-bye
				false, // bye
				false, // penalty runs
				0);	// declaration mode
		matchType.setPredefinedMatchType(MatchType.MATCH_TYPE_50_OVER);
		matchType.setBackendId(1L);
		matchTypeConstants.add(matchType);

		matchType = new MatchType("Twenty 20", // name *Required
				11,
				-1, 	// minimumOvers
				-1, 	// maximumOvers
				4,
				20,
				-1,
				6,	// interval overs
				false, // interval overs after team1
				-1, 	// interval overs start ov
				false, // last innings unlimited overs
				true, // stumps per innings
				false, // show per innings overs
				false, 1,
				true, // pitch condition
				false, // die light condition
				false, // LBW condition
				1,	// switch teams every
				"[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\"]", // wickets types for dismissal
				true, // leg-bye
				false, // bye
				false, // penalty runs
				0);	// declaration mode
		matchType.setPredefinedMatchType(MatchType.MATCH_TYPE_TWENTY20);
		matchType.setBackendId(4L);
		matchTypeConstants.add(matchType);

		matchType = new MatchType("Two Innings Match", // name *Required
				11,
				-1, 	// minimumOvers
				-1, 	// maximumOvers
				-1,
				0,
				0,
				6,	// interval overs
				false, // interval overs after team1
				-1, 	// interval overs start ov
				false, // last innings unlimited overs
				true, // stumps per innings
				false, // show per innings overs
				false, 1,
				true, // pitch condition
				false, // die light condition
				false, // LBW condition
				1,	// switch teams every
				"[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\",\"8\",\"9\",\"10\"]", // wickets types for dismissal
				true, // leg-bye
				false, // bye
				false, // penalty runs
				0);	// declaration mode
		matchType.setPredefinedMatchType(MatchType.MATCH_TYPE_TWO_INNINGS);
		matchType.setBackendId(3L);
		matchTypeConstants.add(matchType);

		for (MatchType matchTypeConstant : matchTypeConstants) {
			createOrUpdate(matchTypeConstant);
		}
	}

}
