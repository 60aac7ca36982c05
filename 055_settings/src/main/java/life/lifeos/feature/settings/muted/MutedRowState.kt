package life.lifeos.feature.settings.muted

import java.time.Instant

import life.lifeos.core.format.TimeFormat

/** The per-pass inputs every muted row needs together: the captured instant, the clock style,
 *  whether the row's control is locked, and whether a save is in flight on the row. */
internal class MutedRowState(
    val now: Instant,
    val format: TimeFormat,
    val locked: Boolean,
    val busy: Boolean,
)
