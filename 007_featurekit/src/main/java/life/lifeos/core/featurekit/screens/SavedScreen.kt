package life.lifeos.core.featurekit.screens

import java.time.Instant

/** A screen's last saved value with the moment it was saved — the recency caption's source. */
data class SavedScreen<Value>(
    val value: Value,
    val savedAt: Instant,
)
