package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by stats that can show themselves as a row in the audit list.
 */
public interface AuditableEngineStats {

    // Builds the view showing these stats in the audit list, or null if there is none
    @Nullable
    View makeAuditView(int layoutResourceId, LayoutInflater layoutInflater, Activity parentActivity, View convertView, ViewGroup parent);
}
