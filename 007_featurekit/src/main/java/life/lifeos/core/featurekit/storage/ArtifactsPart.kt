/*
 * Reports downloaded artifacts as one non-history share per cache kind, and clears only the kinds
 * a scope covers.
 */
package life.lifeos.core.featurekit.storage

import life.lifeos.core.artifacts.ArtifactDownloads
import life.lifeos.core.sync.CacheKind

/**
 * Downloaded artifact payloads, reported and cleared per cache kind.
 */
class ArtifactsPart(private val downloads: ArtifactDownloads) : StoragePart {
    override fun shares(): List<StorageShare> =
        downloads.usage().map { (kind, total) ->
            StorageShare(kind = kind, history = false, bytes = total)
        }

    override suspend fun clear(scope: StorageScope) {
        // Tests every CacheKind against the scope for non-history data.
        val kinds = CacheKind.entries.filterTo(hashSetOf()) { kind ->
            scope.covers(kind, history = false)
        }
        // An empty set skips the downloads call.
        if (kinds.isNotEmpty()) downloads.clear(kinds)
    }
}
