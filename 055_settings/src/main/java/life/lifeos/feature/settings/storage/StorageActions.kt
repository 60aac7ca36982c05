package life.lifeos.feature.settings.storage

import life.lifeos.core.featurekit.storage.StorageScope
import life.lifeos.core.sync.MediaRetention

/**
 * The user-driven steps about on-device storage: ask for a clear, change the size cap or
 * the retention.
 */
class StorageActions(
    /** Ask for [scope] to be cleared — opens its confirmation. */
    val ask: (StorageScope) -> Unit,
    /** Recount a failed usage measurement. */
    val retry: () -> Unit,
    /** Change how long downloaded media is kept. */
    val keep: (MediaRetention.Period) -> Unit,
    /** Cap the downloaded-media cache at the given byte count. */
    val limit: (Long) -> Unit,
)
