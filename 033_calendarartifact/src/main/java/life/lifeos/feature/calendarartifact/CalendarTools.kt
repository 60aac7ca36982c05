package life.lifeos.feature.calendarartifact

import life.lifeos.core.artifacts.ArtifactPresenter

/**
 * The calendar artifact's two action dependencies, as one value.
 *
 * [Companion.None] carries neither action.
 */
class CalendarTools(
    val presenter: ArtifactPresenter?,
    val edits: EventEditSender?,
) {
    /**
     * Shared instance with both fields null, so each action must be treated as absent.
     */
    companion object {
        val None = CalendarTools(presenter = null, edits = null)
    }
}
