/*
 * Saves and loads one command journal as JSON bytes under a per-room session key in account
 * storage; writing null deletes the entry.
 */
package life.lifeos.feature.conversation.composer

import kotlinx.serialization.json.Json
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey

/**
 * Persists at most one unresolved command per room. An unreadable entry is
 * logged and cleared.
 */
class CommandJournalStore(
    private val storage: AccountDefaults,
    roomId: String,
    private val logger: Logger,
) {
    private val key = AccountKey.session("native-command.$roomId")

    fun read(): CommandJournal? {
        val bytes = storage.bytes(key) ?: return null
        return try {
            Json.decodeFromString(CommandJournal.serializer(), bytes.decodeToString())
        } catch (failure: IllegalArgumentException) {
            logger.warning("command_journal_unreadable", mapOf("reason" to failure.javaClass.simpleName))
            // Clearing the bad bytes makes later reads return null without logging again.
            storage.set(null as ByteArray?, key)
            null
        }
    }

    fun write(journal: CommandJournal?) {
        if (journal == null) {
            storage.set(null as ByteArray?, key)
            return
        }
        storage.set(
            Json.encodeToString(CommandJournal.serializer(), journal).encodeToByteArray(),
            key,
        )
    }
}
