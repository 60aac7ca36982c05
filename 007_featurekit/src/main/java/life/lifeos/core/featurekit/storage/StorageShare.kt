/*
 * Holds one slice's byte count, tagged with its kind and whether it is history.
 */
package life.lifeos.core.featurekit.storage

import life.lifeos.core.sync.CacheKind

data class StorageShare(
    val kind: CacheKind,
    val history: Boolean,
    val bytes: Long,
)
