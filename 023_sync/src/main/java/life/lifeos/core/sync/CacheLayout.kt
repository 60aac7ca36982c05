/*
 * Keeps the snapshot cache under a base directory down to one account directory and moves entries
 * stored directly in the base into it. A caller passes the directory from accountDirectory to
 * prepare, which first deletes every other directory carrying the account prefix, then handles
 * flat .json and .tmp files in the base. Outcomes are reported as counts through the logger rather
 * than thrown.
 */
package life.lifeos.core.sync

import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.io.deleteRecursively
import life.lifeos.core.observability.Logger

/** Lays the snapshot cache out one directory per account. */
object CacheLayout {
    private const val ACCOUNT_PREFIX = "account-"
    private const val ENTRY_SUFFIX = ".json"
    private const val TEMPORARY_SUFFIX = ".tmp"

    /** The per-account directory for [account] under [base]. */
    fun accountDirectory(base: File, account: String): File =
        File(base, ACCOUNT_PREFIX + SnapshotCache.safeName(account))

    /**
     * Readies [target]: drops other accounts' directories, then adopts
     * any legacy flat entries. Best-effort and observable.
     */
    fun prepare(
        base: File,
        target: File,
        logger: Logger,
    ) {
        removeOtherAccounts(base, target, logger)
        adoptLegacy(base, target, logger)
    }

    /** Removes any leftover temporary files in [directory]. */
    fun removeTemporaries(directory: File) {
        directory.listFiles { file -> file.name.endsWith(TEMPORARY_SUFFIX) }
            ?.forEach { it.delete() }
    }

    private fun removeOtherAccounts(
        base: File,
        target: File,
        logger: Logger,
    ) {
        // listFiles yields null when base is missing or unreadable, which counts as nothing to
        // remove; the target is skipped by path equality.
        val others =
            base.listFiles { file ->
                file.isDirectory && file.name.startsWith(ACCOUNT_PREFIX) && file != target
            } ?: emptyArray()
        if (others.isEmpty()) return
        // deleteRecursively returns false if anything stayed behind, so a partly removed directory
        // counts as failed.
        val failed = others.count { !it.deleteRecursively() }
        logger.info(
            "sync_cache_other_accounts_removed",
            mapOf("removed" to (others.size - failed).toString(), "failed" to failed.toString()),
        )
    }

    private fun adoptLegacy(
        base: File,
        target: File,
        logger: Logger,
    ) {
        val legacy =
            base.listFiles { file ->
                file.isFile && (file.name.endsWith(ENTRY_SUFFIX) || file.name.endsWith(TEMPORARY_SUFFIX))
            } ?: emptyArray()
        if (legacy.isEmpty()) return
        // Entries are moved only when the target does not exist yet and could be created; if it
        // already exists, its contents win and every legacy file is deleted below. Only .json
        // files move, so .tmp files always end up as leftovers.
        val adopted =
            if (!target.exists() && created(target, logger)) {
                legacy.filter { it.name.endsWith(ENTRY_SUFFIX) }.count { moved(it, target, logger) }
            } else {
                0
            }
        // Moved files no longer exist in base, so leftovers are the unmoved ones: with three .json
        // files, one .tmp file and one failed move, adopted is 2 and leftovers is 2.
        val leftovers = legacy.filter { it.exists() }
        val failed = leftovers.count { !it.delete() }
        logger.info(
            "sync_cache_legacy_adopted",
            mapOf("adopted" to adopted.toString(), "dropped" to (leftovers.size - failed).toString()),
        )
        if (failed > 0) logger.warning("sync_cache_legacy_remove_failed", mapOf("count" to failed.toString()))
    }

    private fun created(
        directory: File,
        logger: Logger,
    ): Boolean {
        try {
            Files.createDirectories(directory.toPath())
        } catch (failure: IOException) {
            logger.warning("sync_cache_directory_failed", mapOf("reason" to failure.reason()))
            return false
        }
        return true
    }

    private fun moved(
        file: File,
        target: File,
        logger: Logger,
    ): Boolean {
        try {
            // REPLACE_EXISTING lets a legacy entry overwrite a file of the same name in the
            // target.
            Files.move(
                file.toPath(),
                File(target, file.name).toPath(),
                StandardCopyOption.REPLACE_EXISTING,
            )
        } catch (failure: IOException) {
            logger.warning("sync_cache_legacy_move_failed", mapOf("reason" to failure.reason()))
            return false
        }
        return true
    }
}
