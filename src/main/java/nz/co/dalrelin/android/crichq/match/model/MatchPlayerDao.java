/*
 * Finds the player row that links one club player to one match team, using an ORMLite query on
 * both IDs.
 */
package nz.co.dalrelin.android.crichq.match.model;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.database.DbEntityDao;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

public class MatchPlayerDao extends DbEntityDao<MatchPlayer>
{
	public MatchPlayerDao(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, MatchPlayer.class);
	}

	public MatchPlayer queryForClubPlayerId(long clubPlayerId, long matchTeamId)
	{
		try
		{
			QueryBuilder<MatchPlayer, Long> qb = this.queryBuilder();
			PreparedQuery<MatchPlayer> pq = qb.where().eq("clubPlayerId", clubPlayerId).and().eq(
					"matchTeamId",
					matchTeamId
			).prepare();

			// Returns the first row where both IDs match, or null when no row does. Any
			// SQLException is rethrown unchecked through the helper.
			return this.queryForFirst(pq);
		}
		catch (SQLException ex)
		{
			throw UncheckedThrow.throwUncheckedWithLog(this, ex);
		}
	}
}
