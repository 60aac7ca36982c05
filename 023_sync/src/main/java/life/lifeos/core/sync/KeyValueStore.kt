package life.lifeos.core.sync

/**
 * Text persistence for the seen-marks.
 */
interface KeyValueStore {

    /**
     * Reads the current string value for a key, or null if unset.
     *
     * @param key String identifier for the data item.
     * @return String value stored in the database, or null.
     */
    fun string(key: String): String?

    /**
     * Stores or deletes a string value.
     *
     * @param key String identifier for the data item.
     * @param value String value stored in the database, or null to delete the key.
     */
    fun setString(key: String, value: String?)

    /** Every key currently set, for enumerating stored seen-marks. */
    fun keys(): Set<String>
}
