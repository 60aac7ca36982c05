package life.lifeos.core.sync

import java.time.Instant

import kotlinx.serialization.Serializable

/// A value stamped with when it was saved and the format it was written in. Generic over
/// the caller's record.
@Serializable
data class SourceSnapshot<Value>(
    val savedAt: Long,
    val value: Value,
    val format: Int = 1,
) {
    /**
     * Epoch milliseconds. This is computed on each read, so it is not serialized.
     */
    val savedInstant: Instant get() = Instant.ofEpochMilli(savedAt)
}
