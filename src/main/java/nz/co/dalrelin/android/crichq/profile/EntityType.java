package nz.co.dalrelin.android.crichq.profile;

/**
 * Enum class to store the entity type being followed
 */
public enum EntityType {
    /**
     * The type string is what the server sends as entity_type and objectType, so FAN maps to
     * "User", not "Fan".
     */
    PLAYER("Player", "players", "Player"),
    FAN("User", "fans", "Fan");

    private final String type;
    private final String urlFragment;
    private final String displayName;

    /**
     * The Enum constructor
     * @param type Entity type
     * @param urlFragment URL fragment for entity type
     * @param displayName Display name for entity type
     */
    EntityType(String type, String urlFragment, String displayName) {
        this.type = type;
        this.urlFragment = urlFragment;
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public String getUrlFragment() {
        return urlFragment;
    }

    public String getDisplayName() {
        return displayName;
    }

}
