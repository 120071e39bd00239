package nz.co.dalrelin.android.crichq.networking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.team.Team;

public final class SyncMixedEntities {
    private final List<SyncableEntity> entityList;
    private final SyncListener listener;
    private final boolean runInForeground;
    private final boolean forced;

    public SyncMixedEntities(final List<SyncableEntity> entityList,
                             final SyncListener listener,
                             final boolean runInForeground,
                             final boolean forced) {
        this.entityList = Collections.unmodifiableList(entityList);
        this.listener = listener;
        this.runInForeground = runInForeground;
        this.forced = forced;
    }

    public void execute() {
        syncSame(Club.class);
        syncSame(Team.class);

        if (entityList.isEmpty()) {
            listener.success();
        } else {
            new SyncSameEntities(entityList, listener, runInForeground, forced).execute();
        }
    }

    private void syncSame(final Class<? extends SyncableEntity> clazz) {
        final List<SyncableEntity> entities = new ArrayList<>();
        for (final SyncableEntity entity : entityList) {
            if (entity.getClass().equals(clazz)) {
                entities.add(entity);
            }
        }

        if (!entities.isEmpty()) {
            new SyncSameEntities(entities, listener, runInForeground, forced).execute();
        }
    }
}
