/*
 * Lets a game stat hand out the time event it is tied to, declared never null.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import nz.co.dalrelin.android.crichq.engine.events.CETimeEvent;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public interface DeletableGameStat {
    @NotNull
    CETimeEvent getDeletableGameStat();
}
