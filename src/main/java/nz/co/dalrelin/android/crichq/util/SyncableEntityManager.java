/*
 * Keeps one in-memory registry per syncable entity type, filled from the local database at
 * start-up, and drives a step-by-step sync with the backend through NetworkManager's request
 * queues. Entry points such as syncWithFetch, saveEntity, updateEntity and reachabilityChanged can
 * end in scheduleNextTask. scheduleNextTask runs sync only when no list request or entity request
 * from an earlier step is still in flight. sync then starts at most one step, in fixed priority:
 * config check, list fetch, download batch, upload batch. Each step's callbacks empty the batch
 * lists and call scheduleNextTask again, so the steps chain until nothing is left. Separate public
 * methods upload or download a single entity on demand, outside the batch lists.
 */
package nz.co.dalrelin.android.crichq.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.database.DbEntityDao;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.networking.AcknowledgeErrorListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.networking.SyncMixedEntities;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonArrayRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonArrayRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityErrorListener;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityResponseListener;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.ListEntityResponseListener;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.UploadEntityResponseListener;
import nz.co.dalrelin.android.crichq.permisson.PermissionLevel;
import nz.co.dalrelin.android.crichq.permisson.PermissionManager;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton with a private constructor. The queues and batch lists are plain
 * collections used from the main thread: the timer posts through a main-looper handler, and
 * getInstance checks the calling thread.
 */
public class SyncableEntityManager {

    // Json keys
    private static final String JKEY_LOCATION_VERSION = "location_version";

    // Url paths
    private static final String LOCATIONS_URL_PATH = "/api/metadata/locations.json";

    /**
     * Config endpoint read by checkServerConfig; its location_version decides whether the
     * locations list is fetched again.
     */
    private static final String URL_PATH_APP_CONFIGS = "/api/app_configs.json";
    /**
     * Keys of the predefined match types returned by getPredefinedMatchTypes, looked up in the
     * MatchType map.
     */
    private static final SyncableEntityKey FIFTY_OVER_KEY = new SyncableEntityKey(1, "", MatchType.class);
    private static final SyncableEntityKey TWENTY_TWENTY_KEY = new SyncableEntityKey(4, "", MatchType.class);
    private static final SyncableEntityKey TWO_INNINGS_KEY = new SyncableEntityKey(3, "", MatchType.class);
    /**
     * The order here sets the iteration order of syncableEntities, which is a LinkedHashMap. A
     * class missing from this list has no map, so getEntity and addEntity throw
     * NullPointerException for it.
     */
    private static final List<Class<? extends SyncableEntity>> CLASSES_TO_SYNC = Collections.unmodifiableList(Arrays.asList(
            Club.class,
            Team.class,
            Player.class,
            MatchType.class,
            Official.class,
            Ground.class,
            Match.class));
    /**
     * Types that fetch requests as whole lists, one request per class per fetch. Only the Club and
     * Team list responses also force a download of every listed entity.
     */
    private static final List<Class<? extends SyncableEntity>> CLASSES_TO_FETCH = Collections.unmodifiableList(Arrays.asList(
            Club.class,
            Team.class,
            Official.class,
            Ground.class,
            MatchType.class));
    /**
     * Created during class initialisation, so the constructor (database load, timer start) runs on
     * the first use of the class, before getInstance's thread check runs.
     */
    private static final SyncableEntityManager INSTANCE = new SyncableEntityManager();
    // Instance vars
    private final SyncableEntityMap entitiesToDownload = new SyncableEntityMap();
    /**
     * Pending uploads. Being an ArrayList, it can hold the same entity more than once; push
     * filters it again by needsUpload and then empties it.
     */
    private final List<SyncableEntity> entitiesToUpload = new ArrayList<>();
    /**
     * Entities that pull downloads whatever their needsDownload says; filled only from Club and
     * Team list responses.
     */
    private final SyncableEntityMap entitiesToForceDownload = new SyncableEntityMap();
    /**
     * The outer map is unmodifiable, so the set of classes is fixed after construction; the inner
     * maps still change through add.
     */
    private final Map<Class<? extends SyncableEntity>, SyncableEntityMap> syncableEntities;
    /**
     * Entities whose pull or push request is in flight; while this is non-empty, scheduleNextTask
     * does nothing.
     */
    private final List<SyncableEntity> currentSyncableEntityBatchList = new ArrayList<>();
    /**
     * Classes whose fetch list request is in flight; it closes the same gate as the entity batch
     * list.
     */
    private final List<Class> currentListEntityRequestBatchList = new ArrayList<>();
    /**
     * Lets the timer thread hand work to the main thread, where the rest of this state is used.
     */
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once the config response has been parsed. Nothing here resets it, so the config is
     * checked once for the life of the singleton.
     */
    private boolean configChecked;
    /**
     * Raised by syncWithFetch and lowered by sync just before fetch starts, so one request leads
     * to one fetch.
     */
    private boolean needsFetching;

