/*
 * Adds up reported shares, either in total or filtered by a scope; bytes(kind) counts the history
 * and non-history shares of that kind together.
 */
package life.lifeos.core.featurekit.storage

import life.lifeos.core.sync.CacheKind

/** One cut through everything [StoragePart]s report. */
class StorageUsage(val shares: List<StorageShare>) {
    val total: Long get() = shares.sumOf(StorageShare::bytes)

    fun bytes(kind: CacheKind): Long = bytes(StorageScope.Kind(kind))

    fun bytes(scope: StorageScope): Long =
        shares
            .filter { share -> scope.covers(share.kind, share.history) }
            .sumOf(StorageShare::bytes)
}
