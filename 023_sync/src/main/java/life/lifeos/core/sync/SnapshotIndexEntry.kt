package life.lifeos.core.sync

import kotlinx.serialization.Serializable

/** Строка описи снимков вида: когда открыт и до какой даты актуален. */
@Serializable
data class SnapshotIndexEntry(
    val kind: String,
    val opened: Long,
    val expiry: Long? = null,
)