    /**
     * The empty per-class maps must exist before loadEntitiesFromDatabase fills them. Nothing is
     * scheduled here, so uploads queued while loading wait for the first scheduleNextTask caller.
     */
    private SyncableEntityManager() {
        syncableEntities = Collections.unmodifiableMap(generateSyncEntitiesMap());
        // Daemon timer, so its thread does not keep the process alive. The first run comes after
        // one HOUR_MILLIS_DELAY and then repeats at that period.
        Timer syncTimer = new Timer(true);
        syncTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer thread; posting to the main looper keeps
                // syncWithFetch and the shared lists on the main thread.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        syncWithFetch();
                    }
                });
            }
        }, Constants.HOUR_MILLIS_DELAY, Constants.HOUR_MILLIS_DELAY);
        loadEntitiesFromDatabase();
    }

    @NotNull
    public static SyncableEntityManager getInstance() {
        ThreadHelper.crashIfNotMainThread();
        return INSTANCE;
    }

    /**
     * Gives each class in CLASSES_TO_SYNC its own empty SyncableEntityMap, in list order.
     */
    @NotNull
    private Map<Class<? extends SyncableEntity>, SyncableEntityMap> generateSyncEntitiesMap() {
        Map<Class<? extends SyncableEntity>, SyncableEntityMap> tempSyncableEntities = new LinkedHashMap<>();
        for (Class<? extends SyncableEntity> classToSync : CLASSES_TO_SYNC) {
            SyncableEntityMap entitiesWithKeys = new SyncableEntityMap();
            tempSyncableEntities.put(classToSync, entitiesWithKeys);
        }
        return tempSyncableEntities;
    }

    /**
     * Reads every row of the seven tables, registers each entity in its class map, and queues for
     * upload those reporting needsUpload.
     */
    private void loadEntitiesFromDatabase() {
        DatabaseOrmManager database = DatabaseOrmManager.getInstance();
        List<Club> clubs = database.getClubDao().queryForAll();
        List<Team> teams = database.getTeamDao().queryForAll();
        List<Player> players = database.getPlayerDao().queryForAll();
        List<MatchType> matchTypes = database.getMatchTypeDao().queryForAll();
        List<Official> officials = database.getOfficialDao().queryForAll();
        List<Ground> grounds = database.getGroundDao().queryForAll();
        List<Match> matches = database.getMatchDao().queryForAll();

        addEntityFromList(clubs, Club.class);
        addEntityFromList(teams, Team.class);
        addEntityFromList(players, Player.class);
        addEntityFromList(matchTypes, MatchType.class);
        addEntityFromList(officials, Official.class);
        addEntityFromList(grounds, Ground.class);
        addEntityFromList(matches, Match.class);

        // Matches are registered above but left out of this upload scan, so only the other six
        // types are queued here.
        List<SyncableEntity> toUpload = new ArrayList<>();
        toUpload.addAll(clubs);
        toUpload.addAll(teams);
        toUpload.addAll(players);
        toUpload.addAll(matchTypes);
        toUpload.addAll(officials);
        toUpload.addAll(grounds);
        for (SyncableEntity entity : toUpload) {
            if (entity.needsUpload()) {
                entitiesToUpload.add(entity);
            }
        }
    }

    /**
     * Uses the entityClass passed in, not each entity's runtime class, to pick the map;
     * entityClass must be in CLASSES_TO_SYNC.
     */
    private void addEntityFromList(@NotNull List<? extends SyncableEntity> entities,
                                   Class<? extends SyncableEntity> entityClass) {
        SyncableEntityMap syncableEntitiesMap = syncableEntities.get(entityClass);
        for (SyncableEntity entity : entities) {
            syncableEntitiesMap.add(entity);
        }
    }

    /**
     * Only entities stored in the database have their permissions reset; entities held only in
     * memory are left unchanged.
     */
    public void resetAllEntityPermissions() {
        for (SyncableEntityMap map : syncableEntities.values()) {
            for (SyncableEntity entity : map.values()) {
                if (entity.isInDatabase()) {
                    entity.resetEntityPermissions();
                }
            }
        }
    }

    /**
     * The lookup uses the exact runtime class, so an entity of a subclass or an unlisted class
     * finds no map and this throws NullPointerException.
     */
    public void addEntity(@NotNull SyncableEntity entity) {
        syncableEntities.get(entity.getClass()).add(entity);
    }

    /**
     * Returns null when no entity with that key is registered; the key's class must be one of
     * CLASSES_TO_SYNC.
     */
    @Nullable
    public SyncableEntity getEntity(@NotNull SyncableEntityKey key) {
        return syncableEntities.get(key.getEntityClass()).get(key);
    }

    /**
     * The key is built from the backend id and the class alone.
     */
    public SyncableEntity getEntity(long backendId, Class<? extends SyncableEntity> entityClass) {
        return getEntity(new SyncableEntityKey(backendId, entityClass));
    }

    /**
     * When nothing is registered, falls back to a new shell instance carrying the id, with
     * backupName as its title. This placeholder is not added to the registry, so two calls for the
     * same missing id return two separate objects.
     */
    public <T extends SyncableEntity> T getEntity(long backendId, Class<T> entityClass, String backupName) {
        SyncableEntity entity = getEntity(backendId, entityClass);
        if (entity == null) {
            entity = createShellEntity(entityClass);
            entity.setBackendId(backendId);
            entity.setTitle(backupName);
        }
        return entityClass.cast(entity);
    }

    /**
     * Keeps entities that are CricHQ, not deleted and admin, sorted by their natural ordering.
     * Each call returns a new mutable list, which checkForDeletedOwnerEntities relies on when it
     * removes items from it.
     */
    @NotNull
    public <T extends SyncableEntity> List<T> getAllForManageSortedList(@NotNull Class<T> entityClass) {
        List<T> entityList = new ArrayList<>();
        for (SyncableEntity entity : syncableEntities.get(entityClass).values()) {
            if (entity.isCricHQ() && !entity.isDeleted() && entity.isAdmin()) {
                entityList.add(entityClass.cast(entity));
            }
        }
        Collections.sort(entityList);
        return entityList;
    }

    /**
     * Fixed order: fifty-over, twenty-twenty, two-innings. An element is null when that match type
     * is not in the registry, because getEntity returns null then.
     */
    @NotNull
    public List<MatchType> getPredefinedMatchTypes() {
        List<MatchType> predefinedMatchTypes = new ArrayList<>();
        predefinedMatchTypes.add((MatchType) getEntity(FIFTY_OVER_KEY));
        predefinedMatchTypes.add((MatchType) getEntity(TWENTY_TWENTY_KEY));
        predefinedMatchTypes.add((MatchType) getEntity(TWO_INNINGS_KEY));
        return predefinedMatchTypes;
    }

    /**
     * Calls the class's no-argument constructor by reflection. Every reflective failure is logged
     * and rethrown unchecked through UncheckedThrow, so the method never returns null.
     */
    @NotNull
    private SyncableEntity createShellEntity(@NotNull Class<? extends SyncableEntity> syncableEntityClass) {
        try {
            // Entity constructors may not be public
            Constructor<? extends SyncableEntity> constructor = syncableEntityClass.getDeclaredConstructor();
            // Lets constructors that are not public be called.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(this, exception);
        } catch (InvocationTargetException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(this, exception);
        } catch (InstantiationException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(this, exception);
        } catch (IllegalAccessException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(this, exception);
        }
    }

    /**
     * Shell entity from API JSON: an entity registered under the same key is updated in place;
     * otherwise a new one is created, marked as a shell and registered.
     */
    @Nullable
    public SyncableEntity createShellApiEntity(@NotNull Class<? extends SyncableEntity> syncableEntityClass, @NotNull JSONObject jsonObject) {
        return createEntity(syncableEntityClass, jsonObject, true, true);
    }

    /**
     * Like createShellApiEntity, but the JSON is read with fromCloudJson unless the match-centre
     * Club rule in updateEntity applies.
     */
    @Nullable
    public SyncableEntity createShellCloudEntity(@NotNull Class<? extends SyncableEntity> syncableEntityClass, @NotNull JSONObject jsonObject) {
        return createEntity(syncableEntityClass, jsonObject, false, true);
    }

    /**
     * Full entity from API JSON: lock_version is copied and the shell flag is cleared.
     */
    @Nullable
    public <T extends SyncableEntity> T createFullApiEntity(@NotNull Class<T> syncableEntityClass, @NotNull JSONObject jsonObject) {
        return syncableEntityClass.cast(createEntity(syncableEntityClass, jsonObject, true, false));
    }

    /**
     * The key comes from the class and the JSON, so the same server object resolves to one
     * registered instance. A new entity is marked as a shell before updateEntity runs.
     * updateEntity only clears the flag on full updates and never sets it, so an existing full
     * entity updated by a shell call stays full.
     */
    @Nullable
    private SyncableEntity createEntity(@NotNull Class<? extends SyncableEntity> syncableEntityClass, @NotNull JSONObject jObj, boolean fromApi, boolean shell) {
        SyncableEntityKey key = new SyncableEntityKey(syncableEntityClass, jObj);
        SyncableEntity entity = syncableEntities.get(syncableEntityClass).get(key);
        if (entity != null) {
            updateEntity(entity, jObj, shell, fromApi);
        } else {
            // New entities are registered only after updateEntity has filled them, so the registry
            // never holds an unparsed instance.
            entity = createShellEntity(syncableEntityClass);
            if (shell) {
                entity.setShell(true);
            }
            updateEntity(entity, jObj, shell, fromApi);
            addEntity(entity);
        }
        return entity;
    }

    /**
     * Full update treating the JSON as API format.
     */
    public void updateFullApiEntity(@NotNull SyncableEntity entity, @NotNull JSONObject jsonObject) {
        updateEntity(entity, jsonObject, false, true);
    }

    /**
     * Full update treating the JSON as cloud format.
     */
    public void updateFullCloudEntity(@NotNull SyncableEntity entity, @NotNull JSONObject jsonObject) {
        updateEntity(entity, jsonObject, false, false);
    }

    /**
     * Parses the JSON when the entity accepts it, applies version and shell changes for full
     * updates, and queues automatic downloads. JSONException from the version read is logged and
     * rethrown unchecked.
     */
    private void updateEntity(@NotNull SyncableEntity entity, @NotNull JSONObject jObj, boolean shell, boolean fromApi) {
        try {
            if (entity.shouldUpdateWithJson(jObj)) {
                // API JSON always goes through fromJson. Cloud JSON goes through fromCloudJson,
                // except for a Club flagged as match-centre. For example, a Club updated with
                // fromApi false but with the flag set by the public downloadEntity is read with
                // fromJson.
                if (fromApi || (entity.isMatchCentre() && entity.getClass() == Club.class)) {
                    entity.fromJson(jObj);
                } else {
                    entity.fromCloudJson(jObj);
                }
                entity.serverTouch();
            }
            // Cleared on every call, even when shouldUpdateWithJson was false, so the flag affects
            // only one update.
            entity.setIsMatchCentre(false);
            // Only full updates take lock_version and clear the shell flag; shell updates leave
            // both untouched.
            if (!shell) {
                // isNull is true both for a missing key and for JSON null, so the stored version
                // is kept in either case.
                if (!jObj.isNull("lock_version")) {
                    entity.setVersion(jObj.getLong("lock_version"));
                }
                entity.setShell(false);
            }
            // Queues the entity and any related entities needing download, then tries to start
            // sync. If a batch is running, they wait for the next pull.
            if (entity.shouldAutoDownload()) {
                if (entity.needsDownload()) {
                    entitiesToDownload.add(entity);
                }
                // Related entities are queued only when this entity allows auto-download; each
                // one's own needsDownload decides.
                for (SyncableEntity relatedEntity : entity.getRelatedEntities()) {
                    if (relatedEntity.needsDownload()) {
                        entitiesToDownload.add(relatedEntity);
                    }
                }
                scheduleNextTask();
            }
        } catch (JSONException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(this, exception);
        }
    }

    /**
     * Soft delete: the entity stays in the registry, is marked DELETED and is written on a
     * background thread. It is not queued for upload here.
     */
    public void deleteEntity(@NotNull SyncableEntity entity) {
        entity.setShell(false);
        entity.setSyncType(SyncableEntity.SyncType.DELETED);
        DatabaseOrmManager.getInstance().createOrUpdateEntityThreaded(entity);
    }

    /**
     * Synchronous save on the calling thread, in this order: register, write, grant admin API
     * permissions, reload from the database, then queue for upload if needsUpload.
     */
    public <T extends SyncableEntity> void saveEntity(@NotNull T entity) {
        addEntity(entity);
        // The DAO is chosen by the entity's runtime class, with SOFT cache type.
        DbEntityDao dao = DatabaseOrmManager.getInstance().getCustomDao(entity.getClass(), DatabaseOrmManager.CacheType.SOFT);
        dao.createOrUpdate(entity);
        if (entity.getPermissionLevel() == PermissionLevel.ADMIN) {
            PermissionManager.getInstance().grantsApiPermissionsToCurrentUser(entity);
        }
        // Reloads the stored row into this object after both the write and the permission grant
        // have happened.
        dao.refresh(entity);
        entityNeedsUpload(entity);
    }

    /**
     * Background variant of saveEntity. Persisting and refreshing happen on another thread, but
     * registration and the upload check run at once, so needsUpload is read before the write
     * completes.
     */
    public <T extends SyncableEntity> void saveEntityThreaded(@NotNull T entity) {
        addEntity(entity);
        DatabaseOrmManager.getInstance().createOrUpdateAndRefreshEntityThreaded(entity);
        entityNeedsUpload(entity);
    }

    /**
     * Starts the scheduler only when something was actually queued.
     */
    private <T extends SyncableEntity> void entityNeedsUpload(T entity) {
        if (entity.needsUpload()) {
            entitiesToUpload.add(entity);
            scheduleNextTask();
        }
    }

    /**
     * Builds a list request for /api/<path>.json, with the path from UrlHelper.SyncableEntityUrl.
     * The class is added to currentListEntityRequestBatchList when the request is built, so the
     * caller must send it for the gate to reopen.
     */
    @NotNull
    private CricHqSessionJsonArrayRequest generateListEntityMessage(@NotNull final Class<? extends SyncableEntity> entityClass) {
        String syncableEntityUrl = UrlHelper.SyncableEntityUrl.getApiUrl(entityClass);
        String url = UrlHelper.createUrl(String.format(Locale.US, "/api/%s.json", syncableEntityUrl));
        CricHqSessionJsonArrayRequest request = new CricHqSessionJsonArrayRequest(url, new ListEntityResponseListener(entityClass) {
            @Override
            public void onResponse(@NotNull JSONArray response) {
                super.onResponse(response);
                // For clubs and teams, every entity in the parsed result goes into both queues, so
                // pull downloads them all even when needsDownload is false.
                if (entityClass.equals(Club.class) || entityClass.equals(Team.class)) {
                    SyncableEntityMap resultMap = getResultMap();
                    Collection<SyncableEntity> entities = resultMap.values();
                    entitiesToDownload.addAll(entities);
                    entitiesToForceDownload.addAll(entities);
                }
                // The removal comes before scheduling, so the last of the list responses empties
                // the list and lets sync move on.
                currentListEntityRequestBatchList.remove(entityClass);
                scheduleNextTask();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the class is only removed from the list; syncing resumes with the next
                // scheduleNextTask caller.
                currentListEntityRequestBatchList.remove(entityClass);
            }
        });
        currentListEntityRequestBatchList.add(entityClass);
        return request;
    }

    /**
     * Marks a fetch as due. It runs at once if idle, otherwise after the current batch completes.
     */
    public void syncWithFetch() {
        needsFetching = true;
        scheduleNextTask();
    }

    /**
     * The only gate in front of sync; it stops a second step from starting while requests are in
     * flight.
     */
    private void scheduleNextTask() {
        if (isEmptyBatchList()) {
            sync();
        }
    }

    /**
     * The checks run in order and the first that applies decides the step. Example: user present,
     * online, config checked, needsFetching false, two entities queued for download and one for
     * upload: only pull starts, and push follows after every download has answered.
     */
    private void sync() {
        LogManager.v(this, "[SYNC] Start scheduling tasks");
        // With no user, or offline, it returns without touching any queue, so pending work waits
        // for the next trigger such as the timer, reachabilityChanged or a save.
        if (User.getCurrentUser() == null) {
            LogManager.w(this, "[SYNC] User not found");
        } else if (!NetworkManager.isOnline()) {
            LogManager.w(this, "[SYNC] No internet connection");
        } else if (!configChecked) {
            LogManager.v(this, "[SYNC] Check config");
            checkServerConfig();
        } else if (needsFetching) {
            LogManager.v(this, "[SYNC] Start fetching");
            // Cleared before fetching, so list responses that call scheduleNextTask do not start
            // another fetch.
            needsFetching = false;
            fetch();
        } else if (!entitiesToDownload.isEmpty()) {
            LogManager.v(this, "[SYNC] Start pulling");
            pull();
        } else if (!entitiesToUpload.isEmpty()) {
            LogManager.v(this, "[SYNC] Start pushing");
            push();
        } else {
            LogManager.v(this, "[SYNC] Finished syncing");
        }
    }

    /**
     * Sends one list request per class in CLASSES_TO_FETCH. All are entered in the batch list as
     * they are built, so sync is held until every one has answered.
     */
    private void fetch() {
        for (Class<? extends SyncableEntity> classToFetch : CLASSES_TO_FETCH) {
            CricHqSessionJsonArrayRequest request = generateListEntityMessage(classToFetch);
            NetworkManager.getInstance().addBackgroundRequest(request);
        }
    }

    private boolean isEmptyBatchList() {
        return currentSyncableEntityBatchList.isEmpty() && currentListEntityRequestBatchList.isEmpty();
    }

    // Download all force-download entities plus those that need downloading
    private void pull() {
        // Force-download entries go in unconditionally; normal entries go in only if they still
        // need downloading, since their state may have changed after they were queued.
        currentSyncableEntityBatchList.addAll(entitiesToForceDownload.values());
        for (SyncableEntity entity : entitiesToDownload.values()) {
            if (entity.needsDownload()) {
                currentSyncableEntityBatchList.add(entity);
            }
        }
        // Both queues are emptied before the requests go out, so entities queued by responses
        // during this batch land in fresh queues for the next pull.
        entitiesToDownload.clear();
        entitiesToForceDownload.clear();
        // With nothing to download, the scheduler runs again; it now skips pull because the queue
        // is empty, and goes on to push or finishes.
        if (isEmptyBatchList()) {
            scheduleNextTask();
        } else {
            // Iterate over a copy of the batch list
            for (final SyncableEntity entity : new ArrayList<>(currentSyncableEntityBatchList)) {
                String url = entity.getDownloadUrl();
                // Each entity gets its own request; success and failure both remove it and
                // reschedule, so one failed download does not hold up the rest.
                CricHqSessionJsonObjectRequest downloadEntityRequest = new CricHqSessionJsonObjectRequest(url, null, new DownloadEntityResponseListener(entity) {
                    @Override
                    public void onResponse(JSONObject response) {
                        super.onResponse(response);
                        // The downloaded state is persisted on a background thread before the
                        // entity leaves the batch.
                        saveEntityThreaded(entity);
                        currentSyncableEntityBatchList.remove(entity);
                        scheduleNextTask();
                    }
                }, new DownloadEntityErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        currentSyncableEntityBatchList.remove(entity);
                        scheduleNextTask();
                    }
                });
                NetworkManager.getInstance().addBackgroundRequest(downloadEntityRequest);
            }
        }
    }

    // Upload all entities that need uploading
    private void push() {
        // Filters again by needsUpload; entities that no longer need it are dropped.
        for (SyncableEntity entity : entitiesToUpload) {
            if (entity.needsUpload()) {
                currentSyncableEntityBatchList.add(entity);
            }
        }
        // Cleared before sending, and this method does not put back entities from a failed batch.
        entitiesToUpload.clear();
        if (isEmptyBatchList()) {
            scheduleNextTask();
        } else {
            // The whole batch goes in one SyncMixedEntities run; the batch list is cleared on
            // success and on failure alike, and then the scheduler continues.
            SyncMixedEntities syncMixedEntities = new SyncMixedEntities(currentSyncableEntityBatchList, new SyncListener() {
                @Override
                public void success() {
                    currentSyncableEntityBatchList.clear();
                    scheduleNextTask();
                }

                @Override
                public void failure(VolleyError error) {
                    currentSyncableEntityBatchList.clear();
                    scheduleNextTask();
                }
            }, false, false);
            syncMixedEntities.execute();
        }
    }

    /**
     * Requests the locations list without a session. On success it stores the locations through
     * LocationManager, saves locationVersion only afterwards, and resumes the scheduler. With no
     * error listener, a failed request neither saves the version nor reschedules.
     */
    private void updateServerLocations(final int locationVersion) {
        String url = UrlHelper.createUrl(LOCATIONS_URL_PATH);
        CricHqJsonArrayRequest locationsRequest = new CricHqJsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(@NotNull JSONArray response) {
                LocationManager.INSTANCE.updateLocations(response);
                AppManager.getInstance().saveLocationVersion(locationVersion);
                scheduleNextTask();
            }
        }, null);
        NetworkManager.getInstance().addBackgroundRequest(locationsRequest);
    }

    /**
     * Takes the manageable entities of the class and removes the newly received ones, using
     * equals. Each remaining entity that is on the server and admin is soft-deleted. Example:
     * existing A, B, C and new A, C leave B, which is marked DELETED if isOnServer and isAdmin
     * both hold.
     */
    public void checkForDeletedOwnerEntities(@NotNull Collection<SyncableEntity> newEntities, @NotNull Class<? extends SyncableEntity> entityClass) {
        List<? extends SyncableEntity> existingEntities = getAllForManageSortedList(entityClass);
        // remove all new entities
        existingEntities.removeAll(newEntities);
        // all entities left should be deleted
        for (SyncableEntity entity : existingEntities) {
            if (entity.isOnServer() && entity.isAdmin()) {
                LogManager.i(this, String.format(Locale.US, "[SYNC] Marking deleted entity %s", entity));
                deleteEntity(entity);
            }
        }
    }

    /**
     * Re-runs the scheduler when connectivity changes; it has no effect while a batch is in
     * flight.
     */
    public void reachabilityChanged() {
        scheduleNextTask();
    }

    /**
     * Fetches the app config without a session. The error listener is null, so a failed request
     * leaves configChecked false and schedules nothing.
     */
    private void checkServerConfig() {
        String url = UrlHelper.createUrl(URL_PATH_APP_CONFIGS);
        NetworkManager.getInstance().addBackgroundRequest(new CricHqJsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(@NotNull JSONObject response) {
                ThreadHelper.crashInDebugIfNotMainThread();
                try {
                    // getInt throws JSONException when the key is missing or not numeric; that is
                    // rethrown unchecked and configChecked stays false.
                    int locationVersion = response.getInt(JKEY_LOCATION_VERSION);
                    // When the version changes, scheduling is left to the locations response; the
                    // new version is saved once the locations have been stored.
                    if (locationVersion != AppManager.getInstance().getLocationVersion()) {
                        updateServerLocations(locationVersion);
                    } else {
                        scheduleNextTask();
                    }
                    configChecked = true;
                } catch (JSONException exception) {
                    throw UncheckedThrow.throwUncheckedWithLog(this, exception);
                }
            }
        }, null));
    }

    // Downloads the entity if it is on the server, otherwise uploads it
    public void downloadOrUploadEntity(@NotNull final FragmentActivity activity, @NotNull final SyncableEntity entity, @NotNull final SyncListener syncListener) {
        if (entity.isOnServer()) {
            downloadEntity(activity, entity, syncListener);
        } else {
            uploadEntity(activity, entity, syncListener);
        }
    }

    /**
     * POSTs the entity's current toJson as a foreground request. The login listener given to
     * AcknowledgeErrorListener reruns this whole method, so the JSON is rebuilt for the retry. On
     * success the entity is saved on a background thread and the listener is told.
     */
    private void uploadEntity(@NotNull final FragmentActivity activity, @NotNull final SyncableEntity entity, @NotNull final SyncListener syncListener) {
        JSONObject entityJson;
        try {
            entityJson = entity.toJson();
        } catch (JSONException exception) {
            throw UncheckedThrow.throwUncheckedWithLog(this, exception);
        }
        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                uploadEntity(activity, entity, syncListener);
            }
        };
        CricHqSessionJsonObjectRequest request = new CricHqSessionJsonObjectRequest(
                Request.Method.POST,
                entity.getUploadUrl(),
                entityJson,
                new UploadEntityResponseListener(entity) {
                    @Override
                    public void onResponse(JSONObject response) {
                        super.onResponse(response);
                        SyncableEntityManager.getInstance().saveEntityThreaded(entity);
                        syncListener.success();
                    }
                },
                new AcknowledgeErrorListener(activity, loginListener) {
                    @Override
                    public void onErrorResponse(@NotNull VolleyError error) {
                        super.onErrorResponse(error);
                        syncListener.failure(error);
                    }
                });
        NetworkManager.getInstance().addForegroundRequest(request);
    }

    /**
     * Public upload without an activity. Related entities are synced first, and only on their
     * success is this entity sent, with PUT when it is already on the server and POST otherwise.
     * It has no login retry, and errors go straight to the listener.
     */
    public void uploadEntity(@NotNull final SyncableEntity entity, @NotNull final SyncListener syncListener) {
        syncRelatedEntities(entity, new SyncListener() {
            @Override
            public void success() {
                String url = entity.getUploadUrl();
                int methodType;
                if (entity.isOnServer()) {
                    methodType = Request.Method.PUT;
                } else {
                    methodType = Request.Method.POST;
                }
                JSONObject entityJson;
                try {
                    // The body is built inside the callback, after the related entities have
                    // finished syncing.
                    entityJson = entity.toJson();
                } catch (JSONException exception) {
                    throw UncheckedThrow.throwUncheckedWithLog(this, exception);
                }
                NetworkManager.getInstance().addForegroundRequest(new CricHqSessionJsonObjectRequest(
                        methodType,
                        url,
                        entityJson,
                        new UploadEntityResponseListener(entity) {
                            @Override
                            public void onResponse(JSONObject response) {
                                super.onResponse(response);
                                SyncableEntityManager.getInstance().saveEntityThreaded(entity);
                                syncListener.success();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                syncListener.failure(error);
                            }
                        }
                ));
            }

            @Override
            public void failure(VolleyError error) {
                syncListener.failure(error);
            }
        });
    }

    /**
     * Foreground download with a login retry, as in the private uploadEntity: after login the
     * whole method runs again.
     */
    private void downloadEntity(@NotNull final FragmentActivity activity, @NotNull final SyncableEntity entity, @NotNull final SyncListener syncListener) {
        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                downloadEntity(activity, entity, syncListener);
            }
        };
        CricHqSessionJsonObjectRequest request = new CricHqSessionJsonObjectRequest(entity.getDownloadUrl(), null, new DownloadEntityResponseListener(entity) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                SyncableEntityManager.getInstance().saveEntityThreaded(entity);
                syncListener.success();
            }
        }, new AcknowledgeErrorListener(activity, loginListener) {
            @Override
            public void onErrorResponse(@NotNull VolleyError error) {
                super.onErrorResponse(error);
                syncListener.failure(error);
            }
        });
        NetworkManager.getInstance().addForegroundRequest(request);
    }

    /**
     * Download without an activity, with no login retry; errors go straight to the listener.
     */
    public void downloadEntity(@NotNull final SyncableEntity entity, @NotNull final SyncListener syncListener) {
        CricHqSessionJsonObjectRequest request = new CricHqSessionJsonObjectRequest(entity.getDownloadUrl(), null, new DownloadEntityResponseListener(entity) {
            @Override
            public void onResponse(JSONObject response) {
                // Set before the superclass handler runs. updateEntity reads this flag to parse a
                // Club with fromJson and then clears it.
                entity.setIsMatchCentre(true);
                super.onResponse(response);
                SyncableEntityManager.getInstance().saveEntityThreaded(entity);
                syncListener.success();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(@NotNull VolleyError error) {
                syncListener.failure(error);
            }
        });
        NetworkManager.getInstance().addForegroundRequest(request);
    }

    /**
     * Collects related entities that need a download or an upload and syncs them in one
     * SyncMixedEntities run. The run is executed even when the list is empty, and the listener's
     * result comes from it.
     */
    public void syncRelatedEntities(@NotNull final SyncableEntity entity, final SyncListener listener) {
        List<SyncableEntity> relatedEntitiesToSync = new ArrayList<>();
        for (SyncableEntity relatedEntity : entity.getRelatedEntities()) {
            if (!relatedEntity.needsDownload() && !relatedEntity.needsUpload()) continue;
            relatedEntitiesToSync.add(relatedEntity);
        }
        new SyncMixedEntities(relatedEntitiesToSync, listener, true, false).execute();
    }
}
