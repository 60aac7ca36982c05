package life.lifeos.core.artifacts

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// ArtifactScopes keeps the temporary-artifact scope counts and doomed paths in one monitor.
// It tracks active generated/streamed scopes.
class ArtifactScopes(private val temporary: File) {
    // lock guards busy and doomed so scope release and cleanup cannot race.
    private val lock = Any()

    // busy records nested active scopes by folder.
    private val busy = HashMap<String, Int>()

    // doomed marks scoped folders that must be deleted by the final release.
    private val doomed = HashSet<String>()

    // holding runs one temporary scope as a suspend-callback/finally region: it increments the active count, runs, then decrements and cleans up.
    suspend fun <T> holding(folder: File, run: suspend () -> T): T {
        val path = folder.path
        synchronized(lock) { busy[path] = (busy[path] ?: 0) + 1 }
        try {
            return run()
        } finally {
            // The monitor section makes decrement-and-delete one atomic decision.
            val last = synchronized(lock) {
                // Missing counts are treated as 1, so the count never goes below zero.
                val left = (busy[path] ?: 1) - 1
                if (left > 0) {
                    busy[path] = left
                    false
                } else {
                    busy.remove(path)
                    doomed.contains(path)
                }
            }
            if (last) {
                // NonCancellable lets the deletion finish even when the scope ended by
                // cancellation.
                withContext(NonCancellable + Dispatchers.IO) {
                    // Erase checks busy again under the lock, so a scope that re-entered this
                    // folder after the release skips deletion and keeps it doomed for its own
                    // final release.
                    synchronized(lock) { erase(folder) }
                }
            }
        }
    }

    // holds reports whether any ancestor folder of the file is in an active scope, checked in the same monitor.
    fun holds(file: File): Boolean = synchronized(lock) {
        generateSequence(file.parentFile) { it.parentFile }.any { it.path in busy }
    }

    // forget marks matching scope folders as doomed and erases those not currently busy, inside the same monitor.
    // Folders for which keep returns true are left alone.
    fun forget(scope: String, prefix: Boolean, keep: (File) -> Boolean = { false }) {
        // Without prefix, scope "a" matches "a.1" but not "ab.1".
        val head = if (prefix) scope else "$scope."
        val roots = FOLDERS.map { File(temporary, it) }
        val folders = roots.flatMap { it.listFiles()?.asList().orEmpty() }
        synchronized(lock) {
            // Busy folders directly under a root are added even when not on disk yet, so they are
            // still doomed and deleted by their final release.
            val waiting = busy.keys.map(::File).filter { busyFolder ->
                roots.any { root -> root.path == busyFolder.parent }
            }
            (folders + waiting).distinctBy { it.path }.filter {
                it.name.startsWith(head) && !keep(it)
            }.forEach { folder ->
                doomed += folder.path
                erase(folder)
            }
        }
    }

    // erase must be called while holding lock; busy folders are left for their final release to delete.
    private fun erase(folder: File) {
        if (folder.path in busy) return
        doomed -= folder.path
        folder.deleteRecursively()
    }

    companion object {
        const val GENERATED = "generated"
        const val STREAMED = "streamed"
        private val FOLDERS = listOf(GENERATED, STREAMED)
    }
}
