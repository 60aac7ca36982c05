/*
 * Gives `ArtifactCacheTrim` its clock. Current time comes from the wall clock, each file's last
 * use comes from a pluggable reader that defaults to its modification time, and the optional keep
 * window is passed through unchanged as `keepMillis`.
 */
package life.lifeos.core.artifacts

import java.io.File

/**
 * The time source of [ArtifactCacheTrim]: the current time, when each file was last used
 * ([readAt], by default its modification time) and the optional keep window [graceMs], past
 * which a file is expired whatever the budget.
 */
class TrimClock(
    private val readAt: (File) -> Long = File::lastModified,
    graceMs: Long? = null,
) {
    /** The keep window in milliseconds, or null for no age limit. */
    val keepMillis: Long? = graceMs

    /**
     * Wall-clock milliseconds, the same scale as `File.lastModified`, so the two can be subtracted
     * directly.
     */
    fun now(): Long = System.currentTimeMillis()

    fun lastUse(file: File): Long = readAt(file)
}
