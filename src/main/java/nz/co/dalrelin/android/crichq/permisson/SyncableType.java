/*
 * The entity kinds that can carry permission masks, each tied to its entity class.
 * PermissionManager uses these constants as the outer cache key, and PermissionMask stores them by
 * name.
 */
package nz.co.dalrelin.android.crichq.permisson;

import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.team.Team;

public enum SyncableType
{
  CLUB(Club.class),
  GROUND(Ground.class),
  MATCH(Match.class),
  MATCH_TYPE(MatchType.class),
  OFFICIAL(Official.class),
  PLAYER(Player.class),
  TEAM(Team.class);

  /**
   * The entity class that belongs to this kind, available through getEntityClass.
   */
  private final Class<? extends SyncableEntity> entityClass;

  SyncableType(Class<? extends SyncableEntity> assocClass)
  {
    entityClass = assocClass;
  }

  public final Class<? extends SyncableEntity> getEntityClass()
  {
    return entityClass;
  }
}
