package life.lifeos.core.featurekit.platform

import life.lifeos.core.push.keys.PushDeviceKey
import life.lifeos.core.push.keys.PushKeyLookup
import life.lifeos.core.push.keys.PushKeyStore
import life.lifeos.core.push.keys.PushKeyStoreFailure

/**
 * [PushKeyStore] for targets without a push provider.
 *
 * Lookups report the store as unavailable and saving a key throws, so a caller cannot mistake a
 * discarded key for a stored one. Discarding and stale tracking do nothing.
 */
class UnavailablePushKeyStore : PushKeyStore {
    /**
     * Every lookup gives the same Unavailable result, because no key is ever held.
     */
    override fun lookup(): PushKeyLookup = PushKeyLookup.Unavailable(REASON)

    override fun save(key: PushDeviceKey): Unit = throw PushKeyStoreFailure(REASON)

    override fun discard() {}

    override fun markStale() {}

    /**
     * This is always false, since markStale records nothing here.
     */
    override fun isStale(): Boolean = false

    override fun clearStale() {}

    private companion object {
        const val REASON = "push_provider_absent"
    }
}
