/*
 * Data access for MatchTeam rows, built on DbEntityDao. Its only change is that deleting a match
 * team first deletes that team's MatchPlayer rows through the MatchPlayer DAO, then deletes the
 * team row.
 */
package nz.co.dalrelin.android.crichq.match.model;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.database.DbEntityDao;

import org.jetbrains.annotations.NotNull;

public class MatchTeamDao extends DbEntityDao<MatchTeam> {

    public MatchTeamDao(final ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MatchTeam.class);
    }

    @Override
    public int delete(@NotNull MatchTeam matchTeam) {
        // The roster is removed before the team, so no player row is left pointing at the deleted
        // team. The returned count covers only the team row deletion.
        DatabaseOrmManager.getInstance().getMatchPlayerDao().delete(matchTeam.getMatchPlayers());
        return super.delete(matchTeam);
    }
}
