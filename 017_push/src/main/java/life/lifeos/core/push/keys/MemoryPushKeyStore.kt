package life.lifeos.core.push.keys

/**
 * In-memory [PushKeyStore]: keeps the key and the stale flag only for the life
 * of this object. [lookup] never throws.
 */
class MemoryPushKeyStore : PushKeyStore {
    private var stored: PushDeviceKey? = null
    private var stale = false

    override fun lookup(): PushKeyLookup = stored?.let { PushKeyLookup.Ready(it) } ?: PushKeyLookup.Absent

    override fun save(key: PushDeviceKey) {
        // Saving a key does not clear the stale flag, which only [clearStale] resets.
        stored = key
    }

    override fun discard() {
        // Only the key is dropped. The stale flag keeps its value.
        stored = null
    }

    override fun markStale() {
        stale = true
    }

    override fun isStale(): Boolean = stale

    override fun clearStale() {
        stale = false
    }
}
