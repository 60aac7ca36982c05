package life.lifeos.core.featurekit.platform

import life.lifeos.core.push.PushDefaults
import life.lifeos.core.sync.KeyValueStore

/**
 * Adapts the shared sync [KeyValueStore] to the push engine's narrow [PushDefaults] seam. Both
 * string methods pass straight through to the store.
 */
internal class KeyValuePushDefaults(
    private val store: KeyValueStore,
) : PushDefaults {
    /**
     * A missing key comes back as null, just as the store reports it.
     */
    override fun string(key: String): String? = store.string(key)

    override fun setString(key: String, value: String) = store.setString(key, value)
}
