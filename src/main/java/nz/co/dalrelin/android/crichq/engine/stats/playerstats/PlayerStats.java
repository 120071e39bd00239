/*
 * A contract that lets player stats types supply list rows for an audit screen and the player they
 * describe. It extends Serializable, so implementations can be passed as serialized objects.
 */
package nz.co.dalrelin.android.crichq.engine.stats.playerstats;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;

import org.jetbrains.annotations.Nullable;

public interface PlayerStats extends Serializable {
    View makeBallView(View convertView,
                      LayoutInflater layoutInflater,
                      int inningsId,
                      Activity activity,
                      ViewGroup parent);

    /**
     * May return null; CEBowlerStats reuses convertView by reading the holder from its tag.
     */
    @Nullable
    View makeAuditView(@Nullable View convertView,
                       LayoutInflater layoutInflater,
                       Activity activity,
                       ViewGroup parent);

    /**
     * Returns the player whose figures these stats hold.
     */
    CEPlayer getPlayer();
}
