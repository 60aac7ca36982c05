package life.lifeos.core.featurekit

import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey

/**
 * What the account still owes: choices stored until a write of them has
 * been confirmed.
 */
class AccountPendingChoices(
    private val storage: AccountDefaults,
    private val logger: Logger,
) {
    fun current(): AccountChoices {
        // No stored value means nothing is pending.
        val json = storage.string(KEY) ?: return AccountChoices()
        return try {
            contractJson.decodeFromString(AccountChoices.serializer(), json)
        } catch (unreadable: SerializationException) {
            // Unreadable pending choices are dropped.
            logger.warning("account_preferences_pending_unreadable")
            AccountChoices()
        }
    }

    fun add(change: AccountChoices) {
        storage.set(
            contractJson.encodeToString(AccountChoices.serializer(), current().overlaid(change)),
            KEY,
        )
    }

    /** Removes the pending fields that [sent] already carried. */
    fun settle(sent: AccountChoices) {
        // Nothing pending: return without writing.
        if (storage.string(KEY) == null) return
        // A field stays pending only if the sent value differed, e.g. pending locale "fr" after
        // "de" was sent.
        val left = current().unsentAgainst(sent)
        // Writes null rather than an empty record, so current() then returns empty without
        // decoding.
        storage.set(if (left.isEmpty) null else contractJson.encodeToString(AccountChoices.serializer(), left), KEY)
    }

    private companion object {
        val KEY = AccountKey.session("account-preferences.pending")
    }
}
