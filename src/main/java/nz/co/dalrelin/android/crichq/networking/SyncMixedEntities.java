/*
 * Syncs a mixed list of entities by splitting it into groups and running one SyncSameEntities per
 * group: Club, then Team, then everything else. All groups report to one shared groupListener. It
 * counts finished groups in pendingSyncs and tells the caller's listener once, either success
 * after every group or failure at the first error.
 */
package nz.co.dalrelin.android.crichq.networking;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.team.Team;

public final class SyncMixedEntities {
    private final List<SyncableEntity> entityList;
    private final SyncListener listener;
    private final boolean runInForeground;
    private final boolean forced;
    private int pendingSyncs;
    private boolean syncFailed;

    /** Tells the caller once: success when every group has synced, failure at the first that fails. */
    private final SyncListener groupListener = new SyncListener() {
        @Override
        public void success() {
            // Decrements before testing. With three groups, pendingSyncs runs 3, 2, 1, 0, and only
            // the call that reaches 0 can report success. It stays silent if a failure was already
            // reported.
            if (--pendingSyncs == 0 && !syncFailed) {
                listener.success();
            }
        }

        @Override
        public void failure(final VolleyError error) {
            if (!syncFailed) {
                syncFailed = true;
                listener.failure(error);
            }
        }
    };

    public SyncMixedEntities(final List<SyncableEntity> entityList,
                             final SyncListener listener,
                             final boolean runInForeground,
                             final boolean forced) {
        // Copied because groups are removed from entityList as they are split off, which must not
        // change the caller's list.
        this.entityList = new ArrayList<>(entityList);
        this.listener = listener;
        this.runInForeground = runInForeground;
        this.forced = forced;
    }

    public void execute() {
        syncSame(Club.class);
        syncSame(Team.class);

        // Whatever is neither a Club nor a Team forms the last group. If that group is empty and
        // no group was started, the caller gets success right away.
        if (!entityList.isEmpty()) {
            pendingSyncs++;
            new SyncSameEntities(entityList, groupListener, runInForeground, forced).execute();
        } else if (pendingSyncs == 0) {
            listener.success();
        }
    }

    private void syncSame(final Class<? extends SyncableEntity> clazz) {
        final List<SyncableEntity> entities = new ArrayList<>();
        for (final SyncableEntity entity : entityList) {
            // Exact class match, so subclasses of Club or Team are not grouped here and end up in
            // the final group instead.
            if (entity.getClass().equals(clazz)) {
                entities.add(entity);
            }
        }

        if (!entities.isEmpty()) {
            entityList.removeAll(entities);
            // Counted before execute is called, because execute may report back before it returns.
            pendingSyncs++;
            new SyncSameEntities(entities, groupListener, runInForeground, forced).execute();
        }
    }
}
