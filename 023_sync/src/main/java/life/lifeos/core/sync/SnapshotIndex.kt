package life.lifeos.core.sync

import kotlinx.serialization.Serializable

/** Serializable index of snapshot entries, keyed by name. */
@Serializable
data class SnapshotIndex(
    val entries: Map<String, SnapshotIndexEntry> = emptyMap(),
)
