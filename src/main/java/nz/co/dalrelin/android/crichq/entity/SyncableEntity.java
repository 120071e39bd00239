/*
 * Base class for entities stored on the device that mirror records on the CricHQ server. Each
 * entity is identified by a server backendId or, before it is uploaded, by a temporaryId counted
 * in seconds. JSON from the API or cloud endpoints goes through fromJson or fromCloudJson into the
 * shared commonFromJson, and toJson supplies the lock version and temporary id. Sync decisions
 * compare the local version with the server lock version: shouldSyncDown, shouldUpdateWithJson and
 * needsDownload decide pulls, while shouldSyncUp and needsUpload decide pushes, which also need
 * DIRTY or modified state and a PermissionManager mask. equals and hashCode both delegate to
 * generateKey, built from backendId, temporaryId and the runtime class.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.Date;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.permisson.Permission;
import nz.co.dalrelin.android.crichq.permisson.PermissionEntity;
import nz.co.dalrelin.android.crichq.permisson.PermissionLevel;
import nz.co.dalrelin.android.crichq.permisson.PermissionManager;
import nz.co.dalrelin.android.crichq.permisson.PermissionMask;
import nz.co.dalrelin.android.crichq.permisson.SyncableType;
import nz.co.dalrelin.android.crichq.util.SyncableEntityMap;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SyncableEntity extends DbEntity implements PermissionEntity, Comparable<SyncableEntity>, SyncableEntitySeparatorAdapter.AdapterItem {
	/**
	 * Marks a version that was never assigned; isComplete treats it as incomplete and toJson sends
	 * it as 0.
	 */
	public static final long NOT_SET = -1;

	/**
	 * Filled by getUploadUrl and getDownloadUrl with the class's URL path and, in the id forms,
	 * backendId, using Locale.US so the digits stay ASCII; path "x" and id 42 give
	 * "/api/x/42.json".
	 */
	public static final String API_URL_PATH = "/api/%s.json";
	public static final String API_ID_URL_PATH = "/api/%s/%d.json";
	public static final String CLOUD_URL_PATH = "/cloud/%s/%d.json";

    /**
     * Column names shared with SyncableEntityDao's query builders.
     */
    public static final String DBCOL_BACKEND_ID = "backendId";
    public static final String DBCOL_TEMPORARY_ID = "temporaryId";
    public static final String DBCOL_OWNER_ID = "ownerId";
    public static final String DBCOL_VERIFICATION_LEVEL = "verificationLevel";
	public static final String DBCOL_SYNC_TYPE = "syncType";
	public static final String DBCOL_SOURCE_TYPE = "sourceType";
	public static final String DBCOL_VERSION = "lockVersion";

	public static final String JKEY_PERMISSION_OVERRIDE = "permission_override";
	public static final String JKEY_TITLE = "title";
	public static final String JKEY_SUBTITLE = "subtitle";
	public static final String JKEY_LOCK_VERSION = "lock_version";
	public static final String JKEY_BACKEND_ID = "id";
	public static final String JKEY_TEMPORARY_ID = "temporary_id";
	public static final String JKEY_SOURCE_TYPE = "sourcetype";

    private static final String JKEY_OWNER_ID = "owner_id";
    private static final String JKEY_VERIFICATION_LEVEL = "verification_level";
	private static final String JKEY_IMAGE_URL = "image_url";
	private static final String JKEY_AVATAR = "avatar";

	/**
	 * Requests API permissions again only when the current user's backend id equals ownerId;
	 * entities owned by anyone else are left as they are.
	 */
	public void resetEntityPermissions() {
		User user = User.getCurrentUser();
		if (user.getBackendId() == ownerId) {
			PermissionManager.getInstance().grantsApiPermissionsToCurrentUserThreaded(this);
		}
	}

	/**
	 * Persisted by name; DIRTY is required by shouldSyncUp, and DELETED makes isInDatabase false
	 * and hides the row from the DAO queries.
	 */
	public static enum SyncType {
		NOCHANGE,
		DIRTY,
		DELETED
	}

	/**
	 * Persisted by ordinal and read from JSON by ordinal, so reordering or inserting constants
	 * changes the meaning of stored rows and incoming data.
	 */
	public static enum SourceType {
		NO_SOURCE,
		CRICHQ,
		PLAY_CRICKET,
		INTERACT_SPORT,
	}

	@DatabaseField(columnName = DBCOL_BACKEND_ID)
	protected long backendId;

    @DatabaseField(columnName = DBCOL_VERSION)
    protected long version = NOT_SET;

	@DatabaseField
	protected String imageUrl;

	@DatabaseField
	@NotNull
	protected Date modifiedDate = new Date();

	@DatabaseField
	@NotNull
	protected Date serverModifiedDate = new Date();

	@DatabaseField(columnName = DBCOL_TEMPORARY_ID)
    protected String temporaryId;
	/**
	 * Not a database column, so it resets to NONE when a row is loaded, until JSON parsing or
	 * newLocalEntity sets it; the DAO re-grants permissions only when it is ADMIN.
	 */
	private PermissionLevel permissionLevel = PermissionLevel.NONE;
    @DatabaseField(columnName = DBCOL_OWNER_ID)
    protected long ownerId;
    @DatabaseField(columnName = DBCOL_SOURCE_TYPE, dataType = DataType.ENUM_INTEGER)
    protected SourceType sourceType = SourceType.CRICHQ;
    protected String title;
    protected String subtitle;
    protected boolean isMatchCentre;

    /**
     * Any value above 0 counts as verified.
     */
    @DatabaseField(columnName = DBCOL_VERIFICATION_LEVEL)
    protected int verificationLevel;
	@DatabaseField(columnName = DBCOL_SYNC_TYPE, dataType = DataType.ENUM_STRING)
	protected SyncType synctype = SyncType.NOCHANGE;

    // Local only fields
	protected long serverVersion;
	/**
	 * A shell entity is never complete, which makes needsDownload true once it has a backend id.
	 */
	protected boolean shell;

	protected SyncableEntity() {
	}

	/**
	 * Returns false only for a stored, complete entity whose version equals the JSON lock_version;
	 * a missing key reads as 0, so it then matches only version 0.
	 */
	public boolean shouldInitializeWithJSON(@NotNull JSONObject jObj) {
		boolean result = true;
		if (isInDatabase() && isComplete()) {
			long localLockVersion = version;
			int serverLockVersion = jObj.optInt(JKEY_LOCK_VERSION);

			if (localLockVersion == serverLockVersion) {
				result = false;
			}
		}
		return result;
	}

	@SuppressWarnings("unused")
	public void fromJson(@NotNull JSONObject jObj) throws JSONException {
        commonFromJson(jObj);
		// Runs after commonFromJson, so it replaces the ADMIN level that the owner check may have
		// set; a missing key gives ordinal 0 and any out-of-range ordinal gives NONE.
		int permissionOrdinal = jObj.optInt(JKEY_PERMISSION_OVERRIDE);
		PermissionLevel[] permissionLevels = PermissionLevel.values();
		if (permissionOrdinal >= 0 && permissionOrdinal < permissionLevels.length) {
			this.permissionLevel = permissionLevels[permissionOrdinal];
		} else {
			this.permissionLevel = PermissionLevel.NONE;
		}
	}

    public void fromCloudJson(@NotNull JSONObject jObj) throws JSONException {
        commonFromJson(jObj);
        this.verificationLevel = jObj.optInt(JKEY_VERIFICATION_LEVEL);
		// image_url wins over avatar; when both are null or absent, imageUrl keeps its previous
		// value.
		if (!jObj.isNull(JKEY_IMAGE_URL)) {
			this.imageUrl = jObj.getString(JKEY_IMAGE_URL);

		} else if (!jObj.isNull(JKEY_AVATAR)) {
			this.imageUrl = jObj.getString(JKEY_AVATAR);

		}
    }

	private void commonFromJson(@NotNull JSONObject jObj) throws JSONException {
		// A missing id gives 0, which isOnServer treats as not yet uploaded.
		this.backendId = jObj.optLong(JKEY_BACKEND_ID);
		// Ordinal mapping, for example 2 becomes PLAY_CRICKET, while 7 or -1 fall back to CRICHQ.
		int sourceTypeInt = jObj.optInt(JKEY_SOURCE_TYPE, SourceType.CRICHQ.ordinal());
		SourceType[] sourceTypes = SourceType.values();
		if (sourceTypeInt >= 0 && sourceTypeInt < sourceTypes.length) {
			this.sourceType = sourceTypes[sourceTypeInt];
		} else {
			this.sourceType = SourceType.CRICHQ;
		}

        // Goes into serverVersion rather than version, so needsDownload can see that the server is
        // ahead.
        if (!jObj.isNull(JKEY_LOCK_VERSION))
			this.serverVersion = jObj.getLong(JKEY_LOCK_VERSION);

        // Owning the entity raises the level to ADMIN; a different owner leaves the level
        // unchanged.
        if (!jObj.isNull(JKEY_OWNER_ID)) {
            ownerId = jObj.optLong(JKEY_OWNER_ID);
            if (User.getCurrentUser().getBackendId() == ownerId) {
                permissionLevel = PermissionLevel.ADMIN;
            }
        }
        // Title, subtitle and temporary id are overwritten only when present and non-null.
        if (!jObj.isNull(JKEY_TITLE))
			title = jObj.getString(JKEY_TITLE);
        if (!jObj.isNull(JKEY_SUBTITLE)) {
			subtitle = jObj.getString(JKEY_SUBTITLE);
		}
		if (!jObj.isNull(JKEY_TEMPORARY_ID)) {
			temporaryId = jObj.getString(JKEY_TEMPORARY_ID);
		}
	}

	@NotNull
	public JSONObject toJson() throws JSONException {
		JSONObject entJson = new JSONObject();
		entJson.put(JKEY_LOCK_VERSION, version == NOT_SET ? 0 : version);
		// Sends an explicit JSON null rather than omitting the key.
		entJson.put(JKEY_TEMPORARY_ID, temporaryId == null ? JSONObject.NULL : temporaryId);
		return entJson;
	}

	/**
	 * JSON null until the entity is on the server, so new entities are sent without an id.
	 */
	public Object getBackendIdJsonValue() {
		return isOnServer() ? backendId : JSONObject.NULL;
	}

	public SyncType getSyncType() {
		return synctype;
	}

	public void setSyncType(SyncType syncType) {
		this.synctype = syncType;
	}

	public boolean isDeleted() {
		return this.synctype == SyncType.DELETED;
	}

	public long getBackendId() {
		return backendId;
	}

	public void setBackendId(long backendId) {
		this.backendId = backendId;
	}

	/**
	 * Matches on a non-zero equal backendId, or else on an equal temporary id; a temporary-id
	 * match adopts the JSON id, even 0 when it is absent. Example: local id 0 and temp "1700",
	 * JSON id 55 and temp "1700" gives true and backendId 55.
	 */
	public boolean isSame(@NotNull JSONObject jObj) throws JSONException {
		boolean result = true;
		if (backendId == 0 || backendId != jObj.optLong(JKEY_BACKEND_ID)) {
			if (temporaryId == null || jObj.isNull(JKEY_TEMPORARY_ID) || !temporaryId.equals(jObj.getString(JKEY_TEMPORARY_ID))) {
				result = false;
			} else {
				backendId = jObj.optLong(JKEY_BACKEND_ID);
			}
		}
		return result;
	}

	/**
	 * Same rule as the JSON form, but only a non-zero incoming id is adopted, and an entity always
	 * matches itself.
	 */
	public boolean isSame(@NotNull SyncableEntity entity) {
		boolean result = true;
		if (this != entity) {
			long incomingId = entity.backendId;
			String incomingTemporaryId = entity.temporaryId;

			if (backendId == 0 || backendId != incomingId) {
				if (temporaryId == null || !temporaryId.equals(incomingTemporaryId)) {
					result = false;
				} else if (incomingId != 0) {
					backendId = incomingId;
				}
			}
		}

		return result;
	}

    /**
     * Only CRICHQ-sourced entities count as on the server, whatever their backendId.
     */
    public boolean isOnServer() {
        return isCricHQ() && backendId != 0;
    }

	public boolean isInDatabase() {
		return dbId > 0 && !isDeleted();
	}

	public boolean isComplete() {
		return version != NOT_SET && (backendId != 0 || !TextUtils.isEmpty(temporaryId)) && !shell;
	}

    /**
     * Returns false only for a stored, complete, uploaded entity whose local version is at least
     * the JSON lock_version. The owner test passes when the JSON has no owner_id or the local
     * ownerId is positive. A missing lock_version becomes an unchecked exception. Example: local 5
     * and server 5 gives false, server 6 gives true.
     */
    public boolean shouldUpdateWithJson(@NotNull JSONObject jObj) {
        boolean result = true;
        if (isInDatabase() && isComplete() && isOnServer() && (jObj.isNull(JKEY_OWNER_ID) || ownerId > 0)) {
            try {
                serverVersion = jObj.getLong(JKEY_LOCK_VERSION);
            } catch (JSONException e) {
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
            if (version >= serverVersion) {
                result = false;
            }
        }
        return result;
    }

	public boolean shouldAutoDownload() {
		return permissionLevel == PermissionLevel.MANAGER || permissionLevel == PermissionLevel.ADMIN;
	}

	/**
	 * getLong throws JSONException when lock_version is missing; an unversioned entity always
	 * syncs down.
	 */
	public boolean shouldSyncDown(@NotNull JSONObject jObj) throws JSONException {
		boolean shouldSyncDown = false;
		if (version == NOT_SET || jObj.getLong(JKEY_LOCK_VERSION) != version) {
            shouldSyncDown = true;
        }
		return shouldSyncDown;
	}

	/**
	 * Skips the download only when both versions are equal and set.
	 */
	public boolean shouldSyncDown(@NotNull SyncableEntity entity) {
		boolean shouldSyncDown = true;
		if (version != NOT_SET && version == entity.version) {
			shouldSyncDown = false;
		}
		return shouldSyncDown;
	}

	/**
	 * Uploads only when the versions agree and local changes are pending, so a server change
	 * always wins over a local one.
	 */
	public boolean shouldSyncUp(@NotNull JSONObject jObj) throws JSONException {
		return !shouldSyncDown(jObj) && this.synctype == SyncType.DIRTY;
	}

	public boolean shouldSyncUp(@NotNull SyncableEntity entity) {
		boolean shouldSyncUp = false;
		if (!shouldSyncDown(entity) && this.synctype == SyncType.DIRTY) {
			shouldSyncUp = true;
		}
		return shouldSyncUp;
	}

	/**
	 * True for an uploaded entity that is incomplete or behind, for example version 3 with
	 * serverVersion 4.
	 */
	public boolean needsDownload() {
		return isOnServer() && !isDeleted() && isCricHQ() && (!isComplete() || this.serverVersion > this.version);
    }

	/**
	 * isWritable looks up the permission mask, so this must be called on the main thread.
	 */
	public boolean needsUpload() {
		return isDirty() && isCricHQ() && isInDatabase() && !needsDownload() && isWritable();
    }

	public String getTemporaryId() {
		return temporaryId;
	}

	/**
	 * Order matters: the temporary id and owner are set before the entity is marked ADMIN, and
	 * version 0 makes isComplete true.
	 */
	public void newLocalEntity() {
		setTemporaryIdToCurrTime();
        setCurrentUserAsOwner();
        touch();
        setPermissionLevel(PermissionLevel.ADMIN);
		version = 0;
	}

	/**
	 * Shared by all subclasses and guarded by the class lock in setTemporaryIdToCurrTime.
	 */
	private static long lastTemporaryIdTime;

	public void setTemporaryIdToCurrTime() {
		// Second resolution, moved past the last id handed out so that entities created in the
		// same second still get distinct temporary ids.
		long currUnixTime = System.currentTimeMillis() / 1000L;
		synchronized (SyncableEntity.class) {
			// Example: last id 1000 and the clock at 1000 gives 1001; the next call in that second
			// gives 1002.
			if (currUnixTime <= lastTemporaryIdTime) {
				currUnixTime = lastTemporaryIdTime + 1;
			}
			lastTemporaryIdTime = currUnixTime;
		}
		temporaryId = String.valueOf(currUnixTime);
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	public SourceType getSourceType() {
		return this.sourceType;
	}

	public boolean isVerified() {
		return verificationLevel > 0;
	}

	public int getVerificationLevel() {
		return verificationLevel;
	}

    public void setVerificationLevel(int level) {
        verificationLevel = level;
    }

	/**
	 * Copies only identity and version, leaving content fields untouched.
	 */
	public void updateWithEntity(@NotNull SyncableEntity entity) {
		this.backendId = entity.backendId;
		this.temporaryId = entity.temporaryId;
		this.version = entity.version;
	}

	@NotNull
	public SyncableEntityKey generateKey() {
		return new SyncableEntityKey(backendId, temporaryId, getClass());
	}

    /**
     * Keyed by entity type and local dbId; null when PermissionManager holds no mask, and debug
     * builds crash off the main thread.
     */
    @Nullable
    private PermissionMask getPermissionMask() {
        ThreadHelper.crashInDebugIfNotMainThread();
        return PermissionManager.getInstance().getPermissionMask(getEntityType(), dbId);
    }

	/**
	 * Hook for subclasses to grant permissions on owned child entities; the base class does
	 * nothing.
	 */
	public void grantChildrenPermissions(PermissionManager accessManager) throws SQLException {
		// Nothing to do by default - child classes to implement
	}

	/**
	 * This check and the three below return false when there is no mask.
	 */
	@Override
    public boolean isAdmin() {
        PermissionMask permissionMask = getPermissionMask();
        return permissionMask != null && permissionMask.hasPermissionLevel(PermissionLevel.ADMIN);
	}

	@Override
	public boolean isDeletable() {
		PermissionMask permissionMask = getPermissionMask();
		return permissionMask != null && permissionMask.hasPermission(Permission.DELETE);
	}

    @Override
    public boolean isWritable() {
		PermissionMask permissionMask = getPermissionMask();
		return permissionMask != null && permissionMask.hasPermission(Permission.WRITE);
    }

	@Override
	public boolean isReadable() {
		PermissionMask permissionMask = getPermissionMask();
		return permissionMask != null && permissionMask.hasPermission(Permission.READ);
	}

    public boolean isPlayCricket() {
        return sourceType.equals(SourceType.PLAY_CRICKET);
    }

    public boolean isCricHQ() {
        return sourceType.equals(SourceType.CRICHQ);
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setCurrentUserAsOwner() {
        User user = User.getCurrentUser();
        this.ownerId = user.getBackendId();
    }

    public boolean isMatchCentre() {
        return isMatchCentre;
    }

    public void setIsMatchCentre(boolean b) {
        this.isMatchCentre = b;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

    @Override
    public int compareTo(@NotNull SyncableEntity another) {
		int result = 1;

        String title = getTitle();
        String anotherTitle = another.getTitle();

		// a null title sorts before a non-null one; two null titles are equal
		if ((title == null) ^ (anotherTitle == null)) {
			if (title == null) {
				result = -1;
			}
        } else if (title != null || anotherTitle != null) {
			result = title.compareToIgnoreCase(anotherTitle);
		} else {
			result = 0;
		}
		return result;
    }

    public void setShell(boolean b) {
        this.shell = b;
    }

    public boolean isShell() {
        return shell;
    }

	/**
	 * Default is an empty map; subclasses return the entities synced alongside this one.
	 */
	public SyncableEntityMap getRelatedEntities() {
		return new SyncableEntityMap();
	}

	@NotNull
	public abstract SyncableType getEntityType();

	/**
	 * true switches getDownloadUrl from the cloud path to the API id path.
	 */
	public boolean useOldApiForDownload() {
		return false;
	}

	/**
	 * Never moves modifiedDate backwards if the clock reads earlier than the stored date.
	 */
	public void touch() {
		Date now = new Date();
		if (modifiedDate == null || now.after(modifiedDate)) {
			this.modifiedDate = now;
		}
	}

    public void serverTouch() {
        this.serverModifiedDate = new Date();
    }

    /**
     * An entity never uploaded is always dirty; an uploaded one is dirty only if stored and
     * modified after the last server touch.
     */
    public boolean isDirty() {
		return !isOnServer() || (isInDatabase() && modifiedDate.after(serverModifiedDate));
	}

	@Override
	public boolean equals(@Nullable Object o) {
		boolean result;
		if (this == o) {
			result = true;
		} else if (o == null || getClass() != o.getClass()) {
			result = false;
		} else {
			SyncableEntity that = (SyncableEntity) o;

			SyncableEntityKey thisKey = this.generateKey();
			SyncableEntityKey thatKey = that.generateKey();
			result = thatKey.equals(thisKey);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return generateKey().hashCode();
	}

	/**
	 * Uploaded entities go to the id URL and new ones to the collection URL.
	 */
	public String getUploadUrl() {
		String url;
		String urlPath = UrlHelper.SyncableEntityUrl.getApiUrl(getClass());
		if (isOnServer()) {
			url = UrlHelper.createUrl(String.format(Locale.US, API_ID_URL_PATH, urlPath, backendId));
		} else {
			url = UrlHelper.createUrl(String.format(Locale.US, API_URL_PATH, urlPath));
		}
		return url;
	}

	public String getDownloadUrl() {
		String url;
		Class<? extends SyncableEntity> clazz = getClass();
		if (useOldApiForDownload()) {
			String urlPath = UrlHelper.SyncableEntityUrl.getApiUrl(clazz);
			url = UrlHelper.createUrl(String.format(Locale.US, API_ID_URL_PATH, urlPath, backendId));
		} else {
			String urlPath = UrlHelper.SyncableEntityUrl.getCloudUrl(clazz);
			url = UrlHelper.createUrl(String.format(Locale.US, CLOUD_URL_PATH, urlPath, backendId));
		}
		return url;
	}

	public PermissionLevel getPermissionLevel() {
		return permissionLevel;
	}

	public void setPermissionLevel(PermissionLevel permissionLevel) {
		this.permissionLevel = permissionLevel;
	}

	/**
	 * Returns the title, so it may be null.
	 */
	@Nullable
	@Override
	public String toString() {
		return getTitle();
	}

	/**
	 * Marks this item as an entity row rather than a separator for SyncableEntitySeparatorAdapter.
	 */
	@Override
	public int getType() {
		return SyncableEntitySeparatorAdapter.TYPE_ENTITY;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Default for subclasses; false means the group placeholder image is not used.
	 */
	public boolean useGroupPlaceholderImage() {
		return false;
	}
}
