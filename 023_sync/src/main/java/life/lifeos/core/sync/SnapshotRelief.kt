/*
 * Lets only one disk-space reclaim run at a time for cache writes, and recognises disk-full
 * failures by their messages.
 */
package life.lifeos.core.sync

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The gate a cache's writes pass through to reclaim disk space after a write found the disk full:
 * one reclaim runs at a time, and a write that finds one already running gets no relief.
 */
class SnapshotRelief {
    private val running = AtomicBoolean(false)

    /** Runs [reclaim] unless another reclaim is running; true when space was reclaimed. */
    fun run(reclaim: () -> Boolean): Boolean {
        // compareAndSet claims the gate atomically. Of two writes that hit a full disk together,
        // only one reclaims; the other gets false at once instead of waiting.
        if (!running.compareAndSet(false, true)) return false
        return try {
            reclaim()
        } finally {
            // The gate is reopened in finally, so a reclaim that throws does not block later
            // reclaims; its exception still reaches the caller.
            running.set(false)
        }
    }

    companion object {
        /**
         * Matching ignores case and walks the whole cause chain, so a disk-full error wrapped
         * inside another exception is still found.
         */
        private val NO_SPACE = listOf("No space left on device", "ENOSPC", "not enough space on the disk")

        /** Whether [failure], or any of its causes, tells that the disk is full. */
        fun isNoSpace(failure: IOException): Boolean =
            generateSequence<Throwable>(failure) { it.cause }
                .any { error -> NO_SPACE.any { error.message?.contains(it, ignoreCase = true) == true } }
    }
}
