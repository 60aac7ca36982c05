/*
 * Describes one kind of scheduled snapshot and checks its name and limit when constructed.
 */
package life.lifeos.core.sync

import java.time.Duration

/** Один вид регламентированных снимков. */
data class SnapshotKind(
    val name: String,
    val limit: Int? = null,
    val format: Int = 1,
    val expiry: Duration? = null,
) {
    init {
        require(name.isNotBlank() && name != "index") { "вид снимка — непустое имя, не «index»" }
        // A null limit passes; a limit of 0 or below makes construction throw
        // IllegalArgumentException.
        require(limit == null || limit > 0) { "предел вида — больше нуля" }
    }
}
