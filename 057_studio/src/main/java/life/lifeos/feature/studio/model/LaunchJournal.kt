package life.lifeos.feature.studio.model

import life.lifeos.core.contracts.CreateMediaJob
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey

/**
 * Per-room list of launch attempts, kept as JSON strings in the account defaults. An empty list clears the
 * stored entry.
 */
public class LaunchJournal(private val defaults: AccountDefaults, private val logger: Logger) {

    /**
     * Undecodable entries are logged and dropped here, so the next record or remove rewrites the
     * list without them.
     */
    public fun attempts(roomId: String): List<CreateMediaJob> = stored(roomId).mapNotNull { raw ->
        try {
            contractJson.decodeFromString(CreateMediaJob.serializer(), raw)
        } catch (error: IllegalArgumentException) {
            // One corrupt entry must not block the jobs behind it.
            logger.warning("studio_journal_entry_unreadable", mapOf("reason" to error.javaClass.simpleName))
            null
        }
    }

    public fun record(job: CreateMediaJob) {
        val current = attempts(job.roomId)
        // Recording the same clientRequestId twice does nothing. This check runs before the limit,
        // so a repeat on a full journal does not throw.
        if (current.any { it.clientRequestId == job.clientRequestId }) return
        // LIMIT counts only readable entries, since corrupt ones were already dropped.
        if (current.size >= LIMIT) throw Full()
        write(job.roomId, current + job)
    }

    public fun remove(roomId: String, clientRequestId: String) {
        val current = attempts(roomId)
        // An unknown id leaves storage untouched instead of rewriting it.
        if (current.none { it.clientRequestId == clientRequestId }) return
        write(roomId, current.filterNot { it.clientRequestId == clientRequestId })
    }

    private fun stored(roomId: String): List<String> = defaults.strings(key(roomId)) ?: emptyList()

    private fun write(roomId: String, jobs: List<CreateMediaJob>) {
        // Writing null for an empty list removes the room's key.
        defaults.set(
            value = jobs.map { contractJson.encodeToString(CreateMediaJob.serializer(), it) }.takeIf { it.isNotEmpty() },
            key = key(roomId),
        )
    }

    private fun key(roomId: String): AccountKey = AccountKey.account("studio.launch.$roomId")

    /** Thrown by [record] when the room already holds [LIMIT] attempts. */
    public class Full : Exception("studio launch journal is full")

    public companion object {
        public const val LIMIT: Int = 20
    }
}
