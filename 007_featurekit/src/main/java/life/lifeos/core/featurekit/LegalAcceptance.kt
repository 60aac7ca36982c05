/*
 * Keeps terms acceptance as one key-value flag, written once by remember.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.sync.KeyValueStore

/** Remembers whether the user has accepted the terms. */
internal class LegalAcceptance(private val store: KeyValueStore) {
    private companion object {
        const val KEY = "lifeos.legal.accepted"
        const val ACCEPTED = "1"
    }

    /**
     * Any stored value counts as accepted, not only ACCEPTED.
     */
    val acceptedBefore: Boolean get() = store.string(KEY) != null

    fun remember() {
        if (!acceptedBefore) store.setString(KEY, ACCEPTED)
    }
}
