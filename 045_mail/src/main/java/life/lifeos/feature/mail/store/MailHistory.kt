package life.lifeos.feature.mail.store

import life.lifeos.core.featurekit.storage.StoragePart
import life.lifeos.core.featurekit.storage.StorageScope
import life.lifeos.core.featurekit.storage.StorageShare
import life.lifeos.core.sync.CacheKind
import life.lifeos.core.sync.SourceStorage

/**
 * Mail's part of the source cache in device storage: how many bytes it holds, and clearing it, both leaving the [KEPT] entries out.
 */
class MailHistory(
    private val storage: SourceStorage,
) : StoragePart {
    override fun shares(): List<StorageShare> = listOf(StorageShare(CacheKind.Mail, true, storage.cache.bytes("mail-", KEPT)))

    /**
     * Drops the mail cache entries, except the kept ones, when the scope covers mail.
     */
    override suspend fun clear(scope: StorageScope) {
        // Uses the same prefix and exclusions as [shares], so the size shown matches what clearing
        // removes.
        if (scope.covers(CacheKind.Mail, true)) storage.cache.removeMatching("mail-", KEPT)
    }

    private companion object {
        /**
         * Starts with the mail- prefix, so without this set it would be counted and removed.
         */
        val KEPT = setOf("mail-status")
    }
}
