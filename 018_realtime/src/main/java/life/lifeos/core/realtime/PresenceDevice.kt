package life.lifeos.core.realtime

import java.util.UUID
import life.lifeos.core.sync.KeyValueStore

/**
 * A stable per-device identifier for presence. The id is a UUID generated
 * once and reused, stored in the shared [KeyValueStore].
 */
object PresenceDevice {
    const val storageKey = "lifeos.presence.device"

    /** Reads the persisted id, generating + storing one on first use. */
    fun stableId(store: KeyValueStore): String {
        // A stored empty string counts as missing and is replaced by a new id.
        store.string(storageKey)?.takeIf { it.isNotEmpty() }?.let { return it }
        val created = UUID.randomUUID().toString().lowercase()
        store.setString(storageKey, created)
        return created
    }
}
