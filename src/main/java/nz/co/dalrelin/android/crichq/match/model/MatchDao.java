package nz.co.dalrelin.android.crichq.match.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.club.ClubDao;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.EngineEventComparator;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityDao;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.jetbrains.annotations.NotNull;

public class MatchDao extends SyncableEntityDao<Match>
{

	public MatchDao(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, Match.class);
	}

	@Override
	public String getOrderByColumn()
	{
		return "_id";
	}

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdateGrantPrivileges(@NotNull Match match)
	{
		// Logs how long it takes to persist a match.
		ThreadHelper.crashIfNotMainThread();

		long time = System.currentTimeMillis();
		// Ownership is set before the save so the stored row carries the current user.
		match.setCurrentUserAsOwner();
		Dao.CreateOrUpdateStatus status = this.createOrUpdate(match);

		// The elapsed time covers the owner change and createOrUpdate, not the formatting of this
		// message.
		LogManager.i(this,
					 String.format(
							 Locale.US,
							 "Saved %s to database, total time taken: %d ms.",
							 "match",
							 (System.currentTimeMillis() - time)
					 )
		);

		return status;
	}

	/**
	 * Routes by match kind so that the extra rows of each kind are removed before the match row
	 * itself.
	 */
	@Override
	public int delete(@NotNull Match match)
	{
		return match.isPlayCricket() ? this.deletePlayCricketMatch(match) : this.deleteStandardMatch(match);
	}

	/**
	 * Child rows are deleted first and the match row last, so no officials, dates, results or
	 * teams are left pointing at a deleted match. Teams may be null and are then skipped.
	 */
	public int deleteStandardMatch(@NotNull Match match)
	{
		DatabaseOrmManager databaseOrmManager = DatabaseOrmManager.getInstance();

		databaseOrmManager.getMatchOfficialDao().delete(match.getMatchOfficials());
		databaseOrmManager.getMatchDateDao().delete(match.getMatchDates());
		databaseOrmManager.getMatchResultDao().delete(match.getPossibleMatchResults());

		MatchTeam homeTeam = match.getHomeTeam();
		MatchTeam awayTeam = match.getAwayTeam();

		if (homeTeam != null)
		{
			databaseOrmManager.getMatchTeamDao().delete(homeTeam);
		}
		if (awayTeam != null)
		{
			databaseOrmManager.getMatchTeamDao().delete(awayTeam);
		}

		return super.delete(match);
	}

	/**
	 * Both teams are dereferenced without a null check, so this path needs a home and an away team
	 * with clubs.
	 */
	private int deletePlayCricketMatch(@NotNull Match match)
	{
		ClubDao clubDao = DatabaseOrmManager.getInstance().getClubDao();

		// Clubs are removed before the teams and match that refer to them, then the standard
		// deletion follows.
		clubDao.delete(match.getHomeTeam().getClub());
		clubDao.delete(match.getAwayTeam().getClub());

		return this.deleteStandardMatch(match);
	}

	/**
	 * Return all events for a match.
	 *
	 * @param matchId Id of the match for which events are being retrieved.
	 * @return Collection containing all types of events for a given match.
	 */
	@NotNull
	public static List<CEEvent> queryForAllMatchEvents(long matchId)
	{
		List<CEEvent> matchEvents = new ArrayList<CEEvent>();

		for (Class<? extends CEEvent> eventClass: DatabaseOrmManager.CRIC_ENGINE_EVENTS)
		{
			matchEvents.addAll(queryForMatchEvents(eventClass, matchId));
		}

		// Events come from one table per event class, so the merged list is sorted here to restore
		// a single order across all types.
		Collections.sort(matchEvents, new EngineEventComparator());

		return matchEvents;
	}


	/**
	 * Query for events of a given type for the given match.
	 *
	 * @param eventClass Class for which event records should be retrieved.
	 * @param matchId    ID of the match for which the events should be retrieved.
	 * @return Collection of of events of a given class for the given match.
	 */
	public static List<? extends CEEvent> queryForMatchEvents(
			@NotNull Class<? extends CEEvent> eventClass,
			long matchId)
	{
		RuntimeExceptionDao<? extends CEEvent, Long> eventDao = DatabaseOrmManager.getInstance()
																				  .getRuntimeExceptionDao((Class) eventClass);

		// Events link to their match through the "fk" column; a match with no events gives an
		// empty list.
		List<? extends CEEvent> matchList = eventDao.queryForEq("fk", matchId);
		LogManager.d(
				"CricEngine",
				"#GetEvents# | MatchId: " + matchId + ", " + eventClass.getName() + ", Count: " + matchList.size()
		);
		return matchList;
	}

}
