package life.lifeos.feature.onboarding

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

import life.lifeos.core.contracts.OnboardingTransferSource
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey

/**
 * Keeps the one open onboarding transfer: a single entry, stored as JSON under a session key.
 */
internal class TransferJournal(
    private val defaults: AccountDefaults,
    private val logger: Logger,
) {
    fun read(): TransferEntry? =
        defaults.string(KEY)?.let { stored ->
            val entry =
                try {
                    Json.decodeFromString(TransferEntry.serializer(), stored)
                } catch (failure: SerializationException) {
                    // Malformed JSON becomes null here, so it falls into the clearing branch
                    // below.
                    null
                }
            // A decoded entry whose source is outside TRANSFER_SOURCES is treated like malformed
            // JSON.
            if (entry != null && OnboardingTransferSource.of(entry.source) in TRANSFER_SOURCES) {
                entry
            } else {
                // An unreadable entry, or one from an unknown source, is cleared so the next transfer starts clean.
                logger.warning("onboarding_transfer_journal_unreadable")
                write(null)
                null
            }
        }

    fun write(entry: TransferEntry?) {
        // A null entry stores null under the key, which is how `read` clears it.
        defaults.set(entry?.let { Json.encodeToString(TransferEntry.serializer(), it) }, KEY)
    }

    private companion object {
        /** Session-scoped, not device-scoped. */
        val KEY = AccountKey.session("onboarding.transfer")
    }
}
