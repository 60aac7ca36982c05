package life.lifeos.feature.conversation.composer

import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.AccountKey

/**
 * Keeps one typed composer snapshot per room, or per thread within a room,
 * stored under a session-scoped account key.
 */
class SnapshotStore(
    private val defaults: AccountDefaults,
    roomId: String,
    threadRootId: String?,
    private val logger: Logger,
) {
    /**
     * A room "r1" with thread "t9" gives "composer.r1.t9"; with no thread it gives "composer.r1".
     */
    private val key = AccountKey.session("composer.$roomId${threadRootId?.let { ".$it" }.orEmpty()}")

    /**
     * Unreadable snapshots are cleared, while newer-version slots are left in
     * place for a build that can still read them. Both cases are logged
     * without putting draft text into the diagnostic payload.
     */
    internal fun read(): ComposerSnapshot? {
        val raw = defaults.string(key) ?: return null
        val snapshot =
            try {
                contractJson.decodeFromString(ComposerSnapshot.serializer(), raw)
            } catch (failure: SerializationException) {
                logger.warning(
                    "composer_snapshot_unreadable",
                    mapOf("reason" to failure::class.java.simpleName),
                )
                // Only SerializationException clears the slot; other exceptions from decoding
                // reach the caller and leave it untouched.
                defaults.set(null as String?, key)
                return null
            }
        if (snapshot.version > CURRENT_VERSION) {
            logger.warning(
                "composer_snapshot_newer",
                mapOf("version" to snapshot.version.toString()),
            )
            // The slot is not cleared here, but any later write still overwrites it at the current
            // version.
            return null
        }
        return snapshot
    }

    /** An empty snapshot clears the slot; otherwise it is stored at the current version. */
    internal fun write(snapshot: ComposerSnapshot) {
        val encoded =
            if (snapshot.isEmpty) {
                null
            } else {
                contractJson.encodeToString(
                    ComposerSnapshot.serializer(),
                    snapshot.copy(
                        version = CURRENT_VERSION,
                    ),
                )
            }
        defaults.set(encoded, key)
    }

    private companion object {
        /**
         * Write stamps this value whatever version the caller passed, and read skips anything
         * above it.
         */
        const val CURRENT_VERSION = 2
    }
}
