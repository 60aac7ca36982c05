/*
 * Keeps the chosen call device id for each device kind in a key-value store, one entry per kind
 * under a shared prefix.
 */
package life.lifeos.core.featurekit.calls

import life.lifeos.core.callmedia.CallDeviceKind
import life.lifeos.core.callmedia.CallDeviceMemory
import life.lifeos.core.sync.KeyValueStore

class StoredDeviceMemory(
    private val store: KeyValueStore,
    private val prefix: String = "lifeos:call-device",
) : CallDeviceMemory {
    override fun read(kind: CallDeviceKind): String? = store.string(key(kind))

    override fun write(kind: CallDeviceKind, id: String?) {
        store.setString(key(kind), id)
    }

    /**
     * The kind name is lowercased, so a kind named Output would use the key
     * lifeos:call-device:output.
     */
    private fun key(kind: CallDeviceKind): String =
        "$prefix:${kind.name.lowercase()}"
}
