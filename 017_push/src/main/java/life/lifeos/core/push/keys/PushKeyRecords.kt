package life.lifeos.core.push.keys

/** String key/value records. */
interface PushKeyRecords {
    /**
     * Null means no record. The store reports that as Absent.
     */
    fun read(name: String): String?

    fun write(
        name: String,
        value: String,
    )

    fun remove(name: String)
}
